/*
 * Runs the app under Robolectric as a launcher would, and holds the host helpers that the other
 * tests share. Posted work, such as the title's animation and the board's frame loop, advances
 * only as wait idles the main looper for a set time. screen draws the decor view into a bitmap in
 * native graphics mode, and touch sends a whole gesture ending in ACTION_UP, then 50 ms of looper
 * time.
 */
package eu.fentedex.swipe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the host's part. It launches SwipeActivity as Android would, lets the title
 * animate, saves the screen to target/title.png, taps the title, lets the board settle and saves
 * target/board.png. Run with mvn -q test -Dtest=Start. The tests use its host helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		SwipeActivity activity = Robolectric.buildActivity(SwipeActivity.class).setup().get();
		// Looper time for the title to animate; its callback creates the game before the tap shows
		// the board.
		wait(1000);
		save(screen(activity), "target/title.png");
		// The title view fills the content view, so any point on it reaches the title.
		tap(content(activity), 100, 100);
		wait(1000);
		save(screen(activity), "target/board.png");
	}

	/** Lets the main looper run for the given time. */
	static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Draws the window, as the display would. */
	static Bitmap screen(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Sized from the decor view, so the window must have been laid out; a zero size makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	static View content(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}

	static void save(Bitmap bitmap, String path) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Sends a finger down at the first point, through the others, and up at the last. */
	static void touch(View view, float... xy) {
		// Every event of the gesture shares this down time.
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			// A single point gives a down and an up at the same place, which is a tap.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
				xy[xy.length - 2], xy[xy.length - 1], 0));
		// Lets the frames after the gesture run before the caller checks anything.
		wait(50);
	}

	static void tap(View view, float x, float y) {
		touch(view, x, y);
	}
}
