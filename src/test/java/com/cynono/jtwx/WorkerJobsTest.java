package com.cynono.jtwx;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The worker's jobs (J30-J37): 张师傅 (13800000001) gets the orders that customers make at 天府花园.
 */
public class WorkerJobsTest extends JobCase {

    static final String WORKER = "13800000001";
    static final String CUSTOMER = "13900000021";

    // ---------------------------------------------------------------- jobs

    @Test
    public void workOrdersListTheOrdersGivenToTheWorker() {
        JSONObject mine = customerOrder(CUSTOMER, 1);
        JSONObject far = customerOrder("13900000022", 4);
        worker();
        MineOrderActivity orders = workOrders("新工单");
        String s = screen(orders);
        assertTrue(s, s.startsWith("新工单") || s.contains("|新工单|"));
        assertTrue(s, s.contains(mine.getString("orderNo")) && s.contains("水管维修") && s.contains("厨房水管漏水"));
        assertFalse(s, s.contains(far.getString("orderNo")));
        assertTrue(s, s.contains("联系客户|申领耗材|立即导航|立即签到"));

        tap(orders, "联系客户");
        assertEquals(CUSTOMER, ((TextView) dialog().findViewById(R.id.tv_d_tel)).getText().toString());
        dialog().findViewById(R.id.tv_d_ok).performClick();
        Intent dial = shadowOf(orders).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + CUSTOMER, dial.getDataString());

        assertFalse(screen(workOrders("竣工工单")).contains(mine.getString("orderNo")));
    }

    @Test
    public void navigationHandsTheEstateToTheMapApps() {
        customerOrder(CUSTOMER, 1);
        worker();
        MineOrderActivity orders = workOrders("新工单");
        tap(orders, "立即导航");
        clickDialog("高德地图");
        Intent gd = shadowOf(orders).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gd.getAction());
        assertEquals("com.autonavi.minimap", gd.getPackage());
        assertEquals("30.5745", gd.getData().getQueryParameter("dlat"));
        assertEquals("104.0672", gd.getData().getQueryParameter("dlon"));

        tap(orders, "立即导航");
        clickDialog("百度地图");
        Intent bd = shadowOf(orders).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", bd.getPackage());
        assertEquals("bd09ll", bd.getData().getQueryParameter("coord_type"));
        String[] dest = bd.getData().getQueryParameter("destination").split(",");
        // 高德（gcj02）转百度（bd09ll）：纬度约 +0.006，经度约 +0.0065
        assertEquals(30.5745 + 0.006, Double.parseDouble(dest[0]), 0.001);
        assertEquals(104.0672 + 0.0065, Double.parseDouble(dest[1]), 0.001);
    }

    @Test
    public void checkInNearTheEstate() {
        JSONObject o = customerOrder(CUSTOMER, 1);
        worker();
        MineOrderActivity orders = workOrders("新工单");
        checkIn(orders);
        String signIn = order(o).getString("signInTime");
        assertNotNull(signIn);
        String s = screen(orders);
        assertTrue(s, s.contains("立即导航|提交完工") && !s.contains("立即签到"));
    }

    @Test
    public void applyForConsumables() {
        JSONObject o = customerOrder(CUSTOMER, 1);
        worker();
        MineOrderHcslActivity hcsl = applyScreen(workOrders("新工单"));
        chooseStore(hcsl);
        assertEquals("红星五金店", ((TextView) hcsl.findViewById(R.id.tv_store)).getText().toString());
        addMaterial(hcsl, "九牧", "2");
        addMaterial(hcsl, "公牛", "3");
        assertTrue(screen(hcsl), screen(hcsl).contains("总　共：￥211.0元，已确认：￥0.0元\n未出库：￥0.0元，未确认：￥0.0元，未提交：￥211.0元"));

        click(hcsl, R.id.tv_ok);
        assertEquals("申请成功！", toast());
        assertEquals(2, server.applies.size());
        JSONObject first = server.applies.get(0);
        assertEquals(o.getIntValue("id"), first.getIntValue("orderId"));
        assertEquals(1, first.getIntValue("consumableId"));
        assertEquals(3, first.getIntValue("applyNum"));
        assertEquals(2, server.applies.get(1).getIntValue("applyNum"));
        // 门店马上出库：库存减少，汇总变成未确认
        assertEquals(17, stock(1, 1));
        assertEquals(3, stock(1, 2));
        assertTrue(screen(hcsl), screen(hcsl).contains("总　共：￥211.0元，已确认：￥0.0元\n未出库：￥0.0元，未确认：￥211.0元，未提交：￥0.0元"));
    }

    @Test
    public void confirmIssuedAndDeleteUnissuedConsumables() {
        server.autoIssue = false;
        JSONObject o = customerOrder(CUSTOMER, 1);
        worker();
        MineOrderActivity orders = workOrders("新工单");
        MineOrderHcslActivity hcsl = applyScreen(orders);
        chooseStore(hcsl);
        addMaterial(hcsl, "九牧", "1");
        addMaterial(hcsl, "公牛", "2");
        click(hcsl, R.id.tv_ok);
        int switchId = server.applies.get(0).getIntValue("id"), tapId = server.applies.get(1).getIntValue("id");
        assertTrue(server.issue(switchId));
        hcsl = applyScreen(orders);
        assertTrue(screen(hcsl), screen(hcsl).contains("已确认：￥0.0元\n未出库：￥68.0元，未确认：￥50.0元"));

        tap(hcsl, "详情");
        MineOrderHcqrActivity hcqr = next(hcsl, MineOrderHcqrActivity.class);
        RecyclerView rows = (RecyclerView) hcqr.findViewById(R.id.jrv);
        View issued = rows.getChildAt(0), unissued = rows.getChildAt(1);
        assertEquals("2个", text(issued, R.id.tv_count));
        assertEquals(View.GONE, issued.findViewById(R.id.iv_del).getVisibility());
        assertEquals(View.GONE, unissued.findViewById(R.id.tv_ok).getVisibility());

        issued.findViewById(R.id.tv_ok).performClick();
        clickDialog("是");
        assertNotNull(apply(switchId).getString("confirmTime"));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.tv_ok).getVisibility());

        rows.getChildAt(1).findViewById(R.id.iv_del).performClick();
        clickDialog("是");
        assertNull(apply(tapId));
        assertEquals(1, rows.getChildCount());

        hcsl = applyScreen(orders);
        assertTrue(screen(hcsl), screen(hcsl).contains("总　共：￥50.0元，已确认：￥50.0元\n未出库：￥0.0元，未确认：￥0.0元"));
    }

    @Test
    public void submitCompletion() throws Exception {
        JSONObject o = customerOrder(CUSTOMER, 1);
        worker();
        MineOrderActivity orders = workOrders("新工单");
        checkIn(orders);
        MineOrderHcslActivity hcsl = applyScreen(orders);
        chooseStore(hcsl);
        addMaterial(hcsl, "公牛", "2");
        click(hcsl, R.id.tv_ok);
        confirmAll(hcsl);

        MineOrderFinishActivity finish = finishScreen(orders);
        assertTrue(screen(finish), screen(finish).contains("0分钟") && screen(finish).contains("2个"));
        finish.findViewById(R.id.ll_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) dialog();
        picker.updateTime(1, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(screen(finish).contains("90分钟"));
        String[] urls = {pickPhoto(finish, R.id.rv_sgq), pickPhoto(finish, R.id.rv_wxz), pickPhoto(finish, R.id.rv_ywg)};
        click(finish, R.id.tv_ok);
        assertEquals("提交成功！", toast());
        assertTrue(finish.isFinishing());

        JSONObject done = order(o);
        assertEquals(0, done.getIntValue("status"));
        assertEquals(90, done.getIntValue("workMinute"));
        assertEquals(urls[0], done.getString("beforeImgs"));
        assertEquals(urls[1], done.getString("middleImgs"));
        assertEquals(urls[2], done.getString("afterImgs"));
        assertEquals(2, done.getJSONArray("jdwxOrderConsumableVoList").getJSONObject(0).getIntValue("num"));
        assertEquals(50.0, done.getDoubleValue("clExpense"), 0.001);
        assertEquals(79.8, done.getDoubleValue("expense"), 0.001);
        // 新工单里没有了，竣工单里有，带完工详情
        assertFalse(screen(orders).contains(o.getString("orderNo")));
        String s = screen(workOrders("竣工工单"));
        assertTrue(s, s.contains(o.getString("orderNo")) && s.contains("联系客户|立即导航|完工详情"));
    }

    @Test
    public void checkInRecords() {
        JSONObject o = customerOrder(CUSTOMER, 1);
        worker();
        MineOrderActivity orders = workOrders("新工单");
        checkIn(orders);
        MineSgqdActivity records = workOrders("施工签到");
        String s = screen(records);
        assertTrue(s, s.contains(o.getString("orderNo") ) && s.contains("武侯区天府大道北段1号")
                && s.contains("水管维修") && s.contains(order(o).getString("signInTime")));
    }

    @Test
    public void ratingShowsTheRefreshedUser() {
        worker();
        // 登录之后服务端的评分变了：我的页面刷新用户
        synchronized (server) {
            set(server.user(WORKER), "smsd", 4.6, "totalCz", 3640.0, "grade", "特级");
        }
        MineScoreActivity score = workOrders("综合评定");
        String s = screen(score);
        assertTrue(s, s.contains("张师傅|累计产值|3640.0|所属工种|水电工|技术评级|特级|上门速度"));
        assertTrue(s, s.contains("4.6") && s.contains("4.9") && s.contains("4.7"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void checkInOnlyWithin10000mOfTheEstate() {
        JSONObject o = customerOrder(CUSTOMER, 1);
        // 天府花园正北 10.1 km
        System.setProperty("location.lat", "30.6653");
        worker();
        MineOrderActivity orders = workOrders("新工单");
        checkIn(orders);
        assertEquals("你还未到达小区!", toast());
        assertNull(order(o).getString("signInTime"));
        assertTrue(screen(orders).contains("立即签到"));

        // 走到 9.9 km 处，重新打开应用后定位更新
        System.setProperty("location.lat", "30.6635");
        main = open(MainActivity.class);
        orders = workOrders("新工单");
        checkIn(orders);
        assertNotNull(order(o).getString("signInTime"));
    }

    @Test
    public void consumableChecksAndCaps() {
        customerOrder(CUSTOMER, 1);
        worker();
        MineOrderHcslActivity hcsl = applyScreen(workOrders("新工单"));
        tap(hcsl, "详情");
        assertEquals("无耗材申请记录!", toast());
        click(hcsl, R.id.ll_search);
        assertEquals("请先选择店铺!", toast());
        click(hcsl, R.id.tv_ok);
        assertEquals("请先选择店铺!", toast());
        chooseStore(hcsl);
        click(hcsl, R.id.tv_ok);
        assertEquals("请先选择材料!", toast());

        click(hcsl, R.id.ll_search);
        MineStoreHcActivity list = next(hcsl, MineStoreHcActivity.class);
        tap(list, "伟星");
        assertEquals("无库存！", toast());
        assertFalse(list.isFinishing());
        tap(list, "九牧");
        back(hcsl, list);
        quantity("");
        assertEquals("数量不能为空！", toast());
        quantity("8");
        // 库存 5
        assertEquals("5个", text(hcsl.findViewById(R.id.jrv), R.id.tv_count));
        tap(hcsl, "5个");
        quantity("9");
        assertEquals("5个", text(hcsl.findViewById(R.id.jrv), R.id.tv_count));
        click(hcsl, R.id.tv_ok);
        assertEquals(5, server.applies.get(0).getIntValue("applyNum"));
        assertEquals(0, stock(1, 2));
    }

    @Test
    public void completionChecks() throws Exception {
        customerOrder(CUSTOMER, 1);
        worker();
        MineOrderActivity orders = workOrders("新工单");
        checkIn(orders);
        MineOrderHcslActivity hcsl = applyScreen(orders);
        chooseStore(hcsl);
        addMaterial(hcsl, "公牛", "2");
        click(hcsl, R.id.tv_ok);
        confirmAll(hcsl);

        MineOrderFinishActivity finish = finishScreen(orders);
        click(finish, R.id.tv_ok);
        assertEquals("施工前图片不能为空！", toast());
        pickPhoto(finish, R.id.rv_sgq);
        click(finish, R.id.tv_ok);
        assertEquals("维修中图片不能为空！", toast());
        pickPhoto(finish, R.id.rv_wxz);
        click(finish, R.id.tv_ok);
        assertEquals("已完工图片不能为空！", toast());
        pickPhoto(finish, R.id.rv_ywg);

        // 用量不超过领用数，0 个不算
        tap(finish, "2个");
        quantity("5");
        assertTrue(screen(finish).contains("2个"));
        tap(finish, "2个");
        quantity("0");
        click(finish, R.id.tv_ok);
        assertEquals("材料不能为空！", toast());
        assertFalse(finish.isFinishing());
        assertEquals(1, order(customerOrderId).getIntValue("status"));
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity main;
    private int customerOrderId;

    /** A customer's repair order (快修, 水管维修), made with the customer's token through createOrder. */
    JSONObject customerOrder(String phone, int areaId) {
        call("/jdwx/api/sendSms?phone=" + phone, null, null);
        String code = server.smsCode(phone);
        JSONObject user = (JSONObject) call("/jdwx/api/login", null, "{\"phone\":\"" + phone + "\",\"code\":\"" + code + "\"}");
        JSONObject o = (JSONObject) call("/jdwx/api/bxOrder/createOrder", user.getString("userToken"),
                "{\"areaId\":" + areaId + ",\"classify\":21,\"type\":2,\"questionCon\":\"厨房水管漏水\"}");
        customerOrderId = o.getIntValue("id");
        return o;
    }

    static Object call(String path, String token, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            if (token != null) c.setRequestProperty("token", token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                for (int n; (n = in.read()) >= 0; ) b.write(n);
                JSONObject r = JSON.parseObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
                assertEquals(r.toString(), 200, r.getIntValue("code"));
                return r.get("data");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The worker logs in, having granted the location permission as a user does; the home page takes a fix. */
    void worker() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        main = login(WORKER);
    }

    /** Opens an entry of the Mine tab's 施工管理 grid. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T workOrders(String entry) {
        click(main, R.id.tv_mine);
        tap(main, entry);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(entry, intent);
        try {
            return (T) open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void checkIn(MineOrderActivity orders) {
        tap(orders, "立即签到");
        clickDialog("是");
    }

    static MineOrderHcslActivity applyScreen(MineOrderActivity orders) {
        tap(orders, "申领耗材");
        return next(orders, MineOrderHcslActivity.class);
    }

    static MineOrderFinishActivity finishScreen(MineOrderActivity orders) {
        tap(orders, "提交完工");
        return next(orders, MineOrderFinishActivity.class);
    }

    /** 选择门店: the nearest store (the first row) is selected. */
    static void chooseStore(MineOrderHcslActivity hcsl) {
        click(hcsl, R.id.ll_store);
        MineStoreActivity stores = next(hcsl, MineStoreActivity.class);
        click(stores, R.id.tv_ok);
        back(hcsl, stores);
    }

    static void addMaterial(MineOrderHcslActivity hcsl, String brand, String count) {
        click(hcsl, R.id.ll_search);
        MineStoreHcActivity list = next(hcsl, MineStoreHcActivity.class);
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

    /** 详情 → 耗材确认: confirms every issued row. */
    static void confirmAll(MineOrderHcslActivity hcsl) {
        tap(hcsl, "详情");
        MineOrderHcqrActivity hcqr = next(hcsl, MineOrderHcqrActivity.class);
        View ok;
        while ((ok = find(hcqr.getWindow().getDecorView(), "确认")) != null) {
            ok.performClick();
            clickDialog("是");
        }
    }

    /** Taps the photo strip's add tile; the system picker hands back a content:// photo. Returns its URL. */
    static String pickPhoto(Activity activity, int strip) throws Exception {
        RecyclerView rv = (RecyclerView) activity.findViewById(strip);
        rv.getChildAt(rv.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri uri = Uri.parse("content://media/external/images/media/" + strip);
        byte[] photo = ("photo " + strip).getBytes(StandardCharsets.UTF_8);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(photo));
        int before = server.files.size();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        assertEquals(before + 1, server.files.size());
        assertEquals(2, rv.getAdapter().getItemCount());
        return lastUpload(photo);
    }

    static String lastUpload(byte[] photo) {
        for (java.util.Map.Entry<String, byte[]> e : server.files.entrySet()) {
            if (java.util.Arrays.equals(e.getValue(), photo)) return server.url() + "/standin/files/" + e.getKey();
        }
        throw new AssertionError("photo not uploaded");
    }

    /** Finishes a picker screen and hands its result to the screen that started it, as Android does. */
    static void back(Activity from, Activity picker) {
        assertTrue(picker.isFinishing());
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** Taps the view showing this text (the row or button that handles the tap). */
    static void tap(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " in " + screen(activity), v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    JSONObject order(JSONObject o) {
        return order(o.getIntValue("id"));
    }

    JSONObject order(int id) {
        synchronized (server) {
            for (JSONObject f : server.fixOrders) if (f.getIntValue("id") == id) return f;
        }
        return null;
    }

    JSONObject apply(int id) {
        synchronized (server) {
            for (JSONObject a : server.applies) if (a.getIntValue("id") == id) return a;
        }
        return null;
    }

    int stock(int storeId, int consumableId) {
        synchronized (server) {
            for (Object s : server.data.getJSONArray("stores")) {
                if (((JSONObject) s).getIntValue("id") != storeId) continue;
                for (Object st : ((JSONObject) s).getJSONArray("stock")) {
                    if (((JSONObject) st).getIntValue("consumableId") == consumableId) return ((JSONObject) st).getIntValue("stock");
                }
            }
        }
        return -1;
    }

    static JSONObject set(JSONObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }
}
