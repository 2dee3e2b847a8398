// Stand-in for the social sign-in/share SDK's WechatMoments platform (local account only).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME, 23);
    }
}
