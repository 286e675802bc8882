package com.cynono.jtwx;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynono.jtwx.ui.activity.MainActivity;
import com.cynono.jtwx.ui.activity.home.HomeSearchActivity;
import com.cynono.jtwx.ui.activity.home.HomeShopActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 福利商城：搜索、购物车、收货地址、下单支付、福利订单（J13-J19）。
 */
public class ShopJobsTest extends JobCase {

    @Test
    public void searchGoods() {
        MainActivity main = login("13900000011");
        find(main.getWindow().getDecorView(), "搜索商品").performClick();
        idle();
        HomeSearchActivity search = next(main, HomeSearchActivity.class);
        System.out.println("SEARCH " + screen(search));
        click(search, R.id.tv_search);
        assertEquals("搜索内容不能为空！", toast());
        type(search, R.id.et_search, "洗");
        click(search, R.id.tv_search);
        HomeShopActivity shop = next(search, HomeShopActivity.class);
        System.out.println("SHOP " + screen(shop));
    }

    /** 显示这段文字的列表行 */
    private static View row(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }
}
