/*
 * Records the creation time from System.nanoTime as both the start and last time; create is the
 * only way to get an instance.
 */
package com.renvomex.videostore.utils;

/**
 * 时间计时器类
 */
public final class Stopwatch {
	
	private long startTime = 0;
	private long lastTime = 0;
	
	// 私有构造函数
	private Stopwatch() {
		startTime = System.nanoTime();  
	    lastTime = startTime;
	}
	
	// 获取实例
	public static Stopwatch create() {  
	    return new Stopwatch();  
	}
	
}
