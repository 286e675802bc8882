/*
 * Shows a paged list of records from getPledgeBalanceList, ten per page. A pull-to-refresh resets
 * page to 1 and a load-more advances it; the reply either replaces the list (page 1) or is
 * appended, and a failed load-more moves page back. Each row is built at bind time by stacking one
 * line per field through addCommonView into the row's ll_info container.
 */
package com.cynono.jtwx.ui.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gclibrary.base.BaseActivity;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.ui.rvlist.IOnRefreshListener;
import com.gclibrary.ui.rvlist.RefreshUtil;
import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.BzjEntity;
import com.cynono.jtwx.entity.PageEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 保证金记录
 */
public class MineBzjActivity extends BaseActivity {
    @BindView(R.id.jrv)
    JRecyclerView jrv;

    private CommonAdapter<BzjEntity> adapter;
    private List<BzjEntity> list = new ArrayList<>();
    private RefreshUtil refreshUtil;
    /**
     * Page numbers start at 1; page 1 means the reply replaces the list instead of being appended.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_bzj;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("保证金记录");
    }

    @Override
    protected void initData() {
        initRv();
        // Called after initRv, since the listener and adapter it relies on are set up there.
        refreshUtil.showRcListRefresh2();
    }

    private void initRv() {
        refreshUtil = new RefreshUtil(context, jrv);
        refreshUtil.setOnRefreshListener(new IOnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestGetPledgeBalanceList();
            }

            @Override
            public void onLoad() {
                // page is increased before the request and rolled back if the request fails.
                page++;
                requestGetPledgeBalanceList();
            }
        });
        refreshUtil.setHDivider(12, R.color.bg);
        adapter = new CommonAdapter<BzjEntity>(context, R.layout.item_mine_bzj, list) {
            @Override
            protected void convert(ViewHolder holder, BzjEntity entity, int position) {
                LinearLayout llInfo = holder.getView(R.id.ll_info);
                // Rows are recycled, so lines added for an earlier entry are cleared first;
                // without this they would pile up on each bind.
                llInfo.removeAllViews();
                // The order amount goes into the third column on the same line as the order
                // number.
                addCommonView(llInfo, "订单号：", entity.orderNo, "￥" + entity.orderAmount, 0);
                addCommonView(llInfo, "保证金金额：", "￥" + entity.pledgeAmount, null, 0);
                // Hyphens in the time text are shown as dots.
                addCommonView(llInfo, "扣除时间：", entity.createTime.replace("-", "."), null, 0);
                // The settlement time is shown only when status is 1; any other status shows "-".
                addCommonView(llInfo, "结算时间：", entity.status == 1 ? entity.updateTime.replace("-", ".") : "-", null, 0);
                addCommonView(llInfo, "结算状态：", entity.getStatusStr(), null, R.color.text_yellow_FF9900);
            }
        };
        jrv.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    /**
     * Inflates one item_common_content line with three columns. A null or empty sz3 hides tv3 with
     * GONE so it takes no space, and res 0 keeps the layout's own text color for tv2.
     */
    private void addCommonView(LinearLayout llInfo, String sz1, String sz2, String sz3, int res) {
        View view = View.inflate(context, R.layout.item_common_content, null);
        TextView tv1 = view.findViewById(R.id.tv1);
        TextView tv2 = view.findViewById(R.id.tv2);
        TextView tv3 = view.findViewById(R.id.tv3);
        tv1.setText(sz1);
        tv2.setText(sz2);
        if (res != 0) tv2.setTextColor(getResources().getColor(res));
        tv3.setVisibility(TextUtils.isEmpty(sz3) ? View.GONE : View.VISIBLE);
        tv3.setText(sz3);
        llInfo.addView(view);
    }

    private void requestGetPledgeBalanceList() {
        HttpHelperUser.getInstance().getPledgeBalanceList(new ProgressSubscriber<>(context, refreshUtil,
                new IOnNextListener<Result<PageEntity<BzjEntity>>>() {
                    @Override
                    public void onNext(Result<PageEntity<BzjEntity>> result) {
                        // Clearing only for page 1 makes a refresh replace old rows while later
                        // pages are appended after them.
                        if (page == 1) {
                            list.clear();
                        }
                        list.addAll(result.data.rows);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The guard keeps page at least 1, so a failed refresh stays on page 1.
                        if (page > 1) page--;
                    }
                }), page, pageSize);
    }
}
