package com.zalrinex.firstart.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalrinex.firstart.R;
import com.zalrinex.firstart.activity.chooseimage.AlbumActivity;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The device side of the upload tests: photos on its storage, and the screens a tap starts, answered as on a phone. */
public class Phone {
    /**
     * The position in this list is the photo's MediaStore id, as Images.query, Images.call, camera
     * and gallery all read it. It is static so that the provider instance Robolectric builds
     * shares it with these helpers.
     */
    private static final List<String> photos = new ArrayList<String>();
    private static IntentForResult request;

    /** MediaStore's images: one row (DATA) per photo; a uri ending in a number is that photo. */
    public static class Images extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            String last = uri.getLastPathSegment();
            for (int i = 0; i < photos.size(); i++) {
                // A last segment that is not all digits, such as the collection uri itself, lists
                // every photo. A numeric one gives only that index, and an index past the end
                // gives an empty cursor. More than ten digits throws NumberFormatException. The
                // projection, selection and order are ignored.
                if (!last.matches("\\d+") || Integer.parseInt(last) == i) {
                    c.addRow(new Object[]{photos.get(i)});
                }
            }
            return c;
        }

        /** MediaStore.scanFile (Android turns a camera's file:// output into a MediaStore uri this way): the file becomes a row. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The method name is ignored: every call appends a row. With 3 photos the first call
            // answers id 3 and the next answers id 4.
            photos.add(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photos.size() - 1));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Mounts a fresh .../storage/emulated/0 as external storage with n JPEG photos listed in MediaStore; returns their paths. */
    public static List<String> photos(int n) throws Exception {
        File root = new File(Files.createTempDirectory("phone").toFile(), "storage/emulated/0");
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Cleared first so that this call's photos take ids 0..n-1.
        photos.clear();
        for (int i = 0; i < n; i++) {
            File f = new File(root, "DCIM/p" + i + "_" + System.nanoTime() + ".jpg");
            // Colour components must be 0..255, so i = 7 (red 280) throws
            // IllegalArgumentException; n can be at most 7.
            jpeg(f, new Color(40 * i, 90, 200));
            photos.add(f.getAbsolutePath());
        }
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        // A copy: rows that Images.call adds later do not show up in it, and changes made to it do
        // not reach the provider.
        return new ArrayList<String>(photos);
    }

    /**
     * Writes a solid 64x48 JPEG, replacing any file already at f; camera relies on this to
     * overwrite a scanned row's file.
     */
    static void jpeg(File f, Color color) throws Exception {
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 48);
        ImageIO.write(img, "jpg", f);
    }

    /**
     * Arguments alternate Integer view id and String text. An odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    static void type(Activity a, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps item `which` of the latest list dialog (拍照 / 从图库选择). */
    static void choose(int which) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    /** Fills the latest dialog's fields and taps its OK button (btn_ok). */
    static void dialog(Object... idsAndTexts) {
        Dialog d = ShadowDialog.getLatestDialog();
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) d.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        d.findViewById(R.id.btn_ok).performClick();
    }

    /** Sets the latest date picker dialog to y.m.d (month from 1) and taps OK. */
    static void date(int y, int m, int d) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so m = 1 becomes 0.
        dialog.updateDate(y, m - 1, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button's listener arrives as a main-looper message, so the looper must be
        // idled before the date is handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(AdapterView<?> list, int position) {
        // No row view is passed, and the id is the position.
        list.performItemClick(null, position, position);
    }

    /** Builds the screen that `parent` just started for a result; it must be of class `type`. */
    static <T extends Activity> T open(Activity parent, Class<T> type) {
        // Kept so that handBack answers this same request; each handBack pairs with the latest
        // open.
        request = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /** Gives `parent` the result `child` finished with. */
    static void handBack(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** In the album the parent opened, ticks the photos at `rows` and confirms. */
    static void album(Activity parent, int... rows) {
        AlbumActivity album = open(parent, AlbumActivity.class);
        for (int r : rows) {
            tap((AdapterView<?>) album.findViewById(R.id.gv_album), r);
        }
        album.findViewById(R.id.btn_album_ok).performClick();
        handBack(parent, album);
    }

    /** The camera app: writes a photo to the MediaStore row it was given as output and returns OK. */
    static void camera(Activity parent) throws Exception {
        camera(parent, null);
    }

    /** As camera(parent); with `rebuilt`, the system rebuilds the page while the camera is open, and the new page gets the result. */
    static void camera(Activity parent, ActivityController<?> rebuilt) throws Exception {
        IntentForResult capture = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri's id indexes photos, so it must come from Images.call in the same test;
        // an unknown id throws IndexOutOfBoundsException.
        jpeg(new File(photos.get((int) ContentUris.parseId(out))), Color.ORANGE);
        if (rebuilt == null) {
            shadowOf(parent).receiveResult(capture.intent, Activity.RESULT_OK, null);
        } else {
            // The recreated page never started the capture, so receiveResult could not match its
            // intent. The original request code is handed over directly.
            shadowOf((Activity) rebuilt.recreate().get()).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        }
    }

    /** The system gallery picker: returns the content uri of photo `row`. */
    static void gallery(Activity parent, int row) {
        Intent pick = shadowOf(parent).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The uri's id is photo row, which Images.query resolves to that path.
        shadowOf(parent).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row)));
    }
}
