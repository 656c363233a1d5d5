/*
 * Supplies the shared randomize screen with this app's preference enum values to work over.
 */
package com.allarix.wp.settings;

import com.allarix.wp.lib.gl.IRandomizeActivity;
import com.allarix.wp.lib.gl.JokoEnum;

public class RandomizeActivity extends IRandomizeActivity {
	
	@Override
	protected JokoEnum.IJokoPref[] getPrefEnums() {
		return MyPrefEnums.PrefEnum.values();
	}

}
