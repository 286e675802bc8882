// Replaces the outside library gclibrary: BaseActivity, the base of the app's activities.
package com.gclibrary.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.gclibrary.manager.XActivityManager;
import com.gclibrary.util.ScrUtils;
import com.gclibrary.view.customdialog.DialogMaker;
import com.hwangjr.rxbus.RxBus;

/**
 * 页面 = 标题栏 baseTitle + getLayoutId() 的布局。子类在 super.onCreate 之后才绑定控件，
 * 所以 initView、initData 在 onPostCreate（onCreate、onStart 之后，onResume 之前）调用。
 */
public abstract class BaseActivity extends FragmentActivity {

    protected Activity context;
    protected Handler handler = new Handler();
    protected BaseTitle baseTitle;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        XActivityManager.getInstance().addActivity(this);
        RxBus.get().register(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        baseTitle = new BaseTitle(this);
        root.addView(baseTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScrUtils.dpToPx(this, 44)));
        root.addView(createContentView(root), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /**
     * 标题栏下面的内容，默认是 getLayoutId() 的布局
     */
    protected View createContentView(ViewGroup parent) {
        return getLayoutInflater().inflate(getLayoutId(), parent, false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        RxBus.get().unregister(this);
        XActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void launch(Class<?> cls) {
        launch(cls, null);
    }

    public void launch(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) intent.putExtras(bundle);
        startActivity(intent);
    }

    public void launchResult(Class<?> cls, int requestCode) {
        launchResult(cls, requestCode, null);
    }

    public void launchResult(Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    // 返回结果 RESULT_OK，bundle 可为 null；关闭页面由调用者 finish
    public void setBundleBack(Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
    }

    public void showAlertDialog(String title, String[] buttons, DialogMaker.DialogCallBack callBack) {
        DialogMaker.showAlertDialog(this, title, buttons, callBack);
    }

    public void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view == null) view = getWindow().getDecorView();
        if (show) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
