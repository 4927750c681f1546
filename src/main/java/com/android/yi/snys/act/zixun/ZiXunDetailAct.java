/*
 * Shows one information item fetched by the "infoId" intent extra, and lets the user share it to
 * Sina Weibo, Tencent Weibo or QQ Zone, binding a QQ account when needed. Network results arrive
 * through onCallbackSuccessed or onCallbackFailed with a request id, which is turned into a
 * handler message code. The handler dismisses the progress dialog and updates views, preferences
 * or toasts. The QQ path chains login, then 11114 (fetch the user info), then 11115 (nickname),
 * then bindWeibo, then 10044, which stores the returned code. The single dialog field is replaced
 * by each new request, so each dismiss acts on the latest one.
 */
package com.android.yi.snys.act.zixun;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.act.AccountAct;
import com.android.yi.snys.act.BaseAct;
import com.android.yi.snys.bean.BindItem;
import com.android.yi.snys.db.BuyiDB;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.utils.AsyncImageLoader;
import com.android.yi.snys.utils.JsonUtils;
import com.android.yi.snys.utils.ListenerEx;
import com.android.yi.snys.utils.NetWorkUtils;
import com.android.yi.snys.utils.Utils;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ZiXunDetailAct extends BaseAct implements OnDataCallBack{
	String TAG = "ZiXunDetailAct";
	Button backBtn;
	Button homeBtn;
	ZiXunDetailAct instance;
	ProgressDialog dialog;
	
	TextView titleTv;
	TextView productTv;
	TextView timeTv;
	TextView contentTv;
	ImageView pictureIv;
	
	NetWorkUtils netWorkUtils;
	ZiXunItem ziXunItem;
	String infoId;
	String type;
	
	ListenerEx listenerEx;
	BuyiDB database;
	BindItem item;
	String openId;
	String token;
	LinearLayout shareBtn;
	
	int width;
	
	/**
	 * Created as a field of the activity, so it is bound to the main looper and every branch may
	 * touch views. Codes come from the two callback methods, from the QQ listeners, and from the
	 * share button's listener (11118 must carry an Integer position).
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == 10012) {
				dialog.dismiss();
				String result = (String) msg.obj;
				// A null parse result is tolerated, because initData then leaves the views blank.
				ziXunItem = JsonUtils.parseInfoDetail(result);
				initData();
			}else if (what == 10013) {
				dialog.dismiss();
				Toast.makeText(instance, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
			else if (what == 11118) {
				int position = (Integer) msg.obj;
				shareWeibo(position);
			}
			else if (what == 10110) {
				dialog.dismiss();
				String result = (String) msg.obj;
				// The server answers the literal "true" on success. Otherwise checkInvalid decides
				// whether the token expired, and the platform to re-authorize is read from type,
				// which shareWeibo set before sending. Both "qq" and "qzone" re-authorize through
				// QQ login.
				if ("true".equals(result)) {
					Toast.makeText(instance, "分享成功！", Toast.LENGTH_SHORT).show();
				}else if(JsonUtils.checkInvalid(result)){
					if ("sina".equals(type)) {
						Toast.makeText(instance, "新浪微博Token失效，请重新授权", Toast.LENGTH_SHORT).show();
						startSinaOauth();
					}else if ("qq".equals(type)) {
						Toast.makeText(instance, "QQ Token失效，请重新授权", Toast.LENGTH_SHORT).show();
						startQqOauth();
					}else if("qzone".equals(type)){
						Toast.makeText(instance, "QQ Token失效，请重新授权", Toast.LENGTH_SHORT).show();
						startQqOauth();
					}
				}else {
					Toast.makeText(instance, "分享失败！", Toast.LENGTH_SHORT).show();
				}
			}
			else if (what == 10109) {
				dialog.dismiss();
				Toast.makeText(instance, "分享失败！", Toast.LENGTH_SHORT).show();
			}
			else if (what == 10082) {
				dialog.dismiss();
				Toast.makeText(instance, "更新信息失败", Toast.LENGTH_SHORT).show();
			}
			else if (what == 10083) {
				dialog.dismiss();
				String result = (String) msg.obj;
				item = JsonUtils.parseBindState(result);
				if (item != null) {
					// The old state is deleted before the new one is added. If parsing gives null,
					// the stored state is kept, but the success toast still shows.
					database.delState();
					database.addState(item);
				}
				Toast.makeText(instance, "更新信息成功", Toast.LENGTH_SHORT).show();
			}else if (what == 11114) {
				// Posted after QQ login completes. BaseApiListener answers with 11115 carrying the
				// nickname, or with 10043.
				mTencent.requestAsync("user/get_simple_userinfo", null,
						"GET", new BaseApiListener("get_simple_userinfo", false), null);
			}else if (what == 11115) {
				String nickName = (String) msg.obj;
				// openId and token were filled in startQqOauth's doComplete. They stay null if the
				// login JSON lacked them.
				bindWeibo(token+"#"+openId, nickName);
			}else if (what == 10044) {
				dialog.dismiss();
				String result = (String) msg.obj;
				String code = JsonUtils.parseRegistResult(result);
				// The code returned by the binding is what shareWeibo and requestBindSate later
				// read from preferences.
				preference.edit().putBoolean("login", true)
				.putString("code", code).commit();
			}else if(what == 10043){
				dialog.dismiss();
				Toast.makeText(instance, "绑定QQ失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	/**
	 * The screen width must be read before any data arrives, because initData sizes the image from
	 * it. instance must be set before any handler branch shows a toast.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm = getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		setContentView(R.layout.activity_zixun_detail);
		instance = this;
		initMainViews();
		requestMainDatas();
	}

	public void initMainViews() {
		backBtn = (Button)findViewById(R.id.title_back_btn);
		homeBtn = (Button)findViewById(R.id.title_home_btn);
		titleTv = (TextView)findViewById(R.id.title_text_tv);
		timeTv = (TextView)findViewById(R.id.zixun_time);
		productTv = (TextView)findViewById(R.id.zixun_title);
		contentTv = (TextView)findViewById(R.id.zixun_content);
		pictureIv = (ImageView)findViewById(R.id.zixun_img);
		shareBtn = (LinearLayout)findViewById(R.id.zixun_shareBtn);
		
		backBtn.setVisibility(View.VISIBLE);
		homeBtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.zixun_detail);
		
		database = new BuyiDB(this);
		item = database.queryState();
		listenerEx = new ListenerEx(this);
		// Share clicks reach shareWeibo only through the handler's 11118 branch.
		shareBtn.setOnClickListener(listenerEx.createListener(handler));
	}
	public void requestMainDatas() {
		// Created before the network check, so later share and bind calls have an instance even
		// when this first load is skipped.
		netWorkUtils = new NetWorkUtils(this, this);
		infoId = getIntent().getStringExtra("infoId");
		if(Utils.isNetWrokAvaible(this)){
			String url;
			// The dialog is cancelable, and either 10012 or 10013 dismisses it.
			dialog = ProgressDialog.show(this, "", "正在加载数据", true, true);
            url = "http://203.0.113.10/api/app/information/detail?information_id="+infoId;
            netWorkUtils.requestDoGet(url, 10011);
		}else{
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Re-reads binding state using the stored code. Id 10081 resolves to handler code 10083 on
	 * success or 10082 on failure.
	 */
	public void requestBindSate() {
		dialog = ProgressDialog.show(this, "", "正在更新数据信息...", true,
				true);
		String code = preference.getString("code", "");
		String url = "http://203.0.113.10/api/app/user/get_binding" + "?app_id=" + "YOUR_APP_ID" + "&code=" + code;
		netWorkUtils.requestDoGet(url, 10081);
	}
	public void initData(){
		if(ziXunItem != null){
			productTv.setText(ziXunItem.getZiXunTitle());
			timeTv.setText(ziXunItem.getZiXunTime());
			contentTv.setText(ziXunItem.getZiXunContent());
			ArrayList<String> urlList = ziXunItem.getZiXunPicture();
			ArrayList<HashMap<String, String>> infoList = ziXunItem.getPicInfo();
			if(urlList != null && !urlList.isEmpty()){
				String url = urlList.get(0);
				// Both sizes default to 1, so a missing size yields a square box. With a 720 px
				// screen and a 600x400 picture, w = 700 and h = 400/600 * 700 ≈ 466.7, which is
				// cast to 466.
				int iw = 1;
				int ih = 1;
				// infoList is dereferenced whenever urlList is non-empty, so the parser must
				// supply both lists together.
				if (!infoList.isEmpty()) {
					HashMap<String, String> map = infoList.get(0);
					// The literal text "null" counts as missing. Any other non-numeric text makes
					// parseInt throw.
					if (!TextUtils.isEmpty(map.get("width"))&&!"null".equals(map.get("width"))) {
						iw = Integer.parseInt(map.get("width"));
					}
					if (!TextUtils.isEmpty(map.get("height"))&&!"null".equals(map.get("height"))) {
						ih = Integer.parseInt(map.get("height"));
					}
				}
				int w = width - 20;
				float h = (float)ih/iw * w;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, (int)h);
				params.gravity = Gravity.CENTER;
				pictureIv.setLayoutParams(params);
				
				AsyncImageLoader loader = new AsyncImageLoader();
				// A non-null return is shown at once. Otherwise the placeholder stays until the
				// callback supplies the image.
				Drawable drawable = loader.loadDrawable(this, url, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable drawable, String imageUrl) {
						if (drawable != null) {
							pictureIv.setImageDrawable(drawable);
						}
					}
				});
				if (drawable != null) {
					pictureIv.setImageDrawable(drawable);
				}else {
					pictureIv.setImageResource(R.drawable.photo_default);
				}
				
			}
		}
	}
	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		if (callBackId == 10011) {
			Message msg = handler.obtainMessage(10012, result);
			handler.sendMessage(msg);
		}else if (callBackId == 10108) {
			Message msg = handler.obtainMessage(10110, result);
			handler.sendMessage(msg);
		}else if (callBackId == 10111) {
			Message msg = handler.obtainMessage(10110, result);
			handler.sendMessage(msg);
		}else if (callBackId == 10114) {
			Message msg = handler.obtainMessage(10110, result);
			handler.sendMessage(msg);
		}else if (callBackId == 10081) {
			Message msg = handler.obtainMessage(10083, result);
			handler.sendMessage(msg);
		}else if (callBackId == 10042) {
			Message msg = handler.obtainMessage(10044, result);
			handler.sendMessage(msg);
		}
	}
	@Override
	public void onCallbackFailed(int callBackId) {
		if (callBackId == 10011) {
			handler.sendEmptyMessage(10013);
		}else if (callBackId == 10108) {
			handler.sendEmptyMessage(10109);
		}else if (callBackId == 10081) {
			handler.sendEmptyMessage(10082);
		}else if (callBackId == 10042) {
			handler.sendEmptyMessage(10043);
		}
		else if (callBackId == 10111) {
			handler.sendEmptyMessage(10109);
		}else if (callBackId == 10114) {
			handler.sendEmptyMessage(10109);
		}
	}
	public void btnBack$Click(View view) {
		finish();
	}
	public void btnHome$Click(View view) {
		// Result 9999 is left for the calling activity to interpret.
		setResult(9999);
		finish();
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode, data);
        // A result of 9993 comes back from the AccountAct launch in startSinaOauth. Every other
        // result is passed to mTencent so its login listener receives the outcome.
        if(resultCode == 9993){
        	Toast.makeText(this, "新浪微博授权成功！", Toast.LENGTH_SHORT).show();
        }
        else{
        	mTencent.onActivityResult(requestCode, resultCode, data);
        }
	}
	public void startSinaOauth(){
		String sinaKey = "YOUR_SINA_APP_KEY";
		String callBackUrl = "http://203.0.113.10/api/app/sina/callback";
		// Both values are constants here. The check only blocks launching when either is
		// configured empty.
		if (TextUtils.isEmpty(sinaKey)||TextUtils.isEmpty(callBackUrl)) {
			Toast.makeText(this, "暂不能授权", Toast.LENGTH_SHORT).show();
		}else {
			Intent intent = new Intent(this, AccountAct.class);
			intent.putExtra("weibo", "sina");
			startActivityForResult(intent, 9993);
		}
	}
	public void startQqOauth(){
		if (TextUtils.isEmpty(QQ_APP_ID)) {
			Toast.makeText(this, "暂不能授权", Toast.LENGTH_SHORT).show();
		}else {
			IUiListener listener = new BaseUiListener(){
				@Override
				protected void doComplete(JSONObject values) {
					// Shown before the JSON is read. 11114 is sent even when values is null, and
					// the dialog is dismissed later by 10044 or 10043.
					dialog = ProgressDialog.show(instance, "", "正在绑定用户信息...", true,
							true);
					if (values != null) {
						try {
							openId = values.getString("openid");
							token = values.getString("access_token");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					handler.sendEmptyMessage(11114);
				}
					
			};
			// The scope string requests user info plus the share and post permissions used by this
			// screen.
			mTencent.login(this, "get_simple_userinfo,add_share,add_t,add_pic_t", listener);
		}
	}
	/**
	 * The type is fixed to "qq", and the token parameter hides the field of the same name. Id
	 * 10042 resolves to handler code 10044 or 10043.
	 */
	public void bindWeibo(String token,String account) {
		String url = "http://203.0.113.10/api/app/user/create_binding";
		String code = preference.getString("code", "");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "qq"));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("account", account));
		params.add(new BasicNameValuePair("sync", "product#information"));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));
		netWorkUtils.requestDoPost(url, 10042, params);
	}
	public void shareWeibo(int position) {
		// Positions 1, 2 and 6 map to sina, qq and qzone, and any other position does nothing. A
		// user who is not logged in gets that platform's authorization instead of a share, and
		// qzone also uses QQ login.
		if (position == 1) {
			boolean loging = Utils.checkLogin(preference);
			if (loging) {
				String code = preference.getString("code", "");
				type = "sina";
				String url = "http://203.0.113.10/api/app/information/share?app_id=" + "YOUR_APP_ID" + "&code=" + code
						+ "&type=" + type + "&information_id=" + infoId;
				netWorkUtils.requestDoGet(url, 10108);
				dialog = ProgressDialog.show(this, "", "正在分享到新浪微博...", true, true);
			}else {
				startSinaOauth();
			}
		}
		else if (position == 2) {
			boolean loging = Utils.checkLogin(preference);
			if (loging) {
				String code = preference.getString("code", "");
				type = "qq";
				String url = "http://203.0.113.10/api/app/information/share?app_id=" + "YOUR_APP_ID" + "&code=" + code
						+ "&type=" + type + "&information_id=" + infoId;
				netWorkUtils.requestDoGet(url, 10111);
				dialog = ProgressDialog.show(this, "", "正在分享到腾讯微博...", true, true);
			}else {
				startQqOauth();
			}
		}else if (position == 6) {
			boolean loging = Utils.checkLogin(preference);
			if (loging) {
				String code = preference.getString("code", "");
				type = "qzone";
				String url = "http://203.0.113.10/api/app/information/share?app_id=" + "YOUR_APP_ID" + "&code=" + code
						+ "&type=" + type + "&information_id=" + infoId;
				netWorkUtils.requestDoGet(url, 10114);
				dialog = ProgressDialog.show(this, "", "正在分享到QQ空间...", true, true);
			}else {
				startQqOauth();
			}
		}
	}
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
     * 自定义监听器实现IUiListener接口后，需要实现的3个方法
     * {@link #onComplete} 完成时调用
     * {@link #onError} 出错时调用
     * {@link #onCancel} 取消时调用
     */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}
		/**
		 * A hook that startQqOauth overrides. onError and onCancel are empty, so a failed or
		 * cancelled login shows nothing and starts no binding.
		 */
		protected void doComplete(JSONObject values){
			
		}
		@Override
		public void onError(UiError e) {
			
		}

		@Override
		public void onCancel() {
			
		}

	}
	/**
	 * Turns the QQ user-info reply into a 11115 message carrying the nickname. Every failure
	 * callback, and a reply missing "nickname", posts 10043, which dismisses the binding dialog.
	 */
	private class BaseApiListener implements IRequestListener{
		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}
		@Override
		public void onComplete(JSONObject response, Object state) {
			doComplete(response, state);
		}

		protected void doComplete(JSONObject response, Object state) {
			if(response != null){
				try {
					String nickName = response.getString("nickname");
					Message msg = handler.obtainMessage(11115, nickName);
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(10043);
				}
				
			}
		}
		@Override
		public void onIOException(IOException e, Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) {
			handler.sendEmptyMessage(10043);
		}
		
	}
}
