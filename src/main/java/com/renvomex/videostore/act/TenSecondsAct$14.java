/*
 * Sets TenSecondsAct.checkLastItem to false when a() is called and to true when b() is called;
 * TenSecondsAct$15 reads this flag.
 */
package com.renvomex.videostore.act;

import com.melnykov.fab.c;

final class TenSecondsAct$14 implements c {

    final TenSecondsAct act;

    TenSecondsAct$14(TenSecondsAct ten) {
        act = ten;
    }

    public final void a() {
        act.checkLastItem = false;
    }

    public final void b() {
        act.checkLastItem = true;
    }
}
