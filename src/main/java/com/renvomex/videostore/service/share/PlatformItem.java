/*
 * Pairs one ShareSDK platform with a selected flag, which loadPlatforms sets true.
 */
package com.renvomex.videostore.service.share;

import cn.sharesdk.framework.Platform;

public final class PlatformItem {
    public boolean selected;
    public Platform platform;
}
