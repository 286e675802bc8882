/*
 * Shows a paged list of users from getMyPromoterList, each row with avatar, nickname, phone and
 * two dates. Refresh and load-more share one request method. onNext clears the list for page 1 and
 * appends otherwise, and onError steps page back after a failed load-more. The two timestamps are
 * cut to their first ten characters before display.
 */
package com.cynono.jtwx.ui.activity.mine;

import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gclibrary.base.BaseActivity;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.ui.rvlist.IOnRefreshListener;
import com.gclibrary.ui.rvlist.RefreshUtil;
import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.cynono.jtwx.Const;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.PageEntity;
import com.cynono.jtwx.entity.UserEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MineTgActivity extends BaseActivity {

    @BindView(R.id.jrv)
    JRecyclerView jrv;

    private CommonAdapter<UserEntity> adapter;
    private List<UserEntity> list = new ArrayList<>();
    private RefreshUtil refreshUtil;
    /**
     * 1-based page number sent with pageSize on each request; refresh sets it back to 1.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_tg;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("推广列表");
    }

    @Override
    protected void initData() {
        initRv();
        refreshUtil.showRcListRefresh2();
    }

    private void initRv() {
        refreshUtil = new RefreshUtil(context, jrv);
        refreshUtil.setOnRefreshListener(new IOnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestGetMyPromoterList();
            }

            @Override
            public void onLoad() {
                // page is raised before the request and lowered again on failure, so a failed
                // load is retried with the same page.
                page++;
                requestGetMyPromoterList();
            }
        });
        refreshUtil.setHDivider(12, R.color.bg);

        adapter = new CommonAdapter<UserEntity>(context, R.layout.item_mine_tg, list) {
            @Override
            protected void convert(ViewHolder holder, UserEntity userEntity, int position) {
                // Avatar is loaded from headimg and drawn as a circle by Const.loadImageCircle.
                Const.loadImageCircle(userEntity.headimg, (ImageView) holder.getView(R.id.iv_head));
                holder.setText(R.id.tv_name, userEntity.nickname);
                holder.setText(R.id.tv_tel, userEntity.phone);
                // Keeps the first ten characters and turns each '-' into '.'; promotTime must have
                // at least ten characters, or substring throws.
                holder.setText(R.id.tv_tgsj, "推广时间：" + userEntity.promotTime.substring(0, 10).replace("-", "."));
                // Same trimming applied to createTime, which has the same ten-character
                // requirement.
                holder.setText(R.id.tv_zcsj, "注册时间：" + userEntity.createTime.substring(0, 10).replace("-", "."));
            }
        };
        jrv.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }


    private void requestGetMyPromoterList() {
        HttpHelperUser.getInstance().getMyPromoterList(new ProgressSubscriber<>(context, refreshUtil, new IOnNextListener<Result<PageEntity<UserEntity>>>() {
            @Override
            public void onNext(Result<PageEntity<UserEntity>> result) {
                // Page 1 replaces the contents, and later pages are appended after the rows
                // already shown.
                if (page == 1) list.clear();
                list.addAll(result.data.rows);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // A failed first page leaves page at 1; a failed later page is stepped back so
                // onLoad asks for it again.
                if (page > 1) page--;
            }
        }), page, pageSize);
    }
}
