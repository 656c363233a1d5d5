/*
 * Robolectric tests of ImageLoader with a Probe renderer. DisplayImage sets the label at once,
 * renders the theme's preferences on a worker thread into a bitmap the size of the ImageView's
 * layout params, and posts it to the view. Probe records the thread and params of each scene, can
 * hold scene generation on a latch, and records which thread releases the pixel buffer. The tests
 * cover caching, refresh, the null theme, clearing queued work and the row order of the read-back.
 */
package com.allarix.wp.lib.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allarix.wp.service.MyRenderer;
import com.allarix.wp.settings.MyParams;
import com.allarix.wp.settings.MyPrefEnums.PrefEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	/** Renders for real and notes the back colour and thread of each scene, and the release. */
	static class Probe extends MyRenderer {
		/**
		 * Written by the worker and read by the test thread, hence copy-on-write lists.
		 */
		final List<String> threads = new CopyOnWriteArrayList<String>();
		final List<MyParams> params = new CopyOnWriteArrayList<MyParams>();
		/**
		 * Set before any render starts; when set, every scene generation waits on it.
		 */
		volatile CountDownLatch gate;
		volatile String releasedOn;

		Probe(Context c) {
			super(c, false);
		}

		@Override
		public IScene generateScene(Context context, IParams p) {
			threads.add(Thread.currentThread().getName());
			params.add((MyParams) p);
			try {
				// An interrupt ends the wait and rendering goes on.
				if (gate != null) gate.await();
			} catch (InterruptedException e) {
			}
			return super.generateScene(context, p);
		}

		@Override
		public synchronized void destroyPixelBuffer() {
			releasedOn = Thread.currentThread().getName();
			super.destroyPixelBuffer();
		}

		/**
		 * Background colour of the i-th rendered scene, in render order.
		 */
		int back(int i) {
			return params.get(i).mBackColorInt;
		}
	}

	private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

	private ImageView view() {
		ImageView iv = new ImageView(a);
		// These 30x40 layout params give the rendered bitmap its size.
		iv.setLayoutParams(new ViewGroup.LayoutParams(30, 40));
		return iv;
	}

	static Bitmap bitmap(ImageView iv) {
		return iv.getDrawable() == null ? null : ((BitmapDrawable) iv.getDrawable()).getBitmap();
	}

	/**
	 * Up to 1000 rounds of 10 ms, idling the main looper each round so a posted result reaches the
	 * view.
	 */
	public static Bitmap await(ImageView iv) throws InterruptedException {
		for (int i = 0; i < 1000 && bitmap(iv) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(bitmap(iv));
		return bitmap(iv);
	}

	/**
	 * The back colour goes into the named preferences file, which the renderer reads for this
	 * theme, as r.back(0) shows.
	 */
	private ColorProfile2 theme(String file, String back) {
		a.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(PrefEnum.SHARED_PREFS_COLOR_BACK.name(), back).commit();
		return new ColorProfile2(file, file + "|" + back + "|#ffffffff|-#00FF00|-#FF0000|-#FFFF00|true|true");
	}

	@Test
	public void rendersOnWorkerFromThemeFileCachesAndRefreshes() throws Exception {
		// Default preferences are blue, so the null theme below renders blue.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString(PrefEnum.SHARED_PREFS_COLOR_BACK.name(), "#ff0000ff").commit();
		Probe r = new Probe(a);
		ImageLoader loader = new ImageLoader(r);
		ColorProfile2 green = theme("CPXgreen", "#ff00ff00");
		TextView tv = new TextView(a);

		ImageView iv = view();
		loader.DisplayImage(green, a, iv, tv);
		assertEquals("CPXgreen", tv.getText().toString());
		Bitmap b = await(iv);
		assertEquals(30, b.getWidth());
		assertEquals(40, b.getHeight());
		assertEquals(Color.GREEN, r.back(0));
		// The render ran off the test thread.
		assertNotEquals(Thread.currentThread().getName(), r.threads.get(0));

		// cached: shown at once, no new render
		ImageView iv2 = view();
		loader.DisplayImage(green, a, iv2, tv);
		// The same Bitmap object, taken from the cache.
		assertSame(b, bitmap(iv2));
		// refreshed: rendered again
		loader.refresh(green);
		loader.DisplayImage(green, a, iv2, tv);
		// After a refresh the view is cleared until the new render arrives.
		assertNull(bitmap(iv2));
		await(iv2);
		assertEquals(2, r.params.size());

		// null: the current settings
		ImageView iv3 = view();
		loader.DisplayImage(null, a, iv3, tv);
		assertEquals("Current", tv.getText().toString());
		await(iv3);
		assertEquals(Color.BLUE, r.back(2));

		loader.stopThread();
		for (int i = 0; i < 500 && r.releasedOn == null; i++) Thread.sleep(10);
		// The pixel buffer is released on the thread that rendered the first scene.
		assertEquals(r.threads.get(0), r.releasedOn);
	}

	@Test
	public void clearCacheDropsQueuedAndRunningRenders() throws Exception {
		Probe r = new Probe(a);
		r.gate = new CountDownLatch(1);
		ImageLoader loader = new ImageLoader(r);
		TextView tv = new TextView(a);
		ImageView running = view(), queued = view();
		loader.DisplayImage(theme("CPXred", "#ffff0000"), a, running, tv);
		loader.DisplayImage(theme("CPXgreen", "#ff00ff00"), a, queued, tv);
		while (r.params.isEmpty()) Thread.sleep(5);

		loader.clearCache(true);
		r.gate.countDown();
		loader.destroyPixelBuffer();
		for (int i = 0; i < 500 && r.releasedOn == null; i++) Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(bitmap(running));
		assertNull(bitmap(queued));
		// Only the running render generated a scene; the queued one never started.
		assertEquals(1, r.params.size());
		loader.stopThread();
	}

	@Test
	public void renderedBitmapHasTheTopRowFirst() {
		PixelBuffer pb = new PixelBuffer(1, 3);
		final GL10 gl = pb.mGL;
		// The read-back gives the rows bottom up: bottom 1, middle 2, top 3.
		pb.mGL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, m, args) -> {
			if (!m.getName().equals("glReadPixels")) return m.invoke(gl, args);
			((IntBuffer) args[6]).duplicate().put(new int[] { 0xff000001, 0xff000002, 0xff000003 });
			return null;
		});
		Probe r = new Probe(a);
		// Injected so renderTo reads back through the proxy.
		ReflectionHelpers.setField(r, "mPixelBuffer", pb);
		Bitmap b = r.renderTo(PreferenceManager.getDefaultSharedPreferences(a), 1, 3, null, false);
		// Row 0 of the bitmap holds the last row read back, so the renderer flips the rows.
		assertEquals(0xff000003, b.getPixel(0, 0));
		assertEquals(0xff000001, b.getPixel(0, 2));
	}
}
