/*
 * Holds viewer-wide defaults and shows a file as HTML in a dialog. The defaults are colormap paths
 * for surfaces, seismic data and well logs, a vertical stretch factor set to 1 and a coordinate
 * flag set to true. The static fields are read through static getters, and the lazily built
 * singleton holds no state of its own.
 */
package com.torvatec.powerpick.viewer3D.geot;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class GeotResource{
	//the default colormaps used to render surfaces, seismic data and well logs
	public static String defaultSurfaceColorMap="colormap/contour.cmp";
	public static String defaultSeismicColorMap="colormap/seismic.cmp";
	public static String defaultWellLogColorMap="colormap/rainbow.cmp";
	
	//default vertical factor as 1:1
	private static float _stretchFactor=1f;
	/**
	 * Nothing in this class assigns _stretchFactor or _coorType after initialisation, so these
	 * getters return 1 and true.
	 */
	public static float getSystemZStretchFactor(){return _stretchFactor;}
	private static  GeotResource _instance=null;
	private GeotResource(){
	}
	public static GeotResource instance(){
	              // The instance is created on the first call, and every later call returns that
	              // same object.
	              if(_instance==null)
	                                         _instance=new GeotResource();
		   return _instance;
	}
	private static boolean _coorType= true;//true for the normal coord 
	public static boolean getCoordType(){return _coorType;}
	
	   // show the given file in a dialog as html, following activated hyperlinks
	public static void ViewASCIIFile(Frame owner, String path) {
			// Only ACTIVATED events act. A frame-targeted link goes to the HTML document, so just
			// the target frame reloads. Any other link replaces the whole page, and a load failure
			// is only printed.
			HyperlinkListener hll = new HyperlinkListener() {
				public void hyperlinkUpdate(HyperlinkEvent ev) {
					if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						JEditorPane pane = (JEditorPane) ev.getSource();
						if (ev instanceof HTMLFrameHyperlinkEvent) {
							HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) ev;
							HTMLDocument doc = (HTMLDocument) pane.getDocument();
							doc.processHTMLFrameHyperlinkEvent(evt);
						} else {
							try {
								pane.setPage(ev.getURL());
							} catch (Throwable t) {
								t.printStackTrace();
							}
						}
					}
				}
			};

			JEditorPane ep = new JEditorPane();
			ep.setEditable(false);
			ep.setContentType("text/html");
			ep.addHyperlinkListener(hll);
			// If the file cannot be read, the error is printed and the dialog still opens with an
			// empty pane.
			try {
				ep.setPage(new File(path).toURL());
			} catch (Exception ex) {
				System.err.println(" Can't open file :" + path);
			}
			JScrollPane sp = new JScrollPane(ep);
			sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			sp.setPreferredSize(new Dimension(500, 500));
			// The dialog is titled with the path, packed around the 500 by 500 scroll pane, and
			// shown modeless because no modality is set.
			JDialog dialog = new JDialog(owner,path);
			dialog.getContentPane().add(sp);
			dialog.pack();
			dialog.setVisible(true);
		}
}
