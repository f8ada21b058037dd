/*
 * Adapts RefreshListView to a refresh-only API: a one-method listener is wrapped into the parent's
 * listener, and completion maps to onRefreshFinish.
 */
package com.zalrinex.firstart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * 下拉刷新的 ListView (只下拉刷新, 不加载更多), 刷新结束后调用 onRefreshComplete
 */
public class MyListView extends RefreshListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setonRefreshListener(final OnRefreshListener l) {
        // The wrapper ignores load-more callbacks.
        setOnRefreshListener(new com.zalrinex.firstart.widget.OnRefreshListener() {
            @Override
            public void onRefresh() {
                l.onRefresh();
            }

            @Override
            public void onLoadMoring() {
            }
        });
    }

    public void onRefreshComplete() {
        onRefreshFinish();
    }

    /**
     * This empty override replaces the parent's scroll check, so load-more is never started.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
