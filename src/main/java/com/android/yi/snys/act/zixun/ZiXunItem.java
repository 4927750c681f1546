/*
 * Holds one parsed information item: text fields, publisher, business, category and pictures.
 * JsonUtils.parseInfoDetail creates it, and ZiXunDetailAct.initData reads it. Getters return the
 * stored lists themselves, so changes made by a caller are seen by every other holder.
 */
package com.android.yi.snys.act.zixun;

import com.android.yi.snys.act.business.BusinessItem;
import com.android.yi.snys.act.category.CategoryItem;

import java.util.ArrayList;
import java.util.HashMap;

public class ZiXunItem {
	String ziXunId;
	String ziXunTitle;
	String ziXunTime;
	String ziXunContent;
	String ziXunPublisher;
	BusinessItem business;
	CategoryItem category;
	/**
	 * ziXunPicture and picInfo run in parallel: initData pairs the first URL with the first map
	 * and reads its "width" and "height" strings to size the image.
	 */
	ArrayList<String> ziXunPicture;
	ArrayList<HashMap<String, String>> picInfo;
	public String getZiXunId() {
		return ziXunId;
	}
	public void setZiXunId(String ziXunId) {
		this.ziXunId = ziXunId;
	}
	public String getZiXunTitle() {
		return ziXunTitle;
	}
	public void setZiXunTitle(String ziXunTitle) {
		this.ziXunTitle = ziXunTitle;
	}
	public String getZiXunTime() {
		return ziXunTime;
	}
	public void setZiXunTime(String ziXunTime) {
		this.ziXunTime = ziXunTime;
	}
	public String getZiXunContent() {
		return ziXunContent;
	}
	public void setZiXunContent(String ziXunContent) {
		this.ziXunContent = ziXunContent;
	}
	public String getZiXunPublisher() {
		return ziXunPublisher;
	}
	public void setZiXunPublisher(String ziXunPublisher) {
		this.ziXunPublisher = ziXunPublisher;
	}
	public BusinessItem getBusiness() {
		return business;
	}
	public void setBusiness(BusinessItem business) {
		this.business = business;
	}
	public CategoryItem getCategory() {
		return category;
	}
	public void setCategory(CategoryItem category) {
		this.category = category;
	}
	public ArrayList<String> getZiXunPicture() {
		return ziXunPicture;
	}
	public void setZiXunPicture(ArrayList<String> ziXunPicture) {
		this.ziXunPicture = ziXunPicture;
	}
	public ArrayList<HashMap<String, String>> getPicInfo() {
		return picInfo;
	}
	public void setPicInfo(ArrayList<HashMap<String, String>> picInfo) {
		this.picInfo = picInfo;
	}
	
}
