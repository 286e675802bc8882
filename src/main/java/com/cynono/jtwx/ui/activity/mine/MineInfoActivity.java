/*
 * Shows the signed-in user's avatar, nickname and phone, and lets the user change the avatar or
 * the nickname. initUserData reads a JSON round-trip copy of the user held by UserManager into
 * userEntity, and both edit paths change that copy. A new nickname comes from an input dialog. A
 * new avatar comes from the photo picker, returns through onActivityResult and is uploaded first,
 * and the returned URL is written into the copy. Both paths end in requestEditUser, which on
 * success saves the copy back, posts an RxBus event and closes the screen.
 */
package com.cynono.jtwx.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.gclibrary.base.BaseActivity;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.util.ToastUtils;
import com.gclibrary.view.imagepicker.PhotoPickerUtils;
import com.hwangjr.rxbus.RxBus;
import com.cynono.jtwx.Const;
import com.cynono.jtwx.R;
import com.cynono.jtwx.UserManager;
import com.cynono.jtwx.entity.RxBusEntity;
import com.cynono.jtwx.entity.UserEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.cynono.jtwx.ui.dialog.InputDialog;

import java.util.ArrayList;
import java.util.List;

public class MineInfoActivity extends BaseActivity {
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_tel)
    TextView tvTel;
    @BindView(R.id.ll_name)
    LinearLayout llName;
    @BindView(R.id.ll_head)
    LinearLayout llHead;
    /**
     * Working copy of the stored user; edits land here and reach UserManager only after the server
     * accepts them.
     */
    private UserEntity userEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_info;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("个人资料");
    }

    @Override
    protected void initData() {
        initUserData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }


    @OnClick({R.id.ll_head, R.id.ll_name})
    public void onViewClicked(View view) {
        // Ignores taps until user data has loaded, since both edits write into userEntity.
        if (userEntity == null) return;
        switch (view.getId()) {
            case R.id.ll_head:
                // Asks the picker for one photo; the chosen path comes back through
                // onActivityResult.
                PhotoPickerUtils.openPhoto(context, 1);
                break;
            case R.id.ll_name:
                if (userEntity != null) {
                    new InputDialog().initDialog(context, "填写昵称", userEntity.nickname,  "请输入昵称", false, new InputDialog.OnClickListener() {
                        @Override
                        public void onClick(String name) {
                            // Writes the nickname into the copy only, so a failed save can restore
                            // the stored value through initUserData.
                            userEntity.nickname = name;
                            requestEditUser();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker helper turns the result into a list of image paths; a null or empty list
        // means nothing was chosen, and no upload starts.
        ArrayList<String> lTemps = PhotoPickerUtils.onActivityResult(context, requestCode, resultCode, data);
        if (lTemps != null && lTemps.size() > 0) {
            requestUploadImage(lTemps);
        }
    }

    /**
     * 上传头像
     */
    private void requestUploadImage(List<String> lPic) {
        HttpHelperUser.getInstance().uploadImage(new ProgressSubscriber<>(context, new IOnNextListener<Result<String>>() {
            @Override
            public void onNext(Result<String> result) {
                String imgUrl = result.data;
                // The new avatar is shown before the profile save, using the URL the server
                // returned.
                Const.loadImageCircle(imgUrl, ivHead);
                userEntity.headimg = imgUrl;
                requestEditUser();
            }

            @Override
            public void onError(Throwable e) {
            }
        }), lPic);
    }

    /**
     * 用户数据
     */
    private void initUserData() {
        // Serializing and parsing back gives a separate UserEntity, so changes to userEntity leave
        // the stored user untouched until saveUserEntity.
        userEntity = JSON.parseObject(JSON.toJSONString(UserManager.getUserManager().getUserEntity()), UserEntity.class);
        if (userEntity != null) {
            Const.loadImageCircle(userEntity.headimg, ivHead);
            tvName.setText(Const.isEmpty(userEntity.nickname));
            tvTel.setText(userEntity.phone);
        }
    }

    /**
     * 修改用户信息
     **/
    private void requestEditUser() {
        HttpHelperUser.getInstance().editUser(new ProgressSubscriber<>(context, new IOnNextListener<Result<UserEntity>>() {
            @Override
            public void onNext(Result<UserEntity> result) {
                ToastUtils.showShort(context, "修改成功！");
                // Persists the edited copy, reloads the views from it, notifies subscribers with
                // an event code of 1 and closes the screen.
                UserManager.getUserManager().saveUserEntity(userEntity);
                initUserData();
                RxBus.get().post(new RxBusEntity(1, null));
                finish();
            }

            @Override
            public void onError(Throwable e) {
                // The edit works on a copy of the stored user, so reading it again drops the
                // unsaved change.
                initUserData();
            }
        }), userEntity);
    }
}
