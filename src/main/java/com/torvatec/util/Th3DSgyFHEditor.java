/*
 * Lets the user pick a SEG-Y file, shows fourteen header values stored from byte 3300 in a
 * three-column table, and writes edited values back to the file. Browse runs selectFile and then
 * setFile, which reads four ints and ten floats into the Value column. Ok runs ok, which parses
 * that column and writes the values back in the same order and with the same types, and then the
 * dialog is disposed. The table model is the only state shared between reading and writing, so the
 * row order in createCenter must match both sequences.
 */
package com.torvatec.util;

import com.torvatec.gui.util.TomoFileDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/*
 * Dialog to view and edit the Thrust3D values stored from byte 3300
 * of a SGY file header
 */ 

public class Th3DSgyFHEditor extends JDialog
{			
		/**
		 * Holds fourteen rows of Name, Offset and Value strings; setFile fills column 2 and ok
		 * parses it, so every Value cell must hold a number before Ok is pressed.
		 */
		private DefaultTableModel _tm = null;
		private JTable _tb = null;
		/**
		 * ok takes the target file from this field, not from _path, so Ok writes to a typed path
		 * even if that file was never loaded.
		 */
		JTextField _pathField = null;
		String _path = null;
				
		/**
		 * The given path only pre-fills the text field and no values are read from it, so pressing
		 * Ok right away finds an empty Value cell at row 0, fails to parse it and writes nothing.
		 */
		public Th3DSgyFHEditor(Frame frame, String path)
		{
			super(frame, "Thrust3D SGY File Header Editor");
			_path = path;
			Container c = getContentPane();
			c.setLayout(new BorderLayout());
			c.add(createNorth(), "North");
			c.add(createCenter(), "Center");
			c.add(createSouth(), "South");
			
			// Closing the window disposes the dialog without writing, the same as Cancel.
			WindowListener l = new WindowAdapter() {
				public void windowClosing(WindowEvent e) { dispose(); }
			};
			this.addWindowListener(l);			
			setSize(400, 400);
			setVisible(true);
		}
		private JPanel createNorth()
		{
			JPanel jpn = new JPanel();			
			jpn.setLayout(new GridLayout(2, 1));
			jpn.add(new JLabel("Input the Sgy File:"));
			JPanel hp = new JPanel();
			hp.setLayout(new BoxLayout(hp, BoxLayout.X_AXIS));
			jpn.add(hp);
			_pathField = new JTextField(_path);
			hp.add(_pathField);
			JButton bt = new JButton("Browse");
			bt.setActionCommand("bw1");
			bt.addActionListener(_al);
			hp.add(bt);
			return jpn;
		}
		private JPanel createSouth()
		{
			JPanel jpn = new JPanel();		
			JButton bt = new JButton("Ok");
			bt.setActionCommand("apply");
			bt.addActionListener(_al);
			jpn.add(bt);
			bt = new JButton("Cancel");
			bt.setActionCommand("cancel");
			bt.addActionListener(_al);
			jpn.add(bt);
			return jpn;
		}
		private JScrollPane createCenter()
		{
			String[] cName = { "Name", "Offset", "Value" };
			String[] rName = {"Number of Y Lines", "Number of Velocities or Offsets", "Number of X Lines", 
					"Number of Depth or Time Samples", "Minimum Velocity or Offset", "Minimum X", 
					"Minimum Depth or Time", "Velocity or Offset Interval", "X Interval", "Depth or Time Sample Rate",
					"Minimum Y", "Y Interval", "Minimum Data Value", "Maximum Data Value"};
			
			String[][] obj = new String[14][3];
			for(int i=0; i<14; i++) {
				obj[i][0] = rName[i];
				// Offset is shown as a 1-based byte position while the code seeks to 0-based byte
				// 3300: row 0 gives 3300+0*4+1 = 3301 and row 13 gives 3300+52+1 = 3353, and
				// fourteen 4-byte values span 56 bytes.
				obj[i][1] = ""+(3300+i*4+1);
				obj[i][2] = "";
			}
			_tm = new DefaultTableModel(obj, cName);		
			_tb = new JTable(_tm);
			_tb.setEditingColumn(2);
			_tb.getColumnModel().getColumn(0).setPreferredWidth(200);
			JScrollPane sp = new JScrollPane(_tb, 
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);			
			return sp;
		}
		/**
		 * Returns the file name from the dialog, or null when there is none, in which case Browse
		 * leaves the field and the table unchanged.
		 */
		private String selectFile(String s)
		{
			TomoFileDialog td = new TomoFileDialog(this, 
					"Open SGY FIle", FileDialog.LOAD, "*.sgy");
			String fn = td.getFileName();
			if(fn == null)
				return null;
			return fn;
		}
		private void ok()
		{		
			// ok returns without writing if the file is missing or its name ends in neither .sgy
			// nor .segy; the listener still disposes the dialog afterwards.
			_path = _pathField.getText();
			if(_path == null) return;			
			if(!new File(_path).exists()) return;			
			if((!_path.endsWith(".sgy")) && 
					(!_path.endsWith(".segy"))) return;
			
			try {
				_tb.editCellAt(0, 1);		
				_tb.editCellAt(1, 1);
				RandomAccessFile fr = new RandomAccessFile(
						new File(_path), "rw");
				try {
				// Writes big-endian, as RandomAccessFile does: rows 0-3 as ints and rows 4-13 as
				// floats, matching setFile's read order. An empty or non-numeric cell throws at
				// its row after the earlier rows are already written; finally still closes the
				// file and the catch only prints the trace.
				fr.seek(3300);
				fr.writeInt(Integer.parseInt((String)_tm.getValueAt(0, 2)));
				fr.writeInt(Integer.parseInt((String)_tm.getValueAt(1, 2)));
				fr.writeInt(Integer.parseInt((String)_tm.getValueAt(2, 2)));
				fr.writeInt(Integer.parseInt((String)_tm.getValueAt(3, 2)));
				fr.writeFloat(Float.parseFloat((String)_tm.getValueAt(4, 2)));
				fr.writeFloat(Float.parseFloat((String)_tm.getValueAt(5, 2)));
				fr.writeFloat(Float.parseFloat((String)_tm.getValueAt(6, 2)));
				fr.writeFloat(Float.parseFloat((String)_tm.getValueAt(7, 2)));
				fr.writeFloat(Float.parseFloat((String)_tm.getValueAt(8, 2)));
				fr.writeFloat(Float.parseFloat((String)_tm.getValueAt(9, 2)));
				fr.writeFloat(Float.parseFloat((String)_tm.getValueAt(10, 2)));
				fr.writeFloat(Float.parseFloat((String)_tm.getValueAt(11, 2)));
				fr.writeFloat(Float.parseFloat((String)_tm.getValueAt(12, 2)));
				fr.writeFloat(Float.parseFloat((String)_tm.getValueAt(13, 2)));
				} finally { fr.close(); }
			} catch(Exception e) { e.printStackTrace(); }						
		}
		private void setFile(String fp)
		{			
			if(!new File(fp).exists()) return;			
			try {				
				// The file is opened read-only; a file shorter than 3356 bytes makes a read throw
				// EOFException, leaving the rows already set and the others unchanged.
				RandomAccessFile fr = new RandomAccessFile(new File(fp), "r");
				try {
				fr.seek(3300);	
				// Values are stored as strings so that ok can parse them back.
				_tm.setValueAt(""+fr.readInt(), 0, 2);
				_tm.setValueAt(""+fr.readInt(), 1, 2);
				_tm.setValueAt(""+fr.readInt(), 2, 2);
				_tm.setValueAt(""+fr.readInt(), 3, 2);
				_tm.setValueAt(""+fr.readFloat(), 4, 2);
				_tm.setValueAt(""+fr.readFloat(), 5, 2);
				_tm.setValueAt(""+fr.readFloat(), 6, 2);
				_tm.setValueAt(""+fr.readFloat(), 7, 2);
				_tm.setValueAt(""+fr.readFloat(), 8, 2);
				_tm.setValueAt(""+fr.readFloat(), 9, 2);
				_tm.setValueAt(""+fr.readFloat(), 10, 2);
				_tm.setValueAt(""+fr.readFloat(), 11, 2);
				_tm.setValueAt(""+fr.readFloat(), 12, 2);
				_tm.setValueAt(""+fr.readFloat(), 13, 2);
				} finally { fr.close(); }
			} catch(Exception e) { e.printStackTrace(); }						
		}		
	/**
	 * Instance field initializers run before the constructor body, so _al is already set when
	 * createNorth and createSouth attach it, although it is declared last.
	 */
	private ActionListener _al = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			String cmd = e.getActionCommand();
			// Ok always disposes the dialog, even when ok returned early or failed, so a failure
			// shows only on standard error.
			if(cmd.equals("apply")) {
				ok();		
				dispose();
			}
			else if(cmd.equals("cancel")) dispose();
			else if(cmd.equals("bw1")) {
				String qs = selectFile("sgy");
				if(qs == null)
					return;
				_pathField.setText(qs);
				setFile(qs);
			}
			else System.out.println("ActionCommand = "+cmd);
		} //end of actionPerformed
	};		
	} //end of class
