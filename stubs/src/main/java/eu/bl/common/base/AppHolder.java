/*
 * Replacement of the eu.bl.common library, written from the calls of this project: not the maker's code.
 */
package eu.bl.common.base;

import android.app.Application;
import android.graphics.Typeface;

import eu.bl.common.graphics.FontSet;
import eu.bl.common.graphics.ScreenScale;
import eu.bl.common.render.BaseRenderer;

/**
 * The one application: its fonts, its renderer and the screen's scale.
 */
public class AppHolder extends Application {
	public static AppHolder instance;
	public static AppHolder app;

	public FontSet fonts;
	public FontSet primaryFont;
	public FontSet secondaryFont;
	public BaseRenderer renderer;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		app = this;
		fonts = new FontSet(Typeface.create(Typeface.SERIF, Typeface.BOLD));
		primaryFont = new FontSet(Typeface.DEFAULT_BOLD);
		secondaryFont = new FontSet(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		new ScreenScale(getResources());
	}
}
