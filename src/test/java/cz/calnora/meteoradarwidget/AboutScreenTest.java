/*
 * Launches ActivityMain on Robolectric and checks three things: the version text and toolbar
 * title, the recorded permission request, and the periodic work in WorkManager. The first test
 * launches the screen twice, then expects one enqueued unique work with an hourly interval, an
 * hour's initial delay and "alarm" as its input. The second test grants fine location first and
 * expects no request to be recorded.
 */
package cz.calnora.meteoradarwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The about screen, the location request, and the hourly prefetch it schedules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class)
public class AboutScreenTest
{
	private Context app;

	@Before
	public void boot()
	{
		// bootApp clears WorkManager's and the updater's statics and restarts the startup
		// provider, so works enqueued by an earlier test are gone.
		app = HomeScreen.bootApp();
	}

	@Test
	public void showsVersionAndSchedulesThePrefetchOnce() throws Exception
	{
		ActivityMain about = Robolectric.buildActivity(ActivityMain.class).setup().get();
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.textView_version)).getText().toString());
		Toolbar toolbar = about.findViewById(R.id.toolbar);
		assertEquals(about.getSupportActionBar().getTitle(), toolbar.getTitle());
		assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
				shadowOf(about).getLastRequestedPermission().requestedPermissions);

		// A second launch must leave the count at one, so launching again may not add another work
		// under the unique name.
		Robolectric.buildActivity(ActivityMain.class).setup();
		List<WorkInfo> works = WorkManager.getInstance(app).getWorkInfosForUniqueWork("jobMeteoradar").get();
		assertEquals(1, works.size());
		assertSame(WorkInfo.State.ENQUEUED, works.get(0).getState());
		// Room rejects queries on the main thread by default, so the lookup runs on a common-pool
		// thread and get() waits for it.
		WorkSpec spec = CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance(app).getWorkDatabase()
				.workSpecDao().getWorkSpec(works.get(0).getId().toString())).get();		// not on the main thread
		// An initial delay equal to the interval means the first prefetch runs an hour after
		// launch, not at launch.
		assertEquals(TimeUnit.MINUTES.toMillis(60), spec.intervalDuration);
		assertEquals(TimeUnit.MINUTES.toMillis(60), spec.initialDelay);
		assertEquals("alarm", spec.input.getString("ACTION"));
	}

	@Test
	public void grantedLocationIsNotAskedAgain()
	{
		// With fine location granted, Settings.onCreate skips requestPermissions, so the shadow
		// has no request recorded.
		shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityMain about = Robolectric.buildActivity(ActivityMain.class).setup().get();
		assertNull(shadowOf(about).getLastRequestedPermission());
	}
}
