/*
 * Shows a paged list of sign-in records fetched by workUserSignInList. RefreshUtil drives the
 * list: a refresh resets page to 1, a load-more advances it, and both call the same request
 * method. The response handler clears the shared list only for page 1, then appends the rows and
 * redraws, while onError steps page back after a failed load-more.
 */
package com.cynono.jtwx.ui.activity.mine;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gclibrary.base.BaseActivity;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.ui.rvlist.IOnRefreshListener;
import com.gclibrary.ui.rvlist.RefreshUtil;
import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.FixOrderEntity;
import com.cynono.jtwx.entity.PageEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MineSgqdActivity extends BaseActivity {

    @BindView(R.id.jrv)
    JRecyclerView jrv;

    private CommonAdapter<FixOrderEntity> adapter;
    /**
     * Backing store handed to the adapter; the adapter reads it directly, so changes appear only
     * after notifyDataSetChanged.
     */
    private List<FixOrderEntity> list = new ArrayList<>();
    private RefreshUtil refreshUtil;
    /**
     * 1-based page number sent with each request alongside pageSize.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_sgqd;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("施工签到记录");
    }

    @Override
    protected void initData() {
        initRv();
        // Must follow initRv, because refreshUtil is only created there and would still be null
        // before it.
        refreshUtil.showRcListRefresh2();
    }

    private void initRv() {
        refreshUtil = new RefreshUtil(context, jrv);
        refreshUtil.setOnRefreshListener(new IOnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                reqeustWorkUserSignInList();
            }

            @Override
            public void onLoad() {
                // page is raised before the request and lowered again if the request fails, so a
                // failed load is retried with the same page next time.
                page++;
                reqeustWorkUserSignInList();
            }
        });
        refreshUtil.setHDivider(12, R.color.bg);

        adapter = new CommonAdapter<FixOrderEntity>(context, R.layout.item_mine_sggd, list) {
            @Override
            protected void convert(ViewHolder holder, FixOrderEntity fixOrderEntity, int position) {
                // Each row shows order number, address, classification name and sign-in time
                // exactly as the entity holds them, with no formatting.
                holder.setText(R.id.tv_no, fixOrderEntity.orderNo);
                holder.setText(R.id.tv_addr, fixOrderEntity.areaAddr);
                holder.setText(R.id.tv_type, fixOrderEntity.classifyName);
                holder.setText(R.id.tv_time, fixOrderEntity.signInTime);
            }
        };
        jrv.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    private void reqeustWorkUserSignInList() {
        HttpHelperUser.getInstance().workUserSignInList(new ProgressSubscriber<>(context, refreshUtil, new IOnNextListener<Result<PageEntity<FixOrderEntity>>>() {
            @Override
            public void onNext(Result<PageEntity<FixOrderEntity>> result) {
                // Page 1 replaces the list and later pages append; after pages 1 to 3 have loaded,
                // a refresh drops all those rows and keeps only the new first page.
                if (page == 1) list.clear();
                list.addAll(result.data.rows);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // A failed refresh leaves page at 1; only a failed later page is stepped back.
                if (page > 1) page--;
            }
        }), page, pageSize);
    }
}
