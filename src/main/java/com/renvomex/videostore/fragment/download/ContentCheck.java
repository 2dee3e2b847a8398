/*
 * Lets a page report whether it currently has any content to show.
 */
package com.renvomex.videostore.fragment.download;

/**
 * 用于外部检查页面中是否有内容
 */
public interface ContentCheck {
	public boolean hasContent();
}
