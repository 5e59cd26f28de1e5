/*
 * Replacement of the eu.bl.common library, written from the calls of this project: not the maker's code.
 */
package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;

/**
 * One thing for ScreenScale.drawAll: a bitmap at x, y, or a nine-patch in bounds.
 */
public class DrawItem {
	public Bitmap bitmap;
	public int x, y;
	public NinePatch patch;
	public Rect bounds;
}
