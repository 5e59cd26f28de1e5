/*
 * Holds and advances one game on a 7 by 7 board of packed int cells, with any set of cells written
 * as a 64-bit mask where bit i is cell i (row i / 7, column i % 7). newGame and startLevel fill
 * the board through regenerateBoard or reshuffleBoard, which rely on buildGroups to find a
 * connectable pair. A swipe passes isValidSelection, which stores the mask, then commitSelection,
 * which empties, scores and refills cells and reports achievements to SocialService. save and load
 * handle the same fields in the same order.
 */
package eu.fentedex.swipe;

import android.os.SystemClock;

import eu.bl.common.base.AppHolder;
import eu.bl.common.base.SeededRandom;
import eu.bl.common.game.BaseGameState;
import eu.bl.common.social.SocialService;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.LongBuffer;

public class BoardGame extends BaseGameState {
	/**
	 * -1 from newGame until the first committed swipe; updateTimer holds the clock full while it
	 * is -1.
	 */
	int stage;
	int level;

	/**
	 * Number of tile types in play, at most 8
	 */
	int tier;
	int score;
	int totalCleared;
	int scoreGoal;
	int combo;
	
	int timeLeft;
	/** Time of the last timer tick */
	long lastTickTime;
	int achievementFlags;
	
	
	SeededRandom rng;

	/**
	 * 7x7 board. Low 4 bits hold the tile type (15 = empty), 0x80 and 0x100
	 * mark lightning tiles, 0x1000 marks cells cleared by lightning
	 */
	int[] cells;
	/**
	 * Groups of cells linked by canConnect chains; position() is the group count, and 0 means no
	 * legal swipe.
	 */
	public LongBuffer groupMasks;
	long selection;
	/**
	 * Refilled cells still to spawn before one becomes a lightning tile; 0 means none.
	 */
	int bonusCountdown;
	/**
	 * Set to tier at each level start, added to the remainder when advancing; claimBonus pays only
	 * at 0, then sets -1.
	 */
	int bonusCounter;
	/**
	 * Entries 0 to 6 count tiles spawned per column in one settle; entries 7 to 13 hold per-column
	 * empty counts.
	 */
	int[] lineCounts;
	/**
	 * A shuffled order of types 1 to 8; the first tier entries are the types in play.
	 */
	int[] tileTypes;
	int[] typeCounts;

	public BoardGame(int animVersion, int medleyVersion) {
		super(animVersion, medleyVersion);
		dataVersion = 100;
		level = -1;

		rng = new SeededRandom();
		cells = new int[49];
		groupMasks = LongBuffer.allocate(24);
		selection = 0;
		bonusCountdown = 0;
		bonusCounter = 0;
		lineCounts = new int[14];
		tileTypes = new int[8];
		typeCounts = new int[9];
	}

	/**
	 * Returns the service reward, already added to score as reward times 1000, or -1 when
	 * bonusCounter is not 0.
	 */
	public int claimBonus() {
		int reward = -1;
		if (bonusCounter == 0) {
			bonusCounter = -1;
			reward = SocialService.instance.takeBonus();
			score += reward * 1000;
		}
		return reward;
	}

	@Override
	public void submitScore() {
		if (leaderboardId >= 0 && score > 0 && level > 0) {
			SocialService.instance.submitScore(leaderboardId, score, level);
		}
	}

	@Override
	public boolean load(ByteBuffer data) {
		// Reads fields in exactly the order save writes them; selection and bonusCountdown are not
		// stored and restart at 0.
		if (super.load(data)) {
			rng.load(data);
			int count = 7 * 7;
			for (int i = 0; i < count; i++) {
				cells[i] = data.getInt();
			}
			for (int i = 0; i < tileTypes.length; i++) {
				tileTypes[i] = data.getInt();
			}
			stage = data.getInt();
			level = data.getInt();
			tier = data.getInt();
			score = data.getInt();
			totalCleared = data.getInt();
			scoreGoal = data.getInt();
			
			combo = data.getInt();
			timeLeft = data.getInt();
			bonusCounter = data.getInt();
			achievementFlags = data.getInt();
			selection = 0;
			bonusCountdown = 0;
			return true;
		}
		return false;
	}

	@Override
	public boolean save(ByteBuffer data) {
		super.save(data);
		rng.save(data);
		int count = 7 * 7;
		for (int i = 0; i < count; i++) {
			// Keeps only the type and lightning bits; the 0x1000 cleared mark is dropped.
			data.putInt(cells[i] & (0xf | 0x180));
		}
		for (int i = 0; i < tileTypes.length; i++) {
			data.putInt(tileTypes[i]);
		}
		data.putInt(stage);
		data.putInt(level);
		data.putInt(tier);
		data.putInt(score);
		data.putInt(totalCleared);
		data.putInt(scoreGoal);
		
		data.putInt(combo);
		data.putInt(timeLeft);
		data.putInt(bonusCounter);
		data.putInt(achievementFlags);
		
		return true;
	}

	public void buildGroups() {
		((Buffer) groupMasks).clear();
		for (int i = 0; i < 7 * 7; i++) {
			// Four forward directions see each neighbouring pair once; canConnect rejects pairs
			// that wrap across a row edge.
			addPairMask(i, i + 1); // Right
			addPairMask(i, i + 7 - 1); // Bottom-left
			addPairMask(i, i + 7); // Bottom
			addPairMask(i, i + 7 + 1); // Bottom-right
		}

		int count = groupMasks.position();
		// Merges masks that share a cell. The merged mask stays at i and later entries shift down;
		// after a merge j starts again at i + 1, as the grown mask may meet entries skipped before.
		for (int i = 0; i < count; i++) {
			long mask = groupMasks.get(i);
			int j = i + 1;
			while (j < count) {
				long other = groupMasks.get(j);
				if ((mask & other) != 0) {
					groupMasks.put(i, mask |= other);
					count--;
					for (int k = j; k < count; k++) {
						groupMasks.put(k, groupMasks.get(k + 1));
					}
					((Buffer) groupMasks).position(count);
					j = i + 1;
				} else {
					j++;
				}
			}
		}
	}

	/**
	 * Joins the pair to the first group sharing a cell, or else appends it. Each appended mask
	 * brings two cells no earlier entry holds, so the 49 cells fill at most 24 entries.
	 */
	protected void addPairMask(int i, int j) {
		if (canConnect(i, j)) {
			long mask = (1L << i) + (1L << j);
			int count = groupMasks.position();
			for (int k = 0; k < count; k++) {
				if ((groupMasks.get(k) & mask) != 0) {
					groupMasks.put(k, mask | groupMasks.get(k));
					return;
				}
			}
			groupMasks.put(mask);
		}
	}

	/**
	 * Cells must be distinct, on the board and touching, diagonals included. Type 0 links with any
	 * type but not with another 0; other types must match. Cells 6 and 7 give dx = 6, so no pair
	 * wraps across a row edge.
	 */
	public boolean canConnect(int i, int j) {
		if (i < 0 || j < 0 || i >= 7 * 7 || j >= 7 * 7 || i == j) {
			return false;
		}
		int dx = i % 7 - j % 7;
		int dy = i / 7 - j / 7;
		if (dx < -1 || dx > 1 || dy < -1 || dy > 1) {
			return false;
		}
		int typeA = cells[i] & 15;
		int typeB = cells[j] & 15;
		if (typeA != 0 && typeB != 0 && typeA != typeB) {
			return false;
		}
		if (typeA == 0 && typeB == 0) {
			return false;
		}
		return true;
	}

	/**
	 * 900 ticks; updateTimer removes one per 33 ms, about 30 seconds.
	 */
	public int fullTime() {
		return 15 * 60;
	}

	public void newGame() {
		claimBonus();
		submitScore();
		rng.setSeed(SystemClock.uptimeMillis());
		int count = 7 * 7;
		for (int i = 0; i < count; i++) {
			cells[i] = 15;
		}
		for (int i = 0; i < 8; i++) {
			tileTypes[i] = i + 1;
		}
		for (int i = 0; i < 8; i++) {
			int tmp = tileTypes[i];
			int j = rng.nextInt(8);
			tileTypes[i] = tileTypes[j];
			tileTypes[j] = tmp;
		}
		stage = -1;
		score = 0;
		combo = 1;
		achievementFlags = 0;
		startLevel(1);
	}

	// Starts the given level, or the next one when -1 is passed
	public void startLevel(int nextLevel) {
		// Advancing awards 1000 times the finished level and keeps the board's wildcard and
		// lightning counts through reshuffleBoard.
		if (nextLevel == -1) {
			score += 1000 * level;
			level++;
		} else {
			level = nextLevel;
		}

		int maxCombo = 9;
		if (combo == maxCombo) {
			achievementFlags |= 1 << 12;
		} else {
			achievementFlags &= ~(1 << 12);
		}

		// Levels 1-4 give 5 types, 5-14 give 6, 15-24 give 7, and 25 onward give 8; this is set
		// before the board is built from these types.
		tier = Math.min(8, (level + 5) / 10 + 5);

		bonusCounter = (nextLevel == -1 ? bonusCounter : 0) + tier;
		timeLeft = fullTime();
		if (nextLevel == -1) {
			reshuffleBoard(true);
		} else {
			regenerateBoard();
		}
		totalCleared = 0;
		// Level 1 with tier 5 gives 700 + (1 - 25) * 25 = 100 cells to clear.
		scoreGoal = 700 + (level - tier * 5) * 25;
	}

	protected boolean isValidSelection(SwipeView overlay, long mask) {
		int count = 7 * 7;
		long m1 = 1;
		long total = 0;
		// Marks each selected cell that can connect to some other selected cell; the mask passes
		// only if every bit is marked, so a single cell or a bit at 49 or above fails.
		for (int i = 0; i < count; i++, m1 <<= 1) {
			if ((mask & m1) == 0)
				continue;
			long m2 = m1 << 1;
			for (int j = i + 1; j < count; j++, m2 <<= 1) {
				if ((mask & m2) != 0 && canConnect(i, j)) {
					total |= m1 | m2;
				}
			}
		}
		if (total == mask && mask != 0) {
			selection = mask;
			return true;
		}
		overlay.setIdle(true);
		overlay.clearTrace();
		return false;
	}

	protected void commitSelection(SwipeView overlay) {
		SocialService social = overlay != null ? SocialService.instance : null;
		overlay.clearTrace();
		if (selection != 0) {
			for (int i = 0; i < typeCounts.length; i++) {
				typeCounts[i] = 0;
			}

			int count = 7 * 7;
			int total = Long.bitCount(selection);
			int badges = 0;
			int centroidX = 0;
			int centroidY = 0;
			long m1 = 1;

			for (int i = 0; i < count; i++) {
				typeCounts[cells[i] & 15]++;

				if ((selection & m1) != 0) {
					int type = cells[i] & 15;
					if (type == 0) {
						type = 32;
					}
					badges |= type;

					cells[i] |= 15;
					centroidX += i % 7;
					centroidY += i / 7;
				}
				m1 <<= 1;
			}

			// True when a type-0 tile was swiped with typed tiles: types 0 and 3 give 35 and set
			// flag bit 3. 510 is bits 1 to 8, so hard1 counts once all eight are set.
			if ((badges & 47) > 32) {
				achievementFlags |= 1 << (badges & 15);
				if (social != null && (achievementFlags & 510) == 510) {
					social.increment("hard1", 1);
				}
			}

			int swipePoints;
			if (total >= 3) {
				// Level 2 with five cells gives (5 - 3) * 10 + 5 = 25, then multiplied by combo.
				swipePoints = ((total - 3) * (level * 5)) + 5;
			} else {
				swipePoints = 0;
			}

			totalCleared += mode == 3 && total <= 3 ? 0 : total;
			score += combo * swipePoints;

			float delta = 0.5f;
			// The mean column plus half a cell, as a fraction of board width; columns 2, 3 and 4
			// give (9 + 1.5) / 21 = 0.5.
			float fx = (centroidX + total * delta) / (total * 7);
			float fy = (centroidY + total * delta) / (total * 7);
			int drawIdx = 1;

			overlay.showFloatingText(fx, fy, overlay.formatPoints(swipePoints), drawIdx);
			if (combo > 1) {
				overlay.showFloatingText(fx, fy, overlay.formatCombo(combo), drawIdx + 1);
			}
			// Pitch rises 0.1 per combo step to 1.4 at combo 5, then stays at 1.5.
			overlay.playSound(total > 4 ? 10 : 9, combo < 6 ? 1 + 0.1f
					* (combo - 1) : 1.5f);
			selection = 0;

			if (mode == 7) {
				if (social != null) {
					if (total >= 4) {
						social.increment(total < 7 ? "easy1" : "easy2", 1);
						if (total <= 7) {
							social.increment("collect10000", 1);
						}
					}
					if (totalCleared >= scoreGoal && bonusCounter == 1) {
						social.increment("hidden2", 1);
					}
				}
				// Swipes under four cells lower the counter by one, and swipes over seven raise it
				// by one.
				bonusCounter += total < 4 ? -1 : total > 7 ? 1 : 0;
			}
			if (total > 7 && mode != 3) {
				overlay.showFloatingText(fx < 0.5f ? 0.6f : 0.4f,
						fy < 0.5f ? 0.6f : 0.5f,
						AppHolder.instance.getResources().getString(mode != 5 ? R.string.state_common :
							R.string.state_time), 1);
				if (social != null) {
					social.increment("collect100", 1);
				}
			}
			if (total < 4) {
				if (combo > 1) {
					combo = 1;
					achievementFlags &= ~(1 << 12);
					overlay.showComboEffect(0.5f, 0.5f, true);
				}
			} else if (total > 4) {
				if (combo < 9) {
					combo++;
					if (combo == 9 && social != null && tier >= 5) {
						social.increment(BONUS_IDS[tier - 5], 1);
					}
				}
				overlay.showComboEffect(fx, fy, false);
			}
			overlay.setIdle(false);

			int msgId = 3;
			if (stage == -1) {
				stage = 0;
			}
			overlay.beginClear();
			int firings = 0;
			for (int i = 0; i < count; i++) {
				int t = cells[i];
				if ((t & 15) == 0xf && (t & 0x180) != 0) {
					fireLightning(overlay, i);
					firings++;
				}
			}
			int firedCount = 0;
			if (firings > 0) {
				boolean more;
				// Repeats while markCleared reports a lightning tile behind the scan. Re-firing a
				// spent tile marks nothing, since empty cells are skipped, so the loop ends.
				do {
					more = false;
					for (int i = 0; i < count; i++) {
						int t = cells[i];
						if ((t & 15) == 0xf && (t & 0x180) != 0) {
							more |= fireLightning(overlay, i);
							firings++;
						}
					}
				} while (more);

				int px = 0;
				int py = 0;
				badges = 0;
				// firedCount counts fired lightning tiles; badges now counts cells they cleared.
				for (int i = 0; i < count; i++) {
					int t = cells[i];
					if ((t & 15) == 0xf) {
						if ((t & 0x180) != 0) {
							firedCount++;
						}
						if ((t & (1 << 12)) != 0) {
							badges++;
							px += i % 7;
							py += i / 7;
						}
					}
				}

				if (badges > 0) {
					int lightningPoints;
					if (badges > 1) {
						// Level 2 with 7 lightning-cleared cells gives 6 * 10 + 5 = 65, times
						// combo.
						lightningPoints = ((badges - 1) * (level * 5));
					} else {
						lightningPoints = 0;
					}
					lightningPoints += 5;

					totalCleared += badges;
					score += combo * lightningPoints;
					fx = (px + badges * delta) / (badges * 7);
					fy = (py + badges * delta) / (badges * 7);
					if (overlay != null) {
						overlay.showFloatingText(fx,
								fy, overlay.formatPoints(lightningPoints), 1);
					}
				}

				if (overlay != null) {
					overlay.playEffect(msgId);
				}
				if (social != null) {
					social.increment("collect1000", firedCount);
					if (firedCount >= 2) {
						// Two, three, and four or more fired tiles pick indexes 0, 1 and 2.
						social.increment(
								SWEEP_IDS[firedCount > 3 ? 2 : firedCount - 2], 1);
					}
				}
			} else {
				badges = 0;
			}

			int frame = overlay.animTime;
			Tile[] views = overlay.tiles;
			for (int i = 0; i < count; i++) {
				int t = cells[i];
				if ((t & 15) == 15) {
					views[i].vanish(frame);
				} else {
					// Zeroing the count of each type still present leaves non-zero counts only for
					// types this move wiped off the board; hidden3 counts when one had 8 or more
					// tiles.
					typeCounts[t & 15] = 0;
					views[i].refresh(t, frame);
				}
			}
			if (social != null) {
				for (int i = 0; i < typeCounts.length; i++) {
					if (typeCounts[i] >= 8) {
						social.increment("hidden3", 1);
						break;
					}
				}
			}
			int emptyCount = countExact(0xf);
			if (emptyCount > 0 && social != null) {
				social.increment(PLAY_IDS[0], emptyCount);
				social.increment(PLAY_IDS[1], emptyCount);
				social.increment(PLAY_IDS[2], emptyCount);
				social.increment(PLAY_IDS[3], emptyCount);
			}
			bonusCountdown = 0;
			if (total >= 7) {
				// Chooses which cell about to be refilled spawns as lightning, counted in
				// settleCell's bottom-up order; emptyCount is at least total here.
				bonusCountdown = 1 + rng.nextInt(emptyCount);
			}
			if (mode == 5) {
				// Five cells and no lightning add 5 * 6 - 6 = 24 ticks, and over seven cells add
				// 60 more, capped at fullTime().
				timeLeft += (total > 7 ? 60 : 0) + (total * 6 - 6 + badges * 3);
				if (timeLeft > fullTime()) {
					timeLeft = fullTime();
				}
				overlay.timeIndicator.update(overlay, timeLeft, drawIdx + 1);
				overlay.timeBar.setProgress(timeLeft, fullTime());
			}
			
			for (int i = 0; i < lineCounts.length; i++) {
				lineCounts[i] = 0;
			}
			for (int i = 0; i < count; i++) {
				if ((cells[i] & 15) == 15) {
					lineCounts[i % 7 + 7]++;
				}
			}

			// Runs from the last cell back, bottom row first, so each column is compacted before
			// its top cells are refilled.
			for (int i = count - 1; i >= 0; i--) {
				settleCell(overlay, i);
			}
			if (social != null) {
				int all1 = -1;
				int any1 = 0;
				int all2 = -1;
				int any2 = 0;
				// Both diagonals of the board
				for (int i = 0, j = 7 - 1; i < count; i += 8, j += 6) {
					all1 &= cells[i];
					any1 |= cells[i];
					all2 &= cells[j];
					any2 |= cells[j];
				}
				// AND equals OR in the low four bits only when every cell on the diagonal has the
				// same type.
				if ((any1 & 15) == (all1 & 15) || (any2 & 15) == (all2 & 15)) {
					social.increment("hard2", 1);
				}
			}
		} else {
			buildGroups();
			fillTileViews(overlay);
			overlay.setIdle(true);
		}
	}

	protected int countWithBits(int bitMask) {
		int total = 0;
		int count = 7 * 7;
		for (int i = 0; i < count; i++) {
			total += (cells[i] & bitMask) != 0 ? 1 : 0;
		}
		return total;
	}

	protected int countExact(int bitMask) {
		int total = 0;
		int count = 7 * 7;
		for (int i = 0; i < count; i++) {
			total += (cells[i] & bitMask) == bitMask ? 1 : 0;
		}
		return total;
	}

	protected int findRandomCell(int bitMask) {
		int count = 7 * 7;
		int n = rng.nextInt(count - countWithBits(bitMask));
		for (int i = 0; i < count; i++) {
			if ((cells[i] & bitMask) != 0) {
				continue;
			}
			if (n == 0) {
				return i;
			}
			n--;
		}
		return -1;
	}

	protected int randomTileType() {
		int typeIndex = 0;
		if (level >= 5) {
			// From level 5, r = 0 gives type 0 with a chance of 1 / (1 + 15 * tier), which is 1/91
			// at tier 6; the other values split evenly into bands of 15.
			int r = rng.nextInt(1 + tier * 15);
			if (r == 0) {
				return 0;
			}
			r--;
			typeIndex = r / 15;
		} else {
			typeIndex = rng.nextInt(tier);
		}
		return tileTypes[typeIndex];
	}

	protected void settleCell(SwipeView overlay, int idx) {
		int x = idx % 7;
		int y = idx / 7;
		int value = cells[idx];
		// True when this cell was cleared by lightning or is a spent lightning tile; the walk up
		// adds marks from empty cells above.
		boolean extinguish = (value & (1 << 12)) != 0
				|| ((value & 15) == 15 && ((value & 0x180) != 0));
		if ((value & 15) == 15) {
			int idx2 = idx - 7;
			while (idx2 >= 0 && ((cells[idx2] & 15) == 15)) {
				extinguish |= (cells[idx2] & ((1 << 12) | 0x180)) != 0;
				idx2 -= 7;
			}
			if (idx2 >= 0) {
				value = cells[idx2];
				cells[idx] = value;
				// The vacated cell becomes empty and inherits the mark, passing it on when that
				// cell is settled in turn.
				cells[idx2] = (extinguish ? 1 << 12 : 0) + 15;
				if (overlay != null) {
					int d = (idx - idx2) / 7;
					overlay.tiles[idx].fall(overlay.animTime, value, d,
							overlay.tiles[idx2], extinguish);
				}
			} else {
				value = randomTileType();
				if (value == 0 && SocialService.instance != null) {
					SocialService.instance.increment("easy3", 1);
				}
				// Decremented once per spawned tile; the tile that brings it to 0 gets a random
				// row (0x100) or column (0x80) lightning bit.
				if (bonusCountdown > 0 && --bonusCountdown == 0) {
					cells[idx] = value | (rng.nextInt(2) == 0 ? 1 << 8 : 1 << 7);
				} else {
					cells[idx] = value;
				}
				if (overlay != null) {
					// Cells spawn bottom-up per column, so y drops as the count rises and all
					// share one fall distance: three empty top cells each fall 3.
					int d = y + (++lineCounts[x]);
					overlay.tiles[idx].fall(overlay.animTime, cells[idx],
							d, null, extinguish);
				}
			}
		}
	}

	/**
	 * Empties a non-empty cell and adds the flag; returns true when that cell holds lightning
	 * before sourceIdx, where the firing scan has already passed.
	 */
	protected boolean markCleared(int idx, int sourceIdx, int flag) {
		int value = cells[idx];
		boolean needMore = false;
		if ((value & 15) != 0xf) {
			cells[idx] |= flag + 15;
			if ((value & (1 << 7 | 1 << 8)) != 0 && idx < sourceIdx) {
				needMore = true;
			}
		}
		return needMore;
	}

	protected boolean fireLightning(SwipeView overlay, int idx) {
		boolean more = false;
		if ((cells[idx] & 1 << 8) != 0) {
			int y = idx / 7;
			overlay.setLightning(7 + y);
			y *= 7;
			for (int i = 0; i < 7; i++, y++) {
				more |= markCleared(y, idx, 1 << 12);
			}
		} else {
			int x = idx % 7;
			overlay.setLightning(x);
			for (int i = 0; i < 7; i++, x += 7) {
				more |= markCleared(x, idx, 1 << 12);
			}
		}
		return more;
	}

	protected void fillTileViews(SwipeView overlay) {
		if (overlay != null) {
			Tile[] views = overlay.tiles;
			int count = 7 * 7;
			for (int i = 0; i < count; i++) {
				views[i].setValue(cells[i]);
			}
		}
	}

	/**
	 * Fills every cell from the first tier types and repeats until buildGroups finds at least one
	 * connectable pair.
	 */
	public void regenerateBoard() {
		int count = 7 * 7;
		do {
			for (int i = 0; i < count; i++) {
				cells[i] = 1 + rng.nextInt(tier);
			}
			for (int i = 0; i < count; i++) {
				cells[i] = tileTypes[cells[i] - 1];
			}
			buildGroups();
		} while (groupMasks.position() == 0);
	}

	public void reshuffleBoard(boolean keepBlanks) {
		if (keepBlanks) {
			int count = 7 * 7;
			int nBlanks = 0, nPrizes = 0;
			for (int i = 0; i < count; i++) {
				int t = cells[i];
				// Counts plain type-0 cells and lightning cells so the same numbers go back on the
				// new board.
				nBlanks += t == 0 ? 1 : 0;
				nPrizes += (t & (1 << 7 | 1 << 8)) != 0 ? 1 : 0;
			}

			regenerateBoard();

			for (int i = 0; i < nPrizes; i++) {
				int idx = findRandomCell(1 << 7 | 1 << 8);
				int t = cells[idx];
				cells[idx] = t | (rng.nextInt(2) == 0 ? 1 << 8 : 1 << 7);
			}

			// Blanks go only on cells that are neither type 0 nor lightning; free tracks how many
			// such cells remain.
			int free = count - nPrizes;
			for (int i = 0; i < nBlanks; i++) {
				int n = rng.nextInt(free);
				for (int j = 0; j < count; j++) {
					int t = cells[j];
					if (t == 0 || (t & (1 << 7 | 1 << 8)) != 0) {
						continue;
					}
					if (n == 0) {
						cells[j] = 0;
						break;
					}
					n--;
				}
				free--;
			}
		} else {
			regenerateBoard();
		}
	}

	protected void updateTimer(SwipeView overlay) {
		long now = SystemClock.uptimeMillis();
		// Within 100 ms of the last tick, whole 33 ms frames are subtracted and the remainder
		// kept: 70 ms takes 2 ticks and advances lastTickTime by 66. A longer gap, or a clock
		// behind lastTickTime, restarts timing and takes one tick.
		if (lastTickTime + 100 >= now && now >= lastTickTime) {
			int dt = (int) (now - lastTickTime);
			int frames = dt / 33;
			timeLeft -= frames;
			lastTickTime += frames * 33;
		} else {
			lastTickTime = now;
			timeLeft--;
		}
		if (stage == -1) {
			timeLeft = fullTime();
		}
		if (timeLeft < 0) {
			timeLeft = 0;
		}
	}	
	
	private static final String[] PLAY_IDS = {
		"play10k",
		"play100k",
		"play1000k",
		"play10000k",
	};
	private static final String[] BONUS_IDS = {
		"bonus1",
		"bonus5",
		"bonus15",
		"bonus25",
	};
	private static final String[] SWEEP_IDS = {
		"sweep1",
		"sweep2",
		"sweep3",
	};	
}
