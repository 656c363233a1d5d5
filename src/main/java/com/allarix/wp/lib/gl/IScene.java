package com.allarix.wp.lib.gl;

import android.content.SharedPreferences;
import android.view.MotionEvent;

/**
 * What a JokoRenderer drives: one scene, sized, updated and drawn on the GL thread.
 */
public interface IScene {
	void setStandard(boolean standard);          // true for the live wallpaper, false for renderTo
	void onSurfaceCreated();                      // new GL context: (re)load textures and programs lazily
	void onSurfaceChanged(int width, int height); // canvas px; sizes, projection, rebuilds the models (onNewScene)
	void updatePhysics();                         // once per frame: every model's onUpdate, then Scene's rules
	void draw();                                  // draws every SpriteBatch (renderer has cleared already)
	void onOffsetsChanged(float xOffset);         // home-screen pan, 0..1
	boolean onTouchEvent(MotionEvent event);
	void handleLegacyPrefs(SharedPreferences prefs);
	void release();                               // calls onRelease(): receivers off, GL resources dropped
}
