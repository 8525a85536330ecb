/*
 * Static helpers that position a window and then make it visible. show places a dialog relative to
 * a parent window, or to the screen when the parent is null, using fractional anchors; the other
 * methods use fixed screen-relative positions with small pixel margins. Each reads the window's
 * current size, so the window should be sized, for example by packing, before the call.
 */
package com.torvatec.gui.util;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

public class WindowUtil {
	/**
	 * Anchors the dialog at the centre of the parent, or of the screen when there is no parent.
	 */
	public static void show(Window parent, Window dialog) {
		show(parent, dialog, 0.5f, 0.5f);
	}

	public static void show(Window parent, Window dialog, float relX, float relY) {

		// Fractions are clamped to [0,1], so the anchor always lies within the reference bounds.
		if (relX < 0) {
			relX = 0;
		}
		else if (relX > 1) {
			relX = 1;
		}

		if (relY < 0) {
			relY = 0;
		}
		else if (relY > 1) {
			relY = 1;
		}

		int cx = 0;
		int cy = 0;

		int left = 0;
		int top = 0;
		int right = 0;
		int bottom = 0;

		// The anchor point and the reference rectangle come from the parent's bounds; a parent at
		// (100,100) sized 400x300 with relX 0 and relY 0.5 gives anchor (100,250) and bounds
		// 100..500 by 100..400.
		if (parent != null) {
			Dimension parentSize = parent.getSize();
			Point location = parent.getLocation();
			cx = (int)(location.x + relX*parentSize.width);
			cy = (int)(location.y + relY*parentSize.height);

			left = location.x;
			top = location.y;
			right = location.x + parentSize.width;
			bottom = location.y + parentSize.height;
		}
		else {
			// Without a parent the whole screen, starting at (0,0), is the reference.
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension screenSize = toolkit.getScreenSize();

			cx = (int)(relX*screenSize.width);
			cy = (int)(relY*screenSize.height);

			left = 0;
			top = 0;
			right = screenSize.width;
			bottom = screenSize.height;
		}

		Dimension dialogSize = dialog.getSize();

		// An anchor strictly inside the middle band on both axes centres the dialog on the anchor,
		// even if the dialog then overruns the bounds.
		if (0.2f < relX && relX < 0.8f && 0.2f < relY && relY < 0.8f) {
			// Center
			cx -= dialogSize.width/2;
			cy -= dialogSize.height/2;
		}
		else {
			// Top, right, left, or bottom
			if (cx - dialogSize.width/2 < left) {
				cx = left;
			}
			else if (cx + dialogSize.width/2 > right) {
				cx = right - dialogSize.width;
			}
			else {
				cx -= dialogSize.width/2;
			}

			if (cy - dialogSize.height/2 < top) {
				cy = top;
			}
			else if (cy + dialogSize.height/2 > bottom) {
				cy = bottom - dialogSize.height;
			}
			else {
				cy -= dialogSize.height/2;
			}
		}

		// Keep the dialog at positive coordinates
		if (cx < 1) cx = 1;
		if (cy < 1) cy = 1;

		dialog.setLocation(cx, cy);
		dialog.setVisible(true);
		dialog.setLocation(cx, cy);
	}

	/**
	 * Uses only the width and height of the default screen device's bounds, so it centres within a
	 * rectangle starting at (0,0).
	 */
	public static void showCentered(Window window) {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd = ge.getDefaultScreenDevice();
		GraphicsConfiguration gc = gd.getDefaultConfiguration();
		Rectangle gcBounds = gc.getBounds();
		int width = (int) gcBounds.getWidth();
		int height = (int) gcBounds.getHeight();

		Dimension size = window.getSize();

		window.setLocation(width/2 - size.width/2, height/2 - size.height/2);
		window.setVisible(true);
	}

	/**
	 * Centres the window horizontally, 10 pixels from the top of the screen.
	 */
	public static void showTop(Window window) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		Dimension size = window.getSize();
		window.setLocation(screenSize.width/2 - size.width/2, 10);
		window.setVisible(true);
	}

	public static void showLeftCentered(Window window) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		Dimension size = window.getSize();
		window.setLocation(10, screenSize.height/2 - size.height/2);
		window.setVisible(true);
	}

	/**
	 * x is an absolute left coordinate, not an offset from the 10-pixel margin.
	 */
	public static void showLeftCentered(Window window, int x) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		Dimension size = window.getSize();
		window.setLocation(x,
					 screenSize.height/2 - size.height/2);
		window.setVisible(true);
	}

	public static void showUpperLeftCornered(Window window) {
		window.setLocation(10, 10);
		window.setVisible(true);
	}

	public static void showUpperRightCornered(Window window) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		Dimension size = window.getSize();
		window.setLocation(screenSize.width - size.width - 10 , 10);
		window.setVisible(true);
	}

	public static void showRightCentered(Window window) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		Dimension size = window.getSize();
		window.setLocation(screenSize.width - size.width - 10,
							screenSize.height/2 - size.height/2);
		window.setVisible(true);
	}

	/**
	 * x and y shift the window from the screen-centred position; for example, y of -50 moves it 50
	 * pixels up.
	 */
	public static void showCentered(Window window, int x, int y) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		Dimension size = window.getSize();
		window.setLocation(screenSize.width/2 - size.width/2 + x,
					 screenSize.height/2 - size.height/2 + y);
		window.setVisible(true);
	}

	/**
	 * Here y is the absolute top coordinate, while x is an offset from the horizontal centre.
	 */
	public static void showTopCentered(Window window, int x, int y) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		Dimension size = window.getSize();
		window.setLocation(screenSize.width/2 - size.width/2 + x, y);
		window.setVisible(true);
	}

	/**
	 * parent must be non-null. The dialog starts 20 pixels inside the parent's right edge, aligned
	 * with its top; if it would pass the screen's right edge and fits left of the parent, it goes
	 * there instead. For example, a parent at x 900 with width 400 and a 300-wide dialog on a
	 * 1280-wide screen give 1280, which flips to 600.
	 */
	public static void showNext(Window parent, Window dialog) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();

		Dimension parentSize = parent.getSize();
		Point location = parent.getLocation();
		int cx = location.x + parentSize.width - 20;
		int cy = location.y;

		Dimension dialogSize = dialog.getSize();
		if (cx + dialogSize.width > screenSize.width
				&& location.x - dialogSize.width > 0) {
			cx = location.x - dialogSize.width;
		}

		dialog.setLocation(cx, cy);
		dialog.setVisible(true);
	}

	/**
	 * Fixed position at (130,10); the next overload adds x to the left coordinate.
	 */
	public static void showNext(Window window) {
		window.setLocation(130, 10);
		window.setVisible(true);
	}

	public static void showNext(Window window, int x) {
		window.setLocation(130+x, 10);
		window.setVisible(true);
	}
}
