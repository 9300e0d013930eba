/*
 * Shows the about screen with the app version and schedules the hourly background radar download
 * each time it is created; the unique work name keeps repeated launches from stacking schedules.
 */
package cz.calnora.meteoradarwidget;

import android.os.Bundle;
import android.widget.TextView;

public class ActivityMain
		extends androidx.appcompat.app.AppCompatActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setSupportActionBar(findViewById(R.id.toolbar));

		String version_name = Settings.getVersionName(this);
		String version = getResources().getString(R.string.VERSION) + " " + version_name;
		TextView textView = findViewById(R.id.textView_version);
		textView.setText(version);

		Settings.onCreate(this);

		MeteoradarWorker.scheduleAlarm(this, 60);
	}
}
