package com.bratetia.colorsplash.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame for a large native ad. destroy() drops the ad views it holds.
 */
public class NativeViewLarge extends FrameLayout {

	public NativeViewLarge(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void destroy() {
		// Only the child views are removed, so the frame can be filled again afterwards.
		removeAllViews();
	}
}
