package com.quavilio.hue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editing panel for one named color array: a grid of color buttons and, for arrays with more than
 * one color, an index toggle, the interpolation choice and a rotate slider. Changes are written
 * into the array returned by ColormapEditor and announced through notifyListeners.
 */
final class ColormapSquareView extends JPanel
{
   // Constant Declaration
   public static final int CG_LINEAR_INTERPOLATION = 0;
   public static final int CG_NO_INTERPOLATION     = 3;

   // Widget Declaration
   /** Displays the color buttons */
   private MyButtonComponent[] _colorButtons;
   private JPanel    _colorButtonPanel;

   /** Displays the "Show Color Index" check box */
   private JCheckBox _checkBox;
   private JPanel    _checkBoxPanel;

   /** Displays the interpolation option radio buttons */
   private JRadioButton[] _radioButton;
   private ButtonGroup    _buttonGroup  = new ButtonGroup();
   private JPanel         _radioButtonPanel;

   /** Displays the "Rotate" slider */
   private JLabel   _attributeLabel;
   private JSlider  _attributeSlider;
   private JButton  _attributeButton;
   private JPanel   _attributePanel;

   /** Reference to main frame */
   private ColormapEditor _edit;

   /** Reference to color array */
   private Color[] _colorArray;
   private String _arrayName;

   /** Interpolation mode the tab is now on */
   private int _interpolationMode = CG_NO_INTERPOLATION;

   /** Interpolation point determination */
   private boolean[] _interpolationPoint;

   /** slider Value init */
   private int  _prevSliderValue = 0;

   /** This flag determines if any changes were made to this tab */
   private boolean _hasChanged;

   /**
    * Set by MyButtonComponent on every mouse event and read by ButtonListener to tell a single
    * click from a double click.
    */
   private boolean SINGLE_CLICK = false;
   private int     _width;
   private int     _height;
   private Dimension _size;
   private int     _yoffset;
   /**
    * Slider position at the last rotation. rotate works on the difference from it, so it is
    * updated after every rotation.
    */
   private int     prevSliderValue = 0;

   /**
    * The default constructor for this class
    *
    * @param edit ColormapEditor
    */
   public ColormapSquareView( ColormapEditor edit, String arrayName )
   {
      setBorder( BorderFactory.createTitledBorder( "" ) );

      // Get the colorArray and its length
      _edit = edit;
      _colorArray = _edit.getColorArray( arrayName );
      _arrayName  = arrayName;
      // Interpolation marks are indexed like the buttons, which are sized from the array length,
      // so this size must equal that length.
      int numOfColors = _edit.getColorArraySize( arrayName );

      // Set up the interpolation point for linear interpolation mode
      _interpolationPoint = new boolean[numOfColors];

      for( int i = 0; i < numOfColors; i++ )
      {
         setInterpolationPoint( i, false );
      }

      _hasChanged = false;

      // Set up the window
      _yoffset = 15;
      _width   = 300;
      _height  = 200;

      // Generate Color Button Panel
      createColorButtonPanel();

      // Generate other components if number of array is greater than 1
      if( numOfColors > 1 )
      {
         // Set up the check box component
         createCheckBoxPanel();

         // Set up the radio button component
         createRadioButtonPanel();

         // Set up the attribute panel
         createAttributePanel();
      }

      // Set up the screen layout
      setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
      setBorder( new EmptyBorder( 20, 20, 20, 20 ) );
      setAlignmentX( CENTER_ALIGNMENT );
      add( _colorButtonPanel );

      // Set up other components
      if( numOfColors > 1 )
      {
         // Added only when more than one color exists, matching the condition that creates them.
         // Adding a panel that was never created would throw NullPointerException.
         add( _checkBoxPanel );
         add( _radioButtonPanel );
         add( _attributePanel );
      }
   }

   /**
    * This method initializes the panel which showing the color buttons.
    */
   private void createColorButtonPanel()
   {
      // Button size aims at equal squares filling 300 by 200 pixels. For 16 colors, 60000 / 16 =
      // 3750, sqrt is about 61.2, so 62. Zero colors make the division throw ArithmeticException.
      ButtonListener buttonListener;
      int numOfColor;
      int buttonSize;
      int columnNumber;
      int rowNumber;
      GridLayout layout;
      BevelBorder etchedBorder;

      // Initialize numOfColor
      numOfColor = _colorArray.length;

      // Initialize _colorButtonPanel
      _colorButtonPanel = new JPanel();

      // The size determination of the buttons
      buttonSize = (int)java.lang.Math.ceil(
            java.lang.Math.sqrt( _width * _height / numOfColor ) );

      // Right now, the minimal size of the button is 25 pixel
      if( buttonSize < 25 )
      {
         // More than 96 colors give a size under 25. At this floor the grid is 8 rows by 12
         // columns.
         buttonSize = 25;
      }

      // Determine the number of columns and rows
      columnNumber = _width / buttonSize;
      rowNumber = _height / buttonSize;

      // Shrinks until the grid holds every color. With 16 colors, 62 gives only 4 by 3, so the
      // loop stops at 50, giving 6 by 4.
      while( ( rowNumber * columnNumber < numOfColor ) && buttonSize > 25 )
      {
         buttonSize--;
         columnNumber = _width / buttonSize;
         rowNumber = _height / buttonSize;
      }

      // Above the floor the column count is kept and rows grow as needed. At the floor rows stay
      // at 8 and GridLayout derives the columns from the button count, so more than 96 colors
      // widen the panel.
      if( buttonSize > 25 )
      {
         // if the rowNumber is 0, then GridLayout will allow any number
         // of rows (rowNumber = 1, rowNumber = 2, ... , etc.)
         rowNumber = 0;
      }

      // Set a grid layout
      layout = new GridLayout( rowNumber, columnNumber );
      _colorButtonPanel.setLayout( layout );

      // Initialize _colorButtons
      _colorButtons = new MyButtonComponent[numOfColor];

      // Initialize the button listener
      buttonListener = new ButtonListener();

      // Initialize each button
      for( int i = 0; i < numOfColor; i++ )
      {
         // Initialize the ith button
         _colorButtons[i] = new MyButtonComponent();

         // Set button border
         etchedBorder = new BevelBorder( BevelBorder.RAISED, Color.lightGray,
               Color.darkGray );
         _colorButtons[i].setBorder( etchedBorder );

         // Set button number
         _colorButtons[i].setButtonNumber( i );

         // Set button size
         _colorButtons[i].setPreferredSize( new Dimension( buttonSize, buttonSize ) );

         // Add an action listener
         _colorButtons[i].addActionListener( buttonListener );

         // Set tool tip text
         _colorButtons[i].setToolTipText( "Edit Color #" + i );

         // Set button color
         _colorButtons[i].setBackground( new Color( _colorArray[i].getRGB() ) );

         // Set the action command
         _colorButtons[i].setActionCommand( "setColor" );

         // Add the button to the button panel
         _colorButtonPanel.add( _colorButtons[i] );
      }

      // Pack the button panel correctly
      _size = layout.preferredLayoutSize( _colorButtonPanel );
      _size.height += _yoffset;
   }

   /**
    * This method creates the check box panel.
    */
   private void createCheckBoxPanel()
   {
      _checkBoxPanel = new JPanel();
      _checkBoxPanel.setLayout( new GridLayout( 0, 1 ) );
      _checkBox = new JCheckBox( "Show Color Index" );
      _checkBox.setSelected( false );
      _checkBox.addItemListener( new ItemListener()
      {
         public void itemStateChanged( ItemEvent e )
         {
            if( e.getStateChange() == ItemEvent.SELECTED )
            {
               setUpButtonIndex( true );
            }
            else
            {
               setUpButtonIndex( false );
            }
         }
      } );
      _checkBoxPanel.add( _checkBox );
   }

   /**
    * This method creates the radio button panel.
    */
   private void createRadioButtonPanel()
   {
      _radioButtonPanel = new JPanel();
      _radioButtonPanel.setLayout( new BoxLayout( _radioButtonPanel, BoxLayout.Y_AXIS ) );
      _radioButtonPanel.setAlignmentX( CENTER_ALIGNMENT );

      JRadioButton linearInterpolation  = new JRadioButton( "Linear Interpolation" );
      linearInterpolation.setActionCommand( "CG_LINEAR_INTERPOLATION" );
      JRadioButton noInterpolation      = new JRadioButton( "No Interpolation" );
      noInterpolation.setActionCommand( "CG_NO_INTERPOLATION" );

      // "No Interpolation" is first and preselected, matching the initial _interpolationMode. The
      // action commands must equal the strings tested in setUpInterpolationMode.
      _radioButton = new JRadioButton[]{noInterpolation, linearInterpolation};
      for( int i = 0; i < 2; i++ )
      {
         _buttonGroup.add( _radioButton[i] );
      }
      _radioButton[0].setSelected( true );

      for( int i = 0; i < 2; i++ )
      {
         _radioButton[i].addActionListener( new ActionListener()
         {
            public void actionPerformed( ActionEvent e )
            {
               setUpInterpolationMode( e.getActionCommand() );
               _colorButtonPanel.repaint();
            }
         } );
      }

      for( int i = 0; i < 2; i++ )
      {
         _radioButton[i].setAlignmentX( LEFT_ALIGNMENT );
         _radioButtonPanel.add( _radioButton[i] );
      }
   }

   /**
    * This method creates the attribute panel.
    */
   private void createAttributePanel()
   {
      _attributePanel   = new JPanel();
      _attributePanel.setLayout( new BoxLayout( _attributePanel, BoxLayout.X_AXIS ) );

      _attributeLabel   = new JLabel( "Rotate" );
      // Range 0 to the color count. At position n the colors are a full turn round, back in the
      // order they had at 0.
      _attributeSlider  = new JSlider( JSlider.HORIZONTAL, 0, getNumOfColors(), 0 );
      _attributeSlider.addChangeListener( new ChangeListener()
      {
         public void stateChanged( ChangeEvent e )
         {
            JSlider source = ( JSlider )e.getSource();
            // Each event rotates by the change since the last one, so the colors end up rotated by
            // the slider position, modulo the count, from where they were at 0.
            rotate( source.getValue(), prevSliderValue );
            prevSliderValue = source.getValue();
            if( !source.getValueIsAdjusting() )
            {
               prevSliderValue = source.getValue();
            }
         }
      } );
      _attributePanel.add( _attributeLabel );
      _attributePanel.add( Box.createRigidArea( new Dimension( 10, 1 ) ) );
      _attributePanel.add( _attributeSlider );
   }

   /**
    * This method sets up the index number display for each color button.
    *
    * @param appear boolean
    */
   public void setUpButtonIndex( boolean appear )
   {
      int numOfColors = _colorArray.length;

      // If appearance is true
      if( appear )
      {
         for( int i = 0; i < numOfColors; i++ )
         {
            _colorButtons[i].setText( Integer.toString( i ) );
         }
      }
      else
      {
         for( int i = 0; i < numOfColors; i++ )
         {
            _colorButtons[i].setText( "" );
         }
      }

      _colorButtonPanel.repaint();
   }

   /**
    * This method sets up the current interpolation mode for the tab.
    *
    * @param interpolationMode String
    */
   public void setUpInterpolationMode( String interpolationMode )
   {
      // Unknown commands leave the mode unchanged. Switching mode does not clear existing marks.
      if( interpolationMode.equals( "CG_LINEAR_INTERPOLATION" ) )
      {
         _interpolationMode = CG_LINEAR_INTERPOLATION;
      }
      else if( interpolationMode.equals( "CG_NO_INTERPOLATION" ) )
      {
         _interpolationMode = CG_NO_INTERPOLATION;
      }
   }

   /**
    * This method gets the number of colors.
    *
    * @return int
    */
   public int getNumOfColors()
   {
      return _colorArray.length;
   }

   /**
    * This method marks an interpolation point.
    *
    * @param i int
    * @param isPoint boolean
    */
   public void setInterpolationPoint(  int i, boolean isPoint )
   {
      // i must lie between 0 and the color count minus one, or the array access throws.
      _interpolationPoint[i] = isPoint;
   }

   /**
    * This method determines if a color button is an interpolation point.
    *
    * @param i int
    * @return boolean
    */
   public boolean isInterpolationPoint( int i )
   {
      return _interpolationPoint[i];
   }

   /**
    * This method rotates the color array.
    *
    * @param sliderValue int
    * @param prevSliderValue int
    */
   public void rotate( int sliderValue, int prevSliderValue )
   {
      // Get number of colors
      int numOfColors = _colorArray.length;

      // Change number to shift
      int shiftNumber = sliderValue - prevSliderValue;

      // Make sure shift value is not too large or too small
      if( shiftNumber == 0 )
      {
         // A zero change returns before marking the tab changed or notifying anyone.
         return;
      }
      else if( shiftNumber < 0 )
      {
         // A backward move becomes the matching forward shift. With 8 colors, going from 5 to 3
         // gives -2, applied as a shift right by 6.
         shiftNumber = numOfColors + shiftNumber;
      }

      // Shift the numbers
      if( _colorArray != null )
      {
         // A jump of the full count reduces to 0. The order is unchanged, but listeners are still
         // notified.
         shiftNumber %= numOfColors;
         // The last shiftNumber colors wrap to the front: [a b c d e] shifted by 2 becomes [d e a
         // b c].
         int index = numOfColors - shiftNumber;
         Color[] temp = new Color[shiftNumber];
         for( int j = index; j < numOfColors; j++ )
         {
            temp[j - index] = _colorArray[j];
         }
         // Source and destination overlap. System.arraycopy copies as if through a temporary
         // array, so the shift does not overwrite values before they are read.
         System.arraycopy( _colorArray, 0, _colorArray, shiftNumber,
                           index );
         System.arraycopy( temp, 0, _colorArray, 0, shiftNumber );
      }

      // Interpolation marks stay on their indexes and do not move with the colors. The single-int
      // Color constructor ignores alpha, so buttons always show colors opaque.
      for( int i = 0; i < numOfColors; i++ )
      {
         _colorButtons[i].setBackground( new Color( _colorArray[i].getRGB() ) );
      }

      // The changes are made...
      _hasChanged = true;

      _colorButtonPanel.repaint();

      // Notify all other sub-windows about this change to the color array...
      _edit.notifyListeners( new ColormapEvent( _edit, _colorArray, _arrayName,
                                             ColormapEvent.COLORARRAY_CHANGED ) );
   }

   /**
    * Repaints the buttons from the current array without notifying listeners or marking the tab
    * changed.
    */
   public void updateColorButtons()
   {
      int numOfColors = _colorArray.length;

      for( int i = 0; i < numOfColors; i++ )
      {
         _colorButtons[i].setBackground( new Color( _colorArray[i].getRGB() ) );
      }

      _colorButtonPanel.repaint();
   }

   /**
    * This method linearly interpolates the colors between two points.
    *
    * @param i int
    * @param j int
    */
   public void linearInterpolation( int i, int j )
   {
      Color ita;
      Color jta;
      float k;
      float l;

      ita   = _colorArray[i];
      jta   = _colorArray[j];

      // Requires i < j. Each entry from i to j inclusive is blended with weights k = (j - n)/(j -
      // i) and l = (n - i)/(j - i), which sum to 1. For i = 2, j = 6, n = 3: k = 0.75 and l =
      // 0.25, so red going from 0 to 200 gives 50. Results are truncated, not rounded.
      for( int n = i; n < j + 1; n++ )
      {
         k = ( float ) ( n - j ) / ( i - j );
         l = ( float ) ( n - i ) / ( j - i );

         // Alpha is forced to 255 for every entry, including both endpoints.
         _colorArray[n] = new Color( ( int )( k * ita.getRed() + l * jta.getRed() ),
                                     ( int )( k * ita.getGreen() + l * jta.getGreen() ),
                                     ( int )( k * ita.getBlue() + l * jta.getBlue() ),
                                     255 );
      }

      // Notify all the buttons changes in the change panel
      for( int n = i; n < j + 1; n++ )
      {
         _colorButtons[n].setBackground( new Color( _colorArray[n].getRGB() ) );
      }

      _colorButtonPanel.repaint();

      // Notify all the other components
      _edit.notifyListeners( new ColormapEvent( _edit, _colorArray, _arrayName,
                                             ColormapEvent.COLORARRAY_CHANGED ) );
   }

   class ButtonListener
         implements ActionListener
   {
      public void actionPerformed( ActionEvent e )
      {
         int i;
         int       numOfColors;
         int       start;
         int       end;
         Color     selectedColor;
         BevelBorder      etchedBorder;
         CompoundBorder   compoundBorder;
         LineBorder       lineBorder;

         // Get reference number
         i = (( MyButtonComponent ) e.getSource() ).getButtonNumber();
         ColormapSquareView tc  = ColormapSquareView.this;

         // The first click of a double click also takes this branch, so a point is marked or
         // unmarked before the chooser opens.
         if( SINGLE_CLICK )
         {
            // If the system is in SINGLE_CLICK mode, reset the option const
            SINGLE_CLICK = false;

            // If the system is currently set to NO interpolation
            if( _interpolationMode == CG_NO_INTERPOLATION )
            {
               // In no-interpolation mode a single click only clears a mark and never sets one.
               setInterpolationPoint( i, false );

               // Reset the border
               etchedBorder = new BevelBorder( BevelBorder.RAISED, Color.lightGray,
                                               Color.darkGray );
               _colorButtons[i].setBorder( etchedBorder );
            }
            else
            {
               // Check if the button has ever been assigned, if it has,
               // reset it
               if( isInterpolationPoint( i ) )
               {
                  setInterpolationPoint( i, false );

                  // Reset border
                  etchedBorder = new BevelBorder( BevelBorder.RAISED, Color.lightGray,
                     Color.darkGray );
                  _colorButtons[i].setBorder( etchedBorder );
                  // Unmarking returns before the scan below, so colors already blended stay as
                  // they are and _hasChanged is not set.
                  return;
               }

               // Button has never been assigned then just assign it
               setInterpolationPoint( i, true );

               // Draw the border
               etchedBorder    = new BevelBorder( BevelBorder.LOWERED, Color.lightGray,
                     Color.darkGray );
               lineBorder      = new LineBorder( Color.red );
               compoundBorder  = BorderFactory.createCompoundBorder( etchedBorder,
                     lineBorder );
               _colorButtons[i].setBorder( compoundBorder );
            }
         }
         else
         {
            // The system is not in SINGLE_CLICK mode
            // Display a color chooser dialog box, get a color
            selectedColor =
                  JColorChooser.showDialog( tc, "Color Chooser",
                                            _colorArray[i] );

            // showDialog returns null when the dialog is cancelled.
            if( selectedColor == null )
            {
               // The selection has been canceled or if there is no change
               // Stop
               return;
            }

            // if there is actually a color, then set the color
            try
            {
               _colorButtons[i].setBackground( new Color( selectedColor.getRGB() ) );
            }
            catch( Exception ioe )
            {
               // Popup an error message
               JOptionPane messageWindow =
                     new JOptionPane( "Please check the selected color.",
                                      JOptionPane.INFORMATION_MESSAGE,
                                      JOptionPane.DEFAULT_OPTION );

               // Set it to be non-modal
               JDialog dialog = messageWindow.createDialog( new JFrame(), "Error" );
               dialog.setModal( false );
               dialog.setVisible( true );

               // Should stop here
               return;
            }

            // The array changes only after the button has taken the color. Listeners hear of it
            // before the interpolation below, which notifies again for each segment.
            _colorArray[i] = selectedColor;

            _edit.notifyListeners( new ColormapEvent( _edit, _colorArray, _arrayName,
                                                   ColormapEvent.COLORARRAY_CHANGED ) );

            // If system is under Linear Interpolation mode, set interpolation
            // point and color this button boldly
            if( _interpolationMode == CG_LINEAR_INTERPOLATION )
            {
               // In linear mode every chosen color becomes an endpoint, so the scan blends toward
               // it.
               setInterpolationPoint( i, true );
               _colorButtons[i].setBorder( new BevelBorder( BevelBorder.LOWERED, Color.lightGray,
                                                           Color.darkGray ) );
            }
         }

         // Do the interpolation work
         start          = -1;
         end            = -1;
         numOfColors    = getNumOfColors();

         // Do the linear interpolation work
         // Check each color button from 0 to numOfColors
         for( int j = 0; j < numOfColors; j++ )
         {
            // If is a interpolation point
            if( isInterpolationPoint( j ) )
            {
               // Consecutive marks are paired. With marks at 2, 5 and 9, the scan blends 2 to 5,
               // then 5 to 9. In linear mode, unmarked colors between two marks are overwritten
               // every time the scan runs.
               if( ( start < 0 ) && ( end < 0 ) )
               {
                  start = j;
               }
               else
               {
                  end   = j;
               }
            }

            // Once both start and end have been assigned
            if( end > 0 )
            {
               // Depending selected interpolation mode
               // start interpolate the color from start to end
               switch( _interpolationMode )
               {
                  case CG_LINEAR_INTERPOLATION:
                        linearInterpolation( start, end );
                        break;

                  case CG_NO_INTERPOLATION:
                        break;

                  default:
                        break;
               }

               // Set start to end and begin from end again
               start    = end;
               // The end becomes the next start, so adjacent segments share an endpoint.
               end      = -1;
            }
         }

         // Update the _hasChanged
         _hasChanged = true;

         // Repaint the color buttons
         _colorButtonPanel.repaint();
      }
   }

   class MyButtonComponent
         extends javax.swing.JButton
   {
      private int _buttonNumber;

      public void setButtonNumber( int i )
      {
         _buttonNumber = i;
      }

      public int getButtonNumber()
      {
         return _buttonNumber;
      }

      /**
       * The flag is set before super.processMouseEvent, because the action fires from inside it on
       * release and reads the flag. Counts above 2 leave the flag unchanged.
       */
      protected void processMouseEvent( MouseEvent e )
      {
         int count = e.getClickCount();

         if( count == 1 )
         {
            SINGLE_CLICK = true;
         }
         else if( count == 2 )
         {
            SINGLE_CLICK = false;
         }

         super.processMouseEvent( e );
      }
   }
}
