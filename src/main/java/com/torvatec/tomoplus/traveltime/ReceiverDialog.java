/*
 * Shows a non-modal dialog, owned by the frame holding the given ShotDialog, with a scale toolbar
 * on top, a ReceiverPlot in the middle and a status bar below. Toolbar buttons forward fit and
 * zoom requests to the plot. The plot reports model coordinates back through mouseMoved, which
 * writes them to the status bar. Closing, by the Close button or by the window, first tells the
 * ShotDialog through receiverMapClosed, then hides and disposes the dialog.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ScaleToolBar;
import com.torvatec.gui.util.Dialog;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class ReceiverDialog extends Dialog implements ComponentListener
{
	private ReceiverPlot plotContainer;
	private StatusBar       statusBar;
	private ShotDialog      parent;
	private TravelTimeDoc doc;
	
	/**
	 * While true, the next resize event is swallowed and the flag cleared instead of being passed
	 * to the plot.
	 */
	private boolean firstTime = false;
	
	public ReceiverDialog(TravelTimeDoc doc, ShotDialog parent)
	{
		super (JOptionPane.getFrameForComponent(parent), false);
		setTitle("TTIME - Receivers");
				
		this.doc    = doc;
		this.parent = parent;

		init();
	}

	/**
	 * @see Window
	 */
	public void dispose()
	{
		// References are cleared only after the window is disposed; applyShot, mouseMoved and
		// componentResized must not run after this, since they use these fields without null
		// checks.
		super.dispose();
		plotContainer = null;
		statusBar = null;
		parent    = null;
		doc = null;
	}
	
	/**
	 * @see java.lang.Object
	 */
	protected void finalize() throws Throwable
	{
		super.finalize();
	}

	/** Initializes the GUI components. */
	private void init()
	{
		Container contentPane = getContentPane();

		// Create GridBagLayout and GridBagConstraints
		GridBagLayout       layout = new GridBagLayout();
		GridBagConstraints c      = new GridBagConstraints();
		contentPane.setLayout(layout);

		// Create all the components necessary
		ActionPanel actionPanel = new ActionPanel();
		statusBar     = new StatusBar();
		ScaleToolBar scaleToolBar = new ScaleToolBar(false);
		// Each toolbar gets its own column in row 0; only the last one fills horizontally, so it
		// takes the leftover width.
		JPanel[] plotToolBars = { scaleToolBar };

		// Do the components layout
		int row = 0;
		int col = 0;
		for(int i=0; i<plotToolBars.length; i++) {
			JPanel toolBar = plotToolBars[i];
			toolBar.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			c.gridx = col++;
			c.gridy = row;
			c.weightx = 1.0;
			c.weighty = 0.0;
			if (i == plotToolBars.length -1) {
				c.fill = GridBagConstraints.HORIZONTAL;
			} else {
				c.fill = GridBagConstraints.NONE;
			}
			c.anchor = GridBagConstraints.NORTHWEST;
			// Negative insets pull the toolbar 2 pixels past the top, left and right edges of its
			// cell.
			c.insets = new Insets(-2,-2, 0,-2);
			layout.setConstraints(toolBar, c);
			contentPane.add(toolBar);
		}
		
		row++;
		col = 0;
		// gridwidth is never reset afterwards, so the plot and status bar rows each span all
		// toolbar columns.
		c.gridwidth = plotToolBars.length;

		// Add action listeners to the scale toolbar
		ActionListener l;
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// plotContainer is null after dispose, so a late click does nothing instead of
				// failing.
				if (plotContainer != null) {
					plotContainer.fit(false);
				}
			}
		};
		scaleToolBar.getFitButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (plotContainer != null) {
					plotContainer.zoomIn();
				}
			}
		};
		scaleToolBar.getZoomInButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (plotContainer != null) {
					plotContainer.zoomOut();
				}
			}
		};
		scaleToolBar.getZoomOutButton().addActionListener(l);

		// plot container
		plotContainer = new ReceiverPlot(this, doc);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(plotContainer, c);
		contentPane.add(plotContainer);

		// statusBar
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0,0,0,0);
		layout.setConstraints(statusBar, c);
		contentPane.add(statusBar);

		// action panel
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The Close button takes the same path as closing the window: notify the parent,
				// hide, dispose.
				ReceiverDialog.this.cancel();
			}
		};
		actionPanel.getCloseButton().addActionListener(l);

		getRootPane().setDefaultButton(actionPanel.getCloseButton());
		
		// Registered last, once plotContainer exists, because componentResized uses it without a
		// check.
		addComponentListener(this);		
	}
	
	/** user cancels out of the dialog.
	 */
	public void cancel()
	{
		// The parent is notified first because dispose clears parent; a second call to cancel
		// would find it null.
		parent.receiverMapClosed();
		setVisible(false);
		dispose();
	}
	
	public void applyShot(int shotIndex)
	{
		plotContainer.displayView(shotIndex);
	}
	public void applyShot()
	{
		plotContainer.displayView(doc.currentShot);
	}
	public void mouseMoved(float x, float y)
	{
		// Rounds to two decimals for display: 12.3456 gives Math.round(1234.56) = 1235, divided by
		// 100 gives 12.35.
		x = (float) Math.round(x*100)/100;
		y = (float) Math.round(y*100)/100;
		statusBar.setText("Position ("  + x + ", " + y + ")");
	}
	
	public void windowIsClosing()
	{
		cancel();
		super.windowIsClosing();
	}
	/**
	 * ActionPanel class definition
	 */
	class ActionPanel extends JPanel
	{
		private JButton closeButton;

		public ActionPanel()
		{
			init();
		}

		private void init()
		{
			// local variables
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			int col = 0;

			// set layout
			setLayout(layout);

			// create components
			closeButton = new JButton("Close");
			closeButton.setMnemonic('C');

			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(0, 10, 0, 0);
			layout.setConstraints(closeButton, c);
			add(closeButton);
		}

		public JButton getCloseButton() { return closeButton;  }
	};

	public void componentResized(ComponentEvent e)
	{
		if(firstTime){
			firstTime = false;
			return;
		}
		// Apart from one resize skipped while firstTime is set, each resize is passed on to the
		// plot.
		plotContainer.setNewBounds();
		
	}

	public void componentHidden(ComponentEvent e)
	{
		
	}

	public void componentMoved(ComponentEvent e)
	{
		
	}

	public void componentShown(ComponentEvent e)
	{
		
	}


}
