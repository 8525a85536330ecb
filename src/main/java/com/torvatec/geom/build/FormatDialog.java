/*
 * Lets the user pick 0 to 4 decimal places for one column of a DataFileTable and applies that
 * format through the model. The constructor stores the model and column index, builds the panels,
 * makes the dialog modal and shows it, so the call blocks until the dialog is closed. The combo
 * box listener keeps the last chosen value in selectedDeci. Apply passes that value, or "0" when
 * the combo was never changed, to formatCell, which asks the model to format the column and turns
 * its result code into a message.
 */
package com.torvatec.geom.build;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class FormatDialog extends JDialog {	
	private DataFileTable myTableModel = null;
	
	/**
	 * Trimmed text of the chosen combo entry, for example "2" from " 2 ". It stays null until the
	 * user changes the selection, which is why Apply falls back to "0".
	 */
	private String selectedDeci = null;
	private String numDigit = null;
	private int selCol = -1;
	
	public FormatDialog(Frame parent, DataFileTable model, String colName, int selectedColumn){
		super(parent, false);		
		setTitle("Format cells of a column");		
		myTableModel = model;
		selCol = selectedColumn;
		init(colName);		
		// Modality is set before setVisible, so it applies to this showing even though the super
		// call created the dialog as modeless.
		setModal(true);
		setSize(450, 200);
		setResizable(false);
		setVisible(true);		
	}		
	
	private void init(String colName){
		JPanel actionPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));		
		JPanel formatPanel = createFormatPan(colName);
        getContentPane().add(formatPanel, BorderLayout.CENTER);

	    JButton formatBtn= new JButton("Apply");		
	    formatBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				formatCell(selectedDeci == null ? "0" : selectedDeci, selCol);
			}			
		});		

	    actionPanel.add(formatBtn);
		JButton closeBtn = new JButton("Close");
		closeBtn.setMnemonic('C');
		closeBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				dispose();				
			}
		});
		
		actionPanel.add(closeBtn);
		getContentPane().add(actionPanel, BorderLayout.SOUTH);
	}
	
	private JPanel createFormatPan(String colName) {
    	GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		JPanel aPane = new JPanel ();
		aPane.setLayout(layout);
			
		int row = 0;
		int col = 0;		
		
		
		/* Message */
		JPanel messgePane = new JPanel();
		JLabel formatLab = new JLabel("Column Name: ");				
		JLabel nameLab = new JLabel();
		nameLab.setText(colName);
		
		c.gridx = col;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTH;		
		messgePane.add(formatLab);
		messgePane.add(nameLab);		
    	layout.setConstraints(messgePane, c);
    	aPane.add(messgePane);
    	
    	c.gridx = col;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTH;		
		
		JLabel deceimalLab = new JLabel("Decimal places: ");
		
		String deciList[] = { " 0 ", " 1 ", " 2 ", " 3 ", " 4 " };
	    JComboBox decimalComb = new JComboBox(deciList);
	    decimalComb.setSelectedIndex(0);
	    
	    ItemListener itemListener = new ItemListener(){
			// A selection change fires a DESELECTED event for the old item and then a SELECTED
			// event for the new one, so selectedDeci ends on the newly chosen value.
			public void itemStateChanged(ItemEvent itemEvent){
				Object item = itemEvent.getItem();								
				selectedDeci = item.toString().trim();				
			}	        
	    };
	    decimalComb.addItemListener(itemListener);
	    
	    JPanel deciPan = new JPanel();
	    deciPan.add(deceimalLab);
	    deciPan.add(decimalComb);
	    layout.setConstraints(deciPan, c);
    	aPane.add(deciPan);
    	
    	JPanel master = new JPanel(new BorderLayout());
    	master.add(aPane);
    	
    	return master;
    }
	
	/**
	 * The width is read before formatting so the failure message can report it. Result 2 means the
	 * formatted text would exceed the cell width, and 1 means the column holds string data. Any
	 * other code shows nothing. The dialog stays open in every case, so another precision can be
	 * tried.
	 */
	private void formatCell(String decimal, int selCol){
		int cellWith = myTableModel.checkWidth(selCol);
		int done = myTableModel.formatCell(decimal, selCol);				
		if (done == 2){			
			JOptionPane.showMessageDialog(this, "Failed to format this column's data.\n" +
					"The formated data lenght is over the cell's max width: "+cellWith);
			return;
		}else if (done == 1){			
			JOptionPane.showMessageDialog(this, "Unable to format String data with decimal format.");
			return;			
		}
	}
}
