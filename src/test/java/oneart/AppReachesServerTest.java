package oneart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.util.RequestQueueSingleton;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The setting (stubs/hosts and the trust store): the app's own Volley requests reach the stand-in over http and https. */
@RunWith(RobolectricTestRunner.class)
public class AppReachesServerTest {

    @BeforeClass
    public static void server() {
        ServerReady.await();
    }

    @Test
    public void volleyReachesTheServerAtTheCodesHttpAndHttpsUrls() {
        JsonObject ad = request("http://api.example/OneArt/queryAD", "fileType", "画廊");
        assertEquals("ad_gallery.png", ad.getAsJsonObject("data").get("imageURL").getAsString());
        JsonObject about = request(Constant.SERVER_URL + "queryAboutUs");
        assertEquals(200, about.get("status").getAsInt());
    }

    private static JsonObject request(String url, String... pairs) {
        String[] answer = new String[1];
        StringRequest request = new StringRequest(Request.Method.POST, url, s -> answer[0] = s, e -> answer[0] = "" + e) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                for (int i = 0; i < pairs.length; i += 2) {
                    params.put(pairs[i], pairs[i + 1]);
                }
                return params;
            }
        };
        RequestQueueSingleton.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(request);
        TestUtil.waitFor(() -> answer[0] != null);
        assertTrue(answer[0], answer[0].startsWith("{"));
        return JsonParser.parseString(answer[0]).getAsJsonObject();
    }
}
