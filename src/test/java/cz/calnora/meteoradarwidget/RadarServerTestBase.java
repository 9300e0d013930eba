package cz.calnora.meteoradarwidget;

import android.content.Context;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Runs a test class with the radar server stand-in and the home screen; each test boots the app anew. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class)
public abstract class RadarServerTestBase
{
	private static Process server;
	protected static String serverAddress;
	protected Context app;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = HomeScreen.startRadarServer();
		serverAddress = System.getProperty("radar.server");
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		HomeScreen.stop(server);
	}

	@Before
	public void boot() throws InterruptedException
	{
		// Frames start every 5 minutes; a test begins clear of the next start, so the current frame
		// stays the same while it runs.
		long toNextFrame = 5 * 60000 - System.currentTimeMillis() % (5 * 60000);
		if(toNextFrame < 30000)
			Thread.sleep(toNextFrame + 100);
		System.setProperty("radar.server", serverAddress);
		app = HomeScreen.bootApp();
	}
}
