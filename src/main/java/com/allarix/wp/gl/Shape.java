/*
 * Animates one grid cell. Each update places the quad relative to the surface center plus any move
 * offset, blends its color between two palette entries over a frame cycle, and hands the shape
 * back to the scene to reset when the cycle ends. rescale combines the settings and per-shape
 * factors into the quad's scale.
 */
package com.allarix.wp.gl;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.allarix.wp.lib.gl.ColorScale;
import com.allarix.wp.lib.gl.Util;

public class Shape extends TexturedQuad {
	static public final int MOVING_STATE_NONE = 0;
	static public final int MOVING_STATE_IN = 1;
	static public final int MOVING_STATE_WAIT = 2;
	
	protected static final String TAG = "Shape";
	int id;
	int framesPerCycle;
	int count;
	PointF center = new PointF();
	boolean alt = false;
	float shrinkScale = 1.0f;
	int movingState = MOVING_STATE_NONE;
	Shape movingPartner = null;
	int numNeighbors = 4;
	int[] neighbors = new int[6];
	int movingCount = 0;
	PointF moveOffset = new PointF();
	int partnerIndex = 0;
	float canvasScale = 1.0f;
	
	public float iconRotate;
	public float iconMirrorScale;
	public Paint.Style fillStyle = Paint.Style.FILL;
	Path iconPath = null;
	boolean iconAndShape = false;
	int touchCount = 0;
	int waveId = -1;
	int waveDist = -1;

	public float mBaseScaleX = 1f;
	public float mBaseScaleY = 1f;
	boolean mRotate;
	int colorScaleIndex;
	int colorScaleIndexNext;

	public Shape(Scene scene, int staticColor) {
		super(scene, staticColor);
		x = 0;
		y = 0;
	}

	@Override
	public void onSceneSizeChanged() {
		super.onSceneSizeChanged();
	}

	@Override
	public void onUpdate(float secondsElapsed) {
		super.onUpdate(secondsElapsed);
		
		// Hidden only while waiting, and then position, color and count stay untouched.
		setManualShow(movingState != MOVING_STATE_WAIT);
		
		if (getManualShown()) {
			// Shifts from surface pixels to a center origin. For example, surfaceW 1080 and
			// center.x 540 give x 0.
			float newX = center.x - 0.5f * mScene.surfaceW;
			float newY = center.y - 0.5f * mScene.surfaceH;
			
			if (movingState != MOVING_STATE_NONE) {
				newX += moveOffset.x;
				newY += moveOffset.y;
			}
			
			x = newX;
			y = newY;			
			
			ColorScale cs = mParams.colors[colorScaleIndex];
			ColorScale csn = mParams.colors[colorScaleIndexNext];
			float val = (float)count / (float)framesPerCycle;
			
			// smooth the linear ramp with a cosine curve
			if (mParams.mRippleType != 0) {
				// Maps the 0..1 ramp to 0..1..0. A val of 0.25 gives 0.5 and 0.5 gives 1, so the
				// color reaches the next entry mid-cycle and then returns.
				val = (1f-0.5f*((float)Math.cos((2f*Math.PI)*val)+1f));
			}
			
			mColor[0] = Util.lerp(cs.r, csn.r, val);
			mColor[1] = Util.lerp(cs.g, csn.g, val);
			mColor[2] = Util.lerp(cs.b, csn.b, val);
			mColor[3] = 1f;
			
			count++;
			
			// count reaches framesPerCycle, where val is 1, for one frame before the reset.
			if (count > framesPerCycle) {
				mScene.reset(this, false);
			}
		}
	}

	public void rescale() {
		float tsx;
		float tsy;
		
		if (touchCount < mParams.mTouchTime) {
			tsx = mParams.mTouchScaleX[touchCount];
			tsy = mParams.mTouchScaleY[touchCount];
		}
		else {
			tsx = 1f;
			tsy = 1f;
		}
		
		sx = 
				mParams.mSquareWidth 
				* shrinkScale
				* mBaseScaleX 
				* canvasScale
				* tsx
				;
		// With width 40 and every other factor 1, alt true gives sy -40 and alt false gives sy 40,
		// so alt flips the quad vertically.
		sy = 
				-mParams.mSquareWidth  
				* shrinkScale
				* mBaseScaleY 
				* canvasScale
				* tsy
				* (alt ? 1f : -1f)
				;
	}

	public void setRotate(boolean r) {
		mRotate = r;
	}
}
