// Stand-in for the social sign-in/share SDK's Wechat platform (local account only).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME, 22);
    }
}
