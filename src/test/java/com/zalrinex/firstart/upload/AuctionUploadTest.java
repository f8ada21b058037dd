/*
 * Takes the auction account from the main screen's auction tab, through the membership payment, to
 * the auction upload form. It fills every field, sets the auction and preview periods through the
 * date-range dialog, and attaches two described lots and two organisation images. After publishing
 * it checks the last broadcast and reads the auction back by its run-unique place through
 * getAuByCondition. The edit pass reopens the form with the auction's id and removes one
 * organisation image and one lot. It also resizes the kept lot and moves the auction period, then
 * checks by URL which images survived.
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

import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.activity.AuctionUploadActivity;
import com.zalrinex.firstart.activity.MainActivity;
import com.zalrinex.firstart.activity.chooseimage.AuctionDeleteActivity;
import com.zalrinex.firstart.activity.chooseimage.ImageDelActivity;
import com.zalrinex.firstart.model.AuctionModel;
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
public class AuctionUploadTest {

    @Test
    public void publishesAuctionWithLotsAndOrganisationImagesThenEditsThem() throws Exception {
        oneart.ServerReady.await();
        TestUtil.loginAs(Constant.ID_AUCTION);
        // Four photos: album indexes 0 and 1 become lots, and 2 and 3 become organisation images.
        Phone.photos(4);
        // Both texts carry nanoTime, so listed, which filters by place, finds only this auction.
        String name = "拍卖" + System.nanoTime(), place = "拍场" + System.nanoTime();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_auction).performClick();
        // Idling the main looper lets the tab switch finish before tv_register is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_register).performClick(); // not yet a member
        // After the payment, the same tap must start an activity.
        TestUtil.payMembership(main);
        main.findViewById(R.id.tv_register).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        TestUtil.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Building from the started intent gives the form the extras the main screen put into it.
        AuctionUploadActivity a = Robolectric.buildActivity(AuctionUploadActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        type(a, R.id.et_auction_name, name, R.id.et_auction_address, place, R.id.et_auction_content, "书画专场",
                R.id.et_auction_preview_address, "预展厅", R.id.et_auction_art_style, "书画", R.id.et_auction_introduce, "拍卖简介",
                R.id.et_auction_organization, "拍卖行", R.id.et_auction_company_address, "公司地址", R.id.et_auction_telphone, "0755-3");
        a.findViewById(R.id.et_auction_time).performClick();
        // The dialog takes start and end year, month and day. The stored value joins start and end
        // with a dash, each part as year.month.day, as asserted below.
        Phone.dialog(R.id.et_start_year, "2025", R.id.et_start_month, "6", R.id.et_start_day, "1",
                R.id.et_end_year, "2025", R.id.et_end_month, "6", R.id.et_end_day, "2");
        a.findViewById(R.id.et_auction_preview_time).performClick();
        Phone.dialog(R.id.et_start_year, "2025", R.id.et_start_month, "5", R.id.et_start_day, "28",
                R.id.et_end_year, "2025", R.id.et_end_month, "5", R.id.et_end_day, "30");
        a.findViewById(R.id.ll_art_image).performClick();
        Phone.choose(1);
        Phone.album(a, 0, 1);
        GridView lots = a.findViewById(R.id.gv_auction_art);
        // Each lot gets an indexed title and description and a fixed size; lot 1's values are
        // checked after the fetch.
        for (int i = 0; i < 2; i++) {
            tap(lots, i);
            AuctionDeleteActivity d = open(a, AuctionDeleteActivity.class);
            type(d, R.id.et_auction_title, "拍品" + i, R.id.et_auction_size, "30x30", R.id.et_auction_introduce, "拍品说明" + i);
            d.findViewById(R.id.btn_upload).performClick();
            handBack(a, d);
        }
        a.findViewById(R.id.ll_company_image).performClick();
        Phone.choose(1);
        Phone.album(a, 2, 3);
        a.findViewById(R.id.btn_upload).performClick();
        TestUtil.waitFor(a::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The last broadcast the application recorded must carry the auction list action.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.zalrinex.firstart.auctionfragement.action", sent.get(sent.size() - 1).getAction());

        AuctionModel au = listed(place);
        // Twelve values are compared at once; the last two are the lot count and the organisation
        // image count.
        assertEquals(Arrays.asList(name, "2025.6.1-2025.6.2", "2025.5.28-2025.5.30", "预展厅", "书画专场", "书画", "拍卖简介",
                "拍卖行", "公司地址", "0755-3", 2, 2), Arrays.asList(au.auctionTitle, au.auctionTime, au.preViewTime, au.previewAddress,
                au.auctionContent, au.artType, au.introduce, au.organization, au.companyAddress, au.telphone,
                au.imageList.size(), au.companyImages.size()));
        assertEquals(Arrays.asList("拍品1", "30x30", "拍品说明1"),
                Arrays.asList(au.imageList.get(1).artName, au.imageList.get(1).artSize, au.imageList.get(1).artBrief));

        // edit: drop an organisation image and a lot, resize the other lot, move the auction dates
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AuctionUploadActivity.class).putExtra("id", au.auctionId);
        AuctionUploadActivity e = Robolectric.buildActivity(AuctionUploadActivity.class, edit).setup().get();
        Button upload = e.findViewById(R.id.btn_upload);
        TestUtil.waitFor(() -> upload.getText().toString().equals("确认修改"));
        assertEquals("2025.6.1-2025.6.2", Phone.text(e, R.id.et_auction_time));
        // Position 0 of the organisation grid opens the image removal screen for the first
        // organisation image.
        tap((GridView) e.findViewById(R.id.gv_acution_company), 0);
        ImageDelActivity del = open(e, ImageDelActivity.class);
        // Removing organisation image 0 leaves image 1, whose URL must be the only one left after
        // saving.
        del.findViewById(R.id.group_photo_del).performClick();
        handBack(e, del);
        GridView editLots = e.findViewById(R.id.gv_auction_art);
        // Lot 1 is deleted first, so lot 0 stays at position 0 for the resize that follows.
        tap(editLots, 1);
        AuctionDeleteActivity d = open(e, AuctionDeleteActivity.class);
        d.findViewById(R.id.iv_delete).performClick();
        handBack(e, d);
        tap(editLots, 0);
        d = open(e, AuctionDeleteActivity.class);
        // This confirms that position 0 still holds the first lot before its size is changed.
        assertEquals("拍品0", Phone.text(d, R.id.et_auction_title));
        type(d, R.id.et_auction_size, "50x50");
        d.findViewById(R.id.btn_upload).performClick();
        handBack(e, d);
        e.findViewById(R.id.et_auction_time).performClick();
        Phone.dialog(R.id.et_start_year, "2025", R.id.et_start_month, "7", R.id.et_start_day, "1",
                R.id.et_end_year, "2025", R.id.et_end_month, "7", R.id.et_end_day, "3");
        upload.performClick();
        TestUtil.waitFor(e::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        AuctionModel edited = listed(place);
        assertEquals("2025.7.1-2025.7.3", edited.auctionTime);
        // Matching URLs with the first fetch shows that the second organisation image was kept and
        // the first was dropped.
        assertEquals(Arrays.asList(au.companyImages.get(1).url), Arrays.asList(edited.companyImages.get(0).url));
        assertEquals(1, edited.companyImages.size());
        // The kept lot keeps its URL and title; only its size changes.
        assertEquals(Arrays.asList(au.imageList.get(0).url, "拍品0", "50x50"),
                Arrays.asList(edited.imageList.get(0).url, edited.imageList.get(0).artName, edited.imageList.get(0).artSize));
        assertEquals(1, edited.imageList.size());
    }

    /** The one auction the auction list shows for this city text. */
    private static AuctionModel listed(String place) {
        // The run-unique place text limits the result to this auction, so one page of seven is
        // enough.
        String r = TestUtil.post("getAuByCondition", "auAddress", place, "page", "1", "size", "7");
        List<AuctionModel> list = JsonUtil.parseAuctionList(JsonUtil.getJsonValueByKey(JsonUtil.getJsonValueByKey(r, "data"), "auList"));
        assertEquals(1, list.size());
        return list.get(0);
    }
}
