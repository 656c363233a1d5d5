package com.allarix.wp.lib.gl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a scene built from preferences. The live wallpaper's renderer (standard) is fed the
 * default preferences and their changes; renderTo draws one frame of any preferences into a
 * bitmap. Changes arriving while "lockdown" or "ignore" is true wait until both are false.
 */
public abstract class JokoRenderer implements GLWallpaperService.Renderer, SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = "JokoRenderer";
	private static final String PREF_LOCKDOWN = "lockdown";
	private static final String PREF_IGNORE = "ignore";

	protected Context mContext;
	protected boolean mStandard;

	private IParams mParamsObj;
	private IScene mSceneObj;
	private int mWidth;
	private int mHeight;
	// Set when the params changed; the GL thread rebuilds the scene before the next frame.
	private boolean mNeedNewScene = false;
	// Set when a change arrived during lockdown or ignore.
	private boolean mPendingChange = false;
	private PixelBuffer mPixelBuffer;

	public JokoRenderer(Context context, boolean standard) {
		mContext = context;
		mStandard = standard;
	}

	public abstract IParams generateParamsObject();
	public abstract IScene generateScene(Context context, IParams params);

	/**
	 * Builds the params and scene from these preferences. The first preferences also get their
	 * one-time legacy conversion.
	 */
	public synchronized void setSharedPreferences(SharedPreferences prefs) {
		if (mSceneObj == null) {
			mParamsObj = generateParamsObject();
			mSceneObj = generateScene(mContext, mParamsObj);
			mSceneObj.setStandard(mStandard);
			mSceneObj.handleLegacyPrefs(prefs);
		}
		applyPrefs(prefs, null);
	}

	private void applyPrefs(SharedPreferences prefs, String key) {
		if (mParamsObj.update(mContext, prefs, key, mStandard)) {
			mNeedNewScene = true;
		}
	}

	@Override
	public synchronized void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (prefs.getBoolean(PREF_LOCKDOWN, false) || prefs.getBoolean(PREF_IGNORE, false)) {
			mPendingChange = true;
			return;
		}
		// A flag going back to false only matters when changes waited for it.
		if ((PREF_LOCKDOWN.equals(key) || PREF_IGNORE.equals(key)) && !mPendingChange) {
			return;
		}
		mPendingChange = false;
		Logger.d(TAG, "onSharedPreferenceChanged " + key);
		applyPrefs(prefs, key);
	}

	@Override
	public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A new context starts with the default clear colour.
		mParamsObj.mNeedRefreshClearColor = true;
		mSceneObj.onSurfaceCreated();
	}

	@Override
	public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
		Logger.i(TAG, "onSurfaceChanged " + width + "x" + height);
		mWidth = width;
		mHeight = height;
		mSceneObj.onSurfaceChanged(width, height);
		mNeedNewScene = false;
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		if (mNeedNewScene) {
			mSceneObj.onSurfaceChanged(mWidth, mHeight);
			mNeedNewScene = false;
		}
		if (mParamsObj.mNeedRefreshClearColor) {
			float[] c = mParamsObj.mClearColor;
			GLES20.glClearColor(c[0], c[1], c[2], c[3]);
			mParamsObj.mNeedRefreshClearColor = false;
		}
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		mSceneObj.updatePhysics();
		mSceneObj.draw();
	}

	public synchronized boolean onTouchEvent(MotionEvent event) {
		return mSceneObj.onTouchEvent(event);
	}

	/** Home-screen pan, 0..1. */
	public synchronized void onOffsetsChanged(float xOffset) {
		mSceneObj.onOffsetsChanged(xOffset);
	}

	public synchronized void release() {
		if (mSceneObj != null) {
			mSceneObj.release();
			mSceneObj = null;
		}
	}

	/**
	 * Draws one frame of the given preferences (standard = false) into a bitmap on the calling
	 * thread. xOffset is the home-screen pan to draw at, null for the centre. Unless
	 * closePixelBuffer, the pixel buffer is kept for the next call of the same size on the same
	 * thread (thumbnails) until destroyPixelBuffer. Returns null when no pixel buffer can be made.
	 */
	public synchronized Bitmap renderTo(SharedPreferences prefs, int width, int height, Float xOffset, boolean closePixelBuffer) {
		if (mPixelBuffer != null && (mPixelBuffer.mWidth != width || mPixelBuffer.mHeight != height
				|| !Thread.currentThread().getName().equals(mPixelBuffer.mThreadOwner))) {
			destroyPixelBuffer();
		}
		if (mPixelBuffer == null) {
			mPixelBuffer = new PixelBuffer(width, height);
		}
		release();
		mParamsObj = generateParamsObject();
		mParamsObj.update(mContext, prefs, null, false);
		mSceneObj = generateScene(mContext, mParamsObj);
		mSceneObj.setStandard(false);
		mNeedNewScene = false;

		mPixelBuffer.setRenderer(this);
		if (xOffset != null) {
			mSceneObj.onOffsetsChanged(xOffset);
		}
		Bitmap bitmap = mPixelBuffer.getBitmap();
		release();
		if (closePixelBuffer) {
			destroyPixelBuffer();
		}
		return bitmap;
	}

	public synchronized void destroyPixelBuffer() {
		if (mPixelBuffer != null) {
			mPixelBuffer.close();
			mPixelBuffer = null;
		}
	}
}
