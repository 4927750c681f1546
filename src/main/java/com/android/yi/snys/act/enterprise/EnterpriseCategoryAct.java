/*
 * Screen that lists every business category with a checkbox and saves the chosen ones for the
 * current business. Loading is two chained GET requests: initMainDatas fetches the full list (id
 * 10023), and once that parses to a non-empty list, the handler builds the adapter and
 * initCurrentData fetches the business's own categories (10054), which the adapter marks as
 * selected. Submit joins the selected ids with commas and POSTs them (10057). Each network
 * callback becomes a handler message (10024/10025, 10056/10055, 10059/10058) so that UI work runs
 * on the handler's thread, and the one progress dialog opened at load stays up until the second
 * request ends.
 */
package com.android.yi.snys.act.enterprise;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.act.category.CategoryItem;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.utils.JsonUtils;
import com.android.yi.snys.utils.NetWorkUtils;
import com.android.yi.snys.utils.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EnterpriseCategoryAct extends Activity implements OnDataCallBack {

	EnterpriseCategoryAct instance = null;

	SharedPreferences preference;

	TextView titleTv;

	Button leftBtn;

	Button rightBtn;

	ListView mListView;

	NetWorkUtils netWorkUtils;

	EnterpriseCategoryAdapter categoryAdapter;
	
	ProgressDialog dialog;
	
	/**
	 * Replaced on every 10024 message, but the adapter keeps the list it was built with, because
	 * it is created only once.
	 */
	ArrayList<CategoryItem> totalCategoryList;

	String TAG = EnterpriseCategoryAct.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_category);
		instance = this;
		initMainViews();
		initMainDatas();
	}

	public void initMainViews() {
		leftBtn = (Button) findViewById(R.id.title_submit_btn);
		rightBtn = (Button) findViewById(R.id.title_out_btn);
		titleTv = (TextView) findViewById(R.id.title_text_tv);
		mListView = (ListView) findViewById(R.id.enterprise_sort);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.category_cn);
		netWorkUtils = new NetWorkUtils(this, this);
		preference = getSharedPreferences("preference", Context.MODE_PRIVATE);
	}

	public void initMainDatas() {
		// Without a network no dialog is opened and the list stays empty, so a later submit finds
		// no adapter.
		if(Utils.isNetWrokAvaible(this)){
			dialog = ProgressDialog.show(this, "", "正在读取分类信息",
					true, true);
			String totalSortUrl = "http://203.0.113.67/api/app/business/category?app_id=YOUR_APP_ID";
			netWorkUtils.requestDoGet(totalSortUrl, 10023);
		} else{
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void initCurrentData(){
		String code = preference.getString("code", "");
		// The stored code is appended to the query string exactly as read.
		String totalSortUrl = "http://203.0.113.67/api/app/business/private_category?app_id=YOUR_APP_ID&code="+code;
		netWorkUtils.requestDoGet(totalSortUrl, 10054);
	}
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int msgId = msg.what;
			switch (msgId) {
			case 10024:
				String result = (String) msg.obj;
				totalCategoryList = JsonUtils.parseProductCategory(result);
				// The parser's result is used without a null check, so it must return a list,
				// possibly empty.
				if(!totalCategoryList.isEmpty()){
					if(categoryAdapter==null){
						categoryAdapter = new EnterpriseCategoryAdapter(instance, totalCategoryList);
						mListView.setAdapter(categoryAdapter);
					}
					// The dialog is not dismissed here; it stays open until message 10056 or 10055
					// arrives.
					initCurrentData();
				} else{
					dialog.dismiss();
					Toast.makeText(instance, "读取分类信息失败，稍后获取", Toast.LENGTH_SHORT).show();
				}
				break;
			case 10025:
				dialog.dismiss();
				Toast.makeText(instance, "读取分类信息失败，稍后获取", Toast.LENGTH_SHORT).show();
				break;
			case 10056:
				dialog.dismiss();
				String res = (String)msg.obj;
				ArrayList<CategoryItem> privateCategoryList = JsonUtils.parseProductCategory(res);
				// categoryAdapter is set here because request 10054 is sent only after the adapter
				// exists.
				categoryAdapter.updateAdapter(privateCategoryList);
				break;
			case 10055:
				dialog.dismiss();
				Toast.makeText(instance, "读取当前用户分类信息失败", Toast.LENGTH_SHORT).show();
				break;
			case 10058:
				dialog.dismiss();
				Toast.makeText(instance, "更新分类失败", Toast.LENGTH_SHORT).show();
				break;
			case 10059:
				String rs = (String)msg.obj;
				dialog.dismiss();
				// Only a response without an error closes the screen; otherwise it stays open for
				// another try.
				if(!JsonUtils.checkError(rs)){
					instance.finish();
					Toast.makeText(instance, "更新分类成功", Toast.LENGTH_SHORT).show();
				} else{
					Toast.makeText(instance, "更新分类失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};

	public void btnSubmit$Click(View view) {
		if (Utils.isNetWrokAvaible(this)) {
			// With no adapter (the list never loaded), the empty list leads to the "select at
			// least one" toast.
			ArrayList<String> categoryIds = categoryAdapter == null ? new ArrayList<String>() : categoryAdapter.getSelectedIds();
			if(categoryIds.size()<1){
				Toast.makeText(this, "至少选中一个分类", Toast.LENGTH_SHORT).show();
			} else{
				dialog = ProgressDialog.show(this, "", "正在更新分类信息",
						true, true);
				String code = preference.getString("code", "");
				// For example, selected ids "3" and "7" are sent as "3,7".
				String categoryStr = TextUtils.join(",", categoryIds);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));
				params.add(new BasicNameValuePair("code", code));
				params.add(new BasicNameValuePair("business_cats", categoryStr));
				netWorkUtils.requestDoPost("http://203.0.113.67/api/app/business/update", 10057, params);
			}
		} else {
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}

	public void btnOut$Click(View view) {
		this.finish();
	}

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		// Maps each request id to its success message: 10023 to 10024, 10054 to 10056, and 10057
		// to 10059.
		if (callBackId == 10023) {
			Message msg = handler.obtainMessage(10024,
					result);
			handler.sendMessage(msg);
		} else if(callBackId==10054){
			Message msg = handler.obtainMessage(10056, result);
			handler.sendMessage(msg);
		} else if(callBackId==10057){
			Message msg = handler.obtainMessage(10059, result);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		// Maps each request id to its failure message in the same way: 10025, 10055 and 10058.
		if (callBackId == 10023) {
			handler.sendEmptyMessage(10025);
		} else if(callBackId==10054){
			handler.sendEmptyMessage(10055);
		}else if(callBackId==10057){
			handler.sendEmptyMessage(10058);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
