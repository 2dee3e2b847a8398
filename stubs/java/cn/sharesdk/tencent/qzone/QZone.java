// Stand-in for the social sign-in/share SDK's QZone platform (local account only).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone() {
        super(NAME, 6);
    }
}
