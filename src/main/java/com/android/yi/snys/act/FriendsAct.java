/*
 * Shows a paged list of friend-circle items fetched from a server using a user code kept in shared
 * preferences, and opens a detail screen for the tapped item. The first page is requested by
 * initMainDatas with request id 10063 and later pages by loadMoreMainDatas with id 10102.
 * NetWorkUtils reports back through onCallbackSuccessed or onCallbackFailed, which forward results
 * to the handler as messages so list and view changes run there. The page counter and the
 * isLoadMoreing flag are shared by the scroll listener, the callbacks and the handler. While the
 * activity is resumed, a refresh broadcast resets page to 1 and reloads.
 */
package com.android.yi.snys.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.act.business.BusinessDetailAct;
import com.android.yi.snys.act.friend.FriendAdapter;
import com.android.yi.snys.act.friend.FriendItem;
import com.android.yi.snys.act.product.ProductDetailAct;
import com.android.yi.snys.act.zixun.ZiXunDetailAct;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.utils.JsonUtils;
import com.android.yi.snys.utils.NetWorkUtils;
import com.android.yi.snys.utils.Utils;

import java.util.ArrayList;

public class FriendsAct extends Activity implements OnDataCallBack {
	TextView emptyTv;
	ListViewEx listView;
	NetWorkUtils netWorkUtils;
	FriendsAct instance;
	FriendAdapter adapter;
	ArrayList<FriendItem> friendsList;
	String TAG = "FriendsAct";
	ProgressDialog dialog;
	SharedPreferences preference;
	/**
	 * One-based page number sent with each request; when it is 1, the handler replaces the list
	 * instead of appending to it.
	 */
	int page = 1;
	/**
	 * Blocks overlapping load-more requests; it is also left true after an empty later page, so
	 * scrolling stops asking for more until a refresh.
	 */
	boolean isLoadMoreing = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendslist);
		instance = this;
		initMainViews();
		initMainDatas();
	}
    @Override
    protected void onResume() {
    	super.onResume();
    	try {
    		// Registering here and unregistering in onPause means refresh broadcasts are handled
    		// only while the screen is in the foreground.
    		registerReceiver(refreshReceiver, filter);
		} catch (Exception e) {
		}
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	try {
    		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
    		// registered; the catch absorbs it.
    		unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
		}
    }
	public void initMainViews() {
		emptyTv = (TextView) findViewById(R.id.emptyTips);
		listView = (ListViewEx) findViewById(R.id.friendsLv);
		listView.setOnItemClickListener(itemListener);
		listView.setonLoadListener(loadListener);
		netWorkUtils = new NetWorkUtils(this, this);
		friendsList = new ArrayList<FriendItem>();
		preference = getSharedPreferences("preference", MODE_PRIVATE);

		// The receiver and filter must exist before onResume registers them, which holds because
		// onCreate calls this method first.
		refreshReceiver = new RefershReceiver();
		filter = new IntentFilter();
		filter.addAction("com.android.industry1671.Refresh");
	}
	public void initMainDatas() {
		if (Utils.isNetWrokAvaible(this)){
			isLoadMoreing = false;
			// The cancelable progress dialog is shown only on the first-page path; the handler
			// dismisses it on both success and failure.
			dialog = ProgressDialog.show(this, "", "正在获取消息...", true, true);
    		String code = preference.getString("code", "");
    		// Sends the user code saved under the key code, or an empty code parameter if none is
    		// saved, together with the current page.
    		String url = "http://203.0.113.10/api/app/business/friend_action?app_id=YOUR_APP_ID&code=" + code+"&page="+page;
    		netWorkUtils.requestDoGet(url, 10063);
		}else{
			Toast.makeText(this,R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}

	public void loadMoreMainDatas() {
		if (Utils.isNetWrokAvaible(this)){
    		String code = preference.getString("code", "");
    		String url = "http://203.0.113.10/api/app/business/friend_action?app_id=YOUR_APP_ID&code=" + code+"&page="+page;
    		netWorkUtils.requestDoGet(url, 10102);
		}else{
			Toast.makeText(this,R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		// 10063: first page, 10102: next page
		if (callBackId == 10063) {
			Message msg = handler.obtainMessage(
					10065, result);
			handler.sendMessage(msg);
		}else if (callBackId == 10102) {
			// Clears the guard so the next scroll can load again. Both request ids end in the same
			// 10065 message, and the handler tells first from later pages by page.
			isLoadMoreing = false;
			Message msg = handler.obtainMessage(
					10065, result);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		if (callBackId == 10063) {
			handler.sendEmptyMessage(10064);
		}else if (callBackId == 10102) {
			isLoadMoreing = false;
			// Rolls back the increment made in onLoad so a retry asks for the same page: page 3
			// fails, page returns to 2, and the next scroll sets it to 3 again.
			page--;
			handler.sendEmptyMessage(10103);
		}
	}
	ListViewEx.OnLoadListener loadListener = new ListViewEx.OnLoadListener() {
		@Override
		public void onLoad() {
			// Loading more is tried only once at least 10 items are held; with fewer, the list
			// footer is removed instead.
			if (friendsList.size()>=10){
				if (!isLoadMoreing){
					if (Utils.isNetWrokAvaible(instance)){
						isLoadMoreing = true;
						page += 1;
						if (listView.getFootView().getVisibility()!=View.VISIBLE)
							listView.getFootView().setVisibility(View.VISIBLE);
						loadMoreMainDatas();
					}else{
						Toast.makeText(instance,R.string.no_net,Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				if (listView.getFootView()!=null)
					listView.removeFooterView(listView.getFootView());
			}
		}
	};
	/**
	 * Created with the no-argument constructor while the activity is constructed, so messages run
	 * on the main thread's looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10065) {
				dialog.dismiss();
				String result = (String) msg.obj;
				ArrayList<FriendItem> tempList = JsonUtils.parseFriends(result);
				// On a later page, an empty parse result hides the footer and leaves isLoadMoreing
				// true, which stops onLoad until a refresh resets it. On page 1, it shows the
				// empty tip instead.
				if (!tempList.isEmpty()) {
					if(page==1){
						friendsList.clear();
					}
					friendsList.addAll(tempList);
					if (!friendsList.isEmpty()) {
						emptyTv.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// The adapter is built once, on the first non-empty result; later results
						// pass the same friendsList to updateDatas.
						if (adapter == null){
							adapter = new FriendAdapter(instance,friendsList, listView);
							listView.setAdapter(adapter);
							listView.setSelection(0);
						}
						else
							adapter.updateDatas(friendsList);
					}
				} else {
					if (page != 1){
						listView.getFootView().setVisibility(View.GONE);
						isLoadMoreing = true;
						Toast.makeText(instance, "暂无更多信息", Toast.LENGTH_SHORT).show();
					}else {
						emptyTv.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
			}
			else if (msg.what == 10064) {
				dialog.dismiss();
				Toast.makeText(instance, "获取商友圈信息失败", Toast.LENGTH_LONG).show();
				Toast.makeText(instance, "点击商友圈刷新数据", Toast.LENGTH_LONG).show();
			}
			else if (msg.what == 10103) {
				listView.getFootView().setVisibility(View.GONE);
				Toast.makeText(instance, "获取更多信息失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// The click position is used directly as an index into friendsList. Actions 1, 2 and 4
			// open a detail screen with the item id; any other action opens nothing.
			FriendItem fitem = friendsList.get(position);
			String action = fitem.getAction();
			Intent intent = null;
			if ("1".equals(action)) {
				// 商家信息
				intent = new Intent(instance, BusinessDetailAct.class);
				intent.putExtra("bId", fitem.getId());
			} else if ("2".equals(action)) {
				// 产品信息
				intent = new Intent(instance, ProductDetailAct.class);
				intent.putExtra("pId", fitem.getId());
			} else if ("4".equals(action)) {
				// 资讯信息
				intent = new Intent(instance, ZiXunDetailAct.class);
				intent.putExtra("infoId", fitem.getId());
			}
			if (intent != null)
				instance.startActivity(intent);
		}
	};
	RefershReceiver refreshReceiver;
	IntentFilter filter;
	class RefershReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.android.industry1671.Refresh")) {
				// Resetting page to 1 before reloading makes the handler clear the old list
				// instead of appending to it.
				page = 1;
				initMainDatas();
			}
		}
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
