/*
 * Robolectric test of the gallery tab. It publishes one gallery in a unique city, searches for it,
 * and checks that a follow tap while logged out starts LoginActivity. It then checks that a follow
 * after logging in succeeds on the same row without rebuilding the screen, and that a row can
 * still be tapped right after the screen pauses and resumes.
 */
package com.zalrinex.firstart.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.activity.LoginActivity;
import com.zalrinex.firstart.activity.MainActivity;
import com.zalrinex.firstart.widget.RefreshListView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {

    @Test
    public void searchByCityThenFollowOnceLoggedIn() throws Exception {
        oneart.ServerReady.await();
        String city = "廊城" + System.nanoTime();
        TestUtil.publish("画廊", "gaRelease", "vividPhoto fileUp", "gaName", city + "画廊", "gaAddress", city + "路1号",
                "artCount", "3", "brief", "简介", "contactsName", "联系人", "phoneNum", "010-1234",
                "opusName", "[\"藏品\"]", "opusSize", "[\"1m\"]");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = screen.get();
        View root = Browse.open(a, R.id.rb_gallery, R.id.lv_gallery);
        RefreshListView lv = root.findViewById(R.id.lv_gallery);
        Browse.search(root, R.id.et_gallery_city, city);
        TestUtil.waitFor(() -> Browse.texts(lv, R.id.tv_gallery_title).equals(Collections.singletonList(city + "画廊")));
        // No user has logged in during this test yet, so the tap starts LoginActivity instead of
        // following.
        Browse.row(lv, 1).findViewById(R.id.btn_focus).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The login happens without rebuilding the screen, so the next tap on the same row must
        // already see the logged-in user.
        TestUtil.loginAs("拍卖");
        Browse.row(lv, 1).findViewById(R.id.btn_focus).performClick();
        TestUtil.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));

        // back on the screen, a row tapped before the list is in again
        screen.pause().resume();
        // No assertion follows this tap, so the test fails here only if the tap throws while the
        // list is loading again.
        lv.performItemClick(Browse.row(lv, 1), 1, 1);
    }
}
