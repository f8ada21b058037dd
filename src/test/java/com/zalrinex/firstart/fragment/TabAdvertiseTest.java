/*
 * Robolectric test that every ad slot shows an ad fetched from the server and opens a seller web
 * page when tapped. The artist ad is checked on a style page created after that ad arrived. Each
 * of the three browse tabs is then visited once, so it fetches its own ad. After all three ads are
 * stored in SPUtil, each tab is visited again and its panel is checked. The shared helper asserts
 * that the image loaded and that the click fires a view intent for the seller URL of that key.
 */
package com.zalrinex.firstart.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.activity.MainActivity;
import com.zalrinex.firstart.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabAdvertiseTest {

    @Test
    public void eachTabShowsItsAdAndATapOpensTheSellerPage() throws Exception {
        oneart.ServerReady.await();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ad is stored in SPUtil under artist_ad_image, and the empty default means it has not
        // arrived yet.
        TestUtil.waitFor(() -> !"".equals(SPUtil.get(a, "artist_ad_image", "")));
        // a style page made after the artist ad came shows it
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.horizontalScrollView)).getChildAt(0)).getChildAt(5).performClick();
        // Tapping the sixth style entry creates pager page 5. FragmentPagerAdapter tags its
        // fragments android:switcher:<pager id>:<position>, so the page can be found by that tag.
        String page = "android:switcher:" + R.id.viewpagerLayout + ":5";
        TestUtil.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(page) != null);
        assertAdOpensSellerPage(a, a.getSupportFragmentManager().findFragmentByTag(page).getView(), "artist");
        int[] tabs = {R.id.rb_exhibition, R.id.rb_gallery, R.id.rb_auction};
        int[] lists = {R.id.lv_exhibition, R.id.lv_gallery, R.id.lv_auction};
        String[] keys = {"exhibition", "gallery", "auction"};
        for (int i = 0; i < tabs.length; i++) {
            Browse.open(a, tabs[i], lists[i]); // the first visit fetches the tab's ad
        }
        // Only once all three ads are stored does the second pass reopen each tab and check its ad
        // panel and click.
        TestUtil.waitFor(() -> !"".equals(SPUtil.get(a, "exhibition_ad_image", ""))
                && !"".equals(SPUtil.get(a, "gallery_ad_image", "")) && !"".equals(SPUtil.get(a, "auction_ad_image", "")));
        for (int i = 0; i < tabs.length; i++) {
            View root = Browse.open(a, tabs[i], lists[i]);
            assertEquals(View.VISIBLE, root.findViewById(R.id.ll_advertise).getVisibility());
            assertAdOpensSellerPage(a, root, keys[i]);
        }
    }

    private static void assertAdOpensSellerPage(MainActivity a, View root, String key) {
        ImageView ad = root.findViewById(R.id.iv_advertise);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The test waits for the image to load before tapping, and the click must then start an
        // ACTION_VIEW intent for the seller page named by the key.
        TestUtil.waitFor(() -> ad.getDrawable() != null);
        ad.performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://firstart.example/seller/" + key, web.getDataString());
    }
}
