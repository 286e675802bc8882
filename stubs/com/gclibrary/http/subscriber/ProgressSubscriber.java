// Replaces the outside library gclibrary: ProgressSubscriber, turns a server reply into the listener's onNext or onError.
package com.gclibrary.http.subscriber;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.gclibrary.http.exception.AuthenticationException;
import com.gclibrary.http.model.Result;
import com.gclibrary.ui.rvlist.RefreshUtil;
import com.gclibrary.util.ToastUtils;
import com.hwangjr.rxbus.RxBus;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * code 200 交给 onNext；401 在 RxBus 上发 AuthenticationException；其余错误和网络异常提示后交给 onError。
 * 默认显示加载框，showDialog 为 false 或带 RefreshUtil（用列表自己的刷新）时不显示。
 */
public class ProgressSubscriber<T> extends Subscriber<T> {

    private final Context context;
    private final boolean showDialog;
    private final RefreshUtil refreshUtil;
    private final IOnNextListener<T> listener;
    private ProgressDialog dialog;

    public ProgressSubscriber(Context context, IOnNextListener<T> listener) {
        this(context, true, null, listener);
    }

    public ProgressSubscriber(Context context, boolean showDialog, IOnNextListener<T> listener) {
        this(context, showDialog, null, listener);
    }

    public ProgressSubscriber(Context context, RefreshUtil refreshUtil, IOnNextListener<T> listener) {
        this(context, false, refreshUtil, listener);
    }

    private ProgressSubscriber(Context context, boolean showDialog, RefreshUtil refreshUtil, IOnNextListener<T> listener) {
        this.context = context;
        this.showDialog = showDialog;
        this.refreshUtil = refreshUtil;
        this.listener = listener;
    }

    @Override
    public void onStart() {
        if (showDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("加载中...");
            dialog.setCanceledOnTouchOutside(false);
            // 取消加载框即取消请求
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    unsubscribe();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onNext(T t) {
        dismiss();
        Result<?> result = (Result<?>) t;
        if (result.code == 200) {
            if (refreshUtil != null) refreshUtil.onLoaded(result.data);
            listener.onNext(t);
        } else if (result.code == 401) {
            fail(new AuthenticationException(result.msg), result.msg);
        } else {
            fail(new Exception(result.msg), result.msg);
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e("ProgressSubscriber", "request failed", e);
        dismiss();
        if (e instanceof HttpException && ((HttpException) e).code() == 401) {
            fail(new AuthenticationException(e.getMessage()), "登录已失效，请重新登录");
        } else {
            fail(e, "网络异常，请稍后重试");
        }
    }

    @Override
    public void onCompleted() {
        dismiss();
    }

    private void fail(Throwable e, String msg) {
        if (refreshUtil != null) refreshUtil.completeRefreshAndLoad();
        if (e instanceof AuthenticationException) RxBus.get().post(e);
        if (!TextUtils.isEmpty(msg) && context != null) ToastUtils.showShort(context, msg);
        listener.onError(e);
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
