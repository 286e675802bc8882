package com.cynono.jtwx;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.cynono.jtwx.entity.HouseEntity;
import com.cynono.jtwx.entity.RxBusEntity;
import com.cynono.jtwx.ui.activity.MainActivity;
import com.cynono.jtwx.ui.activity.fix.FixAdd2Activity;
import com.cynono.jtwx.ui.activity.fix.FixTypeActivity;
import com.cynono.jtwx.ui.activity.home.HomeHouseActivity;
import com.cynono.jtwx.ui.activity.mine.MineOrderActivity;
import com.cynono.jtwx.ui.fragment.FixFragment;
import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.hwangjr.rxbus.RxBus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.cynono.jtwx.RepairPayJobsTest.IMG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Repair orders of a customer at 天府花园: categories, the map, the forms, the list, re-editing.
 * RepairPayJobsTest has the jobs after the worker; the two share their helpers.
 */
public class RepairJobsTest extends JobCase {

    static final String CUSTOMER = "13900000031";

    // ---------------------------------------------------------------- jobs

    @Test
    public void fixTabShowsCategoriesAndNearbyWorkersOnTheMap() {
        MainActivity main = customer(false);
        click(main, R.id.tv_fix);
        FixFragment fix = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof FixFragment) fix = (FixFragment) f;
        BaiduMap map = ((MapView) fix.getView().findViewById(R.id.mv)).getMap();
        assertTrue(map.getOverlays().isEmpty());
        // 没有小区：下一次定位（每 60 s）时以设备为中心，标出 10 km 内的张师傅、李师傅
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(Arrays.asList("30.5728,104.0668 16.0", "sgy 30.576,104.069", "sgy 30.581,104.073"), marks(map));
        // 首页又问是否绑定天府花园：绑定后以小区为中心
        clickDialog("是");
        assertTrue(screen(main).contains("天府花园|家电维修|水电维修|家具维修"));
        assertEquals(Arrays.asList("30.5745,104.0672 16.0", "xq 30.5745,104.0672", "sgy 30.576,104.069", "sgy 30.581,104.073"), marks(map));
        // 工人和小区的答复在离开主页之后才到：不碰已解绑的控件，也不报错
        int toasts = ShadowToast.shownToastCount();
        RxBus.get().post(new RxBusEntity(3, null));
        RxBus.get().post(new HouseEntity());
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        leave(main);
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void subCategoriesComeFromTheServerForTheChosenCategory() {
        MainActivity main = customer(true);
        click(main, R.id.tv_fix);
        tap(main, "家电维修");
        FixTypeActivity type = next(main, FixTypeActivity.class);
        String s = screen(type);
        assertTrue(s, s.contains("家电维修|水电维修|家具维修|空调维修|洗衣机维修") && !s.contains("水管维修"));
        tap(type, "水电维修");
        s = screen(type);
        assertTrue(s, s.contains("水管维修|电路维修") && !s.contains("空调维修"));
        tap(type, "电路维修");
        assertEquals(22, next(type, FixAdd2Activity.class).getIntent().getIntExtra("id", 0));
    }

    @Test
    public void createAnAppointmentOrder() {
        MainActivity main = customer(true);
        synchronized (server) {
            server.data.getJSONObject("config").put("9", "39.9");
        }
        FixAdd2Activity add = form(main);
        assertFalse(toast(), "网络异常，请稍后重试".equals(toast()));
        for (int tab = 1; tab >= 0; tab--) {
            String s = String.join("|", texts(tab(add, tab)));
            assertTrue(s, s.contains("天府花园|武侯区天府大道北段1号") && s.contains("39.9元"));
            assertTrue(s, s.contains("水管疏通|厨卫下水疏通|50.0元|更换水龙头|不含材料|30.0元"));
        }
        // 旋转后重建：恢复的两页也有价格和项目
        add = recreate(add);
        for (int tab = 1; tab >= 0; tab--) {
            String s = String.join("|", texts(tab(add, tab)));
            assertTrue(s, s.contains("39.9元") && s.contains("水管疏通"));
        }
        View f = tab(add, 0);
        pick(add, f, "p1");
        pick(add, f, "p2");
        record(f, 3);
        assertEquals("已录音3s", text(f, R.id.tv_voice));
        String when = when(f);
        describe(f, "厨房水管漏水");
        press(f, R.id.tv_ok);

        MineOrderActivity list = next(add, MineOrderActivity.class);
        assertTrue(add.isFinishing());
        JSONObject o = server.fixOrders.get(0);
        assertEquals(Arrays.asList(1, 1, 21, 1, "厨房水管漏水", when + ":00", 3),
                Arrays.asList(o.get("status"), o.get("type"), o.get("classify"), o.get("areaId"), o.get("questionCon"), o.get("scheduleTime"), o.get("soundTime")));
        String[] urls = o.getString("questionImgs").split(",", -1);
        assertEquals(Arrays.asList("p1", "p2"), Arrays.asList(file(urls[0]), file(urls[1])));
        assertEquals(2, urls.length);
        assertTrue(file(o.getString("soundUrl")).startsWith("#!AMR"));
        String s = screen(list);
        assertTrue(s, s.startsWith("待服务订单") && s.contains("水管维修|" + o.getString("orderNo") + "|厨房水管漏水|播放语音 |3s"));
        assertTrue(s, s.contains("预约时间|" + when + ":00|上门费用|￥39.9") && s.contains("联系客服|联系工程师|重新编辑"));
    }

    @Test
    public void quickAndAppointmentButtonsOpenTheFullFormOnTheirTab() {
        MainActivity main = customer(true);
        click(main, R.id.tv_fix);
        click(main, R.id.tv_ok2);
        assertEquals(0, ((ViewPager) next(main, FixAdd2Activity.class).findViewById(R.id.vp)).getCurrentItem());
        click(main, R.id.tv_ok1);
        FixAdd2Activity add = next(main, FixAdd2Activity.class);
        assertEquals(1, ((ViewPager) add.findViewById(R.id.vp)).getCurrentItem());
        View f = tab(add, 1);
        pick(add, f, "p1");
        pick(add, f, "p2");
        describe(f, "空调不制冷");
        press(f, R.id.tv_ok);
        JSONObject o = server.fixOrders.get(0);
        assertEquals(Arrays.asList(2, 1, 0, null, 2), Arrays.asList(o.get("type"), o.get("status"), o.get("classify"),
                o.get("classifyName"), o.getString("questionImgs").split(",").length));
        String s = screen(next(add, MineOrderActivity.class));
        assertTrue(s, s.startsWith("待服务订单") && s.contains(o.getString("orderNo") + "|空调不制冷"));
    }

    @Test
    public void myOrdersByTypeWithPhotosVoiceAndPhones() {
        MainActivity main = customer(true);
        JSONObject yy = RepairPayJobsTest.order(1), kx = null;
        for (int i = 0; i < 11; i++) kx = RepairPayJobsTest.order(2);
        MineOrderActivity list = orders(main, "待服务");
        RecyclerView rv = ((JRecyclerView) list.findViewById(R.id.jrv)).getRecyclerView();
        assertEquals(10, rv.getAdapter().getItemCount());
        rv.scrollBy(0, 100000);
        idle();
        assertEquals(12, rv.getAdapter().getItemCount());
        tap(list, "快修");
        rv.scrollToPosition(0);
        idle();
        String s = screen(list);
        assertTrue(s, !s.contains(yy.getString("orderNo")) && s.contains(kx.getString("orderNo")) && !s.contains("预约时间"));
        assertEquals(10, rv.getAdapter().getItemCount());
        tap(list, "预约");
        s = screen(list);
        assertTrue(s, s.contains(yy.getString("orderNo")) && !s.contains(kx.getString("orderNo")) && s.contains("预约时间|2030-01-02 10:00:00"));
        assertEquals(1, rv.getAdapter().getItemCount());

        ((ViewGroup) list.findViewById(R.id.rv_pic)).getChildAt(1).performClick();
        idle();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("2/2"));
        dialog().dismiss();

        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        DataSource voice = DataSource.toDataSource(yy.getString("soundUrl"));
        ShadowMediaPlayer.addMediaInfo(voice, new ShadowMediaPlayer.MediaInfo(5000, 0));
        list.findViewById(R.id.ll_voice).performClick();
        idle();
        assertEquals(voice, players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // 没有照片的新订单排在最前：复用的卡片不留别的订单的照片
        call("/jdwx/api/bxOrder/createOrder", RepairPayJobsTest.token(), "{areaId:1,classify:21,type:1,questionCon:'没有照片'}");
        ((JRecyclerView) list.findViewById(R.id.jrv)).refresh();
        idle();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(0, ((ViewGroup) rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.rv_pic)).getChildCount());
    }

    @Test
    public void reEditAPendingOrder() {
        MainActivity main = customer(true);
        RepairPayJobsTest.order(1);
        MineOrderActivity list = orders(main, "待服务");
        tap(list, "重新编辑");
        FixAdd2Activity add = next(list, FixAdd2Activity.class);
        View f = tab(add, 0);
        assertEquals(Arrays.asList("厨房水管漏水", "2030-01-02 10:00", "已录音5s"),
                Arrays.asList(text(f, R.id.et_content), text(f, R.id.tv_time), text(f, R.id.tv_voice)));
        RecyclerView rv = (RecyclerView) f.findViewById(R.id.rv_pic);
        assertEquals(3, rv.getAdapter().getItemCount());
        rv.getChildAt(0).findViewById(R.id.iv_del).performClick();
        idle();
        describe(f, "卫生间也漏水");
        press(f, R.id.tv_ok);
        assertEquals("编辑成功！", toast());
        assertTrue(add.isFinishing());
        JSONObject o = server.fixOrders.get(0);
        assertEquals(Arrays.asList("卫生间也漏水", server.url() + IMG + "?2", "2030-01-02 10:00:00", 5, 1),
                Arrays.asList(o.get("questionCon"), o.get("questionImgs"), o.get("scheduleTime"), o.get("soundTime"), o.get("status")));
        assertTrue(screen(list).contains("卫生间也漏水"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void formChecksInOrderThenTheEstateFromTheFormAndQuickRepairWithoutTime() {
        FixAdd2Activity add = form(customer(false));
        View f = tab(add, 0);
        assertEquals("未绑定", text(f, R.id.tv_name));
        press(f, R.id.tv_ok);
        assertEquals("小区不能为空！", toast());
        press(f, R.id.ll_location);
        HomeHouseActivity house = next(add, HomeHouseActivity.class);
        tap(house, "绑定小区");
        clickDialog("是");
        assertEquals("天府花园", text(f, R.id.tv_name));
        press(f, R.id.tv_ok);
        assertEquals("图片不能为空！", toast());
        pick(add, f, "p1");
        press(f, R.id.tv_ok);
        assertEquals("描述不能为空！", toast());
        describe(f, "灯不亮");
        press(f, R.id.tv_ok);
        assertEquals("预约时间不能为空！", toast());
        assertTrue(server.fixOrders.isEmpty());

        View quick = tab(add, 1);
        assertEquals(View.GONE, quick.findViewById(R.id.ll_time).getVisibility());
        pick(add, quick, "p2");
        describe(quick, "灯不亮");
        press(quick, R.id.tv_ok);
        JSONObject o = server.fixOrders.get(0);
        assertEquals(Arrays.asList(2, 1, "p2", null), Arrays.asList(o.get("type"), o.get("status"), file(o.getString("questionImgs")), o.get("scheduleTime")));
    }

    @Test
    public void atMostNinePhotosAndEachRemovable() {
        FixAdd2Activity add = form(customer(true));
        View f = tab(add, 1);
        for (int i = 1; i <= 9; i++) pick(add, f, "p" + i);
        assertNull(picker(add, f));
        RecyclerView rv = (RecyclerView) f.findViewById(R.id.rv_pic);
        rv.scrollToPosition(1);
        idle();
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_del).performClick();
        idle();
        pick(add, f, "p10");
        describe(f, "门锁坏了");
        press(f, R.id.tv_ok);
        List<String> got = new ArrayList<>();
        for (String url : server.fixOrders.get(0).getString("questionImgs").split(",", -1)) got.add(file(url));
        assertEquals(Arrays.asList("p1", "p3", "p4", "p5", "p6", "p7", "p8", "p9", "p10"), got);
    }

    // ---------------------------------------------------------------- helpers

    /** Logs the customer in with the permissions granted; the home page offers 天府花园: yes binds it, no leaves none. */
    static MainActivity customer(boolean bind) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        MainActivity main = login(CUSTOMER);
        clickDialog(bind ? "是" : "否");
        return main;
    }

    /** Fix tab → 水电维修 → 水管维修: the repair form. */
    static FixAdd2Activity form(MainActivity main) {
        click(main, R.id.tv_fix);
        tap(main, "水电维修");
        FixTypeActivity type = next(main, FixTypeActivity.class);
        tap(type, "水管维修");
        return next(type, FixAdd2Activity.class);
    }

    static View tab(FixAdd2Activity add, int tab) {
        for (Fragment f : add.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("type") == tab) return f.getView();
        }
        throw new AssertionError("no tab " + tab);
    }

    /** Taps the add tile; the picker's intent, or null when the tile opens nothing. */
    private static Intent picker(Activity host, View form) {
        RecyclerView rv = (RecyclerView) form.findViewById(R.id.rv_pic);
        int last = rv.getAdapter().getItemCount() - 1;
        rv.scrollToPosition(last);
        idle();
        while (shadowOf(host).getNextStartedActivityForResult() != null) ;
        rv.findViewHolderForAdapterPosition(last).itemView.performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    /** Picks a photo holding the given text in the system picker, as Android hands it back. */
    private static void pick(Activity host, View form, String content) {
        int count = ((RecyclerView) form.findViewById(R.id.rv_pic)).getAdapter().getItemCount();
        Intent request = picker(host, form);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        File photo = new File(host.getCacheDir(), content + ".jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        assertEquals(count + 1, ((RecyclerView) form.findViewById(R.id.rv_pic)).getAdapter().getItemCount());
    }

    /** Holds the voice button for the given seconds, after its record-permission tap. */
    private static void record(View form, int seconds) {
        View v = form.findViewById(R.id.tv_voice);
        v.performClick();
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /** Picks 15 June of next year, 10:30, in the time picker. */
    private static String when(View form) {
        press(form, R.id.ll_time);
        View d = dialog().getWindow().getDecorView();
        int[] values = {Calendar.getInstance().get(Calendar.YEAR) + 1, 6, 15, 10, 30};
        String[] tags = {"year", "month", "day", "hour", "minute"};
        for (int i = 0; i < 5; i++) ((NumberPicker) d.findViewWithTag(tags[i])).setValue(values[i]);
        clickDialog("确定");
        assertEquals(values[0] + "-06-15 10:30", text(form, R.id.tv_time));
        return values[0] + "-06-15 10:30";
    }

    /** The map's centre and zoom, then its markers. */
    private static List<String> marks(BaiduMap map) {
        List<String> marks = new ArrayList<>();
        marks.add(map.getMapStatus().target.latitude + "," + map.getMapStatus().target.longitude + " " + map.getMapStatus().zoom);
        for (OverlayOptions o : map.getOverlays()) {
            MarkerOptions m = (MarkerOptions) o;
            marks.add((m.getIcon().resourceId == R.mipmap.map_xq ? "xq " : "sgy ") + m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        return marks;
    }

    /** Opens a cell of the Mine tab's order grid. */
    static MineOrderActivity orders(MainActivity main, String cell) {
        click(main, R.id.tv_mine);
        tap(main.findViewById(R.id.gv_order), cell);
        return next(main, MineOrderActivity.class);
    }

    static void press(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void describe(View form, String text) {
        ((TextView) form.findViewById(R.id.et_content)).setText(text);
    }

    /** The content of an upload, by its URL. */
    private static String file(String url) {
        return new String(server.files.get(url.substring(url.lastIndexOf('/') + 1)), StandardCharsets.UTF_8);
    }
}
