/*
 * A screen for publishing a product: the user enters a name, price and introduction, picks a
 * parent and a child category from two spinners filled from the local database, and may attach a
 * photo from the gallery or the camera. Choosing a parent stores its id and posts a message to the
 * handler, which reloads the child list for that parent. Choosing a child stores the category id
 * that is sent with the form. Submitting checks the fields and posts them, plus the image path if
 * one was chosen, through the network helper. The helper reports back through the callback
 * methods, which forward to the handler; on success it clears the form and sets a result code for
 * the caller.
 */
package com.android.yi.snys.act.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.act.category.CategoryItem;
import com.android.yi.snys.db.BuyiDB;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.utils.JsonUtils;
import com.android.yi.snys.utils.NetWorkUtils;
import com.android.yi.snys.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发布产品
 */
public class PublishProductAct extends Activity implements OnDataCallBack {

	String TAG = "PublishProductAct";
	/**
	 * Set in onCreate; the inner adapters use it to reach the layout inflater, and the gallery
	 * branch uses it as the toast context.
	 */
	PublishProductAct instance;

	// Title部件
	Button submitBtn;
	Button exitBtn;
	TextView titleTv;

	EditText productNameEdit; // 产品名称
	EditText productPriceEdit; // 产品价格

	Spinner sortSpn1; // 产品分类1
	Spinner sortSpn2; // 产品分类2

	EditText productIntroduceEdit; // 产品介绍
	ImageView pictureIv; // 图片

	ArrayList<CategoryItem> parentList; // 分类的List
	ArrayList<CategoryItem> childList; // 分类的List
	SortAdapter padapter;
	ChildAdapter cadapter;

	BuyiDB database;
	NetWorkUtils netWorkUtils;
	SharedPreferences preference;

	String uploadFilePath; // 图片路径
	ProgressDialog dialog;

	/**
	 * Both ids are set only by the spinner listeners. categoryId is sent as product_cat_id and
	 * stays null until a child item is selected.
	 */
	String parentId; // 大分类的ID
	String categoryId; // 分类的ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishproduct);
		instance = this;
		// initMainViews must run first, because it creates the database and loads parentList,
		// which the adapters read. parentId is still null at this point, so the child list starts
		// empty until the first parent selection.
		initMainViews();
		initParentAdapter();
		initChildAdapter();
	}

	/**
	 * 初始化主部件
	 */
	public void initMainViews() {
		submitBtn = (Button) findViewById(R.id.title_submit_btn);
		exitBtn = (Button) findViewById(R.id.title_out_btn);
		titleTv = (TextView) findViewById(R.id.title_text_tv);
		productNameEdit = (EditText) findViewById(R.id.product_name);
		sortSpn1 = (Spinner) findViewById(R.id.product_category1);
		sortSpn2 = (Spinner) findViewById(R.id.product_category2);
		pictureIv = (ImageView) findViewById(R.id.product_picture);
		productPriceEdit = (EditText) findViewById(R.id.product_price);
		productIntroduceEdit = (EditText) findViewById(R.id.product_introduce);

		submitBtn.setVisibility(View.VISIBLE);
		exitBtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.publish_product);
		sortSpn1.setOnItemSelectedListener(itemSelectedListener);
		sortSpn2.setOnItemSelectedListener(childSelectedListener);

		database = new BuyiDB(this);
		// The activity is passed as both context and callback target, so upload results arrive in
		// onCallbackSuccessed and onCallbackFailed.
		netWorkUtils = new NetWorkUtils(this, this);
		preference = getSharedPreferences("preference", Context.MODE_PRIVATE);

		parentList = database.queryParentCategory();
	}

	/**
	 * 初始化父分类Spinner的Adapter
	 */
	public void initParentAdapter() {
		padapter = new SortAdapter();
		sortSpn1.setAdapter(padapter);
	}

	/**
	 * 初始化子分类Spinner的Adapter
	 */
	public void initChildAdapter() {
		// With no parent chosen yet, an empty list is used instead of querying with a null id. A
		// fresh ChildAdapter is set on every reload rather than notifying the old one.
		childList = parentId == null ? new ArrayList<CategoryItem>() : database.querySubCategory(parentId);
		cadapter = new ChildAdapter();
		sortSpn2.setAdapter(cadapter);
	}

	/**
	 * 清空内容
	 */
	public void clearContent() {
		productNameEdit.setText("");
		pictureIv.setImageBitmap(null);
		uploadFilePath = null;
		// Moving the parent spinner back to position 0 fires its listener only if the position
		// actually changes, which then reloads the child list.
		sortSpn1.setSelection(0);
		productPriceEdit.setText("");
		productIntroduceEdit.setText("");
	}

	/**
	 * 上传信息
	 */
	public void uploadInfos() {
		String title = productNameEdit.getText().toString().trim();
		String price = productPriceEdit.getText().toString().trim();
		String introduce = productIntroduceEdit.getText().toString().trim();

		// 检查数据的有效
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(PublishProductAct.this, "产品名称不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(introduce)) {
			Toast.makeText(PublishProductAct.this, "企业介绍不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			String url = "http://203.0.113.1/api/app/product/create";
			// Falls back to an empty string if no code has been stored in preferences.
			String code = preference.getString("code", "");
			ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
			postValues.add(new BasicNameValuePair("code", code));
			postValues.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));
			postValues.add(new BasicNameValuePair("product_name", title));
			postValues.add(new BasicNameValuePair("product_price", price));
			postValues.add(new BasicNameValuePair("product_cat_id",
					categoryId));
			postValues.add(new BasicNameValuePair("product_intro", introduce));
			// The dialog is kept in a field so the handler can dismiss it when the upload finishes
			// or fails.
			dialog = ProgressDialog.show(PublishProductAct.this, "",
					"正在发布产品...", true, true);
			// Without an image, the file arguments are null or empty. With one, the path is sent
			// under "product_pics" as jpg. Both calls use id 10075, which is the only id the
			// callbacks react to.
			if (TextUtils.isEmpty(uploadFilePath)) {
				netWorkUtils.upload(PublishProductAct.this, false, url, null, "",
						null, false, postValues, this, 10075);
			} else {
				netWorkUtils.upload(PublishProductAct.this, true, url,
						uploadFilePath, "product_pics", "jpg", false,
						postValues, this, 10075);
			}
		}
	}

	/**
	 * 提交信息
	 */
	public void btnSubmit$Click(View view) {
		// Behaves the same as btnPublish$Click: upload only when a network is available, otherwise
		// show a toast.
		if (Utils.isNetWrokAvaible(PublishProductAct.this)) {
			uploadInfos();
		} else {
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 退出事件
	 */
	public void btnOut$Click(View view) {
		finish();
	}

	/**
	 * 从相册选择图片
	 */
	public void btnRepeatUpload$Click(View view) {
		// Request code 1 marks a gallery pick in onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 1);
	}

	/**
	 * 拍照
	 */
	public void btnTakePicture$Click(View view) {
		if (Utils.checkSDState()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes into a fixed file on external storage, so each capture overwrites
			// the previous one. Request code 0 marks this case.
			File out = new File(Environment.getExternalStorageDirectory(),
					"camera.jpg");
			Uri uri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 0);
		} else {
			Toast.makeText(PublishProductAct.this, "SD卡未加载好", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 发布事件
	 */
	public void btnPublish$Click(View view) {
		if (Utils.isNetWrokAvaible(PublishProductAct.this)) {
			uploadInfos();
		} else {
			Toast.makeText(PublishProductAct.this, R.string.no_net,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		if (callBackId == 10075) {
			// The reply string travels in msg.obj, so the dialog and toasts are handled in
			// handleMessage rather than here.
			Message msg = handler.obtainMessage(10077,
					result);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		if (callBackId == 10075) {
			handler.sendEmptyMessage(10076);
		}
	}

	// 处理消息的Handler
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 10077 means the upload finished and carries the reply string; 10076
			// means it failed; 11117 asks for the child categories to be reloaded.
			int what = msg.what;
			if (what == 10077) { // 上传完成
				dialog.dismiss();
				String result = (String) msg.obj;
				// checkError returning true means the reply reports an error, so the form is kept
				// for another try.
				if (JsonUtils.checkError(result)) {
					Toast.makeText(PublishProductAct.this, "发布信息失败",
							Toast.LENGTH_SHORT).show();
				} else {
					clearContent();
					// The activity stays open with a cleared form; result code 9988 lets the
					// launching screen tell that a product was published.
					setResult(9988);
					Toast.makeText(PublishProductAct.this, "发布信息成功",
							Toast.LENGTH_SHORT).show();
				}
			} else if (what == 10076) { // 上传失败
				dialog.dismiss();
				Toast.makeText(PublishProductAct.this, "发布信息失败",
						Toast.LENGTH_SHORT).show();
			} else if (what == 11117) { // 刷新子分类
				initChildAdapter();
			}
		}
	};

	/**
	 * 父类ITEM监听器
	 */
	OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Falls back to the first parent item when nothing is selected.
			CategoryItem item = (CategoryItem) parent.getItemAtPosition(0);
			parentId = item.getCatId();
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			CategoryItem item = (CategoryItem) parent.getSelectedItem();
			parentId = item.getCatId();
			// The child reload is posted to the handler rather than run inside the selection
			// callback.
			handler.sendEmptyMessage(11117);
		}
	};

	/**
	 * 子类ITEM监听器
	 */
	OnItemSelectedListener childSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			CategoryItem item = (CategoryItem) parent.getItemAtPosition(0);
			categoryId = item == null ? null : item.getCatId();
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			CategoryItem item = (CategoryItem) parent.getSelectedItem();
			// Also fires when the child spinner gets a new adapter after a parent change, so
			// categoryId follows the newly loaded first child.
			categoryId = item.getCatId();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled picks or captures are ignored and leave the previous image and path in place.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) { // 从相册中添加图片
				if (data == null) {
					return;
				}
				Uri uri = data.getData();
				ContentResolver contentResolver = getContentResolver();
				if (uri == null) {
					return;
				} else {
					// The previous path is saved so that rejecting a gif can restore the earlier
					// choice.
					String lastPath = uploadFilePath;
					try {
						// A file uri is stored as the whole uri string, including its scheme. A
						// content uri is resolved to the DATA column of the first row of the
						// query.
						if (uri.toString().startsWith("file://")) {
							uploadFilePath = uri.toString();
						} else {
							Cursor cursor = contentResolver.query(
									uri, null, null, null, null);
							if (cursor != null) {
								cursor.moveToFirst();
								uploadFilePath = cursor.getString(cursor
										.getColumnIndex(MediaStore.Images.Media.DATA));
								cursor.close();
							}
						}
						// 排除gif 图片
						if (!TextUtils.isEmpty(uploadFilePath)
								&& uploadFilePath.endsWith(".gif")) {
							Toast.makeText(instance, "暂不支持gif图片，请关注版本升级",
									Toast.LENGTH_SHORT).show();
							uploadFilePath = lastPath;
							return;
						}
						// The preview is decoded from the uri stream at full size, separately from
						// the path used for upload.
						InputStream is = contentResolver
								.openInputStream(uri);
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						is.close();
						if (bitmap != null) {
							pictureIv.setImageBitmap(bitmap);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (requestCode == 0) { // 拍照操作
				File out = new File(Environment.getExternalStorageDirectory(),
						"camera.jpg");
				if (!out.exists())
					return;
				// The camera path is stored as is, while the preview is decoded from the
				// compressed bytes returned by Utils.getCompressImage.
				uploadFilePath = out.getPath();
				byte[] bitmapByte = Utils.getCompressImage(uploadFilePath);
				InputStream input = new ByteArrayInputStream(bitmapByte);
				Bitmap bitmap = BitmapFactory.decodeStream(input);
				if (bitmap != null) {
					pictureIv.setImageBitmap(bitmap);
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 父类Spinner的适配器
	 */
	class SortAdapter extends BaseAdapter {

		/**
		 * Shows each parent category's name in spinner_item and reads parentList directly.
		 * getItemId is always 0, so selections are resolved by position and item.
		 */
		@Override
		public int getCount() {
			return parentList.isEmpty() ? 0 : parentList.size();
		}

		@Override
		public Object getItem(int position) {
			return parentList.isEmpty() ? 0 : parentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Reuses the recycled row when the spinner supplies one and inflates a new row only
			// otherwise.
			if (convertView == null) {
				view = instance.getLayoutInflater().inflate(
						R.layout.spinner_item, null);
			} else {
				view = convertView;
			}
			TextView textview = (TextView) view.findViewById(R.id.spinnerTv);
			CategoryItem item = parentList.get(position);
			textview.setText(item.getCatName());
			return view;
		}
	}

	/**
	 * 子类Spinner的适配器 根据父类的ID加载数据
	 */
	class ChildAdapter extends BaseAdapter {

		/**
		 * Works like SortAdapter but over childList, which is replaced on each parent change.
		 * getItem returns null when the list is empty, and the child onNothingSelected handles
		 * that case.
		 */
		@Override
		public int getCount() {
			return childList.isEmpty() ? 0 : childList.size();
		}

		@Override
		public Object getItem(int position) {
			return childList.isEmpty() ? null : childList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = instance.getLayoutInflater().inflate(
						R.layout.spinner_item, null);
			} else {
				view = convertView;
			}
			TextView textview = (TextView) view.findViewById(R.id.spinnerTv);
			CategoryItem item = childList.get(position);
			textview.setText(item.getCatName());
			return view;
		}
	}
}
