// Stand-in for the maker's player SDK class: the player's advertising state.
package com.youku.player.ad;

public enum AdState {
    INITIALIZE
}
