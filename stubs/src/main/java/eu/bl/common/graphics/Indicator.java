/*
 * Replacement of the eu.bl.common library, written from the calls of this project: not the maker's code.
 */
package eu.bl.common.graphics;

import android.graphics.Canvas;

/**
 * A mark of two states, each a cell of a frame, drawn scaled at x, y.
 */
public class Indicator {
	public boolean on;
	float x, y, scale;
	Frame offFrame, onFrame;
	int offIndex, onIndex;

	public Indicator(float x, float y, float scale, Frame offFrame, int offIndex, Frame onFrame, int onIndex) {
		this.x = x;
		this.y = y;
		this.scale = scale;
		this.offFrame = offFrame;
		this.offIndex = offIndex;
		this.onFrame = onFrame;
		this.onIndex = onIndex;
	}

	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(x, y);
		canvas.scale(scale, scale);
		if (on) {
			onFrame.draw(canvas, 0, 0, onIndex);
		} else {
			offFrame.draw(canvas, 0, 0, offIndex);
		}
		canvas.restore();
	}
}
