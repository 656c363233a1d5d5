/*
 * Connects the JokoRenderer base to this wallpaper's own types. The static generate factory builds
 * the renderer, generateParamsObject supplies a fresh MyParams, and generateScene builds a Scene
 * from the parameter object it is handed. The constructor passes the context and standardRenderer
 * flag to the base before creating its own MyParams.
 */
package com.allarix.wp.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.allarix.wp.gl.Scene;
import com.allarix.wp.lib.gl.IParams;
import com.allarix.wp.lib.gl.IScene;
import com.allarix.wp.lib.gl.JokoRenderer;
import com.allarix.wp.lib.gl.Logger;
import com.allarix.wp.lib.gl.SceneBase;
import com.allarix.wp.settings.MyParams;

public class MyRenderer extends JokoRenderer implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static final String TAG = "MyRenderer";
	
	SceneBase scene;

	MyParams mParams;
	
	// Factory function to generate an instance of our renderer
	public static JokoRenderer generate(Context context, boolean standardRenderer) {
		return new MyRenderer(context, standardRenderer);
	}

	@Override
	public IParams generateParamsObject() { return new MyParams(); }
	@Override
	public IScene generateScene(Context context, IParams params) {
		// The cast requires the params to be a MyParams, such as the one generateParamsObject
		// returns; any other IParams throws ClassCastException here.
		return new Scene(context, (MyParams)params);
	}


	// Standard constructor
	public MyRenderer(Context context, boolean standardRenderer)
	{
		super(context, standardRenderer);
		Logger.w(TAG, "Constructor");
		
		mParams = new MyParams();
	}
}
