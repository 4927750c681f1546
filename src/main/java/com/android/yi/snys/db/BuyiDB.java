/*
 * Wraps the local SQLite file industry.db through BuyiDbHelper, holding account-binding rows in
 * weiboTable and a flat category tree in categoryTable. Each public method opens the shared db
 * field itself and closes it before returning, so callers make no open or close calls. Category
 * rows point to their parent through parentId, and top-level rows have parentId 0.
 * queryParentCategoryByExpandable and queryChildCategoryByExpandable run the same top-level query,
 * and ExpandAbleAdapterEx pairs their results by index.
 */
package com.android.yi.snys.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.yi.snys.act.category.CategoryItem;
import com.android.yi.snys.act.category.ProductAllCategoryItem;
import com.android.yi.snys.act.category.ProductCategoryItem;
import com.android.yi.snys.act.category.ProductSubCategory;
import com.android.yi.snys.bean.BindItem;

import java.util.ArrayList;

public class BuyiDB {
	SQLiteDatabase db;
	Context mContext;

	BuyiDbHelper dbHelper;
	
	public BuyiDB(Context context) {
		mContext=context;
		// Version 1; the helper's onUpgrade does nothing, so raising this number changes no
		// tables.
		dbHelper=new BuyiDbHelper(context, "industry.db", null, 1);
	}
	
	public void openDb(){
		// The first open creates both tables through the helper's onCreate.
		db=dbHelper.getWritableDatabase();
	}
	
	public void closeDb(){
		db.close();
	}
	
	public BindItem queryState(){
		openDb();
		BindItem item=new BindItem();
		// Only the first row is read, and with no rows every field stays null.
		Cursor cursor=db.query("weiboTable", new String[]{"sinatoken","sinaaccount","sinasync","qqtoken","qqaccount","qqsync"}, null, null, null, null, null);
		if (cursor!=null){
			if (cursor.moveToNext()){
				item.setSinaToken(cursor.getString(cursor.getColumnIndex("sinatoken")));
				item.setSinaAccount(cursor.getString(cursor.getColumnIndex("sinaaccount")));
				item.setSinaSync(cursor.getString(cursor.getColumnIndex("sinasync")));
				item.setQqToken(cursor.getString(cursor.getColumnIndex("qqtoken")));
				item.setQqAccount(cursor.getString(cursor.getColumnIndex("qqaccount")));
				item.setQqSync(cursor.getString(cursor.getColumnIndex("qqsync")));
			}
			cursor.close();
		}
		closeDb();
		return item;	
	}
	
	/**
	 * Inserts a new row without clearing old ones, while queryState reads only the first row, so
	 * replacing the state needs delState first.
	 */
	public void addState(BindItem item){
		ContentValues values=new ContentValues();
		values.put("sinatoken", item.getSinaToken());
		values.put("sinaaccount", item.getSinaAccount());
		values.put("sinasync", item.getSinaSync());
		values.put("qqtoken", item.getQqToken());
		values.put("qqaccount", item.getQqAccount());
		values.put("qqsync", item.getQqSync());
		openDb();
		db.insert("weiboTable", null, values);
		closeDb();
	}
	
	/**
	 * A null where clause removes every row.
	 */
	public void delState(){
		openDb();
		db.delete("weiboTable", null, null);
		closeDb();
	}
	
	public void deleteCategory(){
		openDb();
		db.delete("categoryTable", null, null);
		closeDb();
	}
	
	/**
	 * Appends rows without removing existing ones, so reloading needs deleteCategory first or
	 * duplicates appear.
	 */
	public void addCategory(ArrayList<ProductAllCategoryItem> list){
		openDb();
		// One transaction around all inserts commits them together, which is faster than one
		// commit per row.
		db.beginTransaction();	
		for(int i=0;i<list.size();i++){
			ProductAllCategoryItem item=list.get(i);
			ContentValues values=new ContentValues();
			values.put("parentId", item.getParentId());
			values.put("categoryId", item.getCategoryId());
			values.put("categoryName", item.getCategoryName());
			values.put("industryId", item.getIndustryId());
			db.insert("categoryTable", null, values);
		}
		db.setTransactionSuccessful();
		// The inserts are committed only because setTransactionSuccessful ran before this call.
		db.endTransaction();
		closeDb();
	}
	
	public ArrayList<CategoryItem> queryParentCategory(){
		openDb();
		ArrayList<CategoryItem> list=new ArrayList<CategoryItem>();
		String[] columns={"categoryId","categoryName"};
		Cursor cur=db.query("categoryTable", columns, "parentId=0", null, null, null, null);
		if (cur!=null){
			while (cur.moveToNext()){
				CategoryItem item=new CategoryItem();
				item.setCatId(cur.getString(cur.getColumnIndex("categoryId")));
				item.setCatName(cur.getString(cur.getColumnIndex("categoryName")));
				list.add(item);
			}
			cur.close();
		}
		closeDb();
		return list;
	}
	
	public ArrayList<CategoryItem> querySubCategory(String pid){
		openDb();
		ArrayList<CategoryItem> list=new ArrayList<CategoryItem>();
		String[] columns={"categoryId","categoryName"};
		// The parent id is passed as a bound argument, not concatenated into the where clause.
		Cursor cur=db.query("categoryTable", columns, "parentId=?", new String[]{pid}, null, null, null);
		if (cur!=null){
			while (cur.moveToNext()){
				CategoryItem item=new CategoryItem();
				item.setCatId(cur.getString(cur.getColumnIndex("categoryId")));
				item.setCatName(cur.getString(cur.getColumnIndex("categoryName")));
				list.add(item);
			}
			cur.close();
		}
		closeDb();
		return list;
	}
	
	public ArrayList<String> queryParentCategoryByExpandable(){
		openDb();
		ArrayList<String> list=new ArrayList<String>();
		String[] columns={"categoryName"};
		Cursor cur=db.query("categoryTable", columns, "parentId=0", null, null, null, null);
		if (cur!=null){
			while (cur.moveToNext()){
				list.add(cur.getString(cur.getColumnIndex("categoryName")));
			}
			cur.close();
		}
		closeDb();
		return list;
	}
	
	/**
	 * Works in two phases: it first collects the top-level category ids, then runs one child query
	 * per id. Each parent yields one ProductCategoryItem even when it has no children, in which
	 * case the list is empty. For example, 3 top-level rows give 4 queries and 3 items.
	 */
	public ArrayList<ProductCategoryItem> queryChildCategoryByExpandable(){
		openDb();
		ArrayList<String> list=new ArrayList<String>();
		String[] columns={"categoryId"};
		Cursor cur=db.query("categoryTable", columns, "parentId=0", null, null, null, null);
		if (cur!=null){
			while (cur.moveToNext()){
				list.add(cur.getString(cur.getColumnIndex("categoryId")));
			}
			cur.close();
		}
		
		ArrayList<ProductCategoryItem> plist=new ArrayList<ProductCategoryItem>();
		String[] pcolumns={"categoryId","categoryName"};
		
		for (int i=0;i<list.size();i++){
			// Only the child list is set on each item; its other fields stay unset.
			ProductCategoryItem childItem=new ProductCategoryItem();
			Cursor childCur=db.query("categoryTable", pcolumns, "parentId=?", new String[]{list.get(i)}, null, null, null);
			ArrayList<ProductSubCategory> clist=new ArrayList<ProductSubCategory>();
			if (childCur!=null){
				while (childCur.moveToNext()){
					ProductSubCategory item=new ProductSubCategory();
					item.setProductCatId(childCur.getString(childCur.getColumnIndex("categoryId")));
					item.setProductCatName(childCur.getString(childCur.getColumnIndex("categoryName")));
					clist.add(item);
				}
				childCur.close();
			}
			childItem.setChildCategory(clist);
			plist.add(childItem);
		}
		
		closeDb();
		return plist;
	}
	
}
