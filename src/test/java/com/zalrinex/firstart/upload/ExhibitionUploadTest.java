/*
 * Publishes an exhibition as the exhibition account. It reaches the form from the main screen's
 * exhibition tab after the membership payment, takes start and end dates from the date picker, and
 * adds two described works. The stored record is read back by its run-unique place through
 * getExByCondition. MeActivity must then list the exhibition by name, and its row must open the
 * form in edit mode. There the first work is deleted, the second work's material is changed and
 * the end date is moved; the final fetch confirms that one work remains, carrying the second
 * work's URL.
 */
package com.zalrinex.firstart.upload;

import static com.zalrinex.firstart.upload.Phone.handBack;
import static com.zalrinex.firstart.upload.Phone.open;
import static com.zalrinex.firstart.upload.Phone.tap;
import static com.zalrinex.firstart.upload.Phone.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.activity.ExhibitionUploadActivity;
import com.zalrinex.firstart.activity.MainActivity;
import com.zalrinex.firstart.activity.MeActivity;
import com.zalrinex.firstart.activity.chooseimage.ExhibitionDeleteActivity;
import com.zalrinex.firstart.model.ExhibitionModel;
import com.zalrinex.firstart.util.JsonUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExhibitionUploadTest {

    @Test
    public void publishesExhibitionShownInListAndMeThenEditsIt() throws Exception {
        oneart.ServerReady.await();
        TestUtil.loginAs(Constant.ID_EXHIBITION);
        // Two photos, one for each album index picked below.
        Phone.photos(2);
        String name = "画展" + System.nanoTime(), place = "展馆" + System.nanoTime();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_exhibition).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_register).performClick(); // not yet a member
        TestUtil.payMembership(main);
        main.findViewById(R.id.tv_register).performClick();
        TestUtil.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ExhibitionUploadActivity a = Robolectric.buildActivity(ExhibitionUploadActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // The joiners text is stored as a single string and read back unchanged as artName.
        type(a, R.id.et_exhibition_name, name, R.id.et_exhibition_address, place, R.id.et_exhibition_joiners, "甲,乙",
                R.id.et_exhibition_introduce, "展览简介", R.id.et_exhibition_holders, "策展人", R.id.et_exhibition_telphone, "020-1",
                R.id.et_exhibition_weburl, "ex.example");
        a.findViewById(R.id.et_exhibition_starttime).performClick();
        // Phone.date takes year, month and day; the stored value is dot-joined without zero
        // padding, as asserted below.
        Phone.date(2025, 3, 7);
        a.findViewById(R.id.et_exhibition_endtime).performClick();
        Phone.date(2025, 4, 1);
        a.findViewById(R.id.ll_image_upload).performClick();
        Phone.choose(1);
        Phone.album(a, 0, 1);
        GridView grid = a.findViewById(R.id.gridview_image);
        // Every work gets the same size, material and price; only the author and title carry the
        // index.
        for (int i = 0; i < 2; i++) {
            tap(grid, i);
            ExhibitionDeleteActivity d = open(a, ExhibitionDeleteActivity.class);
            type(d, R.id.et_exhibition_author, "作者" + i, R.id.et_exhibition_title, "展品" + i, R.id.et_exhibition_size, "40x40",
                    R.id.et_exhibition_material, "布面", R.id.et_exhibition_price, "500");
            d.findViewById(R.id.btn_upload).performClick();
            handBack(a, d);
        }
        a.findViewById(R.id.btn_upload).performClick();
        TestUtil.waitFor(a::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        ExhibitionModel ex = listed(place);
        // Nine values are compared at once; the last one is the work count.
        assertEquals(Arrays.asList(name, "2025.3.7", "2025.4.1", "甲,乙", "展览简介", "策展人", "020-1", "ex.example", 2),
                Arrays.asList(ex.exName, ex.beginDate, ex.endDate, ex.artName, ex.brief, ex.curator, ex.phoneNum, ex.webAddress,
                        ex.imageList.size()));
        assertEquals(Arrays.asList("作者1", "展品1", "40x40", "布面", "500"), Arrays.asList(ex.imageList.get(1).authorName,
                ex.imageList.get(1).opusName, ex.imageList.get(1).opusSize, ex.imageList.get(1).opusMaterial, ex.imageList.get(1).price));

        // Me lists it; its row opens the upload screen in edit mode
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        ListView mine = me.findViewById(R.id.lv_list);
        // The wait ends only once the list shows exactly one row.
        TestUtil.waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
        // The adapter's item at position 0 is expected to be the name string itself.
        assertEquals(name, mine.getAdapter().getItem(0));
        tap(mine, 0);
        // Tapping the row must start the upload screen, and its intent is used as is to build the
        // edit form.
        Intent edit = shadowOf(me).getNextStartedActivity();
        ExhibitionUploadActivity e = Robolectric.buildActivity(ExhibitionUploadActivity.class, edit).setup().get();
        Button upload = e.findViewById(R.id.btn_upload);
        TestUtil.waitFor(() -> upload.getText().toString().equals("确认修改"));
        assertEquals("2025.3.7", Phone.text(e, R.id.et_exhibition_starttime));
        GridView editGrid = e.findViewById(R.id.gridview_image);
        // Deleting position 0 moves the second work into position 0, which the title check below
        // confirms.
        tap(editGrid, 0);
        ExhibitionDeleteActivity d = open(e, ExhibitionDeleteActivity.class);
        d.findViewById(R.id.iv_delete).performClick();
        handBack(e, d);
        tap(editGrid, 0);
        d = open(e, ExhibitionDeleteActivity.class);
        assertEquals("展品1", Phone.text(d, R.id.et_exhibition_title));
        type(d, R.id.et_exhibition_material, "纸本");
        d.findViewById(R.id.btn_upload).performClick();
        handBack(e, d);
        e.findViewById(R.id.et_exhibition_endtime).performClick();
        Phone.date(2025, 5, 20);
        upload.performClick();
        TestUtil.waitFor(e::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        ExhibitionModel edited = listed(place);
        // Of the dates, only the end date was changed in the edit.
        assertEquals("2025.5.20", edited.endDate);
        assertEquals(1, edited.imageList.size());
        // The kept work keeps the original second work's URL and title, with the new material.
        assertEquals(Arrays.asList(ex.imageList.get(1).url, "展品1", "纸本"),
                Arrays.asList(edited.imageList.get(0).url, edited.imageList.get(0).opusName, edited.imageList.get(0).opusMaterial));
    }

    /** The one exhibition the exhibition list shows for this city text. */
    private static ExhibitionModel listed(String place) {
        // The run-unique place text limits the result to this exhibition, so one page of seven is
        // enough.
        String r = TestUtil.post("getExByCondition", "exAddress", place, "beginDate", "", "page", "1", "size", "7");
        List<ExhibitionModel> list = JsonUtil.parseExhibitionList(JsonUtil.getJsonValueByKey(JsonUtil.getJsonValueByKey(r, "data"), "exList"));
        assertEquals(1, list.size());
        return list.get(0);
    }
}
