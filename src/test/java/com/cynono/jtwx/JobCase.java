package com.cynono.jtwx;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cynono.jtwx.pay.wxapi.WXManager;
import com.cynono.jtwx.ui.activity.LoginActivity;
import com.cynono.jtwx.ui.activity.MainActivity;
import com.cynono.jtwx.utils.PlayService;
import com.gclibrary.ui.rvlist.view.JRecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helper: the stand-in server, the location settings, a login through the login screen,
 * and the main looper. Requests run on the calling thread, so one idle() delivers their answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobCase {

    public static final String LAT = "30.5728";
    public static final String LNG = "104.0668";

    protected static StandInServer server;
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // There is one server for the run. reset() puts its data back, so every test starts from
        // the same state.
        if (server == null) {
            server = StandInServer.start();
        } else {
            server.reset();
        }
        // Tests that move the device change these properties, so each test starts at LAT/LNG.
        System.setProperty("location.lat", LAT);
        System.setProperty("location.lng", LNG);
        // Without the immediate scheduler, answers would come from other threads and would need
        // until() instead of idle().
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        // the payment stand-ins answer unpaid again; WXManager keeps the Application it was first
        // given, and Robolectric makes a new one for each test
        WXManager.instance().setApi(null);
        WXAPIFactory.answerPaid(false);
        PayTask.answerPaid(false);
        // Android starts a bound service for bindService; Robolectric's host needs it handed in
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                Robolectric.buildService(PlayService.class).create().get().onBind(new Intent()));
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        // Runs only tasks that are due now. Delayed tasks need ShadowLooper.idleMainLooper with a
        // time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds (answers from other threads), or fails after 5 s. */
    public static void until(Callable<Boolean> cond) {
        try {
            // 500 tries with a 10 ms sleep between them is about 5 s.
            for (int i = 0; i < 500; i++) {
                idle();
                if (cond.call()) return;
                // The sleep lets the other threads move on between checks.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met");
    }

    /** Runs the step with the network down: the app's requests fail as with no connection. */
    public static void offline(Runnable step) {
        String url = System.getProperty("service.url");
        // Requests go to port 1 of this host for the length of the step.
        System.setProperty("service.url", "http://127.0.0.1:1");
        try {
            step.run();
        } finally {
            // The URL is put back even when the step throws, so later steps reach the server
            // again.
            System.setProperty("service.url", url);
        }
    }

    /** Refreshes the list, loads the next page with the network down, then again; the rows shown. */
    public static int loadAfterFailure(JRecyclerView jrv) {
        jrv.refresh();
        idle();
        offline(() -> {
            jrv.loadMore();
            idle();
        });
        jrv.loadMore();
        idle();
        return jrv.getRecyclerView().getAdapter().getItemCount();
    }

    public static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent());
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // This sets the component, which next() compares with the started class, while keeping the
        // caller's extras.
        intent.setClassName("com.cynono.jtwx", cls.getName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        // Recorded so that closeScreens destroys it after the test.
        OPENED.add(controller);
        idle();
        return controller.get();
    }

    /** Destroys the screens a test opened, so they leave RxBus as Android would have them leave it. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : OPENED) {
            try {
                // Pause, stop and destroy, in the order Android leaves a screen.
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished or destroyed by the app itself
            }
        }
        // The list is static, so it is cleared before the next test uses it.
        OPENED.clear();
    }

    /** Recreates an opened screen as Android does after a rotation; the new one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : OPENED) {
            // The controller now holds the new activity. Later calls must pass the returned one.
            if (controller.get() == activity) return (T) controller.recreate().get();
        }
        throw new AssertionError("not opened");
    }

    /** Leaves an opened screen as Android does when it finishes: paused, stopped, destroyed. */
    public static void leave(Activity activity) {
        for (ActivityController<?> controller : OPENED) {
            // The controller stays in OPENED. closeScreens then catches the failure of closing it
            // a second time.
            if (controller.get() == activity) controller.pause().stop().destroy();
        }
    }

    /** Opens the screen that the activity started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // The started intent is taken from the shadow, so each started screen can be opened once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog dialog() {
        // The latest dialog may already be dismissed, so callers check isShowing where that
        // matters.
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view of the latest dialog that shows this text. */
    public static void clickDialog(String text) {
        View view = find(dialog().getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        idle();
    }

    /** The first visible view that shows exactly this text, or null. */
    public static View find(View root, String text) {
        // A hidden subtree is skipped, so text in a GONE view is never found.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Matches the exact text, depth first. The first match in layout order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Every visible text under the view, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so an empty field adds no entry to the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Taps the clickable view that shows this text (a row, a tile, a button). */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    public static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text + " in " + texts(root), view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first WebView under the view, or null. */
    public static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    public static String screen(Activity activity) {
        return String.join("|", texts(activity.getWindow().getDecorView()));
    }

    /** Logs in through the login screen with the code that the server's SMS gateway printed. */
    public static MainActivity login(String phone) {
        LoginActivity login = open(LoginActivity.class);
        // The consent dialog is answered only when it shows.
        if (dialog() != null && dialog().isShowing()) clickDialog("同意");
        type(login, R.id.et_phone, phone);
        click(login, R.id.tv_code);
        // A code exists only after the tv_code click above asked the server to send one.
        type(login, R.id.et_code, server.smsCode(phone));
        click(login, R.id.tv_private);
        click(login, R.id.tv_ok);
        return next(login, MainActivity.class);
    }

    /** Logs the phone in with its SMS code through the server, as another device would; the user. */
    public static JSONObject loginElsewhere(String phone) {
        call("/jdwx/api/sendSms?phone=" + phone, null, null);
        // The body uses fastjson's loose syntax with single quotes. call() parses it and sends it
        // as strict JSON.
        return (JSONObject) call("/jdwx/api/login", null, "{phone:'" + phone + "',code:'" + server.smsCode(phone) + "'}");
    }

    /** The server's record of the repair order now. */
    public static JSONObject order(JSONObject o) {
        synchronized (server) {
            // Matched by id, so a stale copy held by the caller finds the server's current record.
            for (JSONObject f : server.fixOrders) if (f.getIntValue("id") == o.getIntValue("id")) return f;
        }
        throw new AssertionError("no order " + o);
    }

    /** A request to the stand-in server with a token, as another device would send it; its data. */
    public static Object call(String path, String token, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            if (token != null) c.setRequestProperty("token", token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(JSON.parseObject(body).toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            JSONObject r = JSON.parseObject(c.getInputStream(), StandardCharsets.UTF_8, JSONObject.class);
            // The message holds the whole response, so a failing code shows the server's reason.
            assertEquals(r.toString(), 200, r.getIntValue("code"));
            return r.get("data");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
