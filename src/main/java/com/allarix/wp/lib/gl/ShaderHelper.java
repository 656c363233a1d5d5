/*
 * compileShader turns source into a shader handle, and createAndLinkProgram links two such handles
 * after binding the named attributes. Both log failures and return 0, so callers must test for 0,
 * since no exception is thrown.
 */
package com.allarix.wp.lib.gl;

import android.opengl.GLES20;

/**
 * Compiles shaders and links programs. Failures are logged and give a handle of 0.
 */
public class ShaderHelper {
	private static final String TAG = "ShaderHelper";

	public static int compileShader(final int shaderType, final String shaderSource) {
		int shaderHandle = GLES20.glCreateShader(shaderType);

		if (shaderHandle != 0) {
			GLES20.glShaderSource(shaderHandle, shaderSource);
			GLES20.glCompileShader(shaderHandle);

			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

			if (compileStatus[0] == 0) {
				Logger.e(TAG, "Error compiling shader: " + GLES20.glGetShaderInfoLog(shaderHandle));
				GLES20.glDeleteShader(shaderHandle);
				// A failed shader is deleted first, and then the check below logs a second,
				// general message.
				shaderHandle = 0;
			}
		}

		// Reached both when glCreateShader returns 0 and after a failed compile.
		if (shaderHandle == 0) {
			Logger.e(TAG, "Error creating shader of type " + shaderType);
		}
		return shaderHandle;
	}

	/**
	 * Binds attributes[i] to index firstIndex + i before linking.
	 */
	public static int createAndLinkProgram(final int vertexShaderHandle, final int fragmentShaderHandle, final String[] attributes, final int firstIndex) {
		int programHandle = GLES20.glCreateProgram();

		if (programHandle != 0) {
			GLES20.glAttachShader(programHandle, vertexShaderHandle);
			GLES20.glAttachShader(programHandle, fragmentShaderHandle);

			if (attributes != null) {
				for (int i = 0; i < attributes.length; i++) {
					// Bindings only take effect at link time, so they must come before
					// glLinkProgram. With firstIndex 1, two names get locations 1 and 2.
					GLES20.glBindAttribLocation(programHandle, firstIndex + i, attributes[i]);
				}
			}

			GLES20.glLinkProgram(programHandle);

			final int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);

			if (linkStatus[0] == 0) {
				Logger.e(TAG, "Error linking program: " + GLES20.glGetProgramInfoLog(programHandle));
				// Only the program is deleted here; the attached shaders are left to the caller.
				GLES20.glDeleteProgram(programHandle);
				programHandle = 0;
			}
		}

		if (programHandle == 0) {
			Logger.e(TAG, "Error creating program.");
		}
		return programHandle;
	}
}
