// Replaces the outside library gclibrary: IOnRefreshListener, pull-to-refresh and load-more callbacks.
package com.gclibrary.ui.rvlist;

public interface IOnRefreshListener {
    // 下拉刷新（第一页）
    void onRefresh();

    // 上拉加载下一页
    void onLoad();
}
