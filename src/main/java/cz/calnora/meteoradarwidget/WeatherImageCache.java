/*
 * Downloads radar images by country and time into private app storage and prunes old files after
 * each save. It also loads saved images back as bitmaps, renders the analog clock from drawable
 * resources and opens the per-widget settings screen. The clock bitmaps and one Calendar live in
 * static fields shared by every call.
 */
package cz.calnora.meteoradarwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

public final class WeatherImageCache 
{
	static private WeatherImageCache instance = null;
	static private Bitmap image_dial = null;
	static private Bitmap image_hour = null;
	static private Bitmap image_minute = null;
	static private long lastLoadHandTime = 0;
	static final private Calendar calendar = Calendar.getInstance();



    static public WeatherImageCache getInstance() 
    {
    	if(instance==null)
    		instance = new WeatherImageCache();
    	return instance;
    }


    private int saveFile(String filename, byte[] data, Context context)
    {    
		try(FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE))
		{
			fos.write(data);
			fos.close();       

			// Pruning runs after each write and removes files last modified more than 100 hours
			// ago.
			deleteOldFiles(context, 100);				// smaze soubory starsi 100 hodin
		}
		catch (Exception e) 
		{
			System.out.println("CHYBA: " + e);
			return-1;
		}           

        return 0;
    }


	private void deleteOldFiles(Context context, int hours)
	{    
		// For 100 hours the cutoff is now minus 360,000,000 ms; the int product stays below 2^31
		// for up to about 596 hours.
		long computedTime = System.currentTimeMillis() - (hours * 60*60*1000);  
		File filesDir = context.getFilesDir();
		String[] list = filesDir.list();    
 
		for(String fileName : list)
		{
			File currFile = new File(filesDir + File.separator + fileName);
			if(currFile.lastModified() < computedTime)
				currFile.delete();    
		}    
	}
  
	
	static public void openSettings(Context context, int widgetId)
	{
		Intent intent = new Intent(context, ActivitySettings.class);		// spustit aktivitu
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// NEW_TASK is needed because the context here can come from a broadcast receiver rather
		// than an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
  

	
	public int downloadImage(String country, long timestamp, String fileName, Context context)
	{
    	try
		{
			// The server base comes from the 'radar.server' system property, with a fixed
			// fallback; the time is sent in seconds and the location as the country code.
			String url = System.getProperty("radar.server", "https://weather-images.example") + "/weather/get_image_v01.php?t=" + (timestamp / 1000) + "&l=" + country;
			net.http.HttpDownloader downloader = new net.http.HttpDownloader();
			// A file is written only for a 200 response with an image content type and a non-empty
			// body; every other outcome, including exceptions, leaves no file, and the method
			// returns 0 either way.
			if(downloader.download(url, null, 10) == 200)
			{ 
				String mime = downloader.getContentType();
				if(mime.startsWith("image/"))
				{  
					byte[] data = downloader.getData();
					if(data.length > 0)
					{
						getInstance().saveFile(fileName, data, context);
					}
				}
			}
		}
		catch(Exception e)
		{
			System.out.println(e);
		}

		return 0;
	}

	/** nacte z resources potrebne bitmapy a vyrenderuje obraz hodin
	 * @param current cas, ktery hodiny zobrazi
	 * @return bitmapa s vyrenderovanymi hodinami
	 */
	public Bitmap renderClock(long current, Context context)
	{
		if(image_dial == null)
			image_dial = BitmapFactory.decodeResource(context.getResources(), R.drawable.clock_dial);

		long l = System.currentTimeMillis();
		// The dial is decoded once and kept, while the hands are decoded again whenever more than
		// a second has passed since their last load.
		if(lastLoadHandTime + 1000 < l)
		{
			image_hour = BitmapFactory.decodeResource(context.getResources(), R.drawable.clock_hand_hour);
			image_minute = BitmapFactory.decodeResource(context.getResources(), R.drawable.clock_hand_minute);
			lastLoadHandTime = l;
		}

		calendar.setTime(new Date(current));
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// The dial copy is mutable so the hands can be drawn onto it while the cached dial stays
		// unchanged.
		Bitmap bmp_clock = image_dial.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bmp_clock);

		Matrix matrix_hour = new Matrix();
		// The hour hand turns 30 degrees per hour plus half a degree per minute, using integer
		// division: 14:40 gives 14*30 + 40/2 = 440, the same as 80 degrees, two-thirds of the way
		// from two to three. Each hand is rotated about its own centre, then shifted to the dial's
		// horizontal middle.
		matrix_hour.setRotate((hour * 30) + (minute / 2), image_hour.getWidth() / 2, image_hour.getHeight() / 2);
		matrix_hour.postTranslate((image_dial.getWidth() - image_hour.getWidth()) / 2, 0);
		canvas.drawBitmap(image_hour, matrix_hour, null);

		Matrix matrix_minute = new Matrix();
		// The minute hand turns 6 degrees per minute, so 40 minutes is 240 degrees.
		matrix_minute.setRotate(minute * 6, image_minute.getWidth() / 2, image_minute.getHeight() / 2);
		matrix_minute.postTranslate((image_dial.getWidth() - image_minute.getWidth()) / 2, 0);
		canvas.drawBitmap(image_minute, matrix_minute, null);

		return bmp_clock;
	}

	public Bitmap loadBitmap(String filename, Context context)
	{
		Bitmap bitmap = null;

		try
		{
			FileInputStream in  = context.openFileInput(filename);
			// The result stays null when the file cannot be opened or decoded.
			bitmap = BitmapFactory.decodeStream(in);
			in.close();

			System.out.println("Nactena bitmapa '" + filename + "' w=" + bitmap.getWidth() + " h=" + bitmap.getHeight());
		}
		catch (Exception e)
		{
			System.out.println("CHYBA: " + e);
		}
		return bitmap;
	}


}
