/*
 * Binds a list of FriendItem entries to rows whose layout depends on each item's action string.
 * "1" gives a follow row with logo, company and introduction. "2" gives a product row with time,
 * title, price and an optional picture. "4" gives a consultation row with time, title and content.
 * Every image view is tagged with its full URL, so the shared AsyncImageLoader's callback can find
 * it again through listView.findViewWithTag. updateDatas swaps in a new list and triggers a
 * redraw.
 */
package com.android.yi.snys.act.friend;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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

public class FriendAdapter extends BaseAdapter{

	Activity instance;
	/**
	 * Replaced, not merged, by updateDatas; getCount and getView read positions straight from it.
	 */
	ArrayList<FriendItem> friendsList;
	AsyncImageLoader imgLoader;
	/**
	 * Used only to look up image views by their URL tag once a download finishes.
	 */
	ListView listView;
	
	public FriendAdapter(Activity act,ArrayList<FriendItem> friendsItemList,ListView listView){
		instance = act;
		this.friendsList = friendsItemList;
		this.listView = listView;
		// A single loader is shared by every row and every image kind.
		imgLoader = new AsyncImageLoader();
	}
	
	public void updateDatas(ArrayList<FriendItem> friendsItemList){
		this.friendsList = friendsItemList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Both branches yield the list size; an empty list gives 0.
		return friendsList.isEmpty()?0:friendsList.size();
	}

	@Override
	public Object getItem(int position) {
		return friendsList.isEmpty()?0:friendsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	// 宽度固定为150dp，高度按width/height比例计算
	public void setParams(int width,int height,ImageView iv){
		int dw = Utils.dip2px(instance, 150);
		float factor = (float) height/width;
		int dh = (int) (factor*dw);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dw, dh);
		// Margins are raw pixel values, not dp.
		params.leftMargin = 1;
		params.rightMargin = 1;
		params.topMargin = 1;
		params.bottomMargin = 1;
		iv.setLayoutParams(params);
	} 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// 解析item！
		FriendItem friendItem = friendsList.get(position);
		String actionId = friendItem.getAction();  // 2产品   1 关注   4咨询
		if (actionId.equals("1")) {  // 关注
			// A new view is inflated on every call instead of reusing convertView, so tags and
			// visibility always start from the layout defaults.
			convertView = instance.getLayoutInflater().inflate(R.layout.friend_attend_item, null);
			TextView componeyTv = (TextView)convertView.findViewById(R.id.friends_attend_componey_tv);
			TextView contentTv = (TextView)convertView.findViewById(R.id.friends_attend_content_tv);
			ImageView logo = (ImageView)convertView.findViewById(R.id.friends_attend_logo);
			
			String url = friendItem.getLogo();
			if (!TextUtils.isEmpty(url)) {
				// The suffixed URL is both the requested image and the tag, so the callback's
				// imageUrl matches this view's tag exactly.
				url = url + "!120x120";
				logo.setTag(url);
				logo.setVisibility(View.VISIBLE);
				Drawable d = imgLoader.loadDrawable(instance,url,new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// The view is looked up again rather than captured, so an image that
						// arrives when no attached view carries that tag is dropped.
						ImageView iv = (ImageView)listView.findViewWithTag(imageUrl);
						if (imageDrawable!=null && iv!=null) {
							iv.setImageDrawable(imageDrawable);
						} 
					}
				});
				// A non-null return is shown immediately; otherwise the default photo shows until
				// the callback supplies the image.
				if (d!=null) {
					logo.setImageDrawable(d);
				}else{
					logo.setImageResource(R.drawable.photo_default);
				}
			}else{
				// With no tag, no pending callback can target this view.
				logo.setTag(null);
				logo.setImageResource(R.drawable.photo_default);
			}
			componeyTv.setText(friendItem.getCompany());
			contentTv.setText(friendItem.getIntroduce());
		}else if (actionId.equals("2")) {  // 2 产品
			convertView = instance.getLayoutInflater().inflate(R.layout.friends_product_item, null);
			TextView componeyTv = (TextView)convertView.findViewById(R.id.friends_componey_tv);
			TextView timeTv = (TextView)convertView.findViewById(R.id.friends_time_tv);
			TextView titleTv = (TextView)convertView.findViewById(R.id.friends_title_tv);
			TextView priceTv = (TextView)convertView.findViewById(R.id.friends_price_tv);
			
			ImageView logoIv = (ImageView)convertView.findViewById(R.id.friends_logo);
			ImageView thumbailIv = (ImageView)convertView.findViewById(R.id.friends_thumbnail_iv);
			
			LinearLayout thumbailLayout = (LinearLayout)convertView.findViewById(R.id.thumbnail_layout);
			componeyTv.setText(friendItem.getCompany());
			timeTv.setText(friendItem.getTime() + " 发布了");
			titleTv.setText(friendItem.getName());
			// The price is shown as given, after a fixed currency prefix.
			priceTv.setText("价格： ￥" + friendItem.getPrise());
			
			String url = friendItem.getLogo();
			if (!TextUtils.isEmpty(url)) {
				url = url + "!120x120";
				logoIv.setTag(url);
				logoIv.setVisibility(View.VISIBLE);
				Drawable d = imgLoader.loadDrawable(instance,url,new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView iv = (ImageView)listView.findViewWithTag(imageUrl);
						if (imageDrawable!=null && iv!=null) {
							iv.setImageDrawable(imageDrawable);
						} 
					}
				});
				if (d!=null) {
					logoIv.setImageDrawable(d);
				}else{
					logoIv.setImageResource(R.drawable.photo_default);
				}
			}else{
				logoIv.setTag(null);
				logoIv.setImageResource(R.drawable.photo_default);
			}
			
			String pictureUrl = friendItem.getPicture();
			if (!TextUtils.isEmpty(pictureUrl)) {
				// The picture uses its own size suffix and tag, separate from the logo, so each
				// callback finds its own view.
				pictureUrl = pictureUrl + "!150x180";
				thumbailIv.setTag(pictureUrl);
				// Sized to the 150:180 ratio before loading, so the row keeps its height while the
				// picture is pending.
				setParams(150, 180, thumbailIv);
				thumbailLayout.setVisibility(View.VISIBLE);
				Drawable drawable = imgLoader.loadDrawable(instance,pictureUrl,new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView iv = (ImageView)listView.findViewWithTag(imageUrl);
						if (imageDrawable!=null && iv!=null) {
							iv.setImageDrawable(imageDrawable);
						} 
					}
				});
				if (drawable!=null) {
					thumbailIv.setImageDrawable(drawable);
				}else{
					// The pending picture shows transparent rather than the default photo.
					thumbailIv.setImageResource(android.R.color.transparent);
				}
				
			}else{
				// Without a picture the whole thumbnail block is hidden, not just the image.
				thumbailLayout.setVisibility(View.GONE);
			}
			
		}else if(actionId.equals("4")){  // 咨询
			// Logo handling matches the other branches; the title and body come from getTitle and
			// getContent rather than getName and getIntroduce.
			convertView = instance.getLayoutInflater().inflate(R.layout.friend_zixun_item, null);
			TextView componeyTv = (TextView)convertView.findViewById(R.id.friends_zixun_componey_tv);
			TextView timeTv = (TextView)convertView.findViewById(R.id.friends_zixun_time_tv);
			TextView titleTv = (TextView)convertView.findViewById(R.id.friends_zixun_title_tv);
			TextView contentTv = (TextView)convertView.findViewById(R.id.friends_zixun_content_tv);
			
			ImageView logoIv = (ImageView)convertView.findViewById(R.id.friends_zixun_logo);
			
			String url = friendItem.getLogo();
			if (!TextUtils.isEmpty(url)) {
				url = url + "!120x120";
				logoIv.setTag(url);
				logoIv.setVisibility(View.VISIBLE);
				Drawable d = imgLoader.loadDrawable(instance,url,new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView iv = (ImageView)listView.findViewWithTag(imageUrl);
						if (imageDrawable!=null && iv!=null) {
							iv.setImageDrawable(imageDrawable);
						} 
					}
				});
				if (d!=null) {
					logoIv.setImageDrawable(d);
				}else{
					logoIv.setImageResource(R.drawable.photo_default);
				}
			}else{
				logoIv.setTag(null);
				logoIv.setImageResource(R.drawable.photo_default);
			}
			componeyTv.setText(friendItem.getCompany());
			timeTv.setText(friendItem.getTime() + " 发布了");
			titleTv.setText(friendItem.getTitle());
			contentTv.setText(friendItem.getContent());
		}
		
		return convertView;
	}

}
