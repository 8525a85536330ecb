// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.view;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BoxLayout;
import javax.swing.JComponent;

import com.quavilio.jcarnac2d.cgm.CGMEncoder;

/** Lines up plots side by side (0) or one under the other (1), for display, print and export. */
public class cgPlotBoxContainer extends JComponent {

	private Rectangle exportBounds;

	public cgPlotBoxContainer(int axis) {
		setLayout(new BoxLayout(this, axis == 1 ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
	}

	public Rectangle getExportBounds() {
		if (exportBounds != null)
			return new Rectangle(exportBounds);
		Dimension d = getWidth() > 0 && getHeight() > 0 ? getSize() : getPreferredSize();
		return new Rectangle(0, 0, d.width, d.height);
	}

	public void setExportBounds(Rectangle b) {
		exportBounds = b == null ? null : new Rectangle(b);
	}

	public void exportToCGM(CGMEncoder e) throws java.io.IOException {
		e.encode(this, getExportBounds());
	}
}
