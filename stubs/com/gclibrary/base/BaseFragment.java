// Replaces the outside library gclibrary: BaseFragment, the base of the app's fragments.
package com.gclibrary.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gclibrary.util.ScrUtils;
import com.gclibrary.view.customdialog.DialogMaker;
import com.hwangjr.rxbus.RxBus;

/**
 * 视图 = 标题栏 baseTitle（默认不显示）+ getLayoutId() 的布局。子类在 super.onCreateView 之后
 * 才绑定控件，所以 initView、initData 在 onActivityCreated 调用。context 在 detach 后为 null。
 */
public abstract class BaseFragment extends Fragment {

    protected Activity context;
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected BaseTitle baseTitle;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        baseTitle = new BaseTitle(context);
        root.addView(baseTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScrUtils.dpToPx(context, 44)));
        root.addView(inflater.inflate(getLayoutId(), root, false), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        RxBus.get().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    public void launch(Class<?> cls) {
        launch(cls, null);
    }

    public void launch(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) intent.putExtras(bundle);
        startActivity(intent);
    }

    public void showAlertDialog(String title, String[] buttons, DialogMaker.DialogCallBack callBack) {
        DialogMaker.showAlertDialog(context, title, buttons, callBack);
    }
}
