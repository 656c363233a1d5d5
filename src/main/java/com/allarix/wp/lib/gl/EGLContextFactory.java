package com.allarix.wp.lib.gl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Makes and destroys the EGL context that the GL thread and PixelBuffer draw with.
 */
public interface EGLContextFactory {
	EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config);
	void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
}
