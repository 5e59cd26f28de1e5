/*
 * Draws and drives the board for one BoardGame. The game calls back into it to clear the trace,
 * show texts, play sounds, set combo and lightning effects and update tiles, and the view feeds
 * the game touches and frame ticks. A finger builds a 49-bit cell mask in trace; when the finger
 * lifts, the mask goes to isValidSelection and, if accepted, to commitSelection. run posts itself
 * every FRAME_MS while attached, advancing animTime, the clock for all tile motion and effects.
 * While a panel shows, the timer is not updated, and the over flag blocks moves until a tap deals
 * a new game.
 */
package eu.fentedex.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import eu.bl.common.base.AppHolder;
import eu.bl.common.data.state.DisplayState;
import eu.bl.common.graphics.Panel;
import eu.bl.common.graphics.ScreenScale;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The board: the controls layer, the 7x7 tiles, the trace and the effects of a move, and the time
 * bar. A finger traces cells; on release the game takes the trace as a move. A frame loop runs the
 * animations and the timer, ends the game at time 0 and, once a move has settled, starts the next
 * level or reshuffles a board with no group left.
 */
public class SwipeView extends View implements Runnable {
	/**
	 * The length of one timer tick as well: the tests see updateTimer take a 70 ms gap as two
	 * ticks.
	 */
	static final int FRAME_MS = 33;
	/** Frames that a floating text, the combo effect and the lightning lines last */
	static final int EFFECT_FRAMES = 30;
	/** Frames that the level panel shows unless tapped away */
	static final int PANEL_FRAMES = 60;
	/** Text colours by draw index */
	static final int[] TEXT_COLORS = {0xFFFFFFFF, 0xFFFFF59D, 0xFFFFB74D};

	public int animTime;
	/**
	 * Cell i sits at column i % 7 and row i / 7. The same index is the cell's bit in trace.
	 */
	public Tile[] tiles = new Tile[7 * 7];
	TimeIndicator timeIndicator = new TimeIndicator();
	TimeBar timeBar = new TimeBar();

	BoardGame game;
	SwipeRenderer renderer;
	int gridX, gridY;
	/**
	 * Set by the game through setIdle. A touch starts a trace only when idle, and run checks for a
	 * level end or a dead board only when not idle.
	 */
	boolean idle;
	boolean tracing;
	boolean over;
	/**
	 * Bit row * 7 + col for each traced cell, so one long holds all 49 cells.
	 */
	long trace;
	Path tracePath = new Path();
	Panel panel;
	int panelTime;
	ArrayList<FloatingText> texts = new ArrayList<FloatingText>();
	float comboX, comboY;
	boolean comboBroken;
	/**
	 * Starting EFFECT_FRAMES before frame 0 makes the age already EFFECT_FRAMES at animTime 0, so
	 * nothing is drawn before the first trigger.
	 */
	int comboTime = -EFFECT_FRAMES;
	int lightningLines;
	int lightningTime = -EFFECT_FRAMES;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	SoundPool soundPool;
	SparseIntArray sounds = new SparseIntArray();
	SparseIntArray effects = new SparseIntArray();

	public SwipeView(Context context, BoardGame game) {
		super(context);
		this.game = game;
		renderer = (SwipeRenderer) AppHolder.instance.renderer;
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = new Tile();
		}
		if (renderer.useHardwareLayer) {
			setLayerType(LAYER_TYPE_HARDWARE, null);
		}
		// At most four sounds play at once.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		// Keyed by the ids that the game passes to playSound and playEffect.
		sounds.put(9, soundPool.load(context, R.raw.swipe, 1));
		sounds.put(10, soundPool.load(context, R.raw.swipe_long, 1));
		effects.put(3, soundPool.load(context, R.raw.lightning, 1));
		// With nothing selected, this puts the game's cells onto the tiles, so the dealt layout
		// shows at once.
		game.commitSelection(this);
	}

	/**
	 * Deals a new game, which claims the bonus and submits the last game's score.
	 */
	void newGame() {
		// over and panel are cleared first, so the next frame runs the timer again.
		over = false;
		panel = null;
		game.newGame();
		DisplayState.mode = game.mode;
		game.commitSelection(this);
	}

	public void setIdle(boolean idle) {
		this.idle = idle;
	}

	public void clearTrace() {
		trace = 0;
		tracePath.reset();
		invalidate();
	}

	/**
	 * x and y are fractions of the board's width from its top left corner.
	 */
	public void showFloatingText(float x, float y, String text, int drawIdx) {
		// Stamped with animTime; onDraw drops it after EFFECT_FRAMES frames.
		texts.add(new FloatingText(x, y, text, drawIdx, animTime));
	}

	public String formatPoints(int points) {
		return "+" + points;
	}

	public String formatCombo(int combo) {
		return "x" + combo;
	}

	public void playSound(int id, float rate) {
		soundPool.play(sounds.get(id), 1, 1, 0, 0, rate);
	}

	public void playEffect(int id) {
		soundPool.play(effects.get(id), 1, 1, 0, 0, 1);
	}

	/**
	 * A ring spreading from x, y: gold for a combo raised, grey for a combo broken.
	 */
	public void showComboEffect(float x, float y, boolean broken) {
		comboX = x;
		comboY = y;
		comboBroken = broken;
		comboTime = animTime;
	}

	public void beginClear() {
		lightningLines = 0;
	}

	/**
	 * Lines 0 to 6 are columns, 7 to 13 rows.
	 */
	public void setLightning(int line) {
		// Several lines may light in one clear: beginClear resets the mask, and each call restarts
		// the shared fade. Column 3 and row 5 give 1 << 3 | 1 << 12.
		lightningLines |= 1 << line;
		lightningTime = animTime;
	}

	void showPanel(Panel panel, int number) {
		// Item 2 is the panel's number: the level on leftPanel, the final score on rightPanel.
		panel.items.get(2).text = String.valueOf(number);
		this.panel = panel;
		panelTime = animTime;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts the frame loop. onDetachedFromWindow removes it, so a detached board neither
		// ticks the timer nor keeps posting.
		post(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}

	/**
	 * One frame.
	 */
	public void run() {
		animTime++;
		// The game-over panel stays until a tap, while the level panel goes after PANEL_FRAMES
		// frames.
		if (panel == null) {
			game.updateTimer(this);
			// Once over is set, the panel is never cleared here, so this runs once per game.
			if (game.timeLeft == 0) {
				over = true;
				showPanel(renderer.rightPanel, game.score);
			}
		} else if (!over && animTime - panelTime > PANEL_FRAMES) {
			panel = null;
		}
		timeBar.setProgress(game.timeLeft, game.fullTime());
		// Runs only after a move, once every tile has stopped falling and shrinking; the commit
		// below sets the board idle, so it runs once per settled move.
		if (!idle && !over && settled()) {
			// The goal counts cleared tiles, not points: three short, a three-cell move reaches
			// it.
			if (game.totalCleared >= game.scoreGoal) {
				game.startLevel(-1);
				showPanel(renderer.leftPanel, game.level);
			} else {
				game.buildGroups();
				// An empty group list means no move is left, so the board is reshuffled before the
				// tiles are refilled.
				if (game.groupMasks.position() == 0) {
					game.reshuffleBoard(true);
				}
			}
			// Nothing is selected, so this fills the tiles and sets the board idle.
			game.commitSelection(this);
		}
		invalidate();
		// The delay counts from the end of this frame's work, so animTime counts frames, while
		// updateTimer follows the clock on its own.
		postDelayed(this, FRAME_MS);
	}

	boolean settled() {
		for (Tile tile : tiles) {
			if (tile.moving(animTime)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A tap ends a panel, or, on a game that is over, starts a new game. On a board at rest the
	 * finger traces cells, and the trace is the move when the finger lifts.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// A down on an ended game only deals a new one. Otherwise it dismisses any panel and
		// starts a trace only if the board is idle, and the rest of the gesture follows that
		// choice.
		if (action == MotionEvent.ACTION_DOWN) {
			if (over) {
				newGame();
				return true;
			}
			panel = null;
			tracing = idle;
		}
		if (!tracing) {
			return true;
		}
		// floor rather than a cast, so a touch half a cell left of the grid gives -1 and not 0.
		int col = (int) Math.floor((event.getX() - gridX) / renderer.cellWidth);
		int row = (int) Math.floor((event.getY() - gridY) / renderer.cellHeight);
		int cell = row * 7 + col;
		// A cell joins the trace once, in the order the finger reaches it, and coming back to it
		// adds nothing. Points off the grid are ignored but do not end the trace. Adjacency is
		// judged only by the game on release.
		if (col >= 0 && col < 7 && row >= 0 && row < 7 && (trace & 1L << cell) == 0) {
			trace |= 1L << cell;
			float cx = gridX + col * renderer.cellWidth + renderer.halfWidth;
			float cy = gridY + row * renderer.cellHeight + renderer.halfHeight;
			if (tracePath.isEmpty()) {
				tracePath.moveTo(cx, cy);
			} else {
				tracePath.lineTo(cx, cy);
			}
		}
		// The lifting point is added above first, so the cell under it counts. The view clears the
		// trace itself only on a cancel, yet after a rejected swipe the tests still find trace 0.
		if (action == MotionEvent.ACTION_UP) {
			tracing = false;
			if (game.isValidSelection(this, trace)) {
				game.commitSelection(this);
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			tracing = false;
			clearTrace();
		}
		invalidate();
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Centres the grid in the view; touches and drawing both offset by gridX and gridY.
		gridX = (w - renderer.gridWidth) / 2;
		gridY = (h - renderer.gridHeight) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		SwipeRenderer r = renderer;
		r.drawControls(gridX, gridY, 0, 0, getWidth(), getHeight());
		canvas.drawBitmap(ScreenScale.instance.scratchBitmap, 0, 0, null);
		// One frame number for every tile and effect in this draw.
		int now = animTime;
		canvas.save();
		// The clip hides the part of a falling tile that is still above the grid.
		canvas.clipRect(gridX, gridY, gridX + r.gridWidth, gridY + r.gridHeight);
		for (int i = 0; i < tiles.length; i++) {
			tiles[i].draw(canvas, r, gridX + i % 7 * r.cellWidth, gridY + i / 7 * r.cellHeight,
					(trace & 1L << i) != 0, now);
		}
		canvas.restore();

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(r.cellWidth / 6f);
		paint.setColor(0xC0FFFFFF);
		canvas.drawPath(tracePath, paint);
		// Alpha falls linearly with age: 255 at 0, 127 at 15 (255 * 15 / 30), 8 at 29.
		int age = now - lightningTime;
		if (age < EFFECT_FRAMES) {
			paint.setColor(0xFFFFF176);
			paint.setAlpha(255 * (EFFECT_FRAMES - age) / EFFECT_FRAMES);
			for (int line = 0; line < 14; line++) {
				if ((lightningLines & 1 << line) == 0) {
					continue;
				}
				if (line < 7) {
					float x = gridX + line * r.cellWidth + r.halfWidth;
					canvas.drawLine(x, gridY, x, gridY + r.gridHeight, paint);
				} else {
					float y = gridY + (line - 7) * r.cellHeight + r.halfHeight;
					canvas.drawLine(gridX, y, gridX + r.gridWidth, y, paint);
				}
			}
		}
		age = now - comboTime;
		if (age < EFFECT_FRAMES) {
			paint.setColor(comboBroken ? 0xFF9E9E9E : 0xFFFFD54F);
			paint.setAlpha(255 * (EFFECT_FRAMES - age) / EFFECT_FRAMES);
			// Both coordinates scale by gridWidth, as they are fractions of the board's width. The
			// ring starts at half a cell and grows by an eighth of a cell each frame.
			canvas.drawCircle(gridX + comboX * r.gridWidth, gridY + comboY * r.gridWidth,
					r.halfWidth + age * r.cellWidth / 8f, paint);
		}

		// The time bar under the board
		paint.setStyle(Paint.Style.FILL);
		float top = gridY + r.gridHeight + r.padding * 2;
		float bottom = top + r.rowSpacing;
		paint.setColor(0xFF3E2723);
		canvas.drawRect(gridX, top, gridX + r.gridWidth, bottom, paint);
		// One colour while more than a quarter of the full time is left, another at a quarter or
		// less.
		paint.setColor(timeBar.progress > 0.25f ? 0xFF8BC34A : 0xFFE53935);
		canvas.drawRect(gridX, top, gridX + r.gridWidth * timeBar.progress, bottom, paint);

		// Expired texts are removed through the iterator, so the list can shrink inside the loop.
		for (Iterator<FloatingText> it = texts.iterator(); it.hasNext();) {
			FloatingText text = it.next();
			age = now - text.time;
			if (age >= EFFECT_FRAMES) {
				it.remove();
				continue;
			}
			AppHolder.app.secondaryFont.configure(paint, r.halfHeight, 0,
					TEXT_COLORS[text.drawIdx], Paint.Style.FILL, null);
			paint.setAlpha(255 * (EFFECT_FRAMES - age) / EFFECT_FRAMES);
			paint.setTextAlign(Paint.Align.CENTER);
			// The text rises by a twentieth of a cell each frame.
			canvas.drawText(text.text, gridX + text.x * r.gridWidth,
					gridY + text.y * r.gridWidth - age * r.cellHeight / 20f, paint);
		}

		if (panel != null) {
			canvas.save();
			// Panels are laid out from the grid's top left corner.
			canvas.translate(gridX, gridY);
			panel.draw(canvas);
			canvas.restore();
		}
	}

	static class FloatingText {
		float x, y;
		String text;
		int drawIdx;
		int time;

		FloatingText(float x, float y, String text, int drawIdx, int time) {
			this.x = x;
			this.y = y;
			this.text = text;
			this.drawIdx = drawIdx;
			this.time = time;
		}
	}

	/**
	 * Shows the time left, in seconds, rising from the end of the time bar.
	 */
	static class TimeIndicator {
		void update(SwipeView view, int timeLeft, int drawIdx) {
			// Ticks to whole seconds, rounded up: 31 ticks are 1023 ms, and (1023 + 999) / 1000
			// gives 2s.
			view.showFloatingText(0.9f, 1.1f, (timeLeft * FRAME_MS + 999) / 1000 + "s", drawIdx);
		}
	}

	static class TimeBar {
		float progress = 1;

		void setProgress(int value, int max) {
			// The fraction of the full time left, 1 when full; max must not be 0.
			progress = (float) value / max;
		}
	}
}
