package com.allarix.wp.lib.gl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Renders theme thumbnails with the renderer on one worker thread, which owns the renderer's
 * PixelBuffer, and shows them in image views on the UI thread. Thumbnails are cached per theme
 * preferences file.
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";
	// The cache key of the current settings (the default preferences).
	private static final String KEY_CURRENT = "";
	private static final String NAME_CURRENT = "Current";

	private final JokoRenderer mRenderer;
	private final HandlerThread mThread;
	private final Handler mHandler;

	// These three are used on the UI thread only.
	private final Map<String, Bitmap> mCache = new HashMap<String, Bitmap>();
	private final HashSet<String> mPending = new HashSet<String>();
	private final Map<ImageView, String> mViews = new WeakHashMap<ImageView, String>();

	// Bumped by clearCache(true): renders queued or running before it are dropped.
	private volatile int mGeneration = 0;
	private boolean mStopped = false;

	private final Runnable mReleaseRunnable = new Runnable() {
		@Override
		public void run() {
			mRenderer.destroyPixelBuffer();
		}
	};

	public ImageLoader(JokoRenderer renderer) {
		mRenderer = renderer;
		mThread = new HandlerThread(TAG);
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
	}

	/**
	 * Shows the thumbnail of a theme, or of the current settings when profile is null, and its
	 * name. A thumbnail not yet cached is rendered at the image view's size.
	 */
	public void DisplayImage(ColorProfile2 profile, Activity activity, ImageView imageView, TextView textView) {
		final String key = (profile == null) ? KEY_CURRENT : profile.prefName;
		textView.setText((profile == null) ? NAME_CURRENT : profile.name);
		mViews.put(imageView, key);

		Bitmap bmp = mCache.get(key);
		imageView.setImageBitmap(bmp);
		if (bmp != null || mPending.contains(key) || mStopped) {
			return;
		}

		int width = imageView.getWidth();
		int height = imageView.getHeight();
		if (width <= 0 || height <= 0) {
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			width = lp.width;
			height = lp.height;
		}
		SharedPreferences prefs = (profile == null)
				? PreferenceManager.getDefaultSharedPreferences(activity)
				: activity.getSharedPreferences(profile.prefName, Activity.MODE_PRIVATE);

		mPending.add(key);
		mHandler.post(new RenderJob(activity, key, prefs, width, height, mGeneration));
	}

	/** Drops a theme's cached thumbnail, so it is rendered again when next shown. */
	public void refresh(ColorProfile2 profile) {
		mCache.remove(profile.prefName);
	}

	/**
	 * Drops every cached thumbnail; with dropQueued also the renders queued or running.
	 */
	public void clearCache(boolean dropQueued) {
		mCache.clear();
		if (dropQueued) {
			mGeneration++;
			mPending.clear();
		}
	}

	/** Releases the renderer's PixelBuffer on the worker thread, which owns it. */
	public void destroyPixelBuffer() {
		if (!mStopped) {
			mHandler.post(mReleaseRunnable);
		}
	}

	/**
	 * Drops the queued renders, releases the PixelBuffer and ends the worker thread.
	 */
	public void stopThread() {
		mStopped = true;
		mHandler.removeCallbacksAndMessages(null);
		mHandler.post(mReleaseRunnable);
		mThread.quitSafely();
	}

	private class RenderJob implements Runnable {
		final Activity mActivity;
		final String mKey;
		final SharedPreferences mPrefs;
		final int mWidth, mHeight, mJobGeneration;

		RenderJob(Activity activity, String key, SharedPreferences prefs, int width, int height, int generation) {
			mActivity = activity;
			mKey = key;
			mPrefs = prefs;
			mWidth = width;
			mHeight = height;
			mJobGeneration = generation;
		}

		@Override
		public void run() {
			if (mJobGeneration != mGeneration) {
				return;
			}
			Bitmap bmp = null;
			try {
				bmp = mRenderer.renderTo(mPrefs, mWidth, mHeight, null, false);
			} catch (Exception e) {
				Logger.e(TAG, "Thumbnail of '" + mKey + "' failed", e);
			}
			final Bitmap result = bmp;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mJobGeneration != mGeneration) {
						return;
					}
					mPending.remove(mKey);
					if (result == null) {
						return;
					}
					mCache.put(mKey, result);
					for (Map.Entry<ImageView, String> entry : mViews.entrySet()) {
						if (mKey.equals(entry.getValue())) {
							entry.getKey().setImageBitmap(result);
						}
					}
				}
			});
		}
	}
}
