/*
 * Shows one enterprise's details and reloads them on request. On create, and again whenever a
 * started screen returns result code 9991, it reads the stored code from shared preferences, shows
 * a progress dialog and sends a GET through NetWorkUtils with callback id 10048. The success and
 * failure callbacks become messages 10050 and 10049 on the Handler. The Handler dismisses the
 * dialog, parses the JSON into item and fills the text views and logo. The edit button hands that
 * same item to EditEnterpriseAct.
 */
package com.android.yi.snys.act.enterprise;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.act.business.BusinessItem;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.utils.AsyncImageLoader;
import com.android.yi.snys.utils.JsonUtils;
import com.android.yi.snys.utils.NetWorkUtils;
import com.android.yi.snys.utils.Utils;

// 企业简介详情查看和编辑
public class EnterpriseIntroduceAct extends Activity implements
		OnDataCallBack {
	String TAG = "EnterpriseIntroduceAct";
	/**
	 * Self-reference used as the Context for toasts raised inside the Handler, where this would
	 * mean the Handler.
	 */
	EnterpriseIntroduceAct instance;

	Button backBtn; // 返回按钮
	TextView titleTv; // 标题
	TextView companyTv; // 企业名称
	TextView linkmanTv; // 联系人
	TextView phoneTv; // 企业电话
	TextView introduceTv; // 简介
	ImageView photoIv; // 企业logo

	SharedPreferences preference;
	/**
	 * Set only when a request is actually sent, so each message the Handler receives follows its
	 * creation.
	 */
	ProgressDialog dialog;
	NetWorkUtils netWorkUtils;
	/**
	 * Holds the last parse result; null until a load succeeds, and overwritten by every later
	 * parse, even a failed one.
	 */
	BusinessItem item;

	/**
	 * Network callbacks post here so the dialog and views are updated in handleMessage, on the
	 * thread that created this Handler.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == 10050) {
				// 加载完成，显示企业信息
				dialog.dismiss();
				String result = (String) msg.obj;
				// A null parse result is reported the same way as a failed request.
				item = JsonUtils.parseBusinessDetail(result);
				if (item != null) {
					initEnterpriseIntroduce();
				} else {
					Toast.makeText(instance, "获取企业信息失败", Toast.LENGTH_SHORT).show();
				}
			} else if (what == 10049) {
				dialog.dismiss();
				Toast.makeText(instance, "获取企业信息失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_introduce);
		instance = this;

		initMainViews();
		// initMainViews must run first because the request relies on netWorkUtils and preference,
		// which it creates.
		initMainDatas();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 编辑页面返回需要刷新的结果码
		if (resultCode == 9991) {
			initMainDatas();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// view相关
	public void initMainViews() {
		backBtn = (Button) findViewById(R.id.title_back_btn);
		titleTv = (TextView) findViewById(R.id.title_text_tv);

		companyTv = (TextView) findViewById(R.id.enterprise_company);
		linkmanTv = (TextView) findViewById(R.id.enterprise_linkman);
		phoneTv = (TextView) findViewById(R.id.enterprise_phone);
		introduceTv = (TextView) findViewById(R.id.enterprise_introduce);
		photoIv = (ImageView) findViewById(R.id.enterprise_thumbail);

		backBtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.enterprise_info_cn);

		// The activity serves both as the Context and as the OnDataCallBack that receives request
		// results.
		netWorkUtils = new NetWorkUtils(this, this);
		preference = getSharedPreferences("preference",
				MODE_PRIVATE);
	}

	// data相关
	public void initMainDatas() {
		if (Utils.isNetWrokAvaible(this)) {
			dialog = ProgressDialog.show(this, "", "正在获取企业信息...", true, true);
			// When no code has been stored, an empty code is sent as is.
			String code = preference.getString("code", "");
			String url = "http://203.0.113.1/api/app/business/private_detail?app_id="
					+ "YOUR_APP_ID" + "&code=" + code;
			// 10048 tags this request; both callbacks ignore any other id.
			netWorkUtils.requestDoGet(url,
					10048);
		} else {
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void initEnterpriseIntroduce() {
		if (item != null) {
			companyTv.setText(item.getBusinessName());
			// A missing contact or phone shows a fixed "none" label rather than an empty field.
			if (TextUtils.isEmpty(item.getBusinessContact())) {
				linkmanTv.setText("联系人：无");
			} else {
				linkmanTv
						.setText("联系人：" + item.getBusinessContact().trim());
			}
			if (TextUtils.isEmpty(item.getBusinessPhone())) {
				phoneTv.setText("电    话：无");
			} else {
				phoneTv.setText("电    话：" + item.getBusinessPhone());
			}
			introduceTv.setText(item.getBusinessIntro());

			// The suffix is appended before the empty check, but url is only used in the non-empty
			// branch.
			String url = item.getBusinessLogo() + "!android.logo";
			if (!TextUtils.isEmpty(item.getBusinessLogo())) {
				AsyncImageLoader imgLoader = new AsyncImageLoader();
				// A non-null return is shown at once; otherwise the default photo stays until the
				// callback, which replaces it only with a non-null image.
				Drawable d = imgLoader.loadDrawable(this, url,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								if (imageDrawable != null) {
									photoIv.setImageDrawable(imageDrawable);
								}
							}
						});
				if (d != null) {
					photoIv.setImageDrawable(d);
				} else {
					photoIv.setImageResource(R.drawable.photo_default);
				}
			} else {
				photoIv.setImageResource(R.drawable.photo_default);
			}
			if (TextUtils.isEmpty(item.getBusinessIntro())) {
				Toast.makeText(this, "该企业还未完善其信息", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void btnBack$Click(View v) {
		finish();
	}

	public void btnEditEnterprise$Click(View v) {
		Intent intent = new Intent(this, EditEnterpriseAct.class);
		Bundle bundle = new Bundle();
		// item may still be null here if no load has succeeded yet.
		bundle.putParcelable("item", item);
		intent.putExtras(bundle);
		// Request code 1 is never checked on return; only the result code decides whether
		// onActivityResult reloads.
		startActivityForResult(intent,1);
	}

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		if (callBackId == 10048) {
			Message msg = handler.obtainMessage(
					10050, result);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		if (callBackId == 10048) {
			handler.sendEmptyMessage(10049);
		}
	}

}
