/*
 * Robolectric tests of the app's start: the launcher intent on AcLogo through the splash to
 * AcMain, a second launch while logged in, and the sliding menu's entries. Each test runs on an
 * empty data folder through Phone.DataFolder and gets its main screen from Phone.start, which
 * waits for the login and returns the AcMain the logo opens. Pages are checked through
 * Phone.shownPage, the visible page of AcMain.
 */
package com.zalneria;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.slidingmenu.lib.SlidingMenu;
import com.zalneria.fragment.FgAlarmEvent;
import com.zalneria.fragment.FgCleanPlan;
import com.zalneria.fragment.FgFavorite;
import com.zalneria.fragment.FgListManager;
import com.zalneria.fragment.FgMore;
import com.zalneria.fragment.FgPlay;
import com.zalneria.fragment.FgRemoteSearch;
import com.zalneria.main.AcImageList;
import com.zalneria.main.AcLogo;
import com.zalneria.main.AcMain;
import com.zalneria.main.AppMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The start as a phone does it: the launcher intent on AcLogo, past the splash, to AcMain's live page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Rule
	public Phone.DataFolder data = new Phone.DataFolder();

	@Test
	public void logoLogsInLocallyAndOpensTheLivePage() throws Exception {
		AcMain main = Phone.start();
		AppMain app = (AppMain) RuntimeEnvironment.getApplication();
		// The start logs the client in with no server account: the user is in local mode.
		assertTrue(app.getPlayerclient().IsLogin());
		assertTrue(app.getUserInfo().isLocalMode());
		Fragment shown = Phone.shownPage(main);
		assertTrue(shown instanceof FgPlay);
		System.out.println("Screen up: " + main.getClass().getSimpleName() + " / " + shown.getClass().getSimpleName());
		View root = main.getWindow().getDecorView();
		// With native graphics the decor view draws real pixels; the picture is written to
		// target/start.png and nothing is asserted about it.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/** Opened again while still logged in, the logo opens the main screen once. */
	@Test
	public void logoOpenedAgainOpensOneMainScreen() throws Exception {
		Phone.start();
		ActivityController<AcLogo> logo = Robolectric.buildActivity(AcLogo.class).setup();
		// Longer than the 2 s splash wait Phone.start allows, so any delayed start has happened.
		Phone.settle(2500);
		// The first call takes the one started activity; the second must find none, so exactly one
		// main screen was opened.
		assertTrue(shadowOf(logo.get()).getNextStartedActivity() != null && logo.get().isFinishing());
		assertNull(shadowOf(logo.get()).getNextStartedActivity());
	}

	@Test
	public void menuButtonOpensTheMenuAndEachEntryShowsItsPage() throws Exception {
		AcMain main = Phone.start();
		Class<?>[] pages = { FgPlay.class, FgListManager.class, FgFavorite.class, FgRemoteSearch.class, AcImageList.class,
				FgAlarmEvent.class, FgCleanPlan.class, FgMore.class };
		ListView menu = (ListView) main.findViewById(R.id.list);
		// From last entry to first, so each click leaves a different page than the one shown, and
		// the walk ends back on FgPlay at entry 0.
		for (int i = pages.length - 1; i >= 0; i--) {
			SlidingMenu sm = findMenu(main.getWindow().getDecorView());
			View menuButton = Phone.shownPage(main).getView().findViewById(R.id.menu_btn);
			// Pages with a menu button open the menu with it, the others by a swipe.
			if (menuButton != null) {
				menuButton.performClick();
			} else {
				swipeRight(sm);
			}
			Phone.settle(400);
			assertTrue(sm.isMenuShowing());
			// Entry i's position and id are both i; pages[i] is the page it must show.
			menu.performItemClick(menu.getChildAt(i), i, i);
			Phone.settle(200);
			assertTrue(pages[i].isInstance(Phone.shownPage(main)));
			// Looked up again: the menu must have closed after the choice.
			assertFalse(findMenu(main.getWindow().getDecorView()).isMenuShowing());
		}
	}

	/** A finger drawn from the left across the content, as on a page without a menu button. */
	private static void swipeRight(View v) {
		// One gesture at half height: down at x 10, twelve moves from 30 to 250 in steps of 20
		// with times rising with x, up at 250 after 300 ms.
		long t = android.os.SystemClock.uptimeMillis();
		int y = v.getHeight() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int x = 30; x <= 250; x += 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 250, y, 0));
	}

	/**
	 * Depth-first through the view tree; gives the first SlidingMenu found, or null.
	 */
	private static SlidingMenu findMenu(View v) {
		if (v instanceof SlidingMenu) {
			return (SlidingMenu) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				SlidingMenu sm = findMenu(((ViewGroup) v).getChildAt(i));
				if (sm != null) {
					return sm;
				}
			}
		}
		return null;
	}
}
