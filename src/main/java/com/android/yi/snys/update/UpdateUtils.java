/*
 * Static helpers for the update flow: parsing the update response, launching the package installer
 * for a saved file, and checking for mounted external storage.
 */
package com.android.yi.snys.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtils {
Context context;



	public UpdateUtils(Context context) {
	this.context = context;
}

	/**
	 * Copies only the keys that are present, each as a string, so a JSON value of true becomes
	 * "true". Text that is not valid JSON yields an empty map.
	 */
	public static HashMap<String, String> parseUpdate(String result){
		HashMap<String, String> updateInfo = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(result);
			if (object.has("result")) {
				updateInfo.put("result" , object.getString("result"));
			}
			if (object.has("url")) {
				updateInfo.put("url" , object.getString("url"));
			}
			if (object.has("tips")) {
				updateInfo.put("tips" , object.getString("tips"));
			}
			if (object.has("force")) {
				updateInfo.put("force", object.getString("force"));
			}
		} catch (JSONException e) {
			Log.i("UpdateUtils",e.getMessage());
		}
		return updateInfo;
	}
	
	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The path is turned into a file Uri with the package-archive type, so the system's
		// installer handles it.
		intent.setDataAndType(Uri.parse("file://" + apkPath),
				"application/vnd.android.package-archive");
		context.startActivity(intent);

	}

	public static boolean sdIsExit() {
		// True only for the MEDIA_MOUNTED state; a read-only mount reports a different state and
		// returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
