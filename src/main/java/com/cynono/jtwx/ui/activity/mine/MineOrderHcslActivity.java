/*
 * Lets a user build and submit consumable requests for one order, and shows running totals. The
 * user picks a store (request code 100), then a material from that store (101), and enters a
 * quantity capped at the material's stock. The entry is then added to `list`. Submitting turns
 * `list` into `ClApplyEntity` records, sends them, empties `list` and reloads the submitted
 * records. The submitted records are also reloaded on every resume into `oldClApplyEntities`,
 * which the "详情" title button passes on as JSON. `setPriceTotal` merges both lists into the price
 * summary and runs after every change to either one.
 */
package com.cynono.jtwx.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.gclibrary.base.BaseActivity;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.ui.rvlist.RefreshUtil;
import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.gclibrary.util.SDUtils;
import com.gclibrary.util.ToastUtils;
import com.gclibrary.util.Tools;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.ClApplyEntity;
import com.cynono.jtwx.entity.StoreClEntity;
import com.cynono.jtwx.entity.StoreEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.cynono.jtwx.ui.dialog.InputDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MineOrderHcslActivity extends BaseActivity {

    @BindView(R.id.jrv)
    JRecyclerView jrv;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_ok)
    TextView tvOk;
    @BindView(R.id.ll_store)
    LinearLayout llStore;
    @BindView(R.id.tv_store)
    TextView tvStore;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;

    /**
     * Pending, unsubmitted materials; the adapter is built on this same instance, so each change
     * here is followed by notifyDataSetChanged and setPriceTotal.
     */
    private List<StoreClEntity> list = new ArrayList<>();
    private CommonAdapter<StoreClEntity> adapter;
    private StoreEntity storeEntity;//选中的店铺
    private StoreClEntity storeClEntity;//选中的材料
    /**
     * Request body for applyConsumable, rebuilt from `list` on each submit.
     */
    private List<ClApplyEntity> clApplyEntities = new ArrayList<>();
    /**
     * Replaced in full on each successful load; its size decides whether the details screen opens.
     */
    private List<ClApplyEntity> oldClApplyEntities = new ArrayList<>();//旧的申领数据
    /**
     * Amounts in yuan, zeroed and recomputed from scratch by setPriceTotal each time, never
     * updated incrementally.
     */
    private double totalPrice, wckPrice, wqrPrice, yqrPrice, wtjPrice;
    /**
     * Order id taken from the launching intent; sent with every application record and with the
     * list request.
     */
    private int id;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_order_hcsl;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("耗材申领");
        baseTitle.setTvRight("详情");
        baseTitle.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Details open only once at least one submitted record has loaded; the pending
                // `list` is not passed along.
                if (oldClApplyEntities.size() == 0) {
                    ToastUtils.showShort(context, "无耗材申请记录!");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                // Records travel as a fastjson string together with the order id rather than as a
                // Serializable list.
                bundle.putString("jsonData", JSON.toJSONString(oldClApplyEntities));
                launch(MineOrderHcqrActivity.class, bundle);
            }
        });
    }

    @Override
    protected void initData() {
        // Expects the launcher to supply an extras bundle; getInt yields 0 when the "id" key is
        // absent.
        id = getIntent().getExtras().getInt("id");
        initRv();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the totals after returning from the details screen
        // or either picker.
        requestgetOrderApplyConsumableList();
    }

    private void initRv() {
        RefreshUtil refreshUtil = new RefreshUtil(context, jrv);
        // Pull-to-refresh and load-more are off because rows are added locally, not fetched in
        // pages.
        refreshUtil.enableRefresh(false);
        refreshUtil.enableLoad(false);
        refreshUtil.setDefaultDivider();
        adapter = new CommonAdapter<StoreClEntity>(context, R.layout.item_mine_order_hcsl, list) {
            @Override
            protected void convert(ViewHolder holder, final StoreClEntity storeClEntity, final int position) {
                holder.setText(R.id.tv_tag1, storeClEntity.jdwxConsumableVo.consumableConfig1Name);
                holder.setText(R.id.tv_tag11, storeClEntity.jdwxConsumableVo.consumableConfig2Name);
                holder.setText(R.id.tv_tag2, storeClEntity.jdwxConsumableVo.consumableConfig3Name);
                holder.setText(R.id.tv_tag22, storeClEntity.jdwxConsumableVo.consumableConfig4Name);
                holder.setText(R.id.tv_tag3, "￥" + storeClEntity.jdwxConsumableVo.price);
                // Count and unit are joined without a space, e.g. count 3 with unit "box" shows
                // "3box".
                holder.setText(R.id.tv_count, storeClEntity.count + storeClEntity.jdwxConsumableVo.unit);
                Tools.setBgCircleBox(holder.getView(R.id.tv_count), 3, 0.5f, R.color.text_gray_E3E3E3, R.color.white);

                holder.setOnClickListener(R.id.iv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the row and recomputes the totals so its amount leaves the 未提交
                        // figure; the full rebind after notifyDataSetChanged gives every remaining
                        // row a fresh position.
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                        setPriceTotal();
                    }
                });
                holder.setOnClickListener(R.id.tv_count, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Prefills the current count and writes the new one into the same object
                        // held in `list`, so no list update is needed besides the redraw.
                        new InputDialog().initDialog(context, "数量填写", storeClEntity.count + "", "请选择数量", true, new InputDialog.OnClickListener() {
                            @Override
                            public void onClick(String count) {
                                storeClEntity.count = Integer.parseInt(count);
                                // Clamps to stock, e.g. entering 12 with stock 8 stores 8.
                                if (storeClEntity.count > storeClEntity.stock) storeClEntity.count = storeClEntity.stock;
                                adapter.notifyDataSetChanged();
                                setPriceTotal();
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

    @OnClick({R.id.ll_store, R.id.ll_search, R.id.tv_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_store:
                // Request code 100 returns the chosen store and 101 returns the chosen material;
                // both are read in onActivityResult.
                launchResult(MineStoreActivity.class, 100);
                break;
            case R.id.ll_search:
                // The material picker is given the selected store's id, so a store must be chosen
                // first.
                if (storeEntity == null) {
                    ToastUtils.showShort(context, "请先选择店铺!");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("id", storeEntity.id);
                launchResult(MineStoreHcActivity.class, 101, bundle);
                break;
            case R.id.tv_ok:
                requestapplyConsumable();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that returns without RESULT_OK leaves the current store and list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // Only storeEntity changes here; entries already in `list` keep the storeId
                    // stamped when they were added.
                    storeEntity = (StoreEntity) data.getExtras().getSerializable("storeEntity");
                    tvStore.setText(storeEntity.name);
                    break;
                case 101:
                    storeClEntity = (StoreClEntity) data.getExtras().getSerializable("storeClEntity");
                    // Stamps the current store on the material now, so a later store change does
                    // not alter where this entry is requested from.
                    storeClEntity.storeId = storeEntity.id;
                    // The quantity dialog starts at "1", and the material is added to `list` only
                    // inside its callback.
                    new InputDialog().initDialog(context, "数量填写", "1", "请选择数量", true, new InputDialog.OnClickListener() {
                        @Override
                        public void onClick(String count) {
                            storeClEntity.count = Integer.parseInt(count);
                            if (storeClEntity.count > storeClEntity.stock) storeClEntity.count = storeClEntity.stock;
                            // Both branches leave the new entry at index 0, so the latest pick
                            // shows on top; picking the same material again adds a second row
                            // rather than merging.
                            if (list.size() == 0) list.add(storeClEntity);
                            else list.add(0, storeClEntity);
                            adapter.notifyDataSetChanged();
                            setPriceTotal();
                        }
                    });
                    break;
            }
        }
    }

    private void requestapplyConsumable() {
        // Both checks stop the request before anything is sent.
        if (storeEntity == null) {
            ToastUtils.showShort(context, "请先选择店铺!");
            return;
        }
        if (list.size() == 0) {
            ToastUtils.showShort(context, "请先选择材料!");
            return;
        }
        // Cleared first so that a repeated submit does not resend entries from an earlier one.
        clApplyEntities.clear();
        for (StoreClEntity storeClEntity : list) {
            ClApplyEntity clApplyEntity = new ClApplyEntity();
            // Every entry carries this order id and the id of the store the material was chosen
            // from, even if the store was changed afterwards.
            clApplyEntity.orderId = id;
            clApplyEntity.applyNum = storeClEntity.count;
            clApplyEntity.consumableId = storeClEntity.jdwxConsumableVo.id;
            clApplyEntity.consumableName = storeClEntity.jdwxConsumableVo.name;
            clApplyEntity.storeId = storeClEntity.storeId;
            clApplyEntities.add(clApplyEntity);
        }
        HttpHelperUser.getInstance().applyConsumable(new ProgressSubscriber<>(context, new IOnNextListener<Result<String>>() {

            @Override
            public void onNext(Result<String> result) {
                ToastUtils.showShort(context, "申请成功！");
                // On success the pending rows are dropped; the reload's onNext then recomputes
                // totals, moving their amounts out of 未提交 into the other groups.
                list.clear();
                adapter.notifyDataSetChanged();
                requestgetOrderApplyConsumableList();
            }

            @Override
            public void onError(Throwable e) {

            }
        }), clApplyEntities);
    }

    private void requestgetOrderApplyConsumableList() {
        // Fetches all application records for this order; the second filter argument is passed as
        // null.
        HttpHelperUser.getInstance().getOrderApplyConsumableList(new ProgressSubscriber<>(context, false, new IOnNextListener<Result<List<ClApplyEntity>>>() {

            @Override
            public void onNext(Result<List<ClApplyEntity>> result) {
                oldClApplyEntities.clear();
                // Replaces the old records with the server's list and recomputes the totals with
                // the current pending list.
                oldClApplyEntities.addAll(result.data);
                setPriceTotal();
            }

            @Override
            public void onError(Throwable e) {

            }
        }), id, null);
    }

    /**
     * Each submitted record is counted in exactly one group. With no outTime it goes to wckPrice.
     * With outTime but no confirmTime it goes to wqrPrice. Any record with a confirmTime goes to
     * yqrPrice. Example: applyNum 2 at consumablePrice 15.5, with outTime set and confirmTime
     * empty, adds 31.0 to wqrPrice.
     */
    private void setPriceTotal() {
        totalPrice = 0d;
        wckPrice = 0d;
        wqrPrice = 0d;
        yqrPrice = 0d;
        wtjPrice = 0d;
        for (ClApplyEntity clApplyEntity : oldClApplyEntities) {
            if (TextUtils.isEmpty(clApplyEntity.outTime))
                wckPrice += clApplyEntity.applyNum * clApplyEntity.consumablePrice;//未出库
            if (!TextUtils.isEmpty(clApplyEntity.outTime) && TextUtils.isEmpty(clApplyEntity.confirmTime))
                wqrPrice += clApplyEntity.applyNum * clApplyEntity.consumablePrice;//未确认
            if (!TextUtils.isEmpty(clApplyEntity.confirmTime))
                yqrPrice += clApplyEntity.applyNum * clApplyEntity.consumablePrice;//已确认
        }
        // Each group is rounded to 2 places with SDUtils.doubleTo before summing, and the total is
        // rounded again.
        wckPrice = SDUtils.doubleTo(wckPrice, 2);
        wqrPrice = SDUtils.doubleTo(wqrPrice, 2);
        yqrPrice = SDUtils.doubleTo(yqrPrice, 2);
        for (StoreClEntity storeClEntity : list) {
            // Pending amounts use the catalogue price and the entered count, since unsubmitted
            // rows have no ClApplyEntity yet.
            wtjPrice += storeClEntity.count * storeClEntity.jdwxConsumableVo.price;//未提交
        }
        wtjPrice = SDUtils.doubleTo(wtjPrice, 2);//未提交
        totalPrice = SDUtils.doubleTo(wckPrice + wqrPrice + yqrPrice + wtjPrice, 2);
        setPriceTag();
    }

    private void setPriceTag() {
        // The keyword array holds exactly the five amount substrings that appear in the sentence
        // so they can be coloured red; the total and confirmed amounts go on the first line and
        // the other three on the second.
        tvPrice.setText(Tools.setKeyWordColor(context, R.color.red, new String[]{"￥" + totalPrice + "元", "￥" + yqrPrice + "元", "￥" + wckPrice + "元", "￥" + wqrPrice + "元", "￥" + wtjPrice + "元"}, "总　共：￥" + totalPrice + "元，已确认：￥" + yqrPrice + "元\n未出库：￥" + wckPrice + "元，未确认：￥" + wqrPrice + "元，未提交：￥" + wtjPrice + "元").getSpannableString());
    }
}
