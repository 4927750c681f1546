/*
 * Static helpers shared by the screens, covering sign-in state, connectivity, screen units, the
 * soft keyboard, storage and image size. Most are stateless and read only what they are passed.
 * urlCache is the one piece of shared state: image loader threads add and remove URLs in it, and
 * the synchronized set guards it.
 */
package com.android.yi.snys.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Utils {

	/**
	 * The image URLs being fetched now, shared by the loader threads so one URL is fetched once.
	 */
	public static Set<String> urlCache = Collections.synchronizedSet(new HashSet<String>());

	public static boolean checkLogin(SharedPreferences preference) {
		// Reads the flag that AccountAct sets on sign-in. It is false when never written.
		return preference.getBoolean("login", false);
	}

	public static boolean isNetWrokAvaible(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Having no connectivity service, or no active network, both give false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest for positive values. At density 1.5, 3dp
		// becomes 4.5 + 0.5, which is 5px, and 10dp becomes 15.5, which truncates to 15px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static void hideInputMethod(Activity activity) {
		View view = activity.getCurrentFocus();
		// When no view has focus there is no window token to pass, so nothing is done.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static boolean checkSDState() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Reads the picture at path at no more than 800 pixels a side and returns it as JPEG bytes.
	 */
	public static byte[] getCompressImage(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first decode reads only the width and height and allocates no pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int sample = 1;
		// The sample doubles until the longer side divided by it, using integer division, is 800
		// or less. A 3000×2000 picture tries 3000, 1500 and 750, so it settles on sample 4 and
		// decodes at about 750×500. An unreadable file leaves its sizes negative, and the sample
		// stays 1.
		while (Math.max(opt.outWidth, opt.outHeight) / sample > 800) {
			sample *= 2;
		}
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// If the decode fails, the method returns an empty array rather than null.
		if (bitmap != null) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		return out.toByteArray();
	}
}
