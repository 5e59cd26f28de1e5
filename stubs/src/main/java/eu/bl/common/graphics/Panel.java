/*
 * Replacement of the eu.bl.common library, written from the calls of this project: not the maker's code.
 */
package eu.bl.common.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * A board-sized panel: its background, ruled by a grid, then its text items, labels, indicators
 * and sprite.
 */
public class Panel {
	public Placement background;
	public ArrayList<TextItem> items = new ArrayList<TextItem>();
	public Indicator indicator1, indicator2, indicator3;
	public TextItem label1, label2;
	public Sprite sprite;
	int gridStep, gridAlpha;
	Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * Rules the background every step pixels of art at scale 2, with lines of the given alpha.
	 */
	public void setGrid(int step, int alpha) {
		gridStep = Math.max(1, ScreenScale.scaleValue(step, 2));
		gridAlpha = alpha;
	}

	public void draw(Canvas canvas) {
		RectF area = background.draw(canvas, paint);
		Paint line = new Paint();
		line.setColor(gridAlpha << 24);
		for (float x = area.left + gridStep; gridAlpha > 0 && x < area.right; x += gridStep) {
			canvas.drawLine(x, area.top, x, area.bottom, line);
		}
		for (float y = area.top + gridStep; gridAlpha > 0 && y < area.bottom; y += gridStep) {
			canvas.drawLine(area.left, y, area.right, y, line);
		}
		for (TextItem item : items) {
			item.draw(canvas);
		}
		for (TextItem label : new TextItem[] {label1, label2}) {
			if (label != null) {
				label.draw(canvas);
			}
		}
		for (Indicator indicator : new Indicator[] {indicator1, indicator2, indicator3}) {
			if (indicator != null) {
				indicator.draw(canvas);
			}
		}
		if (sprite != null) {
			sprite.draw(canvas);
		}
	}
}
