/*
 * Fills in the artist publishing form as the artist account, using Phone helpers for the style
 * popup, the avatar camera, the birthday dialog, the album and the per-work detail screen. After
 * publishing, it reads the stored profile back through getArtByCondition. A second
 * ArtistUploadActivity, built without extras, must open in edit mode with the same profile. There
 * the first work is deleted and the work that moves into first place is repriced. Comparing image
 * URLs across the two fetches proves that the avatar stayed and that works 1 and 2 kept their
 * images in order.
 */
package com.zalrinex.firstart.upload;

import static com.zalrinex.firstart.upload.Phone.handBack;
import static com.zalrinex.firstart.upload.Phone.open;
import static com.zalrinex.firstart.upload.Phone.tap;
import static com.zalrinex.firstart.upload.Phone.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.activity.ArtistUploadActivity;
import com.zalrinex.firstart.activity.chooseimage.ArtistDeleteActivity;
import com.zalrinex.firstart.model.ArtistModel;
import com.zalrinex.firstart.util.JsonUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtistUploadTest {

    @Test
    public void publishesProfileWithWorksThenEditsThem() throws Exception {
        oneart.ServerReady.await();
        TestUtil.loginAs(Constant.ID_ARTIST);
        // Three photos, one for each album index picked below.
        Phone.photos(3);
        String name = "画家" + System.nanoTime();

        ArtistUploadActivity a = Robolectric.buildActivity(ArtistUploadActivity.class).setup().get();
        a.findViewById(R.id.btn_art_style).performClick();
        // Taps position 1 of the style popup's list; the next assertion ties that position to the
        // label the button then shows.
        tap((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_art_style), 1);
        assertEquals("油画", ((Button) a.findViewById(R.id.btn_art_style)).getText().toString());
        a.findViewById(R.id.btn_avatar).performClick();
        Phone.choose(0);
        Phone.camera(a);
        // type takes alternating view ids and texts, filling each field in turn.
        type(a, R.id.et_artist_name, name, R.id.et_artist_introduce, "简介一", R.id.et_artist_telephone, "010-1234",
                R.id.et_artist_weibo, "weibo.example/x");
        a.findViewById(R.id.et_artist_birthday).performClick();
        // The year and month typed here come back as birthDate in year.month form, which is
        // checked below.
        Phone.dialog(R.id.et_year, "1980", R.id.et_month, "5");
        a.findViewById(R.id.ll_image_upload).performClick();
        Phone.choose(1);
        Phone.album(a, 0, 1, 2);
        GridView grid = a.findViewById(R.id.gridview_image);
        // Three picked photos give four grid cells; the loop describes only positions 0 to 2.
        assertEquals(4, grid.getAdapter().getCount());
        // Each position opens its own detail screen. For i = 2, the size is 20x50 and the price
        // 1002, the values asserted below.
        for (int i = 0; i < 3; i++) {
            tap(grid, i);
            ArtistDeleteActivity d = open(a, ArtistDeleteActivity.class);
            type(d, R.id.et_art_title, "作品" + i, R.id.et_art_size, i + "0x50", R.id.et_art_price, "100" + i,
                    R.id.et_art_introduce, "说明" + i);
            d.findViewById(R.id.btn_upload).performClick();
            handBack(a, d);
        }
        a.findViewById(R.id.btn_upload).performClick();
        // Publishing counts as done once the form finishes; the toast is read only after that.
        TestUtil.waitFor(a::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // listed fails unless exactly one artist matches the style and the run-unique name.
        ArtistModel art = listed("油画", name);
        // One avatar image and three works are expected: the single camera shot plus the three
        // described photos.
        assertEquals(Arrays.asList("1980.5", "简介一", "010-1234", "weibo.example/x", 1, 3),
                Arrays.asList(art.birthDate, art.brief, art.telphone, art.mblog, art.image.size(), art.imageList.size()));
        assertEquals(Arrays.asList("作品2", "20x50", "1002", "说明2"), Arrays.asList(art.imageList.get(2).opusName,
                art.imageList.get(2).opusSize, art.imageList.get(2).opusPrice, art.imageList.get(2).opusBrief));

        // edit: the form comes back filled; delete the first work, reprice the (now first) second one
        ArtistUploadActivity e = Robolectric.buildActivity(ArtistUploadActivity.class).setup().get();
        Button upload = e.findViewById(R.id.btn_upload);
        TestUtil.waitFor(() -> upload.getText().toString().equals("确认修改"));
        assertEquals(name, Phone.text(e, R.id.et_artist_name));
        GridView editGrid = e.findViewById(R.id.gridview_image);
        // Again four cells, three saved works plus the extra one.
        assertEquals(4, editGrid.getAdapter().getCount());
        tap(editGrid, 0);
        ArtistDeleteActivity d = open(e, ArtistDeleteActivity.class);
        assertEquals("作品0", Phone.text(d, R.id.et_art_title));
        // Deleting position 0 moves the second work into position 0, so the next tap at 0 edits
        // it.
        d.findViewById(R.id.iv_delete).performClick();
        handBack(e, d);
        tap(editGrid, 0);
        d = open(e, ArtistDeleteActivity.class);
        type(d, R.id.et_art_price, "888");
        d.findViewById(R.id.btn_upload).performClick();
        handBack(e, d);
        type(e, R.id.et_artist_introduce, "简介二");
        upload.performClick();
        TestUtil.waitFor(e::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        ArtistModel edited = listed("油画", name);
        assertEquals("简介二", edited.brief);
        // The avatar URL is unchanged, and the two remaining works carry the URLs of the original
        // works 1 and 2 in that order.
        assertEquals(art.image.get(0).url, edited.image.get(0).url);
        assertEquals(Arrays.asList(art.imageList.get(1).url, art.imageList.get(2).url),
                Arrays.asList(edited.imageList.get(0).url, edited.imageList.get(1).url));
        assertEquals(Arrays.asList("作品1", "888", "作品2", "1002"), Arrays.asList(edited.imageList.get(0).opusName,
                edited.imageList.get(0).opusPrice, edited.imageList.get(1).opusName, edited.imageList.get(1).opusPrice));
    }

    /** The one artist the artist list shows for this style and name. */
    private static ArtistModel listed(String style, String name) {
        // The run-unique name keeps the result to one artist, so the first page of seven is
        // enough.
        String r = TestUtil.post("getArtByCondition", "artType", style, "artName", name, "page", "1", "size", "7");
        // The response nests the list under data and then artList.
        List<ArtistModel> list = JsonUtil.parseArtistList(JsonUtil.getJsonValueByKey(JsonUtil.getJsonValueByKey(r, "data"), "artList"));
        assertEquals(1, list.size());
        return list.get(0);
    }
}
