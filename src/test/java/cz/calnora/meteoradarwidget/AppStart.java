package cz.calnora.meteoradarwidget;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start on Robolectric's phone: the about screen, then one widget placed on the home
 * screen. Writes target/about.png and target/widget.png and prints what they show.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		Process server = HomeScreen.startRadarServer();
		try
		{
			Context app = HomeScreen.bootApp();
			// The user grants the location that the about screen asks for; the phone has a fix in Prague.
			shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
			Location prague = new Location(LocationManager.GPS_PROVIDER);
			prague.setLatitude(50.08);
			prague.setLongitude(14.42);
			prague.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(prague);

			Activity about = Robolectric.buildActivity(ActivityMain.class).setup().get();
			View aboutView = about.getWindow().getDecorView();
			save(aboutView, "target/about.png");
			System.out.println("About screen: title '" + about.getTitle() + "', text '"
					+ ((TextView) about.findViewById(R.id.textView_version)).getText() + "' -> target/about.png");

			int id = HomeScreen.placeWidget(app, "CZ", "1");
			View widget = HomeScreen.of(app).getViewFor(id);
			widget.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
			widget.layout(0, 0, 600, 400);
			save(widget, "target/widget.png");
			System.out.println("Widget " + id + ": map " + WidgetSettings.getMapCountry(app, id)
					+ ", frames in app files " + String.join(", ", app.fileList())
					+ ", clock type " + WidgetSettings.getClockType(app, id)
					+ " showing " + ((TextView) widget.findViewById(R.id.textView_am_pm)).getText()
					+ " " + ((TextView) widget.findViewById(R.id.textView_day)).getText() + " -> target/widget.png");
		}
		finally
		{
			HomeScreen.stop(server);
		}
	}

	private static void save(View view, String path) throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try(FileOutputStream out = new FileOutputStream(path))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
