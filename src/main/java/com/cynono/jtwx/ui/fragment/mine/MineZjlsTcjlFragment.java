/*
 * Shows commission income records as a paged, pull-to-refresh list under a horizontal row of type
 * chips. Tapping a chip stores its index in selectType, redraws every chip and starts a refresh.
 * That makes requestgetBalanceLogList fetch page 1 with the new filter. The refresh listener sets
 * page before each request, and the callback clears or extends the shared list that the adapter
 * renders. The callback also steps page back after a failed load.
 */
package com.cynono.jtwx.ui.fragment.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.gclibrary.util.Tools;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.PageEntity;
import com.cynono.jtwx.entity.TcjlEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 佣金流水——提成记录
 */
public class MineZjlsTcjlFragment extends BaseFragment {

    @BindView(R.id.rv_type)
    RecyclerView rvType;
    @BindView(R.id.jrv)
    JRecyclerView jrv;
    /**
     * Each label's index is the income type code sent to the server, so the order of the adds
     * below must match those codes.
     */
    private List<String> lType = new ArrayList<>();
    private CommonAdapter<String> typeAdapter;
    private RefreshUtil refreshUtil;
    private CommonAdapter<TcjlEntity> adapter;
    private List<TcjlEntity> list = new ArrayList<>();
    /**
     * selectType is the chosen chip's index; it starts at 0, so "全部" is selected on the first
     * load.
     */
    private int selectType, page = 1, pageSize = 10;//	收益类型：0-全部，1-推广分润，2-工人分润，3-工单分润

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine_zjls_tcjl;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        initTypeRv();
        initRv();
        // initRv must run before this line because it creates refreshUtil.
        refreshUtil.showRcListRefresh2();
    }

    private void initTypeRv() {
        rvType.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        lType.add("全部");
        lType.add("推广分润");
        lType.add("工人分润");
        lType.add("工单分润");
        typeAdapter = new CommonAdapter<String>(context, R.layout.item_mine_zjls_tcjl_type, lType) {
            @Override
            protected void convert(ViewHolder holder, String s, final int position) {
                holder.setText(R.id.tv, s);
                // Every chip is redrawn on each notify, so the else branch also resets a chip that
                // was selected before to the gray outlined style.
                if (selectType == position) {
                    holder.setBackgroundRes(R.id.tv, R.drawable.tv_ok_bg);
                    holder.setTextColorRes(R.id.tv, R.color.white);
                } else {
                    Tools.setBgCircleBox(holder.getView(R.id.tv), 13, 0.5f, R.color.text_gray_E3E3E3, R.color.white);
                    holder.setTextColorRes(R.id.tv, R.color.text_gray_898989);
                }
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the chip index captured at bind time. The full notify
                        // restyles both the old and the new chip, then the records reload from
                        // page 1 with the new filter.
                        selectType = position;
                        typeAdapter.notifyDataSetChanged();
                        refreshUtil.showRcListRefresh2();
                    }
                });
            }
        };
        rvType.setAdapter(typeAdapter);
    }

    private void initRv() {
        refreshUtil = new RefreshUtil(context, jrv);
        refreshUtil.setOnRefreshListener(new IOnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1, so the callback drops the old rows.
                page = 1;
                requestgetBalanceLogList();
            }

            @Override
            public void onLoad() {
                // page is raised before the request, and onError lowers it again, so a failed
                // load-more retries the same page.
                page++;
                requestgetBalanceLogList();
            }
        });
        refreshUtil.setHDivider(12, R.color.bg);
        adapter = new CommonAdapter<TcjlEntity>(context, R.layout.item_mine_zjls_tcjl, list) {
            @Override
            protected void convert(ViewHolder holder, TcjlEntity tcjlEntity, int position) {
                holder.setText(R.id.tv_no, tcjlEntity.orderNo);
                // Amounts are shown with a leading "+".
                holder.setText(R.id.tv_price, "+" + tcjlEntity.amount);
                holder.setText(R.id.tv_type, tcjlEntity.remark);
                holder.setText(R.id.tv_time, tcjlEntity.createTime);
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
     * 佣金流水-提成记录
     */
    private void requestgetBalanceLogList() {
        // Here the type filter comes before page and pageSize. selectType 0 sends null for all
        // types; otherwise the chip index itself is sent, so "工人分润" sends 2.
        HttpHelperUser.getInstance().getBalanceLogList(new ProgressSubscriber<>(context, refreshUtil, new IOnNextListener<Result<PageEntity<TcjlEntity>>>() {
            @Override
            public void onNext(Result<PageEntity<TcjlEntity>> result) {
                // Page 1 replaces the rows and later pages append.
                if (page == 1)
                    list.clear();
                list.addAll(result.data.rows);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                if (page > 1) page--;
            }
        }), selectType == 0 ? null : selectType, page, pageSize);
    }

}
