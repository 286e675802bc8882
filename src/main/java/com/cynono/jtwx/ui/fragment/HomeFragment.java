/*
 * Runs the app's home screen: a banner carousel, a grid of category shortcuts and three horizontal
 * lists (brands, decoration cases, soft-furnishing cases), each filled from a server request and
 * each routing taps to another screen. initData builds the adapters over the fragment's own lists,
 * registers a location receiver and fires the requests, staggered by 100 and 200 ms. Each response
 * clears and refills its backing list in place and then notifies the adapter. A location fix sets
 * off the nearby-area request, which then runs the bound-area request. That request sets tvCity,
 * stores the chosen area through UserManager, or offers to bind a nearby area.
 */
package com.cynono.jtwx.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.baidu.location.Poi;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.gclibrary.SpUtils;
import com.gclibrary.base.BaseFragment;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.ui.activity.WebActivity;
import com.gclibrary.util.PermisssionUtils;
import com.gclibrary.util.Tools;
import com.gclibrary.view.NoScrollGridView;
import com.gclibrary.view.customdialog.DialogMaker;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.cynono.jtwx.Const;
import com.cynono.jtwx.R;
import com.cynono.jtwx.UserManager;
import com.cynono.jtwx.entity.BannerEntity;
import com.cynono.jtwx.entity.BindHouseEntity;
import com.cynono.jtwx.entity.BrandEntity;
import com.cynono.jtwx.entity.CaseEntity;
import com.cynono.jtwx.entity.CommonTypeEntity;
import com.cynono.jtwx.entity.FixTypeEntity;
import com.cynono.jtwx.entity.HouseEntity;
import com.cynono.jtwx.entity.PageEntity;
import com.cynono.jtwx.entity.RxBusEntity;
import com.cynono.jtwx.entity.UserEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.cynono.jtwx.location.LocationUtils;
import com.cynono.jtwx.location.MyLocationListener;
import com.cynono.jtwx.ui.activity.fix.FixTypeActivity;
import com.cynono.jtwx.ui.activity.home.BannerWebActivity;
import com.cynono.jtwx.ui.activity.home.HomeHouseActivity;
import com.cynono.jtwx.ui.activity.home.HomeJzalActivity;
import com.cynono.jtwx.ui.activity.home.HomeMxppActivity;
import com.cynono.jtwx.ui.activity.home.HomeSearchActivity;
import com.cynono.jtwx.ui.activity.home.HomeShopActivity;
import com.cynono.jtwx.ui.dialog.PhoneDialog;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    @BindView(R.id.gv_type)
    NoScrollGridView gvType;
    @BindView(R.id.cb)
    ConvenientBanner cb;
    /**
     * Set in onCreateView and released in onDestroyView; the two calls must stay paired.
     */
    Unbinder unbinder;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;
    @BindView(R.id.rv_mxpp)
    RecyclerView rvMxpp;
    @BindView(R.id.ll_mxpp)
    LinearLayout llMxpp;
    @BindView(R.id.rv_jzal)
    RecyclerView rvJzal;
    @BindView(R.id.ll_jzal)
    LinearLayout llJzal;
    @BindView(R.id.rv_rzal)
    RecyclerView rvRzal;
    @BindView(R.id.ll_rzal)
    LinearLayout llRzal;

    /**
     * The grid is an AbsListView-style view, so it takes the abslistview CommonAdapter rather than
     * the RecyclerView one used for the three lists.
     */
    private com.zhy.adapter.abslistview.CommonAdapter<CommonTypeEntity> typeAdapter;
    /**
     * Holds the five fixed shortcuts (type 0, image is a drawable id) from initTypeGv, plus server
     * categories (type 1, image is an icon URL) inserted at the front by requestGetClassifyList.
     */
    private List<CommonTypeEntity> lType = new ArrayList<>();
    /**
     * Each adapter keeps a reference to its list, so responses clear and refill the list rather
     * than replacing it, and then notify the adapter.
     */
    private CommonAdapter<BrandEntity> mxppAdapter;
    private List<BrandEntity> lMxpp = new ArrayList<>();
    private CommonAdapter<CaseEntity> jzalAdapter;
    private List<CaseEntity> lJzal = new ArrayList<>();
    private CommonAdapter<CaseEntity> rzalAdapter;
    private List<CaseEntity> lRzal = new ArrayList<>();
    /**
     * Passed to cb.setPages; filled by requestGetBannerList, which then rebinds the carousel.
     */
    private List<BannerEntity> lBanners = new ArrayList<>();
    // 周边
    private List<HouseEntity> nearHouseEntities = new ArrayList<>();
    //已绑定的小区
    private List<HouseEntity> houseEntities = new ArrayList<>();
    /**
     * Last server category list; the whole list is sent as JSON to FixTypeActivity when a server
     * category is tapped.
     */
    private List<FixTypeEntity> fixTypeEntities = new ArrayList<>();
    // 绑定提示正在显示
    private boolean bindOffered;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // The receiver is registered before location starts, so a fix that arrives quickly still
        // reaches it.
        initListener();
        LocationUtils.getInstance().startLocation(this);

        // The adapters must exist before any request is sent, because every response calls
        // notifyDataSetChanged on one of them.
        initBanner();
        initTypeGv();
        initRvMxpp();
        initRvJzal();
        initRvRzal();
        requestGetBannerList();
        // The requests are spread over 100 and 200 ms after the banner request, not sent all at
        // once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may be detached when the delay runs out; without context there is
                // nothing to build a subscriber with, so the step is skipped.
                if (context == null) {
                    return;
                }
                requestGetBrandList(); //InitMxpp
                requestGetClassifyList();
            }
        }, 100);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                // The argument picks both the server case type and the list that is filled: 1
                // fills lJzal, 2 fills lRzal.
                requestGetCaseList(1); //InitJzal
                requestGetCaseList(2); // INitRzal
            }
        }, 200);
    }

    private void initListener() {
        // Every fix triggers the same three steps. None of the callback's arguments are read, so
        // requestEditUser takes its coordinates from SpUtils instead.
        LocationUtils.getInstance().setReciver(new MyLocationListener.ILocation() {
            //此方法为获取地址信息方法
            @Override
            public void sendLocation(double lat, double lon, String addr, String province, String city, String district, List<Poi> poiList, String describe, float floor, int typeCode) {
                requestGetNearbyAreaList();
                requestEditUser();
                // Notifies other RxBus subscribers with code 3 and no payload that a fix arrived.
                RxBus.get().post(new RxBusEntity(3, null));
            }
        });
    }

    @Override
    public void onDestroy() {
        // Pairs with the startLocation calls in initData and onRequestPermissionsResult.
        LocationUtils.getInstance().stopLocation();
        super.onDestroy();
    }


    /**
     * 初始化全部分类
     */
    private void initTypeGv() {
        // Fixed entries use type 0 so convert treats image as a drawable id. Their names are also
        // the keys of the click switch below, so renaming one changes where it leads.
        lType.add(new CommonTypeEntity(0, "企业福利", R.mipmap.mxjx_type1, null));
        lType.add(new CommonTypeEntity(0, "家装展示", R.mipmap.mxjx_type2, null));
        lType.add(new CommonTypeEntity(0, "软装展示", R.mipmap.mxjx_type3, null));
        lType.add(new CommonTypeEntity(0, "合作咨询", R.mipmap.mxjx_type4, null));
        lType.add(new CommonTypeEntity(0, "合作品牌", R.mipmap.mxjx_type5, null));
        typeAdapter = new com.zhy.adapter.abslistview.CommonAdapter<CommonTypeEntity>(context, R.layout.item_home_type, lType) {
            @Override
            protected void convert(ViewHolder holder, final CommonTypeEntity commonTypeEntity, int position) {
                // Type 0 loads the Integer drawable id with an empty URL. Any other type loads
                // image.toString() as a URL with no placeholder.
                if (commonTypeEntity.type == 0) {
                    Const.loadImageNormal("", (ImageView) holder.getView(R.id.iv), (Integer) commonTypeEntity.image);
                } else {
                    Const.loadImageNormal(commonTypeEntity.image.toString(), (ImageView) holder.getView(R.id.iv), 0);
                }
                holder.setText(R.id.tv, commonTypeEntity.name);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Any name other than the five literals falls to default, which casts
                        // content to FixTypeEntity. Only type 1 entries carry a FixTypeEntity
                        // there; fixed entries hold null.
                        switch (commonTypeEntity.name) {
                            case "企业福利":
                                launch(HomeShopActivity.class);
                                break;
                            case "家装展示":
                                bundle.putInt("type", 0);
                                launch(HomeJzalActivity.class, bundle);
                                break;
                            case "软装展示":
                                bundle.putInt("type", 1);
                                launch(HomeJzalActivity.class, bundle);
                                break;
                            case "合作咨询":
                                new PhoneDialog().initDialog(context, commonTypeEntity.name, null);
                                break;
                            case "合作品牌":
                                launch(HomeMxppActivity.class);
                                break;
                            default:
                                // FixTypeActivity gets the tapped category's id plus the whole
                                // category list, e.g. id 7 and a JSON array of every category
                                // returned.
                                bundle.putInt("id", ((FixTypeEntity) commonTypeEntity.content).id);
                                bundle.putString("jsonData", JSON.toJSONString(fixTypeEntities));
                                launch(FixTypeActivity.class, bundle);
                                break;
                        }
                    }
                });
            }
        };
        gvType.setAdapter(typeAdapter);
    }

    /**
     * 模板品牌
     */
    private void initRvMxpp() {
        // Horizontal and not reversed, so items run left to right from the first row.
        rvMxpp.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.HORIZONTAL, false));
        mxppAdapter = new CommonAdapter<BrandEntity>(context, R.layout.item_home_mxpp, lMxpp) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, final BrandEntity brandEntity, int position) {
                Const.loadImageNormal(brandEntity.sourUrl, (ImageView) holder.getView(R.id.iv), R.mipmap.photo_default);
                holder.setText(R.id.tv, brandEntity.name);

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // skipType 1 opens skipUrl in WebActivity under key WEB_URL. skipType 2
                        // sends content to BannerWebActivity under key url. Any other value makes
                        // the tap do nothing.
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
        rvMxpp.setAdapter(mxppAdapter);
    }

    /**
     * 家装案例
     */
    private void initRvJzal() {
        rvJzal.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.HORIZONTAL, false));
        jzalAdapter = new CommonAdapter<CaseEntity>(context, R.layout.item_home_jzal, lJzal) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, final CaseEntity caseEntity, int position) {
                Const.loadImage(caseEntity.headImg, (ImageView) holder.getView(R.id.iv1), R.mipmap.jzal_type1);
                // Views are recycled, so both extra images are cleared first. Otherwise a case
                // with fewer pictures would still show the previous case's images.
                holder.setImageResource(R.id.iv2, 0);
                holder.setImageResource(R.id.iv3, 0);
                if (!TextUtils.isEmpty(caseEntity.imgs)) {
                    // imgs is comma-separated. For "a.jpg,b.jpg,c.jpg" the split gives three
                    // parts, iv2 shows a.jpg, iv3 shows b.jpg, and the rest are ignored.
                    String[] strImgs = caseEntity.imgs.split(",");
                    if (strImgs.length > 0) {
                        Const.loadImage(strImgs[0], (ImageView) holder.getView(R.id.iv2), R.mipmap.jzal_type11);
                    }
                    if (strImgs.length > 1) {
                        Const.loadImage(strImgs[1], (ImageView) holder.getView(R.id.iv3), R.mipmap.jzal_type111);
                    }
                }
                holder.setText(R.id.tv_name, caseEntity.title);
                holder.setText(R.id.tv_content, caseEntity.introduce);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        if (caseEntity.skipType == 1) {
                            bundle.putString("WEB_URL", caseEntity.skipUrl);
                            launch(WebActivity.class, bundle);
                        }
                        if (caseEntity.skipType == 2) {
                            bundle.putString("url", caseEntity.content);
                            launch(BannerWebActivity.class, bundle);
                        }
                    }
                });
            }
        };
        rvJzal.setAdapter(jzalAdapter);
    }

    /**
     * 软装案例
     */
    private void initRvRzal() {
        rvRzal.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.HORIZONTAL, false));
        rzalAdapter = new CommonAdapter<CaseEntity>(context, R.layout.item_home_rzal, lRzal) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, final CaseEntity caseEntity, int position) {
                // Soft-furnishing items show only the head image; the click rules match the other
                // lists.
                Const.loadImage(caseEntity.headImg, (ImageView) holder.getView(R.id.iv), R.mipmap.jzal_type1);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        if (caseEntity.skipType == 1) {
                            bundle.putString("WEB_URL", caseEntity.skipUrl);
                            launch(WebActivity.class, bundle);
                        }
                        if (caseEntity.skipType == 2) {
                            bundle.putString("url", caseEntity.content);
                            launch(BannerWebActivity.class, bundle);
                        }
                    }
                });
            }
        };
        rvRzal.setAdapter(rzalAdapter);
    }

    /**
     * 初始化轮播
     */
    private void initBanner() {
        // Binds the pages to lBanners. It runs once empty at start and again after the banner
        // response, so the carousel picks up the new entries.
        cb.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
            @Override
            public LocalImageHolderView createHolder() {
                return new LocalImageHolderView();
            }
        }, lBanners)
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_LEFT);
    }

    @Override
    public void onResume() {
        // Auto-turning runs only while the fragment is resumed and is stopped again in onPause.
        super.onResume();
        //开始自动翻页(设置切换时间)
        cb.startTurning(3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        cb.stopTurning();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // ButterKnife fills the @BindView fields and wires onViewClicked from the view the base
        // class returns.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are unbound after super.onDestroyView. Network callbacks and location fixes that
        // arrive later find cb or tvCity null and leave the views alone.
        unbinder.unbind();
    }

    /**
     * Section headers and the top bar. ll_jzal and ll_rzal open HomeJzalActivity with type 0 and
     * 1, the same values the grid and carousel use for those screens.
     */
    @OnClick({R.id.ll_search, R.id.tv_city, R.id.ll_mxpp, R.id.ll_jzal, R.id.ll_rzal})
    public void onViewClicked(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.ll_search:
                launch(HomeSearchActivity.class);
                break;
            case R.id.tv_city:
                launch(HomeHouseActivity.class);
                break;
            case R.id.ll_mxpp:
                launch(HomeMxppActivity.class);
                break;
            case R.id.ll_jzal:
                bundle.putInt("type", 0);
                launch(HomeJzalActivity.class, bundle);
                break;
            case R.id.ll_rzal:
                bundle.putInt("type", 1);
                launch(HomeJzalActivity.class, bundle);
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location restarts only when the helper reports true for this result; otherwise the
        // fragment stays without location updates.
        boolean flag = PermisssionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (flag) {
            LocationUtils.getInstance().startLocation(this);
        }
    }

    /**
     * 获取轮播列表
     */
    private void requestGetBannerList() {
        // Errors are dropped in onError, so a failed request leaves the carousel as it was.
        HttpHelperUser.getInstance().getBannerList(new ProgressSubscriber<Result<List<BannerEntity>>>(context, false, new IOnNextListener<Result<List<BannerEntity>>>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Result<List<BannerEntity>> t) {
                // cb is null once the view is unbound; a late response is ignored then.
                if (cb == null) return;
                lBanners.clear();
                lBanners.addAll(t.data);
                // The carousel only shows the new data after this rebind.
                initBanner();
            }
        }));
    }

    /**
     * 获取品牌列表
     */
    private void requestGetBrandList() {
        HttpHelperUser.getInstance().getBrandList(new ProgressSubscriber<Result<PageEntity<BrandEntity>>>(context, false, new IOnNextListener<Result<PageEntity<BrandEntity>>>() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Result<PageEntity<BrandEntity>> t) {
                // Replaces the whole brand list with the rows of the returned page.
                lMxpp.clear();
                lMxpp.addAll(t.data.rows);
                mxppAdapter.notifyDataSetChanged();
            }
        }), 1, 1, 10);
    }

    /**
     * 获取家装案例或者软装案例列表
     */
    private void requestGetCaseList(final int type) {
        HttpHelperUser.getInstance().getCaseList(new ProgressSubscriber<Result<PageEntity<CaseEntity>>>(context, false, new IOnNextListener<Result<PageEntity<CaseEntity>>>() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Result<PageEntity<CaseEntity>> t) {
                // type was captured when the request was made, so each response fills only its own
                // list even when the two replies arrive in either order.
                if (type == 1) {
                    lJzal.clear();
                    lJzal.addAll(t.data.rows);
                    jzalAdapter.notifyDataSetChanged();
                }
                if (type == 2) {
                    lRzal.clear();
                    lRzal.addAll(t.data.rows);
                    rzalAdapter.notifyDataSetChanged();
                }
            }
        }), 1, 1, 10, type);
    }

    /**
     * 获取周边
     */
    private void requestGetNearbyAreaList() {
        // Nearby areas are fetched without the first parameter; the rows replace
        // nearHouseEntities.
        HttpHelperUser.getInstance().getNearbyAreaList(new ProgressSubscriber<Result<PageEntity<HouseEntity>>>(context, false, new IOnNextListener<Result<PageEntity<HouseEntity>>>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Result<PageEntity<HouseEntity>> t) {
                nearHouseEntities.clear();
                nearHouseEntities.addAll(t.data.rows);
                // The bound-area request runs only after nearHouseEntities has been refreshed, so
                // its bind offer uses the current nearby list.
                requestGetMyBindAreaList();
            }
        }), null, 1, 10);
    }


    /**
     * RxBus subscriber for HouseEntity posts; the payload is ignored and the bound list is simply
     * fetched again.
     */
    @Subscribe
    public void showHouseData(HouseEntity houseEntity) {
        requestGetMyBindAreaList();
    }

    /**
     * 已经绑定的小区列表
     */
    private void requestGetMyBindAreaList() {
        HttpHelperUser.getInstance().getMyBindAreaList(new ProgressSubscriber<Result<List<BindHouseEntity>>>(context, false, new IOnNextListener<Result<List<BindHouseEntity>>>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Result<List<BindHouseEntity>> t) {
                // tvCity is null once the view is unbound; the whole result is dropped then,
                // including the saved area.
                if (tvCity == null) return;
                houseEntities.clear();
                HouseEntity nearHouseEntity = null;
                // Each bound area takes its id from areaId and is added to houseEntities. The
                // nearest one with distance below 10000 is kept: for distances 12000, 3000 and
                // 800, the first is skipped, 3000 is kept, then 800 replaces it.
                for (BindHouseEntity bindHouseEntity : t.data) {
                    HouseEntity temp = bindHouseEntity.jdwxArea;
                    temp.id = bindHouseEntity.areaId;
                    houseEntities.add(temp);
                    // The test is strict, so an area exactly 10000 away never counts as near.
                    if (temp.getDistance() < 10000) {
                        if (nearHouseEntity == null) {
                            nearHouseEntity = temp;
                        } else {
                            if (temp.getDistance() < nearHouseEntity.getDistance()) {
                                nearHouseEntity = temp;
                            }
                        }
                    }
                }
                // The chosen area is both shown and saved; with none, the saved area is cleared to
                // null.
                if (nearHouseEntity != null) {
                    tvCity.setText(nearHouseEntity.name);
                    UserManager.getUserManager().saveHouseEntity(nearHouseEntity);
                } else {
                    tvCity.setText("未绑定");
                    UserManager.getUserManager().saveHouseEntity(null);
                    // 没有绑定小区时，提示绑定最近的周边小区
                    if (houseEntities.size() == 0 && nearHouseEntities.size() > 0) {
                        // Only the first nearby row is considered; a later row is never offered
                        // even if it is closer.
                        final HouseEntity houseEntity = nearHouseEntities.get(0);
                        // One offer at a time: repeated fixes while it is open add no other.
                        if (houseEntity.getDistance() < 10000 && !bindOffered) {
                            bindOffered = true;
                            // Button index 0 is "否" and index 1 is "是"; only index 1 sends the
                            // bind request.
                            showAlertDialog("是否绑定" + houseEntity.name + "小区", new String[]{"否", "是"}, new DialogMaker.DialogCallBack() {
                                @Override
                                public void onButtonClicked(Dialog dialog, int position, Object tag) {
                                    bindOffered = false;
                                    if (position == 1) {
                                        requestBindAreaUser(houseEntity);
                                    }
                                }

                                @Override
                                public void onCancelDialog(Dialog dialog, Object tag) {
                                    bindOffered = false;
                                }
                            });
                        }
                    }
                }
            }
        }));
    }

    /**
     * 绑定小区
     */
    private void requestBindAreaUser(final HouseEntity houseEntity) {
        // Unlike the other requests, this one uses the two-argument subscriber constructor.
        HttpHelperUser.getInstance().bindAreaUser(new ProgressSubscriber<Result<String>>(context, new IOnNextListener<Result<String>>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Result<String> t) {
                // On success the bound area is shown and saved directly, without fetching the
                // bound list again.
                if (tvCity == null) return;
                tvCity.setText(houseEntity.name);
                UserManager.getUserManager().saveHouseEntity(houseEntity);
            }
        }), houseEntity.id);
    }

    private void requestEditUser() {
        // Without a logged-in user there is nothing to update, so the request is skipped.
        UserEntity userEntity = UserManager.getUserManager().getUserEntity();
        if (userEntity == null) {
            return;
        }
        // The coordinates are set on the entity UserManager returns, and that entity is then sent;
        // the response is ignored.
        userEntity.latitude = SpUtils.getInstance().getLat();
        userEntity.longitude = SpUtils.getInstance().getLog();
        HttpHelperUser.getInstance().editUser(new ProgressSubscriber<Result<UserEntity>>(context, false, new IOnNextListener<Result<UserEntity>>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Result<UserEntity> t) {

            }
        }), userEntity);
    }

    /**
     * 获取服务分类列表
     */
    private void requestGetClassifyList() {
        HttpHelperUser.getInstance().getClassifyList(new ProgressSubscriber<Result<List<FixTypeEntity>>>(context, false, new IOnNextListener<Result<List<FixTypeEntity>>>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Result<List<FixTypeEntity>> t) {
                // Keeps the raw categories for the JSON handed to FixTypeActivity on a tap.
                fixTypeEntities.clear();
                fixTypeEntities.addAll(t.data);
                List<CommonTypeEntity> temps = new ArrayList<>();
                for (FixTypeEntity fixTypeEntity : fixTypeEntities) {
                    // Server categories are type 1: the icon is loaded as a URL and the entity is
                    // kept as content for the default click branch.
                    temps.add(new CommonTypeEntity(1, fixTypeEntity.name, fixTypeEntity.icon, fixTypeEntity));
                }
                // Inserting at index 0 puts server categories ahead of the five fixed shortcuts in
                // the grid.
                lType.addAll(0, temps);
                typeAdapter.notifyDataSetChanged();
            }
        }), 0);
    }

    /**
     * Page holder for the carousel: createView inflates one page and keeps its image view, then
     * UpdateUI binds a banner to it.
     */
    public class LocalImageHolderView implements Holder<BannerEntity> {
        /**
         * Set in createView and read in UpdateUI, so createView must run first for each holder.
         */
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            View view = Tools.inflate(context, R.layout.item_home_banner);
            imageView = (ImageView) view.findViewById(R.id.iv);
            return view;
        }

        @Override
        public void UpdateUI(Context context, int position, final BannerEntity bannerEntity) {
            // No placeholder is given, so the page stays empty until the image loads.
            Const.loadImage(bannerEntity.sourUrl, imageView, 0);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    if (bannerEntity.skipType == 1) {
                        bundle.putString("WEB_URL", bannerEntity.skipUrl);
                        launch(WebActivity.class, bundle);
                    }
                    if (bannerEntity.skipType == 2) {
                        bundle.putString("url", bannerEntity.content);
                        launch(BannerWebActivity.class, bundle);
                    }
                    // skipType 3 opens an in-app screen chosen by appFuncType: 1 opens decoration
                    // cases (type 0), 2 soft-furnishing cases (type 1), 3 the shop. Other values
                    // do nothing.
                    if (bannerEntity.skipType == 3) {
                        if (bannerEntity.appFuncType == 1) {
                            bundle.putInt("type", 0);
                            launch(HomeJzalActivity.class, bundle);
                        }
                        if (bannerEntity.appFuncType == 2) {
                            bundle.putInt("type", 1);
                            launch(HomeJzalActivity.class, bundle);
                        }
                        if (bannerEntity.appFuncType == 3) {
                            launch(HomeShopActivity.class);
                        }
                    }
                }
            });
        }
    }

}
