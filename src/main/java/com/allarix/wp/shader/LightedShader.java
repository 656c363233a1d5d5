package com.allarix.wp.shader;

import android.content.Context;

import com.allarix.wp.lib.gl.R;

/**
 * ShaderProgram's batches, lit from above: shapes darken toward the bottom of the canvas.
 */
public class LightedShader extends ShaderProgram {
	private static final String [] ATTRS = new String[] {"a_Position", "a_Color", "a_TexCoordinate", "a_Type"};

	public LightedShader(Context context, boolean standard, ShaderManagerBase.ShaderType shaderType) {
		super(context, standard, shaderType, R.raw.lighted_shader_vert, R.raw.lighted_shader_frag, ATTRS);
	}
}
