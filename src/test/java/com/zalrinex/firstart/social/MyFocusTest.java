package com.zalrinex.firstart.social;

import static java.nio.charset.StandardCharsets.UTF_8;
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
import com.zalrinex.firstart.util.SPUtil;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyFocusTest {

    /** Releases through the server's multipart endpoint: the text fields, one single file part and one work. */
    static void release(String api, String single, String... kv) {
        byte[] x = "x".getBytes(UTF_8);
        assertTrue(TestUtil.upload(api, new String[] {single, "fileUp"}, new byte[][] {x, x}, kv).contains("\"status\":200"));
    }

    @Test
    public void followsListedUnfollowedAndMessaged() throws Exception {
        oneart.ServerReady.await();
        String n = "关注" + System.nanoTime();
        String owner = new JSONObject(TestUtil.post("login", "phoneNum", TestUtil.newUser(Constant.ID_ARTIST),
                "password", TestUtil.PASSWORD)).getJSONObject("data").getString("userId");
        release("artRelease", "artPhoto", "userId", owner, "artType", "国画", "artName", n + "a", "brief", "b");
        TestUtil.post("exRelease", "userId", owner, "exName", n + "e", "exAddress", "北京");
        release("gaRelease", "vividPhoto", "userId", owner, "gaName", n + "g", "gaAddress", "上海");
        TestUtil.post("auRelease", "userId", owner, "auName", n + "u", "auAddress", "杭州");
        JSONObject mine = new JSONObject(TestUtil.post("mySelf", "userId", owner)).getJSONObject("data");
        String[] ids = {new JSONObject(TestUtil.post("myRelease", "userId", owner)).getJSONObject("data")
                .getJSONArray("releaseList").getJSONObject(0).getString("artId"),
                mine.getJSONArray("exList").getJSONObject(0).getString("exId"),
                mine.getJSONArray("gaList").getJSONObject(0).getString("gaId"),
                mine.getJSONArray("auList").getJSONObject(0).getString("auId")};
        String[] types = {"艺术家", "画展", "画廊", "拍卖"};

        TestUtil.loginAs(Constant.ID_GALLERY);
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        String me = SPUtil.get(ctx, "userId", 0).toString(), token = SPUtil.get(ctx, "token", "").toString();
        for (int i = 0; i < 4; i++) {
            TestUtil.post("addAttention", "userId", me, "attUserId", owner, "attType", types[i], "opusId", ids[i], "token", token);
        }

        MeActivity meScreen = Robolectric.buildActivity(MeActivity.class).setup().get();
        meScreen.findViewById(R.id.btn_my_focus).performClick();
        Intent open = shadowOf(meScreen).getNextStartedActivity();
        MyFocusActivity a = Robolectric.buildActivity(MyFocusActivity.class, open).setup().get();
        int[] tabs = {R.id.rb_focus_artist, R.id.rb_focus_exhibition, R.id.rb_focus_gallery, R.id.rb_focus_auction};
        int[] lists = {R.id.lv_focus_artist, R.id.lv_focus_exhibition, R.id.lv_focus_gallery, R.id.lv_focus_auction};
        int[] names = {R.id.tv_name, R.id.tv_exhibition_title, R.id.tv_gallery_title, R.id.tv_auction_title};
        String[] suffix = {"a", "e", "g", "u"};
        ListView lv = null;
        for (int i = 0; i < 4; i++) {
            a.findViewById(tabs[i]).performClick();
            int list = lists[i];
            TestUtil.waitFor(() -> a.findViewById(list) != null && ((ListView) a.findViewById(list)).getChildCount() > 1);
            lv = (ListView) a.findViewById(list);
            assertEquals(n + suffix[i], ((TextView) lv.getChildAt(1).findViewById(names[i])).getText().toString());
        }

        // a message to the followed auction's owner from its row
        lv.getChildAt(1).findViewById(R.id.btn_leave_msg).performClick();
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_msg_content)).setText(n + "留言");
        d.findViewById(R.id.btn_send_msg).performClick();
        TestUtil.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestUtil.post("msgDetailShowList", "userId", owner, "comUserId", me, "page", "1", "size", "7")
                .contains(n + "留言"));

        // unfollow: the row goes, and the list loaded again from the server stays empty
        ListView auctions = lv;
        auctions.getChildAt(1).findViewById(R.id.btn_cancel_focus).performClick();
        TestUtil.waitFor(() -> ((HeaderViewListAdapter) auctions.getAdapter()).getWrappedAdapter().getCount() == 0);
        a.findViewById(R.id.rb_focus_artist).performClick();
        TestUtil.waitFor(() -> a.findViewById(R.id.lv_focus_artist) != null
                && ((ListView) a.findViewById(R.id.lv_focus_artist)).getChildCount() > 1);
        a.findViewById(R.id.rb_focus_auction).performClick();
        TestUtil.waitFor(() -> "暂无关注拍卖数据...".equals(((TextView) a.findViewById(R.id.tv_nodata)).getText().toString()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_nodata).getVisibility());
    }
}
