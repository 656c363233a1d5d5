/*
 * Lists saved wallpaper themes and lets the user apply, keep, replace or delete them. Each theme
 * is stored in two places: an entry in the theme list whose key contains "CPX" and whose value is
 * a '|' separated display string, and a private preferences file with the same name that holds the
 * theme's settings. onCreate fills the list through refresh, which seeds presets when the stored
 * theme version is behind, converts legacy integer settings once, and then turns every "CPX" entry
 * into a ColorProfile2. Applying a theme copies its file into the default preferences while a
 * "lockdown" flag is set, then closes the activity; keeping a theme copies the default preferences
 * into a new file. The DefaultPref enum supplies the keys, versions and pro flags that seeding,
 * cleanup and pro gating all read.
 */
package com.allarix.wp.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allarix.lightgridlib.R;
import com.allarix.wp.lib.gl.BaseListActivity;
import com.allarix.wp.lib.gl.ColorProfile2;
import com.allarix.wp.lib.gl.LazyAdapter;
import com.allarix.wp.lib.gl.Logger;
import com.allarix.wp.lib.gl.Util;
import com.allarix.wp.service.MyRenderer;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class ThemeManager extends BaseListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Log tag for the legacy conversion, which is static and so cannot use an instance value.
	 */
	private static final String TAG = "ThemeManager";
	/**
	 * Prefix of the suggested names for kept themes; refresh reads the number after it to choose
	 * the next suggestion.
	 */
	private static final String PREFIX_PROFILE_NAME = "Theme #";

	/**
	 * Context menu id for redrawing one row's thumbnail; it must differ from REPLACE_ID and
	 * DELETE_ID, which share the same switch in onContextItemSelected.
	 */
	private static final int MENU_ID_REFRESH_THUMBNAIL = 6;

	/**
	 * Rows of the list. They are passed to the adapter at creation, and every change to them is
	 * followed by adapter.sort.
	 */
	ArrayList<ColorProfile2> items;
	ListView list;
	Button deleteAllButton, saveButton;
	LazyAdapter adapter;

	/**
	 * Default preferences, meaning the live settings: applying a theme overwrites them and keeping
	 * a theme copies them.
	 */
	private SharedPreferences mPrefs = null;
	/**
	 * Theme list preferences, with one entry per theme plus the KEY_THEME_VERSION and
	 * KEY_LEGACY_VERSION markers.
	 */
	private SharedPreferences mActivityPrefs = null;
	
	private static final String THEME_LIST_PREF_NAME = "ProfileActivity3";
	private static final String KEY_LEGACY_VERSION = "KEY_LEGACY_VERSION";
	private static final String KEY_THEME_VERSION = "KEY_THEME_VERSION";
	/**
	 * Legacy conversion runs while the stored KEY_LEGACY_VERSION is below this value; 0 is read
	 * when nothing is stored.
	 */
	private static final int LEGACY_VERSION = 1;
	/**
	 * Presets are seeded while the stored KEY_THEME_VERSION is below this value, and only presets
	 * whose own version is above the stored one are added.
	 */
	private static final int THEME_VERSION = 9;
	
	/**
	 * Theme waiting to be applied by mSetRunnable; setProfileAndExit sets it just before posting
	 * the runnable.
	 */
	private ColorProfile2 mCachedProfile;
	/**
	 * Name field of the keep dialog. onClick must create it before createCheckName reads it.
	 */
	private EditText mNameEdit;		

	/**
	 * Snapshot of the default preferences, labelled "Current". createWithName renames it and
	 * stores its preference string.
	 */
	ColorProfile2 mainProfile;
	
	/**
	 * Highest N seen in a name of the form "Theme #N". refresh and each pro press of the keep
	 * button raise it, and nothing lowers it, so suggestions only grow.
	 */
	int maxProfileIndex = 0;

	/**
	 * Private preferences file that records whether the first-run notice has been shown.
	 */
	private final String PREFS_NAME = "ThemeManager";
	private final String PREFS_HOWTO_DISMISSED = "PREFS_HOWTO_DISMISSED";
	
	/**
	 * Pro status, read once in onCreate. It gates keeping themes and applying pro-only presets.
	 */
	private boolean mIsPro = false; 
	
    /**
     * Request code passed to finishActivity after a theme is applied.
     */
    public static final int INTENT_PROFILE_MANAGER_2_ID_START = 3;	
    
    public static final String SHARED_PREFS_FORCE_BACKGROUND = "SHARED_PREFS_FORCE_BACKGROUND";
	public static final String SHARED_PREFS_USE_BACKGROUND = "SHARED_PREFS_USE_BACKGROUND";
    
    static final String IMAGE_NAME_NONE = "NONE";
    
    /**
     * Created along with the activity object, so it posts to that thread's looper; it is used to
     * delay theme applies and merge repeated ones.
     */
    private final Handler mHandler = new Handler();
    /**
     * Applies whatever mCachedProfile holds when it runs. If several taps land within the delay,
     * only the latest theme takes effect.
     */
    private final Runnable mSetRunnable = new Runnable() {
		@Override
		public void run() {
			setProfileAndExitDelayed(mCachedProfile);
		}
	};

	/**
	 * Opens the theme list preferences in private mode; the activity and both static helpers go
	 * through it, so they all share one file.
	 */
	public static SharedPreferences getThemeListPrefs(Context c) {
		return c.getSharedPreferences(THEME_LIST_PREF_NAME, MODE_PRIVATE);
	}
	
	/**
	 * Builds a ColorProfile2 from the theme list entry stored under prefName. Returns null when no
	 * such entry exists or when reading or parsing throws, so callers must handle null.
	 */
	public static ColorProfile2 getThemeProfile(Context c, String prefName) {
		ColorProfile2 result = null;
		try {
			SharedPreferences prefs = getThemeListPrefs(c);
			// Checking contains first makes a missing key return null, instead of a profile built
			// from the empty default string.
			if (prefs.contains(prefName)) {
		        String profileValue = prefs.getString(prefName, "");
	            result = new ColorProfile2(prefName, profileValue);				
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Wires the views and builds the adapter over items, then calls refresh. The adapter has to
	 * exist before refresh because refresh ends by sorting through it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mIsPro = Util.isPro(this);
		
		setContentView(R.layout.theme_manager_layout_pro);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mActivityPrefs = getThemeListPrefs(this);

		saveButton = (Button) this.findViewById(R.id.profiles_save_button);
		this.saveButton.setOnClickListener(this);
		this.items = new ArrayList<ColorProfile2>();

		this.mainProfile = new ColorProfile2(mPrefs);
		// The label stays "Current" until createWithName overwrites it when a theme is kept.
		this.mainProfile.name = "Current";

		ListView list = getListView();
		list.setOnItemClickListener(this);
		adapter = new LazyAdapter(this, items, MyRenderer.generate(this, false));
		
		list.setAdapter(adapter);

		final ImageView iv = (ImageView) this.findViewById(R.id.manager_image_current);
		final TextView tv = (TextView) this.findViewById(R.id.text);
		ViewTreeObserver vto = iv.getViewTreeObserver();
		// The current-settings image is drawn only after layout, so the view has its final size.
		// The listener removes itself first, so the image is drawn once even though global layout
		// fires repeatedly.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				iv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				adapter.getImageLoader().DisplayImage(null, ThemeManager.this, iv, tv);
			}
			
		});

		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(list);
		
		refresh();

			// The dismissed flag is committed before the dialog is shown. The notice therefore
			// appears only on the first visit, even if the user leaves without pressing OK.
			SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			if (!sp.getBoolean(PREFS_HOWTO_DISMISSED, false)) {
				sp.edit().putBoolean(PREFS_HOWTO_DISMISSED, true).commit();

		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle("Theme Manager Notice");
		        builder.setMessage("Try out these themes to get an idea of all the settings.  Feel free to base new themes off of the ones you like here.\n\nWhen you've got one you like, press 'Keep', so you can swap your favorites!");
		        builder.setCancelable(true);
		        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						    dialog.cancel();
						}
		        });
		        AlertDialog alert = builder.create();
		        alert.show();
			}
		

		 
		// Non-pro users still see the button, but onClick sends their press to Util.showPro.
		if (!mIsPro) {
			this.saveButton.setText("Keep (PRO)");
		}
	}

	/**
	 * Rebuilds items from the theme list. Seeding must run before the read so that new presets
	 * appear, and legacy conversion runs between the two; each acts only when its stored version
	 * marker is behind. Every key containing "CPX" becomes a row, and other keys, such as the
	 * version markers, are skipped.
	 */
	private void refresh() {
		items.clear();
		
		addDefaultProfiles();
		
		handleLegacyProfiles();
		
		Map<String, ?> prefMap = mActivityPrefs.getAll();
        for (String key : prefMap.keySet()) {
        	// indexOf matches "CPX" anywhere in the key, not only at its start.
        	if (key.indexOf("CPX") != -1) {
	        	Object pref = prefMap.get(key);
	            String profileString = pref.toString();
	            ColorProfile2 newProf = new ColorProfile2(key, profileString);
	            // Non-pro users still get a row for a pro-only preset, labelled with " (PRO)".
	            // onItemClick blocks applying it by its key, not by its label.
	            if (DefaultPref.isPro(key) && !mIsPro) {
	            	newProf.name = newProf.name + " (PRO)";
	            }
		        items.add(newProf);
		        
		        // Only names that begin with the prefix give a number. "Theme #12" leaves "12" and
		        // raises maxProfileIndex to 12 if it is lower. "My Theme #3" contains the prefix
		        // but leaves "e #3", whose parse fails and is only logged.
		        if (newProf.name.indexOf(PREFIX_PROFILE_NAME) != -1) {
		        	String nameNum = newProf.name.substring(PREFIX_PROFILE_NAME.length());
		        	try {
			        	int nameNumInt = Integer.parseInt(nameNum);
			        	if (nameNumInt > maxProfileIndex) {
			        		maxProfileIndex = nameNumInt;
			        	}
		        	} catch (Exception e) {
		        		e.printStackTrace();
		        	}
		        }
        	}
        }
        // getAll returns keys in no defined order, so this sort is what orders the rows.
        adapter.sort(ColorProfile2.sColorProfileComparator);
 	}

  	/**
  	 * Runs the legacy integer conversion on the theme files once. The new version is committed
  	 * before converting, so a failure part way through is not retried on the next start. Every key
  	 * in the theme list is used as a file name, the version markers included; a file without old
  	 * keys stays unchanged because nothing is committed.
  	 */
  	private void handleLegacyProfiles() {
		int legVer = mActivityPrefs.getInt(KEY_LEGACY_VERSION, 0);
		if (legVer < LEGACY_VERSION) {		
	 		SharedPreferences.Editor actEd = mActivityPrefs.edit();
	 		actEd.putInt(KEY_LEGACY_VERSION, LEGACY_VERSION);
	 		actEd.commit();
	 		
	 		try {
	 	        Map<String, ?> prefMap = mActivityPrefs.getAll();
	 	        for (String prefFileName : prefMap.keySet()) {
	 	        	Logger.i(TAG, "  prefFileName " + prefFileName);
	 	        	SharedPreferences sp = getSharedPreferences(prefFileName, MODE_PRIVATE);
	 	        	handleLegacyPrefs(sp);
	 	        }
	 		} catch (Exception e) {
	 			e.printStackTrace();
	 		}
		}
	}
	
 	/**
 	 * For each OldPrefs entry found in sp, writes the value as an integer from 0 to 100 under the
 	 * new name and removes the old key. The value is taken as (val - min) / (max - min),
 	 * square-rooted when sqr is set, multiplied by 100, mirrored when invert is set, clamped and
 	 * truncated. A normalised 0.25 gives 25, or 75 with invert; with sqr it first becomes 0.5,
 	 * giving 50.
 	 */
 	public static void handleLegacyPrefs(SharedPreferences sp) {
		SharedPreferences.Editor sped = sp.edit();

		boolean needCommit = false;		
        for (OldPrefs oldPref : OldPrefs.values()) {
        	try {
        		String oldName = oldPref.name();

        		Logger.i(TAG, "OLP  oldName " + oldName);
        		// -1 is the default for a missing key, so a stored -1 is treated as absent and
        		// left alone.
        		int val = sp.getInt(oldName, -1);
        		Logger.i(TAG, "OLP    val " + val);
	        	if (val != -1) {
	        		float newVal = ((val - oldPref.min) / (oldPref.max - oldPref.min));
	        		Logger.i(TAG, "OLP    newVal " + newVal);
	        		if (oldPref.sqr) {
		        		newVal = (float) Math.sqrt(newVal);
	        			Logger.i(TAG, "OLP    newVal3 " + newVal);
	        		}
	        		newVal = newVal * 100;
	        		if (oldPref.invert) {
		        		newVal = 100 - newVal;
	        			Logger.i(TAG, "OLP    newVal2 " + newVal);
	        		}	        		
	        		newVal = Util.clamp(newVal, 0, 100);
	        		int newValClamped = (int) newVal;
		        	Logger.i(TAG, "OLP    newValClamped " + oldPref.newName + " " + newValClamped);
		        	sped.putInt(oldPref.newName, newValClamped);
		        	sped.remove(oldName);
		        	needCommit = true;
	        	}
        	} catch (Exception e) {
        		Logger.e(TAG, e);
        	}
        }
        // One commit covers every converted entry, and nothing is written unless at least one old
        // key was found.
        if (needCommit) {
        	sped.commit();
        }
	}

	/**
	 * Seeds preset themes when the stored theme version is below THEME_VERSION. The version is
	 * committed first and retired presets are removed. Then each preset with a non-negative
	 * version above the stored one, and not already listed, gets its display string in the theme
	 * list and its settings in its own file. With nothing stored (0), every version-8 preset is
	 * seeded; with a stored 8, the version rises to 9 but no preset qualifies.
	 */
	private void addDefaultProfiles() {
		int prevVer = mActivityPrefs.getInt(KEY_THEME_VERSION, 0);
		if (prevVer < THEME_VERSION) {		
	 		SharedPreferences.Editor actEd = mActivityPrefs.edit();
	 		actEd.putInt(KEY_THEME_VERSION, THEME_VERSION);
	 		actEd.commit();
	        
	 		// removeOldThemes uses and commits its own editor, so the retired entries are removed
	 		// whether or not any preset is seeded below.
	 		removeOldThemes();
	 		
	        try {
	        	for (DefaultPref dp : DefaultPref.values()) {	        		
		        	String prefFileName = dp.mNameFile;
		        	String prefValue = dp.mNameDisplay;
					// An entry that is already present is not overwritten, and its file is not
					// rewritten; this also holds after Restore defaults.
					if (!mActivityPrefs.contains(prefFileName)) {
						if (dp.mVersion >= 0) {
							if (dp.mVersion > prevVer) {
								actEd.putString(prefFileName, prefValue);
								// The settings go into a file named after the theme key, which is
								// the same file setProfileAndExitDelayed reads later.
								SharedPreferences sp = getSharedPreferences(prefFileName, MODE_PRIVATE);
								applyFromPreset(sp, dp);
							}
						}
					}
	        	}
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        // This second commit writes the display strings added in the loop; the first commit
	        // stored only the version marker.
	        actEd.commit();
		}
 	}

  	/**
  	 * Removes from the theme list every preset whose version is negative, which are the retired
  	 * entries at the end of DefaultPref. Their settings files are not cleared, and a failure is
  	 * only logged.
  	 */
  	protected void removeOldThemes() {
 		try {
 	 		SharedPreferences.Editor actEd = mActivityPrefs.edit();
 	 		boolean needCommit = false;
	        	for (DefaultPref dp : DefaultPref.values()) {	        		
		        	String prefFileName = dp.mNameFile;
					if (dp.mVersion < 0) {
			        	actEd.remove(prefFileName);
			        	needCommit = true;
			        }
	        	}
			if (needCommit) {
				actEd.commit();
			}
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 	}

 	/**
 	 * Writes one preset's settings into its theme file. Presets without a case below, such as
 	 * DEFAULT, end up with only the flag writes and no settings, so they take default values when
 	 * applied.
 	 */
 	private void applyFromPreset(SharedPreferences sp, DefaultPref dp) {
		SharedPreferences.Editor sped = sp.edit();
		// lock the preferences while the preset is written
		sped.putBoolean("ignore", true).commit();
		// The lockdown write sits between "ignore" set true and set false, and each is committed
		// on its own, so the three changes reach the file in that order instead of as one batch.
		sped.putBoolean("lockdown", true).commit();
		sped.putBoolean("ignore", false).commit();


		// These are local copies of the preference keys. When a theme is applied, each key is
		// looked up by name in MyPrefEnums.PrefEnum, and a key with no match is copied only if it
		// holds a boolean, so non-icon keys here must be spelled exactly as there.
		String COLOR_1 = "SHARED_PREFS_COLOR_1";
		String COLOR_2 = "SHARED_PREFS_COLOR_2";
		String COLOR_3 = "SHARED_PREFS_COLOR_3";
		String COLOR_4 = "SHARED_PREFS_COLOR_4";
		String COLOR_BACK = "SHARED_PREFS_COLOR_BACK";
		String HANDLED_LEGACY = "HANDLED_LEGACY";
		String GAP_SIZE = "SHARED_PREFS_GAP_SIZE";
		String FADE_RANGE = "SHARED_PREFS_FADE_RANGE";
		String FADE_SPEED = "SHARED_PREFS_FADE_SPEED";
		
		String SHAPE_TYPE= "SHARED_PREFS_SHAPE_TYPE";
		String RIPPLE_TYPE= "SHARED_PREFS_RIPPLE_TYPE";
		String SIZE_PERC= "SHARED_PREFS_SIZE_PERC";
		String SHAPE_SIZE= "SHARED_PREFS_SHAPE_SIZE";
		String RIPPLE_SIZE= "SHARED_PREFS_RIPPLE_SIZE";
		String TOUCH_TYPE= "SHARED_PREFS_TOUCH_TYPE";
		String TOUCH_EFFECT_TIME= "SHARED_PREFS_TOUCH_EFFECT_TIME";
		String TOUCH_ENABLED= "SHARED_PREFS_TOUCH_ENABLED";
		String SLIDE_TIME= "SHARED_PREFS_SLIDE_TIME";
		String SLIDE_FREQUENCY= "SHARED_PREFS_SLIDE_FREQUENCY";
		String FREQ_0 = "SHARED_PREFS_FREQ_0";
		String FREQ_1 = "SHARED_PREFS_FREQ_1";
		String FREQ_2 = "SHARED_PREFS_FREQ_2";
		String FREQ_3 = "SHARED_PREFS_FREQ_3";
		String FREQ_4 = "SHARED_PREFS_FREQ_4";
		String USE_ICONS= "SHARED_PREFS_USE_ICONS";
		String ANTI_ALIAS= "SHARED_PREFS_ANTI_ALIAS";
		String SLIDE_SHAPES= "SHARED_PREFS_SLIDE_SHAPES";
		String OUTLINE_FREQUENCY= "SHARED_PREFS_OUTLINE_FREQUENCY";
		String BATTERY_COLORS_STANDARD= "SHARED_PREFS_BATTERY_COLORS_STANDARD";
		String SHIFT_AMOUNT= "SHARED_PREFS_SHIFT_AMOUNT";
		String TOUCH_RAIN_FREQ= "SHARED_PREFS_TOUCH_RAIN_FREQ";
		String TOUCH_WAVE_SPEED= "SHARED_PREFS_TOUCH_WAVE_SPEED";
		String TOUCH_WAVE_DISTANCE= "SHARED_PREFS_TOUCH_WAVE_DISTANCE";
		String TOUCH_WAVES_ENABLED= "SHARED_PREFS_TOUCH_WAVES_ENABLED";

		// Icon flags are only ever set to true in the cases below; exportToFile likewise emits
		// unmatched booleans only when they are true.
		String ICON_GRID_TYPE = "SHARED_PREFS_ICON_GRID_TYPE";
		String ICON_RAINBOW = "SHARED_PREFS_ICON_RAINBOW";
		String ICON_CANDY_CANE = "SHARED_PREFS_ICON_CANDY_CANE";
		String ICON_ANDY_RANDOM = "SHARED_PREFS_ICON_ANDY_RANDOM";
		String ICON_SNOWFLAKE_1 = "SHARED_PREFS_ICON_SNOWFLAKE_1";
		String ICON_SNOWFLAKE_2 = "SHARED_PREFS_ICON_SNOWFLAKE_2";
		String ICON_SNOWFLAKE_3 = "SHARED_PREFS_ICON_SNOWFLAKE_3";
		String ICON_SNOWFLAKE_4 = "SHARED_PREFS_ICON_SNOWFLAKE_4";
		String ICON_SNOWFLAKE_5 = "SHARED_PREFS_ICON_SNOWFLAKE_5";
		String ICON_SNOWMAN_1 = "SHARED_PREFS_ICON_SNOWMAN_1";
		String ICON_STAR_1 = "SHARED_PREFS_ICON_STAR_1";
		String ICON_STAR_2 = "SHARED_PREFS_ICON_STAR_2";
		String ICON_STAR_3 = "SHARED_PREFS_ICON_STAR_3";
		String ICON_TREE_1 = "SHARED_PREFS_ICON_TREE_1";
		String ICON_BACKGROUNDS = "SHARED_PREFS_ICON_BACKGROUNDS";
		String ICON_REINDEER = "SHARED_PREFS_ICON_REINDEER";
		String ICON_PRESENT_1 = "SHARED_PREFS_ICON_PRESENT_1";
		String ICON_EGG = "SHARED_PREFS_ICON_EGG";
		String ICON_EGG_SWOOP = "SHARED_PREFS_ICON_EGG_SWOOP";
		String ICON_EGG_ZIG_ZAG = "SHARED_PREFS_ICON_EGG_ZIG_ZAG";
		String ICON_EGG_STRIPES = "SHARED_PREFS_ICON_EGG_STRIPES";
		String ICON_BASKET = "SHARED_PREFS_ICON_BASKET";
		String ICON_RABBIT_EARS = "SHARED_PREFS_ICON_RABBIT_EARS";
		String ICON_FLOPPY_EARS = "SHARED_PREFS_ICON_FLOPPY_EARS";
		String ICON_BABY_BUNNY = "SHARED_PREFS_ICON_BABY_BUNNY";
		String ICON_FLOWER_1 = "SHARED_PREFS_ICON_FLOWER_1";
		String ICON_FLOWER_2 = "SHARED_PREFS_ICON_FLOWER_2";
		String ICON_GRASS = "SHARED_PREFS_ICON_GRASS";
		String ICON_SPRING_TREE = "SHARED_PREFS_ICON_SPRING_TREE";
		String ICON_SUNGLASSES = "SHARED_PREFS_ICON_SUNGLASSES";
		String ICON_SUN = "SHARED_PREFS_ICON_SUN";
		String ICON_PALM_TREE = "SHARED_PREFS_ICON_PALM_TREE";
		String ICON_BEACH_BALL = "SHARED_PREFS_ICON_BEACH_BALL";
		String ICON_FLIP_FLOP = "SHARED_PREFS_ICON_FLIP_FLOP";
		String ICON_SEVEN = "SHARED_PREFS_ICON_SEVEN";
		String ICON_HORSESHOE = "SHARED_PREFS_ICON_HORSESHOE";
		String ICON_POT_OF_GOLD = "SHARED_PREFS_ICON_POT_OF_GOLD";
		String ICON_LADYBUG = "SHARED_PREFS_ICON_LADYBUG";
		String ICON_FOUR_LEAF_CLOVER = "SHARED_PREFS_ICON_FOUR_LEAF_CLOVER";
		String ICON_BAT = "SHARED_PREFS_ICON_BAT";
		String ICON_SKULL_BONES = "SHARED_PREFS_ICON_SKULL_BONES";
		String ICON_MOON = "SHARED_PREFS_ICON_MOON";
		String ICON_TOMBSTONE = "SHARED_PREFS_ICON_TOMBSTONE";
		String ICON_CAT = "SHARED_PREFS_ICON_CAT";
		String ICON_GHOST = "SHARED_PREFS_ICON_GHOST";
		String ICON_SPIDER = "SHARED_PREFS_ICON_SPIDER";
		String ICON_APPLE_1 = "SHARED_PREFS_ICON_APPLE_1";
		String ICON_PUMPKIN_1 = "SHARED_PREFS_ICON_PUMPKIN_1";
		String ICON_TURKEY_1 = "SHARED_PREFS_ICON_TURKEY_1";
		String ICON_TURKEY_2 = "SHARED_PREFS_ICON_TURKEY_2";
		String ICON_ACORN = "SHARED_PREFS_ICON_ACORN";
		String ICON_PILGRIM_1 = "SHARED_PREFS_ICON_PILGRIM_1";
		String ICON_LEAF_1 = "SHARED_PREFS_ICON_LEAF_1";
		String ICON_LEAF_2 = "SHARED_PREFS_ICON_LEAF_2";
		String ICON_LEAF_3 = "SHARED_PREFS_ICON_LEAF_3";
		String ICON_LEAF_4 = "SHARED_PREFS_ICON_LEAF_4";
		String ICON_FLASH = "SHARED_PREFS_ICON_FLASH";
		String ICON_ENDZONE = "SHARED_PREFS_ICON_ENDZONE";
		String ICON_FOOTBALL = "SHARED_PREFS_ICON_FOOTBALL";
		String ICON_FOOTBALL_HELMET = "SHARED_PREFS_ICON_FOOTBALL_HELMET";
		String ICON_MARTINI = "SHARED_PREFS_ICON_MARTINI";
		String ICON_CHAMPAIGN = "SHARED_PREFS_ICON_CHAMPAIGN";
		String ICON_TOP_HAT = "SHARED_PREFS_ICON_TOP_HAT";
		String ICON_2011 = "SHARED_PREFS_ICON_2011";
		String ICON_BABY = "SHARED_PREFS_ICON_BABY";
		String ICON_RING = "SHARED_PREFS_ICON_RING";
		String ICON_CHOC_BOX = "SHARED_PREFS_ICON_CHOC_BOX";
		String ICON_HEART_1 = "SHARED_PREFS_ICON_HEART_1";
		String ICON_HEART_2 = "SHARED_PREFS_ICON_HEART_2";
		String ICON_ROSE = "SHARED_PREFS_ICON_ROSE";
		String ICON_LOVE = "SHARED_PREFS_ICON_LOVE";
		String ICON_TEDDY_BEAR = "SHARED_PREFS_ICON_TEDDY_BEAR";
		String ICON_CHOC_KISS = "SHARED_PREFS_ICON_CHOC_KISS";
		String ICON_LIPS = "SHARED_PREFS_ICON_LIPS";
		String ICON_JELLY_BEAN = "SHARED_PREFS_ICON_JELLY_BEAN";

		
		// Each case writes only some keys. A key a preset does not write stays out of its file,
		// and after the clear in setProfileAndExitDelayed it stays out of the default preferences
		// too.
		switch (dp) {
		
			case GOBBLE:
				sped.putString(SHAPE_TYPE, "2");
				sped.putBoolean(SLIDE_SHAPES, false);
				sped.putBoolean(USE_ICONS, true);
				sped.putInt(SHAPE_SIZE, 100);
				sped.putInt(FADE_SPEED, 72);
				sped.putBoolean(ICON_APPLE_1, true);
				sped.putBoolean(ICON_PUMPKIN_1, true);
				sped.putBoolean(ICON_TURKEY_1, true);
				sped.putBoolean(ICON_TURKEY_2, true);
				sped.putBoolean(ICON_ACORN, true);
				sped.putBoolean(ICON_PILGRIM_1, true);
				sped.putBoolean(ICON_LEAF_1, true);
				sped.putBoolean(ICON_LEAF_2, true);
				sped.putBoolean(ICON_LEAF_3, true);
				sped.putBoolean(ICON_LEAF_4, true);
				sped.putInt(OUTLINE_FREQUENCY, 50);
				sped.putInt(GAP_SIZE, 0);
				sped.putString(COLOR_BACK, "#ff9e4d00"); 
				sped.putString(COLOR_2, "#ffffbc67"); 
				sped.putString(COLOR_1, "#ff680000"); 
				break;

			case FALLING_LEAVES:
				sped.putString(SHAPE_TYPE, "2");
				sped.putInt(SIZE_PERC, 60);
				sped.putBoolean(USE_ICONS, true);
				sped.putInt(SHAPE_SIZE, 48);
				sped.putInt(FADE_SPEED, 72);
				sped.putString(ICON_GRID_TYPE, "1");
				sped.putBoolean(ICON_BACKGROUNDS, false);
				sped.putBoolean(ICON_LEAF_1, true);
				sped.putBoolean(ICON_LEAF_2, true);
				sped.putBoolean(ICON_LEAF_3, true);
				sped.putBoolean(ICON_LEAF_4, true);
				sped.putInt(OUTLINE_FREQUENCY, 50);
				sped.putInt(GAP_SIZE, 1);
				sped.putString(COLOR_BACK, "#ff80bbfe"); 
				sped.putString(COLOR_4, "#ffc66f00"); 
				sped.putString(COLOR_3, "#ff3d6e19"); 
				sped.putString(COLOR_2, "#fffedf11"); 
				sped.putString(COLOR_1, "#ff9c2800"); 
				break;
				
			case HEARTS:
				sped.putString(SHAPE_TYPE, "2");
				sped.putBoolean(SLIDE_SHAPES, false);
				sped.putInt(SIZE_PERC, 60);
				sped.putBoolean(USE_ICONS, true);
				sped.putInt(SHAPE_SIZE, 48);
				sped.putInt(FADE_SPEED, 91);
				sped.putString(ICON_GRID_TYPE, "1");
				sped.putBoolean(ICON_BACKGROUNDS, false);
				sped.putBoolean(ICON_HEART_2, true);
				sped.putInt(FADE_RANGE, 77);
				sped.putInt(OUTLINE_FREQUENCY, 50);
				sped.putInt(GAP_SIZE, 1);
				sped.putString(COLOR_BACK, "#ffff3d81"); 
				sped.putString(COLOR_1, "#ffffffff"); 
				break;

			case ANDY_CANES:
				sped.putString(SHAPE_TYPE, "2");
				sped.putBoolean(SLIDE_SHAPES, false);
				sped.putInt(SIZE_PERC, 60);
				sped.putBoolean(USE_ICONS, true);
				sped.putInt(SHAPE_SIZE, 74);
				sped.putInt(FADE_SPEED, 83);
				sped.putString(ICON_GRID_TYPE, "1");
				sped.putBoolean(ICON_BACKGROUNDS, false);
				sped.putInt(TOUCH_EFFECT_TIME, 11);
				sped.putString(TOUCH_TYPE, "1");
				sped.putBoolean(ICON_CANDY_CANE, true);
				sped.putBoolean(ICON_ANDY_RANDOM, true);
				sped.putInt(GAP_SIZE, 0);
				sped.putString(COLOR_BACK, "#ffffff"); 
				sped.putString(COLOR_1, "#ff7ebf3e"); 
				break;

				
			case SNOW_GRID:
				sped.putString(SHAPE_TYPE, "2");
				sped.putBoolean(SLIDE_SHAPES, false);
				sped.putInt(SHAPE_SIZE, 33);
				sped.putInt(FADE_SPEED, 94);
				sped.putInt(OUTLINE_FREQUENCY, 71);
				sped.putInt(GAP_SIZE, 2);
				sped.putString(COLOR_BACK, "#ff000d26"); 
				sped.putString(COLOR_1, "#ffffffff"); 
				break;
				
			case CANDY_HEARTS:
				sped.putString(SHAPE_TYPE, "2");
				sped.putBoolean(SLIDE_SHAPES, false);
				sped.putInt(SIZE_PERC, 21);
				sped.putBoolean(USE_ICONS, true);
				sped.putInt(FADE_SPEED, 92);
				sped.putString(ICON_GRID_TYPE, "1");
				sped.putInt(TOUCH_EFFECT_TIME, 15);
				sped.putString(TOUCH_TYPE, "1");
				sped.putBoolean(ICON_HEART_1, true);
				sped.putBoolean(ICON_HEART_2, true);
				sped.putBoolean(ICON_BACKGROUNDS, false);
				// This case also writes the class-level public background key, the same constant
				// other classes can reach through ThemeManager.
				sped.putBoolean(SHARED_PREFS_USE_BACKGROUND, false);
				sped.putBoolean(BATTERY_COLORS_STANDARD, false);
				
				sped.putInt(OUTLINE_FREQUENCY, 40);
				sped.putInt(GAP_SIZE, 1);
				sped.putString(COLOR_BACK, "#ffc32638"); 
				sped.putString(COLOR_4, "#ec7f34"); 
				sped.putString(COLOR_3, "#ff953fd8"); 
				sped.putString(COLOR_2, "#3eb88e"); 
				sped.putString(COLOR_1, "#ff6868e5"); 
				sped.putInt(RIPPLE_SIZE, 25);
				sped.putInt(SIZE_PERC, 21);
				sped.putInt(FADE_RANGE, 45);

				sped.putInt(TOUCH_RAIN_FREQ, 86);
				sped.putBoolean(TOUCH_ENABLED, false);
				sped.putBoolean(TOUCH_WAVES_ENABLED, false);
				sped.putInt(TOUCH_WAVE_SPEED, 27);
				sped.putInt(TOUCH_WAVE_DISTANCE, 73);

				sped.putInt(SHIFT_AMOUNT, 1);
				sped.putInt(SLIDE_FREQUENCY, 53);
				sped.putInt(SLIDE_TIME, 22);
				sped.putInt(FREQ_0, 13);
				sped.putInt(FREQ_1, 13);
				sped.putInt(FREQ_2, 16);
				sped.putInt(FREQ_3, 45);
				sped.putInt(FREQ_4, 11);
				break;
				
			case THE_VOID:
				sped.putString(SHAPE_TYPE, "0");
				sped.putString(RIPPLE_TYPE, "2");
				sped.putInt(SHAPE_SIZE, 2);
				sped.putInt(SLIDE_FREQUENCY, 70);
				sped.putInt(SLIDE_TIME, 66);
				sped.putInt(FADE_RANGE, 83);
				sped.putInt(FADE_SPEED, 50);
				sped.putInt(TOUCH_EFFECT_TIME, 30);
				sped.putInt(RIPPLE_SIZE, 72);
				sped.putInt(GAP_SIZE, 0);
				sped.putBoolean(TOUCH_ENABLED, false);
				sped.putBoolean(SLIDE_SHAPES, false);
				sped.putString(COLOR_BACK, "#ff0e191d"); 
				sped.putString(COLOR_1, "#ff3f99be"); 
				break;
				
			case CELLULAR:
				sped.putString(SHAPE_TYPE, "2");
				sped.putInt(SHAPE_SIZE, 6);
				sped.putInt(SLIDE_FREQUENCY, 41);
				sped.putInt(SLIDE_TIME, 10);
				sped.putInt(FREQ_3, 1);
				sped.putInt(GAP_SIZE, 0);
				sped.putString(COLOR_BACK, "#ff05141a"); 
				sped.putString(COLOR_3, "#fff06969"); 
				sped.putString(COLOR_2, "#ff082029"); 
				sped.putString(COLOR_1, "#ff40bad4"); 
				break;
				
			case WRAPPING_PAPER:
				sped.putString(SHAPE_TYPE, "2");
				sped.putBoolean(SLIDE_SHAPES, false);
				sped.putInt(SIZE_PERC, 47);
				sped.putBoolean(USE_ICONS, true);
				sped.putInt(SHAPE_SIZE, 61);
				sped.putInt(FADE_SPEED, 94);
				sped.putInt(OUTLINE_FREQUENCY, 50);
				sped.putBoolean(ICON_STAR_1, true);
				sped.putBoolean(ICON_STAR_2, true);
				sped.putBoolean(ICON_TREE_1, true);
				sped.putBoolean(ICON_PRESENT_1, true);
				sped.putBoolean(ICON_SNOWMAN_1, true);
				sped.putInt(GAP_SIZE, 0);
				sped.putString(COLOR_BACK, "#ffffffff"); 
				sped.putString(COLOR_2, "#ffb40000"); 
				sped.putString(COLOR_1, "#ff003000"); 
				break;

				
			case HALLOWEEN:
				sped.putString(SHAPE_TYPE, "2");
				sped.putBoolean(SLIDE_SHAPES, false);
				sped.putInt(SIZE_PERC, 60);
				sped.putBoolean(USE_ICONS, true);
				sped.putInt(SHAPE_SIZE, 61);
				sped.putString(TOUCH_TYPE, "1");
				sped.putInt(TOUCH_EFFECT_TIME, 11);
				sped.putString(ICON_GRID_TYPE, "1");
				sped.putInt(OUTLINE_FREQUENCY, 50);
				sped.putBoolean(ICON_SKULL_BONES, true);
				sped.putBoolean(ICON_TOMBSTONE, true);
				sped.putBoolean(ICON_GHOST, true);
				sped.putBoolean(ICON_BAT, true);
				sped.putBoolean(ICON_MOON, true);
				sped.putBoolean(ICON_CAT, true);
				sped.putBoolean(ICON_SPIDER, true);
				sped.putBoolean(ICON_BACKGROUNDS, false);
				sped.putInt(GAP_SIZE, 0);
				sped.putString(COLOR_BACK, "#ff000000"); 
				sped.putString(COLOR_2, "#ffffffff"); 
				sped.putString(COLOR_1, "#ffff830d"); 
				break;

			case CITY_LIGHTS:
				sped.putString(SHAPE_TYPE, "3");
				sped.putInt(SHAPE_SIZE, 17);
				sped.putInt(SIZE_PERC, 33);
				sped.putInt(GAP_SIZE, 6);
				sped.putBoolean(SLIDE_SHAPES, false);
				sped.putString(COLOR_3, "#fffffddb"); 
				sped.putString(COLOR_2, "#ff320000"); 
				sped.putString(COLOR_1, "#ff000e2e"); 
				break;
				
			case STARS:
				sped.putString(SHAPE_TYPE, "4");
				sped.putBoolean(USE_ICONS, true);
				sped.putInt(SHAPE_SIZE, 0);
				sped.putInt(GAP_SIZE, 33);
				sped.putInt(FADE_SPEED, 94);
				sped.putInt(OUTLINE_FREQUENCY, 50);
				sped.putString(ICON_GRID_TYPE, "1");
				sped.putBoolean(ICON_BACKGROUNDS, false);
				sped.putBoolean(ICON_STAR_1, true);
				sped.putBoolean(ICON_STAR_2, true);
				sped.putBoolean(ICON_STAR_3, true);
				sped.putBoolean(ICON_FLASH, true);
				sped.putString(COLOR_BACK, "#ff000016"); 
				sped.putString(COLOR_2, "#ffffffff"); 
				sped.putString(COLOR_1, "#fffefb00"); 
				break;
				

			case ST_PATRICK_S_DAY:
				sped.putString(SHAPE_TYPE, "2");
				sped.putBoolean(SLIDE_SHAPES, false);
				sped.putInt(SIZE_PERC, 60);
				sped.putBoolean(USE_ICONS, true);
				sped.putInt(SHAPE_SIZE, 61);
				sped.putInt(GAP_SIZE, 0);
				sped.putString(COLOR_BACK, "#ff15481c"); 
				sped.putString(COLOR_2, "#fffefdd1"); 
				sped.putString(COLOR_1, "#ff64ad6d"); 
				sped.putInt(TOUCH_EFFECT_TIME, 11);
				sped.putString(ICON_GRID_TYPE, "1");
				sped.putInt(OUTLINE_FREQUENCY, 50);
				sped.putBoolean(ICON_BACKGROUNDS, false);
				sped.putBoolean(ICON_HORSESHOE, true);
				sped.putBoolean(ICON_SEVEN, true);
				sped.putBoolean(ICON_RAINBOW, true);
				sped.putBoolean(ICON_FOUR_LEAF_CLOVER, true);
				sped.putBoolean(ICON_LADYBUG, true);
				sped.putBoolean(ICON_POT_OF_GOLD, true);
				sped.putString(TOUCH_TYPE, "1");
				break;
				

			case EASTER:
				sped.putString(SHAPE_TYPE, "2");
				sped.putBoolean(SLIDE_SHAPES, false);
				sped.putInt(SIZE_PERC, 60);
				sped.putBoolean(USE_ICONS, true);
				sped.putInt(SHAPE_SIZE, 64);
				sped.putInt(GAP_SIZE, 0);
				sped.putString(COLOR_BACK, "#fffefdcf"); 
				sped.putString(COLOR_4, "#fffe00bf"); 
				sped.putString(COLOR_3, "#ff7000d0"); 
				sped.putString(COLOR_2, "#ff398cfe"); 
				sped.putString(COLOR_1, "#ff38ab35"); 
				sped.putBoolean(ICON_BACKGROUNDS, false);
				sped.putString(ICON_GRID_TYPE, "1");
				sped.putInt(OUTLINE_FREQUENCY, 50);
				sped.putBoolean(ICON_RAINBOW, true);
				sped.putBoolean(ICON_BASKET, true);
				sped.putBoolean(ICON_BABY_BUNNY, true);
				sped.putBoolean(ICON_RABBIT_EARS, true);
				sped.putBoolean(ICON_FLOPPY_EARS, true);
				sped.putBoolean(ICON_JELLY_BEAN, true);
				sped.putBoolean(ICON_EGG, true);
				sped.putBoolean(ICON_EGG_STRIPES, true);
				sped.putBoolean(ICON_EGG_ZIG_ZAG, true);
				sped.putBoolean(ICON_EGG_SWOOP, true);
				sped.putString(TOUCH_TYPE, "1");
				break;
				

			case STRIPEY_KSO:
				sped.putString(SHAPE_TYPE, "5");
				sped.putBoolean(SLIDE_SHAPES, false);
				sped.putInt(SHAPE_SIZE, 10);
				sped.putInt(FADE_SPEED, 22);
				sped.putInt(RIPPLE_SIZE, 1);
				sped.putInt(GAP_SIZE, 1);
				sped.putString(COLOR_BACK, "#ffffffff"); 
				sped.putString(COLOR_4, "#ff00ff00"); 
				sped.putString(COLOR_3, "#ff0000ff"); 
				sped.putString(COLOR_2, "#fffefb00"); 
				sped.putString(COLOR_1, "#ff7e0080"); 
				sped.putString(RIPPLE_TYPE, "2");
				break;

			case SNOWY_NIGHT:
				sped.putBoolean(ICON_STAR_3, true);
				sped.putBoolean(ICON_SNOWFLAKE_5, true);
				sped.putBoolean(ICON_SNOWFLAKE_4, true);
				sped.putBoolean(ICON_SNOWFLAKE_3, true);
				sped.putBoolean(ICON_SNOWFLAKE_2, true);
				sped.putBoolean(ICON_STAR_1, true);
				sped.putBoolean(ICON_SNOWFLAKE_1, true);

				
				sped.putString(SHAPE_TYPE, "2");
				sped.putInt(FADE_SPEED, 72);
				sped.putBoolean(SLIDE_SHAPES, false);
				sped.putInt(SIZE_PERC, 60);
				sped.putBoolean(USE_ICONS, true);
				sped.putInt(SHAPE_SIZE, 48);
				sped.putString(ICON_GRID_TYPE, "1");
				sped.putBoolean(ICON_BACKGROUNDS, false);
				sped.putInt(OUTLINE_FREQUENCY, 50);
				sped.putString(RIPPLE_TYPE, "1");
				sped.putBoolean(ICON_SNOWMAN_1, true);
				sped.putInt(GAP_SIZE, 1);
				sped.putString(COLOR_BACK, "#ff000d26"); 
				sped.putString(COLOR_1, "#ffffffff"); 
				break;
				

			case RAINY_DAY:
				sped.putString(SHAPE_TYPE, "5");
				sped.putInt(FADE_SPEED, 94);
				sped.putInt(SHAPE_SIZE, 2);
				sped.putBoolean(ANTI_ALIAS, false);
				sped.putInt(GAP_SIZE, 0);
				sped.putString(COLOR_BACK, "#ff002126"); 
				sped.putString(COLOR_1, "#ff008498"); 
				break;

			case FLUFFY_CLOUDS:
				sped.putString(SHAPE_TYPE, "4");
				sped.putInt(SHAPE_SIZE, 28);
				sped.putInt(FADE_SPEED, 94);
				sped.putInt(GAP_SIZE, 2);
				sped.putString(COLOR_BACK, "#ff4095fe"); 
				sped.putString(COLOR_1, "#ffffffff"); 
				break;
				
			// SPRING, SUMMER, PASTEL, VALENTINE_S_DAY and NEW_YEAR_S_EVE write no SHAPE_TYPE, so
			// that key keeps its default when the theme is applied.
			case SPRING:
				sped.putBoolean(SLIDE_SHAPES, false);
				sped.putInt(SIZE_PERC, 60);
				sped.putBoolean(USE_ICONS, true);
				sped.putInt(SHAPE_SIZE, 64);
				sped.putString(TOUCH_TYPE, "1");
				sped.putString(ICON_GRID_TYPE, "1");
				sped.putInt(OUTLINE_FREQUENCY, 50);
				sped.putBoolean(ICON_BACKGROUNDS, false);
				sped.putBoolean(ICON_FLOWER_1, true);
				sped.putBoolean(ICON_FLOWER_2, true);
				sped.putBoolean(ICON_SPRING_TREE, true);
				sped.putBoolean(ICON_GRASS, true);
				sped.putBoolean(ICON_RAINBOW, true);
				sped.putInt(GAP_SIZE, 0);
				sped.putString(COLOR_BACK, "#ff5993e2"); 
				sped.putString(COLOR_3, "#fffffcc5"); 
				sped.putString(COLOR_2, "#ffffffff"); 
				sped.putString(COLOR_1, "#ff8edb8c"); 
				break;
				
			case SUMMER:
				sped.putBoolean(SLIDE_SHAPES, false);
				sped.putInt(SIZE_PERC, 60);
				sped.putBoolean(USE_ICONS, true);
				sped.putInt(SHAPE_SIZE, 78);
				sped.putString(TOUCH_TYPE, "1");
				sped.putString(ICON_GRID_TYPE, "1");
				sped.putInt(OUTLINE_FREQUENCY, 19);
				sped.putBoolean(ICON_BACKGROUNDS, false);
				sped.putBoolean(ICON_SUNGLASSES, true);
				sped.putBoolean(ICON_SUN, true);
				sped.putBoolean(ICON_PALM_TREE, true);
				sped.putBoolean(ICON_BEACH_BALL, true);
				sped.putBoolean(ICON_FLIP_FLOP, true);
				sped.putInt(GAP_SIZE, 0);
				sped.putString(COLOR_BACK, "#ff98d5ed"); 
				sped.putString(COLOR_3, "#ffffff83"); 
				sped.putString(COLOR_2, "#ff007c81"); 
				sped.putString(COLOR_1, "#fffd6c6c"); 
				break;
				
			case LAVA_WAVE:
				sped.putString(SHAPE_TYPE, "2");
				sped.putString(RIPPLE_TYPE, "2");
				sped.putInt(SHAPE_SIZE, 14);
				sped.putInt(FADE_SPEED, 22);
				sped.putInt(RIPPLE_SIZE, 41);
				sped.putInt(GAP_SIZE, 1);
				sped.putBoolean(SLIDE_SHAPES, false);
				sped.putString(COLOR_BACK, "#ff872e2e"); 
				sped.putString(COLOR_1, "#ffbebd3f"); 
				break;
				
			case FOOTBALL:
				sped.putString(SHAPE_TYPE, "2");
				sped.putBoolean(SLIDE_SHAPES, false);
				sped.putInt(SIZE_PERC, 60);
				sped.putBoolean(USE_ICONS, true);
				sped.putInt(SHAPE_SIZE, 61);
				sped.putInt(TOUCH_EFFECT_TIME, 11);
				sped.putString(TOUCH_TYPE, "1");
				sped.putString(ICON_GRID_TYPE, "1");
				sped.putBoolean(ICON_BACKGROUNDS, false);
				sped.putInt(OUTLINE_FREQUENCY, 50);
				sped.putBoolean(ICON_FOOTBALL_HELMET, true);
				sped.putBoolean(ICON_ENDZONE, true);
				sped.putBoolean(ICON_FOOTBALL, true);
				sped.putInt(GAP_SIZE, 0);
				sped.putString(COLOR_BACK, "#ff225122"); 
				sped.putString(COLOR_2, "#ffd8bd8e"); 
				sped.putString(COLOR_1, "#ffffffff"); 
				break;
				
			case PASTEL:
				// PASTEL is the only preset that writes HANDLED_LEGACY and
				// SHARED_PREFS_FORCE_BACKGROUND.
				sped.putBoolean(HANDLED_LEGACY, true);

				sped.putInt(SLIDE_FREQUENCY, 70);
				sped.putBoolean(SLIDE_SHAPES, true);
				sped.putInt(FADE_RANGE, 40);
				sped.putInt(GAP_SIZE, 0);
				sped.putInt(SHAPE_SIZE, 18);
				sped.putInt(FADE_SPEED, 88);

				sped.putBoolean(SHARED_PREFS_FORCE_BACKGROUND, false);
				sped.putBoolean(TOUCH_ENABLED, false);
				sped.putInt(TOUCH_EFFECT_TIME, 30);
				sped.putInt(RIPPLE_SIZE, 72);
				
				sped.putString(COLOR_BACK, "#fffa6371"); 
				sped.putString(COLOR_3, "#ffbaedcc"); 
				sped.putString(COLOR_2, "#ff9fe6e2"); 
				sped.putString(COLOR_1, "#fff3afa6"); 
				break;
				
			case VALENTINE_S_DAY:
				sped.putInt(GAP_SIZE, 1);
				sped.putBoolean(ICON_LOVE, true);
				sped.putString(COLOR_BACK, "#ffec0052");
				sped.putBoolean(SLIDE_SHAPES, false);
				sped.putBoolean(TOUCH_WAVES_ENABLED, false);
				sped.putBoolean(ICON_ROSE, true);
				sped.putBoolean(ICON_CHOC_BOX, true);
				sped.putBoolean(ICON_RING, true);
				sped.putString(ICON_GRID_TYPE, "1");
				sped.putInt(SIZE_PERC, 60);
				sped.putBoolean(USE_ICONS, true);
				sped.putString(COLOR_1, "#ffffffff");
				sped.putBoolean(ICON_CHOC_KISS, true);
				sped.putInt(SHAPE_SIZE, 79);
				sped.putBoolean(ICON_TEDDY_BEAR, true);
				sped.putBoolean(ICON_HEART_2, true);
				sped.putInt(OUTLINE_FREQUENCY, 50);
				sped.putBoolean(ICON_LIPS, true);
				break;

			case NEW_YEAR_S_EVE:
				sped.putBoolean(SLIDE_SHAPES, false);
				sped.putInt(SIZE_PERC, 60);
				sped.putBoolean(USE_ICONS, true);
				sped.putInt(SHAPE_SIZE, 70);
				sped.putString(TOUCH_TYPE, "1");
				sped.putString(ICON_GRID_TYPE, "1");
				sped.putInt(OUTLINE_FREQUENCY, 55);
				sped.putBoolean(ICON_BACKGROUNDS, false);
				sped.putBoolean(ICON_FLASH, true);
				sped.putBoolean(ICON_BABY, true);
				sped.putBoolean(ICON_TOP_HAT, true);
				sped.putBoolean(ICON_CHAMPAIGN, true);
				sped.putBoolean(ICON_MARTINI, true);
				sped.putBoolean(ICON_LIPS, true);
				sped.putBoolean(ICON_2011, true);
				sped.putInt(GAP_SIZE, 0);
				sped.putString(COLOR_BACK, "#ff000d26");
				sped.putString(COLOR_4, "#fffec9fe");
				sped.putString(COLOR_3, "#fffffee3");
				sped.putString(COLOR_2, "#ffbde0ff");
				sped.putString(COLOR_1, "#ffcfffcf");
				break;

			case CHRISTMAS_FOREST:
				sped.putString(SHAPE_TYPE, "2");
				sped.putBoolean(SLIDE_SHAPES, false);
				sped.putInt(SIZE_PERC, 47);
				sped.putBoolean(USE_ICONS, true);
				sped.putInt(SHAPE_SIZE, 48);
				sped.putInt(FADE_SPEED, 94);
				sped.putString(ICON_GRID_TYPE, "1");
				sped.putInt(OUTLINE_FREQUENCY, 50);
				sped.putBoolean(ICON_BACKGROUNDS, false);
				sped.putBoolean(ICON_TREE_1, true);
				sped.putBoolean(ICON_REINDEER, true);
				sped.putBoolean(ICON_SNOWFLAKE_3, true);
				sped.putBoolean(ICON_SNOWFLAKE_2, true);
				sped.putInt(GAP_SIZE, 0);
				sped.putString(COLOR_BACK, "#ff003000");
				sped.putString(COLOR_1, "#ffffffff");
				break;
				
			// Presets without a case, DEFAULT among the seeded ones, fall through here with an
			// empty batch.
			default:
				break;
				
		}
		
		// All of the case's writes are committed together, and only then is lockdown cleared, in a
		// separate commit.
		sped.commit();
		sped.putBoolean("lockdown", false).commit();
		return;
	}
	/**
	 * Ids for the context menu (replace, delete) and the options menu (delete all, restore
	 * defaults); APPLY_COLOR_ID is handled in onContextItemSelected but is not added by
	 * onCreateContextMenu.
	 */
	private static final int APPLY_COLOR_ID = 2;
	private static final int DELETE_ID = 3;
	private static final int DELETE_ALL_ID = 4;
	private static final int RESTORE_FACTORY_ID = 5;
	private static final int REPLACE_ID = 8;

   @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
       super.onCreateContextMenu(menu, v, menuInfo);
       int orderInt = 0;
       menu.setHeaderTitle("Theme Actions");
       menu.add(0, REPLACE_ID, orderInt++, "Replace with current");
      menu.add(0, DELETE_ID, orderInt++, "Delete theme");
      menu.add(0, MENU_ID_REFRESH_THUMBNAIL, orderInt++, "Refresh thumbnail");
  }

    
   /**
    * The name becomes the first '|' field of the stored string, so a '|' inside it would break
    * that field. Duplicate names are refused. The match is exact and case sensitive.
    */
   private void createCheckName() {
	    String profileName = mNameEdit.getText().toString();
	    if (profileName.length() == 0) {
	        Toast.makeText(this, "Name must not be blank.", Toast.LENGTH_SHORT).show();
	    } else if (profileName.indexOf("|") != -1) {
	        Toast.makeText(this, "Names may not contain |.", Toast.LENGTH_SHORT).show();
 	    } else {
	    	// The name is compared with the names in items, not with storage. Only pro users reach
	    	// this dialog, so the rows carry no " (PRO)" suffix and names compare as stored.
	    	int numItems = items.size();
	    	for (int i = 0; i < numItems; ++i) {
		    	ColorProfile2 p = items.get(i);
		    	if (profileName.equals(p.name)) {
			        Toast.makeText(this,  "That name is already used.", Toast.LENGTH_SHORT).show();
	    		    return;
		    	}
	    	}
	    	createWithName(profileName);
	    }	   	
   }
	
	/**
	 * Stops the image loader's thread before the adapter's pixel buffer is released.
	 */
	@Override
	public void onDestroy() {
		adapter.imageLoader.stopThread();
		destroyPixelBuffer();
		super.onDestroy();
	}

	/**
	 * Does nothing when no adapter has been created.
	 */
	public void destroyPixelBuffer() {
		if (adapter != null) {
			adapter.destroyPixelBuffer();
		}
	}
	
	/**
	 * Stores the current settings as a new theme whose key is "CPX" followed by the current
	 * millisecond clock value. mainProfile is renamed before getPrefString, so the stored display
	 * string carries the new name. The row is added and sorted, the list entry is committed, and
	 * then the settings are copied into the file named by the key. If the copy fails, a toast is
	 * shown but the list entry stays.
	 */
	private void createWithName(String profileName) {
		long currentTime = System.currentTimeMillis();
		String fileName = "CPX" + currentTime;
		mainProfile.name = profileName;
		String prefValue = mainProfile.getPrefString();
		ColorProfile2 cp = new ColorProfile2(fileName, prefValue);
		items.add(cp);
		adapter.sort(ColorProfile2.sColorProfileComparator);

		SharedPreferences.Editor ed = mActivityPrefs.edit();
		ed.putString(fileName, prefValue);
		ed.commit();
		
		try {
			SharedPreferences sp = getSharedPreferences(fileName, MODE_PRIVATE);
			SharedPreferences.Editor sped = sp.edit();

	        Map<String, ?> prefMap = mPrefs.getAll();
	        for (String key : prefMap.keySet()) {
	        	// Keys containing "CPX" are skipped, so no theme-list style key is copied into a
	        	// theme file.
	        	if (key.indexOf("CPX") == -1) {
		        	Object pref = prefMap.get(key);
		        	// Only Integer, String and Boolean values are copied; values of any other type
		        	// are left out of the new theme.
		        	if (pref instanceof Integer) {
		        		sped.putInt(key, (Integer) pref);
		        	} else if (pref instanceof String) {
		        		sped.putString(key, (String) pref);
		        	} else if (pref instanceof Boolean) {
		        		sped.putBoolean(key, (Boolean) pref);
		        	}
	        	}
	        }
	        sped.commit();
		} catch (Exception e) {
			Toast.makeText(this, "Whoops. ", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	/**
	 * Pro users get a naming dialog filled with the next "Theme #N"; everyone else is sent to
	 * Util.showPro. maxProfileIndex rises before the dialog opens, so if "Theme #4" is the
	 * highest, the suggestion is "Theme #5", and cancelling and pressing again suggests "Theme
	 * #6".
	 */
	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			if (mIsPro) {
				maxProfileIndex++;
				String newName = PREFIX_PROFILE_NAME + maxProfileIndex;

				 // Each press creates a new EditText, and mNameEdit points to the latest one,
				 // which is the one createCheckName reads.
				 mNameEdit = new EditText(this);
		         mNameEdit.setText(newName);

	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setTitle("Name this theme");
		        builder.setView(mNameEdit);
		        builder.setCancelable(true);
		        // Keep runs the checks in createCheckName. The dialog closes either way, so a
		        // rejected name only shows a toast, and the user has to press the button again.
		        builder.setPositiveButton("Keep", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
					    	createCheckName();
						}
		        });
		        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						    dialog.cancel();
						}
		        });
		        final AlertDialog alert = builder.create();
		        
	            // Selecting the whole suggestion lets the first keystroke replace it.
	            mNameEdit.selectAll();
            	// Asks for the soft keyboard through the dialog's window once the field gains
            	// focus; alert is final so the listener can reach it.
            	mNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
					        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
	            });
	        
		        alert.show();
			} else {
				Util.showPro(this);
			}
		}
	}
	
    /**
     * Blocks applying a pro-only preset for non-pro users. Themes the user kept have keys that are
     * not in DefaultPref, so isPro returns false and they apply.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ColorProfile2 prof = items.get(position);
		boolean isProTheme = DefaultPref.isPro(prof.prefName);
		
		if (!mIsPro && isProTheme) {
			Util.showPro(this);  
		} else {
			setProfileAndExit(prof);
		}

    }

    /**
     * Records the theme and schedules the apply for 500 ms later. Removing pending callbacks first
     * means repeated taps restart the delay, and only the last tapped theme is applied.
     */
    public void setProfileAndExit(ColorProfile2 p) {
    	mCachedProfile = p;
		Toast.makeText(ThemeManager.this, "Applying settings...", Toast.LENGTH_SHORT).show();
    	mHandler.removeCallbacks(mSetRunnable);
    	mHandler.postDelayed(mSetRunnable, 500);
    }
    /**
     * Replaces the live settings with the theme's settings. The default preferences are cleared
     * and lockdown is set true in one commit; then every key of the theme file except lockdown and
     * ignore is copied, and a later commit sets lockdown false. The activity always ends with
     * RESULT_OK, so a failure shows only a toast.
     */
    public void setProfileAndExitDelayed(ColorProfile2 p) {
		Logger.i("TAG", "### " + p.name);
		
		try {
			SharedPreferences.Editor medit = mPrefs.edit();
			medit.clear();
			medit.putBoolean("lockdown", true);
			medit.commit();

			
			SharedPreferences sp = getSharedPreferences(p.prefName, MODE_PRIVATE);
			Map<String, ?> prefMap = sp.getAll();
	        for (String key : prefMap.keySet()) {
	        	// Skipping the two lock keys keeps the theme file's own values from overriding the
	        	// lockdown set above.
	        	if (!key.equals("lockdown")) {
	        		if (!key.equals("ignore")) {
		        	Object pref = prefMap.get(key);
		        	
					MyPrefEnums.PrefEnum lgp;
					try {
						// Keys unknown to PrefEnum (the icon flags) are copied as booleans; other
						// types are skipped.
						lgp = MyPrefEnums.PrefEnum.valueOf(key);
					} catch (Exception e) {
						try {
							medit.putBoolean(key, (Boolean) pref);
						} catch (Exception e1) {
						}
						continue;
					}
		        	
					// A known key is written only when it differs from its PrefEnum default.
					// Because the preferences were just cleared, a default value is kept by
					// leaving the key absent; an Integer 5 whose defInt is 5 writes nothing.
					if (pref instanceof Integer) {
						int val = (Integer) pref;
						if (val != lgp.defInt) {
							medit.putInt(key, val);
						}
					} else if (pref instanceof String) {
						String val = (String) pref;
						Logger.w("TAG", key + ", " + val + ", " + lgp.defString);
						if (!val.equals(lgp.defString)) {
							medit.putString(key, val);
						}
					} else if (pref instanceof Boolean) {
						boolean val = (Boolean) pref;
						Logger.w("TAG", key + ", " + val + ", " + lgp.defBool);
						if (val != lgp.defBool) {
					        medit.putBoolean(key, val);
						}
					} else {
						// Types other than Integer, String and Boolean are logged and dropped.
						Logger.e("TAG", "** couldn't copy " + key + ": " + pref.toString() + " (" + pref.getClass().toString() + ")");
					}
	        		}
	        	}
	        }
	        // The settings are committed while lockdown is still true, and only the next commit
	        // clears it.
	        medit.commit();
	        medit.putBoolean("lockdown", false);
	        medit.commit();
	        Util.setRecentThemeTitle(p.name);
		} catch (Exception e) {
			Toast.makeText(this, "Whoops.", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		
		// finishActivity closes any child this activity started with
		// INTENT_PROFILE_MANAGER_2_ID_START, and finish then closes this activity.
		setResult(RESULT_OK);
		finishActivity(INTENT_PROFILE_MANAGER_2_ID_START);
		finish();
    }

	// logs a DefaultPref entry built from this theme
	public void exportTitleToFile(ColorProfile2 p, int index) {
		// Builds a DefaultPref constant line and writes it to the log. "St. Patrick's Day" is
		// upper-cased, spaces and apostrophes become '_', and dots are dropped, which gives
		// ST_PATRICK_S_DAY. An index of 109 formats to "CPX0000000000109", with thirteen digits
		// after CPX. The display string keeps the name, uses fixed colour fields, and takes
		// THEME_VERSION as its version.
		String themeName = p.name;
		String enumName = themeName.toUpperCase(Locale.US).replace(" ", "_").replace("'", "_").replace(".", "");
		String themeId = String.format(Locale.US, "CPX%013d", index);
		exportLog(enumName + "(\"" + themeId + "\", \"" + themeName + "|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true\", " + THEME_VERSION + "),");
	}
	
	// logs the preset case for this theme's non-default settings
	public void exportToFile(ColorProfile2 p) {
		// Writes Java source lines for a preset case to the log, built from the theme's file and
		// using the same name conversion as exportTitleToFile. Unmatched keys are emitted as
		// putBoolean only when true. Matched keys are emitted only when they differ from their
		// PrefEnum default, with String values in quotes; for example, an Integer 48 under a
		// PrefEnum key with another default logs sped.putInt("KEY", 48);.
		String themeName = p.name;
		String enumName = themeName.toUpperCase(Locale.US).replace(" ", "_").replace("'", "_").replace(".", "");
		
		exportLog(" // " + themeName);
		exportLog(" case " + enumName + ":");
		exportLog(" {");
		
		try {
			SharedPreferences sp = getSharedPreferences(p.prefName, MODE_PRIVATE);
			Map<String, ?> prefMap = sp.getAll();
	        for (String key : prefMap.keySet()) {
	        	if (!key.equals("lockdown")) {
	        		if (!key.equals("ignore")) {
			        	Object pref = prefMap.get(key);
			        	
						MyPrefEnums.PrefEnum lgp;
						try {
							lgp = MyPrefEnums.PrefEnum.valueOf(key);
						} catch (Exception e) {
							try {
								boolean val = (Boolean) pref;
								if (val) {
									exportLog(" sped.putBoolean(\"" + key + "\", true);");
								}
							} catch (Exception e1) {
							}
							continue;
						}
			        	
						boolean putBack = false;
						String className = "";
						Logger.e("EXPORT", "copying " + key + ": " + pref.toString() + " (" + pref.getClass().toString() + ")");
						if (pref instanceof Integer) {
							int val = (Integer) pref;
							Logger.w("EXPORT", key + ", " + val + ", " + lgp.defInt);
							if (val != lgp.defInt) {
								putBack = true;
								className = "Int";
							}
						} else if (pref instanceof String) {
							String val = (String) pref;
							Logger.w("EXPORT", key + ", " + val + ", " + lgp.defString);
							if (!val.equals(lgp.defString)) {
								// Colour strings that start with '-' are left out of the
								// export.
								if (lgp.type != MyPrefEnums.COLOR || !val.startsWith("-")) {
									putBack = true;
									className = "String";
								}
							}
						} else if (pref instanceof Boolean) {
							boolean val = (Boolean) pref;
							Logger.w("EXPORT", key + ", " + val + ", " + lgp.defBool);
							if (val != lgp.defBool) {
								putBack = true;
								className = "Boolean";
							}
						} else {
							// Values of other types appear in the log as a note instead of as
							// code.
							exportLog("couldn't copy " + key + ": " + pref.toString() + " (" + pref.getClass().toString() + ")");
						}
						if (putBack) {
							String strVal = pref.toString();
							if (pref instanceof String) {
								strVal = "\"" + strVal + "\"";
							}
							exportLog(" sped.put" + className + "(\"" + key + "\", " + strVal + ");");
						}
	        		}
	        	}
	        }
	        exportLog(" break;");
	        exportLog(" }");
		} catch (Exception e) {
			Toast.makeText(ThemeManager.this, "Whoops.", Toast.LENGTH_SHORT).show();
			Logger.e("EXPORT", "### Whoops", e);
		}
		
	}
	
	/**
	 * Every export line is written to the log under this tag with a "### " prefix; nothing is
	 * written to a file.
	 */
	private final String EXPORT_TAG = "EXPORT";
	private void exportLog(String stuff) {
		Logger.i(EXPORT_TAG, "### " + stuff);
	}
	
	/**
	 * Row of the last context-menu choice, -1 before any choice. The replace and delete dialogs
	 * read it only when they are confirmed.
	 */
	private int clickPosition = -1;

	/**
	 * Deletes the row at clickPosition and keeps the current settings under its old name. The
	 * theme gets a new time-based key, so its file changes. createWithName is called directly, so
	 * no name check runs.
	 */
	public void replaceWithCurrent() {
		ColorProfile2 prof = items.get(clickPosition);
		String profileName = prof.name;
		deleteSingleConfirm();
		createWithName(profileName);
		return;
	}
	
	/**
	 * Removes the clicked theme, found by its key (prefName), and clears its preferences file.
	 */
	public void deleteSingleConfirm() {
		ColorProfile2 prof = items.get(clickPosition);
		
		SharedPreferences.Editor ed = mActivityPrefs.edit();

        try {
        	Map<String, ?> prefMap = mActivityPrefs.getAll();
	        // Only "CPX" keys are checked, and the loop stops at the first exact match. If nothing
	        // matches, storage is unchanged but the row still leaves the list.
	        for (String key : prefMap.keySet()) {
		        if (key.indexOf("CPX") != -1) {
		            if (key.equals(prof.prefName)) {
		    			ed.remove(key);
		    			SharedPreferences sp = getSharedPreferences(key, MODE_PRIVATE);
		    			sp.edit().clear().commit();
		    			break;
		            }
		        }
	        }
		} catch (Exception e) {
		}

        
		ed.commit();
		items.remove(prof);
		adapter.refreshThumbnail(prof);
		adapter.sort(ColorProfile2.sColorProfileComparator);
	}

	/**
	 * Removes every "CPX" entry, presets included, and clears each theme file. The version markers
	 * stay, so presets return only through Restore defaults, which removes the markers.
	 */
	public void deleteAllConfirm() {
		SharedPreferences.Editor ed = mActivityPrefs.edit();
		
        Map<String, ?> prefMap = mActivityPrefs.getAll();
        for (String key : prefMap.keySet()) {
	        if (key.indexOf("CPX") != -1) {
				ed.remove(key);
				try {
					SharedPreferences sp = getSharedPreferences(key, MODE_PRIVATE);
					sp.edit().clear().commit();
				} catch (Exception e) {
				}
	        }
        }
		ed.commit();
		items.clear();
		adapter.clearCache(true);
		adapter.sort(ColorProfile2.sColorProfileComparator);
	}
	

	/**
	 * Removes the key "1" and each preset key from the theme list, clears their files and empties
	 * items. User themes stay stored but leave the list until the next refresh.
	 */
	public void deleteDefaults() {
		SharedPreferences.Editor ed = mActivityPrefs.edit();
		ed.remove("1");
    	for (DefaultPref dp : DefaultPref.values()) {	        		
        	String prefFileName = dp.mNameFile;
			if (prefFileName.indexOf("CPX") != -1) {
	        	ed.remove(prefFileName);
				try {
					SharedPreferences sp = getSharedPreferences(prefFileName, MODE_PRIVATE);
					sp.edit().clear().commit();
				} catch (Exception e) {
				}
	        }
    	}
        ed.commit();
		items.clear();
		adapter.sort(ColorProfile2.sColorProfileComparator);
	}

	@Override
    public boolean onContextItemSelected(MenuItem item) {
		// clickPosition is reset and then set from the long-pressed row, so every action here,
		// including the dialog ones, acts on that row.
		clickPosition = -1;

		// The cast holds because the only view registered for a context menu is the list, in
		// onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	clickPosition = info.position;
    	final ColorProfile2 prof = items.get(clickPosition);
   	
    	boolean handled = true;
        switch (item.getItemId()) {
            case APPLY_COLOR_ID: {
        		setProfileAndExit(prof);	
                break;
            }
            case MENU_ID_REFRESH_THUMBNAIL: {
        		adapter.refreshThumbnail(prof);	
                break;
            }
            case REPLACE_ID: {
        	      new AlertDialog.Builder(this)
        	      .setIcon(android.R.drawable.ic_dialog_alert)
        	      .setTitle("Replace '" + prof.name + "'")
        	      .setMessage("Are you sure you want to replace this theme with the current settings?")
        	      .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        	          @Override
					public void onClick(DialogInterface dialog, int which) {
        	            replaceWithCurrent();
        	          }
        	      })
        	      .setNegativeButton("No", null)
        	      .show();
                break;
            }
            case DELETE_ID: {
        	      new AlertDialog.Builder(this)
        	      .setIcon(android.R.drawable.ic_dialog_alert)
        	      .setTitle("Delete '" + prof.name + "'")
        	      .setMessage("Are you sure you want to delete this theme?")
        	      .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        	          @Override
					public void onClick(DialogInterface dialog, int which) {
        	            deleteSingleConfirm();
        	          }
        	      })
        	      .setNegativeButton("No", null)
        	      .show();
            	
                break;
            }
            // Ids this class did not add are passed to the superclass.
            default: {
            	handled = super.onContextItemSelected(item);
            }
        }
        return handled;
    }

    /**
     * Adds the delete-all and restore-defaults items, with orders 3 and 4; returning true lets the
     * menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int orderInt = 3;
        menu.add(0, DELETE_ALL_ID, orderInt++, "Delete all themes").setIcon(android.R.drawable.ic_menu_delete);
        menu.add(0, RESTORE_FACTORY_ID, orderInt++, "Restore defaults").setIcon(android.R.drawable.ic_menu_add);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = true;
        switch (item.getItemId()) {
            case DELETE_ALL_ID: {
                new AlertDialog.Builder(this)
                      .setIcon(android.R.drawable.ic_dialog_alert)
                       .setTitle("Delete All Themes")
                      .setMessage("Are you sure you want to delete all themes forever?")
                      .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                          @Override
						public void onClick(DialogInterface dialog, int which) {
                             deleteAllConfirm();
                          }
                      })
                      .setNegativeButton("No", null)
                      .show();
                break;
          }
            // Removing the stored theme version makes the refresh below read it as 0, so missing
            // presets are seeded again and, with the legacy version removed, converted as on a
            // first run. Existing themes, user-made or preset, are left untouched.
            case RESTORE_FACTORY_ID: {
         		SharedPreferences.Editor actEd = mActivityPrefs.edit();
         		actEd.remove(KEY_THEME_VERSION);
         		actEd.remove(KEY_LEGACY_VERSION);
         		actEd.commit();
            	refresh();
                break;
            }
            // Unknown ids return false without calling the superclass.
            default: {
            	handled = false;
            }
        }
        return handled;
    }

 	/**
 	 * Table of preset themes. Each entry holds the theme-list key, the display string stored under
 	 * that key, a pro-only flag and a version. Version-8 entries are seeded while the stored theme
 	 * version is below 8, and entries with -1 are retired and removed by removeOldThemes. A seeded
 	 * entry gets settings only if applyFromPreset has a case with the same constant name.
 	 */
 	private enum DefaultPref {
		/**
		 * Entries built with three arguments are pro-only. DEFAULT and PASTEL pass false, so they
		 * are the only version-8 presets open to non-pro users.
		 */
		VALENTINE_S_DAY("CPX0000000000100", "Valentine's Day|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		DEFAULT("CPX0000000000101", "Default|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", false, 8),
		FLUFFY_CLOUDS("CPX0000000000102", "Fluffy Clouds|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		RAINY_DAY("CPX0000000000103", "Rainy Day|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		SPRING("CPX0000000000104", "Spring|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		SNOWY_NIGHT("CPX0000000000105", "Snowy Night|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		STRIPEY_KSO("CPX0000000000106", "Stripey KSO|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		EASTER("CPX0000000000107", "Easter|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		CELLULAR("CPX0000000000108", "Cellular|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		ST_PATRICK_S_DAY("CPX0000000000109", "St. Patrick's Day|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		STARS("CPX0000000000110", "Stars|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		CITY_LIGHTS("CPX0000000000111", "City Lights|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		HALLOWEEN("CPX0000000000112", "Halloween|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		WRAPPING_PAPER("CPX0000000000113", "Wrapping Paper|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		THE_VOID("CPX0000000000114", "The Void|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		CANDY_HEARTS("CPX0000000000115", "Candy Hearts|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		GOBBLE("CPX0000000000116", "Gobble|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		HEARTS("CPX0000000000117", "Hearts|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		FALLING_LEAVES("CPX0000000000118", "Falling Leaves|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		ANDY_CANES("CPX0000000000119", "Andy Canes|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		SNOW_GRID("CPX0000000000120", "Snow Grid|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		NEW_YEAR_S_EVE("CPX0000000000121", "New Year's Eve|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		SUMMER("CPX0000000000122", "Summer|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		CHRISTMAS_FOREST("CPX0000000000123", "Christmas Forest|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		FOOTBALL("CPX0000000000124", "Football|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		LAVA_WAVE("CPX0000000000125", "Lava Wave|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", 8),
		PASTEL("CPX0000000000127", "Pastel|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", false, 8),

		/**
		 * Retired entries: their keys are removed from the theme list whenever seeding runs, and
		 * their pro flags still count in isPro for any of their keys that remain stored.
		 */
		RainyDay("CPX1289062949343", "Rainy Day|#ff002126|#ff008498|-#00FF00|-#FF0000|-#FFFF00|true|true", false, -1),
		Stars("CPX1289063295485", "Stars|#ff000016|#fffefb00|#ffffffff|-#FF0000|-#FFFF00|true|true", false, -1),
		FluffyClouds("CPX1289064244487", "Fluffy Clouds|#ff4095fe|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", false, -1),
		SnowGrid("CPX1289062758595", "Snow Grid|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", false, -1),
		StripeyKSO("CPX1289065494998", "Stripey KSO|#ffffffff|#ff7e0080|#fffefb00|#ff0000ff|#ff00ff00|true|true", false, -1),
		LaveWave("CPX1289065329468", "Lava Wave|#ffb60000|#fffefb00|-#fffefb00|-#ff0000ff|-#ff00ff00|true|true", false, -1),
		TouchSample("CPX0000000000004", "Touch Sample|#ff000000|#ff00effe|-#00FF00|-#FF0000|-#FFFF00|true|true", false, -1),
		CityLights2("CPX0000000000005", "City Lights 2|#000000|#ff000e2e|#ff320000|#fffffddb|-#FFFF00|true|true", false, -1),
		
		ChistmasForest("CPX1289906157291", "* Christmas Forest *|#ff003000|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", true, -1),
		SnowyNight("CPX1289905805230", "* Snowy Night *|#ff000d26|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", true, -1),
		WrappingPaper("CPX1289906356232", "* Wrapping Paper *|#ffffffff|#ff003000|#ffb40000|-#FF0000|-#FFFF00|true|true", true, -1),
		
		Gobble("CPX0000000000001", "* Gobble *|#ff9e4d00|#ff680000|#ffffbc67|-#fffefd59|-#FFFF00|true|true", true, -1),
		FallingLeaves("CPX0000000000002", "* Falling Leaves *|#ff80bbfe|#ff9c2800|#fffedf11|#ff3d6e19|#ffc66f00|true|true", true, -1),
		Hearts("CPX0000000000003", "* Hearts *|#ffff3d81|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", true, -1),
		AndyCanes("CPX1293071844281", "* Andy Canes *|#ffffffff|#ff7ebf3e|-#00FF00|-#FF0000|-#FFFF00|true|true", true, -1),
		NewYearsEve("CPX1293071844282", "* New Year's Eve *|#ff000d26|#ffcfffcf|#ffbde0ff|#fffffee3|#fffec9fe|true|true", true, -1),
		ValentinesDay("CPX0000000000006", "* Valentine's Day *|#ffec0052|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true", true, -1),
		StPatricksDay("CPX0000000000007", "* St. Patrick's Day *|#ff000000|#ffffffff|-#ffffff|-#ffffff|-#ffffff|true|true", true, -1),
		Easter("CPX0000000000008", "* Easter *|#ff000000|#ffffffff|-#ffffff|-#ffffff|-#ffffff|true|true", true, -1),
		Spring("CPX0000000000009", "* Spring *|#ff000000|#ffffffff|-#ffffff|-#ffffff|-#ffffff|true|true", true, -1),
		Summer("CPX0000000000010", "* Summer *|#ff000000|#ffffffff|-#ffffff|-#ffffff|-#ffffff|true|true", true, -1),
		Football("CPX0000000000011", "* Football *|#ff000000|#ffffffff|-#ffffff|-#ffffff|-#ffffff|true|true", true, -1),
		Halloween("CPX0000000000012", "* Halloween *|#ff000000|#ffffffff|-#ffffff|-#ffffff|-#ffffff|true|true", true, -1),
		;


		public String mNameDisplay = "";
		public String mNameFile = "";
		public int mVersion = 0;
		public boolean mProOnly = false;

		/**
		 * The three-argument form always marks the preset as pro-only.
		 */
		DefaultPref(String file, String display, int version) {
			mNameDisplay = display;
			mNameFile = file;
			mVersion = version;
			mProOnly = true;
		}

		DefaultPref(String file, String display, boolean proOnly, int version) {
			mNameDisplay = display;
			mNameFile = file;
			mVersion = version;
			mProOnly = proOnly;
		}
		
		/**
		 * Searches the table by key. A key not in the table, such as a user-kept theme, gives
		 * null, and therefore false.
		 */
		public static boolean isPro(String dpName) {
			DefaultPref dp = null;
			for (DefaultPref d : DefaultPref.values()) {
				if (d.mNameFile.equals(dpName)) {
					dp = d;
					break;
				}
			}
			
			return isPro(dp);
		}
		
		/**
		 * A null entry means the key is not a preset, so it is treated as not pro-only.
		 */
		public static boolean isPro(DefaultPref dp) {
			boolean result = false;
			if (dp != null) {
				result = dp.mProOnly;
			}
			return result;
		}
	}
 }
