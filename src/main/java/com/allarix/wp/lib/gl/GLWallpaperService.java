/*
 * Runs each wallpaper engine's OpenGL drawing on its own GLThread. The engine passes visibility,
 * surface creation, resize, surface loss and destruction to synchronized methods that set flags
 * under the thread's monitor and call notifyAll. The thread waits until it has a surface, is not
 * paused and has a positive size, then makes the EGL context and window surface when needed and
 * calls the Renderer outside the lock. setRenderer must run before any other engine callback,
 * because each one uses mGLThread.
 */
package com.allarix.wp.lib.gl;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A wallpaper service whose engines draw with OpenGL ES on a thread of their own, on the
 * engine's surface, while the wallpaper is visible.
 */
public abstract class GLWallpaperService extends WallpaperService {
	private static final String TAG = "GLWallpaperService";

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);
		void onSurfaceChanged(GL10 gl, int width, int height);
		void onDrawFrame(GL10 gl);
	}

	public class GLEngine extends Engine {
		private GLThread mGLThread;

		/** Starts the GL thread; it draws once the surface is there, sized and visible. */
		public void setRenderer(Renderer renderer) {
			mGLThread = new GLThread(renderer, new MultisampleConfigChooser(0, true), new DefaultContextFactory());
			mGLThread.start();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// Hiding only pauses drawing; the context and surface are kept while the surface
			// exists.
			mGLThread.setPaused(!visible);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			mGLThread.surfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mGLThread.onWindowResize(width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// Runs before super, and surfaceDestroyed blocks until the GL thread has released its
			// EGL window surface, so that surface is gone before the holder's surface is.
			mGLThread.surfaceDestroyed();
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			mGLThread.requestExitAndWait();
			super.onDestroy();
		}
	}

	/**
	 * Owns the EGL display, context and window surface. The context lives as long as the thread;
	 * the window surface follows the engine's surface.
	 */
	static class GLThread extends Thread {
		private final Renderer mRenderer;
		private final GLSurfaceView.EGLConfigChooser mConfigChooser;
		private final EGLContextFactory mContextFactory;

		// Guarded by this
		private SurfaceHolder mHolder;
		private boolean mHasSurface = false;
		/**
		 * Starts paused, so nothing is drawn until a visibility change reports visible.
		 */
		private boolean mPaused = true;
		private boolean mSizeChanged = false;
		private int mWidth = 0;
		private int mHeight = 0;
		/**
		 * mDone asks the loop to stop; mExited is set in run's finally after the EGL objects are
		 * released, and both waiting methods watch it.
		 */
		private boolean mDone = false;
		private boolean mExited = false;

		/**
		 * Created and destroyed on the GL thread only; surfaceDestroyed also reads mEglSurface
		 * under the lock.
		 */
		private EGL10 mEgl;
		private EGLDisplay mEglDisplay;
		private EGLConfig mEglConfig;
		private EGLContext mEglContext;
		private EGLSurface mEglSurface;
		private GL10 mGL;

		GLThread(Renderer renderer, GLSurfaceView.EGLConfigChooser configChooser, EGLContextFactory contextFactory) {
			super("GLThread");
			mRenderer = renderer;
			mConfigChooser = configChooser;
			mContextFactory = contextFactory;
		}

		@Override
		public void run() {
			// Whatever ends the loop, finally releases the EGL objects and sets mExited, so
			// callers waiting on this thread are always woken.
			try {
				guardedRun();
			} catch (InterruptedException e) {
				// asked to stop
			} catch (RuntimeException e) {
				Logger.e(TAG, "GL thread stopped", e);
			} finally {
				synchronized (this) {
					destroySurface();
					destroyContext();
					mExited = true;
					notifyAll();
				}
			}
		}

		private void guardedRun() throws InterruptedException {
			while (true) {
				boolean newContext = false;
				boolean newSurface = false;
				boolean sizeChanged;
				int width;
				int height;
				synchronized (this) {
					while (true) {
						if (mDone) {
							return;
						}
						// Destroying the window surface and notifying here is what lets a blocked
						// surfaceDestroyed return.
						if (!mHasSurface && mEglSurface != null) {
							destroySurface();
							notifyAll();
						}
						// Before the first resize mWidth is 0, so the thread keeps waiting even
						// when it has a surface and is visible.
						if (mHasSurface && !mPaused && mWidth > 0 && mHeight > 0) {
							break;
						}
						wait();
					}
					// Made lazily, so a context dropped after EGL_CONTEXT_LOST is remade on the
					// next pass.
					if (mEglContext == null) {
						createContext();
						newContext = true;
					}
					if (mEglSurface == null) {
						createSurface();
						newSurface = true;
					}
					// Copied under the lock because the renderer calls below run without it, so
					// engine callbacks don't wait for a frame.
					sizeChanged = mSizeChanged;
					mSizeChanged = false;
					width = mWidth;
					height = mHeight;
				}

				// A new context has no GL state yet, so the renderer reloads; a new surface or a
				// resize reports the size.
				if (newContext) {
					mRenderer.onSurfaceCreated(mGL, mEglConfig);
				}
				if (newSurface || sizeChanged) {
					mRenderer.onSurfaceChanged(mGL, width, height);
				}
				mRenderer.onDrawFrame(mGL);
				// Only EGL_CONTEXT_LOST tears down the surface and context; other swap failures
				// leave both in place.
				if (!mEgl.eglSwapBuffers(mEglDisplay, mEglSurface) && mEgl.eglGetError() == EGL11.EGL_CONTEXT_LOST) {
					// The next pass makes a new context and surface.
					Logger.w(TAG, "EGL context lost");
					synchronized (this) {
						destroySurface();
						destroyContext();
					}
				}
			}
		}

		private void createContext() {
			mEgl = (EGL10) EGLContext.getEGL();
			mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			if (!mEgl.eglInitialize(mEglDisplay, new int[2])) {
				throw new RuntimeException("eglInitialize failed: " + mEgl.eglGetError());
			}
			mEglConfig = mConfigChooser.chooseConfig(mEgl, mEglDisplay);
			mEglContext = mContextFactory.createContext(mEgl, mEglDisplay, mEglConfig);
			// Set to null before throwing, so destroyContext in run's finally skips it.
			if (mEglContext == null || mEglContext == EGL10.EGL_NO_CONTEXT) {
				mEglContext = null;
				throw new RuntimeException("createContext failed: " + mEgl.eglGetError());
			}
			mGL = (GL10) mEglContext.getGL();
		}

		private void createSurface() {
			mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, mHolder, null);
			if (mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE) {
				mEglSurface = null;
				throw new RuntimeException("eglCreateWindowSurface failed: " + mEgl.eglGetError());
			}
			// Binding the context to this surface makes the renderer's GL calls draw into the
			// window.
			if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
				throw new RuntimeException("eglMakeCurrent failed: " + mEgl.eglGetError());
			}
		}

		private void destroySurface() {
			if (mEglSurface != null) {
				mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
				mEglSurface = null;
			}
		}

		private void destroyContext() {
			if (mEglContext != null) {
				mContextFactory.destroyContext(mEgl, mEglDisplay, mEglContext);
				// The display is terminated with the context, and createContext initializes it
				// again.
				mEgl.eglTerminate(mEglDisplay);
				mEglContext = null;
			}
		}

		public synchronized void surfaceCreated(SurfaceHolder holder) {
			mHolder = holder;
			mHasSurface = true;
			notifyAll();
		}

		/** Returns once the GL thread has let go of the surface. */
		public synchronized void surfaceDestroyed() {
			mHasSurface = false;
			notifyAll();
			// Returns once the GL thread has destroyed the EGL surface or has exited; an interrupt
			// restores the flag and returns early.
			while (mEglSurface != null && !mExited) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}

		public synchronized void onWindowResize(int width, int height) {
			mWidth = width;
			mHeight = height;
			mSizeChanged = true;
			notifyAll();
		}

		public synchronized void setPaused(boolean paused) {
			mPaused = paused;
			notifyAll();
		}

		public synchronized void requestExitAndWait() {
			mDone = true;
			notifyAll();
			while (!mExited) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
}
