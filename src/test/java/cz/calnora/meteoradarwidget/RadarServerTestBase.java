package cz.calnora.meteoradarwidget;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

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

	/** Starts stubs/RadarServer.java on a free loopback port. */
	@BeforeClass
	public static void startServer() throws Exception
	{
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Port 0 lets the server choose a free port, and it prints its address on the first line
		// of its output.
		server = new ProcessBuilder(java, "stubs/RadarServer.java", "0").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		serverAddress = line.substring(line.indexOf("http://"));
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.destroy();
		server.waitFor(10, TimeUnit.SECONDS);
	}

	/** The widget's frames of one country in the app's files. */
	protected long frames(String country)
	{
		// Counts files starting with a prefix such as "img_CZ_".
		return Arrays.stream(app.fileList()).filter(name -> name.startsWith("img_" + country + "_")).count();
	}

	@Before
	public void boot() throws InterruptedException
	{
		// Frames start every 5 minutes; a test begins clear of the next start, so the current frame
		// stays the same while it runs.
		long toNextFrame = 5 * 60000 - System.currentTimeMillis() % (5 * 60000);
		// Example: at 10:04:45 the next start is 15 s away, which is under 30 s, so the test
		// sleeps until 10:05:00.1.
		if(toNextFrame < 30000)
			Thread.sleep(toNextFrame + 100);
		// Set again for every test, because some tests point radar.server elsewhere.
		System.setProperty("radar.server", serverAddress);
		app = HomeScreen.bootApp();
	}
}
