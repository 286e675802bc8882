/*
 * Serves two forms chosen by the "type" extra: 0 sends free-text feedback, 1 sends an
 * after-service request for the order whose "id" is also passed. initData picks the title and hint
 * from type and attaches a watcher that keeps a character counter up to date. Tapping tv_ok checks
 * that the text is not empty and calls addFeedback or bxOrderAfterService. A successful
 * after-service request also posts a FixOrderEntity on RxBus before the screen closes, so
 * registered subscribers can react.
 */
package com.cynono.jtwx.ui.activity.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gclibrary.base.BaseActivity;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.util.ToastUtils;
import com.hwangjr.rxbus.RxBus;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.FixOrderEntity;
import com.cynono.jtwx.http.HttpHelperUser;

public class MineAdviseActivity extends BaseActivity {

    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.tv_ok)
    TextView tvOk;

    /**
     * Stays 0 when reading the extra fails, so a screen started without extras acts as the
     * feedback form.
     */
    private int type;
    /**
     * Only read and sent when type is 1.
     */
    private int id;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_advise;
    }

    @Override
    protected void initView() {
        
    }

    @Override
    protected void initData() {
        // getExtras() returns null when no extras were sent; the resulting exception is caught and
        // type keeps its default of 0.
        try {
            type = getIntent().getExtras().getInt("type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (type == 1) {
            // Bundle.getInt returns 0 when "id" is missing, so a type 1 start without an id sends
            // 0.
            id = getIntent().getExtras().getInt("id");
        }
        baseTitle.setTvTitle(type == 0 ? "意见反馈" : "申请售后");
        etContent.setHint(type == 0 ? "请输入反馈内容" : "请输入内容");
        initListener();
    }

    private void initListener() {
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against the fixed figure 150, for example "12/150"
                // after twelve characters.
                tvCount.setText(s.length() + "/" + 150);
            }

            @Override
            public void afterTextChanged(Editable s) {
                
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
                request();
                break;
        }
    }

    private void request() {
        // Any type other than 0 or 1 sends nothing when tv_ok is tapped.
        if (type == 0) reqestaddFeedback();
        if (type == 1) reqestbxOrderAfterService();
    }

    private void reqestaddFeedback() {
        final String strContent = etContent.getText().toString();
        if (TextUtils.isEmpty(strContent)) {
            ToastUtils.showShort(context, "内容不能为空！");
            return;
        }
        HttpHelperUser.getInstance().addFeedback(new ProgressSubscriber<>(context, new IOnNextListener<Result<String>>() {
            @Override
            public void onNext(Result<String> result) {
                ToastUtils.showShort(context, "提交成功！");
                finish();
            }

            @Override
            public void onError(Throwable e) {
            }
        }), strContent);
    }

    private void reqestbxOrderAfterService() {
        final String strContent = etContent.getText().toString();
        if (TextUtils.isEmpty(strContent)) {
            ToastUtils.showShort(context, "内容不能为空！");
            return;
        }
        HttpHelperUser.getInstance().bxOrderAfterService(new ProgressSubscriber<>(context, new IOnNextListener<Result<String>>() {
            @Override
            public void onNext(Result<String> result) {
                ToastUtils.showShort(context, "提交成功！");
                // Posted before finish so subscribers get the event while this screen is still
                // closing; the feedback path posts nothing.
                RxBus.get().post(new FixOrderEntity());
                finish();
            }

            // On failure the text is kept and the screen stays open so the user can try again.
            @Override
            public void onError(Throwable e) {
            }
        }), id, strContent);
    }
}
