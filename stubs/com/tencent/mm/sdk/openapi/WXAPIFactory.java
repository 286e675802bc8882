// Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory (WeChat SDK, billing): the WeChat app answers "not paid" unless a test calls answerPaid(true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WXAPIFactory {
    static final String EXTRA_RESP = "_wxapi_resp";
    private static volatile boolean answerPaid;

    /**
     * Test hook: with true, paying first tells the stand-in server (POST /standin/notify?payId=prepayId), then answers paid.
     */
    public static void answerPaid(boolean paid) {
        answerPaid = paid;
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                // Always true here; the real SDK registers the app ID and can return false.
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp = intent == null ? null : (BaseResp) intent.getSerializableExtra(EXTRA_RESP);
                if (resp == null) return false;
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true here; the real SDK checks whether the WeChat app is installed.
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 570425345;
            }

            // 微信支付：回到 <包名>.wxapi.WXPayEntryActivity，结果放在 intent 里
            @Override
            public boolean sendReq(BaseReq req) {
                // The real SDK hands the request to the WeChat app; this answers itself and starts
                // the entry activity directly.
                if (!(req instanceof PayReq)) return false;
                PayReq payReq = (PayReq) req;
                PayResp resp = new PayResp();
                resp.appId = payReq.appId;
                boolean paid = answerPaid && notifyServer(payReq.prepayId);
                resp.errCode = paid ? 0 : -2;
                Intent intent = new Intent()
                        .setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(EXTRA_RESP, resp)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        };
    }

    // 在子线程里通知服务器已付款，等它做完
    private static boolean notifyServer(final String payId) {
        final boolean[] ok = new boolean[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("service.url")
                            + "/standin/notify?payId=" + URLEncoder.encode(payId, "UTF-8")).openConnection();
                    conn.setRequestMethod("POST");
                    ok[0] = conn.getResponseCode() / 100 == 2;
                    conn.disconnect();
                } catch (Exception e) {
                    ok[0] = false;
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            return false;
        }
        return ok[0];
    }
}
