/*
 * Screen that either records the finish of a repair order (type 0) or shows a finished order (type
 * 1), chosen by the "type" and "id" intent extras read in initData. In type 0 the technician edits
 * the consumable quantities, sets the work time, adds before, during and after photos, and submits
 * everything through requestsubmitFinish. In type 1 the order is fetched by id and copied into the
 * same lists, which are shown read-only with the total price. The three photo lists share one
 * adapter layout, and in type 0 each ends with an empty string that acts as the add tile. picType
 * records which list a picked photo belongs to between the tile click and the upload result.
 */
package com.cynono.jtwx.ui.activity.mine;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gclibrary.base.BaseActivity;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.util.ScrUtils;
import com.gclibrary.util.TimeUtils;
import com.gclibrary.util.ToastUtils;
import com.gclibrary.util.Tools;
import com.gclibrary.util.ViewUtil;
import com.gclibrary.view.NoScrollListView;
import com.gclibrary.view.imagepicker.PhotoPickerUtils;
import com.hwangjr.rxbus.RxBus;
import com.cynono.jtwx.Const;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.ClApplyEntity;
import com.cynono.jtwx.entity.FixOrderEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.cynono.jtwx.ui.dialog.InputDialog;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class MineOrderFinishActivity extends BaseActivity {

    @BindView(R.id.lv_shop)
    NoScrollListView lvShop;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_ok)
    TextView tvOk;
    @BindView(R.id.rv_sgq)
    RecyclerView rvSgq;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.ll_time)
    LinearLayout llTime;
    @BindView(R.id.rv_wxz)
    RecyclerView rvWxz;
    @BindView(R.id.rv_ywg)
    RecyclerView rvYwg;
    @BindView(R.id.iv_time)
    ImageView ivTime;

    /**
     * Feeds lvShop from lShop; each row shows one consumable, its price and a quantity that can be
     * edited in type 0.
     */
    private com.zhy.adapter.abslistview.CommonAdapter<ClApplyEntity> shopAdapter;
    private List<ClApplyEntity> lShop = new ArrayList<>();
    private CommonAdapter<String> sgqAdapter;
    private CommonAdapter<String> wxzAdapter;
    private CommonAdapter<String> ywgAdapter;
    /**
     * Photo lists for the before, during and after sections; entries are uploaded image addresses,
     * plus one trailing empty entry in type 0 that renders as the add tile.
     */
    private ArrayList<String> lSgq = new ArrayList<>();
    private ArrayList<String> lWxz = new ArrayList<>();
    private ArrayList<String> lYwg = new ArrayList<>();
    /**
     * 0 for the editable finish form, 1 for the read-only detail view; read once in initData and
     * checked by every adapter and request.
     */
    private int type;
    private int id;
    /**
     * Work time in minutes, sent as workMinute on submit.
     */
    private int workTime;
    /**
     * Which photo list receives the next upload result: 0 before, 1 during, 2 after. Set on the
     * add tile click and read when the upload returns, so only one pick can be in progress at a
     * time.
     */
    private int picType;
    /**
     * In type 0 this is the entity passed in by the caller and later filled for submit; in type 1
     * it is replaced by the fetched order.
     */
    private FixOrderEntity fixOrderEntity = new FixOrderEntity();
    /**
     * Only set from the fetched order's expense in type 1; stays 0 in type 0, where the price line
     * is hidden.
     */
    private double totalPrice;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_order_finish;
    }

    @Override
    protected void initView() {
        setPriceTag();
    }

    /**
     * Builds "合计金额：￥<price>元" with the "￥<price>" part coloured red, then enlarges from index 6,
     * just past the five-character label and the currency sign, for as many characters as the
     * price text has. For example, 12.5 gives "12.5" of length 4, so the span is 6 to 10 and
     * covers exactly the digits.
     */
    private void setPriceTag() {
        tvPrice.setText(Tools.setKeyWordColor(context, R.color.text_red_FC3C32, "￥" + totalPrice, "合计金额：￥" + totalPrice + "元")
                .setTextSize(ScrUtils.dpToPx(context, 16), 6, String.valueOf(totalPrice).length() + 6)
                .getSpannableString());
    }

    @Override
    protected void initData() {
        // Both extras are required; getExtras() on an intent without extras would return null
        // here.
        type = getIntent().getExtras().getInt("type");
        id = getIntent().getExtras().getInt("id");
        baseTitle.setTvTitle(type == 0 ? "耗材使用量" : "完工详情");
        ivTime.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        tvOk.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        tvPrice.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        // Initial work time is the minutes elapsed since the order's signInTime. For example, a
        // sign-in 95 minutes ago gives (95*60000 ms)/1000/60 = 95, which the time picker can later
        // overwrite.
        if (type == 0) {
            fixOrderEntity = (FixOrderEntity) getIntent().getExtras().getSerializable("fixOrderEntity");
            workTime = (int) ((System.currentTimeMillis() - TimeUtils.stringToLongAll(fixOrderEntity.signInTime)) / 1000 / 60);
            tvTime.setText(workTime + "分钟");
        }
        // Adapters must exist before request() runs, because both response handlers call
        // notifyDataSetChanged on them.
        initLv();
        initSgqGv();
        initWxzGv();
        initYwgGv();
        request();
    }

    /**
     * 初始化店铺列表view
     */
    private void initLv() {
        // Rows are bound from lShop, which is filled either from the consumable request (type 0)
        // or from the order detail (type 1).
        shopAdapter = new com.zhy.adapter.abslistview.CommonAdapter<ClApplyEntity>(context, R.layout.item_mine_order_hcsl, lShop) {
            @Override
            protected void convert(ViewHolder holder, final ClApplyEntity clApplyEntity, final int position) {
                holder.setText(R.id.tv_tag1, clApplyEntity.consumableConfig1Name);
                holder.setText(R.id.tv_tag11, clApplyEntity.consumableConfig2Name);
                holder.setText(R.id.tv_tag2, clApplyEntity.consumableConfig3Name);
                holder.setText(R.id.tv_tag22, clApplyEntity.consumableConfig4Name);
                holder.setText(R.id.tv_tag3, "￥" + clApplyEntity.consumablePrice);
                holder.setText(R.id.tv_count, clApplyEntity.count + clApplyEntity.consumableUnit);
                if (type == 0) {
                    // Outlines the quantity box only in type 0 to show it can be tapped.
                    Tools.setBgCircleBox(holder.getView(R.id.tv_count), 3, 0.5f, R.color.text_gray_E3E3E3, R.color.white);
                }
                holder.setVisible(R.id.iv_del, type == 0);
                holder.setOnClickListener(R.id.iv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the one captured when this row was bound;
                        // notifyDataSetChanged rebinds every row, so the remaining rows get their
                        // new positions.
                        lShop.remove(position);
                        shopAdapter.notifyDataSetChanged();
                    }
                });
                holder.setOnClickListener(R.id.tv_count, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (type == 0) {
                            //                    数量
                            new InputDialog().initDialog(context, "数量填写", clApplyEntity.count + "", "请选择数量",
                                    true, new InputDialog.OnClickListener() {
                                        @Override
                                        public void onClick(String name) {
                                            // The entered text is parsed as an integer and then
                                            // capped at applyNum. For example, applyNum 5 and
                                            // input 8 store 5; input 3 stays 3. Zero is kept and
                                            // excludes the item when submitting.
                                            clApplyEntity.count = Integer.parseInt(name);
                                            if (clApplyEntity.count > clApplyEntity.applyNum) {
                                                clApplyEntity.count = clApplyEntity.applyNum;
                                            }
                                            shopAdapter.notifyDataSetChanged();
                                        }
                                    });
                        }
                    }
                });
            }
        };
        lvShop.setAdapter(shopAdapter);
    }

    /**
     * The empty string added in type 0 is the add tile; requestUploadImage inserts new photos
     * before it so it always stays last.
     */
    private void initSgqGv() {
        if (type == 0) {
            lSgq.add("");
        }
        rvSgq.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        sgqAdapter = new CommonAdapter<String>(context, R.layout.item_common_pic, lSgq) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, final String item, final int position) {
                ViewUtil.setViewSize(holder.getView(R.id.iv), ScrUtils.dpToPx(context, 105), ScrUtils.dpToPx(context, 105));
                // The delete badge appears only on real photos in edit mode, never on the add
                // tile.
                holder.setVisible(R.id.iv_del, !TextUtils.isEmpty(item) && type == 0);
                if (!TextUtils.isEmpty(item))
                    Const.loadImage(item, (ImageView) holder.getView(R.id.iv), R.mipmap.photo_default);
                else
                    Const.loadImage(item, (ImageView) holder.getView(R.id.iv), R.mipmap.photo_add);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the picker only from the add tile, and only while the list, tile
                        // included, holds fewer than 10 entries. For example, with 8 photos plus
                        // the tile (size 9) a pick is allowed and makes 9 photos, and after that
                        // the tile does nothing. picType is set first so the upload result goes
                        // into this list.
                        if (TextUtils.isEmpty(item) && 10 - lSgq.size() > 0) {
                            picType = 0;
                            PhotoPickerUtils.openPhoto(context, 1);
                        }
                        // In view mode a tap opens the photo viewer at this index; in edit mode
                        // tapping an existing photo does nothing.
                        if (type == 1) {
                            PhotoPickerUtils.showPhoto(context, lSgq, position);
                        }
                    }
                });
                holder.setOnClickListener(R.id.iv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lSgq.remove(position);
                        sgqAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        rvSgq.setAdapter(sgqAdapter);
    }

    /**
     * Same as initSgqGv but for the during-repair list, using picType 1.
     */
    private void initWxzGv() {
        if (type == 0) {
            lWxz.add("");
        }
        rvWxz.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        wxzAdapter = new CommonAdapter<String>(context, R.layout.item_common_pic, lWxz) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, final String item, final int position) {
                ViewUtil.setViewSize(holder.getView(R.id.iv), ScrUtils.dpToPx(context, 105), ScrUtils.dpToPx(context, 105));
                holder.setVisible(R.id.iv_del, !TextUtils.isEmpty(item) && type == 0);
                if (!TextUtils.isEmpty(item))
                    Const.loadImage(item, (ImageView) holder.getView(R.id.iv), R.mipmap.photo_default);
                else
                    Const.loadImage(item, (ImageView) holder.getView(R.id.iv), R.mipmap.photo_add);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(item) && 10 - lWxz.size() > 0) {
                            picType = 1;
                            PhotoPickerUtils.openPhoto(context, 1);
                        }
                        if (type == 1) {
                            PhotoPickerUtils.showPhoto(context, lWxz, position);
                        }
                    }
                });
                holder.setOnClickListener(R.id.iv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lWxz.remove(position);
                        wxzAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        rvWxz.setAdapter(wxzAdapter);
    }

    /**
     * Same as initSgqGv but for the after-repair list, using picType 2.
     */
    private void initYwgGv() {
        if (type == 0) {
            lYwg.add("");
        }
        rvYwg.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        ywgAdapter = new CommonAdapter<String>(context, R.layout.item_common_pic, lYwg) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, final String item, final int position) {
                ViewUtil.setViewSize(holder.getView(R.id.iv), ScrUtils.dpToPx(context, 105), ScrUtils.dpToPx(context, 105));
                holder.setVisible(R.id.iv_del, !TextUtils.isEmpty(item) && type == 0);
                if (!TextUtils.isEmpty(item))
                    Const.loadImage(item, (ImageView) holder.getView(R.id.iv), R.mipmap.photo_default);
                else
                    Const.loadImage(item, (ImageView) holder.getView(R.id.iv), R.mipmap.photo_add);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(item) && 10 - lYwg.size() > 0) {
                            picType = 2;
                            PhotoPickerUtils.openPhoto(context, 1);
                        }
                        if (type == 1) {
                            PhotoPickerUtils.showPhoto(context, lYwg, position);
                        }
                    }
                });
                holder.setOnClickListener(R.id.iv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lYwg.remove(position);
                        ywgAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        rvYwg.setAdapter(ywgAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and the @OnClick handler below to this activity's views.
        ButterKnife.bind(this);
    }

    /**
     * ll_time opens the work time picker; tv_ok submits. tv_ok is only visible in type 0.
     */
    @OnClick({R.id.ll_time, R.id.tv_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_time:
                initTimeDialog();
                break;
            case R.id.tv_ok:
                requestsubmitFinish();
                break;
        }
    }

    public void initTimeDialog() {
        // Starts at 00:00 in 24-hour mode and turns the chosen time into minutes. For example,
        // 1:30 gives 1*60+30 = 90. This replaces the elapsed-time value set in initData.
        new TimePickerDialog(context, 3, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                workTime = hourOfDay * 60 + minuteOfHour;
                tvTime.setText(workTime + "分钟");
            }
        }, 0, 0, true).show();
    }

    //图片选择结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only non-empty pick results are uploaded, so a cancelled or empty pick leaves the lists
        // unchanged.
        ArrayList<String> lTemps = PhotoPickerUtils.onActivityResult(context, requestCode, resultCode, data);
        if (lTemps != null && lTemps.size() > 0) requestUploadImage(lTemps);
    }

    /**
     * Uploads the picked files and puts the returned image address into the list chosen by
     * picType, at index size()-1. For example, [a, ""] becomes [a, b, ""], which keeps the add
     * tile last. Upload errors are ignored.
     */
    private void requestUploadImage(List<String> lTemps) {
        HttpHelperUser.getInstance().uploadImage(new ProgressSubscriber<Result<String>>(context, new IOnNextListener<Result<String>>() {
            @Override
            public void onNext(Result<String> result) {
                if (picType == 0) {
                    lSgq.add(lSgq.size() - 1, result.data);
                    sgqAdapter.notifyDataSetChanged();
                }
                if (picType == 1) {
                    lWxz.add(lWxz.size() - 1, result.data);
                    wxzAdapter.notifyDataSetChanged();
                }
                if (picType == 2) {
                    lYwg.add(lYwg.size() - 1, result.data);
                    ywgAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        }), lTemps);
    }

    /**
     * type 0 loads the consumables to be recorded; type 1 loads the finished order. Any other
     * value loads nothing.
     */
    private void request() {
        if (type == 0) requestgetOrderApplyConsumableList();
        if (type == 1) requestBxOrderInfo();
    }

    private void requestgetOrderApplyConsumableList() {
        // Fetches the consumables for order id (with the extra argument 3) and replaces lShop.
        // Each item's editable count starts at its realityNum.
        HttpHelperUser.getInstance().getOrderApplyConsumableList(new ProgressSubscriber<>(context, new IOnNextListener<Result<List<ClApplyEntity>>>() {
            @Override
            public void onNext(Result<List<ClApplyEntity>> result) {
                lShop.clear();
                for (ClApplyEntity clApplyEntity : result.data) {
                    clApplyEntity.count = clApplyEntity.realityNum;
                    lShop.add(clApplyEntity);
                }
                shopAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
            }
        }), id, 3);
    }

    /**
     * Checks in this order: the work time text, then each photo list. A size of 1 or less means
     * only the add tile is left, so no photo was added. The first failing check shows its toast
     * and stops the submit.
     */
    private void requestsubmitFinish() {
        String strTime = tvTime.getText().toString();
        if (TextUtils.isEmpty(strTime)) {
            ToastUtils.showShort(context, "工时不能为空！");
        } else if (lSgq.size() <= 1) {
            ToastUtils.showShort(context, "施工前图片不能为空！");
        } else if (lWxz.size() <= 1) {
            ToastUtils.showShort(context, "维修中图片不能为空！");
        } else if (lYwg.size() <= 1) {
            ToastUtils.showShort(context, "已完工图片不能为空！");
        } else {
            List<FixOrderEntity.JdwxOrderConsumableVoListBean> jdwxOrderConsumableVoListBeanArrayList = new ArrayList<>();
            // Only consumables with a positive count are sent, each with its id, quantity, price
            // and supply price. If every count is zero, the submit is refused.
            for (ClApplyEntity clApplyEntity : lShop) {
                if (clApplyEntity.count > 0) {
                    FixOrderEntity.JdwxOrderConsumableVoListBean jdwxOrderConsumableVoListBean = new FixOrderEntity.JdwxOrderConsumableVoListBean();
                    jdwxOrderConsumableVoListBean.consumableId = clApplyEntity.consumableId;
                    jdwxOrderConsumableVoListBean.num = clApplyEntity.count;
                    jdwxOrderConsumableVoListBean.price = clApplyEntity.consumablePrice;
                    jdwxOrderConsumableVoListBean.supplyPrice = clApplyEntity.consumableSupplyPrice;
                    jdwxOrderConsumableVoListBeanArrayList.add(jdwxOrderConsumableVoListBean);
                }
            }
            if (jdwxOrderConsumableVoListBeanArrayList.size() == 0) {
                ToastUtils.showShort(context, "材料不能为空！");
                return;
            }
            // Fills the entity received from the caller, so other fields it already carries are
            // sent unchanged.
            fixOrderEntity.id = id;
            fixOrderEntity.workMinute = workTime;
            fixOrderEntity.jdwxOrderConsumableVoList = jdwxOrderConsumableVoListBeanArrayList;
            // Joins each list's photo addresses with trailing commas, skipping the empty add tile,
            // and passes the string through Const.getNoneDh before storing it.
            String strPics = "";
            for (String str : lSgq) {
                if (!TextUtils.isEmpty(str)) {
                    strPics += str + ",";
                }
            }
            fixOrderEntity.beforeImgs = Const.getNoneDh(strPics);
            strPics = "";
            for (String str : lWxz) {
                if (!TextUtils.isEmpty(str)) {
                    strPics += str + ",";
                }
            }
            fixOrderEntity.middleImgs = Const.getNoneDh(strPics);
            strPics = "";
            for (String str : lYwg) {
                if (!TextUtils.isEmpty(str)) {
                    strPics += str + ",";
                }
            }
            fixOrderEntity.afterImgs = Const.getNoneDh(strPics);
            // On success the updated entity is posted on RxBus for other screens to pick up, and
            // the screen closes. On error nothing happens and the form stays as it is.
            HttpHelperUser.getInstance().submitFinish(new ProgressSubscriber<>(context, new IOnNextListener<Result<String>>() {
                @Override
                public void onNext(Result<String> result) {
                    ToastUtils.showShort(context, "提交成功！");
                    RxBus.get().post(fixOrderEntity);
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                }
            }), fixOrderEntity);
        }
    }

    /**
     * Copies the fetched order into the screen state for type 1: total price, consumable rows,
     * work time and the three photo lists. Photo lists are rebuilt from the comma-separated
     * address strings without an add tile, and since type is 1 no delete badges or picker are
     * shown. An empty or missing image string leaves its list empty.
     */
    private void initFixOrderData() {
        if (fixOrderEntity != null) {
            totalPrice = fixOrderEntity.expense;
            setPriceTag();
            lShop.clear();
            // Copies each consumable line into a ClApplyEntity so the shared row adapter can
            // display it. applyNum is not set because quantity editing is disabled in this mode.
            for (FixOrderEntity.JdwxOrderConsumableVoListBean jdwxOrderConsumableVoListBean : fixOrderEntity.jdwxOrderConsumableVoList) {
                ClApplyEntity clApplyEntity = new ClApplyEntity();
                clApplyEntity.consumableId = jdwxOrderConsumableVoListBean.consumableId;
                clApplyEntity.count = jdwxOrderConsumableVoListBean.num;
                clApplyEntity.consumablePrice = jdwxOrderConsumableVoListBean.price;
                clApplyEntity.consumableSupplyPrice = jdwxOrderConsumableVoListBean.supplyPrice;
                clApplyEntity.consumableConfig1Name = jdwxOrderConsumableVoListBean.consumableConfig1Name;
                clApplyEntity.consumableConfig2Name = jdwxOrderConsumableVoListBean.consumableConfig2Name;
                clApplyEntity.consumableConfig3Name = jdwxOrderConsumableVoListBean.consumableConfig3Name;
                clApplyEntity.consumableConfig4Name = jdwxOrderConsumableVoListBean.consumableConfig4Name;
                clApplyEntity.consumableUnit = jdwxOrderConsumableVoListBean.consumableUnit;
                lShop.add(clApplyEntity);
            }
            shopAdapter.notifyDataSetChanged();
            tvTime.setText(fixOrderEntity.workMinute + "分钟");
            lSgq.clear();
            if (!TextUtils.isEmpty(fixOrderEntity.beforeImgs)) {
                // split(",") drops trailing empty parts, so a string ending in a comma adds no
                // empty entry that would render as an add tile.
                String[] strs = fixOrderEntity.beforeImgs.split(",");
                for (String str : strs) {
                    lSgq.add(str);
                }
            }
            sgqAdapter.notifyDataSetChanged();
            lWxz.clear();
            if (!TextUtils.isEmpty(fixOrderEntity.middleImgs)) {
                String[] strs = fixOrderEntity.middleImgs.split(",");
                for (String str : strs) {
                    lWxz.add(str);
                }
            }
            wxzAdapter.notifyDataSetChanged();
            lYwg.clear();
            if (!TextUtils.isEmpty(fixOrderEntity.afterImgs)) {
                String[] strs = fixOrderEntity.afterImgs.split(",");
                for (String str : strs) {
                    lYwg.add(str);
                }
            }
            ywgAdapter.notifyDataSetChanged();
        }
    }

    private void requestBxOrderInfo() {
        // Loads the order detail by id. The ProgressSubscriber here takes an extra false argument,
        // unlike the other requests. The result replaces fixOrderEntity before the screen is
        // filled.
        HttpHelperUser.getInstance().bxOrderInfo(new ProgressSubscriber<>(context, false, new IOnNextListener<Result<FixOrderEntity>>() {
            @Override
            public void onNext(Result<FixOrderEntity> result) {
                fixOrderEntity = result.data;
                initFixOrderData();
            }

            @Override
            public void onError(Throwable e) {
            }
        }), id);
    }
}
