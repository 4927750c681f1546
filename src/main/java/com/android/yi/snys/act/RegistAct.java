/*
 * Runs the registration screen in two network steps. First it checks the e-mail format and
 * password locally, then asks the server whether the name is free (id 10035). Only a reply of
 * exactly "true" triggers the register request (id 10032). NetWorkUtils reports to
 * onCallbackSuccessed or onCallbackFailed, which translate the ids into Handler messages. On
 * success the Handler stores the returned code under the same "login" and "code" keys LoginAct
 * writes, sets a result from type and finishes.
 */
package com.android.yi.snys.act;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.utils.JsonUtils;
import com.android.yi.snys.utils.NetWorkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistAct extends Activity implements OnDataCallBack{

	EditText emailEdit,pwdEdit;
	TextView titleTv;
	Button backBtn;
	RegistAct instance;
	NetWorkUtils netWorkUtils;
	String TAG="RegistAct";
	/**
	 * From the launching intent; "settings" and "info" pick result codes 9997 and 9998.
	 */
	String type;
	/**
	 * Opened in initMainViews from the private "preference" file.
	 */
	SharedPreferences preference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		instance=this;
		initMainViews();
        getParaentData();
    }
	
	public void initMainViews(){
		emailEdit=(EditText) findViewById(R.id.regist_email);
		pwdEdit=(EditText) findViewById(R.id.regist_pwd);
		backBtn=(Button) findViewById(R.id.title_back_btn);
		titleTv=(TextView) findViewById(R.id.title_text_tv);
		backBtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.regist_title);
		netWorkUtils=new NetWorkUtils(this, this);
		preference=getSharedPreferences("preference",MODE_PRIVATE);
	}
	
	private void getParaentData(){
		type=getIntent().getStringExtra("type");
	}
	
	public void btnBack$Click(View view){
		setResult(9996);
		finish();
	}
	
	public void registBtn$Click(View view){
		// The e-mail is validated here and the password in vertifName, so a bad address is
		// reported first.
		if(!TextUtils.isEmpty(emailEdit.getText())){
			if(!isEmail(emailEdit.getText().toString())){
				Toast.makeText(instance, instance.getString(R.string.email_not_right), Toast.LENGTH_SHORT).show();
			}else{
				vertifName();
			}
		}else{
			Toast.makeText(this, "用户邮箱不能为空", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Reached only from Handler message 10036, after the name check succeeds.
	 */
	public void registUser(){
		String emails=emailEdit.getText().toString();
		String pwds=pwdEdit.getText().toString();
		String url="http://203.0.113.10/api/app/user/register?user_name="+encodeParam(emails)+"&user_password="+encodeParam(pwds)+"&app_id=YOUR_APP_ID";
        netWorkUtils.requestDoGet(url, 10032);
	}
	
	private static String encodeParam(String value){
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public void vertifName(){
		String emails=emailEdit.getText().toString();
		String pwds=pwdEdit.getText().toString();
		if(TextUtils.isEmpty(pwds)){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}else if(pwds.length()<6){
			Toast.makeText(this, "密码长度不能少于6位", Toast.LENGTH_SHORT).show();
			return;
		}
		// check whether the user name is still free before registering
		String url="http://203.0.113.10/api/app/user/verify_name?user_name="+encodeParam(emails)+"&app_id=YOUR_APP_ID";
        netWorkUtils.requestDoGet(url, 10035);
	}
	
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// 10033 means the register reply arrived, 10034 that registering failed, 10036 that
			// the name is free, 10038 that the name is taken, and 10037 that the name check
			// failed.
			if(msg.what==10033){
				String result=(String) msg.obj;
				String code=JsonUtils.parseRegistResult(result);
				if(!TextUtils.isEmpty(code)){
					preference.edit().putBoolean("login", true).putString("code",code).commit();
					// There is no "friend" branch here, so other types finish without a result.
					if("settings".equals(type)){
						instance.setResult(9997);
					}else if("info".equals(type)){
						instance.setResult(9998);
					}
					instance.finish();
				}else{
					Toast.makeText(instance, instance.getString(R.string.regist_failed), Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what==10034){
				Toast.makeText(instance, instance.getString(R.string.regist_failed), Toast.LENGTH_SHORT).show();
			}else if(msg.what==10036){
				registUser();
			}else if(msg.what==10038){
				Toast.makeText(instance, instance.getString(R.string.regist_email_exist), Toast.LENGTH_SHORT).show();
			}else if(msg.what==10037){
				Toast.makeText(instance, instance.getString(R.string.regist_failed), Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		if(callBackId==10032){
			Message msg=handler.obtainMessage(10033, result);
			handler.sendMessage(msg);
		}else if(callBackId==10035){
			// The comparison is exact, so "false", "True" or any other body goes to the name-taken
			// toast.
			if("true".equals(result)){
				handler.sendEmptyMessage(10036);
			}else{
				handler.sendEmptyMessage(10038);
			}
		}
		
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		// Each request failure maps to its own message, though both show the same regist_failed
		// toast.
		if(callBackId==10032){
			handler.sendEmptyMessage(10034);
		}else if(callBackId==10035){
			handler.sendEmptyMessage(10037);
		}
		
	}
	
    public boolean isEmail(String strEmail) {
        String strPattern = "^[a-zA-Z]?[\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
}
