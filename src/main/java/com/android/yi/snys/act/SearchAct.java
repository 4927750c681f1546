/*
 * Runs a keyword search over products and businesses and shows the results in two paged lists,
 * switched by a radio group. The request methods build a GET URL from the URL-encoded q and the
 * current page counter and pass a callback id to NetWorkUtils. The reply comes back through
 * onCallbackSuccessed or onCallbackFailed, which post a Message to handler. Handler then fills the
 * product or business list on the main thread. The methods share isProduct, the page counters and
 * the isLoadMoreing and isCurrentSearch flags, and they rely on the views and netWorkUtils being
 * set up before the first request.
 */
package com.android.yi.snys.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.act.business.BusinessAdapter;
import com.android.yi.snys.act.business.BusinessDetailAct;
import com.android.yi.snys.act.business.BusinessItem;
import com.android.yi.snys.act.product.ProductAdapter;
import com.android.yi.snys.act.product.ProductDetailAct;
import com.android.yi.snys.act.product.ProductItem;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.utils.JsonUtils;
import com.android.yi.snys.utils.NetWorkUtils;
import com.android.yi.snys.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Implements OnDataCallBack so that NetWorkUtils can report request results back to this activity.
 */
public class SearchAct extends Activity implements OnDataCallBack{
	String TAG = "SearchAct";
	
	/**
	 * Holds this activity so the anonymous listeners and the handler can use it as a Context.
	 */
	SearchAct instance;
	
	Button backBtn;
	TextView titleTv, emptyTv;
	RadioGroup radioGroup;
	RadioButton productBtn,businessBtn;
	EditText searchEdit;
	ListViewEx productLv, businessLv;
	
	ProgressDialog dialog;
	NetWorkUtils netWorkUtils;
	
	ArrayList<ProductItem> productList;
	ArrayList<BusinessItem> businessList;
	
	ProductAdapter pAdapter;
	BusinessAdapter bAdapter;
	
	
	String q;
	/**
	 * Page counters start at 1. onLoad increments one before each load-more, and a failed
	 * load-more decrements it again.
	 */
	int product_page = 1, business_page = 1;
	/**
	 * isLoadMoreing blocks overlapping load-more requests. isProduct chooses the list that
	 * requests, replies and clicks apply to. isCurrentSearch is set by the search button and never
	 * cleared; once set, an empty result shows emptyTv instead of falling back to the business
	 * search.
	 */
	boolean isLoadMoreing = false, isProduct = true,isCurrentSearch=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		instance = this;
		
		// initMainViews must run first, because initObjects writes into searchEdit and the first
		// request needs netWorkUtils.
		initMainViews();
		initObjects();
		if(Utils.isNetWrokAvaible(this)){
			// The dialog is cancelable and is dismissed by handler when a 10009 or 10010 message
			// arrives.
			dialog = ProgressDialog.show(this, "", "正在搜索信息...", true, true);
			initProductDatas();
		}else{
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void initMainViews(){
		backBtn = (Button) findViewById(R.id.title_back_btn);
		titleTv = (TextView) findViewById(R.id.title_text_tv);
		emptyTv = (TextView) findViewById(R.id.emptyTv);
		
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		productBtn = (RadioButton) findViewById(R.id.rbProduct);
		businessBtn = (RadioButton) findViewById(R.id.rbBusinesser);
		
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		
		productLv = (ListViewEx) findViewById(R.id.search_product_list);
		businessLv = (ListViewEx) findViewById(R.id.search_business_list);
		
		// The activity passes itself both as the context and as the callback that receives
		// results.
		netWorkUtils = new NetWorkUtils(this, this);
		
		backBtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.search_txt);
		
		// Both lists share one load listener and one item listener, and each of these branches on
		// isProduct.
		productLv.setonLoadListener(loadListener);
		businessLv.setonLoadListener(loadListener);
		
		productLv.setOnItemClickListener(itemListener);
		businessLv.setOnItemClickListener(itemListener);
		radioGroup.setOnCheckedChangeListener(checkChangedListener);
	}
	
	public void initObjects(){
		productList = new ArrayList<ProductItem>();
		businessList = new ArrayList<BusinessItem>();
		
		q = this.getIntent().getStringExtra("q");
		
		searchEdit.setText(q);
	}
	
	public void initProductDatas(){
		if(Utils.isNetWrokAvaible(this)){
			String url = "";
			try {
				// UTF-8 is always supported by Java, so the catch is not reached in practice.
				url = "http://203.0.113.10/api/app/product/search_list?app_id=YOUR_APP_ID&q="+URLEncoder.encode(q, "utf-8")+"&page="+product_page;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// The business first search also uses 10008, so the reply carries no list marker and
			// is routed by isProduct.
			netWorkUtils.requestDoGet(url, 10008);
		}else{
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void loadMoreProductDatas(){
		if(Utils.isNetWrokAvaible(this)){
			String url = "";
			try {
				url = "http://203.0.113.10/api/app/product/search_list?app_id=YOUR_APP_ID&q="+URLEncoder.encode(q, "utf-8")+"&page="+product_page;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// The distinct id 10096 makes onCallbackSuccessed tag the reply in arg1, so it reaches
			// the product list whatever tab is showing.
			netWorkUtils.requestDoGet(url, 10096);
		}else{
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void initBusinessDatas(){
		if(Utils.isNetWrokAvaible(this)){
			String url = "";
			try {
				url = "http://203.0.113.10/api/app/business/search_list?app_id=YOUR_APP_ID&q="+URLEncoder.encode(q, "utf-8")+"&page="+business_page;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			netWorkUtils.requestDoGet(url, 10008);
		}else{
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void loadMoreBusinessDatas(){
		if(Utils.isNetWrokAvaible(this)){
			String url = "";
			try {
				url = "http://203.0.113.10/api/app/business/search_list?app_id=YOUR_APP_ID&q="+URLEncoder.encode(q, "utf-8")+"&page="+business_page;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// 10099 tags business load-more replies in the same way.
			netWorkUtils.requestDoGet(url, 10099);
		}else{
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * A first page replaces productList and each further page is appended to it, so the adapter
	 * is only refreshed. An empty reply on the automatic first search changes the search
	 * to businesses with the same q.
	 */
	public void initProductAdapter(String result){
		// The parsed list may be null or empty, and both cases are skipped when appending.
		ArrayList<ProductItem> tempList = JsonUtils.parseProductList(result);
		
		// Only page 1 clears the list, so a new search replaces the old rows while load-more
		// appends to them.
		if(product_page == 1)
			productList.clear();
		if(tempList != null && !tempList.isEmpty())
			productList.addAll(tempList);
		
		if(productList != null && !productList.isEmpty()){
			if(pAdapter == null){
				pAdapter = new ProductAdapter(instance, productList,productLv);
				productLv.setAdapter(pAdapter);
			}else{
				pAdapter.updateData(productList);
			}
			
			// If this changes the selection, checkChangedListener also sets isProduct to true and
			// resets isLoadMoreing.
			productBtn.setChecked(true);

			
			emptyTv.setVisibility(View.GONE);
			productLv.setVisibility(View.VISIBLE);
			if(businessLv.getVisibility() == View.VISIBLE)
				businessLv.setVisibility(View.GONE);
		}else{
			// 没有产品数据：手动搜索时提示为空，否则改为搜索商家
			if(isCurrentSearch){
				emptyTv.setVisibility(View.VISIBLE);
				productLv.setVisibility(View.GONE);
				
			}else{
				// isProduct is set before the request so that the 10008 reply is routed to
				// initBusinessAdapter.
				isProduct = false;
				initBusinessDatas();
			}
			
		}
	}
	
	public void initBusinessAdapter(String result){
		ArrayList<BusinessItem> tempList = JsonUtils.parseBusinessList(result);
		
		if(business_page == 1)
			businessList.clear();
		if(tempList != null && !tempList.isEmpty())
			businessList.addAll(tempList);
		
		if(businessList != null && !businessList.isEmpty()){
			if(bAdapter == null){
				bAdapter = new BusinessAdapter(instance, businessList,businessLv);
				businessLv.setAdapter(bAdapter);	
			}else{
				bAdapter.updateData(businessList);
			}
			
			// Checking the business button fires the listener, which sets isProduct to false when
			// the selection changes.
			businessBtn.setChecked(true);

			emptyTv.setVisibility(View.GONE);
			businessLv.setVisibility(View.VISIBLE);
			if(productLv.getVisibility() == View.VISIBLE)
				productLv.setVisibility(View.GONE);
		}else{
			
			// 没有商家数据时显示空提示
			if(isCurrentSearch){
				emptyTv.setVisibility(View.VISIBLE);
				businessLv.setVisibility(View.GONE);
				
			}else{
				// This case is reached when both automatic searches came back empty. It ends with
				// the product tab checked, productLv visible and emptyTv shown.
				emptyTv.setVisibility(View.VISIBLE);
				productLv.setVisibility(View.GONE);
				productBtn.setChecked(true);
				productLv.setVisibility(View.VISIBLE);
				if(businessLv.getVisibility() == View.VISIBLE)
					businessLv.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The handler is created as a field while the activity is built on the main thread, so every
	 * list and view update in handleMessage runs there.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if(what == 10009){
				Utils.hideInputMethod(instance);
				dialog.dismiss();
				String result = (String) msg.obj;
				// obtainMessage(what, obj) leaves arg1 at 0, so first-search replies follow
				// isProduct. A load-more reply carries 10096 for products or 10099 for businesses.
				if(msg.arg1 == 0 ? isProduct : msg.arg1 == 10096){
					initProductAdapter(result);
				}else{
					initBusinessAdapter(result);
				}
			}else if(what == 10010){
				dialog.dismiss();
				Utils.hideInputMethod(instance);
				Toast.makeText(instance, "搜索失败", Toast.LENGTH_SHORT).show();
			}else if(what == 10097){
				// This acts only while the footer still shows a pending load-more.
				if(productLv.getFootView().getVisibility() == View.VISIBLE){
					// Leaving isLoadMoreing true here stops onLoad from paging this list again
					// until the user switches tabs or searches again.
					isLoadMoreing = true;
					productLv.getFootView().setVisibility(View.GONE);
					Toast.makeText(instance, "暂无更多产品数据", Toast.LENGTH_SHORT).show();
				}
			}else if(what == 10100){
				if(businessLv.getFootView().getVisibility() == View.VISIBLE){
					isLoadMoreing = true;
					businessLv.getFootView().setVisibility(View.GONE);
					Toast.makeText(instance, "暂无更多商家数据", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * The initial search and both load-more calls all post 10009. A load-more carries its callback
	 * id in arg1, so its reply goes to the list that asked for it. The first search's reply is
	 * routed by isProduct, which must therefore still match the list that made the request.
	 */
	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		if(callBackId == 10008){
			// arg1 is left at 0 here, which marks the reply as a first-search reply.
			Message msg = handler.obtainMessage(10009, result);
			handler.sendMessage(msg);
		}else if(callBackId == 10096){
			// The flag is cleared before posting, so the next scroll to the end can request the
			// following page.
			isLoadMoreing = false;
			Message msg = handler.obtainMessage(10009, callBackId, 0, result);
			handler.sendMessage(msg);
		}else if(callBackId == 10099){
			isLoadMoreing = false;
			Message msg = handler.obtainMessage(10009, callBackId, 0, result);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		// A first-search failure leaves the page counters unchanged.
		if(callBackId == 10008){
			handler.sendEmptyMessage(10010);
		}else if(callBackId == 10096){
			isLoadMoreing = false;
			// The page is rolled back so a retry asks for the same page. For example, a failed
			// page 2 resets the counter to 1, and the next onLoad raises it to 2 again.
			product_page--;
			handler.sendEmptyMessage(10097);
		}else if(callBackId == 10099){
			isLoadMoreing = false;
			business_page--;
			handler.sendEmptyMessage(10100);
		}
	}

	RadioGroup.OnCheckedChangeListener checkChangedListener = new RadioGroup.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(RadioGroup group, int checkId) {
			// Switching tabs resets isLoadMoreing, so the newly shown list can page again even
			// after the other list stopped at its last page.
			if(checkId == R.id.rbProduct){
				isProduct = true;
				isLoadMoreing = false;
				productLv.setVisibility(View.VISIBLE);
				businessLv.setVisibility(View.GONE);
			}else if(checkId == R.id.rbBusinesser){
				isProduct = false;
				isLoadMoreing = false;
				businessLv.setVisibility(View.VISIBLE);
				productLv.setVisibility(View.GONE);
			}
		}
	};
	
	ListViewEx.OnLoadListener loadListener = new ListViewEx.OnLoadListener(){
		@Override
		public void onLoad() {
			// While a load-more is pending, further scroll events are ignored.
			if(!isLoadMoreing){
				if(!Utils.isNetWrokAvaible(instance)){
					Toast.makeText(instance, R.string.no_net, Toast.LENGTH_SHORT).show();
				}else{
					if(isProduct){
						isLoadMoreing = true;
						// The counter is raised before the request. After the first page,
						// product_page goes from 1 to 2, and loadMoreProductDatas reads that
						// value.
						product_page++;
						if(productLv.getFootView().getVisibility() != View.VISIBLE)
							productLv.getFootView().setVisibility(View.VISIBLE);
						loadMoreProductDatas();
					}else{
						isLoadMoreing = true;
						business_page++;
						if(businessLv.getFootView().getVisibility() != View.VISIBLE)
							businessLv.getFootView().setVisibility(View.VISIBLE);
						loadMoreBusinessDatas();
					}	
				}	
			}	
		}
	};
	
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// position indexes the list of the current tab directly. Clicks on items with an empty
			// id do nothing.
			if(isProduct){
				if(productList != null && !productList.isEmpty()){
					ProductItem item = productList.get(position);
					if(item != null){
						String pId = item.getProductId();
						if(!TextUtils.isEmpty(pId)){
							Intent intent = new Intent(instance, ProductDetailAct.class);
							
							intent.putExtra("pId", pId);
							// Both detail screens are started with request code 111.
							startActivityForResult(intent, 111);
						}
					}
				}
			}else{
				if(businessList != null && !businessList.isEmpty()){
					BusinessItem item = businessList.get(position);
					if(item != null){
						String bId = item.getBusinessId();
						if(!TextUtils.isEmpty(bId)){
							Intent intent = new Intent(instance, BusinessDetailAct.class);
							
							intent.putExtra("bId", bId);
							startActivityForResult(intent, 111);
						}
					}
				}
			}
		}
	};	
	
	public void btnBack$Click(View v){
		finish();
	}
	
	public void searchBtn$Click(View v){
		// The flag is set even when the input is empty. From then on, empty results show emptyTv
		// instead of switching to the other list.
		isCurrentSearch = true;
		if(TextUtils.isEmpty(searchEdit.getText())){
			Toast.makeText(this, R.string.search_txt_empty, Toast.LENGTH_SHORT).show();
		}else{
			dialog = ProgressDialog.show(this, "", "正在搜索...", true, true);
			// 根据当前的选择状态，去搜索产品或者商家
			q = searchEdit.getText().toString();
			isLoadMoreing = false;
			// Only the currently checked tab is searched, and its page counter is reset so the
			// reply replaces that list.
			if(isProduct){
				product_page = 1;
				initProductDatas();
			}else{
				business_page = 1;
				initBusinessDatas();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// This only delegates to the superclass, and it keeps no state of its own across the
		// change.
		super.onConfigurationChanged(newConfig);
	}
}
