/*
 * Builds a per-widget preference screen in code for map, animation hours, transparency and clock
 * type, then re-initialises that widget when the screen stops. Each key is the setting name plus
 * '_' and the widget id. These are the same keys WidgetSettings reads, so one screen edits only
 * the widget whose id arrived in the launching intent's extras.
 */
package cz.calnora.meteoradarwidget;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import cz.calnora.preference.ListPreferenceEx;
import cz.calnora.preference.SeekBarPreference;

public class ActivitySettings
		extends cz.calnora.preference.AppCompatPreferenceActivity {

	private int widgetId;

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// WeatherImageCache.openSettings puts the id here; it is kept in a field because onStop
		// needs it to refresh the same widget.
		widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

		PreferenceManager pm = getPreferenceManager();
 		PreferenceScreen screen = pm.createPreferenceScreen(this);

// mapa
String country = WidgetSettings.getMapCountry(this, widgetId);
// The WidgetSettings getter just above stores the default under this key when it is absent, so the
// list opens on that value; the same holds for the other three settings.
ListPreference listPreference_map = new ListPreferenceEx(this);
listPreference_map.setKey("map_" + widgetId);
listPreference_map.setTitle(R.string.MAP);
listPreference_map.setEntries(R.array.maps);
listPreference_map.setEntryValues(R.array.mapsValues);

// hodiny animace
int hours = WidgetSettings.getHours(this, widgetId);
ListPreference listPreference_hours = new ListPreferenceEx(this);
listPreference_hours.setKey("hours_" + widgetId);
listPreference_hours.setTitle(R.string.ANIMATION_HOURS);
listPreference_hours.setEntries(R.array.hours);
listPreference_hours.setEntryValues(R.array.hoursValues);

// priesvitnost
int transparency = WidgetSettings.getTransparency(this, widgetId);
SeekBarPreference seekBarPreference_transparency = new SeekBarPreference(this);
seekBarPreference_transparency.setKey("transparency_" + widgetId);
seekBarPreference_transparency.setTitle(R.string.TRANSPARENCY);
seekBarPreference_transparency.setMinValue(0);
// Transparency is a percentage from 0 to 99, so renderRadarBitmap never gets a fully invisible
// radar: 99 still leaves alpha 3.
seekBarPreference_transparency.setMaxValue(99);
seekBarPreference_transparency.setUnits("%");

// typ hodin
int clockType = WidgetSettings.getClockType(this, widgetId);
ListPreference listPreference_clockType = new ListPreferenceEx(this);
listPreference_clockType.setKey("clockType_" + widgetId);
listPreference_clockType.setTitle(R.string.CLOCK_TYPE);
listPreference_clockType.setEntries(R.array.clockTypes);
listPreference_clockType.setEntryValues(R.array.clockTypesValues);

		screen.addPreference(listPreference_map);
		screen.addPreference(listPreference_hours);
		screen.addPreference(seekBarPreference_transparency);
		screen.addPreference(listPreference_clockType);

     	setPreferenceScreen(screen);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		// Runs before super.onStop so that leaving the screen rewires the widget and enqueues an
		// 'init' job that redraws it with the new settings.
		WidgetProvider.initWidget(this, widgetId);
		super.onStop();
	}

}
