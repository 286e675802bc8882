/*
 * Shows the user's notices as a paged pull-to-refresh list with an unread dot on each row.
 * RefreshUtil calls requestGetNoticeList through onRefresh and onLoad, and the shared page counter
 * decides whether a reply replaces the list or extends it. Tapping a row asks the server to mark
 * that notice read, which clears its dot on success. It also opens a web screen when the notice
 * has skip type 1 or 2.
 */
package com.cynono.jtwx.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gclibrary.base.BaseFragment;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.ui.activity.WebActivity;
import com.gclibrary.ui.rvlist.IOnRefreshListener;
import com.gclibrary.ui.rvlist.RefreshUtil;
import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.gclibrary.util.Tools;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.NoticeEntity;
import com.cynono.jtwx.entity.PageEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.cynono.jtwx.ui.activity.home.BannerWebActivity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MsgFragment extends BaseFragment {

    @BindView(R.id.jrv)
    JRecyclerView jrv;
    Unbinder unbinder;

    private CommonAdapter<NoticeEntity> adapter;

    private RefreshUtil refreshUtil;
    private List<NoticeEntity> list = new ArrayList<>();

    /**
     * The page number starts at 1 and is shared by the refresh callbacks and the request reply; on
     * page 1 the reply replaces the list instead of extending it.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_msg;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("消息中心");
        baseTitle.getIvLeft().setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        initRv();
        // initRv must run first, because it creates refreshUtil and the adapter that this first
        // refresh feeds.
        refreshUtil.showRcListRefresh2();
    }

    private void initRv() {
        refreshUtil = new RefreshUtil(context, jrv);
        refreshUtil.setOnRefreshListener(new IOnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the next reply clear the old rows before adding new ones.
                page = 1;
                requestGetNoticeList();
            }

            @Override
            public void onLoad() {
                // The page is advanced before the request and rolled back on error, so a failed
                // load-more asks for the same page on the next attempt.
                page++;
                requestGetNoticeList();
            }
        });
        refreshUtil.setDefaultDivider();

        adapter = new CommonAdapter<NoticeEntity>(context, R.layout.item_msg, list) {
            @Override
            protected void convert(ViewHolder holder, final NoticeEntity noticeEntity, final int position) {
                Tools.setBgCircle(holder.getView(R.id.v_unread), 3, R.color.red);

                holder.setText(R.id.tv_time, noticeEntity.createTime);
                holder.setText(R.id.tv_content, noticeEntity.details);
                // The dot shows only while userReadStatus is 0, and a successful read request sets
                // it to 1.
                holder.setVisible(R.id.v_unread, noticeEntity.userReadStatus == 0);

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The read request is sent for every tap, so a notice with a skip type
                        // other than 1 or 2 is only marked read.
                        requestSetNoticeRead(position);
                        Bundle bundle = new Bundle();
                        // Type 1 passes skipUrl under the WEB_URL key, and type 2 passes content
                        // under the url key to a different screen.
                        if (noticeEntity.skipType == 1) {
                            bundle.putString("WEB_URL", noticeEntity.skipUrl);
                            launch(WebActivity.class, bundle);
                        }
                        if (noticeEntity.skipType == 2) {
                            bundle.putString("url", noticeEntity.content);
                            launch(BannerWebActivity.class, bundle);
                        }
                    }
                });
            }
        };
        jrv.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void requestGetNoticeList() {
        HttpHelperUser.getInstance().getNoticeList(new ProgressSubscriber<>(context, refreshUtil,
                new IOnNextListener<Result<PageEntity<NoticeEntity>>>() {
                    @Override
                    public void onNext(Result<PageEntity<NoticeEntity>> result) {
                        // With page 1 the old rows are dropped; on later pages rows are appended,
                        // for example page 3 adds up to 10 rows after the 20 already shown.
                        if (page == 1) list.clear();
                        list.addAll(result.data.rows);

                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Undoes the increment made in onLoad, for example a failed request for
                        // page 4 sets page back to 3; page 1 is never lowered.
                        if (page > 1) page--;
                    }
                }), page, pageSize);
    }

    private void requestSetNoticeRead(final int pos) {
        final NoticeEntity noticeEntity = list.get(pos);
        // The notice id is sent as a one-element array.
        HttpHelperUser.getInstance().setNoticeRead(new ProgressSubscriber<>(context, false,
                new IOnNextListener<Result<String>>() {
                    @Override
                    public void onNext(Result<String> result) {
                        // The notice is taken when the row is tapped, so a refresh that replaces
                        // the list before this reply arrives leaves the new rows as they are.
                        noticeEntity.userReadStatus = 1;
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }), new int[]{noticeEntity.id});
    }

}
