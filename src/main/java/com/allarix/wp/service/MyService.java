/*
 * Supplies the IService base with its renderer by passing the context and standardRenderer flag
 * straight to MyRenderer.generate.
 */
package com.allarix.wp.service;

import android.content.Context;

import com.allarix.wp.lib.gl.IService;
import com.allarix.wp.lib.gl.JokoRenderer;

public class MyService extends IService {
	@SuppressWarnings("unused")
	private static final String TAG = "MyService";
	
	@Override
	public JokoRenderer generateRenderer(Context context, boolean standardRenderer) {
		return MyRenderer.generate(context, standardRenderer);
	}
}
