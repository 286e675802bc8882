/*
 * Supplies the activity_mine_order_des layout to BaseActivity and leaves both setup hooks empty,
 * adding no behavior of its own.
 */
package com.cynono.jtwx.ui.activity.mine;

import com.gclibrary.base.BaseActivity;
import com.cynono.jtwx.R;

public class MineOrderDesActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_order_des;
    }




    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
