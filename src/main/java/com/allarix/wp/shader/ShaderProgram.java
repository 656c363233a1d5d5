/*
 * Draws models with the standard vertex and fragment shaders, either one model at a time through
 * setAttributes or as a whole SpriteBatch through drawBatch. drawBatch packs every shown model's
 * transformed positions, atlas texture coordinates, color and type into the batch's client-side
 * float buffers. It then points the vertex attributes at those buffers and issues a single
 * triangle draw. Handles are looked up once after linking by getLocations, and useProgram binds
 * the program and texture unit 0 before either draw path.
 */
package com.allarix.wp.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.lib.gl.R;
import com.allarix.wp.lib.gl.SceneBase;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class ShaderProgram extends ShaderProgramBase {
	/**
	 * Floats of per-vertex type data, repeated from each model's typeData.
	 */
	public static final int mTypeDataSize = 4;
	static final int BYTES_PER_FLOAT = 4;
	
	/**
	 * Floats per vertex for positions (x, y, z).
	 */
	static final int POSITION_DATA_SIZE = 3;
	static final int TEXTURE_COORDINATE_DATA_SIZE = 2;
	private static final int VERT_SHADER = R.raw.standard_shader_vert;
	private static final int FRAG_SHADER = R.raw.standard_shader_frag;
	private static final String [] ATTRS = new String[] {"a_Position", "a_Color", "a_TexCoordinate", "a_Type"};
	public int mTypeHandle;
    /**
     * Output array reused by getXY so the per-vertex loop does not allocate. Its three floats
     * match POSITION_DATA_SIZE.
     */
    float[] scratchData = new float[3];

	public ShaderProgram(Context context, boolean standard, ShaderManagerBase.ShaderType shaderType) {
		super(context, standard, shaderType, VERT_SHADER, FRAG_SHADER, ATTRS);
	}
	
	public ShaderProgram(Context context, boolean standard, ShaderManagerBase.ShaderType st, int vertShader, int fragShader, String [] attrs) {
		super(context, standard, st, vertShader, fragShader, attrs);
	}
	
	@Override
	protected void getLocations() {
		super.getLocations();
		mTextureUniformHandleAtlas = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture1");
		mTextureCoordsAtlasHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinateAtlas");
		mColorHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Color");
		mMyColorHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_Color");
		mTypeHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Type");
	}
	
	@Override
	public boolean drawBatch(SceneBase scene, SpriteBatch batch)
	{
		  // Set the MVP matrix.
		  GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, scene.mMVPMatrix, 0);    			
			
		  // Lazily allocate the batch's per-vertex buffers.
			int vertexCount = batch.getVertexCount(); 
		  // Sizes come from the batch's cached total vertex count at first allocation. For
		  // example, 600 vertices give 1800 position floats, 1200 texture floats, 2400 color
		  // floats and 2400 type floats.
		  if (batch.mPosBuffer == null) batch.mPosBuffer = SpriteBatch.allocateBuffer(vertexCount * POSITION_DATA_SIZE); 
		  if (batch.mTexBuffer == null) batch.mTexBuffer = SpriteBatch.allocateBuffer(vertexCount * TEXTURE_COORDINATE_DATA_SIZE);
		  if (batch.mColBuffer == null) batch.mColBuffer = SpriteBatch.allocateBuffer(vertexCount * mColorDataSize);
		  if (batch.mTypeBuffer == null) batch.mTypeBuffer = SpriteBatch.allocateBuffer(vertexCount * mTypeDataSize);
		  FloatBuffer posBuffer = batch.mPosBuffer,
		  texBuffer = batch.mTexBuffer, 
		  colBuffer = batch.mColBuffer,
		  typeBuffer = batch.mTypeBuffer;
		  // Rewinding lets each frame overwrite the previous frame's data from the start.
		  posBuffer.position(0);
		  texBuffer.position(0);
		  colBuffer.position(0);
		  typeBuffer.position(0);
		  // Only shown models are counted, so the draw covers exactly the data written this frame.
		  int thisVertexCount = 0;
          for (int i = 0; i < batch.modelList.size(); i++) {
  	    	  Model m = batch.modelList.get(i);
  	    	  if (m.isShown()) {	
  	    		 thisVertexCount += m.getVertexCount();
  	    		 
  	    		 float[] posData = m.getPositionData();
  		    	 float[] texData = m.getTexCoordsAtlasData();
  		    	 float[] colData = m.getCurrentColor();
	    	  	 	 
  		    	 // One iteration per vertex: each position is mapped through getXY, and the
  		    	 // model's single color and type are repeated for that vertex.
  		    	 for (int j = 0; j < posData.length; j+= POSITION_DATA_SIZE) {
  		    		m.getXY(posData[j + POSITION_PACKED_OFFSET], posData[j + POSITION_PACKED_OFFSET + 1], scratchData);
  		    		posBuffer.put(scratchData);
  		    		colBuffer.put(colData);
  		    		typeBuffer.put(m.typeData);
  		    	 }
  		    	 // Texture coordinates are copied as a whole array rather than vertex by vertex.
  		    	 texBuffer.put(texData);
  	    	 }
          }
		 
		  fillData(posBuffer, mPositionHandle, POSITION_DATA_SIZE);
		  fillData(texBuffer, mTextureCoordsAtlasHandle, TEXTURE_COORDINATE_DATA_SIZE);
		  fillData(colBuffer, mColorHandle, mColorDataSize);
		  fillData(typeBuffer, mTypeHandle, mTypeDataSize);
		  
		  // Any bound array buffer is cleared before the batch's texture, fetched and cached on
		  // first use, is bound.
		  GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		  GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, batch.getTextureResIdGL());

		// thisVertexCount can be smaller than the buffers when models are hidden; only that many
		// leading vertices are drawn.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, thisVertexCount);
		
   		return true;
	}
	
	protected void fillData(FloatBuffer floatBuffer, int handle, int smallDataSize) {
		// The puts in drawBatch leave the position at the end, and the pointer call reads from the
		// current position, so the buffer must be rewound first.
		floatBuffer.position(0);
	    GLES20.glEnableVertexAttribArray(handle);          		   		
	    // Stride 0 means the floats are tightly packed, smallDataSize floats per vertex.
	    GLES20.glVertexAttribPointer(handle, smallDataSize, GLES20.GL_FLOAT, false,
    		   0, floatBuffer);		
	}	
	
	/**
	 * Returns whether the model was shown and therefore drawn. A hidden model issues no GL calls.
	 */
	public boolean mdraw(Model m)
	{
		boolean visible = false;
		
    	if (m.isShown()) {	
    		 setAttributes(m);
    		 visible = true;
    	 }
    	return visible;
	}
	
	@Override
	protected void setAttributes(Model m) {
		// The base call sets the blend function from the model before its attributes are bound.
		super.setAttributes(m);
       try {
			// Pass in the position data
		    Buffer positions = m.getPositionBuffer();
		    positions.position(0);
		    GLES20.glEnableVertexAttribArray(mPositionHandle);          		   		
		    GLES20.glVertexAttribPointer(mPositionHandle, POSITION_DATA_SIZE, GLES20.GL_FLOAT, false,
		       		   0, positions);
		
			// Pass in the texture coordinate information
			Buffer texCoords = m.getTexCoordsAtlas();
			texCoords.position(0);
			
			GLES20.glEnableVertexAttribArray(mTextureCoordsAtlasHandle);
		   	GLES20.glVertexAttribPointer(mTextureCoordsAtlasHandle, TEXTURE_COORDINATE_DATA_SIZE, GLES20.GL_FLOAT, false, 
				   0, texCoords);
		    // Unbind...
		    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		
			// Pass in base color
			float [] curColor = m.getCurrentColor();
			// Single-model drawing colors through the u_Color uniform, whereas drawBatch feeds the
			// per-vertex a_Color attribute.
			GLES20.glUniform4fv(mMyColorHandle, 1, curColor, 0);
			
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, m.getVertexCount());
       } catch (Exception e) {
    	   // Errors are only printed, so a failing model is skipped and drawing goes on.
    	   e.printStackTrace();
       } 
		
	}
	
	@Override
	public void useProgram() {
		// Tell OpenGL to use this program when rendering.
		GLES20.glUseProgram(mProgramHandle);
		
		// Texture unit 0 is made active so that later glBindTexture calls land on the unit the
		// sampler reads.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Tell the texture uniform sampler to use texture unit 0.
		GLES20.glUniform1i(mTextureUniformHandleAtlas, 0);	
		
	}

}
