/*
 * Receives the home-screen widget broadcasts and wires each widget's taps. setupWidgetViews
 * attaches one click broadcast per view, and onReceive routes those clicks either to the settings
 * screen or to the worker's 'play' action. Updates, option changes and initWidget rebuild the
 * click wiring and queue an 'init' job that draws the map and the current frame. Deleting a widget
 * stops its animation.
 */
package cz.calnora.meteoradarwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

public class WidgetProvider
		extends AppWidgetProvider
{

	static public void initWidget(Context context, int widgetId)
	{
		setupWidgetViews(context, widgetId);

		// The views are wired first so the widget reacts to taps even before the queued worker
		// draws any image.
		MeteoradarWorker.enqueueAction(context, "init", widgetId);
	}

	private void handleClick(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras();
		int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		int customExtras = extras.getInt("customExtras");
		// Clock clicks open settings; the radar id and any other value toggle the animation.
		if(customExtras == R.id.frameLayout_analog_clock || customExtras == R.id.textView_digital_clock)
			WeatherImageCache.openSettings(context, appWidgetId);
		else
			startPlayback(context, appWidgetId);
	}

	private void startPlayback(Context context, int widgetId)
	{
		MeteoradarWorker.enqueueAction(context, "play", widgetId);
	}

	static public void setupWidgetViews(Context context, int widgetId)
	{
		Intent intent;
		PendingIntent pendingIntent;
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider_layout);

		// radar
		intent = new Intent(context, WidgetProvider.class);
		intent.setAction("cz.calnora.meteoradarwidget.ACTION_CLICK");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// All three intents share the component and action and differ only in extras, which don't
		// count when Android matches PendingIntents. The request code 4*widgetId + n keeps them
		// apart, so widget 5 gets 20, 21 and 22.
		intent.putExtra("customExtras", R.id.imageView_radar);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
		// request code, so re-running setup updates it in place.
		pendingIntent = PendingIntent.getBroadcast(context, 4 * widgetId + 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.imageView_radar, pendingIntent);

		// analogove hodiny
		intent = new Intent(context, WidgetProvider.class);
		intent.setAction("cz.calnora.meteoradarwidget.ACTION_CLICK");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// The extra names the clock frame while the click is bound to the clock image; handleClick
		// compares against the frame id, so these two must stay paired.
		intent.putExtra("customExtras", R.id.frameLayout_analog_clock);
		pendingIntent = PendingIntent.getBroadcast(context, 4 * widgetId + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.imageView_analog_clock, pendingIntent);

		// digitalni hodiny
		intent = new Intent(context, WidgetProvider.class);
		intent.setAction("cz.calnora.meteoradarwidget.ACTION_CLICK");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		intent.putExtra("customExtras", R.id.textView_digital_clock);
		pendingIntent = PendingIntent.getBroadcast(context, 4 * widgetId + 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.textView_digital_clock, pendingIntent);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// A full update replaces all of the widget's views, so images fall back to the layout
		// defaults until the worker's partial updates fill them in.
		appWidgetManager.updateAppWidget(widgetId, views);
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
	{
		initWidget(context, appWidgetId);

		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		for(int appWidgetId : appWidgetIds)
			WidgetUpdater.getInstance().stopAnimation(context, appWidgetId);

		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		System.out.println("   *** ACTION = " + action);
		if("cz.calnora.meteoradarwidget.ACTION_CLICK".equals(action))
		{
			// The custom click action is handled here, and super still runs so that standard
			// widget broadcasts reach onUpdate, onDeleted and the others.
			handleClick(context, intent);
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		for(int appWidgetId : appWidgetIds)
			initWidget(context, appWidgetId);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
