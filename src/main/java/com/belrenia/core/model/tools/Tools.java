package com.belrenia.core.model.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Location;

import com.belrenia.core.R;
import com.belrenia.core.model.Defaults;
import com.belrenia.core.model.Preferences;

import java.text.DateFormat;
import java.util.Date;

/**
 * Eines del modul
 */
public class Tools
{
	/**
	 * @param timestamp milliseconds
	 * @return the local date and time
	 */
	public static String timestampToString(long timestamp)
	{
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(timestamp));
	}

	/**
	 * A point is accepted when the defaults admit points outside the area, or when it lies
	 * within the radius (metres) of the defaults' location. Otherwise the user is told and false
	 * is returned.
	 */
	public static boolean checkRadiusLocation(Double latitude, Double longitude, Activity activity)
	{
		Defaults defaults = Preferences.getInstance().getDefaults();
		if (defaults.admitOuterRadius())
			return true;

		float[] distance = new float[1];
		Location.distanceBetween(latitude, longitude, defaults.getLocationLatitude(), defaults.getLocationLongitude(), distance);
		if (distance[0] <= defaults.getRadius())
			return true;

		new AlertDialog.Builder(activity)
				.setMessage(R.string.incidence_out_of_bounds)
				.setPositiveButton(android.R.string.ok, null)
				.show();
		return false;
	}
}
