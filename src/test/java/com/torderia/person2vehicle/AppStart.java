package com.torderia.person2vehicle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would (README, "Start"): the stub server, then SplashActivity and
 * whatever it opens. Prints the screen then in front with the texts its views show, and writes
 * its picture to target/start-screen.png. -Dstart.stored=true stores a login with a vehicle first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		try {
			System.out.println("Stub server: " + host.server.root() + "s/");
			if (Boolean.getBoolean("start.stored")) host.storeLoginWithVehicle("pepe", "pepe@example.com", "1234BCD");
			host.launch();
			host.run(1500);
			host.settle();
			Activity front = host.front();
			System.out.println("Screen in front: " + front.getClass().getSimpleName());
			print(front.getWindow().getDecorView());
			View root = front.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			File file = new File(System.getProperty("p2v.buildDir", "target"), "start-screen.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: " + file.getAbsolutePath());
		} finally {
			host.stop();
		}
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
