/*
 * Supplies one side-menu row per CategoryItem, showing its name. The adapter keeps the caller's
 * list by reference.
 */
package com.android.yi.snys.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.yi.snys.R;
import com.android.yi.snys.act.category.CategoryItem;

import java.util.ArrayList;

/**
 * The rows of a side menu, one category each.
 */
public class LeftListAdapter extends BaseAdapter {
	Activity instance;
	ArrayList<CategoryItem> list;

	/**
	 * The list is not copied. After changing it, the caller must call notifyDataSetChanged so the
	 * menu redraws.
	 */
	public LeftListAdapter(Activity act, ArrayList<CategoryItem> list) {
		instance = act;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused and a new one is inflated only when none is offered. The text
		// is always reset, so a reused row never keeps an old name.
		if (view == null) {
			// Inflating with a null parent ignores any layout parameters on the root of the row
			// layout.
			view = instance.getLayoutInflater().inflate(R.layout.left_list_item, null);
		}
		TextView textView = (TextView) view.findViewById(R.id.left_list_txt_tv);
		textView.setText(list.get(position).getCatName());
		return view;
	}
}
