/*
 * Collects one or two numbers from the user through a small Swing dialog whose layout, modality
 * and result handling are chosen by the constructor. The two integer layouts are modeless: on
 * Apply they parse the text, pass the values and the caller's id to the registered Listener, and
 * dispose the dialog. The modeless two-float layout reports to the Listener on each Apply, stays
 * open, and can refill its fields with the values given at construction. The modal one- and
 * two-float layouts store results in v01, v02 and ok and only hide, so the caller reads those
 * fields after setVisible(true) returns. Each init method stacks components in a GridBagLayout and
 * wires a RunPanel's buttons to the matching apply and close methods.
 */
package com.torvatec.velmod;

import com.torvatec.gui.util.Field;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class InputDataDialog extends JDialog
{
	/**
	 * Created only by the single-integer layout; v1Field and v2Field are created by every other
	 * layout, and whichever fields the chosen layout does not create stay null.
	 */
	private Field vField;
	private Field v1Field;
	private Field v2Field;
	/**
	 * Passed back unchanged in both integer callbacks so one Listener can tell several dialogs
	 * apart; the float layouts leave it at 0.
	 */
	private int id;
	/**
	 * In the modeless float layout these hold the values that Default restores; in the modal
	 * layouts they receive the parsed results of Apply.
	 */
	public float v01, v02;
	/**
	 * Set only by the modal layouts: true after a valid Apply, false after Cancel or a close from
	 * the title bar. Check it before reading v01 and v02.
	 */
	public boolean ok;
	private Listener listener;
	
	/**
	 * Holds a single listener, replacing any earlier one; while it is null, Apply still validates
	 * and closes but reports nothing.
	 */
	public void AddListener(Listener listener) { this.listener = listener; }
	
	/**
	 * Modeless single-integer layout; value becomes the field's starting text, for example 25
	 * shows as "25".
	 */
	public InputDataDialog(Frame frame, String title, String msg, int value,
		String name, int id)
	{
		super(frame, false);
		setTitle(title);
		this.id = id;		
		init1(msg, name);
		vField.setText("" + value);
	}
	
	/**
	 * Modeless two-integer layout, reporting (v1, v2, id) on a valid Apply.
	 */
	public InputDataDialog(Frame frame, String title, String msg, 
		int value1, int value2, String name1, String name2, int id)
	{
		super(frame, false);
		setTitle(title);
		this.id = id;		
		init2(msg, name1, name2);
		v1Field.setText("" + value1);
		v2Field.setText("" + value2);
	}
	
	/**
	 * Modal two-float layout with empty fields; the caller's setVisible(true) blocks until Apply
	 * succeeds or the dialog is cancelled.
	 */
	public InputDataDialog(Frame frame, String title, String name1, String name2)
	{
		super(frame, true);
		setTitle(title);		
		init4(name1, name2);
	}
	
	public InputDataDialog(Frame frame, String title, String name1)
	{
		super(frame, true);
		setTitle(title);		
		init5(name1);
	}
	
	/**
	 * Modeless two-float layout; value1 and value2 are the starting text, while value01 and
	 * value02 are kept for the Default button.
	 */
	public InputDataDialog(Frame frame, String title, float value1, float value2,
			String name1, String name2, float value01, float value02)
	{
		super(frame, false);
		setTitle(title);
		// Stored before init3 builds the buttons, so Default has its values from the first click.
		v01 = value01;
		v02 = value02;
	
		init3(name1, name2);
		v1Field.setText("" + value1);
		v2Field.setText("" + value2);
	}
			
	/**
	 * Lays out the optional message, one 4-column field and an Apply/Close bar. The pre-increment
	 * starts rows at 1, so with a message the rows are 1, 2, 3, and without one the field moves to
	 * row 1 and the buttons to row 2.
	 */
	private void init1 (String msg, String name)
	{
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		contentPane.setLayout(layout);
		
		int row = 0;
		
		// A null message adds no label row at all.
		if (msg != null)
		{
			JLabel label = new JLabel(msg);
			c.gridx = 0;
			c.gridy = ++row;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(5,5,0,5);
			layout.setConstraints(label, c);
			contentPane.add(label);
		}
		
		vField = new Field(Field.LEFT, name);
		vField.setColumns(4);
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(5,5,0,5);
		layout.setConstraints(vField, c);
		contentPane.add(vField);
		
		// Type 0 gives only Apply and Close.
		RunPanel runner = new RunPanel(0);
		
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,5,5,5);
		layout.setConstraints(runner, c);
		contentPane.add(runner);
		
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				apply1();
			}
		};
		// Apply validates and reports; Close disposes without notifying the listener.
		runner.getRunButton().addActionListener(l);		
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		};
		runner.getCloseButton().addActionListener(l);		
	}	
	
	/**
	 * Same arrangement as init1, with two integer fields stacked under the optional message.
	 */
	private void init2 (String msg, String name1, String name2)
	{
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		contentPane.setLayout(layout);
		
		int row = 0;
		
		if (msg != null)
		{
			JLabel label = new JLabel(msg);
			c.gridx = 0;
			c.gridy = ++row;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(5,5,0,5);
			layout.setConstraints(label, c);
			contentPane.add(label);
		}
		
		v1Field = new Field(Field.LEFT, name1);
		v1Field.setColumns(4);
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(5,5,0,5);
		layout.setConstraints(v1Field, c);
		contentPane.add(v1Field);
		
		v2Field = new Field(Field.LEFT, name2);
		v2Field.setColumns(4);
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(5,5,0,5);
		layout.setConstraints(v2Field, c);
		contentPane.add(v2Field);
		
		RunPanel runner = new RunPanel(0);
		
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,5,5,5);
		layout.setConstraints(runner, c);
		contentPane.add(runner);
		
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				apply2();
			}
		};
		runner.getRunButton().addActionListener(l);		
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		};
		runner.getCloseButton().addActionListener(l);		
	}	
	
	/**
	 * No message row; the fields are 8 columns wide for float text, and type 1 puts a Default
	 * button between Apply and Close.
	 */
	private void init3 (String name1, String name2)
	{
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		contentPane.setLayout(layout);
		
		int row = 0;
		
		v1Field = new Field(Field.LEFT, name1);
		v1Field.setColumns(8);
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(5,5,0,5);
		layout.setConstraints(v1Field, c);
		contentPane.add(v1Field);
		
		v2Field = new Field(Field.LEFT, name2);
		v2Field.setColumns(8);
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(5,5,0,5);
		layout.setConstraints(v2Field, c);
		contentPane.add(v2Field);
		
		RunPanel runner = new RunPanel(1);
		
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,5,5,5);
		layout.setConstraints(runner, c);
		contentPane.add(runner);
		
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				apply3();
			}
		};
		// Here Apply does not close the dialog, so the user can change the values and report
		// again.
		runner.getRunButton().addActionListener(l);		
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setDefault();
			}
		};
		runner.getDefaultButton().addActionListener(l);		
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		};
		runner.getCloseButton().addActionListener(l);		
	}	
	
	/**
	 * Type 4 labels the second button Cancel; both Cancel and the title bar go through close4,
	 * which hides without disposing, so the same modal dialog can be shown again.
	 */
	private void init4(String name1, String name2)
	{
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		contentPane.setLayout(layout);
		
		int row = 0;
		
		v1Field = new Field(Field.LEFT, name1);
		v1Field.setColumns(8);
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(5,5,0,5);
		layout.setConstraints(v1Field, c);
		contentPane.add(v1Field);
		
		v2Field = new Field(Field.LEFT, name2);
		v2Field.setColumns(8);
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(5,5,0,5);
		layout.setConstraints(v2Field, c);
		contentPane.add(v2Field);
		
		RunPanel runner = new RunPanel(4);
		
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,5,5,5);
		layout.setConstraints(runner, c);
		contentPane.add(runner);
		
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				apply4();
			}
		};
		runner.getRunButton().addActionListener(l);		
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close4();
			}
		};
		runner.getCloseButton().addActionListener(l);		
		// Closing from the title bar cancels, as Cancel does.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				close4();
			}
		});
	}	

	/**
	 * Single-field version of init4, sharing its Cancel and title-bar handling.
	 */
	private void init5(String name1)
	{
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		contentPane.setLayout(layout);
		
		int row = 0;
		
		v1Field = new Field(Field.LEFT, name1);
		v1Field.setColumns(8);
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(5,5,0,5);
		layout.setConstraints(v1Field, c);
		contentPane.add(v1Field);
				
		RunPanel runner = new RunPanel(4);
		
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,5,5,5);
		layout.setConstraints(runner, c);
		contentPane.add(runner);
		
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				apply5();
			}
		};
		runner.getRunButton().addActionListener(l);		
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close4();
			}
		};
		runner.getCloseButton().addActionListener(l);		
		// Closing from the title bar cancels, as Cancel does.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				close4();
			}
		});
	}	

	
	/**
	 * Button bar: Apply always, Default only for type 1, and a closing button labelled Cancel for
	 * type 4 or Close for any other type.
	 */
	private class RunPanel extends JPanel
	{
		private JButton runButton;
		private JButton defaultButton;
		private JButton closeButton;
		
		public RunPanel(int type)
		{
			setLayout(new FlowLayout());
			runButton = new JButton("Apply");
			add(runButton);
			if (type == 1)
			{
				defaultButton = new JButton("Default");
				add(defaultButton);
			}
			if (type == 4)
				closeButton = new JButton("Cancel");
			else
				closeButton = new JButton("Close");
			add(closeButton);			
		}
		
		public JButton getCloseButton() { return closeButton; }
		/**
		 * Returns null unless the panel was built with type 1, so only init3 asks for it.
		 */
		public JButton getDefaultButton() { return defaultButton; }
		public JButton getRunButton() { return runButton; }
	}	
	
	/**
	 * The first two methods are called by the integer layouts with the dialog's id; the float
	 * method is called by the modeless float layout, which has no id.
	 */
	public interface Listener
	{
		public void updateInputData(int v, int id);
		public void updateInputData(int v1, int v2, int id);
		public void updateInputData(float v1, float v2);
	}
	
	/**
	 * Bad text such as "", "12.5" or "3000000000" (beyond int range) shows an error and returns,
	 * leaving the dialog open with the text intact; valid input notifies, then disposes.
	 */
	private void apply1()
	{
		int v = 0;
		try
		{
			v = Integer.parseInt(vField.getText());			
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, "Input is not valid",
				"Error", JOptionPane.ERROR_MESSAGE);		
			return;
		}
		if (listener != null)
			listener.updateInputData(v, id);
		this.close();
	}
	
	private void apply2()
	{
		int v1 = 0;
		int v2 = 0;
		try
		{
			// If the first value parses but the second does not, nothing is reported.
			v1 = Integer.parseInt(v1Field.getText());
			v2 = Integer.parseInt(v2Field.getText());
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, "Input is not valid",
				"Error", JOptionPane.ERROR_MESSAGE);		
			return;
		}
		if (listener != null)
			listener.updateInputData(v1, v2, id);
		this.close();
	}
	
	/**
	 * Float.parseFloat also accepts forms such as "1e3", "NaN" and "Infinity"; both fields must
	 * parse before the listener hears anything.
	 */
	private void apply3()
	{
		float v1 = 0.f;
		float v2 = 0.f;
		try
		{
			v1 = Float.parseFloat(v1Field.getText());
			v2 = Float.parseFloat(v2Field.getText());
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, "Input is not valid",
				"Error", JOptionPane.ERROR_MESSAGE);		
			return;
		}
		if (listener != null)
			listener.updateInputData(v1, v2);
	}
	
	/**
	 * Stores straight into the public fields; if v1 parses and v2 fails, v01 already holds the new
	 * value while ok is unchanged, so callers must check ok.
	 */
	private void apply4()
	{
		try
		{
			v01 = Float.parseFloat(v1Field.getText());
			v02 = Float.parseFloat(v2Field.getText());
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, "Input is not valid",
				"Error", JOptionPane.ERROR_MESSAGE);		
			return;
		}
		
		ok = true;
		// Hiding ends the modal wait in the caller's setVisible(true) while keeping the dialog and
		// its fields available.
		this.setVisible(false);
	}
	
	/**
	 * Only v01 is set; v02 keeps whatever it held before, 0 on a new dialog.
	 */
	private void apply5()
	{
		try
		{
			v01 = Float.parseFloat(v1Field.getText());
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, "Input is not valid",
				"Error", JOptionPane.ERROR_MESSAGE);		
			return;
		}		
		ok = true;
		this.setVisible(false);
	}
	
	/**
	 * Writes the construction-time values back as float text, for example 1500 becomes "1500.0",
	 * without notifying the listener.
	 */
	private void setDefault()
	{
		v1Field.setText("" + v01);
		v2Field.setText("" + v02);
	}
	
	/**
	 * Used by the modeless layouts, so dispose releases the window once it has been used.
	 */
	public void close()
	{
		this.setVisible(false);
		this.dispose();		
	}
	
	/**
	 * Clears ok so a cancelled modal dialog, by Cancel or the title bar, never looks accepted, even
	 * when shown again after an earlier Apply.
	 */
	public void close4()
	{		
		ok = false;
		this.setVisible(false);
	}
	
}
