/*
 * Tests the Home tab against the data the test server returns: the type grid, the brand and case
 * lists, the rotating banner, and where each tile or banner leads. Brand and case lists are paged,
 * and the tests check retry after a failed page, the end of paging and refresh. Content opens
 * according to its skipType, and the contact dialog shows a worker's or the service number and
 * then dials it. Each test logs in through home(), which also lets the tab's delayed requests
 * arrive. started() then checks each launched intent in turn.
 */
package com.cynono.jtwx;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynono.jtwx.entity.FixOrderEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.cynono.jtwx.ui.activity.MainActivity;
import com.cynono.jtwx.ui.activity.fix.FixTypeActivity;
import com.cynono.jtwx.ui.activity.home.BannerWebActivity;
import com.cynono.jtwx.ui.activity.home.HomeHouseActivity;
import com.cynono.jtwx.ui.activity.home.HomeJzalActivity;
import com.cynono.jtwx.ui.activity.home.HomeMxppActivity;
import com.cynono.jtwx.ui.activity.home.HomeSearchActivity;
import com.cynono.jtwx.ui.activity.home.HomeShopActivity;
import com.cynono.jtwx.ui.activity.mine.MineOrderActivity;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.ui.activity.WebActivity;
import com.gclibrary.ui.rvlist.view.JRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab, brands, cases, content details by skipType and the phone dialog. */
public class HomeJobsTest extends JobCase {

    /**
     * The service number the server gives through getBasicConfig type 3; the dialog falls back to
     * it when it has no other number.
     */
    private static final String TEL = "028-88886666";

    @Test
    public void homeFillsFromServer() {
        MainActivity main = home();
        View gv = main.findViewById(R.id.gv_type);
        assertEquals(Arrays.asList("家电维修", "水电维修", "家具维修", "企业福利", "家装展示", "软装展示", "合作咨询", "合作品牌"), texts(gv));
        assertEquals(Arrays.asList("公牛", "九牧", "伟星"), texts(main.findViewById(R.id.rv_mxpp)));
        assertEquals(Arrays.asList("现代简约三居室", "120平米全屋翻新", "北欧风两居室", "老房改造"), texts(main.findViewById(R.id.rv_jzal)));
        // Only the row count of rv_rzal is checked, not its texts.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.rv_rzal)).getAdapter().getItemCount());
        ViewPager banner = banner(main);
        assertEquals(4, banner.getAdapter().getCount());
        assertEquals(0, banner.getCurrentItem());
        turn();
        // turn() waits 3.5 s, one 3 s turn plus the time its scroll takes, so the banner moves
        // from page 0 to page 1.
        assertEquals("turns every 3 s", 1, banner.getCurrentItem());

        tap(gv, "家电维修");
        Intent type = started(main, FixTypeActivity.class);
        // The repair tile passes its own id and its sub-types as a JSON array, here three entries.
        assertEquals(1, type.getIntExtra("id", 0));
        assertEquals(3, JSON.parseArray(type.getStringExtra("jsonData")).size());
        tap(gv, "企业福利");
        started(main, HomeShopActivity.class);
        tap(gv, "家装展示");
        // Both the grid tiles and the ll_jzal and ll_rzal headers open HomeJzalActivity, with type
        // 0 for 家装展示 and type 1 for 软装展示.
        assertEquals(0, started(main, HomeJzalActivity.class).getIntExtra("type", -1));
        tap(gv, "软装展示");
        assertEquals(1, started(main, HomeJzalActivity.class).getIntExtra("type", -1));
        tap(gv, "合作品牌");
        started(main, HomeMxppActivity.class);
        click(main, R.id.ll_mxpp);
        started(main, HomeMxppActivity.class);
        click(main, R.id.ll_jzal);
        assertEquals(0, started(main, HomeJzalActivity.class).getIntExtra("type", -1));
        click(main, R.id.ll_rzal);
        assertEquals(1, started(main, HomeJzalActivity.class).getIntExtra("type", -1));
        click(main, R.id.ll_search);
        started(main, HomeSearchActivity.class);
        click(main, R.id.tv_city);
        started(main, HomeHouseActivity.class);
    }

    @Test
    public void brandGridRefreshesAndPages() {
        synchronized (server) {
            // Twelve more brands on top of the three give 15, so with a page size of 10 there is a
            // full first page and a second page of 5.
            for (int i = 0; i < 12; i++) {
                server.data.getJSONArray("brands").add(brand(10 + i, "品牌" + i));
            }
        }
        MainActivity main = home();
        click(main, R.id.ll_mxpp);
        HomeMxppActivity brands = next(main, HomeMxppActivity.class);
        assertNotNull(find(brands.getWindow().getDecorView(), "品牌展示"));
        JRecyclerView jrv = (JRecyclerView) brands.findViewById(R.id.jrv);
        assertEquals(10, jrv.getRecyclerView().getAdapter().getItemCount());
        assertEquals(Arrays.asList("公牛", "九牧", "伟星"), texts(jrv).subList(0, 3));
        // Scrolling to the end asks for page 2 while offline; the request fails and the list keeps
        // its 10 rows.
        offline(() -> scrollToEnd(jrv));
        assertEquals(10, jrv.getRecyclerView().getAdapter().getItemCount());
        // A manual loadMore asks for the same page 2 again and adds its 5 rows, giving 15.
        jrv.loadMore();
        idle();
        assertEquals("the failed page is asked again", 15, jrv.getRecyclerView().getAdapter().getItemCount());
        // Page 2 held 5 rows, fewer than a page, so reaching the end again sends no further
        // request.
        scrollToEnd(jrv);
        assertEquals("no page after a short one", 15, jrv.getRecyclerView().getAdapter().getItemCount());

        synchronized (server) {
            // The first brand is renamed on the server so that the refresh below can be seen to
            // have fetched page 1 afresh.
            server.data.getJSONArray("brands").getJSONObject(0).put("name", "公牛电器");
        }
        jrv.refresh();
        idle();
        // After a refresh the list holds only page 1 again, 10 rows, with the new name first.
        assertEquals("refresh starts again at page 1", 10, jrv.getRecyclerView().getAdapter().getItemCount());
        assertEquals("公牛电器", texts(jrv).get(0));
    }

    @Test
    public void caseShowcasesAndPhotos() {
        synchronized (server) {
            for (int i = 0; i < 9; i++) {
                server.data.getJSONArray("cases").add(new JSONObject()
                        .fluentPut("id", 20 + i).fluentPut("type", 1).fluentPut("isTj", 1).fluentPut("title", "案例" + i));
            }
        }
        MainActivity main = home();
        click(main, R.id.ll_jzal);
        HomeJzalActivity jzal = next(main, HomeJzalActivity.class);
        assertNotNull(find(jzal.getWindow().getDecorView(), "家装展示"));
        JRecyclerView jrv = (JRecyclerView) jzal.findViewById(R.id.jrv);
        assertEquals(10, jrv.getRecyclerView().getAdapter().getItemCount());
        scrollToEnd(jrv);
        // Reaching the end loads one more row, so the list grows from 10 to 11.
        assertEquals(11, jrv.getRecyclerView().getAdapter().getItemCount());
        // The list goes back to the top, because texts() only collects rows that are laid out.
        jrv.getRecyclerView().scrollToPosition(0);
        idle();
        // Each case row shows its photo label first and then its titles, which is the order
        // texts() walks the views.
        assertEquals(Arrays.asList("更多3张", "现代简约三居室", "120平米全屋翻新", "更多2张", "北欧风两居室", "老房改造"),
                texts(jrv).subList(0, 6));

        // The photo label opens a dialog viewer whose page counter starts at 1/3.
        tap(jrv, "更多3张");
        View viewer = dialog().getWindow().getDecorView();
        assertNotNull(find(viewer, "1/3"));
        // The pager is taken as the first child of the counter's parent, which depends on the
        // viewer's layout.
        ViewPager photos = (ViewPager) ((ViewGroup) find(viewer, "1/3").getParent()).getChildAt(0);
        assertEquals(3, photos.getAdapter().getCount());

        click(main, R.id.ll_rzal);
        HomeJzalActivity rzal = next(main, HomeJzalActivity.class);
        assertNotNull(find(rzal.getWindow().getDecorView(), "软装展示"));
        assertEquals(Arrays.asList("更多2张", "温馨客厅软装", "窗帘与布艺", "更多1张", "新中式卧室", "灯具与挂画"),
                texts(rzal.findViewById(R.id.jrv)));
    }

    @Test
    public void detailOpensBySkipType() {
        MainActivity main = home();
        ViewPager banner = banner(main);
        // banner 1: skipType 1, a web page for skipUrl
        tapBanner(banner);
        WebActivity web = next(main, WebActivity.class);
        // The shadow WebView records the URL it was last asked to load.
        assertEquals("https://www.example.com/", shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl());
        // banner 2: skipType 2, BannerWebActivity showing the HTML content
        turn();
        tapBanner(banner);
        BannerWebActivity detail = next(main, BannerWebActivity.class);
        assertNotNull(find(detail.getWindow().getDecorView(), "详情"));
        // The HTML from the content goes to loadDataWithBaseURL, and its data field holds the HTML
        // as it was passed in.
        assertEquals("<p>夏季空调清洗特惠，全城上门。</p>", shadowOf(webView(detail.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data);
        // banners 3 and 4: skipType 3, appFuncType 1 the 家装 cases, 3 the shop
        turn();
        tapBanner(banner);
        assertEquals(0, started(main, HomeJzalActivity.class).getIntExtra("type", -1));
        turn();
        tapBanner(banner);
        started(main, HomeShopActivity.class);

        tap(main.findViewById(R.id.rv_mxpp), "公牛");
        // Brand and case tiles follow the same rule as the banners: a URL opens WebActivity
        // through WEB_URL, and HTML goes to BannerWebActivity in the extra named url.
        assertEquals("https://www.example.com/gn", started(main, WebActivity.class).getStringExtra("WEB_URL"));
        tap(main.findViewById(R.id.rv_mxpp), "九牧");
        assertEquals("<p>九牧卫浴，品质之选。</p>", started(main, BannerWebActivity.class).getStringExtra("url"));
        tap(main.findViewById(R.id.rv_jzal), "北欧风两居室");
        assertEquals("https://www.example.com/case2", started(main, WebActivity.class).getStringExtra("WEB_URL"));
        tap(main.findViewById(R.id.rv_jzal), "现代简约三居室");
        assertEquals("<p>现代简约风格，工期45天。</p>", started(main, BannerWebActivity.class).getStringExtra("url"));
    }

    @Test
    public void phoneDialogCallsServiceNumber() {
        MainActivity main = home();
        tap(main.findViewById(R.id.gv_type), "合作咨询");
        View sheet = dialog().getWindow().getDecorView();
        assertEquals("合作咨询", text(sheet, R.id.tv_d_title));
        assertEquals("from getBasicConfig type 3", TEL, text(sheet, R.id.tv_d_tel));
        // The dialog's ok button dismisses the dialog and starts ACTION_DIAL with a tel: URI for
        // the number shown.
        sheet.findViewById(R.id.tv_d_ok).performClick();
        idle();
        assertFalse(dialog().isShowing());
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + TEL, dial.getDataString());
    }

    @Test
    public void numberPassedInOrServiceNumber() {
        MainActivity main = home();
        // The order is created for estate 1, so the server gives it a worker whose phone the order
        // list then shows.
        createOrder(main);
        click(main, R.id.tv_mine);
        tap(main.findViewById(R.id.gv_order), "待服务");
        MineOrderActivity orders = next(main, MineOrderActivity.class);
        View list = orders.findViewById(R.id.jrv);
        tap(list, "联系工程师");
        assertEquals("the worker's phone", "13800000001", text(dialog().getWindow().getDecorView(), R.id.tv_d_tel));
        // The first dialog is dismissed so that the second tap has to open a new one.
        dialog().dismiss();

        synchronized (server) {
            // Removing the worker's phone from the server's record and refreshing the list leaves
            // the row without a number.
            server.fixOrders.get(0).remove("workerUserPhone");
        }
        ((JRecyclerView) list).refresh();
        idle();
        int shown = ShadowDialog.getShownDialogs().size();
        tap(list, "联系工程师");
        // The count rises by one, which shows that a new dialog opened and that the number is not
        // read from the old one.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("no engineer yet: the service number", TEL, text(dialog().getWindow().getDecorView(), R.id.tv_d_tel));
    }

    /** Logs in a customer and lets the Home tab's staggered requests arrive. */
    private static MainActivity home() {
        MainActivity main = login("13900000001");
        // The Home tab sends its requests with delays, so the looper is advanced 300 ms; a plain
        // idle() runs only work that is already due.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return main;
    }

    private static JSONObject brand(int id, String name) {
        return new JSONObject().fluentPut("id", id).fluentPut("isTj", 1).fluentPut("name", name).fluentPut("skipType", 0);
    }

    /** Waits one banner turn and its scroll. */
    private static void turn() {
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
    }

    private static ViewPager banner(Activity main) {
        // The banner's ViewPager is the first child of the cb container.
        return (ViewPager) ((ViewGroup) main.findViewById(R.id.cb)).getChildAt(0);
    }

    /** Taps the banner page in view. */
    private static void tapBanner(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page in view is the one whose left edge equals the current item times the pager
            // width; for example item 2 at width 320 is at 640. The pager keeps neighbouring pages
            // as children, so the child index alone does not identify it.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                page.findViewById(R.id.iv).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no banner page in view");
    }

    private static void scrollToEnd(JRecyclerView jrv) {
        // Scrolling 100000 px goes past the end of any list here, which triggers loading the next
        // page; idle() then delivers the answer.
        jrv.getRecyclerView().scrollBy(0, 100000);
        idle();
    }

    private static Intent started(Activity from, Class<?> cls) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls check
        // consecutive launches.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A repair order made as the repair form makes it (estate 1, so 张师傅 takes it). */
    private static void createOrder(Activity context) {
        FixOrderEntity order = new FixOrderEntity();
        order.type = 2;
        order.classify = 1;
        order.areaId = 1;
        order.questionCon = "空调不制冷";
        // onError throws, so a failed request fails the test instead of passing silently; the
        // idle() below delivers the answer.
        HttpHelperUser.getInstance().createOrder(new ProgressSubscriber<>(context, false, new IOnNextListener<Object>() {
            @Override
            public void onNext(Object o) {
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }
        }), order);
        idle();
    }
}
