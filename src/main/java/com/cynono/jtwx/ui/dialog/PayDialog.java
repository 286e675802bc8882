/*
 * Lets the user pick WeChat Pay (payType 0) or Alipay (payType 1), then runs the payment.
 * initDialog shows the amount and registers this object on RxBus. The confirm button closes the
 * dialog and gives payType to the caller's listener. payWx and payOff start a payment from server
 * order data. The outcome reaches OnPayResult in two ways: a PayInfo event delivered to
 * showPayInfo, or the Alipay result map posted to mHandler. Both paths unregister from RxBus, and
 * so does cancelling the dialog. setOnPayResult must be called before a result arrives, or the
 * result is dropped.
 */
package com.cynono.jtwx.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.gclibrary.dialog.DialogUtils;
import com.gclibrary.util.LogUtils;
import com.gclibrary.util.ScrUtils;
import com.gclibrary.util.SpannableStringUtils;
import com.gclibrary.util.ToastUtils;
import com.gclibrary.util.Tools;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.WxPayEntity;
import com.cynono.jtwx.pay.payoff.PayResult;
import com.cynono.jtwx.pay.wxapi.PayInfo;
import com.cynono.jtwx.pay.wxapi.WXManager;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.Map;

public class PayDialog {

    private Context context;
    private ImageView ivDChooseWx;
    private ImageView ivDChooseZfb;
    /**
     * The int field starts at 0, so WeChat is the choice reported if the user taps neither option.
     */
    private int payType; //0微信，1支付宝

    private OnPayResult onPayResult;

    public void initDialog(final Context context, double payPrice, final OnClickListener onClickListener) {
        // Registers on RxBus every time the dialog is built; it unregisters on the first result
        // (showPayInfo, or the Alipay result in mHandler), or when the dialog is cancelled.
        RxBus.get().register(this);
        this.context = context;

        View view = View.inflate(context, R.layout.dialog_pay, null);

        TextView tvDPrice = (TextView) view.findViewById(R.id.tv_d_price);
        LinearLayout llDWx = (LinearLayout) view.findViewById(R.id.ll_d_wx);
        ivDChooseWx = (ImageView) view.findViewById(R.id.iv_d_choose_wx);
        LinearLayout llDZfb = (LinearLayout) view.findViewById(R.id.ll_d_zfb);
        ivDChooseZfb = (ImageView) view.findViewById(R.id.iv_d_choose_zfb);
        TextView tvDOk = (TextView) view.findViewById(R.id.tv_d_ok);

        final Dialog dialog = DialogUtils.dialogBottom(context, view, true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                RxBus.get().unregister(PayDialog.this);
            }
        });
        Tools.showDialog(dialog);

        // Only the first character, the "￥" sign, is set to 16dp. For example, "￥25.0" enlarges
        // "￥" alone.
        tvDPrice.setText(new SpannableStringUtils(context, "￥" + payPrice)
                .setTextSize(ScrUtils.dpToPx(context, 16), 0, 1).getSpannableString());

        llDWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 0;
                changeChooseStatus();
            }
        });

        llDZfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 1;
                changeChooseStatus();
            }
        });

        tvDOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.dimssDialog(dialog);
                if (onClickListener != null)
                    onClickListener.onClick(payType);
            }
        });
    }

    /**
     * Both icons are updated together, so exactly one shows choose_yes.
     */
    private void changeChooseStatus() {
        ivDChooseWx.setImageResource(payType == 0 ? R.mipmap.choose_yes : R.mipmap.choose_no);
        ivDChooseZfb.setImageResource(payType == 1 ? R.mipmap.choose_yes : R.mipmap.choose_no);
    }

    @Subscribe
    public void showPayInfo(PayInfo info){
        RxBus.get().unregister(this);
        // Success is judged only by whether PayInfo.appid is non-empty.
        if (onPayResult != null)
            onPayResult.onResult(!TextUtils.isEmpty(info.appid));
    }

    /**
     * Copies the order fields one-to-one into a WeChat PayReq (packageX becomes packageValue) and
     * passes it to WXManager with the stored context.
     */
    public void payWx(WxPayEntity wxPayEntity) {
        PayReq req = new PayReq();
        req.appId = wxPayEntity.appid;
        req.partnerId = wxPayEntity.partnerid;
        req.prepayId = wxPayEntity.prepayid;
        req.nonceStr = wxPayEntity.noncestr;
        req.timeStamp = wxPayEntity.timestamp;
        req.packageValue = wxPayEntity.packageX;
        req.sign = wxPayEntity.sign;
        WXManager.instance().payOrder(context, req);
    }

    /**
     * The only message type mHandler acts on.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * payV2 blocks until Alipay returns, so it runs on a new thread. The result map is then posted
     * to mHandler. The context must be an Activity for the PayTask cast.
     */
    public void payOff(final String orderInfo) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) context);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                LogUtils.i(result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * A no-argument Handler uses the Looper of the thread that creates this PayDialog, so the
     * result handling below runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    RxBus.get().unregister(PayDialog.this);
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // The return value is discarded, and only the status code decides the outcome.
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showShort(context, "支付成功");
                        if (onPayResult != null)
                            onPayResult.onResult(true);
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        ToastUtils.showShort(context, "支付失败");
                        if (onPayResult != null)
                            onPayResult.onResult(false);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public void setOnPayResult(OnPayResult onPayResult) {
        this.onPayResult = onPayResult;
    }

    public interface OnClickListener {
        void onClick(int payType);
    }

    /**
     * Receives true or false once per result path that fires.
     */
    public interface OnPayResult {
        void onResult(boolean isSuccess);
    }

}
