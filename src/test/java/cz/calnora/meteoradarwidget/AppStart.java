/*
 * Renders the app rather than asserting. Location is granted before the about screen starts, so it
 * makes no permission request. The widget is then placed through HomeScreen and laid out by hand.
 * Both views are drawn into ARGB bitmaps that save writes as PNG. The printout adds the widget's
 * map, the frame files and the clock texts.
 */
package cz.calnora.meteoradarwidget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start on Robolectric's phone, with the radar server stand-in: the about screen, then
 * one widget placed on the home screen. Writes target/about.png and target/widget.png and prints
 * what they show. Run: mvn -B test -Dtest=AppStart
 */
public class AppStart extends RadarServerTestBase
{
	@Test
	public void start() throws Exception
	{
		// Granting the location first means the about screen skips its permission request.
		HomeScreen.giveLocation(app, 50.08, 14.42);		// Prague

		Activity about = Robolectric.buildActivity(ActivityMain.class).setup().get();
		save(about.getWindow().getDecorView(), "target/about.png");
		System.out.println("About screen: title '" + about.getTitle() + "', text '"
				+ ((TextView) about.findViewById(R.id.textView_version)).getText() + "' -> target/about.png");

		int id = HomeScreen.placeWidget(app, "CZ", "1");
		View widget = HomeScreen.of(app).getViewFor(id);
		// A widget view from HomeScreen has no parent to size it, so it is measured and laid out
		// to 600 x 400 here. Without that its size stays 0, and createBitmap in save would throw.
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

	private static void save(View view, String path) throws Exception
	{
		// The bitmap takes the view's laid-out size, so save needs a view that has already been
		// measured and laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try(FileOutputStream out = new FileOutputStream(path))
		{
			// For PNG the quality argument is ignored, because the format is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
