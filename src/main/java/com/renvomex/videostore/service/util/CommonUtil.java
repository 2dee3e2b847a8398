/*
 * Static Android helpers for the app: network and wifi checks, a device identifier hashed from the
 * MAC address and IMEI, toast display, size and duration formatting, day counting, screen and bar
 * metrics, bitmap blurring, total memory lookup and stream reading. Toast requests from any thread
 * become messages to a handler on the main looper, which creates, dedupes or cancels a toast kept
 * in a shared static field. The device identifier and IMEI are first looked up through
 * AnalyticsPrefs and, when newly computed and non-empty, stored through SokuApp.saveString. Most
 * methods read the application context from SokuApp.appContext.
 */
package com.renvomex.videostore.service.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.ImageBlur;
import com.renvomex.videostore.utils.ListUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressLint("NewApi")
public final class CommonUtil {

    /**
     * Platform line separator that readStream appends after every line it reads.
     */
    private static final String lineSeparator = System.getProperty("line.separator");

    /**
     * Filled lazily and kept by getNetworkType only; the other network checks fetch their own
     * ConnectivityManager on each call.
     */
    private static ConnectivityManager connectivityManager;

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Deletes depth-first, so a directory is emptied before it is removed. A null or missing file
     * gives false. If any child fails, it returns false at once, and the children already removed
     * stay deleted.
     */
    public static boolean deleteFile(File file) {
        boolean isDelete = false;
        if (file != null && file.exists()) {
            if (file.isFile()) {
                isDelete = file.delete();
            } else {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            if (!deleteFile(files[i])) {
                                return false;
                            }
                        }
                    }
                }
                isDelete = file.delete();
            }
        }
        return isDelete;
    }

    /**
     * 网络是否连接
     */
    public static boolean isNetworkAvailable() {

        // Reports true as soon as any network, active or not, is in the CONNECTED state. A
        // SecurityException, such as a missing network-state permission, is reported as no
        // network.
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) SokuApp.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            DebugLog.debug("NetWorkState", "Unavailabel");
            return false;
        } else {
            try {
                NetworkInfo[] info = connectivityManager.getAllNetworkInfo();

                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            DebugLog.debug("NetWorkState", "Availabel");
                            return true;
                        }
                    }
                }
            } catch (SecurityException e) {
                return false;
            }
        }
        return result;
    }

    /**
     * wifi是否连接
     */
    public static boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) SokuApp.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Checks only the type of the active network, not whether it is connected; a missing
            // permission gives false.
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * sdcard是否可用
     */
    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getGuid(Context context) {

        // The cached value wins. Otherwise the MAC address and IMEI are joined with separators and
        // hashed. Both inputs fall back to empty strings on failure, so a hash is still produced.
        // The result is saved only when md5 returned a non-empty string.
        String guid = AnalyticsPrefs.getAnalyticsHeader(context, "guid");
        if (guid == null || guid.length() <= 0) {
            guid = CommonUtil.md5(getMacAddress2(context) + "&"
                    + getImei(context) + "&&");
            if (guid != null && guid.length() > 0) {
                SokuApp.saveString("guid", guid);
            } else {
                guid="";
            }
        }
        return guid;
    }

    private static String getImei(Context context) {
        // A cached value is reused. Otherwise the telephony device id is read, and any exception,
        // such as a missing phone permission, yields an empty string, which is not saved.
        String value = AnalyticsPrefs.getAnalyticsHeader(context, "imei");
        if (TextUtils.isEmpty(value)) {
            try {
                TelephonyManager tm = (TelephonyManager) context
                        .getApplicationContext().getSystemService(
                                Context.TELEPHONY_SERVICE);
                value = tm.getDeviceId();
                if (value != null && value.length() > 0) {
                    SokuApp.saveString("imei", value);
                } else {
                    value = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                value = "";
            }

        }
        return value;
    }

    /**
     * 获取mac
     */
    private static String getMacAddress2(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // Without ACCESS_WIFI_STATE, or on any exception, an empty string is returned. A null
            // from getMacAddress is passed on and becomes the text "null" when concatenated in
            // getGuid.
            if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED) {
                return wm.getConnectionInfo().getMacAddress();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * MD5加密
     */
    public final static String md5(String s) {
        try {
            // MD5 object
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hashes the string's bytes in the platform default charset. Each digest byte becomes
            // two lowercase hex digits, for example byte 0x0A gives "a", padded to "0a", so the
            // result is always 32 characters.
            md.update(s.getBytes());
            byte[] digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                String b = Integer.toHexString(0xFF & digest[i]);
                while (b.length() < 2)
                    b = "0" + b;
                hexString.append(b);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException ex) {
            return "";
        }
    }

    /**
     * Bound to the main looper so toasts are built and shown on the UI thread whatever thread
     * calls showToast or cancelToast.
     */
    private static final ToastHandler TOAST_HANDLER = new ToastHandler(
            Looper.getMainLooper());

    /**
     * The toast last created by the handler; message 1 replaces it with each new toast and message
     * 2 cancels it.
     */
    private static Toast toast;

    private static final class ToastHandler extends Handler {

        /**
         * Text and time of the last toast actually shown by message 1, used to drop repeats.
         */
        private String preTips = "";

        private long preShowTime;

        public ToastHandler(final Looper looper) {
            super(looper);
        }

        /**
         * Dispatches on msg.what: 0 reuses the shared toast, 1 shows a new toast unless it
         * repeats, and 2 cancels the shared toast.
         */
        @Override
        public final void handleMessage(final Message msg) {

            switch (msg.what) {
                case 0: {
                    // Only the first creation applies gravity, icon and background. Later messages
                    // with what 0 change only the text of the existing toast.
                    if (toast == null) {
                        toast = createToast(SokuApp.appContext,
                                msg.getData().getString("ToastMsg"), msg.getData()
                                        .getInt("gravity"), msg.getData()
                                        .getBoolean("isIcon"), msg.getData().getInt("backgroundId"));
                    } else {
                        cancelToast();
                        toast.setText(msg.getData().getString("ToastMsg"));
                    }
                    toast.show();

                    break;
                }
                case 1: {
                    final long now = System.currentTimeMillis();
                    final String tips = msg.getData().getString("tipsString");
                    // The previous text and time are saved before being overwritten so they can be
                    // restored when the toast is dropped.
                    final String curPreTips = preTips;
                    preTips = tips;
                    final long prePreShowTime = preShowTime;
                    preShowTime = now;
                    // 相同的提示在1200毫秒内不重复显示
                    if (tips != null
                            && (now - prePreShowTime > 1200L || !tips
                            .equalsIgnoreCase(curPreTips))) {
                        toast = createToast(SokuApp.appContext,
                                msg.getData().getString("tipsString"), msg.getData()
                                        .getInt("gravity"), msg.getData().getBoolean(
                                "isIcon"), msg.getData().getInt("backgroundId"));
                        toast.show();
                        preShowTime = now;
                    } else {
                        // Restoring means the window counts from the last shown toast. Without it,
                        // the 1300 ms repeat above would be measured from 800 ms, giving 500, and
                        // would be dropped. A null text also lands here.
                        preTips = curPreTips;
                        preShowTime = prePreShowTime;
                    }
                    break;
                }
                case 2: {
                    if (toast != null) {
                        toast.cancel();
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }

    }

    public static void showToastRes(final int resId) {

        sendToastMessage(SokuApp.appContext.getString(resId));
    }

    public static void showToast(String string) {

        sendToastMessage(string);
    }

    /**
     * Always uses message 1, so these toasts go through the repeat check, centred, without the
     * progress icon, and with the transparent background id.
     */
    private static void sendToastMessage(final String tips) {

        final Message message = Message.obtain();
        message.what = 1;
        final Bundle bundle = new Bundle();
        bundle.putString("tipsString", tips);
        bundle.putLong("threshold", -1);
        bundle.putInt("gravity", Gravity.CENTER);
        bundle.putBoolean("isIcon", false);
        bundle.putInt("backgroundId", R.drawable.custom_dialog_background_transparent);
        message.setData(bundle);
        TOAST_HANDLER.sendMessage(message);

    }

    public static void cancelToast() {
        TOAST_HANDLER.sendEmptyMessage(2);
    }

    public static Toast createToast(Context context, final CharSequence msg,
                                    int gravity, boolean isProgress, int id) {

        Toast toast = new Toast(context);
        toast.setDuration(1200);
        toast.setGravity(gravity, 0, 0);
        // The toast view is 40% of the screen width in landscape and 80% in portrait; a 1080 px
        // wide portrait screen gives 864 px.
        int width;
        if (isLandscape(context)) {
            width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.4);
        } else {
            width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The progress flag selects the progress layout with an indeterminate drawable instead of
        // the plain text layout.
        if (isProgress) {
            final View toastView = LayoutInflater.from(context).inflate(
                    R.layout.custom_progress_dialog, null);
            toastView.setLayoutParams(lp);
            final ProgressBar progress = (ProgressBar) toastView
                    .findViewById(R.id.progressBar);
            Drawable progressDrawable = SokuApp.appContext.getResources().
                    getDrawable(R.drawable.custom_progress_ok);
            progress.setIndeterminateDrawable(progressDrawable);

            // toast 的 提示信息
            final TextView tipsTextView = (TextView) toastView
                    .findViewById(R.id.tv_dialog_title);
            tipsTextView.setText(msg);
            toast.setView(toastView);

        } else {
            final View toastView = LayoutInflater.from(context).inflate(R.layout.custom_toast,
                    null);
            // The caller's background id is used only in landscape; portrait always uses the fixed
            // dialog background.
            if (isLandscape(context)) {
                toastView.setBackgroundResource(id);
            } else {
                toastView.setBackgroundResource(R.drawable.custom_dialog_background);
            }
            toastView.setLayoutParams(lp);
            // toast 的 提示信息
            final TextView tipsTextView = (TextView) toastView
                    .findViewById(R.id.custom_toast_textview);
            tipsTextView.setText(msg);
            toast.setView(toastView);
        }
        return toast;
    }

    public static String formatSize(float cacheSize) {
        return formatByteSize(cacheSize);
    }

    /**
     * Picks the largest unit the value reaches and formats it with one decimal in the default
     * locale, for example 512 gives "512B" and 1536 gives "1.5K".
     */
    public static String formatByteSize(float cacheSize) {
        if (cacheSize < 1024) {
            return String.format("%dB", (int) cacheSize);
        } else if (cacheSize < 1024 * 1024) {
            return String.format("%.1fK", (cacheSize / 1024));
        } else if (cacheSize < 1024 * 1024 * 1024) {
            return String.format("%.1fM", (cacheSize / (1024 * 1024)));
        } else {
            return String.format("%.1fG", (cacheSize / (1024 * 1024 * 1024)));
        }
    }

    public static String formatCacheInfo(float downloadedSize, float freeSize) {
        StringBuilder cacheMessage = new StringBuilder();
        String downloadPath = DownloadManager.getInstance().getDownloadPath();
        String curPath = StorageInfo.getDefaultStoragePath();
        // The storage label is added only when more than one storage exists. It is the SD card
        // label when the download path differs from the default storage path, and the phone label
        // otherwise. For example, 1536 downloaded and 2 GiB free gives "…已缓存1.5K，剩余2.0G可用".
        if (StorageInfo.getStorageList().size() > 1) {
            if (curPath != null && downloadPath != null
                    && !curPath.equals(downloadPath)) {
                cacheMessage.append("SD卡");
            } else {
                cacheMessage.append("手机");
            }
        }
        cacheMessage.append("已缓存").append(formatByteSize(downloadedSize));

        cacheMessage.append("，");
        cacheMessage.append("剩余").append(formatByteSize(freeSize)).append(
                "可用");
        return cacheMessage.toString();
    }

    public static String formatDuration(double duration) {
        String durStr = "";
        long durMS = (long) duration;
        try {
            // The input is treated as seconds and truncated toward zero. For example, 125.7 gives
            // 125, 5 seconds padded to "05" and 2 minutes padded to "02", so "02:05". Minutes are
            // not capped, so 6000 gives "100:00".
            long sec = durMS % 60;
            String secStr = "00" + sec;
            String secondStr = secStr.substring(secStr.length() - 2, secStr.length());
            long minute = durMS / 60;
            String minuteStr = "" + minute;
            minuteStr = minuteStr.length() == 1 ? "0" + minuteStr : minuteStr;

            durStr = minuteStr + ":" + secondStr;
        } catch (Exception e) {
            DebugLog.logError("YokuUtil formatTimeForHistory:", e.toString());
        }
        return durStr;
    }

    public static int daysBetween(Date beginDate, Date endDate) {
        Calendar beginCal = new GregorianCalendar();
        beginCal.setTime(beginDate);
        Calendar endCal = new GregorianCalendar();
        endCal.setTime(endDate);
        // Starts from the day-of-year difference and adds the length of each year passed. For
        // example, day 360 of a 365-day year to day 5 of the next gives -355 + 365 = 10. The loop
        // only counts forward, so beginDate's year must not be after endDate's.
        int day = endCal.get(Calendar.DAY_OF_YEAR)
                - beginCal.get(Calendar.DAY_OF_YEAR);
        int y = endCal.get(Calendar.YEAR);
        if (beginCal.get(Calendar.YEAR) != y) {
            do {
                day += beginCal.getActualMaximum(Calendar.DAY_OF_YEAR);
                beginCal.add(Calendar.YEAR, 1);
            } while (beginCal.get(Calendar.YEAR) != y);
        }
        return day;
    }

    public static int getStatusBarHeight(Activity act) {
        Rect rectangle = new Rect();
        Window window = act.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        // A zero top edge, such as before layout or in fullscreen, falls back to reading the
        // framework's internal status_bar_height dimension by reflection. Any listed exception is
        // printed and 0 is returned.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");

                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = act.getResources().getDimensionPixelSize(x);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    public static int dpToPx(final Context cx, final float dpValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; at density
        // 2.75, 10 dp gives 27.5 + 0.5, which is 28.
        return (int) (0.5f + dpValue * cx.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(final Context cx, final float pxValue) {
        return (int) (0.5f + pxValue / cx.getResources().getDisplayMetrics().density);
    }

    /**
     * 创建一个占位的对象
     */
    public static LinearLayout createSpacerLayout(float size) {
        LinearLayout statusBarSpaceView = new LinearLayout(
                SokuApp.appContext);
        // The spacer child is zero wide and the given number of dp tall.
        statusBarSpaceView.addView(
                new View(SokuApp.appContext),
                dpToPx(SokuApp.appContext, 0),
                dpToPx(SokuApp.appContext,
                        size));
        return statusBarSpaceView;
    }

    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Returns the framework's navigation bar dimension when it exists, or 0 otherwise. It does
        // not check whether the bar is actually shown.
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 获得当前年份
     *
     * @return 四位数的年份数字
     */
    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static Bitmap processBitmap(Bitmap originBitmap) {
        if (originBitmap == null) {
            return null;
        }
        // Draws into a new ARGB_8888 copy with bitmap filtering, so the blur never touches the
        // caller's bitmap, and the caller keeps ownership of it.
        Bitmap bluredBitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bluredBitmap);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(originBitmap, 0, 0, paint);
        try {
            Bitmap result = ImageBlur.blur(bluredBitmap);
            // ImageBlur may return its input or a new bitmap; only in the second case is the
            // intermediate copy recycled.
            if (result == bluredBitmap) {
                return bluredBitmap;
            } else {
                ListUtils.recycleBitmap(bluredBitmap);
                return result;
            }
        } catch(ArrayIndexOutOfBoundsException e) {
            return bluredBitmap;
        }
    }

    /**
     * 获取当前网络状态，无网络返回 0，wifi 返回 1，2g 返回 2，3g 返回 3，4g 返回 4
     */
    public static int getNetworkType() {
        if (null == connectivityManager) {
            connectivityManager = (ConnectivityManager) SokuApp.getInstance().getSystemService(Context
                    .CONNECTIVITY_SERVICE);
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (null != networkInfo && networkInfo.isConnected()) {
            // Wifi gives 1. Mobile is split by subtype name into 2, 3 and 4. Unlisted mobile
            // subtypes, other network types and no connected network all give 0.
            String type = networkInfo.getTypeName().toLowerCase();
            if ("wifi".equals(type)) {
                return 1;
            } else if ("mobile".equals(type)) {
                type = networkInfo.getSubtypeName().toLowerCase();
                if ("gsm".equals(type) || "gprs".equals(type) || "edge".equals(type)) {
                    return 2;
                } else if ("cdma".equals(type) || "umts".equals(type) || "1xrtt".equals(type)
                        || "ehrpd".equals(type) || "hsupa".equals(type) || "hsdpa".equals(type)
                        || "hspa".equals(type) || "hspa+".equals(type)) {
                    return 3;
                } else if ("lte".equals(type) || "umb".equals(type)) {
                    return 4;
                }
            }
        }
        return 0;
    }

    public static boolean isXiaomiPad() {
        return ("Xiaomi".equals(Build.MANUFACTURER) && "MI PAD".equals(Build.MODEL));
    }

    public static long getTotalMemory() {
        long mTotal;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fileReader, 8192);

            String meminfos = reader.readLine();
            String[] items = meminfos.split("\\s+");
            // Uses only the first line of /proc/meminfo, taking the second whitespace-separated
            // token as kilobytes. For example, "MemTotal:   2048 kB" gives 2048 × 1024 = 2097152
            // bytes. Any error gives 0.
            mTotal = (items != null && items.length > 1) ? Long.valueOf(items[1].trim()) * 1024 : 0;

            reader.close();
        } catch (Throwable e) {
            mTotal = 0;
        }
        return mTotal;
    }

    public static String readStream(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            // Lines are decoded in the default charset, and a separator is appended after every
            // line, including the last. An IOException while reading returns null.
            while (null != (line = reader.readLine())) {
                sb.append(line).append(lineSeparator);
            }
        } catch (IOException e) {
            return null;
        } finally {
            // The caller's stream is closed whether reading succeeds or fails.
            try {
                inputStream.close();
            } catch (IOException e) {

            }
        }
        return sb.toString();
    }

}
