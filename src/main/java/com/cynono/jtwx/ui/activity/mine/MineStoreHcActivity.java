/*
 * Material picker for one store. It reads the int "id" from the launching Intent, loads that
 * store's consumables in a single request with no paging, and returns the tapped item to the
 * caller. Load-more is switched off, so each refresh replaces the whole list. A tapped row goes
 * back through setBundleBack under "storeClEntity" and the screen closes, unless its stock is 0,
 * in which case only a toast is shown.
 */
package com.cynono.jtwx.ui.activity.mine;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gclibrary.base.BaseActivity;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.ui.rvlist.IOnRefreshListener;
import com.gclibrary.ui.rvlist.RefreshUtil;
import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.gclibrary.util.ToastUtils;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.StoreClEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MineStoreHcActivity extends BaseActivity {

    @BindView(R.id.jrv)
    JRecyclerView jrv;

    private CommonAdapter<StoreClEntity> adapter;
    private List<StoreClEntity> list = new ArrayList<>();
    private RefreshUtil refreshUtil;
    private String name;
    /**
     * Store id passed to getStoreConsumableList; Bundle.getInt gives 0 when the extra is absent,
     * while an Intent with no extras makes initData throw.
     */
    private int id;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_store_hc;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("材料列表");
    }

    @Override
    protected void initData() {
        // Read before initRv and the first refresh so that the request already carries it.
        id = getIntent().getExtras().getInt("id");
        initRv();
        refreshUtil.showRcListRefresh2();
    }

    private void initRv() {
        refreshUtil = new RefreshUtil(context, jrv);
        // The request takes no page arguments, so load-more is turned off and onLoad below stays
        // empty.
        refreshUtil.enableLoad(false);
        refreshUtil.setOnRefreshListener(new IOnRefreshListener() {
            @Override
            public void onRefresh() {
                requestgetStoreConsumableList();
            }

            @Override
            public void onLoad() {

            }
        });
        refreshUtil.setDefaultDivider();

        adapter = new CommonAdapter<StoreClEntity>(context, R.layout.item_mine_order_hcsl, list) {
            @Override
            protected void convert(ViewHolder holder, StoreClEntity storeClEntity, int position) {
                // The four config names go in order to tv_tag1, tv_tag11, tv_tag2 and tv_tag22.
                holder.setText(R.id.tv_tag1, storeClEntity.jdwxConsumableVo.consumableConfig1Name);
                holder.setText(R.id.tv_tag11, storeClEntity.jdwxConsumableVo.consumableConfig2Name);
                holder.setText(R.id.tv_tag2, storeClEntity.jdwxConsumableVo.consumableConfig3Name);
                holder.setText(R.id.tv_tag22, storeClEntity.jdwxConsumableVo.consumableConfig4Name);
                holder.setText(R.id.tv_tag3, "￥"+storeClEntity.jdwxConsumableVo.price);
                // Stock and unit are joined with no space, e.g. stock 5 and unit "m" give "5m".
                holder.setText(R.id.tv_count, storeClEntity.stock+storeClEntity.jdwxConsumableVo.unit);
                // The delete icon in this row layout is hidden because this list is only used to
                // pick an item.
                holder.setVisible(R.id.iv_del, false);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An item whose stock is exactly 0 cannot be picked; any other stock value
                        // returns the item and closes the screen.
                        if (storeClEntity.stock==0){
                            ToastUtils.showShort(context, "无库存！");
                        }else{
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("storeClEntity", storeClEntity);
                            setBundleBack(bundle);
                            finish();
                        }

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

    private void requestgetStoreConsumableList() {
        HttpHelperUser.getInstance().getStoreConsumableList(new ProgressSubscriber<>(context, refreshUtil, new IOnNextListener<Result<List<StoreClEntity>>>() {
            @Override
            public void onNext(Result<List<StoreClEntity>> result) {
                // Every response replaces the list in full, in line with the disabled load-more.
                list.clear();
                list.addAll(result.data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {

            }
        }), name, id);
    }
}
