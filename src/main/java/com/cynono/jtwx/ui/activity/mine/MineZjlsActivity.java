/*
 * Shows a two-tab "资金流水" screen: a ViewPager holding the commission-record and withdrawal-record
 * fragments, under a PagerSlidingTabStrip. The base activity's hooks supply the layout, set the
 * title, and call intFragment through initData. intFragment builds the adapter from the paired
 * titles and fragments lists, then ties the tab strip to the pager. The activity listens to the
 * pager itself and forwards every page event to the strip. intFragment uses the bound tabs and vp
 * fields, so ButterKnife.bind must already have filled them.
 */
package com.cynono.jtwx.ui.activity.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gclibrary.base.BaseActivity;
import com.gclibrary.ui.adapter.BaseViewPagerAdatper;
import com.gclibrary.util.ScrUtils;
import com.gclibrary.view.PagerSlidingTabStrip;
import com.cynono.jtwx.R;
import com.cynono.jtwx.ui.fragment.mine.MineZjlsTcjlFragment;
import com.cynono.jtwx.ui.fragment.mine.MineZjlsTxjlFragment;

import java.util.Arrays;
import java.util.List;

/**
 * "资金流水"
 */
public class MineZjlsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.tabs)
    PagerSlidingTabStrip tabs;
    @BindView(R.id.vp)
    ViewPager vp;

    /**
     * Titles and fragments are matched by index, so both fixed-size lists must stay the same
     * length and in the same order.
     */
    private List<String> titles = Arrays.asList("提成记录", "提现记录");
    private List<Fragment> fragments = Arrays.asList(new MineZjlsTcjlFragment(), new MineZjlsTxjlFragment());

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_zjls;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("资金流水");
    }

    @Override
    protected void initData() {
        intFragment();
    }

    private void intFragment() {
        BaseViewPagerAdatper baseViewPagerAdatper = new BaseViewPagerAdatper(getSupportFragmentManager(), fragments, titles);
        vp.setAdapter(baseViewPagerAdatper);

        // Registering this activity makes the three callbacks below receive pager events, and each
        // relays them to tabs.
        vp.setOnPageChangeListener(this);
        // The limit equals the page count (2), so both fragments stay alive when the user switches
        // tabs.
        vp.setOffscreenPageLimit(fragments.size());

        tabs.setViewPager(vp, titles);
        tabs.setIndicatorColorResource(R.color.title_bg);
        tabs.setCheckedTextColor(R.color.title_bg);
        tabs.setUnCheckedTextColor(R.color.text_gray_898989);

        // Pixel sizes are converted from dp so the indicator and text scale with screen density.
        tabs.setIndicatorHeight(ScrUtils.dpToPx(context, 3));
        tabs.setIndicatorMarginLeft(ScrUtils.Dp2Px(context, 70));
        tabs.setUnderlineHeight(0);
        tabs.setTextSize(ScrUtils.Dp2Px(context, 15));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        tabs.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabs.onPageScrollStateChanged(state);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }
}
