/*
 * Builds a Swing dialog that collects one or two numbers from text fields, stacked in one GridBag
 * column above a row of buttons. Each of the five constructors picks one of five layouts (init1 to
 * init5), and each layout wires its Apply button to a matching apply method. The non-modal integer
 * forms push the parsed values to the registered Listener and then dispose the dialog; the
 * non-modal float form with a Default button pushes values but stays open. The modal forms instead
 * store results in the public fields v01, v02 and ok and only hide the dialog, so the caller reads
 * them after setVisible(true) returns. Listener-based forms report nothing unless AddListener was
 * called before Apply.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.gui.util.Field;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 
 * Class to create the dialog for entering one or two numeric values
 *
 */
public class InputDataDialog extends JDialog
	{
	/**
	 * vField is created only by init1; v1Field and v2Field are created by the other layouts, and
	 * init5 leaves v2Field null.
	 */
	private Field vField, v1Field, v2Field;
	/**
	 * When null, the apply methods skip the callback but still close or stay open as they
	 * otherwise would.
	 */
	private Listener listener;
	/**
	 * Echoed back in the integer callbacks so one listener can tell several dialogs apart; the
	 * float constructors leave it at zero.
	 */
	private int id;
	/**
	 * These serve two roles: in the float constructor with defaults they hold the values that
	 * Default restores, and in the modal constructors they receive the parsed input, with init5
	 * writing only v01.
	 */
	public float v01, v02;
	/**
	 * Set true by a successful apply4 or apply5 and false by Cancel; closing the window from its
	 * title bar leaves it unchanged.
	 */
	public boolean ok;
	
	/**
	 * The two integer methods are called with the dialog's id; the float overload is called by the
	 * dialog with a Default button and carries no id.
	 */
	public interface Listener
		{
		public void updateInputData(int v, int id);
		public void updateInputData(int v, int v0, int id);
		public void updateInputData(float v, float v0);
		}

	/**
	 * Stores rather than appends, so calling it twice keeps only the last listener.
	 */
	public void AddListener(Listener listener)
		{
		this.listener=listener;
		}
	
	/**
	 * Non-modal dialog for editing a single integer value
	 * 
	 * @param parent - parent window
	 * @param title - window title
	 * @param message - message to be displayed above the field, may be null
	 * @param v - initial value
	 * @param vFieldName - field description
	 * @param id - identification number passed back to the listener
	 */
	public InputDataDialog(Frame parent, String title, String message, int v, String vFieldName, int id)
		{
		// Non-modal, so showing the dialog does not block; the result arrives later through the
		// listener.
		super(parent, false);
		setTitle(title);
		this.id=id;
		// init1 must run before setText because it creates vField; reversing the order would throw
		// NullPointerException.
		init1(message, vFieldName);
		vField.setText((new Integer(v)).toString());
		}

	/**
	 * Two-integer variant of the constructor above; both values come back in one
	 * updateInputData(v1, v2, id) call.
	 */
	public InputDataDialog(Frame parent, String title, String message, int v1, int v2, 
					String v1FieldName, String v2FieldName, int id)
		{
		super(parent, false);
		setTitle(title);
		this.id=id;
		init2(message, v1FieldName, v2FieldName);
		v1Field.setText((new Integer(v1)).toString());
		v2Field.setText((new Integer(v2)).toString());
		}
	
	/**
	 * Modal two-float dialog with empty fields; setVisible(true) blocks until Apply or Cancel
	 * hides it, after which the caller checks ok and reads v01 and v02.
	 */
	public InputDataDialog(Frame parent, String title, String v1FieldName, String v2FieldName)
		{
		super(parent, true);
		setTitle(title);
		init4(v1FieldName, v2FieldName);
		}

	/**
	 * Single-float modal form; only v01 is filled.
	 */
	public InputDataDialog(Frame parent, String title, String v1FieldName)
		{
		super(parent, true);
		setTitle(title);
		init5(v1FieldName);
		}
	
	/**
	 * v1 and v2 are shown first, while tV01 and tV02 are what Default restores; for example, with
	 * v1=3.5 and tV01=2.0 the first field shows 3.5 and Default resets it to 2.0.
	 */
	public InputDataDialog(Frame parent, String title, float v1, float v2, 
			String v1FieldName, String v2FieldName, float tV01, float tV02)
		{
		super(parent, false);
		setTitle(title);
		// In this mode apply3 parses into locals, so these defaults are never overwritten by user
		// input.
		v01=tV01;
		v02=tV02;
		init3(v1FieldName, v2FieldName);
		v1Field.setText((new Float(v1)).toString());
		v2Field.setText((new Float(v2)).toString());
		}
	
	/**
	 * Rows are numbered by cnt, so without a message the field takes row 1 instead of row 2 and no
	 * empty row is left.
	 */
	private void init1(String message, String vFieldName)
		{
		Container pane = getContentPane();
		GridBagLayout		gridBag = new GridBagLayout();
	    GridBagConstraints	c = new GridBagConstraints();
	    pane.setLayout(gridBag);

	    int cnt=0;
	    
	    if(message!=null)
	    	{
	    	JLabel label = new JLabel(message);        
	        c.gridx = 0;
	        c.gridy = ++cnt;
	        c.weightx = 0;
	        c.weighty = 0;
	        c.fill = c.NONE;
	        c.anchor = c.WEST;
	        c.insets = new Insets(5, 5, 0, 5);
	        gridBag.setConstraints(label, c);
	        pane.add(label);
	    	}

	    vField = new Field(Field.LEFT, vFieldName);
	    vField.setColumns(4);
	    
	    c.gridx = 0;
	    c.gridy = ++cnt;
	    c.weightx = 0;
	    c.weighty = 0;
	    c.fill = c.NONE;
	    // The same constraints object is reused for every row; GridBagLayout copies it in
	    // setConstraints, so each property is set again here rather than carried over.
	    c.anchor = c.EAST;
	    c.insets = new Insets(5, 5, 0, 5);
	    gridBag.setConstraints(vField, c);
	    pane.add(vField);
	        
	    // Type 0 gives Apply and Close only, so getDefaultButton returns null for this panel.
	    RunPanel runPanel = new RunPanel(0);
	    c.gridx = 0;
	    c.gridy = ++cnt;
	    c.weightx = 0;
	    c.weighty = 0;
	    c.fill = c.NONE;
	    c.anchor = c.CENTER;
	    c.insets = new Insets(10, 5, 5, 5);
	    gridBag.setConstraints(runPanel, c);
	    pane.add(runPanel);
	    
	    ActionListener listener=new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				apply1();
				}
			};
		runPanel.getRunButton().addActionListener(listener);
	    
		listener=new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				close();
				}
			};
		runPanel.getCloseButton().addActionListener(listener);
	       
	    }

	/**
	 * Same layout as init1 with a second integer field in the row below the first.
	 */
	private void init2(String message, String v1FieldName, String v2FieldName)
		{
		Container pane = getContentPane();
		GridBagLayout		gridBag = new GridBagLayout();
	    GridBagConstraints	c = new GridBagConstraints();
	    pane.setLayout(gridBag);

	    int cnt=0;
	    
	    if(message!=null)
	    	{
	    	JLabel label = new JLabel(message);        
	        c.gridx = 0;
	        c.gridy = ++cnt;
	        c.weightx = 0;
	        c.weighty = 0;
	        c.fill = c.NONE;
	        c.anchor = c.WEST;
	        c.insets = new Insets(5, 5, 0, 5);
	        gridBag.setConstraints(label, c);
	        pane.add(label);
	    	}

	    v1Field = new Field(Field.LEFT, v1FieldName);
	    v1Field.setColumns(4);
	    
	    c.gridx = 0;
	    c.gridy = ++cnt;
	    c.weightx = 0;
	    c.weighty = 0;
	    c.fill = c.NONE;
	    c.anchor = c.EAST;
	    c.insets = new Insets(5, 5, 0, 5);
	    gridBag.setConstraints(v1Field, c);
	    pane.add(v1Field);
	    
	    v2Field = new Field(Field.LEFT, v2FieldName);
	    v2Field.setColumns(4);
	    
	    c.gridx = 0;
	    c.gridy = ++cnt;
	    c.weightx = 0;
	    c.weighty = 0;
	    c.fill = c.NONE;
	    c.anchor = c.EAST;
	    c.insets = new Insets(5, 5, 0, 5);
	    gridBag.setConstraints(v2Field, c);
	    pane.add(v2Field);
	    
	    RunPanel runPanel = new RunPanel(0);
	    c.gridx = 0;
	    c.gridy = ++cnt;
	    c.weightx = 0;
	    c.weighty = 0;
	    c.fill = c.NONE;
	    c.anchor = c.CENTER;
	    c.insets = new Insets(10, 5, 5, 5);
	    gridBag.setConstraints(runPanel, c);
	    pane.add(runPanel);
	    
	    ActionListener listener=new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				apply2();
				}
			};
		runPanel.getRunButton().addActionListener(listener);
	    
		listener=new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				close();
				}
			};
		runPanel.getCloseButton().addActionListener(listener);
	       
	    }

	/**
	 * Two wider float fields and a type-1 button row that adds Default; Close disposes the dialog
	 * while Apply leaves it open.
	 */
	private void init3(String v1FieldName, String v2FieldName)
		{
		Container pane = getContentPane();
		GridBagLayout		gridBag = new GridBagLayout();
	    GridBagConstraints	c = new GridBagConstraints();
	    pane.setLayout(gridBag);

	    int cnt=0;
	    
	    v1Field = new Field(Field.LEFT, v1FieldName);
	    v1Field.setColumns(8);
	    
	    c.gridx = 0;
	    c.gridy = ++cnt;
	    c.weightx = 0;
	    c.weighty = 0;
	    c.fill = c.NONE;
	    c.anchor = c.EAST;
	    c.insets = new Insets(5, 5, 0, 5);
	    gridBag.setConstraints(v1Field, c);
	    pane.add(v1Field);
	    
	    v2Field = new Field(Field.LEFT, v2FieldName);
	    v2Field.setColumns(8);
	    
	    c.gridx = 0;
	    c.gridy = ++cnt;
	    c.weightx = 0;
	    c.weighty = 0;
	    c.fill = c.NONE;
	    c.anchor = c.EAST;
	    c.insets = new Insets(5, 5, 0, 5);
	    gridBag.setConstraints(v2Field, c);
	    pane.add(v2Field);
	    
	    RunPanel runPanel = new RunPanel(1);
	    c.gridx = 0;
	    c.gridy = ++cnt;
	    c.weightx = 0;
	    c.weighty = 0;
	    c.fill = c.NONE;
	    c.anchor = c.CENTER;
	    c.insets = new Insets(10, 5, 5, 5);
	    gridBag.setConstraints(runPanel, c);
	    pane.add(runPanel);
	    
	    ActionListener listener=new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				apply3();
				}
			};
		runPanel.getRunButton().addActionListener(listener);
	    
		listener=new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				setDefault();
				}
			};
		runPanel.getDefaultButton().addActionListener(listener);

		listener=new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				close();
				}
			};
		runPanel.getCloseButton().addActionListener(listener);
	       
	    }
	
	/**
	 * Same fields as init3, but type 4 gives Apply and Cancel, and Cancel goes to close4 so the
	 * dialog is only hidden and can be shown again.
	 */
	private void init4(String v1FieldName, String v2FieldName)
		{
		Container pane = getContentPane();
		GridBagLayout		gridBag = new GridBagLayout();
	    GridBagConstraints	c = new GridBagConstraints();
	    pane.setLayout(gridBag);

	    int cnt=0;
	    
	    v1Field = new Field(Field.LEFT, v1FieldName);
	    v1Field.setColumns(8);
	    
	    c.gridx = 0;
	    c.gridy = ++cnt;
	    c.weightx = 0;
	    c.weighty = 0;
	    c.fill = c.NONE;
	    c.anchor = c.EAST;
	    c.insets = new Insets(5, 5, 0, 5);
	    gridBag.setConstraints(v1Field, c);
	    pane.add(v1Field);
	    
	    v2Field = new Field(Field.LEFT, v2FieldName);
	    v2Field.setColumns(8);
	    
	    c.gridx = 0;
	    c.gridy = ++cnt;
	    c.weightx = 0;
	    c.weighty = 0;
	    c.fill = c.NONE;
	    c.anchor = c.EAST;
	    c.insets = new Insets(5, 5, 0, 5);
	    gridBag.setConstraints(v2Field, c);
	    pane.add(v2Field);
	    
	    RunPanel runPanel = new RunPanel(4);
	    c.gridx = 0;
	    c.gridy = ++cnt;
	    c.weightx = 0;
	    c.weighty = 0;
	    c.fill = c.NONE;
	    c.anchor = c.CENTER;
	    c.insets = new Insets(10, 5, 5, 5);
	    gridBag.setConstraints(runPanel, c);
	    pane.add(runPanel);
	    
	    ActionListener listener=new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				apply4();
				}
			};
		runPanel.getRunButton().addActionListener(listener);
	    
		listener=new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				close4();
				}
			};
		runPanel.getCloseButton().addActionListener(listener);
	       
	    }

	/**
	 * One-field version of init4; both buttons follow the same hide-only path.
	 */
	private void init5(String v1FieldName)
		{
		Container pane = getContentPane();
		GridBagLayout		gridBag = new GridBagLayout();
	    GridBagConstraints	c = new GridBagConstraints();
	    pane.setLayout(gridBag);

	    int cnt=0;
	    
	    v1Field = new Field(Field.LEFT, v1FieldName);
	    v1Field.setColumns(8);
	    
	    c.gridx = 0;
	    c.gridy = ++cnt;
	    c.weightx = 0;
	    c.weighty = 0;
	    c.fill = c.NONE;
	    c.anchor = c.EAST;
	    c.insets = new Insets(5, 5, 0, 5);
	    gridBag.setConstraints(v1Field, c);
	    pane.add(v1Field);
	    
	    RunPanel runPanel = new RunPanel(4);
	    c.gridx = 0;
	    c.gridy = ++cnt;
	    c.weightx = 0;
	    c.weighty = 0;
	    c.fill = c.NONE;
	    c.anchor = c.CENTER;
	    c.insets = new Insets(10, 5, 5, 5);
	    gridBag.setConstraints(runPanel, c);
	    pane.add(runPanel);
	    
	    ActionListener listener=new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				apply5();
				}
			};
		runPanel.getRunButton().addActionListener(listener);
	    
		listener=new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				close4();
				}
			};
		runPanel.getCloseButton().addActionListener(listener);
	       
	    }
	
	@SuppressWarnings("serial")
	private class RunPanel extends JPanel {
		private JButton runButton;
		private JButton defaultButton;
		private JButton closeButton;
		
		public RunPanel(int type)
			{
			setLayout(new FlowLayout());
			
			runButton = new JButton("Apply");
			add(runButton);
			if(type==1)
				{
				defaultButton = new JButton("Default");
				add(defaultButton);
				}

			// Cancel marks a modal dialog whose caller reads ok; Close marks one that is simply
			// dismissed.
			if(type==4) 	closeButton = new JButton("Cancel");
			else			closeButton = new JButton("Close");
			add(closeButton);
			}
		
		public JButton getCloseButton() 
			{
			return closeButton;
			}
		
		public JButton getDefaultButton() 
			{
			return defaultButton;
			}
		
		public JButton getRunButton() 
			{
			return runButton;
			}

		}
	
	/**
	 * On a parse failure it shows an error and returns with the dialog still open so the text can
	 * be corrected; for example, "12" sends 12, while "12.5" or an empty field shows the error.
	 */
	private void apply1()
		{
		int v=0;
		try {
			v=Integer.parseInt(vField.getText());
			} catch(Exception e)	{
				JOptionPane.showMessageDialog(InputDataDialog.this,
										"Input is not valid", "Error",
										JOptionPane.ERROR_MESSAGE);
				return;
				}
		if(listener!=null) listener.updateInputData(v,id);
		
		close();
		}
	
	/**
	 * Both fields must parse before anything is sent; if the second is invalid, the first value is
	 * discarded as well.
	 */
	private void apply2()
		{
		int v1=0, v2=0;
		try {
			v1=Integer.parseInt(v1Field.getText());
			v2=Integer.parseInt(v2Field.getText());
			} catch(Exception e)	{
				JOptionPane.showMessageDialog(InputDataDialog.this,
										"Input is not valid", "Error",
										JOptionPane.ERROR_MESSAGE);
				return;
				}
		if(listener!=null) listener.updateInputData(v1,v2,id);
		
		close();
		}
	
	/**
	 * Unlike the integer forms, it neither closes the dialog nor touches v01 and v02, so values
	 * can be applied repeatedly and Default still restores the originals.
	 */
	private void apply3()
		{
		float v1=0, v2=0;
		try {
			v1=Float.parseFloat(v1Field.getText());
			v2=Float.parseFloat(v2Field.getText());
			} catch(Exception e)	{
				JOptionPane.showMessageDialog(InputDataDialog.this,
										"Input is not valid", "Error",
										JOptionPane.ERROR_MESSAGE);
				return;
				}
		if(listener!=null) listener.updateInputData(v1,v2);
		}
	
	/**
	 * v01 is written before v2 is parsed, so if the second field is invalid v01 already holds the
	 * new value while ok keeps its previous state.
	 */
	private void apply4()
		{
		try {
			v01=Float.parseFloat(v1Field.getText());
			v02=Float.parseFloat(v2Field.getText());
			} catch(Exception e)	{
				JOptionPane.showMessageDialog(InputDataDialog.this,
										"Input is not valid", "Error",
										JOptionPane.ERROR_MESSAGE);
				return;
				}
		ok=true;
		// Hiding without dispose ends the modal wait and keeps the dialog and its field text for
		// reuse.
		setVisible(false);
		}

	/**
	 * Single-field version of apply4; only v01 and ok change.
	 */
	private void apply5()
	{
		try {
			v01=Float.parseFloat(v1Field.getText());
			} catch(Exception e)	{
				JOptionPane.showMessageDialog(InputDataDialog.this,
										"Input is not valid", "Error",
										JOptionPane.ERROR_MESSAGE);
				return;
				}
		ok=true;
		setVisible(false);
	}

	/**
	 * Float.toString formats the defaults, so a default of 2 is shown as "2.0".
	 */
	private void setDefault()
		{
		v1Field.setText((new Float(v01)).toString());
		v2Field.setText((new Float(v02)).toString());
		}

	/**
	 * Hides and then releases the window's native resources; used by the non-modal forms.
	 */
	public void close()
		{
		setVisible(false);
		dispose();
		}

	/**
	 * Hides without disposing so the modal caller can read ok as false and may show the same
	 * dialog again.
	 */
	public void close4()
		{
		ok=false;
		setVisible(false);
		}
	
}
