/*
 * Drives the about screen from the main screen against the running server. It seeds an old brief
 * in shared preferences, opens the about screen through tv_about, and waits until the server's
 * introduce text replaces the old brief both on screen and in the cache. A second open then checks
 * the brief, email and version texts. Tapping the service-clause row shows and then hides the
 * clause, and the arrow drawable changes with it.
 */
package com.zalrinex.firstart.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.activity.AboutActivity;
import com.zalrinex.firstart.activity.MainActivity;
import com.zalrinex.firstart.util.JsonUtil;
import com.zalrinex.firstart.util.SPUtil;

import oneart.ServerReady;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void refreshesTheCacheShowsItAndTogglesTheAgreement() {
        ServerReady.await();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Seeds a brief that the server's introduce text is expected to replace, so the first open
        // has something to refresh.
        SPUtil.put(main, Constant.SP_ABOUTUS_BRIEF, "旧简介");
        // The about data is read straight from the server, so the expected values come from the
        // live reply and not from fixed strings. data is itself a JSON string and is parsed again
        // for each field.
        String about = JsonUtil.getJsonValueByKey(TestUtil.post("queryAboutUs"), "data");
        String introduce = JsonUtil.getJsonValueByKey(about, "introduce");
        Screens.tap(main, R.id.tv_about);
        TextView stale = Screens.next(main, AboutActivity.class).findViewById(R.id.tv_app_brief);
        // The reply arrives asynchronously, so the test polls until the view shows the server's
        // text before it checks the cache.
        TestUtil.waitFor(() -> introduce.equals(stale.getText().toString()));
        assertEquals(introduce, SPUtil.get(main, Constant.SP_ABOUTUS_BRIEF, ""));

        // the cache now matches the server, so the reply changes nothing: the texts are the cached ones
        Screens.tap(main, R.id.tv_about);
        AboutActivity a = Screens.next(main, AboutActivity.class);
        TextView clause = a.findViewById(R.id.tv_protocal_detail);
        assertEquals(introduce, ((TextView) a.findViewById(R.id.tv_app_brief)).getText().toString());
        assertEquals("客服邮箱：" + JsonUtil.getJsonValueByKey(about, "email"),
                ((TextView) a.findViewById(R.id.tv_email)).getText().toString());
        assertEquals("版本号：V1.0", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());

        ImageView arrow = a.findViewById(R.id.iv_arrow_protocal);
        // The clause starts hidden, and each click on ll_use_protocal toggles it. The arrow's
        // source drawable follows: up while the clause is shown, down while it is hidden.
        assertEquals(View.GONE, clause.getVisibility());
        a.findViewById(R.id.ll_use_protocal).performClick();
        assertEquals(View.VISIBLE, clause.getVisibility());
        assertEquals(JsonUtil.getJsonValueByKey(about, "serviceClause"), clause.getText().toString());
        // Robolectric's drawable shadow records the resource id a drawable was created from, and
        // that id identifies the arrow image.
        assertEquals(R.drawable.red_arrow_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.ll_use_protocal).performClick();
        assertEquals(View.GONE, clause.getVisibility());
        assertEquals(R.drawable.red_arrow_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }
}
