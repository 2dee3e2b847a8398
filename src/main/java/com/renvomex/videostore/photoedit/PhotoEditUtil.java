/*
 * Saves, loads, scales and crops bitmaps for the photo editor, works out screen-based layout
 * bounds, and uploads photo, gif and video records through SokuApi. uploadGif and uploadVideo
 * queue gif and video uploads on one single-thread executor. There, UploadPhotoTask zips a
 * record's frame folder under gifCacheDir and UploadVideoTask sends its mp4 with a cover image.
 * Both report progress in a notification keyed by the record's hashCode, and park a failed upload
 * in failedUploads when its error yields a notification, until pollFailedUpload takes it back out.
 * cleanupStaleFiles runs on a second single-thread executor: it clears leftover files, then syncs
 * pending records with the blocking upload methods.
 */
package com.renvomex.videostore.photoedit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.player.util.GifFileUtil;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.FileUtils;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.ProgressMultipartEntity;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.VideoProductionUtils;
import com.renvomex.videostore.view.CustomAlertDialog;
import com.youku.analytics.utils.Tools;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class PhotoEditUtil {
    public static List<PhotoInfo> cachedPhotos;
    /**
     * Holds saved JPEG photos and the share images from saveShareImage; paths are built by plain
     * concatenation, so the trailing slash is needed.
     */
    public static String photoDir = Environment.getExternalStorageDirectory().getPath() + "/soku/photo/";
    /**
     * Each gif or video record has a sub-folder here named after its file name, holding its
     * frames, its show image and, for videos, name.mp4; timestamped .tmp archives are also written
     * here during gif uploads.
     */
    public static String gifCacheDir = Environment.getExternalStorageDirectory().getPath() + "/soku/gifcache/";
    /**
     * Lies under the cache directory returned by StorageUtils; loadGifMovie reads from it, and
     * cleanupStaleFiles deletes its .zip files and any entry older than three days.
     */
    public static String gifCacheBackupDir = StorageUtils.getCacheDirectory(SokuApp.getInstance(), true).getPath() + "/soku/gifcache/";
    /**
     * Pictures and clips downloaded from the server (GIFs of the photo wall, ten-second clips).
     */
    public static String saveDir = Environment.getExternalStorageDirectory().getPath() + "/soku/download/";
    /**
     * The photos the full-screen viewer pages through; the opening screen fills it.
     */
    public static List<PhotoInfo> photoInfos = new ArrayList<>();
    public static List<PhotoInfo> pendingPhotos;
    /**
     * The pages of the photo square loaded so far.
     */
    public static List<PhotoInfo> squarePhotoList;
    /**
     * Set lazily by submitUpload, uploadGifSync and uploadVideoSync; the upload tasks use it
     * without a null check, so they rely on submitUpload having run first.
     */
    private static NotificationManager notificationManager;
    /**
     * Upload copies whose error produced a notification wait here for pollFailedUpload; a
     * concurrent queue because the upload thread adds while callers on other threads search and
     * remove.
     */
    private static ConcurrentLinkedQueue<PhotoInfo> failedUploads = new ConcurrentLinkedQueue<>();
    /**
     * A single thread, so queued gif and video uploads run one at a time in the order they were
     * submitted.
     */
    private static final ExecutorService uploadExecutor = Executors.newFixedThreadPool(1);
    /**
     * Kept apart from uploadExecutor, so a cleanup sweep and its blocking uploads can run
     * alongside queued uploads.
     */
    private static final ExecutorService maintenanceExecutor = Executors.newFixedThreadPool(1);
    /**
     * Taken when the class is initialized; isStaleArchive compares .tmp names with it so that
     * archives created in this process are never swept.
     */
    private static final long sessionStartTime = System.currentTimeMillis();

    /**
     * Confirm action for createCallbackDialog, which calls onError after dismissing the dialog.
     */
    public interface UploadCallback {
        void onError();
    }

    /**
     * Uploads one gif record: it zips the record's frame folder, sends the archive with the
     * record's metadata, and turns progress, success and failure into notifications on the shared
     * manager.
     */
    private static class UploadPhotoTask implements Runnable {
        private PhotoInfo mPhotoInfo;

        public UploadPhotoTask(PhotoInfo info) {
            this.mPhotoInfo = info;
        }

        @Override
        public void run() {
            if (this.mPhotoInfo != null) {
                // The folder name is the file name with any ".gif" removed, so "abc.gif" is looked
                // up in gifCacheDir/abc.
                File gifDir = new File(PhotoEditUtil.gifCacheDir, this.mPhotoInfo.getFileName().replace(".gif", ""));
                File gifShowFile = new File(gifDir, this.mPhotoInfo.getGifShowImage());
                // The show image must exist as a regular file; otherwise the record fails at once
                // through notifyUploadError and no archive is built.
                if (gifShowFile.exists() && gifShowFile.isFile()) {
                    // the gif frames are packed into a temporary zip archive for the upload
                    File zipFile = new File(PhotoEditUtil.gifCacheDir, System.currentTimeMillis() + ".tmp");
                    ZipOutputStream zipOut = null;
                    FileInputStream in = null;
                    try {
                        File[] frames = gifDir.listFiles();
                        // Frames are sorted by GifFileUtil.FRAME_ORDER, and the archive entries
                        // and the frameNames list both follow that order.
                        Arrays.sort(frames, GifFileUtil.FRAME_ORDER);
                        StringBuilder frameNames = new StringBuilder();
                        zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
                        for (File frame : frames) {
                            // Each frame gets its own input stream, closed once its entry is
                            // written; if the loop breaks off, the finally block closes whichever
                            // stream was opened last.
                            ZipEntry entry = new ZipEntry(frame.getName());
                            in = new FileInputStream(frame);
                            zipOut.putNextEntry(entry);
                            byte[] buffer = new byte[8224];
                            while (true) {
                                int read = in.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                zipOut.write(buffer, 0, read);
                            }
                            in.close();
                            zipOut.closeEntry();
                            // A name is appended only after its entry is closed, so frameNames
                            // lists exactly the entries that were completed.
                            frameNames.append(frame.getName());
                            frameNames.append(",");
                        }
                        zipOut.finish();
                        zipOut.close();
                        // Trims the trailing comma: "f1.jpg,f2.jpg," becomes "f1.jpg,f2.jpg", and
                        // an empty folder leaves an empty string.
                        if (frameNames.length() > 0) {
                            frameNames.delete(frameNames.length() - 1, frameNames.length());
                        }
                        // Blocks this upload thread until the server answers, and any throwable
                        // lands in the catch below. The listener and the record are passed along
                        // so progress can be shown while the archive is sent.
                        String imageId = SokuApi.uploadPhotoWithProgress(zipFile, this.mPhotoInfo.getFileName(), this.mPhotoInfo.getVideoGroupType(), this.mPhotoInfo.getVideoGroupId(), this.mPhotoInfo.getVideoName(), this.mPhotoInfo.getVideoId(), this.mPhotoInfo.getVideoEpisodeCollected(), this.mPhotoInfo.getWidth(), this.mPhotoInfo.getHeight(), this.mPhotoInfo.getQuality(), this.mPhotoInfo.getTime(), this.mPhotoInfo.getStartTime(), this.mPhotoInfo.getEndTime(), this.mPhotoInfo.getEditContent(), this.mPhotoInfo.getIsEdit(), this.mPhotoInfo.getLimit(), this.mPhotoInfo.getIsShare(), frameNames.toString(), this.mPhotoInfo.getGifShowImage(), this.mPhotoInfo.getGifAnimationTime(), new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public final void onProgress(long percent) {
                                // The record builds the notification for this percentage; a null
                                // result removes the notification with the same id instead.
                                Notification notifyUploadProgress = UploadPhotoTask.this.mPhotoInfo.getNotifactionProgress(percent);
                                if (notifyUploadProgress != null) {
                                    // Using the record's hashCode as the id makes each progress
                                    // update replace the same notification rather than stack a new
                                    // one.
                                    PhotoEditUtil.notificationManager.notify(UploadPhotoTask.this.mPhotoInfo.hashCode(), notifyUploadProgress);
                                } else {
                                    PhotoEditUtil.notificationManager.cancel(UploadPhotoTask.this.mPhotoInfo.hashCode());
                                }
                            }
                        }, this.mPhotoInfo, this.mPhotoInfo.mPlatform, this.mPhotoInfo.mUID, this.mPhotoInfo.mNickname, this.mPhotoInfo.mAvatar, this.mPhotoInfo.mIntroduction, this.mPhotoInfo.mTagInfo, this.mPhotoInfo.mAnonymous, this.mPhotoInfo.mAddSource);
                        // The record builds the success notification from the returned image id; a
                        // null result shows nothing.
                        Notification notification = this.mPhotoInfo.notifyUploadSuccess(imageId);
                        if (notification != null) {
                            PhotoEditUtil.notificationManager.notify(this.mPhotoInfo.hashCode(), notification);
                        }
                        // After completion the copy drops its listener and notification
                        // references, on success and on an error that shows no notification alike.
                        this.mPhotoInfo.mUploadFileListener = null;
                        this.mPhotoInfo.mUploadGifNotification = null;
                    } catch (Throwable e) {
                        // If the record returns an error notification, the copy is parked in
                        // failedUploads so that pollFailedUpload can hand it back for another try;
                        // otherwise the progress notification is cleared.
                        Notification errorNotification = this.mPhotoInfo.notifyUploadError(e);
                        if (errorNotification != null) {
                            PhotoEditUtil.failedUploads.add(this.mPhotoInfo);
                            PhotoEditUtil.notificationManager.notify(this.mPhotoInfo.hashCode(), errorNotification);
                        } else {
                            PhotoEditUtil.notificationManager.cancel(this.mPhotoInfo.hashCode());
                            this.mPhotoInfo.mUploadFileListener = null;
                            this.mPhotoInfo.mUploadGifNotification = null;
                        }
                    } finally {
                        // Runs after success and failure alike: both streams are closed and the
                        // temporary archive is deleted, so only archives left by a process that
                        // stopped mid-upload remain for cleanupStaleFiles.
                        ListUtils.closeQuietly(in);
                        ListUtils.closeQuietly(zipOut);
                        zipFile.delete();
                    }
                } else {
                    this.mPhotoInfo.notifyUploadError(new RuntimeException("no gif file"));
                    this.mPhotoInfo.mUploadFileListener = null;
                    this.mPhotoInfo.mUploadGifNotification = null;
                }
            }
        }
    }

    /**
     * On the maintenance thread this removes .tmp archives left by earlier runs, shared images and old backup cache
     * entries. It then uploads records that still need syncing while Wi-Fi stays connected.
     */
    public static void cleanupStaleFiles() {
        // The whole sweep runs on maintenanceExecutor, so this call returns at once and repeated
        // calls queue behind one another.
        maintenanceExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                File nowGifCacheDir = new File(PhotoEditUtil.gifCacheDir);
                File[] staleArchives = nowGifCacheDir.listFiles(new FilenameFilter() {
                    @Override
                    public final boolean accept(File dir, String filename) {
                        // A .tmp archive is removed only when isStaleArchive dates it before this
                        // process started, which keeps any archive an upload is writing right now.
                        return filename != null && filename.endsWith(".tmp") && PhotoEditUtil.isStaleArchive(filename);
                    }
                });
                if (staleArchives != null && staleArchives.length > 0) {
                    for (File delFile : staleArchives) {
                        delFile.delete();
                    }
                }
                File nowPhotoDir = new File(PhotoEditUtil.photoDir);
                File[] shareImages = nowPhotoDir.listFiles(new FilenameFilter() {
                    @Override
                    public final boolean accept(File dir, String filename) {
                        // Share images written by saveShareImage end in "share.jpg" and are
                        // removed on the next sweep.
                        return filename != null && filename.endsWith("share.jpg");
                    }
                });
                if (shareImages != null && shareImages.length > 0) {
                    for (File file : shareImages) {
                        file.delete();
                    }
                }
                File nowGifCacheBackupDir = new File(PhotoEditUtil.gifCacheBackupDir);
                File[] backupZips = nowGifCacheBackupDir.listFiles(new FilenameFilter() {
                    @Override
                    public final boolean accept(File dir, String filename) {
                        return filename != null && filename.endsWith(".zip");
                    }
                });
                if (backupZips != null && backupZips.length > 0) {
                    for (File backupZip : backupZips) {
                        backupZip.delete();
                    }
                }
                // Every entry still in the backup folder after the .zip pass is aged by its
                // last-modified time: an entry four days old is deleted through
                // FileUtils.deleteFile, one a few hours old stays.
                File backupDirToAge = new File(PhotoEditUtil.gifCacheBackupDir);
                File[] files = backupDirToAge.listFiles();
                if (files != null && files.length > 0) {
                    long nowTime = System.currentTimeMillis();
                    // entries older than three days are removed
                    for (File backupEntry : files) {
                        if (nowTime - backupEntry.lastModified() >= 259200000L) {
                            FileUtils.deleteFile(backupEntry.getAbsolutePath());
                        }
                    }
                }
                // Each record needing sync is uploaded with the blocking methods, one after
                // another, on this maintenance thread.
                List<PhotoInfo> photos = PhotoEditHelper.getNeedSyncPhotos();
                for (PhotoInfo photo : photos) {
                    // Wi-Fi is checked before each record, and losing it ends the sweep; the
                    // remaining records wait for a later call.
                    if (!CommonUtil.isWifiConnected()) {
                        return;
                    }
                    // Type 1 records go up as gifs, type 3 as videos when name.mp4 exists in their
                    // folder, and any other type as a plain photo.
                    if (photo.getPhotoType() == 1) {
                        PhotoEditUtil.uploadGifSync(photo);
                    } else if (photo.getPhotoType() == 3) {
                        File gifDir = new File(PhotoEditUtil.gifCacheDir, photo.getFileName());
                        if (new File(gifDir, photo.getFileName() + ".mp4").exists()) {
                            PhotoEditUtil.uploadVideoSync(photo);
                        } else {
                            // no video file: upload it as a gif instead
                            photo.setPhotoType(1);
                            // The in-memory type has to be 1 before uploadGifSync, which ignores
                            // records of any other type.
                            PhotoEditHelper.updatePhotoType(photo.getFileName());
                            PhotoEditUtil.uploadGifSync(photo);
                        }
                    } else {
                        PhotoEditUtil.uploadPhotoSync(photo);
                    }
                }
            }
        });
    }

    /**
     * Rect.contains counts the left and top edges as inside but not the right and bottom edges, so
     * a point at x == right is outside.
     */
    public static boolean isPointInRect(Rect targetRect, int x, int y) {
        return targetRect.contains(x, y);
    }

    /**
     * The negative button dismisses the dialog and finishes disActivity; the positive button has
     * no listener and only closes the dialog.
     */
    public static AlertDialog createFinishDialog(Context ctx, String message, final Activity disActivity) {
        return new CustomAlertDialog.CustomAlertDialogBuilder(ctx).withMessage(message).withPositiveButton("取消", null).withNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                disActivity.finish();
            }
        }).create();
    }

    /**
     * Same two-button dialog, with the caller's listener on the negative button; the positive
     * button closes it without any callback.
     */
    public static AlertDialog createConfirmDialog(Context ctx, String message, DialogInterface.OnClickListener callback) {
        return new CustomAlertDialog.CustomAlertDialogBuilder(ctx).withMessage(message).withPositiveButton("取消", null).withNegativeButton("确定", callback).create();
    }

    /**
     * Confirming dismisses the dialog first and then calls callback.onError.
     */
    public static AlertDialog createCallbackDialog(Context ctx, String message, final UploadCallback callback) {
        return new CustomAlertDialog.CustomAlertDialogBuilder(ctx).withMessage(message).withPositiveButton("取消", null).withNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onError();
            }
        }).create();
    }

    /**
     * fileName is used here as the full path, unlike saveBitmap, which prefixes a folder; the
     * quality is 88.
     */
    public static void saveJpeg(Bitmap bitmap, String fileName) {
        saveBitmapWithQuality(bitmap, fileName, 88);
    }

    /**
     * Names ending in ".jpg" are written under photoDir at quality 90. Any other name goes under
     * gifCacheDir at quality 88 through saveBitmapWithQuality, so "clip/frame1.png" becomes
     * gifCacheDir/clip/frame1.png and is still JPEG-encoded.
     */
    public static void saveBitmap(Bitmap bitmap, String fileName) {
        if (fileName.endsWith(".jpg")) {
            String path = photoDir + fileName;
            // A null or recycled bitmap writes nothing and creates no file.
            if (bitmap != null && !bitmap.isRecycled()) {
                try {
                    File file = new File(path);
                    // Parent folders are created first, so nested names such as "a/b.jpg" can be
                    // written.
                    ensureDirectory(file.getParent());
                    file.createNewFile();
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            return;
        }
        saveBitmapWithQuality(bitmap, gifCacheDir + fileName, 88);
    }

    /**
     * Same write as the jpg branch of saveBitmap, at the given quality; IO errors are swallowed,
     * so the caller cannot tell whether the file was written.
     */
    public static void saveBitmapWithQuality(Bitmap bitmap, String path, int quality) {
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                File file = new File(path);
                ensureDirectory(file.getParent());
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                out.flush();
                out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns null for a missing file; otherwise returns a bitmap downsampled by
     * decodeSampledBitmap.
     */
    public static Bitmap loadBitmap(String filePath) {
        File f = new File(filePath);
        if (!f.exists()) {
            return null;
        }
        return decodeSampledBitmap(f);
    }

    public static Bitmap loadBitmapByName(String fileName) {
        String filePath = photoDir + fileName;
        return loadBitmap(filePath);
    }

    public static String getFileUrl(String uri) {
        return "file://" + photoDir + uri;
    }

    /**
     * Decodes the file twice: a bounds-only pass reads the size, then the real decode uses a
     * power-of-two sample size.
     */
    public static Bitmap decodeSampledBitmap(File f) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            FileInputStream boundsIn = new FileInputStream(f);
            BitmapFactory.decodeStream(boundsIn, null, opts);
            ListUtils.closeQuietly(boundsIn);
            int srcWidth = opts.outWidth;
            int srcHeight = opts.outHeight;
            int sampleSize = 1;
            // Halves both sides while both are still at least 480. A 2000x1500 image goes to
            // 1000x750 (2), then 500x375 (4), and 375 ends the loop, so the sample size is 4. A
            // 1280x720 image gets 2, and an image with either side under 480 gets 1.
            while (srcWidth >= 480 && srcHeight >= 480) {
                srcWidth /= 2;
                srcHeight /= 2;
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            opts.inJustDecodeBounds = false;
            FileInputStream in = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            ListUtils.closeQuietly(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            DebugLog.logError("dingding", "e.printStackTrace()==");
        }
        return bitmap;
    }

    // re-encodes as JPEG, lowering the quality until the data is at most 50 KB
    private static Bitmap compressToLimit(Bitmap bitmap) {
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The test uses whole kilobytes: 51199 bytes (49 KB) passes, 51200 to 52223 bytes (50 KB)
        // also pass, and 52224 bytes (51 KB) steps the quality from 100 to 90, then 80, and so on
        // until the data fits.
        while (baos.toByteArray().length / 1024 > 50) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The result is decoded from the compressed bytes, so it carries the JPEG loss; the input
        // bitmap is left as it was.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap compressed = BitmapFactory.decodeStream(isBm, null, null);
        return compressed;
    }

    /**
     * The day of a photo, as its group header in the dated grid shows it.
     */
    public static String formatDate(long time) {
        // A new formatter is created on each call, so no formatter instance is shared between
        // threads; it uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * The base name (without extension) of a file made at that time.
     */
    public static String getFileNameByTime(long time) {
        // Includes milliseconds, so two calls within the same millisecond return the same name.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date(time));
    }

    /**
     * Decodes an image file and scales it to the given width; null when the file is missing.
     */
    public static Bitmap decodeScaledBitmap(String path, int width) {
        // decodeFile returns null for a missing or unreadable file, and that ends the method.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        Bitmap scaled = scaleToWidthPx(bitmap, width);
        // createBitmap can return the source itself when the scale changes nothing, and that
        // object must stay alive; only a separate original is recycled.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * mkdirs also creates missing parent folders; its result is not checked, so a failure shows up
     * only when the file is opened.
     */
    public static void ensureDirectory(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static Bitmap scaleDownToWidth(Bitmap bitmap) {
        // Only images wider than 600 px are shrunk, and then also compressed by scaleToWidth;
        // narrower ones come back as the same object, without compression.
        return ((float) bitmap.getWidth()) > 600.0f ? scaleToWidth(bitmap, 600.0) : bitmap;
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, double targetWidth) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // One factor on both axes keeps the aspect ratio: a 1200x800 image at width 600 gets r =
        // 0.5 and becomes 600x400 before the 50 KB compression.
        float r = (float) targetWidth / width;
        matrix.postScale(r, r);
        return compressToLimit(Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true));
    }

    public static Bitmap centerCropThumb(Bitmap bitmap) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The shorter side is scaled to 200 px: a 400x300 image gets 200/300 and becomes about
        // 267x200.
        float scale = width >= height ? 200.0f / height : 200.0f / width;
        matrix.postScale(scale, scale);
        Bitmap thumb = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
        if (thumb != null) {
            int newWidth = thumb.getWidth();
            int newHeight = thumb.getHeight();
            // The crop square takes the shorter side; for 267x200 that is 200, with cropLeft 33
            // and cropTop 0, which cuts out the centre.
            int newSize = newWidth > newHeight ? newHeight : newWidth;
            // RGB_565 has no alpha channel, so transparent areas of the source come out black.
            Bitmap squreBitmap = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(squreBitmap);
            if (newWidth > newHeight) {
                int cropTop = (newHeight - newSize) / 2;
                int cropLeft = (newWidth - newSize) / 2;
                Rect src = new Rect(cropLeft, cropTop, cropLeft + newSize, newSize + cropTop);
                Rect dest = new Rect(0, 0, newSize, newSize);
                canvas.drawBitmap(thumb, src, dest, null);
            } else {
                int cropTop = (newHeight - newSize) / 2;
                int cropLeft = (newWidth - newSize) / 2;
                Rect src = new Rect(cropLeft, cropTop, newSize + cropLeft, cropTop + newSize);
                Rect dest = new Rect(0, 0, newSize, newSize);
                canvas.drawBitmap(thumb, src, dest, null);
            }
            canvas.save(31);
            canvas.restore();
            thumb = squreBitmap;
        }
        // The square then goes through compressToLimit, which re-decodes it from JPEG bytes.
        return compressToLimit(thumb);
    }

    private static String toMd5Hex(String sb) {
        return "" + computeMd5(sb);
    }

    /**
     * Hashes text in the platform default encoding and writes each byte as two lowercase hex
     * digits, adding a leading zero when needed (0x0a becomes "0a"). The result is 32 characters,
     * or "" when MD5 is unavailable.
     */
    private static String computeMd5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            byte[] hash = digest.digest();
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                int b = hash[i] & 255;
                String s;
                for (s = Integer.toHexString(b); s.length() < 2; s = "0" + s) {
                }
                hex.append(s);
            }
            String md5Hex = hex.toString();
            return md5Hex;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Scales both axes by width / source width: 800x600 at width 400 gives 400x300.
     */
    public static Bitmap scaleToWidthPx(Bitmap bitmap, int width) {
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scale = (float) width / sourceWidth;
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
    }

    /**
     * The two axes are scaled separately, so the aspect ratio can change; a bitmap that already
     * has the requested size is returned as the same object.
     */
    public static Bitmap scaleToSize(Bitmap bitmap, int width, int height) {
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        if (width != sourceWidth || height != sourceHeight) {
            Matrix matrix = new Matrix();
            float scaleX = (float) width / sourceWidth;
            float scaleY = (float) height / sourceHeight;
            matrix.postScale(scaleX, scaleY);
            return Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
        }
        return bitmap;
    }

    /**
     * Like scaleToWidthPx but driven by height: 800x600 at height 300 gives 400x300.
     */
    public static Bitmap scaleToHeight(Bitmap bitmap, int height) {
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scale = (float) height / sourceHeight;
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
    }

    /**
     * Scales to 90% of the requested height: a 1000 px high image asked for 500 gets a factor of
     * 0.45 and ends up 450 px high.
     */
    public static Bitmap scaleHeightShrink(Bitmap bitmap, int height) {
        if (bitmap == null) {
            return null;
        }
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scale = (float) height / sourceHeight;
        matrix.postScale(scale * 0.9f, scale * 0.9f);
        return Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
    }

    public static Bitmap fitBitmap(Bitmap bitmap, int widthLimit, int heightLimit) {
        if (bitmap == null) {
            return null;
        }
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        // Portrait images are fitted to about 95% of heightLimit. Square images are fitted to 90%
        // of heightLimit when widthLimit is at least heightLimit, and all others to 90% of
        // widthLimit. For example, 800x1200 with heightLimit 1600 gets 1600/1200 × 0.95 ≈ 1.27,
        // giving about 1013x1520.
        float scale = sourceHeight > sourceWidth ? (float) ((float) heightLimit / sourceHeight * 0.949999988079071) : sourceHeight == sourceWidth && widthLimit >= heightLimit ? (float) ((float) heightLimit / sourceHeight * 0.8999999761581421) : (float) widthLimit / sourceWidth * 0.9f;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
    }

    /**
     * Scales to the given height, then cuts a centred box as wide as that height and 80% as tall.
     * For example, 1600x900 at height 450 becomes 800x450, and the crop is 450x360 starting at x
     * 175, y 45. The scaled width must be at least the height.
     */
    public static Bitmap cropSquare(Bitmap bitmap, int height) {
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scale = (float) height / sourceHeight;
        matrix.postScale(scale, scale);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
        Bitmap cropBitmap = Bitmap.createBitmap(resizedBitmap, (resizedBitmap.getWidth() - resizedBitmap.getHeight()) / 2, (resizedBitmap.getHeight() - ((int) (resizedBitmap.getHeight() * 0.8f))) / 2, resizedBitmap.getHeight(), (int) (resizedBitmap.getHeight() * 0.8f), (Matrix) null, true);
        if (cropBitmap != resizedBitmap) {
            ListUtils.recycleBitmap(resizedBitmap);
        }
        return cropBitmap;
    }

    public static Bitmap cropCenter(Bitmap bitmap, int width, int height) {
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scale = (float) height / sourceHeight;
        Bitmap resizedBitmap;
        // The height-based scale is kept only when it makes the image wider than width; otherwise
        // the image is scaled to width, so the result always covers the requested width. For
        // example, 1000x1000 into 800x600 gets 0.6, which gives only 600, so 0.8 is used and the
        // result is 800x800.
        if (sourceWidth * scale > width) {
            matrix.postScale(scale, scale);
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
        } else {
            float fillScale = (float) width / sourceWidth;
            matrix.postScale(fillScale, fillScale);
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
        }
        // Cuts a centred box that is width wide and 80% of height tall: in the 800x800 example, an
        // 800x480 box starting at y 160.
        Bitmap cropBitmap = Bitmap.createBitmap(resizedBitmap, (resizedBitmap.getWidth() - width) / 2, (resizedBitmap.getHeight() - ((int) (height * 0.8f))) / 2, width, (int) (height * 0.8f), (Matrix) null, true);
        // The intermediate bitmap is recycled unless createBitmap returned that same object.
        if (cropBitmap != resizedBitmap) {
            ListUtils.recycleBitmap(resizedBitmap);
        }
        return cropBitmap;
    }

    /**
     * Returns a new RGB_565 bitmap the size of the background, with the top bitmap centred on it;
     * neither input is changed. A 100x100 top on a 300x200 background is drawn at (100, 50).
     */
    public static Bitmap overlayBitmap(Bitmap bgBitmap, Bitmap topBitmap) {
        if (bgBitmap == null || topBitmap == null) {
            return null;
        }
        int bgWidth = bgBitmap.getWidth();
        int bgHeight = bgBitmap.getHeight();
        int topWidth = topBitmap.getWidth();
        int topHeight = topBitmap.getHeight();
        Bitmap bgMode = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bgMode);
        canvas.drawBitmap(bgBitmap, 0.0f, 0.0f, null);
        canvas.drawBitmap(topBitmap, (bgWidth - topWidth) / 2, (bgHeight - topHeight) / 2, null);
        canvas.save(31);
        canvas.restore();
        return bgMode;
    }

    /**
     * The file name is the current millisecond plus "share.jpg", the suffix cleanupStaleFiles
     * deletes on its next sweep; the File is returned even when writing failed.
     */
    public static File saveShareImage(Bitmap bitmap) {
        long time = System.currentTimeMillis();
        File photoFile = new File(photoDir + time + "share.jpg");
        ensureDirectory(photoDir);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(photoFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photoFile;
    }

    /**
     * Classifies by width / height: above 1.4 up to 2.0 gives 0 (1920x1080, 1.78), above 2.0 gives
     * 1 (2560x1080, 2.37), and anything else, including exactly 1.4 and all portrait images, gives
     * 2.
     */
    public static int getAspectType(Bitmap bitmap) {
        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        if (ratio > 1.4d && ratio <= 2.0f) {
            return 0;
        }
        if (ratio > 2.0f) {
            return 1;
        }
        return 2;
    }

    /**
     * Integer 16:9 height for the screen width minus 40 dp: a 1080 px screen at 3x density gives
     * (1080 - 120) / 16 * 9 = 540.
     */
    private static int getVideoHeight() {
        return ((CommonUtil.getScreenWidth(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 40.0f)) / 16) * 9;
    }

    /**
     * The same width divided by 2.35 and truncated: 960 / 2.35 gives 408.
     */
    private static int getThumbHeight() {
        return (int) ((CommonUtil.getScreenWidth(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 40.0f)) / 2.35d);
    }

    /**
     * The base is half the screen height left after 304 dp (vertical) or 222 dp and the caption,
     * minus half the 16:9 height. For a 1920 px screen at 3x, vertical, caption 0: (1920 - 912) /
     * 2 = 504, and 504 - 270 gives 234.
     */
    public static int getLeftOffset(boolean isVertical, int caption) {
        if (isVertical) {
            return ((((CommonUtil.getScreenHeight(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 304.0f)) - caption) / 2) - (getVideoHeight() / 2)) + 0;
        }
        return ((((CommonUtil.getScreenHeight(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 222.0f)) - caption) / 2) - (getVideoHeight() / 2)) + 0;
    }

    /**
     * Mirror of getLeftOffset that adds the half height: 504 + 270 = 774 in the same example, so
     * the two values bound a 540 px band.
     */
    public static int getRightOffset(boolean isVertical, int caption) {
        if (isVertical) {
            return ((((CommonUtil.getScreenHeight(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 304.0f)) - caption) / 2) + (getVideoHeight() / 2)) - 0;
        }
        return ((((CommonUtil.getScreenHeight(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 222.0f)) - caption) / 2) + (getVideoHeight() / 2)) - 0;
    }

    /**
     * 20 dp in pixels, which is 60 px at 3x density.
     */
    public static int getEdgeMargin() {
        return (int) CommonUtil.dpToPx(SokuApp.appContext, 20.0f);
    }

    /**
     * Screen width minus 20 dp: 1080 - 60 = 1020 at 3x.
     */
    public static int getFullContentWidth() {
        return (CommonUtil.getScreenWidth(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 20.0f)) - 0;
    }

    /**
     * Like getLeftOffset but with the 2.35 height: 504 - 204 = 300 in the same example.
     */
    public static int getCenterLeft(boolean isVertical, int caption) {
        if (isVertical) {
            return ((((CommonUtil.getScreenHeight(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 304.0f)) - caption) / 2) - (getThumbHeight() / 2)) + 0;
        }
        return ((((CommonUtil.getScreenHeight(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 222.0f)) - caption) / 2) - (getThumbHeight() / 2)) + 0;
    }

    /**
     * Adds half the 2.35 height instead: 504 + 204 = 708 in the same example.
     */
    public static int getCenterRight(boolean isVertical, int caption) {
        if (isVertical) {
            return ((((CommonUtil.getScreenHeight(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 304.0f)) - caption) / 2) + (getThumbHeight() / 2)) - 0;
        }
        return ((((CommonUtil.getScreenHeight(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 222.0f)) - caption) / 2) + (getThumbHeight() / 2)) - 0;
    }

    public static int getGutter() {
        return (int) CommonUtil.dpToPx(SokuApp.appContext, 20.0f);
    }

    public static int getContentWidth() {
        return (CommonUtil.getScreenWidth(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 20.0f)) - 0;
    }

    /**
     * Aspect types 0 and 2 share the 16:9 height and type 1 uses the 2.35 height. Any other value
     * gives 0, which makes the inset and offset methods below fall back to their base values.
     */
    private static int getCellHeight(int aspect) {
        switch (aspect) {
            case 0:
                return ((CommonUtil.getScreenWidth(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 40.0f)) / 16) * 9;
            case 1:
                return (int) ((CommonUtil.getScreenWidth(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 40.0f)) / 2.35d);
            case 2:
                return ((CommonUtil.getScreenWidth(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 40.0f)) / 16) * 9;
            default:
                return 0;
        }
    }

    /**
     * Centres a span of getCellHeight(aspect) in the screen width: a 1080 px screen and a 540 px
     * cell give 270, and getRightInset gives 810.
     */
    public static int getLeftInset(int aspect) {
        int screenWidth = (int) CommonUtil.getScreenWidth(SokuApp.appContext);
        return (screenWidth - getCellHeight(aspect)) / 2;
    }

    public static int getRightInset(int aspect) {
        int screenWidth = (int) CommonUtil.getScreenWidth(SokuApp.appContext);
        int cellHeight = getCellHeight(aspect);
        return (screenWidth + cellHeight) / 2;
    }

    /**
     * Starts from the getBaseTop value and subtracts half the cell height for the aspect type;
     * getBottomOffset adds that half instead.
     */
    public static int getTopOffset(int aspect, boolean isVertical, int caption) {
        if (isVertical) {
            return ((((CommonUtil.getScreenHeight(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 304.0f)) - caption) / 2) - (getCellHeight(aspect) / 2)) + 0;
        }
        return ((((CommonUtil.getScreenHeight(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 222.0f)) - caption) / 2) - (getCellHeight(aspect) / 2)) + 0;
    }

    public static int getBottomOffset(int aspect, boolean isVertical, int caption) {
        if (isVertical) {
            return ((((CommonUtil.getScreenHeight(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 304.0f)) - caption) / 2) + (getCellHeight(aspect) / 2)) - 0;
        }
        return ((((CommonUtil.getScreenHeight(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 222.0f)) - caption) / 2) + (getCellHeight(aspect) / 2)) - 0;
    }

    /**
     * The centre line of the height left after 304 dp or 222 dp and the caption; the offset
     * methods above measure from it.
     */
    public static int getBaseTop(boolean isVertical, int caption) {
        if (isVertical) {
            return 0 + ((CommonUtil.getScreenHeight(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 304.0f)) - caption) / 2;
        }
        return 0 + ((CommonUtil.getScreenHeight(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 222.0f)) - caption) / 2;
    }

    /**
     * Returns false when isUpload is 0, or when it is 1 and the server URL is empty; every other
     * state, including other isUpload values, returns true.
     */
    public static boolean needsUpload(PhotoInfo info) {
        if (info.getIsUpload() == 0 || (TextUtils.isEmpty(info.getServerUrl()) && info.getIsUpload() == 1)) {
            return false;
        }
        return true;
    }

    /**
     * Reads the record from the database and goes on only for gif and video records.
     */
    public static void publishPhoto(String fileName) {
        PhotoInfo photoInfo = PhotoEditHelper.getPhotoByFileName(fileName);
        if (photoInfo == null || photoInfo.getPhotoType() != 3) {
            new RuntimeException("publishPhoto: not video");
            // A gif record goes on to the gif upload below; nothing else can be published.
            if (photoInfo == null || photoInfo.getPhotoType() != 1) {
                return;
            }
        }
        // The video sits at gifCacheDir/name/name.mp4, the same path that getGifVideoPath builds.
        File videoFile = new File(new File(gifCacheDir, fileName), fileName + ".mp4");
        DebugLog.logError("dingdong", "imageId==" + fileName + "video.exists()==" + videoFile.exists());
        if (videoFile.exists()) {
            // The callback is handed to the queued upload as its listener; on success it stores
            // the returned id and URL through PhotoEditHelper.updateServerUrl.
            uploadVideo(photoInfo, new SokuApi.UploadCallback() {
                @Override
                public final void onSuccess(String imageId, String imageUrl) {
                    DebugLog.logError("dingdong", "uploadSuccess=iamgeId=" + imageId);
                    PhotoEditHelper.updateServerUrl(imageId, imageUrl);
                }

                @Override
                public final void onFailure() {
                    DebugLog.logError("dingdong", "uploadError==");
                }
            });
        } else if (!VideoProductionUtils.isReady()) {
            photoInfo.setPhotoType(1);
            PhotoEditHelper.updatePhotoType(fileName);
            uploadGif(photoInfo, new SokuApi.UploadCallback() {
                @Override
                public final void onSuccess(String imageId, String imageUrl) {
                    PhotoEditHelper.updateServerUrl(imageId, imageUrl);
                }

                @Override
                public final void onFailure() {
                }
            });
        }
    }

    /**
     * Creates the notification manager on first use, then queues a video task for type 3 records
     * and a gif task for every other type.
     */
    private static void submitUpload(PhotoInfo info) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) SokuApp.getInstance().getSystemService("notification");
        }
        if (info.getPhotoType() == 3) {
            uploadExecutor.execute(new UploadVideoTask(info));
            return;
        }
        uploadExecutor.execute(new UploadPhotoTask(info));
    }

    /**
     * Rejects null and non-gif records, calling onFailure when a callback is given. The queued
     * task gets info.clone(), and the callback and a zero progress are set on that clone, not on
     * info.
     */
    public static void uploadGif(PhotoInfo info, SokuApi.UploadCallback callback) {
        if (info == null || info.getPhotoType() != 1) {
            if (callback != null) {
                new RuntimeException("must gif");
                callback.onFailure();
            }
            return;
        }
        PhotoInfo uploadCopy = (PhotoInfo) info.clone();
        uploadCopy.mUploadFileListener = callback;
        uploadCopy.mUploadProgress = 0;
        submitUpload(uploadCopy);
    }

    /**
     * Finds the first parked upload with this file name and removes it from the queue, or returns
     * null when nothing matches. After a failed upload of "a.gif", pollFailedUpload("a.gif")
     * returns that copy once and null after that.
     */
    public static PhotoInfo pollFailedUpload(String fileName) {
        PhotoInfo photoInfo;
        Iterator<PhotoInfo> it = failedUploads.iterator();
        while (true) {
            if (!it.hasNext()) {
                photoInfo = null;
                break;
            }
            photoInfo = it.next();
            if (TextUtils.equals(fileName, photoInfo.getFileName())) {
                break;
            }
        }
        failedUploads.remove(photoInfo);
        return photoInfo;
    }

    /**
     * A non-gif record whose file exists under photoDir is handed to SokuApi.uploadPhotoAsync with
     * the callback; a missing file or a gif record calls onFailure when a callback is given.
     */
    public static void uploadPhoto(PhotoInfo info, SokuApi.UploadCallback callback) {
        if (info != null && info.getPhotoType() != 1) {
            File photoFile = new File(photoDir, info.getFileName());
            if (photoFile.exists() && photoFile.isFile()) {
                SokuApi.uploadPhotoAsync(photoFile, info.getPhotoType(), info.getFileName(), info.getVideoGroupType(), info.getVideoGroupId(), info.getVideoName(), info.getVideoId(), info.getVideoEpisodeCollected(), info.getWidth(), info.getHeight(), info.getQuality(), info.getTime(), info.getStartTime(), info.getEndTime(), info.getEditContent(), info.getIsEdit(), info.getLimit(), info.getIsShare(), callback, info.mPlatform, info.mUID, info.mNickname, info.mAvatar, info.mIntroduction, info.mTagInfo, info.mAnonymous, info.mAddSource);
                return;
            } else if (callback != null) {
                new RuntimeException("file not found");
                callback.onFailure();
                return;
            } else {
                return;
            }
        }
        if (callback != null) {
            new RuntimeException("can't gif");
            callback.onFailure();
        }
    }

    /**
     * Blocking upload used by the sweep: it needs a non-gif record with its file under photoDir,
     * stores a non-empty returned id as the server URL, and ignores every failure so the sweep
     * moves on to the next record.
     */
    static void uploadPhotoSync(PhotoInfo info) {
        if (info != null && info.getPhotoType() != 1) {
            File photoFile = new File(photoDir, info.getFileName());
            if (photoFile.exists() && photoFile.isFile()) {
                try {
                    String imageId = SokuApi.uploadPhoto(photoFile, info.getPhotoType(), info.getFileName(), info.getVideoGroupType(), info.getVideoGroupId(), info.getVideoName(), info.getVideoId(), info.getVideoEpisodeCollected(), info.getWidth(), info.getHeight(), info.getQuality(), info.getTime(), info.getStartTime(), info.getEndTime(), info.getEditContent(), info.getIsEdit(), info.getLimit(), info.getIsShare(), info.mPlatform, info.mUID, info.mNickname, info.mAvatar, info.mIntroduction, info.mTagInfo, info.mAnonymous, info.mAddSource);
                    if (!TextUtils.isEmpty(imageId)) {
                        PhotoEditHelper.updateServerUrl(info.getFileName(), imageId);
                    }
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Blocking counterpart of UploadPhotoTask used by the sweep: it clears any notification for
     * the record, zips the frame folder the same way without reporting progress, and stores a
     * non-empty id through updateServerUrl. Here the frame folder is the file name exactly as
     * stored.
     */
    static void uploadGifSync(PhotoInfo info) {
        if (info != null && info.getPhotoType() == 1) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) SokuApp.getInstance().getSystemService("notification");
            }
            notificationManager.cancel(info.hashCode());
            File gifDir = new File(gifCacheDir, info.getFileName());
            File gifShowFile = new File(gifDir, info.getGifShowImage());
            // Without the show image nothing is uploaded and no error is reported. The archive is
            // named by the current millisecond, so isStaleArchive can tell it apart from archives
            // of earlier runs.
            if (gifShowFile.exists() && gifShowFile.isFile()) {
                // the gif frames are packed into a temporary zip archive for the upload
                File zipFile = new File(gifCacheDir, System.currentTimeMillis() + ".tmp");
                ZipOutputStream zipOut = null;
                FileInputStream in = null;
                try {
                    StringBuilder frameNames = new StringBuilder();
                    zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
                    File[] frames = gifDir.listFiles();
                    Arrays.sort(frames, GifFileUtil.FRAME_ORDER);
                    for (File frame : frames) {
                        ZipEntry entry = new ZipEntry(frame.getName());
                        in = new FileInputStream(frame);
                        zipOut.putNextEntry(entry);
                        byte[] buffer = new byte[8192];
                        while (true) {
                            int read = in.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            zipOut.write(buffer, 0, read);
                        }
                        in.close();
                        zipOut.closeEntry();
                        frameNames.append(frame.getName());
                        frameNames.append(",");
                    }
                    zipOut.finish();
                    zipOut.close();
                    if (frameNames.length() > 0) {
                        frameNames.delete(frameNames.length() - 1, frameNames.length());
                    }
                    // The two nulls leave out the progress listener and the record, so no
                    // notification is shown for this upload.
                    String imageId = SokuApi.uploadPhotoWithProgress(zipFile, info.getFileName(), info.getVideoGroupType(), info.getVideoGroupId(), info.getVideoName(), info.getVideoId(), info.getVideoEpisodeCollected(), info.getWidth(), info.getHeight(), info.getQuality(), info.getTime(), info.getStartTime(), info.getEndTime(), info.getEditContent(), info.getIsEdit(), info.getLimit(), info.getIsShare(), frameNames.toString(), info.getGifShowImage(), info.getGifAnimationTime(), null, null, info.mPlatform, info.mUID, info.mNickname, info.mAvatar, info.mIntroduction, info.mTagInfo, info.mAnonymous, info.mAddSource);
                    if (!TextUtils.isEmpty(imageId)) {
                        PhotoEditHelper.updateServerUrl(info.getFileName(), imageId);
                    }
                } catch (Throwable e) {
                    DebugLog.logException("PhotoEditUtil", "uploadGifSync", e);
                }
                // Reached after success or a caught failure alike, so the streams are closed and
                // the archive is removed either way.
                ListUtils.closeQuietly(in);
                ListUtils.closeQuietly(zipOut);
                zipFile.delete();
            }
        }
    }

    /**
     * Uploads one video record: it sends name.mp4 with the show image as its cover through
     * SokuApi.uploadCoverPhoto and reports through the same notification scheme as
     * UploadPhotoTask; no archive is built.
     */
    private static class UploadVideoTask implements Runnable {
        private PhotoInfo mPhotoInfo;

        public UploadVideoTask(PhotoInfo info) {
            this.mPhotoInfo = info;
        }

        @Override
        public void run() {
            if (this.mPhotoInfo != null) {
                File gifDir = new File(PhotoEditUtil.gifCacheDir, this.mPhotoInfo.getFileName());
                File gifShowFile = new File(gifDir, this.mPhotoInfo.getGifShowImage());
                File videoFile = new File(gifDir, this.mPhotoInfo.getFileName() + ".mp4");
                // Both the show image and the mp4 must exist as regular files; if either is
                // missing, the record fails through notifyUploadError and no notification is
                // posted.
                if (gifShowFile.exists() && videoFile.exists() && videoFile.isFile() && gifShowFile.isFile()) {
                    try {
                        String imageId = SokuApi.uploadCoverPhoto(videoFile, this.mPhotoInfo.getFileName(), this.mPhotoInfo.getVideoGroupType(), this.mPhotoInfo.getVideoGroupId(), this.mPhotoInfo.getVideoName(), this.mPhotoInfo.getVideoId(), this.mPhotoInfo.getVideoEpisodeCollected(), this.mPhotoInfo.getWidth(), this.mPhotoInfo.getHeight(), this.mPhotoInfo.getQuality(), this.mPhotoInfo.getTime(), this.mPhotoInfo.getStartTime(), this.mPhotoInfo.getEndTime(), this.mPhotoInfo.getLimit(), this.mPhotoInfo.getIsShare(), gifShowFile, this.mPhotoInfo.getGifAnimationTime(), new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public final void onProgress(long percent) {
                                Notification notifyUploadProgress = UploadVideoTask.this.mPhotoInfo.getNotifactionProgress(percent);
                                if (notifyUploadProgress != null) {
                                    PhotoEditUtil.notificationManager.notify(UploadVideoTask.this.mPhotoInfo.hashCode(), notifyUploadProgress);
                                } else {
                                    PhotoEditUtil.notificationManager.cancel(UploadVideoTask.this.mPhotoInfo.hashCode());
                                }
                            }
                        }, this.mPhotoInfo, this.mPhotoInfo.mPlatform, this.mPhotoInfo.mUID, this.mPhotoInfo.mNickname, this.mPhotoInfo.mAvatar, this.mPhotoInfo.mIntroduction, this.mPhotoInfo.mTagInfo, this.mPhotoInfo.mAnonymous, this.mPhotoInfo.mAddSource);
                        Notification notification = this.mPhotoInfo.notifyUploadSuccess(imageId);
                        if (notification != null) {
                            PhotoEditUtil.notificationManager.notify(this.mPhotoInfo.hashCode(), notification);
                        }
                        this.mPhotoInfo.mUploadFileListener = null;
                        this.mPhotoInfo.mUploadGifNotification = null;
                    } catch (Throwable e) {
                        // Same rule as the gif task: a record that yields an error notification is
                        // parked in failedUploads for pollFailedUpload.
                        Notification errorNotification = this.mPhotoInfo.notifyUploadError(e);
                        if (errorNotification != null) {
                            PhotoEditUtil.failedUploads.add(this.mPhotoInfo);
                            PhotoEditUtil.notificationManager.notify(this.mPhotoInfo.hashCode(), errorNotification);
                        } else {
                            PhotoEditUtil.notificationManager.cancel(this.mPhotoInfo.hashCode());
                            this.mPhotoInfo.mUploadFileListener = null;
                            this.mPhotoInfo.mUploadGifNotification = null;
                        }
                    }
                } else {
                    RuntimeException runtimeException = new RuntimeException("no video file");
                    this.mPhotoInfo.notifyUploadError(runtimeException);
                    this.mPhotoInfo.mUploadFileListener = null;
                    this.mPhotoInfo.mUploadGifNotification = null;
                }
            }
        }
    }

    /**
     * Video counterpart of uploadGif: only type 3 records are queued, with the callback and a zero
     * progress set on a clone.
     */
    public static void uploadVideo(PhotoInfo info, SokuApi.UploadCallback callback) {
        if (info == null || info.getPhotoType() != 3) {
            if (callback != null) {
                new RuntimeException("must video");
                callback.onFailure();
            }
            return;
        }
        PhotoInfo uploadCopy = (PhotoInfo) info.clone();
        uploadCopy.mUploadFileListener = callback;
        uploadCopy.mUploadProgress = 0;
        submitUpload(uploadCopy);
    }

    /**
     * Blocking video upload used by the sweep: it needs both files, shows no progress, stores a
     * non-empty id and logs any failure.
     */
    static void uploadVideoSync(PhotoInfo info) {
        if (info != null && info.getPhotoType() == 3) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) SokuApp.getInstance().getSystemService("notification");
            }
            notificationManager.cancel(info.hashCode());
            File gifDir = new File(gifCacheDir, info.getFileName());
            File gifShowFile = new File(gifDir, info.getGifShowImage());
            File videoFile = new File(gifDir, info.getFileName() + ".mp4");
            if (gifShowFile.exists() && videoFile.exists() && videoFile.isFile() && gifShowFile.isFile()) {
                try {
                    String imageId = SokuApi.uploadCoverPhoto(videoFile, info.getFileName(), info.getVideoGroupType(), info.getVideoGroupId(), info.getVideoName(), info.getVideoId(), info.getVideoEpisodeCollected(), info.getWidth(), info.getHeight(), info.getQuality(), info.getTime(), info.getStartTime(), info.getEndTime(), info.getLimit(), info.getIsShare(), gifShowFile, info.getGifAnimationTime(), null, null, info.mPlatform, info.mUID, info.mNickname, info.mAvatar, info.mIntroduction, info.mTagInfo, info.mAnonymous, info.mAddSource);
                    if (!TextUtils.isEmpty(imageId)) {
                        PhotoEditHelper.updateServerUrl(info.getFileName(), imageId);
                    }
                } catch (Throwable e) {
                    DebugLog.logException("PhotoEditUtil", "uploadVideoSync", e);
                }
            }
        }
    }

    /**
     * gifFilePath is relative to gifCacheBackupDir and is joined to it by plain concatenation.
     */
    public static Movie loadGifMovie(String gifFilePath) {
        return decodeMovieFromPath(gifCacheBackupDir + gifFilePath);
    }

    /**
     * Reads the whole file into memory and decodes it with Movie.decodeByteArray; a missing file
     * or any error returns null.
     */
    public static Movie decodeMovie(File file) {
        Movie movie = null;
        try {
            if (!file.exists()) {
                DebugLog.debug("dingding", "!file.exists()==");
            } else {
                DebugLog.debug("dingding", "file.exists()==");
                FileInputStream in = new FileInputStream(file);
                byte[] encodedData = readAllBytes(in);
                ListUtils.closeQuietly(in);
                movie = Movie.decodeByteArray(encodedData, 0, encodedData.length);
            }
        } catch (FileNotFoundException e) {
            DebugLog.debug("dingding", "Exception==" + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            DebugLog.debug("dingding", "Exception==" + e.toString());
            e.printStackTrace();
        } catch (Throwable t) {
            DebugLog.debug("dingding", "Exception==" + t.toString());
            t.printStackTrace();
        }
        return movie;
    }

    /**
     * Path-based counterpart of decodeMovie, with the same null result for a missing file or any
     * error.
     */
    public static Movie decodeMovieFromPath(String filepath) {
        Movie movie = null;
        try {
            File file = new File(filepath);
            if (!file.exists()) {
                DebugLog.debug("dingding", "filepath !file.exists()=" + filepath);
            } else {
                DebugLog.debug("dingding", "filepath file.exists()=" + filepath);
                FileInputStream in = new FileInputStream(file);
                byte[] encodedData = readAllBytes(in);
                ListUtils.closeQuietly(in);
                movie = Movie.decodeByteArray(encodedData, 0, encodedData.length);
            }
        } catch (FileNotFoundException e) {
            DebugLog.debug("dingding", "Exception==" + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            DebugLog.debug("dingding", "Exception==" + e.toString());
            e.printStackTrace();
        } catch (Throwable t) {
            DebugLog.debug("dingding", "Exception==" + t.toString());
            t.printStackTrace();
        }
        return movie;
    }

    /**
     * Reads in 1 KB chunks until read returns a negative count; on an IOException it keeps the
     * bytes read so far. The stream is left open for the caller to close.
     */
    private static byte[] readAllBytes(InputStream inputStream) {
        ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        try {
            while (true) {
                int readedBytes = inputStream.read(buffer);
                if (readedBytes < 0) {
                    break;
                }
                output.write(buffer, 0, readedBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.toByteArray();
    }

    /**
     * Archives are named by their creation time; only those made before this process started are stale.
     */
    private static boolean isStaleArchive(String filename) {
        // Drops the four characters of ".tmp" and compares the remaining number with
        // sessionStartTime. "123.tmp" is stale, a name created after start is kept, and a name
        // that is not a number, such as "x.tmp", counts as stale.
        try {
            return Long.parseLong(filename.substring(0, filename.length() - 4)) < sessionStartTime;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * "abc" gives gifCacheDir + "abc/abc.mp4", the same layout the upload tasks check.
     */
    public static String getGifVideoPath(String fileName) {
        return gifCacheDir + fileName + File.separator + fileName + ".mp4";
    }

    public static String getGifVideoPath(PhotoInfo info) {
        return getGifVideoPath(info.getFileName());
    }

    /**
     * The photo's path under photoDir, built by concatenation.
     */
    public static String getPhotoPath(PhotoInfo info) {
        String fileName = info.getFileName();
        return photoDir + fileName;
    }

    /**
     * All-zero bounds make cropBitmapRect draw the whole source into a new ARGB_8888 bitmap of the
     * same size.
     */
    public static Bitmap copyBitmap(Bitmap src) {
        return cropBitmapRect(src, 0, 0, 0, 0);
    }

    /**
     * Mode 0 crops into ARGB_8888 without compression; any other mode crops into RGB_565 and
     * passes the result through compressToLimit. A null src returns null in both cases.
     */
    public static Bitmap cropBitmapByMode(int mode, Bitmap src, int left, int top, int right, int bottom) {
        Bitmap bitmap = null;
        if (mode == 0) {
            bitmap = cropBitmapRect(src, left, top, right, bottom);
        } else if (src != null) {
            int sourceWidth = src.getWidth();
            int sourceHeight = src.getHeight();
            // An empty or inverted box (right <= left or bottom <= top) sizes the output to the
            // whole source.
            Bitmap cropped = (right - left <= 0 || bottom - top <= 0) ? Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.RGB_565) : Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.RGB_565);
            if (cropped != null) {
                Canvas canvas = new Canvas(cropped);
                // Only the all-zero box copies the whole source; a box of 10, 20, 110, 70 copies
                // that 100x50 region to the origin of a 100x50 bitmap.
                if (left == 0 && top == 0 && right == 0 && bottom == 0) {
                    Rect dstRect = new Rect(0, 0, sourceWidth, sourceHeight);
                    canvas.drawBitmap(src, dstRect, dstRect, null);
                } else {
                    Rect rect = new Rect(left, top, right, bottom);
                    Rect dstRect = new Rect(0, 0, right - left, bottom - top);
                    canvas.drawBitmap(src, rect, dstRect, null);
                }
            }
            bitmap = compressToLimit(cropped);
        }
        return bitmap;
    }

    /**
     * Measures with unspecified size specs so the view takes its natural size, lays it out at the
     * origin, and returns the view's drawing-cache bitmap rather than a copy.
     */
    public static Bitmap captureView(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        Bitmap bitmap = v.getDrawingCache();
        return bitmap;
    }

    /**
     * The output size comes from the box, or from the source when the box is empty or inverted;
     * pixels are copied with Canvas.drawBitmap, so the source is left unchanged.
     */
    private static Bitmap cropBitmapRect(Bitmap src, int left, int top, int right, int bottom) {
        Bitmap bitmap = null;
        if (src != null) {
            int sourceWidth = src.getWidth();
            int sourceHeight = src.getHeight();
            bitmap = (right - left <= 0 || bottom - top <= 0) ? Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888) : Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);
            if (bitmap != null) {
                Canvas canvas = new Canvas(bitmap);
                if (left == 0 && top == 0 && right == 0 && bottom == 0) {
                    Rect dstRect = new Rect(0, 0, sourceWidth, sourceHeight);
                    canvas.drawBitmap(src, dstRect, dstRect, null);
                } else {
                    Rect rect = new Rect(left, top, right, bottom);
                    Rect dstRect = new Rect(0, 0, right - left, bottom - top);
                    canvas.drawBitmap(src, rect, dstRect, null);
                }
            }
        }
        return bitmap;
    }

    /**
     * MD5 hex of the device GUID from Tools.getGUID followed by the decimal digits of secheme,
     * e.g. the GUID followed by "42".
     */
    public static String getGuidHash(long secheme) {
        return toMd5Hex(Tools.getGUID(SokuApp.getInstance()) + secheme);
    }

    /**
     * Builds the same string as getGuidHash for the same argument.
     */
    public static String getGuidKey(long secheme) {
        return toMd5Hex(Tools.getGUID(SokuApp.getInstance()) + secheme);
    }
}
