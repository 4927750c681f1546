/*
 * Settings screen that shows and changes the stored account bindings and the guanzhuSina flag,
 * talking to a remote API through NetWorkUtils and to the Tencent SDK through mTencent.
 * NetWorkUtils reports each request through onCallbackSuccessed or onCallbackFailed under its
 * request id, and these turn the id into a message code for handler, which does all the parsing,
 * storage and view updates. Startup runs requestBindSate, then handler code 10083 stores the
 * parsed BindItem in BuyiDB and calls initDatas. The QQ flow is chained: login, then 11114 fetches
 * user info, then 11115 posts the binding, then 10044 saves the new code and fetches the binding
 * state again. State is shared through the preference keys "code", "login" and "guanzhuSina", and
 * through the single dialog field.
 */
package com.android.yi.snys.act;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.bean.BindItem;
import com.android.yi.snys.db.BuyiDB;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.utils.JsonUtils;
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

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsAct extends BaseAct implements OnDataCallBack {

	String TAG = "SettingsAct";

	/**
	 * Set in onCreate and used as the Context inside the handler and the anonymous listeners,
	 * where this would refer to the inner object.
	 */
	SettingsAct instance;
	TextView bindQzoneTv;
	/**
	 * Each call to ProgressDialog.show replaces this field, and handler dismisses whichever dialog
	 * is current, so only the latest one can be closed.
	 */
	ProgressDialog dialog;
	NetWorkUtils netWorkUtils;
	TextView qzoneStateTv, sinaStateTv,guanzhuSinaTv, guanzhuState;
	/**
	 * Filled by the QQ login listener and later joined as token#openId for the binding request.
	 */
	String openId, token;
	BuyiDB database;
	/**
	 * These mirror what the views show and decide which branch the click handlers take.
	 */
	boolean sinaBindState = false, qqBindState = false, guanzhuSina = false;

	/**
	 * Stays null until a 10083 reply parses; it is then passed to AccountSetAct and changed in
	 * onActivityResult.
	 */
	BindItem bindItem;

	// Network callbacks are forwarded here so the UI is updated on the main thread
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The codes come from onCallbackSuccessed, onCallbackFailed and the QQ listeners, so
			// each branch here runs on the thread this Handler was created on.
			int what = msg.what;
			if (what == 10080) {
				dialog.dismiss();
				String result = (String) msg.obj;
				// Only the exact text "true" counts as followed; a reply that
				// JsonUtils.checkInvalid flags gets the bind-first toast, and any other reply gets
				// the failure toast.
				if ("true".equals(result)) {
					guanzhuSina = true;
					preference.edit().putBoolean("guanzhuSina", true).commit();
					guanzhuSinaTv.setText(getString(R.string.guanzhu_sinaweibo) + getString(R.string.app_name));
					guanzhuState.setText(R.string.already_guanzhu);
				} else if (JsonUtils.checkInvalid(result)) {
					Toast.makeText(instance, "请去绑定微博，然后在关注", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(instance, "关注失败", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (what == 10079) {
				dialog.dismiss();
				Toast.makeText(instance, "关注失败", Toast.LENGTH_SHORT).show();
			} else if (what == 10082) {
				dialog.dismiss();
				Toast.makeText(instance, "初始化信息失败", Toast.LENGTH_SHORT).show();

			} else if (what == 10083) {
				dialog.dismiss();
				String result = (String) msg.obj;
				// If parsing gives null, nothing is stored and the views keep their initial text;
				// otherwise the stored row is deleted before the new one is added, so the database
				// keeps one binding row.
				bindItem = JsonUtils.parseBindState(result);
				if (bindItem != null) {
					database.delState();
					database.addState(bindItem);
					initDatas(bindItem);
				}
			}  else if (what == 10086) {
				// Reply to requestGuanzhuState, which shows no dialog, so none is dismissed here;
				// a reply other than "true" leaves the views unchanged.
				String result = (String) msg.obj;
				if ("true".equals(result)) {
					guanzhuSina = true;
					preference.edit().putBoolean("guanzhuSina", true).commit();
					guanzhuSinaTv.setText(getString(R.string.guanzhu_sinaweibo) + getString(R.string.app_name));
					guanzhuState.setText(R.string.already_guanzhu);
				}
			} else if (what == 11114) {
				// Second step of the QQ flow: login has finished, so fetch the user's nickname;
				// BaseApiListener posts 11115 or 10043.
				mTencent.requestAsync("user/get_simple_userinfo", null,
						"GET", new BaseApiListener(
								"get_simple_userinfo", false), null);
			} else if (what == 11115) {
				String nickName = (String) msg.obj;
				// For example token "abc" and openId "123" send "abc#123" as the token, with the
				// nickname as the account.
				bindWeibo(token + "#" + openId, nickName);
			} else if (what == 10044) {
				dialog.dismiss();
				String result = (String) msg.obj;
				// The binding POST returns a code that replaces the stored one and marks the user
				// logged in; the binding state is then fetched again so the QQ row updates.
				String code = JsonUtils.parseRegistResult(result);
				preference.edit().putBoolean("login", true)
						.putString("code", code).commit();
				requestBindSate();
			} else if (what == 10043) {
				dialog.dismiss();
				Toast.makeText(instance, "绑定QQ失败", Toast.LENGTH_SHORT).show();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		instance = this;
		// Must run before requestBindSate, because it creates netWorkUtils, which that request
		// uses.
		initMainViews();
		requestBindSate();
	}

	public void initMainViews() {
		guanzhuSinaTv = (TextView) findViewById(R.id.guanzhuSinaTv);
		guanzhuState = (TextView) findViewById(R.id.sinaStateTv);
		sinaStateTv = (TextView) findViewById(R.id.bindSinaStateTv);
		bindQzoneTv = (TextView) findViewById(R.id.qzoneTxt);
		qzoneStateTv = (TextView) findViewById(R.id.bindQqStateTv);
		guanzhuSinaTv.setText(getString(R.string.guanzhu_sinaweibo) + getString(R.string.app_name) + " 点击关注");
		database = new BuyiDB(this);
		netWorkUtils = new NetWorkUtils(this, this);
	}

	public void initDatas(BindItem item) {
		// A token counts as bound only if it is non-empty and is not the literal text "null".
		if (TextUtils.isEmpty(item.getSinaToken()) == false && "null".equals(item.getSinaToken()) == false) {
			sinaBindState = true;
			sinaStateTv.setText(R.string.already_bind);
		} else {
			sinaBindState = false;
			sinaStateTv.setText(R.string.un_bind);
		}

		if (TextUtils.isEmpty(item.getQqToken()) == false && "null".equals(item.getQqToken()) == false) {
			qqBindState = true;
			qzoneStateTv.setText(R.string.already_bind);
		} else {
			qqBindState = false;
			qzoneStateTv.setText(R.string.un_bind);
		}

		// The stored flag is checked first, and the server is asked only when the flag is false.
		guanzhuSina = preference.getBoolean("guanzhuSina", false);
		if (guanzhuSina) {
			guanzhuSinaTv.setText(getString(R.string.guanzhu_sinaweibo) + getString(R.string.app_name));
			guanzhuState.setText(R.string.already_guanzhu);
		} else {
			requestGuanzhuState();
		}
	}

	public void requestBindSate() {
		dialog = ProgressDialog.show(this, "", "正在初始化信息...",
				true, true);
		// An empty code is used when none is stored, and the request is still sent with it.
		String code = preference.getString("code", "");
		String url = "http://203.0.113.67/api/app/user/get_binding?app_id=1671&code=" + code;
		// Id 10081 comes back as handler code 10083 on success or 10082 on failure.
		netWorkUtils.requestDoGet(url, 10081);

	}
	
	public void requestGuanzhuState() {
		String code = preference.getString("code", "");
		String url = "http://203.0.113.67/api/app/app/is_follow?app_id=1671&code=" + code + "&type=sina";
		// No dialog is shown for this background check; success reaches handler code 10086.
		netWorkUtils.requestDoGet(url, 10084);
	}

	public void bindWeibo(String token, String account) {
		String url = "http://203.0.113.67/api/app/user/create_binding";
		String code = preference.getString("code", "");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// The type is always "qq", and the account is the nickname passed in from handler code
		// 11115.
		params.add(new BasicNameValuePair("type", "qq"));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("account", account));
		params.add(new BasicNameValuePair("sync", "product#information"));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("app_id", "1671"));
		netWorkUtils.requestDoPost(url, 10042,params);
	}
	
	public void guanzhuSina$Click(View view) {
		// Already following shows a toast only; otherwise a network check comes before the dialog
		// is shown and the request is sent.
		if (!guanzhuSina) {
			if (Utils.isNetWrokAvaible(this)) {
				dialog = ProgressDialog.show(this, "", "正在提交关注信息...",
						true, true);
				String code = preference.getString("code", "");
				String url = "http://203.0.113.67/api/app/app/follow?app_id=1671&code=" + code + "&type=sina";
				netWorkUtils.requestDoGet(url, 10078);
			} else {
				Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "已关注", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void sinaBind$Click(View view) {
		// Unbound opens AccountAct under request code 9993; bound opens AccountSetAct with the
		// current bindItem under 9987.
		if (sinaBindState == false) {
			Intent intent = new Intent(this, AccountAct.class);
			intent.putExtra("weibo", "sina");
			startActivityForResult(intent, 9993);
		} else {
			Intent intent = new Intent(this, AccountSetAct.class);
			intent.putExtra("item", bindItem);
			intent.putExtra("type", "sina");
			startActivityForResult(intent, 9987);
		}
		
	}
	
	public void qzoneBind$Click(View view) {
		// With an empty QQ_APP_ID the method returns before mTencent is used.
		if (TextUtils.isEmpty(QQ_APP_ID)) {
			Toast.makeText(this, "暂不能使用QQ授权", Toast.LENGTH_SHORT).show();
			return;
		}
		if (qqBindState == false) {
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					// This dialog is dismissed later by handler code 10044 or 10043.
					dialog = ProgressDialog.show(instance, "",
							"正在绑定用户信息...", true, true);
					if (values != null) {
						// If a key is missing, the JSONException is only printed, the field keeps
						// its earlier value, and 11114 is still sent.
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
			mTencent.login(this,"get_simple_userinfo,add_share,add_t,add_pic_t",listener);
		} else {
			Intent intent = new Intent(this, AccountSetAct.class);
			intent.putExtra("item", bindItem);
			intent.putExtra("type", "qq");
			startActivityForResult(intent, 9987);
		}

	}
	
	public void exitBtn$Click(View view) {
		// Logging out clears the login flag, the code and the follow flag before returning to
		// FrameAct.
		preference.edit().putBoolean("login", false).putString("code", "")
				.putBoolean("guanzhuSina", false).commit();
		Intent intent = new Intent(this, FrameAct.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Every error callback sends 10043, so any failure while fetching user info closes the dialog
	 * and shows the QQ failure toast.
	 */
	private class BaseApiListener implements IRequestListener {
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
			// A null response sends no message; a response without "nickname" is treated as a
			// failure.
			if (response != null) {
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

	/**
	 * Completion is forwarded to doComplete, which subclasses override; errors and cancels do
	 * nothing here.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is chosen by the result code; 9993 marks Sina as bound and followed, then
		// fetches the binding state again.
		if (resultCode == 9993) {
			sinaBindState = true;
			guanzhuSinaTv.setText(getString(R.string.guanzhu_sinaweibo) + getString(R.string.app_name));
			guanzhuState.setText(R.string.already_guanzhu);
			requestBindSate();
		} else if (resultCode == 9987) {
			// AccountSetAct returns the type and the new sync value; the changed bindItem replaces
			// the stored row.
			String type = data.getStringExtra("type");
			String sync = data.getStringExtra("sync");
			if ("sina".equals(type)) {
				bindItem.setSinaSync(sync);
			} else if ("qq".equals(type)) {
				bindItem.setQqSync(sync);
			}
			database.delState();
			database.addState(bindItem);
		} else {
			// Any other result goes to the Tencent SDK so its login can reach the IUiListener.
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		// Success ids map as follows: 10078 to 10080, 10081 to 10083, 10084 to 10086, and 10042 to
		// 10044, with the reply text as msg.obj.
		if (callBackId == 10078) {
			Message msg = handler.obtainMessage(10080, result);
			handler.sendMessage(msg);										
		} else if (callBackId == 10081) {
			Message msg = handler.obtainMessage(10083, result);
			handler.sendMessage(msg);
		} else if (callBackId == 10084) {
			Message msg = handler.obtainMessage(10086, result);
			handler.sendMessage(msg);
		} else if (callBackId == 10042) {
			Message msg = handler.obtainMessage(10044, result);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		// Failure ids map as follows: 10078 to 10079, 10081 to 10082, 10084 to 10085, and 10042 to
		// 10043.
		if (callBackId == 10078) {
			handler.sendEmptyMessage(10079);
		} else if(callBackId == 10081) {
			handler.sendEmptyMessage(10082);
		} else if (callBackId == 10084) {
			handler.sendEmptyMessage(10085);
		} else if (callBackId == 10042) {
			handler.sendEmptyMessage(10043);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
