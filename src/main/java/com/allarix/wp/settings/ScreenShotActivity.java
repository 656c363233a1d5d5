/*
 * Plugs this app's renderer into the shared screenshot activity, passing the context and
 * standard-renderer flag straight to MyRenderer.generate.
 */
package com.allarix.wp.settings;

import android.content.Context;

import com.allarix.wp.lib.gl.IScreenShotActivity;
import com.allarix.wp.lib.gl.JokoRenderer;
import com.allarix.wp.service.MyRenderer;

public class ScreenShotActivity extends IScreenShotActivity {

	@Override
	protected JokoRenderer generateRenderer(Context ctx, boolean standardRenderer) {
		return MyRenderer.generate(ctx, standardRenderer);
	}
}
