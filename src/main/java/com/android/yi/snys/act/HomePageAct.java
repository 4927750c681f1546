/*
 * Builds a home screen with a poster carousel and indicator dots, four news tiles, four product
 * tiles, a search box and buttons that open list screens. onCreate reads the screen width, sizes
 * the tiles from it, then sends three GET requests. onCallbackSuccessed maps their ids 10005,
 * 10000 and 10017 to handler messages 10006, 10001 and 10018, and maps id 10117 to 10119. The
 * handler parses each JSON result and fills the carousel or the tiles, so each section fills
 * independently, in whatever order responses arrive. Failed requests are ignored.
 */
package com.android.yi.snys.act;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.act.business.BusinessListAct;
import com.android.yi.snys.act.product.ProductDetailAct;
import com.android.yi.snys.act.product.ProductItem;
import com.android.yi.snys.act.product.ProductListAct;
import com.android.yi.snys.act.zixun.ZiXunDetailAct;
import com.android.yi.snys.act.zixun.ZiXunItem;
import com.android.yi.snys.act.zixun.ZiXunListAct;
import com.android.yi.snys.adapter.ViewPagerAdapterEx;
import com.android.yi.snys.bean.TuiGuangItem;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.utils.AsyncImageLoader;
import com.android.yi.snys.utils.JsonUtils;
import com.android.yi.snys.utils.NetWorkUtils;
import com.android.yi.snys.utils.Utils;

import java.util.ArrayList;

public class HomePageAct extends Activity implements OnDataCallBack {
	ViewPager mViewPager;
	EditText editSearch;
	String TAG = "HomePageAct";

	LinearLayout circleGroup;
	NetWorkUtils netWorkUtils;

	AsyncImageLoader imageLoader;
	HomePageAct instance;
	ArrayList<ZiXunItem> adList;
	ImageView zixunImage1, zixunImage2, zixunImage3, zixunImage4;
	ImageView productImage1, productImage2, productImage3, productImage4;
	TextView zixunTitle1, zixunTitle2, zixunTitle3, zixunTitle4;
	TextView productTitle1, productTitle2, productTitle3, productTitle4;
	Button moreBtn;

	ArrayList<ProductItem> productList;
	SharedPreferences prefer;
	
	/**
	 * Display width in pixels. It is read in onCreate before setDefualtWidth because setParams
	 * derives every tile size from it.
	 */
	int screenWidth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm = this.getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		setContentView(R.layout.activity_homepage);
		instance = this;
		imageLoader = new AsyncImageLoader();
		initMainViews();
		// Must run after initMainViews, since it sizes the views that method looks up.
		setDefualtWidth();
		initSpreadData();
		initZixunData();
		initProductData();
	}

	private void initMainViews() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		editSearch = (EditText) findViewById(R.id.searchEdit);
		circleGroup = (LinearLayout) findViewById(R.id.circleImagesGroup);
		editSearch.clearFocus();

		zixunImage1 = (ImageView) findViewById(R.id.zixunImage1);
		zixunImage2 = (ImageView) findViewById(R.id.zixunImage2);
		zixunImage3 = (ImageView) findViewById(R.id.zixunImage3);
		zixunImage4 = (ImageView) findViewById(R.id.zixunImage4);
		zixunTitle1 = (TextView) findViewById(R.id.zixunTitle1);
		zixunTitle2 = (TextView) findViewById(R.id.zixunTitle2);
		zixunTitle3 = (TextView) findViewById(R.id.zixunTitle3);
		zixunTitle4 = (TextView) findViewById(R.id.zixunTitle4);

		productImage1 = (ImageView) findViewById(R.id.productImage1);
		productImage2 = (ImageView) findViewById(R.id.productImage2);
		productImage3 = (ImageView) findViewById(R.id.productImage3);
		productImage4 = (ImageView) findViewById(R.id.productImage4);
		
		productTitle1 = (TextView) findViewById(R.id.productTitle1);
		productTitle2 = (TextView) findViewById(R.id.productTitle2);
		productTitle3 = (TextView) findViewById(R.id.productTitle3);
		productTitle4 = (TextView) findViewById(R.id.productTitle4);
		
		editSearch.setOnKeyListener(keyListener);

		mViewPager.setOnPageChangeListener(new PageChangeListener());
		netWorkUtils = new NetWorkUtils(this, this);
		prefer = getSharedPreferences("preference", MODE_PRIVATE);
	}
	private void setDefualtWidth(){
		setParams(306, 212,zixunImage1,zixunTitle1);
		setParams(306, 212,zixunImage2,zixunTitle2);
		setParams(306, 212,zixunImage3,zixunTitle3);
		setParams(306, 212,zixunImage4,zixunTitle4);
		setParams(306, 212,productImage1,productTitle1);
		setParams(306, 212,productImage2,productTitle2);
		setParams(306, 212,productImage3,productTitle3);
		setParams(306, 212,productImage4,productTitle4);
	}
	private void initSpreadData() {
		String url = "http://203.0.113.10/api/app/poster/index?app_id=YOUR_APP_ID";
		netWorkUtils.requestDoGet(url, 10005);
	}

	private void initZixunData() {
		String url = "http://203.0.113.10/api/app/information/public_list?app_id=YOUR_APP_ID&count=4";
		netWorkUtils.requestDoGet(url,10000);
	}

	private void initProductData() {
		String url = "http://203.0.113.10/api/app/product/public_list?app_id=YOUR_APP_ID&count=4";
		netWorkUtils.requestDoGet(url,10017);
	}
	private void checkKeys(){
		String url = "http://203.0.113.10/api/app/app/info?app_id=YOUR_APP_ID";
		// Requests app info under id 10117; the handler passes the response to
		// JsonUtils.parseBaseInfos and this class keeps nothing from it.
		netWorkUtils.requestDoGet(url, 10117);
	}
	private void initAdvisory(){
		// Fills tiles in list order, up to four; extra items are ignored and slots past the list
		// size keep their previous content.
		if (!adList.isEmpty()) {
			initZixun(zixunImage1, zixunTitle1, adList.get(0));
		}
		if (adList.size() > 1) {
			initZixun(zixunImage2, zixunTitle2, adList.get(1));
		}
		if (adList.size() > 2) {
			initZixun(zixunImage3, zixunTitle3, adList.get(2));
		}
		if (adList.size() > 3) {
			initZixun(zixunImage4, zixunTitle4, adList.get(3));
		}
	}
	private void initProduct(){
		// Same slot-filling rule as initAdvisory, applied to the product tiles.
		if (!productList.isEmpty()) {
			initProductItem(productImage1, productTitle1, productList.get(0));
		}
		if (productList.size() > 1) {
			initProductItem(productImage2, productTitle2, productList.get(1));
		}
		if (productList.size() > 2) {
			initProductItem(productImage3, productTitle3, productList.get(2));
		}
		if (productList.size() > 3) {
			initProductItem(productImage4, productTitle4, productList.get(3));
		}
	}
	private void initZixun(ImageView imageView,TextView titleTextView,ZiXunItem item){
		// The title is always set, but the image and the click that opens the detail screen are
		// set only when the item has a picture; the first picture URL gets the suffix !120x120.
		titleTextView.setText(item.getZiXunTitle());
		if (item != null) {
			if (item.getZiXunPicture() != null
					&& !item.getZiXunPicture().isEmpty()) {
				String imageUrl = item.getZiXunPicture().get(0) + "!120x120";
				setImageViewDrawable(imageUrl, imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(instance,ZiXunDetailAct.class);
						intent.putExtra("infoId", item.getZiXunId());
						startActivity(intent);
					}
				});
			}
		}
	}
	private void initProductItem(ImageView imageView,TextView titleTextView,ProductItem item){
		// Mirrors initZixun for products, opening ProductDetailAct with the product id under pId.
		titleTextView.setText(item.getProductTitle());
		if (item != null) {
			if (item.getProductPicture() != null
					&& !item.getProductPicture().isEmpty()) {
				String imageUrl = item.getProductPicture().get(0) + "!120x120";
				setImageViewDrawable(imageUrl, imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(instance,ProductDetailAct.class);
						intent.putExtra("pId", item.getProductId());
						startActivity(intent);
					}
				});
			}
		}
	}
	private void setImageViewDrawable(String imageUrl,final ImageView imageView){
		// Tagging the view with its URL lets the async callback skip a drawable that arrives after
		// the view was given a different URL.
		imageView.setTag(imageUrl);
		Drawable drawable = imageLoader.loadDrawable(instance, imageUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable != null 
								&& imageView != null 
								&& imageView.getTag().equals(imageUrl)) {
							imageView.setImageDrawable(imageDrawable);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					}
				});
		// A drawable returned at once is shown stretched; otherwise the default photo is shown
		// centered until the callback supplies the image.
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.photo_default));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
	}
	public void setParams(int defaultWidth,int defaultHeight,ImageView imageView,TextView textView){
		//　左右边距　
		int cMargin = Utils.dip2px(instance, 14);
		int w = (screenWidth - cMargin)/2;
		// Keeps the 306:212 aspect ratio: with screenWidth 1080 and a 42 px margin, w = (1080 -
		// 42) / 2 = 519 and h = 519 * 212 / 306 ≈ 359.6, cast to 359.
		float h =  w * ((float)defaultHeight/(float)defaultWidth); 
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w,(int)h);
		lp.gravity = Gravity.CENTER;
		imageView.setLayoutParams(lp);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(w,FrameLayout.LayoutParams.WRAP_CONTENT);
		titleLp.gravity = Gravity.BOTTOM;
		textView.setLayoutParams(titleLp);
		// Alpha 127 of 255 makes the title background about half transparent over the image; the
		// title view needs a background drawable for this call.
		textView.getBackground().setAlpha(127);
	}
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Reads a ZiXunItem from the clicked view's tag; a view without such a tag does
			// nothing.
			ZiXunItem item = (ZiXunItem) view.getTag();
			if (item != null) {
				Intent intent = new Intent(instance,ZiXunDetailAct.class);
				intent.putExtra("infoId", item.getZiXunId());
				instance.startActivity(intent);
			}
		}
	};
	View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			// Acting only on ACTION_DOWN runs the search once per Enter press instead of on both
			// down and up; returning false lets default key handling continue.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					Utils.hideInputMethod(instance);
					handleSeach();
				}
			}
			return false;
		}
	};
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10006) {
				String result = (String) msg.obj;
				ArrayList<TuiGuangItem> list = JsonUtils.parseTuiGuangData(result);
				// A new adapter is made for every poster response; it also receives circleGroup
				// for the indicator dots.
				pageAdapter = new ViewPagerAdapterEx(instance,screenWidth,list, circleGroup);
				mViewPager.setAdapter(pageAdapter);
			} else if (msg.what == 10001) {
				String result = (String) msg.obj;
				adList = JsonUtils.parseInfoMationList(result);
				initAdvisory();
			} else if (msg.what == 10119) {
				String result = (String) msg.obj;
				JsonUtils.parseBaseInfos(result);
			}else if (msg.what == 10018) {
				String result = (String) msg.obj;
				productList = JsonUtils.parseProductList(result);
				initProduct();
			}
		}
	
	};
	ViewPagerAdapterEx pageAdapter;

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Selects the dot whose child index equals the selected page and deselects the rest; the
		 * cast requires every child of circleGroup to be an ImageView.
		 */
		@Override
		public void onPageSelected(int index) {
			// 移动到某一页时更新小圆点
			for (int i = 0; i < circleGroup.getChildCount(); i++) {
				ImageView raido = (ImageView) circleGroup.getChildAt(i);
				if (i == index) {
					raido.setSelected(true);
				} else {
					raido.setSelected(false);
				}
			}
		}
	}

	
	private void handleSeach(){
		// An empty box shows a toast; otherwise the text is passed to SearchAct as the extra q.
		if (!TextUtils.isEmpty(editSearch.getText())) {
			String searchTxt = editSearch.getText().toString();
			Intent intent = new Intent(this, SearchAct.class);
			intent.putExtra("q", searchTxt);
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.search_txt_empty, Toast.LENGTH_SHORT)
					.show();
		}
	}
	/**
	 * Public, void and taking one View: the signature Android requires for a handler named in a
	 * layout's onClick attribute.
	 */
	public void industryBtn$Click(View view) {
		Intent intent  = new Intent(this,ZiXunListAct.class);
		startActivity(intent);
	}
	public void productBtn$Click(View view) {
		Intent intent  = new Intent(this,ProductListAct.class);
		startActivity(intent);
	}
	public void memberBtn$Click(View view) {
		Intent intent  = new Intent(this,BusinessListAct.class);
		startActivity(intent);
	}
	public void searchBtn$Click(View view) {
		handleSeach();
	}
	public void moreBtn$Click(View view) {
		// Opens the same news list as industryBtn$Click.
		Intent intent  = new Intent(this,ZiXunListAct.class);
		startActivity(intent);
	}

	@Override
	public void onCallbackSuccessed(int callbackId, String result) {
		// request id -> handler message id
		if (callbackId == 10005) {
			// Ids other than these four produce no message.
			Message msg = handler.obtainMessage(10006, result);
			handler.sendMessage(msg);
		}else if (callbackId == 10000) {
			Message msg = handler.obtainMessage(10001, result);
			handler.sendMessage(msg);
		}else if (callbackId == 10117) {
			Message msg = handler.obtainMessage(10119, result);
			handler.sendMessage(msg);
		}else if (callbackId == 10017) {
			Message msg = handler.obtainMessage(10018, result);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Failures are ignored, so a carousel or tile set whose request fails stays as it was.
	 */
	@Override
	public void onCallbackFailed(int callbackId) {
	}
	/**
	 * Opens the same screen as productBtn$Click, just as zixun$Click matches industryBtn$Click.
	 */
	public void product$Click(View v){
		Intent intent = new Intent(instance, ProductListAct.class);
		startActivity(intent);
	}
	public void zixun$Click(View v){
		Intent intent = new Intent(instance, ZiXunListAct.class);
		startActivity(intent);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
