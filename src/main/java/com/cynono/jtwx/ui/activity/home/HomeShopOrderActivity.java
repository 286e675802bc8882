/*
 * Shows a checkout screen for cart entries passed as a JSON array in the "jsonData" extra, and
 * takes the order from address to payment. initData parses the entries, sums their prices into
 * totalPrice, shows the sum, fills a read-only list and fetches the user's address. Tapping the
 * address row opens HomeAddrAddActivity under request code 100; a RESULT_OK return fetches the
 * address again. Tapping tv_ok runs checkData, which needs a loaded address, fills orderEntity and
 * opens a PayDialog whose choice calls requestwxBuy or requestaliBuy, and their server replies go
 * back to that dialog.
 */
package com.cynono.jtwx.ui.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.gclibrary.ui.rvlist.RefreshUtil;
import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.gclibrary.util.SDUtils;
import com.gclibrary.util.ScrUtils;
import com.gclibrary.util.ToastUtils;
import com.gclibrary.util.Tools;
import com.cynono.jtwx.Const;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.AddrEntity;
import com.cynono.jtwx.entity.CartEntity;
import com.cynono.jtwx.entity.OrderEntity;
import com.cynono.jtwx.entity.WxPayEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.cynono.jtwx.ui.activity.mine.MineOrderFlActivity;
import com.cynono.jtwx.ui.dialog.PayDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 下单支付
 */
public class HomeShopOrderActivity extends BaseActivity {

    @BindView(R.id.ll_addr)
    LinearLayout llAddr;
    @BindView(R.id.tv_addr)
    TextView tvAddr;
    @BindView(R.id.jrv)
    JRecyclerView jrv;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_ok)
    TextView tvOk;

    /**
     * Filled once in initData from the extra; the adapter holds this same list, so it must not be
     * replaced by a new one.
     */
    private List<CartEntity> list = new ArrayList<>();
    private CommonAdapter<CartEntity> adapter;
    /**
     * Sum of the rounded line subtotals, kept to two decimal places; it is shown by setPriceTag
     * and passed to the PayDialog.
     */
    private double totalPrice;
    /**
     * A new dialog is made on each tap of tv_ok that passes checkData; the payment callbacks reach
     * whichever dialog is current.
     */
    private PayDialog payDialog;
    /**
     * One instance is reused across taps: checkData overwrites its address fields and cart ids
     * each time before payment is requested.
     */
    private OrderEntity orderEntity = new OrderEntity();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_shop_order;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("下单支付");
    }

    /**
     * The text is "￥" + totalPrice + "元", and "元" is given as the keyword for the gray color. The
     * style and the 16dp size cover index 1 up to the number's length + 1, which is just the
     * number: for 12.5 the text is "￥12.5元" and the range 1..5 is "12.5".
     */
    private void setPriceTag() {
        tvPrice.setText(Tools.
                setKeyWordColor(context, R.color.text_gray_898989, "元", "￥" + totalPrice + "元")
                .setStyle(1, 1, String.valueOf(totalPrice).length() + 1)
                .setTextSize(ScrUtils.dpToPx(context, 16), 1, String.valueOf(totalPrice).length() + 1)
                .getSpannableString());
    }

    @Override
    protected void initData() {
        // getExtras() returns null when no extras were sent, so this line needs the caller to
        // supply "jsonData".
        String data = getIntent().getExtras().getString("jsonData");
        list.addAll(JSON.parseArray(data, CartEntity.class));
        // Worked case: entries 2 × 3.33 and 1 × 0.1 give subtotals 6.66 and 0.1, so the total is
        // 6.76.
        totalPrice = 0;
        for (CartEntity entity : list) {
            // Each line's subtotal is rounded to two places before it is added, so the total is a
            // sum of rounded subtotals, rounded again so that no double error shows.
            totalPrice = SDUtils.doubleTo(totalPrice + SDUtils.doubleTo(entity.goodsNum * entity.price, 2), 2);
        }
        // Runs after the loop so the label shows the finished total; the list and address steps do
        // not change it.
        setPriceTag();
        initRv();
        requestGetUserAddressInfo();
    }

    private void initRv() {
        // Load-more and pull-to-refresh are turned off because the entries are fixed for this
        // screen.
        RefreshUtil refreshUtil = new RefreshUtil(context, jrv);
        refreshUtil.enableLoad(false);
        refreshUtil.enableRefresh(false);
        refreshUtil.setDefaultDivider();
        // Reuses the item_home_shop row: the cart controls tv_car and ll_car are hidden and
        // tv_count2 shows the quantity as "x" + count.
        adapter = new CommonAdapter<CartEntity>(context, R.layout.item_home_shop, list) {
            @Override
            protected void convert(ViewHolder holder, CartEntity entity, int position) {
                Const.loadImage(entity.headimg, (ImageView) holder.getView(R.id.iv_shop), R.mipmap.photo_default);
                holder.setText(R.id.tv_name, entity.name);
                holder.setVisible(R.id.tv_car, false);
                holder.setVisible(R.id.ll_car, false);
                holder.setVisible(R.id.tv_count2, true);
                holder.setText(R.id.tv_count, "" + entity.goodsNum);
                holder.setText(R.id.tv_count2, "x" + entity.goodsNum);
                TextView tvPrice = holder.getView(R.id.tv_price);
                // Same span scheme as setPriceTag, but for the unit price and with no size change.
                tvPrice.setText(Tools.
                        setKeyWordColor(context, R.color.text_gray_898989, "元", "￥" + entity.price + "元")
                        .setStyle(1, 1, String.valueOf(entity.price).length() + 1).getSpannableString());
            }
        };
        jrv.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_ok, R.id.ll_addr})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                checkData();
                break;
            case R.id.ll_addr:
                // The current addrEntity, which may still be null, is passed under "addrEntity" so
                // the next screen can start from it.
                Bundle bundle = new Bundle();
                bundle.putSerializable("addrEntity", addrEntity);
                // Request code 100 is the value matched in onActivityResult.
                launchResult(HomeAddrAddActivity.class, 100, bundle);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out, leaves the shown address as it is.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 100:
                // The address is fetched from the server again rather than read from the returned
                // Intent.
                requestGetUserAddressInfo();
                break;
        }
    }

    private void initAddrData() {
        if (addrEntity != null) {
            // Name and phone are joined by a full-width space; "-" is the placeholder for both
            // lines while there is no address.
            tvName.setText(addrEntity.name + "　" + addrEntity.phone);
            tvAddr.setText(addrEntity.detail);
        } else {
            tvName.setText("-");
            tvAddr.setText("-");
        }
    }

    /**
     * Null until the address request returns data; checkData refuses to start payment while it is
     * null.
     */
    private AddrEntity addrEntity;

    private void requestGetUserAddressInfo() {
        HttpHelperUser.getInstance().getUserAddressInfo(new ProgressSubscriber<>(context, false, new IOnNextListener<Result<AddrEntity>>() {
            @Override
            public void onNext(Result<AddrEntity> result) {
                // result.data may be null, in which case initAddrData shows the "-" placeholders.
                addrEntity = result.data;
                initAddrData();
            }

            // On failure the previous address value and its display are kept.
            @Override
            public void onError(Throwable e) {
            }
        }));
    }

    private void checkData() {
        if (addrEntity == null) {
            ToastUtils.showShort(context, "地址不能为空！");
            return;
        }
        // Cart ids are collected in the same order as the displayed entries.
        List<Integer> cartIds = new ArrayList<>();
        for (CartEntity entity : list) {
            cartIds.add(entity.cartId);
        }
        orderEntity.addrName = addrEntity.name;
        orderEntity.addrDetail = addrEntity.detail;
        orderEntity.addrPhone = addrEntity.phone;
        orderEntity.cartIds = cartIds;
        payDialog = new PayDialog();
        payDialog.setOnPayResult(new PayDialog.OnPayResult() {
            @Override
            public void onResult(boolean isOk) {
                // isOk is not read, so either outcome opens the order list and closes this screen.
                launch(MineOrderFlActivity.class);
                finish();
            }
        });
        payDialog.initDialog(context, totalPrice, new PayDialog.OnClickListener() {
            @Override
            public void onClick(int pos) {
                // Option 0 goes to requestwxBuy; every other value goes to requestaliBuy.
                if (pos == 0) {
                    requestwxBuy();
                } else {
                    requestaliBuy();
                }
            }
        });
    }

    /**
     * Sends the filled orderEntity; the string in the reply is handed to payDialog.payOff, and on
     * error nothing changes and the dialog stays open.
     */
    private void requestaliBuy() {
        HttpHelperUser.getInstance().aliBuy(new ProgressSubscriber<>(context, false, new IOnNextListener<Result<String>>() {
            @Override
            public void onNext(Result<String> result) {
                payDialog.payOff(result.data);
            }

            @Override
            public void onError(Throwable e) {
            }
        }), orderEntity);
    }

    /**
     * Sends the filled orderEntity; the WxPayEntity in the reply is handed to payDialog.payWx, and
     * on error nothing changes.
     */
    private void requestwxBuy() {
        HttpHelperUser.getInstance().wxBuy(new ProgressSubscriber<>(context, false, new IOnNextListener<Result<WxPayEntity>>() {
            @Override
            public void onNext(Result<WxPayEntity> result) {
                payDialog.payWx(result.data);
            }

            @Override
            public void onError(Throwable e) {
            }
        }), orderEntity);
    }
}
