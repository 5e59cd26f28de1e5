/*
 * Holds the animation state of one board cell and draws it: the value there now, a copy of the
 * value shrinking away, a fall measured from fallTime under constant acceleration, and a fading
 * lightning mark. The game drives it through setValue, refresh, vanish and fall, and the view
 * calls moving and draw, all on the view's animTime. A low nibble of 15 means an empty cell, so
 * vanishing at 15 means nothing is shrinking.
 */
package eu.fentedex.swipe;

import android.graphics.Canvas;
import android.graphics.Paint;

import eu.bl.common.graphics.Frame;
import eu.bl.common.graphics.ScreenScale;

/**
 * One cell of the board as the view shows it: the cell's value, falling into place, the value it
 * held shrinking away, and a lightning mark fading. Times are the view's animTime frames.
 */
public class Tile {
	/**
	 * A removed value shrinks to nothing over this many frames.
	 */
	static final int VANISH_FRAMES = 8;
	static final int FADE_FRAMES = 15;
	/** Cells per frame squared */
	static final float GRAVITY = 0.05f;

	/**
	 * 15 in the low four bits is an empty cell, which draw skips.
	 */
	int value = 15;
	int vanishing = 15;
	int vanishTime;
	int fallTime;
	/** Cells above its place at fallTime */
	float distance;
	int extinguishTime = -FADE_FRAMES;

	public void setValue(int value) {
		this.value = value;
		vanishing = 15;
		distance = 0;
	}

	public void refresh(int value, int time) {
		this.value = value;
	}

	public void vanish(int time) {
		vanishing = value;
		vanishTime = time;
	}

	/**
	 * Falls from d cells above. A tile that takes the value of a from tile still falling goes on
	 * with that tile's motion.
	 */
	public void fall(int time, int value, int d, Tile from, boolean extinguish) {
		this.value = value;
		// Chained falls: while from is still falling, this tile keeps from's start time and adds d
		// to its distance, staying d cells above it on the same curve. If from started at frame 10
		// with distance 2, a fall at frame 15 with d 1 gives fallTime 10 and distance 3.
		if (from != null && from.offset(time) > 0) {
			fallTime = from.fallTime;
			distance = from.distance + d;
		} else {
			fallTime = time;
			distance = d;
		}
		if (extinguish) {
			extinguishTime = time;
		}
	}

	/**
	 * Cells above its place at the given time.
	 */
	float offset(int time) {
		float t = time - fallTime;
		// Two cells at t 4 gives 2 - 0.05 * 16 = 1.2. A fall of 2 cells lands after sqrt(2 /
		// 0.05), about 6.3 frames.
		return Math.max(0, distance - GRAVITY * t * t);
	}

	boolean moving(int time) {
		// && binds before ||: a tile is moving while it falls, or within VANISH_FRAMES of a
		// vanish.
		return offset(time) > 0 || vanishing != 15 && time - vanishTime < VANISH_FRAMES;
	}

	void draw(Canvas canvas, SwipeRenderer r, float x, float y, boolean traced, int time) {
		if (vanishing != 15 && time - vanishTime < VANISH_FRAMES) {
			// The scale goes from 1 at the vanish frame down to 1/8 at its last frame.
			float s = 1 - (time - vanishTime) / (float) VANISH_FRAMES;
			canvas.save();
			canvas.scale(s, s, x + r.halfWidth, y + r.halfHeight);
			// Drawn untraced and in its place, not moved by the new value's fall.
			drawCell(canvas, r, x, y, vanishing, false);
			canvas.restore();
		}
		y -= offset(time) * r.cellHeight;
		// Moved up by the fall; an empty value draws nothing but still lets the fading mark show.
		if ((value & 15) != 15) {
			drawCell(canvas, r, x, y, value, traced);
		}
		if (time - extinguishTime < FADE_FRAMES) {
			Frame mark = ScreenScale.instance.atlases[0].frames[19];
			canvas.saveLayerAlpha(x, y, x + r.cellWidth, y + r.cellHeight,
					255 * (FADE_FRAMES - time + extinguishTime) / FADE_FRAMES);
			mark.draw(canvas, x + r.offsetX, y + r.offsetY, 0);
			canvas.restore();
		}
	}

	/**
	 * The tile from the renderer's cache, or, traced or with no cache, its shaded cell under the
	 * glyph; lightning tiles carry their mark.
	 */
	static void drawCell(Canvas canvas, SwipeRenderer r, float x, float y, int value, boolean traced) {
		Frame[] frames = ScreenScale.instance.atlases[0].frames;
		int type = value & 15;
		// Traced tiles skip the cache and are drawn with the highlight shaders.
		if (r.glyphCache != null && !traced) {
			r.glyphCache.draw(canvas, x, y, type);
		} else {
			Paint p = r.paint;
			p.setShader((traced ? r.highlightShaders : r.normalShaders)[type]);
			canvas.save();
			canvas.translate(x, y);
			canvas.drawPath(r.roundRectPath, p);
			canvas.restore();
			p.setShader(null);
			frames[0].draw(canvas, x, y, type);
		}
		// Bit 7 or bit 8 marks a lightning tile, and either one puts frame 19 over the glyph.
		if ((value & 0x180) != 0) {
			frames[19].draw(canvas, x + r.offsetX, y + r.offsetY, 0);
		}
	}
}
