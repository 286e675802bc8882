/*
 * Collects a customer's rating of a repair order's worker and submits it. The order comes from the
 * "fixOrderEntity" extra and supplies the worker's name, avatar and the order id. Three criteria
 * in commonTypeEntities are each drawn as a row of five tappable stars. Tapping a star stores its
 * number as that criterion's score and redraws every row from the list. Submitting sends the three
 * scores by list index plus the text, then posts an RxBus event and closes.
 */
package com.cynono.jtwx.ui.activity.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gclibrary.base.BaseActivity;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.util.BitmapUtils;
import com.gclibrary.util.ScrUtils;
import com.gclibrary.util.SpannableStringUtils;
import com.gclibrary.util.ToastUtils;
import com.hwangjr.rxbus.RxBus;
import com.cynono.jtwx.Const;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.CommonTypeEntity;
import com.cynono.jtwx.entity.FixOrderEntity;
import com.cynono.jtwx.http.HttpHelperUser;

import java.util.ArrayList;
import java.util.List;

public class MineOrderScoreActivity extends BaseActivity {

    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.fl_head)
    FrameLayout flHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.ll_info)
    LinearLayout llInfo;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.tv_ok)
    TextView tvOk;

    /**
     * Read once in initData; its id identifies the order on submit.
     */
    private FixOrderEntity fixOrderEntity;
    /**
     * List order matters: submit reads indexes 0, 1 and 2 as the 上门速度, 服务态度 and 专业程度 scores.
     */
    private List<CommonTypeEntity> commonTypeEntities = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_order_score;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("订单评价");
    }

    @Override
    protected void initData() {
        fixOrderEntity = (FixOrderEntity) getIntent().getExtras().getSerializable("fixOrderEntity");
        tvName.setText(fixOrderEntity.workerUserNickname);
        Const.loadImageCircle(fixOrderEntity.workerUserHeadimg, ivHead);
        initListener();
        // Adding in this order fixes which criterion is sent as which score parameter.
        commonTypeEntities.add(new CommonTypeEntity(0, "上门速度", null, 5));
        commonTypeEntities.add(new CommonTypeEntity(0, "服务态度", null, 5));
        commonTypeEntities.add(new CommonTypeEntity(0, "专业程度", null, 5));
        for (final CommonTypeEntity commonTypeEntity : commonTypeEntities) {
            addCommonView(commonTypeEntity);
        }
    }

    private void addCommonView(final CommonTypeEntity commonTypeEntity) {
        View view = View.inflate(context, R.layout.item_mine_score, null);
        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        TextView tv3 = (TextView) view.findViewById(R.id.tv3);

        tv1.setText(commonTypeEntity.name);
        // Starts empty; each loop pass supplies a two-character "x " span, so star i sits at
        // characters i*2 to i*2+1, e.g. the third star (i=2) at 4 to 5.
        final String str = "";
        SpannableStringUtils spannableStringUtils = new SpannableStringUtils(context, str);
        for (int i = 0; i < 5; i++) {
            // The tag (i+1) comes back as the callback argument and is parsed as the score, so
            // tapping the third star sets 3.
            spannableStringUtils.setOnClick("x ", R.color.bg, R.color.bg, (i + 1) + "", new SpannableStringUtils.SpannableStringUtilsOnClick() {
                @Override
                public void onClick(String view) {
                    commonTypeEntity.content = Integer.parseInt(view);
                    // Clears and rebuilds all rows, not just this one, so the redrawn stars and
                    // numbers reflect the new score; each rebuild binds fresh listeners to the
                    // same entities.
                    llInfo.removeAllViews();
                    for (CommonTypeEntity commonTypeEntity : commonTypeEntities) {
                        addCommonView(commonTypeEntity);
                    }
                }
            });
            // A star is red when its index is below the truncated score; a score of 3 makes stars
            // 0 to 2 red and 3 to 4 grey.
            spannableStringUtils.setImage(BitmapUtils.getBitmapOrHeight(context, i < (int) commonTypeEntity.content ? R.mipmap.star_red : R.mipmap.star_gray, ScrUtils.dpToPx(context, 18)), i * 2, i * 2 + 1);
        }
        tv2.setText(spannableStringUtils.getSpannableStringBuilder());
        // LinkMovementMethod is needed for the clickable star spans to receive taps.
        tv2.setMovementMethod(LinkMovementMethod.getInstance());
        tv3.setText(commonTypeEntity.content + ".0");

        llInfo.addView(view);
    }

    private void initListener() {
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Shows the current length against 50, e.g. 12 characters gives "12/50".
                tvCount.setText(s.length() + "/50");
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                reqeustbxOrderComment();
                break;
        }
    }

    private void reqeustbxOrderComment() {
        String strContent = etContent.getText().toString();
        // Sends the text as typed along with the three scores cast to int. On success it posts an
        // empty FixOrderEntity on RxBus as a change signal, then closes.
        HttpHelperUser.getInstance().bxOrderComment(new ProgressSubscriber<>(context, new IOnNextListener<Result<String>>() {
            @Override
            public void onNext(Result<String> result) {
                ToastUtils.showShort(context, "评论成功！");
                RxBus.get().post(new FixOrderEntity());
                finish();
            }

            @Override
            public void onError(Throwable e) {

            }
        }), fixOrderEntity.id, (int) commonTypeEntities.get(0).content, (int) commonTypeEntities.get(1).content, (int) commonTypeEntities.get(2).content, strContent);
    }
}
