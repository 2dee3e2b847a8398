/*
 * Helpers for sharing that map ShareSDK platform names onto PlatType, test whether the matching
 * app package is installed, and build the links a share points to. Names are matched against the
 * enum constant names. An unknown name gives false from isPlatformInstalled and null from
 * platTypeOf, and the link builders turn that null into sokuapp=0.
 */
package com.renvomex.videostore.service.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.renvomex.videostore.SokuApp;

public final class ShareUtils {
    /**
     * Wechat and WechatMoments check the same package. QQ accepts any of three packages and QZone
     * either of two.
     */
    public static boolean isPlatformInstalled(Context context, String platformName) {
        boolean result = false;
        if (PlatType.SinaWeibo.name().equals(platformName)) {
            result = hasPackage(context, "com.sina.weibo");
        } else if (PlatType.Wechat.name().equals(platformName)) {
            result = hasPackage(context, "com.tencent.mm");
        } else if (PlatType.WechatMoments.name().equals(platformName)) {
            result = hasPackage(context, "com.tencent.mm");
        } else if (PlatType.QQ.name().equals(platformName)) {
            result = hasPackage(context, "com.tencent.mobileqq") || hasPackage(context, "com.tencent.mobileqqi") || hasPackage(context, "com.tencent.qqlite");
        } else if (PlatType.QZone.name().equals(platformName)) {
            result = hasPackage(context, "com.tencent.mobileqq") || hasPackage(context, "com.tencent.mobileqqi");
        }
        return result;
    }

    /**
     * An empty name is never looked up. Apps removed with their data kept do not count as
     * installed.
     */
    private static boolean hasPackage(Context context, String packageName) {
        if (!"".equals(packageName)) {
            try {
                context.getPackageManager().getApplicationInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    /**
     * Returns null for a null or unrecognized name.
     */
    public static PlatType platTypeOf(String platformName) {
        return PlatType.SinaWeibo.name().equals(platformName) ? PlatType.SinaWeibo :
                PlatType.Wechat.name().equals(platformName) ? PlatType.Wechat :
                        PlatType.WechatMoments.name().equals(platformName) ? PlatType.WechatMoments :
                                PlatType.QQ.name().equals(platformName) ? PlatType.QQ :
                                        PlatType.QZone.name().equals(platformName) ? PlatType.QZone :
                                                null;
    }

    /**
     * A null or empty vid gives the fixed app page. Otherwise the link is the video page for vid;
     * vid abc with QQ ends in id_abc.html?sokuapp=3.
     */
    public static String buildShareUrl(String vid, PlatType platType) {
        if (TextUtils.isEmpty(vid)) {
            return "http://www.videosearch.example/app";
        }
        StringBuilder sb = new StringBuilder("http://v.youku.com/v_show/");
        sb.append("id_").append(vid);
        sb.append(".html?sokuapp=").append(platType == null ? 0 : platType.getValue());
        return sb.toString();
    }

    /**
     * Same fallback as buildShareUrl. Otherwise it gives a shareimg_ page for vid, on the test
     * host when SokuApp.debugMode is set and on the live host otherwise.
     */
    public static String buildShareImageUrl(String vid, PlatType platType) {
        if (TextUtils.isEmpty(vid)) {
            return "http://www.videosearch.example/app";
        }
        StringBuilder sb;
        if (SokuApp.debugMode) {
            sb = new StringBuilder("http://test.videosearch.example/m/t/");
        } else {
            sb = new StringBuilder("http://www.videosearch.example/m/t/");
        }
        sb.append("shareimg_").append(vid);
        sb.append(".html?sokuapp=").append(platType != null ? platType.getValue() : 0);
        return sb.toString();
    }
}
