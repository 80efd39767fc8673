package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.model.NavDrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README), not a test: with the backend stand-in running, launches Splash,
 * follows it to MainActivity, taps the drawer entry named by -Dopen (if any), then prints the
 * drawer's entries and the texts on screen and saves a screenshot to target/screen.png.
 */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Activity shown = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
				.setup().visible().get();
		ListView drawer = (ListView) shown.findViewById(R.id.list_slidermenu);
		System.out.println("Drawer:");
		int open = -1;
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			String title = ((NavDrawerItem) drawer.getAdapter().getItem(i)).getTitle();
			System.out.println("  [" + i + "] " + title);
			if (title.equalsIgnoreCase(System.getProperty("open", "\0"))) {
				open = i;
			}
		}
		if (open >= 0) {
			((MainActivity) shown).displayView(open);
			Intent next = shadowOf(shown).getNextStartedActivity();
			if (next != null) {
				shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().visible().get();
			}
		}
		// 3 s for the backend's answers and pictures, moving the looper's clock along too, since
		// Volley posts its image deliveries with a short delay
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}

		View root = shown.getWindow().getDecorView();
		System.out.println("Screen " + shown.getClass().getSimpleName() + " (" + shown.getTitle() + "):");
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
