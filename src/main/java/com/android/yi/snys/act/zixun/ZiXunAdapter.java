/*
 * Shows news items in the ListViewEx, one row per item with its title, time, content and a
 * thumbnail. Thumbnails are fetched through AsyncImageLoader. Each ImageView is tagged with its
 * URL so that a late download reaches only the row that still shows that URL. updateData swaps in
 * a new list and redraws the list.
 */
package com.android.yi.snys.act.zixun;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.yi.snys.R;
import com.android.yi.snys.act.ListViewEx;
import com.android.yi.snys.utils.AsyncImageLoader;
import com.android.yi.snys.utils.Utils;

import java.util.ArrayList;

/**
 * 资讯适配器
 * */
public class ZiXunAdapter extends BaseAdapter {
	Activity instance;

	ArrayList<ZiXunItem> dataList;

	ListViewEx listView;

	AsyncImageLoader imageLoader;

	public void updateData(ArrayList<ZiXunItem> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	public ZiXunAdapter(Activity act, ArrayList<ZiXunItem> data, ListViewEx listView) {
		this.instance = act;
		this.dataList = data;
		this.listView = listView;
		this.imageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return dataList.isEmpty() ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.isEmpty() ? 0 : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Makes the view 80dp wide and scales its height by maxHeight/maxWidth. With the 100, 100 used
	 * in getView the factor is 1, so the view is an 80dp square, centred.
	 */
	public void setParams(int maxWidth, int maxHeight, ImageView imageView) {
		int width = Utils.dip2px(instance, 80);
		float factor = (float) maxHeight / (float) maxWidth;
		float height = (width * factor);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) height);
		params.gravity = Gravity.CENTER;
		imageView.setLayoutParams(params);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = instance.getLayoutInflater().inflate(R.layout.zixun_list_item, null);
		}
		ImageView thumbailIv = (ImageView) convertView.findViewById(R.id.zixun_thumbnail_iv);
		TextView titleTv = (TextView) convertView.findViewById(R.id.zixun_title_tv);
		TextView timeTv = (TextView) convertView.findViewById(R.id.zixun_time_tv);
		TextView contentTv = (TextView) convertView.findViewById(R.id.zixun_content_tv);
		LinearLayout thumbailLayout = (LinearLayout) convertView.findViewById(R.id.thumbailLayout);

		// A recycled convertView still holds the previous row's image and tag. Both branches below
		// reset them, so an old picture never appears in the wrong row.
		ZiXunItem data = dataList.get(position);
		titleTv.setText(data.getZiXunTitle());
		timeTv.setText(data.getZiXunTime());
		contentTv.setText(data.getZiXunContent());
		if (!data.getZiXunPicture().isEmpty()) {

			// Only the first picture URL is used, with "!120x120" added. That whole string is both
			// the tag and the loader key.
			String imageUrl = data.getZiXunPicture().get(0) + "!120x120";
			thumbailIv.setTag(imageUrl);
			setParams(100, 100, thumbailIv);
			Drawable cachedImage = imageLoader.loadDrawable(instance, imageUrl,
					new AsyncImageLoader.ImageCallback() {

						// The row that asked may have been recycled for another item by the time
						// this runs. Looking it up by tag returns null then, and the drawable is
						// dropped.
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl);
							if (imageDrawable != null && imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// A drawable returned at once is shown right away. Otherwise a placeholder stays until
			// the callback replaces it.
			if (cachedImage != null) {
				thumbailIv.setImageDrawable(cachedImage);
			} else {
				// 默认图片
				thumbailIv.setImageResource(R.drawable.photo_default);
			}
		} else {
			// 默认图片
			thumbailIv.setTag(null);
			// Clearing the tag stops an earlier pending download from finding this recycled view.
			thumbailIv.setImageResource(R.drawable.photo_default);
		}

		return convertView;
	}
}
