/*
 * Builds a banner carousel. The constructor inflates one page per TuiGuangItem up front, starts
 * loading each page's picture, and adds a matching dot indicator to the supplied circleGroup. The
 * pager then attaches and detaches these prebuilt pages by position and never creates pages on
 * demand. Tapping a page reads the item stored as its tag and opens a business or product detail
 * screen, depending on the item's type.
 */
package com.android.yi.snys.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.android.yi.snys.R;
import com.android.yi.snys.act.business.BusinessDetailAct;
import com.android.yi.snys.act.product.ProductDetailAct;
import com.android.yi.snys.bean.TuiGuangItem;
import com.android.yi.snys.utils.AsyncImageLoader;
import com.android.yi.snys.utils.AsyncImageLoader.ImageCallback;
import com.android.yi.snys.utils.Utils;

import java.util.ArrayList;

public class ViewPagerAdapterEx extends PagerAdapter {
	/**
	 * Prebuilt pages, where index i holds the page for dataList.get(i).
	 */
	ArrayList<View> list=new ArrayList<View>();
	Activity mContext;
	int width;

	ArrayList<TuiGuangItem> dataList;
	LinearLayout circleGroup;
	AsyncImageLoader imgLoader;

	public ViewPagerAdapterEx(Activity ctx,int width,ArrayList<TuiGuangItem> list,LinearLayout group) {
		mContext = ctx;
		this.width = width;
		dataList=list;
		circleGroup=group;
		imgLoader=new AsyncImageLoader();
		// The pages are built here, so getCount is only correct once construction has finished.
		initList();
	}

	private void initList() {
		for (int i=0;i<dataList.size();i++){
			final LinearLayout imageLinearLayout=(LinearLayout)mContext.getLayoutInflater().inflate(R.layout.slidelayout, null);
			ImageView imgView=(ImageView)imageLinearLayout.findViewById(R.id.slideIv);
			// Each picture gets the caller's width and a fixed height of 150 dip converted to
			// pixels.
			LayoutParams lp=new LayoutParams(width,Utils.dip2px(mContext, 150));
			imgView.setLayoutParams(lp);
			TuiGuangItem item=dataList.get(i);
			final String imageUrl=item.getPicture();
			// The URL tag lets the load callback find this ImageView again through
			// findViewWithTag.
			imgView.setTag(imageUrl);
			// The loader may return a drawable at once, or return null and deliver it later
			// through the callback.
			Drawable drawable=imgLoader.loadDrawable(mContext, imageUrl, new ImageCallback() {
				@Override
				public void imageLoaded(Drawable drawable, String imgUrl) {
					// The drawable is applied only if the loaded URL matches this page's URL.
					if (imageUrl.equals(imgUrl)){
						ImageView imgView=(ImageView)imageLinearLayout.findViewWithTag(imgUrl);
						imgView.setBackgroundDrawable(drawable);
					}
				}
			});
			// Without an immediate drawable, the page shows the default banner until the callback
			// replaces it.
			if (drawable!=null){
				imgView.setBackgroundDrawable(drawable);
			}else{
				imgView.setBackgroundResource(R.drawable.tuiguang_default);
			}
			// The page carries its item as its tag so the single shared listener knows what was
			// tapped.
			imageLinearLayout.setTag(item);
			imageLinearLayout.setOnClickListener(listener);
			list.add(imageLinearLayout);
			LayoutParams radioParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			radioParams.leftMargin=Utils.dip2px(mContext, 5);
			// One dot is added per page; these params, with a 5 dip margin, replace the 5 pixel
			// margin that getRadio sets.
			circleGroup.addView(getRadio(),radioParams);
		}
		// Marks the first dot as selected to match the first page.
		if (circleGroup.getChildCount()>0){
			((ImageView)circleGroup.getChildAt(0)).setSelected(true);
		}
	}
	
	public LinearLayout getCircleView(){
		return circleGroup;
	}

	public View getRadio() {
		ImageView imgView=new ImageView(mContext);
		LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// This margin is in raw pixels and is replaced when initList adds the dot with its own
		// params.
		params.leftMargin=5;
		imgView.setLayoutParams(params);
		imgView.setBackgroundResource(R.drawable.radio_bg);
		return imgView;
	}


	OnClickListener listener=new OnClickListener() {
		@Override
		public void onClick(View view) {
			TuiGuangItem item = (TuiGuangItem) view.getTag();
			String type = item.getType();
			Intent intent = null;
			// Type "business" opens BusinessDetailAct with extra "bId", and "product" opens
			// ProductDetailAct with "pId"; any other type leaves intent null, so nothing starts.
			if ("business".equals(type)) {
				intent = new Intent(mContext, BusinessDetailAct.class);
				intent.putExtra("bId", item.getId());
			} else if ("product".equals(type)) {
				intent = new Intent(mContext, ProductDetailAct.class);
				intent.putExtra("pId", item.getId());
			} else if ("".equals(type)) {

			}
			if (intent != null) {
				mContext.startActivity(intent);
			}
		}
	};
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// Pages act as their own keys, since instantiateItem returns the view itself.
		return view==obj;
	}

	/**
	 * The page is only detached, and it stays in list for reuse when the pager asks for it again.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(list.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view=list.get(position);
		((ViewPager)container).addView(view);
		return view;
	}
	
}
