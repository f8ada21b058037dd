/*
 * Builds MultipartRequest bodies and checks their wire format. Text parameters go out as UTF-8
 * text/plain parts, each file in a list gets its own part, and the body is framed by the boundary
 * named in the content type. parseNetworkResponse hands back the reply body as text.
 */
package com.zalrinex.firstart.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MultipartRequestTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(String name, String content) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    /**
     * Counts non-overlapping occurrences. The literal is quoted, and limit -1 keeps trailing empty
     * pieces, so "a--b--" split on "--" gives ["a","b",""], a count of 2.
     */
    private static int count(String s, String part) {
        return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void writesUtf8TextPartsAndRepeatedFileParts() throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("artName", "张三");
        params.put("opusName", "[\"山水\",\"花鸟\"]");
        List<File> works = Arrays.asList(file("w1.jpg", "WORK-ONE"), file("w2.jpg", "WORK-TWO"));

        // artPhoto is the single-file part and is given a null file; fileUp carries the two works.
        MultipartRequest req = new MultipartRequest("http://api.example/OneArt/updatePublishAndroid",
                null, null, "artPhoto", (File) null, "fileUp", works, params);
        String type = req.getBodyContentType();
        assertTrue(type.startsWith("multipart/form-data; boundary="));
        // The boundary is everything after the '=' of the content type.
        String boundary = type.substring(type.indexOf('=') + 1);
        String body = new String(req.getBody(), StandardCharsets.UTF_8);

        assertTrue(body.contains("name=\"artName\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n张三\r\n"));
        assertTrue(body.contains("\r\n\r\n[\"山水\",\"花鸟\"]\r\n"));
        assertEquals(2, count(body, "name=\"fileUp\"; filename="));
        assertTrue(body.contains("filename=\"w1.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nWORK-ONE\r\n--" + boundary));
        assertTrue(body.contains("WORK-TWO"));
        // A null single file writes no part, so its part name never appears.
        assertFalse(body.contains("artPhoto"));
        assertTrue(body.endsWith("--" + boundary + "--\r\n"));
        // 4 = two text parts plus two file parts, each opened by "--boundary\r\n"; the closing
        // line "--boundary--" does not match this pattern.
        assertEquals(4, count(body, "--" + boundary + "\r\n"));

        // Here the list goes in the single-part position under vividPhoto and gives one part per
        // file, while an empty fileUp list writes no part at all.
        MultipartRequest auction = new MultipartRequest("http://upload.example/OneArt/auRelease",
                null, null, "vividPhoto", works, "fileUp", Collections.<File>emptyList(), params);
        String auctionBody = new String(auction.getBody(), StandardCharsets.UTF_8);
        assertEquals(2, count(auctionBody, "name=\"vividPhoto\"; filename="));
        assertEquals(0, count(auctionBody, "name=\"fileUp\""));

        // A failure status inside the body still comes back unchanged as the result string.
        String reply = "{\"status\":500,\"message\":\"发布失败\"}";
        assertEquals(reply, req.parseNetworkResponse(
                new NetworkResponse(reply.getBytes(StandardCharsets.UTF_8))).result);
    }
}
