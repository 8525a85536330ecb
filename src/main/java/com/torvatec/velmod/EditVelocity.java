/*
 * A non-modal dialog for clamping the velocity model to a user-chosen range and saving it as a
 * text model file. The two fields start from the view's color-bar limits, and the file panel
 * supplies the output path. Apply parses and checks the limits, then modifyVelocity copies the
 * document's phantomVelocity grid, clamps each value and writes it out. Close disposes the dialog,
 * and any failure during Apply is reported in a message box.
 */
package com.torvatec.velmod;

import com.torvatec.gui.util.FilePanel;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/*******************
 * The UI to operate for editing velocity.
 *******************/
public class EditVelocity extends JDialog
{
	// velocity limits entered by the user
	private JTextField minVelocity, maxVelocity;

	private FilePanel outFilePanel;
	
	/**
	 * Source of the grid size, spacing, origin, unit, velocity data and display type used when
	 * writing.
	 */
	VelmodView view;

	////////////////////////
	// Constructor
	////////////////////////
	public EditVelocity(Frame frame,VelmodView v)
	{
		
		// The false flag makes the dialog modeless, so the main frame stays usable while it is
		// open.
		super(frame, false);
		setTitle("Edit Velocity");
		
		view = v;

		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);

		int row = 0;

		// ==================================
		// enter minimum velocity in color bar
		// ==================================
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		c.gridx = 0; c.gridy = row++;
		c.weightx = 0.0; c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(panel, c); 
		contentPane.add(panel);

		JLabel label = new JLabel("Minimum Velocity  ");
		panel.add(label);
		minVelocity = new JTextField();
		// The color-bar limit is cast to int, so the field shows it truncated, for example 1499.8
		// appears as 1499.
		minVelocity.setText(String.valueOf((int)view.doc.minColorVelocity));
		minVelocity.setColumns(8);
		panel.add(minVelocity);
		
		// ==================================
		// enter maximum velocity in color bar
		// ==================================
		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		c.gridx = 0; c.gridy = row++;
		c.weightx = 0.0; c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(panel, c); 
		contentPane.add(panel);

		label = new JLabel("Maximum Velocity ");
		panel.add(label);
		maxVelocity = new JTextField();
		maxVelocity.setText(String.valueOf((int)view.doc.maxColorVelocity));
		maxVelocity.setColumns(8);
		panel.add(maxVelocity);
		
		// ==========================
		// output file panel
		// ==========================
		
		outFilePanel = new FilePanel("Output Model File :",
			"Output Model File",
			 FilePanel.SAVE, true, "*.mdl");
		outFilePanel.setColumns(30);
		c.gridx = 0; c.gridy = row++;
		c.weightx = 0.0; c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(outFilePanel, c); 
		contentPane.add(outFilePanel);
		
		// =================
		// Apply modification
		// =================
		JButton okButton = new JButton("Apply");
		c.gridx = 0; c.gridy = row;
		c.weightx = 0.0; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		// This button shares its grid cell with Close; the negative left inset of -70 against
		// Close's +70 places them side by side, left and right of center.
		c.insets = new Insets(15, -70, 10, 0);
		layout.setConstraints(okButton, c); 
		contentPane.add(okButton);
		ActionListener l = new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
				apply();
		    }
		};
		okButton.addActionListener(l);
		
		
		JButton cancelButton = new JButton("Close");
		c.gridx = 0; c.gridy = row;
		c.weightx = 0.0; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(15, 70, 10, 0);
		layout.setConstraints(cancelButton, c); 
		contentPane.add(cancelButton);
		l = new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
                dispose();
                setVisible(false);
		    }
		};
		cancelButton.addActionListener(l);
	}

	////////////////////////////////////////
	// Check validity of input values and write the edited model.
	////////////////////////////////////////
	private void apply()
	{		
		try{
			// A non-numeric entry throws NumberFormatException here, which the catch below reports
			// only as the generic error message.
			float minV = Float.parseFloat(minVelocity.getText().trim());
			float maxV = Float.parseFloat(maxVelocity.getText().trim());
			String outputFile = outFilePanel.getFileName();
			
			// Equal limits are rejected as well, since the check is not strict.
			if (minV >= maxV) {
				throw new Exception("Minimum velocity should be " +
					"smaller than maximum.");
			}
			
			modifyVelocity(minV,maxV,outputFile);
			
			JOptionPane.showMessageDialog(this,
				"Editing model has been completed.");
		}catch(Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
				"Error Editing Velocity.");
		}
	}
	
	private void modifyVelocity(float min, float max,
		String output) throws Exception
	{
		int nx = view.doc.nx;
		int nz = view.doc.nz;
		// Clamping works on a fresh array, so this method leaves the document's phantomVelocity
		// values unchanged.
		float[][] data = new float[nx][nz];
		for(int i=0; i<nx; i++){
			for(int j=0; j<nz; j++){
				data[i][j] = view.doc.phantomVelocity[i][j];
				// With min 1500 and max 4500, a value of 1200 is written as 1500, 5000 as 4500,
				// and 3000 is left as it is.
				if(data[i][j] < min)
					data[i][j] = min;
				else if(data[i][j] > max)
					data[i][j] = max;
			}
		}
		float dz = view.doc.dz;
		// Only in the RMS display is the written vertical step the stored dz divided by 1000, for
		// example 4.0 becomes 0.004.
		if(view.displayType == view.RMSVELOCITY)
			dz /= 1000.0f;
		FileOutputStream stream = new FileOutputStream(output);
		PrintWriter writer = new PrintWriter(stream);
		// The header holds seven fields separated by two spaces: nx, nz, dx, dz, xMin, zMin and
		// the unit code.
		writer.println(nx+"  "+nz+"  "+
			view.doc.dx+"  "+dz+"  "+view.doc.xMin+"  "+
			view.doc.zMin+"  "+view.doc.iunit);
		// Values are written one depth row at a time, with all x values for that depth wrapped at
		// six per line; nx=14 gives lines of 6, 6 and 2 values.
		for(int iz=0; iz<nz; iz++){
			int k = 0;
			for(int ix=0; ix<nx; ix++){
				writer.print("  "+data[ix][iz]);
				k++;
				if(k==6){
					k = 0;
					writer.println(" ");
				}
			}
			// Ends a partly filled line so the next depth row starts on its own line; when nx is a
			// multiple of six the row already ended and no blank line is added.
			if(k > 0)
				writer.println(" ");
		}
		writer.flush();
		writer.close();
		// PrintWriter does not throw on I/O failure, so checkError is the only way a failed write
		// reaches apply's error message.
		if(writer.checkError()) throw new Exception("Write error");
		stream.close();
	}
}
