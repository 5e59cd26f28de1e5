/*
 * Draws the title bitmap, centred on the screen height, with the title text over it, and drives a
 * frame loop on a Handler. startAnimation stamps startTime and calls run, which invalidates the
 * drawable and reposts itself 20 ms later while startTime is non-zero. draw clears startTime once
 * 2000 ms have passed, which ends the loop. Text appears only after setBounds has built textPath.
 */
package eu.fentedex.swipe;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import eu.bl.common.base.AppHolder;
import eu.bl.common.graphics.BaseDrawable;
import eu.bl.common.graphics.ScreenScale;

import java.lang.ref.WeakReference;

public class AnimatedTitle extends BaseDrawable implements Runnable {
	float textX, textY, subtitleY;
	Paint paint;
	float textSize;
	String title, subtitle;
	Path textPath;
	Handler handler;

	long startTime;
	boolean notified;
	WeakReference<AnimationListener> listener;
	

	public AnimatedTitle() {
		super(((SwipeApp) AppHolder.instance).titleBitmap, 0, 0);
		Bitmap bitmap = getBitmap();
		if (bitmap != null) {
			// Centred on the full display height, not on the bounds.
			offsetY = (AppHolder.instance.getResources().getDisplayMetrics().heightPixels - bitmap.getHeight()) / 2;
		}
		startTime = 0;
		handler = new Handler();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setTypeface(AppHolder.instance.fonts.typeface);
		textSize = 90 * ScreenScale.scale;
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		title = AppHolder.instance.getResources().getString(R.string.app_title);
		// Splits at the last space: "A B C" gives title "A B" and subtitle "C"; with no space,
		// subtitle stays null and only one line is drawn.
		int spaceIdx = title.lastIndexOf(' ');
		if (spaceIdx > -1) {
			subtitle = title.substring(spaceIdx + 1);
			title = title.substring(0, spaceIdx);
		}
	}

	public void startAnimation() {
		startTime = SystemClock.uptimeMillis();
		notified = false;
		run();
	}

	@Override
	public void setBounds(int x, int y, int right, int bottom) {
		Rect r = getBounds();
		boolean hasChanged = r.left != x || r.top != y || r.right != right
				|| r.bottom != bottom;
		super.setBounds(x, y, right, bottom);

		// Built on the first call only; later bounds changes keep these positions and only restart
		// a running animation.
		if (textPath == null) {
			textPath = new Path();
			float top = (y + bottom) / 2.0f
					- ScreenScale.scale * 500;
			float cx = (x + right) / 2.0f;
			float width = 0.8f * ScreenScale.unit;
			float height = 1.5f * ScreenScale.unit;
			textX = cx;
			textY = top;
			// Curved title only where drawing text on a path is supported
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !((SwipeRenderer) AppHolder.instance.renderer).useHardwareLayer) {
				RectF arc = new RectF(cx - width, top, cx + width, top + height);
				// Upper half of an ellipse swept from 180 degrees; when skipped, the path stays
				// empty and draw uses straight text at textX, textY instead.
				textPath.addArc(arc, 180, 180);
			}
			subtitleY = textY + textSize * 1.5f;
		}
		restartIfRunning(hasChanged);
	}

	public void stopAnimation() {
		// startTime stays set, so a later bounds change can still restart the loop through
		// restartIfRunning.
		handler.removeCallbacks(this);
	}

	/**
	 * Restarts only while an animation is running and the bounds have changed.
	 */
	public void restartIfRunning(boolean hasChanged) {
		if (hasChanged && startTime != 0) {
			startAnimation();
		}
	}

	@Override
	public void run() {
		invalidateSelf();
		scheduleFrame(SystemClock.uptimeMillis());
	}

	public void scheduleFrame(long now) {
		// Removing first leaves at most one pending post, so repeated run calls do not stack
		// loops.
		handler.removeCallbacks(this);
		if (startTime != 0) {
			handler.postAtTime(this, now + 20);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		// 500 ms after start gives t = 0.25; when idle, t is 1.
		float t = startTime != 0 ? (now - startTime) / 2000.0f : 1;
		// Runs on the first draw after startAnimation, not when the run ends; if the listener is
		// gone, notified stays false and later draws retry.
		if (startTime != 0 && !notified && listener != null && listener.get() != null) {
			notified = true;
			listener.get().onAnimationFinished();
		}
		if (t > 1) {
			startTime = 0;
			t = 1;
		}
		super.draw(canvas);
		t = (float) Math.pow(t, 1 / 2.0);
		if (textPath != null) {
			// Outlined text: a wide shadowed stroke in the dark colour, then an unshadowed fill in
			// the light colour over it; the shared paint is set again each frame.
			paint.setStrokeWidth(0.15f * textSize);
			paint.setShadowLayer(0.1f * textSize, 0.05f * textSize, 0.05f
					* textSize, 0xC0000000);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFF9E704C);
			if (!textPath.isEmpty()) {
				canvas.drawTextOnPath(title, textPath, 0, 0, paint);
			} else {
				canvas.drawText(title, textX, textY, paint);
			}
			if (subtitle != null) {
				canvas.drawText(subtitle, textX, subtitleY, paint);
			}
			paint.setShadowLayer(0, 0, 0, 0);
			paint.setColor(0xFFDBAF8C);
			paint.setStyle(Paint.Style.FILL);
			if (!textPath.isEmpty()) {
				canvas.drawTextOnPath(title, textPath, 0, 0, paint);
			} else {			
				canvas.drawText(title, textX, textY, paint);
			}
			if (subtitle != null) {
				canvas.drawText(subtitle, textX, subtitleY, paint);
			}
		}
	}
}
