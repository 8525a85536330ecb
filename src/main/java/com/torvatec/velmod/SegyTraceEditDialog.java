/*
 * Non-modal dialog that edits how the SEGY velocity trace is drawn on the view's plot: its color,
 * amplitude scale, fill style and visibility, and it can delete the trace. Each control writes
 * directly into view.parms or view.doc and asks view.plot to redraw through drawSegyVelocity,
 * except On/Off, which calls onOffSegyVelocity. The constructor builds the controls and then seeds
 * them from the current state. Close and window closing save the parameters and dispose the
 * dialog, while a confirmed delete disposes it without saving.
 */
package com.torvatec.velmod;

import com.torvatec.util.Preferences;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class SegyTraceEditDialog extends JDialog {

   /**
    * Source of the shared parameters, the document holding the SEGY trace, the plot that draws it
    * and the menu bar.
    */
   private VelmodView   view;

   private JRadioButton onRBtn;
   private JRadioButton offRBtn;
   private JRadioButton wiggleRBtn;
   private JRadioButton pFillRBtn;
   private JRadioButton nFillRBtn;

   private JButton      colorBtn;
   private JButton      upScaleBtn;
   private JButton      downScaleBtn;

   /**
    * init must come before setParameters, which clicks and selects the buttons it creates.
    */
   public SegyTraceEditDialog ( Frame frame, VelmodView view ) {
       super ( frame, false );
       setTitle ("SEGY Trace Editor"); 
       this.view = view;
              
       init ();
       
       setParameters();

       WindowListener l = new WindowAdapter ( ) {

           public void windowClosing ( WindowEvent e ) {
               close ();
           }
       };
       
       addWindowListener ( l );
   }

   /**
    * Every component goes in grid column 0, and horizontal placement comes only from the left
    * inset: 5 for labels, 100 for the first control and 140 or 150 for a second control on the
    * same row. Rows start at 1 because the first use is ++row.
    */
   private void init ( ) {
      Container         contentPane = getContentPane ();
      GridBagLayout     layout = new GridBagLayout ();
      GridBagConstraints c = new GridBagConstraints ();
      contentPane.setLayout ( layout );

      int row = 0;
      
   // Trace Color
      JLabel label = new JLabel ( "Trace Color" );
      
      c.gridx   = 0;
      c.gridy   = ++row;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill    = GridBagConstraints.NONE;
      c.anchor  = GridBagConstraints.WEST;
      c.insets  = new Insets ( 5, 5, 0, 5);
      
      layout.setConstraints ( label, c );
      contentPane.add ( label );
      
      
      // The blank label only sizes the button; its background is what displays the trace color.
      colorBtn = new JButton ( "       " );
            
      c.gridx   = 0;
      c.gridy   = row;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill    = GridBagConstraints.NONE;
      c.anchor  = GridBagConstraints.WEST;
      c.insets  = new Insets ( 5, 100, 0, 5);
      
      layout.setConstraints ( colorBtn, c );
      contentPane.add ( colorBtn );

      ActionListener l = new ActionListener () {
             public void actionPerformed ( ActionEvent e ) {
                 setColor ( colorBtn );
             }
         };
      colorBtn.addActionListener ( l );

   // Amplitude Scale   
      label = new JLabel ( "Amplitude:" );

      c.gridx   = 0;
      c.gridy   = ++row;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill    = GridBagConstraints.NONE;
      c.anchor  = GridBagConstraints.WEST;
      c.insets  = new Insets ( 5, 5, 0, 5);
     
      layout.setConstraints ( label, c );
      contentPane.add ( label );


      upScaleBtn = new JButton ( Preferences.getResourceImageIcon( "tomoplus.icon.ampup" ) );
      upScaleBtn.setPreferredSize( new Dimension(25,25) );     
      upScaleBtn.setMinimumSize(new Dimension(25,25) );     
            
      c.gridx   = 0;
      c.gridy   = row;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill    = GridBagConstraints.NONE;
      c.anchor  = GridBagConstraints.WEST;
      c.insets  = new Insets ( 5, 100, 0, 5);
      
      layout.setConstraints ( upScaleBtn, c );
      contentPane.add ( upScaleBtn );

      l = new ActionListener () {
             public void actionPerformed ( ActionEvent e ) {
                 // Up and down factors are reciprocals (1.25 × 0.8 = 1.0), so one press of each
                 // restores the scale apart from float rounding.
                 amplitude ( 1.25f );
             }
         };
      upScaleBtn.addActionListener ( l );

      downScaleBtn = new JButton ( Preferences.getResourceImageIcon( "tomoplus.icon.ampdown" ) );
      downScaleBtn.setPreferredSize( new Dimension(25,25) );     
      downScaleBtn.setMinimumSize(new Dimension(25,25) );     
            
      c.gridx   = 0;
      c.gridy   = row;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill    = GridBagConstraints.NONE;
      c.anchor  = GridBagConstraints.WEST;
      c.insets  = new Insets ( 5, 140, 0, 5);
      
      layout.setConstraints ( downScaleBtn, c );
      contentPane.add ( downScaleBtn );

      l = new ActionListener () {
             public void actionPerformed ( ActionEvent e ) {
                 amplitude ( 0.8f );
             }
         };
      downScaleBtn.addActionListener ( l );


   // Trace Type
      label = new JLabel ( "Rasterizer:" );

      c.gridx   = 0;
      c.gridy   = ++row;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill    = GridBagConstraints.NONE;
      c.anchor  = GridBagConstraints.WEST;
      c.insets  = new Insets ( 5, 5, 0, 5);
     
      layout.setConstraints ( label, c );
      contentPane.add ( label );

      
      wiggleRBtn = new JRadioButton ( "Wiggle Trace" );

      c.gridx   = 0;
      c.gridy   = row;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill    = GridBagConstraints.NONE;
      c.anchor  = GridBagConstraints.WEST;
      c.insets  = new Insets ( 5, 100, 0, 5);

      layout.setConstraints ( wiggleRBtn, c );
      contentPane.add ( wiggleRBtn );
      
      pFillRBtn  = new JRadioButton ( "Positive Fill" );

      c.gridx   = 0;
      c.gridy   = ++row;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill    = GridBagConstraints.NONE;
      c.anchor  = GridBagConstraints.WEST;
      c.insets  = new Insets ( 0, 100, 0, 5);

      layout.setConstraints ( pFillRBtn, c );
      contentPane.add ( pFillRBtn );

      nFillRBtn  = new JRadioButton ( "Negative Fill" );

      c.gridx   = 0;
      c.gridy   = ++row;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill    = GridBagConstraints.NONE;
      c.anchor  = GridBagConstraints.WEST;
      c.insets  = new Insets ( 0, 100, 0, 5);

      layout.setConstraints ( nFillRBtn, c );
      contentPane.add ( nFillRBtn );

      // One listener serves all three style buttons; traceMaximum reads which one is selected
      // rather than using the event source.
      l = new ActionListener () {

             public void actionPerformed ( ActionEvent e ) {
                 traceMaximum ();
             }
         };

      wiggleRBtn.addActionListener ( l );
      pFillRBtn.addActionListener ( l );
      nFillRBtn.addActionListener ( l );
      
      // The group keeps at most one style selected, which traceMaximum relies on to pick a single
      // type.
      ButtonGroup g = new ButtonGroup();
      g.add ( wiggleRBtn );
      g.add ( pFillRBtn );
      g.add ( nFillRBtn );



   // Segy Trace
      label = new JLabel ( "  SEGY Trace:" );

      c.gridx   = 0;
      c.gridy   = ++row;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill    = GridBagConstraints.NONE;
      c.anchor  = GridBagConstraints.WEST;
      c.insets  = new Insets ( 5, 5, 0, 5);
     
      layout.setConstraints ( label, c );
      contentPane.add ( label );

      
      onRBtn = new JRadioButton ( "On" );

      c.gridx   = 0;
      c.gridy   = row;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill    = GridBagConstraints.NONE;
      c.anchor  = GridBagConstraints.WEST;
      c.insets  = new Insets ( 5, 100, 0, 5);

      layout.setConstraints ( onRBtn, c );
      contentPane.add ( onRBtn );
      
      offRBtn  = new JRadioButton ( "Off" );

      c.gridx   = 0;
      c.gridy   = row;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill    = GridBagConstraints.NONE;
      c.anchor  = GridBagConstraints.WEST;
      c.insets  = new Insets ( 5, 150, 0, 5);

      layout.setConstraints ( offRBtn, c );
      contentPane.add ( offRBtn );

      // Shared by On and Off; onoffTrace reads the On button's state, so the result does not
      // depend on which button was clicked.
      l = new ActionListener () {

             public void actionPerformed ( ActionEvent e ) {
                 onoffTrace ();
             }
         };

      onRBtn.addActionListener ( l );
      offRBtn.addActionListener ( l );
      
      // Grouping makes Off deselect On, so onRBtn.isSelected() alone reflects visibility.
      ButtonGroup g2 = new ButtonGroup();
      g2.add ( onRBtn );
      g2.add ( offRBtn );      
      
   // Remove Trace
      label = new JLabel ( "Delete Trace:" );

      c.gridx   = 0;
      c.gridy   = ++row;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill    = GridBagConstraints.NONE;
      c.anchor  = GridBagConstraints.WEST;
      c.insets  = new Insets ( 5, 10, 0, 5);
     
      layout.setConstraints ( label, c );
      contentPane.add ( label );

      
      // The button has blank text, and the label beside it gives its meaning.
      JButton removeBtn = new JButton ( "    " );

      c.gridx   = 0;
      c.gridy   = row;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill    = GridBagConstraints.NONE;
      c.anchor  = GridBagConstraints.WEST;
      c.insets  = new Insets ( 5, 100, 0, 5);

      layout.setConstraints ( removeBtn, c );
      contentPane.add ( removeBtn );
      
      l = new ActionListener () {

             public void actionPerformed ( ActionEvent e ) {
                 remove ();
             }
         };

      removeBtn.addActionListener ( l );
      
   // Close      
      JButton         closeButton = new JButton ( "Close" );

      c.gridx   = 0;
      c.gridy   = ++row;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill    = GridBagConstraints.NONE;
      c.anchor  = GridBagConstraints.CENTER;
      c.insets  = new Insets ( 15, 5, 10, 5);

      layout.setConstraints ( closeButton, c );
      contentPane.add ( closeButton );

      l = new ActionListener ( ) {

          public void actionPerformed ( ActionEvent e ) {
              close ();
          }
      };
      closeButton.addActionListener ( l );
      
   }
   
   /**
    * doClick fires the On/Off listener, so onoffTrace re-applies the current layer visibility.
    * setSelected on the style buttons fires no ActionListener, so seeding them does not redraw. A
    * segyTraceType outside 1 to 3 leaves no style button selected.
    */
   private void setParameters ( ) {
   
      if ( view.plot.segyVelocityLayer.isVisible() )
         onRBtn.doClick();
      else
         offRBtn.doClick();
      
      colorBtn.setBackground ( view.parms.segyTraceColor );
      // Trace types: 1 = wiggle, 2 = positive fill, 3 = negative fill
      wiggleRBtn.setSelected ( view.parms.segyTraceType==1 );
      pFillRBtn.setSelected  ( view.parms.segyTraceType==2 );
      nFillRBtn.setSelected  ( view.parms.segyTraceType==3 );  
   }
   
   /**
    * showDialog returns null on cancel, leaving everything unchanged.
    */
   private void setColor( JButton button ) {
       
      Color         c = JColorChooser.showDialog( this, "Choose Color", button.getBackground() );
      if ( c==null )
         return;
      
      button.setBackground( c );

      // Only a change in red, green or blue triggers a redraw, but the button still shows any
      // chosen color.
      if (view.parms.segyTraceColor.getRed()!=c.getRed() ||
          view.parms.segyTraceColor.getBlue()!=c.getBlue() ||
          view.parms.segyTraceColor.getGreen()!=c.getGreen() ) {
         view.parms.segyTraceColor = c;
         view.plot.drawSegyVelocity( view.doc.segyVelocity );
      }
   }

   /**
    * The scale is multiplied cumulatively, e.g. 1.0, then up, then up gives 1.5625. It is only
    * persisted when close saves the parameters.
    */
   private void amplitude( float v ) {
      view.parms.segyTraceScale *=v;
      view.plot.drawSegyVelocity( view.doc.segyVelocity );
   }

   /**
    * Maps the selection to 1 wiggle, 2 positive fill or 3 negative fill, and to 0 if none is
    * selected. It redraws only when the type actually changes.
    */
   private void traceMaximum() {
      int type = 0;
      if ( wiggleRBtn.isSelected() ) 
         type = 1;
      else if ( pFillRBtn.isSelected() )
         type = 2;
      else if ( nFillRBtn.isSelected() )
         type = 3;

      if ( view.parms.segyTraceType!=type ) {
         view.parms.segyTraceType=type;
         view.plot.drawSegyVelocity( view.doc.segyVelocity );
      }
   }
   
   private void onoffTrace() {   
      view.plot.onOffSegyVelocity( onRBtn.isSelected() );      
   }
   
   /**
    * On Yes it clears the document's trace, redraws with nothing, disables the trace menu item and
    * disposes the dialog. Parameters are not saved on this path.
    */
   private void remove() {
      String msg = "Permanently delete SEGY trace from view ?";
      int reply = JOptionPane.showConfirmDialog( this, msg, "Question", JOptionPane.YES_NO_OPTION );
      if ( reply==JOptionPane.YES_OPTION ) {
         view.doc.segyVelocity = null;        

         view.plot.drawSegyVelocity( null );
         
         view.menuBar.traceMenuItem.setEnabled( false );
         
         setVisible ( false );
         dispose ();
      }
   }      
   
   /**
    * Saves the parameters first, so color, scale and style changes made in the dialog persist.
    */
   public void close () {
      view.parms.save();
      setVisible ( false );
      dispose ();
   }

}
