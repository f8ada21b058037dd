/*
 * Robolectric tests of the message screens against the test server. Messages are stored through
 * TestUtil.post, and arrival is signalled through EMChatManager.deliverMessage. One test covers
 * the conversation list: order, read status, opening a row, and reload on a push. The other covers
 * one conversation: the first page, marking as read, pull-to-load older messages, and replying.
 * Each test ends by destroying its screen and opening it again. The next push must then reload
 * only the new screen, which settle confirms by letting late replies land before the old adapter
 * is checked.
 */
package com.zalrinex.firstart.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.activity.MeActivity;
import com.zalrinex.firstart.activity.MessageActivity;
import com.zalrinex.firstart.activity.MessageDetailActivity;
import com.zalrinex.firstart.model.MessageDetailModel;
import com.zalrinex.firstart.model.MessageModel;
import com.zalrinex.firstart.util.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * Logs in through the server API with the shared test password only to read the user id from
     * the reply's data object; the app's own login is untouched.
     */
    private static String userId(String phone) throws Exception {
        return new JSONObject(TestUtil.post("login", "phoneNum", phone, "password", TestUtil.PASSWORD))
                .getJSONObject("data").getString("userId");
    }

    /**
     * Returns the app's logged-in user id, or 0 when none is stored.
     */
    private static String myId() {
        return SPUtil.get(RuntimeEnvironment.getApplication(), "userId", 0).toString();
    }

    /**
     * Unwraps the header adapter, so counts and positions cover data rows only.
     */
    private static ListAdapter rows(ListView lv) {
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void conversationsListedMarkedOpenedAndReloadedByPush() throws Exception {
        oneart.ServerReady.await();
        String b = TestUtil.newUser(Constant.ID_ARTIST), c = TestUtil.newUser(Constant.ID_AUCTION);
        String bId = userId(b), cId = userId(c);
        TestUtil.loginAs(Constant.ID_GALLERY);
        String me = myId();
        TestUtil.post("sendMsg", "userId", bId, "comUserId", me, "content", "你好");
        TestUtil.post("sendMsg", "userId", me, "comUserId", cId, "content", "在吗");

        MeActivity meScreen = Robolectric.buildActivity(MeActivity.class).setup().get();
        meScreen.findViewById(R.id.btn_look_msg).performClick();
        // The list screen is built from the intent MeActivity started.
        Intent list = shadowOf(meScreen).getNextStartedActivity();
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class, list).setup();
        MessageActivity a = screen.get();
        ListView lv = (ListView) a.findViewById(R.id.lv_message);
        // This waits until both data rows are laid out. Child 0 is the header, so children 1 and 2
        // are the rows.
        TestUtil.waitFor(() -> lv.getAdapter() != null && rows(lv).getCount() == 2 && lv.getChildCount() > 2);
        // newest conversation first: mine to c is read-only, b's to me is unread
        assertEquals(c + "拍卖", text(lv.getChildAt(1), R.id.tv_username));
        assertEquals("查看留言", text(lv.getChildAt(1), R.id.tv_status));
        assertEquals(b + "艺术家", text(lv.getChildAt(2), R.id.tv_username));
        assertEquals("有新留言", text(lv.getChildAt(2), R.id.tv_status));

        // Opening b's row must pass a MessageModel whose userId is b's id.
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Integer.parseInt(bId), ((MessageModel) open.getSerializableExtra("messageModel")).userId);

        // a message pushed through the chat service reloads the list with the new conversation
        String d = TestUtil.newUser(Constant.ID_EXHIBITION);
        TestUtil.post("sendMsg", "userId", userId(d), "comUserId", me, "content", "新留言");
        // The message is stored on the server first and then delivered through EMChatManager. The
        // reload that follows must find three conversations, with d's at the top.
        EMChatManager.getInstance().deliverMessage(new EMMessage(d, me, "新留言"));
        TestUtil.waitFor(() -> rows(lv).getCount() == 3);
        TestUtil.waitFor(() -> text(lv.getChildAt(1), R.id.tv_username).equals(d + "画展"));

        // once the screen is closed, a push reloads only the screen opened again
        screen.pause().stop().destroy();
        ListView again = (ListView) Robolectric.buildActivity(MessageActivity.class, list).setup().get().findViewById(R.id.lv_message);
        TestUtil.waitFor(() -> again.getAdapter() != null && rows(again).getCount() == 3);
        String e = TestUtil.newUser(Constant.ID_EXHIBITION);
        TestUtil.post("sendMsg", "userId", userId(e), "comUserId", me, "content", "再留言");
        EMChatManager.getInstance().deliverMessage(new EMMessage(e, me, "再留言"));
        TestUtil.waitFor(() -> rows(again).getCount() == 4);
        settle();
        assertEquals(3, rows(lv).getCount());
    }

    /** Gives replies still on their way time to arrive. */
    private static void settle() throws InterruptedException {
        // The sleep lets a late reply reach the main looper, and idle runs it, so a list that was
        // still listening would change before the check after this.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void conversationMarkedReadPagedBackAndAnswered() throws Exception {
        oneart.ServerReady.await();
        String b = TestUtil.newUser(Constant.ID_ARTIST), bId = userId(b);
        TestUtil.loginAs(Constant.ID_GALLERY);
        String me = myId();
        // Nine messages from b, which is more than the page of 7 the screen loads first.
        for (int i = 1; i <= 9; i++) {
            TestUtil.post("sendMsg", "userId", bId, "comUserId", me, "content", "留言" + i);
        }
        MessageModel m = new MessageModel();
        m.userId = Integer.parseInt(bId);
        m.comUserId = Integer.parseInt(me);
        Intent open = new Intent().putExtra("messageModel", m);
        ActivityController<MessageDetailActivity> screen = Robolectric.buildActivity(MessageDetailActivity.class, open).setup();
        MessageDetailActivity a = screen.get();
        ListView lv = (ListView) a.findViewById(R.id.lv_msg_detail);
        ListAdapter rows = rows(lv);
        // The first page is the newest 7, 留言3 to 留言9 in time order, and its author is shown as b's
        // phone plus role.
        TestUtil.waitFor(() -> rows.getCount() == 7);
        assertEquals("留言3", ((MessageDetailModel) rows.getItem(0)).content);
        assertEquals("留言9", ((MessageDetailModel) rows.getItem(6)).content);
        assertEquals(b + "艺术家", text(rows.getView(6, null, lv), R.id.tv_msgdetail_username));
        // opening it marked b's messages read: the conversation row's status is 1
        TestUtil.waitFor(() -> TestUtil.post("msgShowList", "userId", me, "page", "1", "size", "7")
                .contains("[{\"status\":1,"));

        // pulling the list down prepends the older page
        long t = SystemClock.uptimeMillis();
        // A touch down, a drag 390 pixels down and a release make up the pull gesture. It must
        // prepend the 2 older messages, giving 9 rows that start at 留言1.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 400, 0));
        TestUtil.waitFor(() -> rows.getCount() == 9);
        assertEquals("留言1", ((MessageDetailModel) rows.getItem(0)).content);

        a.findViewById(R.id.btn_send).performClick();
        // This is checked with no wait, so the empty-reply toast must be showing as soon as the
        // click returns.
        assertEquals("发送的内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_reply_content)).setText("回复");
        a.findViewById(R.id.btn_send).performClick();
        // After the reply there are ten messages, and the list goes back to the newest 7 with 回复
        // last. That row is authored as 我, and the input is cleared.
        TestUtil.waitFor(() -> rows.getCount() == 7 && "回复".equals(((MessageDetailModel) rows.getItem(6)).content));
        assertEquals("我", text(rows.getView(6, null, lv), R.id.tv_msgdetail_username));
        assertEquals("", text(a.getWindow().getDecorView(), R.id.et_reply_content));

        // once the screen is closed, a push reloads only the screen opened again
        screen.pause().stop().destroy();
        // The screen is reopened with the same intent. The push from b must reach only this
        // screen's adapter, while the destroyed screen's adapter still ends with 回复 after settle.
        ListAdapter again = rows((ListView) Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get()
                .findViewById(R.id.lv_msg_detail));
        TestUtil.waitFor(() -> again.getCount() == 7);
        TestUtil.post("sendMsg", "userId", bId, "comUserId", me, "content", "再留言");
        EMChatManager.getInstance().deliverMessage(new EMMessage(b, me, "再留言"));
        TestUtil.waitFor(() -> again.getCount() == 7 && "再留言".equals(((MessageDetailModel) again.getItem(6)).content));
        settle();
        assertEquals("回复", ((MessageDetailModel) rows.getItem(6)).content);
    }
}
