/*
 * Shows a withdrawal form that takes an account, a phone number and an amount. initData reads the
 * cached user from UserManager to prefill the phone and show the balance in money. Tapping tv_ok
 * checks the three fields and the amount, then calls userCashOutApply; on success it posts an
 * RxBusEntity, takes the amount off the local balance, redraws it and clears the amount field.
 */
package com.cynono.jtwx.ui.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.gclibrary.util.ToastUtils;
import com.hwangjr.rxbus.RxBus;
import com.cynono.jtwx.R;
import com.cynono.jtwx.UserManager;
import com.cynono.jtwx.entity.RxBusEntity;
import com.cynono.jtwx.entity.UserEntity;
import com.cynono.jtwx.http.HttpHelperUser;

public class MineCashActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_get_no)
    TextView tvGetNo;
    @BindView(R.id.et_no)
    EditText etNo;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.tv_ok)
    TextView tvOk;
    @BindView(R.id.tv_price)
    TextView tvPrice;

    private UserEntity userEntity;
    /**
     * Balance shown to the user and used as the upper bound; it stays 0 when no user is cached, so
     * every positive amount is then refused.
     */
    private double money;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_cash;
    }

    @Override
    protected void initView() {
        
    }

    @Override
    protected void initData() {
        initUserData();
    }

    /**
     * The amount after "￥" is enlarged. For example, with money 100.0, "余额 ￥100.0" gets the
     * size on "100.0".
     */
    private void setPriceTag() {
        String s = "余额 ￥" + money;
        tvPrice.setText(new SpannableStringUtils(context, s)
                .setTextSize(ScrUtils.dpToPx(context, 18), s.indexOf("￥") + 1, s.length())
                .getSpannableString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.iv_back, R.id.tv_get_no, R.id.tv_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_get_no:
                // This click has no action.
                break;
            case R.id.tv_ok://提交
                reqestUserCashOutApply();
                break;
        }
    }

    private void initUserData() {
        userEntity = UserManager.getUserManager().getUserEntity();
        // With no cached user the phone stays empty and the balance label is never set.
        if (userEntity != null) {
            etPhone.setText(userEntity.phone);
            money = userEntity.balance;
            setPriceTag();
        }
    }

    private void reqestUserCashOutApply() {
        final String strNo = etNo.getText().toString();
        final String strPhone = etPhone.getText().toString();
        final String strMoney = etMoney.getText().toString();
        // Checks run in order and the first failure shows its message and stops: account, phone,
        // amount empty, amount format, too large, not above zero.
        if (TextUtils.isEmpty(strNo)) {
            ToastUtils.showShort(context, "账号不能为空!");
            return;
        }
        if (TextUtils.isEmpty(strPhone)) {
            ToastUtils.showShort(context, "手机号不能为空!");
            return;
        }
        if (TextUtils.isEmpty(strMoney)) {
            ToastUtils.showShort(context, "金额不能为空!");
            return;
        }
        // Input that is not a number, such as a lone ".", is refused. The value must be above
        // zero and must not exceed the balance.
        final double intMoney;
        try {
            intMoney = Double.parseDouble(strMoney);
        } catch (NumberFormatException e) {
            ToastUtils.showShort(context, "金额格式不正确!");
            return;
        }
        // Worked case with balance 50: "60" is refused here, "0" is refused below, and "50" or
        // "20" pass and are sent as 50.0 or 20.0.
        if (intMoney > money) {
            ToastUtils.showShort(context, "金额不能大于可提现金额!");
            return;
        }
        if (intMoney <= 0) {
            ToastUtils.showShort(context, "金额必须大于0!");
            return;
        }
        HttpHelperUser.getInstance().userCashOutApply(new ProgressSubscriber<>(context,
                new IOnNextListener<Result<String>>() {
            @Override
            public void onNext(Result<String> result) {
                ToastUtils.showShort(context, "提现申请成功！");
                RxBus.get().post(new RxBusEntity(1, null));
                // Only the local figure is reduced: with balance 100.0 and amount 30, the label
                // becomes "余额 ￥70.0".
                money -= intMoney;
                setPriceTag();
                etMoney.setText("");
            }

            // On failure the balance and the entered amount are left as they were.
            @Override
            public void onError(Throwable e) {
                
            }
        }), intMoney, strNo, strPhone);
    }
}
