/*
 * Tests how the periodic location fix picks the current estate and how estates are bound and
 * unbound. Every test logs in the same phone and then checks three places: the tv_city text on
 * MainActivity, the house held by UserManager, and the server's bindings map, keyed by the user
 * id. The device position comes from the location.lat and location.lng system properties, which
 * JobCase sets and moveTo changes. nextFix advances the main looper by 60 s so that the next fix
 * runs and reads them.
 */
package com.cynono.jtwx;

import android.Manifest;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cynono.jtwx.ui.activity.MainActivity;
import com.cynono.jtwx.ui.activity.home.HomeHouseActivity;
import com.cynono.jtwx.ui.fragment.FixFragment;
import com.gclibrary.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The location fix picks the current estate; managing bound estates. */
public class EstateJobsTest extends JobCase {

    /**
     * One phone for all tests, so uid() and server.user(PHONE) refer to the account that login()
     * created.
     */
    private static final String PHONE = "13900000011";

    @Before
    public void grantLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void fixOffersNearestEstateAndSendsPosition() {
        MainActivity main = login(PHONE);
        // With nothing bound, the first fix after login offers the nearest estate in a dialog.
        assertNotNull("no bound estate: the nearest is offered", find(dialog().getWindow().getDecorView(), "是否绑定天府花园小区"));
        // The count of dialogs shown so far lets the next lines check that a further fix adds no
        // second offer while the first is open.
        int shown = ShadowDialog.getShownDialogs().size();
        nextFix();
        assertEquals("one offer while it is open", shown, ShadowDialog.getShownDialogs().size());
        clickDialog("是");

        // bindings maps the user id to the list of bound estate ids, so accepting the offer binds
        // estate 1.
        assertEquals(Collections.singletonList(1), server.bindings.get(uid()));
        assertEquals("天府花园", city(main));
        assertEquals(1, UserManager.getUserManager().getHouseEntity().id);
        // The position from JobCase.LAT, 30.5728, is stored locally and is also sent to the
        // server.
        assertEquals(30.5728, SpUtils.getInstance().getLat(), 1e-9);
        assertEquals("position sent with editUser", 30.5728, server.user(PHONE).getDoubleValue("latitude"), 1e-9);
        assertEquals(104.0668, server.user(PHONE).getDoubleValue("longitude"), 1e-9);
    }

    @Test
    public void nearestBoundWithin10000m() {
        MainActivity main = login(PHONE);
        clickDialog("否");
        assertEquals("未绑定", city(main));
        int shown = ShadowDialog.getShownDialogs().size();

        // bound 龙泉山庄 19.5 km, 青城小区 1209 m, 锦江苑 938 m: the nearest within reach
        synchronized (server) {
            // The nearest estate, 2, is last in the list, so the result cannot come from taking
            // the first bound id.
            server.bindings.put(uid(), new ArrayList<>(Arrays.asList(4, 3, 2)));
        }
        nextFix();
        assertEquals("锦江苑", city(main));
        assertEquals(2, UserManager.getUserManager().getHouseEntity().id);

        // the device moves beside 龙泉山庄: the others are now farther than 10000 m
        moveTo(30.561, 104.268);
        // After the move, estate 4 is the only bound estate within 10000 m, so it becomes current
        // and the new position is sent.
        assertEquals("龙泉山庄", city(main));
        assertEquals("position sent again", 30.561, server.user(PHONE).getDoubleValue("latitude"), 1e-9);

        // nothing bound within 10000 m: none is taken, and bound estates mean no offer
        moveTo(30.66, 104.17);
        // At this point every bound estate is out of reach, so the home page shows no estate and
        // UserManager holds no house.
        assertEquals("未绑定", city(main));
        assertNull(UserManager.getUserManager().getHouseEntity());

        // none bound and the nearest estate out of reach: no offer either
        synchronized (server) {
            // With no binding and the nearest estate out of reach, the fix makes no offer, so the
            // dialog count stays where it was after the first offer was declined.
            server.bindings.remove(uid());
        }
        nextFix();
        assertEquals("未绑定", city(main));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void bindAndUnbindEstates() {
        MainActivity main = login(PHONE);
        clickDialog("否");
        click(main, R.id.tv_city);
        HomeHouseActivity house = next(main, HomeHouseActivity.class);
        View list = house.findViewById(R.id.jrv);
        // The bound section is empty, and each nearby estate is followed by its button text.
        assertEquals("far 龙泉山庄 hidden", Arrays.asList("已绑定的小区", "附近的小区", "天府花园", "绑定小区", "锦江苑", "绑定小区", "青城小区", "绑定小区"),
                texts(list));

        // Before any binding, the first row showing this name is in the nearby section, so its
        // button binds the estate.
        button(list, "锦江苑").performClick();
        assertNotNull(find(dialog().getWindow().getDecorView(), "是否绑定小区"));
        clickDialog("是");
        assertEquals(Collections.singletonList(2), server.bindings.get(uid()));
        assertEquals(Arrays.asList("已绑定的小区", "锦江苑", "取消绑定", "附近的小区", "天府花园", "绑定小区", "锦江苑", "绑定小区", "青城小区", "绑定小区"),
                texts(list));
        assertEquals("the Home tab follows", "锦江苑", city(main));
        assertEquals(2, UserManager.getUserManager().getHouseEntity().id);

        type(house, R.id.et_search, "青城");
        click(house, R.id.tv_search);
        // The keyword filters only the nearby section; the bound section keeps 锦江苑.
        assertEquals(Arrays.asList("已绑定的小区", "锦江苑", "取消绑定", "附近的小区", "青城小区", "绑定小区"), texts(list));

        // 锦江苑 is now bound, so its first row is in the bound section and this button unbinds it.
        button(list, "锦江苑").performClick();
        assertNotNull(find(dialog().getWindow().getDecorView(), "是否取消绑定小区"));
        clickDialog("是");
        assertEquals(Collections.emptyList(), server.bindings.get(uid()));
        assertEquals(Arrays.asList("已绑定的小区", "附近的小区", "青城小区", "绑定小区"), texts(list));
        assertEquals("未绑定", city(main));

        // also reached from the Fix tab's search bar
        click(main, R.id.tv_fix);
        // The Fix tab's fragment is found by its type among the support fragments, and its search
        // bar is clicked directly.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FixFragment) f.getView().findViewById(R.id.ll_search).performClick();
        }
        next(main, HomeHouseActivity.class);
    }

    @Test
    public void searchKeywords() {
        MainActivity main = login(PHONE);
        clickDialog("否");
        click(main, R.id.tv_city);
        HomeHouseActivity house = next(main, HomeHouseActivity.class);
        View list = house.findViewById(R.id.jrv);

        type(house, R.id.et_search, "没有这个小区");
        // Any typed text makes iv_clear visible, and clearing hides it again.
        assertEquals(View.VISIBLE, house.findViewById(R.id.iv_clear).getVisibility());
        click(house, R.id.tv_search);
        assertEquals(Arrays.asList("已绑定的小区", "附近的小区"), texts(list));

        click(house, R.id.iv_clear);
        assertEquals("", ((TextView) house.findViewById(R.id.et_search)).getText().toString());
        assertEquals(View.GONE, house.findViewById(R.id.iv_clear).getVisibility());
        click(house, R.id.tv_search);
        // An empty keyword brings back the full nearby list, the same as on first opening.
        assertEquals("an empty keyword lists every estate within reach",
                Arrays.asList("已绑定的小区", "附近的小区", "天府花园", "绑定小区", "锦江苑", "绑定小区", "青城小区", "绑定小区"), texts(list));
    }

    private static int uid() {
        // The server's id for PHONE, which is the key in server.bindings.
        return server.user(PHONE).getIntValue("id");
    }

    private static String city(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_city)).getText().toString();
    }

    /** The next fix, 60 s on. */
    private static void nextFix() {
        // Runs every main-looper task that falls due within the next 60 s, including the next
        // scheduled fix.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
    }

    private static void moveTo(double lat, double lng) {
        System.setProperty("location.lat", String.valueOf(lat));
        System.setProperty("location.lng", String.valueOf(lng));
        nextFix();
    }

    /** The button of the first row that shows this estate. */
    private static View button(View list, String name) {
        // find() returns the first visible TextView with this name, so where the estate shows in
        // both sections the bound row's button is the one returned.
        View row = (View) find(list, name).getParent();
        return row.findViewById(R.id.tv_ok);
    }
}
