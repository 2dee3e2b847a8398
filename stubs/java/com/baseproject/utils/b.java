// Stand-in for the maker's base library class (its name is obfuscated): debug set-up called
// before a screen is added to the view server; the stand-in has nothing to set up.
package com.baseproject.utils;

public class b {

    public static void a() {
    }
}
