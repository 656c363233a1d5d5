/*
 * Builds a flat square of the given size, centered on the origin at z = 0, as two triangles of
 * vertex positions.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.SceneBase;

abstract class Plane extends LightGridModel {
	protected float[] mPosData = null;
	float size;
	float halfSize;

	public Plane(SceneBase scene, float newSize) {
		super(scene);
		size = newSize;
		halfSize = size * 0.5f;
	}

	@Override
	protected void initialize() {
		// Filled first so that getPositionData does not return null when super.initialize() runs.
		genPositionData();
		super.initialize();
	}

	@Override
	public float[] getPositionData() {
		return mPosData;
	}

	protected void genPositionData() {
		float p1 = -halfSize;
		float p2 = halfSize;
		float z = 0;
		mPosData = new float[] { p1, p2, z, p1, p1, z, p2, p2, z, p1, p1, z,
				p2, p1, z, p2, p2, z };
	}
}
