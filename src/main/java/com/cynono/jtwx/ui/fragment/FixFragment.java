/*
 * Drives the repair tab, showing a grid of repair categories fetched from the server, a search row
 * that opens community selection, two buttons that open the repair request screen in different
 * modes, and a Baidu map. The map is centred on the chosen community, or on the stored GPS
 * position when none is chosen, and shows markers for workers returned by the server. The shared
 * field houseEntity, read from UserManager, decides the map centre, the community marker and the
 * coordinates sent with the worker request. RxBus events of type 2 reload the community, and
 * events of type 3 fetch the workers again.
 */
package com.cynono.jtwx.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.gclibrary.SpUtils;
import com.gclibrary.base.BaseFragment;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.util.Tools;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.cynono.jtwx.Const;
import com.cynono.jtwx.R;
import com.cynono.jtwx.UserManager;
import com.cynono.jtwx.entity.FixTypeEntity;
import com.cynono.jtwx.entity.HouseEntity;
import com.cynono.jtwx.entity.RxBusEntity;
import com.cynono.jtwx.entity.UserEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.cynono.jtwx.ui.activity.fix.FixAdd2Activity;
import com.cynono.jtwx.ui.activity.fix.FixTypeActivity;
import com.cynono.jtwx.ui.activity.home.HomeHouseActivity;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 维修
 */

public class FixFragment extends BaseFragment {


    /**
     * Set in onCreateView and released in onDestroyView; unbinding nulls the bound view fields,
     * which the null checks on tvSearch and mv rely on.
     */
    Unbinder unbinder;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;
    @BindView(R.id.gv_type)
    GridView gvType;
    @BindView(R.id.tv_ok1)
    TextView tvOk1;
    @BindView(R.id.tv_ok2)
    TextView tvOk2;
    @BindView(R.id.mv)
    MapView mv;
    /**
     * Backing list of typeAdapter; it is cleared and refilled in place so the adapter keeps the
     * same reference.
     */
    private List<FixTypeEntity> lType = new ArrayList<>();
    private CommonAdapter<FixTypeEntity> typeAdapter;
    private BaiduMap baiduMap;
    /**
     * The community chosen by the user, or null when none is chosen.
     */
    private HouseEntity houseEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fix;
    }

    @Override
    protected void initView() {
        Tools.setBgCircle(llSearch, 5, R.color.text_gray_F3F3F3);
        Tools.setBgCircle(tvOk1, 5, R.color.text_gray_202020);
        Tools.setBgCircle(tvOk2, 5, R.color.text_yellow_FECD04);
    }

    @Override
    protected void initData() {
        // The order matters: baiduMap must exist before initHouseData clears it, and typeAdapter
        // must exist before the category reply calls notifyDataSetChanged on it.
        initMapView();
        initTypeGv();
        requestGetClassifyList();
        initHouseData();
    }

    private void initMapView() {
        mv.showZoomControls(false);
        baiduMap = mv.getMap();
    }

    /**
     * Here log is the longitude; each call adds one more overlay without removing earlier ones.
     */
    private void addMarkerPoint(double lat, double log, int icon) {
        //根据坐标点和图标绘制Marker
        LatLng point = new LatLng(lat, log);
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.fromResource(icon));
        //在地图上添加Marker，并显示
        baiduMap.addOverlay(option);
    }

    private void initTypeGv() {
        // Each cell click sends its own category id plus the whole list serialized by fastjson, so
        // FixTypeActivity receives every category along with the selected one.
        typeAdapter = new CommonAdapter<FixTypeEntity>(context, R.layout.item_fix, lType) {
            @Override
            protected void convert(ViewHolder holder, final FixTypeEntity fixTypeEntity, int position) {
                Const.loadImageNormal(fixTypeEntity.icon, (ImageView) holder.getView(R.id.iv), 0);
                holder.setText(R.id.tv, fixTypeEntity.name);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", fixTypeEntity.id);
                        bundle.putString("jsonData", JSON.toJSONString(lType));
                        launch(FixTypeActivity.class, bundle);
                    }
                });
            }
        };
        gvType.setAdapter(typeAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Binds the @BindView fields to the root view produced by the base class.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView is told of resume, pause and destroy so that its rendering follows the
        // fragment's lifecycle.
        mv.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mv.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs before unbind, because unbinding sets mv to null.
        mv.onDestroy();
        unbinder.unbind();
    }


    @OnClick({R.id.ll_search, R.id.tv_ok2, R.id.tv_ok1})
    public void onViewClicked(View view) {
        // One bundle is shared by every branch, but only the two FixAdd2Activity launches fill and
        // send it.
        Bundle bundle=new Bundle();
        switch (view.getId()) {
            case R.id.ll_search:
                launch(HomeHouseActivity.class);
                break;
            case R.id.tv_ok2:
                // tv_ok2 (预约维修) opens FixAdd2Activity on its 预约 tab, type 0, and tv_ok1 (一键快修)
                // on its 快修 tab, type 1; no category is chosen here, so no id is passed.
                bundle.putInt("type",0);
                launch(FixAdd2Activity.class,bundle);
                break;
            case R.id.tv_ok1:
                bundle.putInt("type",1);
                launch(FixAdd2Activity.class,bundle);
                break;
        }
    }


    /**
     * 获取物业问题分类列表
     */
    private void requestGetClassifyList() {
        // On success the list is replaced as a whole; onError does nothing, so the grid keeps its
        // previous content, which is empty on the first load.
        HttpHelperUser.getInstance().getClassifyList(new ProgressSubscriber<>(context,
                false, new IOnNextListener<Result<List<FixTypeEntity>>>() {
            @Override
            public void onNext(Result<List<FixTypeEntity>> fixTypeEntityResult) {
                lType.clear();
                lType.addAll(fixTypeEntityResult.data);
                typeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
            }
        }), 0);
    }


    /**
     * 初始化社区
     */
    private void initHouseData() {
        houseEntity = UserManager.getUserManager().getHouseEntity();
        // Drops every marker left from an earlier community. When no community is set, no worker
        // request is made here, so the map stays empty until a type 3 event arrives.
        baiduMap.clear();
        if (houseEntity != null) {//如果手动选择地址，就显示地址
            tvSearch.setText(houseEntity.name);
            requestBxOrderWorkerUserList();
        } else {
            tvSearch.setText("");
        }
    }

    /**
     * Requires houseEntity to be non-null: it animates to the community at zoom 16 and then draws
     * the community marker.
     */
    private void refreshMapPoint() {
        MapStatus.Builder builder = new MapStatus.Builder();
        LatLng latLng = new LatLng(houseEntity.latitude, houseEntity.longitude);
        builder.target(latLng).zoom(16);
        mv.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        addMarkerPoint(houseEntity.latitude, houseEntity.longitude, R.mipmap.map_xq);
    }

    @Subscribe
    public void showUserData(RxBusEntity rxBusEntity) {
        // The tvSearch check skips events delivered after the views were unbound, since
        // initHouseData would write to the text view and the map.
        if (rxBusEntity.type == 2&&tvSearch!=null) {
            initHouseData();
        }
        if (rxBusEntity.type == 3&&tvSearch!=null) {
            requestBxOrderWorkerUserList();
        }
    }


    /**
     * 获取配修的工人
     */
    private void requestBxOrderWorkerUserList() {
        // The request coordinates follow the same rule as the map centre in onNext: the
        // community's latitude and longitude when one is set, otherwise the GPS position stored in
        // SpUtils.
        HttpHelperUser.getInstance().bxOrderWorkerUserList(new ProgressSubscriber<>(context,
                false, new IOnNextListener<Result<List<UserEntity>>>() {
            @Override
            public void onNext(Result<List<UserEntity>> userEntityResult) {
                // A reply that arrives after the views were unbound has no map to draw on.
                if (mv == null) return;
                // Clearing before redrawing keeps repeated refreshes from stacking markers; the
                // community marker is drawn first and the worker markers on top of it.
                baiduMap.clear();
                if (houseEntity != null) {//如果手动选择地址，就显示地址
                    refreshMapPoint();
                } else {//如果没有手动选择地址，就显示GPS定位
                    MapStatus.Builder builder = new MapStatus.Builder();
                    LatLng latLng = new LatLng(SpUtils.getInstance().getLat(), SpUtils.getInstance().getLog());
                    builder.target(latLng).zoom(16);
                    mv.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
                for (UserEntity userEntity : userEntityResult.data) {
                    // Entries that are null or lack either coordinate are skipped, so one
                    // incomplete worker record does not break the drawing loop.
                    if (userEntity != null && userEntity.latitude != null && userEntity.longitude != null) {
                        addMarkerPoint(userEntity.latitude, userEntity.longitude, R.mipmap.map_sgy);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        }), houseEntity == null ? SpUtils.getInstance().getLat() : houseEntity.latitude, houseEntity == null ? SpUtils.getInstance().getLog() : houseEntity.longitude);
    }

}
