/*
 * Renderer/device stand-in for the host (test class path only): an EGL context whose GL10
 * accepts every call and does nothing (reads leave their buffers untouched).
 */
package com.google.android.gles_jni;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLContextImpl extends EGLContext {
	long mEGLContext;
	private final GL mGL;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
		mGL = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, DO_NOTHING);
	}

	@Override
	public GL getGL() {
		return mGL;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(mEGLContext);
	}

	private static final InvocationHandler DO_NOTHING = (proxy, method, args) -> {
		switch (method.getName()) {
		case "equals": return proxy == args[0];
		case "hashCode": return System.identityHashCode(proxy);
		case "toString": return "StandInGL10";
		}
		// Every non-void call answers zero, false or null, so glGetError reports 0 and glGetString
		// gives null, where the platform's GL reports the driver's state.
		Class<?> t = method.getReturnType();
		if (t == boolean.class) return false;
		if (t == int.class) return 0;
		if (t == long.class) return 0L;
		if (t == float.class) return 0f;
		if (t == double.class) return 0d;
		if (t == short.class) return (short) 0;
		if (t == byte.class) return (byte) 0;
		if (t == char.class) return (char) 0;
		return null;
	};
}
