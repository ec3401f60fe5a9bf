package com.zalneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.zalneria.main.AcLogo;
import com.zalneria.main.AcMain;
import com.zalneria.main.AppMain;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.time.Duration;

/** Test helper: plays the phone's part in starting the app and waiting for its threads. */
public class Phone {

	/** The app's data folder. */
	public static final File DATA = new File("/data/data/com.zalneria");

	/**
	 * Each test starts on an empty data folder, as on a new phone, and leaves the folder as it found
	 * it: what was there is put aside before and put back after.
	 */
	public static class DataFolder extends ExternalResource {
		/**
		 * Sits beside the data folder, e.g. "/data/data/com.zalneria.found".
		 */
		private final File found = new File(DATA.getPath() + ".found");

		@Override
		protected void before() {
			// Removes a ".found" left over, so the rename below has a free name.
			delete(found);
			if (DATA.exists()) {
				DATA.renameTo(found);
			}
			DATA.mkdirs();
		}

		@Override
		protected void after() {
			// The app's log thread goes on writing to the data folder until it is stopped.
			Thread log = ((AppMain) RuntimeEnvironment.getApplication()).getWriteLogThread();
			log.interrupt();
			try {
				log.join(5000);
			} catch (InterruptedException e) {
			}
			delete(DATA);
			// If nothing was put aside, found does not exist and the data folder stays absent.
			found.renameTo(DATA);
		}

		private static void delete(File file) {
			// listFiles is null for a plain file or a missing path, which ends the recursion.
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					delete(f);
				}
			}
			file.delete();
		}
	}

	/** Launches AcLogo as the launcher does, waits past the splash and returns the AcMain it opens. */
	public static AcMain start() throws Exception {
		// Lets start() also run without DataFolder.
		DATA.mkdirs();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<AcLogo> logo = Robolectric.buildActivity(AcLogo.class, launcher).setup();
		AppMain app = (AppMain) RuntimeEnvironment.getApplication();
		// Waits at most 100 × 50 ms = 5 s for the app to set its user info.
		for (int i = 0; i < 100 && app.getUserInfo() == null; i++) {
			Thread.sleep(50);
		}
		// Moves the main looper 2 s on, so posts delayed up to that long run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(logo.get()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(AcMain.class.getName(), next.getComponent().getClassName());
		// Robolectric only records the start, so AcMain is built here from the recorded intent.
		AcMain main = Robolectric.buildActivity(AcMain.class, next).setup().get();
		settle(500);
		return main;
	}

	/** Lets background threads work for the given time while the main looper runs what they post. */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Real time and looper time move on together in 20 ms steps. The loop runs at least once,
		// even for 0.
		do {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		} while (System.currentTimeMillis() < end);
	}

	/** Runs an activity's lifecycle steps as the phone does, e.g. "Pause", "Stop", "Destroy". */
	public static void life(Activity a, String... steps) throws Exception {
		Instrumentation ins = ReflectionHelpers.getField(a, "mInstrumentation");
		for (String step : steps) {
			// A step is the suffix of an Instrumentation "callActivityOn" method taking one
			// Activity, e.g. "Pause". Any other name throws NoSuchMethodException.
			Instrumentation.class.getMethod("callActivityOn" + step, Activity.class).invoke(ins, a);
		}
	}

	/** The page AcMain shows now. */
	public static Fragment shownPage(AcMain main) throws Exception {
		// The field "pages" is read by name, so renaming it breaks this only at run time.
		java.lang.reflect.Field pages = AcMain.class.getDeclaredField("pages");
		pages.setAccessible(true);
		for (Fragment f : (Fragment[]) pages.get(main)) {
			if (f.isVisible()) {
				return f;
			}
		}
		// No page is visible.
		return null;
	}
}
