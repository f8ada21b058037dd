/*
 * Checks the main screen's tabs against the server. It first confirms that the artist ad image is
 * cached even when the screen closes early. It then publishes an artist, checks that the screen
 * opens on the artist tab with that artist's row on screen, and checks that each tab click
 * attaches its fragment. Returning to the artist tab must show the row again.
 */
package com.zalrinex.firstart.activity;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.fragment.ArtistFragment;
import com.zalrinex.firstart.fragment.AuctionFragment;
import com.zalrinex.firstart.fragment.ExhibitionFragment;
import com.zalrinex.firstart.fragment.GalleryFragment;
import com.zalrinex.firstart.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnArtistsAndEachTabShowsItsFragmentAndArtistsShowAgain() throws Exception {
        oneart.ServerReady.await();
        // the screen closed before the artist ad is in: the ad is still kept for next time
        Robolectric.buildActivity(MainActivity.class).create().start().stop().destroy();
        // The ad arrives after the screen is already gone, so the preference is polled until it is
        // non-empty.
        TestUtil.waitFor(() -> !SPUtil.get(RuntimeEnvironment.getApplication(), "artist_ad_image", "").toString().isEmpty());

        String name = "回来" + System.nanoTime();
        // The unique name lets the row be found among other artists on a shared server.
        TestUtil.publish("艺术家", "artRelease", "artPhoto fileUp", "artType", "国画", "artName", name,
                "brief", "简介", "opusName", "[\"作品\"]");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShown(a, ArtistFragment.class);
        assertArtistRowShown(a, name);
        // Tabs and fragments are parallel arrays. The last pair returns to artists, so the row
        // check after the loop covers coming back to that tab.
        int[] tabs = {R.id.rb_auction, R.id.rb_exhibition, R.id.rb_gallery, R.id.rb_artist};
        Class<?>[] fragments = {AuctionFragment.class, ExhibitionFragment.class, GalleryFragment.class, ArtistFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            a.findViewById(tabs[i]).performClick();
            assertShown(a, fragments[i]);
        }
        assertArtistRowShown(a, name);
    }

    private static void assertShown(MainActivity a, Class<?> type) {
        TestUtil.waitFor(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
            // Fragment transactions run asynchronously, so a fragment only counts as shown once
            // its view exists and is attached to a parent, not merely when the manager holds it.
            return type.isInstance(f) && f.getView() != null && f.getView().getParent() != null;
        });
        assertTrue(type.isInstance(a.getSupportFragmentManager().findFragmentById(R.id.fl_container)));
    }

    /** The shown artist section's list has an on-screen row with the name. */
    private static void assertArtistRowShown(MainActivity a, String name) {
        TestUtil.waitFor(() -> {
            ListView lv = a.getSupportFragmentManager().findFragmentById(R.id.fl_container).getView()
                    .findViewById(R.id.lv_artist);
            // Only laid-out children are scanned, and only while the list is shown. lv is null
            // when the shown fragment has no artist list, which ends the loop with false.
            for (int i = 0; lv != null && lv.isShown() && i < lv.getChildCount(); i++) {
                TextView tv = lv.getChildAt(i).findViewById(R.id.tv_name);
                if (tv != null && name.equals(tv.getText().toString())) {
                    return true;
                }
            }
            return false;
        });
    }
}
