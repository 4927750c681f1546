/*
 * Runs the login screen, which offers three routes: user name and password, QQ authorization
 * followed by a binding request, or handing off to the Sina account screen. Requests go through
 * NetWorkUtils, which reports back to onCallbackSuccessed or onCallbackFailed by callback id.
 * Those methods only forward to the Handler by message code, and the Handler dismisses the dialog,
 * stores the returned code and sets the result. The QQ route runs in this order: login, then
 * message 11114, then a user-info request, then 11115 with the nickname, then bindWeibo. The
 * fields type, openId, token and dialog hold the state shared across these steps.
 */
package com.android.yi.snys.act;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.utils.JsonUtils;
import com.android.yi.snys.utils.NetWorkUtils;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAct extends BaseAct implements OnDataCallBack{
	
	EditText nameEdit,pwdEdit;
	TextView titleTv;
	Button backBtn;
	/**
	 * Lets the anonymous Handler and listeners reach the activity for setResult, finish and Toast.
	 */
	LoginAct instance;
	NetWorkUtils netWorkUtils;
	
	String TAG="LoginAct";
	/**
	 * Taken from the launching intent; it picks the result code: "settings" gives 9997, "info"
	 * gives 9998 and "friend" gives 9992.
	 */
	String type;
	/**
	 * Filled by the QQ login callback, then joined as token#openId when bindWeibo runs.
	 */
	String openId;
	String token;
	
	/**
	 * Shown for a password login and again for QQ binding (message 11114); messages 10041, 10040
	 * and 10043 dismiss it.
	 */
	ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		instance=this;
		initMainViews();
        getParentData();
	}
	
	public void initMainViews(){
		backBtn=(Button) findViewById(R.id.title_back_btn);
		titleTv=(TextView) findViewById(R.id.title_text_tv);
		nameEdit=(EditText) findViewById(R.id.login_uname);
		pwdEdit=(EditText) findViewById(R.id.login_pwd);
		backBtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.login_title);
	}
	
	public void getParentData(){
		type=getIntent().getStringExtra("type");
		// Passing this as the listener routes every request result back to onCallbackSuccessed or
		// onCallbackFailed.
		netWorkUtils=new NetWorkUtils(this, this);
	}
	/**
	 * Posts the binding with the "code" already saved in preference (an empty string if none)
	 * under callback id 10042. A success reply then goes through the same 10041 handling as a
	 * login.
	 */
	public void bindWeibo(String token,String account){

		String url="http://203.0.113.10/api/app/user/create_binding";
		String code=preference.getString("code", "");
        ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type","qq"));
        params.add(new BasicNameValuePair("token",token));
        params.add(new BasicNameValuePair("account",account));
        params.add(new BasicNameValuePair("sync","product#information"));
        params.add(new BasicNameValuePair("code",code));
        params.add(new BasicNameValuePair("app_id","YOUR_APP_ID"));
        netWorkUtils.requestDoPost(url, 10042, params);
	}
	
	public void btnBack$Click(View view){
		// Result 9996 matches the back-key path in dispatchKeyEvent.
		setResult(9996);
		finish();
	}
	
	public void loginBtn$Click(View view){
		String name=nameEdit.getText().toString();
		String pwd=pwdEdit.getText().toString();
		
		// The name is checked before the password, so only one toast appears even when both are
		// empty.
		if(TextUtils.isEmpty(name)){
			Toast.makeText(this, "登录名不能为空", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(pwd)){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			// The last argument makes the dialog cancelable by the user.
			dialog=ProgressDialog.show(this, "", "登录中...", true, true);
			// Encoding stops characters in the input from breaking the query; for example "a&b"
			// becomes "a%26b".
			String url="http://203.0.113.10/api/app/user/login?user_name="+encodeParam(name)+"&user_password="+encodeParam(pwd)+"&app_id=YOUR_APP_ID";
			netWorkUtils.requestDoGet(url, 10039);
		}
	}
	
	private static String encodeParam(String value){
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required on every Java platform, so this branch is not expected to
			// run.
			throw new IllegalStateException(e);
		}
	}
	
	public void loginBySina$Click(View view){
		Intent intent=new Intent(this, AccountAct.class);
		intent.putExtra("weibo", "sina");
		startActivityForResult(intent, 9993);
	}
	
	public void loginByQq$Click(View view){
		IUiListener listener=new BaseUiListener(){

			@Override
			protected void doComplete(JSONObject values) {
				// The 11114 step is sent even if values is null or a key is missing; openId and
				// token then keep their earlier values.
				if(values!=null){
					try {
						openId=values.getString("openid");
						token=values.getString("access_token");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(11114);
			}
			
		};
		// The string lists the requested QQ permissions. BaseUiListener.onComplete calls
		// doComplete, while error and cancel do nothing.
		mTencent.login(this, "get_simple_userinfo,add_share,add_t,add_pic_t", listener);
	}
	
	public void registBtn$Click(View view){
		Intent intent=new Intent(this, RegistAct.class);
		intent.putExtra("type", type);
		// Only "settings" and "info" open the registration screen, with request code 9997 or 9998;
		// any other type leaves the click without effect.
		if("settings".equals(type)){
			startActivityForResult(intent, 9997);
		}else if("info".equals(type)){
			startActivityForResult(intent, 9998);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode. 9998 and 9997 from the registration screen are
		// passed up to this screen's caller, 9993 is expected from the Sina screen, and any other
		// code goes to the Tencent SDK so its login listener is called.
		if(resultCode==9998){
			setResult(9998);
			finish();
		}else if(resultCode==9997){
			setResult(9997);
			finish();
		}else if(resultCode==9993){
			// returned from the Sina account screen
			if("settings".equals(type)){
				setResult(9997);	
				finish();
			}else if("info".equals(type)){
				setResult(9998);		
				finish();
			}else if("friend".equals(type)){
				setResult(9992);		
				finish();
			}else{
				finish();
			}
			
		}else if(resultCode==9990){
			finish();
		}else{
			mTencent.onActivityResult(requestCode, resultCode, data); 
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		// Only key-down of BACK is consumed, and returning true keeps the default back handling
		// from also running.
		if(event.getAction()==KeyEvent.ACTION_DOWN&&
					event.getKeyCode()==KeyEvent.KEYCODE_BACK){
				setResult(9996);
				finish();
			result=true;
			}else{
				result=super.dispatchKeyEvent(event);
			}
			return result;
	}
	
	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		// Login and binding replies share message 10041, so both are parsed and stored the same
		// way.
		if(callBackId==10039){
			Message msg=handler.obtainMessage(10041, result);
			handler.sendMessage(msg);
		}else if(callBackId==10042){
			Message msg=handler.obtainMessage(10041, result);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		// Separate failure codes choose separate toasts: a login failure or a binding failure.
		if(callBackId==10039){
			handler.sendEmptyMessage(10040);
		}else if(callBackId==10042){
			handler.sendEmptyMessage(10043);
		}
	}
	
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10041:
				// login or binding request answered
				dialog.dismiss();
				String result=(String) msg.obj;
				// A non-empty code counts as success. It is saved with login=true, and bindWeibo
				// later sends it back.
				String code=JsonUtils.parseRegistResult(result);
				if(!TextUtils.isEmpty(code)){
					preference.edit().putBoolean("login", true).putString("code",code).commit();
					// Any other type finishes without setting a result.
					if("settings".equals(type)){
						instance.setResult(9997);
					}else if("info".equals(type)){
						instance.setResult(9998);
					}else if("friend".equals(type)){
						instance.setResult(9992);
					}
					instance.finish();
				}else{
					Toast.makeText(instance, instance.getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
				}
				
				break;
			case 10040:
				// login request failed
				dialog.dismiss();
				Toast.makeText(instance, instance.getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
				break;
			case 11114:
				// QQ authorization done, fetch the user's nickname
				dialog=ProgressDialog.show(instance, "", "正在绑定用户信息...", true, true);
				// The reply arrives in BaseApiListener, which posts 11115 with the nickname or
				// 10043 on failure.
				mTencent.requestAsync("user/get_simple_userinfo", null,
						"GET", new BaseApiListener("get_simple_userinfo", false), null);
				break;
			case 11115:
				// nickname received, bind the QQ account
				String nickName=(String) msg.obj;
				// For example, token "abc" and openId "123" are sent as "abc#123".
				bindWeibo(token+"#"+openId, nickName);
				break;
			case 10043:
				// binding request failed
				dialog.dismiss();
				Toast.makeText(instance, "绑定QQ失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		
	};
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Turns the user-info reply into Handler messages so that UI work stays in handleMessage. A
	 * readable nickname gives 11115, and a missing nickname or any reported exception gives 10043.
	 */
	private class BaseApiListener implements IRequestListener{

		private String mScope = "all";
		private Boolean mNeedReAuth = false;
		
		public BaseApiListener(String scope , boolean needReAuth){
			mScope = scope;
			mNeedReAuth = needReAuth;
		}
		
		@Override
		public void onComplete(JSONObject response, Object state) {
			doComplete(response, state);
		}
		
		protected void doComplete(JSONObject response, Object state) {
			if(response!=null){
				String nickName;
				try {
					nickName = response.getString("nickname");
					Message msg=handler.obtainMessage(11115, nickName);
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(10043);
				}
			}
		}
		
		/**
		 * Every exception callback below maps to 10043, which dismisses the dialog and shows the
		 * binding-failed toast.
		 */
		@Override
		public void onIOException(final IOException e, final Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				final Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onJSONException(final JSONException e, final Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onConnectTimeoutException(final ConnectTimeoutException e,
				final Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onSocketTimeoutException(final SocketTimeoutException e,
				final Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onUnknowException(final Exception e, final Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onHttpStatusException(final HttpStatusException e,
				final Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onNetworkUnavailableException(
				final NetworkUnavailableException e, final Object state) {
			handler.sendEmptyMessage(10043);
		}

	}
	
	/**
	 * A base class whose doComplete subclasses override. Error and cancel post no message.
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
}
