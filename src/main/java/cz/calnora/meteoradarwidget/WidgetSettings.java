/*
 * Reads per-widget settings from the default shared preferences under '<name>_<widgetId>' keys and
 * derives the map bounds and frame interval from the chosen country. Reading a missing value first
 * stores its default, so the settings screen shows that value.
 */
package cz.calnora.meteoradarwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.preference.PreferenceManager;

import java.util.Locale;

public final class WidgetSettings
{

	private static String getOrCreateString(Context context, String name, String defaultValue)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		if(!pref.contains(name))		// save the default value
			pref.edit().
					putString(name, defaultValue).
					apply();

		// apply updates the in-memory preferences at once, so this read returns the default
		// written above.
		return pref.getString(name, "");
	}

	public static int getClockType(Context context, int widgetId)
	{
		String value = getOrCreateString(context, "clockType_" + widgetId, "1");
		return Integer.parseInt(value);
	}

	private static int getOrCreateInt(Context context, String name, int defaultValue)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		if(!pref.contains(name))		// save the default value
			pref.edit().
					putInt(name, defaultValue).
					apply();

		return pref.getInt(name, 0);
	}

	public static int getHours(Context context, int widgetId)
	{
		String value = getOrCreateString(context, "hours_" + widgetId, "24");
		return Integer.parseInt(value);
	}

	public static RectF getMapBounds(Context context, int widgetId)
	{
		String country = getMapCountry(context, widgetId);
		// Bounds hold longitude in left/right and latitude in top/bottom, with top north of
		// bottom; drawLocationMarker maps positions linearly inside them. Any country other than
		// CZ gets the DE box.
		if(country.equals("CZ"))
			return new RectF(10.74f, 51.93f, 20.28f, 47.94f);
		else
			return new RectF(2.7f, 54.7f, 15.5f, 46.9f);
	}

	public static int getIntervalMinutes(Context context, int widgetId)
	{
		String country = getMapCountry(context, widgetId);
		// DE uses five-minute frames and every other country fifteen; 60 divided by this value is
		// the number of frames per hour.
		return country.equals("DE") ? 5 : 15;
	}

	public static String getMapCountry(Context context, int widgetId)
	{
		String defCountry = Locale.getDefault().getCountry().equals("CZ") ? "CZ" : "DE";
		return getOrCreateString(context, "map_" + widgetId, defCountry);
	}

	public static int getTransparency(Context context, int widgetId)
	{
		return getOrCreateInt(context, "transparency_" + widgetId, 20);
	}
}
