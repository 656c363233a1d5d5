/*
 * Robolectric tests press ScreenShotActivity's save and share buttons, then check the files,
 * dialogs, started intents and finishing that follow. A save writes one JPEG named LG_ plus digits
 * into the PicDir folder under external storage. The JPEG matches the default display's size, and
 * the save turns off both buttons and shows a dialog whose positive button finishes the activity.
 * When a plain file blocks the folder's path, the save shows Save failed instead. Share writes the
 * file and starts a chooser for result, and a RESULT_OK answer finishes the activity. ParamsProbe
 * captures the scene's params to show which preferences file the theme-name extra selects.
 */
package com.allarix.wp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;

import com.allarix.wp.lib.gl.IParams;
import com.allarix.wp.lib.gl.IScene;
import com.allarix.wp.lib.gl.JokoRenderer;
import com.allarix.wp.lib.gl.R;
import com.allarix.wp.service.MyRenderer;
import com.allarix.wp.settings.MyPrefEnums.PrefEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotActivityTest {
	/** The extra IScreenShotActivity reads the theme name from. */
	private static final String THEME_EXTRA = "SHARE_SS_THEME_NAME";

	/**
	 * Runs the activity through create, start, resume and visible, then drains the main looper so
	 * anything it posted while starting has run before the test looks.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static File picDir() {
		Context c = RuntimeEnvironment.getApplication();
		return new File(Environment.getExternalStorageDirectory(), c.getString(R.string.PicDir));
	}

	/**
	 * Fails unless the picture folder holds exactly one file, named LG_ followed by digits and
	 * .jpg.
	 */
	private static File onlyPicture() {
		File[] files = picDir().listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName(), files[0].getName().matches("LG_\\d+\\.jpg"));
		return files[0];
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void saveWritesDisplaySizedJpegAndShowsSavedDialog() throws Exception {
		ScreenShotActivity a = start(ScreenShotActivity.class, null);
		assertTrue(a.findViewById(R.id.screenshot_button_save).isEnabled());

		click(a, R.id.screenshot_button_save);

		BitmapFactory.Options o = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only the header is read: outWidth and outHeight are filled
		// and no pixels are decoded.
		o.inJustDecodeBounds = true;
		File picture = onlyPicture();
		BitmapFactory.decodeFile(picture.getPath(), o);
		Display d = a.getWindowManager().getDefaultDisplay();
		assertEquals(d.getWidth(), o.outWidth);
		assertEquals(d.getHeight(), o.outHeight);
		byte[] magic = new byte[2];
		try (FileInputStream in = new FileInputStream(picture)) {
			in.read(magic);
		}
		// Every JPEG starts with the bytes 0xFF 0xD8; masking with 0xff turns Java's signed bytes
		// into 255 and 216.
		assertEquals("JPEG", "255 216", (magic[0] & 0xff) + " " + (magic[1] & 0xff));
		// one write per screen: both buttons are off now
		assertFalse(a.findViewById(R.id.screenshot_button_save).isEnabled());
		assertFalse(a.findViewById(R.id.screenshot_button_share).isEnabled());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Screenshot Saved", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void saveThatCannotWriteShowsSaveFailed() throws Exception {
		// a plain file where the folder should be: mkdirs fails and the stream cannot open
		picDir().getParentFile().mkdirs();
		// The parent is made first so createNewFile can succeed, and its true result shows nothing
		// stood at that path before.
		assertTrue(picDir().createNewFile());
		ScreenShotActivity a = start(ScreenShotActivity.class, null);

		click(a, R.id.screenshot_button_save);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Save failed", shadowOf(dialog).getTitle().toString());
		// AlertDialog hides a button that was given no text, so GONE shows the failure dialog
		// offers no neutral choice.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
	}

	@Test
	public void shareWritesFileStartsChooserAndClosesAfterSharing() {
		ScreenShotActivity a = start(ScreenShotActivity.class, null);

		click(a, R.id.screenshot_button_share);

		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		assertEquals(0, started.requestCode);
		// The chooser carries the real send intent under EXTRA_INTENT, and its stream must be the
		// file: Uri of the single picture, so sharing wrote the file before starting.
		Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(onlyPicture()), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Feeding RESULT_OK back for the chooser's intent is what finishes the activity.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
	}

	/** ScreenShotActivity whose renderer keeps the params its scene is built from. */
	public static class ParamsProbe extends ScreenShotActivity {
		MyParams params;

		@Override
		protected JokoRenderer generateRenderer(Context ctx, boolean standard) {
			return new MyRenderer(ctx, standard) {
				@Override
				public IScene generateScene(Context context, IParams p) {
					// The cast expects the renderer to pass MyParams; any other type fails the
					// test here with ClassCastException.
					params = (MyParams) p;
					return super.generateScene(context, p);
				}
			};
		}
	}

	@Test
	public void themeNameExtraRendersThatThemesPrefsElseTheDefaults() {
		Context c = RuntimeEnvironment.getApplication();
		// Different shape values in the default file (1) and in the MyTheme file (5) show which
		// file the scene read.
		PreferenceManager.getDefaultSharedPreferences(c).edit()
				.putString(PrefEnum.SHARED_PREFS_SHAPE_TYPE.name(), "1").commit();
		c.getSharedPreferences("MyTheme", Context.MODE_PRIVATE).edit()
				.putString(PrefEnum.SHARED_PREFS_SHAPE_TYPE.name(), "5").commit();

		Intent themed = new Intent(c, ParamsProbe.class).putExtra(THEME_EXTRA, "MyTheme");
		// Each start builds a fresh activity: with the extra naming MyTheme the shape is 5, and
		// with no intent it falls back to the default file's 1.
		assertEquals(5, start(ParamsProbe.class, themed).params.mShapeType);
		assertEquals(1, start(ParamsProbe.class, null).params.mShapeType);
	}
}
