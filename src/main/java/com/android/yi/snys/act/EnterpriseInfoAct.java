/*
 * Shows the enterprise menu grid and a short list of businesses that follow the user's enterprise.
 * The follower list is requested on create and again on every resume, so a fresh launch sends two
 * requests. NetWorkUtils reports back through the OnDataCallBack methods. They forward the result
 * as a message to the handler, which parses it and rebuilds the follower rows. Tapping a row opens
 * that business's detail screen, and each grid cell opens a fixed screen chosen by its position.
 */
package com.android.yi.snys.act;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.act.business.BusinessDetailAct;
import com.android.yi.snys.act.business.BusinessItem;
import com.android.yi.snys.act.enterprise.EnterpriseCategoryAct;
import com.android.yi.snys.act.enterprise.EnterpriseIntroduceAct;
import com.android.yi.snys.act.product.ProductListAct;
import com.android.yi.snys.act.zixun.ZiXunListAct;
import com.android.yi.snys.adapter.EnterpriseAdapter;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.utils.JsonUtils;
import com.android.yi.snys.utils.NetWorkUtils;
import com.android.yi.snys.utils.Utils;

import java.util.ArrayList;

public class EnterpriseInfoAct extends Activity implements OnDataCallBack{
	
	/**
	 * Holds the activity itself so the anonymous listeners and the handler can use it as the
	 * Context for intents and toasts.
	 */
	EnterpriseInfoAct instance;
	
	GridView gridView;
	EnterpriseAdapter gridAdapter;
	ImageView imgView;
	
	TextView titleView;
	
	NetWorkUtils netWorkUtils;
	SharedPreferences preference;
	
	LinearLayout newsLayout;
	/**
	 * Starts empty and is replaced as a whole by each successful parse. It is never appended to.
	 */
	ArrayList<BusinessItem> followsList = new ArrayList<BusinessItem>();
	
	String TAG = "EnterpriseInfoAct";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterpriseinfo);
		
		instance = this;
		
		this.initMainViews();
		this.initGridAdapter();
		
		this.requestGuanzhuList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// onResume also runs right after onCreate, so this and the call in onCreate both fire when
		// the screen first opens.
		this.requestGuanzhuList();
	}
	
	public void initMainViews(){
		
		gridView = (GridView) findViewById(R.id.enterpriseInfoGrid);
		imgView = (ImageView) findViewById(R.id.listTop);
		
		titleView = (TextView) findViewById(R.id.title_text_tv);
		
		newsLayout = (LinearLayout) findViewById(R.id.newsLayout);
		
		titleView.setText(R.string.enterprise_title);
		gridView.setOnItemClickListener(itemListener);
		
		// Registers this activity as the callback target, so results come back through
		// onCallbackSuccessed or onCallbackFailed with the request id.
		netWorkUtils = new NetWorkUtils(this, this);
		preference = getSharedPreferences("preference", MODE_PRIVATE);
	}
	
	public void initGridAdapter(){
		gridAdapter = new EnterpriseAdapter(this);
		gridView.setAdapter(gridAdapter);
	}

	/**
	 * Rebuilds the rows only for a non-empty list, showing at most the first three entries. With
	 * five followers it shows three rows, and with two the loop still runs three times but adds
	 * two rows. For an empty list the old rows stay on screen.
	 */
	private void initFollowsList(){
		if(!followsList.isEmpty()){
			newsLayout.removeAllViews();
			LayoutInflater layoutInflater = getLayoutInflater();
			View itemView;
			TextView titleView;
			for(int i=0;i<3;i++){
				if(i<followsList.size()){
					
					itemView = layoutInflater.inflate(R.layout.follows_item, null);
					
					titleView = (TextView) itemView.findViewById(R.id.advisory_title);
					
					BusinessItem item = followsList.get(i);
					
					titleView.setText(item.getBusinessName()+"关注了您的企业");
					// The business id is stored as the tag so the click listener can read it back
					// without holding a reference to the list.
					itemView.setTag(item.getBusinessId());
					itemView.setOnClickListener(listener);
					
					newsLayout.addView(itemView);
				}
			}
		}
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String bId = (String) v.getTag();
			// Rows whose tag is a null or empty id do nothing when tapped.
			if(!TextUtils.isEmpty(bId)){
				//商务详情
				Intent intent = new Intent(instance,BusinessDetailAct.class);
				intent.putExtra("bId", bId);
				instance.startActivity(intent);
			}
		}
	};
	
	//gridView点击
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			Intent intent;
			// Positions follow the cell order of the adapter. Positions above 4 fall to default
			// and do nothing, and only the news and product lists get the "private" flag.
			switch (position) {
			case 0:
				// 我的资讯
				intent = new Intent(instance, ZiXunListAct.class);
				intent.putExtra("private", true);
				startActivity(intent);

				break;
			case 1:
				// 我的产品
				intent = new Intent(instance,ProductListAct.class);
				intent.putExtra("private", true);
				startActivity(intent);
				
				break;
			case 2:
				// 我的名片
				intent = new Intent(instance,ContactsAct.class);
				startActivity(intent);

				break;
			case 3:
				// 公司介绍
				intent = new Intent(instance, EnterpriseIntroduceAct.class);
				startActivity(intent);
				break;
			case 4:
				// 产品分类
				intent = new Intent(instance, EnterpriseCategoryAct.class);
				startActivity(intent);

				break;

			default:
				break;
			}
		}

	};
	
	
	public void requestGuanzhuList(){
		if(Utils.isNetWrokAvaible(this)){
			
			// The stored "code" is appended to the query as is, and it is empty when none was
			// saved.
			String code = preference.getString("code", "");
			String url = "http://203.0.113.10/api/app/business/followers?app_id=1671&code="+code;
			
			netWorkUtils.requestDoGet(url, GET_FOLLOWS);
		}else{
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Identifies this request in the callbacks, while the handler uses separate ids (10061, 10062)
	 * for the failure and success messages.
	 */
	private static final int GET_FOLLOWS = 10060;
	
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on that
	 * thread where touching the views is allowed.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if(what==GET_FOLLOWS_SUCCESS){
				String result =  (String) msg.obj;
				followsList = JsonUtils.parseFollows(result);
				
				// An empty response leaves followsList empty but does not clear the rows already
				// shown.
				if(!followsList.isEmpty()){
					initFollowsList();
				}
			}else if(what==GET_FOLLOWS_FAILE){
				Toast.makeText(instance, "获取关注信息失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}; 
	
	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		if(callBackId==GET_FOLLOWS){
			Message msg = handler.obtainMessage(GET_FOLLOWS_SUCCESS,result);
			handler.sendMessage(msg);
		}
	}


	@Override
	public void onCallbackFailed(int callBackId) {
		if(callBackId==GET_FOLLOWS){
			handler.sendEmptyMessage(GET_FOLLOWS_FAILE);
		}
	}
	
	private static final int GET_FOLLOWS_FAILE = 10061;
	private static final int GET_FOLLOWS_SUCCESS = 10062;
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
