/*
 * List adapter that shows each category as a row with a checkbox and tracks which ids are
 * selected. categoryIds holds the selection: updateAdapter seeds it from the business's current
 * categories and records each one's count string in isChecked, and checkbox changes add or remove
 * ids. getSelectedIds returns that same live list, which the activity joins for submission.
 * Unchecking a category whose recorded count is above zero is reverted, and a toast is posted
 * through the handler.
 */
package com.android.yi.snys.act.enterprise;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yi.snys.R;
import com.android.yi.snys.act.category.CategoryItem;

import java.util.ArrayList;
import java.util.HashMap;

public class EnterpriseCategoryAdapter extends BaseAdapter {
	
	Activity instance;
	
	ArrayList<CategoryItem> totalCategoryList;
	
	/**
	 * Maps a category id to its count string; only ids passed to updateAdapter appear here.
	 */
	HashMap<String,String> isChecked;
	
	/**
	 * Selected ids, kept in the order they were added.
	 */
	ArrayList<String> categoryIds = new ArrayList<String>();
	
	ArrayList<String> categoryNames = new ArrayList<String>();

	public EnterpriseCategoryAdapter(Activity act,ArrayList<CategoryItem> list){
		this.instance = act;
		this.totalCategoryList = list;
		isChecked = new HashMap<String,String>();
	}
	
	public void updateAdapter(ArrayList<CategoryItem> list){
		// Entries are appended without clearing, so a second call adds the same ids again.
		if(!list.isEmpty()){
			for(int i=0;i<list.size();i++){
				CategoryItem category = list.get(i);
				categoryIds.add(category.getCatId());
				categoryNames.add(category.getCatName());
				isChecked.put(category.getCatId(), category.getCount());
			}
		}
		this.notifyDataSetChanged();
	}
	
	public ArrayList<String> getSelectedIds(){
		return this.categoryIds;
	}

	@Override
	public int getCount() {
		return totalCategoryList.isEmpty()?0:totalCategoryList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns an Integer 0 rather than an item when the list is empty.
		return totalCategoryList.isEmpty()?0:totalCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mainView = convertView;
		if(mainView==null){
			mainView = instance.getLayoutInflater().inflate(R.layout.enterprise_category, null);
		}
		TextView categoryName = (TextView) mainView.findViewById(R.id.enterprise_category_name);
		CheckBox categoryCheckBox  = (CheckBox) mainView.findViewById(R.id.enterprise_category_cb);
		CategoryItem categoryItem = totalCategoryList.get(position);
		categoryName.setText(categoryItem.getCatName());
		// a recycled view still carries the previous row's listener and tag
		categoryCheckBox.setOnCheckedChangeListener(null);
		// The checked state comes from categoryIds and is set while no listener is attached, so
		// drawing a row never changes the selection.
		if(categoryIds.contains(categoryItem.getCatId())){
			categoryCheckBox.setChecked(true);
		} else{
			categoryCheckBox.setChecked(false);
		}
		// The tag carries the id, so the listener reads this row's id instead of depending on the
		// captured position.
		categoryCheckBox.setTag(categoryItem.getCatId());
		categoryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String id = (String)buttonView.getTag();
				int count = 0;
				// A count string of "5" parses to 5 and blocks unchecking; a missing or empty
				// string counts as 0, while a non-numeric one would throw.
				if(!TextUtils.isEmpty(EnterpriseCategoryAdapter.this.isChecked.get(id))){
					count = Integer.parseInt(EnterpriseCategoryAdapter.this.isChecked.get(id));
				}
				if(isChecked){
					if(!categoryIds.contains(id)){
						categoryIds.add(id);
					}
				} else{
					// categories that already have published data cannot be deselected
					if(count>0){
						// Re-checking fires this listener again with isChecked true, which adds
						// the id only if it is absent.
						buttonView.setChecked(true);
						handler.sendEmptyMessage(show_checkBox_tips);
					} else{
						if(categoryIds.contains(id)){
							// remove(Object) removes only the first matching id.
							categoryIds.remove(id);
						}
					}
				}
			}
		});
		return mainView;
	}

	/**
	 * The message id the handler uses to show the cannot-uncheck toast.
	 */
	final int show_checkBox_tips = 1;
	
	/**
	 * Built with the adapter on the thread that creates it, so the toast is shown through that
	 * thread's Looper.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==show_checkBox_tips){
				Toast.makeText(instance, "此分类不能取消，已经发布了数据！", Toast.LENGTH_SHORT).show();
			}
		}
		
	};

}
