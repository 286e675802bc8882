/*
 * Drives one full start of the app and records it. Every permission the manifest requests is
 * granted, the launcher activity is built, then the login screen is printed and captured. The test
 * accepts the first dialog, logs in with the server's SMS code, follows the started MainActivity
 * and captures the home page. show() prints a screen's texts and draws its window into a bitmap,
 * adds the latest dialog if it is showing, and writes the result as a PNG under target/.
 */
package com.cynono.jtwx;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the stand-in server on 127.0.0.1, the app started from its launcher intent with the
 * permissions a user grants, the first-run consent, a login with the code the server printed, and
 * the home page. Prints the texts of each screen and writes PNGs of them under target/.
 * Run: mvn -q test -Dtest=AppStart -DquietTests=false -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends JobCase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_PERMISSIONS fills requestedPermissions with every permission the manifest asks for,
        // so the app sees all of them already granted.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        System.out.println("服务端: " + server.url());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent names its activity only as a string, so it is loaded by name;
        // asSubclass throws ClassCastException if the class is not an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, and the idle() after it
        // runs what those steps posted.
        Activity login = Robolectric.buildActivity(cls, launch).setup().get();
        idle();
        show("login", login);

        clickDialog("同意");
        String phone = "13900000001";
        type(login, R.id.et_phone, phone);
        click(login, R.id.tv_code);
        // The server only knows a code after the tv_code click has asked it to send one, so that
        // click must come first.
        type(login, R.id.et_code, server.smsCode(phone));
        click(login, R.id.tv_private);
        click(login, R.id.tv_ok);
        // next() checks that the login screen's last started intent targets MainActivity and then
        // opens it.
        Activity main = next(login, com.cynono.jtwx.ui.activity.MainActivity.class);
        idle();
        show("home", main);
    }

    private static void show(String name, Activity activity) throws Exception {
        System.out.println("---- " + name + ": " + screen(activity));
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            System.out.println("---- " + name + " dialog: " + String.join("|", texts(top)));
            // Centres the dialog on the screen by half the size difference: a 320-wide screen and
            // a 280-wide dialog shift it by 20.
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File file = new File("target/start-" + name + ".png");
        // Creates target/ when it is missing; any remaining problem surfaces as an exception from
        // the FileOutputStream.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- " + name + " screenshot: " + file.getAbsolutePath());
    }
}
