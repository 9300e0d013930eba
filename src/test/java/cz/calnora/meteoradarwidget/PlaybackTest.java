package cz.calnora.meteoradarwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J3: a tap on the radar plays the last hours' frames; a second tap stops them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class)
public class PlaybackTest
{
	private static final long QUARTER = 15 * 60000;
	private static Process server;
	private Context app;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = HomeScreen.startRadarServer();
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		HomeScreen.stop(server);
	}

	@Before
	public void boot()
	{
		app = HomeScreen.bootApp();
	}

	@Test
	public void oneTapPlaysTheLastHourAndEndsOnTheCurrentFrame()
	{
		int id = HomeScreen.placeWidget(app, "CZ", "1");
		for(String name : app.fileList())
			app.deleteFile(name);

		HomeScreen.tap(app, id, R.id.imageView_radar);
		HomeScreen.awaitWork(app);

		long slot = System.currentTimeMillis() / QUARTER * QUARTER;
		for(int i = 0; i <= 4; i++)
			assertTrue("frame " + i, app.getFileStreamPath("img_CZ_" + (slot - i * QUARTER) + ".png").exists());
		assertEquals(5, app.fileList().length);
		View widget = HomeScreen.of(app).getViewFor(id);
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.imageView_download).getVisibility());

		Bitmap last = HomeScreen.radar(app, id);
		WidgetProvider.initWidget(app, id);		// shows the current frame
		HomeScreen.awaitWork(app);
		assertTrue(last.sameAs(HomeScreen.radar(app, id)));
	}

	@Test
	public void secondTapStopsPlayback() throws Exception
	{
		int id = HomeScreen.placeWidget(app, "CZ", "24");
		HomeScreen.tap(app, id, R.id.imageView_radar);
		HomeScreen.awaitPlaying(id);

		HomeScreen.tap(app, id, R.id.imageView_radar);
		HomeScreen.awaitWork(app);

		assertFalse(WidgetUpdater.getInstance().isAnimating(id));
		assertTrue(app.fileList().length < 24 * 4);
	}
}
