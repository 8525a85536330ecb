/*
 * Shows shot and receiver positions in a 3D view embedded in a Swing panel. The constructor keeps
 * the caller's two lists, copies them into typed arrays, computes one bounding box over every shot
 * and receiver coordinate, and then builds a DisplayGeometry from the arrays and bounds. Only that
 * view's content pane is added to this panel.
 */
package com.torvatec.thrustLine.pstm;

import com.torvatec.gui.util.DisplayGeometry;
import com.torvatec.segy.Receiver;
import com.torvatec.segy.Shot;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JPanel;

public class Geometry3DPanel extends JPanel {
	
	/**
	 * The same list objects the caller passed in, not copies, so dispose() empties the caller's
	 * lists.
	 */
	private ArrayList shotList;
	private ArrayList receiverList;
	private Shot shots[];
	private Receiver receivers[];
    private float xmin,xmax,ymin,ymax,zmin,zmax;
	
	
	/**
	 * setArray and setRange must run before add3D, because add3D reads the arrays and the min/max
	 * fields they fill.
	 */
	public Geometry3DPanel(ArrayList sl, ArrayList rl, int w, int h) {
		this.shotList = sl;
		this.receiverList = rl;
		setLayout( new BorderLayout());
		setArray();
		setRange();
		add3D(w,h);
	}
	
	private void add3D(int w, int h)	{
		Frame frame = new Frame();
		// The new Frame is only an owner for DisplayGeometry; only its content pane is placed in
		// this panel.
		DisplayGeometry geometry3D = new DisplayGeometry(frame, shots, receivers,xmin,ymin,zmin,xmax,ymax,zmax);
		geometry3D.getContentPane().setSize(w, h);
		add(geometry3D.getContentPane(), BorderLayout.CENTER);
	}
	
	public void dispose()	{
		shotList.clear();
		receiverList.clear();
	}
	
	/**
	 * Starting from +infinity/-infinity lets the first point set every bound; if both lists are
	 * empty, the mins stay +infinity and the maxes stay -infinity.
	 */
	private void setRange() {
	
		xmin = Float.POSITIVE_INFINITY;
		ymin = Float.POSITIVE_INFINITY;
		zmin = Float.POSITIVE_INFINITY;
		xmax = Float.NEGATIVE_INFINITY;
		ymax = Float.NEGATIVE_INFINITY;
		zmax = Float.NEGATIVE_INFINITY;
		int ns = shotList.size();
		for (int i = 0; i < ns; i++) {

			Shot s = (Shot)shotList.get(i);
			if (xmin > s.x)
				xmin = s.x;
			if (xmax < s.x)
				xmax = s.x;
			if (ymin > s.y)
				ymin = s.y;
			if (ymax < s.y)
				ymax = s.y;
			if (zmin > s.z)
				zmin = s.z;
			if (zmax < s.z)
				zmax = s.z;

		}

		int nr = receiverList.size();
		for (int i = 0; i < nr; i++) {
			
			Receiver r = (Receiver)receiverList.get(i);
			if (xmin > r.x) 
				xmin = r.x;
			if (xmax < r.x) 
				xmax = r.x;
			if (ymin > r.y) 
				ymin = r.y;
			if (ymax < r.y) 
				ymax = r.y;
			if (zmin > r.z) 
				zmin = r.z;
			if (zmax < r.z) 
				zmax = r.z;
		}

	}

	/**
	 * Each element is cast, so an element that is not a Shot or Receiver throws ClassCastException
	 * here.
	 */
	private void setArray() {
		shots = new Shot[shotList.size()];
		receivers = new Receiver[receiverList.size()];

		for (int i = 0; i < shotList.size(); i++) {
			shots[i] = (Shot)shotList.get(i);
		}
		
		for (int i = 0; i < receiverList.size(); i++) {
			receivers[i] = (Receiver)receiverList.get(i);
		}

	}
}
