/*
 * Form screen that adds an address or edits the one passed in as the serializable "addrEntity"
 * extra. initData tries to read that extra. When the read succeeds, the title reads as editing and
 * the three fields are filled. When any exception is thrown, the title reads as adding. Saving
 * checks that phone, name and address are non-empty, in that order. It then copies them into the
 * same entity, sends it through the user HTTP helper, and on success returns a result and closes
 * the screen.
 */
package com.cynono.jtwx.ui.activity.home;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.AddrEntity;
import com.cynono.jtwx.http.HttpHelperUser;

public class HomeAddrAddActivity extends BaseActivity {

    @BindView(R.id.et_addr)
    EditText etAddr;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_tel)
    EditText etTel;
    @BindView(R.id.tv_ok)
    TextView tvOk;

    private AddrEntity addrEntity;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_addr_add;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        try {
            // When the intent has no extras, getExtras() returns null and this line throws, which
            // is how the add title is reached. A missing key alone only yields null, so the edit
            // title stays and initAddrData skips the fields.
            addrEntity = (AddrEntity) getIntent().getExtras().getSerializable("addrEntity");
            baseTitle.setTvTitle("编辑地址");
            initAddrData();
        } catch (Exception e) {
            e.printStackTrace();
            baseTitle.setTvTitle("添加地址");
        }
        // Guarantees a non-null entity so reqestEditUserAddress can assign to it. In the add case
        // the request sends a freshly constructed entity.
        if (addrEntity == null)
            addrEntity = new AddrEntity();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_ok})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                reqestEditUserAddress();
                break;
        }
    }


    private void initAddrData() {
        if (addrEntity != null) {
            etName.setText(addrEntity.name);
            etTel.setText(addrEntity.phone);
            etAddr.setText(addrEntity.detail);
        }
    }


    /**
     * 添加/编辑-用户地址
     */
    private void reqestEditUserAddress() {
        final String strTel = etTel.getText().toString();
        final String strName = etName.getText().toString();
        final String strAddr = etAddr.getText().toString();

        // Checks stop at the first empty field, so only one message shows at a time.
        // TextUtils.isEmpty treats whitespace-only text as filled.
        if (TextUtils.isEmpty(strTel)) {
            ToastUtils.showShort(context, "手机号不能为空！");
            return;
        }

        if (TextUtils.isEmpty(strName)) {
            ToastUtils.showShort(context, "姓名不能为空！");
            return;
        }

        if (TextUtils.isEmpty(strAddr)) {
            ToastUtils.showShort(context, "地址不能为空！");
            return;
        }

        // The entity is written only after all three checks pass, so a rejected form leaves it
        // unchanged.
        addrEntity.phone = strTel;
        addrEntity.name = strName;
        addrEntity.detail = strAddr;

        HttpHelperUser.getInstance().editUserAddress(new ProgressSubscriber<>(context, new IOnNextListener<Result<String>>() {
            @Override
            public void onNext(Result<String> entityResult) {
                // The caller gets a null bundle back, and the string data in the server result is
                // not read.
                setBundleBack(null);
                finish();
            }

            @Override
            public void onError(Throwable e) {
            }
        }), addrEntity);
    }
}
