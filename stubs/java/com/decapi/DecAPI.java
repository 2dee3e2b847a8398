// Stand-in for the maker's URL-signing library: no signing, the segment URL is handed back as given.
package com.decapi;

public class DecAPI {

    public static String getEncreptUrl(String url, String fileId, String token, String oip, String sid, int type) {
        return url;
    }
}
