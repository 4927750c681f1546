/*
 * Shows businesses in a paged list with a slide-in category panel on the left. Requests go through
 * NetWorkUtils with a request id, and onCallbackSuccessed and onCallbackFailed map each id to a
 * message for the Handler, which parses JSON and updates views. The ids are 10026/10027/10028 for
 * the first page, 10023/10024 for categories, 10093/10095/10094 for further pages, and 11113 for a
 * category picked in the panel. page, categoryId and isLoadMoreing are shared between these paths:
 * a category pick resets page to 1, scrolling to the end increments it, and a failed load rolls it
 * back.
 */
package com.android.yi.snys.act.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.act.ListViewEx;
import com.android.yi.snys.act.category.CategoryItem;
import com.android.yi.snys.adapter.LeftListAdapter;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.utils.AnimationTools;
import com.android.yi.snys.utils.JsonUtils;
import com.android.yi.snys.utils.NetWorkUtils;
import com.android.yi.snys.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BusinessListAct extends Activity implements OnDataCallBack {
	String TAG = "BusinessListAct";
	// views
	Button btnCategory, btnGoHome;
	TextView tvTitle;
	ListView leftView;
	ListViewEx contentView;
	LinearLayout contentLayout;
	LeftListAdapter leftAdapter;
	BusinessAdapter adapter;
	/**
	 * Pixel width of the default display, passed to AnimationTools whenever the content layout
	 * slides.
	 */
	int screenWidth;
	// utils
	ProgressDialog dialog = null;
	NetWorkUtils netWorkUtils;
	/**
	 * One-based page number sent in every list URL. initMainListData uses whatever value it holds,
	 * so callers reset it before a fresh load.
	 */
	int page = 1;
	BusinessListAct instance;
	/**
	 * Single list instance shared with the adapter. The first-page handler clears and refills it,
	 * and load-more appends to it.
	 */
	ArrayList<BusinessItem> businessList;
	// variables
	int leftFaileCount; // failed attempts to load the left category list
	String categoryId; // current category
	/**
	 * True while a next-page request is in flight. It is also set after a page comes back empty,
	 * which stops further loads until a category pick clears it.
	 */
	boolean isLoadMoreing = false;

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and may touch views whatever thread the network callbacks use.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			if (what == 10027) {
				dialog.dismiss();
				String result = (String) msg.obj;
				ArrayList<BusinessItem> tempList = JsonUtils
						.parseBusinessList(result);
				businessList.clear();
				if (tempList != null) {
					businessList.addAll(tempList);
				}
				// An empty first page still pushes the cleared list to any existing adapter, so
				// rows from the previous category disappear.
				if (businessList == null || businessList.isEmpty()) {
					if (adapter != null) {
						adapter.updateData(businessList);
					}
					if (page == 1) {
						Toast.makeText(instance, "暂无数据", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					// A non-empty result gets a new adapter and a scroll to the top rather than
					// updateData.
					adapter = new BusinessAdapter(instance, businessList,
							contentView);
					contentView.setAdapter(adapter);
					contentView.setSelection(0);
				}
			} else if (what == 10028) {
				dialog.dismiss();
				Toast.makeText(instance, "获取数据失败", Toast.LENGTH_SHORT).show();
			} else if (what == 10024) {
				String result = (String) msg.obj;
				ArrayList<CategoryItem> tempList = JsonUtils
						.parseProductCategory(result);
				// The panel adapter is built only once; later category responses are ignored.
				if (!tempList.isEmpty() && leftAdapter == null) {
					leftAdapter = new LeftListAdapter(instance, tempList);
					leftView.setAdapter(leftAdapter);
				}

			} else if (what == 11113) {
				if (AnimationTools.left_isShow) {
					AnimationTools.hideAnimation(screenWidth, contentLayout);
				}
				CategoryItem item = (CategoryItem) msg.obj;
				// Kept so that load-more requests stay within the chosen category.
				categoryId = item.getCatId();
				initMainListData(item.getCatId());
				tvTitle.setText(item.getCatName());
			} else if (what == 10095) {
				dialog.dismiss();
				String result = (String) msg.obj;
				ArrayList<BusinessItem> tempList = JsonUtils
						.parseBusinessList(result);
				// Setting the flag here overrides the false set in onCallbackSuccessed, so an
				// exhausted list stops asking for pages.
				if (tempList == null || tempList.isEmpty()) {
					isLoadMoreing = true;
					Toast.makeText(instance, "暂无更多数据", Toast.LENGTH_SHORT).show();
					contentView.getFootView().setVisibility(View.GONE);
				} else {
					businessList.addAll(tempList);
					adapter.updateData(businessList);
				}
			} else if (what == 10094) {
				Toast.makeText(instance, "加载更多数据失败", Toast.LENGTH_SHORT).show();

				contentView.getFootView().setVisibility(View.GONE);
			}
		};
	};

	// contentLayout onTouch
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(android.view.View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (AnimationTools.left_isShow) {
					AnimationTools.hideAnimation(screenWidth, contentLayout);
				}
			}
			// Returning false leaves the touch unconsumed, so the content still receives it after
			// the panel is hidden.
			return false;
		}

	};

	// right content onItemClick
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			if (businessList == null || businessList.isEmpty()) {
				return;
			}
			BusinessItem item = businessList.get(position);
			if (item != null) {
				String bId = item.getBusinessId();
				if (!TextUtils.isEmpty(bId)){
					Intent intent = new Intent(instance,
							BusinessDetailAct.class);
					intent.putExtra("bId", bId);
					startActivityForResult(intent, 111);
				}

			}
		};
	};

	// left content onItemClick
	AdapterView.OnItemClickListener leftListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			// Picks are ignored unless the panel is open.
			if (AnimationTools.left_isShow) {
				CategoryItem item = (CategoryItem) adapter
						.getItemAtPosition(position);
				if (item != null) {
					// Paging is reset before the message is sent, so the 11113 handler loads page
					// 1 of the new category.
					page = 1;
					isLoadMoreing = false;
					Message msg = handler.obtainMessage(11113, item);
					handler.sendMessage(msg);
				}
			}
		}

	};

	// listview loadmore listener
	ListViewEx.OnLoadListener loadListener = new ListViewEx.OnLoadListener() {

		@Override
		public void onLoad() {
			if (!isLoadMoreing) {
				if (!Utils.isNetWrokAvaible(instance)) {
					Toast.makeText(instance, R.string.no_net,
							Toast.LENGTH_SHORT).show();
				} else {
					isLoadMoreing = true;
					// Incremented before the request so the URL asks for the next page.
					// onCallbackFailed decrements it again if the request fails.
					page++;
					if (contentView.getFootView().getVisibility() != View.VISIBLE) {
						contentView.getFootView().setVisibility(View.VISIBLE);
					}
					loadMoreListData(categoryId);
				}

			}
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm = this.getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth(); // 手机的宽度
		setContentView(R.layout.activity_businesslist);
		instance = this;
		initMainViews();

		initObject();
		if (Utils.isNetWrokAvaible(this)) {
			initLeftListData();
			// An empty id loads the list without a category filter.
			initMainListData("");
		} else {
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();

		}

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initMainViews() {
		btnCategory = (Button) findViewById(R.id.title_category_btn);
		btnGoHome = (Button) findViewById(R.id.title_home_btn);
		tvTitle = (TextView) findViewById(R.id.title_text_tv);
		leftView = (ListView) findViewById(R.id.left_business_category_list);
		contentView = (ListViewEx) findViewById(R.id.business_listview);
		contentLayout = (LinearLayout) findViewById(R.id.business_content_layout);

		tvTitle.setText(R.string.business_list);
		leftView.setOnItemClickListener(leftListener);
		contentView.setOnItemClickListener(itemListener);
		contentLayout.setOnTouchListener(touchListener);
		contentView.setonLoadListener(loadListener);

		btnCategory.setVisibility(View.VISIBLE);
		btnGoHome.setVisibility(View.VISIBLE);
	}

	private void initObject() {
		businessList = new ArrayList<BusinessItem>();
		netWorkUtils = new NetWorkUtils(this, this);
	}

	public void initLeftListData() {
		String url = "http://203.0.113.10/api/app/business/category?app_id=YOUR_APP_ID";
		netWorkUtils.requestDoGet(url, 10023);

	}

	public void initMainListData(String cid) {
		// Indeterminate and cancelable; the handler dismisses it on 10027 or 10028.
		dialog = ProgressDialog.show(this, "", "正在加载商家信息", true, true);
		String url = "";
		if (TextUtils.isEmpty(cid)) {
			url = "http://203.0.113.10/api/app/business/public_list?app_id=YOUR_APP_ID&page=" + page;
		} else {
			url = "http://203.0.113.10/api/app/business/public_list?app_id=YOUR_APP_ID&category_id=" + cid
					+ "&page=" + page;
		}

		netWorkUtils.requestDoGet(url, 10026);

	}

	/**
	 * Builds the same URL as initMainListData but shows no progress dialog and uses its own
	 * request id, so the result is appended instead of replacing the list.
	 */
	public void loadMoreListData(String cid) {
		String url = "";
		if (TextUtils.isEmpty(cid)) {
			url = "http://203.0.113.10/api/app/business/public_list?app_id=YOUR_APP_ID&page=" + page;
		} else {
			url = "http://203.0.113.10/api/app/business/public_list?app_id=YOUR_APP_ID&category_id=" + cid
					+ "&page=" + page;
		}
		netWorkUtils.requestDoGet(url, 10093);
	}

	// category button
	public void btnCategory$Click(View view) {
		AnimationTools.startAnimation(screenWidth, contentLayout);
	}

	public void btnHome$Click(View view) {
		if (AnimationTools.left_isShow) {
			// The panel flag lives in AnimationTools rather than in this activity, so it is
			// cleared here instead of staying set after this activity finishes.
			AnimationTools.left_isShow = false;
		}
		finish();
	}

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		if (callBackId == 10026) {
			Message msg = handler.obtainMessage(10027, result);
			handler.sendMessage(msg);
		} else if (callBackId == 10023) {
			Message msg = handler.obtainMessage(10024, result);
			handler.sendMessage(msg);
		} else if (callBackId == 10093) {
			// Cleared before the handler runs; the 10095 handler may set it back to true.
			isLoadMoreing = false;
			Message msg = handler.obtainMessage(10095, result);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		if (callBackId == 10026) {
			handler.sendEmptyMessage(10028);
		} else if (callBackId == 10023) {
			// Counts failures so the category request is retried once. The first failure gives 1
			// and retries; the second gives 2 and stops.
			leftFaileCount = leftFaileCount + 1;
			if (leftFaileCount < 2) {
				initLeftListData();
			}
		} else if (callBackId == 10093) {
			isLoadMoreing = false;
			// Undoes the increment from onLoad so the next scroll asks for the same page again.
			page--;
			handler.sendEmptyMessage(10094);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 9999 from the detail screen closes this list too.
		if (resultCode == 9999) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
