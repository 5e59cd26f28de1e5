/*
 * Replacement of the eu.bl.common library, written from the calls of this project: not the maker's code.
 */
package eu.bl.common.base;

import java.nio.ByteBuffer;

/**
 * A 64-bit linear congruential generator whose whole state is one long, so that a saved and
 * loaded generator draws on as the original would.
 */
public class SeededRandom {
	long state;

	public void setSeed(long seed) {
		state = seed;
	}

	/**
	 * Returns a value from 0 to n - 1, taken from the high 31 bits of the state.
	 */
	public int nextInt(int n) {
		state = state * 6364136223846793005L + 1442695040888963407L;
		return (int) (((state >>> 33) * n) >>> 31);
	}

	public void save(ByteBuffer data) {
		data.putLong(state);
	}

	public void load(ByteBuffer data) {
		state = data.getLong();
	}
}
