/*
 * End-to-end Robolectric tests of the repair order after the worker has come, driven against the
 * fake server that JobCase supplies. Each test creates an order through the customer's API, moves
 * it along with worker calls (sign-in, submitFinish) or a server-side payment mark, then checks
 * the customer's order tabs and the screens opened from them. The order helpers here are also
 * statically imported by RepairJobsTest. The WeChat stub keeps a static paid flag, so any test
 * that sets it must reset it.
 */
package com.cynono.jtwx;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cynono.jtwx.ui.activity.MainActivity;
import com.cynono.jtwx.ui.activity.fix.FixAdd2Activity;
import com.cynono.jtwx.ui.activity.mine.MineAdviseActivity;
import com.cynono.jtwx.ui.activity.mine.MineOrderActivity;
import com.cynono.jtwx.ui.activity.mine.MineOrderFinishActivity;
import com.cynono.jtwx.ui.activity.mine.MineOrderScoreActivity;
import com.cynono.jtwx.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.cynono.jtwx.RepairJobsTest.customer;
import static com.cynono.jtwx.RepairJobsTest.describe;
import static com.cynono.jtwx.RepairJobsTest.orders;
import static com.cynono.jtwx.RepairJobsTest.press;
import static com.cynono.jtwx.RepairJobsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Repair orders after the worker: 张师傅 signs in and submits completion through the server's
 * worker endpoints; the customer pays, reads the details, rates and asks for after-sales.
 */
public class RepairPayJobsTest extends JobCase {

    /**
     * Every photo and voice URL in created and completed orders is server.url() plus this path, so
     * each one resolves against the test server.
     */
    static final String IMG = "/standin/files/cls1.png";

    // ---------------------------------------------------------------- jobs

    @Test
    public void payACompletedOrderWithWeChat() {
        MainActivity main = customer(true);
        JSONObject o = order(2);
        // Completing a 快修 order is what puts it in the 待支付 tab. The bill is 上门费用 29.8 plus 2
        // switches at 25.0 = 50.0, giving 合计 79.8.
        complete(o);
        MineOrderActivity list = orders(main, "待支付");
        String s = screen(list);
        assertTrue(s, s.contains(o.getString("orderNo")) && s.contains("上门费用|￥29.8|材料费用|￥50.0|合计：￥79.8|联系客服|联系工程师|材料详情|立即支付"));
        // The first attempt runs with the WeChat stub not reporting success. The order must stay
        // at status 0 and remain in the 待支付 list.
        wx(list);
        assertEquals(0, order(o).getIntValue("status"));
        assertTrue(screen(list).contains(o.getString("orderNo")));
        // The stub's paid flag is static. The finally resets it so later tests start unpaid even
        // if this payment throws.
        WXAPIFactory.answerPaid(true);
        try {
            wx(list);
        } finally {
            WXAPIFactory.answerPaid(false);
        }
        // A paid order reaches status 2 and drops out of 待支付.
        assertEquals(2, order(o).getIntValue("status"));
        assertFalse(screen(list).contains(o.getString("orderNo")));
    }

    @Test
    public void materialsAndCompletionDetails() {
        MainActivity main = customer(true);
        JSONObject o = order(2);
        complete(o);
        MineOrderActivity list = orders(main, "待支付");
        tap(list, "材料详情");
        MineOrderFinishActivity d = next(list, MineOrderFinishActivity.class);
        String s = screen(d);
        assertTrue(s, s.startsWith("完工详情") && s.contains("公牛|五孔|10A|白色|￥25.0|2个") && s.contains("45分钟") && s.contains("合计金额：￥79.8元"));
        // The confirm button stays hidden when the details are opened from the order list.
        assertEquals(View.GONE, d.findViewById(R.id.tv_ok).getVisibility());
        int[] strips = {R.id.rv_sgq, R.id.rv_wxz, R.id.rv_ywg};
        // The before, middle and after strips are expected to hold 1, 2 and 1 images, matching the
        // photo lists that complete() submits.
        for (int i = 0; i < 3; i++) assertEquals(i == 1 ? 2 : 1, ((RecyclerView) d.findViewById(strips[i])).getAdapter().getItemCount());
        ((ViewGroup) d.findViewById(R.id.rv_wxz)).getChildAt(1).performClick();
        idle();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("2/2"));
    }

    @Test
    public void rateAnOrder() {
        MainActivity main = customer(true);
        JSONObject o = order(2);
        complete(o);
        // Marking the order paid on the server moves it to the 待结束 tab, where the last action
        // becomes 立即评价.
        paid(o);
        MineOrderActivity list = orders(main, "待结束");
        assertTrue(screen(list).contains("联系客服|联系工程师|材料详情|立即评价"));
        tap(list, "立即评价");
        MineOrderScoreActivity rate = next(list, MineOrderScoreActivity.class);
        assertTrue(screen(rate).contains("张师傅"));
        // Only rows 0 and 1 are tapped. Row 2 keeps its initial value, shown as 5.0.
        star(rate, 0, 3);
        star(rate, 1, 4);
        // Each row renders its stars as the text "x x x x x |". Removing that text leaves the
        // labels and scores adjacent.
        assertTrue(screen(rate).replace("x x x x x |", "").contains("上门速度|3.0|服务态度|4.0|专业程度|5.0"));
        type(rate, R.id.et_content, "师傅很专业");
        click(rate, R.id.tv_ok);
        assertEquals("评论成功！", toast());
        assertTrue(rate.isFinishing());
        JSONObject c = server.comments.get(0);
        // The server stores the three scores as integers, alongside the text typed into the form.
        assertEquals(Arrays.asList(3, 4, 5, "师傅很专业"), Arrays.asList(c.get("smsd"), c.get("fwtd"), c.get("zycd"), c.get("content")));
        assertEquals(Arrays.asList(3, 1), Arrays.asList(order(o).get("status"), order(o).get("isComment")));
        // 原有 10 条评价 4.8/4.9/4.7，加上 3/4/5
        JSONObject w = server.user("13800000001");
        assertEquals(Arrays.asList(4.6, 4.8, 4.7, 11), Arrays.asList(w.get("smsd"), w.get("fwtd"), w.get("zycd"), w.get("commentNum")));
        assertFalse(screen(list).contains(o.getString("orderNo")));
    }

    @Test
    public void afterSalesRequest() {
        MainActivity main = customer(true);
        JSONObject o = order(2);
        complete(o);
        paid(o);
        // Rating through the API rather than the rating screen puts the order straight into 已完成.
        // There the list must offer 申请售后 instead of 立即评价.
        call("/jdwx/api/bxOrder/bxOrderComment", token(), "{\"orderId\":" + o.get("id") + ",\"smsd\":5,\"fwtd\":5,\"zycd\":5}");
        MineOrderActivity list = orders(main, "已完成");
        String s = screen(list);
        assertTrue(s, s.contains("联系客服|联系工程师|材料详情|申请售后") && !s.contains("立即评价"));
        tap(list, "申请售后");
        MineAdviseActivity advise = next(list, MineAdviseActivity.class);
        assertTrue(screen(advise).startsWith("申请售后"));
        assertEquals("请输入内容", ((TextView) advise.findViewById(R.id.et_content)).getHint().toString());
        // Submitting empty content must only toast and must leave isSh at 0 on the server.
        click(advise, R.id.tv_ok);
        assertEquals("内容不能为空！", toast());
        assertEquals(0, order(o).getIntValue("isSh"));
        type(advise, R.id.et_content, "门锁又坏了");
        click(advise, R.id.tv_ok);
        assertEquals("提交成功！", toast());
        assertTrue(advise.isFinishing());
        assertEquals(Arrays.asList(1, "门锁又坏了"), Arrays.asList(order(o).get("isSh"), order(o).get("shCon")));
        // After the request is submitted, the list no longer offers after-sales for this order.
        assertFalse(screen(list).contains("申请售后"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void ordersMoveThroughTheTabsAndCannotBeEditedOnceTheWorkerIsThere() {
        MainActivity main = customer(true);
        JSONObject o = order(2);
        MineOrderActivity list = orders(main, "待服务");
        // The worker signs in after the 待服务 list has loaded, so the list still shows 重新编辑 while
        // the server already refuses edits.
        call("/jdwx/api/bxOrder/bxOrderSignIn?id=" + o.get("id"), worker(), null);
        tap(list, "重新编辑");
        FixAdd2Activity add = next(list, FixAdd2Activity.class);
        View f = tab(add, 1);
        describe(f, "改了");
        press(f, R.id.tv_ok);
        // The refusal keeps the edit page open and leaves questionCon unchanged on the server.
        assertEquals("师傅已开始服务，不能编辑", toast());
        assertFalse(add.isFinishing());
        assertEquals("厨房水管漏水", order(o).getString("questionCon"));

        // complete() skips its own sign-in here because signInTime is already set. It then moves
        // the order from 待服务 to 待支付.
        complete(o);
        assertFalse(screen(orders(main, "待服务")).contains(o.getString("orderNo")));
        list = orders(main, "待支付");
        assertTrue(screen(list).contains(o.getString("orderNo")));
    }

    // ---------------------------------------------------------------- helpers

    /** 张师傅's token (a login of his own). */
    private static String worker() {
        // A separate login as the worker, so his token differs from the customer's.
        return loginElsewhere("13800000001").getString("userToken");
    }

    /** 张师傅 signs in (if not yet) and submits completion: 2 switches at 25.0, 45 minutes, photos 1/2/1. */
    private static void complete(JSONObject o) {
        String t = worker(), img = server.url() + IMG;
        // Signing in twice is avoided by checking the server's signInTime first. Tests that signed
        // in already can still call this.
        if (order(o).getString("signInTime") == null) call("/jdwx/api/bxOrder/bxOrderSignIn?id=" + o.get("id"), t, null);
        // The body carries 45 work minutes, one before photo, two middle photos, one after photo,
        // and consumable 1 at quantity 2.
        call("/jdwx/api/bxOrder/submitFinish", t, "{\"id\":" + o.get("id") + ",\"workMinute\":45,\"beforeImgs\":\"" + img
                + "\",\"middleImgs\":\"" + img + "," + img + "\",\"afterImgs\":\"" + img
                + "\",\"jdwxOrderConsumableVoList\":[{\"consumableId\":1,\"num\":2}]}");
    }

    /** Paid, as the payment provider tells the server. */
    private static void paid(JSONObject o) {
        // goPay returns a '&'-joined parameter string whose first field is out_trade_no=… Cutting
        // that prefix leaves the trade number, which markPaid settles the way a provider
        // notification would.
        String pay = (String) call("/jdwx/api/bxOrder/goPay?type=2&orderNo=" + o.getString("orderNo"), token(), null);
        assertTrue(server.markPaid(pay.split("&")[0].substring("out_trade_no=".length())));
    }

    /** 立即支付 with WeChat (the default); WeChat answers through the app's result screen. */
    private static void wx(MineOrderActivity list) {
        tap(list, "立即支付");
        // The payment dialog must show the same 79.8 total as the list row.
        assertEquals("￥79.8", text(dialog().getWindow().getDecorView(), R.id.tv_d_price));
        press(dialog().getWindow().getDecorView(), R.id.tv_d_ok);
        // Confirming starts an activity. Its intent is replayed as WXPayEntryActivity, which
        // delivers the stub's paid or unpaid answer back to the app.
        open(WXPayEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Taps star n (1-5) of score row i. */
    private static void star(MineOrderScoreActivity rate, int row, int n) {
        TextView stars = (TextView) ((ViewGroup) rate.findViewById(R.id.ll_info)).getChildAt(row).findViewById(R.id.tv2);
        Spanned text = (Spanned) stars.getText();
        // The stars are clickable spans inside one TextView. Star n is span n−1, so n must be 1 to
        // 5.
        text.getSpans(0, text.length(), ClickableSpan.class)[n - 1].onClick(stars);
        idle();
    }

    // ---- shared with RepairJobsTest

    /** An order of the customer at 天府花园 for 水管维修: 1 预约 (two photos, a 5 s voice note) or 2 快修. */
    static JSONObject order(int type) {
        String img = server.url() + IMG;
        // Type 1 adds a schedule time, two photos (same file, ?1/?2 queries) and a 5 s voice note.
        // Any other type sends a single photo with type 2.
        return (JSONObject) call("/jdwx/api/bxOrder/createOrder", token(), type == 1
                ? "{\"areaId\":1,\"classify\":21,\"type\":1,\"questionCon\":\"厨房水管漏水\",\"questionImgs\":\"" + img + "?1," + img
                + "?2\",\"scheduleTime\":\"2030-01-02 10:00:00\",\"soundUrl\":\"" + img + "?v\",\"soundTime\":5}"
                : "{\"areaId\":1,\"classify\":21,\"type\":2,\"questionCon\":\"厨房水管漏水\",\"questionImgs\":\"" + img + "\"}");
    }

    static String token() {
        // The customer's token is read from the server's user record on every call, not cached.
        return server.user(RepairJobsTest.CUSTOMER).getString("userToken");
    }

}
