/*
 * Shows one list of repair orders, chosen by the integer "type" extra, with a horizontal filter
 * row above a paged RecyclerView. The filter row sets fixType. RefreshUtil's refresh and load
 * callbacks move page. request() sends both values to one of two HttpHelperUser list calls, and
 * their results fill the shared list. Each order row builds its own picture strip and a grid of
 * action buttons whose labels depend on type and on fields of the order. A button click switches
 * on its label to call, navigate, pay, sign in or open another screen, and a successful payment
 * posts an RxBus event that the subscribed handler answers with a reload.
 */
package com.cynono.jtwx.ui.activity.mine;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.gclibrary.util.ScrUtils;
import com.gclibrary.util.ToastUtils;
import com.gclibrary.util.Tools;
import com.gclibrary.util.ViewUtil;
import com.gclibrary.view.NoScrollGridView;
import com.gclibrary.view.customdialog.DialogMaker;
import com.gclibrary.view.imagepicker.PhotoPickerUtils;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.cynono.jtwx.Const;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.ClApplyEntity;
import com.cynono.jtwx.entity.FixOrderEntity;
import com.cynono.jtwx.entity.PageEntity;
import com.cynono.jtwx.entity.WxPayEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.cynono.jtwx.ui.activity.fix.FixAdd2Activity;
import com.cynono.jtwx.ui.dialog.MapDialog;
import com.cynono.jtwx.ui.dialog.PayDialog;
import com.cynono.jtwx.ui.dialog.PhoneDialog;
import com.cynono.jtwx.utils.AppCache;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MineOrderActivity extends BaseActivity {
    @BindView(R.id.rv_type)
    RecyclerView rvType;
    /**
     * Indexed by type, so each value from 0 to 5 picks its own title. Types 0 to 3 use the
     * repair-order list call and 4 and 5 use the work-order call.
     */
    private String[] strTitles = {"待支付订单", "待服务订单", "待结束订单", "已完成订单", "新工单", "竣工单"};
    /**
     * List kind read from the "type" extra. It also decides which rows and buttons each order
     * shows, and it stays 0 when the extra can't be read.
     */
    private int type;


    /**
     * Filter labels for the top row; their positions 0, 1 and 2 become selectType and then
     * fixType.
     */
    private List<String> lType = new ArrayList<>();
    /**
     * Position of the highlighted filter chip, 0 until the user taps another.
     */
    private int selectType;
    private CommonAdapter<String> typeAdapter;
    @BindView(R.id.jrv)
    JRecyclerView jrv;
    private CommonAdapter<FixOrderEntity> adapter;
    /**
     * Rows shown by jrv. A result for page 1 replaces them and each later page is appended.
     */
    private List<FixOrderEntity> list = new ArrayList<>();
    /**
     * 1-based page number. onLoad raises it before requesting, and an error on a later page lowers
     * it again, so the next load asks for the same page.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Filter sent with every list request: null for all, otherwise 1 or 2 from the filter row.
     */
    private Integer fixType;
    /**
     * Created in initRv, so nothing that uses it may run before initRv.
     */
    private RefreshUtil refreshUtil;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_order;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        try {
            // getExtras() may return null; the catch then leaves type at 0.
            type = getIntent().getExtras().getInt("type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        baseTitle.setTvTitle(strTitles[type]);
        initTypeRv();
        initRv();
        // Needs refreshUtil, which initRv has just created; this starts the first load.
        refreshUtil.showRcListRefresh2();
    }

    private void initTypeRv() {
        rvType.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        lType.add("全部");
        lType.add("预约");
        lType.add("快修");
        // Each bind installs a click handler that captures the row position.
        typeAdapter = new CommonAdapter<String>(context, R.layout.item_mine_zjls_tcjl_type, lType) {
            @Override
            protected void convert(ViewHolder holder, String s, final int position) {
                holder.setText(R.id.tv, s);
                // The selected chip gets the filled drawable and white text, and the others get a
                // thin bordered circle box.
                if (selectType == position) {
                    holder.setBackgroundRes(R.id.tv, R.drawable.tv_ok_bg);
                    holder.setTextColorRes(R.id.tv, R.color.white);
                } else {
                    Tools.setBgCircleBox(holder.getView(R.id.tv), 13, 0.5f, R.color.text_gray_E3E3E3, R.color.white);
                    holder.setTextColorRes(R.id.tv, R.color.text_gray_898989);
                }
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both adapters are notified: typeAdapter moves the highlight and adapter
                        // rebinds the order rows before the new data arrives.
                        selectType = position;
                        typeAdapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                        // Position 0 means no filter, so fixType becomes null. Positions 1 and 2
                        // pass through unchanged; for example, tapping the third chip sends
                        // fixType 2.
                        if (selectType == 0) {
                            fixType = null;
                        } else {
                            fixType = selectType;
                        }
                        // Reloads from page 1 with the new filter through RefreshUtil.
                        refreshUtil.showRcListRefresh2();
                    }
                });
            }
        };
        rvType.setAdapter(typeAdapter);
    }

    /**
     * Kept in a field so requestGoPay's callback can reach the dialog that started the payment.
     * Each pay click replaces it.
     */
    private PayDialog payDialog;

    private void initRv() {
        refreshUtil = new RefreshUtil(context, jrv);
        refreshUtil.setOnRefreshListener(new IOnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1, which makes the result handler clear list.
                page = 1;
                request();
            }

            @Override
            public void onLoad() {
                // Raised before the request; the error handlers undo it on failure.
                page++;
                request();
            }
        });
        refreshUtil.setHDivider(12, R.color.bg);
        // Rebinds every field of a recycled row on each bind, so no value from an earlier order
        // remains.
        adapter = new CommonAdapter<FixOrderEntity>(context, R.layout.item_mine_order2, list) {
            @Override
            protected void convert(ViewHolder holder, final FixOrderEntity fixOrderEntity, final int position) {
                holder.setText(R.id.tv_no, fixOrderEntity.orderNo);
                holder.setText(R.id.tv_type, fixOrderEntity.classifyName);
                holder.setText(R.id.tv_content, fixOrderEntity.questionCon);
                // Order type 1 gets one icon and any other value gets the other; type 1 also shows
                // the ll_time2 row below.
                holder.setImageResource(R.id.iv_type, fixOrderEntity.type == 1 ? R.mipmap.order_yy : R.mipmap.order_kx);
                initPicGv((RecyclerView) holder.getView(R.id.rv_pic), fixOrderEntity);
                holder.setText(R.id.tv_voice, fixOrderEntity.soundTime + "s");
                // The voice row shows only when soundUrl is non-empty; its duration text is set
                // either way.
                holder.setVisible(R.id.ll_voice, !TextUtils.isEmpty(fixOrderEntity.soundUrl));
                holder.setText(R.id.tv_addr, fixOrderEntity.areaAddr);
                holder.setText(R.id.tv_time, fixOrderEntity.createTime);
                holder.setText(R.id.tv_ptfy, "￥" + fixOrderEntity.smExpense);
                holder.setText(R.id.tv_time2, fixOrderEntity.scheduleTime);
                holder.setText(R.id.tv_clfy, "￥" + fixOrderEntity.clExpense);
                holder.setText(R.id.tv_time3, fixOrderEntity.submitTime);
                // Falls back to submitTime when fulfilTime is empty.
                holder.setText(R.id.tv_time4, TextUtils.isEmpty(fixOrderEntity.fulfilTime) ? fixOrderEntity.submitTime : fixOrderEntity.fulfilTime);

                // The button grid is rebuilt on each bind, so it always matches the order now in
                // this row.
                initOkGv((NoScrollGridView) holder.getView(R.id.gv_ok), fixOrderEntity);

                // ll_time2 follows the order's own type, while the other rows follow the list
                // type. ll_clfy hides for lists 1 and 4, ll_time3 shows only on list 5 and
                // ll_time4 only on list 2.
                holder.setVisible(R.id.ll_time2, fixOrderEntity.type == 1);
                holder.setVisible(R.id.ll_clfy, !(type == 1 || type == 4));
                holder.setVisible(R.id.ll_time3, type == 5);
                holder.setVisible(R.id.ll_time4, type == 2);

                // The total is the expense as text. For an expense shown as 12.5, all is "12.5",
                // and the bold span runs from 4, the prefix length, to 8, so it covers only the
                // digits.
                String all = fixOrderEntity.expense + "";
                TextView tvPrice = holder.getView(R.id.tv_price);
                tvPrice.setText(Tools.setKeyWordColor(context, R.color.text_gray_202020, "￥" + all, "合计：￥" + all).setStyle(Typeface.BOLD, "合计：￥".length(), "合计：￥".length() + all.length()).getSpannableString());

                holder.setOnClickListener(R.id.ll_voice, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Nothing plays when the play service is absent. The activity's single
                        // ivVoice, not a view of this row, is handed over for the animation.
                        if (AppCache.getPlayService() != null) {
                            AppCache.getPlayService().setImageView(ivVoice);//设置播放语音的动画
                            AppCache.getPlayService().stopPlayVoiceAnimation();
                            AppCache.getPlayService().play(fixOrderEntity.soundUrl);
                        }
                    }
                });
            }
        };
        jrv.setAdapter(adapter);

    }

    /**
     * Pictures come as one comma-separated string. When it is empty, the adapter is taken off, so
     * a recycled RecyclerView shows no pictures of another order.
     */
    private void initPicGv(RecyclerView rvPic, FixOrderEntity fixOrderEntity) {
        if (!TextUtils.isEmpty(fixOrderEntity.questionImgs)) {
            // Final so each picture's click handler can open the whole set at its own position.
            final ArrayList<String> lPic = new ArrayList<>();
            String[] strs = fixOrderEntity.questionImgs.split(",");
            for (String str : strs) {
                lPic.add(str);
            }
            // A new layout manager and adapter are set on every bind.
            rvPic.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            CommonAdapter<String> picAdapter = new CommonAdapter<String>(context, R.layout.item_common_pic_show, lPic) {
                @Override
                protected void convert(ViewHolder holder, String item, final int position) {
                    // Each picture is forced to a 105 dp square before loading.
                    ViewUtil.setViewSize(holder.getView(R.id.iv), ScrUtils.dpToPx(context, 105), ScrUtils.dpToPx(context, 105));

                    Const.loadImage(item, (ImageView) holder.getView(R.id.iv), R.mipmap.photo_default);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PhotoPickerUtils.showPhoto(context, lPic, position);
                        }
                    });
                }
            };
            rvPic.setAdapter(picAdapter);
        } else {
            rvPic.setAdapter(null);
        }
    }

    /**
     * Fills the action grid for one order. The label set comes from the list type plus a few order
     * fields, and each click is routed by its label.
     */
    private void initOkGv(NoScrollGridView gvOk, final FixOrderEntity fixOrderEntity) {
        // Built fresh on each bind; the order of additions is the order in which the buttons
        // appear.
        List<String> lOk = new ArrayList<>();

        // Lists 0 to 3 begin with the customer-service and engineer call buttons, while lists 4
        // and 5 begin with the customer call button.
        if (type == 0) {
            lOk.add("联系客服");
            lOk.add("联系工程师");
            lOk.add("材料详情");
            lOk.add("立即支付");
        }
        if (type == 1) {
            lOk.add("联系客服");
            lOk.add("联系工程师");
            // Re-edit is offered only while the order's status is 1.
            if (fixOrderEntity.status == 1) {
                lOk.add("重新编辑");
            }
        }
        if (type == 2) {
            lOk.add("联系客服");
            lOk.add("联系工程师");
            lOk.add("材料详情");
            // The rating button appears only while isComment is 0.
            if (fixOrderEntity.isComment == 0) {
                lOk.add("立即评价");
            }
        }
        if (type == 3) {
            lOk.add("联系客服");
            lOk.add("联系工程师");
            lOk.add("材料详情");
            // After-sales is offered only while isSh is 0; rating again follows isComment.
            if (fixOrderEntity.isSh == 0) {
                lOk.add("申请售后");
            }
            if (fixOrderEntity.isComment == 0) {
                lOk.add("立即评价");
            }

        }
        if (type == 4) {
            lOk.add("联系客户");
            lOk.add("申领耗材");
            lOk.add("立即导航");
            // An empty signInTime shows the sign-in button. Once it is set, the submit-completion
            // button takes its place.
            if (TextUtils.isEmpty(fixOrderEntity.signInTime)) {
                lOk.add("立即签到");
            } else {
                lOk.add("提交完工");
            }
        }
        if (type == 5) {
            lOk.add("联系客户");
            lOk.add("立即导航");
            lOk.add("完工详情");
        }


        com.zhy.adapter.abslistview.CommonAdapter<String> okAdapter = new com.zhy.adapter.abslistview.CommonAdapter<String>(context, R.layout.item_mine_order_ok, lOk) {
            @Override
            protected void convert(com.zhy.adapter.abslistview.ViewHolder holder, final String item, int position) {
                Tools.setBgCircle(holder.getView(R.id.tv), 13, R.color.text_gray_F3F3F3);
                holder.setText(R.id.tv, item);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // Dispatch is by label text, so each case string must equal a label added
                        // above exactly; a label without a case does nothing.
                        switch (item) {
                            case "联系客服":
                                // The service-line dialog gets no number, while the other two get
                                // the customer's or the engineer's phone from the order.
                                new PhoneDialog().initDialog(context, item, null);
                                break;
                            case "联系客户":
                                new PhoneDialog().initDialog(context, item, fixOrderEntity.userPhone);
                                break;
                            case "联系工程师":
                                new PhoneDialog().initDialog(context, item, fixOrderEntity.workerUserPhone);
                                break;
                            case "申请售后":
                                bundle.putInt("type", 1);
                                bundle.putInt("id", fixOrderEntity.id);
                                launch(MineAdviseActivity.class, bundle);
                                break;
                            case "立即支付":
                                payDialog = new PayDialog();
                                payDialog.setOnPayResult(new PayDialog.OnPayResult() {
                                    @Override
                                    public void onResult(boolean success) {
                                        // Only a successful payment posts an empty FixOrderEntity;
                                        // showFixOrderData receives it and reloads the list.
                                        if (success) {
                                            RxBus.get().post(new FixOrderEntity());
                                        }
                                    }
                                });
                                // The dialog hands back a 0-based choice. Adding 1 gives the
                                // payType of the note below, so 0 becomes 1 and 1 becomes 2.
                                payDialog.initDialog(context, fixOrderEntity.expense, new PayDialog.OnClickListener() {
                                    @Override
                                    public void onClick(int type) {
                                        //payType	支付类型 1：微信，2：支付宝
                                        requestGoPay(fixOrderEntity.orderNo, type + 1);
                                    }
                                });
                                break;
                            case "完工详情":
                            // Both detail labels open MineOrderFinishActivity in mode 1 by id;
                            // submitting completion below uses mode 0 and also passes the order.
                            case "材料详情":
                                bundle.putInt("type", 1);
                                bundle.putInt("id", fixOrderEntity.id);
                                launch(MineOrderFinishActivity.class, bundle);
                                break;
                            case "立即评价":
                                bundle.putSerializable("fixOrderEntity", fixOrderEntity);
                                launch(MineOrderScoreActivity.class, bundle);
                                break;
                            case "重新编辑":
                                // Order type minus 1 is passed, so order type 1 arrives as 0. The
                                // classify value goes under "id", not the order id.
                                bundle.putInt("type", fixOrderEntity.type - 1);
                                bundle.putInt("id", fixOrderEntity.classify);
                                bundle.putSerializable("fixOrderEntity", fixOrderEntity);
                                launch(FixAdd2Activity.class, bundle);
                                break;
                            case "申领耗材":
                                bundle.putInt("id", fixOrderEntity.id);
                                launch(MineOrderHcslActivity.class, bundle);
                                break;
                            case "提交完工":
                                bundle.putInt("type", 0);
                                bundle.putInt("id", fixOrderEntity.id);
                                bundle.putSerializable("fixOrderEntity", fixOrderEntity);
                                launch(MineOrderFinishActivity.class, bundle);
                                break;
                            case "立即导航":
                                new MapDialog().initDialog(context, fixOrderEntity.areaLatitude, fixOrderEntity.areaLongitude);
                                break;
                            case "立即签到":
                                showAlertDialog("是否立即签到", new String[]{"否", "是"}, new DialogMaker.DialogCallBack() {
                                    @Override
                                    public void onButtonClicked(Dialog dialog, int index, Object tag) {
                                        // Index 1 is the second alert button; only that one starts
                                        // the sign-in.
                                        if (index == 1) {
                                            reqeustbxOrderSignIn(fixOrderEntity);
                                        }
                                    }

                                    @Override
                                    public void onCancelDialog(Dialog dialog, Object tag) {

                                    }
                                });
                                break;
                        }
                    }
                });
            }
        };
        gvOk.setAdapter(okAdapter);
    }

    @BindView(R.id.iv_voice)
    ImageView ivVoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields rvType, jrv and ivVoice to this activity's views.
        ButterKnife.bind(this);
    }

    private void request() {
        // Lists 0 to 3 use the repair-order call, and 4 and 5 use the work-order call.
        if (type < 4) {
            reqeustBxOrderList();
        } else {
            reqeustWorkOrderList();
        }
    }

    private void reqeustBxOrderList() {
        HttpHelperUser.getInstance().bxOrderList(new ProgressSubscriber<>(context, refreshUtil, new IOnNextListener<Result<PageEntity<FixOrderEntity>>>() {
            @Override
            public void onNext(Result<PageEntity<FixOrderEntity>> pageEntityResult) {
                // Page 1 replaces the list and later pages append to it.
                if (page == 1) {
                    list.clear();
                }
                list.addAll(pageEntityResult.data.rows);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // Rolls back the page that onLoad advanced so the next load asks for it again;
                // page 1 is never lowered.
                if (page > 1) page--;
            }
        }), page, pageSize, type, fixType);
    }

    private void reqeustWorkOrderList() {
        // The list type is shifted down by 3, so type 4 is sent as 1 and type 5 as 2, along with
        // the same fixType filter.
        HttpHelperUser.getInstance().workOrderList(new ProgressSubscriber<>(context, refreshUtil, new IOnNextListener<Result<PageEntity<FixOrderEntity>>>() {
            @Override
            public void onNext(Result<PageEntity<FixOrderEntity>> pageEntityResult) {
                if (page == 1) {
                    list.clear();
                }
                list.addAll(pageEntityResult.data.rows);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                if (page > 1) page--;
            }
        }), page, pageSize, type - 3, fixType);
    }

    /**
     * Any FixOrderEntity event, such as the one posted after payment, reloads the list; the
     * event's content is not read.
     */
    @Subscribe
    public void showFixOrderData(FixOrderEntity fixOrderEntity) {
        refreshUtil.showRcListRefresh2();
    }

    private void reqeustbxOrderSignIn(final FixOrderEntity fixOrderEntity) {
        // A distance above 10000 only shows a toast and sends nothing. At 10000 or less the
        // sign-in request goes out.
        if (fixOrderEntity.getDistance() > 10000) {
            ToastUtils.showShort(context, "你还未到达小区!");
        } else {
            HttpHelperUser.getInstance().bxOrderSignIn(new ProgressSubscriber<>(context, new IOnNextListener<Result<String>>() {
                @Override
                public void onNext(Result<String> stringResult) {
                    // Reloads so the row's buttons follow the order's new state.
                    refreshUtil.showRcListRefresh2();
                }

                @Override
                public void onError(Throwable e) {

                }
            }), fixOrderEntity.id);
        }
    }

    /**
     * With payType 1, the response data is parsed as JSON into a WxPayEntity for payDialog.payWx.
     * With payType 2, the raw string goes to payDialog.payOff. Both rely on payDialog still
     * holding the dialog set in the pay click.
     */
    private void requestGoPay(String orderNo, final int payType) {
        HttpHelperUser.getInstance().goPay(new ProgressSubscriber<>(context, new IOnNextListener<Result<String>>() {
            @Override
            public void onNext(Result<String> s) {
                if (payType == 1) {
                    WxPayEntity wxPayEntity = JSON.parseObject(s.data, WxPayEntity.class);
                    payDialog.payWx(wxPayEntity);
                }
                if (payType == 2) {
                    payDialog.payOff(s.data);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        }), orderNo, payType);
    }

    /**
     * Loads the order's consumable applications and drops each one that has both outTime and
     * confirmTime set. If none remain, it opens MineOrderHcslActivity with the order id; otherwise
     * the rest go as JSON under "jsonData" to MineOrderHcqrActivity. For example, three
     * applications of which two have both times set send a one-element array.
     */
    private void requestgetOrderApplyConsumableList(final FixOrderEntity fixOrderEntity) {
        HttpHelperUser.getInstance().getOrderApplyConsumableList(new ProgressSubscriber<>(context, new IOnNextListener<Result<List<ClApplyEntity>>>() {
                    @Override
                    public void onNext(Result<List<ClApplyEntity>> clApplyEntityResult) {
                        List<ClApplyEntity> clApplyEntities = new ArrayList<>();
                        for (ClApplyEntity clApplyEntity : clApplyEntityResult.data) {
                            if (!TextUtils.isEmpty(clApplyEntity.outTime) && !TextUtils.isEmpty(clApplyEntity.confirmTime))
                                continue;
                            clApplyEntities.add(clApplyEntity);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", fixOrderEntity.id);
                        if (clApplyEntities.size() == 0) {
                            launch(MineOrderHcslActivity.class, bundle);
                        } else {
                            bundle.putString("jsonData", JSON.toJSONString(clApplyEntities));
                            launch(MineOrderHcqrActivity.class, bundle);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }
        )
                ,
                fixOrderEntity.id, null);
    }
}
