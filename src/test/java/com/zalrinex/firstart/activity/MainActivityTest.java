package com.zalrinex.firstart.activity;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.fragment.ArtistFragment;
import com.zalrinex.firstart.fragment.AuctionFragment;
import com.zalrinex.firstart.fragment.ExhibitionFragment;
import com.zalrinex.firstart.fragment.GalleryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnArtistsAndEachTabShowsItsFragment() throws Exception {
        oneart.ServerReady.await();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShown(a, ArtistFragment.class);
        int[] tabs = {R.id.rb_auction, R.id.rb_exhibition, R.id.rb_gallery, R.id.rb_artist};
        Class<?>[] fragments = {AuctionFragment.class, ExhibitionFragment.class, GalleryFragment.class, ArtistFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            a.findViewById(tabs[i]).performClick();
            assertShown(a, fragments[i]);
        }
    }

    private static void assertShown(MainActivity a, Class<?> type) {
        TestUtil.waitFor(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
            return type.isInstance(f) && f.getView() != null && f.getView().getParent() != null;
        });
        assertTrue(type.isInstance(a.getSupportFragmentManager().findFragmentById(R.id.fl_container)));
    }
}
