/*
 * Opens the membership plan list as a non-member gallery and taps the first plan. It checks that
 * the unpaid outcome is reported by toast, that the screen stays open, and that neither the stored
 * flag nor the server's record changes.
 */
package com.zalrinex.firstart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.util.JsonUtil;
import com.zalrinex.firstart.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The paid path is account.MeTest's; here the billing stand-in answers unpaid, as it does in the app. */
@RunWith(RobolectricTestRunner.class)
public class VipRegisterActivityTest {

    @Test
    public void unpaidPlanIsToldAndChangesNothing() throws Exception {
        oneart.ServerReady.await();
        TestUtil.loginAs(Constant.ID_GALLERY);
        VipRegisterActivity a = Robolectric.buildActivity(VipRegisterActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv_vip_list);
        // The plans come from the server, so the test waits for a non-empty adapter before
        // tapping.
        TestUtil.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);

        lv.performItemClick(null, 0, 0);
        assertEquals("支付未完成，会员未开通", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The stored flag stays at 1, the value this non-member already had, matching the server's
        // isNotMember of "1" checked below.
        assertEquals(1, SPUtil.get(a, Constant.SP_ISMENBER, 0));
        // The server's own record is queried with the stored session to confirm that membership
        // was not granted there either.
        String mySelf = TestUtil.post("mySelf", "userId", SPUtil.get(a, Constant.SP_USER_ID, 0).toString(),
                "token", SPUtil.get(a, Constant.SP_TOKEN, "").toString());
        assertEquals("1", JsonUtil.getJsonValueByKey(JsonUtil.getJsonValueByKey(mySelf, "data"), "isNotMember"));
    }
}
