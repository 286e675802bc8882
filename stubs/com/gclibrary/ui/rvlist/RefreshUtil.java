// Replaces the outside library gclibrary: RefreshUtil, drives refresh, load-more and dividers of a JRecyclerView.
package com.gclibrary.ui.rvlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.gclibrary.util.ScrUtils;

import java.util.List;

/**
 * 刷新交给 IOnRefreshListener.onRefresh，加载更多交给 onLoad；请求结束时 ProgressSubscriber 调用
 * onLoaded / completeRefreshAndLoad。一页少于 PAGE_SIZE 行时不再加载更多，直到下次刷新。
 */
public class RefreshUtil {

    // 每页行数（app 的列表都按 10 行一页请求）
    public static final int PAGE_SIZE = 10;

    private final Context context;
    private final JRecyclerView jrv;
    private IOnRefreshListener listener;
    private boolean enableLoad = true;
    private boolean loading;
    private boolean noMore;

    public RefreshUtil(Context context, JRecyclerView jrv) {
        this.context = context;
        this.jrv = jrv;
        jrv.setRefreshUtil(this);
    }

    public void setOnRefreshListener(IOnRefreshListener listener) {
        this.listener = listener;
    }

    // 显示刷新并开始刷新
    public void showRcListRefresh2() {
        jrv.setRefreshing(true);
        refresh();
    }

    public void refresh() {
        loading = false;
        noMore = false;
        if (listener != null) listener.onRefresh();
    }

    public void load() {
        if (!enableLoad || loading || noMore || jrv.isRefreshing() || listener == null) return;
        loading = true;
        listener.onLoad();
    }

    public void enableLoad(boolean enable) {
        enableLoad = enable;
    }

    public void enableRefresh(boolean enable) {
        jrv.setEnabled(enable);
    }

    public void completeRefreshAndLoad() {
        loading = false;
        jrv.setRefreshing(false);
    }

    /**
     * 一页数据到了：data 是列表或带 rows 列表的分页对象，行数少于一页时没有更多了
     */
    public void onLoaded(Object data) {
        List<?> rows = null;
        if (data instanceof List) {
            rows = (List<?>) data;
        } else if (data != null) {
            try {
                rows = (List<?>) data.getClass().getField("rows").get(data);
            } catch (Exception e) {
                rows = null;
            }
        }
        if (rows != null && rows.size() < PAGE_SIZE) noMore = true;
        completeRefreshAndLoad();
    }

    public void setDefaultDivider() {
        setDivider(1, 0xFFEEEEEE);
    }

    // 行间隔 size dp，颜色资源 colorRes
    public void setHDivider(int size, int colorRes) {
        setDivider(ScrUtils.dpToPx(context, size), ContextCompat.getColor(context, colorRes));
    }

    private void setDivider(final int height, int color) {
        final Paint paint = new Paint();
        paint.setColor(color);
        jrv.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, height);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
                }
            }
        });
    }
}
