/*
 * Binds a list of ProductItem objects to the rows of a ListView, filling each recycled or newly
 * inflated row with title, time, price and a thumbnail from the item's first picture. Each
 * thumbnail's URL is stored as the ImageView tag, and the async load callback looks the view up by
 * that tag through the ListView. Rows that were recycled for another item no longer carry the old
 * URL, so late images are dropped instead of landing in the wrong row. updateData swaps the list
 * and triggers a redraw.
 */
package com.android.yi.snys.act.product;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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

//为商品列表提供数据
public class ProductAdapter extends BaseAdapter{
	Activity instance;
	ArrayList<ProductItem> dataList;
	ListView listView;	
	public void updateData(ArrayList<ProductItem> list) {
		this.dataList = list;
		notifyDataSetChanged();
	}
	public ProductAdapter(Activity act, ArrayList<ProductItem> list, ListView listView) {
		this.instance = act;
		this.dataList = list;	
		this.listView = listView;
	}
	@Override
	public int getCount() {
		return dataList.isEmpty()?0:dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.isEmpty()?0:dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	AsyncImageLoader imageLoader = new AsyncImageLoader();
	//宽度固定为80dp，高度按 h/w 的比例缩放
	public void setParams(int w,int h,ImageView iv){
		int newW = Utils.dip2px(instance, 80);
		float r = (float)h/(float)w;
		h = (int) (newW*r);
       LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newW,h);
       params.gravity = Gravity.CENTER;			
       iv.setLayoutParams(params);	
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = instance.getLayoutInflater().inflate(R.layout.product_list_item, null);
		}
		ImageView thumbailIv = (ImageView) convertView.findViewById(R.id.product_thumbnail_iv);
		TextView titleTv = (TextView) convertView.findViewById(R.id.product_title_tv);
		TextView timeTv = (TextView) convertView.findViewById(R.id.product_time_tv);
		TextView priceTv = (TextView) convertView.findViewById(R.id.product_price_tv);
		
		LinearLayout linLayout = (LinearLayout) convertView.findViewById(R.id.thumbailLayout);
		
		ProductItem pi = dataList.get(position);
		titleTv.setText(pi.getProductTitle());
		timeTv.setText(pi.getProductTime());
		if(!TextUtils.isEmpty(pi.getProductPrice())) {
			priceTv.setText("价格：￥" + pi.getProductPrice());
		} else {
			priceTv.setText("");
		}
		//设置缩略图布局
		setParams(100, 100, thumbailIv);
		
		//异步加载缩略图
		if(!pi.getProductPicture().isEmpty()){
			// Only the first picture is used, with the "!120x120" suffix appended to its URL.
			String thumbnailUrl = pi.getProductPicture().get(0)+"!120x120";
			thumbailIv.setTag(thumbnailUrl);
			Drawable thumb = imageLoader.loadDrawable(instance, thumbnailUrl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// Returns null when the row has since been reused for a different URL, so the
					// image is skipped.
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageDrawable != null && imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}					
				}
			});
			// A non-null return is shown at once; otherwise the default image stays until the
			// callback replaces it.
			if(thumb != null) {
				 thumbailIv.setImageDrawable(thumb);		         
	        } else {
	        	 thumbailIv.setImageResource(R.drawable.photo_default);
	       }
		}else {
	          // Clearing the tag makes any pending callback for this view's previous URL find no
	          // view.
	          thumbailIv.setTag(null);
	          thumbailIv.setImageResource(R.drawable.photo_default);
		}
		return convertView;
	}
}
