/*
 * Backs a two-level list of product categories. parentList holds each group's label, and childList
 * holds, at the same index, a ProductCategoryItem whose child category list gives the rows under
 * that group. Group and child views are filled by position from these two lists, and recycled
 * views are reused. The lists must stay aligned: group i takes its label from parentList.get(i)
 * and its children from childList.get(i).
 */
package com.android.yi.snys.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.yi.snys.R;
import com.android.yi.snys.act.category.ProductCategoryItem;

import java.util.ArrayList;

public class ExpandAbleAdapterEx extends BaseExpandableListAdapter {
	Activity instance;
	ArrayList<String> parentList;
	ArrayList<ProductCategoryItem> childList;
	
	public ExpandAbleAdapterEx(Activity act,ArrayList<String> parentList,ArrayList<ProductCategoryItem> childList) {
		instance=act;
		this.parentList=parentList;
		this.childList=childList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns only the child's name string, not the ProductSubCategory object.
		return childList.get(groupPosition).getChildCategory().get(childPosition).getProductCatName();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are the plain child position, so children in different groups share ids such as 0
		// and 1.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		if (view==null){
			view=instance.getLayoutInflater().inflate(R.layout.left_child_item, null);
		}
		TextView textView=(TextView)view.findViewById(R.id.left_child_name);
		textView.setText(childList.get(groupPosition).getChildCategory().get(childPosition).getProductCatName());
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// For an empty child list both branches give 0, so the count is simply the list's size.
		return childList.get(groupPosition).getChildCategory().isEmpty()?0:childList.get(groupPosition).getChildCategory().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// With an empty parentList this returns the Integer 0 instead of a label.
		return parentList.isEmpty()?0:parentList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return parentList.isEmpty()?0:parentList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view,
			ViewGroup parent) {
		if (view==null){
			view=instance.getLayoutInflater().inflate(R.layout.left_parent_item, null);
		}
		TextView textView=(TextView)view.findViewById(R.id.left_list_txt_tv);
		textView.setText(parentList.get(groupPosition));
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they stay stable only while the lists are not reordered.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
