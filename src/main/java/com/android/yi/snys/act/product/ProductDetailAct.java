/*
 * Shows one product's details. It reads the product id from the launching intent, fetches the
 * detail JSON, parses it into a ProductItem and fills the text views. It then shows either one
 * image or a one-row grid of images, and tapping an image opens it full width in a dialog. Network
 * results, QQ SDK callbacks and taps are all turned into Message codes posted to the single
 * Handler, so every UI change runs on the main thread. The shared field `dialog` holds the current
 * progress dialog, and the handler branches that end a request dismiss it. Sharing starts from
 * ListenerEx and may first run the Sina or QQ authorization and binding flow.
 */
package com.android.yi.snys.act.product;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.act.AccountAct;
import com.android.yi.snys.act.BaseAct;
import com.android.yi.snys.act.business.BusinessItem;
import com.android.yi.snys.db.BuyiDB;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.utils.AsyncImageLoader;
import com.android.yi.snys.utils.JsonUtils;
import com.android.yi.snys.utils.ListenerEx;
import com.android.yi.snys.utils.NetWorkUtils;
import com.android.yi.snys.utils.Utils;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailAct extends BaseAct implements OnDataCallBack {
	String TAG = "ProductDetailAct";
	Button backBtn, homeBtn;
	TextView timeTv, titleTv, productTv, contentTv, priceTv ,companyTv,
			linkmanTv, phoneTv;
	LinearLayout cellBtn, shareBtn;
	GridView gridView;
	AsyncImageLoader imgLoader;
	NetWorkUtils netWorkUtils;
	BuyiDB database;
	ProgressDialog dialog;
	/**
	 * Set only by initData from the parsed product, so it stays null until the detail request
	 * succeeds; btnCallPhone$Click checks for that.
	 */
	BusinessItem bus;
	ProductItem productItem;
	/**
	 * Points to this activity so that anonymous classes and the handler can use it as a Context
	 * for toasts, dialogs and inflaters.
	 */
	ProductDetailAct instance;
	ProductImgAdapters adapter;
	/**
	 * Starts as an empty list in initMainViews and is replaced by the product's picture URLs in
	 * initData; its indexes are assumed to line up with picinfoList in showBigImg.
	 */
	ArrayList<String> urlList;
	ArrayList<HashMap<String, String>> picinfoList;
	ListenerEx listenerEx;
	ImageView singleImg;
	LinearLayout singleLayout;
	/**
	 * Display width in pixels measured in onCreate; showBigImg uses it as the width of the
	 * enlarged image.
	 */
	int screenWidth;
	
	LinearLayout gridLayout;
	
	/**
	 * Set by shareWeibo just before a share request so the 10110 branch knows which authorization
	 * to restart when the token is reported invalid.
	 */
	String type;
	String productId;
	/**
	 * Filled by the QQ login listener and joined in the 11115 branch into the token sent to
	 * bindWeibo.
	 */
	String openId, token;
	/**
	 * Every callback arrives here by message code: 10021/10031 end the detail load, 10110/10109
	 * end a share, and 11114 → 11115 → 10044/10043 is the QQ binding chain.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			
			if (what == 10021) {
				dialog.dismiss();
				String result = (String) msg.obj;
				productItem = JsonUtils.parseProductDetail(result);
				initData();
			} else if (what == 10031) {
				dialog.dismiss();
				Toast.makeText(instance, "获取数据失败", Toast.LENGTH_SHORT).show();
			} else if (what == 11118) {
				int position = (Integer) msg.obj;
				shareWeibo(position);
			} else if (what == 10110) {
				dialog.dismiss();
				String result = (String) msg.obj;
				
				// Only the literal text "true" counts as success; any other body is checked for an
				// invalid-token reply before falling back to the generic failure toast.
				if ("true".equals(result)) {
					Toast.makeText(instance, "分享成功！", Toast.LENGTH_SHORT).show();
				} else {
					if (JsonUtils.checkInvalid(result)) {
						// The re-authorization path depends on `type`, which is the value set by
						// the most recent shareWeibo call.
						if ("sina".equals(type)) {
							Toast.makeText(instance, "新浪微博Token失效，请重新授权", Toast.LENGTH_SHORT).show();
							startSinaOauth();
						} else if ("qq".equals(type)) {
							Toast.makeText(instance, "QQ Token失效，请重新授权", Toast.LENGTH_SHORT).show();
							startQqOauth();
						} else if ("qzone".equals(type)) {
							Toast.makeText(instance, "QQ Token失效，请重新授权", Toast.LENGTH_SHORT).show();
							startQqOauth();
						}
					} else {
						Toast.makeText(instance, "分享失败！", Toast.LENGTH_SHORT).show();
					}
				}
			} else if (what == 10109) {
				dialog.dismiss();
				Toast.makeText(instance, "分享失败！", Toast.LENGTH_SHORT).show();
			} else if (what == 11114) {
				// Runs after QQ login has stored openId and token; its result comes back through
				// BaseApiListener as message 11115 or 10043.
				mTencent.requestAsync("user/get_simple_userinfo", null, "GET", new BaseApiListener("get_simple_userinfo", false), null); 
			} else if (what == 11115) {
				String nickName = (String)msg.obj;
				// This local shadows the field; for token "abc" and field openId "123" the value
				// passed on is "abc#123".
				String openId = token + "#" + instance.openId;
				bindWeibo(openId, nickName);
			} else if (what == 10044) {
				dialog.dismiss();
				String result = (String) msg.obj;
				String registResult = JsonUtils.parseRegistResult(result);
				// Marks the user as logged in and stores the server's code, which later share and
				// binding requests read back from preferences.
				preference.edit().putBoolean("login", true).putString("code", registResult).commit();
			} else if (what == 10043) {
				dialog.dismiss();
				Toast.makeText(instance, "绑定QQ失败", Toast.LENGTH_SHORT).show();
			} else if (what == 11120) {
				int position = (Integer) msg.obj;
				showBigImg(position);
			}
		};
	};

	/**
	 * Posts the tapped position instead of calling showBigImg directly, so grid taps and the
	 * single-image tap share the 11120 path.
	 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			Message msg = handler.obtainMessage(11120, position);
			handler.sendMessage(msg);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager wm = this.getWindowManager();
		// Captured before the layout is set; this width drives the big-image dialog sizing.
		screenWidth = wm.getDefaultDisplay().getWidth();

		setContentView(R.layout.activity_product_detail);
		// Must be assigned before any handler message or listener uses it; all of them run after
		// onCreate returns.
		instance = this;

		// Views must be bound before the request so that initData has views to fill when the
		// response arrives.
		initMainViews();
		requestMainDatas();

	}

	/**
	 * 初始化view
	 */
	public void initMainViews() {
		backBtn = (Button) findViewById(R.id.title_back_btn);
		homeBtn = (Button) findViewById(R.id.title_home_btn);
		titleTv = (TextView) findViewById(R.id.title_text_tv);
		timeTv = (TextView) findViewById(R.id.product_time);
		productTv = (TextView) findViewById(R.id.product_title);
		contentTv = (TextView) findViewById(R.id.product_info);
		priceTv = (TextView) findViewById(R.id.product_price);
		cellBtn = (LinearLayout) findViewById(R.id.product_callPhone);
		companyTv = (TextView) findViewById(R.id.product_company);
		linkmanTv = (TextView) findViewById(R.id.product_linkman);
		phoneTv = (TextView) findViewById(R.id.product_phone);
		shareBtn = (LinearLayout) findViewById(R.id.product_shareBtn);
		gridView = (GridView) findViewById(R.id.gridView);
		gridLayout = (LinearLayout) findViewById(R.id.galleryLayout);
		singleImg = (ImageView) findViewById(R.id.product_img);
		singleLayout = (LinearLayout) findViewById(R.id.productImgLayout);
		
		backBtn.setVisibility(View.VISIBLE);
		homeBtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.product_detail);

		urlList = new ArrayList<String>();
		database = new BuyiDB(this);
		listenerEx = new ListenerEx(this);
		gridView.setOnItemClickListener(itemListener);
		imgLoader = new AsyncImageLoader();
		shareBtn.setOnClickListener(listenerEx.createListener(handler));
	}

	/**
	 * 首次请求网络
	 */
	public void requestMainDatas() {
		// Created here and reused by shareWeibo and bindWeibo; this activity is passed as the
		// OnDataCallBack, so results return to onCallbackSuccessed and onCallbackFailed.
		netWorkUtils = new NetWorkUtils(this, this);
		productId = getIntent().getStringExtra("pId");
		if (Utils.isNetWrokAvaible(this)) {
			dialog = ProgressDialog.show(this, "", "正在加载数据...", true, true);
			String url = "http://203.0.113.10/api/app/product/detail?product_id="
					+ productId + "&app_id=YOUR_APP_ID";
			// The request id 10020 is what the two callback methods match to route the response to
			// message 10021 or 10031.
			netWorkUtils.requestDoGet(url, 10020);
		} else {
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 灌参数
	 */
	public void initData() {
		// A null item, for example from a failed parse, leaves every view in its layout default.
		if (productItem != null) {
			if (!TextUtils.isEmpty(productItem.getProductTitle())) {
				productTv.setText((productItem.getProductTitle()).trim());
			}
			timeTv.setText(productItem.getProductTime());
			contentTv.setText(productItem.getProductContent());
			priceTv.setText("价格：￥" + productItem.getProductPrice());
			
			bus = productItem.getBusiness();
			if (bus != null) {
				if (!TextUtils.isEmpty(bus.getBusinessName())) {
					companyTv.setText(bus.getBusinessName().trim());
				}
				if (TextUtils.isEmpty(bus.getBusinessContact())) {
					linkmanTv.setText("联系人：无");
				} else {
					linkmanTv.setText("联系人：" + bus.getBusinessContact().trim());
				}
				if (TextUtils.isEmpty(bus.getBusinessPhone())) {
					phoneTv.setText("电    话：无");
				} else {
					phoneTv.setText("电    话：" + bus.getBusinessPhone());
				}
				// The call button is only disabled, never re-enabled, because this method runs
				// once per detail load.
				if (TextUtils.isEmpty(bus.getBusinessPhone())) {
					cellBtn.setEnabled(false);
				}
			}
			
			picinfoList = productItem.getPicInfo();
			urlList = productItem.getProductPicture();
			
			// A null or empty picture list leaves both the single-image and grid layouts hidden.
			if (urlList != null && !urlList.isEmpty()) {
				int size = urlList.size();
				FrameLayout.LayoutParams frameParams;
				
				if (size == 1) {
					// The single image is 150 dp wide with a 1.2 height ratio; for example, 300 px
					// wide gives 360 px high.
					int width = Utils.dip2px(this, 150);
					float height = width * 1.2f;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int)height);
					params.gravity = Gravity.CENTER;
					singleImg.setLayoutParams(params);
					
					// 异步获取图片显示
					String url = urlList.get(0) + "!150x180";
					AsyncImageLoader imageLoader = new AsyncImageLoader();
					Drawable drawable = imageLoader.loadDrawable(this, url, new AsyncImageLoader.ImageCallback() {
						
						@Override
						public void imageLoaded(Drawable drawable, String imageUrl) {
							if (drawable != null) {
								singleImg.setImageDrawable(drawable);
							}
						}
					});
					// A non-null return means the drawable is available at once; otherwise a
					// transparent placeholder stays until the callback sets the image.
					if (drawable != null) {
						singleImg.setImageDrawable(drawable);
					} else {
						singleImg.setImageResource(android.R.color.transparent);
					}
					
					singleImg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The single-image case always has index 0, so the dialog reads the
							// first URL and the first size entry.
							Message msg = handler.obtainMessage(11120, 0);
							handler.sendMessage(msg);
						}
					});
					
					singleLayout.setVisibility(View.VISIBLE);
				} else if (size > 1) {
					// The grid is made wide enough for all images in one row: with 3 images, 150
					// dp = 300 px and 9 dp = 18 px give (300 + 18) × 3 = 954 px.
					int width = (Utils.dip2px(this, 150) + Utils.dip2px(this, 9)) * size;
					frameParams = new FrameLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
					frameParams.gravity = Gravity.CENTER;
					gridLayout.setFocusable(false);
					gridLayout.setLayoutParams(frameParams);
					gridView.getLayoutParams().width = width;
					adapter = new ProductImgAdapters();
					gridView.setAdapter(adapter);
					// One column per image keeps the grid to a single horizontal row matching the
					// width computed above.
					gridView.setNumColumns(urlList.size());
					
					gridLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * @Description 显示大图
	 * @param position
	 */
	public void showBigImg(int position) {
		// Both lists are read at the same index; the size map must hold numeric "width" and
		// "height" strings, or parseInt throws.
		String url = urlList.get(position);
		HashMap<String, String> map = picinfoList.get(position);
		int width = Integer.parseInt(map.get("width"));
		int height = Integer.parseInt(map.get("height"));
		// Keeps the picture's aspect ratio at full screen width; for example, a 400×300 picture on
		// a 1080 px screen gives (300/400) × 1080 = 810 px.
		float screenHeight = ((float)height / (float)width) * screenWidth;
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				screenWidth, (int) screenHeight);
		// This local dialog shadows the progress-dialog field, so opening an image does not
		// replace or dismiss a running progress dialog.
		final Dialog dialog = new Dialog(instance, R.style.ProductDialog);
		View view = instance.getLayoutInflater().inflate(
				R.layout.product_detail_big_img, null);
		final ProgressBar pbar = (ProgressBar) view
				.findViewById(R.id.product_detail_loading);
		final ImageView iv = (ImageView) view.findViewById(R.id.product_detail_img);
		iv.setLayoutParams(params);

		Drawable drawable = imgLoader.loadDrawable(instance, url,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable drawable, String imageUrl) {
						if (drawable != null) {
							pbar.setVisibility(View.GONE);
							iv.setImageDrawable(drawable);
						}
					}
				});

		// The loading bar stays visible only while the image is still being fetched; the callback
		// hides it once the drawable arrives.
		if (drawable != null) {
			pbar.setVisibility(View.GONE);
			iv.setImageDrawable(drawable);
		} else {
			pbar.setVisibility(View.VISIBLE);
			iv.setImageResource(android.R.color.transparent);
		}

		dialog.setContentView(view);
		dialog.show();

		// A tap anywhere on the dialog content closes it.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		if (callBackId == 10020) {
			Message msg = handler.obtainMessage(10021, result);
			handler.sendMessage(msg);
		} else if (callBackId == 10108) {
			Message msg = handler.obtainMessage(10110, result);
			handler.sendMessage(msg);
		} else if (callBackId == 10111) {
			Message msg = handler.obtainMessage(10110, result);
			handler.sendMessage(msg);
		} else if (callBackId == 10114) {
			Message msg = handler.obtainMessage(10110, result);
			handler.sendMessage(msg);
		} else if (callBackId == 10042) {
			Message msg = handler.obtainMessage(10044, result);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		if (callBackId == 10020) {
			handler.sendEmptyMessage(10031);
		} else if (callBackId == 10108) {
			handler.sendEmptyMessage(10109);
		} else if (callBackId == 10081) {
			handler.sendEmptyMessage(10082);
		} else if (callBackId == 10111) {
			handler.sendEmptyMessage(10109);
		} else if (callBackId == 10114) {
			handler.sendEmptyMessage(10109);
		} else if (callBackId == 10042) {
			handler.sendEmptyMessage(10043);
		}
	}

	class ProductImgAdapters extends BaseAdapter {

		@Override
		public int getCount() {
			// The count always equals the list size, including zero for an empty list.
			return urlList.isEmpty() ? 0 : urlList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * The cell width is fixed at 150 dp and the height keeps width/height proportions; the
		 * call with 150 and 180 gives a height of 1.2 times the cell width.
		 */
		public void setParams(int width, int height, ImageView imageView) {
			int w = Utils.dip2px(instance, 150);
			float h = ((float) height / width) * w;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, (int)h);
			lp.leftMargin = 1;
			lp.topMargin = 1;
			lp.rightMargin = 1;
			lp.bottomMargin = 1;
			imageView.setLayoutParams(lp);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// Recycled views are reused as they are; only the image, its tag and its layout
				// params are reset below.
				view = instance.getLayoutInflater().inflate(
						R.layout.gallery_item, null);
			}
			
			ImageView imgView = (ImageView) view.findViewById(R.id.gallery_iv);
			String imageUrl = urlList.get(position) + "!150x180";
			// The URL tag lets the async callback find the cell that still shows this URL; if the
			// view was recycled for another URL, findViewWithTag does not return it and the late
			// image is not applied there.
			imgView.setTag(imageUrl);
			setParams(150, 180, imgView);

			Drawable drawable = imgLoader.loadDrawable(instance, imageUrl,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable drawable, String imageUrl) {
							ImageView iv = (ImageView)gridView.findViewWithTag(imageUrl);
							if (iv != null && drawable != null) {
								iv.setImageDrawable(drawable);
							}
						}
					});

			if (drawable != null) {
				imgView.setImageDrawable(drawable);
			} else {
				imgView.setImageResource(android.R.color.transparent);
			}
			return view;
		}
	}

	public void btnBack$Click(View view) {
		finish();
	}

	public void btnHome$Click(View view) {
		// The result code 9999 lets the calling activity tell a home press apart from a plain
		// back.
		setResult(9999);
		finish();
	}

	public void btnCallPhone$Click(View view) {
		// This covers both a detail load that has not finished yet and a business without a phone
		// number.
		if (bus == null || TextUtils.isEmpty(bus.getBusinessPhone())) {
			Toast.makeText(this, "电话号码为空！", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + bus.getBusinessPhone()));
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result 9993 comes from the Sina authorization screen; every other result is forwarded to
		// the QQ SDK so that its login listener can complete.
		if (resultCode == 9993) {
			Toast.makeText(this, "新浪微博授权成功！", Toast.LENGTH_SHORT).show();
		} else {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * @Description 开始授权
	 */
	public void startSinaOauth() {
		String sinaKey = "YOUR_SINA_APP_KEY";
		String callBackUrl = "http://203.0.113.10/api/app/sina/callback";
		if (TextUtils.isEmpty(sinaKey) || TextUtils.isEmpty(callBackUrl)) {
			Toast.makeText(this, "暂不能授权", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(ProductDetailAct.this, AccountAct.class);
			intent.putExtra("weibo", "sina");
			// Request code 9993 matches the Sina branch of onActivityResult.
			startActivityForResult(intent, 9993);
		}
	}
	
	public void startQqOauth() {
		if (TextUtils.isEmpty(QQ_APP_ID)) {
			Toast.makeText(this, "暂不能授权", Toast.LENGTH_SHORT).show();
		} else {
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					// The progress dialog shown here is dismissed later by the 10044 or 10043
					// branch at the end of the binding chain.
					dialog = ProgressDialog.show(instance, "", "正在绑定用户信息...", true, true);
					
					if (values != null) {
						try {
							// If either key is missing, the JSON exception leaves openId and token
							// at their previous values, and 11114 is still sent.
							openId = values.getString("openid");
							token = values.getString("access_token");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					handler.sendEmptyMessage(11114);
				}
			};
			// The permission scopes requested here include the user-info call made in the 11114
			// branch.
			mTencent.login(this, "get_simple_userinfo,add_share,add_t,add_pic_t", listener);
		}
	}
	
	/**
	 * @Description 绑定QQ账号
	 * */
	public void bindWeibo(String token, String account) {
		String url = "http://203.0.113.10/api/app/user/create_binding";
		// An empty code is sent when the user has not yet been stored as logged in.
		String code = preference.getString("code", "");
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("type", "qq"));
		nameValuePairs.add(new BasicNameValuePair("token", token));
		nameValuePairs.add(new BasicNameValuePair("account", account));
		nameValuePairs.add(new BasicNameValuePair("sync", "product#information"));
		nameValuePairs.add(new BasicNameValuePair("code", code));
		nameValuePairs.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));
		// Request id 10042 routes the reply to 10044, which stores the login, or to 10043, which
		// shows the failure toast.
		netWorkUtils.requestDoPost(url, 10042, nameValuePairs);
	}
	
	/**
	 * 分享到新浪微博、腾讯微博或QQ空间
	 * */
	public void shareWeibo(int position) {
		// Only positions 1 (sina), 2 (qq) and 6 (qzone) do anything; any other position is
		// ignored.
		if (position == 1) {
			// Without a stored login, the user is sent to authorization instead, and no share
			// request is made.
			boolean loging = Utils.checkLogin(preference);
			if (loging) {
				String code = preference.getString("code", "");
				type = "sina";
				String url = "http://203.0.113.10/api/app/product/share?app_id=YOUR_APP_ID&code=" + code
						+ "&type=" + type + "&product_id=" + productId;
				netWorkUtils.requestDoGet(url, 10108);
				dialog = ProgressDialog.show(this, "", "正在分享到新浪微博...", true, true);
			} else {
				startSinaOauth();
			}
		} else if (position == 2) {
			boolean loging = Utils.checkLogin(preference);
			if (loging) {
				String code = preference.getString("code", "");
				type = "qq";
				String url = "http://203.0.113.10/api/app/product/share?app_id=YOUR_APP_ID&code=" + code
						+ "&type=" + type + "&product_id=" + productId;
				netWorkUtils.requestDoGet(url, 10111);
				dialog = ProgressDialog.show(this, "", "正在分享到腾讯微博...", true, true);
			} else {
				// QQ Weibo and QQ Zone both authorize through the same QQ login flow.
				startQqOauth();
			}
		} else if (position == 6) {
			boolean loging = Utils.checkLogin(preference);
			if (loging) {
				String code = preference.getString("code", "");
				type = "qzone";
				String url = "http://203.0.113.10/api/app/product/share?app_id=YOUR_APP_ID&code=" + code
						+ "&type=" + type + "&product_id=" + productId;
				netWorkUtils.requestDoGet(url, 10114);
				dialog = ProgressDialog.show(this, "", "正在分享到QQ空间...", true, true);
			} else {
				startQqOauth();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Subclasses override doComplete to act on the login response; errors and cancellations do
	 * nothing, so no progress dialog is shown for them.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}
		
		protected void doComplete(JSONObject values) {}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}
	
	/**
	 * Every failure callback posts 10043, which dismisses the binding progress dialog and shows
	 * the failure toast; mScope and mNeedReAuth are only stored.
	 */
	private class BaseApiListener implements IRequestListener {
		private String mScope = "all";
		private Boolean mNeedReAuth = false;
		
		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		@Override
		public void onComplete(JSONObject response, Object state) {
			doComplete(response, state);
		}
		
		protected void doComplete(JSONObject response, Object state) {
			// A null response posts no message at all, so the binding progress dialog stays open.
			if (response != null) {
				try {
					// A missing "nickname" key is treated the same as a network failure and posts
					// 10043.
					String nickName = response.getString("nickname");
					Message msg = handler.obtainMessage(11115, nickName);
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(10043);
				}
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onNetworkUnavailableException(NetworkUnavailableException e, Object state) {
			handler.sendEmptyMessage(10043);
		}
	}
}
