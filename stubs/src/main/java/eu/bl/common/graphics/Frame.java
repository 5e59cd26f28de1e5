/*
 * Replacement of the eu.bl.common library, written from the calls of this project: not the maker's code.
 */
package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A strip of equal cells side by side in one bitmap.
 */
public class Frame {
	public Bitmap bitmap;
	/** A cell's size, the distance between cells, the larger side of a cell and the cell count */
	public int width, height, step, size, count;

	public Frame(Bitmap strip, int count) {
		bitmap = strip;
		this.count = count;
		step = strip.getWidth() / count;
		width = step;
		height = strip.getHeight();
		size = Math.max(width, height);
	}

	/**
	 * The same cells, with no bitmap until newBitmap.
	 */
	public Frame(Frame frame) {
		width = frame.width;
		height = frame.height;
		step = frame.step;
		size = frame.size;
		count = frame.count;
	}

	/**
	 * Gives this frame a blank strip of its own.
	 */
	public Bitmap newBitmap() {
		bitmap = Bitmap.createBitmap(step * count, height, Bitmap.Config.ARGB_8888);
		bitmap.setDensity(Bitmap.DENSITY_NONE);
		return bitmap;
	}

	public void draw(Canvas canvas, float x, float y, int index) {
		canvas.drawBitmap(bitmap, new Rect(index * step, 0, index * step + width, height),
				new RectF(x, y, x + width, y + height), null);
	}
}
