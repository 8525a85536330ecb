/*
 * Shows the shot and receiver positions from a GeomDoc as red and green point clouds in an
 * interactive 3D view, with a toolbar above it. The constructor must call setScaler before
 * addView, because addView, setAxis, setShot and setReceiver all read the bounds and scale factors
 * that setScaler fills in. addView builds the two point containers, the labelled axes and the
 * mouse tools, then adds the rendered canvas to the panel. The toolbar buttons show or hide each
 * container, switch between stretched and 1:1 scaling, show counts and ranges, and fire a "View
 * 2D" property change for listeners.
 */
package com.torvatec.geom;

import com.torvatec.util.Preferences;
import com.quavilio.v3d.event.v3dMouseEvent;
import com.quavilio.v3d.event.v3dToolEvent;
import com.quavilio.v3d.event.v3dToolListener;
import com.quavilio.v3d.internal.axes.AxisSet;
import com.quavilio.v3d.model.v3dContainer;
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
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;
import javax.vecmath.Color4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Displays 3d Geometry using Java3D interactive classes
 */
public class Display3dGeometry extends JPanel {

    /**
     * Supplies the header bounds and the shotData and receiverData arrays, and is read only while
     * the panel is being built.
     */
    private GeomDoc doc;
    /**
     * When isOriginalCoordinate equals 2, the xx/yy point coordinates and the XX/YY header bounds
     * replace x/y; z is never affected.
     */
    private PlotParameters plotParameters;

    /**
     * The selection state of this toggle decides, in oneByOne, whether the view uses unit scale or
     * the fitted factors.
     */
    private JToggleButton fitButton;
    private JRadioButton shotBtn;
    private JRadioButton receiverBtn;

    /**
     * Created in addView; the tools, the axis set and the mouse dispatcher are all attached to
     * this one view.
     */
    private v3dView view;
    private v3dContainer container;
    private v3dContainer shotContainer;
    private v3dContainer receiverContainer;
    private v3dPointSet shotPoints;
    private v3dPointSet receiverPoints;
    private v3dRotationTool rotation;
    private v3dZoomTool zoom;
    private v3dTranslationTool translation;
    private AxisSet axis;

    // Scaling Parameters
    private float xScale;
    /**
     * Per-axis factors from setScaler that stretch each padded range to the longest one, with z
     * stretched to only half of it.
     */
    private float yScale;
    private float zScale;

    /**
     * Header bounds exactly as read, never padded; information() reports these.
     */
    private float xMin0;
    private float xMax0;
    private float yMin0;
    private float yMax0;
    private float zMin0;
    private float zMax0;
    /**
     * Padded copies of the bounds, used for the view boundary, the axis labels and the z flip of
     * every point.
     */
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;
    private float zMin;
    private float zMax;

    /**
     * Point counts set by setShot and setReceiver, and reported by information().
     */
    private int ns;
    private int nr;

    /**
     *  construct viewer and add button panel and view
     */
    public Display3dGeometry(GeomDoc doc,
            PlotParameters parameters,
            Window win) {
        this.doc = doc;
        this.plotParameters = parameters;
        setLayout(new BorderLayout());
        setScaler();
        addButton();
        addView(win);
    }

    /**
     * Takes the bounds from the header, widens any axis narrower than 1, and derives the scale
     * factors from the widest axis.
     */
    private void setScaler() {
        xMin0 = xMin = doc.headerData.minimumX;
        yMin0 = yMin = doc.headerData.minimumY;
        zMin0 = zMin = doc.headerData.minimumZ;
        xMax0 = xMax = doc.headerData.maximumX;
        yMax0 = yMax = doc.headerData.maximumY;
        zMax0 = zMax = doc.headerData.maximumZ;
        // Only x and y switch to the alternate bounds; the z bounds stay from minimumZ and
        // maximumZ.
        if (plotParameters.isOriginalCoordinate == 2) {
            xMin0 = xMin = doc.headerData.minimumXX;
            yMin0 = yMin = doc.headerData.minimumYY;
            xMax0 = xMax = doc.headerData.maximumXX;
            yMax0 = yMax = doc.headerData.maximumYY;
        }
        float dx = xMax - xMin;
        float dy = yMax - yMin;
        float dz = zMax - zMin;
        // Widening by 1 on each side keeps every range at least 2, so none of the divisions below
        // is by zero; for example, all z at 50 gives zMin 49, zMax 51 and dz 2.
        if (dx < 1.0f) {
            xMin -= 1.0f;
            xMax += 1.0f;
            dx = xMax - xMin;
        }
        if (dy < 1.0f) {
            yMin -= 1.0f;
            yMax += 1.0f;
            dy = yMax - yMin;
        }
        if (dz < 1.0f) {
            zMin -= 1.0f;
            zMax += 1.0f;
            dz = zMax - zMin;
        }
        // Example: dx 1000, dy 500 and dz 200 give dMax 1000, xScale 1, yScale 2 and zScale
        // 1000/200/2 = 2.5.
        float dMax = Math.max(dx, dy);
        dMax = Math.max(dMax, dz);
        xScale = dMax / dx;
        yScale = dMax / dy;
        zScale = dMax / dz / 2.0f;
    }

    /**
     * The boundary and scale are set before any content is built; the shot and receiver containers
     * are filled first and become children of the main container only after the axes are attached.
     */
    private void addView(Window win) {
        view = new v3dView(win);
        view.enableBoundarySetting(true);
        Point3f minp = new Point3f(xMin, yMin, zMin);
        Point3f maxp = new Point3f(xMax, yMax, zMax);
        view.setBoundary(minp, maxp);
        Vector3f scale = new Vector3f(xScale, yScale, zScale);
        view.setScale(scale);
        container = new v3dContainer();
        setShot();
        setReceiver();
        view.addContainer(container);
        setAxis();
        container.addChild(shotContainer);
        container.addChild(receiverContainer);
        createDispatcher();
        view.render();
        // With BorderLayout this puts the canvas in the center, below the toolbar that addButton
        // placed north.
        add(view.getCanvas3D());
    }

    /**
     * Builds five labels per axis, spaced one fifth of the padded range apart. Fraction digits
     * depend on the magnitude of that axis maximum: at least 100 gives 0, at least 1 gives 1, and
     * otherwise 4. One DecimalFormat is reused, so each axis resets its maximum digits before
     * formatting.
     */
    private void setAxis() {
        float space = (xMax - xMin) / 5.0f;
        DecimalFormat dc = new DecimalFormat();
        dc.setMinimumFractionDigits(0);
        if (Math.abs(xMax) >= 100.0f) {
            dc.setMaximumFractionDigits(0);
        } else {
            if (Math.abs(xMax) >= 1.0f) {
                dc.setMaximumFractionDigits(1);
            } else {
                dc.setMaximumFractionDigits(4);
            }
        }
        String[] xAxis = {
            dc.format(xMin),
            dc.format(xMin + space),
            dc.format(xMin + 2.0f * space),
            dc.format(xMin + 3.0f * space),
            dc.format(xMin + 4.0f * space)
        };
        space = (yMax - yMin) / 5.0f;
        if (Math.abs(yMax) >= 100.0f) {
            dc.setMaximumFractionDigits(0);
        } else {
            if (Math.abs(yMax) >= 1.0f) {
                dc.setMaximumFractionDigits(1);
            } else {
                dc.setMaximumFractionDigits(4);
            }
        }
        String[] yAxis = {
            dc.format(yMin),
            dc.format(yMin + space),
            dc.format(yMin + 2.0f * space),
            dc.format(yMin + 3.0f * space),
            dc.format(yMin + 4.0f * space)
        };
        // Example: zMin 0 and zMax 500 give a space of 100 and the labels "500", "400", "300",
        // "200", "100"; zMin itself gets no label.
        space = (zMax - zMin) / 5.0f;
        if (Math.abs(zMax) >= 100.0f) {
            dc.setMaximumFractionDigits(0);
        } else {
            if (Math.abs(zMax) >= 1.0f) {
                dc.setMaximumFractionDigits(1);
            } else {
                dc.setMaximumFractionDigits(4);
            }
        }
        // z labels run in reverse because the plotted depth axis is flipped
        String[] zAxis = {
            dc.format(zMin + 5.0f * space),
            dc.format(zMin + 4.0f * space),
            dc.format(zMin + 3.0f * space),
            dc.format(zMin + 2.0f * space),
            dc.format(zMin + space)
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
     * Packs the shots as consecutive x, y, z triples, with point i at index 3i. doc.shotData must
     * hold at least getShotCount entries.
     */
    private void setShot() {
        shotContainer = new v3dContainer();
        ns = doc.getShotCount();
        float[] position = new float[3 * ns];
        GeomUniqueData s;
        float x, y;
        for (int i = 0; i < ns; i++) {
            s = doc.shotData[i];
            x = s.x;
            y = s.y;
            if (plotParameters.isOriginalCoordinate == 2) {
                x = s.xx;
                y = s.yy;
            }
            position[i * 3] = x;
            position[i * 3 + 1] = y;
            // flip within the z range so that deeper points appear lower
            position[i * 3 + 2] = zMin + zMax - (s.z + s.depth);
        }
        // Red points of size 3, larger than the receivers, so that shots stand out where the two
        // sets overlap.
        shotPoints = new v3dPointSet(position, 3.0f);
        v3dSingleColor attribute = new v3dSingleColor(new Color4f(1.0f, 0.0f, 0.0f, 1.0f));
        shotPoints.setAttribute(attribute);
        shotContainer.addChild(shotPoints);
    }

    /**
     * Same packing and z flip as setShot, built from the receiver arrays and drawn as green points
     * of size 2.
     */
    private void setReceiver() {
        receiverContainer = new v3dContainer();
        nr = doc.getReceiverCount();
        float[] position = new float[3 * nr];
        GeomUniqueData p;
        float x, y;
        for (int i = 0; i < nr; i++) {
            p = doc.receiverData[i];
            x = p.x;
            y = p.y;
            if (plotParameters.isOriginalCoordinate == 2) {
                x = p.xx;
                y = p.yy;
            }
            position[i * 3] = x;
            position[i * 3 + 1] = y;
            // flip within the z range so that deeper points appear lower
            position[i * 3 + 2] = zMin + zMax - (p.z + p.depth);
        }
        receiverPoints = new v3dPointSet(position, 2.0f);
        v3dSingleColor attribute = new v3dSingleColor(new Color4f(0.0f, 1.0f, 0.0f, 1.0f));
        receiverPoints.setAttribute(attribute);
        receiverContainer.addChild(receiverPoints);
    }

    /**
     * Rotation uses mouse button 1 and translation uses button 3; zoom gets no modifier here. All
     * three tools draw solid while they move.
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
        translation.addToolListener(new v3dToolListener() {

            @Override
            public void toolUpdated(v3dToolEvent tl) {
                if (tl.getTool() instanceof v3dTranslationTool) {
                    v3dTranslationTool tool = (v3dTranslationTool) tl.getTool();
                    v3dMouseEvent event = (v3dMouseEvent) tool.getCurrentEvent();
                    if (event.getClickCount() == 2) {
                        int id = tl.getID();
                        if (id == v3dToolEvent.MOUSE_PRESS) {
                        }
                    }
                }
            }
        });
        // The tools must be registered before the dispatcher is attached to the view.
        dispatcher.addEventTool(rotation);
        dispatcher.addEventTool(zoom);
        dispatcher.addEventTool(translation);
        dispatcher.attachView(view);
    }

    /**
     * Builds a flat toolbar with zero gaps and places it north of the view.
     */
    private void addButton() {
        JPanel panel = new JPanel();
        Insets insets = new Insets(0, 0, 0, 0);
        panel.setBorder(new BevelBorder(BevelBorder.RAISED));
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        add(panel, BorderLayout.NORTH);
        // Fit  
        ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.fit");
        // Falls back to a text label when the icon resource cannot be found.
        if (icon == null) {
            fitButton = new JToggleButton("Fit1:1");
        } else {
            fitButton = new JToggleButton(icon);
        }
        fitButton.setToolTipText("Fit in proportion");
        fitButton.setMinimumSize(new Dimension(20, 20));
        fitButton.setPreferredSize(new Dimension(20, 20));
        panel.add(fitButton);
        ActionListener l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                oneByOne();
            }
        };
        fitButton.addActionListener(l);
        //Shot       
        shotBtn = new JRadioButton("Shot", true);
        shotBtn.setToolTipText("Display Shot");
        panel.add(shotBtn);
        l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                displayShot(shotBtn.isSelected());
            }
        };
        shotBtn.addActionListener(l);
        // Receiver
        receiverBtn = new JRadioButton("Receiver", true);
        receiverBtn.setToolTipText("Display Receiver");
        panel.add(receiverBtn);
        l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                displayReceiver(receiverBtn.isSelected());
            }
        };
        receiverBtn.addActionListener(l);
        // Info
        JButton informationBtn = new JButton("Info");
        informationBtn.setToolTipText("Shot and receiver Information");
        informationBtn.setMargin(insets);
        panel.add(informationBtn);
        l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                information();
            }
        };
        informationBtn.addActionListener(l);
        // View2D
        JButton view2dBtn = new JButton("View 2D");
        view2dBtn.setToolTipText("Display 2D Geometry");
        view2dBtn.setMargin(insets);
        panel.add(view2dBtn);
        l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Because the old value is null, listeners get this event on every click.
                firePropertyChange("View 2D", null, new Boolean(true));
            }
        };
        view2dBtn.addActionListener(l);
    }

    /**
     * Only drops references; after this call any toolbar action that reaches the view, the
     * containers or the axis set would fail, so call it only once the panel is out of use.
     */
    public void dispose() {
        doc = null;
        fitButton = null;
        shotBtn = null;
        receiverBtn = null;
        view = null;
        container = null;
        shotContainer = null;
        receiverContainer = null;
        shotPoints = null;
        receiverPoints = null;
        rotation = null;
        zoom = null;
        translation = null;
        axis = null;
    }

    /**
     * Hides or shows the whole shot container, which holds only the shot point set.
     */
    private void displayShot(boolean b) {
        shotContainer.setVisible(b);
    }

    private void displayReceiver(boolean b) {
        receiverContainer.setVisible(b);
    }

    /**
     *  Set Scale : Auto or Forced 1:1  
     */
    private void oneByOne() {
        // Selected means unit scale on all three axes, with the ticks and grid hidden. Unselected
        // restores the factors from setScaler, so toggling twice returns to the first display.
        if (fitButton.isSelected()) {
            axis.getXSetting().setTickVisible(false);
            axis.getYSetting().setTickVisible(false);
            axis.getZSetting().setTickVisible(false);
            axis.getGridSetting().setVisible(false);
            Vector3f scale = new Vector3f(1.0f, 1.0f, 1.0f);
            view.setScale(scale);
        } else {
            axis.getXSetting().setTickVisible(true);
            axis.getYSetting().setTickVisible(true);
            axis.getZSetting().setTickVisible(true);
            axis.getGridSetting().setVisible(true);
            Vector3f scale = new Vector3f(xScale, yScale, zScale);
            view.setScale(scale);
        }
        repaint();
    }

    /**
     * Reports the unpadded header ranges, so an axis that setScaler widened still shows equal
     * minimum and maximum here.
     */
    private void information() {
        StringBuilder msg = new StringBuilder().
                append("Number of Shots :  ").
                append(ns).
                append("\n").
                append("Number of Receivers :  ").
                append(nr).
                append("\n").
                append("X Range :  ").
                append(xMin0).
                append("  --  ").
                append(xMax0).
                append("\n").
                append("Y Range :  ").
                append(yMin0).
                append("  --  ").
                append(yMax0).
                append("\n").
                append("Z Range :  ").
                append(zMin0).
                append("  --  ").
                append(zMax0).
                append("\n");

        JOptionPane.showMessageDialog(Display3dGeometry.this, msg.toString(),
                "Info", JOptionPane.INFORMATION_MESSAGE);
    }
}
