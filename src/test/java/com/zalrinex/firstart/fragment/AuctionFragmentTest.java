/*
 * Robolectric tests of the auction tab of MainActivity against a running test server. Auctions are
 * published through TestUtil, the tab is opened and searched with the Browse helpers, and the
 * tests check the rows, the follow toast, the image pager intent and the empty-data panel. Each
 * city name ends in System.nanoTime(), so a search by it can only match the auction the same test
 * published. That is why the title lists can be compared with a one-element list.
 */
package com.zalrinex.firstart.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.activity.ImagePagerActivity;
import com.zalrinex.firstart.activity.MainActivity;
import com.zalrinex.firstart.widget.RefreshListView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuctionFragmentTest {

    /** An auction with two house images (vividPhoto) and one lot, published by a fresh 拍卖 user. */
    private static void auction(String name, String city) throws Exception {
        // The third argument lists the upload fields, and the two vividPhoto entries are what give
        // the house grid its two images later. Fields with one value per lot, such as artName, are
        // passed as JSON array strings holding one lot.
        TestUtil.publish("拍卖", "auRelease", "vividPhoto vividPhoto fileUp", "auName", name, "auContent", "书画",
                "brief", "简介", "auDate", "2030.6.1-2030.6.2", "auAddress", city, "artType", "书画",
                "auOrganization", "拍卖行", "companyAddress", city + "路", "phoneNum", "010-1234",
                "artName", "[\"拍品\"]", "artSize", "[\"1m\"]", "artBrief", "[\"\"]");
    }

    @Test
    public void searchByCityFollowAndAHouseImageOpensThePager() throws Exception {
        oneart.ServerReady.await();
        String city = "拍城" + System.nanoTime();
        auction(city + "春拍", city);
        // A 画展 user logs in before the screen is built, so the follow tap runs as a user other
        // than the auction's 拍卖 publisher.
        TestUtil.loginAs("画展");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = Browse.open(a, R.id.rb_auction, R.id.lv_auction);
        RefreshListView lv = root.findViewById(R.id.lv_auction);
        Browse.search(root, R.id.et_auction_city, city);
        TestUtil.waitFor(() -> Browse.texts(lv, R.id.tv_auction_title).equals(Collections.singletonList(city + "春拍")));
        // The address shown is the bare city passed as auAddress, not companyAddress, which is the
        // city plus 路.
        assertEquals(city, ((TextView) Browse.row(lv, 1).findViewById(R.id.tv_auction_address)).getText().toString());
        Browse.row(lv, 1).findViewById(R.id.btn_focus).performClick();
        TestUtil.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        GridView house = Browse.row(lv, 1).findViewById(R.id.list_gv_image);
        assertEquals(2, house.getCount());
        // This taps the second image. The pager intent must carry index 1 and both URLs, and the
        // second URL must point under the server's upload path.
        house.performItemClick(house.getChildAt(1), 1, 1);
        Intent pager = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("image_index", -1));
        ArrayList<String> urls = pager.getStringArrayListExtra("image_urls");
        assertEquals(2, urls.size());
        // The URL is also the assertion message, so a failure shows what was received.
        assertTrue(urls.get(1), urls.get(1).startsWith("http://server.example/OneArt/upload/"));
    }

    @Test
    public void anAuctionPublishedElsewhereRefreshesTheListThroughTheBroadcast() throws Exception {
        oneart.ServerReady.await();
        String city = "新拍城" + System.nanoTime();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = Browse.open(a, R.id.rb_auction, R.id.lv_auction);
        RefreshListView lv = root.findViewById(R.id.lv_auction);
        Browse.search(root, R.id.et_auction_city, city);
        // The search runs before anything exists in this city, so the empty-data panel must appear
        // with its no-auction text.
        TestUtil.waitFor(() -> root.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
        assertEquals("暂无拍卖数据...", ((TextView) root.findViewById(R.id.tv_nodata)).getText().toString());
        auction(city + "秋拍", city);
        // The publish above goes straight to the server, so this broadcast is the only signal the
        // fragment gets in this test. The wait below then expects the reload to keep the searched
        // city and show just the new auction.
        a.sendBroadcast(new Intent(AuctionFragment.BROAD_ACTION_AUCTION)); // as AuctionUploadActivity does after a release
        TestUtil.waitFor(() -> Browse.texts(lv, R.id.tv_auction_title).equals(Collections.singletonList(city + "秋拍")));
        assertEquals(View.VISIBLE, lv.getVisibility());
    }
}
