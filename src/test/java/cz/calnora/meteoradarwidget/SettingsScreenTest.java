/*
 * Each test starts from a CZ, one-hour widget placed in @Before. openSettings taps one of its
 * clocks, checks that the started intent targets ActivitySettings with this widget's id, and
 * builds the activity from that intent. The tests read the four summaries, change the map and
 * clock type, then pause and stop the activity to re-init the widget. Others move the transparency
 * seek bar, and close the screen with the up arrow from the digital clock.
 */
package cz.calnora.meteoradarwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A tap on the clock opens the widget's own settings; leaving them re-inits the widget. */
public class SettingsScreenTest extends RadarServerTestBase
{
	private int id;

	@Before
	public void placeWidget()
	{
		id = HomeScreen.placeWidget(app, "CZ", "1");
	}

	/** The tap on a clock, and the screen that it opens. */
	private ActivityController<ActivitySettings> openSettings(int clockViewId)
	{
		HomeScreen.tap(app, id, clockViewId);
		// The click's intent is taken from the shadow application. The default of -1 makes a
		// missing extra fail the id check.
		Intent intent = shadowOf((Application) app).getNextStartedActivity();
		assertEquals(ActivitySettings.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		return Robolectric.buildActivity(ActivitySettings.class, intent).setup();
	}

	@Test
	public void screenShowsStoredValuesAndLeavingItReinitsTheWidget()
	{
		ActivityController<ActivitySettings> controller = openSettings(R.id.imageView_analog_clock);
		assertFalse(WidgetUpdater.getInstance().isAnimating(id));
		// Only the frame saved at placement is on disk, so the tap on the clock did not start
		// playback.
		assertEquals(1, frames("CZ"));		// nothing played

		PreferenceScreen screen = controller.get().getPreferenceScreen();
		// The preferences come in this order: map, hours, transparency, clock type.
		assertEquals(4, screen.getPreferenceCount());
		assertEquals("Czech Republic", screen.getPreference(0).getSummary());
		assertEquals("1 hour", screen.getPreference(1).getSummary());
		assertEquals("20 %", screen.getPreference(2).getSummary());
		assertEquals("Analog", screen.getPreference(3).getSummary());

		((ListPreference) screen.findPreference("map_" + id)).setValue("DE");
		((ListPreference) screen.findPreference("clockType_" + id)).setValue("2");
		// Pausing and stopping is how the screen is left, and that triggers the re-init. awaitWork
		// waits for the DE download it starts.
		controller.pause().stop();
		HomeScreen.awaitWork(app);

		View widget = HomeScreen.of(app).getViewFor(id);
		ImageView map = widget.findViewById(R.id.imageView_map);
		assertEquals(R.drawable.map_de, shadowOf(map.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.textView_digital_clock).getVisibility());
		long fiveMinutes = 5 * 60000;
		// DE frames fall on 5-minute slots, so the current DE file name uses the 5-minute floor of
		// now.
		assertTrue(app.getFileStreamPath("img_DE_" + System.currentTimeMillis() / fiveMinutes * fiveMinutes + ".png").exists());
	}

	@Test
	public void movedSeekBarStoresTheTransparency()
	{
		ActivitySettings settings = openSettings(R.id.imageView_analog_clock).get();
		SeekBar seekBar = find(settings.getListView(), SeekBar.class);
		// setProgress below runs the preference's listener, which persists at once, so the stored
		// value can be read with no save step.
		assertEquals(99, seekBar.getMax());
		seekBar.setProgress(55);
		assertEquals(55, WidgetSettings.getTransparency(app, id));
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type)
	{
		if(type.isInstance(view))
			return (T) view;
		if(view instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if(found != null)
					return found;
			}
		return null;
	}

	@Test
	public void digitalClockTapOpensTheScreenAndTheUpArrowClosesIt()
	{
		// commit writes synchronously, so initWidget already reads clock type 2 and the widget
		// shows its digital clock view to tap.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("clockType_" + id, "2").commit();
		WidgetProvider.initWidget(app, id);
		HomeScreen.awaitWork(app);

		ActivitySettings settings = openSettings(R.id.textView_digital_clock).get();
		// android.R.id.home is the up arrow that AppCompatPreferenceActivity turns on.
		shadowOf(settings).clickMenuItem(android.R.id.home);
		assertTrue(settings.isFinishing());
	}
}
