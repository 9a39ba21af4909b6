/*
 * One tag entry for a list that mixes real tags with title, alphabet, hidden-tag and recent rows;
 * type picks the row kind. type defaults to 0, which matches no TYPE_ constant. The name-and-type
 * constructor builds these special rows, while the name-and-flag constructor builds a tag with a
 * preset selection.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class TagModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String last_time;
	private String id;
	/**
	 * fixed and last_time are kept as the strings received and are not parsed here.
	 */
	private String fixed;
	private String tagIndex;
	/**
	 * Separate from type, so a tag can be flagged recent while its type stays 0 or any other
	 * value.
	 */
	private boolean isRecentTag;
	
	private int type = 0;
	public static final int TYPE_TITLE = 1;
	public static final int TYPE_ALPHABET = 2;
	public static final int TYPE_HIDE_TAG = 3;
	/**
	 * The row kinds are 1, 2, 3 and 5; no constant uses 4.
	 */
	public static final int TYPE_RECENT = 5;
	
	private boolean hasSelected = false;

	public TagModel(){
		
	}
	
	public TagModel(String name,int type){
		this.name = name;
		this.type = type;
	}
	
	public TagModel(String name,boolean hasSelected){
		this.name = name;
		this.hasSelected = hasSelected;
	}
	
	public boolean isRecentTag() {
		return isRecentTag;
	}

	public void setRecentTag(boolean isRecentTag) {
		this.isRecentTag = isRecentTag;
	}

	public String getTagIndex() {
		return tagIndex;
	}

	public void setTagIndex(String tagIndex) {
		this.tagIndex = tagIndex;
	}

	public boolean isHasSelected() {
		return hasSelected;
	}

	public void setHasSelected(boolean hasSelected) {
		this.hasSelected = hasSelected;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLast_time() {
		return last_time;
	}
	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}
	public String getFixed() {
		return fixed;
	}
	public void setFixed(String fixed) {
		this.fixed = fixed;
	}

	

}
