// Stand-in for the maker's player SDK class: the decoder's capabilities. No decoder is present,
// so high-definition streams are not supported.
package com.youku.uplayer;

public class MediaPlayerProxy {

    public static boolean isHD2Supported() {
        return false;
    }
}
