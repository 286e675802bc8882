/*
 * Builds a fixed repair form with no server calls. The form has a time row shown or hidden by the
 * "type" extra, a horizontal strip of photo tiles with an add tile and delete buttons, a text box,
 * a 29.8元 price, and a five-row service list priced at 45元 per row. initData reads type and fills
 * both adapters from local sample data. The confirm button shows a toast and closes the screen.
 */
package com.cynono.jtwx.ui.activity.fix;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gclibrary.base.BaseActivity;
import com.gclibrary.util.ScrUtils;
import com.gclibrary.util.ToastUtils;
import com.gclibrary.util.Tools;
import com.gclibrary.util.ViewUtil;
import com.gclibrary.view.NoScrollListView;
import com.gclibrary.view.imagepicker.PhotoPickerUtils;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.CommonTypeEntity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FixAddActivity extends BaseActivity {
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.ll_time)
    LinearLayout llTime;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.rv_pic)
    RecyclerView rvPic;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.lv_shop)
    NoScrollListView lvShop;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_addr)
    TextView tvAddr;
    @BindView(R.id.tv_voice)
    TextView tvVoice;
    @BindView(R.id.tv_ok)
    TextView tvOk;

    private int type;
    private CommonAdapter<String> picAdapter;
    /**
     * Photo entries in display order. An entry for which TextUtils.isEmpty is true is drawn as the
     * add tile; any other entry is drawn as a picked photo with the default image.
     */
    private List<String> lPic = new ArrayList<>();
    private List<CommonTypeEntity> lShop = new ArrayList<>();
    private com.zhy.adapter.abslistview.CommonAdapter<CommonTypeEntity> shopAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fix_add;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("报修");
        Tools.setBgCircle(etContent, 5, R.color.bg);
        Tools.setBgCircle(tvVoice, 17, R.color.bg);

        // The price span is built from the full text "29.8元" and the keyword "元", with
        // text_gray_202020 as the color resource.
        tvPrice.setText(Tools.setKeyWordColor(context, R.color.text_gray_202020, "元", "29.8元").getSpannableString());
    }

    @Override
    protected void initData() {
        type = getIntent().getExtras().getInt("type");
        // type 0 hides the time row and any other value shows it; a missing extra reads as 0.
        llTime.setVisibility(type == 0 ? View.GONE : View.VISIBLE);

        initPicGv();
        initShopLv();
    }

    private void initPicGv() {
        // Seeds one photo entry and the add tile, so the strip opens with two tiles.
        lPic.add("1");
        lPic.add("");

        rvPic.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        picAdapter = new CommonAdapter<String>(context, R.layout.item_common_pic, lPic) {
            @Override
            protected void convert(ViewHolder holder, String item, int position) {
                ViewUtil.setViewSize(holder.getView(R.id.iv), ScrUtils.dpToPx(context, 79), ScrUtils.dpToPx(context, 79));
                // The delete button appears only on photo tiles, so the add tile can never be
                // removed.
                holder.setVisible(R.id.iv_del, !TextUtils.isEmpty(item));
                holder.setImageResource(R.id.iv, TextUtils.isEmpty(item) ? R.mipmap.photo_add : R.mipmap.photo_default);

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the add tile opens the picker. The count passed is 10 minus the
                        // current number of entries, e.g. 10 - 2 = 8 with the two seeded entries.
                        if (TextUtils.isEmpty(item))
                            PhotoPickerUtils.openPhoto(context, 10 - lPic.size());
                    }
                });

                holder.setOnClickListener(R.id.iv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the index captured when this row was bound;
                        // notifyDataSetChanged rebinds the rows so later clicks use the shifted
                        // indices.
                        lPic.remove(position);
                        picAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        rvPic.setAdapter(picAdapter);
    }


    private void initShopLv() {
        // Five fixed rows; each one shows the same 45元 price, whatever its entry holds.
        lShop.add(new CommonTypeEntity(0, "洗衣机清洗", null, null));
        lShop.add(new CommonTypeEntity(0, "空调清洗", null, null));
        lShop.add(new CommonTypeEntity(0, "下水道疏通", null, null));
        lShop.add(new CommonTypeEntity(0, "电视机修理", null, null));
        lShop.add(new CommonTypeEntity(0, "全屋清洁", null, null));

        shopAdapter = new com.zhy.adapter.abslistview.CommonAdapter<CommonTypeEntity>(context, R.layout.item_fix_shop, lShop) {
            @Override
            protected void convert(com.zhy.adapter.abslistview.ViewHolder holder, CommonTypeEntity commonTypeEntity, int position) {
                holder.setText(R.id.tv_name, commonTypeEntity.name);
                TextView tvPrice = holder.getView(R.id.tv_price);
                tvPrice.setText(Tools.setKeyWordColor(context, R.color.text_gray_202020, "元", "45元").getSpannableString());
            }
        };
        lvShop.setAdapter(shopAdapter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding happens after super.onCreate; the @BindView fields are null before this call.
        ButterKnife.bind(this);
    }

    /**
     * tv_ok reads none of the form fields; it only shows a success toast and finishes the
     * activity.
     */
    @OnClick({R.id.tv_voice, R.id.tv_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_voice:
                break;
            case R.id.tv_ok:
                ToastUtils.showShort(context, "提交成功！");
                finish();
                break;
        }
    }
}
