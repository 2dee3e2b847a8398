/*
 * Lists the share targets, each with the number that share links send as sokuapp.
 */
package com.renvomex.videostore.service.share;

public enum PlatType {
    SinaWeibo(5), Wechat(1), WechatMoments(2), QQ(3), QZone(4);

    private int value;

    PlatType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
