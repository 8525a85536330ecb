// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.cgm;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JComponent;

import com.quavilio.jcarnac2d.view.cgPlot;

/**
 * Writes a binary CGM (ISO/IEC 8632-3, version 1) of a plot: the plot is painted into a
 * CGMGraphics2D that turns lines, fills, text and images into CGM elements. Device pixels
 * are the VDC units (16-bit integers, y running down). Abstract mode (the default) leaves
 * the scaling abstract; otherwise one VDC unit is 1/72 inch. The stream is closed at the end.
 */
public class CGMEncoder {

	private final OutputStream out;
	private boolean abstractCGM = true;

	public CGMEncoder(OutputStream o) throws IOException {
		out = o;
	}

	public void setAbstractCGM(boolean b) {
		abstractCGM = b;
	}

	/** Paints c's area b into a one-picture metafile and closes the stream. */
	public void encode(JComponent c, Rectangle b) throws IOException {
		cgPlot.layoutForExport(c, new Rectangle(0, 0, Math.max(b.width, b.x + b.width), Math.max(b.height, b.y + b.height)));
		beginMetafile("plot");
		beginPicture("plot", b.width, b.height);
		CGMGraphics2D g = new CGMGraphics2D(this, b.width, b.height);
		g.translate(-b.x, -b.y);
		g.clipRect(b.x, b.y, b.width, b.height);
		c.printAll(g);
		g.dispose();
		endPicture();
		endMetafile();
		out.flush();
		out.close();
	}

	// ---- element writing ------------------------------------------------

	/** Parameter bytes of the element being written. */
	private final ByteArrayOutputStream par = new ByteArrayOutputStream();

	void element(int cls, int id) throws IOException {
		byte[] p = par.toByteArray();
		par.reset();
		int len = p.length;
		if (len < 31) {
			word((cls << 12) | (id << 5) | len);
			out.write(p);
			if ((len & 1) == 1)
				out.write(0);
			return;
		}
		word((cls << 12) | (id << 5) | 31);
		int off = 0;
		while (true) {
			int n = Math.min(32766, len - off);
			boolean more = off + n < len;
			word((more ? 0x8000 : 0) | n);
			out.write(p, off, n);
			off += n;
			if (!more)
				break;
		}
		if ((len & 1) == 1)
			out.write(0);
	}

	private void word(int w) throws IOException {
		out.write((w >> 8) & 0xff);
		out.write(w & 0xff);
	}

	void pInt(int v) {
		v = Math.max(-32768, Math.min(32767, v));
		par.write((v >> 8) & 0xff);
		par.write(v & 0xff);
	}

	/** 32-bit IEEE floating point (how SCALING MODE's factor is always written). */
	void pFloat(double d) {
		int v = Float.floatToIntBits((float) d);
		par.write((v >> 24) & 0xff);
		par.write((v >> 16) & 0xff);
		par.write((v >> 8) & 0xff);
		par.write(v & 0xff);
	}

	void pString(String s) {
		byte[] b = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		int n = Math.min(b.length, 254);
		par.write(n);
		par.write(b, 0, n);
	}

	void pColor(Color c) {
		par.write(c.getRed());
		par.write(c.getGreen());
		par.write(c.getBlue());
	}

	void pByte(int b) {
		par.write(b & 0xff);
	}

	/** Pads the parameter list to a 16-bit boundary (cell array rows start on one). */
	void pAlign() {
		if ((par.size() & 1) == 1)
			par.write(0);
	}

	private void beginMetafile(String name) throws IOException {
		pString(name);
		element(0, 1);
		pInt(1);
		element(1, 1); // METAFILE VERSION 1
		pString("Stand-in plotting toolkit");
		element(1, 2); // METAFILE DESCRIPTION
		pInt(1);
		pInt(-1);
		pInt(1);
		element(1, 11); // METAFILE ELEMENT LIST: drawing set
	}

	private void beginPicture(String name, int w, int h) throws IOException {
		pString(name);
		element(0, 3);
		pInt(abstractCGM ? 0 : 1);
		pFloat(25.4 / 72); // mm per VDC unit when metric
		element(2, 1); // SCALING MODE
		pInt(1);
		element(2, 2); // COLOUR SELECTION MODE: direct
		pInt(0);
		element(2, 3); // LINE WIDTH SPECIFICATION MODE: absolute (VDC)
		pInt(0);
		pInt(h);
		pInt(w);
		pInt(0);
		element(2, 6); // VDC EXTENT: y runs down
		pColor(Color.white);
		element(2, 7); // BACKGROUND COLOUR
		element(0, 4); // BEGIN PICTURE BODY
		pInt(0);
		pInt(-1);
		pInt(1);
		pInt(0);
		element(5, 16); // CHARACTER ORIENTATION: up is toward smaller y
		pInt(1);
		element(3, 6); // CLIP INDICATOR on
	}

	private void endPicture() throws IOException {
		element(0, 5);
	}

	private void endMetafile() throws IOException {
		element(0, 2);
	}
}
