/*
 * Builds the profile screen: a header with avatar, name and phone, a four-cell order grid with
 * count badges, a role-dependent management grid and a fixed list of account actions. Each cell
 * opens an activity or a dialog. initData first creates all three lists and their adapters, then
 * initUserData fills them from the user cached in UserManager. requestGetUserInfo reloads that
 * user from the server on resume, on becoming visible, on an RxBus event of type 1 and after a
 * promoter code is bound. It saves the user to UserManager and reruns initUserData. The lists are
 * edited in place, so each change is followed by notifyDataSetChanged on the matching adapter.
 */
package com.cynono.jtwx.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.gclibrary.base.BaseActivity;
import com.gclibrary.base.BaseFragment;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.util.Tools;
import com.gclibrary.view.NoScrollGridView;
import com.gclibrary.view.NoScrollListView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.cynono.jtwx.Const;
import com.cynono.jtwx.R;
import com.cynono.jtwx.UserManager;
import com.cynono.jtwx.entity.CommonTypeEntity;
import com.cynono.jtwx.entity.RxBusEntity;
import com.cynono.jtwx.entity.UserEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.cynono.jtwx.ui.activity.mine.MineBzjActivity;
import com.cynono.jtwx.ui.activity.mine.MineCashActivity;
import com.cynono.jtwx.ui.activity.mine.MineInfoActivity;
import com.cynono.jtwx.ui.activity.mine.MineOrderActivity;
import com.cynono.jtwx.ui.activity.mine.MineOrderFlActivity;
import com.cynono.jtwx.ui.activity.mine.MineScoreActivity;
import com.cynono.jtwx.ui.activity.mine.MineSetActivity;
import com.cynono.jtwx.ui.activity.mine.MineSgqdActivity;
import com.cynono.jtwx.ui.activity.mine.MineTgActivity;
import com.cynono.jtwx.ui.activity.mine.MineZjlsActivity;
import com.cynono.jtwx.ui.dialog.InputDialog;
import com.cynono.jtwx.ui.dialog.PhoneDialog;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends BaseFragment {


    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.iv_edit)
    ImageView ivEdit;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_tel)
    TextView tvTel;
    @BindView(R.id.fl_head)
    FrameLayout flHead;
    @BindView(R.id.gv_order)
    NoScrollGridView gvOrder;
    @BindView(R.id.tv_sggl)
    TextView tvSggl;
    @BindView(R.id.gv_sggl)
    NoScrollGridView gvSggl;
    @BindView(R.id.lv_info)
    NoScrollListView lvInfo;
    /**
     * Set in onCreateView and released in onDestroyView; it holds the ButterKnife bindings for the
     * annotated view fields.
     */
    Unbinder unbinder;
    @BindView(R.id.ll_info)
    LinearLayout llInfo;

    /**
     * Each adapter wraps one of the lists below directly, so edits to a list appear after
     * notifyDataSetChanged without creating a new adapter.
     */
    private CommonAdapter<CommonTypeEntity> orderAdapter;
    private CommonAdapter<CommonTypeEntity> sgglAdapter;
    private CommonAdapter<CommonTypeEntity> infoAdapter;

    /**
     * An entry's content holds the badge count in the two grids and the right-hand text in the
     * info list; it stays null until user data is applied.
     */
    private List<CommonTypeEntity> lOrder = new ArrayList<>();
    private List<CommonTypeEntity> lSggl = new ArrayList<>();
    private List<CommonTypeEntity> lInfo = new ArrayList<>();

    /**
     * The last user read from UserManager; when none is cached, initUserData returns early and
     * leaves the header, badges and management grid unchanged.
     */
    private UserEntity userEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView() {
        Tools.setBgCircle(flHead, 30, R.color.white);
    }

    @Override
    protected void initData() {
        // The lists and adapters must exist before initUserData runs, because it writes into
        // lOrder indices 0 to 3 and lInfo index 3 and notifies all three adapters.
        initOrderGv();
        initSgglGv();
        initInfoLv();

        initUserData();

    }

    private void initOrderGv() {
        // Order matters: a cell's position, 0 to 3, is sent as the order type, and initUserData
        // fills the counts by these same indices.
        lOrder.add(new CommonTypeEntity(0, "待支付", R.mipmap.order_dzf, null));
        lOrder.add(new CommonTypeEntity(0, "待服务", R.mipmap.order_dfw, null));
        lOrder.add(new CommonTypeEntity(0, "待结束", R.mipmap.order_djs, null));
        lOrder.add(new CommonTypeEntity(0, "已完成", R.mipmap.order_all, null));

        orderAdapter = new CommonAdapter<CommonTypeEntity>(context, R.layout.item_mine_order, lOrder) {
            @Override
            protected void convert(ViewHolder holder, CommonTypeEntity commonTypeEntity, int position) {
                // image must hold a drawable resource id for every grid entry, since it is cast
                // straight to Integer.
                holder.setImageResource(R.id.iv, (Integer) commonTypeEntity.image);
                holder.setText(R.id.tv, commonTypeEntity.name);

                Tools.setBgCircle(holder.getView(R.id.tv_unread), 6, R.color.red);
                holder.setText(R.id.tv_unread, "" + commonTypeEntity.content);
                // The badge shows only for a positive count; when content is null its text reads
                // "null" but the badge stays hidden.
                holder.setVisible(R.id.tv_unread, commonTypeEntity.content != null &&
                        (int) commonTypeEntity.content > 0);

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The position becomes the order type, so the first cell opens type 0 and
                        // the last cell opens type 3.
                        bundle.putInt("type", position);
                        launch(MineOrderActivity.class, bundle);
                    }
                });
            }
        };
        gvOrder.setAdapter(orderAdapter);
    }

    private void initSgglGv() {
        // The adapter starts on the empty lSggl; refreshSgglData adds the entries once a user is
        // known.
        sgglAdapter = new CommonAdapter<CommonTypeEntity>(context, R.layout.item_mine_sggl, lSggl) {
            @Override
            protected void convert(ViewHolder holder, CommonTypeEntity commonTypeEntity, int position) {
                holder.setImageResource(R.id.iv, (Integer) commonTypeEntity.image);
                holder.setText(R.id.tv, commonTypeEntity.name);

                Tools.setBgCircle(holder.getView(R.id.tv_unread), 6, R.color.red);
                holder.setText(R.id.tv_unread, "" + commonTypeEntity.content);
                holder.setVisible(R.id.tv_unread, commonTypeEntity.content != null &&
                        (int) commonTypeEntity.content > 0);

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Dispatch is by label, so each case must match a label added in
                        // refreshSgglData exactly, and an unmatched label does nothing; the two
                        // work-order entries reuse the order screen with types 4 and 5, after the
                        // grid's 0 to 3.
                        switch (commonTypeEntity.name) {
                            case "新工单":
                                bundle.putInt("type", 4);
                                launch(MineOrderActivity.class, bundle);
                                break;
                            case "竣工工单":
                                bundle.putInt("type", 5);
                                launch(MineOrderActivity.class, bundle);
                                break;
                            case "申请提现":
                                launch(MineCashActivity.class);
                                break;
                            case "资金流水":
                                launch(MineZjlsActivity.class);
                                break;
                            case "综合评定":
                                launch(MineScoreActivity.class);
                                break;
                            case "施工签到":
                                launch(MineSgqdActivity.class);
                                break;
                        }
                    }
                });
            }
        };
        gvSggl.setAdapter(sgglAdapter);
    }

    private void refreshSgglData() {
        // Role 2 gets six entries under the first heading, with counts on the first two; any other
        // role gets only the two funds entries under the second heading.
        tvSggl.setText(UserManager.getUserManager().getRole() == 2 ? "施工管理" : "资金管理");
        // Cleared first because this runs on every user refresh; without the clear, each reload
        // would append the entries again.
        lSggl.clear();
        if (UserManager.getUserManager().getRole() == 2) {
            // userEntity is non-null here because the only caller, initUserData, returns early
            // when it is null.
            lSggl.add(new CommonTypeEntity(0, "新工单", R.mipmap.mine_xgd, userEntity.newNum));
            lSggl.add(new CommonTypeEntity(0, "竣工工单", R.mipmap.mine_jggd, userEntity.endNum));
        }
        lSggl.add(new CommonTypeEntity(0, "申请提现", R.mipmap.mine_sqtx, null));
        lSggl.add(new CommonTypeEntity(0, "资金流水", R.mipmap.mine_zjls, null));
        if (UserManager.getUserManager().getRole() == 2) {
            lSggl.add(new CommonTypeEntity(0, "综合评定", R.mipmap.mine_zhpd, null));
            lSggl.add(new CommonTypeEntity(0, "施工签到", R.mipmap.mine_sgqd, null));
        }
        sgglAdapter.notifyDataSetChanged();
    }

    private void initInfoLv() {
        // Index 3 is the promoter entry that initUserData fills; inserting an item before it would
        // shift that index.
        lInfo.add(new CommonTypeEntity(0, "福利订单", null, null));
        lInfo.add(new CommonTypeEntity(0, "联系客服", null, null));
        lInfo.add(new CommonTypeEntity(0, "保证金", null, null));
        lInfo.add(new CommonTypeEntity(0, "推广码", null, null));
        lInfo.add(new CommonTypeEntity(0, "我的推广", null, null));
        lInfo.add(new CommonTypeEntity(0, "设置", null, null));
        lInfo.add(new CommonTypeEntity(0, "退出登录", null, null));

        infoAdapter = new CommonAdapter<CommonTypeEntity>(context, R.layout.item_mine_info, lInfo) {
            @Override
            protected void convert(ViewHolder holder, CommonTypeEntity commonTypeEntity, int position) {
                holder.setText(R.id.tv, commonTypeEntity.name);
                // content is the promoter code for index 3 and null for every other entry.
                holder.setText(R.id.tv_content, (String) commonTypeEntity.content);

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (commonTypeEntity.name) {
                            case "福利订单":
                                launch(MineOrderFlActivity.class);
                                break;
                            case "联系客服":
                                new PhoneDialog().initDialog(context, commonTypeEntity.name, null);
                                break;
                            case "保证金":
                                launch(MineBzjActivity.class);
                                break;
                            case "推广码":
                                // The code input dialog opens only while no promoter is bound;
                                // once the refreshed user carries one, tapping this entry does
                                // nothing.
                                if (TextUtils.isEmpty((String) commonTypeEntity.content)) {
                                    new InputDialog().initDialog(context, "邀请码", null,
                                            "请输入邀请码", false, new InputDialog.OnClickListener() {
                                                @Override
                                                public void onClick(String name) {
                                                    requestBindMyPromoter(name);
                                                }
                                            });
                                }
                                break;
                            case "我的推广":
                                launch(MineTgActivity.class);
                                break;
                            case "设置":
                                launch(MineSetActivity.class);
                                break;
                            case "退出登录":
                                // The cast requires this fragment to be attached to a
                                // BaseActivity.
                                UserManager.getUserManager().loginOut((BaseActivity) context);
                                break;
                        }
                    }
                });
            }
        };
        lvInfo.setAdapter(infoAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Binding happens after super.onCreateView because the annotated views live in the root
        // view it returns.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound fields, so they do not keep referring to the destroyed view
        // hierarchy.
        unbinder.unbind();
    }

    @OnClick({R.id.ll_info})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_info:
                launch(MineInfoActivity.class);
                break;
        }
    }

    @Subscribe
    public void showUserData(RxBusEntity rxBusEntity) {
        // Only events of type 1 start a reload; other types are ignored.
        if (rxBusEntity.type == 1) {
            requestGetUserInfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a change to visible reloads the user; hiding the fragment does nothing.
        if (!hidden) {
            requestGetUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so counts are refreshed after returning from the screens this
        // fragment launches.
        requestGetUserInfo();
    }

    private void initUserData() {
        // Reads the cached user instead of taking one as a parameter, so callers must save a fresh
        // entity to UserManager before calling.
        userEntity = UserManager.getUserManager().getUserEntity();
        if (userEntity == null) {
            return;
        }
        Const.loadImageCircle(userEntity.headimg, ivHead);
        tvName.setText(Const.isEmpty(userEntity.nickname));
        tvTel.setText(userEntity.phone);

        // The promoter value drives both the text shown on this row and whether tapping it opens
        // the code dialog.
        lInfo.get(3).content = userEntity.promoter;
        infoAdapter.notifyDataSetChanged();

        lOrder.get(0).content = userEntity.dzfNum;
        lOrder.get(1).content = userEntity.dfwNum;
        lOrder.get(2).content = userEntity.djsNum;
        lOrder.get(3).content = userEntity.ywcNum;
        orderAdapter.notifyDataSetChanged();

        refreshSgglData();
    }

    private void requestGetUserInfo() {
        HttpHelperUser.getInstance().getUserInfo(new ProgressSubscriber<>(context, false,
                new IOnNextListener<Result<UserEntity>>() {
                    @Override
                    public void onNext(Result<UserEntity> result) {
                        // The user is saved before initUserData runs, because initUserData reads
                        // it back from UserManager.
                        UserManager.getUserManager().saveUserEntity(result.data);
                        initUserData();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }));

    }

    private void requestBindMyPromoter(String promoter) {
        HttpHelperUser.getInstance().bindMyPromoter(new ProgressSubscriber<>(context, new IOnNextListener<Result<String>>() {
            @Override
            public void onNext(Result<String> result) {
                // Reloading picks up the new promoter, which fills the info entry and stops the
                // code dialog from opening again.
                requestGetUserInfo();
            }

            @Override
            public void onError(Throwable e) {

            }
        }), promoter);
    }
}
