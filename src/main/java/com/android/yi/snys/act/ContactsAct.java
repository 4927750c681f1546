/*
 * Loads the user's business card from the server when the screen opens, and saves edits back. Two
 * requests share the callbacks and handler: the detail GET under id 10048 and the update POST
 * under 10051. The callbacks turn each request id and its outcome into its own message code. The
 * handler then fills the four fields, reports a load failure, or reports whether the save
 * succeeded. Both requests carry the session code stored in "preference".
 */
package com.android.yi.snys.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.act.business.BusinessItem;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.utils.JsonUtils;
import com.android.yi.snys.utils.NetWorkUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * My card: the contact, phone, address and QQ of the user's business, edited and saved.
 */
public class ContactsAct extends Activity implements OnDataCallBack {

	ContactsAct instance;
	EditText manEdit, phoneEdit, addressEdit, qqEdit;
	ProgressDialog dialog;
	NetWorkUtils netWorkUtils;
	SharedPreferences preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		instance = this;
		Button outBtn = (Button) findViewById(R.id.title_out_btn);
		Button submitBtn = (Button) findViewById(R.id.title_submit_btn);
		TextView titleTv = (TextView) findViewById(R.id.title_text_tv);
		manEdit = (EditText) findViewById(R.id.contact_man);
		phoneEdit = (EditText) findViewById(R.id.contact_phone);
		addressEdit = (EditText) findViewById(R.id.contact_addres);
		qqEdit = (EditText) findViewById(R.id.contact_qq);
		outBtn.setVisibility(View.VISIBLE);
		submitBtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.contact_cn);
		netWorkUtils = new NetWorkUtils(this, this);
		preference = getSharedPreferences("preference", MODE_PRIVATE);

		// The dialog field is reused by the save below. The handler always dismisses whichever
		// dialog was shown last.
		dialog = ProgressDialog.show(this, "", "正在获取企业信息...", true, true);
		String url = "http://203.0.113.1/api/app/business/private_detail?app_id=YOUR_APP_ID&code="
				+ preference.getString("code", "");
		// The stored code is appended to the query without URL-encoding.
		netWorkUtils.requestDoGet(url, 10048);
	}

	public void btnSubmit$Click(View view) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", preference.getString("code", "")));
		params.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));
		// Values are trimmed, and an empty field is sent as an empty string rather than left out.
		params.add(new BasicNameValuePair("business_contact", manEdit.getText().toString().trim()));
		params.add(new BasicNameValuePair("business_phone", phoneEdit.getText().toString().trim()));
		params.add(new BasicNameValuePair("business_addr", addressEdit.getText().toString().trim()));
		params.add(new BasicNameValuePair("business_qq", qqEdit.getText().toString().trim()));
		dialog = ProgressDialog.show(this, "", "正在保存...", true, true);
		netWorkUtils.requestDoPost("http://203.0.113.67/api/app/business/update", 10051, params);
	}

	public void btnOut$Click(View view) {
		finish();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			String result = (String) msg.obj;
			// 10050 means the detail arrived. Its parsed fields overwrite whatever the user has
			// typed so far.
			if (msg.what == 10050) {
				BusinessItem item = JsonUtils.parseBusinessDetail(result);
				manEdit.setText(item.getBusinessContact());
				phoneEdit.setText(item.getBusinessPhone());
				addressEdit.setText(item.getBusinessAddr());
				qqEdit.setText(item.getBusinessQQ());
			} else if (msg.what == 10049) {
				Toast.makeText(instance, "获取企业信息失败", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 10052 && !JsonUtils.checkError(result)) {
				Toast.makeText(instance, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(instance, "修改失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		// Any id other than 10048 is treated as the save request. So 10051 maps to 10052 on
		// success and 10053 on failure, while a failed load maps to 10049.
		handler.sendMessage(handler.obtainMessage(callBackId == 10048 ? 10050 : 10052, result));
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		handler.sendEmptyMessage(callBackId == 10048 ? 10049 : 10053);
	}
}
