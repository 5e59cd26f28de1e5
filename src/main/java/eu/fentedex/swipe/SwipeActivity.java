/*
 * Runs the game's two screens in turn: a plain View whose background is the animated title, then
 * the SwipeView board once the title is tapped. The title calls back onAnimationFinished, which
 * builds the BoardGame from the save file or as a fresh mode-7 game. onPause writes the game back
 * to the same file. The options menu shares the MODES table: item id i + 1 picks MODES[i] and
 * leaderboard i, then deals a new game on the board, creating the board first if the title is
 * still showing.
 */
package eu.fentedex.swipe;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import eu.bl.common.base.AppHolder;
import eu.bl.common.data.state.DisplayState;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Shows the animated title, then, on a tap, the board. The game is saved when the activity pauses
 * and loaded on the next start.
 */
public class SwipeActivity extends Activity implements AnimationListener, View.OnClickListener {
	/**
	 * A private file that onPause writes and load reads back on the next start.
	 */
	static final String SAVE_FILE = "game.sav";
	/** The modes of the menu's items, in order; an item's index is also its leaderboard */
	static final int[] MODES = {3, 5, 7};

	AnimatedTitle title;
	BoardGame game;
	SwipeView board;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = new AnimatedTitle();
		// Held weakly, so the title keeps no strong reference to the activity.
		title.listener = new WeakReference<AnimationListener>(this);
		View view = new View(this);
		view.setBackground(title);
		view.setOnClickListener(this);
		setContentView(view);
		title.startAnimation();
	}

	/**
	 * The title's first frame: prepares the tile cache and the game, the saved one if it loads,
	 * else a new game in mode 7.
	 */
	public void onAnimationFinished() {
		// Only the first call sets up; a later call keeps the game that is already running.
		if (game == null) {
			((SwipeRenderer) AppHolder.instance.renderer).prepareShaderCache();
			game = new BoardGame(1, 1);
			// A missing, unreadable or rejected save leaves the default: mode 7 from MODES[2] with
			// leaderboard 2, the same pick as the menu's third item.
			if (!load()) {
				game.mode = MODES[2];
				game.leaderboardId = 2;
				game.newGame();
			}
			// Set after a load as well, so a resumed mode-5 game shows as mode 5.
			DisplayState.mode = game.mode;
		}
	}

	/**
	 * Reads the whole file into memory and lets the game parse it. A missing or unreadable file
	 * gives false, as does a false from game.load; the tests expect that for a save with another
	 * dataVersion.
	 */
	boolean load() {
		try {
			DataInputStream in = new DataInputStream(openFileInput(SAVE_FILE));
			byte[] data = new byte[in.available()];
			in.readFully(data);
			in.close();
			return game.load(ByteBuffer.wrap(data));
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (game != null) {
			// The save must fit in 1024 bytes, or the buffer overflows; only the bytes up to its
			// position after game.save are written.
			ByteBuffer data = ByteBuffer.allocate(1024);
			game.save(data);
			try {
				OutputStream out = openFileOutput(SAVE_FILE, MODE_PRIVATE);
				out.write(data.array(), 0, data.position());
				out.close();
			} catch (IOException e) {
				// A failed write is only logged, and the game goes on.
				Log.w("SwipeActivity", "game not saved", e);
			}
		}
	}

	/**
	 * A tap on the title shows the board.
	 */
	public void onClick(View view) {
		showBoard();
	}

	/**
	 * The board is created once: the title stops animating and its view is replaced. Later calls
	 * do nothing.
	 */
	void showBoard() {
		if (board == null) {
			title.stopAnimation();
			board = new SwipeView(this, game);
			setContentView(board);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SwipeRenderer renderer = (SwipeRenderer) AppHolder.instance.renderer;
		SubMenu modes = menu.addSubMenu(renderer.title);
		for (int i = 0; i < MODES.length; i++) {
			// Ids are one above the MODES index, and onOptionsItemSelected subtracts the one back;
			// mode 5's item has id 2 and order 1.
			modes.add(Menu.NONE, i + 1, i, renderer.labels[i]);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * A mode's item starts a new game of that mode on the board.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int index = item.getItemId() - 1;
		// Ids outside 1 to MODES.length, and any pick before the game exists, go to the default
		// handling.
		if (index < 0 || index >= MODES.length || game == null) {
			return super.onOptionsItemSelected(item);
		}
		game.mode = MODES[index];
		game.leaderboardId = index;
		// The board must exist before newGame, since a pick made while the title shows has no
		// board yet.
		showBoard();
		board.newGame();
		return true;
	}
}
