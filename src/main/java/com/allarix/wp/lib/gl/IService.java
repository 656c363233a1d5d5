/*
 * Gives each wallpaper engine a JokoEngine that builds a standard renderer, feeds it the default
 * preferences and registers it for their changes, then hands it to GLEngine's thread. Touches and
 * the horizontal home-screen offset go to the renderer.
 */
package com.allarix.wp.lib.gl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The live wallpaper. Each engine draws with a renderer made by generateRenderer (standard =
 * true) that follows the default preferences, touches, home-screen offsets, visibility and
 * surface size.
 */
public abstract class IService extends GLWallpaperService {
	private static final String TAG = "IService";

	public abstract JokoRenderer generateRenderer(Context context, boolean standardRenderer);

	@Override
	public Engine onCreateEngine() {
		return new JokoEngine();
	}

	public class JokoEngine extends GLEngine {
		private JokoRenderer mRenderer;
		private SharedPreferences mPrefs;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			Logger.i(TAG, "Engine onCreate");
			mRenderer = generateRenderer(IService.this, true);
			mPrefs = PreferenceManager.getDefaultSharedPreferences(IService.this);
			mRenderer.setSharedPreferences(mPrefs);
			mPrefs.registerOnSharedPreferenceChangeListener(mRenderer);
			setTouchEventsEnabled(true);
			// Last, because setRenderer starts the GL thread, which draws with the scene that
			// setSharedPreferences built.
			setRenderer(mRenderer);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			mRenderer.onTouchEvent(event);
			super.onTouchEvent(event);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			mRenderer.onOffsetsChanged(xOffset);
		}

		@Override
		public void onDestroy() {
			mPrefs.unregisterOnSharedPreferenceChangeListener(mRenderer);
			super.onDestroy();
			// super.onDestroy waits for the GL thread to exit first, so no frame is being drawn
			// when the scene is released.
			mRenderer.release();
		}
	}
}
