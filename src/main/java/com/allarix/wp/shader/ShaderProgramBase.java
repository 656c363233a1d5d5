/*
 * Compiles and links a shader program from two raw resources during construction, makes it current
 * and caches handles through the overridable getLocations. Subclasses extend getLocations for
 * their extra handles, implement useProgram and drawBatch, and call setAttributes for per-model
 * blending. Construction issues GL calls, so it must run with a current GL context.
 */
package com.allarix.wp.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.lib.gl.SceneBase;
import com.allarix.wp.lib.gl.ShaderHelper;
import com.allarix.wp.lib.gl.Util;

public abstract class ShaderProgramBase {
	private static final String TAG = "ShaderProgramBase";
	
	/**
	 * Float offsets within a packed vertex record. ShaderProgram reads positions at
	 * POSITION_PACKED_OFFSET.
	 */
	public static final int POSITION_PACKED_OFFSET = 0;
	public static final int COLOR_PACKED_OFFSET = 3;
	public static final int CRINKLE_PACKED_OFFSET = 7;
	public static final int ATLAS_PACKED_OFFSET = 9;
	public static final int mBytesPerFloat = 4;
	public static final int mPositionDataSize = 3;
	public static final int mColorDataSize = 4;
	public static final int mTextureCoordinateDataSize = 2;

	public int mTextureUniformHandleAtlas, mTextureCoordsAtlasHandle;
	public int mTextureUniformHandleCrinkle, mTextureCoordsCrinkleHandle;
	
	public int mMVPMatrixHandle, mPositionHandle, mColorHandle;
	public int mMyColorHandle;
	
	protected int mProgramHandle;
	Context context = null;

	boolean mStandard = true;
	public ShaderManagerBase.ShaderType mShaderType = null;
	
	boolean mUseBuffers = false;
	
    
	public ShaderProgramBase(Context context, boolean standard, ShaderManagerBase.ShaderType shaderType, int vertShaderResId, int fragShaderResId, String [] attrs) {
		// init calls the overridable getLocations, so a subclass's override runs before that
		// subclass's field initializers. Any field the override sets must have no initializer, or
		// the initializer will overwrite it.
		init(context, standard, shaderType, vertShaderResId, fragShaderResId, attrs);
	}

	protected void getLocations() {
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
		mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
	}

	public abstract boolean drawBatch(SceneBase scene, SpriteBatch batch);
	
	protected void setAttributes(Model m) {
		// The source factor comes from the model, and the destination factor is always one minus
		// source alpha.
		GLES20.glBlendFunc(m.getBlendModeSrc(), GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	// Compile the shaders and link the program.
	private void init(Context context, boolean standard, ShaderManagerBase.ShaderType shaderType, int vertShaderResId, int fragShaderResId, String [] attrs) 
	{
		this.context = context;
		mStandard = standard;
		mShaderType = shaderType;
		String vertexShader = Util.readTextFileFromRawResource(context, vertShaderResId);
		String fragmentShader = Util.readTextFileFromRawResource(context, fragShaderResId);

		int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, 
			attrs, 0);				                         	
		
		// Tell OpenGL to use this program when rendering.
		GLES20.glUseProgram(mProgramHandle);
		getLocations();
	}
			
	// Gets the program ready for drawing.
	public abstract void useProgram();

}
