package com.allarix.wp.lib.gl;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.allarix.wp.shader.ShaderManagerBase;
import com.allarix.wp.shader.SpriteBatch;

import java.util.ArrayList;
import java.util.Random;

/**
 * A scene in units set by setupScreenSizes: mWidth by mHeight, centred on 0, 0, y up. It owns the
 * models and draws them in SpriteBatches, one per texture and shader type.
 */
public abstract class SceneBase implements IScene {
	private static final String TAG = "SceneBase";

	protected Context context;
	protected Random rand = new Random();
	protected IParams mParamsObj;

	protected float mSize;
	protected float mSizeH;
	protected float mWidth;
	protected float mHeight;
	protected int mCanvasWidth;
	protected int mCanvasHeight;
	protected float mCanvasRatio;
	/**
	 * Canvas pixels per scene unit.
	 */
	protected float mPpu = 1.0f;
	/**
	 * True for the live wallpaper, false for renderTo (screenshots, thumbnails).
	 */
	protected boolean mStandard = true;
	protected float maxOffset = 0;
	protected float mPanFactor = 1.0f;
	/**
	 * Pan shift in scene units: every model is drawn this much to the right.
	 */
	protected float mShiftOffsetX = 0.0f;
	private float mXOffset = 0.5f;

	public TextureManagerBase mTextureManager;
	public ShaderManagerBase mShaderManager;
	public float[] mMVPMatrix = new float[16];

	protected ArrayList<Model> mModels = new ArrayList<Model>();
	protected ArrayList<SpriteBatch> mBatches = new ArrayList<SpriteBatch>();
	private long mLastFrameTime = 0;

	public static class TouchEvent {
		public float x;
		public float y;
		public int action;

		public TouchEvent(float x, float y, int action) {
			this.x = x;
			this.y = y;
			this.action = action;
		}
	}

	public SceneBase(Context context, IParams params) {
		this.context = context;
		mParamsObj = params;
		mTextureManager = new TextureManagerBase(context);
		mShaderManager = new ShaderManagerBase(context);
		Matrix.setIdentityM(mMVPMatrix, 0);
	}

	/**
	 * Sets mSize, mSizeH, mWidth, mHeight and mPpu from the canvas size and ratio.
	 */
	protected abstract void setupScreenSizes();

	@Override
	public void setStandard(boolean standard) {
		mStandard = standard;
		mShaderManager.setStandardRenderer(standard);
	}

	@Override
	public void onSurfaceCreated() {
		// Textures and programs belong to the old context; they load again on first use.
		mTextureManager = new TextureManagerBase(context);
		mShaderManager = new ShaderManagerBase(context);
		mShaderManager.setStandardRenderer(mStandard);
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		mCanvasWidth = width;
		mCanvasHeight = height;
		mCanvasRatio = (float) width / height;
		setupScreenSizes();

		GLES20.glViewport(0, 0, width, height);
		Matrix.orthoM(mMVPMatrix, 0, -0.5f * mWidth, 0.5f * mWidth, -0.5f * mHeight, 0.5f * mHeight, -1f, 1f);

		onNewScene();
		// The pan shift depends on the new layout.
		onOffsetsChanged(mXOffset);
	}

	/**
	 * Drops every model and batch; subclasses then add the new models with initAndAdd.
	 */
	protected void onNewScene() {
		dropModels();
	}

	private void dropModels() {
		for (SpriteBatch batch : mBatches) {
			batch.release();
		}
		mBatches.clear();
		mModels.clear();
	}

	protected void initAndAdd(Model model) {
		model.initialize();
		mModels.add(model);
		for (SpriteBatch batch : mBatches) {
			if (batch.textureResId == model.mTextureRes && batch.shaderType == model.mShaderType) {
				batch.add(model);
				return;
			}
		}
		SpriteBatch batch = new SpriteBatch(this, model);
		batch.textureResId = model.mTextureRes;
		mBatches.add(batch);
	}

	@Override
	public void updatePhysics() {
		long now = System.nanoTime();
		float secondsElapsed = (mLastFrameTime == 0) ? 0f : (now - mLastFrameTime) / 1000000000f;
		mLastFrameTime = now;
		for (int i = 0; i < mModels.size(); i++) {
			mModels.get(i).onUpdate(secondsElapsed);
		}
	}

	@Override
	public void draw() {
		GLES20.glEnable(GLES20.GL_BLEND);
		for (int i = 0; i < mBatches.size(); i++) {
			SpriteBatch batch = mBatches.get(i);
			// One texture per batch, so its first model gives the source factor.
			GLES20.glBlendFunc(batch.modelList.get(0).getBlendModeSrc(), GLES20.GL_ONE_MINUS_SRC_ALPHA);
			batch.draw();
		}
	}

	@Override
	public void onOffsetsChanged(float xOffset) {
		mXOffset = xOffset;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void handleLegacyPrefs(SharedPreferences prefs) {
	}

	public void setPanFactor(float panFactor) {
		mPanFactor = panFactor;
	}

	@Override
	public void release() {
		onRelease();
	}

	protected void onRelease() {
		dropModels();
		mTextureManager.release();
	}
}
