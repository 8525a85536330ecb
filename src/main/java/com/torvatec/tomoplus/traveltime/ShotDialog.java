/*
 * A Swing panel that shows a shot and receiver plot from a travel-time document, with a toolbar of
 * zoom, visibility, receiver-map and layer buttons and a status bar for cursor positions. The
 * constructor builds the toolbar and plot in init, then draws the plot from the document's shots
 * and current shot. A shot change passes through applyShot to the registered listener, to any open
 * receiver dialog and then to the plot. The layer buttons work as a chain: building a layer
 * enables smoothing, and smoothing enables saving to a file. close notifies the listener, closes
 * the receiver dialog and clears the references.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ScaleToolBar;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Debug;
import com.torvatec.util.TorvaTecFormatter;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class ShotDialog extends JPanel {
    /** Shot map listener*/
    public interface ShotMapListener {
        /**
         * Change shot id
         * @param shot shot id
         */
        void applyShot(int shot);
        /**
         * The dialog is closed
         */
        void shotDialogClosed();
    }

    // shot listener
    public ShotMapListener shotMapListener;
    // receiver map dialog
    private ReceiverDialog receiverDialog;
    // torvatec document
    private TravelTimeDoc doc;

    private boolean firstTime = false;
    private ShotToolBar mToolBar;
    /**
     * Flipped on every press of the fit button and passed to fit, so the first press sends true,
     * the second false, and so on.
     */
    private boolean set1to1 = false;
    
    public ShotPlot plotContainer;
    public TravelTimeFrame fr;
    public JPanel toolbar;
    public StatusBar statusBar;
    /**
     * Track the toggle state of the shot and receiver buttons; set from the item events.
     */
    boolean isShotVisible = true;
    boolean isRecVisible = true;
    /**
     * Name last returned by the save dialog in saveLayer.
     */
    String lastLayFile;

    /**
     * Construct ShotDialog
     * @param doc torvatec document
     */
    public ShotDialog(TravelTimeDoc doc) {
        this.doc = doc;
        // init must run first because drawingPlotModel reads plotContainer, which init creates as
        // its last step.
        this.init(doc);
        this.drawingPlotModel();
    }

    /**
     * Set shot listener
     * @param listener shot listener
     */
    public void addShotMapListener(ShotMapListener listener) {
        shotMapListener = listener;
    }

    /**
     * Dispose ShotDialog
     */
    public void dispose() {
        // Cancels an open receiver dialog before dropping it, then releases the status bar and
        // listener so later calls find null.
        if (receiverDialog != null)
            receiverDialog.cancel();
        receiverDialog = null;
        statusBar = null;
        shotMapListener = null;
    }

    private void init(TravelTimeDoc doc) {
        toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        Dimension d = new Dimension(18, 18);
        mToolBar = new ShotToolBar();
        toolbar.setBorder(BorderFactory.createEmptyBorder());
        toolbar.add(mToolBar);

        // A zero margin with an 18x18 preferred size keeps the receiver-map button as small as its
        // icon.
        mToolBar.getReverButton().setMargin(new Insets(0, 0, 0, 0));
        mToolBar.getReverButton().setPreferredSize(d);

        JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
        sep.setPreferredSize(new Dimension(5, 18));
        toolbar.add(sep);

        ScaleToolBar scaleToolBar = new ScaleToolBar(true);
        toolbar.add(scaleToolBar);

        //zoom fitting action
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                set1to1 = ! set1to1;
                if (plotContainer != null)
                    plotContainer.fit(set1to1);
            }
        };
        scaleToolBar.getFitButton().addActionListener(listener);
        //zoom-in action
        listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (plotContainer != null)
                    plotContainer.zoomIn();
            }
        };
        scaleToolBar.getZoomInButton().addActionListener(listener);

        //zoom-out action
        listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (plotContainer != null)
                    plotContainer.zoomOut();
            }
        };
        scaleToolBar.getZoomOutButton().addActionListener(listener);

        // Reverse
        listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
        		receiverMap();
            } };
		mToolBar.getReverButton().addActionListener(listener);

        // Show shots
        ItemListener itemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
            	// SELECTED shows the shots; any other state change hides them. plotContainer is
            	// not checked for null here, unlike the zoom listeners.
            	isShotVisible = (e.getStateChange() == ItemEvent.SELECTED);
            	plotContainer.showShots(isShotVisible);
            }
        };
		mToolBar.getShotButton().addItemListener(itemListener);
        // Show receivers
		itemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
            	isRecVisible = (e.getStateChange() == ItemEvent.SELECTED);
            	plotContainer.showReceivers(isRecVisible);
            }
        };
        mToolBar.getReceiverButton().addItemListener(itemListener);

		listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				smoothLayer();
            } };

        mToolBar.getSmoothButton().addActionListener(listener);
        listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Disabling the layer button before building stops a second build from this
                // button; the smooth button becomes usable only after a layer exists.
                enableLayerButton(false);
            	plotContainer.buildLayer();
            	mToolBar.getSmoothButton().setEnabled(true);
            } };
        mToolBar.getLayerButton().addActionListener(listener);
        listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveLayer();
            } };
        mToolBar.getSaveButton().addActionListener(listener);

        plotContainer = new ShotPlot(doc, this);
        statusBar = new StatusBar();
    }

    private void receiverMap() {
		// Allows one receiver dialog at a time; receiverMapClosed clears the field so a later
		// press can open a new one.
		if (receiverDialog != null)
			return;
		receiverDialog = new ReceiverDialog(doc, this);
		receiverDialog.setSize(455, 506);
		WindowUtil.showUpperRightCornered(receiverDialog);
    }
    /**
     * Forwards the shot id to the listener and the receiver dialog, but redraws the plot with
     * doc.currentShot, not the argument.
     */
    public void applyShot(int shot) {
        if (shotMapListener != null)
            shotMapListener.applyShot(shot);
        if (receiverDialog != null) {
            receiverDialog.applyShot(shot);
        }
      plotContainer.updatePlotModel(doc.currentShot);
    }

    /**
     * Unlike applyShot(int), it rebuilds the whole drawing model instead of updating it.
     */
    public void applyShot() {
        if (receiverDialog != null) {
            receiverDialog.applyShot();
        }
        this.drawingPlotModel();
    }

    /**
     * The listener hears of the close before the receiver dialog closes, and dispose then clears
     * all references.
     */
    public void close() {
        // Close receiver map
        if (shotMapListener != null)
            shotMapListener.shotDialogClosed();
        if (receiverDialog != null)
            receiverDialog.close();
        this.dispose();
    }

    /**
     * The reference to the shot receiver map is set to 'null'
     */
    public void receiverMapClosed() {
        receiverDialog = null;
    }

    /**
     * Set status bar
     * @param x x-coordinate
     * @param y y-coordinate
     */
    public void mouseMoved(float x, float y) {
        // Truncates toward zero to two decimals rather than rounding: 3.14159 gives 314, then
        // 3.14; -2.567 gives -256, then -2.56.
        float x0 = (float)((int)(100*x))/100;
        float y0 = (float)((int)(100*y))/100;
        statusBar.setText( " Position (" + x0
                       + ", " + y0 + ")");
    }

    public void mouseMoved(float x, float y, int id, int shot) {
     // Uses the shared "Distance" formatter, so coordinates show with the program's distance
     // precision, not the two-decimal truncation of the other overload.
     DecimalFormat distanceFormat =
          TorvaTecFormatter.instance().getFormatter("Distance");
     statusBar.setText("Position (" + distanceFormat.format(x) +
                         ", " + distanceFormat.format(y) +
                         ")  Shot ID: " + id);
     // A shot value of 1 labels the id as a shot; any other value labels it as a receiver.
     if (shot == 1)
       statusBar.setText("Position (" + distanceFormat.format(x) +
                         ", " + distanceFormat.format(y) +
                         ")  Shot ID: " + id);
     else
       statusBar.setText("Position (" + distanceFormat.format(x) +
                         ", " + distanceFormat.format(y) +
                         ")  Receiver ID: " + id);
    }

    /**
     * Rebuild drawing model with a new shot set
     */
    public void drawingPlotModel() {
        // Passes the plot's own shotSize back, so the marker size stays the same across rebuilds.
        plotContainer.drawingPlotModel(doc.getShots(), doc.currentShot, plotContainer.shotSize);
    }

    public void componentResized(ComponentEvent e) {
        if (firstTime) {
            firstTime = false;
            return;
        }
        // Recomputes the plot bounds after a resize.
        plotContainer.setNewBounds();
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    private void smoothLayer() {
        // Saving is enabled only once a layer has been smoothed.
        mToolBar.getSaveButton().setEnabled(true);
        plotContainer.smoothLayer();
    }
    private void saveLayer() {
        // The dialog is owned by fr and filters for .lay files; the chosen name goes to the plot
        // to write, is kept in lastLayFile and is printed through Debug.
        TomoFileDialog fileDialog = new TomoFileDialog(fr, "Save Floating Datum File", FileDialog.SAVE, "*.lay");
        String fileName = fileDialog.getFileName();
        plotContainer.saveLayFile(fileName);
        lastLayFile = fileName;
        Debug.printMessage(fileName);
    }
    /**
     * Also called from outside the panel, so other code can enable the layer button again after
     * the layer listener has disabled it.
     */
    public void enableLayerButton(boolean on) {
        mToolBar.getLayerButton().setEnabled(on);
    }

}
