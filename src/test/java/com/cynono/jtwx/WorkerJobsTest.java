/*
 * Runs the worker's side of the app end to end under Robolectric. In each test a customer creates
 * an order through the API, the worker logs in and taps through screens opened from the Mine tab,
 * and the test checks both the screen text and the records on the test server. The helpers have to
 * run in order: worker() sets main, which mine() uses. The store and material pickers hand their
 * results back through back(). readyToFinish goes through check-in, application, issue and
 * confirmation so that the completion screen can open.
 */
package com.cynono.jtwx;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cynono.jtwx.ui.activity.MainActivity;
import com.cynono.jtwx.ui.activity.mine.MineOrderActivity;
import com.cynono.jtwx.ui.activity.mine.MineOrderFinishActivity;
import com.cynono.jtwx.ui.activity.mine.MineOrderHcqrActivity;
import com.cynono.jtwx.ui.activity.mine.MineOrderHcslActivity;
import com.cynono.jtwx.ui.activity.mine.MineScoreActivity;
import com.cynono.jtwx.ui.activity.mine.MineSgqdActivity;
import com.cynono.jtwx.ui.activity.mine.MineStoreActivity;
import com.cynono.jtwx.ui.activity.mine.MineStoreHcActivity;
import com.gclibrary.ui.rvlist.view.JRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The worker's jobs: 张师傅 (13800000001) gets the orders that customers make at 天府花园.
 */
public class WorkerJobsTest extends JobCase {

    /**
     * WORKER is the phone that login() signs in with; CUSTOMER places the orders that should reach
     * that worker.
     */
    static final String WORKER = "13800000001";
    static final String CUSTOMER = "13900000021";

    // ---------------------------------------------------------------- jobs

    @Test
    public void workOrdersListTheOrdersGivenToTheWorker() {
        // The areaId 4 order comes from a second customer and must stay off this worker's list,
        // while the areaId 1 order must show.
        JSONObject mine = customerOrder(CUSTOMER, 1), far = customerOrder("13900000022", 4);
        worker();
        MineOrderActivity orders = newOrders();
        String s = screen(orders);
        // The screen text is matched as '|'-joined pieces, so the service, the order number and
        // the problem must appear next to each other in that order.
        assertTrue(s, s.startsWith("新工单|") && s.contains("水管维修|" + mine.getString("orderNo") + "|厨房水管漏水"));
        assertFalse(s, s.contains(far.getString("orderNo")));
        assertTrue(s, s.contains("联系客户|申领耗材|立即导航|立即签到"));

        tap(orders, "联系客户");
        // The contact dialog shows the customer's number, and confirming it must start a dial
        // intent, not a call, for that number.
        assertEquals(CUSTOMER, text(dialog().getWindow().getDecorView(), R.id.tv_d_tel));
        dialog().findViewById(R.id.tv_d_ok).performClick();
        Intent dial = shadowOf(orders).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + CUSTOMER, dial.getDataString());
    }

    @Test
    public void navigationHandsTheEstateToTheMapApps() {
        customerOrder(CUSTOMER, 1);
        worker();
        MineOrderActivity orders = newOrders();
        tap(orders, "立即导航");
        tap(dialog().getWindow().getDecorView(), "高德地图");
        Intent gd = shadowOf(orders).getNextStartedActivity();
        // The Gaode intent is checked as one string, and its dlat/dlon carry the estate's
        // coordinates without any conversion.
        assertEquals(Intent.ACTION_VIEW + " com.autonavi.minimap 30.5745 104.0672", gd.getAction() + " " + gd.getPackage()
                + " " + gd.getData().getQueryParameter("dlat") + " " + gd.getData().getQueryParameter("dlon"));

        tap(orders, "立即导航");
        tap(dialog().getWindow().getDecorView(), "百度地图");
        Intent bd = shadowOf(orders).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", bd.getPackage());
        // Baidu is told the destination is in bd09ll, so the coordinates below must already be
        // shifted.
        assertEquals("bd09ll", bd.getData().getQueryParameter("coord_type"));
        String[] dest = bd.getData().getQueryParameter("destination").split(",");
        // 高德（gcj02）转百度（bd09ll）：纬度约 +0.006，经度约 +0.0065
        assertEquals(30.5745 + 0.006, Double.parseDouble(dest[0]), 0.001);
        assertEquals(104.0672 + 0.0065, Double.parseDouble(dest[1]), 0.001);
    }

    @Test
    public void applyForConsumables() {
        JSONObject o = customerOrder(CUSTOMER, 1);
        worker();
        MineOrderHcslActivity hcsl = applyScreen(newOrders());
        chooseStore(hcsl);
        assertEquals("红星五金店", text(hcsl.getWindow().getDecorView(), R.id.tv_store));
        // The totals in these tests give the prices: 公牛 at 25.0 and 九牧 at 68.0 each, so 2 × 68.0 +
        // 3 × 25.0 = 211.0.
        addMaterial(hcsl, "九牧", "2");
        addMaterial(hcsl, "公牛", "3");
        assertTrue(screen(hcsl), screen(hcsl).contains("总　共：￥211.0元") && screen(hcsl).contains("未提交：￥211.0元"));

        tap(hcsl, "提交");
        assertEquals("申请成功！", toast());
        String applied = "";
        // Consumable 1 (公牛, ×3) comes before consumable 2 (九牧, ×2), the reverse of the order they
        // were added; the next test relies on this.
        for (JSONObject a : server.applies) applied += a.get("orderId") + ":" + a.get("consumableId") + "x" + a.get("applyNum") + " ";
        assertEquals(o.get("id") + ":1x3 " + o.get("id") + ":2x2 ", applied);
        // 门店马上出库：汇总变成未确认
        String s = screen(hcsl);
        assertTrue(s, s.contains("总　共：￥211.0元，已确认：￥0.0元\n未出库：￥0.0元，未确认：￥211.0元，未提交：￥0.0元"));
    }

    @Test
    public void confirmIssuedAndDeleteUnissuedConsumables() {
        // With automatic issue off, each record stays unissued until server.issue is called, so
        // the two rows can end up in different states.
        server.autoIssue = false;
        customerOrder(CUSTOMER, 1);
        worker();
        MineOrderActivity orders = newOrders();
        MineOrderHcslActivity hcsl = applyScreen(orders);
        chooseStore(hcsl);
        addMaterial(hcsl, "九牧", "1");
        addMaterial(hcsl, "公牛", "2");
        tap(hcsl, "提交");
        // get(0) is the 公牛 switch row (×2) and get(1) is the 九牧 row (×1).
        int switchId = server.applies.get(0).getIntValue("id"), tapId = server.applies.get(1).getIntValue("id");
        assertTrue(server.issue(switchId));
        // Reopening the screen reloads the totals: the issued switches, 2 × 25.0 = 50.0, wait for
        // confirmation, and the 九牧 at 68.0 waits to be issued.
        hcsl = applyScreen(orders);
        assertTrue(screen(hcsl), screen(hcsl).contains("已确认：￥0.0元\n未出库：￥68.0元，未确认：￥50.0元"));

        tap(hcsl, "详情");
        MineOrderHcqrActivity hcqr = next(hcsl, MineOrderHcqrActivity.class);
        RecyclerView rows = ((JRecyclerView) hcqr.findViewById(R.id.jrv)).getRecyclerView();
        // Row 0 is issued, so it can be confirmed but not deleted; row 1 is unissued, so it can be
        // deleted but not confirmed.
        View issued = rows.getChildAt(0), unissued = rows.getChildAt(1);
        assertEquals("2个", text(issued, R.id.tv_count));
        assertEquals(View.GONE, issued.findViewById(R.id.iv_del).getVisibility());
        assertEquals(View.GONE, unissued.findViewById(R.id.tv_ok).getVisibility());

        issued.findViewById(R.id.tv_ok).performClick();
        clickDialog("是");
        assertNotNull(find(server.applies, switchId).getString("confirmTime"));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.tv_ok).getVisibility());

        rows.getChildAt(1).findViewById(R.id.iv_del).performClick();
        clickDialog("是");
        // Deleting removes the record, so find returns null.
        assertNull(find(server.applies, tapId));
        assertEquals(1, rows.getChildCount());

        hcsl = applyScreen(orders);
        // Only the confirmed 50.0 is left, and it counts in both the total and the confirmed sum.
        assertTrue(screen(hcsl), screen(hcsl).contains("总　共：￥50.0元，已确认：￥50.0元\n未出库：￥0.0元，未确认：￥0.0元"));
    }

    @Test
    public void submitCompletion() {
        JSONObject o = customerOrder(CUSTOMER, 1);
        worker();
        MineOrderActivity orders = newOrders();
        MineOrderFinishActivity finish = readyToFinish(orders);
        // 工时从签到算起（刚签到），材料是确认领取的 2 个
        assertTrue(screen(finish), screen(finish).matches("(?s).*\\|[01]分钟\\|.*") && screen(finish).contains("2个"));
        finish.findViewById(R.id.ll_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) dialog();
        // 1 hour 30 minutes is 1 × 60 + 30 = 90, which is the value the screen shows and that
        // workMinute stores.
        picker.updateTime(1, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(screen(finish).contains("90分钟"));
        // Each strip gets its own upload, and the URLs are later matched to beforeImgs, middleImgs
        // and afterImgs in that order.
        String[] urls = {pickPhoto(finish, R.id.rv_sgq), pickPhoto(finish, R.id.rv_wxz), pickPhoto(finish, R.id.rv_ywg)};
        tap(finish, "提交完工");
        assertEquals("提交成功！", toast());
        assertTrue(finish.isFinishing());

        JSONObject done = order(o);
        // Status 0 follows a successful submission; completionChecks shows that 1 is kept when a
        // submission is refused.
        assertEquals(0, done.getIntValue("status"));
        assertEquals(90, done.getIntValue("workMinute"));
        assertEquals(urls[0], done.getString("beforeImgs"));
        assertEquals(urls[1], done.getString("middleImgs"));
        assertEquals(urls[2], done.getString("afterImgs"));
        assertEquals(2, done.getJSONArray("jdwxOrderConsumableVoList").getJSONObject(0).getIntValue("num"));
        assertEquals(79.8, done.getDoubleValue("expense"), 0.001);
        // 新工单里没有了（列表收到 RxBus 刷新），竣工单里有，带完工详情
        assertFalse(screen(orders).contains(o.getString("orderNo")));
        String s = screen(mine("竣工工单", MineOrderActivity.class));
        assertTrue(s, s.contains(o.getString("orderNo")) && s.contains("联系客户|立即导航|完工详情"));
    }

    @Test
    public void checkInRecords() {
        JSONObject o = customerOrder(CUSTOMER, 1);
        worker();
        checkIn(newOrders());
        String s = screen(mine("施工签到", MineSgqdActivity.class));
        assertTrue(s, s.contains(o.getString("orderNo")) && s.contains("武侯区天府大道北段1号")
                && s.contains("水管维修") && s.contains(order(o).getString("signInTime")));
    }

    @Test
    public void ratingShowsTheRefreshedUser() {
        worker();
        // 登录之后服务端的数据变了：我的页面刷新用户
        synchronized (server) {
            // These values are changed under the server's lock after login, so the score screen
            // shows them only if it fetches the user again; 4.9 and 4.7 come from data not touched
            // here.
            server.user(WORKER).fluentPut("smsd", 4.6).fluentPut("totalCz", 3640.0).fluentPut("grade", "特级");
        }
        String s = screen(mine("综合评定", MineScoreActivity.class));
        assertTrue(s, s.contains("张师傅|累计产值|3640.0|所属工种|水电工|技术评级|特级|上门速度"));
        assertTrue(s, s.contains("|4.6|") && s.contains("|4.9|") && s.contains("|4.7"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void checkInOnlyWithin10000mOfTheEstate() {
        JSONObject o = customerOrder(CUSTOMER, 1);
        // 天府花园正北 10.1 km
        System.setProperty("location.lat", "30.6653");
        worker();
        MineOrderActivity orders = newOrders();
        checkIn(orders);
        assertEquals("你还未到达小区!", toast());
        assertNull(order(o).getString("signInTime"));
        assertTrue(screen(orders).contains("立即签到"));

        // 走到 9.9 km 处，重新打开应用，定位更新：签到后卡片显示提交完工
        System.setProperty("location.lat", "30.6635");
        // 30.6635 is 0.089° north, about 9.9 km away. MainActivity is opened again so that the
        // home page takes a new fix and mine() uses the new main.
        main = open(MainActivity.class);
        checkIn(orders = newOrders());
        assertNotNull(order(o).getString("signInTime"));
        String s = screen(orders);
        assertTrue(s, s.contains("立即导航|提交完工") && !s.contains("立即签到"));
    }

    @Test
    public void consumableChecksAndCaps() {
        customerOrder(CUSTOMER, 1);
        worker();
        MineOrderHcslActivity hcsl = applyScreen(newOrders());
        tap(hcsl, "详情");
        assertEquals("无耗材申请记录!", toast());
        // 门店没加载出来：点确定不闪退
        click(hcsl, R.id.ll_store);
        offline(() -> click(next(hcsl, MineStoreActivity.class), R.id.tv_ok));
        click(hcsl, R.id.ll_search);
        // Searching for materials and submitting both need a store first; once a store is chosen,
        // submitting also needs at least one material.
        assertEquals("请先选择店铺!", toast());
        tap(hcsl, "提交");
        assertEquals("请先选择店铺!", toast());
        chooseStore(hcsl);
        tap(hcsl, "提交");
        assertEquals("请先选择材料!", toast());

        click(hcsl, R.id.ll_search);
        MineStoreHcActivity list = next(hcsl, MineStoreHcActivity.class);
        // 伟星 has no stock, so choosing it only shows a toast and leaves the list open, unlike 九牧,
        // which closes it.
        tap(list, "伟星");
        assertEquals("无库存！", toast());
        assertFalse(list.isFinishing());
        tap(list, "九牧");
        back(hcsl, list);
        quantity("");
        assertEquals("数量不能为空！", toast());
        // 库存 5：填 8 记 5，改成 9 也是 5
        quantity("8");
        assertEquals("5个", text(hcsl.findViewById(R.id.jrv), R.id.tv_count));
        tap(hcsl, "5个");
        quantity("9");
        assertEquals("5个", text(hcsl.findViewById(R.id.jrv), R.id.tv_count));
        tap(hcsl, "提交");
        // The stock cap also reaches the server, where the record's applyNum is 5.
        assertEquals(5, server.applies.get(0).getIntValue("applyNum"));

        // 删掉一行，未提交随之减少；换了门店，已选材料仍按原门店申领
        addMaterial(hcsl, "公牛", "1");
        addMaterial(hcsl, "公牛", "2");
        hcsl.findViewById(R.id.iv_del).performClick();
        idle();
        // The unsubmitted 25.0 is a single 公牛, so the row with count 2 is the one that was
        // deleted.
        assertTrue(screen(hcsl), screen(hcsl).contains("未提交：￥25.0元"));
        click(hcsl, R.id.ll_store);
        MineStoreActivity stores = next(hcsl, MineStoreActivity.class);
        tap(stores, "锦江建材店");
        click(stores, R.id.tv_ok);
        back(hcsl, stores);
        tap(hcsl, "提交");
        assertEquals("申请成功！", toast());
        // The record keeps storeId 1, from the store chosen first rather than the one picked
        // later, and the count of 1 left after the deletion.
        assertEquals(Arrays.asList(1, 1), Arrays.asList(server.applies.get(1).getIntValue("storeId"), server.applies.get(1).getIntValue("applyNum")));
    }

    @Test
    public void completionChecks() {
        JSONObject o = customerOrder(CUSTOMER, 1);
        worker();
        MineOrderFinishActivity finish = readyToFinish(newOrders());
        tap(finish, "提交完工");
        assertEquals("施工前图片不能为空！", toast());
        pickPhoto(finish, R.id.rv_sgq);
        tap(finish, "提交完工");
        assertEquals("维修中图片不能为空！", toast());
        pickPhoto(finish, R.id.rv_wxz);
        tap(finish, "提交完工");
        assertEquals("已完工图片不能为空！", toast());
        pickPhoto(finish, R.id.rv_ywg);

        // 用量不超过领用的 2 个；0 个不算材料
        tap(finish, "2个");
        quantity("5");
        assertTrue(screen(finish).contains("2个"));
        tap(finish, "2个");
        // Zero removes the only material, so submitting is refused, the screen stays open and the
        // server keeps status 1.
        quantity("0");
        tap(finish, "提交完工");
        assertEquals("材料不能为空！", toast());
        assertFalse(finish.isFinishing());
        assertEquals(1, order(o).getIntValue("status"));
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity main;

    /** A customer's repair order (快修, 水管维修), made with the customer's token through createOrder. */
    static JSONObject customerOrder(String phone, int areaId) {
        // The order is created with the customer's own token, obtained by logging that phone in
        // elsewhere.
        return (JSONObject) call("/jdwx/api/bxOrder/createOrder", loginElsewhere(phone).getString("userToken"),
                "{areaId:" + areaId + ",classify:21,type:2,questionCon:'厨房水管漏水'}");
    }


    /** The worker logs in, having granted the location permission as a user does; the home page takes a fix. */
    void worker() {
        // Permissions are granted before login so that the home page opened by login can take a
        // location fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main = login(WORKER);
    }

    /** Opens an entry of the Mine tab's 施工管理 grid. */
    <T extends Activity> T mine(String entry, Class<T> cls) {
        click(main, R.id.tv_mine);
        tap(main, entry);
        return next(main, cls);
    }

    MineOrderActivity newOrders() {
        return mine("新工单", MineOrderActivity.class);
    }

    static void checkIn(MineOrderActivity orders) {
        // Check-in succeeds only within range of the estate; checkInOnlyWithin10000mOfTheEstate
        // covers the refusal.
        tap(orders, "立即签到");
        clickDialog("是");
    }

    static MineOrderHcslActivity applyScreen(MineOrderActivity orders) {
        tap(orders, "申领耗材");
        return next(orders, MineOrderHcslActivity.class);
    }

    /** 选择门店: the nearest store (the first row) is selected. */
    static void chooseStore(MineOrderHcslActivity hcsl) {
        // Confirming without tapping a row keeps the preselected first row, and back() then hands
        // the choice to hcsl.
        click(hcsl, R.id.ll_store);
        MineStoreActivity stores = next(hcsl, MineStoreActivity.class);
        click(stores, R.id.tv_ok);
        back(hcsl, stores);
    }

    static void addMaterial(MineOrderHcslActivity hcsl, String brand, String count) {
        click(hcsl, R.id.ll_search);
        MineStoreHcActivity list = next(hcsl, MineStoreHcActivity.class);
        // Tapping a brand that has stock closes the list, which back() asserts, and the quantity
        // dialog then opens on hcsl.
        tap(list, brand);
        back(hcsl, list);
        quantity(count);
    }

    /** 数量填写 dialog: types the count and confirms. */
    static void quantity(String count) {
        ((TextView) dialog().findViewById(R.id.tv_d_content)).setText(count);
        dialog().findViewById(R.id.tv_d_ok2).performClick();
        idle();
    }

    /** Checked in, 2 开关面板 applied for, issued and confirmed: the 提交完工 screen. */
    static MineOrderFinishActivity readyToFinish(MineOrderActivity orders) {
        // Check-in comes first because 提交完工 replaces 立即签到 only after it. autoIssue is left on, so
        // the switches are issued at once and can be confirmed, giving the 2个 shown on the
        // completion screen.
        checkIn(orders);
        MineOrderHcslActivity hcsl = applyScreen(orders);
        chooseStore(hcsl);
        addMaterial(hcsl, "公牛", "2");
        tap(hcsl, "提交");
        tap(hcsl, "详情");
        MineOrderHcqrActivity hcqr = next(hcsl, MineOrderHcqrActivity.class);
        tap(hcqr, "确认");
        clickDialog("是");
        tap(orders, "提交完工");
        return next(orders, MineOrderFinishActivity.class);
    }

    /** Taps the strip's add tile; the system picker hands back a content:// photo. Returns the upload's URL. */
    static String pickPhoto(Activity activity, int strip) {
        RecyclerView rv = (RecyclerView) activity.findViewById(strip);
        // The add tile is the last child of the strip.
        rv.getChildAt(rv.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The strip's id goes into both the URI and the bytes, so each strip's photo is different
        // and its upload can be found by content.
        Uri uri = Uri.parse("content://media/external/images/media/" + strip);
        byte[] photo = ("photo " + strip).getBytes(StandardCharsets.UTF_8);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        // The upload is found by matching its bytes in server.files, and its key forms the
        // returned URL; if nothing matches, the test fails.
        for (Map.Entry<String, byte[]> e : server.files.entrySet()) {
            if (Arrays.equals(e.getValue(), photo)) return server.url() + "/standin/files/" + e.getKey();
        }
        throw new AssertionError("photo not uploaded");
    }

    /** Hands a finished picker screen's result to the screen that started it, as Android does. */
    static void back(Activity from, Activity picker) {
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver a finished activity's result to the activity that started
        // it, so the picker's result code and intent are passed to from here.
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    static JSONObject find(List<JSONObject> records, int id) {
        // Takes the server's lock while scanning and returns null when no record has the id, which
        // the delete check relies on.
        synchronized (server) {
            for (JSONObject r : records) if (r.getIntValue("id") == id) return r;
        }
        return null;
    }
}
