/*
 * Renders offscreen through EGL into a pixel buffer of a fixed size and reads each frame back as a
 * Bitmap. The constructor sets up the display, config, context and pbuffer surface on the calling
 * thread, makes them current, and records that thread's name and whether setup succeeded.
 * setRenderer then runs the renderer's setup callbacks, getBitmap draws one frame and copies it
 * out, and close releases the EGL objects. setRenderer and getBitmap act only after a successful
 * setup and on the thread that ran the constructor.
 */
package com.allarix.wp.lib.gl;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class PixelBuffer {

	static final boolean LIST_CONFIGS = false;
	static final String TAG = "PixelBuffer";
	GLWallpaperService.Renderer mRenderer;
	public int mWidth;
	public int mHeight;
	Bitmap mBitmap;

	/**
	 * Set true only after every EGL step below completes, because a failed constructor leaves no
	 * current context for later calls to use.
	 */
	boolean success = false;

	/**
	 * The context is current only on the constructing thread, so later calls compare their
	 * thread's name with this one.
	 */
	String mThreadOwner;

	EGL10 mEgl;
	EGLDisplay mEglDisplay;
	EGLSurface mEglSurface;
	EGLConfig mEglConfig;
	EGLContext mEglContext;
	EGLConfig[] mEglConfigs;
	private EGLContextFactory mEglContextFactory;
	private GLSurfaceView.EGLConfigChooser mEglConfigChooser;
	GL10 mGL;

	public PixelBuffer(int width, int height) {
		mWidth = width;
		mHeight = height;

		Logger.d(TAG, "start(), " + width + ", " + height);

		int[] version = new int[2];

		int[] surfaceAttribs = {
				EGL10.EGL_WIDTH, mWidth,
				EGL10.EGL_HEIGHT, mHeight,
				EGL10.EGL_NONE
		};

		mThreadOwner = Thread.currentThread().getName();

		try {
			Logger.d(TAG, "start()");
			if (mEgl == null) {
				Logger.d(TAG, "getting new EGL");
				mEgl = (EGL10) EGLContext.getEGL();
			} else {
				Logger.d(TAG, "reusing EGL");
			}
			if (mEglDisplay == null) {
				Logger.d(TAG, "getting new display");
				mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			} else {
				Logger.d(TAG, "reusing display");
			}
			
			if (mEglConfigChooser==null) {
				mEglConfigChooser = new  MultisampleConfigChooser(0,true); 
			}
			
			if (mEglContextFactory==null) {
				mEglContextFactory = new DefaultContextFactory();
			}

			if (mEglConfig == null) {
				Logger.d(TAG, "getting new config");
				// The display is initialized on this path just before chooseConfig, since a config
				// is chosen from an initialized display.
				mEgl.eglInitialize(mEglDisplay, version);
				mEglConfig = mEglConfigChooser.chooseConfig(mEgl, mEglDisplay);
			} else {
				Logger.d(TAG, "reusing config");
			}

			if (mEglContext == null) {
				Logger.d(TAG, "creating new context");

				mEglContext = mEglContextFactory.createContext(mEgl, mEglDisplay, mEglConfig);

				// Throwing here sends control to the catch below, which leaves success false.
				if ((mEglContext == null)||(mEglContext == EGL10.EGL_NO_CONTEXT)) {
					throw new RuntimeException("createContext failed :" + mEglContext);
				}                
			} else {
				Logger.d(TAG, "reusing context");
			}

			// The pbuffer takes its size from surfaceAttribs and is bound below as both the draw
			// and the read surface.
			mEglSurface = mEgl.eglCreatePbufferSurface(mEglDisplay, mEglConfig, surfaceAttribs);
			if ((mEglSurface == null)||(mEglSurface == EGL10.EGL_NO_SURFACE)) {
				Logger.d(TAG, "eglCreatePbufferSurface failed, error code: " + mEgl.eglGetError());
				throw new RuntimeException("eglCreatePbufferSurface failed :" + mEglSurface);
			}

			mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
			mGL = (GL10) mEglContext.getGL();

			success = true;

		} catch (Exception e) {
			// Failures are logged, not rethrown, so callers see them only as early returns and
			// null bitmaps later.
			Logger.e(TAG, "Trace", e);
		}
	}

	public void setRenderer(GLWallpaperService.Renderer renderer) {
		
		if (!success) {
			Logger.e(TAG, "Call to setRenderer after unsuccesful init");
			return;
		}

		// The renderer is stored before the thread check, so a call from another thread still sets
		// it but skips its setup callbacks.
		mRenderer = renderer;

		if (!Thread.currentThread().getName().equals(mThreadOwner)) {
			Log.e(TAG, "setRenderer: This thread does not own the OpenGL context.");
			return;
		}

		// Created comes before changed, so the renderer has its GL state before it learns the
		// viewport size.
		mRenderer.onSurfaceCreated(mGL, mEglConfig);
		mRenderer.onSurfaceChanged(mGL, mWidth, mHeight);
	}

	public Bitmap getBitmap() {
		if (!success) {
			Logger.e(TAG, "Call to getBitmap after unsuccesful init");
			return null;
		}

		if (mRenderer==null) { Logger.e(TAG, "getBitmap: Renderer was not set."); return null; }

		if (!Thread.currentThread().getName().equals(mThreadOwner)) {
			Logger.e(TAG, "getBitmap: This thread does not own the OpenGL context.");
			return null;
		}

		// Do the actual rendering
		mRenderer.onDrawFrame(mGL);

		// Turn it into a bitmap
		convertToBitmap();

		// Each call builds a new Bitmap; every failed check above returns null instead.
		return mBitmap;
	}

	private void convertToBitmap() {
		// One int holds one pixel's four RGBA bytes, so a 480 by 800 buffer holds 384000 ints.
		IntBuffer ib = IntBuffer.allocate(mWidth * mHeight);
		mGL.glReadPixels(0, 0, mWidth, mHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
		// GL reads rows bottom up; the bitmap takes them top down, so the rows are reversed.
		IntBuffer flipped = IntBuffer.allocate(mWidth * mHeight);
		for (int y = mHeight - 1; y >= 0; y--) {
			// With a height of 3, source rows 2, 1 and 0 are copied in that order into rows 0, 1
			// and 2.
			flipped.put(ib.array(), y * mWidth, mWidth);
		}
		// The puts leave the position at the end, and rewinding lets the bitmap copy read from the
		// first pixel.
		flipped.rewind();
		mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mBitmap.copyPixelsFromBuffer(flipped);
	}

	public void close() {

		if (mEgl != null) {

			// The surface and context are released from being current before they are destroyed.
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

			if (mEglSurface!=null && mEglSurface != EGL10.EGL_NO_SURFACE)
				mEgl.eglDestroySurface(mEglDisplay, mEglSurface);

			if (mEglContext!=null && mEglContext != EGL10.EGL_NO_CONTEXT)
				mEgl.eglDestroyContext(mEglDisplay, mEglContext);

			// Terminating the display ends this instance's use of EGL, so it cannot render after
			// close.
			mEgl.eglTerminate(mEglDisplay);
		}
	}

}
