/*
 * Saves images to files. A Bitmap is compressed in memory to full-quality JPEG bytes and then
 * written into a given directory, or into a per-day folder on external storage when none is given.
 * The file path is returned, or "" on any failure.
 */
package com.zenvidex.proxyservice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageUtils {
    
    /**
     * 将Bitmap存储为图片
     *
     * @param bitmap 需要存储的图片
     * @param name   存储图片的名字
     * @return 文件路径
     */
    public static String saveBitmap(Context context, String name, Bitmap bitmap) {
        // The empty path makes saveBytesToFile use its default dated folder.
        return saveBitmapWithName(context, "", name, bitmap);
    }
    
    /**
     * 将Bitmap存储为图片
     *
     * @param bitmap   需要存储的图片
     * @param filePath 存储图片的路径
     * @param name     存储图片的名字
     * @return 文件路径
     */
    public static String saveBitmapWithName(Context context, String filePath, String name, Bitmap bitmap) {
        // The Bitmap is compressed before saveBytesToFile's try block is entered, so a null bitmap
        // throws here instead of returning "".
        return saveBytesToFile(context, filePath, name, bitmapToJpegBytes(bitmap));
    }
    
    /**
     * 将字节数组存储为指定路径和名字的文件
     *
     * @param filePath 存储图片的路径
     * @param name     存储图片的名字
     * @return 文件路径
     */
    public static String saveBytesToFile(Context context, String filePath, String name, byte[] imageBytes) {
        String fileName = "";// 图片文件路径
        String currentTime = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());// 当前时间
        // By default the folder is the external storage root, then BXT_SetPic, then a folder named
        // by the current date in yyyyMMdd form.
        String appDirPath = Environment.getExternalStorageDirectory() + "/" + "BXT_SetPic" + "/";// app路径
        File file;// 图片路径
        FileOutputStream out = null;// 写入图片到SD卡流
        try {
            if (null == filePath || filePath.trim().length() == 0) {
                filePath = appDirPath + currentTime + "/";
            }
            File appDirFile = new File(filePath);
            if (!appDirFile.exists()) {
                // The result of mkdirs is not checked. If the directory is still missing, opening
                // the stream throws and the method returns "".
                appDirFile.mkdirs();
            }
            // A null name becomes the file name "null".
            file = new File(filePath, "" + name);
            fileName = file.getPath();
            out = new FileOutputStream(new File(filePath, "" + name));
            out.write(imageBytes);
            out.close();// 关闭写入SD卡流
            // Clearing out after close stops the finally block from closing it a second time. The
            // finally block closes the stream only when an earlier step threw.
            out = null;
            return fileName;
        } catch (Exception e) {
            return "";
        } finally {
            try {
                if (out != null) {
                    out.close();// 关闭写入SD卡流
                    out = null;
                }
            } catch (IOException e) {
            }
        }
    }
    
    /**
     * 图片bitmap转换为jpg格式的byte[]
     *
     * @param bitmap 源图片
     * @return byte[]
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }
}
