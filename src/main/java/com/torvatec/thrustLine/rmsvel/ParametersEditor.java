/*
 * Builds a non-modal dialog of six labelled rows, each holding Up and Down buttons, that forwards
 * view-scaling requests to the plot passed in. Each button click calls the plot's updatePlotView
 * with a factor of 1.2 or 0.8 and a fixed integer code for its row, and the dialog keeps no state
 * beyond that plot reference. The constructor builds, sizes, centres and shows the dialog in one
 * pass, and Close disposes it.
 */
package com.torvatec.thrustLine.rmsvel;

import com.torvatec.gui.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class ParametersEditor extends JDialog {

	/**
	 * Receives every button click; it is set once in the constructor and never null-checked, so a
	 * null listener only fails when a button is pressed.
	 */
	private rmsvelPlot plot;

	public ParametersEditor(Frame frame,rmsvelPlot listener) {
		// Passing false makes the dialog non-modal, so the owning frame stays usable while it is
		// open.
		super(frame,false);
		setTitle("Parameters Control");
		this.plot = listener;
		init();
		// pack has to run after init so the size covers the grid and close panel, and
		// setLocationRelativeTo needs that size to centre over the frame.
		pack();
		setLocationRelativeTo(frame);
		setVisible(true);
	}
	
	private void init() {
		
		JPanel base = new JPanel();
		// Components are added row by row, three per row (label, Up, Down), which is the order
		// makeCompactGrid lays out.
		base.setLayout(new SpringLayout());
		base.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
				BorderFactory.createTitledBorder("")));
		
		base.add(new JLabel("Height of Horizon View"));
		JButton up = new JButton("Up");
		base.add(up);
		JButton down = new JButton("Down");
		base.add(down);
		

		ActionListener uplis = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				plot.updatePlotView(1.2f, 1);
			}			
		};
		up.addActionListener(uplis);
		ActionListener downlis = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				plot.updatePlotView(0.8f, 1);
			}			
		};
		down.addActionListener(downlis);
		
		base.add(new JLabel("Width of Gather View"));
		// The up and down variables are reused for each row, so each listener attaches to whatever
		// button the variable holds at that moment.
		up = new JButton("Up");
		base.add(up);
		down = new JButton("Down");
		base.add(down);
		

		uplis = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				plot.updatePlotView(1.2f, 3);
			}			
		};
		// In this row and the next two, the 1.2 listener is attached to the Down button and the
		// 0.8 listener to Up.
		down.addActionListener(uplis);
		downlis = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				plot.updatePlotView(0.8f, 3);
			}			
		};
		up.addActionListener(downlis);
		

		base.add(new JLabel("Width of Semblance View"));
		up = new JButton("Up");
		base.add(up);
		down = new JButton("Down");
		base.add(down);
		

		uplis = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				plot.updatePlotView(1.2f, 2);
			}			
		};
		down.addActionListener(uplis);
		downlis = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				plot.updatePlotView(0.8f, 2);
			}			
		};
		up.addActionListener(downlis);
		
		
		base.add(new JLabel("Horizon View Amplitude"));
		up = new JButton("Up");
		base.add(up);
		down = new JButton("Down");
		base.add(down);
		

		uplis = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				plot.updatePlotView(1.2f, 4);
			}			
		};
		down.addActionListener(uplis);
		downlis = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				plot.updatePlotView(0.8f, 4);
			}			
		};
		up.addActionListener(downlis);
		
		
		base.add(new JLabel("Semblance View Amplitude"));
		up = new JButton("Up");
		base.add(up);
		down = new JButton("Down");
		base.add(down);
		

		// For code 5, Up sends 0.8 and Down sends 1.2.
		uplis = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				plot.updatePlotView(0.8f, 5);
			}			
		};
		up.addActionListener(uplis);
		downlis = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				plot.updatePlotView(1.2f, 5);
			}			
		};
		down.addActionListener(downlis);
		
		
		base.add(new JLabel("Gather View Amplitude"));
		up = new JButton("Up");
		base.add(up);
		down = new JButton("Down");
		base.add(down);
		

		uplis = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				plot.updatePlotView(1.2f, 6);
			}			
		};
		up.addActionListener(uplis);
		downlis = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				plot.updatePlotView(0.8f, 6);
			}			
		};
		down.addActionListener(downlis);
		
		
		// The 6 rows by 3 columns must match the 18 components added above, with 5-pixel padding
		// and spacing.
		SpringUtilities.makeCompactGrid(base, 6, 3, 5, 5, 5, 5);
		// A JDialog content pane uses BorderLayout by default, so this grid goes to the centre and
		// the close panel to the south.
		getContentPane().add(base);
		
		// close button
		JPanel closePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton close = new JButton("Close");
		closePanel.add(close);
		ActionListener lis = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}			
		};
		close.addActionListener(lis);
		getContentPane().add(closePanel,BorderLayout.SOUTH);
		
	}

}
