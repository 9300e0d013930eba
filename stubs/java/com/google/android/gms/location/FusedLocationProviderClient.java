/*
 * Stand-in for Play services' fused location provider: the last location comes from the device's
 * own LocationManager, the newest among its providers, in a real Task of play-services-tasks.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient
{
	private final Context context;

	FusedLocationProviderClient(Context context)
	{
		this.context = context;
	}

	/** The newest last known location, null where no provider has one; fails without permission. */
	public Task<Location> getLastLocation()
	{
		if(context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			return Tasks.forException(new SecurityException("no location permission"));

		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for(String provider : manager.getProviders(true))
		{
			Location location = manager.getLastKnownLocation(provider);
			if(location != null && (newest == null || location.getTime() > newest.getTime()))
				newest = location;
		}
		return Tasks.forResult(newest);
	}
}
