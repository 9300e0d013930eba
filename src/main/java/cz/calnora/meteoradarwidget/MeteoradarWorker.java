/*
 * Runs widget work in the background through WorkManager. scheduleAlarm registers one periodic job
 * that fills the image cache, and enqueueAction queues one-off jobs for a single widget. doWork
 * reads the ACTION input and dispatches to WidgetUpdater. The widget id travels in the input data,
 * so each one-off job carries its own target.
 */
package cz.calnora.meteoradarwidget;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

public class MeteoradarWorker
		extends Worker
{
	public MeteoradarWorker(Context context, WorkerParameters params)
	{
		super(context, params);
	}


	static public void scheduleAlarm(Context context, int minutes)
	{
		Data.Builder dataBuilder = new Data.Builder();
		dataBuilder.putString("ACTION", "alarm");
		Data data = dataBuilder.build();

		PeriodicWorkRequest.Builder workRequestBuilder = new PeriodicWorkRequest.Builder(MeteoradarWorker.class, minutes, TimeUnit.MINUTES);
		// The first run also waits one full period, so with ActivityMain's 60 the first download
		// comes an hour after the schedule is created.
		workRequestBuilder = workRequestBuilder.setInitialDelay(minutes, TimeUnit.MINUTES);
		workRequestBuilder = workRequestBuilder.setInputData(data);
		PeriodicWorkRequest myWorkRequest = workRequestBuilder.build();

		// KEEP leaves an already scheduled 'jobMeteoradar' untouched, so calling this on every app
		// start does not reset its timer.
		WorkManager.getInstance(context).
				enqueueUniquePeriodicWork("jobMeteoradar", ExistingPeriodicWorkPolicy.KEEP, myWorkRequest);

	}

	static public void enqueueAction(Context context, String action, int widgetId)
	{
		Data.Builder dataBuilder = new Data.Builder();
		dataBuilder.putInt("WidgetId", widgetId);
		dataBuilder.putString("ACTION", action);
		Data data = dataBuilder.build();

		OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(MeteoradarWorker.class);
		workRequestBuilder = workRequestBuilder.setInputData(data);
		OneTimeWorkRequest myWorkRequest = workRequestBuilder.build();

		WorkManager.getInstance(context).
				enqueue(myWorkRequest);
	}

	@Override
	public ListenableWorker.Result doWork()
	{
		String action = getInputData().getString("ACTION");
		// Periodic 'alarm' jobs carry no WidgetId and get 0, which that branch ignores because it
		// walks all widgets.
		int widgetId = getInputData().getInt("WidgetId", 0);

        Context c = getApplicationContext();
		WidgetUpdater updater = WidgetUpdater.getInstance();
		System.out.println(" *** WORKER STARTS. Action = " + action);

		switch(action)
		{
			case "alarm":
				updater.downloadMissingImages(c);
				break;
			case "init":
				updater.updateMapImage(c, widgetId);
				// Zero hours means zero frames, so unless an animation is still counting down,
				// this draws just the current frame on this worker's thread.
				updater.startAnimation(c, widgetId, 0, false);
				break;
			case "play":
				updater.toggleAnimation(c, widgetId, WidgetSettings.getHours(c, widgetId), false);
				break;
			case "stop":
				updater.stopAnimation(c, widgetId);
				break;
		}

		System.out.println(" *** WORKER ENDS. Action = " + action);
		return ListenableWorker.Result.success();
	}
}
