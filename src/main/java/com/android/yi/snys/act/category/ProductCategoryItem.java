/*
 * Plain data holder pairing a category id and its CategoryItem with a list of ProductSubCategory
 * children; the getters and setters only read and replace the fields, and the setter stores the
 * given list reference itself rather than a copy.
 */
package com.android.yi.snys.act.category;

import java.util.ArrayList;

public class ProductCategoryItem {
	
	String categoryId;
	
	CategoryItem categoryItem;
	
	ArrayList<ProductSubCategory> childCategory;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public CategoryItem getCategoryItem() {
		return categoryItem;
	}

	public void setCategoryItem(CategoryItem categoryItem) {
		this.categoryItem = categoryItem;
	}

	public ArrayList<ProductSubCategory> getChildCategory() {
		return childCategory;
	}

	public void setChildCategory(ArrayList<ProductSubCategory> childCategory) {
		this.childCategory = childCategory;
	}

}
