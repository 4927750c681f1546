/*
 * Asks the server whether an update exists by sending the current version as a GET query. The
 * request runs on a new thread, and the body string is handed back through a Handler. The Handler
 * is created on the calling thread, so isUpdate needs a thread with a Looper, such as the main
 * thread, and the callback runs there.
 */
package com.android.yi.snys.update;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.yi.snys.interfaces.UpdateCallBack;
import com.android.yi.snys.utils.NetWorkUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BuyiUpdate {

	public static void isUpdate(int currentVersion, final UpdateCallBack callback) {
		final String url = NetWorkUtils.mapUrl("http://203.0.113.10/api/app/app/upgrade?app_id=YOUR_APP_ID&from=android&version="+currentVersion);
		Handler mhandler = new Handler() {
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				callback.updateSuccess(result);
				
			};
		};
		final Handler handler = mhandler;
		// Keeps the blocking HTTP call off the caller's thread; message code 1 is not checked by
		// the handler.
		new Thread() {
			public void run() {
				String result = requestUpdate(url);
				Message msg = handler.obtainMessage(1, result);
				handler.sendMessage(msg);
			};
		}.start();

	}

	private static String requestUpdate(String url) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpRequest = new HttpGet(url);
		// Returned unchanged on a non-200 status or on any exception, so the callback cannot tell
		// a failure from an empty body.
		String result = "";
		try {
			// Gives a 10 second limit on both the connect and the socket read.
			httpRequest.getParams().setIntParameter("http.socket.timeout", 10000);
			httpRequest.getParams().setIntParameter("http.connection.timeout", 10000);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse != null
					&& httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			Log.i("Update", "ClientProtocolException: " + e.getMessage());
		} catch (IOException e) {
			Log.e("download", "IoException : " + e.getMessage());
		} catch (Exception e) {
			Log.e("update", "UnknownHostException : " + e.getMessage());
		}
		return result;
	}

}
