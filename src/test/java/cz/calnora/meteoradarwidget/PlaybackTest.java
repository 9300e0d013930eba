/*
 * Starts playback by tapping the radar image and checks the saved frames and widget state once the
 * work drains. The one-hour test deletes the frame saved at placement, so the files counted
 * afterwards are only the ones playback fetched. It then compares the last shown frame with a
 * fresh init. The 24-hour test stops playback midway by tapping again.
 */
package cz.calnora.meteoradarwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;

/** A tap on the radar plays the last hours' frames; a second tap stops them. */
public class PlaybackTest extends RadarServerTestBase
{
	private static final long QUARTER = 15 * 60000;

	@Test
	public void oneTapPlaysTheLastHourAndEndsOnTheCurrentFrame()
	{
		int id = HomeScreen.placeWidget(app, "CZ", "1");
		for(String name : app.fileList())
			app.deleteFile(name);

		HomeScreen.tap(app, id, R.id.imageView_radar);
		HomeScreen.awaitWork(app);

		// Rounds now down to a quarter hour. For example, 10:37 gives 10:30, and i = 0..4 names
		// 10:30, 10:15, 10:00, 09:45 and 09:30. That is five files for one hour, counting both
		// ends.
		long slot = System.currentTimeMillis() / QUARTER * QUARTER;
		for(int i = 0; i <= 4; i++)
			assertTrue("frame " + i, app.getFileStreamPath("img_CZ_" + (slot - i * QUARTER) + ".png").exists());
		assertEquals(5, app.fileList().length);
		View widget = HomeScreen.of(app).getViewFor(id);
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.imageView_download).getVisibility());

		Bitmap last = HomeScreen.radar(app, id);
		// The comparison uses sameAs, which checks pixels, because a re-init may decode a new
		// Bitmap object for the same frame.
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
		// A full day would be 24 * 4 = 96 quarter-hour frames, so fewer files shows the download
		// stopped early.
		assertTrue(app.fileList().length < 24 * 4);
	}
}
