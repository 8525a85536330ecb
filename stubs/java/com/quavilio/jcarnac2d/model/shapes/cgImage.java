// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.shapes;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import com.quavilio.jcarnac2d.model.interfaces.cgShapeRenderer;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;

/**
 * Raster image covering the box at (x, y) of size (w, h). The flags say whether the
 * origin and the size are in device space. (x, y) lands on the image's top-left corner.
 */
public class cgImage extends cgAbstractShape {

	private final double x, y, w, h;
	private final BufferedImage image;
	private final boolean orgInDeviceSpace, sizeInDeviceSpace;

	public cgImage(double x, double y, double w, double h, BufferedImage img, boolean orgInDeviceSpace,
			boolean sizeInDeviceSpace) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.image = img;
		this.orgInDeviceSpace = orgInDeviceSpace;
		this.sizeInDeviceSpace = sizeInDeviceSpace;
	}

	public BufferedImage getImage() {
		return image;
	}

	private cgRect deviceBox(cgTransformation t) {
		double[] o = { x, y };
		if (!orgInDeviceSpace)
			t.transform(o, 0, o, 0, 1);
		double dw = sizeInDeviceSpace ? w : w * Math.abs(t.getScaleX());
		double dh = sizeInDeviceSpace ? h : h * Math.abs(t.getScaleY());
		// (x, y) is the image's top-left corner on the device; it extends right and down
		return new cgRect(o[0], o[1], o[0] + dw, o[1] + dh);
	}

	public cgRect getBoundingBox(cgTransformation t) {
		if (t == null || orgInDeviceSpace || sizeInDeviceSpace) {
			if (t == null)
				return new cgRect(x, y, x + w, y + h);
			return t.inverseTransform(deviceBox(t));
		}
		return new cgRect(x, y, x + w, y + h);
	}

	public void render(cgShapeRenderer r, cgRect rect) {
		if (image == null)
			return;
		cgRect b = deviceBox(r.getTransformation());
		Graphics2D g = r.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g.drawImage(image, (int) Math.round(b.getX()), (int) Math.round(b.getY()),
				(int) Math.round(b.getWidth()), (int) Math.round(b.getHeight()), null);
	}
}
