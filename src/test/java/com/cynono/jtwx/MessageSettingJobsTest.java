package com.cynono.jtwx;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.cynono.jtwx.ui.activity.MainActivity;
import com.cynono.jtwx.ui.activity.home.BannerWebActivity;
import com.cynono.jtwx.ui.activity.mine.MineAdviseActivity;
import com.cynono.jtwx.ui.activity.mine.MineSetActivity;
import com.cynono.jtwx.ui.fragment.MsgFragment;
import com.gclibrary.ui.activity.WebActivity;
import com.gclibrary.ui.rvlist.view.JRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages, the unread dot, feedback, clearing the cache and the version row.
 */
public class MessageSettingJobsTest extends JobCase {

    private static final String PHONE = "13900000011";

    /** Tab Msg → the notice list. */
    private static RecyclerView messages(MainActivity main) {
        click(main, R.id.tv_msg);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MsgFragment) {
                RecyclerView rv = ((JRecyclerView) f.getView().findViewById(R.id.jrv)).getRecyclerView();
                frame();
                return rv;
            }
        }
        throw new AssertionError("no MsgFragment");
    }

    /** Lets a frame pass: the list lays out its rows. */
    private static void frame() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /** The rows' texts, with "•" before an unread one. */
    private static List<String> rows(RecyclerView rv) {
        frame();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            String text = ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
            out.add((row.findViewById(R.id.v_unread).getVisibility() == View.VISIBLE ? "•" : "") + text);
        }
        return out;
    }

    private static Set<Integer> read() {
        return server.noticeRead.get(server.user(PHONE).getIntValue("id"));
    }

    /** Leaves the main screen and comes back, as Android does around another screen. */
    private static void comeBack(MainActivity main) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle();
    }

    @Test
    public void readNoticeAndOpenDetail() {
        MainActivity main = login(PHONE);
        RecyclerView rv = messages(main);
        assertEquals(Arrays.asList("•福利商城新品上架", "•夏季空调清洗活动开始", "•平台上线啦，欢迎使用家庭维修服务"), rows(rv));

        tap(rv, "平台上线啦，欢迎使用家庭维修服务");
        assertEquals(Arrays.asList(1), new ArrayList<>(read()));
        assertEquals("•福利商城新品上架|•夏季空调清洗活动开始|平台上线啦，欢迎使用家庭维修服务", String.join("|", rows(rv)));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BannerWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("<p>平台正式上线，首单立减。</p>", intent.getStringExtra("url"));
    }

    @Test
    public void skipTypesReadStateAndPaging() {
        MainActivity main = login(PHONE);
        RecyclerView rv = messages(main);
        tap(rv, "夏季空调清洗活动开始");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://www.example.com/ac", intent.getStringExtra("WEB_URL"));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        tap(rv, "福利商城新品上架");
        assertNull("skipType 0 only marks read", shadowOf(main).getNextStartedActivity());
        assertEquals(2, read().size());

        // 9 more notices: page 1 has 10, scrolling to the end loads the rest; the read ones keep no dot
        synchronized (server) {
            for (int i = 1; i <= 9; i++) {
                JSONObject n = new JSONObject();
                n.put("id", 200 + i);
                n.put("createTime", "2024-06-0" + i + " 09:00:00");
                n.put("details", "通知" + i);
                n.put("skipType", 0);
                server.notices.add(n);
            }
        }
        ((JRecyclerView) rv.getParent()).refresh();
        frame();
        assertEquals(10, rv.getAdapter().getItemCount());
        rv.scrollBy(0, 5000);
        idle();
        assertEquals(12, rv.getAdapter().getItemCount());
        frame();
        rv.scrollBy(0, 5000);
        List<String> rows = rows(rv);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("夏季空调清洗活动开始", "福利商城新品上架", "•平台上线啦，欢迎使用家庭维修服务")));
    }

    @Test
    public void unreadDotFollowsServer() {
        MainActivity main = login(PHONE);
        View dot = main.findViewById(R.id.v_unread);
        assertEquals(View.VISIBLE, dot.getVisibility());

        RecyclerView rv = messages(main);
        for (String text : new String[]{"福利商城新品上架", "夏季空调清洗活动开始", "平台上线啦，欢迎使用家庭维修服务"}) tap(rv, text);
        comeBack(main);
        assertEquals("0 unread hides it", View.GONE, dot.getVisibility());

        synchronized (server) {
            JSONObject n = new JSONObject();
            n.put("id", 300);
            n.put("userId", server.user(PHONE).getIntValue("id"));
            n.put("details", "您的订单已完工，请支付");
            server.notices.add(n);
        }
        comeBack(main);
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    @Test
    public void feedback() {
        MineSetActivity set = AccountJobsTest.settings(login(PHONE));
        click(set, R.id.ll_advise);
        MineAdviseActivity advise = next(set, MineAdviseActivity.class);
        assertTrue(screen(advise).contains("意见反馈"));
        click(advise, R.id.tv_ok);
        assertEquals("内容不能为空！", toast());
        assertFalse(advise.isFinishing());
        assertTrue(server.feedback.isEmpty());

        type(advise, R.id.et_content, "师傅很准时");
        click(advise, R.id.tv_ok);
        assertEquals("提交成功！", toast());
        assertTrue(advise.isFinishing());
        assertEquals(1, server.feedback.size());
        assertEquals("师傅很准时", server.feedback.get(0).getString("content"));
        assertEquals(server.user(PHONE).getIntValue("id"), server.feedback.get(0).getIntValue("userId"));
    }

    @Test
    public void clearCache() throws Exception {
        MainActivity main = login(PHONE);
        File dir = new File(main.getCacheDir(), "img");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.jpg"))) {
            out.write(new byte[2048]);
        }
        MineSetActivity set = AccountJobsTest.settings(main);
        TextView size = (TextView) set.findViewById(R.id.tv_clean);
        assertEquals("2.00KB", size.getText().toString());

        click(set, R.id.ll_clean);
        clickDialog("否");
        assertTrue(new File(dir, "a.jpg").exists());
        assertEquals("2.00KB", size.getText().toString());

        click(set, R.id.ll_clean);
        clickDialog("是");
        assertEquals(0, main.getCacheDir().list().length);
        assertEquals("0.00KB", size.getText().toString());
    }

    @Test
    public void version() {
        MineSetActivity set = AccountJobsTest.settings(login(PHONE));
        assertEquals("V.1.0", ((TextView) set.findViewById(R.id.tv_version)).getText().toString());
        click(set, R.id.ll_version);
        assertEquals("已是最新版本!", toast());
    }
}
