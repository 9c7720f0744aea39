/*
 * Shows a single app-wide progress dialog with an animated spinner and an optional message,
 * tracked in a static field. show must be called first: it dismisses any earlier dialog still on
 * screen, inflates the progress_custom layout, and sets cancel behaviour, centering and a light
 * dim. setMessage, hidebox and dimiss then act on that same instance and do nothing when none
 * exists. hidebox keeps the reference, while dimiss clears it.
 */
package com.TelviLia.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelviLia.R;

public class CustomProgress extends Dialog {

	public CustomProgress(Context context)
	{
		super(context);
	}
	public CustomProgress(Context context, int theme)
	{
		super(context, theme);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Runs whenever the window gains or loses focus and calls start each time. The layout's
		// spinnerImageView must have an AnimationDrawable background, or the cast throws.
		ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
		AnimationDrawable spinner = (AnimationDrawable) imageView
				.getBackground();
		spinner.start();
	}

	/**
	 * Only one progress dialog is tracked; each show call dismisses any earlier dialog still on
	 * screen and replaces this reference.
	 */
	public static CustomProgress dialog;

	public static void setMessage(CharSequence msg)
	{
		if (dialog != null)
		{
			// A null or empty message leaves the current text as it is. A non-empty one also makes
			// the view visible, because show hides it when the dialog is created without a
			// message.
			if (msg != null && msg.length() > 0)
			{
				View tv = dialog.findViewById(R.id.message);
				tv.setVisibility(View.VISIBLE);
				TextView tv1 = ((TextView) tv);
				tv1.setText(msg);
				tv1.invalidate();
			}
		}
	}

	public static CustomProgress show(Context context, CharSequence message,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		dialog = new CustomProgress(context, R.style.Custom_Progress);
		dialog.setTitle("");
		// The content view must be set before findViewById, or the message view would not be
		// found.
		dialog.setContentView(R.layout.progress_custom);
		if (message != null && message.length() != 0)
		{
			((TextView) dialog.findViewById(R.id.message)).setText(message);
		} else
		{
			dialog.findViewById(R.id.message).setVisibility(View.GONE);
		}

		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);

		// 居中显示
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.2f; // 设置透明度
		dialog.getWindow().setAttributes(lp);

		dialog.show();
		return dialog;
	}

	public static void hidebox()
	{
		if (dialog != null)
		{
			dialog.hide();
		}
	}

	public static void dimiss()
	{
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}
}
