package com.zalrinex.firstart;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrinex.firstart.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host (Robolectric) against the backend stand-in: publishes a sample artist
 * through the server's API (a fresh server holds no entries), launches MainActivity,
 * waits for its first requests, prints the texts on screen and saves target/app-main.png.
 * Not a test (no *Test name); run it with
 * mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The server must be up before any HTTP request below.
        oneart.ServerReady.await();
        // A fresh server holds no entries, so one artist is published for the list to show.
        TestUtil.publish(Constant.ID_ARTIST, "artRelease", "artPhoto fileUp", "artType", "国画", "artName", "示例艺术家",
                "brief", "启动器发布的示例资料", "opusName", "[\"示例作品\"]", "opusSize", "[\"50x50\"]",
                "opusPrice", "[\"1000\"]", "opusBrief", "[\"\"]");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View root = a.getWindow().getDecorView();
        try {
            // A timeout here is tolerated, so the texts and screenshot are still produced.
            TestUtil.waitFor(() -> {
                ListView lv = a.findViewById(R.id.lv_artist);
                // Header views count toward the adapter's count, so only a count above it means
                // rows arrived.
                return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount();
            });
        } catch (AssertionError e) {
            System.out.println("(no artist rows yet)");
        }
        for (int i = 0; i < 150; i++) { // frames pass (Glide starts on a pre-draw) and images arrive
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // An explicit measure and layout at the display size gives the root its width and height
        // before the bitmap is sized from them.
        layout(root);
        printTexts(root);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap)); // starts the images' fade-in, which the second draw completes
        // One second of main-looper time lets the fade-in that the first draw started run to its
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-main.png");
        png.getParentFile().mkdirs();
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void layout(View root) {
        int w = root.getResources().getDisplayMetrics().widthPixels;
        int h = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    private static void printTexts(View v) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) { // hidden or off screen
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
