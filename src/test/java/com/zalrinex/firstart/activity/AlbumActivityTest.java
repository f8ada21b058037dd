/*
 * Opens the album picker with one preselected path and a limit of three. It picks grid items until
 * the limit refuses one, then confirms and checks the result list: the preselected path followed
 * by the first two photos, in grid order. A second picker started with no extras returns an empty
 * list.
 */
package com.zalrinex.firstart.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.activity.chooseimage.AlbumActivity;
import com.zalrinex.firstart.upload.Phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Test
    public void keepsTheGivenListAddsPicksUpToTheLimitAndReturnsAll() throws Exception {
        // The returned list is compared with these photos by index, so their order is the order
        // the grid is expected to show.
        List<String> photos = Phone.photos(3);
        // PIC_NUMBER is a static that the picker reads as its limit. One path is already given, so
        // only two more picks fit (1 + 2 = 3), and the third click is refused with the toast.
        Constant.PIC_NUMBER = 3;
        Bundle bundle = new Bundle();
        // The preselected list travels under the same "dataList" key that the result is read from.
        bundle.putStringArrayList("dataList", new ArrayList<>(Arrays.asList("upload/old.jpg")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtras(bundle);
        AlbumActivity a = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        GridView gv = a.findViewById(R.id.gv_album);
        gv.performItemClick(null, 0, 0);
        gv.performItemClick(null, 1, 1);
        gv.performItemClick(null, 2, 2);
        assertEquals("最多只能选择3张图片", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_album_ok).performClick();

        ShadowActivity sa = shadowOf(a);
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        // The result keeps the given path first and appends the accepted picks in click order.
        assertEquals(Arrays.asList("upload/old.jpg", photos.get(0), photos.get(1)),
                sa.getResultIntent().getExtras().getSerializable("dataList"));

        // the first pick passes no extras at all
        AlbumActivity first = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        first.findViewById(R.id.btn_album_ok).performClick();
        // With no extras the result still carries a "dataList", just empty.
        assertEquals(new ArrayList<String>(), shadowOf(first).getResultIntent().getExtras().getSerializable("dataList"));
    }
}
