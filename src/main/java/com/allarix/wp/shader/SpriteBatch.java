/*
 * Groups models so they can be drawn together. draw fetches the program for the batch's shader
 * type from the scene's manager, activates it and hands the batch to drawBatch. The shader type
 * comes from the first model added. The total vertex count, GL texture handle, color and
 * buffer-object ids are each computed once and then cached. The four FloatBuffers are held here
 * but allocated and filled by the program; release drops them, so they are allocated again on the
 * next draw.
 */
package com.allarix.wp.shader;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;

import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.lib.gl.SceneBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class SpriteBatch {
	public ArrayList<Model> modelList = new ArrayList<Model>();
	PointF xy = new PointF();
	/**
	 * -1 marks the count as not yet computed; see getVertexCount.
	 */
	private int mVertexCount = -1;
	ShaderProgramBase mShaderProgram = null;
	int mCubePositionsBufferIdx = -1;
	int mCubeTexCoordsBufferIdx = -1;
	int mVertextCount = -1;
	public int textureResId;
	private int textureIdGl = -1;
	public ShaderManagerBase.ShaderType shaderType;
	public SceneBase mScene;
	public FloatBuffer mPosBuffer, mTexBuffer, mColBuffer, mTypeBuffer;
	float [] mCurColor;
	public int id;

	public SpriteBatch(SceneBase sceneBase, Model model) {
		mScene = sceneBase;
		add(model);
	}
	
	public SpriteBatch(SceneBase scene) {
		mScene = scene;
	}

	public void add(Model model) {
		// Later models keep the first model's type, even if their own differs.
		if (shaderType == null) {
			shaderType = model.mShaderType;
		}
		modelList.add(model);
	}
	
	/**
	 * Returns null for a length of 0. GL client arrays need direct native-order memory, so 300
	 * floats take 1200 bytes.
	 */
	public static FloatBuffer allocateBuffer(int len) {
		FloatBuffer result = null;
		if (len != 0) {
			result = ByteBuffer.allocateDirect(len * ShaderProgramBase.mBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
			result.position(0);
		}
		return result;
	}

	protected void put(FloatBuffer fb, int pos, float val) {
		fb.put(pos, val);
	}

	public float[] getCurrentColor() {
		if (mCurColor == null) {
		  // Needs at least one model. The first model's color array is cached by reference.
		  Model firstModel = modelList.get(0);
		  mCurColor = firstModel.mColor;	
		}
		return mCurColor;
	}

	protected int getVertexCount() {
		// Computed once over all models, shown or not, so models added afterwards do not change
		// it. For example, three models of 6 vertices give 18.
		if (mVertexCount == -1) {
			mVertexCount = 0;
      	  	for (int i = 0; i < modelList.size(); i++) {
      	  		mVertexCount+= modelList.get(i).getVertexCount();
      	  	}
        	return mVertexCount;
		} else {
			return mVertexCount;
		}

	}
	
	public void draw() {
		// The program is looked up on the first draw and then reused.
		if (mShaderProgram == null )
		mShaderProgram = mScene.mShaderManager.getProgram(shaderType);
		mScene.mShaderManager.useProgram(mShaderProgram);
		mShaderProgram.drawBatch(mScene, this);
	}
	
	public int getPositionIndex() {
		// The buffer is created once; later position changes are not checked.
		if (mCubePositionsBufferIdx == -1) {
			// Called only for its side effect of caching the vertex count.
			getVertexCount();
		  	  // Only the first model's position data is uploaded into the buffer object.
		  	  FloatBuffer cubePositionData = modelList.get(0).getPositionBuffer();
		        
		      final int buffers[] = new int[1];

				GLES20.glGenBuffers(1, buffers, 0);
				    
				mCubePositionsBufferIdx = buffers[0];
				Log.i("TEST","NEW INDEX " + mCubePositionsBufferIdx);
		        // Bind to the buffer. Future commands will affect this buffer specifically.
		        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mCubePositionsBufferIdx);
		                
		        // Transfer data to native memory.
		        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, cubePositionData.capacity() * ShaderProgramBase.mBytesPerFloat, cubePositionData, GLES20.GL_STATIC_DRAW);
		  	    
				// We are now done with this buffer
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);				
		}
		return mCubePositionsBufferIdx;
	}
	
	public int getTextureIndex() {
		if (mCubeTexCoordsBufferIdx == -1) {
	      FloatBuffer texCoords = modelList.get(0).getTexCoordsAtlas();
          final int[] buffers = new int[1];

          GLES20.glGenBuffers(1, buffers, 0);
          mCubeTexCoordsBufferIdx = buffers[0];

          GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mCubeTexCoordsBufferIdx);
        
          // Transfer data to native memory.
          GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, texCoords.capacity() * ShaderProgramBase.mBytesPerFloat, texCoords, GLES20.GL_STATIC_DRAW);

          GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);		
		}
		return mCubeTexCoordsBufferIdx;
	}
	
	public int getTextureResIdGL() {
		if (textureIdGl == -1) {
			// The handle is requested from the scene's texture manager on first use, so
			// textureResId must be set before then; later changes to it are ignored.
			textureIdGl = mScene.mTextureManager.getTextureHandle(textureResId, false);
		}
		return textureIdGl;
	}
	
	public void release() {
		// Drops only the client-side arrays. GL buffer ids and the texture handle stay cached, and
		// drawBatch allocates the arrays again on the next draw.
		mPosBuffer = null;
		mTexBuffer = null;
		mColBuffer = null;
		mTypeBuffer = null;
	}

}
