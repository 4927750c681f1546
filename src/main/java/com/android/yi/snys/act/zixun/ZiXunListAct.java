/*
 * Shows a paged list of information items fetched over HTTP, with a slide-in category list on the
 * left that filters it. Each request goes through NetWorkUtils with a request id (10000 for the
 * first page, 10003 for categories, 10087 for the next page). The callbacks turn those ids into
 * handler message codes (10001/10002, 10004, 10089/10088), so list and adapter changes run in
 * handleMessage on the thread that created the activity. The fields page, categoryId and
 * isLoadMoreing are shared state: the category click, the load-more listener, the callbacks and
 * the publish result reset or advance them together.
 */
package com.android.yi.snys.act.zixun;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class ZiXunListAct extends Activity implements OnDataCallBack{

	LinearLayout contentLayout;
	ListViewEx contentView;
	ListView leftView;
	Button btnPublish;
	Button btnCategory;
	Button btnGoHome;
	TextView tvTitle;
	ProgressDialog dialog;
	SharedPreferences pre;
	ArrayList<ZiXunItem> ziXunList;
	ZiXunAdapter adapter;
	LeftListAdapter leftAdapter;
	/**
	 * Set to this in onCreate so the anonymous listeners and the handler can pass the activity as
	 * a Context.
	 */
	ZiXunListAct instance;
	NetWorkUtils netWorkUtils;
	String categoryId;
	String TAG = "ZiXunListAct";
	/**
	 * One-based page number added to every list request. It goes up before a load-more request and
	 * back down if that request fails.
	 */
	int page = 1;
	int screenWidth;
	/**
	 * Counts failed category requests. It is never reset, so only the first failure over the
	 * activity's life triggers a retry: 0 becomes 1, which is below 2, so it retries; the next
	 * failure makes 2 and stops.
	 */
	int leftFaileCount;
	boolean privates = false; //用于判别是否显示私有资讯 private:私有
	/**
	 * Blocks onLoad while a next-page request is in flight. It also stays true after an empty next
	 * page, which stops further paging until a category click or a publish result clears it.
	 */
	boolean isLoadMoreing = false;
	Handler handler = new Handler(){

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			if(what == 10001) {
				String result = (String)msg.obj;
				dialog.dismiss();
				ArrayList<ZiXunItem> tempList = JsonUtils.parseInfoMationList(result);
				// The list is cleared even when parsing returns null, so an unreadable first page
				// shows as an empty list.
				ziXunList.clear();
				if(tempList != null) {
					ziXunList.addAll(tempList);
				}
				// An empty first page still pushes the empty list into any existing adapter so old
				// items vanish. The toast only appears when page is 1.
				if(ziXunList == null || ziXunList.isEmpty()) {
					if(adapter != null) {
						adapter.updateData(ziXunList);
					}
					if(page == 1) {
						Toast.makeText(instance, "暂无数据", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Each non-empty first page gets a fresh adapter and scrolls back to the top.
					adapter = new ZiXunAdapter(instance, ziXunList, contentView);
					contentView.setAdapter(adapter);
					contentView.setSelection(0);
				}
			} else if(what == 10002) {
				dialog.dismiss();
				Toast.makeText(instance, "获取数据失败", Toast.LENGTH_SHORT).show();
			} else if(what == 10004) {
				String result = (String)msg.obj;
				ArrayList<CategoryItem> tempList = JsonUtils.parseInfoMationCategory(result);
				// The category adapter is built only once. Later category responses, such as the
				// one requested after publishing, are ignored once leftAdapter exists.
				if(!tempList.isEmpty() && leftAdapter == null) {
					leftAdapter = new LeftListAdapter(instance, tempList);
					leftView.setAdapter(leftAdapter);
				}
			} else if(what == 11112) {
				// A category was picked: close the drawer, then reload the first page for that
				// category. leftListener has already reset page to 1.
				if(AnimationTools.left_isShow) {
					AnimationTools.hideAnimation(screenWidth, contentLayout);
				}
				@SuppressWarnings("unchecked")
				CategoryItem item = (CategoryItem) msg.obj;
				categoryId = item.getCatId();
				initMainListData(item.getCatId());
				tvTitle.setText(item.getCatName());
			} else if(what == 10089) {
				String result = (String)msg.obj;
				ArrayList<ZiXunItem> tempList = JsonUtils.parseInfoMationList(result);
				// A non-empty next page is appended to the items already shown.
				if(tempList != null && !tempList.isEmpty()) {
					ziXunList.addAll(tempList);
					adapter.updateData(ziXunList);
				} else {
					// An empty next page re-arms the guard that onCallbackSuccessed cleared, so
					// further scrolling sends no requests.
					isLoadMoreing = true;
					Toast.makeText(instance, "暂无更多数据", Toast.LENGTH_SHORT).show();
					contentView.getFootView().setVisibility(View.GONE);
				}
			} else if(what == 10088){
				Toast.makeText(instance, "加载更多数据失败", Toast.LENGTH_SHORT).show();
				contentView.getFootView().setVisibility(View.GONE);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm = this.getWindowManager();
		// The screen width is passed to AnimationTools as the slide distance for the content
		// layout.
		screenWidth = wm.getDefaultDisplay().getWidth();
		setContentView(R.layout.activity_zixunlist);
		instance = this;
		initMainViews();
		initObject();
		// Without a network nothing is requested, and both lists stay empty until a later action
		// triggers a load.
		if(Utils.isNetWrokAvaible(this)){
			initLeftListData();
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
		btnPublish = (Button)findViewById(R.id.title_publish_btn);
		btnCategory = (Button)findViewById(R.id.title_category_btn);
		btnGoHome = (Button)findViewById(R.id.title_home_btn);
		tvTitle = (TextView)findViewById(R.id.title_text_tv);
		leftView = (ListView)findViewById(R.id.left_zixun_category_list);
		contentView = (ListViewEx)findViewById(R.id.zixun_listview);
		contentLayout = (LinearLayout)findViewById(R.id.zixun_content_layout);
		tvTitle.setText(R.string.industry_zixun);
		leftView.setOnItemClickListener(leftListener);
		contentView.setOnItemClickListener(itemListener);
		contentLayout.setOnTouchListener(touchListener);
		contentView.setonLoadListener(loadListener);
		btnCategory.setVisibility(View.VISIBLE);
		btnGoHome.setVisibility(View.VISIBLE);
	}

	private void initObject() {
		ziXunList = new ArrayList<ZiXunItem>();
		// This activity is both the context and the OnDataCallBack that receives the results.
		netWorkUtils = new NetWorkUtils(this, this);
		pre = this.getSharedPreferences("preference", MODE_PRIVATE);
		privates = this.getIntent().getBooleanExtra("private", false);
		if(privates) {
			btnPublish.setVisibility(View.VISIBLE);
		}
	}

	public void initLeftListData() {
		String url;
		if(privates){
			String code = pre.getString("code", "");
			url = "http://203.0.113.10/api/app/information/private_category?app_id=YOUR_APP_ID&code="+code;
		} else {
			url = "http://203.0.113.10/api/app/information/category?app_id=YOUR_APP_ID";
		}
		// 10003 is the id matched in onCallbackSuccessed and onCallbackFailed for the category
		// request.
		netWorkUtils.requestDoGet(url, 10003);
	}

	/**
	 * Uses the current page without resetting it, so callers set page to 1 first. The progress
	 * dialog is cancelable and is dismissed on message 10001 or 10002.
	 */
	public void initMainListData(String cid) {
		dialog = ProgressDialog.show(this, "", "正在加载资讯信息", true, true);
		String url;
		if(privates) {
			String code = pre.getString("code", "");
			if(TextUtils.isEmpty(cid)) {
				url = "http://203.0.113.10/api/app/information/private_list?app_id=YOUR_APP_ID&code="+code+"&page="+page;
			} else {
				url = "http://203.0.113.10/api/app/information/private_list?app_id=YOUR_APP_ID&code="+code+"&category_id="+cid+"&page="+page;
			}
		} else {
			if(TextUtils.isEmpty(cid)) {
				url = "http://203.0.113.10/api/app/information/public_list?app_id=YOUR_APP_ID&page="+page;
			} else {
				url = "http://203.0.113.10/api/app/information/public_list?app_id=YOUR_APP_ID&category_id="+cid+"&page="+page;
			}
		}
		netWorkUtils.requestDoGet(url, 10000);
	}
	
	/**
	 * Builds the same URLs as initMainListData, but shows no dialog and uses id 10087, so results
	 * are appended instead of replacing the list.
	 */
	public void loadMoreListData(String cid) {
		String url;
		if(privates) {
			String code = pre.getString("code", "");
			if(TextUtils.isEmpty(cid)) {
				url = "http://203.0.113.10/api/app/information/private_list?app_id=YOUR_APP_ID&code="+code+"&page="+page;
			} else {
				url = "http://203.0.113.10/api/app/information/private_list?app_id=YOUR_APP_ID&code="+code+"&category_id="+cid+"&page="+page;
			}
		} else {
			if(TextUtils.isEmpty(cid)) {
				url = "http://203.0.113.10/api/app/information/public_list?app_id=YOUR_APP_ID&page="+page;
			} else {
				url = "http://203.0.113.10/api/app/information/public_list?app_id=YOUR_APP_ID&category_id="+cid+"&page="+page;
			}
		}
		netWorkUtils.requestDoGet(url, 10087);
	}

	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			if(ziXunList != null && !ziXunList.isEmpty()) {
				// The click position is used directly as the index into ziXunList.
				ZiXunItem item = ziXunList.get(position);
				if(item!= null){
					String infoId = item.getZiXunId();
					if(!TextUtils.isEmpty(infoId)){
						Intent intent = new Intent(instance, ZiXunDetailAct.class);
						intent.putExtra("infoId", infoId);
						// Request code 111. A result code of 9999 from the detail screen also
						// closes this list.
						startActivityForResult(intent, 111);
					}
				}
			}
		}
	};

	AdapterView.OnItemClickListener leftListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			// Category clicks count only while the drawer is shown.
			if(AnimationTools.left_isShow){
				CategoryItem item = (CategoryItem) adapter.getItemAtPosition(position);
				if(item != null) {
					page = 1;
					isLoadMoreing = false;
					// Routed through the handler so the reload uses the same path as other list
					// updates.
					Message msg = handler.obtainMessage(11112,item);
					handler.sendMessage(msg);
				}
			}
		}
	};

	View.OnTouchListener touchListener = new View.OnTouchListener(){

		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(AnimationTools.left_isShow){
					AnimationTools.hideAnimation(screenWidth, contentLayout);
				}
			}
			// Returning false lets the touch continue to child views after the drawer closes.
			return false;
		}

	};
	ListViewEx.OnLoadListener loadListener = new ListViewEx.OnLoadListener() {

		@Override
		public void onLoad() {
			if(!isLoadMoreing) {
				if(!Utils.isNetWrokAvaible(instance)){
					Toast.makeText(instance, R.string.no_net, Toast.LENGTH_SHORT).show();
				} else {
					// Example: with page at 1, a scroll to the end sets page to 2, shows the
					// footer and requests page=2. If that fails, onCallbackFailed sets page back
					// to 1.
					isLoadMoreing = true;
					page++;
					if(contentView.getFootView().getVisibility() != View.VISIBLE) {
						contentView.getFootView().setVisibility(View.VISIBLE);
					}
					// categoryId is null until a category is chosen. TextUtils.isEmpty treats null
					// as empty, so the unfiltered list is requested.
					loadMoreListData(categoryId);
				}
			}	
		}
	};

	public void btnCategory$Click(View view) {
		AnimationTools.startAnimation(screenWidth, contentLayout);
	}
	public void btnHome$Click(View view) {
		if(AnimationTools.left_isShow){
			// left_isShow is read through the class rather than an instance, so it is cleared
			// before leaving to avoid carrying drawer state over.
			AnimationTools.left_isShow = false;
		}
		finish();
	}
	public void btnPublish$Click(View view){
		if(Utils.isNetWrokAvaible(this)) {
			if(AnimationTools.left_isShow){
				AnimationTools.hideAnimation(screenWidth, contentLayout);
			}
			Intent intent = new Intent(this, PublishZiXunAct.class);
			startActivityForResult(intent, 9989);
		} else {
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		// Each network id maps to a handler code, so UI work is posted to the handler.
		if(callBackId == 10000) {
			Message msg = handler.obtainMessage(10001,result);
			handler.sendMessage(msg);
		} else if(callBackId == 10003) {
			Message msg = handler.obtainMessage(10004,result);
			handler.sendMessage(msg);
		} else if(callBackId == 10087) {
			// Cleared before posting. Handler code 10089 may set it again if the page turns out
			// empty.
			isLoadMoreing = false;
			Message msg = handler.obtainMessage(10089,result);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		if(callBackId == 10000) {
			handler.sendEmptyMessage(10002);
		} else if(callBackId == 10003) {
			leftFaileCount++;
			if(leftFaileCount < 2) {
				initLeftListData();
			}
		} else if(callBackId == 10087) {
			// Rolled back so the next scroll retries the same page number.
			page--;
			isLoadMoreing = false;
			handler.sendEmptyMessage(10088);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 9999) {
			finish();
		} else if(resultCode == 9989) {
			page = 1;
			isLoadMoreing = false;
			categoryId = "";
			tvTitle.setText(R.string.industry_zixun);
			initLeftListData();
			initMainListData("");
		}
	}

	@Override  
	public boolean dispatchKeyEvent(KeyEvent event) { 
		// Back while the drawer is shown only closes the drawer, and the event is consumed so the
		// activity stays open.
		boolean dispatch = false;
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(AnimationTools.left_isShow){
				AnimationTools.hideAnimation(screenWidth, contentLayout);
				dispatch = true;
			}
		}
		if(!dispatch) {
			dispatch = super.dispatchKeyEvent(event);
		}
		return dispatch;
	}  

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
