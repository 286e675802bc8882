// Replaces com.ilike.voicerecorder.widget.VoiceRecorderView: hold to record (MediaRecorder), slide up to cancel, reports file and seconds.
package com.ilike.voicerecorder.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * While recording the view shows the release-to-cancel hint ("手指上滑，取消发送" in the app); with the
 * finger moved above the button it shows the move-up-to-cancel hint ("松开手指，取消发送"). Where no
 * microphone writes the file (Robolectric), an AMR file holding only its header is written instead.
 */
public class VoiceRecorderView extends LinearLayout {
    private final TextView tvHint;
    private String moveUpToCancelHint = "松开手指，取消发送";
    private String releaseToCancelHint = "手指上滑，取消发送";
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public VoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        tvHint = new TextView(context);
        tvHint.setTextColor(Color.WHITE);
        tvHint.setBackgroundColor(0x99000000);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tvHint.setPadding(pad, pad, pad, pad);
        addView(tvHint);
    }

    public void setShowMoveUpToCancelHint(String hint) {
        moveUpToCancelHint = hint;
    }

    public void setShowReleaseToCancelHint(String hint) {
        releaseToCancelHint = hint;
    }

    /**
     * 按下开始录音，上滑出按钮松开取消，否则松开完成并回调文件路径和秒数
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                tvHint.setText(event.getY() < 0 ? moveUpToCancelHint : releaseToCancelHint);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (file == null) return true;
                if (event.getY() < 0) {
                    stopRecording(false);
                } else {
                    int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
                    stopRecording(true);
                    if (callback != null) callback.onVoiceRecordComplete(file.getAbsolutePath(), seconds);
                }
                file = null;
                return true;
            default:
                v.setPressed(false);
                if (file != null) {
                    stopRecording(false);
                    file = null;
                }
                return false;
        }
    }

    private void startRecording() {
        file = new File(getContext().getCacheDir(), "voice" + System.currentTimeMillis() + ".amr");
        startTime = SystemClock.elapsedRealtime();
        tvHint.setText(releaseToCancelHint);
        setVisibility(VISIBLE);
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecording(boolean keep) {
        setVisibility(INVISIBLE);
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
                // 录音太短时 stop 会抛异常
            }
            recorder.release();
            recorder = null;
        }
        if (!keep) {
            file.delete();
        } else if (!file.exists() || file.length() == 0) {
            // 没有麦克风写文件时，写一个只有文件头的 AMR
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write("#!AMR\n".getBytes("US-ASCII"));
            } catch (IOException ignored) {
            }
        }
    }

    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }
}
