// Stand-in for the maker's player SDK class: there is no peer-to-peer transport, so only the
// switch is kept.
package com.youku.player.p2p;

public class P2pManager {

    private static final P2pManager INSTANCE = new P2pManager();

    private boolean usingP2P;

    public static P2pManager getInstance() {
        return INSTANCE;
    }

    public void setUsingP2P(boolean using) {
        usingP2P = using;
    }
}
