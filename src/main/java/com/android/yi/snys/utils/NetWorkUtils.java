package com.android.yi.snys.utils;

import android.content.Context;

import com.android.yi.snys.interfaces.OnDataCallBack;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Sends the app's requests off the main thread and hands each answer to the callback under the
 * id of its request: onCallbackSuccessed on HTTP 200, onCallbackFailed otherwise.
 */
public class NetWorkUtils {

	/**
	 * When this system property is set (for example http://127.0.0.1:8080), every URL the app
	 * calls goes to that server instead of the scheme and host it names.
	 */
	public static final String SERVER_PROPERTY = "snys.server";

	/**
	 * Answers to GET and POST calls go here. upload takes its own callback instead.
	 */
	OnDataCallBack callback;

	/**
	 * context is not kept.
	 */
	public NetWorkUtils(Context context, OnDataCallBack callback) {
		this.callback = callback;
	}

	public static String mapUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		// The pattern covers scheme and host with any port, up to the first "/". A url without a
		// scheme is left alone. server is used as a replacement string, so "$" or "\" in it would
		// be read specially.
		return url.replaceFirst("^[a-zA-Z]+://[^/]+", server);
	}

	public void requestDoGet(String url, int id) {
		execute(new HttpGet(mapUrl(url)), id, callback);
	}

	public void requestDoPost(String url, int id, ArrayList<NameValuePair> params) {
		HttpPost post = new HttpPost(mapUrl(url));
		// Form fields are encoded as UTF-8, so Chinese text keeps its characters.
		post.setEntity(new UrlEncodedFormEntity(params, org.apache.http.Consts.UTF_8));
		execute(post, id, callback);
	}

	/**
	 * Posts the params as multipart form data and, when withFile is set, the picture at filePath
	 * (a path or a file:// Uri) under fileField.
	 */
	public void upload(Context context, boolean withFile, String url, String filePath,
			String fileField, String fileType, boolean isUpdate,
			ArrayList<NameValuePair> params, OnDataCallBack dataCallBack, int id) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		ContentType text = ContentType.create("text/plain", org.apache.http.Consts.UTF_8);
		for (NameValuePair pair : params) {
			// A null value goes out as an empty field.
			builder.addTextBody(pair.getName(), pair.getValue() == null ? "" : pair.getValue(), text);
		}
		if (withFile) {
			String path = filePath.startsWith("file://") ? filePath.substring(7) : filePath;
			File file = new File(path);
			// fileType is the subtype: "jpeg" gives image/jpeg. The file's own name is sent as the
			// file name.
			builder.addBinaryBody(fileField, file, ContentType.create("image/" + fileType),
					file.getName());
		}
		HttpPost post = new HttpPost(mapUrl(url));
		post.setEntity(builder.build());
		execute(post, id, dataCallBack);
	}

	private void execute(final HttpUriRequest request, final int id, final OnDataCallBack back) {
		// Each request gets a new thread and client, with no queue, so answers can arrive in any
		// order. The callback runs on this worker thread.
		new Thread() {
			public void run() {
				String result = null;
				try {
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(request);
					// Any other status, even another 2xx, counts as failure, and the body is not
					// read.
					if (response.getStatusLine().getStatusCode() == 200) {
						result = EntityUtils.toString(response.getEntity(), "UTF-8");
					}
				} catch (Exception e) {
					result = null;
				}
				if (result != null) {
					back.onCallbackSuccessed(id, result);
				} else {
					back.onCallbackFailed(id);
				}
			}
		}.start();
	}
}
