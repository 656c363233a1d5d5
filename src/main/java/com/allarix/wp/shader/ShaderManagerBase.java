/*
 * Caches one shader program per ShaderType, creating each on first request, and skips glUseProgram
 * when the requested program's type matches the last type used. Sky programs come from
 * getSkyShader, which returns null here unless a subclass overrides it.
 */
package com.allarix.wp.shader;

import android.content.Context;

import java.util.HashMap;

public class ShaderManagerBase {
	public enum ShaderType { None, Default, Sky, Rain, Lighted }
	private static final String TAG = "ShaderManager";
    HashMap<ShaderType, ShaderProgramBase> map = new HashMap<ShaderType, ShaderProgramBase>();
    Context mContext;
    ShaderType mLastShaderType = ShaderType.None;
    boolean mStandard = true;

    public ShaderManagerBase(Context mContext) {
		this.mContext = mContext;
	}
	
	public ShaderProgramBase getProgram(ShaderType s) {
		return getOrCreateProgram(s);
	}

	public void useProgram(ShaderProgramBase sp) {
		// The check is by type, not by instance, so only a change of ShaderType re-activates a
		// program.
		if (sp.mShaderType != mLastShaderType) {
			sp.useProgram();
		}
		mLastShaderType = sp.mShaderType;
	}
	
	private ShaderProgramBase getOrCreateProgram(ShaderType stNew) {
		ShaderProgramBase sp = map.get(stNew);
		if (sp == null) {
			switch (stNew) {
			case Default: sp = new ShaderProgram(mContext, mStandard, stNew); break;
			case Sky: sp = getSkyShader(stNew); break;
			case Lighted: sp = new LightedShader(mContext, mStandard, stNew); break;
			default: break;
			}
			// Null is cached too, for None, Rain and a non-overridden Sky, so those types return
			// null on every call.
			map.put(stNew, sp);
		}
		return sp;
	}
	
	/**
	 * Only programs created after this call use the new flag; programs already cached keep theirs.
	 */
	public void setStandardRenderer(boolean mStandard) {
		this.mStandard = mStandard;
	}
	
	protected ShaderProgramBase getSkyShader(ShaderType stNew) {
		return null;
	}
}
