package com.torvatec.gui.util;

import com.torvatec.segy.Receiver;
import com.torvatec.segy.Shot;
import com.quavilio.v3d.event.v3dMouseEvent;
import com.quavilio.v3d.event.v3dToolEvent;
import com.quavilio.v3d.event.v3dToolListener;
import com.quavilio.v3d.internal.axes.AxisSet;
import com.quavilio.v3d.model.v3dContainer;
import com.quavilio.v3d.model.v3dSphere;
import com.quavilio.v3d.model.v3dPointSet;
import com.quavilio.v3d.model.v3dSingleColor;
import com.quavilio.v3d.tool.v3dMouseEventDispatcher;
import com.quavilio.v3d.tool.v3dRotationTool;
import com.quavilio.v3d.tool.v3dTranslationTool;
import com.quavilio.v3d.tool.v3dZoomTool;
import com.quavilio.v3d.v3dView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.vecmath.Color4f;
import javax.vecmath.Point3f;

/**
 * Displays geometry information.
 */

public class DisplayGeometry extends JFrame {    
    
    /** 3D view. */
	private v3dView view;
	
    /** JPanel to display shot points and receiver points. */
    private JPanel canvas;
	
    /**
     * Points for shots in true (one-by-one) scale.
     * Same shots as shotPoints but
     * with different visible property.
     */
	private v3dPointSet shotPoints1;
	
    /**
     * Points for receivers in true (one-by-one) scale.
     * Same receivers as receiverPoints but
     * with different visible property.
     */
	private v3dPointSet receiverPoints1;
    
    /**
     * Points for shots.
     */
	 private v3dPointSet shotPoints;
    
	 /**
	  * Points for receivers.
	  */
	 private v3dPointSet receiverPoints;
    
    /**
     * Shots.
     */
    private Shot[] shots;
    
    /**
     * Receivers.
     */
    private Receiver[] receivers;
    
    /**
     * Radio buttons to display shots and receivers.
     */
    private JRadioButton shotBtn, receiverBtn;
	 
	 /**
	  * v3dContainer groups containing all shots or receivers.
	  */
	 private v3dContainer shotContainer;
	 private v3dContainer receiverContainer;
	 
	 /**
	  * Axis to draw the axis.
	  */
	 private AxisSet axis;
    
    /**
	  * v3dContainer  where all objects are added to and set to be visible or not.
     */
	 private v3dContainer container;
    
    /**
     * dx - Distance in X direction.
     * dy - Distance in Y direction.
     * dz - Distance in Z direction.
     * dMax - Max = max { dx, dy, dz }
     */
    private float dx, dy, dz, dMax;
    
    /**
     * xScale: scale for x.
     * Suppose dMax = 1, then the range in X is from
     * 0 to xScale.
     */
    private float xScale, yScale, zScale;
    
    /**
     * Variables to save minimum value for x, y & z.
     */
    private float xMin, yMin, zMin;
    

    /**
     * Shot and receiver counts, reported by information().
     */
    private int ns, nr;
    
    /**
     * Creates a displayshot.
     */
    public DisplayGeometry(Frame frame,
						   Shot[] shots,
						   Receiver[] receivers,
					 float xMin, float yMin, float zMin,
					 float xMax, float yMax, float zMax) {
		setTitle("3D Geometry");
		setIconImage(frame.getIconImage());
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
			    exit();
			}
		    };
		addWindowListener(l);
		
		this.shots = shots;
		this.receivers = receivers;
		
		getContentPane().setLayout(new BorderLayout());
		// dMax is taken from the raw ranges, before the clamping below. Example: x 0..1000, y
		// 0..200, z 0..50 gives dMax = 1000.
		this.xMin = xMin; this.yMin = yMin; this.zMin = zMin;
		dx = xMax - xMin;
		dy = yMax - yMin;
		dz = zMax - zMin;
		dMax = Math.max(dx, dy);
		dMax = Math.max(dMax, dz); 
		
		// Each range is raised to at least 0.0001 so the scale divisions below never divide by
		// zero.
		if(dx < 0.0001f) dx = 0.0001f;
		if(dy < 0.0001f) dy = 0.0001f;
		if(dz < 0.0001f) dz = 0.0001f;
		
		// Each scale stretches its axis to span dMax. Continuing the example: xScale = 1, yScale =
		// 5, zScale = 20. If every range is zero, dMax is 0 and all scales are 0.
		xScale = dMax/dx;
		yScale = dMax/dy;
		zScale = dMax/dz;
		
		addButton();
		addView();
		
    }
	 
	 
    /**
     * Adds the 3D view.
     */
    public void addView() {

		// The container must exist before setShot and setReceiver run, because setReceiver adds
		// spheres straight into it.
		view = new v3dView();
		container = new v3dContainer();
		setShot();
		setReceiver();
		view.addContainer(container);
		// Runs after the view exists, since the axis is attached to it.
		setAxis();
		container.addChild(shotContainer);
		container.addChild(receiverContainer);
		createDispatcher();
		view.render();
		
		canvas = new JPanel(new BorderLayout());
		canvas.add(view.getCanvas3D());
		getContentPane().add(canvas);
    }
    
    /**
     * Sets axis info.
     */
    private void setAxis() {
		String[] xAxis;
		String[] yAxis;
		String[] zAxis;
		// Five labels per axis, spaced range/5 apart. Example: xMin = 0 and dx = 1000 give 0, 200,
		// 400, 600, 800.
		float space = dx/5f;
		DecimalFormat df = new DecimalFormat();
		df.setMinimumFractionDigits(0);
		// Shows one decimal when the axis maximum has magnitude 1 or more, otherwise up to four.
		if(Math.abs(xMin+dx)>=1f) df.setMaximumFractionDigits(1);
		else df.setMaximumFractionDigits(4);
		xAxis = new String[] {
			df.format(xMin),
			df.format(xMin+space),
		    df.format(xMin+2*space),
		    df.format(xMin+3*space),
		    df.format(xMin+4*space)
		};		    
		
		space = dy/5f;
		if(Math.abs(yMin+dy)>=1f) df.setMaximumFractionDigits(1);
		else df.setMaximumFractionDigits(4);
		yAxis = new String[] {
			df.format(yMin),
			df.format(yMin+space),
		    df.format(yMin+2*space),
		    df.format(yMin+3*space),
		    df.format(yMin+4*space)
		};		
		
		space = dz/5f;
		if(Math.abs(zMin+dz)>=1f) df.setMaximumFractionDigits(1);
		else df.setMaximumFractionDigits(4);
		// Z labels run from the deepest value (zMin + dz) down to zMin + space, the reverse of the
		// x and y lists; zMin itself gets no label.
		zAxis = new String[] {
		    df.format(zMin+5*space),
		    df.format(zMin+4*space),
		    df.format(zMin+3*space),
		    df.format(zMin+2*space),
		    df.format(zMin+space)
		};		
		
		axis = new AxisSet();
		axis.getXSetting().setUserAnnotation(true);
		axis.getXSetting().setUserAnnotation(xAxis);
		axis.getYSetting().setUserAnnotation(true);
		axis.getYSetting().setUserAnnotation(yAxis);
		axis.getZSetting().setUserAnnotation(true);
		axis.getZSetting().setUserAnnotation(zAxis);			
		axis.attachView(view);
		
    }
    
    /**
     * Adds shots in the view.
     */
    private void setShot() {
		shotContainer = new v3dContainer();
		ns = shots.length;
		Point3f[] vecs = new Point3f[ns];
		Point3f[] vecs1 = new Point3f[ns];
		float[] xyzs = new float[ns*3];
    float[] xyzs1 = new float[ns*3];
		for (int i = 0; i < ns; i++) {
		    Shot s = shots[i];
			// Scaled about the minimum, so the minimum stays fixed. Example: y = 100 with yMin = 0
			// and yScale = 5 plots at 500.
			xyzs[i*3] = xMin + (s.x-xMin)*xScale;
			xyzs[i*3+1] = yMin + (s.y-yMin)*yScale;
			// Z is negated so larger depths are drawn lower.
			xyzs[i*3+2] = -(zMin + (s.z-zMin)*zScale);
			// Second set holds the unscaled coordinates used by the 1:1 display.
			xyzs1[i*3] = s.x;
			xyzs1[i*3+1] = s.y;
			xyzs1[i*3+2] = -s.z;
		}

		shotPoints = new v3dPointSet(xyzs, 3.0f);
		shotPoints.setPointSize(100f);
		shotPoints1= new v3dPointSet(xyzs1, 3.0f);

		
		Color4f shotColor = new Color4f(1.0f, 0.0f, 0.0f, 1.0f);
		v3dSingleColor attribute;
		attribute = new v3dSingleColor(shotColor);
		shotPoints.setAttribute(attribute);
		// Both point sets share one red attribute.
		shotPoints1.setAttribute(attribute);
		
		shotContainer.addChild(shotPoints);
		shotContainer.addChild(shotPoints1);
		// The 1:1 set starts hidden; oneByOne swaps it with the scaled set.
		shotPoints1.setVisible(false);
    }
    
    /**
     * Adds receivers in the view.
     */
    private void setReceiver() {
		receiverContainer = new v3dContainer();
		nr = receivers.length;
		float[] xyzs = new float[nr*3];
    float[] xyzs1 = new float[nr*3];
		for (int i = 0; i < nr; i++) {
		    Receiver p = receivers[i];
			xyzs[i*3] = xMin + (p.x-xMin)*xScale;
			xyzs[i*3+1] = yMin + (p.y-yMin)*yScale;
			xyzs[i*3+2] = -(zMin + (p.z-zMin)*zScale);
			xyzs1[i*3] = p.x;
			xyzs1[i*3+1] = p.y;
			xyzs1[i*3+2] = -p.z;
			
		}
		receiverPoints = new v3dPointSet(xyzs, 2.0f);
		receiverPoints1= new v3dPointSet(xyzs1, 2.0f);
		Color4f receiverColor = new Color4f(0.0f, 1.0f, 0.0f, 1.0f);
		v3dSingleColor attribute;
		attribute = new v3dSingleColor(receiverColor);
		receiverPoints.setAttribute(attribute);
		receiverPoints1.setAttribute(attribute);
		
		receiverContainer.addChild(receiverPoints);
		receiverContainer.addChild(receiverPoints1);
		receiverPoints1.setVisible(false);
		
		/**
		 * 2D data processing.
		 */
		if(dx <= 0.0001f) {
			Point3f center = new Point3f(dMax+xMin, yMin, zMin);
			v3dSphere this_one = new v3dSphere(center, dMax/65f, 2, false);
		    container.addChild(this_one);
			this_one.setVisible(false);
		}
		if(dy <= 0.0001f) {
			Point3f center = new Point3f(xMin, yMin+dMax, zMin);
			v3dSphere this_one = new v3dSphere(center, dMax/65f, 2, false);
			container.addChild(this_one);
			this_one.setVisible(false);
		}
		if(dz <= 0.0001f) {
			Point3f center = new Point3f(xMin, yMin, zMin+dMax);
			v3dSphere this_one = new v3dSphere(center, dMax/65f, 2, false);
			container.addChild(this_one);
			this_one.setVisible(false);
		}
		
    }
    
    
    /**
     * Mouse tools for rotating, zooming and translating the view.
     */
    private v3dRotationTool rotation;
	private v3dZoomTool zoom;
	private v3dTranslationTool translation;
	
	
    /**
     * Attaches the rotation, zoom and translation tools to the view.
     * A double click with the translation tool opens the stretcher dialog.
     */
    private void createDispatcher() {
		v3dMouseEventDispatcher dispatcher = new v3dMouseEventDispatcher();
		rotation = new v3dRotationTool(view);
		rotation.setModifier(v3dRotationTool.BUTTON1_MASK);
        rotation.setRotationMode(v3dView.DRAW_SOLID);
		
		zoom = new v3dZoomTool(view);
		zoom.setZoomMode(v3dView.DRAW_SOLID);
		
		translation = new v3dTranslationTool(view);
		translation.setTranslationMode(v3dView.DRAW_SOLID);
		translation.setModifier(v3dTranslationTool.BUTTON3_MASK);
		
{
			// Final copy of the view, used by the anonymous listener below.
			final v3dView f_view = view;
			translation.addToolListener(new v3dToolListener() {
					public void toolUpdated(v3dToolEvent tl) {
						if(tl.getTool() instanceof v3dTranslationTool) {
							v3dTranslationTool vtt = (v3dTranslationTool)tl.getTool();
							v3dMouseEvent ve = (v3dMouseEvent)vtt.getCurrentEvent();
							int num = ve.getClickCount();
							// The stretcher dialog opens only when the click count is 2 and the
							// event is a MOUSE_PRESS.
							if(num == 2 && tl.getID() == v3dToolEvent.MOUSE_PRESS) {

								StretcherDialog sd
								= new StretcherDialog(DisplayGeometry.this,
													  f_view);
								
								sd.setSize(365, 180);
								WindowUtil.showCentered(sd);
							}
						}
					}
				});
		}
		
		
		dispatcher.addEventTool(rotation);
		dispatcher.addEventTool(zoom);
		dispatcher.addEventTool(translation);
		// The tools must be added before the dispatcher is attached to the view.
		dispatcher.attachView(view);
	}
	
	
    /**
     * Adds a JPanel containing the 1:1 and Information buttons
     * and the radio buttons to display shots and/or receivers.
     */
	private void addButton() {
		
		final int BTN_WIDTH = 20;
		final int BTN_HEIGHT = 20;
		
		JPanel btnPanel = new JPanel();
		Insets m1 = new Insets (0, 0, 0, 0);
		Dimension sz = new Dimension(BTN_WIDTH, BTN_HEIGHT);
		
		btnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
		getContentPane().add(btnPanel, BorderLayout.NORTH);
		
		/**
		 * 1:1
		 */
		JButton oneButton = new JButton(" 1:1 ");
		oneButton.setMargin(m1);
		oneButton.setToolTipText("Display One by One");
		btnPanel.add(oneButton); 
		
		/**
		 * Information
		 */
		JButton informationButton = new JButton("Information");
		informationButton.setMargin(m1);
		btnPanel.add(informationButton);
		
		
		ActionListener oneActionListener = new ActionListener() {				
				public void actionPerformed(ActionEvent e) {		
					((JButton)(e.getSource())).setEnabled(false);
					oneByOne();
					((JButton)(e.getSource())).setEnabled(true);
				}
			};	
		oneButton.addActionListener(oneActionListener); 
		
		/**
		 * Information.
		 */
		ActionListener informationActionListener = new ActionListener() {				
				public void actionPerformed(ActionEvent e) {		
					information();
				}
			};	
		informationButton.addActionListener(informationActionListener); 
		
		/**
		 * JRadioButton for shot.
		 */
		shotBtn = new JRadioButton("Shot", true);
		shotBtn.setToolTipText("Display Shot");
		btnPanel.add(shotBtn);
		ActionListener shotAction = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					displayShot(shotBtn.isSelected());
				}
			};
		shotBtn.addActionListener(shotAction);
		
		/**
		 * JRadioButton for receiver.
		 */
		receiverBtn = new JRadioButton("Receiver", true);
		receiverBtn.setToolTipText("Display Receiver");
		btnPanel.add(receiverBtn);
		ActionListener receiverAction = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					displayReceiver(receiverBtn.isSelected());
				}
			};
		receiverBtn.addActionListener(receiverAction);
		
    }
	/**
	  * This will exit and close this window.
	  */
	private void exit() {
		/** Hides the window first. */
		setVisible(false);
		// Hides the window, then releases its native resources.
		dispose();
	}
	
	/**
     * Displays Shot Point.
	 * @param b whether to display shot points.
     */
	private void displayShot(boolean b) {
		// Hides or shows the whole group, both the scaled and the 1:1 points. The visibility
		// oneByOne sets on each inner set is kept.
		shotContainer.setVisible(b);
	}
	
	/**
     * Displays Receiver Point.
	 * @param b whether to display receiver points.
     */
	private void displayReceiver(boolean b) {
		receiverContainer.setVisible(b);
	}
	
	/**
	 * whether scale is one by one.
	 */
	private boolean is11 = false;

    private void oneByOne() {
		// Each call flips between the scaled and the 1:1 display. Ticks and grid are shown only
		// for the scaled display.
		is11 = !is11;
		if(is11) {
		    axis.getXSetting().setTickVisible(false);
			axis.getYSetting().setTickVisible(false);
			axis.getZSetting().setTickVisible(false);
			axis.getGridSetting().setVisible(false);
			shotPoints.setVisible(false);
			receiverPoints.setVisible(false);
			if(shotBtn.isSelected() && receiverBtn.isSelected()) {
				shotPoints1.setVisible(true);
				receiverPoints1.setVisible(true);
			} else if(shotBtn.isSelected() && !receiverBtn.isSelected()) {
				shotPoints1.setVisible(true);
				receiverPoints1.setVisible(false);
			} else if(!shotBtn.isSelected() && receiverBtn.isSelected()) {
				shotPoints1.setVisible(false);
				receiverPoints1.setVisible(true);
			} else { 
				shotPoints1.setVisible(false);
				receiverPoints1.setVisible(false);
			}
		} else {
			axis.getXSetting().setTickVisible(true);
			axis.getYSetting().setTickVisible(true);
			axis.getZSetting().setTickVisible(true);
			axis.getGridSetting().setVisible(true);
			shotPoints1.setVisible(false);
			receiverPoints1.setVisible(false);
			if(shotBtn.isSelected() && receiverBtn.isSelected()) {
				shotPoints.setVisible(true);
				receiverPoints.setVisible(true);
			} else if(shotBtn.isSelected() && !receiverBtn.isSelected()) {
				shotPoints.setVisible(true);
				receiverPoints.setVisible(false);
			} else if(!shotBtn.isSelected() && receiverBtn.isSelected()) {
				shotPoints.setVisible(false);
				receiverPoints.setVisible(true);
			} else { 
				shotPoints.setVisible(false);
				receiverPoints.setVisible(false);
			}
		}
    }
    
    /**
     * Shows the number of shots and receivers and the coordinate ranges.
     */
    private void information() {
		String info = "";
		info += "Number of Shots :  " + ns + "\n";
		info += "Number of Receivers :  " + nr + "\n";
		// Ranges use the clamped spans, so an axis with zero range shows min to min + 0.0001.
		info += "X Range :  " + xMin + "  --  " + (xMin+dx) + "\n";
		info += "Y Range :  " + yMin + "  --  " + (yMin+dy) + "\n";
		info += "Z Range :  " + zMin + "  --  " + (zMin+dz) + "\n";
		JOptionPane.showMessageDialog(this,
								      info,
								      "Info",
								      JOptionPane.INFORMATION_MESSAGE);
    }
}
