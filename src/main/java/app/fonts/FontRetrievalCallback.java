package app.fonts;

import android.graphics.Typeface;

public abstract class FontRetrievalCallback
{

	/**
	 * The int argument is neither stored nor used, and subclasses only implement the two
	 * callbacks.
	 */
	public FontRetrievalCallback(int i) {}

	/**
	 * Called when a font retrieval fails.
	 *
	 * @param errorCode Error code.
	 */
	public abstract void onFontRetrievalFailed(int errorCode);

	/**
	 * Called when a font retrieval succeeds.
	 *
	 * @param typeface   Retrieved typeface.
	 */
	public abstract void onFontRetrieved(Typeface typeface, boolean fromCache);
}
