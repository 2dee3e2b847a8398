/*
 * Stores and reads the frames of a GIF photo as separate image files in a per-photo directory
 * under PhotoEditUtil.gifCacheDir. Each frame file is named by its frame position plus 10, with no
 * extension. saveGif registers the photo and its cover name, and saveFrame writes each frame.
 * loadFrames, loadFrame and getFirstFrameUri read the frames back in FRAME_ORDER. The reading and
 * counting methods accept a name with or without a trailing ".gif" and strip it before building
 * the directory path; dotted names are skipped by loadFrames, stepped over by loadFrame and
 * subtracted by the counting methods.
 */
package com.renvomex.videostore.player.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.utils.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 *对gif照片帧的保存，读取
 */

public final class GifFileUtil {

    /** Frame files in the order of their numeric names: "19" before "100", as saveFrame numbers them. */
    public static final Comparator<File> FRAME_ORDER = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            // Shorter names sort first and names of equal length compare as text, which matches
            // numeric order for names made only of digits: "99" (length 2) comes before "105"
            // (length 3), while plain compareTo would put "105" first.
            return a.getName().length() != b.getName().length()
                    ? a.getName().length() - b.getName().length() : a.getName().compareTo(b.getName());
        }
    };

    /**
     * The photo's frame directory is created before its record is stored, and the shared photo
     * directory after.
     */
    public static void saveGif(PhotoInfo photoInfo) {
        DebugLog.debug("dingding","saveGif  photoInfo.getFileName()=="+photoInfo.getFileName());
        PhotoEditUtil.ensureDirectory(PhotoEditUtil.gifCacheDir + photoInfo.getFileName());
        photoInfo.setFileName(photoInfo.getFileName());
        // "10" is the file name that saveFrame gives frame position 0, so GifLocalView.bindPhoto
        // later loads the first frame as the cover.
        photoInfo.setGifShowImage(String.valueOf(10));
        PhotoEditHelper.savePhotoEdit(photoInfo);
        PhotoEditUtil.ensureDirectory(PhotoEditUtil.photoDir);
    }


    /**
     * 保存gif照片帧
     * @param photoInfo 需要获取gif名称
     * @param bitmap 帧图片
     * @param position 帧序号
     */
    public static void saveFrame(PhotoInfo photoInfo, Bitmap bitmap,int position) {
        String path = PhotoEditUtil.gifCacheDir+ photoInfo.getFileName();
        PhotoEditUtil.ensureDirectory(path);
        // Adding 10 gives two-digit names for positions 0 to 89 (0 becomes "10", 89 becomes "99");
        // position 90 becomes "100", which FRAME_ORDER still places after "99".
        PhotoEditUtil.saveJpeg(bitmap,path+"/"+(position+10));
    }

    public static List<Bitmap> loadFrames(String gifName) {
        // Only a trailing ".gif" is removed: "clip.gif" becomes "clip", and a name without it is
        // used as given.
        if(!TextUtils.isEmpty(gifName) && gifName.endsWith(".gif")) {
            gifName = gifName.substring(0, gifName.length() -4);
        }
        String localPath = PhotoEditUtil.gifCacheDir + gifName;
        // Every frame is decoded and held in this list at the same time, in frame order.
        List<Bitmap> list = new ArrayList<Bitmap>();
        File file = new File(PhotoEditUtil.gifCacheDir+ gifName);
        // listFiles returns null when the directory is missing, and the list then stays empty.
        // Frames come back in the order of their names, frame position 0 first.
        File[] children = file.listFiles();
        if(children != null) {
            Arrays.sort(children, FRAME_ORDER);
            for(int i=0; i<children.length; i++) {
                if(!children[i].isDirectory()) {
                    String gifFileName = children[i].getName();
                    // Only names without a dot are decoded, the digit-only form that saveFrame
                    // passes to saveJpeg.
                    if(!gifFileName.contains(".")) {
                        list.add(PhotoEditUtil.decodeSampledBitmap(new File(localPath+ "/"+ gifFileName)));
                    }
                }
            }
        }
        return list;
    }


    /**
     * Counts in gifCacheBackupDir rather than gifCacheDir. The result is every directory entry
     * minus the plain files whose names contain a dot, so subdirectories are counted too, and a
     * missing directory gives 0.
     */
    public static int countGifFrames(String gifName) {
        if(!TextUtils.isEmpty(gifName) && gifName.endsWith(".gif")) {
            gifName = gifName.substring(0, gifName.length() -4);
        }

        int n = 0;
        File file = new File(PhotoEditUtil.gifCacheBackupDir + gifName);
        File[] children = file.listFiles();
        if(children != null) {
            int size = 0;
            for(int i=0; i<children.length; i++) {
                if(!children[i].isDirectory()) {
                    String gifFileName = children[i].getName();
                    if(gifFileName.contains(".")) {
                        size++;
                    }
                }
            }
            n = children.length - size;
        }

        return n;
    }

    /**
     * Same count as countGifFrames, but taken in gifCacheDir; countFramesInDefaultDir computes the
     * identical value.
     */
    public static int countFramesInPhotoDir(String gifName) {
        if(!TextUtils.isEmpty(gifName) && gifName.endsWith(".gif")) {
            gifName = gifName.substring(0, gifName.length() -4);
        }

        int n = 0;
        File file = new File(PhotoEditUtil.gifCacheDir + gifName);
        File[] children = file.listFiles();
        if(children != null) {
            int size = 0;
            for(int i=0; i<children.length; i++) {
                if(!children[i].isDirectory()) {
                    String gifFileName = children[i].getName();
                    if(gifFileName.contains(".")) {
                        size++;
                    }
                }
            }
            n = children.length - size;
        }

        return n;
    }

    /**
     * Counts in gifCacheDir exactly as countFramesInPhotoDir does: a directory holding "10", "11"
     * and "cover.jpg" gives 3 - 1 = 2.
     */
    public static int countFramesInDefaultDir(String gifName) {
        if(!TextUtils.isEmpty(gifName) && gifName.endsWith(".gif")) {
            gifName = gifName.substring(0, gifName.length() -4);
        }
        int n = 0;
        File file = new File(PhotoEditUtil.gifCacheDir + gifName);
        File[] children = file.listFiles();
        if(children != null) {
            int size = 0;
            for(int i=0; i<children.length; i++) {
                if(!children[i].isDirectory()) {
                    String gifFileName = children[i].getName();
                    if(gifFileName.contains(".")) {
                        size++;
                    }
                }
            }
            n = children.length - size;
        }

        return n;
    }


    /**
     * Deletes files whose position in the order of their names falls outside startIndex..endIndex,
     * both ends inclusive. Subdirectories are never deleted.
     */
    public static void deleteFramesOutsideRange(String path, int startIndex, int endIndex) {
        File file = new File(path);
        File[] children = file.listFiles();
        if(children != null) {
            Arrays.sort(children, FRAME_ORDER);
            // Indexes follow FRAME_ORDER: with files "10" to "14" and a range of 1..3, "10" and
            // "14" are deleted. Dotted names take part in the order too, so they shift the
            // indexes.
            for(int i=0; i<children.length; i++) {
                if(!children[i].isDirectory() && (i < startIndex || i > endIndex)) {
                    children[i].delete();
                }
            }
        }
    }

    /**
     * The file saveFrame writes frame position to.
     */
    public static String getFramePath(String gifName, int position) {
        // No ".gif" stripping is done here, unlike in the reading methods.
        return PhotoEditUtil.gifCacheDir + gifName + "/" + (position + 10);
    }

    public static String getFirstFrameUri(String gifName) {
        if(!TextUtils.isEmpty(gifName) && gifName.endsWith(".gif")) {
            gifName = gifName.substring(0, gifName.length() -4);
        }
        File photoDir = new File(PhotoEditUtil.gifCacheDir+ gifName);
        if(photoDir.exists()) {
            File[] frames = photoDir.listFiles();
            Arrays.sort(frames, FRAME_ORDER);
            if(frames.length > 0 && frames.length-1 >= 0) {
                File first = frames[ 0];
                return "file://" + PhotoEditUtil.gifCacheDir+ gifName
                        + "/" + first.getName();
            }
        }
        return null;
    }
    /**
     * position indexes the frames in the order of their names. It returns null when the directory
     * is missing or position is outside 0..length-1.
     */
    public static Bitmap loadFrame(String gifName, int position) {
        if(!TextUtils.isEmpty(gifName) && gifName.endsWith(".gif")) {
            gifName = gifName.substring(0, gifName.length() -4);
        }

        Bitmap bitmap = null;
        File dirFile = new File(PhotoEditUtil.gifCacheDir+ gifName);
        if(dirFile.exists()) {
            File[] frames = dirFile.listFiles();
            if(frames != null) {
                Arrays.sort(frames, FRAME_ORDER);
            }
            if(frames != null && position >= 0 && position <= frames.length-1) {
                File f = frames[ position];
                // When the file name contains a dot, the next listed entry is decoded
                // instead.
                if(f.exists() && f.getName().contains(".")) {
                    f = frames[ position +1];
                }
                DebugLog.logError("dingding","f=="+f+"f.getAbsolutePath()=="+f.getAbsolutePath()+"  position="+position);
                // The decode happens inside this call, so callers such as GifLocalView's playback
                // threads wait for it before sending the frame on.
                bitmap = PhotoEditUtil.decodeSampledBitmap(f);
            }
        }
        return bitmap;
    }

}
