/*
 * Launches the app the way the system would and saves what its first real screen shows. First
 * ApiServer starts on a free port and the JVM's HTTP proxy properties are pointed at it. Then the
 * launcher activity is resolved from the manifest and run, and the main looper is advanced past
 * the splash delay. The activity that the splash started is built next, its view tree printed and
 * its drawing saved as a PNG. The server is stopped in finally whatever happens.
 */
package main.kuaipipi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the API stand-in on a free port behind the proxy setting, the application and the
 * launcher activity as the system creates them, the splash's 1.5 s, then the screen it opens,
 * printed and saved as target/first-screen.png. Not a test of surefire's patterns: run it with
 * mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		File data = new File(System.getProperty("api.data", "target/api-data.json"));
		// Port 0 lets the system choose a free port; getPort then reports the one actually bound.
		ApiServer api = new ApiServer(0, data);
		// The proxy properties are set before the application is created, so the app's first HTTP
		// requests already go to the local server for clients that honour them.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(api.getPort()));
		System.out.println("SCREEN: API stand-in on 127.0.0.1:" + api.getPort() + ", data in " + data);
		try {
			Context app = RuntimeEnvironment.getApplication();
			// A MAIN/LAUNCHER query limited to the app's package finds the manifest's launcher
			// activity. get(0) throws if none is declared.
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
			Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
			// The controller carries the activity through creation to a resumed, visible state, as
			// a launch would.
			Activity splash = Robolectric.buildActivity(launcher, main).setup().visible().get();
			System.out.println("SCREEN: application " + app.getClass().getName() + ", launcher " + launcher.getName());
			// 1600 ms of looper time passes the splash delay, which StartTest pins between 1400
			// and 1600 ms, so the next started intent exists.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
			Intent next = shadowOf(splash).getNextStartedActivity();
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().visible().get();
			// Runs what the new screen posted while starting, before its views are read.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("SCREEN: activity " + screen.getClass().getName());
			View decor = screen.getWindow().getDecorView();
			dump(decor, 0);
			File png = new File(System.getProperty("screen.png", "target/first-screen.png"));
			// Math.max keeps the bitmap at least 1x1, because createBitmap rejects zero sizes when
			// the decor was never laid out.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("SCREEN: png " + decor.getWidth() + "x" + decor.getHeight() + " -> " + png);
		} finally {
			// Stopping the server here frees its port and thread even when a step above throws.
			api.stop();
		}
	}

	/** Prints the visible views, with the texts and hints that a user reads. */
	static void dump(View view, int depth) {
		// An invisible or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		if (view.getId() != View.NO_ID) {
			try {
				// Generated ids have no resource entry and the lookup throws, so such views print
				// without an id.
				id = " @" + view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				id = "";
			}
		}
		String text = "";
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// The view's own text wins. The hint, in parentheses, appears only when the text is
			// empty, and views that are not TextViews print no text.
			text = tv.getText().length() > 0 ? " \"" + tv.getText() + "\"" : tv.getHint() != null ? " (" + tv.getHint() + ")" : "";
		}
		// Two spaces per depth level indent each view under its parent.
		System.out.println("SCREEN: " + "  ".repeat(depth) + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), depth + 1);
			}
		}
	}
}
