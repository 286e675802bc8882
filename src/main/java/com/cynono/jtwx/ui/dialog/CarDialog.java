/*
 * Bottom-sheet shopping cart. It lists CartEntity rows with per-item quantity buttons, a title
 * with the item count, and a total price, and its confirm button opens HomeShopOrderActivity with
 * the cart as JSON. initDialog must run first because it creates the views, the adapter and the
 * dialog. refreshData then refills the shared list and recomputes the total, and showDialog
 * displays the sheet. Quantity taps change goodsNum in place and report it through
 * OnChangeListener. The total text changes only when refreshData runs.
 */
package com.cynono.jtwx.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gclibrary.base.BaseActivity;
import com.gclibrary.dialog.DialogUtils;
import com.gclibrary.ui.rvlist.RefreshUtil;
import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.gclibrary.util.SDUtils;
import com.gclibrary.util.ScrUtils;
import com.gclibrary.util.Tools;
import com.cynono.jtwx.Const;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.CartEntity;
import com.cynono.jtwx.ui.activity.home.HomeShopOrderActivity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CarDialog {

    private TextView tvDTitle;
    private TextView tvDPrice;
    private Context context;

    private double totalPrice;
    private Dialog dialog;
    private CommonAdapter<CartEntity> adapter;

    private OnChangeListener onChangeListener;
    /**
     * One list instance is shared with the adapter, so refreshData clears and refills it rather
     * than replacing it.
     */
    private List<CartEntity> list = new ArrayList<>();

    public void initDialog(final Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.dialog_car, null);

        tvDTitle = (TextView) view.findViewById(R.id.tv_d_title);
        JRecyclerView jrvD = (JRecyclerView) view.findViewById(R.id.jrv_d);
        tvDPrice = (TextView) view.findViewById(R.id.tv_d_price);
        TextView tvDOk = (TextView) view.findViewById(R.id.tv_d_ok);

        initRv(context, jrvD);

        dialog = DialogUtils.dialogBottom(context, view, true);

        tvDOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.dimssDialog(dialog);
                Bundle bundle = new Bundle();
                // Serializes the rows as they are now, including quantities changed in the dialog,
                // under the key "jsonData". The context must be a BaseActivity for the cast below.
                bundle.putString("jsonData", JSON.toJSONString(list));
                ((BaseActivity) context).launch(HomeShopOrderActivity.class, bundle);
            }
        });
    }

    /**
     * "合计共:￥" is 5 characters, so the bold and 16dp spans start at index 5 and cover the number's
     * digits. For example, a total of 12.5 gives "合计共:￥12.5元", and characters 5 to 9 ("12.5") are
     * styled.
     */
    private void setPriceTag() {
        tvDPrice.setText(Tools.setKeyWordColor(context, R.color.text_red_FC3C32, "￥" + totalPrice, "合计共:￥" + totalPrice + "元")
                .setStyle(Typeface.BOLD, 5, 5 + String.valueOf(totalPrice).length())
                .setTextSize(ScrUtils.dpToPx(context, 16), 5, 5 + String.valueOf(totalPrice).length())
                .getSpannableString());
    }

    public void showDialog() {
        Tools.showDialog(dialog);
    }

    private void initRv(Context context, JRecyclerView jrv) {
        RefreshUtil refreshUtil = new RefreshUtil(context, jrv);
        refreshUtil.enableLoad(false);
        refreshUtil.enableRefresh(false);
        refreshUtil.setDefaultDivider();

        // Each row shows tv_car as an add button only when goodsNum is 0. Otherwise it shows
        // ll_car with the count and the minus and plus buttons. notifyDataSetChanged after a tap
        // rebinds the row, so the two swap when the count crosses zero.
        adapter = new CommonAdapter<CartEntity>(context, R.layout.item_home_shop, list) {
            @Override
            protected void convert(ViewHolder holder, final CartEntity cartEntity, int position) {
                Const.loadImage(cartEntity.headimg, (ImageView) holder.getView(R.id.iv_shop), R.mipmap.photo_default);
                holder.setText(R.id.tv_name, cartEntity.name);

                holder.setVisible(R.id.tv_car, cartEntity.goodsNum == 0);
                holder.setVisible(R.id.ll_car, cartEntity.goodsNum != 0);

                holder.setText(R.id.tv_count, "" + cartEntity.goodsNum);

                TextView mTvPrice = (TextView) holder.getView(R.id.tv_price);
                // Index 1 skips the "￥" sign, so bold covers the price as String.valueOf prints
                // it. For example, 8.0 gives "￥8.0元" with characters 1 to 4 bold.
                mTvPrice.setText(Tools.setKeyWordColor(context, R.color.text_gray_898989, "元", "￥" + cartEntity.price + "元")
                        .setStyle(Typeface.BOLD, 1, 1 + String.valueOf(cartEntity.price).length())
                        .getSpannableString());

                holder.setOnClickListener(R.id.tv_car, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // tv_car is visible only at zero, so this tap takes the count from 0 to 1.
                        ++cartEntity.goodsNum;
                        adapter.notifyDataSetChanged();
                        if (onChangeListener != null)
                            onChangeListener.onChange(cartEntity.id, cartEntity.goodsNum);
                    }
                });

                holder.setOnClickListener(R.id.iv_min, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        --cartEntity.goodsNum;
                        // Clamped at 0, but onChange still fires with 0 when the count was already
                        // 0.
                        if (cartEntity.goodsNum < 0)
                            cartEntity.goodsNum = 0;

                        adapter.notifyDataSetChanged();
                        if (onChangeListener != null)
                            onChangeListener.onChange(cartEntity.id, cartEntity.goodsNum);
                    }
                });

                holder.setOnClickListener(R.id.iv_max, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ++cartEntity.goodsNum;
                        // Clamped at 99, so the buttons keep goodsNum within 0..99. A tap at 99
                        // still reports 99.
                        if (cartEntity.goodsNum > 99)
                            cartEntity.goodsNum = 99;

                        adapter.notifyDataSetChanged();
                        if (onChangeListener != null)
                            onChangeListener.onChange(cartEntity.id, cartEntity.goodsNum);
                    }
                });
            }
        };
        jrv.setAdapter(adapter);
    }

    public void refreshData(List<CartEntity> listData) {
        // The title counts rows, not the sum of quantities.
        tvDTitle.setText("购物车(" + listData.size() + ")");

        list.clear();
        list.addAll(listData);
        if (adapter != null) adapter.notifyDataSetChanged();

        totalPrice = 0;
        for(CartEntity cartEntity: listData) {
            // Each line total goodsNum × price and the running sum both pass through
            // SDUtils.doubleTo with 2 before the next row is added.
            totalPrice = SDUtils.doubleTo(totalPrice + SDUtils.doubleTo(cartEntity.goodsNum * cartEntity.price, 2), 2);
        }
        setPriceTag();
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /**
     * Called after every quantity tap with the item id and its new count.
     */
    public interface OnChangeListener {
        void onChange(int goodsId, int num);
    }
}
