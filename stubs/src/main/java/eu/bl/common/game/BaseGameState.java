/*
 * Replacement of the eu.bl.common library, written from the calls of this project: not the maker's code.
 */
package eu.bl.common.game;

import java.nio.ByteBuffer;

/**
 * A saved game starts with a header: the three versions, the mode and the leaderboard.
 */
public abstract class BaseGameState {
	static final int HEADER_SIZE = 5 * 4;

	public int dataVersion;
	public int mode;
	public int leaderboardId;
	protected int animVersion;
	protected int medleyVersion;

	public BaseGameState(int animVersion, int medleyVersion) {
		this.animVersion = animVersion;
		this.medleyVersion = medleyVersion;
	}

	/**
	 * Reads the header; answers false, reading no further, for a save too short or of other
	 * versions.
	 */
	public boolean load(ByteBuffer data) {
		if (data.remaining() < HEADER_SIZE || data.getInt() != animVersion
				|| data.getInt() != medleyVersion || data.getInt() != dataVersion) {
			return false;
		}
		mode = data.getInt();
		leaderboardId = data.getInt();
		return true;
	}

	public boolean save(ByteBuffer data) {
		data.putInt(animVersion);
		data.putInt(medleyVersion);
		data.putInt(dataVersion);
		data.putInt(mode);
		data.putInt(leaderboardId);
		return true;
	}

	public abstract void submitScore();
}
