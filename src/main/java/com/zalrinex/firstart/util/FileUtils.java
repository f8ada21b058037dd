/*
 * Writes a bitmap as a JPEG under the external storage's FirstArt folder, and deletes a directory
 * tree depth-first.
 */
package com.zalrinex.firstart.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 把图片存到外部存储的 FirstArt 目录, 返回文件的绝对路径
     */
    public static String saveBitToSD(Bitmap bmp, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), "FirstArt");
        dir.mkdirs();
        File file = new File(dir, fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even if writing failed, since the IOException is only printed.
        return file.getAbsolutePath();
    }

    /**
     * 删除目录及其中的文件
     */
    public static boolean deleteDirectory(String dirPath) {
        File dir = new File(dirPath);
        // listFiles gives null when the path is not a readable directory, and then the loop is
        // skipped.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Recursing first empties each subfolder so that its own delete can succeed.
                    deleteDirectory(f.getAbsolutePath());
                } else {
                    f.delete();
                }
            }
        }
        // The result reflects only the removal of the top directory.
        return dir.delete();
    }
}
