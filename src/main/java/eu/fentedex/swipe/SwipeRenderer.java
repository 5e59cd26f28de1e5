/*
 * Builds the sizes, panels, icons and shaders for a square 7 by 7 grid of cells, then draws the
 * controls around it on request. The constructor derives nearly every pixel value from
 * ScreenScale.baseSize and from frames in the first atlas, so it must run after
 * ScreenScale.instance and AppHolder.app exist. prepareShaderCache paints each normal shader into
 * a glyph frame once. drawControls rebuilds and draws its item list only when the state id,
 * position or mode has changed. Both methods borrow the canvas and paint of ScreenScale.instance
 * and point the canvas back at its emptyBitmap when done.
 */
package eu.fentedex.swipe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.DisplayMetrics;

import eu.bl.common.base.AppHolder;
import eu.bl.common.data.state.DisplayState;
import eu.bl.common.graphics.Atlas;
import eu.bl.common.graphics.DrawItem;
import eu.bl.common.graphics.FontSet;
import eu.bl.common.graphics.Frame;
import eu.bl.common.graphics.GlyphMap;
import eu.bl.common.graphics.Indicator;
import eu.bl.common.graphics.Panel;
import eu.bl.common.graphics.Placement;
import eu.bl.common.graphics.ScreenScale;
import eu.bl.common.graphics.Sprite;
import eu.bl.common.graphics.TextItem;
import eu.bl.common.render.BaseRenderer;

import java.util.ArrayList;

public class SwipeRenderer extends BaseRenderer {
	public Paint paint;
	public Matrix matrix;
	public Path roundRectPath;
	public int rowCount, keyCount;
	
	/**
	 * Cell and grid sizes in pixels; cells are square because cellHeight copies cellWidth, and
	 * with rows equal to columns the grid is square too.
	 */
	public int cellWidth, cellHeight;
	public int gridWidth, gridHeight;
	public int halfWidth, halfHeight;
	public int rows, columns;
	
	public boolean useHardwareLayer;
	
	/**
	 * Offsets that centre atlas frame 19 inside a cell; they go negative if the frame is larger
	 * than the cell.
	 */
	int offsetX, offsetY;
	
	int offsetX2, rowSpacing;
	
	/**
	 * Offsets that centre atlas frame 21 inside a cell.
	 */
	int offsetX3, offsetY2;
	
	int labelHeight;
	
	Panel leftPanel;
	Panel rightPanel;
	
	protected int lockIconWidth;
	protected int unlockWidth;
	protected int iconHeight;
	protected int arrowWidth;
	protected int checkWidth;
	protected int chevronWidth;
	
	protected int arrowX;
	protected int chevronX;
	protected int checkX;
	
	protected int padding;
	protected Rect boundsRect;
	
	/**
	 * Values from the last full redraw; drawControls returns early while all four still match.
	 */
	protected int cachedMode;
	protected int cachedState, cachedX, cachedY;
	
	protected NinePatch bubblePatch;
	
	String title;
	
	String[] labels;
	
	public int[] scaledSizes;
	
	public Shader[] normalShaders;
	public Shader[] highlightShaders;
	
	public Frame glyphCache;

	protected boolean shadersReady;
	
	/**
	 * Forty-five values in rows of five, in units of 1/1024 of a cell width, turned into pixels in
	 * scaledSizes.
	 */
	protected int[] sizeTable = {
			6,1018,357,391,422,
			17,1007,524,388,427,
			29,1001,528,375,377,
			109,921,569,302,263,
			146,852,425,377,194,
			108,921,591,374,145,
			77,954,498,356,385,
			105,926,533,363,416,
			29,995,526,378,332};
	
	public SwipeRenderer() {
		ScreenScale ss = ScreenScale.instance;
		
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		matrix = new Matrix();
		cachedState = -1;
		rows = 7;
		columns = 7;
		
		Atlas baseAtlas = ScreenScale.instance.atlases[0];
		
		// cell size derived from the screen's base size, rounded
		cellWidth = (ScreenScale.baseSize*4*154+2400)/4800;
		cellHeight = cellWidth;
		// Inset of 2.5% and corner radius of 6.5% of the cell; for a 62 px cell that is 1.55 and
		// 4.03 px. The path sits at the origin, so callers translate the canvas to place it in a
		// cell.
		float innerPad = cellWidth*0.025f;
		float outerPad = cellWidth*0.065f;
		roundRectPath = new Path();
		roundRectPath.addRoundRect(
				new RectF(
						innerPad,
						innerPad,
						cellWidth-innerPad,
						cellHeight-innerPad),
						outerPad, outerPad, Path.Direction.CW);
		useHardwareLayer = false;
		// Anti-aliasing and the hardware layer are only enabled on devices with more than one
		// core; the layer also needs API level 11 or later.
		if (Runtime.getRuntime().availableProcessors() > 1) {
			paint.setAntiAlias(true);
			useHardwareLayer =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		}
		
		gridWidth = cellWidth*columns;
		gridHeight = cellHeight*rows;
		halfWidth = cellWidth/2;
		halfHeight = cellHeight/2;
		offsetX = (cellWidth-baseAtlas.frames[19].width)/2;
		offsetY = (cellHeight-baseAtlas.frames[19].height)/2;
		offsetX2 = (cellWidth-baseAtlas.frames[20].width)/2;
		rowSpacing = cellHeight/5;
		offsetX3 = (cellWidth-baseAtlas.frames[21].width)/2;
		offsetY2 = (cellHeight-baseAtlas.frames[21].height)/2;
		labelHeight = baseAtlas.frames[21].size;
		
		leftPanel = new Panel();
		rightPanel = new Panel();
		
		GlyphMap map = new GlyphMap();
		map.put('b', AppHolder.app.primaryFont, ss.loadDrawable(R.drawable.btn_key, 2, false));
		// The vertical shift (gridHeight-gridWidth)/2 is zero while rows and columns are both 7;
		// both panels share this one Placement.
		leftPanel.background = new Placement(map, 0, (gridHeight-gridWidth)/2f, gridWidth);
		rightPanel.background = leftPanel.background;
		// labelStyle is the first left-panel item and the parent of every later text item. Its
		// shadow gradient runs from 1.25 to 1.75 cell heights and mirrors beyond that range.
		TextItem labelStyle = createResourceLabel(R.string.key_a, 0.8f, 4.4f, 1.0f, 0.32f, 0.15f, null, Paint.Align.LEFT);
		labelStyle.setShadow(0, -1, 0xFF412615, new LinearGradient(0,cellHeight*1.2502501f, 0,cellHeight*1.75035f,
				0xFFDAB191, 0xFF63452E, Shader.TileMode.MIRROR));
		leftPanel.items.add(labelStyle);
		leftPanel.items.add(createResourceLabel(R.string.key_b, 0.5f, 4.9f, 1.85f, 0.32f, 0.15f, labelStyle, Paint.Align.CENTER));
		leftPanel.items.add(createTextItem(false, "0", 1.0f, 6.0f, 2.7f, 0.35f, 0.15f, labelStyle, Paint.Align.CENTER));
		
		// The right panel repeats the left panel's three text rows at the same positions, with its
		// own strings.
		rightPanel.items.add(createResourceLabel(R.string.key_c, 0.8f, 4.4f, 1.0f, 0.32f, 0.15f, labelStyle, Paint.Align.LEFT));
		rightPanel.items.add(createResourceLabel(R.string.key_d, 0.5f, 4.9f, 1.85f, 0.32f, 0.15f, labelStyle, Paint.Align.CENTER));
		rightPanel.items.add(createTextItem(false, "0", 1.0f, 6.0f, 2.7f, 0.35f, 0.15f, labelStyle, Paint.Align.CENTER));
		
		// Positions are in cell units; createIndicator and createLabel multiply them by 1.1667
		// before converting to pixels.
		rightPanel.indicator1 = createIndicator(2.3f, 3.95f);
		rightPanel.label1 = createLabel(2.22f, 3.85f, "n", labelStyle);
		rightPanel.indicator2 = createIndicator(4.55f, 3.95f);
		rightPanel.label2 = createLabel(4.56f, 3.9f, "p", labelStyle);
		rightPanel.indicator3 = createIndicator(4.95f, 1.95f);
		
		rightPanel.sprite = new Sprite(ss.loadScaled(R.drawable.cross, 0.75f), 5.8345003f*cellWidth, 2.2671201f*cellHeight, 1.0f, true);
		
		leftPanel.setGrid(48, 16);
		rightPanel.setGrid(48, 16);
		
		// Only the decoded bounds are read here. Each width goes through scaleValue with the same
		// factor of 2, and iconHeight comes from the open-lock icon.
		BitmapFactory.Options options = ss.loadOptions(R.drawable.az_lock);
		lockIconWidth = ScreenScale.scaleValue(options.outWidth, 2);
		options = ss.loadOptions(R.drawable.az_lock_open);
		unlockWidth = ScreenScale.scaleValue(options.outWidth, 2);
		iconHeight = ScreenScale.scaleValue(options.outHeight, 2);
		options = ss.loadOptions(R.drawable.key_arrow);
		arrowWidth = ScreenScale.scaleValue(options.outWidth, 2);
		// Adding 0.5 before the cast rounds to nearest: 1.2 × 62 = 74.4 becomes 74.
		arrowX = (int)(1.2f*cellWidth+0.5f);
		options = ss.loadOptions(R.drawable.az_corner);
		chevronWidth = ScreenScale.scaleValue(options.outWidth, 2);
		chevronX = (int)(3.9f*cellWidth+0.5f);
		options = ss.loadOptions(R.drawable.key_done);
		checkWidth = ScreenScale.scaleValue(options.outWidth, 2);
		checkX = (int)(5.8f*cellWidth+0.5f);
		bubblePatch = ss.loadPatch(R.drawable.bubble_images_menu, 2, true);
		padding = ScreenScale.scaleValue(4, 2);
		boundsRect = new Rect();
		// The bubble covers the grid plus padding on every side; drawControls moves this rect into
		// place each time it redraws.
		boundsRect.right = cellWidth*columns+padding*2;
		boundsRect.bottom = cellHeight*rows+padding*2;
		
		title = AppHolder.app.getString(R.string.settings);
		
		labels = new String[3];
		labels[0] = AppHolder.app.getString(R.string.format);
		labels[1] = AppHolder.app.getString(R.string.comments);
		labels[2] = AppHolder.app.getString(R.string.misc);
		
		scaledSizes = new int[sizeTable.length];
		for (int count = 0, l = sizeTable.length; count < l; count++) {
			// Rounded scaling from 1024ths to pixels: 1018 with a 62 px cell gives
			// (63116+512)/1024 = 62.
			scaledSizes[count] = (512+(sizeTable[count]*cellWidth))/1024;
		}

		// Each highlight shader pairs with the normal shader at the same index; most highlight
		// arrays swap the middle colour for black.
		normalShaders = new Shader[9];
		highlightShaders = new Shader[normalShaders.length];
		
		// Stops at 0, 0.6 and 1 are only passed with three-colour arrays; a null position array
		// spreads the colours evenly, as with the five-colour linear gradients.
		float grad[] = new float[] {0, 0.6f, 1};
		int[] gradient1 = new int[] { 0xFF1447BB, 0xFFAC2E6B, 0xFFDE8514, 0xFFBD335B, 0xFF1D45B6 };
		int[] gradient2 = new int[] { 0xFF0099FF, 0xFF35609F, 0xFF96FAEF };
		int[] gradient3 = new int[] { 0xFFCE7E31, 0xFFFDB03E, 0xFFC13D1C };
		int[] gradient4 = new int[] { 0xFF58171D, 0xFFAE4848, 0xFF46140F };
		int[] gradient5 = new int[] { 0xFF577D1C, 0xFF273C11, 0xFF577D1C };
		int[] gradient6 = new int[] { 0xFF3A6CDE, 0xFF25256B, 0xFF3654BD };
		int[] gradient7 = new int[] { 0xFFCF5A0D, 0xFFFEE378, 0xFFF5C863 };
		int[] gradient8 = new int[] { 0xFFC55C5C, 0xFFC92525, 0xFFDCAC6A };
		int[] gradient9 = new int[] { 0xFF4A6D18, 0xFFB6C05D, 0xFF677722 };
		int[] gradient10 = new int[] { 0xFF1447BB, 0xFFAC2E6B, 0xFF000000, 0xFFBD335B, 0xFF1D45B6 };
		int[] gradient11 = new int[] { 0xFF0099FF, 0xFF000000, 0xFF96FAEF };
		int[] gradient12 = new int[] { 0xFFCE7E31, 0xFF000000, 0xFFC13D1C };
		int[] gradient13 = new int[] { 0xFF58171D, 0xFF000000, 0xFF46140F };
		int[] gradient14 = new int[] { 0xFF577D1C, 0xFF000000, 0xFF273C11 };
		int[] gradient15 = new int[] { 0xFF3A6CDE, 0xFF000000, 0xFF111F3C };
		int[] gradient16 = new int[] { 0xFF5E350D, 0xFF000000, 0xFF5E350D };
		int[] gradient17 = new int[] { 0xFFC55C5C, 0xFF000000, 0xFFDCAC6A };
		int[] gradient18 = new int[] { 0xFF5A6B41, 0xFF383C26, 0xFF707751 };

		normalShaders[0] = createLinearShader(gradient1, null);
		normalShaders[1] = createRadialShader(212, 202, gradient2, grad);
		normalShaders[2] = createRadialShader(212, 202, gradient3, grad);
		normalShaders[3] = createRadialShader(972, 975, gradient4, grad);
		normalShaders[4] = createRadialShader(103, 113, gradient5, grad);
		normalShaders[5] = createRadialShader(972, 975, gradient6, grad);
		normalShaders[6] = createRadialShader(92, 93, gradient7, null);
		normalShaders[7] = createRadialShader(215, 202, gradient8, grad);
		normalShaders[8] = createRadialShader(215, 202, gradient9, null);
		
		highlightShaders[0] = createLinearShader(gradient10, null);
		highlightShaders[1] = createRadialShader(212, 202, gradient11, grad);
		highlightShaders[2] = createRadialShader(212, 202, gradient12, grad);
		highlightShaders[3] = createRadialShader(972, 975, gradient13, grad);
		highlightShaders[4] = createRadialShader(103, 113, gradient14, grad);
		highlightShaders[5] = createRadialShader(972, 975, gradient15, grad);
		highlightShaders[6] = createRadialShader(92, 93, gradient16, null);
		highlightShaders[7] = createRadialShader(215, 202, gradient17, grad);
		highlightShaders[8] = createRadialShader(215, 202, gradient18, null);
		
		glyphCache = null;
		shadersReady = false;
	}
	
	/**
	 * Runs its body only once: the flag is set before any work, so a failure is not retried and
	 * leaves glyphCache null. Cell i of the new frame, at x = i × step, gets the rounded cell
	 * filled with normal shader i, then frame 0's cell i drawn over it. The borrowed paint's
	 * shader and the canvas bitmap are reset after the try block, so this happens on failure as
	 * well.
	 */
	public void prepareShaderCache() {
		if (!shadersReady) {
			shadersReady = true;
			
			Bitmap cache = null;
			ScreenScale ss = ScreenScale.instance;
			Paint p = ss.paint;
			Canvas c = ss.canvas;
			
			try {
				DisplayMetrics dm = AppHolder.app.getResources().getDisplayMetrics();
				// A bitmap twice the screen size in each direction can fail to allocate; the
				// Throwable catch covers that as well.
				cache = Bitmap.createBitmap(dm.widthPixels*2, dm.heightPixels*2, Bitmap.Config.ARGB_8888);
				
				Atlas baseAtlas = ScreenScale.instance.atlases[0];
				Frame f = baseAtlas.frames[0];
				glyphCache = new Frame(f);
				Bitmap b = glyphCache.newBitmap();
				// Clearing to transparent means only the shaded shapes and glyphs end up in the
				// frame.
				b.eraseColor(0);
				
				c.setBitmap(b);
				
				// one shaded rounded cell per shader, with the glyph drawn on top
				for (int count = 0; count < normalShaders.length; count++) {
					// Only the matrix is saved, so the translation affects just the path; f.draw
					// receives its x position directly.
					c.save(Canvas.MATRIX_SAVE_FLAG);
					c.translate(count*glyphCache.step, 0);
					p.setShader(normalShaders[count]);
					c.drawPath(roundRectPath, p);
					c.restore();
					f.draw(c, count*glyphCache.step, 0, count);
				}
			} catch (Throwable throwable) {
				glyphCache = null;
			}
			
			if (cache != null && !cache.isRecycled()) cache.recycle();
			ss.paint.setShader(null);
			ss.canvas.setBitmap(ss.emptyBitmap);
		}
	}
	
	/**
	 * x and y are the centre in 1024ths of a cell. The radius reaches the far inset corner: 25
	 * when the coordinate is past the middle, 999 otherwise. For (212, 202) in a 62 px cell, dx =
	 * 787 × 0.0605 ≈ 47.6 and dy = 797 × 0.0605 ≈ 48.3, so the radius is about 67.8 px. Colours
	 * repeat beyond the radius.
	 */
	protected Shader createRadialShader(int x, int y, int[] colors, float[] grad) {
		float scaleX = cellWidth/1024.0f;
		float scaleY = cellHeight/1024.0f;
		float dx, dy;
		
		if (x > 512) dx = (x-25)*scaleX; else dx = (999-x)*scaleX;
		if (y > 512) dy = (y-25)*scaleY; else dy = (999-y)*scaleY;
		
		float radius = (float)Math.sqrt(dx*dx+dy*dy);
		
		return new RadialGradient(x*scaleX, y*scaleY, radius, colors, grad, Shader.TileMode.REPEAT);
	}
	
	/**
	 * A diagonal from (50, 50) to (974, 974) in 1024ths of the cell, repeating past either end.
	 */
	protected Shader createLinearShader(int[] colors, float[] grad) {
		float scaleX = cellWidth/1024.0f;
		float scaleY = cellHeight/1024.0f;
		return new LinearGradient(50*scaleX, 50*scaleY, 974*scaleX, 974*scaleY, colors, grad, Shader.TileMode.REPEAT);
	}
	
	/**
	 * The background, bubble, lock icons and the arrow and corner icons are always added. Mode 5
	 * adds a mirrored pair of lock icons at the grid's right edge, and mode 7 adds the done icon
	 * and an "F" glyph. The check, arrow and corner x positions are fixed pixel values that do not
	 * follow xOffset.
	 */
	public void drawControls(int xOffset, int y, int w, int h, int viewWidth, int viewHeight) {
		int mode = DisplayState.mode;
		// nothing changed since the last redraw
		if (cachedState == ScreenScale.instance.stateId
				&& cachedX == xOffset
				&& cachedY == y
				&& cachedMode == mode) return;
		
		ArrayList<DrawItem> items = new ArrayList<DrawItem>();
		DrawItem item = new DrawItem();
		item.bitmap = ((SwipeApp)AppHolder.app).background;
		// Centres the background with w and h taken off the view size: a width of 1080, bitmap
		// 1000 and w 40 give x = 20.
		item.x = (viewWidth-item.bitmap.getWidth()-w)/2;
		item.y = (viewHeight-item.bitmap.getHeight()-h)/2;
		items.add(item);
		
		item = new DrawItem();
		item.patch = bubblePatch;
		item.bounds = boundsRect;
		// boundsRect is a shared field that the item references directly, so it is moved in place
		// before drawAll uses it.
		boundsRect.offsetTo(xOffset-padding, y-padding);
		items.add(item);
		
		// The item returned by createItem is positioned afterwards. The open lock sits one icon
		// height above y and the closed lock at y, both lockIconWidth left of the grid.
		item = ScreenScale.createItem(items, R.drawable.az_lock_open, 0, "lb", 0xFFFFFF, 0);
		item.x = xOffset-lockIconWidth;
		item.y = y-iconHeight;
		
		item = ScreenScale.createItem(items, R.drawable.az_lock, 0, "lb", 0xFFFFFF, 0);
		item.x = xOffset-lockIconWidth;
		item.y = y;
		
		if (mode == 5) {
			item = ScreenScale.createItem(items, R.drawable.az_lock_mirror, 0, "lb", 0xFFFFFF, 0);
			// Places the mirrored icon so its right edge lies lockIconWidth past the grid's right
			// edge.
			item.x = xOffset+gridWidth-unlockWidth+lockIconWidth;
			item.y = y-iconHeight;
			
			item = ScreenScale.createItem(items, R.drawable.az_lock, 0, "lb", 0xFFFFFF, 0);
			item.x = xOffset+gridWidth;
			item.y = y;
		}
		
		if (mode == 7) {
			item = ScreenScale.createItem(items, R.drawable.key_done, 0, "lb", 0xFFFFFF, 0);
			item.x = checkX;
			item.y = y-iconHeight;
		}
		
		item = ScreenScale.createItem(items, R.drawable.key_arrow, 0, "lb", 0xFFFFFF, 0);
		item.x = arrowX;
		item.y = y-iconHeight;
		
		item = ScreenScale.createItem(items, R.drawable.az_corner, 0, "lb", 0xFFFFFF, 0);
		item.x = chevronX;
		item.y = y-iconHeight;
		
		ScreenScale.instance.drawAll(items);
		
		if (mode == 7) {
			Canvas c = ScreenScale.instance.canvas;
			c.setBitmap(ScreenScale.instance.scratchBitmap);
			FontSet font = AppHolder.app.primaryFont;
			Paint glyphPaint = new Paint(
					Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
			glyphPaint.setTextAlign(Paint.Align.LEFT);
			
			// The baseline centres the glyph in the icon row: with iconHeight 40, fontSize is 28,
			// metrics 22.4 and baselineY = y-40+31 = y-9. The fill gradient spans from
			// baselineY-fontSize down to baselineY.
			float fontSize = 0.7f*iconHeight;
			float metrics = fontSize*0.8f;
			int baselineY = y-iconHeight+(int)((iconHeight+metrics)/2f+0.5f);
			int[] gradientColors = new int[] {0xFFA4B226,0xFF686F20};
			// outlined pass first, then the gradient fill on top
			font.configure(glyphPaint,
					iconHeight*0.77f, 1.1f*fontSize*0.15f,
					0xFF3E3C1C,
					Paint.Style.FILL_AND_STROKE,
					null);
			
			c.drawText("F", checkX+cellWidth*0.2f, y-iconHeight*0.15f, glyphPaint);
			
			font.configure(glyphPaint,
					iconHeight*0.77f, 0.0f,
					0xFFFFFFFF,
					Paint.Style.FILL,
					new LinearGradient(0, baselineY-fontSize, 0, baselineY, gradientColors, null, Shader.TileMode.CLAMP));
			
			c.drawText("F", checkX+cellWidth*0.2f, y-iconHeight*0.15f, glyphPaint);
			
			// Points the shared canvas away from the scratch bitmap so later users of the canvas
			// do not draw into it.
			c.setBitmap(ScreenScale.instance.emptyBitmap);
		}
		
		// The cache is recorded only after the whole redraw finishes, so a throw above leaves the
		// old values and the next call draws again.
		cachedState = ScreenScale.instance.stateId;
		cachedMode = mode;
		cachedX = xOffset;
		cachedY = y;
	}
	
	/**
	 * A centred label in the primary font, spanning 1.5 cells left to 1.6 cells right of x, raised
	 * 0.4 cells, with a height of 0.6 cells.
	 */
	private TextItem createLabel(float x, float y, String caption, TextItem labelStyle) {
		return createTextItem(true, caption, x-1.5f, x+1.6f, y-0.4f, 0.6f, 0.07f, labelStyle, Paint.Align.CENTER);
	}
	
	/**
	 * Frame 22 serves both states, using indices 0 and 1; the position gets the same 1.1667 factor
	 * as the text items.
	 */
	private Indicator createIndicator(float x, float y) {
		float scale = 1.5f;
		Frame frame = ScreenScale.instance.atlases[0].frames[22];
		return new Indicator(
				cellWidth*x*1.1667f, cellHeight*y*1.1667f, 
				scale, 
				frame,
				0,
				frame,
				1);
	}
	
	/**
	 * Looks up the string and delegates with outline off, which selects the secondary font.
	 */
	private TextItem createResourceLabel(int resourceId, float minX, float maxX, float y, float h, float scale, TextItem styleItem, Paint.Align align) {
		return createTextItem(false, AppHolder.app.getResources().getString(resourceId), minX, maxX, y, h, scale, styleItem, align);
	}
	
	/**
	 * A leading '^' is dropped; the length check lets empty text through unchanged. Cell-unit
	 * values are multiplied by 1.1667 and then by the cell size: a minX of 0.8 in a 62 px cell
	 * gives about 57.9 px.
	 */
	private TextItem createTextItem(boolean outLine, String text, float minX, float maxX, float y, float h, float scale, TextItem styleItem, Paint.Align align) {
		FontSet font = outLine ? AppHolder.app.primaryFont : AppHolder.app.secondaryFont;
		if (text.length() > 0 && text.charAt(0) == '^') text = text.substring(1);
		float factor = 1.1667f;
		minX *= factor;
		maxX *= factor;
		y *= factor;
		h *= factor;
		TextItem item = new TextItem(
				font, align, text,
				cellWidth*minX,
				maxX*cellWidth,
				y*cellHeight,
				h*cellHeight,
				scale);
		// Items created without a style item, such as labelStyle itself, get no parent.
		if (styleItem != null) {
			item.setParent(styleItem);
		}
		return item;
	}
}
