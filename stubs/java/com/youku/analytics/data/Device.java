// Stand-in for the maker's analytics SDK class: facts about this device sent with requests. The
// device ids (IMEI, IMSI, MAC) and the carrier are not read, so they stay empty.
package com.youku.analytics.data;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

public class Device {

    public static String brand = Build.BRAND;
    public static String btype = Build.MODEL;
    public static String os = "Android";
    public static String os_ver = Build.VERSION.RELEASE;
    public static String imei = "";
    public static String imsi = "";
    public static String mac = "";
    public static String operator = "";
    public static String network = "";
    public static int wt;
    public static int ht;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        wt = metrics.widthPixels;
        ht = metrics.heightPixels;
    }
}
