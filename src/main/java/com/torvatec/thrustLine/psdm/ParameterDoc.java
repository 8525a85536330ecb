/*
 * Saves migration job parameters to a plain text file with one "Key value" pair per line, and
 * reads them back into a shared parameter object and the input, parameter and output panels. The
 * app's current migration type picks both the default file suffix and the writer method, which
 * decides which keys appear. Loading accepts every key it knows whatever the type. It fills parms
 * and panel fields as each line is read, and setParametersToPanel can later push the stored file
 * names into the browse panels. A stored data path that no longer exists can be looked up beside
 * the project file, and copyTempModelFile rewrites the header of a model file.
 */
package com.torvatec.thrustLine.psdm;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.Field;
import com.torvatec.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class ParameterDoc {

    //   Variables declaration
    private InputPanel inputPanel;
    /**
     * Most numeric values from a loaded file go only into this panel's text fields; each field is
     * checked for null first, so a panel without that field just skips the key.
     */
    private ParametersPanel parametersPanel;
    private OutputPanel outputPanel;
    /**
     * Receives the Total_Nodes text on load; when null, that key is ignored.
     */
    private Field cpuField;
    /**
     * Target that loadParameters writes into; the save methods instead take the object to write as
     * an argument.
     */
    private psdmParms parms;
    /**
     * Its MIG_TYPE is compared against its PSDM, PSTM, VDCUBE, VTCUBE, DEMIG and DEPTHM members to
     * choose the file suffix and the writer.
     */
    private psdmApp app;


    //   Class constructor
    public ParameterDoc ( psdmApp app ) {
        // Only app is set here, so inputPanel, parametersPanel, outputPanel and parms stay null;
        // loadParameters and setParametersToPanel dereference them and need the six-argument
        // constructor.
        this.app = app; 
    }

    /**
     * Stores references, so loading updates the same panels and parms object the caller holds.
     */
    public ParameterDoc ( psdmApp app, InputPanel inputPanel, ParametersPanel parametersPanel , OutputPanel outputPanel, Field cpuField, psdmParms parms ) {
        this.app = app; 
        this.inputPanel = inputPanel;
        this.parametersPanel = parametersPanel;
        this.outputPanel = outputPanel;
        this.cpuField = cpuField;
        this.parms = parms;
    }

    // parameter file suffix depends on the migration type
    private String getFileName() {
        // Starts as null, so a migration type that matches no branch falls through both chains and
        // returns null, which callers treat as having no file.
        String fileName = null;
        // The one-argument lookup is tried first; both chains pass the same suffix for a type, for
        // example _pstm_input.parm for PSTM.
        if (app.MIG_TYPE == app.PSDM)
            fileName = FileNameManager.getFileName( "_psdm_input.parm" );
        else if (app.MIG_TYPE == app.PSTM)
            fileName = FileNameManager.getFileName( "_pstm_input.parm" );
        else if (app.MIG_TYPE == app.VDCUBE )
            fileName = FileNameManager.getFileName( "_vdcube_input.parm" );
        else if (app.MIG_TYPE == app.VTCUBE )
            fileName = FileNameManager.getFileName( "_vtcube_input.parm" );
        else if (app.MIG_TYPE == app.DEMIG )
            fileName = FileNameManager.getFileName( "_demig_input.parm" );
        else if (app.MIG_TYPE == app.DEPTHM )
            fileName = FileNameManager.getFileName( "_postdm_input.parm" );

        // Fallback when the first lookup gives null: the same suffix is resolved against the input
        // SEG-Y name in parms, so parms must be non-null on this path.
        if (fileName == null) {
            if (app.MIG_TYPE == app.PSDM)
                fileName = FileNameManager.getFileName( parms.inSegyFileName, "_psdm_input.parm" );
            else if (app.MIG_TYPE == app.PSTM)
                fileName = FileNameManager.getFileName( parms.inSegyFileName, "_pstm_input.parm" );
            else if (app.MIG_TYPE == app.VDCUBE )
                fileName = FileNameManager.getFileName( parms.inSegyFileName, "_vdcube_input.parm" );
            else if (app.MIG_TYPE == app.VTCUBE )
                fileName = FileNameManager.getFileName( parms.inSegyFileName, "_vtcube_input.parm" );
            else if (app.MIG_TYPE == app.DEMIG )
                fileName = FileNameManager.getFileName( parms.inSegyFileName, "_demig_input.parm" );
            else if (app.MIG_TYPE == app.DEPTHM )
                fileName = FileNameManager.getFileName( parms.inSegyFileName, "_postdm_input.parm" );
        }

        return fileName;
    }
        
    /*
    * loadParameters( String fileName, boolean asis )
    *
    */
    public boolean loadParameters( String fileName, boolean asis ) {
 
        // A null argument means the default name for the current migration type.
        if (fileName == null)
            fileName = getFileName();
  
        // No name could be made for this type, so it returns false without touching parms or the
        // panels.
        if (fileName == null)
            return false;

        File file = new File( fileName );
        // A missing or unreadable path, or a directory, returns false before any field changes;
        // the debug message prints before reading, so it appears even if parsing later fails.
        if (file.exists() && file.canRead() && !file.isDirectory()) {
            Debug.printMessage( "Loaded File: " + fileName );
        } else {
            return false;
        }

        BufferedReader randomAccessFile = null;
        try {
            randomAccessFile = new BufferedReader(new FileReader( file ));

            String line = null;
            // Each line is handled on its own: a repeated key overwrites the earlier value, and
            // unknown keys such as Layer_Index are skipped.
            while ( (line = randomAccessFile.readLine() ) != null ) {
                // The key ends at the first space, and trim removes the four-space gap the writers
                // put after each key; for example "Mute_Angle    45.0" gives name "Mute_Angle" and
                // data "45.0".
                int sep = line.indexOf(" ");
                // The first space must be at index 2 or later, so blank lines, lines starting with
                // a space and one-character keys are ignored; a line with no space gives -1 and is
                // skipped too.
                if ( sep > 1 ) {
                    String name = line.substring(0,sep).trim();
                    String data = line.substring(sep,line.length()).trim();

                    // Keys match exactly, with case. File keys go through getRightFileName, so the
                    // text "null" written for a null name becomes null again; with asis false, a
                    // missing path may be moved to the project directory.
                    if ( name.compareTo( "Input_SEGY_Data_File" ) == 0) {
                        parms.inSegyFileName = getRightFileName( data, asis );
                    } else if ( name.compareTo( "Input_Depth_Model_File" ) == 0) {
                        parms.inVelocityFileName = getRightFileName( data, asis );
                    } else if ( name.compareTo( "Input_Time_Model_File" ) == 0) {
                        parms.timeModelFileName = getRightFileName( data, asis );
                    } else if ( name.compareTo( "Floating_Datum_File" ) == 0 ) {
                        // data is never null after substring and trim, so only the literal "null"
                        // picks the default: velmod_vdcube_line.lay in the directory that holds
                        // the project file. The result goes to the input panel, not to parms.
                        if ( data != null && data.compareToIgnoreCase("null") != 0 ) {
                            inputPanel.finalDepthFileName = data;
                        } else {
                            File f = new File ( FileNameManager.projectName );
                            inputPanel.finalDepthFileName = f.getParent() + "/velmod_vdcube_line.lay";
                        }
                    } else if ( name.compareTo( "Output_SEGY_File" ) == 0 ) {
                        parms.outImageFileName = getRightFileName( data, asis );
                    } else if ( name.compareTo( "SEGY_Map_File" ) == 0 ) {
                        parms.inSegyMapName = getRightFileName( data, asis );
                    } else if ( name.compareTo( "Model_Map_File" ) == 0 ) {
                        parms.inModelMapName = getRightFileName( data, asis );
                    } else if ( name.compareTo( "Wavefield_Type" ) == 0 ) {
                        // A value that isn't a number throws NumberFormatException, which ends the
                        // loop and makes the method return false; keys already read stay applied
                        // to parms and the panels.
                        int wavefieldType = Integer.parseInt( data );
                        inputPanel.setSelectedType( wavefieldType );
                    } else if (name.compareTo( "Replacement_Velocity" ) == 0 ) {
                        parms.repVelocity = Float.parseFloat( data );
                    } else if (name.compareTo( "Datum_Elevation" ) == 0 ) {
                        parms.elevation = Float.parseFloat( data );
                    } else if ( name.compareTo( "Total_Nodes" ) == 0 ) {
                        // Total_Nodes only sets this text field and is never stored in parms here.
                        if ( cpuField != null )
                            cpuField.setText(data);
                    } else if ( name.compareTo( "Num_Threads_Per_Node" ) == 0 ) {
                        if ( parametersPanel.nParallelField != null )
                            parametersPanel.nParallelField.setText(data);
                    } else if ( name.compareTo( "Low_Frequency" ) == 0 ) {
                        if ( parametersPanel.bpfLowField != null )
                            parametersPanel.bpfLowField.setText(data);
                    } else if ( name.compareTo( "High_Frequency" ) == 0 ) {
                        if ( parametersPanel.bpfHighField != null )
                            parametersPanel.bpfHighField.setText(data);
                    } else if ( name.compareTo( "Lowt_Taper" ) == 0 ) {
                        if ( parametersPanel.tpLowField != null )
                            parametersPanel.tpLowField.setText(data);
                    } else if ( name.compareTo( "High_Taper" ) == 0 ) {
                        if ( parametersPanel.tpHighField != null )
                            parametersPanel.tpHighField.setText(data);
                    } else if ( name.compareTo( "Velocity_Start" ) == 0 ) {
                        // The velocity scan values go into parms and, when the field exists, also
                        // into the panel; most other numeric keys only fill text fields.
                        parms.startVel = Float.parseFloat( data );
                        if ( parametersPanel.startVelField != null )
                            parametersPanel.startVelField.setText(data);
                    } else if ( name.compareTo( "Velocity_End" ) == 0 ) {
                        parms.endVel = Float.parseFloat( data);
                        if ( parametersPanel.endVelField != null )
                            parametersPanel.endVelField.setText(data);
                    } else if ( name.compareTo( "Velocity_Increment" ) == 0 ) {
                        parms.velInterval = Float.parseFloat( data);
                        if ( parametersPanel.velIntervalField != null )
                            parametersPanel.velIntervalField.setText(data);
                    } else if ( name.compareTo( "Gradient_Start" ) == 0 ) {
                        // The gradient range and type are stored only in parms; the gradient
                        // controls are updated after the loop.
                        parms.startGrad = Float.parseFloat( data );
                    } else if ( name.compareTo( "Gradient_End" ) == 0 ) {
                        parms.endGrad = Float.parseFloat( data );
                    } else if ( name.compareTo( "Gradient_Increment" ) == 0 ) {
                        parms.gradInterval = Float.parseFloat( data );
                    } else if ( name.compareTo( "Velocity_Gradient_Type" ) == 0 ) {
                        parms.velgradType = Integer.parseInt( data );
                    } else if ( name.compareTo( "Shot_Start" ) == 0 ) {
                        if ( parametersPanel.startShotField != null )
                            parametersPanel.startShotField.setText(data);
                    } else if ( name.compareTo( "Shot_End" ) == 0 ) {
                        // The value is parsed only when the field exists; an end shot of 0 shows
                        // as an empty field, and any other integer is shown as written.
                        if ( parametersPanel.endShotField != null ) {
                            int ns = Integer.parseInt(data);
                            if ( ns == 0 )
                                parametersPanel.endShotField.setText("");
                            else
                                parametersPanel.endShotField.setText(data);
                        }
                    } else if ( name.compareTo( "Shot_Increment" ) == 0 ) {
                        if ( parametersPanel.shotIntervalField != null )
                            parametersPanel.shotIntervalField.setText(data);
                    } else if ( name.compareTo( "Migration_Aperture" ) == 0 ) {
                        if ( parametersPanel.apertureField != null )
                            parametersPanel.apertureField.setText(data);
                    } else if ( name.compareTo( "Num_Offset_Sections" ) == 0 ) {
                        if ( parametersPanel.nOffsetField != null )
                            parametersPanel.nOffsetField.setText(data);
                    } else if ( name.compareTo( "Max_Input_Data_Length" ) == 0 ) {
                        if ( parametersPanel.tmaxField != null )
                            parametersPanel.tmaxField.setText(data);
                    } else if ( name.compareTo( "Max_Migration_Output" ) == 0 ) {
                        if ( parametersPanel.tmax2Field != null ) {
                            parametersPanel.tmax2Field.setText(data);
                        }
                    } else if ( name.compareTo( "Migration_Step_dz/dt" ) == 0 ) {
                        if ( parametersPanel.dzvelField != null )
                            parametersPanel.dzvelField.setText(data);
                    } else if ( name.compareTo( "Max_Migration_Offset" ) == 0 ) {
                        if ( parametersPanel.maxoffsetField != null )
                            parametersPanel.maxoffsetField.setText(data);
                    } else if ( name.compareTo( "Mute_Angle" ) == 0 ) {
                        if ( parametersPanel.muteAngleField != null )
                            parametersPanel.muteAngleField.setText(data);
                    } else if ( name.compareTo( "Trace_Spacing" ) == 0 ) {
                        // Trace spacing, like the velocity range, is kept in parms and shown in
                        // the panel.
                        parms.dxr = Float.parseFloat( data );
                        if ( parametersPanel.drxField != null )
                            parametersPanel.drxField.setText(data);
                    } else if ( name.compareTo( "Shot_Normalization" ) == 0 ) {
                        parms.shotNormalization = Integer.parseInt( data );
                    } else if ( name.compareTo( "Receiver_Spacing_Type" ) == 0 ) {
                        parms.receiverSpacingType = Integer.parseInt( data );
                    } else if ( name.compareTo( "Make_CRP_Gather" ) == 0  ) {
                        parms.makeCRPGather = Integer.parseInt( data );
                    } else if ( name.compareTo( "Angle_Gather_Rate" ) == 0  ) {
                        parms.angleGatherRate = Integer.parseInt( data );
                    } else if ( name.compareTo( "DEMIG_Time_Depth" ) == 0  ) {
                        parms.demigFlag = Integer.parseInt( data );
                    } else if ( name.compareTo( "WaveEquationType" ) == 0  ) {
                        parms.waveEquationType = Integer.parseInt( data );
                    } else if ( name.compareTo( "WorkingDirectory" ) == 0  ) {
                        // The working directory is taken as written (asis true), so it is never
                        // relocated or cleared for not existing, though "null" still maps to null.
                        parms.workingDirectory = getRightFileName( data, true );
                    }
                }
            }

            // Runs after all lines so the controls follow the final velgradType wherever it
            // appeared in the file; type 2 selects the gradient button and refreshes the gradient
            // field with argument 3.
            if ( parms.velgradType == 2 && parametersPanel.gradientRBtn != null ) {
                com.torvatec.Debug.printMessage( "Update Velocity Gradient" );
                parametersPanel.gradientRBtn.setSelected(true);
                parametersPanel.updateVelocityGradientField(3);
            }
            // true means the whole file was read without an exception, not that any known key was
            // found.
            return true;
        } catch (Exception ex) {
            com.torvatec.Debug.printStackTrace(ex);
        } finally {
            // Closes the reader on success and on failure; a close error is ignored because the
            // result is already decided.
            if ( randomAccessFile != null ) {
                try { randomAccessFile.close(); } catch (Exception e) { }
            }
        }
        // Reached only after an exception has been logged.
        return false;
    }


    /*
    * saveParameters( psdmParms )
    *
    */
    public void saveParameters( psdmParms parms ) {

        // Uses the default name; if that is null, the two-argument overload returns without
        // writing.
        String fileName = getFileName();
        saveParameters(parms, fileName);
    }

    public void saveParameters( psdmParms parms, String fileName ) {

        if (fileName == null)
            return;

        try {
            // Opening the stream creates or truncates the file before the type is checked, so a
            // migration type that matches no writer leaves an empty file.
            FileOutputStream stream = new FileOutputStream( fileName );
            PrintWriter prtWriter = new PrintWriter(stream);
 
            // based on mode
            if (app.MIG_TYPE == app.PSDM)
                saveParameters_psdm(prtWriter, parms);
            else if (app.MIG_TYPE == app.PSTM)
                saveParameters_pstm(prtWriter, parms);
            else if (app.MIG_TYPE == app.VDCUBE )
                saveParameters_vdcube(prtWriter, parms);
            else if (app.MIG_TYPE == app.VTCUBE )
                saveParameters_vtcube(prtWriter, parms);
            else if (app.MIG_TYPE == app.DEMIG )
                saveParameters_demig(prtWriter, parms);
            else if (app.MIG_TYPE == app.DEPTHM )
                saveParameters_postdm(prtWriter, parms);

            // Flushing writes the buffered text, and closing the PrintWriter also closes the
            // stream beneath it, so the later stream close does nothing more.
            prtWriter.flush();
            prtWriter.close();
            stream.close();

        } catch( Exception ex ) {
            com.torvatec.Debug.printStackTrace(ex);
        }
    }

    /**
     * Each writer puts out "Key    value" lines; string concatenation writes a null file name as
     * the text "null", which getRightFileName reads back as null. Every key in this PSTM set has a
     * branch in loadParameters, including the time model, wavefield type, replacement velocity and
     * datum elevation.
     */
    public void saveParameters_pstm( PrintWriter stream, psdmParms parms ) {

        stream.println(  "Input_SEGY_Data_File    " + parms.inSegyFileName);
        stream.println(  "Input_Depth_Model_File    " + parms.inVelocityFileName);
        stream.println(  "Input_Time_Model_File    " + parms.timeModelFileName);
        // Written from parms.finalDatumFileName; on load this key fills
        // inputPanel.finalDepthFileName instead.
        stream.println(  "Floating_Datum_File    " + parms.finalDatumFileName);
        stream.println(  "Output_SEGY_File    " + parms.outImageFileName);
        stream.println(  "SEGY_Map_File    " + parms.inSegyMapName);
        stream.println(  "Model_Map_File    " + parms.inModelMapName);
        // Taken from parms.cpuCount, but loading puts it only into cpuField.
        stream.println(  "Total_Nodes    " + parms.cpuCount );
        stream.println(  "Num_Threads_Per_Node    " + parms.nParallel);

        stream.println(  "Wavefield_Type    "+ parms.waveType);
        stream.println(  "Replacement_Velocity    " + parms.repVelocity);
        stream.println(  "Datum_Elevation    " + parms.elevation);

        stream.println(  "Low_Frequency    " + parms.bpfLow);
        stream.println(  "High_Frequency    " + parms.bpfHigh);
        stream.println(  "Lowt_Taper    " + parms.tpLow);
        stream.println(  "High_Taper    " + parms.tpHigh);

        stream.println(  "Shot_Start    " + parms.startShotID );
        // A stored 0 here shows as an empty field after loading.
        stream.println(  "Shot_End    " + parms.endShotID);
        stream.println(  "Shot_Increment    " + parms.shotInterval);
        stream.println(  "Migration_Aperture    " + parms.aperture);
        stream.println(  "Num_Offset_Sections    " + parms.nOffset);

        stream.println(  "Max_Migration_Offset    " + parms.maxoffset);
        stream.println(  "Max_Input_Data_Length    " + parms.tmax);
        stream.println(  "Max_Migration_Output    " + parms.tmax2);
        stream.println(  "Migration_Step_dz/dt    " + parms.dzvel);
        stream.println(  "Mute_Angle    " + parms.muteAngle);
        stream.println(  "Trace_Spacing    " + parms.dxr);
        stream.println(  "Shot_Normalization    " + parms.shotNormalization );

        stream.println(  "Receiver_Spacing_Type    " + parms.receiverSpacingType );
        stream.println(  "Angle_Gather_Rate    " + parms.angleGatherRate );

        stream.println(  "WorkingDirectory    " + parms.workingDirectory);

    }

    /**
     * Same keys as PSTM minus the time model, wavefield type, replacement velocity and datum
     * elevation, plus WaveEquationType.
     */
    public void saveParameters_psdm( PrintWriter stream, psdmParms parms ) {

        stream.println(  "Input_SEGY_Data_File    " + parms.inSegyFileName);
        stream.println(  "Input_Depth_Model_File    " + parms.inVelocityFileName);
        stream.println(  "Floating_Datum_File    " + parms.finalDatumFileName);
        stream.println(  "Output_SEGY_File    " + parms.outImageFileName);
        stream.println(  "SEGY_Map_File    " + parms.inSegyMapName);
        stream.println(  "Model_Map_File    " + parms.inModelMapName);
        stream.println(  "Total_Nodes    " + parms.cpuCount );
        stream.println(  "Num_Threads_Per_Node    " + parms.nParallel);

        stream.println(  "Low_Frequency    " + parms.bpfLow);
        stream.println(  "High_Frequency    " + parms.bpfHigh);
        stream.println(  "Lowt_Taper    " + parms.tpLow);
        stream.println(  "High_Taper    " + parms.tpHigh);

        stream.println(  "Shot_Start    " + parms.startShotID );
        stream.println(  "Shot_End    " + parms.endShotID);
        stream.println(  "Shot_Increment    " + parms.shotInterval);
        stream.println(  "Migration_Aperture    " + parms.aperture);
        stream.println(  "Num_Offset_Sections    " + parms.nOffset);

        stream.println(  "Max_Migration_Offset    " + parms.maxoffset);
        stream.println(  "Max_Input_Data_Length    " + parms.tmax);
        stream.println(  "Max_Migration_Output    " + parms.tmax2);
        stream.println(  "Migration_Step_dz/dt    " + parms.dzvel);
        stream.println(  "Mute_Angle    " + parms.muteAngle);
        stream.println(  "Trace_Spacing    " + parms.dxr);
        stream.println(  "Shot_Normalization    " + parms.shotNormalization );

        stream.println(  "Receiver_Spacing_Type    " + parms.receiverSpacingType );
        stream.println(  "Angle_Gather_Rate    " + parms.angleGatherRate );

        stream.println(  "WaveEquationType    " + parms.waveEquationType );

        stream.println(  "WorkingDirectory    " + parms.workingDirectory);

    }

    /**
     * Adds the velocity scan range and Make_CRP_Gather; leaves out the model map, offset section
     * count, receiver spacing type and angle gather rate.
     */
    public void saveParameters_vtcube( PrintWriter stream, psdmParms parms ) {

        stream.println(  "Input_SEGY_Data_File    " + parms.inSegyFileName);
        stream.println(  "Input_Depth_Model_File    " + parms.inVelocityFileName);
        stream.println(  "Floating_Datum_File    " + parms.finalDatumFileName);
        stream.println(  "Output_SEGY_File    " + parms.outImageFileName);
        stream.println(  "SEGY_Map_File    " + parms.inSegyMapName);
        stream.println(  "Total_Nodes    " + parms.cpuCount );
        stream.println(  "Num_Threads_Per_Node    " + parms.nParallel);

        stream.println(  "Wavefield_Type    "+ parms.waveType);
        stream.println(  "Replacement_Velocity    " + parms.repVelocity);
        stream.println(  "Datum_Elevation    " + parms.elevation);

        stream.println(  "Low_Frequency    " + parms.bpfLow);
        stream.println(  "High_Frequency    " + parms.bpfHigh);
        stream.println(  "Lowt_Taper    " + parms.tpLow);
        stream.println(  "High_Taper    " + parms.tpHigh);

        stream.println(  "Velocity_Start    " + parms.startVel);
        stream.println(  "Velocity_End    " + parms.endVel);
        stream.println(  "Velocity_Increment    " + parms.velInterval );

        stream.println(  "Shot_Start    " + parms.startShotID );
        stream.println(  "Shot_End    " + parms.endShotID);
        stream.println(  "Shot_Increment    " + parms.shotInterval);
        stream.println(  "Migration_Aperture    " + parms.aperture);

        stream.println(  "Max_Migration_Offset    " + parms.maxoffset);
        stream.println(  "Max_Input_Data_Length    " + parms.tmax);
        stream.println(  "Max_Migration_Output    " + parms.tmax2);
        stream.println(  "Migration_Step_dz/dt    " + parms.dzvel);
        stream.println(  "Mute_Angle    " + parms.muteAngle);
        stream.println(  "Trace_Spacing    " + parms.dxr);
        stream.println(  "Shot_Normalization    " + parms.shotNormalization );

        stream.println(  "Make_CRP_Gather    " + parms.makeCRPGather );

        stream.println(  "WorkingDirectory    " + parms.workingDirectory);

    }

    /**
     * Writes both the velocity and gradient scan ranges and Velocity_Gradient_Type, whose value 2
     * makes loading select the gradient button.
     */
    public void saveParameters_vdcube( PrintWriter stream, psdmParms parms ) {

        stream.println(  "Input_SEGY_Data_File    " + parms.inSegyFileName);
        stream.println(  "Input_Depth_Model_File    " + parms.inVelocityFileName);
        stream.println(  "Floating_Datum_File    " + parms.finalDatumFileName);
        stream.println(  "Output_SEGY_File    " + parms.outImageFileName);
        stream.println(  "SEGY_Map_File    " + parms.inSegyMapName);
        stream.println(  "Total_Nodes    " + parms.cpuCount );
        stream.println(  "Num_Threads_Per_Node    " + parms.nParallel);

        stream.println(  "Low_Frequency    " + parms.bpfLow);
        stream.println(  "High_Frequency    " + parms.bpfHigh);
        stream.println(  "Lowt_Taper    " + parms.tpLow);
        stream.println(  "High_Taper    " + parms.tpHigh);

        stream.println(  "Velocity_Start    " + parms.startVel);
        stream.println(  "Velocity_End    " + parms.endVel);
        stream.println(  "Velocity_Increment    " + parms.velInterval );

        stream.println(  "Gradient_Start    " + parms.startGrad );
        stream.println(  "Gradient_End    " + parms.endGrad );
        stream.println(  "Gradient_Increment    " + parms.gradInterval );

        stream.println(  "Velocity_Gradient_Type    " + parms.velgradType);

        stream.println(  "Shot_Start    " + parms.startShotID );
        stream.println(  "Shot_End    " + parms.endShotID);
        stream.println(  "Shot_Increment    " + parms.shotInterval);
        stream.println(  "Migration_Aperture    " + parms.aperture);

        stream.println(  "Max_Migration_Offset    " + parms.maxoffset);
        stream.println(  "Max_Input_Data_Length    " + parms.tmax);
        stream.println(  "Max_Migration_Output    " + parms.tmax2);
        stream.println(  "Migration_Step_dz/dt    " + parms.dzvel);
        stream.println(  "Mute_Angle    " + parms.muteAngle);
        stream.println(  "Trace_Spacing    " + parms.dxr);

        // loadParameters has no branch for Layer_Index, so this value is written but not read
        // back.
        stream.println(  "Layer_Index    " + parms.iLayer );
        stream.println(  "WorkingDirectory    " + parms.workingDirectory);
    }

    /**
     * Smallest set: no node count, map files, shot range, aperture or working directory.
     */
    public void saveParameters_demig( PrintWriter stream, psdmParms parms ) {

        stream.println(  "Input_SEGY_Data_File    " + parms.inSegyFileName);
        stream.println(  "Input_Time_Model_File    " + parms.timeModelFileName);
        stream.println(  "Output_SEGY_File    " + parms.outImageFileName);

        stream.println(  "Num_Threads_Per_Node    " + parms.nParallel);

        stream.println(  "Low_Frequency    " + parms.bpfLow);
        stream.println(  "High_Frequency    " + parms.bpfHigh);
        stream.println(  "Lowt_Taper    " + parms.tpLow);
        stream.println(  "High_Taper    " + parms.tpHigh);

        stream.println(  "Max_Migration_Output    " + parms.tmax2);
        // The depth step is written only when demigFlag is 1; when it is left out, loading leaves
        // dzvelField unchanged.
        if ( parms.demigFlag == 1 ) 
            stream.println(  "Migration_Step_dz/dt    " + parms.dzvel);

        stream.println(  "Trace_Spacing    " + parms.dxr);

        // Loading reads this back into parms.demigFlag whatever its position in the file.
        stream.println(  "DEMIG_Time_Depth    " + parms.demigFlag);

    }

    /**
     * Writes only the data, depth model and output names, the thread count, the filter values,
     * both time lengths, the step and the trace spacing; no shot, node, map or working directory
     * keys.
     */
    public void saveParameters_postdm( PrintWriter stream, psdmParms parms ) {

        stream.println(  "Input_SEGY_Data_File    " + parms.inSegyFileName);
        stream.println(  "Input_Depth_Model_File    " + parms.inVelocityFileName);
        stream.println(  "Output_SEGY_File    " + parms.outImageFileName);

        stream.println(  "Num_Threads_Per_Node    " + parms.nParallel);

        stream.println(  "Low_Frequency    " + parms.bpfLow);
        stream.println(  "High_Frequency    " + parms.bpfHigh);
        stream.println(  "Lowt_Taper    " + parms.tpLow);
        stream.println(  "High_Taper    " + parms.tpHigh);

        stream.println(  "Max_Input_Data_Length    " + parms.tmax);
        stream.println(  "Max_Migration_Output    " + parms.tmax2);
        stream.println(  "Migration_Step_dz/dt    " + parms.dzvel);
        stream.println(  "Trace_Spacing    " + parms.dxr);

    }

    /**
     * Returns null for null or the text "null" (any case). With asis it returns the name
     * unchanged. Otherwise an existing path is kept, and a missing one is retried as its base name
     * in the project file's directory.
     */
    private String getRightFileName( String fileName, boolean asis ) {
        
        if ( fileName == null )
            return null;
        
        if ( fileName.compareToIgnoreCase("null") == 0 )
            return null;

        // With asis set, a path is returned even if it doesn't exist.
        if ( asis )
            return fileName;

        File file = new File( fileName );

        // look for the file next to the project file when the stored path does not exist
        if ( !file.exists() && FileNameManager.projectName != null ) {
            String projectName = FileNameManager.projectName;
            // Gives -1 when the project name has no platform separator; substring(0,0) then gives
            // an empty prefix and only the bare file name is used.
            int projectSepIndex = projectName.lastIndexOf(File.separator);
        
            // The search tries the platform separator, then backslash, then slash, so a path saved
            // on another system still splits; on Unix, project /work/p/a.prj and stored
            // C:\data\s.sgy give /work/p/s.sgy.
            int fileSepIndex = fileName.lastIndexOf(File.separator);
            if ( fileSepIndex == -1 ) {
                fileSepIndex = fileName.lastIndexOf('\\');
                if ( fileSepIndex == -1 ) {
                    fileSepIndex = fileName.lastIndexOf('/');
                }
            }
            // A missing name with no directory part can't be moved and gives null.
            if ( fileSepIndex == -1 )
                return null;
            int fileLength = fileName.length();
            fileName = projectName.substring(0,projectSepIndex+1)+ fileName.substring(fileSepIndex+1,fileLength);

            file = new File( fileName );
            // The moved path is kept only if it exists; otherwise the result is null.
            if ( !file.exists() )
                fileName = null;
        }
        // When the original path exists, or no project name is set, the name comes back unchanged,
        // even if it doesn't exist.
        return fileName;
    }

    /*
    * setParametersToPanel()
    *
    */
    public void setParametersToPanel() {
 
        // Null names are skipped so a browse panel keeps its current text, and a browse panel that
        // is null is skipped as well.
        if ( inputPanel.segyDataFileBrowsePanel != null && parms.inSegyFileName != null )
            inputPanel.segyDataFileBrowsePanel.setFileName( parms.inSegyFileName );
 
        if ( inputPanel.velocityFileBrowsePanel != null && parms.inVelocityFileName != null )
            inputPanel.velocityFileBrowsePanel.setFileName( parms.inVelocityFileName );
 
        if ( inputPanel.timeModelFileBrowsePanel != null && parms.timeModelFileName != null )
            inputPanel.timeModelFileBrowsePanel.setFileName( parms.timeModelFileName );
 
        // The layer panel is filled from parms.finalDatumFileName, not from the
        // inputPanel.finalDepthFileName that loading sets.
        if ( inputPanel.layerFileBrowsePanel != null && parms.finalDatumFileName != null )
            inputPanel.layerFileBrowsePanel.setFileName( parms.finalDatumFileName );
 
        if ( outputPanel.outFileBrowsePanel != null && parms.outImageFileName != null )
            outputPanel.outFileBrowsePanel.setFileName( parms.outImageFileName );
    }

    /*
    * copyTempModelFile(String inName, String OutName)
    *
    */
    public void copyTempModelFile( String inName, String OutName ) {

        // A null or unreadable input, or a directory, returns at once and no output file is
        // created.
        if ( inName == null ) 
            return;

        File file = new File ( inName );
        if ( !file.exists() || !file.canRead() || file.isDirectory() ) {
            return;
        }

        try {
            // Only the first line is read, and the reader is closed right away, before tokenizing.
            BufferedReader randomAccessFile = new BufferedReader(new FileReader( inName ));
            String line = randomAccessFile.readLine();
            randomAccessFile.close();

            // Needs at least seven whitespace-separated tokens in the order nx nz dx dz x0 z0
            // iunit; an empty file (null line) or fewer tokens throws and is logged, and no output
            // is created because the output opens later.
            StringTokenizer tokenizer = new StringTokenizer( line );
            String nx = tokenizer.nextToken();
            String nz = tokenizer.nextToken();
            String dx = tokenizer.nextToken();
            tokenizer.nextToken(); // dz is not written
            String x0 = tokenizer.nextToken();
            String z0 = tokenizer.nextToken();
            String iunit = tokenizer.nextToken();

            // Creates OutName, or overwrites it if it exists.
            FileOutputStream stream = new FileOutputStream ( OutName );
            PrintWriter prtWriter = new PrintWriter(stream);
 
            // For example, a header "201 101 25 25 0 0 1" becomes "201  101  25  0  0  1": six
            // values joined by two spaces.
            prtWriter.println( nx + "  " + nz + "  " + dx + "  " + x0 + "  " + z0 + "  " + iunit );
            // A fixed line of six zeros follows; nothing after the first input line is copied.
            prtWriter.println( "0 0 0 0 0 0" );

            prtWriter.flush();
            prtWriter.close();
            stream.close();
        } catch (Exception ex) {
            com.torvatec.Debug.printStackTrace( ex );
        }
    }
}
