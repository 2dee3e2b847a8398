// Stand-in for the maker's player SDK class: a video the user has no right to play.
package com.youku.player.goplay;

public class GoplayException extends Exception {
}
