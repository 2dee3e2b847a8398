/*
 * Sends download events to AnalyticsAgent, each under the given name with the downloader label.
 * Each method puts only the non-empty arguments into props: videoid under dv, videoTaskId under
 * dvid, vidSize under size and way under way. The error methods add one entry keyed by the error
 * code itself with the description as its value, and only when both are non-empty.
 */
package com.renvomex.videostore.service.util;

import android.text.TextUtils;

import com.renvomex.videostore.SokuApp;
import com.youku.analytics.AnalyticsAgent;

import java.util.HashMap;

public final class DownloadLogger {
    /**
     * With name start, videoid v1 and an empty videoTaskId, the props sent are {dv=v1}.
     */
    public static void trackDownload(String name, String videoid, String videoTaskId) {
        StringBuilder b = new StringBuilder();
        b.append("[下载节点日志]name : ").append(name);
        HashMap<String, String> props = new HashMap<String, String>();
        if (!TextUtils.isEmpty(videoid)) {
            b.append(", videoid : ").append(videoid);
            props.put("dv", videoid);
        }
        if (!TextUtils.isEmpty(videoTaskId)) {
            b.append(", videoTaskId : ").append(videoTaskId);
            props.put("dvid", videoTaskId);
        }
        // props may be empty when both ids are empty; the event is still sent.
        AnalyticsAgent.trackExtendCustomEvent(SokuApp.appContext, name, "downloader", null, null, props);
    }

    /**
     * Adds size and way to the two id fields that trackDownload sends.
     */
    public static void trackDownloadDetail(String name, String videoid, String videoTaskId, String vidSize, String way) {
        StringBuilder b = new StringBuilder();
        b.append("[下载节点日志]name : ").append(name);
        HashMap<String, String> props = new HashMap<String, String>();
        if (!TextUtils.isEmpty(videoid)) {
            b.append(", videoid : ").append(videoid);
            props.put("dv", videoid);
        }
        if (!TextUtils.isEmpty(videoTaskId)) {
            b.append(", videoTaskId : ").append(videoTaskId);
            props.put("dvid", videoTaskId);
        }
        if (!TextUtils.isEmpty(vidSize)) {
            b.append(", size : ").append(vidSize);
            props.put("size", vidSize);
        }
        if (!TextUtils.isEmpty(way)) {
            b.append(", way : ").append(way);
            props.put("way", way);
        }
        AnalyticsAgent.trackExtendCustomEvent(SokuApp.appContext, name, "downloader", null, null, props);
    }

    /**
     * Error code E5 with description timeout and videoid v1 gives props {dv=v1, E5=timeout}. A
     * code without a description adds nothing.
     */
    public static void trackDownloadError(String name, String videoid, String videoTaskId, String errorCode, String errorDesc) {
        StringBuilder b = new StringBuilder();
        b.append("[下载异常日志]name : ").append(name);
        HashMap<String, String> props = new HashMap<String, String>();
        if (!TextUtils.isEmpty(videoid)) {
            b.append(", videoid : ").append(videoid);
            props.put("dv", videoid);
        }
        if (!TextUtils.isEmpty(videoTaskId)) {
            b.append(", videoTaskId : ").append(videoTaskId);
            props.put("dvid", videoTaskId);
        }
        // Both parts are required because the code becomes the key and the description the value.
        if (!TextUtils.isEmpty(errorCode) && !TextUtils.isEmpty(errorDesc)) {
            b.append(", errCode - ").append(errorCode).append(" : ").append(errorDesc);
            props.put(errorCode, errorDesc);
        }
        AnalyticsAgent.trackExtendCustomEvent(SokuApp.appContext, name, "downloader", null, null, props);
    }

    /**
     * Combines the error entry of trackDownloadError with the size and way fields of
     * trackDownloadDetail.
     */
    public static void trackDownloadErrorDetail(String name, String videoid, String videoTaskId, String errorCode, String errorDesc, String vidSize, String way) {
        StringBuilder b = new StringBuilder();
        b.append("[下载异常日志]name : ").append(name);
        HashMap<String, String> props = new HashMap<String, String>();
        if (!TextUtils.isEmpty(videoid)) {
            b.append(", videoid : ").append(videoid);
            props.put("dv", videoid);
        }
        if (!TextUtils.isEmpty(videoTaskId)) {
            b.append(", videoTaskId : ").append(videoTaskId);
            props.put("dvid", videoTaskId);
        }
        if (!TextUtils.isEmpty(errorCode) && !TextUtils.isEmpty(errorDesc)) {
            b.append(", errCode - ").append(errorCode).append(" : ").append(errorDesc);
            props.put(errorCode, errorDesc);
        }
        if (!TextUtils.isEmpty(vidSize)) {
            b.append(", size : ").append(vidSize);
            props.put("size", vidSize);
        }
        if (!TextUtils.isEmpty(way)) {
            b.append(", way : ").append(way);
            props.put("way", way);
        }
        AnalyticsAgent.trackExtendCustomEvent(SokuApp.appContext, name, "downloader", null, null, props);
    }
}
