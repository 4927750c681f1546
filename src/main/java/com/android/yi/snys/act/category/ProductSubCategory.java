/*
 * Holds a product subcategory's id and name as strings, with plain getters and setters and no
 * checks.
 */
package com.android.yi.snys.act.category;

public class ProductSubCategory {
	String productCatId;
	String productCatName;
	public String getProductCatId() {
		return productCatId;
	}
	public void setProductCatId(String productCatId) {
		this.productCatId = productCatId;
	}
	public String getProductCatName() {
		return productCatName;
	}
	public void setProductCatName(String productCatName) {
		this.productCatName = productCatName;
	}
}
