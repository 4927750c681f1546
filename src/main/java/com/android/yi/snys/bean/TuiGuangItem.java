/*
 * Holds one item's id, type and picture as strings, with plain getters and setters and no checks.
 */
package com.android.yi.snys.bean;

public class TuiGuangItem {
	String id;
	String type;
	String picture;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
}
