/*
 * Paged list of cases whose kind comes from the "type" extra, each shown with an image, title and
 * introduction. Refresh resets page to 1 and load-more advances it; both go through
 * requestGetCaseList. Its success handler replaces the list for page 1 and appends for later
 * pages. Tapping a row opens a web page chosen by skipType. The image-count label opens a viewer
 * over the comma-separated imgs string.
 */
package com.cynono.jtwx.ui.activity.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gclibrary.base.BaseActivity;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.ui.activity.WebActivity;
import com.gclibrary.ui.rvlist.IOnRefreshListener;
import com.gclibrary.ui.rvlist.RefreshUtil;
import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.gclibrary.util.Tools;
import com.gclibrary.view.imagepicker.PhotoPickerUtils;
import com.cynono.jtwx.Const;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.CaseEntity;
import com.cynono.jtwx.entity.PageEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 类   名：HomeJzalActivity
 * 功   能：家装案例/软装案例
 */
public class HomeJzalActivity extends BaseActivity {

    @BindView(R.id.jrv)
    JRecyclerView jrv;


    private CommonAdapter<CaseEntity> adapter;
    private RefreshUtil refreshUtil;

    private List<CaseEntity> list = new ArrayList<>();
    private int page = 1;
    private int pageSzie = 10;

    private int type; // 0家装 1软装

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_jzal;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        // getExtras() must be non-null here. getInt returns 0 when the key is absent, which
        // selects the first title and request type.
        type = getIntent().getExtras().getInt("type");

        baseTitle.setTvTitle(type == 0 ? "家装展示" : "软装展示");
        initRv();
        // Triggers onRefresh through the listener set in initRv, so initRv has to run first.
        refreshUtil.showRcListRefresh2();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    private void initRv() {
        refreshUtil = new RefreshUtil(context, jrv);
        refreshUtil.setOnRefreshListener(new IOnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestGetCaseList();
            }

            @Override
            public void onLoad() {
                // page is incremented before the request and reverted if the request fails, so
                // the next load asks for that page again.
                page++;
                requestGetCaseList();
            }
        });

        refreshUtil.setHDivider(12, R.color.bg);

        adapter = new CommonAdapter<CaseEntity>(context, R.layout.item_home_jzal2, list) {
            @Override
            protected void convert(ViewHolder holder, final CaseEntity caseEntity, int position) {

                Tools.setBgCircle(holder.getView(R.id.tv_pic_other), 10, R.color.ll_black_30);

                Const.loadImage(caseEntity.headImg, (ImageView) holder.getView(R.id.iv), R.mipmap.jzal_type1);

                holder.setText(R.id.tv_name, caseEntity.title);
                holder.setText(R.id.tv_content, caseEntity.introduce);


                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // skipType 1 opens skipUrl in WebActivity under "WEB_URL", and 2 passes
                        // content to BannerWebActivity under "url". Any other value leaves the tap
                        // without effect.
                        if (caseEntity.skipType == 1) {
                            bundle.putString("WEB_URL", caseEntity.skipUrl);
                            launch(WebActivity.class, bundle);
                        }
                        if (caseEntity.skipType == 2) {
                            bundle.putString("url", caseEntity.content);
                            launch(BannerWebActivity.class, bundle);
                        }
                    }
                });


                // The label is hidden when imgs is null or empty. Otherwise it counts the
                // comma-separated parts, so "a.jpg,b.jpg" gives 2.
                holder.setVisible(R.id.tv_pic_other, !TextUtils.isEmpty(caseEntity.imgs));
                if(!TextUtils.isEmpty(caseEntity.imgs)){
                    String[] strImgs=caseEntity.imgs.split(",");
                    holder.setText(R.id.tv_pic_other,"更多"+strImgs.length+"张");
                }
                // The listener is attached even while the label is hidden. The viewer opens at
                // index 0 with every part of imgs.
                holder.setOnClickListener(R.id.tv_pic_other, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] strImgs=caseEntity.imgs.split(",");
                        ArrayList<String> lTemps=new ArrayList<>();
                        for (String str:strImgs){
                            lTemps.add(str);
                        }
                        PhotoPickerUtils.showPhoto(context, lTemps, 0);
                    }
                });
            }
        };

        jrv.setAdapter(adapter);
    }

    /**
     * 案例列表
     */
    private void requestGetCaseList() {
        // The extra's type is sent as type + 1, so 0 becomes 1 and 1 becomes 2. The leading
        // argument is 1 for every call.
        HttpHelperUser.getInstance().getCaseList(new ProgressSubscriber<>(context, refreshUtil, new IOnNextListener<Result<PageEntity<CaseEntity>>>() {
            @Override
            public void onNext(Result<PageEntity<CaseEntity>> pageEntityResult) {
                // Depends on page still matching the page that was requested: page 1 replaces the
                // rows, and later pages append.
                if (page == 1)
                    list.clear();
                list.addAll(pageEntityResult.data.rows);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // Undoes the increment made in onLoad, so page never drops below 1.
                if (page > 1) page--;
            }
        }), 1, page, pageSzie, type + 1);
    }
}
