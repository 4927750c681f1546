/*
 * Binds a list of BusinessItem records to ListView rows, one row per item. getView reuses or
 * inflates a row and fills in the name, contact and phone text. It sizes the thumbnail through
 * setParams, asks AsyncImageLoader for the logo, and rebuilds the row's nested list of actions.
 * The image callback finds its target by tag through the ListView, so the adapter needs the
 * ListView it serves as well as the Activity it uses for inflating views and converting dp.
 * updateData swaps the whole backing list and refreshes the view.
 */
package com.android.yi.snys.act.business;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yi.snys.R;
import com.android.yi.snys.utils.AsyncImageLoader;
import com.android.yi.snys.utils.Utils;

import java.util.ArrayList;

public class BusinessAdapter extends BaseAdapter {

	Activity instance;
	ArrayList<BusinessItem> dataList;
	AsyncImageLoader imageLoader;
	/**
	 * Searched by tag when an image finishes loading. It must be the ListView this adapter is set
	 * on, or loaded images never reach a row.
	 */
	ListView listView;

	/**
	 * Replaces the list reference rather than copying it. A caller that passes the same list it
	 * already mutates only triggers a refresh.
	 */
	public void updateData(ArrayList<BusinessItem> list) {
		dataList = list;
		notifyDataSetChanged();
	}

	public BusinessAdapter(Activity act, ArrayList<BusinessItem> list,
			ListView listview) {
		this.instance = act;
		this.dataList = list;
		this.listView = listview;
		imageLoader = new AsyncImageLoader();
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

	public void setParams(int width, int height, ImageView imageView) {
		int w = Utils.dip2px(instance, 80);
		// Height keeps the width:height ratio of the given size, scaled to w. With the 100x100
		// that getView passes and a display density of 2, w is 160 px and h is 160.
		float h = (float) height / width * w;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, (int) h);
		lp.gravity = Gravity.CENTER;
		imageView.setLayoutParams(lp);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = instance.getLayoutInflater().inflate(
					R.layout.business_list_item, null);
		}
		ImageView thumbailIv = (ImageView) convertView
				.findViewById(R.id.business_thumbnail_iv);
		TextView titleTv = (TextView) convertView
				.findViewById(R.id.business_title_tv);
		TextView contactsTv = (TextView) convertView
				.findViewById(R.id.business_contact_tv);
		TextView phoneTv = (TextView) convertView
				.findViewById(R.id.business_phone_tv);

		LinearLayout actionsLayout = (LinearLayout) convertView
				.findViewById(R.id.business_actions);

		BusinessItem data = this.dataList.get(position);
		titleTv.setText(data.getBusinessName());
		contactsTv.setText("联系人：" + data.getBusinessContact());
		phoneTv.setText("电    话：" + data.getBusinessPhone());

		// The suffixed URL is both the load key and the image view's tag, so the callback can
		// match it.
		String imageUrl = data.getBusinessLogo() + "!120x120";
		thumbailIv.setTag(imageUrl);
		setParams(100, 100, thumbailIv);
		Drawable drawable = imageLoader.loadDrawable(instance, imageUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable drawable, String imageUrl) {
						// Looks the view up again instead of using thumbailIv. If the row was
						// recycled for another item, its tag no longer matches, so the drawable is
						// not put on the wrong row.
						ImageView iv = (ImageView) listView
								.findViewWithTag(imageUrl);
						if (drawable != null && iv != null) {
							iv.setImageDrawable(drawable);
						}
					}
				});

		// A non-null return is shown at once. Otherwise the default photo fills the slot until the
		// callback sets the loaded image.
		if (drawable != null) {
			thumbailIv.setImageDrawable(drawable);
		} else {
			thumbailIv.setImageResource(R.drawable.photo_default);
		}
		ArrayList<BusinessActionItem> actions = data.getActions();

		if (actions == null || actions.isEmpty()) {
			actionsLayout.removeAllViews();
		} else {
			// a recycled row may still hold the previous item's actions
			actionsLayout.removeAllViews();
			// Every bind inflates fresh action views; none are reused across rows.
			for (int i = 0; i < actions.size(); i++) {
				BusinessActionItem item = actions.get(i);
				View actionView = instance.getLayoutInflater().inflate(
						R.layout.business_action_item, null);
				TextView contentTv = (TextView) actionView
						.findViewById(R.id.action_name);
				TextView timeTv = (TextView) actionView
						.findViewById(R.id.aciton_time);
				contentTv.setText(item.getContent());
				timeTv.setText(item.getTime());
				actionsLayout.addView(actionView);
			}
		}
		return convertView;
	}

}
