/*
 * Replacement of the eu.bl.common library, written from the calls of this project: not the maker's code.
 */
package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws its bitmap at its bounds moved by offsetX and offsetY.
 */
public class BaseDrawable extends Drawable {
	public int offsetX, offsetY;
	protected Bitmap bitmap;
	protected Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public BaseDrawable(Bitmap bitmap, int offsetX, int offsetY) {
		this.bitmap = bitmap;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		if (bitmap != null) {
			Rect r = getBounds();
			canvas.drawBitmap(bitmap, r.left + offsetX, r.top + offsetY, bitmapPaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		bitmapPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		bitmapPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
