/*
 * Shows the user's orders as three swipeable tabs. Three MineOrderFlFragment instances each get a
 * "type" argument equal to their index, so indexes 0, 1 and 2 line up with the three titles. A
 * ViewPager holds the fragments and a PagerSlidingTabStrip draws the tab headers. The activity
 * registers itself as the pager's page-change listener and forwards each callback to the strip.
 * Views are bound in onCreate after super.onCreate, and initData builds the pager.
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
import com.cynono.jtwx.ui.fragment.mine.MineOrderFlFragment;

import java.util.Arrays;
import java.util.List;

public class MineOrderFlActivity extends BaseActivity implements ViewPager.OnPageChangeListener {


    /**
     * Tab titles. Their order must match the fragment list, since fragment i gets type i and sits
     * under title i.
     */
    private List<String> titles = Arrays.asList("全部", "待支付", "已支付");
    private List<Fragment> fragments = Arrays.asList(new MineOrderFlFragment(), new MineOrderFlFragment(), new MineOrderFlFragment());
    @BindView(R.id.vp)
    ViewPager vp;
    @BindView(R.id.tabs)
    PagerSlidingTabStrip tabs;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_order_fl;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("福利订单");
    }

    @Override
    protected void initData() {
        intFragment();
    }

    private void intFragment() {

        // Arguments are set before the adapter is attached, so each fragment already has its type
        // when the pager adds it.
        for (int i = 0; i < fragments.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            fragments.get(i).setArguments(bundle);
        }

        BaseViewPagerAdatper baseViewPagerAdatper = new BaseViewPagerAdatper(getSupportFragmentManager(), fragments, titles);
        vp.setAdapter(baseViewPagerAdatper);
        vp.setOnPageChangeListener(this);
        // A limit equal to the page count (3) keeps every tab's fragment alive, so switching tabs
        // does not rebuild them.
        vp.setOffscreenPageLimit(fragments.size());

        tabs.setViewPager(vp, titles);
        tabs.setIndicatorColorResource(R.color.title_bg);//设置底部指示器颜色
        tabs.setCheckedTextColor(R.color.text_gray_202020);//设置 选中tab 字体颜色
        tabs.setUnCheckedTextColor(R.color.text_gray_898989);//未选中tab 字体颜色
        tabs.setIndicatorHeight(ScrUtils.dpToPx(context, 3));//底部指示器的高度（px）
        tabs.setIndicatorMarginLeft(ScrUtils.Dp2Px(context, 50));//底部指示器 左边距（px）
        tabs.setUnderlineHeight(0);
        // Passes two text sizes, 15 dp and 13 dp, each converted to pixels first.
        tabs.setTextSize(ScrUtils.Dp2Px(context, 15), ScrUtils.Dp2Px(context, 13));
    }

    /**
     * Each pager callback is passed unchanged to the strip. The activity, not the strip, is the
     * registered listener, so without these calls the indicator would not follow swipes.
     */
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
