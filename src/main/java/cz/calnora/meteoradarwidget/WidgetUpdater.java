/*
 * Draws widget frames. Each frame pairs a cached radar image, scaled to half size and marked with
 * a red location cross, with an analog or digital clock showing that frame's time, and is sent as
 * a partial widget update. Animations step from an older frame toward the current one. Per-widget
 * state comes from a synchronized lookup, so stopAnimation on one thread can end the loop
 * runAnimation runs on a worker or AnimationThread. downloadMissingImages fills the cache for all
 * widgets, and the device location is fetched asynchronously into a field that later frames read.
 */
package cz.calnora.meteoradarwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** vytvari jednotlive snimky animace a aktualizuje vzhled widgetu
 * 
 *
 */
public class WidgetUpdater {

	static private WidgetUpdater instance = null;
	private Location lastLocation;

	/**
	 * getState creates entries on first use; nothing in this class removes them.
	 */
	private SparseArray<AnimationState> states = new SparseArray<AnimationState>();

	private final class AnimationState
	{
		/**
		 * The fields are volatile because stopAnimation writes them from one thread while
		 * runAnimation's loop reads them on another.
		 */
		volatile boolean running;
		/**
		 * Frame offsets still to show: the count goes down to 0 for the current frame and ends at
		 * -1.
		 */
		volatile int remainingFrames;
		volatile Thread thread;
	}



	private WidgetUpdater()
	{
	}
	

	/** vyrenderuje bitmapu (kompozici, pokud je to nutne)
	 * @param radarFileName (nutne)
	 * @return bitmapa radaru s polohou, nebo null
	 */
	private Bitmap renderRadarBitmap(Context context, String radarFileName, int transparency, Location userLocation, RectF worldRect)
	{
		Bitmap bitmap = null;
		Bitmap bmp_radar = WeatherImageCache.getInstance().loadBitmap(radarFileName, context);
		if(bmp_radar != null)
		{
			// The composite is half the source size in each direction, so 800x600 becomes 400x300,
			// and it is stored as ARGB_4444.
			int width = bmp_radar.getWidth() / 2;
			int height = bmp_radar.getHeight() / 2;

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap);

			Paint paint = new Paint();
			// Transparency 20 gives 255 - 20*255/100 = 255 - 51 = 204, while 0 keeps the radar
			// fully opaque.
			int alpha = 255 - transparency * 255 / 100;
			paint.setAlpha(alpha);

			Rect rect = new Rect(0, 0,  width, height);
			canvas.drawBitmap(bmp_radar, null, rect, paint);

			drawLocationMarker(canvas, userLocation, worldRect);
		}

		return bitmap;
	}



	static public WidgetUpdater getInstance()
	{
	    if(instance==null)
	    	instance = new WidgetUpdater();
		return instance;
	}

	
    static private String buildImageName(String country, long timestamp)
    {
    	// Country CZ at 900000 ms gives 'img_CZ_900000.png'; the timestamp is in milliseconds, and
    	// the callers floor it to the frame interval.
    	return "img_" + country + "_" + timestamp + ".png";
    }



    /** vykresli a zobrazi do pozadovaneho widgetu hodiny (dle aktualniho nastaveni zobrazi digitalni nebo analogove)
 	 * @param widgetId ID widgetu
     */
    private void showClock(Context context, RemoteViews views, int widgetId, long timestamp)
    {

        // Type 1 and any unknown value draw the analog clock, type 2 a short time and type 3 date
        // and time.
        int clockType = WidgetSettings.getClockType(context, widgetId);
		switch(clockType)
		{
			case 1:
				showAnalogClock(context, views, timestamp);
				break;
			case 2:
				showDigitalClock(views, timestamp, 2);
				break;
			case 3:
				showDigitalClock(views, timestamp, 3);
				break;
			default:
				showAnalogClock(context, views, timestamp);
				break;
		}
    }

    /** zobrazi do widgetu radarovka
     */
    private void showRadar(Context context, RemoteViews views, int widgetId, String fileName) {

    	// If the file does not decode, nothing is set, so the widget keeps its previous radar
    	// image.
    	int transparency = WidgetSettings.getTransparency(context, widgetId);		// z nastaveni
    	RectF worldRect = WidgetSettings.getMapBounds(context, widgetId);

    	Bitmap bitmap = renderRadarBitmap(context, fileName, transparency, lastLocation, worldRect);		// kompozicni obrazek
    	if(bitmap == null)
		{
			System.out.println("bitmap je null!");
		}
		else
		{
			views.setImageViewBitmap(R.id.imageView_radar, bitmap);
		}
	}
    
    private void showAnalogClock(Context context, RemoteViews views, long timestamp)
    {
        Bitmap bitmap = WeatherImageCache.getInstance().renderClock(timestamp, context);

        Bitmap bmp_2 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/2, bitmap.getHeight()/2, false);
        views.setImageViewBitmap(R.id.imageView_analog_clock, bmp_2);

        // nastavi spravny text AM/PM
        CharSequence ampm_text = DateFormat.format("a", timestamp);

        views.setTextViewText(R.id.textView_am_pm, ampm_text.toString());
		CharSequence day_name = DateFormat.format("E", timestamp);
		views.setTextViewText(R.id.textView_day, day_name.toString());

		// Showing one clock always hides the other, so a changed clock type takes effect on the
		// next frame.
		views.setViewVisibility(R.id.frameLayout_analog_clock, View.VISIBLE);
		views.setViewVisibility(R.id.textView_digital_clock, View.GONE);
    }

	private void drawLocationMarker(Canvas c, Location loc, RectF rect)
	{
		if (loc != null) {

			float lon = (float) loc.getLongitude();
			float lat = (float) loc.getLatitude();

			float l = rect.left;
			float t = rect.top;
			float r = rect.right;
			float b = rect.bottom;

			int w = c.getWidth();
			int h = c.getHeight();

			// Linear mapping from the bounds to pixels: for CZ on a 400x300 canvas, longitude
			// 14.42 and latitude 50.08 give x = 3.68*400/9.54 ≈ 154 and y = 1.85*300/3.99 ≈ 139.
			// Points outside the bounds fall off the canvas and are clipped.
			float x = (lon - l) * (w / (r - l));
			float y = (t - lat) * (h / (t - b));
			Paint paint = new Paint();
			paint.setColor(Color.RED);
			// The cross is 16 pixels wide and high, centred on the location.
			float d = 8;
			c.drawLine(x - d, y, x + d, y, paint);
			c.drawLine(x, y - d, x, y + d, paint);
		}
	}



	private void showDigitalClock(RemoteViews views, long timestamp, int type)
	{
		Locale locale = Locale.getDefault();
		Date time = new Date(timestamp);

		java.text.DateFormat sdf;
		// Type 3 shows a medium date and a short time in the default locale; other types show only
		// the short time.
		if(type == 3)
			sdf = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT, locale);
		else
			sdf = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, locale);

		String s = sdf.format(time);
		views.setTextViewText(R.id.textView_digital_clock, s);
		views.setViewVisibility(R.id.textView_digital_clock, View.VISIBLE);
		views.setViewVisibility(R.id.frameLayout_analog_clock, View.GONE);
	}

	/**
	 * Synchronized so that two threads asking for the same new widget id get the same state
	 * object.
	 */
	private synchronized AnimationState getState(int widgetId)
	{
		AnimationState state = states.get(widgetId);
		if(state == null)
		{
			state = new AnimationState();
			states.put(widgetId, state);
		}
		return state;
	}

	private void fetchLocation(Context context)
	{
		FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
		Task<Location> task = client.getLastLocation();

		// The callback arrives asynchronously, so the frame being drawn now uses the previously
		// known location; a null result keeps the old one.
		task.addOnSuccessListener(new OnSuccessListener<Location>() {
			@Override
			public void onSuccess(Location location) {
				if (location != null)
					lastLocation = location;
			}
		});

		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
			}
		});
	}

	/** stahne z internetu mezi posledni nactenim a dnesni aktualni snimek vsechny, ktere jsou potreba ve widgetech
 	 * @param context aktivita volajici metodu
     */
    public int downloadMissingImages(Context context)
    {
    	int cnt = 0;
        int[] widgetIds = getWidgetIds(context);
        for(int widgetId : widgetIds)
        {
			String country = WidgetSettings.getMapCountry(context, widgetId);
			int intervalMinutes = WidgetSettings.getIntervalMinutes(context, widgetId);
            int hours = WidgetSettings.getHours(context, widgetId);

            // The current time in minutes since the epoch is floored to the interval and converted
            // back to ms: with 15 minutes, 10:37 becomes 10:30.
            long timestamp = System.currentTimeMillis() / 60000;
            timestamp = (timestamp / intervalMinutes) * intervalMinutes * 60000;        // oriznuti na minulou hodnotu
            // 24 hours of 15-minute frames gives 96 files, or 288 at 5 minutes; each missing file
            // is downloaded synchronously, newest first.
            int max = hours * (60 / intervalMinutes);
            for(int j = 0; j < max; j++)
            {
				String fileName = buildImageName(country, timestamp);
				File path = context.getFileStreamPath(fileName);
				if(!path.exists())
				{
					WeatherImageCache.getInstance().downloadImage(country, timestamp, fileName, context);
					// This counts attempts, not saved files, since downloadImage returns 0
					// whatever happens.
					cnt++;
				}
				timestamp -= intervalMinutes * 60000;
            }
        }
        return cnt;
    }







	/** zastavi widget nebo vsechny widgety, ktere prave prohravaji animaci
	 * @param context
	 * @param widgetId  (-1 -> vsechny widgety)
	 */
	public void stopAnimation(Context context, int widgetId)
	{
		int[] widgetIds;
		// -1 selects every placed widget of this provider.
		if(widgetId == -1)
			widgetIds = getWidgetIds(context);
		else
			widgetIds = new int[] {widgetId};
		for(int id : widgetIds)
		{
			AnimationState state = getState(id);
			// Only running states are touched; zeroing remainingFrames makes the next
			// startAnimation begin a full run instead of resuming.
			if(state.running)
			{
				state.running = false;
				state.thread.interrupt();
				state.remainingFrames = 0;
			}
		}
	}

	public void toggleAnimation(Context context, int widgetId, int hours, boolean forceNewThread)
	{
		// The location is requested before toggling, but the asynchronous result only reaches
		// frames drawn after it arrives.
		fetchLocation(context);		// musim vedet, kde jsem

		if(isAnimating(widgetId))
			stopAnimation(context, widgetId);
		else
			startAnimation(context, widgetId, hours, forceNewThread);
	}


	public boolean isAnimating(int widgetId)
	{
		AnimationState state = getState(widgetId);
		return state.running;
	}


	public void runAnimation(Context context, int widgetId)
	{
		System.out.println("runAnimation() zacina, widgetID=" + widgetId);
		AnimationState state = getState(widgetId);
		int intervalMinutes = WidgetSettings.getIntervalMinutes(context, widgetId);
	
		// With remainingFrames 2 the loop draws offsets 2, 1 and 0, sleeping after the first two;
		// the post-decrement then leaves -1 and the loop ends, so N frames left means N+1 updates.
		do
		{
			long start = System.currentTimeMillis();
 			
			// download true fetches a missing image during playback, so a frame can take as long
			// as its download.
			updateWidget(context, widgetId, state.remainingFrames, true);		// obraz se stahne internetu, pokud je potreba
		  
    		if(state.remainingFrames-- > 0)
    		{
	    		// Frames are paced at intervalMinutes*10 ms minus the drawing time: 150 ms for
	    		// 15-minute maps and 50 ms for 5-minute maps.
	    		long timeToWait = (intervalMinutes * 10) - (System.currentTimeMillis() - start);
				if(timeToWait > 0)
				{
					try
					{
						Thread.sleep(timeToWait);
					}
					catch(InterruptedException e)
					{
						// An interrupt from stopAnimation ends the loop after this frame.
						state.running = false;
						e.printStackTrace();
					}
				}
    		}              
		}
		while( (state.remainingFrames >= 0) && (state.running));

		// running is cleared on every exit, so isAnimating reports false and the next 'play'
		// starts again.
		state.running = false;
		System.out.println("runAnimation() uspesne konci, widgetID=" + widgetId);
	}






	/** aktualizuje vzhled widgetu
	 * @param c aktivita volajici metodu
	 * @param widgetId ID aktualizovaneho widgetu
	 * @param offset kolik krat bude cas o jednotku posunut do predu (0=aktualni, 1=pred jedinym krokem, ...)
	 * @param download true -> stahuj, pokud chybi, false-> pokud chybi, vybírej nejblizší
	 */
	public void updateWidget(Context c, int widgetId, int offset, boolean download)
	{
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(c);
		RemoteViews views = new RemoteViews(c.getPackageName(), R.layout.appwidget_provider_layout);

		if(offset < 0)
			offset = 0;

        int minutes = WidgetSettings.getIntervalMinutes(c, widgetId);		// interval snimku (15 je v ČR, 5 v Německu)
		String country = WidgetSettings.getMapCountry(c, widgetId);			// DE / CZ
		long timestamp = System.currentTimeMillis() / 60000;
		timestamp = (timestamp / minutes) * minutes * 60000;        // oriznuti na minulou hodnotu
		// With 5-minute frames, offset 3 and the clock at 10:37, the floor is 10:35 and the frame
		// time is 10:20.
		timestamp -= (offset * minutes * 60000);

		String fileName = buildImageName(country, timestamp);
		File file = c.getFileStreamPath(fileName);


        if(!file.exists())
		{
            if(!download)
			{
				// Without download, walks back up to 12 hours of frames for the newest cached
				// image; if none is found the radar stays unchanged and the clock shows the asked time.
				long asked = timestamp;
				for(int i = 0; i < (60 / minutes) * 12; i++)
				{
					timestamp -= minutes * 60000;
					fileName = buildImageName(country, timestamp);
					file = c.getFileStreamPath(fileName);
					if(file.exists())
						break;
				}
				if(!file.exists())
					timestamp = asked;
			}
            else
			{
				// The download indicator gets its own partial update before the blocking download;
				// the final update hides it again.
				views.setViewVisibility(R.id.imageView_download, View.VISIBLE);
				appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
				WeatherImageCache.getInstance().downloadImage(country, timestamp, fileName, c);
				views.setViewVisibility(R.id.imageView_download, View.INVISIBLE);
			}
		}


        // a nastavim do widgetu (pokud je nutne, nejprve ho vyrenderuju z vice casti)
        if(file.exists())
                showRadar(c, views, widgetId, fileName);

        // zobrazi posledni snimek (do pozadovaneho widgetu)
        showClock(c, views, widgetId, timestamp);
        
        // Partial updates merge with the views from setupWidgetViews, keeping the click handlers
        // while replacing images and texts.
        appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
 	}







	
    /**
     * Returns the ids of every placed widget of this provider; downloadMissingImages and
     * stopAnimation with -1 iterate them.
     */
    public int[] getWidgetIds(Context context)
	{
		ComponentName componentName = new ComponentName(context, WidgetProvider.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);			
		return appWidgetManager.getAppWidgetIds(componentName);
	}

  	
	public void updateMapImage(Context context, int widgetId) 
	{
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider_layout);
	 	
	    // nastavi obrazek s mapou
	    int imageId;
	    String country = WidgetSettings.getMapCountry(context, widgetId);		                                        // DE / CZ  
	    // Any country other than CZ gets the DE map, matching the bounds chosen in WidgetSettings.
	    if(country.equals("CZ"))
	    	imageId = R.drawable.map_cz;							    // zvoli vhodnou mapu (DE nebo CZ)
	    else  		// DE  
	    	imageId = R.drawable.map_de;    		

        views.setImageViewResource(R.id.imageView_map, imageId);      

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
	
	}

	public void startAnimation(Context c, int widgetId, int hours, boolean newThread)
	{

		int minutes = WidgetSettings.getIntervalMinutes(c, widgetId);		// interval snimku (15 je v ČR, 5 v Německu)
		// Frames = hours * frames per hour, so 24 hours at 15 minutes is 96.
		int frames = hours * (60 / minutes); 
	 
		AnimationState state = getState(widgetId);

		// A run still counting down keeps its remaining frames, so starting again resumes where it
		// stopped.
		if(state.remainingFrames <= 0)									// pokud nemam co jiného na práci
			state.remainingFrames = frames;
		
		state.running = true;											// pracuju
		// With newThread false, runAnimation runs on the calling thread, which blocks until the
		// last frame or a stop.
		state.thread = new AnimationThread(c, widgetId);						
		if(newThread)
			state.thread.start();
		else
			runAnimation(c, widgetId);
	}






	/**
	 * Runs runAnimation on its own thread for the widget given at construction.
	 */
	private class AnimationThread extends Thread
	{
		int widgetId;
		Context context;

		AnimationThread(Context context, int widgetId)
		{
			this.context = context;
			this.widgetId = widgetId;		
		}	

		@Override
		public void run()
		{			
			runAnimation(context, widgetId);
		}
	}
}
