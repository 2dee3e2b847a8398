/*
 * Mutable holder for a title, author, url, summary, an int type and two independent
 * selected/completed flags, with one getter and setter per field and no validation. Until they are
 * set, the strings are null, type is 0 and both flags are false.
 */
package com.renvomex.videostore.search;

public final class SearchItem {
    private String title;
	private String author;
	private String url;
	private String summary;
	/**
	 * Stored as given. No range is checked here.
	 */
	private int type;
	private boolean selected;
	private boolean completed;
	
	public final String getTitle() {
		return title;
	}
	
	public final void setTitle(String t) { 
		this.title = t; 
	}
	
	public final boolean isSelected() {
		return selected;
	}
	
	public final void setSelected(boolean s) { 
		this.selected = s; 
	}
	
	public final boolean isCompleted() {
		return completed;
	}
	
	public final void setCompleted(boolean complet) { 
		this.completed = complet; 
	}
	
	public final String getUrl() {
		return url;
	}
	
	public final void setUrl(String u) { 
		this.url = u; 
	}
	
	public final int getType() {
		return type;
	}
	
	public final void setType(int t) { 
		this.type = t; 
	}
	
	public final String getAuthor() {
		return author;
	}
	
	public final void setAuthor(String author) { 
		this.author = author; 
	}
	
	public final String getSummary() {
		return summary;
	}
	
	public final void setSummary(String sum) { 
		this.summary = sum; 
	}
}
