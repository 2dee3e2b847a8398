// Stand-in for the maker's player SDK interface: a view that shows comments over the video and
// follows the player's state.
package com.youku.player.plugin;

public interface DanmakuObserver {

    void getDanmus(String vid);

    void pause();

    void resume();

    void seekTo(Long position);
}
