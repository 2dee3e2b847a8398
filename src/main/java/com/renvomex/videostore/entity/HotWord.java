/*
 * Pairs a hot search query with its numeric heat value.
 */
package com.renvomex.videostore.entity;

/**
 * 实时热搜词及其热度
 */
public class HotWord {

	public String query;
	public double power;

}
