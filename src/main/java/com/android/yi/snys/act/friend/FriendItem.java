/*
 * Holds one feed entry as eleven strings: id, action, time, company, logo, introduce, title, name,
 * content, prise and picture. It has plain getters and setters, and nothing is parsed or checked,
 * so callers convert times and counts themselves.
 */
package com.android.yi.snys.act.friend;

public class FriendItem {
	String id;
	String action;
	/**
	 * The time is kept as the text it was given, so this class does no formatting or comparison.
	 */
	String time;
	String company;
	String logo;
	String introduce;
	String title;
	String name;
	String content;
	String prise;
	String picture;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPrise() {
		return prise;
	}
	public void setPrise(String prise) {
		this.prise = prise;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
}
