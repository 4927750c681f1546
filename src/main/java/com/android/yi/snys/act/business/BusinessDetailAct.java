/*
 * Shows one business's detail screen and lets the user switch the content area between its
 * introduction, a paged product list and a paged information list through a slide-in left menu.
 * Each server request goes through NetWorkUtils with a request id. The OnDataCallBack methods turn
 * each id into a message code for the handler, so parsing and view updates run on the thread that
 * created the activity. The fields page, isProduct and isLoadMoreing link the menu, the load-more
 * listener and the callbacks: the menu resets them, onLoad advances page, and the callbacks clear
 * the flag or step page back. Follow and unfollow, sharing, and QQ login followed by account
 * binding use the same request-id-to-message path.
 */
package com.android.yi.snys.act.business;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.act.AccountAct;
import com.android.yi.snys.act.BaseAct;
import com.android.yi.snys.act.ListViewEx;
import com.android.yi.snys.act.LoginAct;
import com.android.yi.snys.act.category.CategoryItem;
import com.android.yi.snys.act.product.ProductAdapter;
import com.android.yi.snys.act.product.ProductDetailAct;
import com.android.yi.snys.act.product.ProductItem;
import com.android.yi.snys.act.zixun.ZiXunAdapter;
import com.android.yi.snys.act.zixun.ZiXunDetailAct;
import com.android.yi.snys.act.zixun.ZiXunItem;
import com.android.yi.snys.adapter.LeftListAdapter;
import com.android.yi.snys.db.BuyiDB;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.utils.AnimationTools;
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

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessDetailAct extends BaseAct implements OnDataCallBack {

	String TAG = "BudinessDetailAct";

	ListView leftView;
	LinearLayout contentLayout;

	TextView introduceTv;
	Button categoryBtn, homeBtn;
	LinearLayout callPhoneBtn, attentionBtn;
	TextView titleTv, companyTv, linkmanTv, phoneTv, attentionTv;
	ImageView thumbailIv;

	/**
	 * Business id taken from the launching Intent's "bId" extra and sent as business_id in the
	 * detail, list and share requests.
	 */
	String bId;

	NetWorkUtils netWorkUtils;
	/**
	 * Reference to this activity, set in onCreate and used as the Context inside the anonymous
	 * listeners and the handler.
	 */
	BusinessDetailAct instance;
	/**
	 * A single progress dialog that each new request replaces; handler branches dismiss whichever
	 * one is current, except the load-more branches, which never show one.
	 */
	ProgressDialog dialog;
	ArrayList<ZiXunItem> informationList;
	BusinessItem businessItem;
	ListViewEx listView;
	ProductAdapter adapter;
	ZiXunAdapter ziXunAdapter;

	/**
	 * One-based page of the list being shown. It is reset to 1 when a list is picked from the
	 * menu, raised by onLoad before the request and lowered again when a load-more request fails.
	 */
	int page = 1;
	int screenWidth;
	/**
	 * Chooses which list the row taps and load-more act on: row 0 of the menu sets it to true and
	 * row 1 sets it to false.
	 */
	boolean isProduct = false;
	/**
	 * Stops onLoad from starting overlapping requests. It is set when a load-more starts and
	 * cleared by the 10090/10087 callbacks. It is set again when a later page comes back empty, so
	 * scrolling stops requesting until the menu resets it.
	 */
	boolean isLoadMoreing = false;
	ArrayList<ProductItem> productList;
	BuyiDB database;
	LinearLayout shareBtn;

	ListenerEx listenerEx;

	/**
	 * Receives codes from onCallbackSuccessed/onCallbackFailed, from the share picker and from the
	 * QQ listeners, and runs the matching UI work; success branches carry the raw response string
	 * in msg.obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == 10030) {// 商家详情获取成功
				dialog.dismiss();
				String result = (String) msg.obj;
				boolean check = JsonUtils.checkInvalid(result);
				// When checkInvalid reports the result as invalid, the user is sent to LoginAct
				// with request code 9990 instead of filling the detail.
				if (!check) {
					businessItem = JsonUtils.parseBusinessDetail(result);
					initData();
				} else {
					Intent intent = new Intent(instance, LoginAct.class);
					intent.putExtra("type", "businessDetail");
					startActivityForResult(intent, 9990);
					Toast.makeText(instance, "授权已过期，请重新授权！",
							Toast.LENGTH_SHORT).show();

				}
			} else if (what == 10031) {
				dialog.dismiss();
				Toast.makeText(instance, "获取商家详情失败", Toast.LENGTH_SHORT)
						.show();
			} else if (what == 10018) {// 产品列表获取成功
				dialog.dismiss();
				titleTv.setText(R.string.bus_product_list);
				String result = (String) msg.obj;
				ArrayList<ProductItem> tempList = JsonUtils
						.parseProductList(result);
				if (tempList == null || tempList.isEmpty()) {
					// An empty page after the first means the end of the list: the flag stays set
					// so onLoad sends nothing more, and the footer is hidden. For example, an
					// empty page 3 leaves page at 3 and blocks further loads.
					if (page != 1) {
						isLoadMoreing = true;
						listView.getFootView().setVisibility(View.GONE);
						Toast.makeText(instance, "暂无更多产品",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(instance, "暂无产品数据",
								Toast.LENGTH_SHORT).show();
					}
					return;
				}
				// Page 1 replaces the old rows, so picking Products again from the menu does not
				// duplicate them.
				if (page == 1)
					productList.clear();
				productList.addAll(tempList);
				if (productList != null && !productList.isEmpty()) {
					introduceTv.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// A new adapter is built for page 1 or when none exists, because listView may
					// still hold the ZiXun adapter; later pages only push the grown list into the
					// current adapter.
					if (adapter == null || page == 1) {
						adapter = new ProductAdapter(instance, productList,
								listView);
						listView.setAdapter(adapter);
						listView.setSelection(0);
					} else {
						adapter.updateData(productList);
					}
				}
			} else if (what == 10019) {
				dialog.dismiss();
				Toast.makeText(instance, "获取产品列表失败", Toast.LENGTH_SHORT)
						.show();
			} else if (what == 10062) {// 加关注返回
				dialog.dismiss();
				String result = (String) msg.obj;
				boolean check = "true".equals(result);
				if (check) {
					businessItem.setFollow("true");
					attentionTv.setText(R.string.cancelAttention);
				} else {
					boolean checkInvalid = JsonUtils.checkInvalid(result);
					if (checkInvalid) {
						Intent intent = new Intent(instance, LoginAct.class);
						intent.putExtra("type", "businessDetail");
						startActivityForResult(intent, 9990);
						Toast.makeText(instance, "授权已过期，请重新授权！",
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(instance, "关注失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else if (what == 10061) {
				dialog.dismiss();
				Toast.makeText(instance, "关注失败", Toast.LENGTH_SHORT).show();
			} else if (what == 10069) {
				dialog.dismiss();
				Toast.makeText(instance, "取消关注失败", Toast.LENGTH_SHORT).show();
			} else if (what == 10071) {// 取消关注返回
				dialog.dismiss();
				String result = (String) msg.obj;
				boolean check = "true".equals(result);
				if (check) {
					businessItem.setFollow("false");
					attentionTv.setText(R.string.attention);
				} else {
					Toast.makeText(instance, "取消关注失败", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (what == 10001) {// 资讯列表获取成功
				dialog.dismiss();
				titleTv.setText(R.string.bus_infomation_list);
				String result = (String) msg.obj;
				ArrayList<ZiXunItem> tempList = JsonUtils
						.parseInfoMationList(result);
				if (tempList == null || tempList.isEmpty()) {
					if (page != 1) {
						isLoadMoreing = true;
						listView.getFootView().setVisibility(View.GONE);
						Toast.makeText(instance, "暂无更多资讯",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(instance, "暂无资讯数据",
								Toast.LENGTH_SHORT).show();
					}
					return;
				}

				if (page == 1)
					informationList.clear();
				informationList.addAll(tempList);
				if (informationList != null && !informationList.isEmpty()) {
					introduceTv.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					if (ziXunAdapter == null || page == 1) {
						ziXunAdapter = new ZiXunAdapter(instance,
								informationList, listView);
						listView.setAdapter(ziXunAdapter);
						listView.setSelection(0);
					} else {
						ziXunAdapter.updateData(informationList);
					}
				}
			} else if (what == 10002) {
				dialog.dismiss();
				Toast.makeText(instance, "获取资讯列表失败", Toast.LENGTH_SHORT)
						.show();
			} else if (what == 10091) {
				listView.getFootView().setVisibility(View.GONE);
				Toast.makeText(instance, "获取更多产品失败", Toast.LENGTH_SHORT).show();
			} else if (what == 10088) {
				listView.getFootView().setVisibility(View.GONE);
				Toast.makeText(instance, "获取更多资讯失败", Toast.LENGTH_SHORT).show();
			} else if (what == 11118) {// 选择了分享方式
				// msg.obj holds the share method chosen in the picker created by listenerEx;
				// shareWeibo acts only on 1, 2 and 6.
				int posit = (Integer) msg.obj;
				shareWeibo(posit);
			} else if (what == 10044) {// 绑定成功
				dialog.dismiss();
				String result = (String) msg.obj;
				String code = JsonUtils.parseRegistResult(result);
				// Binding success stores the login flag and the code parsed from the response;
				// later requests read this code from preference.
				preference.edit().putBoolean("login", true).putString("code", code).commit();
			} else if (what == 10043) {
				dialog.dismiss();
				Toast.makeText(instance, "绑定QQ失败", Toast.LENGTH_SHORT).show();
			} else if (what == 10110) {// 分享返回
				dialog.dismiss();
				String res = (String) msg.obj;
				if ("true".equals(res)) {
					Toast.makeText(instance, "分享成功！", Toast.LENGTH_SHORT).show();
				} else if (JsonUtils.checkInvalid(res)) {
					if ("sina".equals(type)) {
						Toast.makeText(instance, "新浪微博Token失效，请重新授权",
								Toast.LENGTH_SHORT).show();
						startSinaOauth();
					} else if ("qq".equals(type)) {
						Toast.makeText(instance, "QQ Token失效，请重新授权", Toast.LENGTH_SHORT)
								.show();
						startQqOauth();
					} else if ("qzone".equals(type)) {
						Toast.makeText(instance, "QQ Token失效，请重新授权", Toast.LENGTH_SHORT)
								.show();
						startQqOauth();
					}
				} else {
					Toast.makeText(instance, "分享失败！", Toast.LENGTH_SHORT).show();
				}
			} else if (what == 10109) {
				dialog.dismiss();
				Toast.makeText(instance, "分享失败！", Toast.LENGTH_SHORT).show();
			} else if (what == 11114) {// QQ 授权完成，获取用户信息

				// Second step of QQ login: once doComplete has stored openId and token, the user
				// info is requested, and BaseApiListener posts 11115 with the nickname or 10043 on
				// failure.
				mTencent.requestAsync("user/get_simple_userinfo", null,
						"GET", new BaseApiListener(
								"get_simple_userinfo", false), null);
			}else if (what == 11115) {// 拿到昵称后绑定
				String nickName = (String) msg.obj;
				// The token sent for binding is the access token and open id joined by '#'; for
				// example, token "abc" and openId "123" give "abc#123".
				bindWeibo(token + "#" + openId,
						nickName);
			}

		}
	};
	
	/**
	 * Filled by the QQ login listener before 11114 is posted, and read when 11115 binds the
	 * account.
	 */
	String openId,token;

	

	/**
	 * Opens the detail of the tapped row. Which list is indexed by position depends on isProduct,
	 * and the tap is ignored for an empty list, a null item or an empty id.
	 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			if (isProduct) {
				if (productList == null || productList.isEmpty())
					return;
				ProductItem item = productList.get(position);
				if (item == null)
					return;
				String pId = item.getProductId();
				if (TextUtils.isEmpty(pId))
					return;
				Intent intent = new Intent(instance, ProductDetailAct.class);
				intent.putExtra("pId", pId);
				startActivityForResult(intent, 111);
			} else {
				if (informationList == null || informationList.isEmpty())
					return;
				ZiXunItem item = informationList.get(position);
				if (item == null)
					return;
				String infoId = item.getZiXunId();
				if (TextUtils.isEmpty(infoId))
					return;
				Intent intent = new Intent(instance, ZiXunDetailAct.class);
				intent.putExtra("infoId", infoId);
				startActivityForResult(intent, 111);
			}
		}
	};

	/**
	 * Ignores taps while AnimationTools.left_isShow is false. Rows 0 and 1 reset paging and
	 * request page 1 of their list; row 2 shows the introduction without a request. After any row
	 * the menu is slid closed.
	 */
	AdapterView.OnItemClickListener leftListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			if (!AnimationTools.left_isShow)
				return;
			if (position == 0) {
				page = 1;
				isProduct = true;
				isLoadMoreing = false;
				dialog = ProgressDialog.show(instance, "", "正在获取产品列表...",
						true, true);
				requestProductData();
			} else if (position == 1) {
				page = 1;
				isProduct = false;
				isLoadMoreing = false;
				dialog = ProgressDialog.show(instance, "", "正在获取资讯列表...",
						true, true);
				requestZixunData();
			} else if (position == 2) {
				titleTv.setText(R.string.business_detail);
				introduceTv.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			if (AnimationTools.left_isShow)
				AnimationTools.hideAnimation(screenWidth, contentLayout);
		}
	};

	/**
	 * Runs when the list asks for more rows. page is raised before the request because the URL
	 * builders read it; for example, page 1 leads to a request for page 2.
	 */
	ListViewEx.OnLoadListener loadListener = new ListViewEx.OnLoadListener() {
		@Override
		public void onLoad() {
			if (!Utils.isNetWrokAvaible(instance)) {
				Toast.makeText(instance, R.string.no_net, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (!isLoadMoreing) {
				isLoadMoreing = true;
				page++;
				if (isProduct) {
					loadMoreProductData();
				} else {
					loadMoreZixunData();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The screen width is measured before anything else because the menu animations take it.
		// initObject must run before requestMainDatas, which needs netWorkUtils and bId.
		super.onCreate(savedInstanceState);
		WindowManager wm = this.getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		this.setContentView(R.layout.activity_business_detail);
		this.instance = this;
		initObject();
		initMainViews();
		if (Utils.isNetWrokAvaible(this)) {
			requestMainDatas();
		} else {
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}
		// The menu rows are fixed, so they are built even when there is no network.
		requestLeftDatas();
	}

	public void initMainViews() {
		callPhoneBtn = (LinearLayout) findViewById(R.id.bdetail_callPhone);
		categoryBtn = (Button) findViewById(R.id.title_category_btn);
		attentionBtn = (LinearLayout) findViewById(R.id.bdetail_attention);
		shareBtn = (LinearLayout) findViewById(R.id.business_share);
		homeBtn = (Button) findViewById(R.id.title_home_btn);
		titleTv = (TextView) findViewById(R.id.title_text_tv);
		companyTv = (TextView) findViewById(R.id.bdetail_company);
		linkmanTv = (TextView) findViewById(R.id.bdetail_linkman);
		phoneTv = (TextView) findViewById(R.id.bdetail_phone);
		introduceTv = (TextView) findViewById(R.id.bdetail_introduce);
		attentionTv = (TextView) findViewById(R.id.business_detail_attention);
		thumbailIv = (ImageView) findViewById(R.id.bdetail_thumbail);
		listView = (ListViewEx) findViewById(R.id.bdetail_listview);
		leftView = (ListView) findViewById(R.id.left_bdetail_category_list);
		contentLayout = (LinearLayout) findViewById(R.id.bdetail_content_layout);
		categoryBtn.setVisibility(View.VISIBLE);
		homeBtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.business_detail);
		listView.setOnItemClickListener(itemListener);
		leftView.setOnItemClickListener(leftListener);
		listView.setonLoadListener(loadListener);
		database = new BuyiDB(this);
		listenerEx = new ListenerEx(this);
		shareBtn.setOnClickListener(listenerEx.createListener(handler));
	}

	/**
	 * Creates both lists and the NetWorkUtils that reports back to this activity, and reads bId
	 * from the Intent.
	 */
	public void initObject() {
		informationList = new ArrayList<ZiXunItem>();
		productList = new ArrayList<ProductItem>();
		netWorkUtils = new NetWorkUtils(this, this);
		bId = getIntent().getStringExtra("bId");
	}

	/**
	 * Builds the three fixed menu rows; their order must match positions 0, 1 and 2 in
	 * leftListener.
	 */
	public void requestLeftDatas() {
		ArrayList<CategoryItem> list = new ArrayList<CategoryItem>();
		CategoryItem item1 = new CategoryItem();
		item1.setCatName("产品");
		CategoryItem item2 = new CategoryItem();
		item2.setCatName("资讯");
		CategoryItem item3 = new CategoryItem();
		item3.setCatName("企业介绍");
		list.add(item1);
		list.add(item2);
		list.add(item3);
		leftView.setAdapter(new LeftListAdapter(this, list));
	}

	/**
	 * The stored code is appended only when present, so users who are not logged in still get the
	 * detail; responses arrive as id 10029.
	 */
	public void requestMainDatas() {
		dialog = ProgressDialog
				.show(this, "", "正在加载商家详情信息...", true, true);
		String url = null;
		String code = preference.getString("code", "");
		if (!TextUtils.isEmpty(code)) {
			url = "http://203.0.113.1/api/app/business/detail?business_id=" + bId
					+ "&code=" + code + "&app_id=1671";
		} else {
			url = "http://203.0.113.1/api/app/business/detail?business_id=" + bId
					+ "&app_id=1671";
		}
		netWorkUtils.requestDoGet(url, 10029);
	}

	/**
	 * Same URL as loadMoreProductData. Only the id differs, 10017 here and 10090 there, so the
	 * callbacks know whether to clear isLoadMoreing and step page back.
	 */
	public void requestProductData() {
		String url = "http://203.0.113.1/api/app/product/public_list?app_id=1671"
				+ "&business_id=" + bId + "&page=" + page;
		netWorkUtils.requestDoGet(url, 10017);
	}

	public void loadMoreProductData() {
		String url = "http://203.0.113.1/api/app/product/public_list?app_id=1671"
				+ "&business_id=" + bId + "&page=" + page;
		netWorkUtils.requestDoGet(url, 10090);
	}

	/**
	 * Same URL as loadMoreZixunData; the ids 10000 and 10087 tell a first-page load apart from a
	 * load-more.
	 */
	public void requestZixunData() {
		String url = "http://203.0.113.1/api/app/information/public_list?app_id=1671"
				+ "&business_id=" + bId + "&page=" + page;
		netWorkUtils.requestDoGet(url, 10000);
	}

	public void loadMoreZixunData() {
		String url = "http://203.0.113.1/api/app/information/public_list?app_id=1671"
				+ "&business_id=" + bId + "&page=" + page;
		netWorkUtils.requestDoGet(url, 10087);
	}

	/**
	 * Width is fixed at 80dp and height is scaled by h/w. For example, w=100 and h=100 give an
	 * 80dp square, while w=200 and h=100 give 80dp by 40dp. Callers pass a nonzero w.
	 */
	public void setParams(int w, int h, ImageView imgView) {
		int picW = Utils.dip2px(instance, 80);
		float proportion = (float) h / w;
		float picH = picW * proportion;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(picW,
				(int) picH);
		lp.gravity = Gravity.CENTER;
		imgView.setLayoutParams(lp);
	}

	/**
	 * Fills the header from businessItem, shows the introduction and hides the list; the call
	 * button is disabled when no phone is given.
	 */
	public void initData() {
		if (businessItem != null) {
			if (!TextUtils.isEmpty(businessItem.getBusinessName())) {
				companyTv.setText(businessItem.getBusinessName().trim());
			}
			linkmanTv.setText("联系人：" + businessItem.getBusinessContact());
			if (TextUtils.isEmpty(businessItem.getBusinessPhone())) {
				callPhoneBtn.setEnabled(false);
			}
			phoneTv.setText("电    话：" + businessItem.getBusinessPhone());
			introduceTv.setText(businessItem.getBusinessIntro());
			introduceTv.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);

			if ("true".equals(businessItem.getFollow())) {
				attentionTv.setText(R.string.cancelAttention);
			} else {
				attentionTv.setText(R.string.attention);
			}
			String logoUrl = businessItem.getBusinessLogo();
			if (!TextUtils.isEmpty(logoUrl)) {
				logoUrl += "!120x120";
				setParams(100, 100, thumbailIv);
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
				// The returned drawable, if any, is shown at once. Otherwise the default photo is
				// set, and the callback replaces it if it later delivers a non-null drawable.
				Drawable drawable = asyncImageLoader.loadDrawable(this, logoUrl,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable drawable,
									String imageUrl) {
								if (drawable != null) {
									thumbailIv.setImageDrawable(drawable);
								}
							}
						});
				if (drawable != null) {
					thumbailIv.setImageDrawable(drawable);
				} else {
					thumbailIv.setImageResource(R.drawable.photo_default);
				}
			} else {
				thumbailIv.setImageResource(R.drawable.photo_default);
			}
		}
	}

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		if (callBackId == 10029) {// 获取商家详情
			Message msg = handler.obtainMessage(10030, result);
			handler.sendMessage(msg);
		} else if (callBackId == 10017) {// 获取商家产品列表
			Message msg = handler.obtainMessage(10018, result);
			handler.sendMessage(msg);
		} else if (callBackId == 10066) {// 加关注
			Message msg = handler.obtainMessage(10062, result);
			handler.sendMessage(msg);
		} else if (callBackId == 10069) {// 取消关注
			Message msg = handler.obtainMessage(10071, result);
			handler.sendMessage(msg);
		} else if (callBackId == 10000) {// 获取资讯
			Message msg = handler.obtainMessage(10001, result);
			handler.sendMessage(msg);
		} else if (callBackId == 10090) {
			isLoadMoreing = false;
			Message msg = handler.obtainMessage(10018, result);
			handler.sendMessage(msg);
		} else if (callBackId == 10087) {
			isLoadMoreing = false;
			Message msg = handler.obtainMessage(10001, result);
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
		} else if (callBackId == 10042) {// 绑定
			Message msg = handler.obtainMessage(10044, result);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		if (callBackId == 10029) {// 获取商家详情
			handler.sendEmptyMessage(10031);
		} else if (callBackId == 10017) {// 获取商家产品列表
			handler.sendEmptyMessage(10019);
		} else if (callBackId == 10066) {// 加关注
			handler.sendEmptyMessage(10061);
		} else if (callBackId == 10069) {// 取消关注
			handler.sendEmptyMessage(10069);
		} else if (callBackId == 10000) {// 获取商家资讯
			handler.sendEmptyMessage(10002);
		} else if (callBackId == 10090) {
			isLoadMoreing = false;
			page--;
			handler.sendEmptyMessage(10091);
		} else if (callBackId == 10087) {
			isLoadMoreing = false;
			page--;
			handler.sendEmptyMessage(10088);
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

	public void btnCategory$Click(View view) {
		// Starts the left-menu animation on contentLayout, using the width measured in onCreate.
		AnimationTools.startAnimation(screenWidth, contentLayout);
	}

	public void btnHome$Click(View view) {
		// left_isShow is a static flag on AnimationTools, so it is cleared before leaving with
		// result 9999.
		if (AnimationTools.left_isShow)
			AnimationTools.left_isShow = false;
		setResult(9999);
		this.finish();
	}

	/**
	 * Needs network and a loaded businessItem. The current follow state picks cancel_friend (id
	 * 10069) or friend (id 10066); a user who is not logged in is sent to LoginAct instead.
	 */
	public void btnAttention$Click(View view) {
		if (!Utils.isNetWrokAvaible(this)) {
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
			return;
		}
		if (businessItem == null)
			return;
		boolean login = Utils.checkLogin(preference);
		if (login) {
			dialog = ProgressDialog.show(this, "", "正在加载...", true, true);

			String code = preference.getString("code", "");
			String url = null;
			if ("true".equals(businessItem.getFollow())) {
				url = "http://203.0.113.1/api/app/business/cancel_friend?app_id=1671"
						+ "&code=" + code + "&business_id="
						+ businessItem.getBusinessId();
				netWorkUtils.requestDoGet(url, 10069);
			} else {
				url = "http://203.0.113.1/api/app/business/friend?app_id=1671"
						+ "&code=" + code + "&business_id="
						+ businessItem.getBusinessId();
				netWorkUtils.requestDoGet(url, 10066);
			}
		} else {
			Intent intent = new Intent(this, LoginAct.class);
			intent.putExtra("type", "businessDetail");
			startActivityForResult(intent, 9990);
		}
	}

	public void btnCallPhone$Click(View view) {
		if (businessItem == null)
			return;
		// Dials directly with ACTION_CALL, using the phone number from the loaded detail.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ businessItem.getBusinessPhone()));
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 9993 is reported as Sina Weibo authorization success. Every other result except
		// 9990 is passed to mTencent, which the QQ login started in startQqOauth needs in order to
		// finish.
		if (resultCode == 9993) {
			Toast.makeText(this, "新浪微博授权成功！", Toast.LENGTH_SHORT).show();
		} else if (resultCode != 9990) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Opens AccountAct with weibo=sina under request code 9993 when the key and redirect URL are
	 * both non-empty; otherwise only a toast is shown.
	 */
	public void startSinaOauth() {
		String KEY = "YOUR_SINA_APP_KEY";
		String REDIRECT_URL = "http://203.0.113.1/api/app/sina/callback";
		if (TextUtils.isEmpty(KEY) || TextUtils.isEmpty(REDIRECT_URL)) {
			Toast.makeText(this, "暂不能授权", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, AccountAct.class);
			intent.putExtra("weibo", "sina");
			startActivityForResult(intent, 9993);
		}
	}

	/**
	 * Starts QQ login with the listed scopes. On completion the listener shows a dialog, stores
	 * openid and access_token and posts 11114, which leads through the user-info request to
	 * bindWeibo.
	 */
	public void startQqOauth() {
		if (TextUtils.isEmpty(QQ_APP_ID)) {
			Toast.makeText(this, "暂不能授权", Toast.LENGTH_SHORT).show();
		} else {
			IUiListener l = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					dialog = ProgressDialog.show(instance, "", "正在绑定用户信息...",
							true, true);
					// If values is null or a key is missing, openId and token keep their earlier
					// values, and the chain still continues to 11114.
					if (values != null) {
						try {
							openId = values.getString("openid");
							token = values.getString("access_token");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					handler.sendEmptyMessage(11114);
				}
			};
			mTencent.login(this,
					"get_simple_userinfo,add_share,add_t,add_pic_t", l);
		}
	}

	/**
	 * Posts the QQ binding with the combined token, the nickname as account and the stored code;
	 * responses come back as id 10042.
	 */
	public void bindWeibo(String token, String account) {
		String url = "http://203.0.113.1/api/app/user/create_binding";
		String code = preference.getString("code", "");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "qq"));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("account", account));
		params.add(new BasicNameValuePair("sync", "product#information"));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("app_id", "1671"));
		netWorkUtils.requestDoPost(url, 10042, params);
	}

	/**
	 * Set by shareWeibo before each share request so that the 10110 branch knows which
	 * authorization to restart.
	 */
	String type;

	/**
	 * Methods 1, 2 and 6 share to Sina Weibo, Tencent Weibo and QQ Zone with ids 10108, 10111 and
	 * 10114; any other value does nothing. Users who are not logged in get the Sina or QQ
	 * authorization instead of a share.
	 */
	public void shareWeibo(int method) {

		if (method == 1) {// 分享到新浪微博
			boolean loging = Utils.checkLogin(preference);
			if (loging) {
				String code = preference.getString("code", "");
				type = "sina";
				String url = "http://203.0.113.1/api/app/business/share?app_id=1671"
						+ "&code=" + code + "&type=" + type
						+ "&business_id=" + bId;
				netWorkUtils.requestDoGet(url, 10108);
				dialog = ProgressDialog.show(this, "", "正在分享到新浪微博...", true,
						true);
			} else {
				startSinaOauth();
			}
		} else if (method == 2) {// 分享到腾讯微博
			boolean loging = Utils.checkLogin(preference);
			if (loging) {
				String code = preference.getString("code", "");
				type = "qq";
				String url = "http://203.0.113.1/api/app/business/share?app_id=1671"
						+ "&code=" + code + "&type=" + type
						+ "&business_id=" + bId;
				netWorkUtils.requestDoGet(url, 10111);
				dialog = ProgressDialog.show(this, "", "正在分享到腾讯微博...", true,
						true);
			} else {
				startQqOauth();
			}
		} else if (method == 6) {// 分享到QQ空间
			boolean loging = Utils.checkLogin(preference);
			if (loging) {
				String code = preference.getString("code", "");
				type = "qzone";
				String url = "http://203.0.113.1/api/app/business/share?app_id=1671"
						+ "&code=" + code + "&type=" + type
						+ "&business_id=" + bId;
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
	 * QQ 登录回调的基础监听器，子类覆盖 doComplete 处理结果
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			// Forwards to doComplete so subclasses override only that method; errors and cancels
			// do nothing, so no dialog is shown for them.
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * Handles the get_simple_userinfo response: the nickname goes on as 11115, and every failure
	 * callback posts 10043, which dismisses the dialog and shows the binding failure.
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

		/**
		 * A response without "nickname" throws JSONException and is reported as a binding failure.
		 */
		protected void doComplete(JSONObject response, Object state) {
			if (response != null) {
				String nickName = null;
				try {
					nickName = response.getString("nickname");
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
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {
			handler.sendEmptyMessage(10043);
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {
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
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) {
			handler.sendEmptyMessage(10043);
		}

	}

}
