/*
 * Publishes a gallery as the gallery account after the membership step. It first tries two cover
 * picks that set nothing: a cancelled camera result, after which publishing is refused with a
 * toast, and a gallery pick at index 9. A camera photo then becomes the cover, the text fields are
 * filled, and describe gives two album works a title and a fixed size. The gallery is read back by
 * its run-unique place through getGaByCondition. The edit pass, opened with the gallery's id,
 * replaces the cover from the gallery, deletes the first work and adds one through the dialog
 * behind the extra tile, then checks the result by URL and title.
 */
package com.zalrinex.firstart.upload;

import static com.zalrinex.firstart.upload.Phone.handBack;
import static com.zalrinex.firstart.upload.Phone.open;
import static com.zalrinex.firstart.upload.Phone.tap;
import static com.zalrinex.firstart.upload.Phone.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.activity.GalleryUploadActivity;
import com.zalrinex.firstart.activity.MainActivity;
import com.zalrinex.firstart.activity.chooseimage.ExhibitionDeleteActivity;
import com.zalrinex.firstart.model.GalleryModel;
import com.zalrinex.firstart.util.JsonUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryUploadTest {

    @Test
    public void publishesGalleryWithCoverAndWorksThenEditsThem() throws Exception {
        oneart.ServerReady.await();
        TestUtil.loginAs(Constant.ID_GALLERY);
        Phone.photos(3);
        String name = "画廊" + System.nanoTime(), place = "廊址" + System.nanoTime();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_gallery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_register).performClick(); // not yet a member
        TestUtil.payMembership(main);
        main.findViewById(R.id.tv_register).performClick();
        TestUtil.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The controller is kept because Phone.camera later takes it together with the activity.
        ActivityController<GalleryUploadActivity> c = Robolectric.buildActivity(GalleryUploadActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        c.get().findViewById(R.id.btn_gallery).performClick();
        Phone.choose(0);
        // The pending camera request is answered with RESULT_CANCELED and no data, so no cover is
        // set.
        shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        c.get().findViewById(R.id.btn_upload).performClick(); // the camera was closed without a photo
        // This toast shows that publishing is refused while no cover is set.
        assertEquals("请选择画廊形象照或代表藏品", ShadowToast.getTextOfLatestToast());
        c.get().findViewById(R.id.btn_gallery).performClick();
        Phone.choose(1);
        Phone.gallery(c.get(), 9); // a pick with no file behind it chooses nothing
        // A tap on the cover view leads to the same choice, and option 0 goes to the camera again.
        c.get().findViewById(R.id.iv_gallery).performClick();
        Phone.choose(0);
        Phone.camera(c.get(), c);
        GalleryUploadActivity a = c.get();
        // The cover view must be visible once the camera photo is in.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_gallery).getVisibility());
        // The artist count is typed as text and read back as the string artCount.
        type(a, R.id.et_gallery_name, name, R.id.et_gallery_address, place, R.id.et_gallery_artists, "12",
                R.id.et_gallery_history, "8年", R.id.et_gallery_area, "300平米", R.id.et_gallery_introduce, "画廊简介",
                R.id.et_gallery_contact_person, "联系人", R.id.et_gallery_contact_telphone, "021-2",
                R.id.et_gallery_web, "ga.example", R.id.et_gallery_wechat, "gawx");
        a.findViewById(R.id.ll_image_upload).performClick();
        Phone.choose(1);
        Phone.album(a, 0, 1);
        GridView grid = a.findViewById(R.id.gridview_image);
        for (int i = 0; i < 2; i++) {
            // describe gives every work the size 60x80, which the assertion after the fetch reads
            // back.
            describe(a, grid, i, "藏品" + i);
        }
        a.findViewById(R.id.btn_upload).performClick();
        TestUtil.waitFor(a::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        GalleryModel ga = listed(place);
        // One cover image and two works are expected.
        assertEquals(Arrays.asList(name, "12", "8年", "300平米", "画廊简介", "联系人", "021-2", "ga.example", "gawx", 1, 2),
                Arrays.asList(ga.gaName, ga.artCount, ga.createDuration, ga.gaArea, ga.brief, ga.contactsName, ga.phoneNum,
                        ga.webAddress, ga.wXin, ga.image.size(), ga.imageList.size()));
        assertEquals(Arrays.asList("藏品1", "60x80"), Arrays.asList(ga.imageList.get(1).opusName, ga.imageList.get(1).opusSize));

        // edit: a new cover from the gallery, the first work deleted, a work added through the "+" tile
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), GalleryUploadActivity.class).putExtra("id", ga.gaId);
        GalleryUploadActivity e = Robolectric.buildActivity(GalleryUploadActivity.class, edit).setup().get();
        Button upload = e.findViewById(R.id.btn_upload);
        TestUtil.waitFor(() -> upload.getText().toString().equals("确认修改"));
        assertEquals(place, Phone.text(e, R.id.et_gallery_address));
        // In edit mode the cover is replaced with gallery index 2; assertNotEquals later checks
        // that the cover URL changed.
        e.findViewById(R.id.iv_gallery).performClick();
        Phone.choose(1);
        Phone.gallery(e, 2);
        GridView editGrid = e.findViewById(R.id.gridview_image);
        // Deleting position 0 leaves the second work at 0 and moves the extra tile to position 1,
        // which the next tap uses.
        tap(editGrid, 0);
        ExhibitionDeleteActivity d = open(e, ExhibitionDeleteActivity.class);
        d.findViewById(R.id.iv_delete).performClick();
        handBack(e, d);
        tap(editGrid, 1);
        // The tile opens a dialog, and mapstorage leads to the album pick of index 2 that follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.mapstorage).performClick();
        Phone.album(e, 2);
        describe(e, editGrid, 1, "新藏品");
        upload.performClick();
        TestUtil.waitFor(e::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        GalleryModel edited = listed(place);
        assertEquals(1, edited.image.size());
        // The cover URL must change, while the cover count above stays at one.
        assertNotEquals(ga.image.get(0).url, edited.image.get(0).url);
        // The original second work is now first, by URL and title, and the added work is second.
        assertEquals(Arrays.asList(ga.imageList.get(1).url, "藏品1", "新藏品"),
                Arrays.asList(edited.imageList.get(0).url, edited.imageList.get(0).opusName, edited.imageList.get(1).opusName));
        assertEquals(2, edited.imageList.size());
    }

    /**
     * Taps a grid cell, enters a title and the size 60x80 on the detail screen, saves, and passes
     * the result back to a; both the first publish and the added work use it.
     */
    private static void describe(GalleryUploadActivity a, GridView grid, int position, String title) {
        tap(grid, position);
        ExhibitionDeleteActivity d = open(a, ExhibitionDeleteActivity.class);
        type(d, R.id.et_exhibition_title, title, R.id.et_exhibition_size, "60x80");
        d.findViewById(R.id.btn_upload).performClick();
        handBack(a, d);
    }

    /** The one gallery the gallery list shows for this city text. */
    private static GalleryModel listed(String place) {
        // The run-unique place text limits the result to this gallery, so one page of seven is
        // enough.
        String r = TestUtil.post("getGaByCondition", "gaAddress", place, "page", "1", "size", "7");
        List<GalleryModel> list = JsonUtil.parseGalleryList(JsonUtil.getJsonValueByKey(JsonUtil.getJsonValueByKey(r, "data"), "gaList"));
        assertEquals(1, list.size());
        return list.get(0);
    }
}
