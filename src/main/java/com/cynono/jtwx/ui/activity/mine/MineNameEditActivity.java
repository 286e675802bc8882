/*
 * Screen that only supplies its layout to the base activity; its view and data hooks do nothing.
 */
package com.cynono.jtwx.ui.activity.mine;

import com.gclibrary.base.BaseActivity;
import com.cynono.jtwx.R;

/**
 * 修改昵称
 */
public class MineNameEditActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_name_edit;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
