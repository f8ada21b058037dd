/*
 * Robolectric tests of the exhibition tab of MainActivity. They publish exhibitions to the test
 * server, then filter the list through the city and month popups or a typed city. They also open a
 * work's detail popup, and follow and message an exhibition's owner. The private pick helper
 * drives a popup by reading the window Robolectric recorded last, so each pick must follow its own
 * button tap. searchTypedCity chains tab opening, the typed-city popup entry and the search.
 */
package com.zalrinex.firstart.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.activity.MainActivity;
import com.zalrinex.firstart.util.SPUtil;
import com.zalrinex.firstart.widget.RefreshListView;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExhibitionFragmentTest {
    /**
     * The current year keeps the published dates inside the year that the month popup's text
     * shows, and it builds the expected button text.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Publishes one exhibition with one work; begin and end are the same day. The value returned
     * by TestUtil.publish is kept by the message test, which uses index 1 as the owner's user id
     * and index 2 as the owner's token.
     */
    private static String[] exhibition(String name, String city, String begin) throws Exception {
        return TestUtil.publish("画展", "exRelease", "fileUp", "exName", name, "beginDate", begin, "endDate", begin,
                "exAddress", city, "brief", "简介", "curator", "策展人", "phoneNum", "010-1234",
                "authorName", "[\"作者\"]", "opusName", "[\"海\"]", "opusSize", "[\"60x80cm\"]",
                "opusMaterial", "[\"布面油画\"]", "price", "[\"面议\"]");
    }

    /** Taps the button and then the popup list's item. */
    private static void pick(View root, int button, int item) {
        root.findViewById(button).performClick();
        // The menu comes from the latest popup window Robolectric recorded, so this must run right
        // after the tap that opens that popup.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_city_and_date);
        // The clicked view is built from the menu's adapter for that position, and item serves as
        // both position and id.
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
    }

    /** The exhibition tab searched by a city typed after picking 自填写. */
    private static RefreshListView searchTypedCity(MainActivity a, String city) {
        View root = Browse.open(a, R.id.rb_exhibition, R.id.lv_exhibition);
        // Item 0 is the typed-city entry, and picking it must reveal the city field that the
        // search then fills.
        pick(root, R.id.btn_exhibition_city, 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.et_exhibition_city).getVisibility());
        Browse.search(root, R.id.et_exhibition_city, city);
        return root.findViewById(R.id.lv_exhibition);
    }

    @Test
    public void cityFromThePopupAndAMonthFilterTheList() throws Exception {
        oneart.ServerReady.await();
        String name = "月展" + System.nanoTime();
        // Each city ends with the unique name and each title names its city and month: two
        // exhibitions in 北京 (March and April) and one in 上海 (March).
        exhibition(name + "-北京3月", "北京" + name, YEAR + ".3.5");
        exhibition(name + "-北京4月", "北京" + name, YEAR + ".4.1");
        exhibition(name + "-上海3月", "上海" + name, YEAR + ".3.9");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = Browse.open(a, R.id.rb_exhibition, R.id.lv_exhibition);
        RefreshListView lv = root.findViewById(R.id.lv_exhibition);
        // Item 1 of the city popup sets 北京 and item 3 of the date popup sets March of this year,
        // as the button texts assert.
        pick(root, R.id.btn_exhibition_city, 1);
        assertEquals("北京", ((Button) root.findViewById(R.id.btn_exhibition_city)).getText().toString());
        pick(root, R.id.btn_exhibition_time, 3);
        assertEquals(YEAR + ".3", ((Button) root.findViewById(R.id.btn_exhibition_time)).getText().toString());
        root.findViewById(R.id.btn_search).performClick();
        // the unfiltered list showed all three; the search leaves only 北京 in March
        TestUtil.waitFor(() -> {
            List<String> titles = Browse.texts(lv, R.id.tv_exhibition_title);
            // The check is for presence and absence rather than an exact list, because other 北京
            // exhibitions on the server can also pass the filter. The loop below then requires
            // every remaining address to contain 北京.
            return titles.contains(name + "-北京3月") && !titles.contains(name + "-北京4月") && !titles.contains(name + "-上海3月");
        });
        for (String city : Browse.texts(lv, R.id.tv_exhibition_address)) {
            assertTrue(city, city.contains("北京"));
        }
    }

    @Test
    public void typedCityFindsItsExhibitionAndAWorkShowsItsDetail() throws Exception {
        oneart.ServerReady.await();
        String city = "展城" + System.nanoTime();
        exhibition(city + "展", city, YEAR + ".6.1");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RefreshListView lv = searchTypedCity(a, city);
        TestUtil.waitFor(() -> Browse.texts(lv, R.id.tv_exhibition_title).equals(Collections.singletonList(city + "展")));
        // The fragment's root sits two levels above the list, and it holds the city button and
        // field.
        View root = (View) lv.getParent().getParent();
        // After a typed-city search, the button takes the typed text and the field is hidden
        // again.
        assertEquals(city, ((Button) root.findViewById(R.id.btn_exhibition_city)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.et_exhibition_city).getVisibility());
        ((ViewGroup) Browse.row(lv, 1).findViewById(R.id.ll_hsv_image)).getChildAt(0).performClick();
        // Tapping the first work image opens a popup whose texts come from the opusName 海 and the
        // opusMaterial 布面油画 published above.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("作品名称：海", ((TextView) popup.getContentView().findViewById(R.id.tv_art_title)).getText().toString());
        assertEquals("材质：布面油画", ((TextView) popup.getContentView().findViewById(R.id.tv_art_material)).getText().toString());
    }

    @Test
    public void followsAndLeavesAMessageToTheOwner() throws Exception {
        oneart.ServerReady.await();
        String city = "留言城" + System.nanoTime();
        String[] owner = exhibition(city + "展", city, YEAR + ".6.1");
        // A 画廊 user, not the 画展 owner, follows and writes, so the message goes from one user to
        // another.
        TestUtil.loginAs("画廊");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RefreshListView lv = searchTypedCity(a, city);
        TestUtil.waitFor(() -> Browse.texts(lv, R.id.tv_exhibition_title).equals(Collections.singletonList(city + "展")));
        Browse.row(lv, 1).findViewById(R.id.btn_focus).performClick();
        TestUtil.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        Browse.row(lv, 1).findViewById(R.id.btn_leave_msg).performClick();
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_send_msg).performClick();
        // This is checked with no wait, so the empty-message toast must already be showing when
        // the click returns.
        assertEquals("留言不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_msg_content)).setText("想看" + city);
        dialog.findViewById(R.id.btn_send_msg).performClick();
        TestUtil.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        // The logged-in user's id comes from SPUtil. The server query asks, with the owner's
        // token, for the owner's conversation with this user, and the new text must be in it.
        String me = SPUtil.get(a, "userId", 0).toString();
        assertTrue(TestUtil.post("msgDetailShowList", "userId", owner[1], "comUserId", me, "page", "1", "size", "7",
                "token", owner[2]).contains("想看" + city));
    }
}
