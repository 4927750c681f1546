/*
 * Supplies a fixed grid of five entries, each pairing an icon with a Chinese label and an English
 * label. All three values come from parallel resource arrays indexed by position, and getView
 * reuses a recycled item view when one is passed in, inflating the item layout only otherwise.
 */
package com.android.yi.snys.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yi.snys.R;

public class EnterpriseAdapter extends BaseAdapter {
	Activity instance;
	/**
	 * The three arrays are parallel, so position i reads all of them, and getCount uses only
	 * drawables.length; adding an entry means adding to all three in the same order.
	 */
	Integer[] drawables=new Integer[]{R.drawable.info_list,R.drawable.product_list,R.drawable.contact_info,
			R.drawable.enterprise_info,R.drawable.category};
	Integer[] names_cn=new Integer[]{R.string.info_list_cn,R.string.product_list_cn,R.string.contact_cn,
			R.string.enterprise_info_cn,R.string.category_cn};
	Integer[] names_en=new Integer[]{R.string.info_list_en,R.string.product_list_en,
			R.string.contact_en,R.string.enterprise_info_en,R.string.category_en};
	
	public EnterpriseAdapter(Activity act){
		instance=act;
	}
	
	@Override
	public int getCount() {
		return drawables.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself, not a resource id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view==null){
			view=instance.getLayoutInflater().inflate(R.layout.enterprise_grid_item, null);
		}
		ImageView iview=(ImageView)view.findViewById(R.id.enterprise_item_iv);
		TextView cnameView=(TextView)view.findViewById(R.id.enterprise_item_name);
		TextView enameView=(TextView)view.findViewById(R.id.enterprise_item_name_en);
		iview.setImageResource(drawables[position]);
		cnameView.setText(names_cn[position]);
		enameView.setText(names_en[position]);
		return view;
	}

}
