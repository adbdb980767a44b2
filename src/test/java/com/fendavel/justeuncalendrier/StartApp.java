/*
 * Starts the local publisher server, opens the launcher activity in a 720 by 780 dp French
 * configuration and draws its whole window, with native graphics, into target/main-screen.png,
 * then prints the file's absolute path.
 */
package com.fendavel.justeuncalendrier;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start: the publisher stand-in runs on this machine, Robolectric hosts the launcher
 * activity and its window is drawn to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fr-rFR-w720dp-h780dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started first, so the URLs it sets are in place before the activity is built; this test
		// does not stop it.
		LocalPublisher.start();
		JusteUnCalendrierActivity activity = Robolectric.buildActivity(JusteUnCalendrierActivity.class).setup().get();
		View decor = activity.getWindow().getDecorView();
		// After setup, the decor view has the window's size, so the bitmap covers the full screen.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			// Quality 100 has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen written to " + png.getAbsolutePath());
	}
}
