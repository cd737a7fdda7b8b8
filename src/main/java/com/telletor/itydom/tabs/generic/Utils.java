/*
 * Routes two view setters by the running Android version: below Jelly Bean the deprecated View and
 * ImageView methods are called, and otherwise their replacements, so callers use one method on
 * every version.
 */
package com.telletor.itydom.tabs.generic;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

public class Utils {
	
	public static void setImageViewAlpha(ImageView view, int val_)
	{
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			_setImageViewAlpha_PreJelly(view, val_);
		}
		else
		{
			_setImageViewAlpha_PostJelly(view, val_);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void _setImageViewAlpha_PostJelly(ImageView view, int val_)
	{
		view.setImageAlpha(val_);
	}
	
	@SuppressWarnings("deprecation")
	private static void _setImageViewAlpha_PreJelly(ImageView view, int val_)
	{
		// On older versions ImageView.setAlpha(int) takes the same 0 to 255 range as
		// setImageAlpha.
		view.setAlpha(val_);
	}
	
	public static void setBackgroundDrawable(View view, Drawable val_)
	{
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			_setBackgroundDrawable_PreJelly(view, val_);
		}
		else
		{
			_setBackgroundDrawable_PostJelly(view, val_);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void _setBackgroundDrawable_PostJelly(View view, Drawable val_)
	{
		view.setBackground(val_);
	}
	
	@SuppressWarnings("deprecation")
	private static void _setBackgroundDrawable_PreJelly(View view, Drawable val_)
	{
		view.setBackgroundDrawable(val_);
	}
	
}
