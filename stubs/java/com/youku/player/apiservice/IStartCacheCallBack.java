// Stand-in for the maker's player SDK interface: told when a cache (download) request starts.
package com.youku.player.apiservice;

public interface IStartCacheCallBack {
}
