/*
 * Starts the splash screen, prints its texts and moves the main looper's clock forward by the
 * splash's delay so that the splash starts its next screen. It then builds the main screen from
 * that intent, lets it run for one more second, prints its texts and draws its window into a PNG
 * file. Native graphics mode is needed so that the drawing produces real pixels.
 */
package com.quasavo.hxcbzsxdb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a user does: the application from the manifest, the launcher's splash, then
 * the main screen, whose texts are printed and whose picture is saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		System.out.println("启动画面: " + texts(splash.getWindow().getDecorView()));
		// The delay is a string resource parsed as milliseconds, and the clock moves by exactly
		// that much, so the splash's delayed start runs during this idle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(splash.getString(R.string.SplashScreenDelay))));
		// This takes the intent the splash started, which is then used to build the main screen so
		// that its extras reach it.
		Intent next = shadowOf(splash).getNextStartedActivity();
		XDBMainViewController main = Robolectric.buildActivity(XDBMainViewController.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View screen = main.getWindow().getDecorView();
		System.out.println("主画面: " + texts(screen));

		// The size comes from the layout done by setup(); createBitmap rejects a zero width or
		// height, so an unlaid window fails here.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("画面已存为 " + file.getAbsolutePath());
	}

	private static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		// isShown() also checks the ancestors, so a visible text inside a hidden group is left
		// out.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts.toString();
	}
}
