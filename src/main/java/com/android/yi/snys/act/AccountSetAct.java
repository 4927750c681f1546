/*
 * Shows one bound Sina or QQ account with two checkboxes, and saves the user's choice to the
 * server. onCreate reads the BindItem and the type extra, picks the token, account and sync of the
 * matching half, and ticks each box whose keyword appears in sync. Saving rebuilds sync from the
 * boxes and posts it with the stored session code. The handler, fed by the network callbacks,
 * finishes with 9987 only when the answer parses to a non-empty result.
 */
package com.android.yi.snys.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.bean.BindItem;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.utils.JsonUtils;
import com.android.yi.snys.utils.NetWorkUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A bound account's settings: whether new news and new products are also posted to it. Ends
 * with result 9987 and the extras "type" and "sync".
 */
public class AccountSetAct extends Activity implements OnDataCallBack {

	AccountSetAct instance;
	TextView accountTv;
	CheckBox zixunCb, productCb;
	ProgressDialog dialog;
	NetWorkUtils netWorkUtils;
	SharedPreferences preference;
	BindItem item;
	String type, token, account, sync;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_set);
		instance = this;
		accountTv = (TextView) findViewById(R.id.account_title);
		zixunCb = (CheckBox) findViewById(R.id.ansy_publish_zixun);
		productCb = (CheckBox) findViewById(R.id.ansy_publish_product);
		netWorkUtils = new NetWorkUtils(this, this);
		preference = getSharedPreferences("preference", MODE_PRIVATE);

		// The "item" extra is required: without it, the getter call below throws a
		// NullPointerException. Any type other than "sina", including null, reads the QQ fields.
		item = (BindItem) getIntent().getSerializableExtra("item");
		type = getIntent().getStringExtra("type");
		if ("sina".equals(type)) {
			token = item.getSinaToken();
			account = item.getSinaAccount();
			sync = item.getSinaSync();
		} else {
			token = item.getQqToken();
			account = item.getQqAccount();
			sync = item.getQqSync();
		}
		accountTv.setText(account);
		// contains is a substring test, so "product#information" ticks both boxes and a null sync
		// ticks neither.
		zixunCb.setChecked(sync != null && sync.contains("information"));
		productCb.setChecked(sync != null && sync.contains("product"));
	}

	public void btnSave$Click(View view) {
		ArrayList<String> syncs = new ArrayList<String>();
		if (productCb.isChecked())
			syncs.add("product");
		if (zixunCb.isChecked())
			syncs.add("information");
		// Product always comes before information. Both ticked gives "product#information", only
		// the news box gives "information", and neither gives an empty string, which is still
		// sent.
		sync = TextUtils.join("#", syncs);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("account", account));
		params.add(new BasicNameValuePair("sync", sync));
		params.add(new BasicNameValuePair("code", preference.getString("code", "")));
		params.add(new BasicNameValuePair("app_id", "1671"));
		// The dialog can be cancelled by the user, but the field keeps it so the handler can
		// dismiss it when the answer arrives.
		dialog = ProgressDialog.show(this, "", "正在保存...", true, true);
		netWorkUtils.requestDoPost("http://203.0.113.67/api/app/user/create_binding", 10042, params);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			// Only 10044, sent on success, is parsed. The failure message 10043 leaves code empty
			// and shows the save-failed toast.
			String code = msg.what == 10044 ? JsonUtils.parseRegistResult((String) msg.obj) : "";
			if (!TextUtils.isEmpty(code)) {
				Intent data = new Intent();
				data.putExtra("type", type);
				// The sync extra is the joined string just saved, so the caller can update its
				// copy without asking the server again.
				data.putExtra("sync", sync);
				setResult(9987, data);
				finish();
			} else {
				Toast.makeText(instance, "保存失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		handler.sendMessage(handler.obtainMessage(10044, result));
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		handler.sendEmptyMessage(10043);
	}
}
