/*
 * Phone-and-SMS-code login screen. initData starts a one-second tick loop that drives the "get
 * code" button countdown. It also draws the agreement checkbox line, fills in the phone saved from
 * the last login, and shows the privacy dialog on first launch. requestSendSms disables the button
 * and sets a 60-second countdown; a failed send resets it. requestLogin checks phone, code and
 * agreement, then stores the token, user id, phone and user entity. After that it opens
 * MainActivity and finishes this screen.
 */
package com.cynono.jtwx.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gclibrary.SpUtils;
import com.gclibrary.base.BaseActivity;
import com.gclibrary.dialog.DialogUtils;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.manager.XActivityManager;
import com.gclibrary.util.BitmapUtils;
import com.gclibrary.util.ScrUtils;
import com.gclibrary.util.SpannableStringUtils;
import com.gclibrary.util.ToastUtils;
import com.gclibrary.util.Tools;
import com.cynono.jtwx.R;
import com.cynono.jtwx.UserManager;
import com.cynono.jtwx.XApplication;
import com.cynono.jtwx.entity.UserEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.cynono.jtwx.ui.activity.mine.MinePrivateActivity;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.tv_ok)
    TextView tvOk;
    @BindView(R.id.tv_private)
    TextView tvPrivate;
    /**
     * Seconds left in the countdown. It starts at 0, so the first tick takes it to -1 and leaves
     * the button enabled.
     */
    private int time = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // The loop runs every second for the whole life of the activity, even when no countdown is
        // active. onDestroy stops it.
        handler.post(myRunnable);
        changeAgreeStatus();
        // Fills in the phone number that a successful login stores with setAccountId.
        etPhone.setText(SpUtils.getInstance().getAccountId());
        initPrivateDialog();
    }

    private Handler handler = new Handler();
    // 每秒刷新一次验证码按钮的倒计时
    private Runnable myRunnable = new Runnable() {
        public void run() {
            // The runnable reschedules itself first, so the loop continues whichever branch runs.
            handler.postDelayed(myRunnable, 1000);
            time--;
            // Trace: after a send sets time to 60, the following ticks show "59s后再试" down to
            // "0s后再试". The next tick reaches -1, re-enables the button and restores its label.
            // After that the value keeps dropping and each tick repeats the reset.
            if (time < 0) {
                tvCode.setEnabled(true);
                tvCode.setText("获取验证码");
            } else {
                tvCode.setText(time + "s后再试");
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removing the callback stops the loop from touching views after the activity is gone.
        handler.removeCallbacks(myRunnable);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    /**
     * Starts false on every creation and is not saved, so the user must tick the box again each
     * time this screen opens.
     */
    private boolean isAgree = false;

    @OnClick({R.id.tv_code, R.id.tv_ok, R.id.tv_private})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                requestLogin();
                break;
            case R.id.tv_code:
                requestSendSms();
                break;
            case R.id.tv_private:
                // Flip the flag first, then rebuild the text so the checkbox image matches it.
                isAgree = !isAgree;
                changeAgreeStatus();
                break;
        }
    }

    private void changeAgreeStatus() {
        // The "x" at positions 0 to 1 is replaced by a 14dp checkbox image chosen from isAgree.
        // The whole line is rebuilt on every toggle.
        SpannableStringUtils spannableStringUtils = new SpannableStringUtils(context, "x 已阅读同意")
                .setImage(BitmapUtils.getBitmapOrHeight(context, isAgree ? R.mipmap.choose_yes : R.mipmap.choose_no, ScrUtils.dpToPx(context, 14)), 0, 1);
        spannableStringUtils.setOnClick("《用户协议》", R.color.title_bg, R.color.text_white, null, new SpannableStringUtils.SpannableStringUtilsOnClick() {
            @Override
            public void onClick(String clickId) {
                Bundle bundle = new Bundle();
                // MinePrivateActivity gets type 1 for the user agreement link and type 2 for the
                // privacy policy link.
                bundle.putInt("type", 1);
                launch(MinePrivateActivity.class, bundle);
            }
        });
        spannableStringUtils.addString(" & ").setOnClick("《隐私政策》", R.color.title_bg, R.color.text_white, null, new SpannableStringUtils.SpannableStringUtilsOnClick() {
            @Override
            public void onClick(String clickId) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                launch(MinePrivateActivity.class, bundle);
            }
        });
        tvPrivate.setText(spannableStringUtils.getSpannableStringBuilder());
        // Without LinkMovementMethod the clickable spans would not receive taps.
        tvPrivate.setMovementMethod(new LinkMovementMethod());
    }

    private void requestSendSms() {
        String strTel = etPhone.getText().toString();
        if (TextUtils.isEmpty(strTel)) {
            ToastUtils.showShort(context, "手机号不能为空！");
        } else {
            // The countdown starts and the button is disabled before the request goes out, which
            // blocks repeated sends while the request is in flight.
            time = 60;
            tvCode.setEnabled(false);
            HttpHelperUser.getInstance().sendSms(new ProgressSubscriber<>(context, new IOnNextListener<Result<String>>() {
                @Override
                public void onNext(Result<String> result) {

                }

                @Override
                public void onError(Throwable e) {
                    // On failure the countdown is cleared and the button restored at once. The
                    // next tick takes time to -1 and keeps it enabled.
                    time = 0;
                    tvCode.setEnabled(true);
                    tvCode.setText("获取验证码");
                }
            }), strTel, 1);
        }
    }

    private void requestLogin() {
        String strTel = etPhone.getText().toString();
        String strCode = etCode.getText().toString();
        // The checks run in order: phone, then code, then agreement. The first one that fails
        // shows a toast and nothing is sent.
        if (TextUtils.isEmpty(strTel)) {
            ToastUtils.showShort(context, "手机号不能为空！");
        } else if (TextUtils.isEmpty(strCode)) {
            ToastUtils.showShort(context, "验证码不能为空！");
        } else if (!isAgree) {
            ToastUtils.showShort(context, "请先同意隐私条款");
        } else {
            HttpHelperUser.getInstance().login(new ProgressSubscriber<>(context, new IOnNextListener<Result<UserEntity>>() {
                @Override
                public void onNext(Result<UserEntity> result) {
                    // The token, id and phone go to SpUtils and the whole entity to UserManager
                    // before MainActivity opens. result.data is assumed non-null here.
                    SpUtils.getInstance().setToken(result.data.userToken);
                    SpUtils.getInstance().setUserID(result.data.id);
                    SpUtils.getInstance().setAccountId(result.data.phone);
                    UserManager.getUserManager().saveUserEntity(result.data);
                    LoginActivity.this.launch(MainActivity.class);
                    // Finishing means Back from the main screen does not return to login.
                    LoginActivity.this.finish();
                }

                @Override
                public void onError(Throwable e) {

                }
            }), strTel, strCode);
        }
    }

    private void initPrivateDialog() {
        // The dialog appears while the first-see flag is set. Only the agree button clears it, so
        // declining or leaving shows the dialog again next time.
        if (SpUtils.getInstance().getFristSeePrivate()) {
            View view = Tools.inflate(context, R.layout.dialog_user_private);
            TextView tvDContent = (TextView) view.findViewById(R.id.tv_d_content);
            TextView tvDDisAgree = (TextView) view.findViewById(R.id.tv_d_disagree);
            TextView tvDAgree = (TextView) view.findViewById(R.id.tv_d_agree);
            final Dialog dialog = DialogUtils.dialogCenter(context, view, false, false);
            Tools.showDialog(dialog);

            SpannableStringUtils spannableStringUtils = new SpannableStringUtils(context, "感谢您信任并使用" + getString(R.string.app_name) + "！\n" +
                    "我们依据最新法律法规、监管政策的要求对个人信息保护相关内容进行说明：\n" +
                    "1.为了向您提供服务，我们会使用到拍照和定位权限；\n" +
                    "2.您可以查看完整版");
            spannableStringUtils.setOnClick("《用户服务协议》", R.color.title_bg, R.color.white, null, new SpannableStringUtils.SpannableStringUtilsOnClick() {
                @Override
                public void onClick(String clickId) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    LoginActivity.this.launch(MinePrivateActivity.class, bundle);
                }
            });
            spannableStringUtils.addString("以及");
            spannableStringUtils.setOnClick("《" + getString(R.string.app_name) + "隐私政策》", R.color.title_bg, R.color.white, null, new SpannableStringUtils.SpannableStringUtilsOnClick() {
                @Override
                public void onClick(String clickId) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 2);
                    LoginActivity.this.launch(MinePrivateActivity.class, bundle);
                }
            });
            spannableStringUtils.addString("以便了解我们收集、使用、共享、存储信息的情况，以及对信息的保护措施。\n" +
                    "如果您同意，请点击下面的“同意”按钮以接受我们的服务");
            tvDContent.setText(spannableStringUtils.getSpannableStringBuilder());
            tvDContent.setMovementMethod(new LinkMovementMethod());
            tvDDisAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tools.dimssDialog(dialog);
                    // Declining closes every activity the manager tracks and this one.
                    XActivityManager.getInstance().exit();
                    LoginActivity.this.finish();
                }
            });
            tvDAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tools.dimssDialog(dialog);
                    SpUtils.getInstance().setFristSeePrivate(false);
                    // On this path the application's init runs only after the user agrees.
                    XApplication.getInstance().init();
                }
            });
        }
    }
}
