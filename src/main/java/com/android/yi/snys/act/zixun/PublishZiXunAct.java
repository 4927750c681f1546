/*
 * Lets the user publish a news item: a title, a category from a spinner, an introduction and an
 * optional picture taken by the camera or picked from the gallery. onCreate binds the views and
 * then asks the server for the category list. NetWorkUtils reports each request through the
 * OnDataCallBack methods, which only re-post the result as a Handler message. The handler closes
 * the progress dialog, fills the spinner or ends the screen. The chosen category id and the
 * picture path are kept in fields and read only when uploadInfos builds the POST.
 */
package com.android.yi.snys.act.zixun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.act.category.CategoryItem;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.utils.JsonUtils;
import com.android.yi.snys.utils.NetWorkUtils;
import com.android.yi.snys.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PublishZiXunAct extends Activity implements OnDataCallBack {
	String TAG = "PublishZiXunAct";
	Spinner sortSpn;
	EditText titleEdit, introduceEdit;
	ImageView pictureIv;
	Button submitBtn, exitBtn;
	TextView titleTv;
	PublishZiXunAct instance;
	NetWorkUtils netWorkUtils;
	ArrayList<CategoryItem> list;
	ProgressDialog dialog;
	String categoryId;
	SharedPreferences preference;

	String uploadFilePath;

	/**
	 * Created during field initialisation on the main thread, so this Handler runs there. Each
	 * branch first dismisses the dialog opened by the request that produced the message. 10004
	 * carries the category JSON from request 10003, and 1 is that request's failure. 10074 carries
	 * the publish response from request 10072, and 10073 is its failure.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			if (what == 10004) {
				dialog.dismiss();
				String result = (String) msg.obj;
				// Replaces the empty list set in initMainViews. SortAdapter reads this field
				// directly, so it must be assigned before the adapter is attached.
				list = JsonUtils.parseInfoMationCategory(result);
				sortSpn.setAdapter(new SortAdapter());
			} else if (what == 1) {
				dialog.dismiss();
			} else if (what == 10074) {
				dialog.dismiss();
				String result = (String) msg.obj;
				// Only a response that checkError does not flag counts as success. The activity
				// then returns result code 9989 to whoever launched it and closes; otherwise the
				// form stays open for another try.
				if (!JsonUtils.checkError(result)) {
					instance.setResult(9989);
					instance.finish();
				} else {
					Toast.makeText(instance, "发布信息失败", Toast.LENGTH_SHORT).show();
				}
			} else if (what == 10073) {
				dialog.dismiss();
				Toast.makeText(instance, "发布信息失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Keeps categoryId in step with the spinner, because uploadInfos reads the field and not the
	 * spinner.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			CategoryItem item = (CategoryItem) parent.getSelectedItem();
			categoryId = item.getCatId();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			CategoryItem item = (CategoryItem) parent.getItemAtPosition(0);
			// When the adapter is empty, SortAdapter.getItem returns null, so categoryId becomes
			// null and is posted as such.
			categoryId = item == null ? null : item.getCatId();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishinfo);
		instance = this;
		initMainViews();
		initCategoryData();
	}

	public void initMainViews() {

		submitBtn = (Button) findViewById(R.id.title_submit_btn);
		exitBtn = (Button) findViewById(R.id.title_out_btn);
		titleTv = (TextView) findViewById(R.id.title_text_tv);
		titleEdit = (EditText) findViewById(R.id.publish_title);
		sortSpn = (Spinner) findViewById(R.id.publish_category);
		pictureIv = (ImageView) findViewById(R.id.publish_picture);
		introduceEdit = (EditText) findViewById(R.id.publish_introduce);
		submitBtn.setVisibility(View.VISIBLE);
		exitBtn.setVisibility(View.VISIBLE);

		titleTv.setText(R.string.publish_zixun);
		sortSpn.setOnItemSelectedListener(itemSelectedListener);
		list = new ArrayList<CategoryItem>();

		// This activity is both the context and the callback target, so every response comes back
		// through onCallbackSuccessed or onCallbackFailed.
		netWorkUtils = new NetWorkUtils(this, this);
		preference = getSharedPreferences("preference", 0);
	}

	public void initCategoryData() {
		// The dialog is cancelable, and the handler dismisses it whether the request succeeds or
		// fails.
		dialog = ProgressDialog.show(this, "", "正在加载分类信息...", true, true);
		String strUrl = "http://203.0.113.10/api/app/information/category?app_id=APP_ID";
		// The id 10003 is echoed back in the callback, which maps it to handler message 10004 on
		// success or 1 on failure.
		netWorkUtils.requestDoGet(strUrl, 10003);
	}

	/**
	 * Validates the trimmed title and then the trimmed introduction, in that order. On the first
	 * empty field it shows a toast and sends nothing. For example, a title of "  " trims to "" and
	 * stops here.
	 */
	public void uploadInfos() {
		String title = titleEdit.getText().toString().trim();
		String introduce = introduceEdit.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(introduce)) {
			Toast.makeText(this, "企业介绍不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String strUrl = "http://203.0.113.10/api/app/information/create";
			// The stored "code" value goes into the request as is. If nothing is stored it is sent
			// as an empty string.
			String code = preference.getString("code", "");
			ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
			postValues.add(new BasicNameValuePair("code", code));
			postValues.add(new BasicNameValuePair("app_id", "APP_ID"));
			postValues.add(new BasicNameValuePair("information_title", title));
			postValues.add(new BasicNameValuePair("information_cat_id", categoryId));
			postValues.add(new BasicNameValuePair("information_content", introduce));
			dialog = ProgressDialog.show(this, "", "正在发布信息...", true, true);
			// With no chosen picture, the upload passes no file. With one, the file at
			// uploadFilePath is attached under the "information_pics" field. Both branches use
			// callback id 10072.
			if (TextUtils.isEmpty(uploadFilePath)) {
				netWorkUtils.upload(this, false, strUrl, null, "", null, false,
						postValues, this, 10072);
			} else {
				netWorkUtils.upload(this, true, strUrl, uploadFilePath, "information_pics", "jpg",
						false, postValues, this, 10072);
			}
		}
	}

	/**
	 * Checks connectivity before uploadInfos, so an offline tap shows a toast and opens no dialog.
	 * btnPublish$Click behaves the same way.
	 */
	public void btnSubmit$Click(View view) {
		if (Utils.isNetWrokAvaible(this)) {
			uploadInfos();
		} else {
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}

	}

	public void btnOut$Click(View view) {
		this.finish();
	}

	/**
	 * Request code 1 marks a gallery pick in onActivityResult.
	 */
	public void btnRepeatUpload$Click(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 1);
	}

	/**
	 * The camera writes to a fixed camera.jpg in external storage through EXTRA_OUTPUT. Each shot
	 * overwrites the last, and onActivityResult reads that file because no image comes back in the
	 * intent.
	 */
	public void btnTakePicture$Click(View view) {
		if (Utils.checkSDState()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File out = new File(Environment.getExternalStorageDirectory(),
					"camera.jpg");
			Uri uri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 0);
		} else {
			Toast.makeText(this, "SD卡未加载好", Toast.LENGTH_SHORT).show();
		}
	}

	public void btnPublish$Click(View view) {
		if (Utils.isNetWrokAvaible(this)) {
			uploadInfos();
		} else {
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCallbackSuccessed(int callBackId, String content) {
		if (callBackId == 10003) {
			Message msg = handler.obtainMessage(10004, content);
			handler.sendMessage(msg);
		} else if (callBackId == 10072) {
			Message msg = handler.obtainMessage(10074, content);
			handler.sendMessage(msg);
		}

	}

	/**
	 * Spinner adapter over the activity's list field. Because it reads the field on each call, it
	 * shows whatever list the handler last assigned.
	 */
	class SortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.isEmpty() ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.isEmpty() ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = instance.getLayoutInflater().inflate(R.layout.spinner_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.spinnerTv);
			// Assumes position is within the list. getCount returns 0 for an empty list, so the
			// spinner asks for no rows then.
			CategoryItem item = list.get(position);
			tv.setText(item.getCatName());
			return convertView;
		}

	}

	@Override
	public void onCallbackFailed(int callBackId) {
		if (callBackId == 10003) {
			handler.sendEmptyMessage(1);
		} else if (callBackId == 10072) {
			handler.sendEmptyMessage(10073);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				if (data != null) {
					Uri uri = data.getData();
					ContentResolver cr = this.getContentResolver();
					if (uri != null) {
						// Kept so that a rejected GIF can restore the previous selection instead
						// of leaving a path that will not be uploaded.
						String lastPath = uploadFilePath;
						try {
							if (!uri.toString().startsWith("file://")) {
								Cursor cursor = cr.query(uri, null, null, null, null);
								if (cursor != null) {
									cursor.moveToFirst();
									uploadFilePath = cursor.getString(cursor
											.getColumnIndex(MediaStore.Images.Media.DATA));
									cursor.close();
								}
							} else {
								uploadFilePath = uri.toString();
							}
							if (!TextUtils.isEmpty(uploadFilePath)
									&& uploadFilePath.endsWith(".gif")) {

								Toast.makeText(instance, "暂不支持gif图片，请关注版本升级",
										Toast.LENGTH_SHORT).show();
								uploadFilePath = lastPath;
							} else {
								// Decodes the picture for the preview straight from the URI, not
								// from the resolved path. If decoding fails, the preview keeps its
								// old image while uploadFilePath already holds the new path.
								InputStream input = cr.openInputStream(uri);
								Bitmap bitmap = BitmapFactory.decodeStream(input);
								input.close();
								if (bitmap != null) {
									pictureIv.setImageBitmap(bitmap);
								}
							}

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (requestCode == 0) {
				File out = new File(Environment.getExternalStorageDirectory(),
						"camera.jpg");
				// If the camera returned OK without writing the file, the path and preview stay
				// unchanged.
				if (out.exists()) {
					uploadFilePath = out.getPath();
					Bitmap bitmap = BitmapFactory.decodeFile(uploadFilePath);
					if (bitmap != null) {
						pictureIv.setImageBitmap(bitmap);
					}
				}
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
