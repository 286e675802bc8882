/*
 * Bound service that plays one audio url at a time with a single reused MediaPlayer and blinks an
 * optional ImageView while playing. play resets the player, sets the source and prepares it
 * asynchronously, and onPrepared then starts playback. Completion, an error or a failed setup all
 * end in stopPlayVoiceAnimation2, which resets the player and clears the animation. Clients reach
 * the service through PlayBinder.
 */
package com.cynono.jtwx.utils;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * 语音播放服务：按地址播放录音，播放时给设置的图标加动画
 */
public class PlayService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Becomes true as soon as preparing starts, before any sound is heard, and false on every
     * reset.
     */
    public boolean isPlaying;

    private MediaPlayer mediaPlayer;
    private ImageView imageView;
    private final PlayBinder binder = new PlayBinder();

    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 设置播放动画的图标
     */
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * 播放语音，正在播放的会先停掉
     */
    public void play(String url) {
        // Resetting first returns an existing player to the idle state that setDataSource
        // requires.
        stopPlayer();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        }
        try {
            mediaPlayer.setDataSource(url);
            // Returns at once; playback begins later in onPrepared.
            mediaPlayer.prepareAsync();
            isPlaying = true;
            startPlayVoiceAnimation();
        } catch (Exception e) {
            e.printStackTrace();
            // A bad url or a state error lands here, resetting isPlaying and the icon.
            stopPlayVoiceAnimation2();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayVoiceAnimation2();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopPlayVoiceAnimation2();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void startPlayVoiceAnimation() {
        if (imageView == null) return;
        // Fades between full and 20% opacity every 500 ms, reversing without end until
        // clearAnimation.
        AlphaAnimation animation = new AlphaAnimation(1f, 0.2f);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(animation);
    }

    /**
     * 停止图标动画
     */
    public void stopPlayVoiceAnimation() {
        if (imageView != null) imageView.clearAnimation();
    }

    /**
     * 停止播放和动画（录音前调用）
     */
    public void stopPlayVoiceAnimation2() {
        stopPlayer();
        stopPlayVoiceAnimation();
    }

    private void stopPlayer() {
        isPlaying = false;
        // reset 在任何状态下都可调用，会停止播放
        if (mediaPlayer != null) mediaPlayer.reset();
    }

    @Override
    public void onDestroy() {
        stopPlayVoiceAnimation2();
        if (mediaPlayer != null) {
            // release frees the native player. Setting it to null means a later play would build a
            // fresh one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
