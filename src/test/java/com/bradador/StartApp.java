/*
 * Launches the app once to look at its first screen: the server comes up first so the launcher's
 * loads have somewhere to go, then the window's picture and texts are taken after settling.
 */
package com.bradador;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the course server stand-in comes up, the launcher activity is created through the manifest's
 * application, the main looper runs until the loads end, the window is drawn to target/screen.png and its texts printed.
 * Its name keeps it out of the test suite: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The port is printed so the running server can be reached by hand while the test runs.
		System.out.println("course server stand-in on 127.0.0.1:" + Jobs.start().port());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Jobs.settle();
		View root = main.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// basedir, when the build sets it, places target/ under the module; otherwise the working
		// directory is used.
		File out = new File(System.getProperty("basedir", "."), "target/screen.png");
		FileOutputStream os = new FileOutputStream(out);
		// PNG is lossless, so the quality of 100 has no effect on it.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		System.out.println("screen drawn to " + out);
		for (String t : Jobs.texts(root)) {
			System.out.println("  | " + t);
		}
	}
}
