/*
 * Hands out one shared single-thread executor, created on first request, so submitted tasks run
 * one after another in submission order.
 */
package com.renvomex.videostore.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorUtils {
	private static ExecutorService executor;
	
	/**
	 * synchronized makes concurrent first calls create exactly one pool.
	 */
	public static synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(1);
		}
		return executor;
	}
	
}
