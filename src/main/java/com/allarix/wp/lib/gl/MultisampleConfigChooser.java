package com.allarix.wp.lib.gl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an OpenGL ES 2.0 config with a 16-bit depth buffer that can back both a window and a
 * pbuffer: RGB888 when rgb888, else RGB565; with the given number of samples when it is above 0,
 * falling back to no multisampling when no config has them.
 */
public class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser {
	private static final String TAG = "MultisampleConfigChooser";
	private static final int EGL_OPENGL_ES2_BIT = 4;
	private static final int DEPTH_SIZE = 16;

	private final int mSamples;
	private final int mRed;
	private final int mGreen;
	private final int mBlue;

	public MultisampleConfigChooser(int samples, boolean rgb888) {
		mSamples = samples;
		mRed = rgb888 ? 8 : 5;
		mGreen = rgb888 ? 8 : 6;
		mBlue = rgb888 ? 8 : 5;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		EGLConfig config = null;
		if (mSamples > 0) {
			config = choose(egl, display, new int[] {
					EGL10.EGL_SAMPLE_BUFFERS, 1,
					EGL10.EGL_SAMPLES, mSamples });
		}
		if (config == null) {
			config = choose(egl, display, new int[0]);
		}
		if (config == null) {
			throw new IllegalArgumentException("No EGL config for RGB " + mRed + mGreen + mBlue);
		}
		return config;
	}

	/**
	 * Among the configs matching the request plus extra, the first with exactly the requested
	 * colour sizes, else the first.
	 */
	private EGLConfig choose(EGL10 egl, EGLDisplay display, int[] extra) {
		int[] base = {
				EGL10.EGL_RED_SIZE, mRed,
				EGL10.EGL_GREEN_SIZE, mGreen,
				EGL10.EGL_BLUE_SIZE, mBlue,
				EGL10.EGL_DEPTH_SIZE, DEPTH_SIZE,
				EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT | EGL10.EGL_PBUFFER_BIT,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT };
		int[] attribs = new int[base.length + extra.length + 1];
		System.arraycopy(base, 0, attribs, 0, base.length);
		System.arraycopy(extra, 0, attribs, base.length, extra.length);
		attribs[attribs.length - 1] = EGL10.EGL_NONE;

		int[] num = new int[1];
		if (!egl.eglChooseConfig(display, attribs, null, 0, num) || num[0] <= 0) {
			return null;
		}
		EGLConfig[] configs = new EGLConfig[num[0]];
		egl.eglChooseConfig(display, attribs, configs, num[0], num);
		int[] value = new int[1];
		for (EGLConfig config : configs) {
			if (attrib(egl, display, config, EGL10.EGL_RED_SIZE, value) == mRed
					&& attrib(egl, display, config, EGL10.EGL_GREEN_SIZE, value) == mGreen
					&& attrib(egl, display, config, EGL10.EGL_BLUE_SIZE, value) == mBlue) {
				return config;
			}
		}
		Logger.w(TAG, "No exact colour match, using the first config");
		return configs[0];
	}

	private int attrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
	}
}
