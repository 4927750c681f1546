package com.android.yi.snys.act;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The share dialog's row that DialogTools fills with one cell per platform.
 */
public class LayoutEx extends LinearLayout {

	public LayoutEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
