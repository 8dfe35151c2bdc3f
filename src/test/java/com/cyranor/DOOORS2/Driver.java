package com.cyranor.DOOORS2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import com.cyranor.framework.XMLManager;

import glstub.RenderThread;

/**
 * The device's part, on Robolectric: starts screens as Android would, plays each screen's GL
 * thread through the stubs/ stand-in, follows the activities that a screen starts, and plays the
 * steps of the Play launcher. Each screen that opens is printed as "screen: NAME".
 */
public class Driver {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private ActivityController<? extends Activity> controller;
	private RenderThread render;
	public Activity screen;
	/** The last intent that a screen sent to another app. */
	public Intent external;

	/**
	 * The device: its wall clock at today's time (the host's starts near 0), sensors present,
	 * media players that can be created, and the saved progress.
	 */
	public Driver(int clearstage) {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		if (clearstage > 0) {
			XMLManager.write_xml("conf", "clearstage", clearstage, app);
		}
	}

	public Driver start(Class<? extends Activity> screenClass) throws Exception {
		open(new Intent(app, screenClass));
		return this;
	}

	private void open(Intent intent) throws Exception {
		String name = intent.getComponent().getClassName();
		System.out.println("screen: " + name.substring(name.lastIndexOf('.') + 1));
		controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
		screen = controller.get();
		render = new RenderThread(find(screen.getWindow().getDecorView()));
		render.frame();
	}

	private static GLSurfaceView find(View view) {
		if (view instanceof GLSurfaceView) {
			return (GLSurfaceView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GLSurfaceView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens what the screen started: another screen, or prints an intent for another app. */
	private void follow() throws Exception {
		Intent next;
		while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				System.out.println("intent: " + next.getAction() + " " + next.getData());
				external = next;
				continue;
			}
			if (screen.isFinishing()) {
				controller.pause().stop().destroy();
			}
			open(next);
		}
	}

	/** Plays the steps, separated by ";"; a frame follows each step but frames and wait. */
	public Driver play(String steps) throws Exception {
		for (String step : steps.split(";")) {
			String[] word = step.trim().split("\\s+");
			float[] n = new float[word.length - 1];
			for (int i = 1; i < word.length; i++) {
				n[i - 1] = Float.parseFloat(word[i]);
			}
			switch (word[0]) {
			case "":
				continue;
			case "frames":
				for (int i = 0; i < n[0]; i++) {
					render.frame();
					advance(16);
				}
				continue;
			case "wait":
				advance((long) n[0]);
				continue;
			case "tap":
				down(n);
				up(n);
				break;
			case "down":
				down(n);
				break;
			case "move":
				touch(MotionEvent.ACTION_MOVE, n.length / 2, n);
				break;
			case "up":
				up(n);
				break;
			case "accel":
				sensor(Sensor.TYPE_ACCELEROMETER, n);
				break;
			case "magnet":
				sensor(Sensor.TYPE_MAGNETIC_FIELD, n);
				break;
			case "back":
				screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + step);
			}
			follow();
			render.frame();
		}
		return this;
	}

	/** The clock on by ms; the posts that come due run, and what they start opens. */
	private void advance(long ms) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		follow();
	}

	/** The fingers of xy (x, y pairs) down, one after another. */
	private void down(float[] xy) {
		for (int i = 1; i <= xy.length / 2; i++) {
			touch(i == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN, i, xy);
		}
	}

	/** The fingers of xy lifted, the last first. */
	private void up(float[] xy) {
		for (int i = xy.length / 2; i >= 1; i--) {
			touch(i == 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP, i, xy);
		}
	}

	/** One touch event with the first count fingers of xy (x, y pairs); the last one acts, all on a move. */
	private void touch(int action, int count, float[] xy) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		if (count > 1 && action != MotionEvent.ACTION_MOVE) {
			action |= (count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		screen.dispatchTouchEvent(event);
		event.recycle();
	}

	private void sensor(int type, float[] values) {
		Sensor sensor = sensors.getDefaultSensor(type);
		SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build();
		shadowOf(sensors).sendSensorEventToListeners(event, sensor);
	}

	/**
	 * Plays the steps from the stage's start, and checks that the next screen opens with the stage
	 * saved as cleared.
	 */
	public static void assertClears(Class<? extends Activity> stage, String steps, Class<?> next) throws Exception {
		Driver driver = new Driver(0).start(stage).play(steps);
		assertEquals(next, driver.screen.getClass());
		assertEquals(Integer.parseInt(stage.getSimpleName().substring(5)), driver.clearstage());
	}

	public int clearstage() {
		return XMLManager.read_xml("conf", "clearstage", app);
	}
}
