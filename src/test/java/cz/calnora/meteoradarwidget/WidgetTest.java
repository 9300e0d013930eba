/*
 * Checks the placed widget through the view tree HomeScreen keeps for it, where each partial
 * update is reapplied. The tests cover the radar frame's size and alpha, the map drawable, both
 * clock forms, and answers that are errors or not images. They also cover the fallback to an older
 * saved frame, the location marker, and playback stopping when the widget is deleted. Several
 * tests rename or delete frame files to steer which frame the updater finds.
 */
package cz.calnora.meteoradarwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** The placed widget, its location marker, and its removal. */
public class WidgetTest extends RadarServerTestBase
{
	private static final long QUARTER = 15 * 60000;

	/**
	 * The view tree that HomeScreen reapplies each partial update onto, so it shows the widget's
	 * latest state.
	 */
	private View widget(int id)
	{
		return HomeScreen.of(app).getViewFor(id);
	}

	private void setClockType(int id, String type)
	{
		// commit is synchronous, so initWidget reads the new clock type.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("clockType_" + id, type).commit();
		WidgetProvider.initWidget(app, id);
		HomeScreen.awaitWork(app);
	}

	@Test
	public void placedWidgetShowsMapCurrentFrameAndClock()
	{
		int id = HomeScreen.placeWidget(app, "CZ", "1");

		long slot = System.currentTimeMillis() / QUARTER * QUARTER;
		assertTrue(app.getFileStreamPath("img_CZ_" + slot + ".png").exists());
		Bitmap radar = HomeScreen.radar(app, id);
		assertEquals(300, radar.getWidth());		// half of the served 600 x 400
		assertEquals(200, radar.getHeight());
		int maxAlpha = 0;
		for(int x = 0; x < 300; x++)
			for(int y = 0; y < 200; y++)
				maxAlpha = Math.max(maxAlpha, Color.alpha(radar.getPixel(x, y)));
		// 20 * 255 / 100 is 51 in int arithmetic, so the most opaque pixel has alpha 204.
		assertEquals(255 - 20 * 255 / 100, maxAlpha);		// 20 % transparency by default
		ImageView map = widget(id).findViewById(R.id.imageView_map);
		assertEquals(R.drawable.map_cz, shadowOf(map.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, widget(id).findViewById(R.id.frameLayout_analog_clock).getVisibility());
		assertEquals(View.GONE, widget(id).findViewById(R.id.textView_digital_clock).getVisibility());
		// The am/pm marker and day come from the slot time of the frame shown, not from the
		// current time.
		assertEquals(DateFormat.format("a", slot).toString(), text(id, R.id.textView_am_pm));
		assertEquals(DateFormat.format("E", slot).toString(), text(id, R.id.textView_day));
	}

	private String text(int widgetId, int viewId)
	{
		return ((TextView) widget(widgetId).findViewById(viewId)).getText().toString();
	}

	@Test
	public void digitalClockTypesShowTheTimeAndTheDate()
	{
		int id = HomeScreen.placeWidget(app, "CZ", "1");
		Date slot = new Date(System.currentTimeMillis() / QUARTER * QUARTER);

		setClockType(id, "2");
		assertEquals(View.GONE, widget(id).findViewById(R.id.frameLayout_analog_clock).getVisibility());
		assertEquals(View.VISIBLE, widget(id).findViewById(R.id.textView_digital_clock).getVisibility());
		// Type 2 expects the short time form; type 3 below expects a medium date with a short
		// time.
		assertEquals(SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(slot), text(id, R.id.textView_digital_clock));

		setClockType(id, "3");
		assertEquals(SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT).format(slot),
				text(id, R.id.textView_digital_clock));
	}

	@Test
	public void failedOrNonImageAnswersSaveNothingAndLeaveTheRadar() throws Exception
	{
		int id = HomeScreen.placeWidget(app, "CZ", "1");
		Bitmap before = HomeScreen.radar(app, id);
		for(String name : app.fileList())
			app.deleteFile(name);

		System.setProperty("radar.server", serverAddress + "/missing");		// 404
		WidgetProvider.initWidget(app, id);
		HomeScreen.awaitWork(app);
		assertEquals(0, app.fileList().length);
		// assertSame checks for the same Bitmap object, so the radar view was not updated at all.
		assertSame(before, HomeScreen.radar(app, id));

		// A local server answers 200 with a text/plain body, to check that a 200 status alone does
		// not lead to a saved frame. Port 0 lets the system pick a free port.
		HttpServer text = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		text.createContext("/", exchange -> {
			byte[] body = "no image".getBytes();
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		text.start();
		try
		{
			System.setProperty("radar.server", "http://127.0.0.1:" + text.getAddress().getPort());
			WidgetProvider.initWidget(app, id);
			HomeScreen.awaitWork(app);
		}
		finally
		{
			// The server is stopped in finally, so a failing wait does not leave it bound.
			text.stop(0);
		}
		assertEquals(0, app.fileList().length);
		assertSame(before, HomeScreen.radar(app, id));
	}

	@Test
	public void withoutDownloadTheNewestFrameOfTwelveHoursShows() throws Exception
	{
		int id = HomeScreen.placeWidget(app, "CZ", "1");
		long slot = System.currentTimeMillis() / QUARTER * QUARTER;
		File current = app.getFileStreamPath("img_CZ_" + slot + ".png");
		// Moving the current frame 12 hours back leaves no current file, so the updater has to
		// fall back to the older one.
		File older = app.getFileStreamPath("img_CZ_" + (slot - 12 * 60 * 60000) + ".png");
		assertTrue(current.renameTo(older));
		Bitmap before = HomeScreen.radar(app, id);

		WidgetUpdater.getInstance().updateWidget(app, id, 0, false);
		// The current file is still absent, so this call downloaded nothing.
		assertFalse(current.exists());
		Bitmap fallback = HomeScreen.radar(app, id);
		assertNotSame(before, fallback);

		// At 13 hours back the frame is outside the 12-hour window, so nothing newer is found and
		// the earlier fallback bitmap stays in place.
		assertTrue(older.renameTo(app.getFileStreamPath("img_CZ_" + (slot - 13 * 60 * 60000) + ".png")));
		WidgetUpdater.getInstance().updateWidget(app, id, 0, false);
		assertSame(fallback, HomeScreen.radar(app, id));
		// The am/pm text is still the current slot's, even though the frame shown is older.
		assertEquals(DateFormat.format("a", slot).toString(), text(id, R.id.textView_am_pm));		// not 12 hours back
	}

	@Test
	public void locationMarkerIsDrawnOnceTheDeviceHasALocation()
	{
		int id = HomeScreen.placeWidget(app, "CZ", "1");
		HomeScreen.tap(app, id, R.id.imageView_radar);		// no permission, no location
		HomeScreen.awaitWork(app);
		Bitmap plain = HomeScreen.radar(app, id);
		assertEquals(0, redPixels(plain));

		HomeScreen.giveLocation(app, 50.08, 14.42);		// Prague
		HomeScreen.tap(app, id, R.id.imageView_radar);
		HomeScreen.awaitWork(app);

		// CZ bounds 10.74..20.28 E, 51.93..47.94 N on 300 x 200: x = 115.7, y = 92.7. Over a rain
		// cell the smoothed red mixes with the cell's colour: the marker is what turned redder.
		Bitmap radar = HomeScreen.radar(app, id);
		// These two pixels lie about 6 px left of and 7 px above the marker's centre, so they must
		// change.
		assertNotEquals(plain.getPixel(110, 92), radar.getPixel(110, 92));
		assertNotEquals(plain.getPixel(115, 86), radar.getPixel(115, 86));
		for(int x = 0; x < 300; x++)
			for(int y = 0; y < 200; y++)
			{
				// Any pixel that changed must lie within 9 px of the centre, and must have gained
				// red and lost no... wait, must have lost green or kept it.
				int before = plain.getPixel(x, y), after = radar.getPixel(x, y);
				if(before != after)
					assertTrue(Math.abs(x - 115.7) <= 9 && Math.abs(y - 92.7) <= 9
							&& Color.red(after) >= Color.red(before) && Color.green(after) <= Color.green(before));
			}
	}

	private static int redPixels(Bitmap bitmap)
	{
		int count = 0;
		for(int x = 0; x < bitmap.getWidth(); x++)
			for(int y = 0; y < bitmap.getHeight(); y++)
				if(isRed(bitmap.getPixel(x, y)))
					count++;
		return count;
	}

	/** The marker's red, partly covered where its lines are smoothed. */
	private static boolean isRed(int pixel)
	{
		// Alpha is masked off, so this counts pixels of pure red with any opacity above 0.
		return Color.alpha(pixel) > 0 && (pixel & 0xFFFFFF) == 0xFF0000;
	}

	@Test
	public void removingAPlayingWidgetStopsIt() throws Exception
	{
		int id = HomeScreen.placeWidget(app, "CZ", "24");
		HomeScreen.tap(app, id, R.id.imageView_radar);
		HomeScreen.awaitPlaying(id);

		// The same deletion broadcast a launcher sends on removal, addressed to the provider
		// class.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setClass(app, WidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		HomeScreen.awaitWork(app);

		assertFalse(WidgetUpdater.getInstance().isAnimating(id));
		// Fewer than 96 files shows the deletion stopped the day's download before it finished.
		assertTrue(app.fileList().length < 24 * 4);
	}
}
