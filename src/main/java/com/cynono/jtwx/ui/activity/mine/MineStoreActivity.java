/*
 * Store picker that loads nearby stores page by page, lets the user highlight one and returns it
 * to the caller. Refresh resets page and load-more advances it; onNext clears the list on page 1
 * and appends otherwise, and onError steps page back. selectPos is shared: the adapter highlights
 * that row and changes it on tap, and the confirm button sends list.get(selectPos) back through
 * setBundleBack under "storeEntity" before closing.
 */
package com.cynono.jtwx.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gclibrary.SpUtils;
import com.gclibrary.base.BaseActivity;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.ui.rvlist.IOnRefreshListener;
import com.gclibrary.ui.rvlist.RefreshUtil;
import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.gclibrary.util.Tools;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.PageEntity;
import com.cynono.jtwx.entity.StoreEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.cynono.jtwx.location.SortManager;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MineStoreActivity extends BaseActivity {

    @BindView(R.id.jrv)
    JRecyclerView jrv;
    @BindView(R.id.tv_ok)
    TextView tvOk;

    private CommonAdapter<StoreEntity> adapter;
    private List<StoreEntity> list = new ArrayList<>();
    private RefreshUtil refreshUtil;
    private int page = 1;
    private int pageSize = 10;
    /**
     * Index into list of the highlighted store; it starts at 0, so the first row is selected until
     * the user taps another.
     */
    private int selectPos;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_store;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("选择门店");
    }

    @Override
    protected void initData() {
        initRv();
        refreshUtil.showRcListRefresh2();
    }

    private void initRv() {
        refreshUtil = new RefreshUtil(context, jrv);
        refreshUtil.setOnRefreshListener(new IOnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestGetNearbyStoreList();
            }

            @Override
            public void onLoad() {
                page++;
                requestGetNearbyStoreList();
            }
        });
        refreshUtil.setHDivider(12, R.color.bg);

        adapter = new CommonAdapter<StoreEntity>(context, R.layout.item_mine_store, list) {
            @Override
            protected void convert(ViewHolder holder, StoreEntity storeEntity, int position) {
                holder.setText(R.id.tv_name, storeEntity.name);
                // The distance text is built on every bind from the location saved in SpUtils and
                // the store's coordinates, with a new SortManager made for each row on each
                // redraw.
                holder.setText(R.id.tv_tel, storeEntity.phone+"　　距离："+new SortManager(SpUtils.getInstance().getLat(), SpUtils.getInstance().getLog(), storeEntity.latitude, storeEntity.longitude).getDistance2());
                holder.setText(R.id.tv_addr, storeEntity.addr);
                // The selected row gets a bordered yellow-edged background and the other rows a
                // plain white one; both branches set it because row views are reused.
                if (selectPos == position)
                    Tools.setBgCircleBox(holder.getView(R.id.ll_bg), 6, 1, R.color.text_yellow_FECD04, R.color.white);
                else Tools.setBgCircle(holder.getView(R.id.ll_bg), 6, R.color.white);
                holder.setImageResource(R.id.iv_select, selectPos == position ? R.mipmap.choose_yes : R.mipmap.choose_no);
                // The listener is set again on every bind so it captures the row's current
                // position.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPos = position;
                        // A full redraw is needed because both the previously selected row and the
                        // new one change their look.
                        adapter.notifyDataSetChanged();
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

    @OnClick(R.id.tv_ok)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                // Nothing is returned while the list is empty or selectPos is past its end; a
                // refresh that returns fewer rows does not reset selectPos.
                if (selectPos >= list.size()) return;
                Bundle bundle = new Bundle();
                // The store travels in the Bundle as a Serializable, so StoreEntity has to stay
                // Serializable.
                bundle.putSerializable("storeEntity", list.get(selectPos));
                // The result is set before finish so the caller receives it when this screen
                // closes.
                setBundleBack(bundle);
                finish();
                break;
        }
    }

    private void requestGetNearbyStoreList() {
        HttpHelperUser.getInstance().getNearbyStoreList(new ProgressSubscriber<>(context, refreshUtil, new IOnNextListener<Result<PageEntity<StoreEntity>>>() {
            @Override
            public void onNext(Result<PageEntity<StoreEntity>> result) {
                // Page 1 replaces the contents, and any later page is appended to what is already
                // shown.
                if (page == 1) list.clear();
                list.addAll(result.data.rows);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // Stepping back after a failed load-more makes the next onLoad ask for that same
                // page again.
                if (page > 1) page--;
            }
        }), page, pageSize);
    }
}
