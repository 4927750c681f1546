package com.android.yi.snys.act;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The share dialog's row that DialogTools fills with one cell per platform; the cells share its
 * width evenly.
 */
public class LayoutEx extends LinearLayout {

	public LayoutEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child) {
		// Width 0 with weight 1 gives every cell an equal share, so four cells take a quarter
		// each. Only this overload sets it; other addView overloads keep the caller's params.
		super.addView(child, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}
}
