/*
 * Lets the user tick which randomizable wallpaper settings to shuffle, remembers those ticks
 * between visits, and writes random values for the ticked ones into the default shared
 * preferences. onCreate builds the list from the subclass's getPrefEnums, keeping only
 * randomizable entries. onPause saves each row's tick into this activity's private prefs, and
 * onResume restores them or applies each pref's default. The randomize button closes the activity
 * and runs randomize on a new thread, which brackets its writes with a "lockdown" flag in the same
 * default prefs.
 */
package com.allarix.wp.lib.gl;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

public abstract class IRandomizeActivity extends BaseListActivity 
{
	private static final String TAG = "RandomizeActivity";
	
	/**
	 * Pairs a pref with its row position; toString supplies the row label the ArrayAdapter shows.
	 */
	private class PrefHolder
	{
		public PrefHolder(JokoEnum.IJokoPref pref, int id)
		{
			this.pref = pref;
			this.id = id;
		}
	
		JokoEnum.IJokoPref pref;
		int id;
		
		@Override 
		public String toString()
		{
			return this.pref.getDisplayName();
		}
	}
	
	boolean isPro = false;
	SharedPreferences mPrefs = null;  // randomized values are written back to the wallpaper prefs
	/**
	 * Private to this activity; holds the saved tick per row under the keys "0", "1", and so on,
	 * plus "COUNT".
	 */
	SharedPreferences localPrefs;
	private ListView mList;
	private ArrayList<PrefHolder> mListItems;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        isPro = Util.isPro(this);
        
        this.mPrefs = PreferenceManager.getDefaultSharedPreferences(this);  // this is the one used in the wallpaper
        this.localPrefs = this.getPreferences(MODE_PRIVATE);
        setContentView(R.layout.randomize_layout);
        
        Button randomButton = (Button)findViewById(R.id.randomize_button);
        randomButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				performRandomize();
			}
		});
        
        JokoEnum.IJokoPref[] values = getPrefEnums();
        
        int prefInd = 0;
        this.mListItems = new ArrayList<PrefHolder>();

        for (JokoEnum.IJokoPref pref : values)
        {        	
        	// Only randomizable prefs get rows, and prefInd advances only here, so each holder's
        	// id equals its list position; enums A, B (not randomizable), C give A id 0 and C id
        	// 1.
        	if (pref.getRandomizable())
        	{
        		this.mListItems.add(new PrefHolder(pref, prefInd++));
        	}
        	
        }

        this.mList = this.getListView();
        this.mList.setAdapter(new ArrayAdapter<PrefHolder>(this, android.R.layout.simple_list_item_multiple_choice, this.mListItems));
        this.mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }
    

	protected abstract JokoEnum.IJokoPref[] getPrefEnums();
    
    @Override
    protected void onPause() 
    {
    	super.onPause();
    	
    	// save the check positions
    	ListView list = this.getListView();
    	SparseBooleanArray checkedItemPositions = list.getCheckedItemPositions();
    	SharedPreferences.Editor sped = this.localPrefs.edit();
    	int count = list.getCount();
    	sped.putInt("COUNT", count);
    	
    	for(int i = 0; i < count; ++i)
    	{
    		// Because id equals the position, looking up ph.id reads row i's own tick.
    		PrefHolder ph = this.mListItems.get(i);
    		boolean checked = checkedItemPositions.get(ph.id);
    		sped.putBoolean(i+"", checked);
    	}
    	
    	sped.commit();
    }
    
	@Override
    protected void onResume() 
    {
    	super.onResume();
    	// load
    	int count = this.localPrefs.getInt("COUNT", -1);
    	
    	// -1 means nothing was ever saved, so each pref's own default decides its tick instead.
    	if (count > -1)
    	{
    		// load it
    		for(int i = 0; i < count; ++i)
    		{
    			// A missing key counts as ticked.
    			boolean checked = this.localPrefs.getBoolean(i+"", true);
    	        mList.setItemChecked(i, checked);
    		}
    	} else {
    		// default it
    		for(int i=0; i < this.mListItems.size(); ++i)
    		{
    			PrefHolder ph = this.mListItems.get(i);
    			JokoEnum.IJokoPref pref = ph.pref;
    			if (pref.isCheckedByDefault())
    			{
    				mList.setItemChecked(i, true);
    			}
    		}
    	}
	}
	

	public void performRandomize()
	{
		Toast.makeText(this, "Randomizing...", Toast.LENGTH_SHORT).show();
        // The result is set and the activity finished before the work starts, so the caller gets
        // RESULT_OK at once and the values are written in the background.
        setResult(RESULT_OK);
        this.finish();
        Runnable randomTask = new Runnable()
        {
			@Override
			public void run()
			{
				randomize();
			}
        };
        (new Thread(randomTask)).start();
	}
	
	private void randomize()
	{
    	SparseBooleanArray checkedItemPositions = this.mList.getCheckedItemPositions();
    	SharedPreferences.Editor sped = this.mPrefs.edit();  // writing to wallpaper shared prefs
    	sped.putBoolean("lockdown", true);  // prevent wallpaper from changing until done randomize
    	// Committed on its own so the flag is stored before any random value is written.
    	sped.commit();

    	String dashChar = "-";
    	String noDashChar = "";
    	SystemClock.uptimeMillis();
    	Random rand = new Random();
        for (PrefHolder ph : this.mListItems)
        {
        	JokoEnum.IJokoPref jokoPref = ph.pref;
        	boolean checked = checkedItemPositions.get(ph.id);
        	if (checked && jokoPref.getRandomizable())
        	{
        		int prefType = jokoPref.getType();
        		String prefName = jokoPref.getName();
        		if (prefType == 0)
        		{
        			// int
        			int randVal = rand.nextInt(jokoPref.getMax() - jokoPref.getMin()) + jokoPref.getMin();
        			sped.putInt(prefName, randVal);
        		} 
        		else if (prefType == 3)
        		{
        			// boolean
        			boolean randVal = rand.nextBoolean();
        			sped.putBoolean(prefName, randVal);
        		} 
        		else if (prefType == 2)
        		{
        			// color as "#rrggbb", a leading dash marks it as disabled
        			int randVal = rand.nextInt(0xffffff);
        			String dash = jokoPref.getDisableable() ? (rand.nextBoolean() ? dashChar : noDashChar) : noDashChar;
        			String hexString = String.format(dash+"#%06x", randVal);
        			sped.putString(jokoPref.getName(), hexString);
        		}				
        		else if (prefType == 1)
        		{
	    			// string holding an integer
        			try {
	        			int randVal = rand.nextInt(jokoPref.getMax() - jokoPref.getMin()) + jokoPref.getMin();
	        			sped.putString(prefName, randVal+"");
	        		}
        			catch(Exception e)
        			{
        				e.printStackTrace();
        			}
        		}
        	} // if checked
        } // end list loop

        SystemClock.uptimeMillis();
        sped.commit(); 

        // The flag stays true for a further second after the values are committed, and only then
        // is it cleared.
        SystemClock.sleep(1000);
        sped.putBoolean("lockdown", false);
        sped.commit();
    }
}
