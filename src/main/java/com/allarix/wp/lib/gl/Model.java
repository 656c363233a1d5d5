package com.allarix.wp.lib.gl;

import android.graphics.Color;

import com.allarix.wp.shader.ShaderManagerBase;
import com.allarix.wp.shader.SpriteBatch;

import java.nio.FloatBuffer;

/**
 * One drawable piece of a scene: model-space vertices placed at x, y, scaled by sx, sy and turned
 * by an angle. The scene groups models into SpriteBatches by texture and shader type.
 */
public abstract class Model {
	public SceneBase mSceneObj;
	public IParams mParamsObj;

	/**
	 * Position in scene units, the scene's centre being 0, 0.
	 */
	public float x = 0;
	public float y = 0;
	public float sx = 1;
	public float sy = 1;
	/**
	 * Drawn x: x plus the scene's pan shift, as last placed by getXY.
	 */
	public float mCurX = 0;
	public float[] mColor = new float[] { 1f, 1f, 1f, 1f };
	public ShaderManagerBase.ShaderType mShaderType = ShaderManagerBase.ShaderType.Default;
	/**
	 * a_Type of every vertex: bits 0 to 3 of the type, one per component.
	 */
	public float[] typeData = new float[4];

	protected int mTextureRes = 0;
	private boolean mManualShow = true;
	private float mCos = 1f;
	private float mSin = 0f;
	private FloatBuffer mPositionBuffer = null;
	private FloatBuffer mTexCoordsAtlas = null;

	public Model(SceneBase scene) {
		mSceneObj = scene;
		mParamsObj = scene.mParamsObj;
	}

	/**
	 * Three floats (x, y, z) per vertex, in model space.
	 */
	public abstract float[] getPositionData();

	/**
	 * Two floats (u, v) per vertex.
	 */
	public abstract float[] getTexCoordsAtlasData();

	public abstract int getTextureHandle();

	public abstract int getBlendModeSrc();

	public abstract int getMyColor();

	/**
	 * Called by the scene before the model is added; the position data must exist by then.
	 */
	protected void initialize() {
		mPositionBuffer = SpriteBatch.allocateBuffer(getPositionData().length);
		mPositionBuffer.put(getPositionData()).position(0);
		int c = getMyColor();
		mColor[0] = Color.red(c) / 255f;
		mColor[1] = Color.green(c) / 255f;
		mColor[2] = Color.blue(c) / 255f;
	}

	public void setTextureResId(int res) {
		mTextureRes = res;
	}

	public void setAlpha(float alpha) {
		mColor[3] = alpha;
	}

	public void onSceneSizeChanged() {
	}

	/**
	 * Called by the scene once per frame.
	 */
	public void onUpdate(float secondsElapsed) {
	}

	public void setManualShow(boolean show) {
		mManualShow = show;
	}

	public boolean getManualShown() {
		return mManualShow;
	}

	public boolean isShown() {
		return mManualShow;
	}

	public int getVertexCount() {
		return getPositionData().length / 3;
	}

	public float[] getCurrentColor() {
		return mColor;
	}

	/**
	 * Places a model-space vertex in the scene as drawn: scaled, turned, moved to x, y and shifted
	 * by the scene's pan. out receives x, y and z = 0.
	 */
	public void getXY(float px, float py, float[] out) {
		mCurX = x + mSceneObj.mShiftOffsetX;
		float vx = px * sx;
		float vy = py * sy;
		out[0] = mCurX + vx * mCos - vy * mSin;
		out[1] = y + vx * mSin + vy * mCos;
		out[2] = 0;
	}

	public FloatBuffer getPositionBuffer() {
		return mPositionBuffer;
	}

	public FloatBuffer getTexCoordsAtlas() {
		if (mTexCoordsAtlas == null) {
			float[] texData = getTexCoordsAtlasData();
			mTexCoordsAtlas = SpriteBatch.allocateBuffer(texData.length);
			mTexCoordsAtlas.put(texData).position(0);
		}
		return mTexCoordsAtlas;
	}

	public void setType(int type) {
		for (int i = 0; i < typeData.length; i++) {
			typeData[i] = (type >> i) & 1;
		}
	}

	/**
	 * Degrees, counter-clockwise.
	 */
	public void setAngle(int angle) {
		double rad = Math.toRadians(angle);
		mCos = (float) Math.cos(rad);
		mSin = (float) Math.sin(rad);
	}
}
