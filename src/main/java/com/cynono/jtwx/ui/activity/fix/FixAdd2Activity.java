/*
 * Shows the repair-request screen as two tabs, titled 预约 and 快修, each a FixAddFragment held in a
 * ViewPager with a PagerSlidingTabStrip. initData reads the category id, the starting tab and an
 * optional existing order from the intent extras. It then builds each fragment's arguments and the
 * pager, and starts two requests whose results are pushed into every fragment in the fragments
 * list. The page-change callbacks pass pager motion on to the tab strip so its indicator follows
 * swipes.
 */
package com.cynono.jtwx.ui.activity.fix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gclibrary.base.BaseActivity;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.ui.adapter.BaseViewPagerAdatper;
import com.gclibrary.util.ScrUtils;
import com.gclibrary.view.PagerSlidingTabStrip;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.AboutEntity;
import com.cynono.jtwx.entity.FixOrderEntity;
import com.cynono.jtwx.entity.FixProjectEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.cynono.jtwx.ui.fragment.fix.FixAddFragment;

import java.util.Arrays;
import java.util.List;

public class FixAdd2Activity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @BindView(R.id.tabs)
    PagerSlidingTabStrip tabs;
    @BindView(R.id.vp)
    ViewPager vp;

    /**
     * Titles and fragments are matched by index, and that index is also the "type" each fragment
     * receives, so 0 is 预约 and 1 is 快修. Both lists come from Arrays.asList and are fixed-size: set
     * works, but add or remove throws UnsupportedOperationException.
     */
    private List<String> titles = Arrays.asList("预约", "快修");
    private List<Fragment> fragments = Arrays.asList(new FixAddFragment(), new FixAddFragment());
    /**
     * id is the repair category sent to the project request and to each fragment; type chooses the
     * tab shown first.
     */
    private int type, id;
    private FixOrderEntity fixOrderEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fix_add2;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("报修");
    }

    @Override
    protected void initData() {
        // The launching intent must carry extras. A missing "id" reads as 0.
        id = getIntent().getExtras().getInt("id");

        // A missing "type" reads as 0 and opens the 预约 tab, as when FixTypeActivity launches this
        // screen with only an id. If the order extra is not a FixOrderEntity, the cast throws and
        // the order stays null, so no fragment gets an order argument.
        try {
            type = getIntent().getExtras().getInt("type");//快修/预约
            fixOrderEntity = (FixOrderEntity) getIntent().getExtras().getSerializable("fixOrderEntity");
        } catch (Exception e) {
            e.printStackTrace();
            fixOrderEntity = null;
        }

        intFragment();

        requestgetBasicConfig();
        requestgetClassifyProjectList();
    }


    private void intFragment() {
        for (int i = 0; i < fragments.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            bundle.putInt("id", id);
            // Every fragment receives the same id and order; only the type differs.
            if (fixOrderEntity != null) bundle.putSerializable("fixOrderEntity", fixOrderEntity);

            fragments.get(i).setArguments(bundle);
            // After a rotation or restore the pager shows the fragments that Android restored,
            // so those are the ones to refresh.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + i);
            if (restored != null) fragments.set(i, restored);
        }

        BaseViewPagerAdatper baseViewPagerAdatper = new BaseViewPagerAdatper(getSupportFragmentManager(), fragments, titles);
        vp.setAdapter(baseViewPagerAdatper);
        vp.setOnPageChangeListener(this);
        // With two pages, this keeps both fragments attached instead of tearing one down when it
        // is off-screen.
        vp.setOffscreenPageLimit(fragments.size());

        tabs.setViewPager(vp, titles);
        tabs.setIndicatorColorResource(R.color.title_bg);
        tabs.setCheckedTextColor(R.color.title_bg);
        tabs.setUnCheckedTextColor(R.color.text_gray_898989);
        tabs.setIndicatorHeight(ScrUtils.dpToPx(context, 3));
        tabs.setIndicatorMarginLeft(ScrUtils.Dp2Px(context, 80));
        tabs.setUnderlineHeight(0);
        tabs.setTextSize(ScrUtils.Dp2Px(context, 15), ScrUtils.Dp2Px(context, 13));

        // Runs after the listener is registered, so a change of page reaches the tab strip through
        // onPageSelected.
        vp.setCurrentItem(type);
    }

    /**
     * Each pager callback is passed unchanged to the tab strip so the indicator and checked tab
     * follow the pager.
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
        // ButterKnife.bind fills the @BindView fields from the inflated layout; tabs and vp stay
        // null until it has run.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    /**
     * 快修基础配置
     */
    private void requestgetBasicConfig() {
        // content is parsed as a double and given to every fragment as the price.
        // Double.parseDouble throws NumberFormatException for non-numeric text and
        // NullPointerException for null. The trailing 9 is passed to getBasicConfig as it stands.
        HttpHelperUser.getInstance().getBasicConfig(new ProgressSubscriber<Result<AboutEntity>>(context, false, new IOnNextListener<Result<AboutEntity>>() {
            @Override
            public void onNext(Result<AboutEntity> result) {
                // The cast holds only while every entry in fragments is a FixAddFragment,
                // including any swapped in from the fragment manager.
                for (Fragment fragment : fragments) {
                    ((FixAddFragment) fragment).refreshPriceData(Double.parseDouble(result.data.content));
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        }), 9);
    }

    /**
     * 根据分类获取项目
     */
    private void requestgetClassifyProjectList() {
        // Loads the projects for category id and hands the same list to every fragment.
        HttpHelperUser.getInstance().getClassifyProjectList(new ProgressSubscriber<Result<List<FixProjectEntity>>>(context, false, new IOnNextListener<Result<List<FixProjectEntity>>>() {
            @Override
            public void onNext(Result<List<FixProjectEntity>> result) {
                for (Fragment fragment : fragments) {
                    ((FixAddFragment) fragment).refreshProjectData(result.data);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        }), id);
    }
}
