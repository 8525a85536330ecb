// Stand-in for the absent 2D plotting toolkit (com.quavilio.util), written from the project's calls only.
package com.quavilio.util;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/** Screen facts from the AWT toolkit. */
public class GetToolkitInfo {

	/** Pixels per inch (72 when there is no screen). */
	public static int getScreenResolution() {
		if (GraphicsEnvironment.isHeadless())
			return 72;
		return Toolkit.getDefaultToolkit().getScreenResolution();
	}

	public static Dimension getScreenSize() {
		if (GraphicsEnvironment.isHeadless())
			return new Dimension(1024, 768);
		return Toolkit.getDefaultToolkit().getScreenSize();
	}
}
