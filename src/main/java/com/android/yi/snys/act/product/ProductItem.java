/*
 * Holds a product as parsed data: its details as strings, the business and category it belongs to,
 * and two picture lists. No field has a default, so every getter returns null until its setter has
 * run, and callers must check before use.
 */
package com.android.yi.snys.act.product;

import com.android.yi.snys.act.business.BusinessItem;
import com.android.yi.snys.act.category.CategoryItem;
import java.util.ArrayList;
import java.util.HashMap;

public class ProductItem {
	String productId;
	String productTitle;
	/**
	 * The price stays text, so nothing here rounds it or treats it as a number.
	 */
	String productPrice;
	String productContent;
	String productTime;
	String productPublisher;
	/**
	 * business is a BusinessItem. ProductItem itself is not Parcelable, so it cannot be put into
	 * an Intent as a whole.
	 */
	BusinessItem business;
	CategoryItem category;
	/**
	 * productPicture holds picture strings in order, and picInfo holds one key/value map per
	 * entry. Nothing here keeps the two lists the same length.
	 */
	ArrayList<String> productPicture;
	ArrayList<HashMap<String, String>> picInfo;
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getProductTitle() {
		return productTitle;
	}
	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}
	public String getProductPrice() {
		return productPrice;
	}
	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}
	public String getProductContent() {
		return productContent;
	}
	public void setProductContent(String productContent) {
		this.productContent = productContent;
	}
	public String getProductTime() {
		return productTime;
	}
	public void setProductTime(String productTime) {
		this.productTime = productTime;
	}
	public String getProductPublisher() {
		return productPublisher;
	}
	public void setProductPublisher(String productPublisher) {
		this.productPublisher = productPublisher;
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
	public ArrayList<String> getProductPicture() {
		return productPicture;
	}
	public void setProductPicture(ArrayList<String> productPicture) {
		this.productPicture = productPicture;
	}
	public ArrayList<HashMap<String, String>> getPicInfo() {
		return picInfo;
	}
	public void setPicInfo(ArrayList<HashMap<String, String>> picInfo) {
		this.picInfo = picInfo;
	}
}
