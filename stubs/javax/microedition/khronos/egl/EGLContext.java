/*
 * Renderer/device stand-in for the host (test class path only): replaces the platform's
 * EGLContext, whose EGL needs a GPU driver, with one handing out the stand-in EGL.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = new com.google.android.gles_jni.EGLImpl();

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
