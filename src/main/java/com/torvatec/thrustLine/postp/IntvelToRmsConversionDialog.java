/*
 * Provides a modeless dialog that converts an interval velocity model file into an RMS velocity
 * model sampled in two-way time, and writes it to a new file. The input uses the same
 * header-and-rows text layout that GridDoc reads. Choosing an input file scans its first row to
 * decide whether a constant replacement velocity may be entered. Apply validates the fields, then
 * a background thread runs loadModel, one of the two convertToRMS variants and saveModel in order,
 * sharing the parsed grid through fields. One variant substitutes the constant for air-speed
 * layers; the other starts time at the first layer faster than air.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.LicenseMgr;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

class IntvelToRmsConversionDialog extends JDialog implements
        FilePanel.BrowseButtonListener {

    private FilePanel inputIntvelPanel;

    private FilePanel outputRmsPanel;

    private Field dtField;

    private Field mtField;

    private Field rvField;

    private JButton runButton;

    private StatusBar statusBar;

    /**
     * Header values and interval velocities of the loaded input model, indexed [ix][iz]; loadModel
     * fills them, and the conversion and saveModel read them.
     */
    private int nx, nz;
    private float dx, dz;
    private float x0, z0;
    private int iunit;
    private float[][] intVelocity;
    /**
     * Number of output time samples and the RMS result indexed [ix][it], both set by convertToRMS
     * and written by saveModel.
     */
    private int nt;
    private float[][] rmsVelocity;

    public IntvelToRmsConversionDialog( Frame frame ) {
        super( frame, false );
        setTitle( "INT To RMS Conversion" );
        init();

        // Only the input panel reports browses, with id 1, which triggers the air scan in
        // BrowseButton.
        inputIntvelPanel.addBrowseButtonListener( this, 1 );
    }

    /**
     * While a conversion runs, the Apply button is disabled; the fields are then left set because
     * the worker thread still reads them, and only the window is disposed.
     */
    private void close() {
        setVisible( false );
        if( !runButton.isEnabled() ) {
            dispose();
            return;
        }

        inputIntvelPanel = null;
        outputRmsPanel = null;
        dtField = null;
        mtField = null;
        rvField = null;
        runButton = null;
        statusBar = null;
        intVelocity = null;
        rmsVelocity = null;
        dispose();
    }

    private void init() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        getContentPane().setLayout( layout );

        int i = 0;

        // Input Panel
        inputIntvelPanel = new FilePanel( "Input INT Velocity File",
                "Input INT Velocity File",
                0, true,
                "*.mdl" );
        inputIntvelPanel.setColumns( 28 );
        c.gridx = 0;
        c.gridy = i++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets( 10, 10, 0, 10 );
        layout.setConstraints( inputIntvelPanel, c );
        getContentPane().add( inputIntvelPanel );

        // Replacement Velocity Field
        rvField = new Field( 1, "Constant Replacement Velocity *" );
        rvField.setColumns( 6 );
        c.gridx = 0;
        c.gridy = i++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets( 10, 10, 0, 10 );
        layout.setConstraints( rvField, c );
        getContentPane().add( rvField );

        // Time Field
        mtField = new Field( 1, "Output Model Length (ms) *" );
        mtField.setColumns( 6 );
        c.gridx = 0;
        c.gridy = i++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets( 10, 10, 0, 10 );
        layout.setConstraints( mtField, c );
        getContentPane().add( mtField );

        // Interval Field
        dtField = new Field( 1, "Output Model Time Interval (ms)" );
        dtField.setColumns( 6 );
        c.gridx = 0;
        c.gridy = i++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets( 10, 10, 0, 10 );
        layout.setConstraints( dtField, c );
        getContentPane().add( dtField );

        // Output RMS Velocity File Panel
        outputRmsPanel = new FilePanel( "Output RMS Velocity File",
                "Output RMS Velocity File",
                1, true,
                "*.mdl" );
        outputRmsPanel.setColumns( 28 );
        c.gridx = 0;
        c.gridy = i++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets( 10, 10, 0, 10 );
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints( outputRmsPanel, c );
        getContentPane().add( outputRmsPanel );

        // Apply Button
        runButton = new JButton( "Apply" );
        // Apply and Close share one grid row, and their opposite horizontal insets push them apart
        // within that cell; only the Close row advances i.
        c.gridx = 0;
        c.gridy = i;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets( 20, -50, 10, 10 );
        layout.setConstraints( runButton, c );
        getContentPane().add( runButton );

        ActionListener l = new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                apply();
            }
        };
        runButton.addActionListener( l );

        // Close Button
        JButton closeButton = new JButton( "Close" );
        c.gridx = 0;
        c.gridy = i++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets( 20, 100, 10, 10 );
        layout.setConstraints( closeButton, c );
        getContentPane().add( closeButton );

        l = new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                close();
            }
        };
        closeButton.addActionListener( l );

        // Status bar
        statusBar = new StatusBar();
        c.gridx = 0;
        c.gridy = i++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets( 0, 0, 0, 0 );
        layout.setConstraints( statusBar, c );
        getContentPane().add( statusBar );
    }

    @Override
    public void BrowseButton( String fileName, int id ) {
        // Reads the header, keeping only nx and the unit code, then reads values of the first row
        // until nx are counted or one at or below the air velocity is found. Any read or parse
        // error leaves b false, so the replacement field ends up disabled.
        if( id == 1 ){
            // The replacement velocity is only editable when the model contains air
            boolean b = false;
            try( BufferedReader br = new BufferedReader( new FileReader( fileName ) ) ) {
                String line = br.readLine();
                StringTokenizer stk = new StringTokenizer( line );
                int ncol = stk.countTokens();

                int nnx = Integer.parseInt( stk.nextToken() );
                Integer.parseInt( stk.nextToken() );
                Float.parseFloat( stk.nextToken() );
                if( ncol == 7 ) {
                    Float.parseFloat( stk.nextToken() );
                }
                Float.parseFloat( stk.nextToken() );
                Float.parseFloat( stk.nextToken() );
                int iunit = Integer.parseInt( stk.nextToken() );
                // 341 also serves for an unknown unit or any code other than 1, 2 and 3.
                float airVelocity = 341f;
                if( iunit == 1 ){   // Meters
                    airVelocity = 341f;
                } else if( iunit == 2 ){    // Feet
                    airVelocity = 1117f;
                }
                else if( iunit == 3 ){ // kilometers
                	airVelocity = 0.341f;
                }

                // The outer loop runs once, so only the row with iz = 0 is examined.
                for( int i = 0, j; i < 1; i++ ) {
                    j = 0;
                    while( j < nnx && !b ) {
                        line = br.readLine();
                        stk = new StringTokenizer( line );
                        while( stk.hasMoreTokens() ) {
                            String token = stk.nextToken();
                            float fval = Float.parseFloat( token );
                            j++;
                            if( fval <= airVelocity ){
                                b = true;
                                break;
                            }
                        }
                    }
                    if( b ) break;
                }
            } catch (Exception e) {
            }

            rvField.setEnabled( b );
        }
    }

    /**
     * Returns the first problem message, or null when all fields pass. Both file names must be
     * present and must differ ignoring case. The replacement velocity (when enabled) and the model
     * length may be blank, but otherwise they must parse as positive numbers; the time interval is
     * required.
     */
    private String isComplete() {
        String fname = null;

        fname = inputIntvelPanel.getFileName();
        if( fname == null || fname.length() == 0 ) {
            return "Input INT Velocity File is not complete.";
        }

        fname = outputRmsPanel.getFileName();
        if( fname == null || fname.length() == 0 ) {
            return "Output RMS Velocity File is not complete.";
        }

        if( inputIntvelPanel.getFileName().compareToIgnoreCase(outputRmsPanel.getFileName())
                == 0 ) {
            return "Output RMS Velocity File name is same as Input INT Velocity File name";
        }

        if( rvField.isEnabled() ){
            try {
                String text = rvField.getText();
                if( text != null ){
                    text = text.trim();
                    if( text.length() > 0 ){
                        float fval = Float.parseFloat( text );
                        if( fval <= 0f ) return "Constant Replacement Velocity is not valid.";
                    }
                }
            } catch (Exception e) {
                return "Constant Replacement Velocity is not valid.";
            }
        }

        try {
            String text = mtField.getText();
            if( text != null ){
                text = text.trim();
                if( text.length() > 0 ){
                    float fval = Float.parseFloat( text );
                    if( fval <= 0f ) return "Output Model Length is not valid.";
                }
            }
        } catch (Exception e) {
            return "Output Model Length is not valid.";
        }

        try {
            float idt = Float.parseFloat( dtField.getText() );
            if( idt <= 0f ) return "Output Model Time Interval is not valid.";
        } catch (Exception e) {
            return "Output Model Time Interval is not valid.";
        }

        return null;
    }

    private void apply() {
        if( LicenseMgr.getKey() == 1 ) {
            LicenseMgr.validateLicense();
        }

        String str = isComplete();
        if( str != null ) {
            JOptionPane
                    .showMessageDialog( this, str, "Error", JOptionPane.ERROR_MESSAGE );
            return;
        }

        // The disabled button blocks a second concurrent run and tells close that a conversion is
        // active; the worker enables it again when done.
        runButton.setEnabled( false );
        Thread t = new Thread() {
            @Override
            public void run() {
                runApply();
                statusBar.setProgressValue( 0 );
                statusBar.setText( "" );
                runButton.setEnabled( true );
            }
        };
        t.start();
    }

    /**
     * Reads the field values again here. A blank or invalid replacement velocity becomes 0, which
     * selects the variant without replacement. A blank model length becomes 0, meaning the
     * shortest column time is used. Millisecond inputs are turned into seconds.
     */
    private void runApply() {
        String intFileName = inputIntvelPanel.getFileName();
        String rmsFileName = outputRmsPanel.getFileName();
        float v = 0f;
        float dt = 0f;
        float mt = 0f;

        if( rvField.isEnabled() ){
            try {
                v = Float.parseFloat( rvField.getText() );
            } catch (Exception e) {
                v = 0f;
            }
        }

        try {
            mt = Float.parseFloat( mtField.getText() );
            // For example, 2000 ms becomes 2 s.
            mt /= 1000;
        } catch (Exception e) {
            mt = 0f;
        }

        try {
            dt = Float.parseFloat( dtField.getText() );
            dt /= 1000;
        } catch (Exception e) {
        }

        boolean b;
        b = loadModel( intFileName );
        if( !b ) return;

        // Same air velocity table as BrowseButton, applied to the unit after loadModel has turned
        // an unknown unit into meters.
        float airVelocity = 341f;
        if( iunit == 1 ){   // Meters
            airVelocity = 341f;
        } else if( iunit == 2 ){    // Feet
            airVelocity = 1117f;
        }
        else if( iunit == 3 ){ // kilometers
        	airVelocity = 0.341f;
        }

        if( v == 0f ){
            b = convertToRMS( dt, mt, airVelocity );
        }
        else {
            b = convertToRMS( v, dt, mt, airVelocity );
        }
        if( !b ) return;

        b = saveModel( rmsFileName, dt );

        statusBar.setProgressValue( 0 );
        statusBar.setText( "" );

        if( b ) {
            String msg = "INT To RMS Conversion has been completed.";
            JOptionPane.showMessageDialog( this, msg, "Info",
                    JOptionPane.INFORMATION_MESSAGE );
        }
    }

    /**
     * Reads the header and nz rows of nx values into intVelocity[ix][iz], where rows may wrap over
     * several lines. An error is shown in a message box and returns false, which stops runApply.
     */
    private boolean loadModel( String fileName ) {
        statusBar.setText( " Wait, Loading INT Velocity ..." );

        try( BufferedReader br = new BufferedReader( new FileReader( fileName ) ) ) {
            String line = br.readLine();
            StringTokenizer stk = new StringTokenizer( line );
            int ncol = stk.countTokens();

            nx = Integer.parseInt( stk.nextToken() );
            nz = Integer.parseInt( stk.nextToken() );
            dx = Float.parseFloat( stk.nextToken() );
            if( ncol == 7 ) {
                dz = Float.parseFloat( stk.nextToken() );
            } else {
                dz = dx;
            }
            x0 = Float.parseFloat( stk.nextToken() );
            z0 = Float.parseFloat( stk.nextToken() );
            iunit = Integer.parseInt( stk.nextToken() );
            // An unknown unit is treated as meters, which also fixes the unit written to the
            // output header.
            if( iunit == 0 ){ // Unknown
                iunit = 1;  // Meters
            }

            intVelocity = new float[nx][nz];

            for( int i = 0, j; i < nz; i++ ) {
                statusBar.setProgressValue( (1 + i) / (float) nz );

                j = 0;
                while( j < nx ) {
                    line = br.readLine();
                    stk = new StringTokenizer( line );
                    while( stk.hasMoreTokens() ) {
                        String str = stk.nextToken();
                        float v = Float.parseFloat( str );
                        intVelocity[j++][i] = v;
                    }
                }
            }

            statusBar.setProgressValue( 0 );
            statusBar.setText( "" );
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "Error: To load model file.\n" + fileName + "\n" + e.getMessage();
            JOptionPane.showMessageDialog( this, msg, "Error",
                    JOptionPane.ERROR_MESSAGE );
            return false;
        }

        return true;
    }

    /**
     * Writes the header nx, nt, dx, the sample interval, x0, 0 and the unit, so the seven-token
     * form carries the time interval in place of dz and zero as the start time. Each time sample
     * is a row of nx values rounded to two decimals, six per line, with every row ending on a new
     * line.
     */
    private boolean saveModel( String filename, float rdt ) {
        statusBar.setText( " Wait, Saving RMS Velocity ..." );

        try {
            FileOutputStream stream = new FileOutputStream( filename );
            PrintWriter writer = new PrintWriter( stream );

            writer.println( nx + "  " + nt + "  " + dx + "  " + rdt + "  " + x0 + "  " + 0
                    + "  " + iunit );

            int k;
            float fval;
            for( int i = 0; i < nt; i++ ) {
                statusBar.setProgressValue( (1 + i) / (float) nt );
                k = 0;

                for( int j = 0; j < nx; j++ ) {
                    // For example, 1234.567 becomes round(123456.7) / 100 = 1234.57.
                    fval = Math.round( rmsVelocity[j][i] * 100f ) / 100f;
                    writer.print( "  " + fval );
                    k++;

                    if( k == 6 ) {
                        k = 0;
                        writer.println( " " );
                    }
                }
                if( k > 0 ) {
                    writer.println( " " );
                }
            }
            writer.flush();
            writer.close();
            stream.close();

            statusBar.setProgressValue( 0 );
            statusBar.setText( "" );
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog( this, "Error: To save velocity model\n"
                    + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );

            statusBar.setProgressValue( 0 );
            statusBar.setText( "" );
            return false;
        }

        return true;
    }

    /**
     * Integrates each column from its first layer: every layer adds its two-way time 2 * dz / v to
     * time and v * v times that time to rv. The RMS at the layer's base is the square root of
     * their ratio. Layers at or below the air velocity use the constant rmsv instead.
     */
    private boolean convertToRMS( float rmsv, float rdt, float mt, float airVelocity ) {
        statusBar.setText( " Wait, Converting Velocity ..." );

        // One extra column: times[i][j] is the time at the top of layer j, and times[i][nz] is the
        // total time. rms[i][j] is the RMS value at times[i][j]; rms[i][0] repeats the first value.
        float[][] rms = new float[nx][nz + 1];
        float[][] times = new float[nx][nz + 1];

        float minTime = Float.POSITIVE_INFINITY;
        int l = nx + nx;
        for( int i = 0; i < nx; i++ ) {
            statusBar.setProgressValue( (1 + i) / (float) l );

            float time = 0f;
            float v = 0f;
            float rv = 0f;
            float dt = 0f;
            times[i][0] = 0f;
            for( int j = 0; j < nz; j++ ) {
                v = intVelocity[i][j];

                if( v <= airVelocity ){
                    v = rmsv;
                }

                // For example, dz = 10 and v = 2000 give dt = 0.01 and add 40000 to rv, so rms is
                // 2000; a next layer at 3000 adds about 0.00667 s and 60000, giving sqrt(100000 /
                // 0.016667), about 2449.5.
                dt = 2 * dz / v;

                rv += v * v * dt;
                time += dt;
                rms[i][j + 1] = (float) Math.sqrt( rv / time );
                times[i][j + 1] = time;
            }
            rms[i][0] = rms[i][1];

            // The shortest total time over all columns sets the default output length.
            if( minTime > time ) minTime = time;
        }

        // nt truncates the length over the interval, e.g. 2 s at 0.004 s gives about 500 samples.
        if( mt == 0f ) {
            nt = (int) (minTime / rdt);
        } else {
            nt = (int) (mt / rdt);
        }
        rmsVelocity = new float[nx][nt];

        int index = 0;
        float t;
        for( int i = 0; i < nx; i++ ) {
            statusBar.setProgressValue( (1 + i + nx) / (float) l );

            for( int k = 0; k < nt; k++ ) {
                t = rdt * k;

                // Past the column's total time, the deepest RMS value is held.
                if( t >= times[i][nz] ) {
                    rmsVelocity[i][k] = rms[i][nz];
                } else {
                    // Finds the first knot interval holding t; for positive velocities the times
                    // rise from 0, so a match exists whenever t is below the total.
                    for( int j = 1; j <= nz; j++ ) {
                        if( times[i][j - 1] <= t && t <= times[i][j] ) {
                            index = j;
                            break;
                        }
                    }

                    // Linear interpolation between knots, e.g. times 0.01 and 0.016667 with RMS
                    // 2000 and 2449.5 at t = 0.012 give 2000 + 0.3 * 449.5, about 2134.8. At t = 0
                    // the repeated first value yields the top layer's RMS.
                    rmsVelocity[i][k] = rms[i][index - 1] + (t - times[i][index - 1])
                            * (rms[i][index] - rms[i][index - 1])
                            / (times[i][index] - times[i][index - 1]);
                }
            }
        }

        statusBar.setProgressValue( 0 );
        statusBar.setText( "" );

        rms = null;
        times = null;

        return true;
    }

    /**
     * Same integration without replacement: each column's time zero is placed at the top of its
     * first layer faster than air, so slower layers above add no time or RMS.
     */
    private boolean convertToRMS( float rdt, float mt, float airVelocity ) {
        statusBar.setText( " Wait, Converting Velocity ..." );

        int[] topPatched = new int[nx];
        float[][] rms = new float[nx][nz + 1];
        float[][] times = new float[nx][nz + 1];

        float minTime = Float.POSITIVE_INFINITY;
        // Progress spans three passes over the nx columns, hence l is three times nx.
        int l = nx + nx + nx;
        for( int i = 0, j; i < nx; i++ ) {
            statusBar.setProgressValue( (1 + i) / (float) l );

            // topPatched keeps its default 0 when no layer in the column exceeds the air velocity,
            // and then the whole column, air included, is integrated.
            for( j = 0; j < nz; j++ ) {
                float v = intVelocity[i][j];
                if( v > airVelocity ) {
                    topPatched[i] = j;
                    break;
                }
            }
        }

        for( int i = 0; i < nx; i++ ) {
            statusBar.setProgressValue( (1 + i + nx) / (float) l );

            float time = 0f;
            float v = 0f;
            float rv = 0f;
            float dt = 0f;
            int ii = topPatched[i];
            // Knots above ii stay 0 and are never searched, since the lookup below starts at ii +
            // 1.
            times[i][ii] = 0f;
            for( int j = ii; j < nz; j++ ) {
                v = intVelocity[i][j];
                dt = 2 * dz / v;

                rv += v * v * dt;
                time += dt;
                rms[i][j + 1] = (float) Math.sqrt( rv / time );
                times[i][j + 1] = time;
            }
            // Repeats the first RMS value at the start knot, so samples at t = 0 take the top
            // integrated layer's value.
            rms[i][ii] = rms[i][ii + 1];

            if( minTime > time ) minTime = time;
        }

        if( mt == 0f ) {
            nt = (int) (minTime / rdt);
        } else {
            nt = (int) (mt / rdt);
        }
        rmsVelocity = new float[nx][nt];

        int index = 0;
        int ii;
        float t;
        for( int i = 0; i < nx; i++ ) {
            statusBar.setProgressValue( (1 + i + nx + nx) / (float) l );

            for( int k = 0; k < nt; k++ ) {
                t = rdt * k;

                if( t >= times[i][nz] ) {
                    rmsVelocity[i][k] = rms[i][nz];
                } else {
                    ii = topPatched[i];
                    for( int j = ii + 1; j <= nz; j++ ) {
                        if( times[i][j - 1] <= t && t <= times[i][j] ) {
                            index = j;
                            break;
                        }
                    }

                    rmsVelocity[i][k] = rms[i][index - 1] + (t - times[i][index - 1])
                            * (rms[i][index] - rms[i][index - 1])
                            / (times[i][index] - times[i][index - 1]);
                }
            }
        }

        statusBar.setProgressValue( 0 );
        statusBar.setText( "" );

        rms = null;
        times = null;

        return true;
    }

}
