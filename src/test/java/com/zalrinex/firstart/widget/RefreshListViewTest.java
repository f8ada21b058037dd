package com.zalrinex.firstart.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives a RefreshListView with synthetic touches and direct scroll-state calls and counts
 * listener callbacks. The header sits at position 0. A long enough pull fires onRefresh and keeps
 * the header open until onRefreshFinish. Going idle on the last row fires onLoadMoring, which then
 * does not fire again until onRefreshFinish.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshListViewTest {

    private int refreshes;
    private int loads;

    /**
     * The arguments are downTime, eventTime, action, x (fixed at 10), y and meta state; the event
     * is recycled once dispatched.
     */
    private static void touch(View v, int action, float y) {
        MotionEvent ev = MotionEvent.obtain(0, 0, action, 10, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /**
     * One gesture is down at y=100, a single move down by distance, then up at the same point.
     */
    private static void pull(View v, float distance) {
        touch(v, MotionEvent.ACTION_DOWN, 100);
        touch(v, MotionEvent.ACTION_MOVE, 100 + distance);
        touch(v, MotionEvent.ACTION_UP, 100 + distance);
    }

    /**
     * Measures and lays out at 480x800 so that rows exist. The test lays out again after each
     * state change before reading the header's height.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    @Test
    public void headerOffsetPullToRefreshAndLoadMoreAtTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshListView lv = new RefreshListView(activity, null);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < 30; i++) {
            items.add("item" + i);
        }
        lv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
        lv.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMoring() {
                loads++;
            }
        });
        layout(lv);

        // position 0 is the header: callers subtract 1, and header/footer are not clickable
        assertEquals(1, lv.getHeaderViewsCount());
        assertEquals("item0", lv.getItemAtPosition(1));
        assertFalse(lv.getAdapter().isEnabled(0));
        assertFalse(lv.getAdapter().isEnabled(lv.getCount() - 1));

        // A 40-pixel pull fires nothing and leaves the header collapsed at height 0.
        pull(lv, 40);
        assertEquals(0, refreshes);
        layout(lv);
        assertEquals(0, lv.getChildAt(0).getHeight());
        // Two 300-pixel pulls in a row give one refresh in total.
        pull(lv, 300);
        pull(lv, 300);
        assertEquals(1, refreshes);
        layout(lv);
        // While a refresh is open the header is laid out 50 pixels tall; onRefreshFinish collapses
        // it back to 0.
        assertEquals(50, lv.getChildAt(0).getHeight());
        lv.onRefreshFinish();
        layout(lv);
        assertEquals(0, lv.getChildAt(0).getHeight());
        // After onRefreshFinish, a single 300-pixel pull is enough for the next refresh.
        pull(lv, 300);
        assertEquals(2, refreshes);
        lv.onRefreshFinish();

        // Going idle away from the end loads nothing.
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(0, loads);
        lv.setSelection(lv.getCount() - 1);
        layout(lv);
        // Two idle calls on the last row give one load, so loading stays in progress until
        // onRefreshFinish, after which the next idle loads again.
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads);
        lv.onRefreshFinish();
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, loads);
    }
}
