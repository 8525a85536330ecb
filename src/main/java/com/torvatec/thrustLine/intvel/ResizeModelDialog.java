/*
 * Shows a non-modal dialog that resamples a 2D grid onto a new extent and spacing that the user
 * enters. The constructor stores the current grid with its bounds rounded to two decimals, builds
 * the form and fills the fields with those bounds. Apply validates the fields through isComplete,
 * copies them into the target fields, disables the Apply button and starts a worker thread. That
 * thread builds the new grid by nearest-lower lookup into the old one, passes progress and the
 * result to the registered Listener, and then re-enables Apply on the Swing event thread.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.InvalidFieldException;

import java.awt.Container;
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
import javax.swing.SwingUtilities;

public class ResizeModelDialog extends JDialog
{   private Frame frame;
    private String incompleteReason;

    private Field xminField;
    private Field xmaxField;
    private Field zminField;
    private Field zmaxField;
    private Field dxField;
    private Field dzField;

    /**
     * Source grid indexed [ix][iz]. It is only read, and it must hold at least nx0 by nz0 entries
     * for buildModel's lookups.
     */
    private float[][] data;
    /**
     * Bounds of the source grid, rounded to two decimals by the constructor.
     */
    private float xMin0, xMax0, zMin0, zMax0;
    private float dx0, dz0;
    private int nx0, nz0;

    /**
     * Target grid: apply fills the bounds and spacing, and buildModel fills nx and nz.
     */
    private float xMin, xMax, zMin, zMax;
    private float dx, dz;
    private int nx, nz;

    private Listener listener;
    private RunPanel runner;

    /**
     * Both methods are called from the worker thread, not from the Swing event thread.
     */
    public interface Listener
    {   void statusUpdate( float percent );
	void resizeModel( float[][] newData, int newNx, int newNz, float newXmin, float newXmax,
			  float newZmin, float newZmax, float newDx, float newDz );
    }

    /**
     * Keeps a single listener, so a later call replaces the earlier one.
     */
    public void AddListener( Listener l )
    {	listener = l;
    }

    /**
     * zmax is used as given, while xmax is derived from xmin, dx and nx.
     */
    public ResizeModelDialog( Frame frame, float[][] data, int nx, int nz, float xmin, float zmin, float zmax, float dx, float dz )
    {	super( frame, false );
	setTitle( "Modify Grid Model" );

	this.frame = frame;

	this.data = data;
	nx0 = nx;
	nz0 = nz;
	// Rounds to two decimals: 3.14159 gives Math.round(314.159) = 314, which becomes 3.14.
	xMin0 = Math.round( 100*xmin )/100.0F;
	// Uses the already rounded xMin0 with the unrounded dx; for example, xmin 0, dx 25 and nx 40
	// give 1000.
	xMax0 = Math.round( 100*(xMin0+dx*nx) )/100.0F;
	zMin0 = Math.round( 100*zmin )/100.0F;
	zMax0 = Math.round( 100*zmax )/100.0F;
	dx0 = Math.round( 100*dx )/100.0F;
	dz0 = Math.round( 100*dz )/100.0F;
	// init must run before the setText calls below because it creates the fields.
	init();

	xminField.setText( ""+xMin0 );
	xmaxField.setText( ""+xMax0 );
	zminField.setText( ""+zMin0 );
	zmaxField.setText( ""+zMax0 );

	dxField.setText( ""+dx0 );
	dzField.setText( ""+dz0 );
    }

    private void init()
    {	Container pane = getContentPane();

	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();

	pane.setLayout( layout );

	int row=0;
	String str1 = "Current Model Size: ";
	String str2 = "    Xmin = " + xMin0 + " ,   Xmax = " + xMax0;
	String str3 = "    Zmin = " + zMin0 + " ,   Zmax = " + zMax0;
	String str4 = "    Grid Size    dx = " + dx0 + "    dz = " + dz0;
	String str5 = "    nx = " + nx0 + " ,   nz = " + nz0;

	JLabel message = new JLabel( str1 );
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets( 5, 10, 0, 10 );
	layout.setConstraints( message, c );
	pane.add( message );

	message = new JLabel( str2 );
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets( 0, 10, 0, 10 );
	layout.setConstraints( message, c );
	pane.add( message );

	message = new JLabel( str3 );
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets( 0, 10, 0, 10 );
	layout.setConstraints( message, c );
	pane.add( message );

	message = new JLabel( str4 );
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets( 0, 10, 0, 10 );
	layout.setConstraints( message, c );
	pane.add( message );

	message = new JLabel( str5 );
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets( 0, 10, 0, 10 );
	layout.setConstraints( message, c );
	pane.add( message );

	message = new JLabel( "Model New Parameters:" );
	c.gridx = 0;
	c.gridy = row++;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets( 10, 10, 0, 10 );
	layout.setConstraints( message, c );
	pane.add( message );

	xminField = new Field( "Xmin", null, 0, 0, 30 );
	xminField.setColumns( 6 );
	c.gridx = 0;
	c.gridy = ++row;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets( 5, 10, 0, 10 );
	layout.setConstraints( xminField, c );
	pane.add( xminField );

	xmaxField = new Field( "Xmax", null, 0, 0, 30 );
	xmaxField.setColumns( 6 );
	c.gridx = 0;
	c.gridy = row;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;
	// Same cell as xminField; the 140-pixel left inset shifts it right, so the pair appears side
	// by side on one row. The z and spacing pairs use the same layout.
	c.insets = new Insets( 5, 140, 0, 10 );
	layout.setConstraints( xmaxField, c );
	pane.add( xmaxField );

	zminField = new Field( "Zmin", null, 0, 0, 30 );
	zminField.setColumns( 6 );
	c.gridx = 0;
	c.gridy = ++row;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets( 5, 10, 0, 10 );
	layout.setConstraints( zminField, c );
	pane.add( zminField );

	zmaxField = new Field( "Zmax", null, 0, 0, 30 );
	zmaxField.setColumns( 6 );
	c.gridx = 0;
	c.gridy = row;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets( 5, 140, 0, 10 );
	layout.setConstraints( zmaxField, c );
	pane.add( zmaxField );

	dxField = new Field( "Dx", null, 0, 0, 30 );
	dxField.setColumns( 6 );
	c.gridx = 0;
	c.gridy = ++row;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets( 5, 10, 0, 10 );
	layout.setConstraints( dxField, c );
	pane.add( dxField );

	dzField = new Field( "Dz", null, 0, 0, 30 );
	dzField.setColumns( 6 );
	c.gridx = 0;
	c.gridy = row;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets( 5, 140, 0, 10 );
	layout.setConstraints( dzField, c );
	pane.add( dzField );

	runner = new RunPanel();
	c.gridx = 0;
	c.gridy = ++row;
	c.weightx = 0.0;
	c.weighty = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.CENTER;
	c.insets = new Insets( 20, 0, 10, 0 );
	layout.setConstraints( runner, c );
	pane.add( runner );

	// interactions
	ActionListener l = new ActionListener()
	{   @Override
	    public void actionPerformed( ActionEvent e) { apply(); }
	};
	// Apply validates the fields and starts the worker; Close only hides and disposes the dialog.
	runner.getRunButton().addActionListener( l );

	l = new ActionListener()
	{   @Override
	    public void actionPerformed( ActionEvent e) { close(); }
	};
	runner.getCloseButton().addActionListener( l );
    }

    /**
     * Parses the field text as a float. Unparsable text, including an empty field or "12a",
     * becomes an InvalidFieldException whose message isComplete shows to the user.
     */
    public float getFieldData( Field f ) throws InvalidFieldException
    {	float val=0;
	try
	{   val = Float.parseFloat( f.getText() );
	} catch( NumberFormatException nfe )
	{   throw new InvalidFieldException( "Input is not valid." );
	}
	return val;
    }

    /**
     * Checks that each field parses, that each max is above its min and that spacing is positive,
     * so buildModel's counts are neither zero, negative nor unbounded.
     */
    public boolean isComplete()
    {	incompleteReason = "Input is complete.";
	// Checks run in order and stop at the first failure, so only one reason is reported at a time.
	try
	{   if( getFieldData( xminField ) >= getFieldData( xmaxField ) )
		throw new InvalidFieldException( "Xmin and Xmax are not valid." );
	    if( getFieldData( zminField ) >= getFieldData( zmaxField ) )
		throw new InvalidFieldException( "Zmin and Zmax are not valid." );
	    if( getFieldData( dxField ) <= 0 )
		throw new InvalidFieldException( "Dx is not valid." );
	    if( getFieldData( dzField ) <= 0 )
		throw new InvalidFieldException( "Dz is not valid." );
	} catch( InvalidFieldException ife )
	{   incompleteReason = ife.getMessage();
	    return false;
	}
	return true;
    }

    //======================================================================
    class RunPanel extends JPanel
    {	private JButton runButton, closeButton;
	public RunPanel()
	{   GridBagLayout layout = new GridBagLayout();				    // layout
	    GridBagConstraints c = new GridBagConstraints();
	    setLayout( layout );

	    runButton = new JButton( "Apply" );						    // initialize run panel
	    c.gridx = 0;
	    c.gridy = 0;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.CENTER;
	    c.insets = new Insets( 0, 0, 0, 0 );
	    layout.setConstraints( runButton, c );
	    add( runButton );

	    closeButton = new JButton( "Close" );
	    c.gridx = 3;
	    c.gridy = 0;
	    c.weightx = 0.0;
	    c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.CENTER;
	    c.insets = new Insets( 0, 0, 0, 0 );
	    layout.setConstraints( closeButton, c );
	    add( closeButton );
	}

	public JButton getCloseButton() { return closeButton; }
	public JButton getRunButton() { return runButton; }

    }
    //=======================================================================

    public void close()
    {	setVisible( false );
	dispose();
    }

    /**
     * Runs on the Swing event thread when Apply is pressed.
     */
    private void apply()
    {	if( !isComplete() )
	{   JOptionPane.showMessageDialog( frame, incompleteReason, "Error", JOptionPane.ERROR_MESSAGE );
	    return;
	}
	// Parsing cannot fail here because isComplete has just parsed the same text on the same
	// thread.
	try
	{   xMin = getFieldData( xminField );
	    xMax = getFieldData( xmaxField );
	    zMin = getFieldData( zminField );
	    zMax = getFieldData( zmaxField );
	    dx = getFieldData( dxField );
	    dz = getFieldData( dzField );
	} catch( Exception e) { }

	// Values are copied into the fields above before the thread starts. The dialog stays open, but
	// Apply is off until the thread ends, so two threads never share these fields.
	runner.getRunButton().setEnabled( false );
	RunTask task = new RunTask();							    // run the whole business in a new thread
	task.start();
    }

    /**
     * The finally block re-enables Apply even if buildModel or the listener throws. It goes
     * through invokeLater because Swing components should only be touched on the event thread.
     */
    class RunTask extends Thread
    {	@Override
	public void run()
	{   try
	    {	float[][] newdata = buildModel();

		if( listener != null ) 			// set model size here
		    listener.resizeModel( newdata, nx, nz, xMin, xMax, zMin, zMax, dx, dz );
	    } finally
	    {	SwingUtilities.invokeLater( new Runnable()
		{   public void run() { runner.getRunButton().setEnabled( true ); }
		} );
	    }
	}
    }

    /**
     * For each target cell, takes the value of the source cell whose start lies at or below that
     * position.
     */
    private float[][] buildModel()
    {
	// Counts cells by rounding up, e.g. span 1000 and dx 30 gives 33.33 -> 34, with the last cell
	// at x = 990. apply has checked that xMax > xMin and dx > 0 (likewise for z), so the count is
	// positive.
	nx = (int)Math.ceil( (xMax-xMin)/dx );
	nz = (int)Math.ceil( (zMax-zMin)/dz );
	float[][] newdata = new float[nx][nz];

	for( int iz=0; iz<nz; iz++ )
	{   if(listener != null) listener.statusUpdate( (1.0F+iz)/nz );
	    float z = zMin+dz*iz;
	    // Maps z to a source row by truncation: z 130, zMin0 100 and dz0 20 give 30/20 = 1.5,
	    // which becomes row 1. Positions outside the source are clamped to the first or last row,
	    // so edge values extend outward.
	    int iz0 = (int)((z-zMin0)/dz0);
	    if( iz0 < 0 ) iz0 = 0;
	    else if( iz0 >= nz0 ) iz0 = nz0-1;

	    for( int ix=0; ix<nx; ix++ )
	    {   float x = xMin+dx*ix;
		int ix0 = (int)((x-xMin0)/dx0);
		if( ix0 < 0 ) ix0 = 0;
		else if( ix0 >= nx0 ) ix0 = nx0-1;

		// Indices come from the rounded xMin0, dx0, zMin0 and dz0, so they follow the bounds shown
		// in the dialog rather than the unrounded inputs.
		newdata[ix][iz] = data[ix0][iz0];			// set new data
	    }
	}
	// Resets progress to zero once the grid is complete, before the listener receives it.
	if(listener != null) listener.statusUpdate( 0.0F );
	return newdata;
    }

}
