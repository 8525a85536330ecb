/*
 * Shows twelve grid-description values read from the binary header of the named file, lets the
 * user edit them and writes them back in place. The constructor builds the form in init, fills it
 * from a SgeyFileInformation read with type 0 so no axes are swapped, then packs. Update parses
 * every field first and only then opens the file. It writes each value as a 4-byte big-endian int
 * or float at offsets 3300 to 3344, the same offsets the reader uses. Time values are multiplied
 * by 1000 for display to undo the reader's division, so they are written back in the stored scale.
 */
package com.torvatec.update;

import com.torvatec.Debug;
import com.torvatec.gui.util.WindowUtil;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.RandomAccessFile;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class SegyFileHeaderUpdateDialog extends JDialog
{
   /**
    * Path of the file that setData reads and apply rewrites.
    */
   private String fileName;
   
   /**
    * The counts (ny, nv, nx, nt) are parsed as int and the start and interval fields as float;
    * each field maps to one 4-byte header slot.
    */
   private JTextField nyField;
   private JTextField nvField;
   private JTextField nxField;
   private JTextField ntField;
   private JTextField minVField;
   private JTextField minXField;
   private JTextField minTField;
   private JTextField dvField;
   private JTextField dxField;
   private JTextField dtField;
   private JTextField minYField;
   private JTextField dyField;
   
   public SegyFileHeaderUpdateDialog(JDialog parent,String fileName)
   {
      // Modeless, so the parent stays usable while this dialog is open.
      super(parent,false); 
      
      setTitle("CIP Gather Information");
      this.fileName = fileName;
      // init must run before setData, which writes into the fields init creates, and pack comes
      // after both so the window is sized to the filled-in text.
      init();
      setData();
      // Closing from the title bar takes the same path as Cancel, hiding and disposing the dialog.
      WindowListener l = new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            close();
         }
      };
      addWindowListener(l);
      pack();
      
      WindowUtil.show(parent,this);
   }
   
   /**
    * Builds a two-column grid: right-anchored labels in column 0, eight-column text fields in
    * column 1, and both buttons in the last row.
    */
   private void init()
   {
      Container contentPane = getContentPane();
      GridBagLayout layout   = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      
      contentPane.setLayout(layout);
      
      int row = 0;
      JLabel label = new JLabel("Number of Y Lines");
      c.gridx = 0;
      // row++ puts this row at gridy 0 and leaves row at 1; the later ++row calls start at 2, so
      // gridy 1 stays empty and GridBagLayout gives that empty row no height.
      c.gridy = row++;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets(10,10,0,10);
      layout.setConstraints(label,c);
      contentPane.add(label);
      
      nyField = new JTextField(8);
      c.gridx = 1;
      layout.setConstraints(nyField,c);
      contentPane.add(nyField);
      
      // Only the first row gets a 10-pixel top margin; later rows use a zero top inset so the
      // fields stack closely.
      c.insets = new Insets(0,10,0,10);
      label = new JLabel("Number of X Lines");
      c.gridx = 0;
      c.gridy = ++row;
      layout.setConstraints(label,c);
      contentPane.add(label);
      
      nxField = new JTextField(8);
      c.gridx = 1;
      layout.setConstraints(nxField,c);
      contentPane.add(nxField);
      
      // nv is shown third here but is written to the second slot, 3304; the order on screen and
      // the order in the file differ.
      label = new JLabel("Number of Offset");
      c.gridx = 0;
      c.gridy = ++row;
      layout.setConstraints(label,c);
      contentPane.add(label);
      
      nvField = new JTextField(8);
      c.gridx = 1;
      layout.setConstraints(nvField,c);
      contentPane.add(nvField);
      
      label = new JLabel("Number of Samples");
      c.gridx = 0;
      c.gridy = ++row;
      layout.setConstraints(label,c);
      contentPane.add(label);
      
      ntField = new JTextField(8);
      c.gridx = 1;
      layout.setConstraints(ntField,c);
      contentPane.add(ntField);
      
      label = new JLabel("Start Y Coordinate");
      c.gridx = 0;
      c.gridy = ++row;
      layout.setConstraints(label,c);
      contentPane.add(label);
      
      minYField = new JTextField(8);
      c.gridx = 1;
      layout.setConstraints(minYField,c);
      contentPane.add(minYField);
      
      label = new JLabel("Start X Coordinate");
      c.gridx = 0;
      c.gridy = ++row;
      layout.setConstraints(label,c);
      contentPane.add(label);
      
      minXField = new JTextField(8);
      c.gridx = 1;
      layout.setConstraints(minXField,c);
      contentPane.add(minXField);
      
      label = new JLabel("Minimum Offset");
      c.gridx = 0;
      c.gridy = ++row;
      layout.setConstraints(label,c);
      contentPane.add(label);
      
      minVField = new JTextField(8);
      c.gridx = 1;
      layout.setConstraints(minVField,c);
      contentPane.add(minVField);
      
      label = new JLabel("Start Time or Depth");
      c.gridx = 0;
      c.gridy = ++row;
      layout.setConstraints(label,c);
      contentPane.add(label);
      
      minTField = new JTextField(8);
      c.gridx = 1;
      layout.setConstraints(minTField,c);
      contentPane.add(minTField);
      
      label = new JLabel("Y Line Interval");
      c.gridx = 0;
      c.gridy = ++row;
      layout.setConstraints(label,c);
      contentPane.add(label);
      
      dyField = new JTextField(8);
      c.gridx = 1;
      layout.setConstraints(dyField,c);
      contentPane.add(dyField);
      
      label = new JLabel("X Line Interval");
      c.gridx = 0;
      c.gridy = ++row;
      layout.setConstraints(label,c);
      contentPane.add(label);
      
      dxField = new JTextField(8);
      c.gridx = 1;
      layout.setConstraints(dxField,c);
      contentPane.add(dxField);
      
      label = new JLabel("Offset Interval");
      c.gridx = 0;
      c.gridy = ++row;
      layout.setConstraints(label,c);
      contentPane.add(label);
      
      dvField = new JTextField(8);
      c.gridx = 1;
      layout.setConstraints(dvField,c);
      contentPane.add(dvField);
      
      label = new JLabel("Sample Interval");
      c.gridx = 0;
      c.gridy = ++row;
      layout.setConstraints(label,c);
      contentPane.add(label);
      
      dtField = new JTextField(8);
      c.gridx = 1;
      layout.setConstraints(dtField,c);
      contentPane.add(dtField);
      
      JButton okButton = new JButton("Update");
      c.gridx = 0;
      // Both buttons share this one cell spanning the two columns; the opposite left insets of -65
      // and 65 push them apart so they sit side by side around the centre instead of on top of
      // each other.
      c.gridwidth = 2;
      c.gridy = ++row;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.CENTER;
      c.insets = new Insets(10,-65,10,0);
      layout.setConstraints(okButton,c);
      ActionListener l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // apply reports its own errors in a modal message box; the dialog then closes whether
            // or not the write happened.
            apply();
            close();
         }
      };
      okButton.addActionListener(l);
      contentPane.add(okButton);
      
      JButton closeButton = new JButton("Cancel");
      // Keeps the Update button's gridy and gridwidth; only the inset changes.
      c.insets = new Insets(10,65,10,0);
      layout.setConstraints(closeButton,c);
      l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            close();
         }
      };
      closeButton.addActionListener(l);
      contentPane.add(closeButton);

   }
   
   /**
    * Loads the header and shows each value as text. minT and dt are multiplied by 1000 because the
    * reader divided them by 1000, so a stored 4.0 is read as 0.004 and shown as 4.0 again, up to
    * float rounding. On any read failure the error is logged and shown, and the fields stay empty.
    */
   private void setData()
   {
      try
      {
         SgeyFileInformation si = new SgeyFileInformation(fileName,0);
         nyField.setText(""+si.ny);
         nvField.setText(""+si.nv);
         nxField.setText(""+si.nx);
         ntField.setText(""+si.nt);
         minVField.setText(""+si.minV);
         minXField.setText(""+si.minX);
         minTField.setText(""+(si.minT*1000.0f));
         dvField.setText(""+si.dv);
         dxField.setText(""+si.dx);
         dtField.setText(""+(si.dt*1000.0f));
         minYField.setText(""+si.minY);
         dyField.setText(""+si.dy);         
      }
      catch(Exception e)
      {
         Debug.printStackTrace(e);
         JOptionPane.showMessageDialog(
           this,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Integer.parseInt throws NumberFormatException on blank text or surrounding spaces, and apply
    * catches it.
    */
   private int getInteger(JTextField field) throws Exception
   {
      return Integer.parseInt(field.getText());
   }
   
   /**
    * Float.parseFloat ignores leading and trailing whitespace but throws NumberFormatException on
    * blank or non-numeric text.
    */
   private float getFloat(JTextField field) throws Exception
   {
      return Float.parseFloat(field.getText());
   }
   
   private void apply()
   {
      // err is set before each parse, so when a parse throws, the catch block names the field that
      // failed.
      String err = null;
      try
      {
         err = "Number of Y Lines is not valid";
         int ny = getInteger(nyField);
         
         err = "Number of RMOs is not valid";
         int nv = getInteger(nvField);

         err = "Number of X Lines is not valid";
         int nx = getInteger(nxField);

         err = "Number of Samples is not valid";
         int nt = getInteger(ntField);

         err = "Minimum Offset is not valid";
         float minV = getFloat(minVField);

         err = "Start X Coordinate is not valid";
         float minX = getFloat(minXField);

         err = "Start Time or Depth is not valid";
         float minT = getFloat(minTField);

         err = "Offset Interval is not valid";
         float dv = getFloat(dvField);

         err = "X Line Interval is not valid";
         float dx = getFloat(dxField);

         err = "Sample Interval is not valid";
         float dt = getFloat(dtField);

         err = "Start Y Coordinate is not valid";
         float minY = getFloat(minYField);

         err = "Y Line Interval is not valid";
         float dy = getFloat(dyField);

         // This is reached only after all twelve fields have parsed, so a bad entry never leaves
         // the file partly updated. Mode rw opens the file without truncating it, so only these 48
         // bytes change.
         RandomAccessFile segyFile = new RandomAccessFile(fileName,"rw");
         
         // writeInt and writeFloat write 4 bytes big-endian, matching readInt and readFloat in
         // SgeyFileInformation; each slot starts 4 bytes after the previous one.
         segyFile.seek(3300);
         segyFile.writeInt(ny);

         segyFile.seek(3304);
         segyFile.writeInt(nv);

         segyFile.seek(3308);
         segyFile.writeInt(nx);

         segyFile.seek(3312);
         segyFile.writeInt(nt);

         segyFile.seek(3316);
         segyFile.writeFloat(minV);
      
         segyFile.seek(3320);
         segyFile.writeFloat(minX);

         segyFile.seek(3324);
         // minT and dt are written exactly as typed, in the stored scale, and the reader divides
         // them by 1000 again on the next load.
         segyFile.writeFloat(minT);

         segyFile.seek(3328);
         segyFile.writeFloat(dv);
         
         segyFile.seek(3332);
         segyFile.writeFloat(dx);

         segyFile.seek(3336);
         segyFile.writeFloat(dt);

         segyFile.seek(3340);
         segyFile.writeFloat(minY);

         segyFile.seek(3344);
         segyFile.writeFloat(dy);
      
         segyFile.close(); 
      }
      catch(Exception e)
      {
         // The message joins the field name last stored in err with the exception text.
         Debug.printStackTrace(e);
         JOptionPane.showMessageDialog(
           this,err+"\n"+e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
      }      
   }

	/**
	 * Hides the window, then releases its native resources; Update, Cancel and the window close
	 * button all use it.
	 */
	private void close()
	{
		setVisible(false);
		dispose();
	}
}
