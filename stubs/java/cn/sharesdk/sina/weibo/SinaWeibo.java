// Stand-in for the social sign-in/share SDK's SinaWeibo platform (local account only).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME, 1);
    }
}
