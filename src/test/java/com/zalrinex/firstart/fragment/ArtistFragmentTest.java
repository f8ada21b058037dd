/*
 * Exercises the style pages of the artist tab against the server. Each test publishes artists with
 * unique names and opens the main screen. style() taps a style tab and waits for that page's first
 * load. The tests then drive the page through the Browse helpers: filtering by style, name search
 * with paging and pull-to-refresh, the empty-result text, row expansion with contacts, brief and
 * works, and following. loadMore() scrolls to the end and reports an idle scroll, which is how
 * each further page is requested.
 */
package com.zalrinex.firstart.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.activity.LoginActivity;
import com.zalrinex.firstart.activity.MainActivity;
import com.zalrinex.firstart.widget.RefreshListView;

import java.util.Arrays;

import uk.co.senab.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArtistFragmentTest {

    /**
     * Publishes one artist with the given style and name, a brief and one work. It returns the
     * first value publish gives back, which followsAnotherArtistButNotOnesOwn uses as the login
     * phone.
     */
    private static String artist(String style, String name) throws Exception {
        return TestUtil.publish("艺术家", "artRelease", "artPhoto fileUp", "artType", style, "artName", name,
                "brief", "简介", "opusName", "[\"作品\"]")[0];
    }

    /** Taps the style's tab and returns its page (ArtistChildFragment's view) once its first load is in. */
    private static View style(MainActivity a, int i) {
        // The tab strip is the scroll view's first child. Eleven style tabs are expected, and tab
        // i pairs with pager page i.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.horizontalScrollView)).getChildAt(0);
        assertEquals(11, tabs.getChildCount());
        tabs.getChildAt(i).performClick();
        // A FragmentPagerAdapter tags each page it adds as android:switcher:<pager id>:<position>,
        // and that tag is how the page fragment is found.
        String tag = "android:switcher:" + R.id.viewpagerLayout + ":" + i;
        TestUtil.waitFor(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
            // The page counts as loaded once its list has an adapter.
            return f != null && f.getView() != null && ((RefreshListView) f.getView().findViewById(R.id.lv_artist)).getAdapter() != null;
        });
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void eachStyleTabListsThatStylesArtists() throws Exception {
        oneart.ServerReady.await();
        String name = "风格" + System.nanoTime();
        artist("工艺美术", name);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The crafts artist must appear under tab 9 and must not appear under tab 10.
        RefreshListView crafts = style(a, 9).findViewById(R.id.lv_artist);
        TestUtil.waitFor(() -> Browse.texts(crafts, R.id.tv_name).contains(name));
        RefreshListView others = style(a, 10).findViewById(R.id.lv_artist);
        assertFalse(Browse.texts(others, R.id.tv_name).contains(name));
    }

    @Test
    public void searchInAStyleFindsItsArtistsAndPages() throws Exception {
        oneart.ServerReady.await();
        String name = "翻页" + System.nanoTime();
        // This artist shares the name prefix but has another style, so the search must also stay
        // within the style.
        artist("版画", name + "-x");
        artist("雕塑", "别人" + System.nanoTime()); // next on the style's page 2 unless the search is kept
        // Eight matches exceed one page. The first load shows seven, newest first (-8 down to -2),
        // and one more load adds -1 as the eighth.
        for (int i = 1; i <= 8; i++) {
            artist("雕塑", name + "-" + i);
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = style(a, 3);
        RefreshListView lv = page.findViewById(R.id.lv_artist);
        Browse.search(page, R.id.et_artist_name, name);
        TestUtil.waitFor(() -> Browse.texts(lv, R.id.tv_name).equals(Arrays.asList(name + "-8", name + "-7",
                name + "-6", name + "-5", name + "-4", name + "-3", name + "-2")));
        loadMore(lv);
        TestUtil.waitFor(() -> Browse.texts(lv, R.id.tv_name).size() == 8);
        assertEquals(name + "-1", Browse.texts(lv, R.id.tv_name).get(7));
        // A load past the last match is answered with the all-loaded toast instead of rows.
        loadMore(lv);
        TestUtil.waitFor(() -> "已加载全部数据".equals(ShadowToast.getTextOfLatestToast()));
        // One scroll may not reach the top, so scrolling is repeated until the first position is
        // visible.
        TestUtil.waitFor(() -> {
            lv.scrollListBy(-200); // the user scrolls back to the top, then pulls down
            return lv.getFirstVisiblePosition() == 0;
        });
        // A down at y=10, then a move and an up at y=400, makes a 390-pixel pull from the top.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, action == MotionEvent.ACTION_DOWN ? 10 : 400, 0));
        }
        // The pull reloads from the first page, so the list drops back to seven rows.
        TestUtil.waitFor(() -> Browse.texts(lv, R.id.tv_name).size() == 7);
    }

    @Test
    public void noArtistsShowsTheNoDataText() throws Exception {
        oneart.ServerReady.await();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = style(a, 0);
        // A name nobody has gives an empty search result.
        Browse.search(page, R.id.et_artist_name, "无此人" + System.nanoTime());
        TestUtil.waitFor(() -> page.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
        assertEquals("暂无该类艺术家数据...", ((TextView) page.findViewById(R.id.tv_nodata)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.lv_artist).getVisibility());
    }

    @Test
    public void tappedRowShowsBriefContactsAndWorksAndAWorkOpensItsDetail() throws Exception {
        oneart.ServerReady.await();
        String name = "详情" + System.nanoTime();
        // The first artist has two works, with a size and a price for the first work only, and a
        // ten-line brief, so the row offers 展开阅读.
        TestUtil.publish("艺术家", "artRelease", "artPhoto fileUp fileUp", "artType", "摄影", "artName", name + "-a",
                "brief", "一\n二\n三\n四\n五\n六\n七\n八\n九\n十", "telephone", "010-1234", "mblog", "weibo.com/a",
                "opusName", "[\"山水\",\"花鸟\"]", "opusSize", "[\"68x136cm\",\"\"]", "opusPrice", "[\"面议\",\"\"]");
        // The later artist is listed first. List positions are one ahead of the names, so -b sits
        // at position 1 and -a at position 2.
        artist("摄影", name + "-b");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = style(a, 8);
        RefreshListView lv = page.findViewById(R.id.lv_artist);
        Browse.search(page, R.id.et_artist_name, name);
        TestUtil.waitFor(() -> Browse.texts(lv, R.id.tv_name).equals(Arrays.asList(name + "-b", name + "-a")));
        lv.performItemClick(Browse.row(lv, 2), 2, 2);
        // Expanding one row leaves the other row collapsed.
        TestUtil.waitFor(() -> Browse.row(lv, 2).findViewById(R.id.ll_hide).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, Browse.row(lv, 1).findViewById(R.id.ll_hide).getVisibility());
        View row = Browse.row(lv, 2);
        // The contact text joins the telephone and the blog on two lines.
        assertEquals("010-1234\nweibo.com/a", ((TextView) row.findViewById(R.id.tv_contact_way)).getText().toString());
        // The second child of tv_more is the read-more toggle. It is polled because it becomes
        // visible only after the row is laid out.
        TextView readMore = (TextView) ((ViewGroup) row.findViewById(R.id.tv_more)).getChildAt(1);
        TestUtil.waitFor(() -> readMore.getVisibility() == View.VISIBLE);
        assertEquals("展开阅读", readMore.getText().toString());
        readMore.performClick();
        assertEquals("收起", readMore.getText().toString());
        readMore.performClick();
        assertEquals("展开阅读", readMore.getText().toString());
        ViewGroup works = row.findViewById(R.id.ll_hsv_image);
        assertEquals(2, works.getChildCount());
        // Tapping the first work opens a popup whose title, size and price come from that work,
        // with size and price shown after their labels.
        works.getChildAt(0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View detail = popup.getContentView();
        assertEquals("山水", ((TextView) detail.findViewById(R.id.tv_art_title)).getText().toString());
        assertEquals("尺寸：68x136cm", ((TextView) detail.findViewById(R.id.tv_art_size)).getText().toString());
        assertEquals("售价：面议", ((TextView) detail.findViewById(R.id.tv_art_price)).getText().toString());
        assertTrue(detail.findViewById(R.id.iv_big_image) instanceof PhotoView);
    }

    @Test
    public void followsAnotherArtistButNotOnesOwn() throws Exception {
        oneart.ServerReady.await();
        String name = "关注" + System.nanoTime();
        // The returned phone logs in as the -mine artist.
        String me = artist("设计", name + "-mine");
        artist("设计", name + "-other");
        TestUtil.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), me);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = style(a, 7);
        RefreshListView lv = page.findViewById(R.id.lv_artist);
        Browse.search(page, R.id.et_artist_name, name);
        TestUtil.waitFor(() -> Browse.texts(lv, R.id.tv_name).equals(Arrays.asList(name + "-other", name + "-mine")));
        // Row 1 is the other artist, so following it succeeds.
        Browse.row(lv, 1).findViewById(R.id.btn_focus).performClick();
        TestUtil.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // Expanding one's own row shows the button bar but hides its follow button.
        lv.performItemClick(Browse.row(lv, 2), 2, 2);
        TestUtil.waitFor(() -> Browse.row(lv, 2).findViewById(R.id.ll_focus_and_msg_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, Browse.row(lv, 2).findViewById(R.id.btn_focus).getVisibility());
    }

    /** Scrolls to the end of the list and lets it come to rest. */
    private static void loadMore(RefreshListView lv) {
        // Selecting near the end and waiting until that position is visible puts the bottom of the
        // list on screen.
        lv.setSelection(lv.getCount() - 2);
        TestUtil.waitFor(() -> lv.getLastVisiblePosition() >= lv.getCount() - 2);
        // The idle scroll state is sent directly after the selection, as a finished scroll would
        // send it. At the bottom this is what makes the list load the next page.
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
