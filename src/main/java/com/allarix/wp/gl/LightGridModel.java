/*
 * Base for the textured grid models. It keeps the chosen sprite-sheet entry and typed views of the
 * base Model's scene and settings objects, and keeps the texture resource in step with the sprite.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.lib.gl.SceneBase;
import com.allarix.wp.settings.MyParams;

public abstract class LightGridModel extends Model {
	private SpriteSheet.Sprite mSprite = SpriteSheet.Sprite.square;
	Scene mScene = null;
	MyParams mParams = null;

	public LightGridModel(SceneBase scene) {
		super(scene);
		// These casts throw ClassCastException unless the base holds a Scene and a MyParams.
		mScene = (Scene) mSceneObj;
		mParams = (MyParams)mParamsObj;

	}

    public static float getSpriteRatio(final SpriteSheet.Sprite sprite) {
        // The float cast avoids integer division. For example, 216 by 187 gives about 1.155 rather
        // than 1.
        return sprite.width / (float)sprite.height;
    }

	/**
	 * Get the sprite used as texture.
	 */
	public SpriteSheet.Sprite getSprite() {
		return mSprite;
	}

	/**
	 * Set the sprite and its texture res id.
	 */
	public void setSprite(SpriteSheet.Sprite sprite) {
		mSprite = sprite;
        setTextureResId(sprite.res);
	}


}
