// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.cgm;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A Graphics2D that writes what is drawn as CGM elements through a CGMEncoder. */
class CGMGraphics2D extends Graphics2D {

	private final CGMEncoder enc;
	private final int width, height;
	private AffineTransform tx = new AffineTransform();
	private Color color = Color.black;
	private Paint paint = Color.black;
	private Color background = Color.white;
	private Stroke stroke = new BasicStroke(1f);
	private Font font = new Font("SansSerif", Font.PLAIN, 12);
	private Shape clip; // device space
	private Composite composite = AlphaComposite.SrcOver;
	private final RenderingHints hints = new RenderingHints(null);
	private static final Graphics2D SCRATCH = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

	CGMGraphics2D(CGMEncoder enc, int width, int height) {
		this.enc = enc;
		this.width = width;
		this.height = height;
	}

	private CGMGraphics2D(CGMGraphics2D o) {
		this(o.enc, o.width, o.height);
		tx = new AffineTransform(o.tx);
		color = o.color;
		paint = o.paint;
		background = o.background;
		stroke = o.stroke;
		font = o.font;
		clip = o.clip;
		composite = o.composite;
		hints.putAll(o.hints);
	}

	// ---- output ----------------------------------------------------------

	private void emitClip() throws IOException {
		Rectangle r = clip == null ? new Rectangle(0, 0, width, height) : clip.getBounds();
		enc.pInt(r.x);
		enc.pInt(r.y);
		enc.pInt(r.x + r.width);
		enc.pInt(r.y + r.height);
		enc.element(3, 5); // CLIP RECTANGLE
	}

	/** Device-space subpaths of s as point lists; closed ones end with their first point. */
	private static List<int[]> subpaths(Shape s, List<Boolean> closed) {
		List<int[]> res = new ArrayList<int[]>();
		PathIterator it = s.getPathIterator(null, 0.25);
		double[] c = new double[6];
		List<Integer> cur = new ArrayList<Integer>();
		while (!it.isDone()) {
			int t = it.currentSegment(c);
			if (t == PathIterator.SEG_MOVETO) {
				flush(cur, res, closed, false);
				cur.add((int) Math.round(c[0]));
				cur.add((int) Math.round(c[1]));
			} else if (t == PathIterator.SEG_LINETO) {
				cur.add((int) Math.round(c[0]));
				cur.add((int) Math.round(c[1]));
			} else if (t == PathIterator.SEG_CLOSE) {
				if (cur.size() >= 2) {
					cur.add(cur.get(0));
					cur.add(cur.get(1));
				}
				flush(cur, res, closed, true);
			}
			it.next();
		}
		flush(cur, res, closed, false);
		return res;
	}

	private static void flush(List<Integer> cur, List<int[]> res, List<Boolean> closed, boolean isClosed) {
		if (cur.size() >= 4) {
			int[] a = new int[cur.size()];
			for (int i = 0; i < a.length; i++)
				a[i] = cur.get(i);
			res.add(a);
			closed.add(isClosed);
		}
		cur.clear();
	}

	private int lineType() {
		if (stroke instanceof BasicStroke) {
			float[] d = ((BasicStroke) stroke).getDashArray();
			if (d != null && d.length > 0)
				return d[0] <= ((BasicStroke) stroke).getLineWidth() * 1.5f ? 3 : 2;
		}
		return 1;
	}

	private double lineWidth() {
		double w = stroke instanceof BasicStroke ? ((BasicStroke) stroke).getLineWidth() : 1;
		double s = Math.sqrt(Math.abs(tx.getDeterminant()));
		return Math.max(1, w * s);
	}

	public void draw(Shape s) {
		try {
			emitClip();
			enc.pInt(lineType());
			enc.element(5, 2); // LINE TYPE
			enc.pInt((int) Math.round(lineWidth()));
			enc.element(5, 3); // LINE WIDTH
			enc.pColor(color);
			enc.element(5, 4); // LINE COLOUR
			List<Boolean> cl = new ArrayList<Boolean>();
			for (int[] p : subpaths(tx.createTransformedShape(s), cl)) {
				for (int v : p)
					enc.pInt(v);
				enc.element(4, 1); // POLYLINE
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void fill(Shape s) {
		try {
			emitClip();
			enc.pInt(1);
			enc.element(5, 22); // INTERIOR STYLE solid
			enc.pColor(color);
			enc.element(5, 23); // FILL COLOUR
			enc.pInt(0);
			enc.element(5, 30); // EDGE VISIBILITY off
			List<Boolean> cl = new ArrayList<Boolean>();
			for (int[] p : subpaths(tx.createTransformedShape(s), cl)) {
				if (p.length < 6)
					continue;
				for (int v : p)
					enc.pInt(v);
				enc.element(4, 7); // POLYGON
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void drawString(String str, float x, float y) {
		if (str == null || str.length() == 0)
			return;
		try {
			emitClip();
			double[] p = { x, y };
			tx.transform(p, 0, p, 0, 1);
			double s = Math.sqrt(Math.abs(tx.getDeterminant()));
			// up = image of (0,-1), base = image of (1,0), in VDC (y runs down)
			double k = 100 / Math.max(s, 1e-9);
			enc.pInt((int) Math.round(-tx.getShearX() * k));
			enc.pInt((int) Math.round(-tx.getScaleY() * k));
			enc.pInt((int) Math.round(tx.getScaleX() * k));
			enc.pInt((int) Math.round(tx.getShearY() * k));
			enc.element(5, 16); // CHARACTER ORIENTATION
			enc.pColor(color);
			enc.element(5, 14); // TEXT COLOUR
			enc.pInt((int) Math.max(1, Math.round(font.getSize2D() * s)));
			enc.element(5, 15); // CHARACTER HEIGHT
			enc.pInt((int) Math.round(p[0]));
			enc.pInt((int) Math.round(p[1]));
			enc.pInt(1);
			enc.pString(str);
			enc.element(4, 4); // TEXT
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private boolean image(Image img, AffineTransform at) {
		if (img == null)
			return true;
		BufferedImage b;
		if (img instanceof BufferedImage)
			b = (BufferedImage) img;
		else {
			int w = img.getWidth(null), h = img.getHeight(null);
			if (w <= 0 || h <= 0)
				return false;
			b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = b.createGraphics();
			g.drawImage(img, 0, 0, null);
			g.dispose();
		}
		int w = b.getWidth(), h = b.getHeight();
		AffineTransform t = new AffineTransform(tx);
		t.concatenate(at);
		double[] c = { 0, 0, w, h, w, 0 };
		t.transform(c, 0, c, 0, 3);
		try {
			emitClip();
			for (double v : c)
				enc.pInt((int) Math.round(v)); // P, Q, R
			enc.pInt(w);
			enc.pInt(h);
			enc.pInt(8); // local colour precision
			enc.pInt(1); // packed
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int rgb = b.getRGB(x, y);
					int a = (rgb >>> 24) & 0xff;
					// transparent pixels take the background colour
					if (a < 128)
						rgb = background.getRGB();
					enc.pByte(rgb >> 16);
					enc.pByte(rgb >> 8);
					enc.pByte(rgb);
				}
				enc.pAlign();
			}
			enc.element(4, 9); // CELL ARRAY
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return true;
	}

	// ---- Graphics2D plumbing --------------------------------------------

	public Graphics create() {
		return new CGMGraphics2D(this);
	}

	public void dispose() {
	}

	public void drawString(String str, int x, int y) {
		drawString(str, (float) x, (float) y);
	}

	public void drawString(AttributedCharacterIterator it, int x, int y) {
		drawString(it, (float) x, (float) y);
	}

	/**
	 * Only the characters are kept here; the iterator's attributes, such as font and colour runs,
	 * are dropped, unlike Graphics2D, which renders the text with them.
	 */
	public void drawString(AttributedCharacterIterator it, float x, float y) {
		StringBuilder sb = new StringBuilder();
		for (char ch = it.first(); ch != AttributedCharacterIterator.DONE; ch = it.next())
			sb.append(ch);
		drawString(sb.toString(), x, y);
	}

	public void drawGlyphVector(GlyphVector g, float x, float y) {
		fill(g.getOutline(x, y));
	}

	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
		return image(img, xform == null ? new AffineTransform() : xform);
	}

	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		BufferedImage b = op == null ? img : op.filter(img, null);
		image(b, AffineTransform.getTranslateInstance(x, y));
	}

	/**
	 * A RenderedImage that is not a BufferedImage draws nothing in this stub, unlike Graphics2D,
	 * which renders any RenderedImage.
	 */
	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		if (img instanceof BufferedImage)
			image((BufferedImage) img, xform);
	}

	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		drawRenderedImage(img.createDefaultRendering(), xform);
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver o) {
		return image(img, AffineTransform.getTranslateInstance(x, y));
	}

	public boolean drawImage(Image img, int x, int y, int w, int h, ImageObserver o) {
		int iw = img.getWidth(null), ih = img.getHeight(null);
		if (iw <= 0 || ih <= 0)
			return false;
		AffineTransform a = AffineTransform.getTranslateInstance(x, y);
		a.scale((double) w / iw, (double) h / ih);
		return image(img, a);
	}

	/**
	 * The bg argument is ignored here; transparent pixels take the background colour in image
	 * instead, unlike Graphics, which shows bg under them.
	 */
	public boolean drawImage(Image img, int x, int y, Color bg, ImageObserver o) {
		return drawImage(img, x, y, o);
	}

	public boolean drawImage(Image img, int x, int y, int w, int h, Color bg, ImageObserver o) {
		return drawImage(img, x, y, w, h, o);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			ImageObserver o) {
		int sw = Math.abs(sx2 - sx1), sh = Math.abs(sy2 - sy1);
		if (sw == 0 || sh == 0)
			return true;
		BufferedImage part = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = part.createGraphics();
		g.drawImage(img, 0, 0, sw, sh, sx1, sy1, sx2, sy2, null);
		g.dispose();
		return drawImage(part, Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1), Math.abs(dy2 - dy1), o);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			Color bg, ImageObserver o) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, o);
	}

	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		Shape d = tx.createTransformedShape(onStroke ? stroke.createStrokedShape(s) : s);
		return d.intersects(rect);
	}

	public GraphicsConfiguration getDeviceConfiguration() {
		return SCRATCH.getDeviceConfiguration();
	}

	/**
	 * The composite is stored and returned, but no drawing method reads it, so alpha compositing
	 * does not change the output, unlike Graphics2D.
	 */
	public void setComposite(Composite c) {
		composite = c;
	}

	public Composite getComposite() {
		return composite;
	}

	/**
	 * A paint that is not a Color, such as a gradient, is kept only for getPaint; drawing goes on
	 * in the last Color set, unlike Graphics2D, which renders with the paint.
	 */
	public void setPaint(Paint p) {
		paint = p;
		if (p instanceof Color)
			color = (Color) p;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setStroke(Stroke s) {
		stroke = s;
	}

	public Stroke getStroke() {
		return stroke;
	}

	public void setRenderingHint(RenderingHints.Key k, Object v) {
		hints.put(k, v);
	}

	public Object getRenderingHint(RenderingHints.Key k) {
		return hints.get(k);
	}

	public void setRenderingHints(Map<?, ?> m) {
		hints.clear();
		hints.putAll(m);
	}

	public void addRenderingHints(Map<?, ?> m) {
		hints.putAll(m);
	}

	public RenderingHints getRenderingHints() {
		return (RenderingHints) hints.clone();
	}

	public void translate(int x, int y) {
		tx.translate(x, y);
	}

	public void translate(double x, double y) {
		tx.translate(x, y);
	}

	public void rotate(double theta) {
		tx.rotate(theta);
	}

	public void rotate(double theta, double x, double y) {
		tx.rotate(theta, x, y);
	}

	public void scale(double sx, double sy) {
		tx.scale(sx, sy);
	}

	public void shear(double shx, double shy) {
		tx.shear(shx, shy);
	}

	public void transform(AffineTransform t) {
		tx.concatenate(t);
	}

	public void setTransform(AffineTransform t) {
		tx = new AffineTransform(t);
	}

	public AffineTransform getTransform() {
		return new AffineTransform(tx);
	}

	public void setBackground(Color c) {
		background = c;
	}

	public Color getBackground() {
		return background;
	}

	public void clip(Shape s) {
		Shape d = tx.createTransformedShape(s);
		if (clip == null)
			clip = d;
		else {
			Area a = new Area(clip);
			a.intersect(new Area(d));
			clip = a;
		}
	}

	public FontRenderContext getFontRenderContext() {
		return new FontRenderContext(tx, true, true);
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color c) {
		if (c != null) {
			color = c;
			paint = c;
		}
	}

	public void setPaintMode() {
	}

	/**
	 * XOR mode is ignored in this stub, so later drawing still paints in the current colour,
	 * unlike Graphics, whose XOR mode swaps pixels of the current colour and c.
	 */
	public void setXORMode(Color c) {
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font f) {
		if (f != null)
			font = f;
	}

	public FontMetrics getFontMetrics(Font f) {
		return SCRATCH.getFontMetrics(f);
	}

	public Rectangle getClipBounds() {
		if (clip == null)
			return null;
		try {
			return tx.createInverse().createTransformedShape(clip).getBounds();
		} catch (java.awt.geom.NoninvertibleTransformException e) {
			return null;
		}
	}

	public void clipRect(int x, int y, int w, int h) {
		clip(new Rectangle(x, y, w, h));
	}

	public void setClip(int x, int y, int w, int h) {
		setClip(new Rectangle(x, y, w, h));
	}

	public Shape getClip() {
		if (clip == null)
			return null;
		try {
			return tx.createInverse().createTransformedShape(clip);
		} catch (java.awt.geom.NoninvertibleTransformException e) {
			return null;
		}
	}

	public void setClip(Shape s) {
		clip = s == null ? null : tx.createTransformedShape(s);
	}

	/**
	 * Copies nothing in this stub, unlike Graphics, which copies the area to the position shifted
	 * by dx and dy.
	 */
	public void copyArea(int x, int y, int w, int h, int dx, int dy) {
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		draw(new Line2D.Float(x1, y1, x2, y2));
	}

	public void fillRect(int x, int y, int w, int h) {
		fill(new Rectangle(x, y, w, h));
	}

	public void clearRect(int x, int y, int w, int h) {
		Color c = color;
		setColor(background);
		fillRect(x, y, w, h);
		setColor(c);
	}

	public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {
		draw(new RoundRectangle2D.Float(x, y, w, h, aw, ah));
	}

	public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
		fill(new RoundRectangle2D.Float(x, y, w, h, aw, ah));
	}

	public void drawOval(int x, int y, int w, int h) {
		draw(new Ellipse2D.Float(x, y, w, h));
	}

	public void fillOval(int x, int y, int w, int h) {
		fill(new Ellipse2D.Float(x, y, w, h));
	}

	public void drawArc(int x, int y, int w, int h, int start, int extent) {
		draw(new Arc2D.Float(x, y, w, h, start, extent, Arc2D.OPEN));
	}

	public void fillArc(int x, int y, int w, int h, int start, int extent) {
		fill(new Arc2D.Float(x, y, w, h, start, extent, Arc2D.PIE));
	}

	public void drawPolyline(int[] xs, int[] ys, int n) {
		if (n < 2)
			return;
		java.awt.geom.Path2D.Float p = new java.awt.geom.Path2D.Float();
		p.moveTo(xs[0], ys[0]);
		for (int i = 1; i < n; i++)
			p.lineTo(xs[i], ys[i]);
		draw(p);
	}

	public void drawPolygon(int[] xs, int[] ys, int n) {
		draw(new java.awt.Polygon(xs, ys, n));
	}

	public void fillPolygon(int[] xs, int[] ys, int n) {
		fill(new java.awt.Polygon(xs, ys, n));
	}

	public void drawRect(int x, int y, int w, int h) {
		draw(new Rectangle2D.Float(x, y, w, h));
	}
}
