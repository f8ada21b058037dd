/*
 * Checks the me screen for logged-in institutions. One test publishes an exhibition through the
 * server and pays for membership from the exhibition tab. It then opens me and checks that the
 * welcome and deadline texts show membership, that the list holds just that exhibition, that
 * tapping the exhibition opens the upload screen in edit mode, and that after logout the me tab
 * leads to login. The other test opens me as a non-member gallery and pays from its button while
 * the screen is paused. On resume it expects the pay button hidden and a 30-day deadline.
 */
package com.zalrinex.firstart.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.activity.ExhibitionUploadActivity;
import com.zalrinex.firstart.activity.LoginActivity;
import com.zalrinex.firstart.activity.MainActivity;
import com.zalrinex.firstart.activity.MeActivity;
import com.zalrinex.firstart.util.SPUtil;

import oneart.ServerReady;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @Test
    public void showsMembershipAndOwnExhibitionsOpensOneForEditAndLogsOut() {
        ServerReady.await();
        // loginAs leaves the session in shared preferences, and its user id and token are read
        // back so the exhibition is published as that user.
        String phone = TestUtil.loginAs(Constant.ID_EXHIBITION);
        Context app = RuntimeEnvironment.getApplication();
        String userId = SPUtil.get(app, Constant.SP_USER_ID, 0).toString();
        String token = SPUtil.get(app, Constant.SP_TOKEN, "").toString();
        // The nanoTime suffix keeps the exhibition name unique on a shared server.
        String exName = "我的画展" + System.nanoTime();
        TestUtil.post("exRelease", "userId", userId, "token", token, "exName", exName);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On the exhibition tab, tv_register leads into the membership purchase that payMembership
        // completes.
        Screens.tap(main, R.id.rb_exhibition);
        Screens.tap(main, R.id.tv_register);
        TestUtil.payMembership(main);
        Screens.tap(main, R.id.tv_me);
        MeActivity me = Screens.next(main, MeActivity.class);
        ListView lv = me.findViewById(R.id.lv_list);
        TestUtil.waitFor(() -> lv.getAdapter() != null);
        assertEquals("欢迎您" + phone + "会员", ((TextView) me.findViewById(R.id.tv_welcome_user)).getText().toString());
        assertEquals("您的会员期限还有30天", ((TextView) me.findViewById(R.id.tv_deadline)).getText().toString());
        // The fresh account has only the one exhibition published above, so the list holds one
        // item, and that adapter item is the name string itself.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(exName, lv.getAdapter().getItem(0));

        // A null view is passed because the item click is identified by its position only.
        lv.performItemClick(null, 0, 0);
        ExhibitionUploadActivity edit = Screens.next(me, ExhibitionUploadActivity.class);
        EditText name = edit.findViewById(R.id.et_exhibition_name);
        TestUtil.waitFor(() -> exName.equals(name.getText().toString()));
        // The button label shows that the upload screen opened to edit the existing exhibition.
        assertEquals("确认修改", ((Button) edit.findViewById(R.id.btn_upload)).getText().toString());

        me.findViewById(R.id.btn_logout).performClick();
        assertTrue(me.isFinishing());
        // After logout the me tab is expected to route to the login screen instead of the me
        // screen.
        Screens.tap(main, R.id.tv_me);
        Screens.started(main, LoginActivity.class);
    }

    @Test
    public void payingFromMeMakesAMember() {
        ServerReady.await();
        String phone = TestUtil.loginAs(Constant.ID_GALLERY);
        ActivityController<MeActivity> c = Robolectric.buildActivity(MeActivity.class).setup();
        MeActivity me = c.get();
        Button btnVip = me.findViewById(R.id.btn_vip_pay);
        TextView deadline = me.findViewById(R.id.tv_deadline);
        TestUtil.waitFor(() -> btnVip.getVisibility() == View.VISIBLE);
        assertEquals("成为会员", btnVip.getText().toString());
        assertEquals("您还不是会员", deadline.getText().toString());

        btnVip.performClick();
        // Pausing the controller and resuming it later mimics leaving for payment and coming back.
        // The refreshed membership is only expected after the resume.
        c.pause();
        TestUtil.payMembership(me);

        c.resume();
        TestUtil.waitFor(() -> btnVip.getVisibility() == View.GONE);
        assertEquals("欢迎您" + phone + "会员", ((TextView) me.findViewById(R.id.tv_welcome_user)).getText().toString());
        assertEquals("您的会员期限还有30天", deadline.getText().toString());
    }
}
