package com.allarix.wp.lib.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.allarix.wp.shader.ShaderManagerBase;

import java.util.HashMap;

/**
 * Loads each sprite sheet into one GL texture and hands out sprite textures cut from it. Belongs
 * to one GL context.
 */
public class TextureManagerBase {
	private static final String TAG = "TextureManager";

	/**
	 * Sprite rectangles are pixels of a sheet this size, whatever the size of the bitmap.
	 */
	public static final float SHEET_SIZE = 1024f;

	public static class Texture {
		/**
		 * u, v for each of the six vertices of a Plane.
		 */
		public float[] texCoords;
		public int textureId;
		public int blendModeSrc;
	}

	Context mContext;
	HashMap<Integer, Texture> mTextures = new HashMap<Integer, Texture>();
	HashMap<Integer, Integer> mSheets = new HashMap<Integer, Integer>();

	public TextureManagerBase(Context context) {
		mContext = context;
	}

	/**
	 * Cached by id, so a sprite's coordinates are computed once.
	 */
	public Texture getTextureHandle(int id, int res, int x, int y, int w, int h, ShaderManagerBase.ShaderType shaderType) {
		Texture t = mTextures.get(id);
		if (t == null) {
			float u0 = x / SHEET_SIZE;
			float v0 = y / SHEET_SIZE;
			float u1 = (x + w) / SHEET_SIZE;
			float v1 = (y + h) / SHEET_SIZE;
			t = new Texture();
			// Plane's vertex order: top left, bottom left, top right, bottom left, bottom right,
			// top right. The bitmap's first row is v = 0, the top of the sprite.
			t.texCoords = new float[] { u0, v0, u0, v1, u1, v0, u0, v1, u1, v1, u1, v0 };
			t.textureId = getTextureHandle(res, false);
			// Bitmaps are uploaded with premultiplied alpha.
			t.blendModeSrc = GLES20.GL_ONE;
			mTextures.put(id, t);
		}
		return t;
	}

	/**
	 * The GL texture of a drawable, loaded on first use.
	 */
	public int getTextureHandle(int resId, boolean mipmap) {
		Integer handle = mSheets.get(resId);
		if (handle == null) {
			handle = loadTexture(resId, mipmap);
			mSheets.put(resId, handle);
		}
		return handle;
	}

	private int loadTexture(int resId, boolean mipmap) {
		final int[] handle = new int[1];
		GLES20.glGenTextures(1, handle, 0);

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		final Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId, options);
		if (bitmap == null) {
			Logger.e(TAG, "Cannot decode texture " + resId);
			return handle[0];
		}

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, mipmap ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		if (mipmap) {
			GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		}
		bitmap.recycle();
		return handle[0];
	}

	/**
	 * Deletes the loaded textures and forgets every sprite.
	 */
	public void release() {
		for (int handle : mSheets.values()) {
			GLES20.glDeleteTextures(1, new int[] { handle }, 0);
		}
		mSheets.clear();
		mTextures.clear();
	}
}
