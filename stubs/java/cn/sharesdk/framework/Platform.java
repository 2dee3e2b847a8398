// Stand-in for the social sign-in/share SDK's Platform: no outside service is reached.
// showUser (sign-in) completes at once with a local account; share reports completion.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    static final int ACTION_SHARE = 9;

    private final String name;
    private final int id;
    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(String name, int id) {
        this.name = name;
        this.id = id;
        this.db = new PlatformDb(this);
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public PlatformDb getDb() {
        return db;
    }

    public Context getContext() {
        return ShareSDK.context;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Empty here; in the SDK, true keeps sign-in from using the platform's installed client app.
     */
    public void SSOSetting(boolean disable) {
    }

    /** Signs in with the local account and reports its user info. */
    public void showUser(String account) {
        db.authorize();
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", db.getUserId());
        res.put("nickname", db.getUserName());
        res.put("figureurl", db.getUserIcon());
        complete(ACTION_USER_INFOR, res);
    }

    /**
     * Ignores the params and posts nothing; the listener just gets an empty result.
     */
    public void share(ShareParams params) {
        complete(ACTION_SHARE, new HashMap<String, Object>());
    }

    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    private void complete(final int action, final HashMap<String, Object> res) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    public static class ShareParams {
        private final HashMap<String, Object> params;

        public ShareParams(HashMap<String, Object> params) {
            this.params = params;
        }
    }
}
