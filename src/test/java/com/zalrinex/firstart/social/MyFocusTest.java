/*
 * Drives the followed-items screen end to end against a running server. It publishes one artist,
 * one exhibition, one gallery and one auction, and the gallery test account follows each of them
 * through addAttention. The screen is then opened from MeActivity's button, and each of its four
 * tabs must show its entry's name. From the auction row the test leaves a message and checks that
 * the server stored it, then unfollows and expects the list to stay empty after a reload. Finally
 * two exhibitions are unfollowed in quick succession, and both must disappear. The mine helper
 * reads an owner's first entry id from the mySelf endpoint.
 */
package com.zalrinex.firstart.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.activity.MeActivity;
import com.zalrinex.firstart.activity.MyFocusActivity;
import com.zalrinex.firstart.fragment.Browse;
import com.zalrinex.firstart.util.SPUtil;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyFocusTest {

    @Test
    public void followsListedUnfollowedAndMessaged() throws Exception {
        // Every later post and screen load needs the server, so the test blocks here until it is
        // ready.
        oneart.ServerReady.await();
        // The nanoTime value makes the names unique to this run, so the name assertions can only
        // match entries created here; the suffixes a, e, g and u tell the four types apart.
        String n = "关注" + System.nanoTime();
        // Only index 1 of each publish result is used later, always as the owner's userId; for
        // example, owners[3][1] is the auction owner who later receives the message.
        String[][] owners = {
                TestUtil.publish("艺术家", "artRelease", "artPhoto fileUp", "artType", "国画", "artName", n + "a", "brief", "b"),
                TestUtil.publish("画展", "exRelease", "fileUp", "exName", n + "e", "exAddress", "北京"),
                TestUtil.publish("画廊", "gaRelease", "vividPhoto fileUp", "gaName", n + "g", "gaAddress", "上海"),
                TestUtil.publish("拍卖", "auRelease", "vividPhoto fileUp", "auName", n + "u", "auAddress", "杭州")};
        // The artist id comes from myRelease's releaseList, while the other three come from mine
        // over mySelf. The ids are kept in the same order as types and owners.
        String[] ids = {new JSONObject(TestUtil.post("myRelease", "userId", owners[0][1])).getJSONObject("data")
                .getJSONArray("releaseList").getJSONObject(0).getString("artId"),
                mine(owners[1], "exList", "exId"), mine(owners[2], "gaList", "gaId"), mine(owners[3], "auList", "auId")};
        String[] types = {"艺术家", "画展", "画廊", "拍卖"};
        String owner = owners[3][1];

        TestUtil.loginAs(Constant.ID_GALLERY);
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        // The user id and token are read from shared preferences after loginAs. Both go into every
        // addAttention call, so the follows belong to this account.
        String me = SPUtil.get(ctx, "userId", 0).toString(), token = SPUtil.get(ctx, "token", "").toString();
        for (int i = 0; i < 4; i++) {
            // Index i pairs an owner, a type and an entry id, so the loop follows exactly the four
            // entries published above.
            TestUtil.post("addAttention", "userId", me, "attUserId", owners[i][1], "attType", types[i], "opusId", ids[i], "token", token);
        }

        MeActivity meScreen = Robolectric.buildActivity(MeActivity.class).setup().get();
        meScreen.findViewById(R.id.btn_my_focus).performClick();
        // The button must start an activity, and its intent is replayed into a new MyFocusActivity
        // so the screen gets the same extras.
        Intent open = shadowOf(meScreen).getNextStartedActivity();
        ActivityController<MyFocusActivity> screen = Robolectric.buildActivity(MyFocusActivity.class, open).setup();
        MyFocusActivity a = screen.get();
        // These arrays run in parallel: tab i shows list i, whose row carries the title view
        // names[i], ending in suffix[i].
        int[] tabs = {R.id.rb_focus_artist, R.id.rb_focus_exhibition, R.id.rb_focus_gallery, R.id.rb_focus_auction};
        int[] lists = {R.id.lv_focus_artist, R.id.lv_focus_exhibition, R.id.lv_focus_gallery, R.id.lv_focus_auction};
        int[] names = {R.id.tv_name, R.id.tv_exhibition_title, R.id.tv_gallery_title, R.id.tv_auction_title};
        String[] suffix = {"a", "e", "g", "u"};
        ListView lv = null;
        for (int i = 0; i < 4; i++) {
            a.findViewById(tabs[i]).performClick();
            int list = lists[i];
            // The wait needs both the list view and a row at position 1, since a tab's list may be
            // added or filled only after its data arrives.
            TestUtil.waitFor(() -> a.findViewById(list) != null && Browse.row(a.findViewById(list), 1) != null);
            // After the loop, lv holds the auction list, because that tab was clicked last; the
            // steps below work on it.
            lv = (ListView) a.findViewById(list);
            assertEquals(n + suffix[i], ((TextView) Browse.row(lv, 1).findViewById(names[i])).getText().toString());
        }

        // back on the screen, a row tapped before the list is in again
        screen.pause().resume();
        // The wait that follows needs the latest dialog to be closed, so the tap must not leave a
        // dialog showing.
        lv.performItemClick(Browse.row(lv, 1), 1, 1);
        TestUtil.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // a message to the followed auction's owner from its row
        Browse.row(lv, 1).findViewById(R.id.btn_leave_msg).performClick();
        // The test waits for a showing dialog, not just a non-null one, because the dialog from
        // the earlier step can still be the latest.
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_msg_content)).setText(n + "留言");
        d.findViewById(R.id.btn_send_msg).performClick();
        TestUtil.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The message is checked on the server by listing the auction owner's conversation with
        // this account; the text includes n, so only this run's message matches.
        assertTrue(TestUtil.post("msgDetailShowList", "userId", owner, "comUserId", me, "page", "1", "size", "7")
                .contains(n + "留言"));

        // unfollow: the row goes, and the list loaded again from the server stays empty
        ListView auctions = lv;
        Browse.row(auctions, 1).findViewById(R.id.btn_cancel_focus).performClick();
        // getWrappedAdapter counts only the data rows, without header or footer views, so zero
        // means the auction row is gone.
        TestUtil.waitFor(() -> ((HeaderViewListAdapter) auctions.getAdapter()).getWrappedAdapter().getCount() == 0);
        // Switching to the artist tab and back makes the auction tab load again, so the empty
        // state below reflects the server, not just the local removal.
        a.findViewById(R.id.rb_focus_artist).performClick();
        TestUtil.waitFor(() -> a.findViewById(R.id.lv_focus_artist) != null
                && Browse.row(a.findViewById(R.id.lv_focus_artist), 1) != null);
        a.findViewById(R.id.rb_focus_auction).performClick();
        // The auction tab's empty-state text, together with the visible no-data container, shows
        // that the reloaded list is empty.
        TestUtil.waitFor(() -> "暂无关注拍卖数据...".equals(((TextView) a.findViewById(R.id.tv_nodata)).getText().toString()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_nodata).getVisibility());

        // two exhibitions unfollowed one right after the other, the first answer in before the second tap: both go
        String[] second = TestUtil.publish("画展", "exRelease", "fileUp", "exName", n + "e2", "exAddress", "北京");
        TestUtil.post("addAttention", "userId", me, "attUserId", second[1], "attType", "画展", "opusId",
                mine(second, "exList", "exId"), "token", token);
        a.findViewById(R.id.rb_focus_exhibition).performClick();
        TestUtil.waitFor(() -> a.findViewById(R.id.lv_focus_exhibition) != null
                && Browse.row(a.findViewById(R.id.lv_focus_exhibition), 2) != null);
        ListView exhibitions = a.findViewById(R.id.lv_focus_exhibition);
        Browse.row(exhibitions, 1).findViewById(R.id.btn_cancel_focus).performClick();
        // The first unfollow gets 300 ms to be answered before the second row is tapped.
        Thread.sleep(300);
        Browse.row(exhibitions, 2).findViewById(R.id.btn_cancel_focus).performClick();
        // The wait ends only when neither exhibition row remains.
        TestUtil.waitFor(() -> ((HeaderViewListAdapter) exhibitions.getAdapter()).getWrappedAdapter().getCount() == 0);
    }

    /** The id of the owner's first entry in the list of mySelf. */
    private static String mine(String[] owner, String list, String id) throws Exception {
        // Only index 0 of the named array is read, so the result is whichever entry the server
        // lists first for that owner.
        return new JSONObject(TestUtil.post("mySelf", "userId", owner[1])).getJSONObject("data")
                .getJSONArray(list).getJSONObject(0).getString(id);
    }
}
