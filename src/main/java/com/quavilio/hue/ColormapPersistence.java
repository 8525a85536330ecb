/*
 * Loads into or saves from a ColormapEditor, returning a success flag.
 */
package com.quavilio.hue;

public interface ColormapPersistence {
	public boolean loadColormap(ColormapEditor editor);
	public boolean saveColormap(ColormapEditor editor);
}
