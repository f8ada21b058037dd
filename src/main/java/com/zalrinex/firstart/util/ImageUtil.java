/*
 * Decodes images in two passes, reading the bounds first and then the pixels with a power-of-two
 * sample size from sampleSize, and writes bitmaps to JPEG files.
 */
package com.zalrinex.firstart.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片解码与保存
 */
public class ImageUtil {

    /**
     * 读取 uri 指向的图片, 按 w*h 缩小采样; 读不到时返回 null
     */
    public static Bitmap getUriBitmap(Context ctx, Uri uri, int w, int h) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Bounds pass: fills outWidth and outHeight without allocating pixels.
            opts.inJustDecodeBounds = true;
            InputStream in = ctx.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            opts.inSampleSize = sampleSize(opts, w, h);
            opts.inJustDecodeBounds = false;
            in = ctx.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取本地图片, 缩小到约 480*800; 文件无效时返回 null
     */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = sampleSize(opts, 480, 800);
        opts.inJustDecodeBounds = false;
        // decodeFile returns null for a missing or undecodable file.
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * 把图片存为 JPEG 文件; bitmap 为 null 时不写
     */
    public static void Bitmap2File(Bitmap bmp, String path) {
        if (bmp == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the largest power of two that keeps both sides at or above w by h: 4000x3000 for
     * 480x800 gives 2, since at 4 the height of 750 is under 800.
     */
    private static int sampleSize(BitmapFactory.Options opts, int w, int h) {
        int size = 1;
        // If the bounds pass failed, outWidth is -1 and the loop never runs, leaving 1.
        while (opts.outWidth / (size * 2) >= w && opts.outHeight / (size * 2) >= h) {
            size *= 2;
        }
        return size;
    }
}
