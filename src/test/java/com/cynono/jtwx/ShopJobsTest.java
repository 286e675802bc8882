package com.cynono.jtwx;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.cynono.jtwx.pay.wxapi.WXManager;
import com.cynono.jtwx.ui.activity.MainActivity;
import com.cynono.jtwx.ui.activity.home.HomeAddrAddActivity;
import com.cynono.jtwx.ui.activity.home.HomeSearchActivity;
import com.cynono.jtwx.ui.activity.home.HomeShopActivity;
import com.cynono.jtwx.ui.activity.home.HomeShopOrderActivity;
import com.cynono.jtwx.ui.activity.mine.MineOrderFlActivity;
import com.cynono.jtwx.ui.activity.mine.MineOrderFlDesActivity;
import com.cynono.jtwx.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 福利商城（J13-J19）：搜索、购物车、收货地址、下单支付、福利订单的查看、支付和取消。
 */
public class ShopJobsTest extends JobCase {

    private static final String PHONE = "13900000011";
    private MainActivity main;

    // WXManager 第一次支付时记下当时的 Application；Robolectric 每个测试换一个，所以重新注册
    @Before
    public void wx() {
        WXManager.instance().setApi(null);
    }

    @After
    public void unpaid() {
        WXAPIFactory.answerPaid(false);
        PayTask.answerPaid(false);
    }

    @Test
    public void searchGoods() {
        HomeSearchActivity search = search();
        assertEquals("[搜索, 历史搜索]", texts(search.getWindow().getDecorView()).toString());
        click(search, R.id.tv_search);
        assertEquals("搜索内容不能为空！", toast());
        type(search, R.id.et_search, "洗");
        click(search, R.id.tv_search);
        HomeShopActivity shop = next(search, HomeShopActivity.class);
        assertFalse(search.isFinishing());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.ll_title).getVisibility());
        has(screen(shop), "洗衣液2kg|￥39.9元|加入购物车|洗洁精");
        assertFalse(screen(shop).contains("抽纸"));
        // 商城里再搜：空的提示，有词时重新查询
        type(shop, R.id.et_search, "");
        click(shop, R.id.tv_search);
        assertEquals("搜索内容不能为空！", toast());
        type(shop, R.id.et_search, "大米");
        click(shop, R.id.tv_search);
        has(screen(shop), "大米10kg");
        assertFalse(screen(shop).contains("洗衣液"));
        assertEquals("[大米, 洗]", server.history.get(uid()).toString());
        // 再进搜索页：服务端的历史，新的在前；点标签进商城并关闭搜索页
        search = search();
        assertTrue(screen(search).endsWith("历史搜索|大米|洗"));
        tap(search.getWindow().getDecorView(), "洗");
        shop = next(search, HomeShopActivity.class);
        assertTrue(search.isFinishing());
        assertEquals("洗", ((TextView) shop.findViewById(R.id.et_search)).getText().toString());
    }

    @Test
    public void browseAndCart() {
        HomeShopActivity shop = shop();
        assertTrue(screen(shop).startsWith("福利选购|"));
        assertEquals(View.GONE, shop.findViewById(R.id.ll_title).getVisibility());
        View root = shop.getWindow().getDecorView();
        tap(row(root, "洗衣液2kg"), R.id.tv_car);
        assertEquals("[1x1]", cart());
        tap(row(root, "洗衣液2kg"), R.id.iv_max);
        tap(row(root, "抽纸10包"), R.id.tv_car);
        assertEquals("[1x2, 2x1]", cart());
        assertBar(shop, "2", "共计3件", "￥105.3元");
        assertEquals("2", ((TextView) row(root, "洗衣液2kg").findViewById(R.id.tv_count)).getText().toString());
        // 购物车弹窗：减到 0 删除这一行
        click(shop, R.id.fl_car);
        View car = dialog().getWindow().getDecorView();
        has(shown(car), "购物车(2)");
        has(shown(car), "合计共:￥105.3元");
        tap(row(car, "抽纸10包"), R.id.iv_min);
        assertEquals("[1x2]", cart());
        has(shown(car), "购物车(1)");
        assertFalse(shown(car).contains("抽纸"));
        assertBar(shop, "1", "共计2件", "￥79.8元");
        assertEquals(View.VISIBLE, row(root, "抽纸10包").findViewById(R.id.tv_car).getVisibility());
        // 去结算带上服务端的购物车行
        clickDialog("去结算");
        HomeShopOrderActivity order = next(shop, HomeShopOrderActivity.class);
        has(screen(order), "洗衣液2kg|￥39.9元|x2|合计：|￥79.8元");
    }

    @Test
    public void deliveryAddress() {
        HomeShopOrderActivity order = order("洗衣液2kg");
        assertEquals("-", text(order, R.id.tv_name));
        click(order, R.id.tv_ok);
        assertEquals("地址不能为空！", toast());
        HomeAddrAddActivity add = address(order);
        assertTrue(screen(add).startsWith("编辑地址|"));
        click(add, R.id.tv_ok);
        assertEquals("手机号不能为空！", toast());
        type(add, R.id.et_tel, PHONE);
        click(add, R.id.tv_ok);
        assertEquals("姓名不能为空！", toast());
        type(add, R.id.et_name, "张三");
        click(add, R.id.tv_ok);
        assertEquals("地址不能为空！", toast());
        type(add, R.id.et_addr, "天府花园1栋101");
        saved(order, add);
        assertEquals("张三　" + PHONE, text(order, R.id.tv_name));
        assertEquals("天府花园1栋101", text(order, R.id.tv_addr));
        JSONObject addr = server.addresses.get(uid());
        assertEquals("张三|天府花园1栋101", addr.getString("name") + "|" + addr.getString("detail"));
        // 再编辑：带出原地址，改的是同一条
        add = address(order);
        assertEquals("张三", text(add, R.id.et_name));
        type(add, R.id.et_addr, "天府花园2栋202");
        saved(order, add);
        assertEquals("天府花园2栋202", text(order, R.id.tv_addr));
        assertEquals(addr.get("id"), server.addresses.get(uid()).get("id"));
    }

    @Test
    public void placeOrder() {
        addr();
        HomeShopOrderActivity order = order("洗衣液2kg");
        assertEquals("[]", String.valueOf(server.shopOrders));
        MineOrderFlActivity list = pay(order, false);
        assertTrue(order.isFinishing());
        JSONObject o = server.shopOrders.get(0);
        assertEquals(0, o.getIntValue("status"));
        assertEquals(39.9, o.getDoubleValue("payPrice"), 0);
        assertEquals("张三|" + PHONE, o.getString("addrName") + "|" + o.getString("addrPhone"));
        assertEquals("洗衣液2kg", o.getJSONArray("jdwxShopOrderGoodsList").getJSONObject(0).getString("goodsName"));
        assertEquals("[]", cart());
        has(shown(tab(list, 1)), "订单号：" + o.getString("orderNo") + "|待支付|洗衣液2kg|￥39.9元|X 1|合计：￥39.9元|取消订单|立即支付");
        assertEquals("", shown(tab(list, 2)));
    }

    @Test
    public void shopOrders() {
        addr();
        HomeShopOrderActivity order = order("洗衣液2kg");
        pay(order, false);
        PayTask.answerPaid(true);
        MineOrderFlActivity list = pay(order("抽纸10包"), true);
        String unpaid = server.shopOrders.get(0).getString("orderNo"), paid = server.shopOrders.get(1).getString("orderNo");
        assertEquals(paid + " 已支付;" + unpaid + " 待支付;", orders(tab(list, 0)));
        assertEquals(unpaid + " 待支付;", orders(tab(list, 1)));
        assertEquals(paid + " 已支付;", orders(tab(list, 2)));
        // 详情页只显示传来的订单
        tap(tab(list, 2), "查看详情");
        MineOrderFlDesActivity des = next(list, MineOrderFlDesActivity.class);
        assertEquals("已支付", text(des, R.id.tv_status));
        assertEquals("张三　" + PHONE, text(des, R.id.tv_name));
        assertEquals(paid, text(des, R.id.tv_no));
        has(screen(des), "抽纸10包|￥25.5元|X 1|商品金额|￥25.5|实付金额|￥25.5");
        assertEquals(View.GONE, des.findViewById(R.id.tv_ok1).getVisibility());
        tap(tab(list, 1), "洗衣液2kg");
        des = next(list, MineOrderFlDesActivity.class);
        assertEquals("待支付", text(des, R.id.tv_status));
        assertEquals(View.VISIBLE, des.findViewById(R.id.tv_ok1).getVisibility());
    }

    @Test
    public void payOrder() {
        addr();
        pay(order("洗衣液2kg"), false);
        MineOrderFlActivity list = pay(order("抽纸10包"), false);
        JSONObject first = server.shopOrders.get(0), second = server.shopOrders.get(1);
        // 列表里微信支付：没付，还是待支付
        View all = tab(list, 0);
        tap(row(all, "洗衣液2kg"), R.id.tv_ok1);
        has(shown(dialog().getWindow().getDecorView()), "￥39.9");
        clickDialog("确认支付");
        next(list, WXPayEntryActivity.class);
        assertEquals(0, first.getIntValue("status"));
        assertEquals("待支付", text(row(all, "洗衣液2kg"), R.id.tv_status));
        // 付了：列表重新加载，订单到已支付
        WXAPIFactory.answerPaid(true);
        tap(row(all, "洗衣液2kg"), R.id.tv_ok1);
        clickDialog("确认支付");
        next(list, WXPayEntryActivity.class);
        assertEquals(1, first.getIntValue("status"));
        assertEquals("已支付", text(row(all, "洗衣液2kg"), R.id.tv_status));
        // 详情页里支付宝支付
        tap(tab(list, 1), "抽纸10包");
        MineOrderFlDesActivity des = next(list, MineOrderFlDesActivity.class);
        PayTask.answerPaid(true);
        click(des, R.id.tv_ok1);
        confirm(des, true);
        assertEquals("支付成功", toast());
        assertEquals(1, second.getIntValue("status"));
        assertEquals("已支付", text(des, R.id.tv_status));
        assertEquals(View.GONE, des.findViewById(R.id.tv_ok2).getVisibility());
        assertFalse(shown(tab(list, 1)).contains("抽纸"));
    }

    @Test
    public void cancelOrder() {
        addr();
        pay(order("洗衣液2kg"), false);
        MineOrderFlActivity list = pay(order("抽纸10包"), false);
        JSONObject first = server.shopOrders.get(0), second = server.shopOrders.get(1);
        View all = tab(list, 0);
        tap(row(all, "洗衣液2kg"), R.id.tv_ok2);
        has(shown(dialog().getWindow().getDecorView()), "是否取消订单");
        clickDialog("否");
        assertEquals(0, first.getIntValue("status"));
        tap(row(all, "洗衣液2kg"), R.id.tv_ok2);
        clickDialog("是");
        assertEquals(2, first.getIntValue("status"));
        View row = row(all, "洗衣液2kg");
        assertEquals("已取消|查看详情", text(row, R.id.tv_status) + "|" + text(row, R.id.tv_ok2));
        assertEquals(View.GONE, row.findViewById(R.id.tv_ok1).getVisibility());
        // 详情页取消后关闭，列表重新加载
        tap(tab(list, 1), "抽纸10包");
        MineOrderFlDesActivity des = next(list, MineOrderFlDesActivity.class);
        click(des, R.id.tv_ok2);
        clickDialog("是");
        assertEquals(2, second.getIntValue("status"));
        assertTrue(des.isFinishing());
        assertEquals("", shown(tab(list, 1)));
    }

    /** 金额：每行四舍五入到分再相加，购物车、结算、支付和订单处处一致 */
    @Test
    public void moneySums() {
        addr();
        HomeSearchActivity search = search();
        type(search, R.id.et_search, "洗");
        click(search, R.id.tv_search);
        HomeShopActivity shop = next(search, HomeShopActivity.class);
        View root = shop.getWindow().getDecorView();
        tap(row(root, "洗衣液2kg"), R.id.tv_car);
        tap(row(root, "洗衣液2kg"), R.id.iv_max);
        tap(row(root, "洗洁精"), R.id.tv_car);
        tap(row(root, "洗洁精"), R.id.iv_max);
        tap(row(root, "洗洁精"), R.id.iv_max);
        assertBar(shop, "2", "共计5件", "￥118.2元");
        click(shop, R.id.fl_car);
        has(shown(dialog().getWindow().getDecorView()), "合计共:￥118.2元");
        clickDialog("去结算");
        HomeShopOrderActivity order = next(shop, HomeShopOrderActivity.class);
        assertEquals("￥118.2元", text((View) order.findViewById(R.id.tv_ok).getParent(), R.id.tv_price));
        click(order, R.id.tv_ok);
        has(shown(dialog().getWindow().getDecorView()), "￥118.2");
        confirm(order, false);
        MineOrderFlActivity list = next(order, MineOrderFlActivity.class);
        JSONObject o = server.shopOrders.get(0);
        assertEquals(118.2, o.getDoubleValue("payPrice"), 0);
        assertEquals(118.2, o.getDoubleValue("totalPrice"), 0);
        has(shown(tab(list, 0)), "洗衣液2kg|￥39.9元|X 2|洗洁精|￥12.8元|X 3|合计：￥118.2元");
    }

    /** 数量 0 到 99：加到 99 封顶，减到 0 删除购物车行 */
    @Test
    public void cartCountLimits() {
        main = login(PHONE);
        synchronized (server) {
            server.cart.add(JSONObject.parseObject("{cartId:900,userId:" + uid() + ",goodsId:1,goodsNum:98}"));
        }
        HomeShopActivity shop = shop();
        View root = shop.getWindow().getDecorView();
        tap(row(root, "洗衣液2kg"), R.id.iv_max);
        tap(row(root, "洗衣液2kg"), R.id.iv_max);
        assertEquals("[1x99]", cart());
        assertEquals("99", text(row(root, "洗衣液2kg"), R.id.tv_count));
        assertBar(shop, "1", "共计99件", "￥3950.1元");
        click(shop, R.id.fl_car);
        View car = dialog().getWindow().getDecorView();
        tap(row(car, "洗衣液2kg"), R.id.iv_max);
        assertEquals("[1x99]", cart());
        assertEquals("99", text(row(car, "洗衣液2kg"), R.id.tv_count));
        // 减到 0：服务端删掉这一行，列表回到「加入购物车」
        tap(row(root, "抽纸10包"), R.id.tv_car);
        tap(row(root, "抽纸10包"), R.id.iv_min);
        assertEquals("[1x99]", cart());
        assertEquals(View.VISIBLE, row(root, "抽纸10包").findViewById(R.id.tv_car).getVisibility());
        assertBar(shop, "1", "共计99件", "￥3950.1元");
    }

    /** 支付结果的两支：付了与没付 */
    @Test
    public void paidAndUnpaid() {
        addr();
        // 下单时支付宝付了：订单直接已支付，同样进福利订单
        PayTask.answerPaid(true);
        MineOrderFlActivity list = pay(order("洗衣液2kg"), true);
        assertEquals("支付成功", toast());
        assertEquals(1, server.shopOrders.get(0).getIntValue("status"));
        assertEquals("", shown(tab(list, 1)));
        has(shown(tab(list, 2)), "已支付|洗衣液2kg");
        // 详情页没付：提示支付失败，仍是待支付，按钮还在
        PayTask.answerPaid(false);
        list = pay(order("抽纸10包"), false);
        assertNull(shadowOf(list).peekNextStartedActivity());
        tap(tab(list, 1), "抽纸10包");
        MineOrderFlDesActivity des = next(list, MineOrderFlDesActivity.class);
        click(des, R.id.tv_ok1);
        confirm(des, true);
        assertEquals("支付失败", toast());
        assertEquals(0, server.shopOrders.get(1).getIntValue("status"));
        assertEquals("待支付", text(des, R.id.tv_status));
        assertEquals(View.VISIBLE, des.findViewById(R.id.tv_ok1).getVisibility());
    }

    // ---------------- 帮手

    private int uid() {
        return server.user(PHONE).getIntValue("id");
    }

    private void home() {
        if (main == null) main = login(PHONE);
        while (shadowOf(main).getNextStartedActivity() != null) ; // 定位权限的请求
    }

    private HomeSearchActivity search() {
        home();
        click(main, R.id.ll_search);
        return next(main, HomeSearchActivity.class);
    }

    /** 首页「企业福利」 */
    private HomeShopActivity shop() {
        home();
        tap(main.getWindow().getDecorView(), "企业福利");
        return next(main, HomeShopActivity.class);
    }

    /** 一件商品加进购物车，去结算 */
    private HomeShopOrderActivity order(String goods) {
        HomeShopActivity shop = shop();
        tap(row(shop.getWindow().getDecorView(), goods), R.id.tv_car);
        click(shop, R.id.tv_ok);
        return next(shop, HomeShopOrderActivity.class);
    }

    /** 服务端存一个收货地址 */
    private void addr() {
        home();
        synchronized (server) {
            server.addresses.put(uid(), JSONObject.parseObject("{id:800,name:'张三',phone:'" + PHONE + "',detail:'天府花园1栋101'}"));
        }
    }

    /** 有地址时下单：立即支付，付没付都进福利订单 */
    private MineOrderFlActivity pay(HomeShopOrderActivity order, boolean ali) {
        click(order, R.id.tv_ok);
        confirm(order, ali);
        return next(order, MineOrderFlActivity.class);
    }

    /** 支付弹窗：选微信或支付宝，确认，等支付结果回来 */
    private static void confirm(Activity activity, boolean ali) {
        int toasts = ShadowToast.shownToastCount();
        if (ali) tap(dialog().getWindow().getDecorView(), "支付宝支付");
        clickDialog("确认支付");
        if (ali) {
            until(() -> ShadowToast.shownToastCount() > toasts);
        } else {
            next(activity, WXPayEntryActivity.class);
        }
        idle();
    }

    private Intent request;

    private HomeAddrAddActivity address(HomeShopOrderActivity order) {
        click(order, R.id.ll_addr);
        request = shadowOf(order).peekNextStartedActivity();
        return next(order, HomeAddrAddActivity.class);
    }

    /** 保存地址，结果像 Android 一样交回下单页 */
    private void saved(Activity order, Activity add) {
        click(add, R.id.tv_ok);
        assertTrue(add.isFinishing());
        shadowOf(order).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();
    }

    /** 服务端这个用户的购物车：商品id x 数量 */
    private String cart() {
        List<String> lines = new ArrayList<>();
        for (JSONObject l : server.cart) {
            if (l.getIntValue("userId") == uid()) lines.add(l.get("goodsId") + "x" + l.get("goodsNum"));
        }
        return lines.toString();
    }

    private static void assertBar(Activity shop, String badge, String count, String price) {
        View bar = (View) shop.findViewById(R.id.tv_ok).getParent();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.tv_car_count).getVisibility());
        assertEquals(badge + "|" + count + "|" + price, text(bar, R.id.tv_car_count) + "|" + text(bar, R.id.tv_count) + "|" + text(bar, R.id.tv_price));
    }

    /** 福利订单的一个标签页（type 0 全部，1 待支付，2 已支付） */
    private static View tab(FragmentActivity list, int type) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("type") == type) return f.getView();
        }
        throw new AssertionError("tab " + type);
    }

    /** 显示这段文字的列表行 */
    private static View row(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static void tap(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    /** 点显示这段文字的控件（或接着点击的上层） */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** 标签页里的订单：订单号 状态; */
    private static String orders(View tab) {
        StringBuilder sb = new StringBuilder();
        List<String> t = texts(tab);
        for (int i = 0; i < t.size(); i++) {
            if (t.get(i).startsWith("订单号：")) sb.append(t.get(i).substring(4)).append(' ').append(t.get(i + 1)).append(';');
        }
        return sb.toString();
    }

    private static void has(String all, String part) {
        assertTrue(all, all.contains(part));
    }

    private static String shown(View root) {
        return String.join("|", texts(root));
    }
}
