package com.belrenia.core.model;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Colors dels estils de les pantalles del modul
 */
public class Theme
{
	/**
	 * Sets the toolbar as action bar in the main color with a readable title, and the status
	 * bar in the main color.
	 * @param activity AppCompatActivity
	 * @param toolbar Toolbar
	 */
	public static void configureActivity(AppCompatActivity activity, Toolbar toolbar)
	{
		int color = Server.getInstance().getConfig().getMainColor();
		toolbar.setBackgroundColor(color);
		toolbar.setTitleTextColor(com.cyvibex.core.tools.Color.contrastForColor(color));
		activity.setSupportActionBar(toolbar);

		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		activity.getWindow().setStatusBarColor(color);
	}
}
