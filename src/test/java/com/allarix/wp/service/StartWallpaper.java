package com.allarix.wp.service;

import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of the wallpaper in its host: what Android does with a live wallpaper, no more.
 * Run it with: mvn test -Dtest=StartWallpaper
 */
@RunWith(RobolectricTestRunner.class)
public class StartWallpaper {
	@Test
	public void start() throws Exception {
		// Bind the service and let it make an engine, with a 1080x1920 surface.
		MyService service = Robolectric.setupService(MyService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 1080, 1920);

		// Visible: its GL thread draws frames.
		engine.onVisibilityChanged(true);
		Thread.sleep(3000);

		// One tap, then one home-screen pan to the second of five pages.
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, 960, 0));
		engine.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 540, 960, 0));
		Thread.sleep(1000);
		engine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, -270, 0);
		Thread.sleep(1000);

		// The picker's Settings button starts the settings activity that the wallpaper's info names.
		ResolveInfo ri = service.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
		WallpaperInfo info = new WallpaperInfo(service, ri);
		Intent settings = new Intent().setComponent(new ComponentName(info.getPackageName(), info.getSettingsActivity()));
		Robolectric.buildActivity(Class.forName(info.getSettingsActivity()).asSubclass(android.app.Activity.class), settings).setup();
		Thread.sleep(500);

		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
	}
}
