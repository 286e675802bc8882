/*
 * Lists consumable items passed in as a JSON array under "jsonData" and lets the user delete or
 * confirm each one. initData parses the array into list, and initRv shows it in a JRecyclerView
 * with refresh and load-more turned off, so the list changes only through the two row actions.
 * Each row's buttons depend on two timestamps. With no outTime only delete shows; with outTime but
 * no confirmTime only confirm shows; with both, neither shows. Both actions ask for confirmation,
 * send the item id to the server and, on success, update list and redraw the adapter.
 */
package com.cynono.jtwx.ui.activity.mine;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.gclibrary.base.BaseActivity;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.ui.rvlist.RefreshUtil;
import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.gclibrary.util.Tools;
import com.gclibrary.view.customdialog.DialogMaker;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.ClApplyEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 耗材确认
 */
public class MineOrderHcqrActivity extends BaseActivity {


    private CommonAdapter<ClApplyEntity> adapter;
    /**
     * The adapter is built on this same list object, so later edits to it appear after
     * notifyDataSetChanged.
     */
    private List<ClApplyEntity> list = new ArrayList<>();
    @BindView(R.id.jrv)
    JRecyclerView jrv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_order_hcqr;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("耗材确认");
    }

    @Override
    protected void initData() {
        // The extras are not checked, so the intent must carry "jsonData".
        list.addAll(JSON.parseArray(getIntent().getExtras().getString("jsonData"), ClApplyEntity.class));
        initRv();
    }

    private void initRv() {
        RefreshUtil refreshUtil = new RefreshUtil(context, jrv);
        refreshUtil.enableRefresh(false);
        refreshUtil.enableLoad(false);
        refreshUtil.setDefaultDivider();
        adapter = new CommonAdapter<ClApplyEntity>(context, R.layout.item_mine_order_hcsl, list) {
            @Override
            protected void convert(ViewHolder holder, final ClApplyEntity o, final int position) {
                holder.setText(R.id.tv_tag1, o.consumableConfig1Name);
                holder.setText(R.id.tv_tag11, o.consumableConfig2Name);
                holder.setText(R.id.tv_tag2, o.consumableConfig3Name);
                holder.setText(R.id.tv_tag22, o.consumableConfig4Name);
                holder.setText(R.id.tv_tag3, "￥" + o.consumablePrice);
                // Quantity and unit are joined with no space; for example realityNum 2 and unit
                // "kg" show "2kg".
                holder.setText(R.id.tv_count, o.realityNum + o.consumableUnit);
                holder.setVisible(R.id.tv_ok, TextUtils.isEmpty(o.confirmTime) && !TextUtils.isEmpty(o.outTime));
                holder.setVisible(R.id.iv_del, TextUtils.isEmpty(o.outTime));

                Tools.setBgCircle(holder.getView(R.id.tv_ok), 13f, R.color.text_gray_F3F3F3);
                // position is captured when the row is bound. Choosing index 1 in the dialog sends
                // the delete for that position.
                holder.setOnClickListener(R.id.iv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAlertDialog("是否删除材料", new String[]{"否", "是"}, new DialogMaker.DialogCallBack() {
                            @Override
                            public void onButtonClicked(Dialog dialog, int pos, Object tag) {
                                if (pos == 1) {
                                    requestdelConsumable(position);
                                }
                            }

                            @Override
                            public void onCancelDialog(Dialog dialog, Object tag) {

                            }
                        });
                    }
                });
                holder.setOnClickListener(R.id.tv_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAlertDialog("是否确认领取材料", new String[]{"否", "是"}, new DialogMaker.DialogCallBack() {
                            @Override
                            public void onButtonClicked(Dialog dialog, int pos, Object tag) {
                                if (pos == 1) {
                                    requestconfirmConsumable(position);
                                }
                            }

                            @Override
                            public void onCancelDialog(Dialog dialog, Object tag) {

                            }
                        });
                    }
                });
            }
        };
        jrv.setAdapter(adapter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }


    /**
     * On success only the local item changes. confirmTime becomes non-empty, which hides its
     * confirm button on the next redraw, and nothing is reloaded from the server.
     */
    private void requestconfirmConsumable(final int pos) {
        HttpHelperUser.getInstance()
                .confirmConsumable(new ProgressSubscriber(context, new IOnNextListener<Result<String>>() {
                    @Override
                    public void onNext(Result<String> o) {
                        list.get(pos).confirmTime = "xxx";
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }), list.get(pos).id);
    }

    /**
     * On success the item at the given position is removed from list and the whole adapter is
     * redrawn. On error the list stays unchanged.
     */
    private void requestdelConsumable(final int pos) {
        HttpHelperUser.getInstance()
                .delConsumable(new ProgressSubscriber(context, new IOnNextListener<Result<String>>() {
                    @Override
                    public void onNext(Result<String> o) {
                        list.remove(pos);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }), list.get(pos).id);
    }


}
