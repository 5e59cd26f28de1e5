/*
 * Replacement of the eu.bl.common library, written from the calls of this project: not the maker's code.
 */
package eu.bl.common.data.state;

/**
 * What the screen shows.
 */
public class DisplayState {
	/** The mode of the game on screen */
	public static int mode;
}
