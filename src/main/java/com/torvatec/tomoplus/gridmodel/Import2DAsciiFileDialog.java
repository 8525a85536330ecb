/*
 * Collects an ASCII file path, a header line count and the 1-based X and Z column positions in a
 * modeless dialog, then reads the file into a Vector of Points and passes it to a registered
 * Listener. Browse fills the path field from a file dialog. Apply runs ok(), which validates the
 * fields in getParameters and then reads the file in buildLayer. Before each step that may throw,
 * the shared err field is overwritten, so the error dialog shows the message of the last step
 * reached.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.util.Point;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The ASCII file is formatted as:
 * --Non-data--
 * --Non-data--
 * --Non-data--
 * 
 * x y z
 * x y z
 * x y z
 * x y z
 * ...
 */
public class Import2DAsciiFileDialog extends JDialog 
{
   /**
    * Set by getParameters from the path field and opened by buildLayer.
    */
   public  String         fileName;

   /**
    * Number of leading lines buildLayer reads and discards; getParameters rejects negative values.
    */
   private int            headLine = 0;
   /**
    * Column fields are 1-based token positions within a data row, compared against buildLayer's
    * loop counter, which starts at 1.
    */
   private int            xCol = 0;
   private int            yCol = 0;
   private int            zCol = 0;
  
   private JTextField     asciiFileFile;
   private JButton        asciiFileBtn;

   private JTextField     lineTextField;
   private JTextField     xColTextField;
   private JTextField     yColTextField;
   private JTextField     zColTextField;
   
   /**
    * Message ok() shows when an exception escapes; it is overwritten before each check or read, so
    * it names the last step attempted.
    */
   private String         err;

   private Listener         listener;

   private StatusBar        statusBar;
   private JButton          okButton;
   
   /**
    * Keeps a single listener and replaces any earlier one; buildLayer skips the callback while
    * none is set.
    */
   public void AddListener( Listener listener )
   {
      this.listener = listener;
   }
   
   public Import2DAsciiFileDialog( Frame frame )
   {
      // false makes the dialog modeless, so the owner frame stays usable while it is open.
      super( frame, false );
      
      setTitle( "Import ASCII File" );
      setResizable( false );
      init();
   }
   
   private void init()
   {
      Container contentPane = getContentPane();
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      contentPane.setLayout( layout );
      
      ActionListener l = null;

      // Each component takes the next grid row from this counter, except that Apply and Close
      // share one row.
      int row = 0;
      JLabel label = new JLabel( "Import a Layer File (ASCII) :" );
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets( 10, 10, 0, 10 );
      layout.setConstraints( label, c );
      contentPane.add( label );
      
      // ASCII file
      asciiFileFile = new JTextField(20);
      asciiFileBtn = new JButton( "Browse" );
      JPanel filePanel = new JPanel();
      filePanel.setLayout( new FlowLayout( FlowLayout.LEFT ) );
      filePanel.add( asciiFileFile );
      filePanel.add( asciiFileBtn );
      
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets( 0, 0, 0, 0 );
      layout.setConstraints( filePanel, c );
      contentPane.add( filePanel );
      
      l = new ActionListener(){
         public void actionPerformed( ActionEvent e )
            {
            getAsciiFile();
         }
         };
      asciiFileBtn.addActionListener( l );

      TextInputPanel    textPanel;
      Font font;
      
      textPanel = new TextInputPanel( "Num of Header Lines: ", 8, 130 );
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets( 10, 10, 0, 10 );
      layout.setConstraints( textPanel, c );
      contentPane.add( textPanel );
      // Field references are kept so getParameters can read the user's input later.
      lineTextField = textPanel.getTextField();

      font = new Font( "Times", Font.BOLD, 12 );
      JPanel panel = new JPanel();
      panel.setLayout( new BoxLayout(panel, BoxLayout.Y_AXIS ) );
      panel.setBorder( new TitledBorder(
            new EtchedBorder(), "Coordinate Column Index in the File",
            TitledBorder.LEFT, TitledBorder.TOP,
            font, Color.darkGray) );
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets( 10, 10, 0, 0 );
      layout.setConstraints( panel, c );
      contentPane.add( panel );
      
      textPanel = new TextInputPanel( "X Column : ", 8, 120 );
      panel.add( textPanel );
      xColTextField = textPanel.getTextField();
  
      textPanel = new TextInputPanel( "Z Column : ", 8, 120 );
      panel.add( textPanel );
      zColTextField = textPanel.getTextField();

      okButton = new JButton( "Apply" );
      c.gridx = 0;
      // Apply uses row without advancing it, so Close lands in the same cell; their opposite left
      // insets (-75 and 75) push the two centred buttons apart.
      c.gridy = row;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.CENTER;
      c.insets = new Insets( 20, -75, 10, 0);
      layout.setConstraints( okButton, c );
      
      l = new ActionListener(){
         public void actionPerformed( ActionEvent e )
            {
            ok();
         }
         };
      okButton.addActionListener( l );
      contentPane.add( okButton);

      JButton closeButton = new JButton( "Close" );
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.CENTER;
      c.insets = new Insets( 20, 75, 10, 0);
      layout.setConstraints( closeButton, c );
      
      l = new ActionListener(){
         public void actionPerformed( ActionEvent e )
            {
            close();
         }
         };
      closeButton.addActionListener( l );
      contentPane.add( closeButton );
      
      // The status bar takes the last row; buildLayer sets its text and progress, and ok() clears
      // them.
      statusBar = new StatusBar();
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets( 10, 0, 0, 0 );
      layout.setConstraints( statusBar, c );
      contentPane.add( statusBar );
   }
   
   /**
    * Runs validation, then the import. Any exception shows the current err text. The finally block
    * re-enables Apply and resets the status bar on both paths, including after the return in the
    * catch.
    */
   public void ok()
   {
      try
      {
         okButton.setEnabled( false );
             
         getParameters();
         
         buildLayer();
         
         JOptionPane.showMessageDialog( 
            this, "Importing ASCII File has been completed", 
            "Info", JOptionPane.INFORMATION_MESSAGE);
      }
      catch( Exception e )
      {
         Debug.printStackTrace( e );
         
         JOptionPane.showMessageDialog( this, err, "Error", JOptionPane.ERROR_MESSAGE );
         return;
      }
      finally
      {
         okButton.setEnabled( true );
         statusBar.setText( "" );
         statusBar.setProgressValue( 0 );
      }
   }
   
   /**
    * Hides the dialog and releases its window resources.
    */
   public void close()
   {
      setVisible( false );
      dispose();
   }
   
   /**
    * Shows the file dialog and copies the returned name into the path field; a null result leaves
    * the existing text unchanged.
    */
   private void getAsciiFile()
   {
      TomoFileDialog fileDialog = new TomoFileDialog(
            this, "Load ASCII File", FileDialog.LOAD, "*.*" );

      String fileName = fileDialog.getFileName();
      if ( fileName != null )
      {
         asciiFileFile.setText( fileName );
      }
   }
   
   /**
    * err is assigned before each parse, so a parse failure reports the same field as a range
    * failure. For example, "abc" in the header field throws NumberFormatException and ok() shows
    * the header line message. Column values must be at least 1 because buildLayer counts tokens
    * from 1.
    */
   private void getParameters() throws Exception
   {
      err = "Error: file name is invalid  \n";
      fileName = asciiFileFile.getText();
      if ( fileName == null || fileName.trim().length() == 0 )
      {
         throw new Exception();
      }
      
      err = "Error: Num of Header Lines is invalid  \n";
      headLine = getIntValue( lineTextField );
      if ( headLine < 0 )
      {
         throw new Exception();
      }
      
      err = "Error: xCol is invalid \n";
      xCol = getIntValue( xColTextField );
      if ( xCol <= 0 )
      {
         throw new Exception();
      }

      err = "Error: zCol is invalid \n";
      zCol = getIntValue( zColTextField );
      if ( zCol <= 0 )
      {
         throw new Exception();
      }
   }

   private float getFloatValue( JTextField field ) throws Exception
   {
      float value;
      String s = field.getText();

      value = Float.parseFloat( s );
      return value;
   }

   /**
    * Integer.parseInt throws NumberFormatException for empty text, surrounding spaces or
    * non-digits; the exception propagates so ok() reports it.
    */
   private int getIntValue( JTextField field ) throws Exception
   {
      int value;
      String s = field.getText();

      value = Integer.parseInt( s );
      return value;
   }
   
   /**
    * Places a label and a text field in the same grid cell; the field's left inset pushes it past
    * the label. The two-argument form uses an offset of 30.
    */
   class TextInputPanel extends JPanel
   {
      private JTextField inputText;
      
      public TextInputPanel( String labelText, int size )
      {
         this( labelText, size, 30 );
      }
      
      public TextInputPanel( 
            String labelText, int size, int location )
      {
         GridBagLayout layout = new GridBagLayout();
         GridBagConstraints c = new GridBagConstraints();
         setLayout( layout );
         
         JLabel label = new JLabel( labelText );
         c.gridx = 0;
         c.gridy = 0;
         c.weightx = 1.0;
         c.weighty = 1.0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets( 0, 0, 0, 0 );
         layout.setConstraints( label, c );
         add( label );
         
         inputText = new JTextField( size );
         inputText.setMinimumSize( new Dimension( 100, 30 ) );
         c.gridx = 0;
         c.gridy = 0;
         c.weightx = 1.0;
         c.weighty = 1.0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         // location is the field's left offset in pixels, which keeps it clear of the label drawn
         // in the same cell.
         c.insets = new Insets( 0, location, 0, 10 );
         layout.setConstraints( inputText, c );
         add( inputText );
      }

      public JTextField getTextField()
      {
         return inputText;
      }
   }  
   
   /**
    * Receives the Vector of Points that buildLayer collects after reading a file to its end.
    */
   public interface Listener
   {
      void addNewLayer( Vector points );
   }
   
   /**
    * Reads the file line by line. It skips the header and any row with too few tokens, then builds
    * one Point from the X and Z tokens of each remaining row.
    */
   private void buildLayer() throws Exception
   {
      err = "Error: read ASCII file\n";
      
      Vector masterPoint  = new Vector();
      
      // FileReader throws if the file cannot be opened; err already holds the read message that
      // ok() will show.
      BufferedReader reader = new BufferedReader( new FileReader( this.fileName ) );
      try
      {
      StringTokenizer tokenizer = null;
      String line = null;
      String token = null;
      
      float x=0.0f, y=0.0f, z=0.0f;
      
      int i=0;
      // max is the largest column index needed. With xCol=1 and zCol=3, max is 3 and a row such as
      // "5 6" is skipped.
      int max = Math.max( xCol, yCol );
      max = Math.max( max, zCol );
      
      // Header lines are read and discarded; if the file is shorter than headLine, readLine then
      // returns null and no rows are read.
      for ( i=0; i<headLine; i++ )
      {
         line = reader.readLine();
      }

      line = reader.readLine();
      
      while( line != null )
      {
         tokenizer = new StringTokenizer( line );
         if ( tokenizer.countTokens() < max )
         {
            line = reader.readLine();
            continue;
         }
         
         float process = 0;
         // Tokens 1..max are consumed in order, and only the matching positions are parsed. For
         // "10 20 30 40" with xCol=1 and zCol=3, x=10 and z=30, token 20 is never parsed and token
         // 40 is never read. A non-numeric token in a chosen column throws and aborts the whole
         // import.
         for ( i=1; i<=max; i++ )
         {
            process = (i+1)/max;
            if ( process == 0.0f )
            {
               process = 0.01f;
            }
            
            statusBar.setProgressValue( process );
            statusBar.setText( "Importing ASCII File...." );
            
            token = tokenizer.nextToken();
            
            if ( i == xCol )
            {
               x = Float.parseFloat( token );
            }
            else if ( i == zCol )
            {
               z = Float.parseFloat( token );
            }
         }
         
         // x and z are declared outside the loop, so a column that is not assigned in this row
         // keeps its previous value, which starts at 0.
         masterPoint.addElement( new Point( x, z ) );
       
         // go to next line
         line = reader.readLine();         
      }

      }
      finally
      {
         // The reader is closed even when parsing throws partway through the file.
         reader.close();
      }

      // Reached only when the whole file was read without an exception; with no listener set, the
      // collected points are discarded.
      if ( listener != null )
      {
         listener.addNewLayer( masterPoint );
      }
   }

}
