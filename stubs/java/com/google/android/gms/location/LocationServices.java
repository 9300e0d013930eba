/*
 * Stand-in for Play services' fused location provider, which answers only where the Google Play
 * services app runs. Only the members that the widget calls; see FusedLocationProviderClient.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices
{
	public static FusedLocationProviderClient getFusedLocationProviderClient(Context context)
	{
		return new FusedLocationProviderClient(context);
	}
}
