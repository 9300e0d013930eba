package cz.calnora.meteoradarwidget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class Settings
{
	/**
	 * Returns the installed version name, or an empty string if the package manager does not know
	 * this package.
	 */
	public static String getVersionName(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	/**
	 * Asks for the location that the widget's marker needs; the launcher screen is the app's only
	 * place to ask.
	 */
	public static void onCreate(Activity activity)
	{
		// Only the fine permission is checked but both are asked for, so a user who granted only
		// coarse location is asked again.
		if(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			ActivityCompat.requestPermissions(activity,
					new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 0);
	}
}
