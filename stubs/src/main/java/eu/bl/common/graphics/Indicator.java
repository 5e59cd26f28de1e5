/*
 * Replacement of the eu.bl.common library, written from the calls of this project: not the maker's code.
 */
package eu.bl.common.graphics;

import android.graphics.Canvas;

/**
 * A mark drawn scaled at x, y: a cell of a frame. Nothing in this project switches it on, so it
 * keeps the off state's cell.
 */
public class Indicator {
	float x, y, scale;
	Frame frame;
	int index;

	public Indicator(float x, float y, float scale, Frame offFrame, int offIndex, Frame onFrame, int onIndex) {
		this.x = x;
		this.y = y;
		this.scale = scale;
		frame = offFrame;
		index = offIndex;
	}

	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(x, y);
		canvas.scale(scale, scale);
		frame.draw(canvas, 0, 0, index);
		canvas.restore();
	}
}
