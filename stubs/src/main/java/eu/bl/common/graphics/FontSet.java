/*
 * Replacement of the eu.bl.common library, written from the calls of this project: not the maker's code.
 */
package eu.bl.common.graphics;

import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;

/**
 * A typeface, and how a paint is set up to write with it.
 */
public class FontSet {
	public Typeface typeface;

	public FontSet(Typeface typeface) {
		this.typeface = typeface;
	}

	public void configure(Paint paint, float size, float strokeWidth, int color, Paint.Style style, Shader shader) {
		paint.setTypeface(typeface);
		paint.setTextSize(size);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
		paint.setStyle(style);
		paint.setShader(shader);
	}
}
