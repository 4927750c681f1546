/*
 * Handles the two broadcasts sent when a download result notification is tapped. On success it
 * opens the installer for the saved file and removes the notification. On failure it restarts the
 * download when the network is available, and otherwise shows a toast.
 */
package com.android.yi.snys.update;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.utils.Utils;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.android.industry.install.download.success".equals(intent
				.getAction())) {
			// Defaults to 0 when the extra is missing.
			int notifyId = intent.getIntExtra("notifyId", 0);
			String fileName = intent.getStringExtra("fileName");
			UpdateUtils.installApk(context, fileName);
			NotificationManager notifyM = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notifyM.cancel(notifyId);
		} else if ("com.android.industry.install.download.fail".equals(intent
				.getAction())) {
			if (Utils.isNetWrokAvaible(context)) {
				String apkUrl = intent.getStringExtra("url");
				// The retry always saves into "industry" under external storage and uses the app
				// name, not the path and name of the failed request.
				String apkPath = Environment.getExternalStorageDirectory().getPath()+"/industry";
				Intent downloadIntent = new Intent(context, BuyiDownloadServer.class);
				downloadIntent.putExtra("apkPath", apkPath);
				downloadIntent.putExtra("url", apkUrl);
				downloadIntent.putExtra("apkName", context.getString(R.string.app_name));
				// The retry goes through onStart, so it gets a new notification ID and a new
				// timestamped file name.
				context.startService(downloadIntent);
			}else {
				Toast.makeText(context,context.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			}
		}

	}

}
