package cz.calnora.meteoradarwidget;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's and the home screen's parts that Robolectric does not play, for the start and the
 * tests: a launcher that applies each partial widget update onto the placed widget's views, the
 * content provider that Android creates at process start (WorkManager starts in it).
 */
@Implements(AppWidgetManager.class)
public class HomeScreen extends ShadowAppWidgetManager
{
	@Implementation
	protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views)
	{
		// Updates can come from work threads as well as the main looper, so the lock lets only one
		// reapply run at a time on the shared views.
		synchronized(HomeScreen.class)
		{
			// Reapplies onto the existing views as a launcher does, so views the partial update
			// leaves alone keep their state.
			views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
		}
	}

	/** Starts the app's process parts; the sandbox keeps statics between tests, so they start anew. */
	public static Context bootApp()
	{
		// WorkManager, the startup initializer and WidgetUpdater keep their instances in statics.
		// Clearing them makes the next getInstance build new ones for this test's application.
		ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
		ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
		ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
		ReflectionHelpers.setStaticField(WidgetUpdater.class, "instance", null);
		// Runs the androidx startup initializers, which create WorkManager, the way Android does
		// at process start. The authority is the package name plus "androidx-startup".
		Robolectric.setupContentProvider(InitializationProvider.class, "cz.calnora.meteoradarwidget.androidx-startup");
		return RuntimeEnvironment.getApplication();
	}

	public static HomeScreen of(Context context)
	{
		return (HomeScreen) shadowOf(AppWidgetManager.getInstance(context));
	}

	/**
	 * Places a widget as a home screen does, sets its map and hours as the settings screen does,
	 * and waits for its init work.
	 */
	public static int placeWidget(Context context, String country, String hours)
	{
		// Creating the widget runs the provider's update, and that work is waited for before the
		// settings are written.
		int id = of(context).createWidget(WidgetProvider.class, R.layout.appwidget_provider_layout);
		awaitWork(context);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("map_" + id, country).putString("hours_" + id, hours).commit();
		WidgetProvider.initWidget(context, id);
		awaitWork(context);
		return id;
	}

	/** A tap on one of the widget's views; the home screen sends its click intent. */
	public static void tap(Context context, int widgetId, int viewId)
	{
		of(context).getViewFor(widgetId).findViewById(viewId).performClick();
		// Idles the main looper so the click is handled before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Bitmap radar(Context context, int widgetId)
	{
		ImageView radar = of(context).getViewFor(widgetId).findViewById(R.id.imageView_radar);
		// Expects the radar view to hold a BitmapDrawable.
		return ((BitmapDrawable) radar.getDrawable()).getBitmap();
	}

	/** Idles the main looper until no one-time work of the app is left. */
	public static void awaitWork(Context context)
	{
		try
		{
			WorkManager workManager = WorkManager.getInstance(context);
			// Waits two minutes at most, polling every 10 ms.
			long deadline = System.currentTimeMillis() + 120_000;
			while(System.currentTimeMillis() < deadline)
			{
				shadowOf(Looper.getMainLooper()).idle();
				// The hourly periodic work never finishes, so it is left out and only one-time
				// work counts as busy.
				List<UUID> periodic = new ArrayList<>();
				for(WorkInfo info : workManager.getWorkInfosForUniqueWork("jobMeteoradar").get())
					periodic.add(info.getId());
				boolean busy = false;
				// The app's works carry the worker's class name as a tag.
				for(WorkInfo info : workManager.getWorkInfosByTag(MeteoradarWorker.class.getName()).get())
					busy |= !info.getState().isFinished() && !periodic.contains(info.getId());
				if(!busy)
					return;
				Thread.sleep(10);
			}
			throw new AssertionError("work still running");
		}
		catch(Exception e)
		{
			// Wraps the checked exceptions from the futures and the sleep. The AssertionError is
			// not an Exception, so it passes through unwrapped.
			throw new RuntimeException(e);
		}
	}

	/** Idles the main looper, where WorkManager starts its workers, until the widget plays. */
	public static void awaitPlaying(int widgetId) throws InterruptedException
	{
		// Waits without a time limit.
		while(!WidgetUpdater.getInstance().isAnimating(widgetId))
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** The user grants the location that the about screen asks for, and the phone has a fix. */
	public static void giveLocation(Context context, double latitude, double longitude)
	{
		// Only the fine permission is granted, and that is the one the launcher screen checks.
		shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix is stamped with the current time.
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}
}
