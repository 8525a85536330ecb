/*
 * Collects a P1/90 file name, a channel skip range and a match flag in a non-modal dialog, then
 * passes them to ImportP190Data when Apply is clicked. The constructor builds the widgets before
 * it stores the document and the listener. That order is harmless because only apply reads those
 * two fields, and apply can run only after a button click. After a run the dialog hides and
 * disposes itself, so each import needs a new dialog.
 */
package com.torvatec.geom;

import com.torvatec.Debug;
import com.torvatec.geom.build.ImportP190Data;
import com.torvatec.gui.util.FilePanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * P1/90 file importation.
 */
public class ImportP190Dialog extends JDialog
{
	private FilePanel p190File;
	private JTextField from,to;
	private JCheckBox matchRGN;
	private GeomDoc geomDoc;
	private PropertyChangeListener pcListener;
	
	ImportP190Dialog(Frame frame, GeomDoc doc, PropertyChangeListener pc)
	{
		super(frame,false);
		this.setTitle("Import P1/90");
		this.init();
		geomDoc = doc;
		pcListener = pc;
	}

	private void init()
	{
		JPanel center = new JPanel();
		center.setLayout(new BoxLayout(center,BoxLayout.Y_AXIS));
		
		p190File = new FilePanel("Input P1/90 File Name",
				"Input P1/90 File Name",
				JFileChooser.OPEN_DIALOG,
	            true,"*.p190;*.P190");
		p190File.setColumns(30);
		p190File.setBorder(BorderFactory.createEmptyBorder(2, 5, 0, 0));
		center.add(p190File);
		
		
		JPanel fromto = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fromto.add(new JLabel("Skip Channels: From "));
		// "From" starts at "0" but "To" starts empty, so an untouched form fails to parse in apply
		// and falls back to skipping nothing.
		fromto.add(from = new JTextField("0", 5));
		fromto.add(new JLabel("  To*  "));
		fromto.add(to = new JTextField(5));
		center.add(fromto);
		
		JPanel match = new JPanel(new FlowLayout(FlowLayout.LEFT));
		matchRGN = new JCheckBox("Match Channel Number Defined in Trace Header");
		match.add(matchRGN);
		center.add(match);
		
		JButton okButton = new JButton("Apply");
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				apply();
			}
		});
		JPanel action = new JPanel();
		action.add(okButton);
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ImportP190Dialog.this.setVisible(false);
				ImportP190Dialog.this.dispose();
			}
		});
		action.add(close);
		
		getContentPane().add(center);
		getContentPane().add(action,BorderLayout.SOUTH);
	}
	
        /** Import P1/90 file.
         *  If the channel range can't be parsed, skip nothing.
         */
	private void apply()
	{
		// A null name stops the import with a prompt and leaves the dialog open for another try.
		String fileName = p190File.getFileName();
		if(fileName==null)
		{
			JOptionPane.showMessageDialog(this,"Please input P1/90 file.");
			return;
		}

		int start=0, end=0;
		// Both fields are parsed before the sign check, so a parse failure in either one resets
		// both to 0. For example, From "5" with an empty To gives start 0 and end 0.
		try
		{
			start = Integer.parseInt(from.getText().trim());
			end = Integer.parseInt(to.getText().trim());
			// Negative values abort with a message rather than falling back to 0, and the dialog
			// stays open.
			if(start<0 || end<0)
			{
				JOptionPane.showMessageDialog(this,"Please input positive integer.");
				return;
			}
		}
		catch (NumberFormatException e)
		{
			start = 0;
			end = 0;
			Debug.printMessage("No traces are skipped in importing p190");
		}

		ImportP190Data task = new ImportP190Data(geomDoc,
				start,end,matchRGN.isSelected());
		// The listener is attached before run so that it receives the task's property change
		// events. run is called directly, so the import executes on the thread that delivered the
		// Apply click, and the dialog closes only after run returns.
		task.addPropertyChangeListener(pcListener);
		task.run(fileName);
		this.setVisible(false);
		this.dispose();
	}
}
