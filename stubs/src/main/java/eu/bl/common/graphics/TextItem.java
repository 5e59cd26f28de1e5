/*
 * Replacement of the eu.bl.common library, written from the calls of this project: not the maker's code.
 */
package eu.bl.common.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * A text written between minX and maxX by its alignment, on the baseline y: first its outline in
 * the shadow's colour, moved by the shadow's offset, then its fill with the shader. An item with no
 * shadow of its own takes its parent's.
 */
public class TextItem {
	public String text;
	FontSet font;
	Paint.Align align;
	float minX, maxX, y, size, outline;
	TextItem parent;
	boolean hasShadow;
	float shadowX, shadowY;
	int shadowColor;
	Shader shader;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * outline is the outline's width as a part of the text size.
	 */
	public TextItem(FontSet font, Paint.Align align, String text, float minX, float maxX, float y, float size, float outline) {
		this.font = font;
		this.align = align;
		this.text = text;
		this.minX = minX;
		this.maxX = maxX;
		this.y = y;
		this.size = size;
		this.outline = outline;
	}

	public void setParent(TextItem parent) {
		this.parent = parent;
	}

	public void setShadow(float dx, float dy, int color, Shader shader) {
		hasShadow = true;
		shadowX = dx;
		shadowY = dy;
		shadowColor = color;
		this.shader = shader;
	}

	public void draw(Canvas canvas) {
		TextItem style = hasShadow || parent == null ? this : parent;
		float x = align == Paint.Align.LEFT ? minX : align == Paint.Align.RIGHT ? maxX : (minX + maxX) / 2;
		paint.setTextAlign(align);
		font.configure(paint, size, size * outline, style.shadowColor, Paint.Style.FILL_AND_STROKE, null);
		canvas.drawText(text, x + style.shadowX, y + style.shadowY, paint);
		font.configure(paint, size, 0, 0xFFFFFFFF, Paint.Style.FILL, style.shader);
		canvas.drawText(text, x, y, paint);
	}
}
