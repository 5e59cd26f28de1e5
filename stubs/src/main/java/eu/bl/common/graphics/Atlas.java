/*
 * Replacement of the eu.bl.common library, written from the calls of this project: not the maker's code.
 */
package eu.bl.common.graphics;

/**
 * The frames of an application's art, by index.
 */
public class Atlas {
	public Frame[] frames;

	public Atlas(int frameCount) {
		frames = new Frame[frameCount];
	}
}
