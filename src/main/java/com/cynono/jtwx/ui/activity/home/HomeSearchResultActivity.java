/*
 * Supplies only the activity_home_search_result layout; its view and data hooks are empty.
 */
package com.cynono.jtwx.ui.activity.home;

import com.gclibrary.base.BaseActivity;
import com.cynono.jtwx.R;

public class HomeSearchResultActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_search_result;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

}
