/*
 * Checks which screen tv_register opens for each login identity. An artist on the default tab
 * reaches the artist upload screen. On the gallery tab the same artist gets a toast naming the
 * artist identity. An auction account on the auction tab first goes through payMembership, and its
 * next tap opens the auction upload screen.
 */
package com.zalrinex.firstart.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.activity.ArtistUploadActivity;
import com.zalrinex.firstart.activity.AuctionUploadActivity;
import com.zalrinex.firstart.activity.MainActivity;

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
        // The main screen starts on the artist tab, so no tab tap is needed before pressing the
        // button.
        Screens.tap(main, R.id.tv_register);
        Screens.started(main, ArtistUploadActivity.class);

        Screens.tap(main, R.id.rb_gallery);
        Screens.tap(main, R.id.tv_register);
        assertEquals("你当前登录的是艺术家身份\n请到艺术家界面下发布您的作品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInstitutionNeedsAnActiveMembershipToUpload() {
        ServerReady.await();
        TestUtil.loginAs(Constant.ID_AUCTION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tap(main, R.id.rb_auction);
        Screens.tap(main, R.id.tv_register);
        // The first tap by a non-member institution leads into the membership purchase, which
        // completes here.
        TestUtil.payMembership(main);
        Screens.tap(main, R.id.tv_register);
        // The membership check answers asynchronously, so the test waits until an activity start
        // is recorded before asserting which one it is.
        TestUtil.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Screens.started(main, AuctionUploadActivity.class);
    }
}
