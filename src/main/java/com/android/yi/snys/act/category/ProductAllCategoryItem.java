/*
 * Holds one category of a product category tree as strings: its id and name, the id of its parent
 * and its industry id. It has plain getters and setters, and nothing here checks that parentId
 * names another category.
 */
package com.android.yi.snys.act.category;

public class ProductAllCategoryItem {
	String categoryId;
	String categoryName;
	String parentId;
	String industryId;
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getIndustryId() {
		return industryId;
	}
	public void setIndustryId(String industryId) {
		this.industryId = industryId;
	}
}
