/*
 * Paged three-column grid of brands, each showing an image and a name, all loaded through
 * requestGetBrandList. Refresh resets page to 1, load-more advances it, and a failed load rolls it
 * back. A successful load replaces the list for page 1 and appends for later pages. Tapping a
 * brand opens WebActivity or BannerWebActivity depending on its skipType.
 */
package com.cynono.jtwx.ui.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gclibrary.base.BaseActivity;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.ui.activity.WebActivity;
import com.gclibrary.ui.rvlist.IOnRefreshListener;
import com.gclibrary.ui.rvlist.RefreshUtil;
import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.cynono.jtwx.Const;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.BrandEntity;
import com.cynono.jtwx.entity.PageEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 类   名：HomeMxppActivity
 * 功   能：品牌展示
 */
public class HomeMxppActivity extends BaseActivity {


    @BindView(R.id.jrv)
    JRecyclerView jrv;

    private CommonAdapter<BrandEntity> adapter;
    private List<BrandEntity> list = new ArrayList<>();
    private RefreshUtil refreshUtil;

    private int page = 1;
    private int pageSize = 10;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_mxpp;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("品牌展示");
    }

    @Override
    protected void initData() {
        initRv();
        // The first page is requested directly instead of through the refresh control, and page is
        // already 1 from its initializer. initRv must run first, because the callback uses
        // refreshUtil and adapter.
        requestGetBrandList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    private void initRv() {
        refreshUtil = new RefreshUtil(context, jrv);
        // Three cells per row.
        jrv.setGridLayout(3);

        refreshUtil.setOnRefreshListener(new IOnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestGetBrandList();
            }

            @Override
            public void onLoad() {
                // page advances before the request and is rolled back on failure.
                page++;
                requestGetBrandList();
            }
        });
        adapter = new CommonAdapter<BrandEntity>(context, R.layout.item_home_mxpp2, list) {
            @Override
            protected void convert(ViewHolder holder, final BrandEntity brandEntity, int position) {
                Const.loadImageNormal(brandEntity.sourUrl,(ImageView)holder.getView(R.id.iv),R.mipmap.photo_default);
                holder.setText(R.id.tv, brandEntity.name);

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // skipType 1 sends skipUrl to WebActivity as "WEB_URL", and 2 sends
                        // content to BannerWebActivity as "url". Other values leave the tap
                        // without effect.
                        if (brandEntity.skipType == 1) {
                            bundle.putString("WEB_URL", brandEntity.skipUrl);
                            launch(WebActivity.class, bundle);
                        }
                        if (brandEntity.skipType == 2) {
                            bundle.putString("url", brandEntity.content);
                            launch(BannerWebActivity.class, bundle);
                        }
                    }
                });
            }
        };
        jrv.setAdapter(adapter);
    }

    /**
     * 品牌列表
     */
    private void requestGetBrandList() {
        // The leading 1 and the page size of 10 are the same on every call, so only page changes
        // between requests.
        HttpHelperUser.getInstance().getBrandList(new ProgressSubscriber<>(context, refreshUtil, new IOnNextListener<Result<PageEntity<BrandEntity>>>() {
            @Override
            public void onNext(Result<PageEntity<BrandEntity>> pageEntityResult) {
                // A pull-to-refresh sets page to 1, so this drops every earlier page before adding
                // the new rows. Later pages append.
                if (page == 1)
                    list.clear();
                list.addAll(pageEntityResult.data.rows);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // Undoes the increment from onLoad so the failed page is asked for again. A failed
                // refresh keeps page at 1.
                if (page > 1) page--;
            }
        }), 1, page, pageSize);
    }
}
