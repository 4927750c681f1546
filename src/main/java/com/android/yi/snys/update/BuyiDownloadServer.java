/*
 * Downloads an APK from the URL in each start intent into a given directory, running one
 * background thread per request and showing progress and result notifications. Each onStart copies
 * the extras into the service fields, and downloadApk reads them right away, so downloadApk
 * depends on onStart having just set them. The urlList holds URLs that are still downloading. A
 * repeat request for a listed URL only posts message 2, which shows a toast. Each task removes its
 * URL when it ends, whether it succeeded or failed, so the same URL can be requested again
 * afterwards.
 */
package com.android.yi.snys.update;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.yi.snys.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class BuyiDownloadServer extends Service {
	String apkName;
	String apkPath;
	String url;
	ApkDownloadTask downloadTask;
	ArrayList<String> urlList = new ArrayList<String>();
	/**
	 * Created with the service, so the toast is shown on the service's main thread; it handles
	 * only message 2.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				Toast.makeText(BuyiDownloadServer.this,"已经在下载队列中", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			apkName = intent.getStringExtra("apkName");
			apkPath = intent.getStringExtra("apkPath");
			url = intent.getStringExtra("url");
			// Duplicate check by exact URL string; the duplicate request starts no second
			// download.
			if (urlList.contains(url)) {
				handler.sendEmptyMessage(2);
			}else{
				urlList.add(url);
				downloadApk();
			}
		}

	}

	public void downloadApk() {
		// The long value is cast to int, keeping only its low 32 bits, so the result can be
		// negative; two requests in the same millisecond would share an ID.
		int notifyId = (int) System.currentTimeMillis();
		ApkDownloadTask downloadTask = new ApkDownloadTask(apkName, apkPath, url,
				notifyId);
		downloadTask.start();
	}

	class ApkDownloadTask extends Thread {
		String apkName;
		String url;
		String apkPath;
		int notifyId;
		NotificationEx notification;

		public ApkDownloadTask(String apkName, String apkPath, String url,
				int notifyId) {
			// The timestamp prefix gives each download its own file name, so "App" becomes
			// something like "123App" and later "123App.apk".
			this.apkName = System.currentTimeMillis() + apkName;
			this.apkPath = apkPath;
			this.url = url;
			this.notifyId = notifyId;
			notification = new NotificationEx(BuyiDownloadServer.this);
		}
		
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			boolean downloadSuccess = false;
			InputStream inputStream = null;
			FileOutputStream outputStream = null;
			HttpURLConnection urlConnection = null;
			if (TextUtils.isEmpty(apkName)) {
				apkName = "temp.apk";
			}
			// For example, "123App" becomes "123App.apk"; a name already ending in ".apk" is kept
			// as is.
			if (!apkName.endsWith(".apk")) {
				apkName = apkName + ".apk";
			}
			File file = new File(apkPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			String fileName = apkPath + "/" + apkName;
			try {
				URL downloadUrl = new URL(url);
				// Shows the progress notification at 1 of 100 before connecting, so it appears
				// while the connection is still being made.
				notification.notificationing(notifyId,100,1,apkName);
				urlConnection = (HttpURLConnection) downloadUrl.openConnection();
				urlConnection.setConnectTimeout(30000);
				urlConnection.connect();
				inputStream = urlConnection.getInputStream();
				// Is -1 when the server sends no length; NotificationEx then shows an
				// indeterminate bar.
				int max = urlConnection.getContentLength();
				int process = 0;
				outputStream = new FileOutputStream(new File(apkPath, apkName));
				byte[] byteArray = new byte[1024];
				int len = 0;
				int count = 0;
				while ((len = inputStream.read(byteArray)) != -1) {
					process = process + len;
					outputStream.write(byteArray, 0, len);
					outputStream.flush();
					// refresh the progress notification only every 50 chunks
					if (count > 50|| count==0) {
						notification.notificationing(notifyId,max,process,apkName);
						count = 0;
					}
					count++;
				}
				// A final refresh so the bar ends at the full byte count even if the last chunk
				// fell between refreshes.
				notification.notificationing(notifyId,max,process,apkName);
				downloadSuccess = true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				// Runs on every exit, so a result notification always replaces the progress one
				// and the URL always leaves urlList.
				if (!downloadSuccess) {
					notification.notifyFailed(notifyId, R.drawable.stat_sysl_complete, fileName,url);
					urlList.remove(url);
				}else{
					notification.notifySuccessed(notifyId, R.drawable.stat_sysl_complete, fileName);
					urlList.remove(url);
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				try {
					if (inputStream!=null) {
						inputStream.close();
					}
					if (outputStream!=null) {
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
