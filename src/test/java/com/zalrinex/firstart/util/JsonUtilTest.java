/*
 * Checks JsonUtil against a response shaped like the server's. getJsonValueByKey returns each
 * field as a string and gives "" for a missing key or non-JSON input. The parse*List methods fill
 * models, nested image arrays included, and toObjectList returns a list the caller may change.
 */
package com.zalrinex.firstart.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrinex.firstart.model.ArtistModel;
import com.zalrinex.firstart.model.AuctionModel;
import com.zalrinex.firstart.model.ExListModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    @Test
    public void readsEnvelopeAndListsWithNestedImages() {
        // The second artist has no image arrays, so the test can check that absent arrays come
        // back as empty lists rather than null.
        String response = "{\"status\":200,\"message\":\"成功\",\"data\":{\"artList\":["
                + "{\"artId\":11,\"artName\":\"张三\",\"telphone\":\"010\",\"userId\":7,"
                + "\"image\":[{\"url\":\"upload/a.jpg\",\"fileType\":\"jpg\"}],"
                + "\"imageList\":[{\"url\":\"upload/b.jpg\",\"opusName\":\"山水\"}]},"
                + "{\"artId\":12,\"artName\":\"李四\"}]}}";
        // The status comes back as text, so it must be parsed before comparing with 200.
        assertEquals(200, Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status")));
        assertEquals("成功", JsonUtil.getJsonValueByKey(response, "message"));
        assertEquals("", JsonUtil.getJsonValueByKey(response, "msg"));
        assertEquals("", JsonUtil.getJsonValueByKey("<html>", "status"));

        // The data field comes back as a JSON string and is queried again for artList, so nested
        // lookups take two calls.
        String data = JsonUtil.getJsonValueByKey(response, "data");
        List<ArtistModel> list = JsonUtil.parseArtistList(JsonUtil.getJsonValueByKey(data, "artList"));
        assertEquals(2, list.size());
        ArtistModel art = list.get(0);
        assertEquals(11, art.artId);
        assertEquals("010", art.telphone);
        assertEquals("upload/a.jpg", art.image.get(0).url);
        assertEquals("山水", art.imageList.get(0).opusName);
        assertTrue(list.get(1).image.isEmpty() && list.get(1).imageList.isEmpty());

        List<AuctionModel> auctions = JsonUtil.parseFocusAuctionList("[{\"auctionId\":41}]");
        assertTrue(auctions.get(0).companyImages.isEmpty() && auctions.get(0).imageList.isEmpty());
        // There is no gaList in data, so the lookup gives "" and parsing that gives an empty list.
        assertTrue(JsonUtil.parseGalleryList(JsonUtil.getJsonValueByKey(data, "gaList")).isEmpty());
    }

    @Test
    public void toObjectListIsMutable() {
        List<ExListModel> list = JsonUtil.toObjectList("[{\"exId\":3,\"exName\":\"春展\"}]", ExListModel.class);
        assertEquals("春展", list.get(0).exName);
        // clear and add must not throw, so the result is neither fixed-size nor read-only; the
        // list built from "" must allow clear as well.
        list.clear();
        list.add(new ExListModel());
        assertEquals(1, list.size());
        JsonUtil.toObjectList("", ExListModel.class).clear();
    }
}
