/*
 * Replacement of the eu.bl.common library, written from the calls of this project: not the maker's code.
 */
package eu.bl.common.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Screen sizes and the loading of art. Art at scale 2 is drawn for a short side of 960 pixels, and
 * scale turns its pixels into the screen's.
 */
public class ScreenScale {
	public static ScreenScale instance;
	/** The display's short side in pixels */
	public static int baseSize;
	/** Screen pixels per pixel of art at scale 2 */
	public static float scale;
	/** Size of the title's arc */
	public static float unit;

	public Atlas[] atlases;
	public Paint paint;
	public Canvas canvas;
	public Bitmap emptyBitmap;
	/** The controls layer that drawAll draws, as large as the display */
	public Bitmap scratchBitmap;
	/**
	 * Bumped when scratchBitmap must be drawn again. Nothing in this project draws there but
	 * SwipeRenderer.drawControls, so it stays 0.
	 */
	public int stateId;
	Resources resources;

	public ScreenScale(Resources resources) {
		instance = this;
		this.resources = resources;
		DisplayMetrics dm = resources.getDisplayMetrics();
		baseSize = Math.min(dm.widthPixels, dm.heightPixels);
		scale = baseSize / 960f;
		unit = 240 * scale;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(emptyBitmap);
		scratchBitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		scratchBitmap.setDensity(Bitmap.DENSITY_NONE);
	}

	/**
	 * A length of art drawn at the given art scale, in screen pixels, rounded.
	 */
	public static int scaleValue(int value, int artScale) {
		return (value * baseSize * 2 / artScale + 480) / 960;
	}

	/**
	 * Decodes a drawable of the given art scale at screen size times factor. The bitmap keeps no
	 * density, so that it is drawn pixel for pixel.
	 */
	Bitmap decode(int resId, int artScale, float factor, boolean mutable) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = 480 * artScale;
		options.inTargetDensity = Math.round(baseSize * factor);
		options.inMutable = mutable;
		Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
		bitmap.setDensity(Bitmap.DENSITY_NONE);
		return bitmap;
	}

	public Bitmap loadDrawable(int resId, int artScale, boolean mutable) {
		return decode(resId, artScale, 1, mutable);
	}

	/**
	 * A drawable of art scale 2, times factor.
	 */
	public Bitmap loadScaled(int resId, float factor) {
		return decode(resId, 2, factor, false);
	}

	/**
	 * The bounds of a drawable in art pixels, without decoding it.
	 */
	public BitmapFactory.Options loadOptions(int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inScaled = false;
		BitmapFactory.decodeResource(resources, resId, options);
		return options;
	}

	/**
	 * A nine-patch drawable; its stretch areas are scaled with it.
	 */
	public NinePatch loadPatch(int resId, int artScale, boolean mutable) {
		Bitmap bitmap = loadDrawable(resId, artScale, mutable);
		return new NinePatch(bitmap, bitmap.getNinePatchChunk());
	}

	/**
	 * Adds an item that draws a drawable of art scale 2. The frame, anchor, tint and flags are
	 * the library's for other screens: this project draws its items as loaded.
	 */
	public static DrawItem createItem(List<DrawItem> items, int resId, int frame, String anchor, int rgb, int flags) {
		DrawItem item = new DrawItem();
		item.bitmap = instance.loadDrawable(resId, 2, false);
		items.add(item);
		return item;
	}

	/**
	 * Draws the items into the cleared scratchBitmap, bitmaps at x, y and patches in their bounds,
	 * and leaves canvas on emptyBitmap.
	 */
	public void drawAll(List<DrawItem> items) {
		scratchBitmap.eraseColor(0);
		canvas.setBitmap(scratchBitmap);
		for (DrawItem item : items) {
			if (item.patch != null) {
				item.patch.draw(canvas, item.bounds);
			} else {
				canvas.drawBitmap(item.bitmap, item.x, item.y, paint);
			}
		}
		canvas.setBitmap(emptyBitmap);
	}
}
