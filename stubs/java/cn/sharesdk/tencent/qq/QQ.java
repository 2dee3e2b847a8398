// Stand-in for the social sign-in/share SDK's QQ platform (local account only).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        super(NAME, 24);
    }
}
