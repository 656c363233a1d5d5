/*
 * Renders a still of the wallpaper into a bitmap, previews it, and lets the user either save it as
 * a JPEG under an app storage directory or save and share it through a chooser. onCreate picks the
 * preferences to render from (a named file passed as the SHARE_SS_THEME_NAME extra, otherwise the
 * default prefs). It then asks the subclass's generateRenderer for a renderer and enables Save and
 * Share only once the bitmap is made. onClick writes the file, registers it with the media scanner
 * and then either shows a result dialog or starts the share chooser. onActivityResult and the
 * dialog buttons close the activity afterward.
 */
package com.allarix.wp.lib.gl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class IScreenShotActivity extends Activity implements View.OnClickListener 
{
	// data
	Button saveButton = null;
	Button shareButton = null;
	/**
	 * Screenshot rendered in onCreate; stays null if rendering throws, in which case Save and
	 * Share do nothing.
	 */
	Bitmap mSSBitmap = null;
	/**
	 * Optional overlay stamped onto the screenshot's bottom-right corner on save or share when
	 * mShowQR is set.
	 */
	Bitmap mQRBitmap = null;
	CheckBox qrCB = null;
	ImageView ivqr = null;
	/**
	 * Whether to overlay the QR bitmap; persisted under "showQR" in this activity's private prefs.
	 */
	boolean mShowQR = false;
	/**
	 * Set only after a successful share export; onActivityResult checks it before finishing.
	 */
	private File mSharedFile = null;
	String mPrefName = "";
	/**
	 * Directory name under external storage, from Util.getStorageDir, used for both save and
	 * share.
	 */
	private String storageDir = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.screenshot_layout);

	    this.storageDir = Util.getStorageDir(this);
		
		this.saveButton = (Button)this.findViewById(R.id.screenshot_button_save);
		this.saveButton.setOnClickListener(this);
		this.saveButton.setEnabled(false);
		this.shareButton = (Button)this.findViewById(R.id.screenshot_button_share);
		this.shareButton.setOnClickListener(this);
		this.shareButton.setEnabled(false);
		this.qrCB = (CheckBox)this.findViewById(R.id.screenshot_checkbox_qr);
		this.qrCB.setOnClickListener(this);
		this.qrCB.setEnabled(false);
		// The QR checkbox starts disabled and hidden, yet its checked state is still loaded from
		// prefs below.
		this.qrCB.setVisibility(View.GONE);
		
		SharedPreferences sharedPrefs = this.getPreferences(MODE_PRIVATE);
		this.mShowQR = sharedPrefs.getBoolean("showQR", false);
		this.qrCB.setChecked(this.mShowQR);
		
		this.mPrefName = "";
		try
		{
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
	        int height = display.getHeight();
			
	        SharedPreferences prefs = null;
	        // see if we have a theme name extra
	        try
	        {	        
		        Bundle extras = getIntent().getExtras();
		        if (extras != null)
		        {
		        	String prefFileName = extras.getString("SHARE_SS_THEME_NAME");
		        	// A missing or empty name falls back to the default prefs.
		        	if (prefFileName != null && !prefFileName.equals(""))
		        	{
		        		// get the prefs
		        		prefs = this.getSharedPreferences(prefFileName, MODE_PRIVATE);
		        		this.mPrefName = prefFileName;
		        	}
		        }
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
	        
	        if (prefs == null)
	        {
		        prefs = PreferenceManager.getDefaultSharedPreferences(this);
	        }
	        
			JokoRenderer renderer = generateRenderer(this, false);
			
			// The bitmap is sized to the display's width and height.
			this.mSSBitmap = renderer.renderTo(prefs, width, height, null, false);
			ImageView iv = (ImageView)this.findViewById(R.id.screenshot_preview_image);

			iv.setAdjustViewBounds(true);
			iv.setImageBitmap(this.mSSBitmap);
						
			// The pixel buffer is released once the bitmap exists; any exception above skips these
			// lines, so the buttons are enabled only if every step succeeded.
			renderer.destroyPixelBuffer();					
			this.saveButton.setEnabled(true);
			this.shareButton.setEnabled(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == this.qrCB)
		{
			this.mShowQR = this.qrCB.isChecked();
			this.ivqr.setVisibility(this.mShowQR ? View.VISIBLE : View.GONE);
			// save it
			this.getPreferences(MODE_PRIVATE).edit().putBoolean("showQR", this.mShowQR).commit();
		}
		
		// Both actions need the rendered bitmap; without it a click on Save or Share does nothing.
		if (this.mSSBitmap != null && (v == this.saveButton || v == this.shareButton))
		{
			// disable buttons
			this.saveButton.setEnabled(false);
			this.shareButton.setEnabled(false);
			
			
			// put QR on the panel bitmap if checked and if good
			if (this.mQRBitmap != null && this.mShowQR)
			{
				Canvas c = new Canvas(this.mSSBitmap);
				// Drawing at (bitmap width minus QR width, bitmap height minus QR height) puts the
				// QR flush in the bottom-right corner; a 1080×1920 shot with a 200×200 QR places
				// it at (880, 1720). This alters mSSBitmap itself.
				c.drawBitmap(this.mQRBitmap, this.mSSBitmap.getWidth() - this.mQRBitmap.getWidth(), this.mSSBitmap.getHeight() - this.mQRBitmap.getHeight(), null);
			}
			
			long currentTime = System.currentTimeMillis();
			// Names the file by the current time in milliseconds, for example
			// "LG_1234567890123.jpg".
			String fileName = "LG_" + currentTime + ".jpg";
			boolean success = false;

			Uri fileUri = null;
			if (v == this.saveButton)
			{
				try
				{
					// export it to a file
					File path = Environment.getExternalStorageDirectory();
					File dir = new File(path, storageDir);
					// The result of mkdirs is not checked; if the directory cannot be made, the
					// failure shows up as an IOException when the stream opens.
					dir.mkdirs();
					File file = new File(dir, fileName);
					fileUri = Uri.fromFile(file);
					
					FileOutputStream out = new FileOutputStream(file);
					// Quality 90 on a 0 to 100 scale.
					this.mSSBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);  // JPEG or PNG
					out.close();

					// Tell the media scanner about the new file so that it is
		            // immediately available to the user.
		            MediaScannerConnection.scanFile(this, new String[] { file.toString() }, null,
		                    new MediaScannerConnection.OnScanCompletedListener() {
		                public void onScanCompleted(String path, Uri uri) {
		                    Logger.i("TAG", "Scanned " + path + ":");
		                    Logger.i("TAG", "-> uri=" + uri);
		                }
		            });
					
		            // Reached only when opening, compressing and closing the file all succeed; the
		            // scan runs asynchronously and does not affect success.
		            success = true;
				}
				catch (IOException e)
				{
		        	Logger.w("TAG", "Error writing " + fileName, e);					
				}
				
				String title = "Screenshot Saved";
				String message = "Saved screenshot to the '" + this.storageDir + "' directory on your storage.  You can Share it from your picture Gallery.";
				String buttonText = "OK";
				// On failure the dialog text changes and the gallery button is left out, since
				// fileUri would name a file that was never written.
				if (!success)
				{
					title = "Save failed";
					message = "There was an error writing to your storage.";
					buttonText = "Nevermind!";
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setCancelable(true);
				builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    	// The positive button finishes the activity in both the success and
				    	// failure dialogs.
				    	IScreenShotActivity.this.finish();
				    }
				});
				if (success)
				{
					// Copied to a final local so the anonymous listener can capture it.
					final Uri u = fileUri;
					builder.setNeutralButton("Show in Gallery", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int id) {
					    	IScreenShotActivity.this.showInGallery(u);
					    }
					});										
				}
				AlertDialog alert = builder.create();
				alert.show();
			}
			else
			if (v == this.shareButton)
			{
				this.mSharedFile = null;
				try
				{
					// export it to a file
					File path = Environment.getExternalStorageDirectory();
					File dir = new File(path, storageDir);
					dir.mkdirs();
					File file = new File(dir, fileName);
					fileUri = Uri.fromFile(file);
					
					FileOutputStream out = new FileOutputStream(file);
					this.mSSBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);  // JPEG or PNG
					out.close();
										
					// Tell the media scanner about the new file so that it is
		            // immediately available to the user.
		            MediaScannerConnection.scanFile(this, new String[] { file.toString() }, null,
		                    new MediaScannerConnection.OnScanCompletedListener() {
		                public void onScanCompleted(String path, Uri uri) {
		                    Logger.i("TAG", "Scanned " + path + ":");
		                    Logger.i("TAG", "-> uri=" + uri);
		                }
		            });
		            
		            // Remembered so onActivityResult can confirm the file exists before closing.
		            this.mSharedFile = file;
		            success = true;
				}
				catch (IOException e)
				{
		        	Logger.w("TAG", "Error writing " + fileName, e);					
				}
						
				if (success)
				{					
					this.startShareMediaActivity(fileUri);
				}													
			}
		}		
	}
	
 	private void startShareMediaActivity(Uri image)
    {
  	 Intent intent = new Intent();
  	 
  	 String subject = this.getString(R.string.title) + " Screenshot";
  	 
	 intent.setAction(Intent.ACTION_SEND);
	 intent.setType("image/jpg");
	 intent.putExtra(Intent.EXTRA_STREAM, image);
	 intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	 try {
	     // Request code 0 ties the chooser's return to the check in onActivityResult.
	     startActivityForResult(Intent.createChooser(intent, "Share Screenshot"), 0);
	 }
	 catch(ActivityNotFoundException e)
	 {
		 Toast.makeText(this, "Failed to share screenshot", Toast.LENGTH_SHORT).show();
	 }
    }
 	
 	@Override
 	public void onActivityResult(int requestCode, int resultCode, Intent data)
 	{
 		// sharing finished
 		if (requestCode == 0)
 		{
	 		// The activity closes only when the shared file exists; otherwise it stays open with
	 		// its buttons disabled.
	 		if (this.mSharedFile != null && this.mSharedFile.exists())
	 		{
	 			// close the dialog
	 			this.finish();
	 		}
 		}
 	}
 	
	/**
	 * Subclasses supply the renderer; here it is created with standardRenderer false.
	 */
	protected abstract JokoRenderer generateRenderer(Context context, boolean standardRenderer);
	
	private void showInGallery(Uri fileUri)
	{
		try
		{
	        Intent i = new Intent();
	        i.setAction(Intent.ACTION_VIEW);
	        // Asks any image viewer to open the saved file by its URI.
	        i.setDataAndType(fileUri, "image/*");
	        startActivity(i);
	        
	        Toast.makeText(IScreenShotActivity.this, "Press 'Menu' to Share.", Toast.LENGTH_LONG).show();
		}
        catch(Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this, "Failed to open gallery.", Toast.LENGTH_SHORT).show();
        }
        // Finishes whether the viewer launched or not.
        this.finish();
	}
	
}
