/*
 * Renderer/device stand-in for the host (test class path only): an EGL10 whose calls succeed
 * without a GPU. Every request gets one config carrying the requested attributes, surfaces and
 * contexts are plain objects, and eglSwapBuffers waits one 60 Hz frame as a display would.
 */
package com.google.android.gles_jni;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
	private static final long FRAME_MS = 16;
	private final AtomicLong mNextHandle = new AtomicLong(1);
	private final EGLDisplay mDisplay = new EGLDisplayImpl(mNextHandle.getAndIncrement());
	private final ThreadLocal<EGLContext> mCurrentContext = ThreadLocal.withInitial(() -> EGL_NO_CONTEXT);
	private final ThreadLocal<EGLSurface> mCurrentSurface = ThreadLocal.withInitial(() -> EGL_NO_SURFACE);

	static class Config extends EGLConfig {
		final Map<Integer, Integer> attribs = new HashMap<>();
	}

	@Override
	public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
		Config config = new Config();
		// Unlike real EGL, which matches the request against the driver's configs and may report
		// none, this stub always reports exactly one config that just records each requested
		// attribute pair.
		for (int i = 0; attribList != null && i + 1 < attribList.length && attribList[i] != EGL_NONE; i += 2) {
			config.attribs.put(attribList[i], attribList[i + 1]);
		}
		if (configs != null && configSize > 0) {
			configs[0] = config;
		}
		if (numConfig != null) {
			numConfig[0] = 1;
		}
		return true;
	}

	@Override
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
		return eglChooseConfig(display, null, configs, configSize, numConfig);
	}

	@Override
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		Integer v = ((Config) config).attribs.get(attribute);
		// An attribute that was never requested reads as 0 with success here, whereas real EGL
		// reports the config's actual value for every valid attribute.
		value[0] = v == null ? 0 : v;
		return true;
	}

	@Override
	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
		return new EGLContextImpl(mNextHandle.getAndIncrement());
	}

	@Override
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
		return new EGLSurfaceImpl(mNextHandle.getAndIncrement());
	}

	@Override
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
		return new EGLSurfaceImpl(mNextHandle.getAndIncrement());
	}

	@Override
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
		return new EGLSurfaceImpl(mNextHandle.getAndIncrement());
	}

	@Override
	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		mCurrentContext.set(context);
		mCurrentSurface.set(draw);
		return true;
	}

	@Override
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		try {
			// Only waits about one frame; no buffer is presented.
			Thread.sleep(FRAME_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return true;
	}

	@Override
	public EGLDisplay eglGetDisplay(Object nativeDisplay) { return mDisplay; }
	@Override
	public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
		if (majorMinor != null && majorMinor.length >= 2) {
			majorMinor[0] = 1;
			majorMinor[1] = 4;
		}
		return true;
	}
	@Override
	public EGLContext eglGetCurrentContext() { return mCurrentContext.get(); }
	@Override
	public EGLDisplay eglGetCurrentDisplay() { return mDisplay; }
	@Override
	public EGLSurface eglGetCurrentSurface(int readdraw) { return mCurrentSurface.get(); }
	@Override
	public int eglGetError() { return EGL_SUCCESS; }
	@Override
	public String eglQueryString(EGLDisplay display, int name) { return "stand-in"; }
	@Override
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return true; }
	/**
	 * Returns success without writing value, unlike real EGL, which fills it in.
	 */
	@Override
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return true; }
	@Override
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) { return true; }
	@Override
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
	@Override
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
	@Override
	public boolean eglReleaseThread() { return true; }
	@Override
	public boolean eglTerminate(EGLDisplay display) { return true; }
	@Override
	public boolean eglWaitGL() { return true; }
	@Override
	public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
