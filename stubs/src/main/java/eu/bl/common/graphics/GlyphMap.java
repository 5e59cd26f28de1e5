/*
 * Replacement of the eu.bl.common library, written from the calls of this project: not the maker's code.
 */
package eu.bl.common.graphics;

import android.graphics.Bitmap;

import java.util.TreeMap;

/**
 * Bitmaps that stand for characters, in character order.
 */
public class GlyphMap extends TreeMap<Character, Bitmap> {
	/**
	 * The font is the one whose character the glyph replaces.
	 */
	public void put(char c, FontSet font, Bitmap glyph) {
		put(c, glyph);
	}
}
