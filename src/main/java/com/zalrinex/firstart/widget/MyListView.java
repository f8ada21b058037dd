package com.zalrinex.firstart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrinex.firstart.R;
import com.zalrinex.firstart.util.DisplayUtil;

/**
 * 下拉刷新的 ListView, 刷新结束后调用 onRefreshComplete
 */
public class MyListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private LinearLayout mHeader;
    private TextView mHeaderText;
    private int mHeaderHeight;
    private boolean mRefreshing;
    private float mStartY = -1;
    private OnRefreshListener mListener;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderHeight = DisplayUtil.dip2Px(context, 50);
        mHeaderText = new TextView(context);
        mHeaderText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setTextColor(getResources().getColor(R.color.txt_gray));
        mHeader = new LinearLayout(context);
        mHeader.addView(mHeaderText);
        addHeaderView(mHeader, null, false);
        showHeader(-mHeaderHeight, "下拉刷新");
    }

    public void setonRefreshListener(OnRefreshListener l) {
        mListener = l;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        showHeader(-mHeaderHeight, "下拉刷新");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mStartY < 0 && getFirstVisiblePosition() == 0) {
                mStartY = ev.getY();
            }
            if (mStartY >= 0 && !mRefreshing) {
                int offset = Math.max(0, (int) (ev.getY() - mStartY) / 2);
                showHeader(offset - mHeaderHeight, offset >= mHeaderHeight ? "松开刷新" : "下拉刷新");
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mStartY >= 0 && !mRefreshing) {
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
        return super.onTouchEvent(ev);
    }

    private void showHeader(int top, String text) {
        mHeader.setPadding(0, top, 0, 0);
        mHeaderText.setText(text);
    }
}
