// Replaces the outside library gclibrary: JRecyclerView, a RecyclerView with pull-to-refresh and load-more.
package com.gclibrary.ui.rvlist.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.gclibrary.ui.rvlist.RefreshUtil;

/**
 * 下拉（SwipeRefreshLayout）调用 refresh()，滑到底部调用 loadMore()；两者交给 RefreshUtil。
 * 默认竖直列表。
 */
public class JRecyclerView extends SwipeRefreshLayout {

    private final RecyclerView recyclerView;
    private RefreshUtil refreshUtil;

    public JRecyclerView(Context context) {
        this(context, null);
    }

    public JRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0 && !rv.canScrollVertically(1)) loadMore();
            }
        });
    }

    public void setRefreshUtil(RefreshUtil refreshUtil) {
        this.refreshUtil = refreshUtil;
    }

    // 下拉刷新（未禁用时）
    public void refresh() {
        if (refreshUtil != null && isEnabled()) refreshUtil.refresh();
    }

    // 加载下一页
    public void loadMore() {
        if (refreshUtil != null) refreshUtil.load();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setGridLayout(int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不定（wrap_content、在滚动布局里）时按列表内容的高度
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            recyclerView.measure(widthMeasureSpec, heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(recyclerView.getMeasuredHeight()
                    + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
