/*
 * Shows a form for a flat intermediate datum with three fields: a weathering-correction depth, an
 * elevation-correction depth and a constant replacement velocity. When the kind is "grid", the
 * form also offers straight and curved ray buttons. The outer dialog only hosts a
 * ConstantDatumPanel and forwards each getter to it, and each getter parses the current field text
 * on every call. When the panel is built, it prefills the velocity from the last used layer file.
 * OK hides the dialog only after elevation and velocity both parse, and it copies them into two
 * static fields shared by every instance.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.tomoplus.gridmodel.LayerDoc;
import com.torvatec.util.DataRound;
import com.torvatec.util.Line;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

class ConstantDatumDialog extends Dialog {

   Frame myParent;
   /**
    * Shared by all instances and overwritten by each successful isComplete; the initial value
    * stays until that happens.
    */
   private static float elevation = -10101.0f;
   private static float velocity  = -10101.0f;
   ConstantDatumPanel constantDatumPanel;

   String datumKind;
   //------------------------------------------
   //  Constructor
   //------------------------------------------
   public ConstantDatumDialog( Frame parent) {
      super(parent, false);
      init();
   }

   public ConstantDatumDialog( Frame parent, String kind) {
      super(parent, false);
      myParent = parent;
      datumKind = kind;
      init();
   }

   //------------------------------------------
   //  init
   //------------------------------------------
   public void init() {
      setTitle("Flat Intermediate Datum Dialog");
      Container contentPane = getContentPane();
      GridBagLayout contentlayout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      contentPane.setLayout( contentlayout );

      // datumKind must be set before this call, because the panel uses it to decide whether to add
      // the ray buttons.
      constantDatumPanel = new ConstantDatumPanel( this, datumKind );
      c.gridx = 0; c.gridy = 0;
      c.weightx = 0.0; c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets( 0, 0, 0, 10);
      contentlayout.setConstraints( constantDatumPanel, c );
      contentPane.add( constantDatumPanel );
   }

   //------------------------------------------
   //  getDepth
   //------------------------------------------
   public float getDepth() throws InvalidFieldException {
      return constantDatumPanel.getDepth();
   }

   public float getElevation() throws InvalidFieldException {
      return constantDatumPanel.getElevation();
   }

   public float getVelocity() throws InvalidFieldException {
      return constantDatumPanel.getVelocity();
   }

   /**
    * Null until the user picks Curved Rays, which prompts for a file name.
    */
   public String getRayPathName() {
      return constantDatumPanel.getRayPathName();
   }

   public int getRayType() {
      return constantDatumPanel.getRayType();
   }

   //============================================
   //  Class ConstantDatumPanel
   //============================================
   class ConstantDatumPanel extends FormPanel {
      private Field depthField;
      private Field elevationDepthField;
      private Field replacementVelocity;
      private Dialog dialog;

      private Frame frame;
      private DatumOKPanel okPanel;
      private String datumKind;
      private String rayName = null;
      /**
       * Starts at 0 with Straight Rays preselected, so the field matches the button state; the two
       * listeners keep them in step.
       */
      private int rayType = 0; //0:straight 1:curved
      private JRadioButton straightRays, curvedRays;
      private FilePanel inputFilePanel;
      //---------------------------------------
      //  ConstantDatumPanel Constructor
      //---------------------------------------
      public ConstantDatumPanel( Dialog dlog, String kind) {
         dialog = dlog;
         datumKind = kind;
         frame = dlog.getParentFrame();
         // init must run before setData, because setData writes into the velocity field that init
         // creates.
         init(frame);
         setData();
      }

      private void setData() {
         // Nothing is prefilled when no layer file has been used or when the loaded file has no
         // lines.
         String fileName = FileNameManager.getLastFileName(".lay");
         if (fileName != null) {
            LayerDoc doc = new LayerDoc();
            doc.loadLines(fileName);
            if (doc.lineSet != null && doc.lineSet.size() >0) {
               // With two or more layers the second layer (index 1) is used, otherwise the first.
               // For example, 3 layers select index 1 and a single layer selects index 0.
               int nLayer = doc.getLayerCount();
               int nn = 0;
               if (nLayer > 1)
                  nn = 1;
               Line line = doc.getLayer(nn);
               float v0 = 0.0f;
               for ( int i = 0; i < line.getViewPointCount(); i++ )
                  v0 += line.getViewPoint(i).z;
               // The mean of the z values of the chosen layer, e.g. 1500, 1600 and 1750 give
               // 1616.67 before rounding. A layer with no view points leaves the field empty.
               if (line.getViewPointCount() > 0) {
                  v0 /= line.getViewPointCount();
                  DataRound round = new DataRound();
                  int v = round.roundUp(v0);
                  replacementVelocity.setText(""+v);
               }
            }
            // The layer document is released after reading, whether or not a velocity was set.
            doc.dispose();
            doc = null;
         }
      }

      //------------------------------------------
      //  init
      //------------------------------------------
      public void init(Frame frame) {
         GridBagLayout layout = new GridBagLayout();
         GridBagConstraints c = new GridBagConstraints();
         setLayout( layout );
         // row advances only after a field is placed, so each label shares a row with its field.
         // The field's left inset of 240 places it to the right of its label. The depth label and
         // field go to row 0, any ray buttons to row 1, and the later rows follow.
         int row = 0;
         JLabel label = new JLabel("Depth for Weathering Correction:  ");
         c.gridx = 0; c.gridy = row;
         c.weightx = 0.0; c.weighty = 0.0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets( 10, 10, 0, 10);
         layout.setConstraints( label, c );
         add( label );

         try {
            depthField = new Field( null, null );
         } catch (Exception e) {
         }
         depthField.setColumns( 6 );
         c.gridx = 0; c.gridy = row++ ;
         c.weightx = 0.0; c.weighty = 0.0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets( 10, 240, 0, 0);
         layout.setConstraints( depthField, c );
         add( depthField );

         // Ray buttons appear only for the "grid" kind. With any other kind, rayType stays 0 and
         // rayName stays null.
         if (datumKind == "grid") {
            straightRays = new JRadioButton( "Straight Rays" );
            straightRays.setSelected( true );
            c.gridx = 0; c.gridy = row;
            c.weightx = 0.0; c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets( 0, 10, 0, 10);
            layout.setConstraints( straightRays, c );
            add( straightRays );
            curvedRays = new JRadioButton( "Curved Rays" );
            c.gridx = 0; c.gridy = row++;
            c.weightx = 0.0; c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets( 0, 140, 0, 10);
            layout.setConstraints( curvedRays, c );
            add( curvedRays );
            // The group keeps exactly one of the two buttons selected.
            ButtonGroup group = new ButtonGroup();
            group.add( straightRays );
            group.add( curvedRays );

            ActionListener listener = new ActionListener() {
               public void actionPerformed( ActionEvent evt) {
                  rayType = 0;
               }
            };
            straightRays.addActionListener( listener );

            listener = new ActionListener() {
               public void actionPerformed( ActionEvent evt) {
                  // Each click on Curved Rays prompts for a file again and replaces rayName with
                  // the result. Switching back to Straight Rays keeps the last rayName but resets
                  // rayType to 0.
                  rayType = 1;
                  rayName = inputFileName();
               }
            };
            curvedRays.addActionListener( listener );
         }

         label = new JLabel("Depth for Elevation Correction *:  ");
         c.gridx = 0; c.gridy = row ;
         c.weightx = 0.0; c.weighty = 0.0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         // Negative top insets pull the lower rows up toward the row above.
         c.insets = new Insets( -10, 10, 0, 10);
         layout.setConstraints( label, c );
         add( label );
         try {
            elevationDepthField = new Field( null, null );
         } catch (Exception e) {
         }
         elevationDepthField.setColumns( 6 );
         c.gridx = 0; c.gridy = row++;
         c.weightx = 0.0; c.weighty = 0.0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets( 0, 240, 10, 0);
         layout.setConstraints( elevationDepthField, c );
         add( elevationDepthField );

         label = new JLabel("Constant Replacement Velocity *:  ");
         c.gridx = 0; c.gridy = row ;
         c.weightx = 0.0; c.weighty = 0.0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets( -20, 10, 0, 10);
         layout.setConstraints( label, c );
         add( label );
         try {
            replacementVelocity = new Field( null, null );
         } catch (Exception e) {
         }
         replacementVelocity.setColumns( 6 );
         c.gridx = 0; c.gridy = row++;
         c.weightx = 0.0; c.weighty = 0.0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets( -10, 240, 10, 0);
         layout.setConstraints( replacementVelocity, c );
         add( replacementVelocity );

         okPanel = new DatumOKPanel();
         c.gridx = 0; c.gridy = row++;
         c.weightx = 0.0; c.weighty = 0.0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.CENTER;
         c.insets = new Insets( 10, 0, 10, 0);
         layout.setConstraints( okPanel, c );

         add( okPanel );


         ActionListener listener = new ActionListener() {
            public void actionPerformed( ActionEvent evt) {
               okay();
            }
         };
         // OK and Cancel act on the enclosing dialog through okay and cancel.
         okPanel.getOKButton().addActionListener( listener );

         listener = new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
               cancel();
            }
         };
         okPanel.getCancelButton().addActionListener( listener );
      }

      public String inputFileName() {
         String name = null;
         Frame ownerFrame = JOptionPane.getFrameForComponent( this );
         selectFileName fileName = new selectFileName( ownerFrame, "***");
         Toolkit toolkit = getToolkit();
         Dimension screen = toolkit.getScreenSize();
         Point location = getLocation();
         Dimension size = getSize();
         // The chooser is placed from the screen centre using this panel's size. On a 1920 by 1080
         // screen with a 600 by 300 panel, x is 960 - 100 = 860 and y is 540 - 150 = 390.
         Point center = new Point( screen.width/2,
                                 screen.height/2);
         location.x = center.x - size.width/6;
         location.y = center.y - size.height/2;
         fileName.setLocation( location );
         fileName.setVisible( true );
         // The name is read from the chooser as soon as setVisible returns.
         name = fileName.getFileName();
         return name;
      }

      //------------------------------------------
      //  okay
      //------------------------------------------
      public void okay() {
         // On failure the dialog stays open and shows the reason. On success it is only hidden, so
         // the caller can still read the fields through the getters.
         if (!isComplete()) {
            JOptionPane.showMessageDialog(dialog,
                                          getIncompleteReason(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE );
         }
         else {
            dialog.setVisible( false );
         }
      }

      //------------------------------------------
      //  cancel
      //------------------------------------------
      public void cancel() {
         dialog.cancel();
      }

      //------------------------------------------
      //  isComplete
      //------------------------------------------
      public boolean isComplete() {
         // Only elevation and velocity are checked here; the depth field is checked by
         // CalculatePanel.isComplete through getDepth. On success, both values are stored in the
         // shared static fields.
         completeChecked = true;
         try {
            elevation = getElevation();
            velocity = getVelocity();
            return true;
         } catch (InvalidFieldException ife) {
            String msg = "Datuming depth field is invlaid \n";
             incompleteReason = msg + ife.getMessage();
            return false;
         }
      }

      //------------------------------------------
      //  getDepth
      //------------------------------------------
      public float getDepth() throws InvalidFieldException {
         String text = depthField.getText();
         float val = 0.0f;
         try {
            // Unlike the other two fields, depth has no default for blank text: empty input fails
            // to parse and becomes an InvalidFieldException.
            val = Float.valueOf( text ).floatValue();
            return val;
         } catch (NumberFormatException nfe) {
            throw new InvalidFieldException( "Depth must be a decimal number." );
         }
      }

      //------------------------------------------
      //  getElevation
      //------------------------------------------
      public float getElevation() throws InvalidFieldException {
         String text = elevationDepthField.getText().trim();
         // The text is trimmed first, so blank or whitespace-only input returns -10000.0f instead
         // of an error.
         if (text == null || text.equals(""))
            return -10000.0f;
         float val = 0.0f;
         try {
            val = Float.valueOf( text ).floatValue();
            return val;
         } catch (NumberFormatException nfe) {
            throw new InvalidFieldException( "Depth must be a decimal number." );
         }
      }

      //------------------------------------------
      //  getVelocity
      //------------------------------------------
      public float getVelocity() throws InvalidFieldException {
         String text = replacementVelocity.getText();
         // Only an exactly empty string gets the -10000.0f default here. The text is not trimmed,
         // so spaces alone reach Float.valueOf and are reported as an invalid number.
         if (text == null || text.equals(""))
            return -10000.0f;
         float val = 0.0f;
         try {
            val = Float.valueOf( text ).floatValue();
            return val;
         } catch (NumberFormatException nfe) {
            throw new InvalidFieldException( "Velocity must be a decimal number." );
         }
      }

      public String getRayPathName() {
         return rayName;
      }

      public int getRayType() {
         return rayType;
      }
   }
}
