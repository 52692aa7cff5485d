package com.aldadex.general.actionBar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;

/**
 * Action bar settings shared by every screen.
 */
public class ActionBarHelper {

	/**
	 * Set the drop down menu to the action bar: the menu items that do not fit open from the
	 * overflow button, also on devices with a hardware menu key, which would otherwise hide it.
	 * Works before or after setContentView and leaves the navigation mode alone.
	 */
	public static void setDropMenu(ActionBarActivity a) {
		try {
			ViewConfiguration config = ViewConfiguration.get(a);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			// Not present on this platform version: the overflow shows as the platform decides.
		}
	}

	/**
	 * Set color of the filter images in the action bar: every menu icon is drawn white, like the
	 * navigation bar icons.
	 */
	public static void setImageFilter(Menu menu, Context context) {
		LightingColorFilter lc = new LightingColorFilter(0x000000, Color.WHITE);
		for (int i = 0; i < menu.size(); i++) {
			Drawable icon = menu.getItem(i).getIcon();
			if (icon != null) {
				icon.mutate().setColorFilter(lc);
			}
		}
	}
}
