// Stand-in for com.alipay.sdk.app.PayTask (Alipay SDK, billing): answers "not paid" (6001) unless a test calls answerPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean answerPaid;

    /**
     * Test hook: with true, payV2 first tells the stand-in server (POST /standin/notify?payId=out_trade_no), then answers 9000.
     */
    public static void answerPaid(boolean paid) {
        answerPaid = paid;
    }

    /**
     * This stub ignores the activity, never shows a payment screen and ignores showLoading, unlike
     * the Alipay SDK, which runs its checkout from the activity.
     */
    public PayTask(Activity activity) {
    }

    // 阻塞调用，要在子线程里执行
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (answerPaid && notifyServer(outTradeNo(orderInfo))) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
        }
        result.put("result", "");
        return result;
    }

    private static String outTradeNo(String orderInfo) {
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith("out_trade_no=")) {
                try {
                    return URLDecoder.decode(pair.substring("out_trade_no=".length()), "UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static boolean notifyServer(String payId) {
        if (payId == null) return false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("service.url")
                    + "/standin/notify?payId=" + URLEncoder.encode(payId, "UTF-8")).openConnection();
            conn.setRequestMethod("POST");
            boolean ok = conn.getResponseCode() / 100 == 2;
            conn.disconnect();
            return ok;
        } catch (Exception e) {
            return false;
        }
    }
}
