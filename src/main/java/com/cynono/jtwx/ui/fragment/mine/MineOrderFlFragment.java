/*
 * Shows one tab of the user's orders as a paged, pull-to-refresh list, filtered by the "type"
 * argument, and lets each order be opened, cancelled or paid. initData reads the type, builds the
 * list and starts a refresh. The refresh listener sets page and calls requsetOrderList, whose
 * callback clears or extends the shared list field that the adapter renders. Row buttons either
 * call requestCancleOrder or open a PayDialog kept in payDialog. The two pay requests later hand
 * the server's payment data to that dialog. An OrderEntity event on the bus also reloads the list.
 */
package com.cynono.jtwx.ui.fragment.mine;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gclibrary.base.BaseFragment;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.ui.rvlist.IOnRefreshListener;
import com.gclibrary.ui.rvlist.RefreshUtil;
import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.gclibrary.util.ScrUtils;
import com.gclibrary.util.SpannableStringUtils;
import com.gclibrary.util.Tools;
import com.gclibrary.view.NoScrollListView;
import com.gclibrary.view.customdialog.DialogMaker;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.cynono.jtwx.Const;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.OrderEntity;
import com.cynono.jtwx.entity.PageEntity;
import com.cynono.jtwx.entity.WxPayEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.cynono.jtwx.ui.activity.mine.MineOrderFlDesActivity;
import com.cynono.jtwx.ui.dialog.PayDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单分列
 */
public class MineOrderFlFragment extends BaseFragment {

    @BindView(R.id.jrv)
    JRecyclerView jrv;
    /**
     * Wraps jrv for both pull-to-refresh and load-more, and is also handed to the
     * ProgressSubscriber of every list request.
     */
    private RefreshUtil refreshUtil;
    private CommonAdapter<OrderEntity> adapter;
    /**
     * The adapter holds this very list instance, so requests change it in place and then notify;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<OrderEntity> list = new ArrayList<>();
    /**
     * type picks the status filter; page is the next page to fetch, starting at 1; pageSize is
     * fixed at 10 rows per request.
     */
    private int type, page = 1, pageSize = 10;
    /**
     * Holds only the most recently opened pay dialog; requestWxGoPay and requestAliGoPay pass
     * their results to whatever dialog this holds when the response arrives.
     */
    private PayDialog payDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine_order_fl;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // getArguments() must not be null, or this throws; a missing "type" key reads as 0, which
        // requests orders of every status.
        type = getArguments().getInt("type");
        initRv();
        // initRv has to run first because it creates refreshUtil, which this call uses.
        refreshUtil.showRcListRefresh2();
    }

    private void initRv() {
        refreshUtil = new RefreshUtil(context, jrv);
        refreshUtil.setOnRefreshListener(new IOnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1, which is what makes the request callback
                // clear the list before adding rows.
                page = 1;
                requsetOrderList();
            }

            @Override
            public void onLoad() {
                // The page is raised before the request and lowered again when the load fails.
                page++;
                requsetOrderList();
            }
        });
        refreshUtil.setHDivider(12, R.color.bg);
        adapter = new CommonAdapter<OrderEntity>(context, R.layout.item_mine_order_fl, list) {
            @Override
            protected void convert(final ViewHolder holder, final OrderEntity orderEntity, final int position) {
                holder.setText(R.id.tv_no, "订单号：" + orderEntity.orderNo);
                // Status 0 orders get yellow status text; every other status is dark gray.
                holder.setTextColorRes(R.id.tv_status, orderEntity.status == 0 ? R.color.text_yellow_FECD04 : R.color.text_gray_202020);
                holder.setText(R.id.tv_status, orderEntity.getStatusStr());
                TextView tvPrice = (TextView) holder.getView(R.id.tv_price);
                String strPrice = "合计：￥" + orderEntity.payPrice + "元";
                // Span indexes: "合计：" fills indexes 0–2 and "￥" index 3. For payPrice 99.5 the
                // four characters "99.5" fill 4–7, so the color span runs from 3 to 8 and covers
                // the sign and the amount. Size and bold run from 4 to 8 and cover the amount
                // only.
                tvPrice.setText(new SpannableStringUtils(context, strPrice)
                        .setColor(R.color.text_gray_202020, 3, String.valueOf(orderEntity.payPrice).length() + 4)//金额字体颜色
                        .setTextSize(ScrUtils.dpToPx(context, 16), 4, String.valueOf(orderEntity.payPrice).length() + 4)//金额字体大小
                        .setStyle(Typeface.BOLD, 4, String.valueOf(orderEntity.payPrice).length() + 4)//金额字体加粗
                        .getSpannableString());
                // Only status 0 shows the pay button. In that state the second button cancels; for
                // any other status it opens the details.
                holder.setVisible(R.id.tv_ok1, orderEntity.status == 0);
                holder.setText(R.id.tv_ok2, orderEntity.status == 0 ? "取消订单" : "查看详情");
                Tools.setBgCircle(holder.getView(R.id.tv_ok2), 13, R.color.text_gray_F3F3F3);

                NoScrollListView noScrollListView = holder.getView(R.id.lv_shop);
                // The goods sub-list gets a new adapter on every bind because this row view may
                // have been recycled from another order.
                initShopLv(noScrollListView, orderEntity, orderEntity.jdwxShopOrderGoodsList);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole order is passed serialized under the key "orderEntity". The
                        // row, the second button and each goods row all launch the detail screen
                        // with this same key.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderEntity", orderEntity);
                        launch(MineOrderFlDesActivity.class, bundle);
                    }
                });
                holder.setOnClickListener(R.id.tv_ok2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For status 0 a confirmation is shown first. Index 1 of the button array
                        // is "是", so only that choice sends the cancel request.
                        if (orderEntity.status == 0)
                            showAlertDialog("是否取消订单", new String[]{"否", "是"}, new DialogMaker.DialogCallBack() {
                                @Override
                                public void onButtonClicked(Dialog dialog, int pos, Object tag) {
                                    if (pos == 1)
                                        requestCancleOrder(position);
                                }

                                @Override
                                public void onCancelDialog(Dialog dialog, Object tag) {

                                }
                            });
                        else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("orderEntity", orderEntity);
                            launch(MineOrderFlDesActivity.class, bundle);
                        }
                    }
                });
                holder.setOnClickListener(R.id.tv_ok1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new dialog is created on each tap and stored in the field, where the
                        // two pay request callbacks look it up.
                        payDialog = new PayDialog();
                        payDialog.setOnPayResult(new PayDialog.OnPayResult() {
                            @Override
                            public void onResult(boolean b) {
                                // A successful payment reloads the list from page 1 so the rows
                                // match the server's current data.
                                if (b) refreshUtil.showRcListRefresh2();
                            }
                        });
                        payDialog.initDialog(context, orderEntity.payPrice, new PayDialog.OnClickListener() {
                            @Override
                            public void onClick(int position) {
                                // The dialog reports the chosen method by index: 0 starts the
                                // WeChat request and 1 the Alipay request; any other index starts
                                // nothing.
                                if (position == 0) {//微信
                                    requestWxGoPay(orderEntity);
                                }
                                if (position == 1) {//支付宝
                                    requestAliGoPay(orderEntity);
                                }
                            }
                        });
                    }
                });
            }
        };
        jrv.setAdapter(adapter);
    }

    /**
     * Fills one order's nested goods list. Every goods row opens the same order's detail screen,
     * not a page for that item.
     */
    private void initShopLv(NoScrollListView lvShop, final OrderEntity orderEntity, List<OrderEntity.JdwxShopOrderGoodsListBean> jdwxShopOrderGoodsListBeen) {
        // When an order has no goods list, the adapter is taken off, so a recycled row shows no
        // goods of the order it showed before.
        if (jdwxShopOrderGoodsListBeen != null) {
            com.zhy.adapter.abslistview.CommonAdapter<OrderEntity.JdwxShopOrderGoodsListBean> shopAdapter = new com.zhy.adapter.abslistview.CommonAdapter<OrderEntity.JdwxShopOrderGoodsListBean>(
                    context, R.layout.item_mine_order_fl_shop, jdwxShopOrderGoodsListBeen) {
                @Override
                protected void convert(com.zhy.adapter.abslistview.ViewHolder holder, OrderEntity.JdwxShopOrderGoodsListBean jdwxShopOrderGoodsListBean, int position) {
                    Const.loadImage(jdwxShopOrderGoodsListBean.goodsHeadimg, (ImageView) holder.getView(R.id.iv_shop), R.mipmap.photo_default);
                    holder.setText(R.id.tv_name, jdwxShopOrderGoodsListBean.goodsName);
                    TextView tvPrice = (TextView) holder.getView(R.id.tv_price);
                    holder.setText(R.id.tv_count, "X " + jdwxShopOrderGoodsListBean.totalNum);
                    // Example: goodsPrice 12 gives "￥12元". The keyword "元" is colored gray and
                    // indexes 1 to 3 ("12") are bolded, leaving the "￥" at index 0 plain.
                    tvPrice.setText(Tools.setKeyWordColor(context, R.color.text_gray_898989, "元", "￥" + jdwxShopOrderGoodsListBean.goodsPrice + "元").setStyle(Typeface.BOLD, 1, String.valueOf(jdwxShopOrderGoodsListBean.goodsPrice).length() + 1).getSpannableString());
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("orderEntity", orderEntity);
                            launch(MineOrderFlDesActivity.class, bundle);
                        }
                    });
                }
            };
            lvShop.setAdapter(shopAdapter);
        } else {
            lvShop.setAdapter(null);
        }
    }

    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // jrv is assigned here from the root view built by the base class; the unbinder is kept so
        // onDestroyView can clear it again.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls jrv; a second unbind on the same binder throws IllegalStateException.
        unbinder.unbind();
    }

    /**
     * type 0 sends null as the status filter; any other type sends type - 1. So type 1 asks for
     * status 0 and type 3 for status 2.
     */
    private void requsetOrderList() {
        HttpHelperUser.getInstance().orderList(new ProgressSubscriber<>(context, refreshUtil, new IOnNextListener<Result<PageEntity<OrderEntity>>>() {
            @Override
            public void onNext(Result<PageEntity<OrderEntity>> result) {
                // Page 1 replaces all rows; later pages append, so the list grows with each
                // load-more.
                if (page == 1)
                    list.clear();
                list.addAll(result.data.rows);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // Steps page back so the next load-more asks for the same page again; page 1 stays
                // at 1 because a refresh never raised it.
                if (page > 1) page--;
            }
        }), page, pageSize, type == 0 ? null : (type - 1));
    }

    /**
     * pos indexes list both for the order id sent to the server and for the row marked on success.
     */
    private void requestCancleOrder(final int pos) {
        HttpHelperUser.getInstance().cancelOrder(new ProgressSubscriber<>(context, false, new IOnNextListener<Result<String>>() {
            @Override
            public void onNext(Result<String> result) {
                // Instead of reloading, the row is set to status 2 locally. Because the status is
                // no longer 0, the pay button hides and the second button reads "查看详情".
                list.get(pos).status = 2;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {

            }
        }), list.get(pos).id);
    }

    /**
     * Any OrderEntity posted on the bus reloads the list from page 1, whichever order it carries.
     */
    @Subscribe
    public void showOrderData(OrderEntity orderEntity) {
        refreshUtil.showRcListRefresh2();
    }

    /**
     * Requests Alipay payment data by order number and passes the returned string to
     * payDialog.payOff.
     */
    private void requestAliGoPay(final OrderEntity orderEntity) {
        HttpHelperUser.getInstance().aliGoPay(new ProgressSubscriber<>(context, false, new IOnNextListener<Result<String>>() {
            @Override
            public void onNext(Result<String> result) {
                payDialog.payOff(result.data);
            }

            @Override
            public void onError(Throwable e) {

            }
        }), orderEntity.orderNo);
    }

    /**
     * Requests WeChat payment data by order number and passes the returned WxPayEntity to
     * payDialog.payWx.
     */
    private void requestWxGoPay(final OrderEntity orderEntity) {
        HttpHelperUser.getInstance().wxGoPay(new ProgressSubscriber<>(context, false, new IOnNextListener<Result<WxPayEntity>>() {
            @Override
            public void onNext(Result<WxPayEntity> result) {
                payDialog.payWx(result.data);
            }

            @Override
            public void onError(Throwable e) {

            }
        }), orderEntity.orderNo);
    }
}
