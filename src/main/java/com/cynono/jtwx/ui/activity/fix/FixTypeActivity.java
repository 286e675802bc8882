/*
 * Two-pane category picker: the left list holds categories parsed from the "jsonData" extra, and
 * the right grid shows the subcategories the server returns for the selected id. Tapping a left
 * row makes its id the selection, redraws the left list and reloads the right grid. Tapping a
 * subcategory opens FixAdd2Activity with that subcategory's id. The id field is shared state: it
 * marks the selected left row and is the parameter of every subcategory request.
 */
package com.cynono.jtwx.ui.activity.fix;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.gclibrary.base.BaseActivity;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.ui.rvlist.IOnRefreshListener;
import com.gclibrary.ui.rvlist.RefreshUtil;
import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.cynono.jtwx.Const;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.FixTypeEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FixTypeActivity extends BaseActivity {
    @BindView(R.id.jrv_left)
    JRecyclerView jrvLeft;
    @BindView(R.id.jrv_right)
    JRecyclerView jrvRight;

    /**
     * Starts as the "id" extra; each left row compares its own id with it to decide whether it is
     * drawn as selected.
     */
    private int id;
    private CommonAdapter<FixTypeEntity> leftAdapter, rightAdapter;
    private List<FixTypeEntity> lLeft = new ArrayList<>();
    private List<FixTypeEntity> lRight = new ArrayList<>();
    /**
     * Serves the right grid only and is handed to each request's subscriber; initRvLeft uses a
     * separate local instance.
     */
    private RefreshUtil refreshUtil;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fix_type;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("家具维修");
    }


    @Override
    protected void initData() {
        id = getIntent().getExtras().getInt("id");

        // The left list is filled once from the JSON extra and never reloaded.
        lLeft.addAll(JSON.parseArray(getIntent().getExtras().getString("jsonData"), FixTypeEntity.class));
        // initRvRight must run before requestGetClassifyList, because the request's subscriber
        // takes refreshUtil, which is assigned there.
        initRvLeft();
        initRvRight();

        requestGetClassifyList();
    }

    private void initRvLeft() {
        // Local instance that shadows the field; its only job is to turn off pull-to-refresh and
        // load-more on the left list.
        RefreshUtil refreshUtil = new RefreshUtil(context, jrvLeft);
        refreshUtil.enableLoad(false);
        refreshUtil.enableRefresh(false);

        leftAdapter = new CommonAdapter<FixTypeEntity>(context, R.layout.item_fix_type, lLeft) {
            @Override
            protected void convert(ViewHolder holder, FixTypeEntity fixTypeEntity, int position) {
                Const.loadImageNormal(fixTypeEntity.icon, (ImageView) holder.getView(R.id.iv), 0);
                holder.setText(R.id.tv, fixTypeEntity.name);
                // The selected row shows its line at full opacity on a white background; other
                // rows hide the line at 60% opacity on the bg color. If no category's id matches,
                // no row looks selected.
                holder.setVisible(R.id.v_line, fixTypeEntity.id == id);
                holder.getConvertView().setAlpha(fixTypeEntity.id == id ? 1f : 0.6f);
                holder.setBackgroundRes(R.id.fl_bg, fixTypeEntity.id == id ? R.color.white : R.color.bg);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row that is already selected still sends a fresh request.
                        id = fixTypeEntity.id;
                        leftAdapter.notifyDataSetChanged();
                        requestGetClassifyList();
                    }
                });
            }
        };
        jrvLeft.setAdapter(leftAdapter);
    }

    private void initRvRight() {
        refreshUtil = new RefreshUtil(context, jrvRight);
        jrvRight.setGridLayout(3);
        refreshUtil.setHDivider(15, R.color.white);
        // Pull-to-refresh reloads the subcategories of the current selection; load-more is off
        // because each response carries the whole list.
        refreshUtil.setOnRefreshListener(new IOnRefreshListener() {
            @Override
            public void onRefresh() {
                requestGetClassifyList();
            }

            @Override
            public void onLoad() {
            }
        });
        refreshUtil.enableLoad(false);

        rightAdapter = new CommonAdapter<FixTypeEntity>(context, R.layout.item_fix, lRight) {
            @Override
            protected void convert(ViewHolder holder, FixTypeEntity fixTypeEntity, int position) {
                Const.loadImageNormal(fixTypeEntity.icon, (ImageView) holder.getView(R.id.iv), 0);
                holder.setText(R.id.tv, fixTypeEntity.name);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle=new Bundle();
                        bundle.putInt("id", fixTypeEntity.id);
                        // Only "id" is passed, so FixAdd2Activity reads its type as 0 and opens on
                        // the 预约 tab.
                        launch(FixAdd2Activity.class, bundle);
                    }
                });
            }
        };
        jrvRight.setAdapter(rightAdapter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }


    /*********************** 列表请求 *********************/

    /**
     * 获取二级分类
     */
    private void requestGetClassifyList() {
        HttpHelperUser.getInstance().getClassifyList(new ProgressSubscriber<Result<List<FixTypeEntity>>>(context, refreshUtil, new IOnNextListener<Result<List<FixTypeEntity>>>() {
            @Override
            public void onNext(Result<List<FixTypeEntity>> result) {
                // Each response replaces the grid's contents rather than appending to them.
                lRight.clear();
                lRight.addAll(result.data);
                rightAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {

            }
        }), id);
    }
}
