/*
 * Replacement of the eu.bl.common library, written from the calls of this project: not the maker's code.
 */
package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A bitmap drawn scaled at x, y, or centred there.
 */
public class Sprite {
	Bitmap bitmap;
	float x, y, scale;
	boolean centred;

	public Sprite(Bitmap bitmap, float x, float y, float scale, boolean centred) {
		this.bitmap = bitmap;
		this.x = x;
		this.y = y;
		this.scale = scale;
		this.centred = centred;
	}

	public void draw(Canvas canvas) {
		float w = bitmap.getWidth() * scale;
		float h = bitmap.getHeight() * scale;
		float left = centred ? x - w / 2 : x;
		float top = centred ? y - h / 2 : y;
		canvas.drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), null);
	}
}
