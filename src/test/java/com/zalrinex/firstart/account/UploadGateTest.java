package com.zalrinex.firstart.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.activity.ArtistUploadActivity;
import com.zalrinex.firstart.activity.AuctionUploadActivity;
import com.zalrinex.firstart.activity.LoginActivity;
import com.zalrinex.firstart.activity.MainActivity;
import com.zalrinex.firstart.activity.VipRegisterActivity;
import com.zalrinex.firstart.util.JsonUtil;

import oneart.ServerReady;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The tabs' 注册.上传 button: who may upload where. */
@RunWith(RobolectricTestRunner.class)
public class UploadGateTest {

    @Test
    public void anArtistAlwaysReachesUploadAndAnotherTabTellsTheIdentity() {
        ServerReady.await();
        TestUtil.loginAs(Constant.ID_ARTIST);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tap(main, R.id.tv_register);
        Screens.started(main, ArtistUploadActivity.class);

        Screens.tap(main, R.id.rb_gallery);
        Screens.tap(main, R.id.tv_register);
        assertEquals("你当前登录的是艺术家身份\n请到艺术家界面下发布您的作品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInstitutionNeedsAnActiveMembershipToUpload() {
        ServerReady.await();
        String phone = TestUtil.newUser(Constant.ID_AUCTION);
        Screens.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tap(main, R.id.rb_auction);
        Screens.tap(main, R.id.tv_register);
        Screens.started(main, VipRegisterActivity.class);

        String user = JsonUtil.getJsonValueByKey(TestUtil.post("login", "phoneNum", phone, "password", TestUtil.PASSWORD), "data");
        TestUtil.post("vipRegister", "userId", JsonUtil.getJsonValueByKey(user, "userId"), "month", "1",
                "token", JsonUtil.getJsonValueByKey(user, "token"));
        Screens.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone);
        Screens.tap(main, R.id.tv_register);
        TestUtil.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Screens.started(main, AuctionUploadActivity.class);
    }
}
