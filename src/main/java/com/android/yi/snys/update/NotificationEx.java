/*
 * Builds the notifications for one download. One ongoing progress notification is created on the
 * first call and reused for later calls. A final success or failure notification is then posted
 * under the same ID, which replaces the progress one. Tapping the final notification broadcasts
 * the action that InstallReceiver handles, carrying the file path or the URL.
 */
package com.android.yi.snys.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.android.yi.snys.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationEx {
	Context mContext;
	NotificationManager notifyM;
	Notification notify;
	/**
	 * The cached progress notification; each download task builds its own NotificationEx, so it is
	 * never shared between downloads.
	 */
	Notification notification;

	public NotificationEx(Context mContext) {
		super();
		this.mContext = mContext;
		notifyM = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void notificationing(int notifyID,int max,int process,String apkName) {
		// Only the first call builds the notification, so the title text comes from the first
		// apkName; later calls only move the bar.
		if (notification == null) {
			notification = new Notification(R.drawable.stat_sys_download,
					"正在下载" + apkName, System.currentTimeMillis());
			notification.icon = R.drawable.stat_sys_download;
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.when = System.currentTimeMillis();
			notification.contentView = new RemoteViews(
					mContext.getPackageName(), R.layout.notifying);
			if (TextUtils.isEmpty(apkName)) {
				notification.contentView.setTextViewText(R.id.notifyId, "正在下载"
						+ mContext.getText(R.string.app_name));
			} else {
				notification.contentView.setTextViewText(R.id.notifyId, "正在下载"
						+ apkName);
			}
			notification.contentIntent = PendingIntent.getActivity(mContext,
					notifyID, new Intent(), 0);
		}
		// The bar is indeterminate when max is 0 or less, for example the -1 content length of an
		// unknown size.
		notification.contentView.setProgressBar(R.id.notifyBar, max, process,max<=0);
		notifyM.notify(notifyID, notification);
	}

	public void notifyFailed(int notifyID, int icon,String fileName,String url) {
		// The title is the text after the last slash, for example "dir/123App.apk" gives
		// "123App.apk".
		String apkName = fileName.substring(fileName.lastIndexOf("/")+1);
		// "hh" is a 12-hour clock with no AM/PM marker.
		String str = new SimpleDateFormat("hh:mm:ss").format(new Date());
		Notification notification = new Notification(
				R.drawable.stat_sysl_complete, "下载失败",
				System.currentTimeMillis());
		// Auto-cancel removes the notification when it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.notifyed);
		notification.contentView.setImageViewResource(R.id.notifyLog, icon);
		notification.contentView.setTextViewText(R.id.notifyMessage,
				"下载失败，点击重新下载");
		notification.contentView.setTextViewText(R.id.notifyTitle, apkName);
		notification.contentView.setTextViewText(R.id.notifyTime, str);
		Intent intent = new Intent("com.android.industry.install.download.fail");
		intent.putExtra("url", url);
		intent.putExtra("notifyId", notifyID);
		// Using notifyID as the request code keeps each download's PendingIntent separate, so each
		// one carries its own URL.
		notification.contentIntent = PendingIntent.getBroadcast(mContext,
				notifyID,intent, 0);
		// Reusing the progress ID replaces the ongoing notification instead of adding a second
		// one.
		notifyM.notify(notifyID, notification);
	}

	public void notifySuccessed(int notifyID, int icon, String fileName) {
		String apkName = fileName.substring(fileName.lastIndexOf("/")+1);
		String str = new SimpleDateFormat("hh:mm:ss").format(new Date());
		Notification notification = new Notification(
				R.drawable.stat_sysl_complete, "下载成功",
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.notifyed);
		notification.contentView.setImageViewResource(R.id.notifyLog, icon);
		notification.contentView.setTextViewText(R.id.notifyMessage,
				"下载成功，点击安装");
		notification.contentView.setTextViewText(R.id.notifyTitle, apkName);
		notification.contentView.setTextViewText(R.id.notifyTime, str);
		Intent intent = new Intent(
				"com.android.industry.install.download.success");
		// Passes the full path, which InstallReceiver hands to installApk.
		intent.putExtra("fileName", fileName);
		intent.putExtra("notifyId", notifyID);
		notification.contentIntent = PendingIntent.getBroadcast(mContext,
				notifyID, intent, 0);
		notifyM.notify(notifyID, notification);
	}

}
