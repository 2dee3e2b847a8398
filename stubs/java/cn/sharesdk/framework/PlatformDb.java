// Stand-in for the social sign-in SDK's PlatformDb: the local account of one platform,
// kept in SharedPreferences while signed in.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
    private final Platform platform;
    private boolean valid;

    PlatformDb(Platform platform) {
        this.platform = platform;
    }

    private SharedPreferences prefs() {
        Context context = ShareSDK.context;
        return context == null ? null : context.getSharedPreferences("sharesdk_local", Context.MODE_PRIVATE);
    }

    void authorize() {
        valid = true;
        if (prefs() != null) {
            prefs().edit().putBoolean(platform.getName(), true).commit();
        }
    }

    void removeAccount() {
        valid = false;
        if (prefs() != null) {
            prefs().edit().remove(platform.getName()).commit();
        }
    }

    public boolean isValid() {
        return valid || (prefs() != null && prefs().getBoolean(platform.getName(), false));
    }

    public String getUserId() {
        // The id is built from the platform number, such as "local24" for QQ, not taken from the
        // service.
        return isValid() ? "local" + platform.getId() : null;
    }

    public String getUserName() {
        return isValid() ? "本地用户" : null;
    }

    public String getUserIcon() {
        return isValid() ? "" : null;
    }
}
