/*
 * Robolectric tests that run the live wallpaper end to end. setUp binds the service; start()
 * builds an engine, takes it through surface creation, a 1080x1920 size and visibility, then pulls
 * the renderer, its scene and its params out by reflection. Each test changes shared preferences
 * or sends touches, offsets or broadcasts, then polls with await until the renderer's own thread
 * shows the expected state. tearDown takes the started engine back down in the reverse order of
 * start.
 */
package com.allarix.wp.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.robolectric.RuntimeEnvironment;

import com.allarix.wp.lib.gl.ColorScale;
import com.allarix.wp.lib.gl.JokoRenderer;
import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.service.MyService;
import com.allarix.wp.settings.MyParams;
import com.allarix.wp.shader.SpriteBatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The live wallpaper's jobs, driven through MyService's engine as the host drives it (1080x1920,
 * visible, its GL thread drawing), reading what the program computed. Reads happen under the
 * renderer's lock, which a frame holds while it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
	private SharedPreferences prefs;
	private MyService service;
	/**
	 * Set only by start(); engines made with newEngine alone are not torn down here.
	 */
	private WallpaperService.Engine engine;
	/**
	 * await locks on this object, so start() must have run before any await.
	 */
	private JokoRenderer renderer;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// setupService creates the service and calls its onCreate, so onCreateEngine can be called
		// at once.
		service = Robolectric.setupService(MyService.class);
	}

	@After
	public void tearDown() {
		// A test that fails before start() leaves engine null, and there is then nothing to stop.
		if (engine != null) {
			engine.onVisibilityChanged(false);
			engine.onSurfaceDestroyed(engine.getSurfaceHolder());
			engine.onDestroy();
		}
	}

	/**
	 * The engine gets onCreate but no surface and no visibility; the legacy test uses this as a
	 * preview engine.
	 */
	private WallpaperService.Engine newEngine() {
		WallpaperService.Engine e = service.onCreateEngine();
		e.onCreate(e.getSurfaceHolder());
		return e;
	}

	private void start() throws InterruptedException {
		engine = newEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 1080, 1920);
		engine.onVisibilityChanged(true);
		// Field names read by reflection must match the engine's and renderer's private fields
		// exactly.
		renderer = ReflectionHelpers.getField(engine, "mRenderer");
		// A non-zero current x on the first shape is taken as the sign that a frame has placed the
		// grid.
		await("first frame", () -> scene().ss != null && scene().ss[0].mCurX != 0);
	}

	/**
	 * Read afresh on each call, so once the renderer swaps in a new scene callers see it; tests
	 * spot a rebuilt grid by a new ss array.
	 */
	private Scene scene() {
		return ReflectionHelpers.getField(renderer, "mSceneObj");
	}

	private MyParams params() {
		return ReflectionHelpers.getField(renderer, "mParamsObj");
	}

	/**
	 * Polls every 5 ms for up to 10 s, testing the condition under the renderer's lock so it never
	 * sees a frame half done; the condition is tested before the deadline, so one that turns true
	 * at the deadline still passes.
	 */
	private void await(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			synchronized (renderer) {
				if (condition.getAsBoolean()) return;
			}
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	/** Where the model's centre is drawn, in screen pixels, through the scene's projection. */
	private float[] screenPos(Model m) {
		float[] ndc = new float[4];
		// The centre (mCurX, y, z 0, w 1) goes through the MVP matrix; no divide by w is done, so
		// the result is used directly as normalized device coordinates.
		Matrix.multiplyMV(ndc, 0, scene().mMVPMatrix, 0, new float[] { m.mCurX, m.y, 0, 1 }, 0);
		// Maps -1..1 to pixels and flips y, since screen y grows downward: NDC (0, 0) gives (540,
		// 960).
		return new float[] { (ndc[0] + 1) / 2 * 1080, (1 - ndc[1]) / 2 * 1920 };
	}

	/**
	 * Down and up share one time and point, so the engine sees a tap with no movement.
	 */
	private void tap(float[] p) {
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p[0], p[1], 0));
	}

	/**
	 * No rain and no sliding, so shapes are only touched or moved by what a test does; the wave
	 * speed setting is fixed at 5.
	 */
	private void quietGrid() {
		prefs.edit().putInt("SHARED_PREFS_TOUCH_RAIN_FREQ", 0).putBoolean("SHARED_PREFS_SLIDE_SHAPES", false)
				.putInt("SHARED_PREFS_TOUCH_WAVE_SPEED", 5).commit();
	}

	@Test
	public void drawsTheDefaultGridFadingBetweenItsColours() throws InterruptedException {
		start();
		// Copies of each shape's first colour, to spot fading later; 56 matches numSquares
		// asserted below.
		float[][] before = new float[56][];
		synchronized (renderer) {
			Scene s = scene();
			MyParams p = params();
			// 1080x1920 is 56.25 x 100 units; squares of 11 with gaps of 5, 2 pan columns each side.
			assertEquals(8, s.numX);
			assertEquals(7, s.numY);
			assertEquals(56, s.numSquares);
			// The clear colour's blue is the default background's 0x26 byte scaled to 0..1.
			assertEquals(0x26 / 255f, p.mClearColor[2], 1e-4);
			int shown = 0;
			for (int i = 0; i < s.numSquares; i++) {
				Shape sh = s.ss[i];
				before[i] = sh.mColor.clone();
				// Shapes waiting for a slide partner are hidden.
				if (!sh.isShown()) continue;
				shown++;
				ColorScale from = p.colors[sh.colorScaleIndex];
				ColorScale to = p.colors[sh.colorScaleIndexNext];
				// A linear fade keeps red between the reds of the current and next colour, with
				// 1e-4 of slack.
				assertTrue(sh.mColor[0] >= Math.min(from.r, to.r) - 1e-4 && sh.mColor[0] <= Math.max(from.r, to.r) + 1e-4);
			}
			// The batches drew every shown shape with its colour of this frame.
			List<SpriteBatch> batches = ReflectionHelpers.getField(s, "mBatches");
			int drawn = 0;
			for (SpriteBatch b : batches) {
				int offset = 0;
				for (Model m : b.modelList) {
					if (!m.isShown()) continue;
					for (int c = 0; c < 4; c++) {
						assertEquals(m.mColor[c], b.mColBuffer.get(offset + c), 1e-6);
					}
					offset += m.getVertexCount() * 4;
					drawn++;
				}
			}
			assertTrue(shown > 28);
			// Every shown shape counted in the grid was also counted once in the batches.
			assertEquals(shown, drawn);
		}
		// Red or blue must change on more than half the shapes; green is not compared.
		await("colours fade", () -> {
			int changed = 0;
			for (int i = 0; i < 56; i++) {
				if (scene().ss[i].mColor[0] != before[i][0] || scene().ss[i].mColor[2] != before[i][2]) changed++;
			}
			return changed > 28;
		});
	}

	@Test
	public void settingsReachTheWallpaperOnceLockdownAndIgnoreClear() throws InterruptedException {
		start();
		Shape[] old = scene().ss;
		prefs.edit().putString("SHARED_PREFS_SHAPE_TYPE", "2").commit();
		// Commit on the main thread, where the test runs, calls the listeners before it returns,
		// so params have already changed.
		assertEquals(2, params().mShapeType);
		await("hexagon grid drawn", () -> scene().ss != old && params().hexGrid && scene().ss[0].mCurX != 0);

		// Bulk edits between flag commits wait for the flag to clear.
		String[][] steps = { { "lockdown", "0", "0" }, { "ignore", "1", "100" } };
		for (String[] step : steps) {
			Shape[] before = scene().ss;
			float width = params().mSquareWidth;
			prefs.edit().putBoolean(step[0], true).commit();
			// lockdown writes type 0 and size 0; ignore writes type 1 and size 100.
			prefs.edit().putString("SHARED_PREFS_SHAPE_TYPE", step[1]).putInt("SHARED_PREFS_SHAPE_SIZE", Integer.parseInt(step[2])).commit();
			// 100 ms of frames in which a premature rebuild of the grid would show up.
			Thread.sleep(100);
			synchronized (renderer) {
				assertEquals(step[0], width, params().mSquareWidth, 1e-4);
				assertTrue(step[0], scene().ss == before);
			}
			prefs.edit().putBoolean(step[0], false).commit();
			// Clearing the flag applies the values written while it was set, during that same
			// commit.
			assertEquals(Integer.parseInt(step[1]), params().mShapeType);
			// Size 0 gives width 2; size 100 gives 2 + 18 = 20.
			assertEquals(2f + 0.18f * Integer.parseInt(step[2]), params().mSquareWidth, 1e-4);
			await(step[0] + " cleared: new grid", () -> scene().ss != before && scene().ss[0].mCurX != 0);
		}
	}

	@Test
	public void tapLightsUpTheShapeUnderTheFingerAndSendsAWave() throws InterruptedException {
		quietGrid();
		// Every cycle has the base length, which a touch shortens for one cycle only.
		prefs.edit().putInt("SHARED_PREFS_FADE_RANGE", 0).commit();
		start();
		Shape target;
		float[] p;
		synchronized (renderer) {
			// Index 27 is row 3, column 3 of the 8-column grid.
			target = scene().ss[3 * 8 + 3];
			p = screenPos(target);
		}
		tap(p);
		await("tapped shape reacts", () -> target.waveId >= 0 && target.waveDist == 0 && target.touchCount > 0);
		synchronized (renderer) {
			for (Shape sh : scene().ss) {
				// Only the tapped shape is a wave origin; every other shape has a non-zero
				// distance.
				assertTrue(sh == target || sh.waveDist != 0);
			}
		}
		// Absolute value, since sx can be negative.
		await("shape shrinks", () -> Math.abs(target.sx) < 0.5f * params().mSquareWidth * target.shrinkScale);
		// With fade range 0 there is no random addition, so the cycle after the touched one is
		// exactly the base.
		await("next cycle has the base length", () -> target.framesPerCycle == params().mFramesPerCycleBase);
		await("wave reaches the neighbours", () -> {
			for (int n = 0; n < 4; n++) {
				// Neighbours 0..3 at distance 1: the wave has moved one step out from the tap.
				if (scene().ss[target.neighbors[n]].waveDist != 1) return false;
			}
			return true;
		});

		// Rain touches random shapes with no finger.
		Shape[] old = scene().ss;
		prefs.edit().putInt("SHARED_PREFS_TOUCH_RAIN_FREQ", 100).commit();
		await("rain", () -> {
			if (scene().ss == old) return false;
			for (Shape sh : scene().ss) {
				// A shape at distance 0 in the new grid is a wave origin that no tap made.
				if (sh.waveDist == 0) return true;
			}
			return false;
		});
	}

	@Test
	public void panMovesTheDrawnGridByTheTouchShift() throws InterruptedException {
		quietGrid();
		start();
		// Row 3, column 0.
		Shape target = scene().ss[3 * 8];
		// Before any pan, drawn x equals grid x.
		await("drawn", () -> target.mCurX == target.x);
		// Column 0 is a pan column, off screen at the centre page.
		assertTrue(screenPos(target)[0] < 0);

		// xOffset 0 with step 0.25 is the first of five pages.
		engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		// Read at once after the call, so the shift is set on the calling thread, not by a frame.
		float shift = ReflectionHelpers.getField(scene(), "mShiftOffsetX");
		// 32 equals two columns at the default pitch of 11 + 5.
		assertEquals(32f, shift, 1e-4);
		await("drawn shifted", () -> target.mCurX == target.x + 32f);
		float[] p;
		synchronized (renderer) {
			p = screenPos(target);
		}
		assertTrue(p[0] > 0 && p[0] < 1080);
		tap(p);
		// A tap at the shifted position lands on the target, so touch mapping takes the shift into
		// account.
		await("tap after the pan lands on the shape", () -> target.waveDist == 0 && target.waveId >= 0);
		// Bars do not pan: switching to them drops the shift.
		prefs.edit().putString("SHARED_PREFS_SHAPE_TYPE", "6").commit();
		// The cast makes getField's generic result a float for the comparison.
		await("bars unshifted", () -> (float) ReflectionHelpers.getField(scene(), "mShiftOffsetX") == 0f);
	}

	@Test
	public void batteryBroadcastSetsTheSecondColour() throws InterruptedException {
		// Set before start, so the engine begins in battery mode.
		prefs.edit().putBoolean("SHARED_PREFS_USE_BATTERY", true).commit();
		start();
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 25).putExtra("scale", 100));
		// Runs the queued broadcast so the receiver updates the colours before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		// 25 % lies a quarter of the way from orange to red in the standard colours.
		ColorScale c = params().colors[1];
		assertEquals(1f, c.r, 1e-4);
		assertEquals(0.375f, c.g, 1e-4);
		assertEquals(0f, c.b, 1e-4);
	}

	@Test
	public void legacySlideTimeIsConvertedOnce() throws InterruptedException {
		// Old slide time at its maximum: (100 - 2) / (100 - 2) = 1, times 100 is 100, mirrored to
		// speed 0.
		prefs.edit().putInt("SHARED_PREFS_SLIDE_TIME", 100).commit();
		start();
		assertFalse(prefs.contains("SHARED_PREFS_SLIDE_TIME"));
		assertEquals(0, prefs.getInt("SHARED_PREFS_SLIDE_SPEED", -1));
		assertTrue(prefs.getBoolean("HANDLED_LEGACY", false));
		// Read with default true, so a false result means the key is stored as false.
		assertFalse(prefs.getBoolean("ignore", true));
		// Speed 0 turns back into 98 * (1 - 0) + 2 = 100 frames.
		assertEquals(100, params().mSlideTime);

		// A second engine (the picker's preview) leaves the prefs alone.
		prefs.edit().putInt("SHARED_PREFS_SLIDE_TIME", 2).commit();
		WallpaperService.Engine preview = newEngine();
		preview.onDestroy();
		// The old key is left in place and the speed keeps the first conversion's 0.
		assertEquals(2, prefs.getInt("SHARED_PREFS_SLIDE_TIME", -1));
		assertEquals(0, prefs.getInt("SHARED_PREFS_SLIDE_SPEED", -1));
	}
}
