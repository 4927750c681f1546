/*
 * Hosts four tabs (home, enterprise info, friends, settings) in a TabHost and drives a custom
 * bottom bar in which the current tab's layout is selected and its marker image shown. The info,
 * friends and settings tabs need a login. Without one they open LoginAct for a result, and the
 * returned result code decides which tab to show. At startup it downloads the product category
 * relations into the local database and asks BuyiUpdate whether a newer version exists. Both
 * results reach the views through the handler, and the back key always asks whether to exit.
 */
package com.android.yi.snys.act;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.act.category.ProductAllCategoryItem;
import com.android.yi.snys.db.BuyiDB;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.interfaces.UpdateCallBack;
import com.android.yi.snys.update.BuyiUpdate;
import com.android.yi.snys.utils.DialogTools;
import com.android.yi.snys.utils.JsonUtils;
import com.android.yi.snys.utils.NetWorkUtils;
import com.android.yi.snys.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FrameAct extends TabActivity implements OnDataCallBack,UpdateCallBack{

	String TAG = "MainActivity";
	FrameAct instance;

	TabHost mTabHost;

	SharedPreferences preference;

	ImageView homeImgView,infoImgView,friendsImgView,settingImgView;
	RelativeLayout homeLayout,infoLayout,friendsLayout,settingLayout;
	
	BuyiDB database;
	NetWorkUtils netWorkUtils;
	DialogTools dialogTools;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		instance = this;
		
		this.initMainViews();
		
		this.initTabWeidght();
		
		this.initProductCategory();
		this.checkUpdate();
		
		MobclickAgent.onError(this);
	}
	
	public void onResume() {
		 super.onResume();
		 MobclickAgent.onResume(this);
	    }

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	private void initMainViews() {
		homeImgView = (ImageView) findViewById(R.id.homePressIv);
		infoImgView = (ImageView) findViewById(R.id.infoPressIv);
		friendsImgView = (ImageView) findViewById(R.id.friendsPressIv);
		settingImgView = (ImageView) findViewById(R.id.settingsPressIv);

		homeLayout = (RelativeLayout) findViewById(R.id.home_layout);
		infoLayout = (RelativeLayout) findViewById(R.id.info_layout);
		friendsLayout = (RelativeLayout) findViewById(R.id.friends_layout);
		settingLayout = (RelativeLayout) findViewById(R.id.settings_layout);
		
		// Marks the home tab by hand to match tab 0, which initTabWeidght selects.
		homeImgView.setVisibility(View.VISIBLE);
		homeLayout.setSelected(true);

		database = new BuyiDB(this);
		dialogTools = new DialogTools();
		netWorkUtils = new NetWorkUtils(this, this);
		preference = getSharedPreferences("preference", MODE_PRIVATE);
	}

	/**
	 * The order of addTab fixes the indices 0 to 3 that the click handlers and state methods pass
	 * to setCurrentTab.
	 */
	private void initTabWeidght() {
		mTabHost = this.getTabHost();

		Intent homeIntent = new Intent(this, HomePageAct.class);
		mTabHost.addTab(mTabHost.newTabSpec("home").setContent(homeIntent)
				.setIndicator("home"));

		Intent infoIntent = new Intent(this, EnterpriseInfoAct.class);
		mTabHost.addTab(mTabHost.newTabSpec("info").setContent(infoIntent)
				.setIndicator("info"));

		Intent friendIntent = new Intent(this, FriendsAct.class);
		mTabHost.addTab(mTabHost.newTabSpec("friend").setContent(friendIntent)
				.setIndicator("friend"));

		Intent settingIntent = new Intent(this, SettingsAct.class);
		mTabHost.addTab(mTabHost.newTabSpec("setting").setContent(settingIntent)
				.setIndicator("setting"));

		mTabHost.setCurrentTab(0);
	}

	/**
	 * The home tab is the only one reachable without a login check.
	 */
	public void home$Click(View view) {
		initBtmState();
		homeLayout.setSelected(true);
		homeImgView.setVisibility(View.VISIBLE);
		mTabHost.setCurrentTab(0);
	}

	public void info$Click(View view) {
		if (Utils.checkLogin(preference)) {

			initInfoState();

		} else {
			Intent intent = new Intent(instance, LoginAct.class);
			// The "type" extra tells the login screen which tab asked for it.
			intent.putExtra("type", "info");
			startActivityForResult(intent, INFO_CODE);
		}

	}

	public void friends$Click(View view) {
		if (Utils.checkLogin(preference)) {

			initFriendsState();

		} else {
			Intent intent = new Intent(instance, LoginAct.class);
			intent.putExtra("type", "friend");
			startActivityForResult(intent, FRIEND_CODE);
		}

	}

	public void settings$Click(View view) {
		if (!Utils.checkLogin(preference)) {
			Intent intent = new Intent(instance, LoginAct.class);
			intent.putExtra("type", "settings");
			startActivityForResult(intent, SETTINGS_CODE);

		} else {
			initSettingsState();
		}

	}

	private void initInfoState() {
		initBtmState();
		infoLayout.setSelected(true);
		infoImgView.setVisibility(View.VISIBLE);
		mTabHost.setCurrentTab(1);
	}

	private void initFriendsState() {
		// Tapping the already selected friends tab asks it to refresh
		if(friendsLayout.isSelected()){
			Intent intent = new Intent();
			intent.setAction("com.android.industry1671.Refresh");
			sendBroadcast(intent);
		}
		initBtmState();
		friendsLayout.setSelected(true);
		friendsImgView.setVisibility(View.VISIBLE);

		mTabHost.setCurrentTab(2);
	}

	private void initSettingsState() {
		initBtmState();
		settingLayout.setSelected(true);
		settingImgView.setVisibility(View.VISIBLE);

		mTabHost.setCurrentTab(3);
	}

	/**
	 * Clears all four tabs first, so after the caller marks one, exactly one tab is selected and
	 * shows its marker.
	 */
	private void initBtmState() {
		homeImgView.setVisibility(View.GONE);
		infoImgView.setVisibility(View.GONE);
		friendsImgView.setVisibility(View.GONE);
		settingImgView.setVisibility(View.GONE);
		
		homeLayout.setSelected(false);
		infoLayout.setSelected(false);
		friendsLayout.setSelected(false);
		settingLayout.setSelected(false);
	}

	private void initProductCategory() {
		// Offline it does nothing and does not schedule a retry, so the stored categories stay as
		// they were.
		if (Utils.isNetWrokAvaible(this)) {

			String url = "http://203.0.113.10/api/app/product/category_relation?&app_id=1671";

			netWorkUtils.requestDoGet(url, PRODUCT_CATEGORY_CODE);
		}
	}

	/**
	 * Request codes for the login screen. onActivityResult compares them against the result code
	 * the login screen returns.
	 */
	private static final int FRIEND_CODE = 9992;
	private static final int SETTINGS_CODE = 9997;
	private static final int INFO_CODE = 9998;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other result code, including RESULT_CANCELED (0), leaves the current tab unchanged.
		if (resultCode == INFO_CODE) {
			initInfoState();

		} else if (resultCode == SETTINGS_CODE) {
			initSettingsState();

		}else if(resultCode == FRIEND_CODE){
			initFriendsState();
			
		}
	}

	private void exitApp() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.system_tip);

		String message = getString(R.string.exit_message);
		// The exit_message resource is formatted with the app name, then "?" is appended.
		String exit_message = String.format(message, getString(R.string.app_name))+"?";
		alert.setMessage(exit_message);

		alert.setPositiveButton(R.string.sure_btn,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// finish is followed by System.exit(0), which ends the whole process,
						// including the tab activities.
						instance.finish();
						System.exit(0);
					}
				});

		alert.setNegativeButton(R.string.cancel_btn, null);
		alert.create().show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back-key ACTION_DOWN is consumed here and opens the dialog, so the default back
		// handling never runs for it. Other events go to the superclass.
		boolean flag = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 退出
			exitApp();
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
	/**
	 * Counts category download failures for the life of the activity and is never reset. The first
	 * failure makes the count 1, which is below 2, so the request is retried once. The second
	 * failure makes it 2, and no further retry is made.
	 */
	int faileCount = 0;

	private static final int PRODUCT_CATEGORY_CODE = 10014;

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		if (PRODUCT_CATEGORY_CODE == callBackId) {
			Message msg = handler.obtainMessage(
					CALL_BACK_PRODUCT_CATEGORY_SUCCESS, result);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		if (PRODUCT_CATEGORY_CODE == callBackId) {
			faileCount += 1;
			if(faileCount<2){
				initProductCategory();
			}
		}
	}

	private static final int CALL_BACK_PRODUCT_CATEGORY_SUCCESS = 10016;
	
	
	public void checkUpdate(){
		if(Utils.isNetWrokAvaible(this)){
			PackageManager manager = getPackageManager();
			PackageInfo packageInfo;
			try {
				// Only versionCode is read from the package info. If the package cannot be found,
				// the exception is swallowed and no update check happens.
				packageInfo = manager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
				// The outcome comes back asynchronously through updateSuccess.
				BuyiUpdate.isUpdate(packageInfo.versionCode, this);
				
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}
	
	@Override
	public void updateSuccess(String result) {
		// The result may be null. The handler treats a null result as the no-SD-card case and
		// shows a toast instead of the dialog.
		Message msg = handler.obtainMessage(UPDATE_SUCCESS,result);
		handler.sendMessage(msg);
	}
	
	private static final int UPDATE_SUCCESS = 11121;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == CALL_BACK_PRODUCT_CATEGORY_SUCCESS) {
				// 分类
				String result = (String) msg.obj;
				ArrayList<ProductAllCategoryItem> aCategories = JsonUtils.parseProductAllCategory(result);

				// The old categories are deleted only when the new parse has entries, so a failed
				// or empty parse keeps the previous data.
				if (!aCategories.isEmpty()) {
					database.deleteCategory();

					database.addCategory(aCategories);
				}

			}else if(what == UPDATE_SUCCESS && msg.obj != null){
				
				String result = (String) msg.obj;
				// Inside handleMessage, this refers to the handler, not the activity.
				dialogTools.showUpdateDialog(instance, result,this);
			}else if(what==UPDATE_SUCCESS){
				Toast.makeText(instance, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	 @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	    }

}
