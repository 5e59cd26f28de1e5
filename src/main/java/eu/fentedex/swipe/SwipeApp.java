/*
 * Loads the shared art when the application starts: the title and background bitmaps, and a
 * 23-slot atlas that becomes ScreenScale's only atlas, index 0, which Tile draws from. It also
 * creates the games service and the renderer, which the activity and the view later reach through
 * AppHolder.instance.renderer.
 */
package eu.fentedex.swipe;

import android.graphics.Bitmap;

import eu.bl.common.base.AppHolder;
import eu.bl.common.graphics.Atlas;
import eu.bl.common.graphics.Frame;
import eu.bl.common.graphics.ScreenScale;
import eu.bl.common.social.SocialService;

/**
 * The application: its art, the games service and the renderer.
 */
public class SwipeApp extends AppHolder {
	Bitmap titleBitmap;
	Bitmap background;

	@Override
	public void onCreate() {
		super.onCreate();
		ScreenScale ss = ScreenScale.instance;
		titleBitmap = ss.loadDrawable(R.drawable.title, 2, false);
		background = ss.loadDrawable(R.drawable.background, 2, false);
		// Frame 0 holds the nine tile glyphs, types 0 to 8; 19 marks lightning tiles and 22 holds
		// the indicator's two states.
		Atlas atlas = new Atlas(23);
		// The Frame's second argument matches the counts in the comment above: nine glyphs here,
		// one image for the mark and two for the indicator. Slots 1 to 18 are left empty.
		atlas.frames[0] = new Frame(ss.loadDrawable(R.drawable.tiles, 2, false), 9);
		atlas.frames[19] = new Frame(ss.loadDrawable(R.drawable.atlas_19, 2, false), 1);
		atlas.frames[20] = new Frame(ss.loadDrawable(R.drawable.atlas_20, 2, false), 1);
		atlas.frames[21] = new Frame(ss.loadDrawable(R.drawable.atlas_21, 2, false), 1);
		atlas.frames[22] = new Frame(ss.loadDrawable(R.drawable.atlas_22, 2, false), 2);
		ss.atlases = new Atlas[] {atlas};
		SocialService.instance = new SocialService();
		renderer = new SwipeRenderer();
	}
}
