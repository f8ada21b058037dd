/*
 * Starts the image pager with three URLs and index 1. It checks that the pager opens on that page,
 * shows a one-based page count and uses PhotoView pages, and that moving to the last page updates
 * the indicator.
 */
package com.zalrinex.firstart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;

import java.util.ArrayList;
import java.util.Arrays;

import uk.co.senab.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    @Test
    public void opensOnTheGivenImageAndCountsPages() throws Exception {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://images.example/OneArt/a.jpg",
                "http://images.example/OneArt/b.jpg", "http://images.example/OneArt/c.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        // image_index is zero-based, so 1 selects the second URL.
        intent.putExtra("image_index", 1);
        ImagePagerActivity a = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        ViewPager vp = a.findViewById(R.id.vp_image_pager);
        TextView indicator = a.findViewById(R.id.tv_indicator);
        assertEquals(1, vp.getCurrentItem());
        // The indicator counts from one over the list size, so index 1 of 3 shows 2/3.
        assertEquals("2/3", indicator.getText().toString());
        // The pager's pages are PhotoView instances, which gives zoomable images.
        assertTrue(vp.getChildAt(0) instanceof PhotoView);
        vp.setCurrentItem(2);
        // The indicator is updated by the page change, so the test polls for the new text.
        TestUtil.waitFor(() -> "3/3".equals(indicator.getText().toString()));
    }
}
