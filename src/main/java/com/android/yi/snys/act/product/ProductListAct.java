/*
 * Shows a paged product list beside a slide-out category panel, in a private mode (categories
 * fetched from the network, publish button shown) or a public mode (expandable categories read
 * from the local database), chosen by the "private" intent extra. Each network request carries an
 * id; onCallbackSuccessed and onCallbackFailed map that id to a handler message, and the handler
 * parses the JSON and updates the views. The fields page, categoryId and isLoadMoreing are shared
 * by the listeners, callbacks and handler, and are reset together whenever the category changes.
 * initMainViews must run before initObject, which uses the views it finds.
 */
package com.android.yi.snys.act.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.act.ListViewEx;
import com.android.yi.snys.act.ListViewEx.OnLoadListener;
import com.android.yi.snys.act.category.CategoryItem;
import com.android.yi.snys.act.category.ProductCategoryItem;
import com.android.yi.snys.act.category.ProductSubCategory;
import com.android.yi.snys.adapter.ExpandAbleAdapterEx;
import com.android.yi.snys.adapter.LeftListAdapter;
import com.android.yi.snys.db.BuyiDB;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.utils.AnimationTools;
import com.android.yi.snys.utils.JsonUtils;
import com.android.yi.snys.utils.NetWorkUtils;
import com.android.yi.snys.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ProductListAct extends Activity implements OnDataCallBack {

	String TAG = ProductListAct.class.getSimpleName();
	Button btnCategory, btnGoHome, btnPublish;
	TextView tvTitle;
	ListViewEx contentView;
	ExpandableListView exListView;
	ListView leftView;
	LinearLayout contentLayout;
	int screenWidth;
	ProductListAct instance;
	/**
	 * One-based page number put into every list URL. onLoad raises it before a load-more request
	 * and a failed load-more lowers it again, so if page 2 fails the next scroll asks for page 2
	 * again.
	 */
	int page = 1;
	NetWorkUtils netWorkUtils;
	ProgressDialog dialog;
	ProductAdapter adapter;
	ArrayList<ProductItem> productList;
	LeftListAdapter leftAdapter;
	ExpandAbleAdapterEx categoryAdapter;
	BuyiDB database;
	/**
	 * Counts failed category-list requests over the whole life of the activity and is never reset.
	 */
	int leftFaileCount;
	/**
	 * Guards onLoad. It is true while a load-more request is in flight, and also after a page
	 * comes back empty, which stops paging until a category click or a publish result clears it.
	 */
	boolean isLoadMoreing = false;
	/**
	 * Null until a category is picked. TextUtils.isEmpty treats null and "" alike, so both request
	 * the unfiltered list.
	 */
	String categoryId;
	SharedPreferences pre;
	// 定义一下是否是个人产品
	boolean privates = false;
	/**
	 * Indexed by group position in onChildClick, so it must line up with the groups in parentList.
	 */
	ArrayList<ProductCategoryItem> childList;
	ArrayList<String> parentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm = this.getWindowManager();
		// Passed to every AnimationTools call together with contentLayout.
		screenWidth = wm.getDefaultDisplay().getWidth();
		setContentView(R.layout.activity_productlist);
		instance = this;
		initMainViews();
		initObject();
		// When offline, no request is made and the list stays empty until a category click or a
		// scroll triggers a load.
		if (Utils.isNetWrokAvaible(this)) {
			initMainListData("");
		} else {
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initMainViews() {
		btnCategory = (Button) findViewById(R.id.title_category_btn);
		btnGoHome = (Button) findViewById(R.id.title_home_btn);
		tvTitle = (TextView) findViewById(R.id.title_text_tv);
		btnPublish = (Button) findViewById(R.id.title_publish_btn);
		exListView = (ExpandableListView) findViewById(R.id.product_expandLv);
		leftView = (ListView) findViewById(R.id.left_product_category_list);
		contentView = (ListViewEx) findViewById(R.id.product_listview);
		contentLayout = (LinearLayout) findViewById(R.id.product_content_layout);
		tvTitle.setText(R.string.product_list);
		leftView.setOnItemClickListener(leftListener);
		contentView.setOnItemClickListener(itemListener);
		contentLayout.setOnTouchListener(touchListener);
		contentView.setonLoadListener(loadListener);
		btnCategory.setVisibility(View.VISIBLE);
		btnGoHome.setVisibility(View.VISIBLE);
		database = new BuyiDB(this);
	}

	private void initObject() {
		productList = new ArrayList<ProductItem>();
		netWorkUtils = new NetWorkUtils(this, this);
		pre = getSharedPreferences("preference", Context.MODE_PRIVATE);
		// Defaults to public mode when the extra is absent.
		privates = getIntent().getBooleanExtra("private", false);
		if (privates) {
			// 如果是个人发布，则显示侧滑列表
			leftView.setVisibility(View.VISIBLE);
			btnPublish.setVisibility(View.VISIBLE);
			// 侧滑列表的初始化
			initLeftListData();
		} else {
			exListView.setVisibility(View.VISIBLE);
			initExpandableAdapter();
		}
	}

	public void initLeftListData() {
		String url = "";
		if (privates) {
			String code = pre.getString("code", "");
			// The saved "code" preference is appended, or an empty string if it was never stored.
			url = "http://203.0.113.10/api/app/product/private_category?app_id=" + "1671&code=" + code;
		} else {
			url = "http://203.0.113.10/api/app/product/category?app_id=" + "1671";
		}
		// A success with this id becomes message 10016. A failure retries through
		// onCallbackFailed.
		netWorkUtils.requestDoGet(url, 10014);
	}

	public void initExpandableAdapter() {
		parentList = database.queryParentCategoryByExpandable();
		childList = database.queryChildCategoryByExpandable();
		categoryAdapter = new ExpandAbleAdapterEx(this, parentList, childList);
		exListView.setAdapter(categoryAdapter);
		exListView.setOnChildClickListener(onChildClickListener);
	}

	public void initMainListData(String cid) {
		// The dialog can be cancelled by the user. Otherwise it is dismissed when message 10018 or
		// 10019 arrives.
		dialog = ProgressDialog.show(this, "", "正在加载产品信息", true, true);
		String url = "";
		if (privates) {
			String code = pre.getString("code", "");
			if (TextUtils.isEmpty(cid)) {
				url = "http://203.0.113.10/api/app/product/private_list?app_id="
						+ "1671&page="
						+ page
						+ "&code=" + code;
			} else {
				url = "http://203.0.113.10/api/app/product/private_list?app_id="
						+ "1671&category_id=" + cid + "&page="
						+ page + "&code=" + code;
			}
		} else {
			if (TextUtils.isEmpty(cid)) {
				url =  "http://203.0.113.10/api/app/product/public_list?app_id="
						+ "1671" + "&page="
						+ page;
			} else {
				url =  "http://203.0.113.10/api/app/product/public_list?app_id="
						+ "1671" + "&category_id=" + cid
						+ "&page=" + page;
			}
		}
		// Id 10017 routes the result to message 10018, which replaces the list contents.
		netWorkUtils
				.requestDoGet(url, 10017);
	}

	/**
	 * Builds the same URLs as initMainListData but shows no dialog and uses id 10090, so the
	 * result is appended to the list rather than replacing it.
	 */
	public void loadMoreListData(String cid) {
		String url = "";
		if (privates) {
			String code = pre.getString("code", "");
			if (TextUtils.isEmpty(cid)) {
				url = "http://203.0.113.10/api/app/product/private_list?app_id="
						+ "1671&page="
						+ page
						+ "&code=" + code;
			} else {
				url = "http://203.0.113.10/api/app/product/private_list?app_id="
						+ "1671&category_id=" + cid + "&page="
						+ page + "&code=" + code;
			}
		} else {
			if (TextUtils.isEmpty(cid)) {
				url =  "http://203.0.113.10/api/app/product/public_list?app_id="
						+ "1671" + "&page=" + page;
			} else {
				url =  "http://203.0.113.10/api/app/product/public_list?app_id="
						+ "1671" + "&category_id=" + cid
						+ "&page=" + page;
			}
		}
		netWorkUtils.requestDoGet(url, 10090);
	}

	public void btnCategory$Click(View view) {
		AnimationTools.startAnimation(screenWidth, contentLayout);
	}

	public void btnHome$Click(View view) {
		// left_isShow is a static flag shared through AnimationTools. It is cleared here so it is
		// not left true after this screen closes.
		if (AnimationTools.left_isShow) {
			AnimationTools.left_isShow = false;
		}
		this.finish();
	}

	public void btnPublish$Click(View view) {
		if (Utils.isNetWrokAvaible(this)) {
			Intent intent = new Intent(this, PublishProductAct.class);
			// onActivityResult checks the result code, not this request code.
			startActivityForResult(intent, 9988);
		} else {
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}

	// 处理数据响应的Handler
	@SuppressWarnings("deprecation")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == 10016) {
				// 侧边栏更新
				String result = (String) msg.obj;
				ArrayList<CategoryItem> tempList = JsonUtils
						.parseProductCategory(result);
				// The adapter is built only once, so any later category response is ignored after
				// the first non-empty one. An empty response leaves the panel without an adapter.
				if (!tempList.isEmpty() && leftAdapter == null) {
					leftAdapter = new LeftListAdapter(instance, tempList);
					leftView.setAdapter(leftAdapter);
				}
			} else if (what == 10018) {
				// 产品数据获取成功
				String result = (String) msg.obj;
				dialog.dismiss();
				ArrayList<ProductItem> tempList = JsonUtils
						.parseProductList(result);
				// The list is cleared before refilling, so a new category replaces the old rows. A
				// null parse result leaves the list empty.
				productList.clear();
				if (tempList != null) {
					productList.addAll(tempList);
				}
				// A non-empty result gets a fresh adapter and scrolls to the top. An empty first
				// page hands the cleared list to any existing adapter so the old rows disappear,
				// then shows a toast.
				if (productList != null && !productList.isEmpty()) {
					adapter = new ProductAdapter(instance, productList,
							contentView);
					contentView.setAdapter(adapter);
					contentView.setSelection(0);
				} else if (page == 1) {
					if (adapter != null) {
						adapter.updateData(productList);
					}
					Toast.makeText(instance, "暂无数据", Toast.LENGTH_SHORT).show();
				}
			} else if (what == 10092) {
				// 更多内容加载成功
				String result = (String) msg.obj;
				ArrayList<ProductItem> tempList = JsonUtils
						.parseProductList(result);
				if (tempList != null && !tempList.isEmpty()) {
					productList.addAll(tempList);
					adapter.updateData(productList);
				} else {
					// Set to true here to stop further onLoad calls, since an empty page means
					// there is no more data. It is cleared again only by a category click or a
					// publish result.
					isLoadMoreing = true;
					Toast.makeText(instance, "暂无更多数据", Toast.LENGTH_SHORT)
							.show();
					contentView.getFootView().setVisibility(View.GONE);
				}
			} else if (what == 10019) {
				// 加载产品数据失败
				dialog.dismiss();
				Toast.makeText(instance, "获取数据失败", Toast.LENGTH_SHORT).show();
			} else if (what == 10091) {
				// 加载更多数据失败
				Toast.makeText(instance, "加载更多数据失败", Toast.LENGTH_SHORT)
						.show();
				// onCallbackFailed has already lowered page and cleared isLoadMoreing, so the next
				// scroll retries the same page.
				contentView.getFootView().setVisibility(View.GONE);
			} else if (what == 11113) {
				// 左侧列表点击
				if (AnimationTools.left_isShow) {
					AnimationTools.hideAnimation(screenWidth, contentLayout);
				}
				CategoryItem item = (CategoryItem) msg.obj;
				// Kept so that load-more requests stay in the chosen category.
				categoryId = item.getCatId();
				initMainListData(item.getCatId());
				tvTitle.setText(item.getCatName());
			} else if (what == 11119) {
				// 可扩展侧边栏点击
				if (AnimationTools.left_isShow) {
					AnimationTools.hideAnimation(screenWidth, contentLayout);
				}
				ProductSubCategory item = (ProductSubCategory) msg.obj;
				categoryId = item.getProductCatId();
				// Passing the saved id means a later onLoad asks for the same category.
				initMainListData(categoryId);
				tvTitle.setText(item.getProductCatName());
			}
		}

	};

	// 主内容区域的Touch事件让侧滑隐藏
	OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only a press closes the panel. Returning false lets the touch continue to the views
			// underneath.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (AnimationTools.left_isShow) {
					AnimationTools
							.hideAnimation(screenWidth, contentLayout);
				}
			}
			return false;
		}
	};

	// 主内容ListView点击事件
	OnItemClickListener itemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (productList == null || productList.isEmpty()) {
				return;
			}
			// position is used directly as an index into productList.
			ProductItem item = productList.get(position);
			if (item != null) {
				String pId = item.getProductId();
				if (TextUtils.isEmpty(pId)) {
					return;
				}
				Intent intent = new Intent(instance, ProductDetailAct.class);
				intent.putExtra("pId", pId);
				// The detail screen can return result 9999, which also closes this list.
				startActivityForResult(intent, 111);
			}
		}
	};

	// 侧滑列表点击事件
	OnItemClickListener leftListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicks are ignored while the panel is hidden.
			if (AnimationTools.left_isShow) {
				CategoryItem item = (CategoryItem) parent
						.getItemAtPosition(position);
				if (item != null) {
					// Paging is reset before the message is posted, so the new category starts at
					// page 1 and load-more is enabled again.
					page =1;
					isLoadMoreing = false;
					Message msg = handler.obtainMessage(
							11113, item);
					handler.sendMessage(msg);
				}
			}
		}
	};

	// 扩展列表的条目点击事件
	OnChildClickListener onChildClickListener = new OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Looks up the group first, then the child inside it.
			ProductSubCategory item = childList.get(groupPosition)
					.getChildCategory().get(childPosition);
			if (item != null) {
				page = 1 ;
				isLoadMoreing = false;
				Message msg = handler.obtainMessage(
						11119, item);
				handler.sendMessage(msg);
			}
			// Returns false, reporting the click to the ExpandableListView as not handled.
			return false;
		}
	};

	// ListViewEx加载更多数据
	OnLoadListener loadListener = new OnLoadListener() {

		@Override
		public void onLoad() {
			if (!isLoadMoreing) {
				if (!Utils.isNetWrokAvaible(instance)) {
					// 网络不可用
					Toast.makeText(instance, R.string.no_net,
							Toast.LENGTH_SHORT).show();
				} else {
					// 网络可用
					isLoadMoreing = true;
					// For example, page goes from 1 to 2 and the request asks for page=2 in the
					// current categoryId.
					++page;
					// The footer shows while the load runs. The 10091 and 10092 handlers hide it
					// again.
					if (contentView.getFootView().getVisibility() != View.VISIBLE) {
						contentView.getFootView().setVisibility(View.VISIBLE);
					}
					loadMoreListData(categoryId);
				}
			}
		}
	};

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		// Maps request ids to handler messages: 10017 to 10018, 10014 to 10016, and 10090 to
		// 10092. Any other id is ignored.
		if (callBackId == 10017) {
			Message msg = handler.obtainMessage(10018,
					result);
			handler.sendMessage(msg);
		} else if (callBackId == 10014) {
			Message msg = handler.obtainMessage(
					10016, result);
			handler.sendMessage(msg);
		} else if (callBackId == 10090) {
			// The flag is cleared before the handler runs. If the page turns out empty, the
			// handler sets it back to true.
			isLoadMoreing = false;
			Message msg = handler.obtainMessage(
					10092, result);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		if (callBackId == 10017) {
			handler.sendEmptyMessage(10019);
		} else if (callBackId == 10014) {
			// The category request is retried only once: the first failure makes the count 1 and
			// retries, and the second makes it 2 and stops.
			leftFaileCount++;
			if (leftFaileCount < 2) {
				initLeftListData();
			}
		} else if (callBackId == 10090) {
			isLoadMoreing = false;
			// Undoes the increment from onLoad so the failed page is requested again.
			--page;
			handler.sendEmptyMessage(10091);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 9999 closes this screen as well.
		if (resultCode == 9999) {
			finish();
		} else if (resultCode == 9988) {
			// Result 9988 resets paging and the category, then reloads both the category list and
			// the first page.
			page = 1;
			isLoadMoreing = false;
			categoryId = "";
			tvTitle.setText(R.string.product_list);
			initLeftListData();
			initMainListData("");
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back first closes an open panel and consumes the key. Only when the panel is closed does
		// it reach the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (AnimationTools.left_isShow) {
					AnimationTools.hideAnimation(screenWidth, contentLayout);
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
