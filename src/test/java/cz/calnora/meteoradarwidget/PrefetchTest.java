/*
 * Enqueues the worker's "alarm" action with no delay and checks the frame files it leaves. Two
 * widgets show the step for each country: CZ frames are 15 minutes apart and DE frames 5, so one
 * hour is 4 and 12 files. Other tests check that saving deletes files older than 100 hours, and
 * that an unreachable server saves nothing while the work still succeeds.
 */
package cz.calnora.meteoradarwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.io.File;

import org.junit.Test;

/** The hourly "alarm" work downloads the widgets' missing frames. */
public class PrefetchTest extends RadarServerTestBase
{
	private static final long HOUR = 60 * 60000;

	@Test
	public void alarmDownloadsEveryMissingFrameOfEachWidgetOnce()
	{
		HomeScreen.placeWidget(app, "CZ", "1");
		HomeScreen.placeWidget(app, "DE", "1");

		MeteoradarWorker.enqueueAction(app, "alarm", 0);
		HomeScreen.awaitWork(app);

		long now = System.currentTimeMillis();
		// For now at 10:37, the CZ names are 10:30, 10:15, 10:00 and 09:45, and the DE names run
		// from 10:35 down to 09:40.
		for(int i = 0; i < 4; i++)
			assertTrue(app.getFileStreamPath("img_CZ_" + (now / (15 * 60000) * 15 * 60000 - i * 15 * 60000) + ".png").exists());
		for(int i = 0; i < 12; i++)
			assertTrue(app.getFileStreamPath("img_DE_" + (now / (5 * 60000) * 5 * 60000 - i * 5 * 60000) + ".png").exists());
		assertEquals(4, frames("CZ"));
		assertEquals(12, frames("DE"));
		// Every frame is already on disk, so a second pass finds nothing missing and returns 0.
		assertEquals(0, WidgetUpdater.getInstance().downloadMissingImages(app));
	}

	@Test
	public void eachSaveDeletesFilesOlderThanHundredHours() throws Exception
	{
		File old = app.getFileStreamPath("old");
		File newer = app.getFileStreamPath("newer");
		assertTrue(old.createNewFile() && newer.createNewFile());
		// 101 and 99 hours fall one hour either side of the 100-hour limit.
		old.setLastModified(System.currentTimeMillis() - 101 * HOUR);
		newer.setLastModified(System.currentTimeMillis() - 99 * HOUR);

		// Placing the widget saves a frame, and that save does the pruning.
		HomeScreen.placeWidget(app, "CZ", "1");

		assertFalse(old.exists());
		assertTrue(newer.exists());
	}

	@Test
	public void unreachableServerSavesNothingAndTheWorkSucceeds() throws Exception
	{
		HomeScreen.placeWidget(app, "CZ", "1");
		for(String name : app.fileList())
			app.deleteFile(name);
		// Points downloads at port 1 on loopback, where the test expects no server. boot in the
		// base class resets the property before the next test.
		System.setProperty("radar.server", "http://127.0.0.1:1");

		MeteoradarWorker.enqueueAction(app, "alarm", 0);
		HomeScreen.awaitWork(app);

		assertEquals(0, app.fileList().length);
		for(WorkInfo work : WorkManager.getInstance(app).getWorkInfosByTag(MeteoradarWorker.class.getName()).get())
			assertSame(WorkInfo.State.SUCCEEDED, work.getState());
	}
}
