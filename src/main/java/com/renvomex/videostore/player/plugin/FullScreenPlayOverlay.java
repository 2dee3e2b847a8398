package com.renvomex.videostore.player.plugin;
public class FullScreenPlayOverlay extends PluginBase {
	public FullScreenPlayOverlay(android.content.Context c, com.youku.player.plugin.MediaPlayerDelegate d) { super(c, d); }
}
