/*
 * Holds the form that creates or edits a repair order and submits it to the server. The form
 * collects the house address from UserManager, pictures that are uploaded one at a time, an
 * uploaded voice note and, for type 0, a booking time. On submit, checkData copies the form into
 * fixOrderEntity and then calls requestCreateOrder when its id is 0, or requestUpdateOrder
 * otherwise. lPic always ends with one empty placeholder string that the picture row draws as the
 * add button. Code outside pushes the price and the project list through refreshPriceData and
 * refreshProjectData, which may be called before the views exist.
 */
package com.cynono.jtwx.ui.fragment.fix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.qqtheme.framework.picker.DateTimePicker;

import com.gclibrary.base.BaseFragment;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.util.LogUtils;
import com.gclibrary.util.PermisssionUtils;
import com.gclibrary.util.ScrUtils;
import com.gclibrary.util.TimeUtils;
import com.gclibrary.util.ToastUtils;
import com.gclibrary.util.Tools;
import com.gclibrary.util.ViewUtil;
import com.gclibrary.view.NoScrollListView;
import com.gclibrary.view.imagepicker.PhotoPickerUtils;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.ilike.voicerecorder.widget.VoiceRecorderView;
import com.cynono.jtwx.Const;
import com.cynono.jtwx.R;
import com.cynono.jtwx.UserManager;
import com.cynono.jtwx.entity.FixOrderEntity;
import com.cynono.jtwx.entity.FixProjectEntity;
import com.cynono.jtwx.entity.HouseEntity;
import com.cynono.jtwx.entity.RxBusEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.cynono.jtwx.ui.activity.home.HomeHouseActivity;
import com.cynono.jtwx.ui.activity.mine.MineOrderActivity;
import com.cynono.jtwx.ui.dialog.PayDialog;
import com.cynono.jtwx.utils.AppCache;

import java.util.ArrayList;
import java.util.List;

public class FixAddFragment extends BaseFragment {


    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_addr)
    TextView tvAddr;
    @BindView(R.id.ll_location)
    LinearLayout llLocation;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.rv_pic)
    RecyclerView rvPic;
    @BindView(R.id.tv_voice)
    TextView tvVoice;
    @BindView(R.id.vrv_voice)
    VoiceRecorderView vrvVoice;
    @BindView(R.id.lv_shop)
    NoScrollListView lvShop;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.ll_time)
    LinearLayout llTime;
    @BindView(R.id.tv_ok)
    TextView tvOk;
    Unbinder unbinder;
    /**
     * Form variant from the arguments: 0 shows the time row and requires a time, 1 hides it;
     * checkData submits it as type + 1.
     */
    private int type;

    /**
     * Only displayed, never computed here; set from outside through refreshPriceData.
     */
    private double totalPrice = 0;
    private int payType;
    private PayDialog payDialog;
    /**
     * Set by the permission check on tapping tv_voice; while false the touch listener ignores
     * presses, so recording cannot start.
     */
    private boolean voiceEnable;
    private HouseEntity houseEntity; //地址
    private int id; //服务一级分类ID
    private com.zhy.adapter.recyclerview.CommonAdapter<String> picAdapter;
    /**
     * Uploaded image URLs followed by one trailing empty string used as the add tile; new URLs go
     * in at size() - 1, so ["a", ""] plus "b" becomes ["a", "b", ""].
     */
    private List<String> lPic = new ArrayList<>();
    private com.zhy.adapter.abslistview.CommonAdapter<FixProjectEntity> shopAdapter;
    private List<FixProjectEntity> lShop = new ArrayList<>();
    /**
     * Replaced in initData by the order passed for editing; an id of 0 marks a new order in
     * checkData.
     */
    private FixOrderEntity fixOrderEntity = new FixOrderEntity();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fix_add;
    }

    @Override
    protected void initView() {
        Tools.setBgCircle(etContent, 5, R.color.bg);
        Tools.setBgCircle(tvVoice, 17, R.color.bg);
        setPriceTag(); //总价
    }

    private void setPriceTag() {
        // The double is joined straight into the text, so a price of 0 shows as "0.0元", with "元"
        // passed as the highlighted keyword.
        tvPrice.setText(Tools.setKeyWordColor(context, R.color.text_gray_202020, "元", totalPrice + "元").getSpannableString());
    }

    @Override
    protected void initData() {
        // The arguments bundle must be present; these reads come before the try block, so a
        // missing bundle is not caught there.
        type = getArguments().getInt("type");
        id = getArguments().getInt("id");
        llTime.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        initListener();
        initPicGv();
        initShopLv();
        // With no "fixOrderEntity" argument getSerializable gives null, initFixOrderData then
        // throws on the null field access, and the catch falls back to a fresh entity, so that
        // path becomes a new order.
        try {
            fixOrderEntity = (FixOrderEntity) getArguments().getSerializable("fixOrderEntity"); //编辑需要使用
            initFixOrderData();
        } catch (Exception e) {
            e.printStackTrace();
            fixOrderEntity = new FixOrderEntity();
        }
        // Runs last so the address shows whether the form is new or edited.
        initHouseData();
    }

    private void initListener() {
        vrvVoice.setShowMoveUpToCancelHint("松开手指，取消发送");
        vrvVoice.setShowReleaseToCancelHint("手指上滑，取消发送");
        tvVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so nothing is recorded before
                // permission has been checked.
                if (!voiceEnable) {
                    return false;
                } else {
                    // On press, any voice that is still playing is stopped before recording
                    // begins.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (AppCache.getPlayService().isPlaying) {
                            AppCache.getPlayService().stopPlayVoiceAnimation2();
                        }
                    }
                    // The whole press, move and release gesture is handed to the recorder view;
                    // once a recording is finished, its file path and length go to
                    // requestUploadFile.
                    return vrvVoice.onPressToSpeakBtnTouch(v, event, new VoiceRecorderView.EaseVoiceRecorderCallback() {

                        @Override
                        public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                            LogUtils.e("voiceFilePath=", voiceFilePath + "  time = " + voiceTimeLength);
                            requestUploadFile(voiceFilePath, voiceTimeLength);
                        }
                    });
                }
            }
        });
    }

    private void initPicGv() {
        // The placeholder is added before any image, so every later insert at size() - 1 lands in
        // front of it.
        lPic.add("");
        rvPic.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        picAdapter = new com.zhy.adapter.recyclerview.CommonAdapter<String>(context, R.layout.item_common_pic, lPic) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, String item, int position) {
                ViewUtil.setViewSize(holder.getView(R.id.iv), ScrUtils.dpToPx(context, 79), ScrUtils.dpToPx(context, 79));
                holder.setVisible(R.id.iv_del, !TextUtils.isEmpty(item));
                if (!TextUtils.isEmpty(item)) {
                    Const.loadImage(item, (ImageView) holder.getView(R.id.iv), R.mipmap.photo_default);
                } else {
                    Const.loadImage(item, (ImageView) holder.getView(R.id.iv), R.mipmap.photo_add);
                }
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens only from the placeholder and only while the list has
                        // fewer than 10 entries: with 8 images plus the placeholder (9) it opens,
                        // and at 10 it does not.
                        if (TextUtils.isEmpty(item) && 10 - lPic.size() > 0) {
                            PhotoPickerUtils.openPhoto(context, FixAddFragment.this, 1);
                        }
                    }
                });
                holder.setOnClickListener(R.id.iv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured at bind time; notifyDataSetChanged rebinds every
                        // row, so the captured indexes match the list again after each removal.
                        // The placeholder's delete icon is hidden, so it stays last.
                        lPic.remove(position);
                        picAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        rvPic.setAdapter(picAdapter);
    }

    private void initShopLv() {
        // Shows the projects handed in through refreshProjectData, one row each with name, content
        // and price.
        shopAdapter = new com.zhy.adapter.abslistview.CommonAdapter<FixProjectEntity>(context, R.layout.item_fix_shop, lShop) {
            @Override
            protected void convert(com.zhy.adapter.abslistview.ViewHolder holder, FixProjectEntity fixProjectEntity, int position) {
                holder.setText(R.id.tv_name, fixProjectEntity.name);
                holder.setText(R.id.tv_content, fixProjectEntity.content);
                TextView tvPrice = holder.getView(R.id.tv_price);
                tvPrice.setText(Tools.setKeyWordColor(context, R.color.text_gray_202020, "元", fixProjectEntity.price + "元").getSpannableString());
            }
        };
        lvShop.setAdapter(shopAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // ButterKnife clears the bound fields on unbind in onDestroyView, which is why
        // showUserData and refreshPriceData check for null views.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    @OnClick({R.id.tv_ok, R.id.ll_location, R.id.ll_time, R.id.tv_voice})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                checkData();
                break;
            case R.id.tv_voice:
                // A tap only checks the permission and stores the result; the recording itself is
                // driven by the touch listener.
                voiceEnable = PermisssionUtils.checkSelfPermission(context, 2);
                break;
            case R.id.ll_time:
                initTimeDialog();
                break;
            case R.id.ll_location:
                launch(HomeHouseActivity.class);
                break;
        }
    }

    //时间选择器
    private void initTimeDialog() {
        // Expects the current time as "yyyy-MM-dd HH:mm" and splits it on the space, '-' and ':';
        // any other shape would break the parseInt calls.
        String[] strAllTimes = TimeUtils.nowTimeNoSecond().split(" ");
        String[] strTimes = strAllTimes[0].split("-");
        String[] strTimes2 = strAllTimes[1].split(":");
        DateTimePicker picker = new DateTimePicker(context, 0);
        picker.setDateRangeStart(Integer.parseInt(strTimes[0]), Integer.parseInt(strTimes[1]), Integer.parseInt(strTimes[2]));
        picker.setTimeRangeStart(Integer.parseInt(strTimes2[0]), Integer.parseInt(strTimes2[1]));
        // Picking runs from now up to 12-30 of the following year; for year Y the end is Y+1,
        // month 12, day 30.
        picker.setDateRangeEnd(Integer.parseInt(strTimes[0]) + 1, 12, 30);
        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                // Stored without seconds; checkData appends ":00" when it submits.
                tvTime.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);
            }
        });
        picker.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gives back the chosen local paths for the picker's request, or nothing for any other
        // result.
        ArrayList<String> lTemps = PhotoPickerUtils.onActivityResult(context, requestCode, resultCode, data);
        if (lTemps != null && lTemps.size() > 0) {
            requestUploadImage(lTemps);
        }
    }

    private void requestUploadImage(List<String> lTemps) {
        HttpHelperUser.getInstance().uploadImage(new ProgressSubscriber<>(context, new IOnNextListener<Result<String>>() {
            @Override
            public void onNext(Result<String> result) {
                // Each uploaded URL goes in just before the placeholder, which keeps the add tile
                // last.
                lPic.add(lPic.size() - 1, result.data);
                picAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
            }
        }), lTemps);
    }

    private void requestUploadFile(String file, int time) {
        HttpHelperUser.getInstance().uploadFile(new ProgressSubscriber<>(context, new IOnNextListener<Result<String>>() {
            @Override
            public void onNext(Result<String> result) {
                // The server URL and the duration in seconds are kept on the order until submit;
                // the label shows for example "已录音5s".
                fixOrderEntity.soundUrl = result.data;
                fixOrderEntity.soundTime = time;
                tvVoice.setText("已录音" + time + "s");
            }

            @Override
            public void onError(Throwable e) {

            }
        }), file);
    }

    private void initHouseData() {
        // Read again on every call, so a later house change shows once the type 2 event arrives.
        houseEntity = UserManager.getUserManager().getHouseEntity();
        if (houseEntity != null) {
            tvName.setText(houseEntity.name);
            tvAddr.setText(houseEntity.addr);
        } else {
            tvName.setText("未绑定");
            tvAddr.setText("-");
        }
    }

    @Subscribe
    public void showUserData(RxBusEntity rxBusEntity) {
        if (rxBusEntity.type == 2) {
            if (tvName != null) { //视图未绑定时跳过
                initHouseData();
            }
        }
    }

    /**
     * Checks run in order and only the first failure shows a toast; lPic.size() <= 1 means only
     * the placeholder is left, with no image.
     */
    private void checkData() {
        String strContent = etContent.getText().toString();
        String strTime = tvTime.getText().toString();
        if (houseEntity == null) {
            ToastUtils.showShort(context, "小区不能为空！");
        } else if (lPic.size() <= 1) {
            ToastUtils.showShort(context, "图片不能为空！");
        } else if (TextUtils.isEmpty(strContent)) {
            ToastUtils.showShort(context, "描述不能为空！");
        } else if (type == 0 && TextUtils.isEmpty(strTime)) {
            ToastUtils.showShort(context, "预约时间不能为空！");
        } else {
            // The placeholder is skipped, so ["a", "b", ""] builds "a,b," before Const.getNoneDh
            // is applied.
            fixOrderEntity.areaId = houseEntity.id;
            String strPics = "";
            for (String str : lPic) {
                if (!TextUtils.isEmpty(str)) {
                    strPics = strPics + str + ",";
                }
            }
            fixOrderEntity.questionImgs = Const.getNoneDh(strPics);
            fixOrderEntity.questionCon = strContent;
            // Type 0 is sent as 1 and type 1 as 2.
            fixOrderEntity.type = type + 1;
            fixOrderEntity.classify = id;
            // Only type 0 sets scheduleTime here; for type 1 an edited order keeps whatever value
            // it came with.
            if (type == 0) fixOrderEntity.scheduleTime = strTime + ":00";
            if (fixOrderEntity.id == 0) { //新订单
                requestCreateOrder();
            } else { //编辑订单
                requestUpdateOrder();
            }
        }
    }

    private void requestCreateOrder() {
        // On success it opens the order list with type 1 and closes the host activity; onError
        // does nothing.
        HttpHelperUser.getInstance().createOrder(new ProgressSubscriber<>(context, new IOnNextListener<Result<FixOrderEntity>>() {
            @Override
            public void onNext(Result<FixOrderEntity> result) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                launch(MineOrderActivity.class, bundle);
                context.finish();
            }

            @Override
            public void onError(Throwable e) {
            }
        }), fixOrderEntity);
    }

    private void requestUpdateOrder() {
        HttpHelperUser.getInstance().updateOrder(new ProgressSubscriber<>(context, new IOnNextListener<Result<FixOrderEntity>>() {
            @Override
            public void onNext(Result<FixOrderEntity> result) {
                ToastUtils.showShort(context, "编辑成功！");
                // The edited entity is posted on RxBus before the activity closes, so any
                // subscriber that takes FixOrderEntity receives the change.
                RxBus.get().post(fixOrderEntity);
                context.finish();
            }

            @Override
            public void onError(Throwable e) {
            }
        }), fixOrderEntity);
    }

    public void refreshPriceData(double price) {
        totalPrice = price;
        if (tvPrice != null) setPriceTag(); //视图未创建时由 initView 显示
    }

    /**
     * The list is changed in place because shopAdapter holds this same list object; putting a new
     * list in lShop would leave the adapter showing the old one.
     */
    public void refreshProjectData(List<FixProjectEntity> fixProjectEntities) {
        lShop.clear();
        lShop.addAll(fixProjectEntities);
        if (shopAdapter != null) shopAdapter.notifyDataSetChanged(); //未创建时由 initShopLv 显示
    }

    /**
     * Must run after initPicGv: inserting at size() - 1 needs the placeholder, and on an empty
     * list the index would be -1. "a,b" becomes ["a", "b", ""].
     */
    private void initFixOrderData() {
        if (!TextUtils.isEmpty(fixOrderEntity.questionImgs)) {
            String[] strs = fixOrderEntity.questionImgs.split(",");
            for (String str : strs) {
                lPic.add(lPic.size() - 1, str);
            }
        }
        picAdapter.notifyDataSetChanged();
        etContent.setText(fixOrderEntity.questionCon);
        if (!TextUtils.isEmpty(fixOrderEntity.soundUrl)) {
            tvVoice.setText("已录音" + fixOrderEntity.soundTime + "s");
        }
        // Filled even for type 1, where the time row is hidden and the value is not required.
        // 去掉秒，提交时 checkData 会再补上 ":00"
        String strTime = fixOrderEntity.scheduleTime;
        // A 19-character "yyyy-MM-dd HH:mm:ss" value is cut to its first 16 characters, which
        // matches the picker's output; shorter or null values are shown as they are.
        tvTime.setText(strTime != null && strTime.length() > 16 ? strTime.substring(0, 16) : strTime);
    }

}
