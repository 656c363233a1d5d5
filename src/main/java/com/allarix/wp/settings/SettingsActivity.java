/*
 * Extends the shared settings screen with two changes: a dialog of seek bars that set how often
 * each of five colors appears, and a disabled icon option when the icon package is absent.
 * Clicking the color-frequency preference builds the dialog. getView fills bars from the saved
 * colors and frequencies, and onApply writes each bar's progress back as SHARED_PREFS_FREQ_0 to
 * SHARED_PREFS_FREQ_4. The bars array is the state shared between building the dialog and applying
 * it, so onApply and onReset act on whichever dialog was built last. The other overrides name the
 * app's pro keys and its randomize, theme and screenshot classes.
 */
package com.allarix.wp.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allarix.lightgrid.R;
import com.allarix.wp.lib.gl.ISettingsActivity;
import com.allarix.wp.lib.gl.Util;

import java.util.Arrays;

public class SettingsActivity extends ISettingsActivity {
	/**
	 * Layout ids of the five frequency rows. Index i pairs with the key SHARED_PREFS_FREQ_i, and
	 * row 0 is the background color.
	 */
	int[] colorItems = new int[] { R.id.color_freq_0, R.id.color_freq_1, R.id.color_freq_2, R.id.color_freq_3, R.id.color_freq_4 };
	int numItems = colorItems.length;
	/**
	 * Seek bar for each row of the current dialog, or null for a hidden row. onApply saves 50 for
	 * every null entry.
	 */
	SeekBar[] bars = new SeekBar[numItems];
	int defaultProg = 50;
	
	  @Override
	   protected void onCreate(Bundle icicle)
	   {
	      Util.floatWindow(this);
	      super.onCreate(icicle);
	      Preference pref = getPreferenceScreen().findPreference("SHARED_PREFS_SCREEN_COLOR_FREQ");
  		  if (pref != null) {
  			  pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
  				@Override
  				public boolean onPreferenceClick(Preference preference) {
					SettingsActivity.this.showFreqDialog();
	  				// Returning false reports the click as not consumed, so the preference's
	  				// normal click handling can still run.
	  				return false;
  				}
  			  });
  		  }
  		  // The icon option is only available when the icon package is installed
  		  boolean iconsInstalled = UtilLightGrid.isIconPackageInstalled(this);
  		  pref = getPreferenceScreen().findPreference("SHARED_PREFS_USE_ICONS");
  		  // Only the not-installed case is handled. When the package is present, the preference
  		  // keeps the state defined for it in the preference screen.
  		  if (pref != null && ! iconsInstalled) {
  			  pref.setEnabled(false);
  			  pref.setSelectable(false);
  			  pref.setSummary("(PRO) Spruce up your grid with holiday-inspired icons!");
  		  }
	   }
	  
	  @Override
    protected void handleLegacy(SharedPreferences prefs) {
	   super.handleLegacy(prefs);
  	   // Theme-specific legacy handling runs after the base class's own handling of the same
  	   // preferences.
  	   ThemeManager.handleLegacyPrefs(prefs);
	  }
	
	@Override
	protected String[] getProPrefKeys() {
		return new String[] { 
				"SHARED_PREFS_BUY", 
				"PRO_SHARED_PREFS_SHAPE_TYPE",
				"PRO_SHARED_PREFS_ICON_GRID_TYPE", 
				"PRO_SHARED_PREFS_OUTLINE_FREQUENCY", 
				"PRO_SHARED_PREFS_SIZE_PERC", 
				"PRO_SHARED_PREFS_RIPPLE_TYPE", 
				"PRO_SHARED_PREFS_RIPPLE_SIZE",  
				"PRO_SHARED_PREFS_TOUCH_TYPE", 
				"PRO_SHARED_PREFS_TOUCH_WAVE_SPEED",
				"PRO_SHARED_PREFS_TOUCH_WAVE_DISTANCE",
				"PRO_SHARED_PREFS_RANDOMIZE"
				};
	}
	
	@Override
	protected Class<?> getRandomizeActivityClass() {
		return RandomizeActivity.class;
	}
	
	@Override
	protected Class<?> getThemeManagerClass() {
		return ThemeManager.class;
	}

	@Override
	protected Class<?> getScreenShotActivity() {
		return ScreenShotActivity.class;
	}
	
	protected void showFreqDialog() {
		   // The view is built fresh on each call, which also resets bars. Cancelling only
		   // dismisses the dialog, so nothing is saved unless Apply is pressed.
		   new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_info)
	        .setTitle("Choose Frequencies")
	        .setView(getView())
	        .setPositiveButton("Apply", new DialogInterface.OnClickListener() {
	        	@Override
	        	public void onClick(DialogInterface dialog, int which) {
	        		SettingsActivity.this.onApply();
	        	}
	        	
	        })
	        .setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
	        
	    })
	    .show();
	}
	
	/**
	 * Builds the frequency dialog body. Slots without a usable color are hidden and their bars
	 * entry is cleared. Any exception is printed and the partly filled layout is still returned;
	 * the bars entries are cleared first, so later slots keep none from an earlier dialog.
	 */
	private View getView() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.freq_layout, null);
        Arrays.fill(bars, null);
        try {
        // Both flags default to true, so when neither key is saved, row 0 stays hidden.
        boolean useBack = mPrefs.getBoolean(MyPrefEnums.PrefEnum.SHARED_PREFS_USE_BACKGROUND.name(), true);
        boolean force = mPrefs.getBoolean(MyPrefEnums.PrefEnum.SHARED_PREFS_FORCE_BACKGROUND.name(), true);
        	for (int i = 0; i < numItems; i++) {
        		boolean used = false;
        		View item = layout.findViewById(colorItems[i]);
        		int itemProg = defaultProg;
        		// Item 0 is the background color, shown only when a non-forced background is used
        		if (i != 0 || (useBack && ! force)) {
        			String colorKey = "SHARED_PREFS_COLOR_";
        			if (i == 0) {
        				colorKey += "BACK";
        			} else {
        				colorKey += i;
        			}
        			// Keys are SHARED_PREFS_COLOR_BACK for row 0 and SHARED_PREFS_COLOR_1 to _4
        			// for the others. valueOf supplies the enum's default string and throws for an
        			// unknown name; the catch below absorbs that, leaving the remaining rows as
        			// inflated.
        			used = getColor(item, mPrefs.getString(colorKey, MyPrefEnums.PrefEnum.valueOf(colorKey).defString));
        			// A missing frequency falls back to 50, the same value onReset restores.
        			itemProg = mPrefs.getInt("SHARED_PREFS_FREQ_" + i, defaultProg);
        		}
        		if (used) {
            		SeekBar sb = (SeekBar) item.findViewById(R.id.freq_seekbar);
            		sb.setProgress(itemProg);
            		bars[i] = sb;
        		} else {
        			bars[i] = null;
        			// GONE also removes the row from the layout, so the dialog shrinks rather than
        			// leaving a gap.
        			item.setVisibility(View.GONE);
        		}
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return layout;
	}
	
	public void onApply() {
		SharedPreferences.Editor sped = mPrefs.edit();
		// The lockdown flag is committed as true before the frequency writes and as false after
		// them, in three separate commits that bracket the update.
		sped.putBoolean("lockdown", true);
		sped.commit();
		for (int i = 0; i < numItems; i++) {
			// Hidden rows are written as 50. For example, with the background row hidden,
			// SHARED_PREFS_FREQ_0 becomes 50 whatever was stored before.
			int prog = defaultProg;
			SeekBar sb = bars[i];
			if (sb != null) {
				prog = sb.getProgress();
			}
			sped.putInt("SHARED_PREFS_FREQ_" + i, prog);
		}
		sped.commit();
		sped.putBoolean("lockdown", false);
		sped.commit();
	}
	
	/**
	 * Moves only visible bars back to 50. Nothing is saved until onApply runs.
	 */
	public void onReset() {
		for (int i = 0; i < numItems; i++) {
			SeekBar sb = bars[i];
			if (sb != null) {
				sb.setProgress(defaultProg);
			}
		}
	}
	
	/**
	 * Paints the slot's swatch and returns whether the slot stays visible. It returns false when
	 * the widget is missing or the string starts with "-". An empty string does not parse, so its
	 * slot shows the magenta swatch.
	 */
	public boolean getColor(View view, String currentColorString)
	{
		boolean visible = true;
		// Opaque magenta fallback, kept when parseColor throws.
		int colorInt = 0xFFFF00FF;
		TextView myTextView = (TextView) view.findViewById(R.id.color_preference_widget);
		if (myTextView == null || currentColorString.startsWith("-")) {
			visible = false;
		} else {
			try {
				colorInt = Color.parseColor(currentColorString);
			} catch (Exception e) {
			}
			// Clears any text so that only the background color shows.
			myTextView.setText("");
			myTextView.setBackgroundColor(colorInt);
		}
		return visible;
	}
}
