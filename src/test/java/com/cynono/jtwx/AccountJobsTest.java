/*
 * Robolectric tests that drive the account screens through JobCase helpers and a server object
 * holding SMS codes, users and config. Each test opens an activity and acts on views by id or
 * visible text. It then checks toasts, started activities, SpUtils storage, UserManager and the
 * server's state. Two private helpers tap a clickable span inside a TextView and read the HTML
 * loaded into a page's WebView.
 */
package com.cynono.jtwx;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cynono.jtwx.ui.activity.LoginActivity;
import com.cynono.jtwx.ui.activity.MainActivity;
import com.cynono.jtwx.ui.activity.mine.MinePrivateActivity;
import com.cynono.jtwx.ui.activity.mine.MineSetActivity;
import com.gclibrary.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * First-run consent, login, the agreement pages, logout and deleting the account.
 */
public class AccountJobsTest extends JobCase {

    /** Mine tab → 设置 */
    static MineSetActivity settings(MainActivity main) {
        // Goes through the visible UI instead of starting MineSetActivity directly, so the tab and
        // the row are tested too.
        click(main, R.id.tv_mine);
        tap(main, "设置");
        return next(main, MineSetActivity.class);
    }

    /** Taps the link of a text as LinkMovementMethod would. */
    private static void link(TextView view, String text) {
        Spanned spanned = (Spanned) view.getText();
        // Only the range of the wanted text is searched, so another link in the same TextView
        // cannot be picked. Exactly one span must cover it.
        int at = spanned.toString().indexOf(text);
        ClickableSpan[] spans = spanned.getSpans(at, at + text.length(), ClickableSpan.class);
        assertEquals(text, 1, spans.length);
        spans[0].onClick(view);
        idle();
    }

    /** The HTML that the page's WebView was given. */
    private static String page(Activity web) {
        // Reads the data argument of the last loadDataWithBaseURL call recorded by the shadow
        // WebView.
        return shadowOf(webView(web.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void consentOnFirstRun() {
        LoginActivity login = open(LoginActivity.class);
        assertTrue(dialog().isShowing());
        clickDialog("不同意");
        assertTrue("不同意 exits", login.isFinishing());
        assertTrue(SpUtils.getInstance().getFristSeePrivate());

        login = open(LoginActivity.class);
        assertTrue("asked again", dialog().isShowing());
        clickDialog("同意");
        assertFalse(dialog().isShowing());
        assertFalse(login.isFinishing());
        assertFalse(SpUtils.getInstance().getFristSeePrivate());

        // Counting every dialog ever shown proves that the third open adds none.
        int shown = ShadowDialog.getShownDialogs().size();
        open(LoginActivity.class);
        assertEquals("not asked once agreed", shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void loginWithSmsCode() {
        String phone = "13900000002";
        LoginActivity login = open(LoginActivity.class);
        clickDialog("同意");
        type(login, R.id.et_phone, phone);
        // Requesting a code disables the button and starts a countdown. After one second of looper
        // time it reads 59s, so it counts down from 60.
        click(login, R.id.tv_code);
        TextView code = (TextView) login.findViewById(R.id.tv_code);
        assertFalse(code.isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("59s后再试", code.getText().toString());
        type(login, R.id.et_code, server.smsCode(phone));
        // The privacy box must be ticked before tv_ok, or login stops with a toast, as loginChecks
        // shows.
        click(login, R.id.tv_private);
        click(login, R.id.tv_ok);

        MainActivity main = next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        JSONObject user = server.user(phone);
        assertEquals(1, user.getIntValue("role"));
        // The token saved locally must be exactly the one the server issued for this phone, and a
        // new SMS user gets role 1.
        assertEquals(user.getString("userToken"), SpUtils.getInstance().getToken());
        assertEquals(phone, SpUtils.getInstance().getAccountId());
        assertEquals(phone, UserManager.getUserManager().getUserEntity().phone);
        assertEquals(0, main.currentTabIndex);
        assertTrue(main.findViewById(R.id.tv_home).isSelected());
    }

    @Test
    public void loginChecks() {
        String phone = "13900000003";
        LoginActivity login = open(LoginActivity.class);
        clickDialog("同意");
        click(login, R.id.tv_code);
        assertEquals("手机号不能为空！", toast());
        assertTrue("no SMS", server.smsCodes.isEmpty());
        click(login, R.id.tv_ok);
        assertEquals("手机号不能为空！", toast());

        type(login, R.id.et_phone, phone);
        click(login, R.id.tv_ok);
        assertEquals("验证码不能为空！", toast());
        click(login, R.id.tv_code);
        type(login, R.id.et_code, server.smsCode(phone));
        click(login, R.id.tv_ok);
        assertEquals("请先同意隐私条款", toast());

        // the countdown ends and the button can send again
        TextView code = (TextView) login.findViewById(R.id.tv_code);
        // 61 seconds is past the 60-second countdown implied by the 59s reading.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(code.isEnabled());
        assertEquals("获取验证码", code.getText().toString());

        // Picks whichever of two codes differs from the issued one, so the wrong code can never
        // match by chance.
        String wrong = server.smsCode(phone).equals("000000") ? "111111" : "000000";
        type(login, R.id.et_code, wrong);
        click(login, R.id.tv_private);
        click(login, R.id.tv_ok);
        assertEquals("验证码错误", toast());
        assertFalse(login.isFinishing());
        // A rejected code must leave no next activity, an empty token and no server user.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SpUtils.getInstance().getToken());
        assertNull(server.user(phone));
    }

    @Test
    public void agreementPages() {
        LoginActivity login = open(LoginActivity.class);
        clickDialog("同意");
        link((TextView) login.findViewById(R.id.tv_private), "《用户协议》");
        MinePrivateActivity page = next(login, MinePrivateActivity.class);
        assertTrue(screen(page).contains("用户协议"));
        assertEquals(server.data.getJSONObject("config").getString("1"), page(page));

        MineSetActivity set = settings(login("13900000004"));
        click(set, R.id.ll_private);
        page = next(set, MinePrivateActivity.class);
        assertTrue(screen(page).contains("隐私协议"));
        assertEquals(server.data.getJSONObject("config").getString("2"), page(page));
        click(set, R.id.ll_service);
        assertEquals(server.data.getJSONObject("config").getString("1"), page(next(set, MinePrivateActivity.class)));
    }

    @Test
    public void logoutFromMine() {
        String phone = "13900000005";
        MainActivity main = login(phone);
        click(main, R.id.tv_mine);
        tap(main, "退出登录");
        LoginActivity login = next(main, LoginActivity.class);
        // Logout must finish the main screen, empty the token and drop the cached user, while the
        // phone box on the new login screen is already filled.
        assertTrue(main.isFinishing());
        assertEquals("", SpUtils.getInstance().getToken());
        assertNull(UserManager.getUserManager().getUserEntity());
        assertEquals("phone kept for the next login", phone, ((TextView) login.findViewById(R.id.et_phone)).getText().toString());
    }

    @Test
    public void deleteAccount() {
        String phone = "13900000006";
        MainActivity main = login(phone);
        int id = server.user(phone).getIntValue("id");
        MineSetActivity set = settings(main);
        click(set, R.id.ll_zxzh);
        clickDialog("否");
        assertNotNull("否 keeps it", server.user(phone));

        click(set, R.id.ll_zxzh);
        clickDialog("是");
        assertEquals("注销账号成功！", toast());
        assertNull(server.user(phone));
        assertTrue(set.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals("", SpUtils.getInstance().getToken());
        next(set, LoginActivity.class);

        login(phone);
        // Logging in again with the same phone registers an account with a different id, so the
        // old one was removed rather than reused.
        assertNotEquals("a new account", id, server.user(phone).getIntValue("id"));
    }
}
