package com.zalrinex.firstart.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;

import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.activity.chooseimage.AlbumActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    /** The device's images: three rows of MediaStore's DATA column. */
    public static class Images extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String name : new String[]{"a", "b", "c"}) {
                c.addRow(new Object[]{"/storage/emulated/0/DCIM/" + name + ".jpg"});
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void keepsTheGivenListAddsPicksUpToTheLimitAndReturnsAll() throws Exception {
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        Constant.PIC_NUMBER = 3;
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("dataList", new ArrayList<>(Arrays.asList("upload/old.jpg")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtras(bundle);
        AlbumActivity a = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        GridView gv = a.findViewById(R.id.gv_album);
        gv.performItemClick(null, 0, 0);
        gv.performItemClick(null, 1, 1);
        gv.performItemClick(null, 2, 2);
        assertEquals("最多只能选择3张图片", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_album_ok).performClick();

        ShadowActivity sa = shadowOf(a);
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        assertEquals(Arrays.asList("upload/old.jpg", "/storage/emulated/0/DCIM/a.jpg", "/storage/emulated/0/DCIM/b.jpg"),
                sa.getResultIntent().getExtras().getSerializable("dataList"));

        // the first pick passes no extras at all
        AlbumActivity first = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        first.findViewById(R.id.btn_album_ok).performClick();
        assertEquals(new ArrayList<String>(), shadowOf(first).getResultIntent().getExtras().getSerializable("dataList"));
    }
}
