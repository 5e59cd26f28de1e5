/*
 * Replacement of the eu.bl.common library, written from the calls of this project: not the maker's code.
 */
package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The glyphs of a map side by side across a width, each scaled to its share of it.
 */
public class Placement {
	GlyphMap map;
	float x, y, width;

	public Placement(GlyphMap map, float x, float y, float width) {
		this.map = map;
		this.x = x;
		this.y = y;
		this.width = width;
	}

	/**
	 * Returns the area drawn.
	 */
	public RectF draw(Canvas canvas, Paint paint) {
		RectF area = new RectF(x, y, x, y);
		float w = width / map.size();
		for (Bitmap glyph : map.values()) {
			RectF r = new RectF(area.right, y, area.right + w, y + w * glyph.getHeight() / glyph.getWidth());
			canvas.drawBitmap(glyph, null, r, paint);
			area.union(r);
		}
		return area;
	}
}
