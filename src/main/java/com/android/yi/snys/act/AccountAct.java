/*
 * Signs the user in with Sina weibo inside a WebView. onCreate loads weibo's authorise page, and
 * AccountClient watches the navigations that follow. When the page sends the WebView to the
 * redirect address, AccountClient fetches that URL through NetWorkUtils instead of showing it. The
 * answer arrives on a worker thread in onCallbackSuccessed or onCallbackFailed, which pass it to
 * the handler on the main thread. The handler stores the session code parsed from the answer and
 * finishes with 9993, or shows a failure toast and stays open.
 */
package com.android.yi.snys.act;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.utils.JsonUtils;
import com.android.yi.snys.utils.NetWorkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sina weibo sign-in and binding: weibo's authorisation page sends the WebView to the server's
 * callback, whose answer carries the session code. Ends with result 9993 on success.
 */
public class AccountAct extends Activity implements OnDataCallBack {

	static final String SINA_KEY = "YOUR_SINA_APP_KEY";
	static final String REDIRECT_URL = "http://203.0.113.1/api/app/sina/callback";

	AccountAct instance;
	WebView webView;
	View progressLayout;
	NetWorkUtils netWorkUtils;
	SharedPreferences preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		instance = this;
		Button backBtn = (Button) findViewById(R.id.title_back_btn);
		TextView titleTv = (TextView) findViewById(R.id.title_text_tv);
		backBtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.oauth_by_sina);
		webView = (WebView) findViewById(R.id.accountWeb);
		progressLayout = findViewById(R.id.progress_layout);
		netWorkUtils = new NetWorkUtils(this, this);
		preference = getSharedPreferences("preference", 0);
		webView.setWebViewClient(new AccountClient());
		webView.loadUrl(getAuthorizeUrl());
	}

	/**
	 * Both the redirect address and the stored session code are URL-encoded into the query, and
	 * the code goes in as the state parameter. With nothing stored, state is empty. Java always
	 * supports UTF-8, so the checked exception is only rethrown unchecked to satisfy the compiler.
	 */
	String getAuthorizeUrl() {
		String code = preference.getString("code", "");
		try {
			return "https://api.weibo.com/oauth2/authorize?client_id=" + SINA_KEY
					+ "&response_type=code&redirect_uri=" + URLEncoder.encode(REDIRECT_URL, "UTF-8")
					+ "&state=" + URLEncoder.encode(code, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	class AccountClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only URLs that begin with the redirect address are intercepted. Returning true stops
			// the WebView from loading such a URL, so its query (the weibo code and state) reaches
			// the server only through requestDoGet. Every other URL returns false and loads
			// normally.
			if (url.startsWith(REDIRECT_URL)) {
				progressLayout.setVisibility(View.VISIBLE);
				netWorkUtils.requestDoGet(url, 10045);
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressLayout.setVisibility(View.GONE);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressLayout.setVisibility(View.GONE);
			// Only message 10046, which onCallbackSuccessed sends, is parsed. The failure message
			// 10047 has no payload, leaves code empty and takes the toast branch.
			String code = msg.what == 10046 ? JsonUtils.parseRegistResult((String) msg.obj) : "";
			if (!TextUtils.isEmpty(code)) {
				// commit writes synchronously, so whichever screen reads "preference" after this
				// activity finishes already sees login true and the new code.
				preference.edit().putBoolean("login", true).putString("code", code).commit();
				setResult(9993);
				finish();
			} else {
				Toast.makeText(instance, "新浪微博授权失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		// The callbacks run on the NetWorkUtils worker thread. Posting to the handler moves the
		// view and toast work onto the main thread that created it.
		handler.sendMessage(handler.obtainMessage(10046, result));
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		handler.sendEmptyMessage(10047);
	}

	public void btnBack$Click(View view) {
		finish();
	}
}
