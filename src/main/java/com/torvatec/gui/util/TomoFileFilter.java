/*
 * Accepts AWT dialog names ending with the pattern's text from its first dot, e.g. "*.txt" keeps
 * ".txt".
 */
package com.torvatec.gui.util;

import java.io.File;
import java.io.FilenameFilter;

class TomoFileFilter implements FilenameFilter {

	private String flt;

	public TomoFileFilter(String flt) {

		int idx = flt.indexOf(".");
		this.flt = flt.substring(idx);
	}

	@Override
	public boolean accept(File dir, String fname) {
		if (fname.endsWith(flt)) {
			return true;
		} else {
			return false;
		}
	}
}
