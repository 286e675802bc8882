/*
 * Shows one order passed in the intent under "orderEntity" and lets the user pay for it or cancel
 * it while its status is 0. initData reads the entity, sets up the goods list adapter and then
 * fills every view through initOrderData, which runs again after a successful payment. The pay
 * button opens a PayDialog, and the user's choice there starts one of two server requests. Each
 * request hands its reply back to that same dialog, which reports the outcome through OnPayResult.
 * Changes to the order are posted on RxBus. orderEntity and payDialog are state shared by the
 * click handlers and the request callbacks.
 */
package com.cynono.jtwx.ui.activity.mine;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gclibrary.base.BaseActivity;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.util.ScrUtils;
import com.gclibrary.util.SpannableStringUtils;
import com.gclibrary.util.Tools;
import com.gclibrary.view.NoScrollListView;
import com.gclibrary.view.customdialog.DialogMaker;
import com.hwangjr.rxbus.RxBus;
import com.cynono.jtwx.Const;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.OrderEntity;
import com.cynono.jtwx.entity.WxPayEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.cynono.jtwx.ui.dialog.PayDialog;
import com.cynono.jtwx.ui.dialog.PhoneDialog;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MineOrderFlDesActivity extends BaseActivity {


    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_addr)
    TextView tvAddr;
    @BindView(R.id.lv_shop)
    NoScrollListView lvShop;
    @BindView(R.id.tv_shop_price)
    TextView tvShopPrice;
    @BindView(R.id.tv_total_price)
    TextView tvTotalPrice;
    @BindView(R.id.tv_no)
    TextView tvNo;
    @BindView(R.id.tv_no_copy)
    TextView tvNoCopy;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_wlgs)
    TextView tvWlgs;
    @BindView(R.id.tv_wldh)
    TextView tvWldh;
    @BindView(R.id.tv_wldh_copy)
    TextView tvWldhCopy;
    @BindView(R.id.tv_ok1)
    TextView tvOk1;
    @BindView(R.id.tv_ok2)
    TextView tvOk2;
    /**
     * Adapter over lShop. initOrderData refills lShop in place and notifies this adapter, so the
     * list object itself must not be replaced.
     */
    private CommonAdapter<OrderEntity.JdwxShopOrderGoodsListBean> shopAdapter;

    private List<OrderEntity.JdwxShopOrderGoodsListBean> lShop = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_order_fl_des;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("订单详情");
        // Rounded backgrounds for the cancel button and the two copy buttons.
        Tools.setBgCircle(tvOk2, 13f, R.color.text_gray_F3F3F3);
        Tools.setBgCircleBox(tvNoCopy, 10, .5f, R.color.text_gray_E3E3E3, R.color.white);
        Tools.setBgCircleBox(tvWldhCopy, 10, .5f, R.color.text_gray_E3E3E3, R.color.white);
        // The right-hand title action opens a PhoneDialog for contacting customer service.
        baseTitle.setTvRight("联系客服");
        baseTitle.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PhoneDialog().initDialog(context, "联系客服", null);
            }
        });
    }

    /**
     * The order being shown. It is null until initData runs, and the click handlers assume it is
     * set.
     */
    private OrderEntity orderEntity;

    @Override
    protected void initData() {
        // The extras and the cast are not checked, so the intent must carry this entry. initShopLv
        // has to run before initOrderData, because initOrderData calls notifyDataSetChanged on
        // shopAdapter.
        orderEntity = (OrderEntity) getIntent().getExtras().getSerializable("orderEntity");
        initShopLv();
        initOrderData();
    }

    /**
     * Builds "￥" plus the amount, sets only the currency sign (span 0 to 1) to 14 dp and bolds the
     * rest. For 12.5 the text is "￥12.5" with "12.5" in bold.
     */
    private void setPriceTag(double ds) {
        String price = "￥" + ds;
        tvTotalPrice.setText(new SpannableStringUtils(context, price)
                .setTextSize(ScrUtils.dpToPx(context, 14), 0, 1)
                .setStyle(Typeface.BOLD, 1, price.length())
                .getSpannableString());
    }

    private void initShopLv() {
        // Each row shows the image, the name, the quantity as "X n" and a price text in which "元"
        // is tinted gray.
        shopAdapter = new CommonAdapter<OrderEntity.JdwxShopOrderGoodsListBean>(context, R.layout.item_mine_order_fl_shop, lShop) {
            @Override
            protected void convert(ViewHolder holder, OrderEntity.JdwxShopOrderGoodsListBean o, int position) {
                Const.loadImage(o.goodsHeadimg, (ImageView) holder.getView(R.id.iv_shop), R.mipmap.photo_default);
                holder.setText(R.id.tv_name, o.goodsName);
                TextView tvPrice = holder.getView(R.id.tv_price);
                holder.setText(R.id.tv_count, "X " + o.totalNum);
                // Bold runs from index 1 to the price string's length plus one, which covers
                // exactly the number. For price 9.9 the text is "￥9.9元" and the bold span covers
                // "9.9" (indices 1 to 4, end exclusive).
                tvPrice.setText(Tools.setKeyWordColor(context, R.color.text_gray_898989, "元", "￥" + o.goodsPrice + "元")
                        .setStyle(Typeface.BOLD, 1, String.valueOf(o.goodsPrice).length() + 1)//设置加粗
                        .getSpannableString());
            }
        };
        lvShop.setAdapter(shopAdapter);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_no_copy, R.id.tv_wldh_copy, R.id.tv_ok1, R.id.tv_ok2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_no_copy:
                Tools.copyToClipboard(context, orderEntity.orderNo);
                break;
            case R.id.tv_wldh_copy:
                // Nothing is copied while the order has no express number.
                if (!TextUtils.isEmpty(orderEntity.expressNo)) {
                    Tools.copyToClipboard(context, orderEntity.expressNo);
                }
                break;
            case R.id.tv_ok2:
                // Asks for confirmation first. Only the button at index 1 ("是") sends the cancel
                // request.
                showAlertDialog("是否取消订单", new String[]{"否", "是"}, new DialogMaker.DialogCallBack() {
                    @Override
                    public void onButtonClicked(Dialog dialog, final int position, Object tag) {
                        if (position == 1) {
                            requestCancleOrder();
                        }
                    }

                    @Override
                    public void onCancelDialog(Dialog dialog, Object tag) {
                    }
                });
                break;
            case R.id.tv_ok1:
                // A new PayDialog is created on each click and kept in payDialog, because the
                // payment request callbacks later hand their server replies to this same instance.
                payDialog = new PayDialog();
                payDialog.setOnPayResult(new PayDialog.OnPayResult() {
                    @Override
                    public void onResult(boolean flag) {
                        // On a paid result the order is marked as status 1 and broadcast so
                        // list screens can update, then this screen is redrawn, which hides the
                        // pay and cancel buttons. Unpaid, it stays as it is.
                        if (!flag) return;
                        orderEntity.status = 1;
                        RxBus.get().post(orderEntity);
                        initOrderData();
                    }
                });
                // Option 0 sends requestWxGoPay and option 1 sends requestAliGoPay, both with this
                // order. Any other value does nothing.
                payDialog.initDialog(context, orderEntity.payPrice, new PayDialog.OnClickListener() {
                    @Override
                    public void onClick(int pos) {
                        if (pos == 0) {
                            requestWxGoPay(orderEntity);
                        }
                        if (pos == 1) {
                            requestAliGoPay(orderEntity);
                        }
                    }
                });
                break;
        }
    }

    private PayDialog payDialog;

    /**
     * 解析订单信息
     */
    private void initOrderData() {
        // Safe to rerun: lShop is cleared before it is refilled, so calling this again after a
        // payment adds no duplicate goods rows. A null goods list leaves the list empty.
        if (orderEntity != null) {
            tvName.setText(orderEntity.addrName + "　" + orderEntity.addrPhone);
            tvAddr.setText(orderEntity.addrDetail);
            tvShopPrice.setText("￥" + orderEntity.totalPrice);
            setPriceTag(orderEntity.payPrice);
            tvNo.setText(orderEntity.orderNo);
            tvTime.setText(orderEntity.createTime);
            lShop.clear();
            if (orderEntity.jdwxShopOrderGoodsList != null) lShop.addAll(orderEntity.jdwxShopOrderGoodsList);
            shopAdapter.notifyDataSetChanged();
            // Status 0 gets yellow text, and it is the only status that shows the pay and cancel
            // buttons.
            tvStatus.setTextColor(getResources().getColor(orderEntity.status == 0 ? R.color.text_yellow_FECD04 : R.color.text_gray_202020));
            tvStatus.setText(orderEntity.getStatusStr());
            tvWlgs.setText(Const.isEmpty(orderEntity.expressCompany));
            tvWldh.setText(Const.isEmpty(orderEntity.expressNo));
            tvOk1.setVisibility(orderEntity.status == 0 ? View.VISIBLE : View.GONE);
            tvOk2.setVisibility(orderEntity.status == 0 ? View.VISIBLE : View.GONE);

        }
    }


    /**
     * 取消订单
     */
    private void requestCancleOrder() {
        // Sends the order id. On success the order is posted on RxBus and the screen closes. On
        // error nothing happens and the screen stays open.
        HttpHelperUser.getInstance()
                .cancelOrder(new ProgressSubscriber(context, false, new IOnNextListener<Result<String>>() {
                    @Override
                    public void onNext(Result<String> o) {
                        RxBus.get().post(orderEntity);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }), orderEntity.id);

    }

    /**
     * 支付宝支付
     */
    private void requestAliGoPay(OrderEntity orderEntity) {
        // Sends the order number and passes the returned string to payDialog.payOff. Errors are
        // ignored.
        HttpHelperUser.getInstance()
                .aliGoPay(new ProgressSubscriber(context, false, new IOnNextListener<Result<String>>() {
                    @Override
                    public void onNext(Result<String> o) {
                        payDialog.payOff(o.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }), orderEntity.orderNo);

    }

    /**
     * 微信支付
     */
    private void requestWxGoPay(OrderEntity orderEntity) {
        // Works like requestAliGoPay, except that the reply carries a WxPayEntity, which goes to
        // payDialog.payWx.
        HttpHelperUser.getInstance()
                .wxGoPay(new ProgressSubscriber(context, false, new IOnNextListener<Result<WxPayEntity>>() {
                    @Override
                    public void onNext(Result<WxPayEntity> o) {
                        payDialog.payWx(o.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }), orderEntity.orderNo);
    }


}
