/*
 * onTouchEvent drives pull-to-refresh: it tracks finger travel from the top of the list and moves
 * a header by changing its top padding. onScrollStateChanged drives load-more when scrolling stops
 * at the last row. The mRefreshing and mLoadingMore flags block repeat triggers until
 * onRefreshFinish clears both.
 */
package com.zalrinex.firstart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrinex.firstart.R;
import com.zalrinex.firstart.util.DisplayUtil;

/**
 * 下拉刷新, 滑到底部加载更多的 ListView<br>
 * 列表头占 position 0 (不可点), 点击时 position 要减 1; 刷新或加载结束后调用 onRefreshFinish
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private LinearLayout mHeader;
    private TextView mHeaderText;
    private TextView mFooterText;
    private int mHeaderHeight;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    /**
     * -1 means no pull is being tracked; otherwise it holds the y where tracking began.
     */
    private float mStartY = -1;
    private OnRefreshListener mListener;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before newTipText, which sizes both tip texts to this height.
        mHeaderHeight = DisplayUtil.dip2Px(context, 50);
        mHeaderText = newTipText(context);
        mHeader = new LinearLayout(context);
        mHeader.addView(mHeaderText);
        addHeaderView(mHeader, null, false);
        mFooterText = newTipText(context);
        mFooterText.setText("正在加载...");
        mFooterText.setVisibility(View.GONE);
        LinearLayout footer = new LinearLayout(context);
        footer.addView(mFooterText);
        addFooterView(footer, null, false);
        // A top padding of minus the header height hides the header above the list.
        showHeader(-mHeaderHeight, "下拉刷新");
        setOnScrollListener(this);
    }

    private TextView newTipText(Context context) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getResources().getColor(R.color.txt_gray));
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        mListener = l;
    }

    /**
     * 刷新或加载更多结束: 收起列表头, 隐藏"正在加载"
     */
    public void onRefreshFinish() {
        mRefreshing = false;
        showHeader(-mHeaderHeight, "下拉刷新");
        mLoadingMore = false;
        mFooterText.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Tracking starts only when the header row is the first visible position.
            mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            // Lets a gesture that began mid-list start tracking once it reaches the top.
            if (mStartY < 0 && getFirstVisiblePosition() == 0) {
                mStartY = ev.getY();
            }
            if (mStartY >= 0 && !mRefreshing) {
                // Finger travel is halved: a 140 px drag gives an offset of 70, so with a 100 px
                // header (50dp at density 2) the top padding is -30.
                int offset = Math.max(0, (int) (ev.getY() - mStartY) / 2);
                showHeader(offset - mHeaderHeight, offset >= mHeaderHeight ? "松开刷新" : "下拉刷新");
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mStartY >= 0 && !mRefreshing) {
                // Refresh fires only when the halved travel reaches the header height, e.g. 200 px
                // of drag at density 2.
                if ((int) (ev.getY() - mStartY) / 2 >= mHeaderHeight) {
                    mRefreshing = true;
                    showHeader(0, "正在刷新...");
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else {
                    showHeader(-mHeaderHeight, "下拉刷新");
                }
            }
            mStartY = -1;
            break;
        }
        // The event still goes to ListView so normal scrolling keeps working.
        return super.onTouchEvent(ev);
    }

    /**
     * 列表头的上边距: -头高为全部收起, 0 为完全露出
     */
    private void showHeader(int top, String text) {
        mHeader.setPadding(0, top, 0, 0);
        mHeaderText.setText(text);
    }

    /**
     * 停在最后一项时加载更多, 直到 onRefreshFinish 之前不再触发
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Counts data rows only, excluding the header and footer.
        int items = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (scrollState == SCROLL_STATE_IDLE && items > 0 && mListener != null
                && !mLoadingMore && !mRefreshing
                && getLastVisiblePosition() >= getCount() - 2) {
            mLoadingMore = true;
            mFooterText.setVisibility(View.VISIBLE);
            mListener.onLoadMoring();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }
}
