/*
 * Static file helpers: MD5 digests, HTTP downloads, copying, UTF-8 reading, writing with
 * parent-directory creation, recursive deletion, size formatting and zip extraction. Every stream
 * is released through ListUtils.closeQuietly in a finally block. The public download methods all
 * go through downloadUrl; downloadToDir runs it on a new thread, the others block the caller. Most
 * methods report failure through a return value (false, null or an empty string) instead of
 * throwing; unzipFile is the exception and throws IOException.
 */
package com.renvomex.videostore.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件工具类
 * 
 */
public final class FileUtils {

    public static String getFileMd5(File file) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);

            // The whole file is memory-mapped read-only and digested in one update call; any
            // exception, including a missing file, yields an empty string.
            MappedByteBuffer byteBuffer = fileInputStream.getChannel().map(
                    FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Signum 1 keeps the digest positive, so no minus sign appears. The format pads with
            // leading zeros, so the result always has 32 hex digits.
            BigInteger bi = new BigInteger(1, md5.digest());
            return String.format("%032x", bi);
        } catch (Exception e) {
            return "";
        } finally {
            ListUtils.closeQuietly(fileInputStream);
        }
    }

    /**
     * 下载文件到本地
     */
    public static boolean downloadFile(String url, File saveFile) {
        return downloadUrl(url, saveFile.getAbsolutePath());
    }

    public static boolean downloadFile(String url, String savePath) {
        return downloadUrl(url, savePath);
    }

    /**
     * 在后台线程把url下载到dir目录下的fileName（目录不存在时创建），文件已存在时不再下载
     */
    public static void downloadToDir(final String url, final String dir, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(dir, fileName);
                // Short-circuiting means the download is attempted only when the file is absent
                // and its parent directory already exists or mkdirs succeeds; otherwise the thread
                // ends silently.
                if (!file.exists() && (file.getParentFile().exists() || file.getParentFile().mkdirs())) {
                    downloadUrl(url, file.getAbsolutePath());
                }
            }
        }).start();
    }

    private static boolean downloadUrl(String url, String saveFilePath) {
        boolean result = false;

        InputStream in = null;
        FileOutputStream out = null;
        try {
            // A malformed URL also raises an IOException subclass, so a bad address returns false
            // instead of throwing.
            URLConnection conn = new URL(url).openConnection();
            in = conn.getInputStream();

            out = new FileOutputStream(saveFilePath);

            // Bytes are copied in 4096-byte chunks; result turns true only after the whole stream
            // is written, and a failure part-way can leave a partial file at saveFilePath.
            byte[] b = new byte[4096];
            int count;
            while ((count = in.read(b)) != -1)
                out.write(b, 0, count);
            result = true;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ListUtils.closeQuietly(out);
            ListUtils.closeQuietly(in);
        }

        return result;
    }
    
    /**
     * 复制文件，目标文件已存在时先删除
     */
    public static boolean copyFile(File fromF, File toF) {
        boolean result = false;

        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            // The target is removed first so a copy always starts from an empty file.
            if (toF.exists()) {
                toF.delete();
            }
            if (fromF.exists()) {
                in = new FileInputStream(fromF);
                out = new FileOutputStream(toF);
                byte[] b = new byte[4096];
                int count;
                while ((count = in.read(b)) != -1)
                    out.write(b, 0, count);
            }
            // If the source does not exist, out is still null here, so the flush throws, the catch
            // runs and false is returned.
            out.flush();
            result = true;
        } catch (Exception e) {
            return result;
        } finally {
            ListUtils.closeQuietly(out);
            ListUtils.closeQuietly(in);
        }

        return result;
    }

    /**
     * 读取本地文件内容
     * 
     * @param file 文件
     * @return 文件内容
     */
    public static String readFileToString(File file) {
        String content = null;
        // Returns null, not an empty string, for a null path or anything that is not an existing
        // regular file.
        if (file == null || !file.isFile() || !file.exists()) {
            return content;
        }

        StringBuilder sb = new StringBuilder("");
        BufferedReader reader = null;
        InputStreamReader isr = null;
        try {
            // Bytes are decoded as UTF-8 regardless of the platform default charset.
            isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
            reader = new BufferedReader(isr);
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) != -1) {
                // Characters are copied as read, so line terminators are kept.
                sb.append(buf, 0, n);
            }
        } catch (Exception e) {
            // 读取失败时返回已读到的内容
        } finally {
            ListUtils.closeQuietly(reader);
            ListUtils.closeQuietly(isr);
        }

        content = sb.toString();
        return content;
    }

    /**
     * 本地写入文件
     * 
     * @param file be not null
     * @param content be not null
     * @return true is success
     */
    public static boolean writeFile(File file, String content) {
        boolean result = false;
        // A null file returns false; a null content is passed on to writeString unchecked.
        if (file == null) {
            return result;
        }
        result = writeString(file, content);
        return result;
    }

    /**
     * 向file中写入字符串
     * 
     * @param file     文件
     * @param content  字符串
     */
    private static boolean writeString(final File file, final String content) {
        boolean result = false;
        if (file == null) {
            return result;
        }

        FileWriter fw = null;
        try {
            String direct = "";
            // The parent directory comes from the text before the last separator, e.g.
            // /sdcard/a/b.txt gives /sdcard/a, which is created when missing so the FileWriter can
            // open the file.
            String path = file.getAbsolutePath();
            if (!TextUtils.isEmpty(path)) {
                int pos = path.lastIndexOf(File.separator);
                if (pos == -1) {
                    direct = "";
                } else {
                    direct = path.substring(0, pos);
                }
            }
            if (!TextUtils.isEmpty(direct)) {
                File df = new File(direct);
                if (!df.exists() || !df.isDirectory()) {
                	df.mkdirs();
                }
            }
            // append is false, so any existing content is replaced.
            fw = new FileWriter(file, false);
            fw.write(content);
            fw.flush();
            result = true;
        } catch (IOException e) {
            return result;
        } finally {
            ListUtils.closeQuietly(fw);
        }

        return result;
    }

    /**删除单个文件或文件夹
     * @param filePath 被删除文件的文件名
     * @return 文件是否被成功删除
     */
    public static boolean deleteFile(String filePath) {  
        // An empty path, or a path that does not exist, counts as success and returns true.
        boolean result = true;
        if (TextUtils.isEmpty(filePath)) {
            return result;
        }
    	File file = new File(filePath);  
	    if (file.exists()) {  
	    	if (file.isFile()) {
	    		result = file.delete();
	    	} else if (file.isDirectory()) {
	            File[] files = file.listFiles();  
	            // listFiles returns null when the directory cannot be read, which is reported as
	            // failure.
	            if (files == null) {
	                return false;
	            }
	            // Results for children are ignored; the final delete of the directory itself fails
	            // if any child survived, so its result reflects the whole tree.
	            for (File tmpFile : files) {  
	    	        if (tmpFile.isFile()) {  
	    	            tmpFile.delete();  
	    	        } else if (tmpFile.isDirectory()) {  
	    	        	deleteFile(tmpFile.getAbsolutePath());  
	    	        }  
	    	    }
	    	    result = file.delete();  
	        } else {
	        	// Exists but is neither a regular file nor a directory.
	        	result = false;
	        }
    	
	    }
        return result;
    } 
    
    /**
     * Depth-first: children are removed before their directory, since a non-empty directory cannot
     * be deleted; every delete result is ignored, and a missing path does nothing.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files == null || files.length == 0) {
                fileOrDirectory.delete();
            } else {
                for (int i = 0; i < files.length; i++)
                    deleteRecursive(files[i]);
                fileOrDirectory.delete();
            }
        }

    }
    
    public static String formatSize(long size) {
        // Shifting right by 20 divides by 1048576, so mb is nonzero only from 1 MiB up; e.g.
        // 1572864 gives mb 1 and prints 1.50 MB, while 512 gives mb 0 and prints 0.50 KB. Sizes
        // below 1 MiB, including negatives, take the KB branch.
        long mb = size >> 20;
        if (mb > 0) {
            double fmbsize = (double) size / 1024 / 1024;
            return String.format("%.2f MB", fmbsize);
        } else {
            double fkbsize = (double) size / 1024;
            return String.format("%.2f KB", fkbsize);
        }
    }
    
    /**
     * 取得文件夹大小
     */
    public static long getFolderSize(File f) {
        // Adds the lengths of regular files and recurses into subdirectories, so the total counts
        // file contents only, not directory entries.
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFolderSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    /**
     * 用来识别文件类型用的
     */
    public final static Map<String, String> HEADER_TYPES = new HashMap<String, String>();

    static {
        HEADER_TYPES.put("ffd8ffe000104a464946", "jpg");// JPEG (jpg)
        HEADER_TYPES.put("89504e470d0a1a0a0000", "png");// PNG (png)
        HEADER_TYPES.put("47494638396126026f01", "gif");// GIF (gif)
        HEADER_TYPES.put("49492a00227105008037", "tif");// TIFF (tif)
        HEADER_TYPES.put("424d228c010000000000", "bmp");
        HEADER_TYPES.put("424d8240090000000000", "bmp");
        HEADER_TYPES.put("424d8e1b030000000000", "bmp");
        HEADER_TYPES.put("2e524d46000000120001", "rmvb");// rmvb/rm相同
        HEADER_TYPES.put("464c5601050000000900", "flv");
        HEADER_TYPES.put("00000020667479706d70", "mp4");
        HEADER_TYPES.put("49443303000000002176", "mp3");
        HEADER_TYPES.put("000001ba210001000180", "mpg");
        HEADER_TYPES.put("3026b2758e66cf11a6d9", "wmv");// wmv与asf相同
        HEADER_TYPES.put("52494646e27807005741", "wav");// Wave (wav)
        HEADER_TYPES.put("52494646d07d60074156", "avi");
        HEADER_TYPES.put("4d546864000000060001", "mid");// MIDI (mid)
        HEADER_TYPES.put("504b0304140000000800", "zip");
        HEADER_TYPES.put("526172211a0700cf9073", "rar");
        HEADER_TYPES.put("504b03040a0000000000", "jar");
        HEADER_TYPES.put("7061636b616765207765", "java");
    }

    public static void unzipFile(File file, String decompressDir) throws IOException  {
        DebugLog.debug("upZipFile", "decompressDir=" + decompressDir);
        ZipFile zipFile = new ZipFile(file);
        try {
            // The trailing separator keeps a sibling such as /data/outside from passing the prefix
            // test for /data/out.
            String baseDir = new File(decompressDir).getCanonicalPath() + File.separator;
            for (Enumeration<?> entries = zipFile.entries(); entries
                    .hasMoreElements();) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();
                // Entry names are joined with a forward slash, and the same joined path is used
                // for the check, for directory creation and for the output file.
                String target = decompressDir + "/" + zipEntryName;
                // 跳过指向解压目录之外的条目
                if (!new File(target).getCanonicalPath().startsWith(baseDir)) {
                    continue;
                }
                InputStream in = null;
                OutputStream out = null;
                if (entry.isDirectory()) {
                    DebugLog.debug("upZipFile", "正在创建解压目录 - " + zipEntryName);
                    File decompressDirFile = new File(target);
                    if (!decompressDirFile.exists()) {
                        decompressDirFile.mkdirs();
                    }
                } else {
                    DebugLog.debug("upZipFile", "正在创建解压文件 - " + zipEntryName);
                    // The text before the last slash is the entry's parent directory, created
                    // first so the FileOutputStream can open the file.
                    String fileName = target.substring(0, target.lastIndexOf("/"));
                    File decompressFileDirFile = new File(fileName);
                    if (!decompressFileDirFile.exists()) {
                        decompressFileDirFile.mkdirs();
                    }
                    out = new BufferedOutputStream(new FileOutputStream(decompressDir
                            + "/" + zipEntryName));
                    try {
                        in = new BufferedInputStream(zipFile.getInputStream(entry));
                        int readLen = 0;
                        byte[] buf = new byte[1024];
                        while ((readLen = in.read(buf)) != -1) {
                            out.write(buf, 0, readLen);
                        }
                        // The explicit close flushes the BufferedOutputStream; the closeQuietly in
                        // finally then covers the case where the copy threw.
                        out.close();
                    } finally {
                        ListUtils.closeQuietly(out);
                    }
                }
            }
        } finally {
            // The archive is closed whether or not every entry was read without an exception.
            zipFile.close();
        }
    }
    
}
