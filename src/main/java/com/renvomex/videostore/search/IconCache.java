/*
 * Caches downloaded images as PNG files in an icon folder under the image loader's cache
 * directory, each named by the MD5 hex of its url. requestBitmap starts an asynchronous load
 * through ImageLoader and hands the result to saveBitmap, which writes it on a new thread;
 * loadBitmap and hasBitmap later find the file by the same hashed name. The writable and readable
 * flags are switched off by the clear tasks while they delete files. loadBitmap refreshes a file's
 * modification time, so OldFileFilter treats recently read icons as fresh.
 */
package com.renvomex.videostore.search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.SokuApp;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Image cache on external storage.
 */
public final class IconCache {

    private final long maxSize = 1048576;
    
    private static IconCache instance = null;

    private final String iconDirName = "icon";
    
    private final String noMediaName = ".nomedia";
    
    /**
     * Set once in the constructor; saveBitmap, loadBitmap and hasBitmap resolve file names
     * directly inside it.
     */
    File iconDir;

    /**
     * When false, saveBitmap returns without starting a thread; the clear tasks hold it false
     * while deleting.
     */
    boolean writable = true;
    
    boolean readable = true;

    /**
     * @return static IconCache instance.
     */
    public static IconCache getInstance() {
        if (instance == null) {
            instance = new IconCache();
        }
        return instance;
    }

    public IconCache() {
        iconDir = new File(com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(SokuApp.appContext, true), iconDirName);
        if (!isDirUsable(iconDir)) {
            iconDir.mkdir();
        }
        if (isDirUsable(iconDir)) {
            try {
                // The .nomedia marker tells Android's media scanner to skip this folder;
                // createNewFile returns false without an exception if it already exists.
                new File(iconDir, noMediaName).createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            iconDir.mkdir();
        }
    }

    public Bitmap requestBitmap(final String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().loadImage(imageUrl, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if (loadedImage != null) {
                        IconCache.this.saveBitmap(loadedImage, imageUrl);
                    }
                }
            });
        }
        // The bitmap arrives later through the listener, so the caller always gets null and must
        // use loadBitmap once saveBitmap has written the file.
        return null;
    }
    
    public void saveBitmap(final Bitmap bitmap, final String imageUrl) {
        // writable and the other conditions are checked once here, before the thread starts; the
        // worker only re-checks that iconDir exists.
        if (TextUtils.isEmpty(imageUrl) || bitmap == null || !isStorageMounted() || !isDirUsable(iconDir) || !writable) {
            return;
        }
        
        new Thread(new Runnable() {
            public void run() {
                try {
                    String fileName = toFileName(imageUrl);
                    // If the folder vanished between the check above and now, the worker recreates
                    // it but writes nothing for this call.
                    if (isDirUsable(iconDir)) {
                        File file = new File(iconDir, fileName);
                        file.createNewFile();
                        OutputStream os = new FileOutputStream(file);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                            os.flush();
                        } finally {
                            os.close();
                        }
                    } else {
                        iconDir.mkdir();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Load icon cache from external storage
     * @param url image url
     * @return the cached bitmap, or null if there is none
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        // Do nothing if storage is unmounted or url is empty
        if (TextUtils.isEmpty(url) || !isStorageMounted() || !isDirUsable(iconDir) || !readable) {
            return bitmap;
        }

        String fileName = toFileName(url);
        File path = null;
        if (fileName.length() > 0) {
            // fileName is empty only when md5Hex failed; path then stays null and null is
            // returned.
            path = new File(iconDir, "");
        }
        if (path != null) {
            File file = new File(path, fileName);
            if (file.exists()) {
                // Touching the file on each read resets its age, so icons that keep being read are
                // not treated as old by OldFileFilter.
                file.setLastModified(System.currentTimeMillis());
                try {
                    FileInputStream is = new FileInputStream(file);
                    try {
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
    
    /**
     * Reports only that a file with the hashed name exists; unlike loadBitmap, it leaves the
     * modification time alone and does not try to decode the file.
     */
    public boolean hasBitmap(String url) {
        // Do nothing if storage is unmounted or url is empty
        if (TextUtils.isEmpty(url) || !isStorageMounted() || !isDirUsable(iconDir) || !readable) {
            return false;
        }

        String fileName = toFileName(url);
        File path = null;
        if (fileName.length() > 0) {
            path = new File(iconDir, "");
        }
        if (path == null) {
            return false;
        }

        File file = new File(path, fileName);
        if (!file.exists()) {
            return false;
        }

        return true;
    }

    /**
     * Generate file name by image url
     * @param url image url
     * @return file name
     */
    private static String toFileName(String url) {
        // A successful digest always gives 32 lowercase hex characters, so any url maps to a
        // fixed-length file name; the StringBuilder copy does not change the text.
        String temp = md5Hex(url);
        return new StringBuilder(temp).toString();
    }
    
    /**
     * @param dir directory to check
     * @return true if dir is usable.
     */
    public static boolean isDirUsable(File dir) {

        if (dir == null || !dir.exists()) {
            return false;
        }

        return true;
    }
    
    /**
     * @return true if storage is mounted.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * @param target input string
     * @return MD5 string value of target, or an empty string on failure.
     */
    private static String md5Hex (String target) {
        MessageDigest md;
        String ret = "";
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(target.getBytes());
            byte[] b = md.digest();

            StringBuffer buf = new StringBuffer();
            for (int offset = 0; offset < b.length; offset++) {
                // Bytes are signed, so adding 256 maps -128..-1 to 128..255; e.g. byte -1 gives
                // 255 and prints as ff.
                int i = b[offset];
                if (i < 0)
                    i += 256;
                // Values below 16 print as one hex digit, so a leading zero keeps each byte at two
                // characters; e.g. 10 becomes 0a.
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            ret = buf.toString();
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Accepts files not modified within the last seven days.
     */
    final class OldFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return false;
            }
            // 604800000 ms is 7 x 24 x 3600 x 1000, which is seven days; because of Math.abs, a
            // timestamp more than seven days in the future is also accepted.
            if (Math.abs(System.currentTimeMillis() - pathname.lastModified()) > 604800000L) {
                return true;
            }
            return false;
        }
    }
}
