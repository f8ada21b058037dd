/*
 * Builds one TextView per title inside a single LinearLayout, wires each tab to page the attached
 * ViewPager, and marks the chosen tab by color while scrolling it toward the center. setViewPager
 * must be called before any tab is tapped.
 */
package com.zalrinex.firstart.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrinex.firstart.R;
import com.zalrinex.firstart.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 可横向滚动的标签栏: 每个标题一个标签, 点击切换 ViewPager 的页;
 * 页切换时由使用者调用 buttonSelected
 */
public class PluginScrollView extends HorizontalScrollView {

    private LinearLayout mContainer;
    private List<TextView> mTabs = new ArrayList<TextView>();
    private ViewPager mViewPager;

    public PluginScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // HorizontalScrollView takes one child, so all tabs go into this container.
        mContainer = new LinearLayout(context);
        addView(mContainer);
    }

    public void setTitleList(List<String> titles) {
        // Clears the old tabs so repeated calls replace the bar instead of appending to it.
        mContainer.removeAllViews();
        mTabs.clear();
        int padding = DisplayUtil.dip2Px(getContext(), 12);
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                    buttonSelected(index);
                }
            });
            mContainer.addView(tab);
            mTabs.add(tab);
        }
        // Selects the first tab, so titles must be non-empty or get(0) throws.
        buttonSelected(0);
    }

    public void setViewPager(ViewPager vp) {
        mViewPager = vp;
    }

    /**
     * 选中的标签标红并滚动到可见处
     */
    public void buttonSelected(int index) {
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setTextColor(getResources().getColor(
                    i == index ? R.color.txt_red : R.color.txt_black));
        }
        TextView tab = mTabs.get(index);
        // Centers the tab: a tab with left 400 and width 120 in a 360-wide bar gives
        // 400-(360-120)/2 = 280, and smoothScrollTo clamps targets that are out of range.
        smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
    }
}
