/*
 * Turns JSON response strings into the app's model objects and into small status values such as
 * error flags, result codes and user names. Each public static method creates its result before
 * parsing and sets a model field only when the matching key is present, so a missing key leaves
 * that field at the model's default. A single try around each parse catches JSONException, prints
 * it and returns whatever was built before the failure. The methods share no state and can be
 * called in any order. They differ in the input they expect: an object with a "datas" array, a
 * bare array, or a single object.
 */
package com.android.yi.snys.utils;

import com.android.yi.snys.act.business.BusinessActionItem;
import com.android.yi.snys.act.business.BusinessItem;
import com.android.yi.snys.act.category.CategoryItem;
import com.android.yi.snys.act.category.ProductAllCategoryItem;
import com.android.yi.snys.act.friend.FriendItem;
import com.android.yi.snys.act.product.ProductItem;
import com.android.yi.snys.act.zixun.ZiXunItem;
import com.android.yi.snys.bean.BaseInfo;
import com.android.yi.snys.bean.BindItem;
import com.android.yi.snys.bean.TuiGuangItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields. The nested business, picture-list and picture-size blocks are written out again
 * in several parsers, so a change to one of their keys must be made in each copy.
 */
public class JsonUtils {

	/**
	 * Parses the application's base configuration.
	 */
	public static BaseInfo parseBaseInfos(String str) {
		// Created before parsing so the caller always gets a non-null object. With invalid input
		// or no "data" key it comes back with no setters called.
		BaseInfo base = new BaseInfo();
		try {
			// The constructor throws for text that is not a JSON object, and the catch then
			// returns the untouched BaseInfo.
			JSONObject object = new JSONObject(str);
			if (object.has("data")) {
				JSONObject data = object.getJSONObject("data");
				if (data.has("app_id"))
					base.setAppId(data.getString("app_id"));
				if (data.has("app_name"))
					base.setAppName(data.getString("app_name"));
				// Only the first element of "app_qq_key" is used. If the value is not an array,
				// getJSONArray throws, and parsing ends before the sina and callback keys are
				// read.
				if (data.has("app_qq_key"))
					base.setQqKey(data.getJSONArray("app_qq_key")
							.getString(0));
				// The sina array needs at least two elements. With one element, setSinaKey runs,
				// getString(1) throws, and the secret and the callback URL stay unset. The order
				// of these blocks therefore decides which fields survive a malformed entry.
				if (data.has("app_sina_key")) {
					JSONArray sinaArray = data
							.getJSONArray("app_sina_key");
					base.setSinaKey(sinaArray.getString(0));
					base.setSinaSecret(sinaArray.getString(1));
				}
				if (data.has("app_sina_callback"))
					base.setSinaCallbackUrl(data
							.getString("app_sina_callback"));
			}
		} catch (JSONException e) {
			// The error is only printed, so the caller cannot tell a failed parse from a response
			// that lacked the keys.
			e.printStackTrace();
		}
		return base;
	}

	/**
	 * Parses a list of information items.
	 */
	public static ArrayList<ZiXunItem> parseInfoMationList(String result) {
		// Returned even when empty. An item is appended only after all its fields parse. For
		// example, with five elements in "datas" where element 2 has a size entry without
		// "height", the list holds elements 0 and 1 only.
		ArrayList<ZiXunItem> list = new ArrayList<ZiXunItem>();
		JSONObject object;
		try {
			object = new JSONObject(result);
			// Without "datas" the loop is skipped and an empty list is returned, the same result
			// as an empty array.
			if (object.has("datas")) {
				JSONArray datas = object.getJSONArray("datas");
				if (datas != null) {
					for (int i = 0; i < datas.length(); i++) {
						JSONObject data = datas.getJSONObject(i);
						ZiXunItem item = new ZiXunItem();
						if (data.has("information_id")) {
							item.setZiXunId(data
									.getString("information_id"));
						}
						if (data.has("information_title")) {
							item.setZiXunTitle(data
									.getString("information_title"));
						}
						if (data.has("information_content")) {
							item.setZiXunContent(data
									.getString("information_content"));
						}
						// Picture URLs are copied in array order with duplicates kept. Of the
						// shown parsers, only parseProductDetail removes repeats.
						if (data.has("information_pics")) {
							JSONArray picsJsonArray = data
									.getJSONArray("information_pics");
							if (picsJsonArray != null) {
								ArrayList<String> pics = new ArrayList<String>();
								for (int j = 0; j < picsJsonArray.length(); j++) {
									String picUrl = picsJsonArray.getString(j);
									pics.add(picUrl);
								}
								item.setZiXunPicture(pics);
							}
						}
						// Each size entry must hold both "width" and "height". getString throws
						// when either is missing, which ends the whole list parse. The sizes are
						// kept as strings, one map per entry, in input order.
						if (data
								.has("information_pics_info")) {
							JSONArray infoJsonArray = data
									.getJSONArray("information_pics_info");
							if (infoJsonArray != null) {
								ArrayList<HashMap<String, String>> picInfo = new ArrayList<HashMap<String, String>>();
								for (int k = 0; k < infoJsonArray.length(); k++) {
									JSONObject obj = infoJsonArray
											.getJSONObject(k);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("width", obj.getString("width"));
									map.put("height", obj.getString("height"));
									picInfo.add(map);
								}
								item.setPicInfo(picInfo);
							}
						}
						// The nested category reads keys with the information_ prefix. The product
						// parsers read product_cat_id and product_cat_name instead.
						if (data.has("information_cat")) {
							JSONObject cat = data
									.getJSONObject("information_cat");
							CategoryItem citem = new CategoryItem();
							if (cat.has("information_cat_id")) {
								citem.setCatId(cat
										.getString("information_cat_id"));
							}
							if (cat.has("information_cat_name")) {
								citem.setCatName(cat
										.getString("information_cat_name"));
							}
							item.setCategory(citem);
						}
						if (data.has("information_pubdate")) {
							item.setZiXunTime(data
									.getString("information_pubdate"));
						}
						if (data.has("information_publisher")) {
							item.setZiXunPublisher(data
									.getString("information_publisher"));
						}

						// has() is true for an explicit JSON null, so isNull guards getJSONObject,
						// which would throw on null. The product list parser has the same guard; in
						// the other parsers a null "business" aborts parsing.
						if (data.has("business")
								&& !data.isNull("business")) {
							JSONObject business = data
									.getJSONObject("business");
							if (business != null) {
								BusinessItem bitem = new BusinessItem();

								if (business.has("business_id"))
									bitem.setBusinessId(business
											.getString("business_id"));
								if (business.has("business_name"))
									bitem.setBusinessName(business
											.getString("business_name"));
								if (business.has("business_logo"))
									bitem.setBusinessLogo(business
											.getString("business_logo"));
								if (business
										.has("business_intro"))
									bitem.setBusinessIntro(business
											.getString("business_intro"));
								if (business
										.has("business_addr"))
									bitem.setBusinessAddr(business
											.getString("business_addr"));
								if (business
										.has("business_phone"))
									bitem.setBusinessPhone(business
											.getString("business_phone"));
								if (business
										.has("business_contact"))
									bitem.setBusinessContact(business
											.getString("business_contact"));
								if (business.has("business_qq"))
									bitem.setBusinessQQ(business
											.getString("business_qq"));
								item.setBusiness(bitem);
							}
						}
						// Appended last so that a partly parsed element never reaches the list.
						list.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Parses the information categories.
	 */
	public static ArrayList<CategoryItem> parseInfoMationCategory(String str) {
		// Expects a bare JSON array, not an object with "datas". An object such as "{}" fails in
		// the JSONArray constructor and yields an empty list.
		ArrayList<CategoryItem> list = new ArrayList<CategoryItem>();
		try {
			JSONArray array = new JSONArray(str);
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					CategoryItem item = new CategoryItem();
					JSONObject obj = array.getJSONObject(i);
					if (obj.has("information_cat_id"))
						item.setCatId(obj
								.getString("information_cat_id"));
					if (obj.has("information_cat_name"))
						item.setCatName(obj
								.getString("information_cat_name"));
					list.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Parses the promotion list.
	 */
	public static ArrayList<TuiGuangItem> parseTuiGuangData(String str) {
		// Each entry keeps pic, type and id as strings. An entry with none of these keys still
		// yields a TuiGuangItem with no fields set.
		ArrayList<TuiGuangItem> list = new ArrayList<TuiGuangItem>();
		try {
			JSONObject object = new JSONObject(str);
			if (object != null) {
				if(object.has("datas")){
					JSONArray array=object.getJSONArray("datas");
					if(array!=null){
						for (int i = 0; i < array.length(); i++) {
							JSONObject jobj=array.getJSONObject(i);
							TuiGuangItem item=new TuiGuangItem();
							if(jobj.has("pic"))
								item.setPicture(jobj.getString("pic"));
							if(jobj.has("type"))
								item.setType(jobj.getString("type"));
							if(jobj.has("id"))
								item.setId(jobj.getString("id"));
							list.add(item);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	

	/**
	 * Parses a single information item.
	 */
	public static ZiXunItem parseInfoDetail(String str) {
		// Reads the fields from the top-level object rather than from a "datas" array, so the
		// caller passes the item object itself.
		ZiXunItem item = new ZiXunItem();
		try {
			JSONObject data = new JSONObject(str);
			if (data.has("information_id")) {
				item.setZiXunId(data
						.getString("information_id"));
			}
			if (data.has("information_title")) {
				item.setZiXunTitle(data
						.getString("information_title"));
			}
			if (data.has("information_content")) {
				item.setZiXunContent(data
						.getString("information_content"));
			}
			// Pictures and their sizes follow the same rules as in parseInfoMationList. A size
			// entry without "width" or "height" ends parsing, so the category, dates and business
			// stay unset.
			if (data.has("information_pics")) {
				JSONArray picsJsonArray = data
						.getJSONArray("information_pics");
				if (picsJsonArray != null) {
					ArrayList<String> pics = new ArrayList<String>();
					for (int j = 0; j < picsJsonArray.length(); j++) {
						String picUrl = picsJsonArray.getString(j);
						pics.add(picUrl);
					}
					item.setZiXunPicture(pics);
				}
			}
			if (data.has("information_pics_info")) {
				JSONArray infoJsonArray = data
						.getJSONArray("information_pics_info");
				if (infoJsonArray != null) {
					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					for (int k = 0; k < infoJsonArray.length(); k++) {
						JSONObject obj = infoJsonArray.getJSONObject(k);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("width", obj.getString("width"));
						map.put("height", obj.getString("height"));
						list.add(map);
					}
					item.setPicInfo(list);
				}
			}

			if (data.has("information_cat")) {
				JSONObject cat = data
						.getJSONObject("information_cat");
				CategoryItem citem = new CategoryItem();
				if (cat.has("information_cat_id")) {
					citem.setCatId(cat
							.getString("information_cat_id"));
				}
				if (cat.has("information_cat_name")) {
					citem.setCatName(cat
							.getString("information_cat_name"));
				}
				item.setCategory(citem);
			}
			if (data.has("information_pubdate")) {
				item.setZiXunTime(data
						.getString("information_pubdate"));
			}
			if (data.has("information_publisher")) {
				item.setZiXunPublisher(data
						.getString("information_publisher"));
			}

			// This check has no isNull guard. A "business": null value therefore makes
			// getJSONObject throw. Because this block comes last, every other field is already
			// set, and only the business is lost.
			if (data.has("business")) {
				JSONObject business = data
						.getJSONObject("business");
				BusinessItem bitem = new BusinessItem();
				if (business.has("business_id"))
					bitem.setBusinessId(business
							.getString("business_id"));
				if (business.has("business_name"))
					bitem.setBusinessName(business
							.getString("business_name"));
				if (business.has("business_logo"))
					bitem.setBusinessLogo(business
							.getString("business_logo"));
				if (business.has("business_intro"))
					bitem.setBusinessIntro(business
							.getString("business_intro"));
				if (business.has("business_addr"))
					bitem.setBusinessAddr(business
							.getString("business_addr"));
				if (business.has("business_phone"))
					bitem.setBusinessPhone(business
							.getString("business_phone"));
				if (business.has("business_contact"))
					bitem.setBusinessContact(business
							.getString("business_contact"));
				if (business.has("business_qq"))
					bitem.setBusinessQQ(business
							.getString("business_qq"));
				item.setBusiness(bitem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Parses a list of products.
	 */
	public static ArrayList<ProductItem> parseProductList(String str) {
		// Same partial-result rule as the information list: elements before a failing one are
		// returned, while the failing element and all later ones are not.
		ArrayList<ProductItem> list = new ArrayList<ProductItem>();
		JSONObject obj;
		try {
			obj = new JSONObject(str);
			if (obj.has("datas")) {
				JSONArray datas = obj.getJSONArray("datas");
				if (datas != null) {
					for (int i = 0; i < datas.length(); i++) {
						JSONObject data = datas.getJSONObject(i);
						ProductItem item = new ProductItem();
						if (data.has("product_id")) {
							item.setProductId(data
									.getString("product_id"));
						}
						if (data.has("product_name")) {
							item.setProductTitle(data
									.getString("product_name"));
						}
						if (data.has("product_price")) {
							item.setProductPrice(data
									.getString("product_price"));
						}
						if (data.has("product_pics")) {
							JSONArray picsJsonArray = data
									.getJSONArray("product_pics");
							if (picsJsonArray != null) {
								ArrayList<String> pics = new ArrayList<String>();
								for (int j = 0; j < picsJsonArray.length(); j++) {
									String picUrl = picsJsonArray.getString(j);
									pics.add(picUrl);
								}
								item.setProductPicture(pics);
							}
						}
						if (data.has("product_pics_info")) {
							JSONArray infoJsonArray = data
									.getJSONArray("product_pics_info");
							if (infoJsonArray != null) {
								ArrayList<HashMap<String, String>> picInfo = new ArrayList<HashMap<String, String>>();
								for (int k = 0; k < infoJsonArray.length(); k++) {
									JSONObject picSize = infoJsonArray
											.getJSONObject(k);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("width", picSize.getString("width"));
									map.put("height", picSize.getString("height"));
									picInfo.add(map);
								}
								item.setPicInfo(picInfo);
							}
						}
						// The category keys here use the product_ prefix.
						if (data.has("product_cat")) {
							JSONObject cat = data
									.getJSONObject("product_cat");
							CategoryItem citem = new CategoryItem();
							if (cat.has("product_cat_id")) {
								citem.setCatId(cat
										.getString("product_cat_id"));
							}
							if (cat.has("product_cat_name")) {
								citem.setCatName(cat
										.getString("product_cat_name"));
							}
							item.setCategory(citem);
						}
						if (data.has("product_pubdate")) {
							item.setProductTime(data
									.getString("product_pubdate"));
						}
						if (data.has("product_publisher")) {
							item.setProductPublisher(data
									.getString("product_publisher"));
						}
						if (data.has("business")
								&& !data.isNull("business")) {
							JSONObject business = data
									.getJSONObject("business");
							BusinessItem bitem = new BusinessItem();
							if (business.has("business_id"))
								bitem.setBusinessId(business
										.getString("business_id"));
							if (business.has("business_name"))
								bitem.setBusinessName(business
										.getString("business_name"));
							if (business.has("business_logo"))
								bitem.setBusinessLogo(business
										.getString("business_logo"));
							if (business.has("business_intro"))
								bitem.setBusinessIntro(business
										.getString("business_intro"));
							if (business.has("business_addr"))
								bitem.setBusinessAddr(business
										.getString("business_addr"));
							if (business.has("business_phone"))
								bitem.setBusinessPhone(business
										.getString("business_phone"));
							if (business.has("business_contact"))
								bitem.setBusinessContact(business
										.getString("business_contact"));
							if (business.has("business_qq"))
								bitem.setBusinessQQ(business
										.getString("business_qq"));
							item.setBusiness(bitem);
						}
						list.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Parses a single product; duplicate picture URLs are skipped.
	 */
	public static ProductItem parseProductDetail(String str) {
		// Unlike parseProductList, this parser also reads "product_intro" into the product
		// content.
		ProductItem item = new ProductItem();
		JSONObject data;
		try {
			data = new JSONObject(str);
			if (data.has("product_id")) {
				item.setProductId(data.getString("product_id"));
			}
			if (data.has("product_name")) {
				item.setProductTitle(data
						.getString("product_name"));
			}
			if (data.has("product_price")) {
				item.setProductPrice(data
						.getString("product_price"));
			}
			if (data.has("product_intro")) {
				item.setProductContent(data
						.getString("product_intro"));
			}
			if (data.has("product_pics")) {
				JSONArray picsJsonArray = data
						.getJSONArray("product_pics");
				if (picsJsonArray != null) {
					ArrayList<String> pics = new ArrayList<String>();
					for (int j = 0; j < picsJsonArray.length(); j++) {
						String picUrl = picsJsonArray.getString(j);
						// contains() keeps the first occurrence and its position, so
						// ["a.jpg","b.jpg","a.jpg"] becomes ["a.jpg","b.jpg"]. Each check scans
						// the list built so far, so the cost grows with the square of the picture
						// count.
						if(!pics.contains(picUrl))
							pics.add(picUrl);
					}
					item.setProductPicture(pics);
				}
			}
			// Size entries are not filtered the same way. After duplicates are dropped, this list
			// can be longer than the picture list: in the example above it keeps three entries for
			// two pictures.
			if (data.has("product_pics_info")) {
				JSONArray infoJsonArray = data
						.getJSONArray("product_pics_info");
				if (infoJsonArray != null) {
					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					for (int k = 0; k < infoJsonArray.length(); k++) {
						JSONObject obj = infoJsonArray.getJSONObject(k);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("width", obj.getString("width"));
						map.put("height", obj.getString("height"));
						list.add(map);
					}
					item.setPicInfo(list);
				}
			}
			if (data.has("product_cat")) {
				JSONObject cat = data
						.getJSONObject("product_cat");
				CategoryItem citem = new CategoryItem();
				if (cat.has("product_cat_id")) {
					citem.setCatId(cat.getString("product_cat_id"));
				}
				if (cat.has("product_cat_name")) {
					citem.setCatName(cat
							.getString("product_cat_name"));
				}
				item.setCategory(citem);
			}
			if (data.has("product_pubdate")) {
				item.setProductTime(data
						.getString("product_pubdate"));
			}
			if (data.has("product_publisher")) {
				item.setProductPublisher(data
						.getString("product_publisher"));
			}

			// As in parseInfoDetail, a JSON null "business" throws here. Only the business is
			// lost, because all other fields are parsed before it.
			if (data.has("business")) {
				JSONObject business = data
						.getJSONObject("business");
				BusinessItem bitem = new BusinessItem();

				if (business.has("business_id"))
					bitem.setBusinessId(business
							.getString("business_id"));
				if (business.has("business_name"))
					bitem.setBusinessName(business
							.getString("business_name"));
				if (business.has("business_logo"))
					bitem.setBusinessLogo(business
							.getString("business_logo"));
				if (business.has("business_intro"))
					bitem.setBusinessIntro(business
							.getString("business_intro"));
				if (business.has("business_addr"))
					bitem.setBusinessAddr(business
							.getString("business_addr"));
				if (business.has("business_phone"))
					bitem.setBusinessPhone(business
							.getString("business_phone"));
				if (business.has("business_contact"))
					bitem.setBusinessContact(business
							.getString("business_contact"));
				if (business.has("business_qq"))
					bitem.setBusinessQQ(business
							.getString("business_qq"));
				item.setBusiness(bitem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Parses the product categories with their product counts.
	 */
	public static ArrayList<CategoryItem> parseProductCategory(String str) {
		// Besides id and name, each category carries "product_count", which is stored as a string
		// through setCount.
		ArrayList<CategoryItem> list = new ArrayList<CategoryItem>();
		try {
			JSONArray array = new JSONArray(str);
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					CategoryItem item = new CategoryItem();
					JSONObject obj = array.getJSONObject(i);
					if (obj.has("product_cat_id"))
						item.setCatId(obj.getString("product_cat_id"));
					if (obj.has("product_cat_name"))
						item.setCatName(obj.getString("product_cat_name"));
					if (obj.has("product_count"))
						item.setCount(obj.getString("product_count"));
					list.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Parses the business categories.
	 */
	public static ArrayList<CategoryItem> parseBusinessCategory(String str){
		// Uses the same bare-array format as the other category parsers, with business_cat_ keys.
		ArrayList<CategoryItem> list=new ArrayList<CategoryItem>();
		try {
			JSONArray array=new JSONArray(str);
			if(array!=null){
				for (int i = 0; i < array.length(); i++) {
					CategoryItem item=new CategoryItem();
					JSONObject obj=array.getJSONObject(i);
					if(obj.has("business_cat_id")){
						item.setCatId(obj.getString("business_cat_id"));
					}
					if(obj.has("business_cat_name")){
						item.setCatName(obj.getString("business_cat_name"));
					}
					list.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Parses a list of businesses with their actions.
	 */
	public static ArrayList<BusinessItem> parseBusinessList(String str) {
		// Each element of "datas" is the business object itself, not an item that wraps a
		// "business" object.
		ArrayList<BusinessItem> list = new ArrayList<BusinessItem>();
		try {
			JSONObject obj = new JSONObject(str);
			if (obj != null) {
				if (obj.has("datas")) {
					JSONArray datas = obj
							.getJSONArray("datas");
					if (datas != null) {
						for (int i = 0; i < datas.length(); i++) {
							BusinessItem bitem = new BusinessItem();
							JSONObject business = datas.getJSONObject(i);
							if (business.has("business_id"))
								bitem.setBusinessId(business
										.getString("business_id"));
							if (business.has("business_name"))
								bitem.setBusinessName(business
										.getString("business_name"));
							if (business.has("business_logo"))
								bitem.setBusinessLogo(business
										.getString("business_logo"));
							if (business.has("business_intro"))
								bitem.setBusinessIntro(business
										.getString("business_intro"));
							if (business.has("business_addr"))
								bitem.setBusinessAddr(business
										.getString("business_addr"));
							if (business.has("business_phone"))
								bitem.setBusinessPhone(business
										.getString("business_phone"));
							if (business.has("business_contact"))
								bitem.setBusinessContact(business
										.getString("business_contact"));
							if (business.has("business_qq"))
								bitem.setBusinessQQ(business
										.getString("business_qq"));
							// Each action keeps its date and text. An action object that lacks
							// both still becomes an empty BusinessActionItem. An element that is
							// not an object throws, which drops this business and all later ones.
							if (business.has("actions")) {
								JSONArray actions = business
										.getJSONArray("actions");
								if (actions != null) {
									ArrayList<BusinessActionItem> actionsList=new ArrayList<BusinessActionItem>();
									for (int j = 0; j < actions.length(); j++) {
										BusinessActionItem actionItem=new BusinessActionItem();
										JSONObject action=actions.getJSONObject(j);
										if(action.has("action_date")){
											actionItem.setTime(action.getString("action_date"));
										}
										if(action.has("content")){
											actionItem.setContent(action.getString("content"));
										}
										actionsList.add(actionItem);
									}
									bitem.setActions(actionsList);
								}
							}
							// Appended after its actions are read, so a failure inside "actions"
							// keeps the earlier businesses only.
							list.add(bitem);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Parses a single business; follow defaults to "false".
	 */
	public static BusinessItem parseBusinessDetail(String str) {
		// Parsed from a single top-level business object.
		BusinessItem bitem = new BusinessItem();
		try {
			JSONObject business = new JSONObject(str);
			if (business.has("business_id"))
				bitem.setBusinessId(business
						.getString("business_id"));
			if (business.has("business_name"))
				bitem.setBusinessName(business
						.getString("business_name"));
			if (business.has("business_logo"))
				bitem.setBusinessLogo(business
						.getString("business_logo"));
			if (business.has("business_intro"))
				bitem.setBusinessIntro(business
						.getString("business_intro"));
			if (business.has("business_addr"))
				bitem.setBusinessAddr(business
						.getString("business_addr"));
			if (business.has("business_phone"))
				bitem.setBusinessPhone(business
						.getString("business_phone"));
			if (business.has("business_contact"))
				bitem.setBusinessContact(business
						.getString("business_contact"));
			if (business.has("business_qq"))
				bitem.setBusinessQQ(business
						.getString("business_qq"));
			if (business.has("follow")) {
				bitem.setFollow(business.getString("follow"));
			} else {
				bitem.setFollow("false");
			}
			// Actions are parsed as in parseBusinessList. Because this block is last, a bad action
			// loses only the actions list, while follow and the other fields are already set.
			if (business.has("actions")) {
				JSONArray actions = business
						.getJSONArray("actions");
				if (actions != null) {
					ArrayList<BusinessActionItem> actionsList=new ArrayList<BusinessActionItem>();
					for (int j = 0; j < actions.length(); j++) {
						BusinessActionItem actionItem=new BusinessActionItem();
						JSONObject action=actions.getJSONObject(j);
						if(action.has("action_date")){
							actionItem.setTime(action.getString("action_date"));
						}
						if(action.has("content")){
							actionItem.setContent(action.getString("content"));
						}
						actionsList.add(actionItem);
					}
					bitem.setActions(actionsList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bitem;
	}

	/**
	 * Returns true if the response contains an error.
	 */
	public static boolean checkError(String result) {
		// Returns true whenever the key "error" exists, whatever its value, including JSON null.
		// Input that is not a JSON object gives false, the same as a response without an error.
		try {
			JSONObject obj = new JSONObject(result);
			if (obj != null) {
				if (obj.has("error")) {
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Returns true if the response carries error code 11, 7 or 3.
	 */
	public static boolean checkInvalid(String result){
		try {
			JSONObject obj=new JSONObject(result);
			if(obj!=null){
				if(obj.has("error")){
					// getJSONObject and getString throw if "error" is not an object or has no
					// "code", and the catch then returns false. checkError returns true for the
					// same responses.
					JSONObject error=obj.getJSONObject("error");
					String error_code=error.getString("code");
					if("11".equals(error_code) || "7".equals(error_code) || "3".equals(error_code))
						return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Returns the code of a registration response, or an empty string.
	 */
	public static String parseRegistResult(String result) {
		// Returns an empty string both for invalid JSON and for a missing "code", so callers
		// cannot tell the two apart.
		try {
			JSONObject obj = new JSONObject(result);
			if (obj != null) {
				if (obj.has("code")) {
					return obj.getString("code");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns the screen name of the user.
	 */
	public static String parseUserInfo(String result) {
		// Starts empty, so a missing "screen_name" or invalid input yields "" rather than null.
		String name = "";
		JSONObject obj;
		try {
			obj = new JSONObject(result);
			if (obj.has("screen_name"))
				name = obj.getString("screen_name");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return name;
	}

	/**
	 * Returns the first e-mail address found in the array.
	 */
	public static String parseUserEmail(String result) {
		String name = "";
		try {
			JSONArray array = new JSONArray(result);
			if (array != null) {
				// Stops at the first element that holds "email": [{"id":1},{"email":"e1"}] returns
				// "e1". An element that is not an object throws before a match, which leaves the
				// result empty.
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					if (obj != null) {
						if (obj.has("email")){
							name = obj.getString("email");
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * Parses the friend activity list; entries without content are skipped.
	 */
	public static ArrayList<FriendItem> parseFriends(String result) {
		ArrayList<FriendItem> list = new ArrayList<FriendItem>();
		try {
			JSONObject obj = new JSONObject(result);
			if (obj != null) {
				if (obj.has("datas")) {
					JSONArray datas = obj.getJSONArray("datas");
					if (datas != null) {
						for (int i = 0; i < datas.length(); i++) {
							FriendItem item = new FriendItem();
							JSONObject data = datas.getJSONObject(i);
							// Company, logo and intro come from an optional nested "business"
							// object. A JSON null there throws and ends the parse, and only the
							// earlier entries are kept.
							if (data.has("business")) {
								JSONObject business = data
										.getJSONObject("business");
								if (business
										.has("business_name")) {
									item.setCompany(business
											.getString("business_name"));
								}
								if (business.has("business_logo")) {
									item.setLogo(business
											.getString("business_logo"));
								}
								if (business
										.has("business_intro")) {
									item.setIntroduce(business
											.getString("business_intro"));
								}
							}
							if (data.has("action")) {
								item.setAction(data.getString("action"));
							}
							if (data.has("action_date")) {
								item.setTime(data
										.getString("action_date"));
							}
							// "action" is read again with getString inside this branch. An entry
							// that has "content" but no "action" therefore throws and ends
							// parsing. An action value that matches none of the checks below still
							// adds the item, holding only the business, action and time fields.
							if (data.has("content")) {
								JSONObject content = data
										.getJSONObject("content");
								// actions 2 and 3 refer to a product
								if ("2".equals(data
										.getString("action"))
										|| "3".equals(data
												.getString("action"))) {
									if (content
											.has("product_id")) {
										item.setId(content
												.getString("product_id"));
									}
									if (content
											.has("product_intro")) {
										item.setContent(content
												.getString("product_intro"));
									}
									if (content
											.has("product_name")) {
										item.setName(content
												.getString("product_name"));
									}
									if (content
											.has("product_price")) {
										item.setPrise(content
												.getString("product_price"));
									}
									if (content
											.has("product_pics")) {
										item.setPicture(content
												.getString("product_pics"));
									}
								}
								// action 4 refers to an information item
								if ("4".equals(data
										.getString("action"))) {
									if (content
											.has("information_id")) {
										item.setId(content
												.getString("information_id"));
									}
									if (content
											.has("information_title")) {
										item.setTitle(content
												.getString("information_title"));
									}
									if (content
											.has("information_content")) {
										item.setContent(content
												.getString("information_content"));
									}
								}
								// action 1 refers to a business
								if ("1".equals(data
										.getString("action"))) {
									if (content.has("business_id")) {
										item.setId(content
												.getString("business_id"));
									}
								}
								// Appended only inside the content branch, which is the only
								// filter applied to entries.
								list.add(item);
							}
						}
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Parses the list of followed businesses.
	 */
	public static ArrayList<BusinessItem> parseFollows(String result){
		// Reads only the id and name of each followed business. Other business fields stay unset.
		ArrayList<BusinessItem> list=new ArrayList<BusinessItem>();
		try {
			JSONObject obj=new JSONObject(result);
			if(obj.has("datas")){
				JSONArray datas=obj.getJSONArray("datas");
				if(datas!=null){
					for (int i = 0; i < datas.length(); i++) {
						BusinessItem item=new BusinessItem();
						JSONObject data=datas.getJSONObject(i);
						if(data.has("business_id"))
							item.setBusinessId(data.getString("business_id"));
						if(data.has("business_name"))
							item.setBusinessName(data.getString("business_name"));
						list.add(item);
					}
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Parses the QQ and Sina binding state.
	 */
	public static BindItem parseBindState(String result) {
		// The "user_qq" and "user_sina" objects are optional and read independently, and their
		// account, token and sync values are stored as strings. If "user_sina" is not an object,
		// it throws after the qq fields are already set.
		BindItem item = new BindItem();
		JSONObject obj;
		try {
			obj = new JSONObject(result);
			if (obj != null) {
				if (obj.has("user_qq")) {
					JSONObject qq = obj.getJSONObject("user_qq");
					if (qq.has("account"))
						item.setQqAccount(qq.getString("account"));
					if (qq.has("token"))
						item.setQqToken(qq.getString("token"));
					if (qq.has("sync"))
						item.setQqSync(qq.getString("sync"));
				}
				if (obj.has("user_sina")) {
					JSONObject sina = obj
							.getJSONObject("user_sina");
					if (sina.has("account"))
						item.setSinaAccount(sina
								.getString("account"));
					if (sina.has("token"))
						item.setSinaToken(sina.getString("token"));
					if (sina.has("sync"))
						item.setSinaSync(sina.getString("sync"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Returns the QQ nickname, or an empty string.
	 */
	public static String parseQQUserInfo(String result) {
		// Starts empty, so a missing "nickname" or invalid input yields "".
		String nickName = "";
		JSONObject obj;
		try {
			obj = new JSONObject(result);
			if (obj != null) {
				if (obj.has("nickname")) {
					nickName = obj.getString("nickname");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nickName;
	}
	
	
	/**
	 * Flattens a two-level category tree into one list, where each top-level category is followed
	 * directly by its children. For
	 * [{"product_cat_id":"5","product_child":[{"product_cat_id":"9","product_cat_parent_id":"5"}]}]
	 * the result is category 5 with parent "0", then category 9 with parent "5".
	 */
	public static ArrayList<ProductAllCategoryItem> parseProductAllCategory(String result){
		ArrayList<ProductAllCategoryItem> list=new ArrayList<ProductAllCategoryItem>();
		try {
			JSONArray array=new JSONArray(result);
			if(array!=null){
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj=array.getJSONObject(i);
					ProductAllCategoryItem categoryItem=new ProductAllCategoryItem();
					if(obj.has("product_cat_name")){
						categoryItem.setCategoryName(obj.getString("product_cat_name"));
					}
					if(obj.has("product_cat_id")){
						categoryItem.setCategoryId(obj.getString("product_cat_id"));
					}
					// Top-level entries always get "0" as their parent id, whatever the input
					// holds.
					categoryItem.setParentId("0");
					// The parent is added before its children are read. A failure inside
					// "product_child" keeps this parent and its earlier children, but drops the
					// failing child, its later siblings and all later top-level categories.
					list.add(categoryItem);
					if(obj.has("product_child")){
						JSONArray childs=obj.getJSONArray("product_child");
						if(childs!=null){
							for (int j = 0; j < childs.length(); j++) {
								ProductAllCategoryItem subItem=new ProductAllCategoryItem();
								JSONObject child=childs.getJSONObject(j);
								if(child!=null){
									if(child.has("product_cat_name"))
										subItem.setCategoryName(child.getString("product_cat_name"));
									if(child.has("product_cat_id"))
										subItem.setCategoryId(child.getString("product_cat_id"));
									// A child without "product_cat_parent_id" keeps the model's
									// default parent id and does not take its parent's id.
									// "industry_id" is read only for children.
									if(child.has("product_cat_parent_id"))
										subItem.setParentId(child.getString("product_cat_parent_id"));
									if(child.has("industry_id"))
										subItem.setIndustryId(child.getString("industry_id"));
									list.add(subItem);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
