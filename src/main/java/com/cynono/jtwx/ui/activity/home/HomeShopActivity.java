/*
 * Goods list with a shopping cart. It is opened with an optional "keyWord" extra; without one, the
 * search bar is hidden and a fixed title is shown. Goods are loaded page by page through
 * RefreshUtil. Each row lets the user set a quantity from 0 to 99, and every change is sent to the
 * server as the new total for that item. After each cart change, the full cart is fetched again,
 * and the badge, the total price, the item count and the per-row quantities are all rebuilt from
 * it. The cart dialog and the order button both work from the cached cartEntities list.
 */
package com.cynono.jtwx.ui.activity.home;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.gclibrary.ui.rvlist.IOnRefreshListener;
import com.gclibrary.ui.rvlist.RefreshUtil;
import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.gclibrary.util.SDUtils;
import com.gclibrary.util.ScrUtils;
import com.gclibrary.util.ToastUtils;
import com.gclibrary.util.Tools;
import com.cynono.jtwx.Const;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.CartEntity;
import com.cynono.jtwx.entity.PageEntity;
import com.cynono.jtwx.entity.ShopEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.cynono.jtwx.ui.dialog.CarDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HomeShopActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_clear)
    ImageView ivClear;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;
    @BindView(R.id.ll_title)
    LinearLayout llTitle;
    @BindView(R.id.jrv)
    JRecyclerView jrv;
    @BindView(R.id.fl_car)
    FrameLayout flCar;
    @BindView(R.id.tv_car_count)
    TextView tvCarCount;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_ok)
    TextView tvOk;

    private List<ShopEntity> list = new ArrayList<>();
    private CommonAdapter<ShopEntity> adapter;
    private RefreshUtil refreshUtil;
    /**
     * 1-based page number. It is reset to 1 on refresh, incremented on load-more, and rolled back
     * when a load fails.
     */
    private int page = 1;
    private int pageSize = 10;
    private String keyWord;
    /**
     * Server copy of the cart, refilled by each requestGetCartList. totalPrice and shopCount below
     * are derived from it.
     */
    private List<CartEntity> cartEntities = new ArrayList<>();
    private CarDialog carDialog;
    private double totalPrice;
    private int shopCount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_shop;
    }

    @Override
    protected void initView() {
        Tools.setBgCircle(tvCarCount, 16, R.color.red);
        Tools.setBgCircle(llSearch, 18, R.color.text_gray_F3F3F3);
        setPriceTag();
        setShopCount();
    }

    private void setPriceTag() {
        // The span range 1 to length+1 covers just the number between the leading ￥ and the
        // trailing 元. For example, totalPrice 12.5 gives "12.5" of length 4 inside "￥12.5元", so
        // characters 1 to 5 are styled.
        String strPrice = "" + totalPrice;
        tvPrice.setText(Tools.setKeyWordColor(context, R.color.text_gray_898989, "元", "￥" + strPrice + "元")
                .setStyle(1, 1, strPrice.length() + 1)
                .setTextSize(ScrUtils.dpToPx(context, 16), 1, strPrice.length() + 1)
                .getSpannableString());
    }

    public void setShopCount() {
        tvCount.setText("共计" + shopCount + "件");
    }

    @Override
    protected void initData() {
        initListener();
        try {
            // getExtras() is null when no extras were passed. The resulting exception is caught,
            // so keyWord stays null, and the screen falls back to the title-only mode below.
            keyWord = getIntent().getExtras().getString("keyWord");
            etSearch.setText(keyWord);
        } catch (Exception e) {
            e.printStackTrace();
        }
        llTitle.setVisibility(keyWord == null ? View.GONE : View.VISIBLE);
        if (keyWord == null) baseTitle.setTvTitle("福利选购");
        initRv();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list every time the screen resumes, so quantities changed elsewhere, such as
        // on the order screen, show up again. refreshUtil is created in initRv, so that must have
        // run before the first resume.
        refreshUtil.showRcListRefresh2();
    }

    private void initListener() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ivClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initRv() {
        refreshUtil = new RefreshUtil(context, jrv);
        refreshUtil.setOnRefreshListener(new IOnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1. requestGetGoodsList uses page 1 to decide whether
                // to clear the list and resync the cart.
                page = 1;
                requestGetGoodsList();
            }

            @Override
            public void onLoad() {
                page++;
                requestGetGoodsList();
            }
        });
        refreshUtil.setDefaultDivider();
        adapter = new CommonAdapter<ShopEntity>(context, R.layout.item_home_shop, list) {
            @Override
            protected void convert(ViewHolder holder, final ShopEntity shopEntity, int position) {
                Const.loadImage(shopEntity.headimg, ((ImageView) holder.getView(R.id.iv_shop)), R.mipmap.photo_default);
                holder.setText(R.id.tv_name, shopEntity.name);
                // A count of 0 shows the single add button. Any other count shows the minus/plus
                // stepper instead, so tv_car is only tapped when the count is 0, and it moves the
                // count to 1.
                holder.setVisible(R.id.tv_car, shopEntity.count == 0);
                holder.setVisible(R.id.ll_car, shopEntity.count != 0);
                holder.setText(R.id.tv_count, "" + shopEntity.count);
                TextView tvPrice = holder.getView(R.id.tv_price);
                // Uses the same ￥…元 layout and span range as setPriceTag, with the length taken
                // from the price's string form.
                tvPrice.setText(Tools.setKeyWordColor(context, R.color.text_gray_898989, "元", "￥" + shopEntity.price + "元")
                        .setStyle(1, 1, String.valueOf(shopEntity.price).length() + 1)
                        .getSpannableString());
                holder.setOnClickListener(R.id.tv_car, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shopEntity.count++;
                        adapter.notifyDataSetChanged();
                        requestAddCart(shopEntity.id, shopEntity.count);
                    }
                });
                holder.setOnClickListener(R.id.iv_min, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The count is changed locally and redrawn before the server answers. If
                        // the request fails, nothing rolls it back. The value sent is the new
                        // absolute count, not a delta.
                        shopEntity.count--;
                        if (shopEntity.count < 0) shopEntity.count = 0;
                        adapter.notifyDataSetChanged();
                        requestAddCart(shopEntity.id, shopEntity.count);
                    }
                });
                holder.setOnClickListener(R.id.iv_max, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shopEntity.count++;
                        // Caps the count at 99. A tap at 99 still sends 99 to the server.
                        if (shopEntity.count > 99) shopEntity.count = 99;
                        adapter.notifyDataSetChanged();
                        requestAddCart(shopEntity.id, shopEntity.count);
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

    @OnClick({R.id.iv_back, R.id.tv_search, R.id.tv_ok, R.id.fl_car})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                if (cartEntities.size() > 0) {
                    Bundle bundle = new Bundle();
                    // The whole cart is passed to the order screen as a JSON string under
                    // "jsonData". An empty cart opens nothing.
                    bundle.putString("jsonData", JSON.toJSONString(cartEntities));
                    launch(HomeShopOrderActivity.class, bundle);
                }
                break;
            case R.id.tv_search:
                String str = etSearch.getText().toString();
                if (TextUtils.isEmpty(str)) {
                    ToastUtils.showShort(context, "搜索内容不能为空！");
                } else {
                    showKeyboard(false);
                    // A new keyword takes effect through the refresh. The page-1 path then clears
                    // the current results before showing the new ones.
                    keyWord = str;
                    refreshUtil.showRcListRefresh2();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.fl_car:
                if (cartEntities.size() != 0) {
                    // The dialog and its listener are created once, on first use, and then reused.
                    // Later cart reloads refresh it through the carDialog null check in
                    // requestGetCartList.
                    if (carDialog == null) {
                        carDialog = new CarDialog();
                        carDialog.initDialog(context);
                        carDialog.setOnChangeListener(new CarDialog.OnChangeListener() {
                            @Override
                            public void onChange(int goodId, int count) {
                                requestAddCart(goodId, count);
                                // When an item is dropped to 0, the matching rows are reset here.
                                // The cart reload that follows only copies counts for goods still
                                // in the cart, so it would leave the old count on a removed item.
                                if (count == 0) {
                                    for (ShopEntity shopEntity : list) {
                                        if (shopEntity.id == goodId) {
                                            shopEntity.count = 0;
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    carDialog.showDialog();
                    carDialog.refreshData(cartEntities);
                }
                break;
        }
    }

    private void requestGetGoodsList() {
        HttpHelperUser.getInstance().getGoodsList(
                new ProgressSubscriber<>(context, refreshUtil, new IOnNextListener<Result<PageEntity<ShopEntity>>>() {
                    @Override
                    public void onNext(Result<PageEntity<ShopEntity>> result) {
                        // A first page replaces the list and triggers a cart fetch. The fetch
                        // writes cart quantities onto the newly loaded rows.
                        if (page == 1) {
                            list.clear();
                            requestGetCartList();
                        }
                        // Later pages append; onLoad moves page forward and onError back.
                        list.addAll(result.data.rows);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Undoes the increment from onLoad, so the next load-more asks for the
                        // same page again. Page 1 is never rolled back.
                        if (page > 1) page--;
                    }
                }), page, pageSize, keyWord);
    }

    private void requestAddCart(int goodsId, int count) {
        HttpHelperUser.getInstance().addCart(new ProgressSubscriber<>(context, false, new IOnNextListener<Result<String>>() {
            @Override
            public void onNext(Result<String> result) {
                // After a successful change, the whole cart is fetched again, so totals come from
                // the server rather than from local counts. Failures are ignored.
                requestGetCartList();
            }

            @Override
            public void onError(Throwable e) {

            }
        }), goodsId, count);
    }

    private void requestGetCartList() {
        HttpHelperUser.getInstance().getCartList(new ProgressSubscriber<>(context, false, new IOnNextListener<Result<List<CartEntity>>>() {
            @Override
            public void onNext(Result<List<CartEntity>> result) {
                cartEntities.clear();
                cartEntities.addAll(result.data);
                // The badge shows the number of cart lines, not the total quantity, which
                // shopCount holds.
                tvCarCount.setVisibility(cartEntities.size() > 0 ? View.VISIBLE : View.GONE);
                tvCarCount.setText("" + cartEntities.size());
                totalPrice = 0;
                shopCount = 0;
                for (CartEntity cartEntity : cartEntities) {
                    totalPrice = SDUtils.doubleTo(totalPrice + SDUtils.doubleTo(cartEntity.goodsNum * cartEntity.price, 2), 2);
                    shopCount += cartEntity.goodsNum;
                }
                setPriceTag();
                setShopCount();
                // Copies each cart quantity onto the goods row whose id equals the cart entry's
                // id. Rows with no matching cart entry keep their current count.
                for (ShopEntity shopEntity : list) {
                    for (CartEntity cartEntity : cartEntities) {
                        if (shopEntity.id == cartEntity.id) {
                            shopEntity.count = cartEntity.goodsNum;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                if (carDialog != null) {
                    carDialog.refreshData(cartEntities);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        }), 1, 1000);
    }

}
