/*
 * Robolectric job tests for the welfare shop, each logging in as one customer against the fake
 * server from JobCase. They cover search and its server-side history, the cart, the delivery
 * address, placing orders and paying them, and viewing, paying and cancelling welfare orders. The
 * tests check both what is on screen and what the server holds. Many tests seed or inspect the
 * server's lists directly, under the server's lock. Private helpers log in once per test instance
 * (home), find rows by their text, and drive the payment dialog, where WeChat and Alipay complete
 * differently. The static answerPaid flags on the WeChat and Alipay stubs decide whether a payment
 * succeeds.
 */
package com.cynono.jtwx;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.cynono.jtwx.ui.activity.MainActivity;
import com.cynono.jtwx.ui.activity.home.HomeAddrAddActivity;
import com.cynono.jtwx.ui.activity.home.HomeSearchActivity;
import com.cynono.jtwx.ui.activity.home.HomeShopActivity;
import com.cynono.jtwx.ui.activity.home.HomeShopOrderActivity;
import com.cynono.jtwx.ui.activity.mine.MineOrderFlActivity;
import com.cynono.jtwx.ui.activity.mine.MineOrderFlDesActivity;
import com.cynono.jtwx.wxapi.WXPayEntryActivity;
import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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
 * 福利商城：搜索、购物车、收货地址、下单支付、福利订单的查看、支付和取消。
 */
public class ShopJobsTest extends JobCase {

    private static final String PHONE = "13900000011";
    /**
     * Logged-in home page, created lazily by home() and reused for the rest of the test.
     */
    private MainActivity main;

    @Test
    public void searchGoods() {
        HomeSearchActivity search = search();
        // Empty history: only the page title and the history heading are shown.
        assertEquals("搜索|历史搜索", shown(search));
        click(search, R.id.tv_search);
        assertEquals("搜索内容不能为空！", toast());
        type(search, R.id.et_search, "洗");
        click(search, R.id.tv_search);
        HomeShopActivity shop = next(search, HomeShopActivity.class);
        // Searching from the search page opens the shop and leaves the search page open, unlike
        // tapping a history tag further down.
        assertFalse(search.isFinishing());
        // Only names containing 洗 are listed. The bottom bar starts at 0 items and ￥0.0.
        assertEquals("洗|搜索|洗衣液2kg|￥39.9元|加入购物车|洗洁精|￥12.8元|加入购物车|￥0.0元|共计0件|去结算", shown(shop));
        // 商城里再搜
        type(shop, R.id.et_search, "");
        click(shop, R.id.tv_search);
        assertEquals("搜索内容不能为空！", toast());
        type(shop, R.id.et_search, "大米");
        click(shop, R.id.tv_search);
        assertTrue(shown(shop).startsWith("大米|搜索|大米10kg|￥59.9元|加入购物车|￥0.0元"));
        // The server keeps history per user id, newest first, and records searches made inside the
        // shop too.
        assertEquals("[大米, 洗]", server.history.get(uid()).toString());
        // 再进搜索页：服务端的历史，新的在前；点标签进商城，搜索页关闭
        search = search();
        assertEquals("搜索|历史搜索|大米|洗", shown(search));
        tap(search, "洗");
        shop = next(search, HomeShopActivity.class);
        // Opening the shop from a history tag closes the search page and prefills the keyword.
        assertTrue(search.isFinishing());
        assertEquals("洗", text(shop, R.id.et_search));
    }

    @Test
    public void browseAndCart() {
        synchronized (server) {
            // Eight extra goods with ids 10–17 at price 1 make the list longer than one page, so
            // paging can be exercised.
            for (int i = 0; i < 8; i++) server.data.getJSONArray("goods").add(JSONObject.parseObject("{id:" + (10 + i) + ",name:'纸巾" + i + "',price:1}"));
        }
        HomeShopActivity shop = shop();
        assertTrue(shown(shop).startsWith("福利选购|"));
        // 下一页没加载成，再加载还是这一页
        assertEquals(13, loadAfterFailure((JRecyclerView) shop.findViewById(R.id.jrv)));
        assertEquals(View.GONE, shop.findViewById(R.id.ll_title).getVisibility());
        tap(shop, "洗衣液2kg", R.id.tv_car);
        // The plus button on a listed item raises its cart count. This brings 洗衣液 to 2.
        tap(shop, "洗衣液2kg", R.id.iv_max);
        tap(shop, "抽纸10包", R.id.tv_car);
        assertEquals("[1x2, 2x1]", cart());
        // Badge 2 counts cart lines and 3 counts pieces. The total is 2×39.9 + 25.5 = 105.3.
        assertBar(shop, "2|共计3件|￥105.3元");
        assertEquals("2", text(row(shop, "洗衣液2kg"), R.id.tv_count));
        // 购物车弹窗里减到 0：删掉这一行
        click(shop, R.id.fl_car);
        has(shown(dlg()), "购物车(2)|洗衣液2kg");
        has(shown(dlg()), "合计共:￥105.3元");
        // Lowering 抽纸 from 1 to 0 in the cart dialog removes its cart line on the server instead
        // of keeping a zero count.
        tap(dlg(), "抽纸10包", R.id.iv_min);
        assertEquals("[1x2]", cart());
        assertEquals("购物车(1)|洗衣液2kg|￥39.9元|－|2|＋|合计共:￥79.8元|去结算", shown(dlg()));
        assertBar(shop, "1|共计2件|￥79.8元");
        // With its line gone, 抽纸's row in the shop shows the add-to-cart button again.
        assertEquals(View.VISIBLE, row(shop, "抽纸10包").findViewById(R.id.tv_car).getVisibility());
        clickDialog("去结算");
        has(shown(next(shop, HomeShopOrderActivity.class)), "洗衣液2kg|￥39.9元|x2|合计：|￥79.8元");
    }

    @Test
    public void deliveryAddress() {
        HomeShopOrderActivity order = order("洗衣液2kg");
        // With no saved address, both fields show "-", and ordering is refused.
        assertEquals("-|-", text(order, R.id.tv_name) + "|" + text(order, R.id.tv_addr));
        click(order, R.id.tv_ok);
        assertEquals("地址不能为空！", toast());
        HomeAddrAddActivity add = address(order);
        assertTrue(shown(add).startsWith("编辑地址|"));
        int[] ids = {R.id.et_tel, R.id.et_name, R.id.et_addr};
        String[] in = {PHONE, "张三", "天府花园1栋101"}, checks = {"手机号不能为空！", "姓名不能为空！", "地址不能为空！"};
        // Each submit reports the first empty field in the order phone, name, address. The loop
        // checks that message and then fills that field, so the fourth submit succeeds.
        for (int i = 0; i < 3; i++) {
            click(add, R.id.tv_ok);
            assertEquals(checks[i], toast());
            type(add, ids[i], in[i]);
        }
        click(add, R.id.tv_ok);
        assertTrue(add.isFinishing());
        // 结果像 Android 一样交回下单页
        shadowOf(order).receiveResult(new Intent(order, HomeAddrAddActivity.class), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();
        // The name line joins name and phone with a full-width space.
        assertEquals("张三　" + PHONE + "|天府花园1栋101", text(order, R.id.tv_name) + "|" + text(order, R.id.tv_addr));
        JSONObject a = server.addresses.get(uid());
        assertEquals("张三|" + PHONE + "|天府花园1栋101", a.get("name") + "|" + a.get("phone") + "|" + a.get("detail"));
        // Reopening the address editor prefills the saved name.
        assertEquals("张三", text(address(order), R.id.et_name)); // 再编辑带出原地址
    }

    @Test
    public void placeOrder() {
        addr();
        HomeShopOrderActivity order = order("洗衣液2kg");
        // With the WeChat stub unanswered, the order stays unpaid, yet the order page still
        // finishes into the welfare order list.
        MineOrderFlActivity list = pay(order, false);
        assertTrue(order.isFinishing());
        JSONObject o = server.shopOrders.get(0);
        assertEquals("0|39.9|张三|" + PHONE + "|天府花园1栋101", o.get("status") + "|" + o.get("payPrice") + "|"
                + o.get("addrName") + "|" + o.get("addrPhone") + "|" + o.get("addrDetail"));
        // Ordered goods are removed from the server cart.
        assertEquals("[]", cart());
        assertEquals("订单号：" + o.getString("orderNo") + "|待支付|洗衣液2kg|￥39.9元|X 1|合计：￥39.9元|取消订单|立即支付", shown(tab(list, 1)));
        // Tab 2 lists only paid orders, so it is empty here.
        assertEquals("", shown(tab(list, 2)));
    }

    @Test
    public void shopOrders() {
        addr();
        // The first order is left unpaid via WeChat. The second is paid via Alipay after its stub
        // is told to report success.
        pay(order("洗衣液2kg"), false);
        PayTask.answerPaid(true);
        MineOrderFlActivity list = pay(order("抽纸10包"), true);
        String unpaid = server.shopOrders.get(0).getString("orderNo"), paid = server.shopOrders.get(1).getString("orderNo");
        // Tab 0 lists both orders, newest first. Tabs 1 and 2 split them by status.
        assertEquals(paid + " 已支付;" + unpaid + " 待支付;", orders(tab(list, 0)));
        assertEquals(unpaid + " 待支付;", orders(tab(list, 1)));
        assertEquals(paid + " 已支付;", orders(tab(list, 2)));
        // 详情页：显示传来的订单
        tap(tab(list, 2), "查看详情");
        MineOrderFlDesActivity des = next(list, MineOrderFlDesActivity.class);
        has(shown(des), "已支付|张三　" + PHONE + "|天府花园1栋101|抽纸10包|￥25.5元|X 1|商品金额|￥25.5|实付金额|￥25.5|订单编号|" + paid);
        // A paid order's details hide the pay button.
        assertEquals(View.GONE, des.findViewById(R.id.tv_ok1).getVisibility());
        // 没有商品清单的订单：复用的行不留别的订单的商品；下一页没加载成，再加载还是这一页
        synchronized (server) {
            // Nine paid orders without a goods list are added, bringing the user's total to 2 + 9
            // = 11 across more than one page.
            for (int i = 0; i < 9; i++) server.shopOrders.add(JSONObject.parseObject("{id:" + (900 + i) + ",orderNo:'FL90" + i + "',userId:" + uid() + ",status:1,payPrice:9.9}"));
        }
        JRecyclerView jrv = (JRecyclerView) tab(list, 0).findViewById(R.id.jrv);
        assertEquals(11, loadAfterFailure(jrv));
        // The reused row for FL908 must show only its own number, status, total and detail button,
        // with no goods left from an earlier order.
        assertEquals("订单号：FL908|已支付|合计：￥9.9元|查看详情", shown(row(jrv, "订单号：FL908")));
    }

    @Test
    public void payOrder() {
        // 下单时支付宝付完的弹窗不再接后来的微信结果
        addr();
        // The paid flag is switched off again right after this order, so later payments default to
        // unpaid.
        PayTask.answerPaid(true);
        pay(order("大米10kg"), true);
        PayTask.answerPaid(false);
        // 取消了的弹窗也不接
        HomeShopOrderActivity order = order("洗衣液2kg");
        click(order, R.id.tv_ok);
        dialog().cancel();
        // The cancelled dialog must not react to the next payment: the list opened by the next
        // pay() starts no further activity.
        assertNull(shadowOf(pay(order, false)).peekNextStartedActivity());
        MineOrderFlActivity list = pay(order("抽纸10包"), false);
        // 列表里微信支付：没付还是待支付；付了列表重新加载，成了已支付
        View all = tab(list, 0);
        tap(all, "洗衣液2kg", R.id.tv_ok1);
        confirm(list, false);
        // Index 1 is the 洗衣液 order, because index 0 is the 大米 order placed first.
        assertEquals(0, status(1));
        assertEquals("待支付", text(row(all, "洗衣液2kg"), R.id.tv_status));
        WXAPIFactory.answerPaid(true);
        tap(all, "洗衣液2kg", R.id.tv_ok1);
        confirm(list, false);
        // Once WeChat reports success, the server marks the order 1 and the reloaded list row
        // shows 已支付.
        assertEquals(1, status(1));
        assertEquals("已支付", text(row(all, "洗衣液2kg"), R.id.tv_status));
        // 详情页里支付宝没付还是待支付；付了
        tap(tab(list, 1), "抽纸10包");
        MineOrderFlDesActivity des = next(list, MineOrderFlDesActivity.class);
        click(des, R.id.tv_ok1);
        confirm(des, true);
        // An unpaid Alipay attempt leaves the details at 待支付, with the cancel button still
        // visible.
        assertEquals("待支付|" + View.VISIBLE, text(des, R.id.tv_status) + "|" + des.findViewById(R.id.tv_ok2).getVisibility());
        PayTask.answerPaid(true);
        click(des, R.id.tv_ok1);
        confirm(des, true);
        assertEquals("支付成功", toast());
        // Index 2 is the 抽纸 order. Paying it from its details hides the cancel button, and the
        // unpaid tab becomes empty.
        assertEquals(1, status(2));
        assertEquals("已支付", text(des, R.id.tv_status));
        assertEquals(View.GONE, des.findViewById(R.id.tv_ok2).getVisibility());
        assertEquals("", shown(tab(list, 1)));
    }

    @Test
    public void cancelOrder() {
        MineOrderFlActivity list = twoUnpaid();
        View all = tab(list, 0);
        tap(all, "洗衣液2kg", R.id.tv_ok2);
        has(shown(dlg()), "是否取消订单");
        clickDialog("否");
        // Answering 否 leaves the first order at status 0.
        assertEquals(0, status(0));
        tap(all, "洗衣液2kg", R.id.tv_ok2);
        clickDialog("是");
        assertEquals(2, status(0));
        View row = row(all, "洗衣液2kg");
        // A cancelled row relabels its second button 查看详情 and hides the pay button.
        assertEquals("已取消|查看详情", text(row, R.id.tv_status) + "|" + text(row, R.id.tv_ok2));
        assertEquals(View.GONE, row.findViewById(R.id.tv_ok1).getVisibility());
        // 详情页取消：关闭，列表重新加载
        tap(tab(list, 1), "抽纸10包");
        MineOrderFlDesActivity des = next(list, MineOrderFlDesActivity.class);
        click(des, R.id.tv_ok2);
        clickDialog("是");
        // Cancelling from the details sets the order to 2, closes the page and reloads the list,
        // emptying the unpaid tab.
        assertEquals(2, status(1));
        assertTrue(des.isFinishing());
        assertEquals("", shown(tab(list, 1)));
    }

    /** 金额：每行四舍五入到分再相加，购物车、弹窗、结算、支付和订单处处一样 */
    @Test
    public void moneySums() {
        addr();
        HomeSearchActivity search = search();
        type(search, R.id.et_search, "洗");
        click(search, R.id.tv_search);
        HomeShopActivity shop = next(search, HomeShopActivity.class);
        tap(shop, "洗衣液2kg", R.id.tv_car);
        tap(shop, "洗衣液2kg", R.id.iv_max);
        tap(shop, "洗洁精", R.id.tv_car);
        tap(shop, "洗洁精", R.id.iv_max);
        tap(shop, "洗洁精", R.id.iv_max);
        // 2×39.9 + 3×12.8 = 79.8 + 38.4 = 118.2. The same figure must appear in the dialog, at
        // checkout, in the payment dialog and on the server.
        assertBar(shop, "2|共计5件|￥118.2元");
        click(shop, R.id.fl_car);
        has(shown(dlg()), "合计共:￥118.2元");
        clickDialog("去结算");
        HomeShopOrderActivity order = next(shop, HomeShopOrderActivity.class);
        assertEquals("￥118.2元", text((View) order.findViewById(R.id.tv_ok).getParent(), R.id.tv_price));
        click(order, R.id.tv_ok);
        has(shown(dlg()), "￥118.2");
        confirm(order, false);
        JSONObject o = server.shopOrders.get(0);
        assertEquals("118.2|118.2", o.get("totalPrice") + "|" + o.get("payPrice"));
    }

    /** 数量：加到 99 封顶（列表和弹窗），减到 0 删掉购物车行 */
    @Test
    public void cartCountLimits() {
        home();
        synchronized (server) {
            // Seeding 98 of goods 1 means one plus tap reaches 99 and the second is capped.
            server.cart.add(JSONObject.parseObject("{cartId:900,userId:" + uid() + ",goodsId:1,goodsNum:98}"));
        }
        HomeShopActivity shop = shop();
        tap(shop, "洗衣液2kg", R.id.iv_max);
        tap(shop, "洗衣液2kg", R.id.iv_max);
        assertEquals("[1x99]", cart());
        assertEquals("99", text(row(shop, "洗衣液2kg"), R.id.tv_count));
        assertBar(shop, "1|共计99件|￥3950.1元");
        click(shop, R.id.fl_car);
        // The cart dialog's plus button obeys the same cap of 99.
        tap(dlg(), "洗衣液2kg", R.id.iv_max);
        assertEquals("[1x99]", cart());
        assertEquals("99", text(row(dlg(), "洗衣液2kg"), R.id.tv_count));
        tap(shop, "抽纸10包", R.id.tv_car);
        // Adding and then removing 抽纸 deletes its cart line. The bar still reads 99×39.9 = 3950.1.
        tap(shop, "抽纸10包", R.id.iv_min);
        assertEquals("[1x99]", cart());
        assertEquals(View.VISIBLE, row(shop, "抽纸10包").findViewById(R.id.tv_car).getVisibility());
        assertBar(shop, "1|共计99件|￥3950.1元");
    }

    // ---------------- 帮手

    private int uid() {
        // The user id is looked up on the server from the test phone number on every call.
        return server.user(PHONE).getIntValue("id");
    }

    private static int status(int order) {
        return server.shopOrders.get(order).getIntValue("status");
    }

    private void home() {
        // Drains every pending start on the home page, so the next next(main, …) sees the activity
        // the test opened.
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
        tap(main, "企业福利");
        return next(main, HomeShopActivity.class);
    }

    /** 一件商品加进购物车，去结算 */
    private HomeShopOrderActivity order(String goods) {
        HomeShopActivity shop = shop();
        tap(shop, goods, R.id.tv_car);
        click(shop, R.id.tv_ok);
        return next(shop, HomeShopOrderActivity.class);
    }

    /** 服务端已有收货地址 */
    private void addr() {
        home();
        synchronized (server) {
            server.addresses.put(uid(), JSONObject.parseObject("{id:800,name:'张三',phone:'" + PHONE + "',detail:'天府花园1栋101'}"));
        }
    }

    /** 下单页立即支付，付没付都进福利订单 */
    private static MineOrderFlActivity pay(HomeShopOrderActivity order, boolean ali) {
        click(order, R.id.tv_ok);
        confirm(order, ali);
        return next(order, MineOrderFlActivity.class);
    }

    /** 两张待支付的订单：洗衣液、抽纸 */
    private MineOrderFlActivity twoUnpaid() {
        addr();
        pay(order("洗衣液2kg"), false);
        return pay(order("抽纸10包"), false);
    }

    /** 支付弹窗：选微信或支付宝，确认，等结果回来 */
    private static void confirm(Activity activity, boolean ali) {
        // The toast count is taken before confirming, so only a new toast counts as the Alipay
        // result. WeChat instead waits for WXPayEntryActivity to start.
        int toasts = ShadowToast.shownToastCount();
        if (ali) tap(dlg(), "支付宝支付");
        clickDialog("确认支付");
        if (ali) {
            until(() -> ShadowToast.shownToastCount() > toasts);
        } else {
            next(activity, WXPayEntryActivity.class);
        }
        idle();
    }

    private HomeAddrAddActivity address(HomeShopOrderActivity order) {
        click(order, R.id.ll_addr);
        return next(order, HomeAddrAddActivity.class);
    }

    /** 服务端这个用户的购物车：商品id x 数量 */
    private String cart() {
        List<String> lines = new ArrayList<>();
        // Lines belonging to other users are skipped, and each line is formatted as goodsId x
        // goodsNum.
        for (JSONObject l : server.cart) {
            if (l.getIntValue("userId") == uid()) lines.add(l.get("goodsId") + "x" + l.get("goodsNum"));
        }
        return lines.toString();
    }

    /** 商城底栏：角标|件数|总价 */
    private static void assertBar(Activity shop, String expected) {
        // The bar is the parent of the checkout button. Its badge must be visible before the three
        // values are compared.
        View bar = (View) shop.findViewById(R.id.tv_ok).getParent();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.tv_car_count).getVisibility());
        assertEquals(expected, text(bar, R.id.tv_car_count) + "|" + text(bar, R.id.tv_count) + "|" + text(bar, R.id.tv_price));
    }

    /** 福利订单的标签页：0 全部，1 待支付，2 已支付 */
    private static View tab(MineOrderFlActivity list, int type) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            // Tabs are matched by their "type" argument, not by position in the fragment manager.
            if (f.getArguments().getInt("type") == type) return f.getView();
        }
        // No fragment carried that type.
        throw new AssertionError("tab " + type);
    }

    /** 标签页里的订单：订单号 状态; */
    private static String orders(View tab) {
        StringBuilder sb = new StringBuilder();
        List<String> t = texts(tab);
        for (int i = 0; i < t.size(); i++) {
            // Each order is its number without the 4-character 订单号： prefix, followed by the text
            // right after it, which is taken as the status.
            if (t.get(i).startsWith("订单号：")) sb.append(t.get(i).substring(4)).append(' ').append(t.get(i + 1)).append(';');
        }
        return sb.toString();
    }

    /** 显示这段文字的列表行 */
    private static View row(Object in, String text) {
        View view = find(root(in), text);
        assertNotNull(text, view);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** 点列表行里的控件 */
    private static void tap(Object in, String row, int id) {
        row(in, row).findViewById(id).performClick();
        idle();
    }

    private static View dlg() {
        return dialog().getWindow().getDecorView();
    }

    /** 页面或控件 */
    private static View root(Object in) {
        // Activities are searched from their window's decor view. Anything else is treated as a
        // view already.
        return in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
    }

    private static String text(Object in, int id) {
        return text(root(in), id);
    }

    private static String shown(Object in) {
        return String.join("|", texts(root(in)));
    }

    private static void has(String all, String part) {
        assertTrue(all, all.contains(part));
    }
}
