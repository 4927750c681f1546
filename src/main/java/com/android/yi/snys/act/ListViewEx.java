/*
 * A ListView that calls its OnLoadListener when it comes to rest with its last row on screen; that
 * last row is a footer that starts hidden.
 */
package com.android.yi.snys.act;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.yi.snys.R;

/**
 * A ListView with a "more" footer that asks its OnLoadListener for the next page when the list
 * comes to rest scrolled to its end.
 */
public class ListViewEx extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadListener {
		void onLoad();
	}

	View footView;
	OnLoadListener loadListener;

	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Callers reach the footer through getFootView to show or hide it while a page loads.
		footView = LayoutInflater.from(context).inflate(R.layout.message_foot_more, null);
		footView.setVisibility(View.GONE);
		// With no data and isSelectable false, the footer cannot be tapped or selected.
		addFooterView(footView, null, false);
		setOnScrollListener(this);
	}

	public void setonLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	public View getFootView() {
		return footView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This fires only once scrolling has stopped. getCount includes the footer, so the check
		// means the footer row is visible. For example, 20 rows plus the footer make 21, and the
		// last visible position must be 20.
		if (scrollState == SCROLL_STATE_IDLE && loadListener != null
				&& getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			loadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
