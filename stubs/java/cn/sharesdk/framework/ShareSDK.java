// Stand-in for the social sign-in/share SDK's entry point: a fixed list of local platforms.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    static Context context;
    private static Platform[] platforms;

    public static synchronized void initSDK(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (platforms == null) {
            platforms = new Platform[] {new SinaWeibo(), new Wechat(), new WechatMoments(), new QQ(), new QZone()};
        }
    }

    /** Like the SDK, this fails with a NullPointerException until initSDK has run. */
    public static synchronized Platform[] getPlatformList() {
        if (context == null) {
            throw new NullPointerException("initSDK first");
        }
        return platforms.clone();
    }

    public static synchronized Platform getPlatform(String name) {
        if (platforms == null) {
            platforms = new Platform[] {new SinaWeibo(), new Wechat(), new WechatMoments(), new QQ(), new QZone()};
        }
        for (Platform p : platforms) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }
}
