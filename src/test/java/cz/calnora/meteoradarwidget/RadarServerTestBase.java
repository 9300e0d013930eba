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
	public void boot()
	{
		System.setProperty("radar.server", serverAddress);
		app = HomeScreen.bootApp();
	}
}
