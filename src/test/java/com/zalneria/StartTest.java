package com.zalneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zalneria.fragment.FgPlay;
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
		assertTrue(app.getPlayerclient().IsLogin());
		assertTrue(app.getUserInfo().isLocalMode());
		Fragment shown = Phone.shownPage(main);
		assertTrue(shown instanceof FgPlay);
		System.out.println("Screen up: " + main.getClass().getSimpleName() + " / " + shown.getClass().getSimpleName());
		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
