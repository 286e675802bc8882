package com.cynono.jtwx;

import android.view.View;

import com.cynono.jtwx.ui.activity.MainActivity;

import org.junit.Test;

public class HomeJobsTest extends JobCase {
    @Test
    public void probe() {
        MainActivity main = login("13900000001");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("SCREEN " + screen(main));
        View gv = main.findViewById(R.id.gv_type);
        System.out.println("GV " + texts(gv) + " " + gv.getWidth() + "x" + gv.getHeight());
    }
}
