// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.view;

import java.awt.print.PageFormat;

/** Page set-up for printing: orientation 1 portrait, 2 landscape. */
public class cgCarnacPageFormat {

	private final PageFormat format = new PageFormat();

	public cgCarnacPageFormat() {
		format.setOrientation(PageFormat.PORTRAIT);
	}

	public void setOrientation(int o) {
		format.setOrientation(o == 2 ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
	}

	public PageFormat getPageFormat() {
		return format;
	}
}
