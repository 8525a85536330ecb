/*
 * Builds the statics launcher panel: radio buttons in one ButtonGroup, most wired to open their
 * own dialog, plus a Close button whose listener StaticsApp attaches. Construction lays out the
 * controls, wires the listeners and immediately opens an empty statics plot viewer through
 * displayWindow. StaticsApp calls setFrame later to supply the owner frame and the app reference,
 * so any dialog opened before then gets a null owner.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.FileNameManager;
import com.torvatec.format.Statics2DFileType;
import com.torvatec.gui.framework.AppControlPanel;
import com.torvatec.gui.util.WindowUtil;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

class StaticsControlPanel extends AppControlPanel {
	private JRadioButton bvidButton;
	private JRadioButton cstgmButton;
	private JRadioButton ctrstButton;
	private JRadioButton cstdmButton;
	private JRadioButton dstButton;
	private JRadioButton ifsButton;
	private JRadioButton fmsButton;

	private JButton closeButton;
	/**
	 * Set only by setFrame, and null until then.
	 */
	StaticsApp app0;
	/**
	 * The owner for dialogs and error messages. It is still null while the constructor runs, so an
	 * error from the first displayWindow call has no parent frame.
	 */
	private Frame frame;

	public StaticsControlPanel() {
		init();
		setActionListener();
		displayWindow(null);
	}

	public void setFrame(StaticsFrame frame, StaticsApp staticsApp) {
		this.frame = frame;
		this.app0 = staticsApp;
	}

	private void init() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(layout);
		int row = 0;
		bvidButton = new JRadioButton("Build Variable Datum File");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(20, 20, 0, 20);
		layout.setConstraints(bvidButton, c);
		add(bvidButton);
		cstgmButton = new JRadioButton("Calculate TomoStatics Times");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 20, 0, 20);
		layout.setConstraints(cstgmButton, c);
		add(cstgmButton);
		ctrstButton = new JRadioButton("Calculate Tomo-Refr Statics Times");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 20, 0, 20);
		layout.setConstraints(ctrstButton, c);
		add(ctrstButton);
		cstdmButton = new JRadioButton("Calculate Delay-Time Statics Times");
		// The option is shown but disabled, so its dialog listener cannot fire from a click.
		cstdmButton.setEnabled(false);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(10, 20, 0, 20);
		layout.setConstraints(cstdmButton, c);
		add(cstdmButton);
		dstButton = new JRadioButton("Display Statics Times");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(10, 20, 0, 20);
		layout.setConstraints(dstButton, c);
		add(dstButton);
		ifsButton = new JRadioButton("Interpolate Full Statics");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(10, 20, 0, 20);
		layout.setConstraints(ifsButton, c);
		
		fmsButton = new JRadioButton("Fill Missing Statics");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(10, 20, 0, 20);
		layout.setConstraints(fmsButton, c);
		
		closeButton = new JButton("Close");
		closeButton.setMnemonic('C');
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(30, 20, 20, 20);
		layout.setConstraints(closeButton, c);
		add(closeButton);
		// The group makes the options mutually exclusive, but each click still fires the button's
		// action, so clicking an already selected option opens another dialog.
		ButtonGroup group = new ButtonGroup();
		group.add(bvidButton);
		group.add(cstgmButton);
		group.add(cstdmButton);
		group.add(dstButton);
		group.add(ctrstButton);
		group.add(ifsButton);
		group.add(fmsButton);
	}

	private void setActionListener() {
		// Each listener with a body builds a fresh dialog, packs it and shows it centered, so
		// repeated clicks produce separate dialog instances.
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BuildDatumDialog d = new BuildDatumDialog(frame);
				d.pack();
				WindowUtil.showCentered(d);
			}
		};
		bvidButton.addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		};
		cstgmButton.addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CalculatePanel d = new CalculatePanel(frame);
				d.pack();
				WindowUtil.showCentered(d);
			}
		};
		cstdmButton.addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TomoRefrStatic d = new TomoRefrStatic(frame);
				d.pack();
				WindowUtil.showCentered(d);
			}
		};
		ctrstButton.addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		};
		dstButton.addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				InterPolateFullDialog d = new InterPolateFullDialog(frame);
				d.pack();
				WindowUtil.showCentered(d);
			}
		};
		ifsButton.addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FillMissingDialog d = new FillMissingDialog(frame);
				d.pack();
				WindowUtil.showCentered(d);
			}
		};
		fmsButton.addActionListener(l);
	}
	/**
	 * The last viewer created by displayWindow; each call replaces it.
	 */
	StaticsPlotApp app = null;

	/**
	 * A non-null name opens that file with the Statics2DFileType.TOMOPLUS type and puts the name
	 * in the frame title; null opens an empty viewer. The plot app gets a reference to its frame
	 * before any sizing.
	 */
	public void displayWindow(String name) {
		try {
			if (name != null) {
				Statics2DFileType type = new Statics2DFileType(Statics2DFileType.TOMOPLUS);
				app = new StaticsPlotApp(this, name, type);
			} else {
				app = new StaticsPlotApp(this);
			}
			StaticsPlotFrame f = new StaticsPlotFrame(app);
			app.plotFrame = f;
			if (name != null) {
				f.setTitle("Statics - " + name);
			}
			// When the saved STATSFrame window parameters are not applied, the frame falls back to
			// 1000 by 700, centered; otherwise this method neither resizes nor shows it.
			if (!FileNameManager.setWindowParmeters(f, "STATSFrame")) {
				f.setSize(1000, 700);
				f.showCentered();
			}
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "Error creating statics viewer.";

			JOptionPane.showMessageDialog(frame, msg + "\n" + e, "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public JButton getCloseButton() {
		return closeButton;
	}

	/**
	 * Unlike the option dialogs, this one receives the panel itself and is shown relative to f
	 * rather than the stored frame.
	 */
	public void tomoStaticsDialog(Frame f) {
		TomoStaticsDialog d = new TomoStaticsDialog(f, this);
		d.pack();
		WindowUtil.show(f, d);
	}
}
