/*
 * Settings screen that shows the cache size and app version and sends each row tap to another
 * screen, a toast or a confirmation dialog. Views are bound in onCreate and filled in initData.
 * The cache row and the account row both ask first through showAlertDialog and act only when the
 * second button is chosen. Account removal sends a request through HttpHelperUser and, once it
 * succeeds, logs the user out through UserManager.
 */
package com.cynono.jtwx.ui.activity.mine;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gclibrary.base.BaseActivity;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.util.AppUtils;
import com.gclibrary.util.SDUtils;
import com.gclibrary.util.ToastUtils;
import com.gclibrary.view.customdialog.DialogMaker;
import com.cynono.jtwx.R;
import com.cynono.jtwx.UserManager;
import com.cynono.jtwx.http.HttpHelperUser;

public class MineSetActivity extends BaseActivity {

    @BindView(R.id.ll_advise)
    LinearLayout llAdvise;
    @BindView(R.id.ll_clean)
    LinearLayout llClean;
    @BindView(R.id.ll_private)
    LinearLayout llPrivate;
    @BindView(R.id.ll_service)
    LinearLayout llService;
    @BindView(R.id.ll_version)
    LinearLayout llVersion;
    /**
     * tvVersion and tvVersion2 both get the same "V." plus version-name text in initData.
     */
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.tv_clean)
    TextView tvClean;
    @BindView(R.id.tv_version2)
    TextView tvVersion2;
    @BindView(R.id.ll_zxzh)
    LinearLayout llZxzh;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_set;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("设置");
    }

    @Override
    protected void initData() {
        // Cache size text comes straight from SDUtils; it is read again after a clean so the row
        // matches what is left on disk.
        tvClean.setText(SDUtils.getCacheSize(context));
        tvVersion.setText("V." + AppUtils.getVersionName(context));
        tvVersion2.setText("V." + AppUtils.getVersionName(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.ll_advise, R.id.ll_private, R.id.ll_service, R.id.ll_clean, R.id.ll_version, R.id.ll_zxzh})
    public void onViewClicked(View view) {
        // One Bundle is made per click, and only the private and service rows put anything in it.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.ll_advise:
                launch(MineAdviseActivity.class);
                break;
            case R.id.ll_private:
                // The private and service rows open the same MinePrivateActivity and differ only
                // in the "type" int: 2 here, 1 for the service row.
                bundle.putInt("type", 2);
                launch(MinePrivateActivity.class, bundle);
                break;
            case R.id.ll_service:
                bundle.putInt("type", 1);
                launch(MinePrivateActivity.class, bundle);
                break;
            case R.id.ll_clean:
                // Buttons are indexed in array order, so position 1 is the second label; position
                // 0 or a dismissed dialog leaves the cache untouched.
                showAlertDialog("是否清理缓存", new String[]{"否", "是"}, new DialogMaker.DialogCallBack() {
                    @Override
                    public void onButtonClicked(Dialog dialog, int position, Object tag) {
                        if (position == 1) {
                            // Files are deleted before the size is re-read, so the label shows the
                            // size after cleaning.
                            SDUtils.delCacheFile(context);
                            tvClean.setText(SDUtils.getCacheSize(context));
                        }
                    }

                    @Override
                    public void onCancelDialog(Dialog dialog, Object tag) {

                    }
                });
                break;
            case R.id.ll_version:
                // No version check is made here; this row only shows a fixed toast.
                ToastUtils.showShort(context, "已是最新版本!");
                break;
            case R.id.ll_zxzh:
                showAlertDialog("是否注销账号！", new String[]{"否", "是"}, new DialogMaker.DialogCallBack() {
                    @Override
                    public void onButtonClicked(Dialog dialog, int position, Object tag) {
                        // Only the second button sends the request; asking first matters because
                        // success logs the user out.
                        if (position==1)requestDelUser();
                    }

                    @Override
                    public void onCancelDialog(Dialog dialog, Object tag) {

                    }
                });
                break;
        }
    }

    private void requestDelUser() {
        // ProgressSubscriber wraps the listener; onError is empty, so this class shows nothing
        // when the request fails.
        HttpHelperUser.getInstance().delUser(new ProgressSubscriber<>(context, new IOnNextListener<Result<String>>() {
            @Override
            public void onNext(Result<String> result) {
                ToastUtils.showShort(context,"注销账号成功！");
                // Logout runs only after the server reports success, right after the toast is
                // queued.
                UserManager.getUserManager().loginOut((BaseActivity) context);
            }

            @Override
            public void onError(Throwable e) {

            }
        }));
    }
}
