/*
 * Gives a unit-size plane a fixed color and a lazily fetched texture. The first request for
 * coordinates, handle or blend mode asks the scene's texture manager for the current sprite's
 * rectangle, and later requests reuse that result.
 */
package com.allarix.wp.gl;

import android.graphics.Color;

import com.allarix.wp.lib.gl.SceneBase;
import com.allarix.wp.lib.gl.TextureManagerBase;
import com.allarix.wp.shader.ShaderManagerBase;

class TexturedQuad extends Plane {

	private static final float PLANE_SIZE = 1.0f;
	private int mStaticColor;

	public TexturedQuad(SceneBase scene) {
		super(scene, PLANE_SIZE);
		setColor(0xFFFF00FF);
	}

	public TexturedQuad(SceneBase scene, int staticColor) {
		super(scene, PLANE_SIZE);
		setColor(staticColor);
	}
	
	private void setColor(int c) {
		mStaticColor = c;
		// Alpha comes from the color's top byte. For example, 0xFFFF00FF gives 1.0, and a top byte
		// of 0x80 gives about 0.502.
		setAlpha(Color.alpha(mStaticColor) / 255.0f);
	}
	
	@Override
	public int getMyColor() {
		return mStaticColor;
	}

	@Override
	public float[] getTexCoordsAtlasData() {
		grabTexture();
		return mTexture.texCoords;
	}
	
    private void grabTexture() {
        if (mTexture == null) {
            final SpriteSheet.Sprite spriteSheetElement = getSprite();
            // Passes the sprite's ordinal, so the sprite chosen when this first runs stays in use.
            // Nothing in this class clears mTexture.
            mTexture = mScene.mTextureManager.getTextureHandle(spriteSheetElement.ordinal(), spriteSheetElement.res, spriteSheetElement.x, spriteSheetElement.y, spriteSheetElement.width, spriteSheetElement.height, ShaderManagerBase.ShaderType.Default );
        }
    }

    TextureManagerBase.Texture mTexture = null;
    
	@Override
	public int getTextureHandle() {
		grabTexture();
		return mTexture.textureId;
	}

	@Override
	public int getBlendModeSrc() {
		grabTexture();
		return mTexture.blendModeSrc;
	}
}
