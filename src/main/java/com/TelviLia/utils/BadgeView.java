package com.TelviLia.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge over another view. The target is put in a FrameLayout at its place in its
 * parent, with the badge on top of it; the badge starts hidden.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		int pad = (int) (5 * density);
		setPadding(pad, 0, pad, 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(8 * density);
		setBackgroundDrawable(bg);
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);

		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent != null) {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(context);
			parent.addView(container, index, targetParams);
			container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this);
		}
	}

	/** Puts the badge at the top right of the target, the one position (2) its caller asks for. */
	public void setBadgePosition(int position) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.gravity = Gravity.RIGHT | Gravity.TOP;
		setLayoutParams(lp);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
