/*
 * Tests BoardGame's rules with Robolectric on a fresh mode-7 game and a SwipeView that the game
 * reports to. The view is never attached to a window, so no frame loop runs. Each test lays out
 * the board with SwipeActivityTest.layout and calls the game directly; move asserts that a mask is
 * a valid selection and then commits it, as a lifted finger does. Values follow the view: the low
 * four bits are the type, 0 the wildcard, and bits 7 and 8 mark lightning tiles.
 */
package eu.fentedex.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import eu.bl.common.social.SocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's rules that play rests on, on a board laid out as SwipeActivityTest.layout lays it.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	BoardGame game;
	SwipeView board;

	@Before
	public void deal() {
		game = new BoardGame(1, 1);
		game.mode = 7;
		game.newGame();
		board = new SwipeView(RuntimeEnvironment.getApplication(), game);
	}

	/** Takes the cells as a move. */
	void move(int... cells) {
		long mask = 0;
		for (int cell : cells) {
			mask |= 1L << cell;
		}
		assertTrue(game.isValidSelection(board, mask));
		game.commitSelection(board);
	}

	@Test
	public void wildcardJoinsAnyTypeButNotAnotherAndRowsDoNotWrap() {
		// Cell 10 (row 1, column 3) and cell 16 (row 2, column 2) are diagonal neighbours, a
		// wildcard and a 4. Cells 6 and 7 share type 5, but 6 ends row 0 and 7 starts row 1.
		SwipeActivityTest.layout(game, 0, 0, 1, 3, 6, 5, 7, 5, 9, 0, 10, 0, 16, 4);
		assertTrue(game.canConnect(0, 1));
		assertFalse(game.canConnect(9, 10));
		assertTrue(game.canConnect(10, 16));
		assertFalse(game.canConnect(6, 7));
		assertFalse(game.canConnect(1, 3));
	}

	@Test
	public void groupsThatMeetLaterAreMerged() {
		SwipeActivityTest.layout(game, 0, 5, 1, 5, 5, 5, 6, 5, 8, 5, 9, 5, 10, 5, 11, 5);
		game.buildGroups();
		assertEquals(1, game.groupMasks.position());
		// 0b111101100011 sets bits 0, 1, 5, 6, 8, 9, 10 and 11: all eight type-5 cells in one
		// group, joined through row 1.
		assertEquals(0b111101100011L, game.groupMasks.get(0));
	}

	@Test
	public void selectionMustConnectEveryCell() {
		SwipeActivityTest.layout(game, 0, 5, 8, 5, 3, 5);
		// 0 and 8 are diagonal neighbours. 3 is two columns from 8, so a mask with it is rejected
		// although its type matches. An empty mask is rejected too.
		assertTrue(game.isValidSelection(board, 1L | 1L << 8));
		assertFalse(game.isValidSelection(board, 1L | 1L << 8 | 1L << 3));
		assertFalse(game.isValidSelection(board, 0));
	}

	@Test
	public void moveScoresByLevelAndCombo() {
		game.level = 2;
		game.combo = 3;
		SwipeActivityTest.layout(game, 0, 5, 1, 5, 2, 5, 3, 5, 4, 5);
		// Five cells raise the combo from 3 to 4, four keep it at 4, and three in mode 3 drop it
		// back to 1.
		move(0, 1, 2, 3, 4);
		assertEquals(3 * 25, game.score);
		assertEquals(4, game.combo);
		SwipeActivityTest.layout(game, 0, 5, 1, 5, 2, 5, 3, 5);
		move(0, 1, 2, 3);
		assertEquals(4, game.combo);
		game.mode = 3;
		SwipeActivityTest.layout(game, 0, 5, 1, 5, 2, 5);
		move(0, 1, 2);
		assertEquals(1, game.combo);
		assertEquals(9, game.totalCleared);
	}

	@Test
	public void lightningBehindTheScanFiresToo() {
		SwipeActivityTest.layout(game, 38, 4 | 1 << 7, 40, 5, 41, 5 | 1 << 8);
		move(40, 41);
		assertEquals(1 << 3 | 1 << 12, board.lightningLines);
		assertEquals(2 + 11, game.totalCleared);
	}

	@Test
	public void levelsSetTierGoalAndBonusCount() {
		assertEquals(5, game.tier);
		assertEquals(100, game.scoreGoal);
		assertEquals(5, game.bonusCounter);
		game.level = 4;
		game.bonusCounter = 2;
		game.startLevel(-1);
		// The tests pair finishing level 1 with 1000 points and finishing level 4 with 4000.
		assertEquals(4000, game.score);
		assertEquals(6, game.tier);
		assertEquals(75, game.scoreGoal);
		assertEquals(8, game.bonusCounter);
		game.startLevel(40);
		assertEquals(8, game.tier);
		assertEquals(8, game.bonusCounter);
	}

	@Test
	public void reshuffleKeepsWildcardsAndLightningTiles() {
		// Two wildcards and three lightning tiles of mixed types go in. After the reshuffle, both
		// counts are unchanged and at least one group exists.
		SwipeActivityTest.layout(game, 3, 0, 17, 0, 5, 2 | 1 << 7, 30, 1 | 1 << 8, 44, 3 | 1 << 8);
		game.reshuffleBoard(true);
		int wildcards = 0;
		for (int cell : game.cells) {
			wildcards += cell == 0 ? 1 : 0;
		}
		assertEquals(2, wildcards);
		assertEquals(3, game.countWithBits(0x180));
		game.buildGroups();
		assertTrue(game.groupMasks.position() > 0);
	}

	@Test
	public void timerTakesWholeTicksAndResyncsAfterAGap() {
		long now = SystemClock.uptimeMillis();
		game.updateTimer(board);
		assertEquals(game.fullTime(), game.timeLeft);
		game.stage = 0;
		// A 70 ms gap is two 33 ms ticks. lastTickTime moves on by 66, which keeps the 4 ms left
		// over for the next call.
		game.lastTickTime = now - 70;
		game.updateTimer(board);
		assertEquals(game.fullTime() - 2, game.timeLeft);
		assertEquals(now - 4, game.lastTickTime);
		// A 500 ms gap takes one tick, not 15, and lastTickTime jumps to now.
		game.lastTickTime = now - 500;
		game.updateTimer(board);
		assertEquals(game.fullTime() - 3, game.timeLeft);
		assertEquals(now, game.lastTickTime);
		game.timeLeft = 0;
		game.updateTimer(board);
		assertEquals(0, game.timeLeft);
	}

	@Test
	public void bonusPaysOnceWhenTheCountIsZero() {
		// A pending bonus of 2 pays 2000 points only when bonusCounter is 0, and only once.
		SocialService.instance.pendingBonus = 2;
		assertEquals(-1, game.claimBonus());
		game.bonusCounter = 0;
		assertEquals(2, game.claimBonus());
		assertEquals(2000, game.score);
		assertEquals(-1, game.claimBonus());
		assertEquals(2000, game.score);
	}
}
