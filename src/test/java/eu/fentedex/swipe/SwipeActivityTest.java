/*
 * Drives the real activity end to end through Robolectric with native graphics. startBoard
 * launches it, lets the title run, taps it and keeps handles on the board, game and renderer. A
 * test then sets the cells with layout, moves a finger with swipe, lets the looper run with
 * Start.wait and checks the game's fields, the view's effects, the games service's records and
 * pixels of the drawn window. The renderer is reached through AppHolder, so a change to it, such
 * as useHardwareLayer, carries into the activity under test.
 */
package eu.fentedex.swipe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.Menu;
import android.view.SubMenu;

import eu.bl.common.base.AppHolder;
import eu.bl.common.data.state.DisplayState;
import eu.bl.common.social.SocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.ref.WeakReference;

/**
 * The game as a player uses it, one test a use, started as Start starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwipeActivityTest {
	/** The colours of the tile glyphs' art, by type */
	static final int[] GLYPH_COLORS = {0xFFFFFFFF, 0xFFE53935, 0xFFFF9800, 0xFFFFEB3B, 0xFF43A047,
			0xFF00BCD4, 0xFF1E3FD8, 0xFFD81B9A, 0xFF6D4C41};

	ActivityController<SwipeActivity> controller;
	SwipeActivity activity;
	SwipeView board;
	BoardGame game;
	SwipeRenderer renderer;

	/** Starts the app, lets its title draw and taps it. */
	void startBoard() {
		// setup takes the activity through create, start and resume and makes it visible.
		controller = Robolectric.buildActivity(SwipeActivity.class).setup();
		activity = controller.get();
		Start.wait(500);
		Start.screen(activity);
		Start.tap(Start.content(activity), 100, 100);
		board = activity.board;
		game = activity.game;
		renderer = (SwipeRenderer) AppHolder.instance.renderer;
	}

	/**
	 * Types 1 to 4 in 2x2 blocks, so that no neighbours match, then the given cells set to the
	 * given values.
	 */
	static void layout(BoardGame game, int... cellsAndValues) {
		for (int i = 0; i < 49; i++) {
			// 1 + column parity + 2 * row parity: cell 0 is 1, cell 1 is 2, cell 7 is 3 and cell 8
			// is 4. Horizontal, vertical and diagonal neighbours always differ.
			game.cells[i] = 1 + i % 2 + i / 7 % 2 * 2;
		}
		for (int i = 0; i < cellsAndValues.length; i += 2) {
			game.cells[cellsAndValues[i]] = cellsAndValues[i + 1];
		}
	}

	/** Deals the layout onto the board, as the game fills it after a deal. */
	void layout(int... cellsAndValues) {
		layout(game, cellsAndValues);
		// With nothing selected, the commit copies the cells onto the tiles and sets the board
		// idle, so a swipe can start at once.
		game.commitSelection(board);
	}

	/** A finger over the centres of the cells. */
	void swipe(int... cells) {
		float[] xy = new float[cells.length * 2];
		for (int i = 0; i < cells.length; i++) {
			// The cell's centre in view coordinates, which onTouchEvent maps back to the same cell
			// with floor.
			xy[i * 2] = board.gridX + (cells[i] % 7 + 0.5f) * renderer.cellWidth;
			xy[i * 2 + 1] = board.gridY + (cells[i] / 7 + 0.5f) * renderer.cellHeight;
		}
		Start.touch(board, xy);
	}

	@Test
	public void titleShowsItsBitmapAndNotifiesOnceThenStops() {
		// Text on a path is not drawn in a hardware layer: the title goes straight there
		((SwipeRenderer) AppHolder.instance.renderer).useHardwareLayer = true;
		SwipeActivity activity = Robolectric.buildActivity(SwipeActivity.class).setup().get();
		AnimatedTitle title = activity.title;
		final int[] calls = {0};
		// From here on the title reports to this counter and no longer to the activity.
		title.listener = new WeakReference<AnimationListener>(new AnimationListener() {
			public void onAnimationFinished() {
				calls[0]++;
			}
		});
		Bitmap screen = Start.screen(activity);
		Start.wait(1000);
		Start.screen(activity);
		Start.wait(1100);
		Start.screen(activity);
		Start.wait(100);
		// After about 2.2 s of looper time, with the screen drawn between waits, the title must
		// have called its listener exactly once and must have no callback left posted.
		assertEquals(1, calls[0]);
		assertEquals("Sweep", title.subtitle);
		assertTrue(title.textPath.isEmpty());
		// A pixel near the bottom left corner of the first screen, drawn before any waiting.
		assertEquals(0xFF1B2A49, screen.getPixel(10, screen.getHeight() - 10));
		assertFalse(title.handler.hasCallbacks(title));
	}

	@Test
	public void tapOnTitleShowsTilesAndControls() {
		startBoard();
		Bitmap screen = Start.screen(activity);
		int[] at = new int[2];
		board.getLocationInWindow(at);
		assertNotNull(renderer.glyphCache);
		for (int i = 0; i < 49; i++) {
			// Each cell's centre pixel must be the art colour of its glyph type, drawn through the
			// glyph cache.
			int type = board.tiles[i].value & 15;
			int x = at[0] + board.gridX + i % 7 * renderer.cellWidth + renderer.halfWidth;
			int y = at[1] + board.gridY + i / 7 * renderer.cellHeight + renderer.halfHeight;
			assertEquals(GLYPH_COLORS[type], screen.getPixel(x, y));
		}
		// The frame round the grid, and mode 7's key
		assertEquals(0xFF5D3A1F, screen.getPixel(at[0] + board.gridX - 1, at[1] + board.gridY - 1));
		assertEquals(0xFFFFF59D, screen.getPixel(at[0] + renderer.checkX + 3,
				at[1] + board.gridY - renderer.iconHeight / 2));
	}

	@Test
	public void menuPicksModeAndDealsNewGame() {
		startBoard();
		// Score and stage are changed first, so the checks below show that the pick dealt a fresh
		// game.
		game.score = 50;
		game.stage = 0;
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals(renderer.title, menu.getItem(0).getTitle().toString());
		SubMenu modes = menu.getItem(0).getSubMenu();
		assertEquals(renderer.labels[1], modes.getItem(1).getTitle().toString());
		// The second item: id 2, MODES[1] = 5, leaderboard 1.
		modes.performIdentifierAction(modes.getItem(1).getItemId(), 0);
		assertEquals(5, game.mode);
		assertEquals(1, game.leaderboardId);
		assertEquals(5, DisplayState.mode);
		assertEquals(0, game.score);
		assertEquals(5, game.tier);
		game.buildGroups();
		assertTrue(game.groupMasks.position() > 0);
		Start.wait(1000);
		assertEquals(game.fullTime(), game.timeLeft);
		// Mode 5's mirror icon
		Bitmap screen = Start.screen(activity);
		int[] at = new int[2];
		board.getLocationInWindow(at);
		assertEquals(0xFFAB47BC, screen.getPixel(at[0] + board.gridX + renderer.gridWidth + renderer.lockIconWidth
				- renderer.unlockWidth / 2, at[1] + board.gridY - renderer.iconHeight / 2));
	}

	@Test
	public void swipeClearsGroupAndTilesFallIn() {
		startBoard();
		layout(0, 5, 1, 5, 2, 5);
		int[] before = game.cells.clone();
		// 0 and 2 are not neighbours, so the swipe is rejected: the cells stay as they were and
		// the trace is empty again.
		swipe(0, 2);
		assertArrayEquals(before, game.cells);
		assertEquals(0, board.trace);
		swipe(0, 1, 2);
		assertEquals(5, game.score);
		assertEquals("+5", board.texts.get(0).text);
		assertTrue(shadowOf(board.soundPool).wasResourcePlayed(R.raw.swipe));
		// Right after the move, the top left tile is still above its place.
		assertTrue(board.tiles[0].offset(board.animTime) > 0);
		Start.wait(1000);
		assertTrue(board.idle);
		for (int i = 0; i < 49; i++) {
			// Nothing lies above row 0 to fall, so only the cleared top row is refilled and every
			// other cell is unchanged.
			assertTrue(i < 7 ? (game.cells[i] & 15) != 15 : game.cells[i] == before[i]);
		}
	}

	@Test
	public void longSwipeRaisesComboAndLightningClearsItsLine() {
		startBoard();
		layout(0, 5, 1, 5, 2, 5, 3, 5 | 1 << 7, 4, 5, 5, 5, 6, 5);
		swipe(0, 1, 2, 3, 4, 5, 6);
		assertEquals(2, game.combo);
		assertEquals(1 << 3, board.lightningLines);
		// 7 cells at combo 1, then the column's 6 at combo 2
		assertEquals(25 + 2 * 30, game.score);
		assertTrue(shadowOf(board.soundPool).wasResourcePlayed(R.raw.lightning));
		Start.wait(1000);
		assertEquals(1, game.countWithBits(0x180));
		layout(0, 6, 1, 6, 2, 6);
		swipe(0, 1, 2);
		// A three-cell move after the long one drops the combo to 1 and marks the ring as broken.
		assertEquals(1, game.combo);
		assertTrue(board.comboBroken);
	}

	@Test
	public void timeRunsDownAndTheGameEndsAtZero() {
		startBoard();
		// Menu item id 2 picks MODES[1], mode 5.
		shadowOf(activity).clickMenuItem(2);
		layout(0, 5, 1, 5, 2, 5, 14, 6, 15, 6, 16, 6);
		swipe(0, 1, 2);
		Start.wait(1000);
		int left = game.timeLeft;
		// More than 20 ticks, over 660 ms, have gone in the second.
		assertTrue(left < game.fullTime() - 20);
		assertTrue(board.timeBar.progress < 1);
		swipe(14, 15, 16);
		assertTrue(game.timeLeft > left);
		// 31 s with no move runs the clock out; the frame loop sets over and shows rightPanel with
		// the final score.
		Start.wait(31000);
		assertTrue(board.over);
		assertSame(renderer.rightPanel, board.panel);
		int score = game.score;
		assertEquals(String.valueOf(score), renderer.rightPanel.items.get(2).text);
		// A tap on an ended game deals a new one, and the old score is then the best score under
		// leaderboard 1, mode 5's.
		Start.tap(board, 10, 10);
		assertEquals(score, (int) SocialService.instance.bestScores.get(1));
		assertFalse(board.over);
		assertEquals(0, game.score);
	}

	@Test
	public void reachingTheGoalStartsTheNextLevel() {
		startBoard();
		layout(0, 5, 1, 5, 2, 5);
		// Three short of the goal, so the three-cell move reaches it.
		game.totalCleared = game.scoreGoal - 3;
		swipe(0, 1, 2);
		Start.wait(1000);
		assertEquals(2, game.level);
		// Finishing level 1 adds 1000 to the move's 5.
		assertEquals(5 + 1000, game.score);
		assertSame(renderer.leftPanel, board.panel);
		assertEquals("2", renderer.leftPanel.items.get(2).text);
		// A board with no group left is reshuffled once it is at rest.
		layout();
		board.setIdle(false);
		Start.wait(100);
		game.buildGroups();
		assertTrue(game.groupMasks.position() > 0);
	}

	@Test
	public void pausedGameResumesOnTheNextStart() {
		startBoard();
		shadowOf(activity).clickMenuItem(2);
		layout(0, 5, 1, 5, 2, 5);
		swipe(0, 1, 2);
		Start.wait(1000);
		// Pausing writes the save; the board and game fields then point at the old objects until
		// startBoard loads a new activity.
		controller.pause().stop().destroy();
		// Cleared, so the check below shows that the load sets it.
		DisplayState.mode = 0;
		BoardGame saved = game;
		startBoard();
		assertArrayEquals(saved.cells, game.cells);
		assertEquals(saved.score, game.score);
		assertEquals(5, game.mode);
		assertEquals(5, DisplayState.mode);
		// The random generator's state comes back too: the saved and loaded games draw the same
		// next number.
		assertEquals(saved.rng.nextInt(1000), game.rng.nextInt(1000));
		// A save of another version is ignored.
		game.dataVersion = 99;
		controller.pause().stop().destroy();
		startBoard();
		assertEquals(7, game.mode);
		assertEquals(0, game.score);
	}

	@Test
	public void achievementsReachTheGamesService() {
		startBoard();
		layout(0, 5, 1, 5, 2, 5, 3, 5);
		swipe(0, 1, 2, 3);
		// One four-cell move records progress on three of the service's keys.
		assertEquals(1, (int) SocialService.instance.progress.get("easy1"));
		assertEquals(1, (int) SocialService.instance.progress.get("collect10000"));
		assertEquals(4, (int) SocialService.instance.progress.get("play10k"));
	}
}
