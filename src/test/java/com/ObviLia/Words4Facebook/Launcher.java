/*
 * Resolves the launcher activity through the package manager, as the system would, and runs it
 * through Robolectric's full start-up sequence. It then renders the window's decor view into an
 * ARGB bitmap and saves that bitmap as a PNG.
 */
package com.ObviLia.Words4Facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does from its launcher entry, with Robolectric as the host, prints the
 * word on screen and writes a picture of the screen to target/main-screen.png. Not a test: run it
 * with mvn test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ObviLia.Words4Facebook");
		// The launch intent names the activity only as a class-name string, so the class is loaded
		// by reflection; asSubclass throws ClassCastException if the manifest entry is not an
		// Activity.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives create, start, resume and visible, so the views are inflated and laid out
		// before they are read and drawn.
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		System.out.println(((TextView) activity.findViewById(R.id.txtWordTitle)).getText() + ": "
				+ ((TextView) activity.findViewById(R.id.txtWordDesc)).getText());

		View decor = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so this depends on setup having given the
		// decor view a real size.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, which is the project root when
		// Maven runs the tests.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/main-screen.png");
	}
}
