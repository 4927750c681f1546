/*
 * Holds a category's id, name and count, all as strings; LeftListAdapter shows the name as a menu
 * row.
 */
package com.android.yi.snys.act.category;

public class CategoryItem {
	String catId;
	String catName;
	String count;
	public String getCatId() {
		return catId;
	}
	public void setCatId(String catId) {
		this.catId = catId;
	}
	public String getCatName() {
		return catName;
	}
	public void setCatName(String catName) {
		this.catName = catName;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
}
