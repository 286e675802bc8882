/*
 * Shows the user's cash withdrawal records as a paged, pull-to-refresh list with no filter.
 * initData builds the list and starts a refresh. The refresh listener sets page and calls
 * requestGetCashOutLogList. Its callback clears the shared list on page 1 or appends to it, then
 * notifies the adapter, and steps page back after a failed load-more.
 */
package com.cynono.jtwx.ui.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gclibrary.base.BaseFragment;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.ui.rvlist.IOnRefreshListener;
import com.gclibrary.ui.rvlist.RefreshUtil;
import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.CashEntity;
import com.cynono.jtwx.entity.PageEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的-流水-提现记录
 */
public class MineZjlsTxjlFragment extends BaseFragment {

    @BindView(R.id.jrv)
    JRecyclerView jrv;
    private RefreshUtil refreshUtil;
    private CommonAdapter<CashEntity> adapter;
    private List<CashEntity> list = new ArrayList<>();
    /**
     * page is the next page to request, starting at 1; pageSize is fixed at 10 rows.
     */
    private int page = 1, pageSize = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine_zjls_txjl;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        initRv();
        // initRv creates refreshUtil, so it has to run before this call.
        refreshUtil.showRcListRefresh2();
    }

    private void initRv() {
        refreshUtil = new RefreshUtil(context, jrv);
        refreshUtil.setOnRefreshListener(new IOnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestGetCashOutLogList();
            }

            @Override
            public void onLoad() {
                page++;
                requestGetCashOutLogList();
            }
        });
        refreshUtil.setHDivider(12, R.color.bg);
        adapter = new CommonAdapter<CashEntity>(context, R.layout.item_mine_zjls_txjl, list) {
            @Override
            protected void convert(ViewHolder holder, CashEntity cashEntity, int position) {
                holder.setText(R.id.tv_jsje, "" + cashEntity.amount);
                // The same amount fills both fields; this one gets a leading "-".
                holder.setText(R.id.tv_price, "-" + cashEntity.amount);
                holder.setText(R.id.tv_sqsj, cashEntity.createTime);
                // Status 1 records show "-" in the processed time field; every other status shows
                // updateTime.
                holder.setText(R.id.tv_time, cashEntity.status == 1 ? "-" : cashEntity.updateTime);
                // The status text and its color both come from the entity, so they change
                // together.
                holder.setText(R.id.tv_status, cashEntity.getStatusStr());
                holder.setTextColorRes(R.id.tv_status, cashEntity.getStatusColor());
            }
        };
        jrv.setAdapter(adapter);
    }

    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * 提现记录
     */
    private void requestGetCashOutLogList() {
        // Fetches page number page with 10 rows; the last argument is null on every call.
        HttpHelperUser.getInstance().getCashOutLogList(new ProgressSubscriber<>(context, refreshUtil, new IOnNextListener<Result<PageEntity<CashEntity>>>() {
            @Override
            public void onNext(Result<PageEntity<CashEntity>> result) {
                // Page 1 replaces the rows; later pages append.
                if (page == 1)
                    list.clear();
                list.addAll(result.data.rows);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // Steps page back so the next load-more retries the same page; page 1 never
                // changes here.
                if (page > 1) page--;
            }
        }), page, pageSize, null);
    }
}
