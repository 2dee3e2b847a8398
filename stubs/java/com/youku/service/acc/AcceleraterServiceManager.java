// Stand-in for the maker's player SDK class (download accelerator service): no accelerator is
// installed, so it has no version name.
package com.youku.service.acc;

public class AcceleraterServiceManager {

    public static String getAccVersionName() {
        return "";
    }
}
