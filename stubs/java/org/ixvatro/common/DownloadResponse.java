// Stand-in for the ad SDK's download result: the body bytes of one download.
package org.ixvatro.common;

public class DownloadResponse {
    private final byte[] byteArray;

    public DownloadResponse(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public byte[] getByteArray() {
        return byteArray;
    }
}
