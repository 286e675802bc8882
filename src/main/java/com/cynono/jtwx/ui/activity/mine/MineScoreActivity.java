/*
 * Shows the logged-in user's profile summary from UserManager's cached UserEntity, with no network
 * request. It displays the avatar, the nickname and six rows: output value, work category and
 * grade as text, then three star ratings with their numbers. If no user is cached, only the title
 * is set.
 */
package com.cynono.jtwx.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gclibrary.base.BaseActivity;
import com.gclibrary.util.BitmapUtils;
import com.gclibrary.util.ScrUtils;
import com.gclibrary.util.SpannableStringUtils;
import com.cynono.jtwx.Const;
import com.cynono.jtwx.R;
import com.cynono.jtwx.UserManager;
import com.cynono.jtwx.entity.UserEntity;

public class MineScoreActivity extends BaseActivity {

    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.fl_head)
    FrameLayout flHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.ll_info)
    LinearLayout llInfo;

    private UserEntity userEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_score;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("综合评定");
    }

    @Override
    protected void initData() {
        initUserData();
    }

    /**
     * Builds one item_mine_score row. When isStar is true it draws five star images plus the
     * numeric score; otherwise it shows the text and hides the score.
     */
    private void addCommonView(String name, String content, boolean isStar, double starCount) {
        View view = View.inflate(context, R.layout.item_mine_score, null);
        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        TextView tv3 = (TextView) view.findViewById(R.id.tv3);

        tv1.setText(name);
        if (isStar) {
            // Placeholder characters sit at even positions 0, 2, 4, 6 and 8, and each is replaced
            // by an image over range i*2 to i*2+1.
            final String str = "x x x x x";
            SpannableStringUtils spannableStringUtils = new SpannableStringUtils(context, str);
            for (int i = 0; i < 5; i++) {
                // Floor keeps a partial score from lighting an extra star; 3.7 gives three red and
                // two grey stars.
                spannableStringUtils.setImage(BitmapUtils.getBitmapOrHeight(context, i < Math.floor(starCount) ? R.mipmap.star_red : R.mipmap.star_gray, ScrUtils.dpToPx(context, 18)), i * 2, i * 2 + 1);
            }
            tv2.setText(spannableStringUtils.getSpannableString());
        } else {
            tv2.setText(content);
        }
        // Text rows pass 0 here, but the score view is hidden for them.
        tv3.setText(starCount + "");
        tv3.setVisibility(isStar ? View.VISIBLE : View.GONE);

        llInfo.addView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    private void initUserData() {
        userEntity = UserManager.getUserManager().getUserEntity();
        if (userEntity != null) {
            Const.loadImageCircle(userEntity.headimg, ivHead);
            tvName.setText(userEntity.nickname);
            addCommonView("累计产值", userEntity.totalCz + "", false, 0);
            addCommonView("所属工种", Const.isEmpty(userEntity.workCategory), false, 0);
            addCommonView("技术评级", Const.isEmpty(userEntity.grade), false, 0);
            addCommonView("上门速度", null, true, userEntity.smsd);
            addCommonView("服务态度", null, true, userEntity.fwtd);
            addCommonView("专业程度", null, true, userEntity.zycd);
        }
    }
}
