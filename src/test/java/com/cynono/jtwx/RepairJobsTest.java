package com.cynono.jtwx;

import com.cynono.jtwx.ui.activity.MainActivity;

import org.junit.Test;

public class RepairJobsTest extends JobCase {
    @Test
    public void explore() {
        MainActivity main = login("13900000011");
        idle();
        System.out.println("SCREEN " + screen(main));
        System.out.println("DIALOG " + (dialog() == null ? null : texts(dialog().getWindow().getDecorView())));
        System.out.println("HOUSE " + UserManager.getUserManager().getHouseEntity());
    }
}
