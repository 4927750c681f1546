/*
 * Screen for editing a business's name, introduction and logo and sending them to the server.
 * onCreate finds the views and fills them from a BusinessItem parcelable carried in the launching
 * Intent. A gallery pick or a camera shot stores the chosen image path in uploadFilePath and
 * previews it. On submit, uploadInfos checks both texts and calls NetWorkUtils.upload with request
 * id 10051, attaching a file only when a path was chosen. The OnDataCallBack results are forwarded
 * as handler messages 10052 (response text) or 10053 (failure), which close the progress dialog
 * and, when the response carries no error, return result code 9991 and finish.
 */
package com.android.yi.snys.act.enterprise;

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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EditEnterpriseAct extends Activity implements OnDataCallBack {

	/**
	 * Set in onCreate and used inside the handler as the Context for toasts and to finish the
	 * screen; it is null until onCreate runs.
	 */
	EditEnterpriseAct instance = null;

	SharedPreferences preference;

	TextView titleTv;

	Button leftBtn;

	Button rightBtn;

	EditText companyEdit;

	EditText introduceEdit;

	ImageView photoIv;
	
	ProgressDialog dialog;
	
	BusinessItem item;

	NetWorkUtils netWorkUtils;

	/**
	 * Null until an image is picked or taken; while it is empty, uploadInfos sends the text fields
	 * without a file.
	 */
	String uploadFilePath;

	String TAG = EditEnterpriseAct.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editenterprise);
		instance = this;
		initMainViews();
		initDatas();
	}

	public void initMainViews() {
		leftBtn = (Button) findViewById(R.id.title_submit_btn);
		rightBtn = (Button) findViewById(R.id.title_out_btn);
		titleTv = (TextView) findViewById(R.id.title_text_tv);
		photoIv = (ImageView) findViewById(R.id.enterprise_picture);
		companyEdit = (EditText) findViewById(R.id.enterprise_name);
		introduceEdit = (EditText) findViewById(R.id.enterprise_introduce);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.enterprise_edit_introduce);
		netWorkUtils = new NetWorkUtils(this, this);
		preference = getSharedPreferences("preference", Context.MODE_PRIVATE);
	}

	public void initDatas(){
		Intent intent = getIntent();
		// The launching Intent must carry extras, because getExtras() returns null without them
		// and this line would throw; a missing "item" only leaves the fields blank.
		item = intent.getExtras().getParcelable("item");
		if(item != null){
			companyEdit.setText(item.getBusinessName());
			introduceEdit.setText(item.getBusinessIntro());
			String picUrl = item.getBusinessLogo()+ "!android.logo";
			if(!TextUtils.isEmpty(picUrl)){
				AsyncImageLoader loader = new AsyncImageLoader();
				// When loadDrawable returns a drawable at once, it is shown directly; otherwise
				// the placeholder stays until imageLoaded delivers one.
				Drawable drawable = loader.loadDrawable(this, picUrl, new AsyncImageLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if(imageDrawable != null){
							photoIv.setImageDrawable(imageDrawable);
						}
					}
				});
				if(drawable != null){
					photoIv.setImageDrawable(drawable);
				} else{
					photoIv.setImageResource(R.drawable.photo_default);
				}
			} else{
				photoIv.setImageResource(R.drawable.photo_default);
			}
		}
	}

	public void uploadInfos(){
		String company = companyEdit.getText().toString().trim();
		String introduce = introduceEdit.getText().toString().trim();
		// The name is checked before the introduction, so at most one toast appears per attempt.
		if (TextUtils.isEmpty(company)) {
			Toast.makeText(this, "企业名称不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(introduce)) {
			Toast.makeText(this, "企业介绍不能为空", Toast.LENGTH_SHORT).show();
		} else{
			String url = "http://203.0.113.67/api/app/business/update";
			// Reads the value stored under "code" in the private "preference" file; when none is
			// stored, an empty string is sent.
			String code = preference.getString("code", "");
			ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
			postValues.add(new BasicNameValuePair("code", code));
			postValues.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));
			postValues.add(new BasicNameValuePair("business_name", company));
			postValues.add(new BasicNameValuePair("business_intro", introduce));
			// Without a picked image, the call passes false and null file arguments; otherwise the
			// file goes under the "business_logo" field as jpg.
			if(TextUtils.isEmpty(uploadFilePath)){
				netWorkUtils.upload(this, false, url,null,"", null, true, postValues, this,10051);
			} else{
				netWorkUtils.upload(this, true, url, uploadFilePath, "business_logo",
						"jpg", true, postValues, this, 10051);
			}
			// The dialog is opened after the request starts and is dismissed only by handler
			// message 10052 or 10053; the final true lets the user cancel it.
			dialog = ProgressDialog.show(this, "", "正在编辑信息...",
					true, true);
		}
	}
	
	/**
	 * The Handler is built during field initialisation on the thread creating the activity, so
	 * callback results are handled on that thread's Looper.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int msgId = msg.what;
			switch (msgId) {
			case 10052:
				String result = (String) msg.obj;
				dialog.dismiss();
				// checkError returning true means the response reports an error, so the screen
				// stays open for another try.
				if(JsonUtils.checkError(result)){
					Toast.makeText(instance, "修改失败", Toast.LENGTH_SHORT).show();
				} else{
					Toast.makeText(instance, "修改成功", Toast.LENGTH_SHORT).show();
					// Result code 9991 tells the caller that the edit succeeded.
					instance.setResult(9991);
					instance.finish();
				}
				break;
			case 10053:
				dialog.dismiss();
				Toast.makeText(instance, "修改失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};

	public void btnRepeatUpload$Click(View view) {
		// Request code 1 marks a gallery pick in onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 1);
	}

	public void btnTakePicture$Click(View view) {
		if (Utils.checkSDState()) {
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to camera.jpg at the external storage root, which request code 0
			// reads back; each shot overwrites the previous one.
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

	public void btnSubmit$Click(View view) {
		if(Utils.isNetWrokAvaible(this)){
			uploadInfos();
		} else{
			Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
		}
	}

	public void btnOut$Click(View view) {
		this.finish();
	}

	@Override
	public void onCallbackSuccessed(int callBackId, String result) {
		// Only request 10051 is forwarded; callbacks with any other id are ignored.
		if (callBackId == 10051) {
			Message msg = handler.obtainMessage(10052,
					result);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCallbackFailed(int callBackId) {
		if (callBackId == 10051) {
			handler.sendEmptyMessage(10053);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				if (data != null) {
					Uri originalUri = data.getData();
					ContentResolver contentResolver = getContentResolver();
					if (null != originalUri) {
						// The previous path is kept so that a rejected gif can restore the earlier
						// choice.
						String lastPath = uploadFilePath;
						try {
							if (!originalUri.toString()
									.startsWith("file://")) {
								Cursor cursor = contentResolver.query(
										originalUri, null, null, null,
										null);
								if (null != cursor) {
									cursor.moveToFirst();
									int column_index = cursor
											.getColumnIndex(MediaStore.Images.Media.DATA);
									uploadFilePath = cursor
											.getString(column_index);
									cursor.close();
								}
							} else {
								uploadFilePath = originalUri.toString();
							}
							// The gif check looks only at the path ending, so a gif stored under
							// another extension passes.
							if (!TextUtils.isEmpty(uploadFilePath)
									&& uploadFilePath.endsWith(".gif")) {
								Toast.makeText(
										instance,
										"暂不支持gif图片，请关注版本升级",
										Toast.LENGTH_SHORT).show();
								uploadFilePath = lastPath;
							} else {
								// The preview is decoded from the full-size stream of the picked
								// URI.
								InputStream inputStream = contentResolver
										.openInputStream(originalUri);
								Bitmap bitmap = BitmapFactory
										.decodeStream(inputStream);
								inputStream.close();
								if (null != bitmap) {
									photoIv.setImageBitmap(bitmap);
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (requestCode == 0) {
				File file = new File(
						Environment.getExternalStorageDirectory(),
						"camera.jpg");
				// If the camera produced no file, uploadFilePath and the preview keep their
				// earlier values.
				if (file.exists()) {
					uploadFilePath = file.getPath();
					Bitmap bitmap = BitmapFactory
							.decodeFile(uploadFilePath);
					if (bitmap != null) {
						photoIv.setImageBitmap(bitmap);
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
