package com.allarix.wp.lib.gl;

import android.app.ListActivity;

/**
 * The list screens' common base.
 */
public abstract class BaseListActivity extends ListActivity {
}
