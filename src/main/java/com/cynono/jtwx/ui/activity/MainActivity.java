/*
 * Main screen that hosts four tab fragments in fl_content and switches between them by hiding the
 * previous one and adding or showing the selected one. During initData it binds PlayService and
 * publishes the service through AppCache. onDestroy unbinds it. Each onResume fetches the unread
 * notice count to show or hide the red dot. Back must be pressed twice within two seconds to exit.
 */
package com.cynono.jtwx.ui.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gclibrary.base.BaseActivity;
import com.gclibrary.http.exception.AuthenticationException;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.manager.XActivityManager;
import com.gclibrary.util.ToastUtils;
import com.gclibrary.util.Tools;
import com.gclibrary.view.TextViewDrawable;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.cynono.jtwx.R;
import com.cynono.jtwx.http.HttpHelperUser;
import com.cynono.jtwx.ui.fragment.FixFragment;
import com.cynono.jtwx.ui.fragment.HomeFragment;
import com.cynono.jtwx.ui.fragment.MineFragment;
import com.cynono.jtwx.ui.fragment.MsgFragment;
import com.cynono.jtwx.utils.AppCache;
import com.cynono.jtwx.utils.PlayService;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    @BindView(R.id.v_unread)
    View vUnread;
    @BindView(R.id.fl_content)
    FrameLayout flContent;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindViews({R.id.tv_home, R.id.tv_fix, R.id.tv_msg, R.id.tv_mine})
    TextViewDrawable[] tvs;

    /**
     * 0是首页,1是Fix,2是消息,3我的
     */
    public int currentTabIndex;
    /**
     * Index of the fragment currently shown. It starts at 1 while currentTabIndex is 0, so the
     * first setBtState sees a change and adds the home fragment. If both started equal, no
     * fragment would be added.
     */
    private int index = 1;
    /**
     * The order must match the tvs array and the tab indices 0 to 3.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private PlayServiceConnection playServiceConnection;

    @OnClick({R.id.tv_home, R.id.tv_fix, R.id.tv_msg, R.id.tv_mine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_home:
                currentTabIndex = 0;
                setBtState();
                break;
            case R.id.tv_fix:
                currentTabIndex = 1;
                setBtState();
                break;
            case R.id.tv_msg:
                currentTabIndex = 2;
                setBtState();
                break;
            case R.id.tv_mine:
                currentTabIndex = 3;
                setBtState();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        Tools.setBgCircle(vUnread, 3, R.color.red);
        // The dot stays visible until an unread count of zero, or an empty one, hides it.
        vUnread.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        initFragment();
        // The service stays bound for the activity lifetime; onDestroy unbinds it.
        startService();
    }

    private void startService() {
        Intent intent = new Intent();
        intent.setClass(this, PlayService.class);
        playServiceConnection = new PlayServiceConnection();
        // BIND_AUTO_CREATE creates the service if it is not running. The connection is kept for
        // unbindService in onDestroy.
        bindService(intent, playServiceConnection, Service.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is fetched on every resume, so returning from another screen updates the dot.
        requestgetNoticeNoReadCount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        unbindService(playServiceConnection);
        super.onDestroy();
    }

    private void initFragment() {
        fragments.add(new HomeFragment());
        fragments.add(new FixFragment());
        fragments.add(new MsgFragment());
        fragments.add(new MineFragment());
        setBtState();
    }

    public void setBtState() {
        // Trace: on tab 0, tapping tab 2 hides fragment 0, adds fragment 2 the first time, and
        // shows it. Tapping the current tab skips the transaction but still refreshes the
        // selection. commitAllowingStateLoss avoids the exception a plain commit throws after
        // state has been saved.
        if (index != currentTabIndex) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments.get(index));
            if (!fragments.get(currentTabIndex).isAdded()) {
                trx.add(R.id.fl_content, fragments.get(currentTabIndex));
            }
            trx.show(fragments.get(currentTabIndex)).commitAllowingStateLoss();
        }
        index = currentTabIndex;
        // Exactly the tab whose position equals currentTabIndex is marked selected.
        for (int i = 0; i < tvs.length; i++) {
            if (currentTabIndex == i) {
                tvs[i].setSelected(true);
            } else {
                tvs[i].setSelected(false);
            }
        }
    }

    /**
     * Time of the last Back press. It starts at 0, so the first press always shows the toast.
     */
    private long mExitTime;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = true;

        // Only Back key-down events are consumed here. Back key-up and every other key go to the
        // default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Trace: a second press 1.5 s after the first exits the app. At 2.5 s the toast shows
            // again and the timer restarts.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastUtils.showShort(this, R.string.exit_once);
                mExitTime = System.currentTimeMillis();
            } else {
                XActivityManager.getInstance().exit();
                finish();
            }
        } else {
            flag = super.dispatchKeyEvent(event);
        }

        return flag;
    }

    @Subscribe
    public void showAuthenticationException(final AuthenticationException authenticationException) {

    }


    private class PlayServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast assumes the binder comes from PlayService.PlayBinder.
            PlayService playService = ((PlayService.PlayBinder) iBinder).getService();
            Log.e("onServiceConnected----", "onServiceConnected");
            AppCache.setPlayService(playService);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }

    private void requestgetNoticeNoReadCount() {
        HttpHelperUser.getInstance().getNoticeNoReadCount(new ProgressSubscriber<Result<String>>(context, false, new IOnNextListener<Result<String>>() {
            @Override
            public void onNext(Result<String> result) {
                if (!TextUtils.isEmpty(result.msg)) {
                    // msg is parsed as the unread count, and any value above 0 shows the dot. A
                    // non-numeric msg would throw NumberFormatException.
                    vUnread.setVisibility(Integer.parseInt(result.msg) > 0 ? View.VISIBLE : View.GONE);
                } else {
                    vUnread.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        }));
    }

    /**
     * pos must be 0 to 3, or fragments.get throws IndexOutOfBoundsException inside setBtState.
     */
    public void gotoTab(int pos) {
        currentTabIndex = pos;
        setBtState();
    }
}
