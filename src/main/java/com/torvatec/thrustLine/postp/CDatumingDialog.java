/*
 * Builds a dialog that shifts every trace of a stack SEG-Y file from an input datum to a client
 * datum, then writes a new SEG-Y file and an XML history file. The constructor lays out the form
 * and fills in file names taken from the project's naming scheme and processing logs. Apply checks
 * the form and starts a worker thread. That thread reads the binary header, works out one
 * fractional sample shift, runs each trace through FFTShift and writes it after its unchanged
 * header. The datumType given at construction (1 to 4) picks the file patterns, whether a
 * replacement velocity is needed, how the sample interval is scaled and the module name saved in
 * the history.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.prep.FFTShift;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.LicenseMgr;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Modal state lives in fields: the form widgets, plus the file names and datum values last read
 * from them. The worker thread and the history writer both read these fields.
 */
class CDatumingDialog extends JDialog {

    private Frame frame;
    private FilePanel inputStackSEGYPanel;
    private FilePanel outputSEGYPanel;
    private Field clientDatumField, inputDatumField, replacementVelocityField;
    private JButton runButton;
    private StatusBar statusBar;
    /**
     * Message for the last check isComplete failed; it is shown to the user when Apply is refused.
     */
    private String incompleteReason;
    /**
     * 1 and 2 are handled as time data that need a replacement velocity; 3 and 4 use the datum
     * difference directly as the shift.
     */
    private int datumType = 0;
    private String inputStackSEGYFile = null;
    private String outputSEGYFile = null;
    private float clientDatum = 0;
    private float inputDatum = 0;
    private float replacementVelocity = 0;
    
    /**
     * datumType must be set before init, because init uses it to pick the input panel. init must
     * run before setFileName, because setFileName writes into the panels and fields that init
     * creates.
     */
    public CDatumingDialog(Frame frame, int datumID) {
        super(frame);
        setTitle("Datuming");
        this.frame = frame;
        this.datumType = datumID;
        
        init();
        
        setFileName();
        setParameters();
    }
    
    private void setParameters() {
        
    }

    /**
     * Picks the latest input stack and a fresh output name for the datum type. It then follows a
     * chain of logs back toward the earliest input. For type 3 the chain is the postdm log, that
     * log's input, the input's demig log, its input, and then the pstm log. Each
     * getPrepFileNameFromLog step returns null if a log is missing, and a null stays null down the
     * chain.
     */
    private void getFileName() {
        String fileName = null;
        if (datumType == 1) {           	
            inputStackSEGYFile = FileNameManager.getLastProcessBaseFileName("_pstm", ".sgy");
            outputSEGYFile =  FileNameManager.getNewProcessBaseFileName("_postp_cdatum_pstm", ".sgy");
            fileName = FileNameManager.getFileName(inputStackSEGYFile, "_pstm.log");
        } else if (datumType == 2) {
        	inputStackSEGYFile = FileNameManager.getLastProcessBaseFileName("_demig", ".sgy");
            outputSEGYFile =  FileNameManager.getNewProcessBaseFileName("_postp_cdatum_demig", ".sgy");
            fileName = FileNameManager.getFileName(inputStackSEGYFile, "_demig.log");
            fileName = getPrepFileNameFromLog(fileName);
            fileName = FileNameManager.getFileName(fileName, "_pstm.log");  
        } else if (datumType == 3) {
            inputStackSEGYFile = FileNameManager.getLastProcessBaseFileName("_velmod_postdm", ".sgy");
            outputSEGYFile =  FileNameManager.getNewProcessBaseFileName("_postp_cdatum_postdm", ".sgy");
            fileName = FileNameManager.getFileName(inputStackSEGYFile, "_postdm.log");           
            fileName = getPrepFileNameFromLog(fileName);
            fileName = FileNameManager.getFileName(fileName, "_demig.log");            
            fileName = getPrepFileNameFromLog(fileName);
            fileName = FileNameManager.getFileName(fileName, "_pstm.log");             
        } else if (datumType == 4) {
        	inputStackSEGYFile = FileNameManager.getLastProcessBaseFileName("_psdm", ".sgy");           
            outputSEGYFile =  FileNameManager.getNewProcessBaseFileName("_postp_cdatum_psdm", ".sgy");
            fileName = FileNameManager.getFileName(inputStackSEGYFile, "_psdm.log");            
        }
               
        fileName = getPrepFileNameFromLog(fileName);       
    }

    /**
     * Runs after init, so both file panels already exist here. clientDatumField shows the current
     * clientDatum, which is 0.0 unless something changed it. The velocity field stays blank unless
     * a positive value is known, so the user must type one.
     */
    private void setFileName() {

        getFileName();

        inputStackSEGYPanel.setFileName(inputStackSEGYFile);
        outputSEGYPanel.setFileName(outputSEGYFile);

        clientDatumField.setText("" + clientDatum);
        if (replacementVelocity > 0) {
            replacementVelocityField.setText("" + replacementVelocity);
        }
    }

    /**
     * datumType must be 1 to 4. Any other value leaves inputStackSEGYPanel null, and the
     * setColumns call below then throws.
     */
    private void init() {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        getContentPane().setLayout(gbl);

        int row = 0;

        if (datumType == 1) {
            inputStackSEGYPanel = new FilePanel("Input PSTM Stack SEGY File",
                                                "Input PSTM Stack SEGY File",
                                                0, true,
                                                "*_pstm*.sgy");
        }
        if (datumType == 2) {
            inputStackSEGYPanel = new FilePanel("Input DEMIG Stack SEGY File",
                                                "Input DEMIG Stack SEGY File",
                                                0, true,
                                                "*_demig*.sgy");
        }
        if (datumType == 3) {
            inputStackSEGYPanel = new FilePanel("Input POSTDM Stack SEGY File",
                                                "Input POSTDM Stack SEGY File",
                                                0, true,
                                                "*_postdm*.sgy");
        }else if (datumType == 4) {
            inputStackSEGYPanel = new FilePanel("Input PSDM Stack SEGY File",
                                                "Input PSDM Stack SEGY File",
                                                0, true,
                                                "*_psdm*.sgy");
        }
        inputStackSEGYPanel.setColumns(28);
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.fill = gbc.HORIZONTAL;
        gbc.insets = new Insets(10, 10, 0, 10);
        gbl.setConstraints(inputStackSEGYPanel, gbc);
        getContentPane().add(inputStackSEGYPanel);
        
        // Input and client datum share one grid row: row is not advanced here, and the client
        // field's 180-pixel left inset places it beside this one.
        inputDatumField = new Field("Input Datum:", null, 0, 0, 80);
        inputDatumField.setColumns(5);
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.fill = gbc.NONE;
        gbc.anchor = gbc.WEST;
        gbc.insets = new Insets(10, 10, 0, 10);
        gbl.setConstraints(inputDatumField, gbc);
        getContentPane().add(inputDatumField);
        inputDatumField.setText("0.0");
        
        clientDatumField = new Field("Client Datum:", null, 0, 0, 80);
        clientDatumField.setColumns(5);
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.fill = gbc.NONE;
        gbc.anchor = gbc.WEST;
        gbc.insets = new Insets(10, 180, 0, 10);
        gbl.setConstraints(clientDatumField, gbc);
        getContentPane().add(clientDatumField);
        
        replacementVelocityField = new Field("Replacement Velocity:", null, 0, 0, 250);
        replacementVelocityField.setColumns(5);
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.fill = gbc.NONE;
        gbc.anchor = gbc.WEST;
        gbc.insets = new Insets(10, 10, 0, 10);
        gbl.setConstraints(replacementVelocityField, gbc);
        // The velocity row is always reserved, but the field is added only for types 1 and 2. For
        // types 3 and 4 the row stays empty, and isComplete never reads the field.
        if (datumType == 1 || datumType == 2) {
            getContentPane().add(replacementVelocityField);
        }
        
        outputSEGYPanel = new FilePanel("Output SEGY File", "Output SEGY File",
                                          0, true,
                                          "*.sgy");
        outputSEGYPanel.setColumns(28);
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.fill = gbc.HORIZONTAL;
        gbc.insets = new Insets(10, 10, 0, 10);
        gbl.setConstraints(outputSEGYPanel, gbc);
        getContentPane().add(outputSEGYPanel);
        
        //apply button
        runButton = new JButton("Apply");
        runButton.setMnemonic('C');
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = gbc.NONE;
        gbc.anchor = gbc.CENTER;
        gbc.insets = new Insets(20, -50, 10, 10);
        gbl.setConstraints(runButton, gbc);
        getContentPane().add(runButton);
        
        ActionListener listener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                runCDatuming();
            }
        };
        runButton.addActionListener(listener);
        
        //close button
        JButton closeButton = new JButton("Close");
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = gbc.NONE;
        gbc.anchor = gbc.CENTER;
        gbc.insets = new Insets(20, 100, 10, 10);
        gbl.setConstraints(closeButton, gbc);
        getContentPane().add(closeButton);
        listener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        };
        closeButton.addActionListener(listener);

        statusBar = new StatusBar();
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = gbc.NONE;
        gbc.anchor = gbc.EAST;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbl.setConstraints(statusBar, gbc);
        getContentPane().add(statusBar);
    }

    /**
     * incompleteReason is set before each check, so when the method returns false it names the
     * first check that failed. Datum values may be any float, even negative.
     */
    private boolean isComplete() {

        incompleteReason = "Input Stack SEGY File is not complete.";
        String checkFile = inputStackSEGYPanel.getFileName();
        if (checkFile == null || checkFile.length() == 0) {
            return false;
        }

        incompleteReason = "Output SEGY File is not complete.";
        checkFile = outputSEGYPanel.getFileName();
        if (checkFile == null || checkFile.length() == 0) {
            return false;
        }

        // The parsed values are thrown away. Parsing only proves the text is numeric, and the
        // worker thread parses the text again.
        try {
            incompleteReason = "Client Datum Field is invalid.";
            float fvalue = Float.parseFloat(clientDatumField.
                                            getText());
            
            incompleteReason = "Input Datum Field is invalid.";
            fvalue = Float.parseFloat(inputDatumField.
                                            getText());
            
            if (datumType == 1 || datumType == 2) {
                incompleteReason = "Replacement Velocity Field is invalid.";
                fvalue = Float.parseFloat(replacementVelocityField.
                                                getText());
                // The velocity is later a divisor of the shift, so zero or negative values are
                // rejected.
                if (fvalue <= 0) {
                    return false;
                }
            }

        } catch (Exception exp) {
            return false;
        }

        return true;
    }


    private void runCDatuming() {

        //validate the license file.
        if (LicenseMgr.getKey() == 1) {
            LicenseMgr.validateLicense();
        }

        //check form for completeness
        if (!isComplete()) {
            String msg = "Unable to run, form is incomplete.\n" +
                         incompleteReason;
            JOptionPane.showMessageDialog(frame, msg, "Error",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The trace loop runs off the event thread so the dialog and status bar stay responsive
        // during processing. Apply stays off until it ends, so two runs never write one output.
        runButton.setEnabled(false);
        CDatumAppTask task = new CDatumAppTask();
        task.start();

    }

    /**
     * Reads the form, runs the datum shift and reports the outcome. The fields it assigns are
     * later read by saveHisFile.
     */
    class CDatumAppTask extends Thread {

        public void run() {
            // The finally block re-enables Apply on the event thread even if parsing or processing
            // throws.
            try {
                inputStackSEGYFile = inputStackSEGYPanel.getFileName();
                outputSEGYFile =  outputSEGYPanel.getFileName();
                clientDatum = Float.parseFloat(clientDatumField.
                                                    getText());
            
                inputDatum = Float.parseFloat(inputDatumField.
                                                    getText());
            
                // Reset to 0 so types 3 and 4 record a zero velocity in the history, not a value
                // left from an earlier run.
                replacementVelocity = 0;
                if (datumType == 1 || datumType == 2) {
                    replacementVelocity = Float.parseFloat(replacementVelocityField.
                                                                 getText());
                }            
           
                int ierr = clientDatumingProcess(inputStackSEGYFile, outputSEGYFile, inputDatum,clientDatum, replacementVelocity,datumType);

                // The history file is written only after a successful run, and its type name
                // follows the same numbering as datumType.
                if (ierr == 0) {
                    String msg = "Datuming has been finished.";
                    JOptionPane.showMessageDialog(frame, msg, "Info",
                                                  JOptionPane.INFORMATION_MESSAGE);
                    String type = "";
                    if (datumType == 1) type = "POSTP_PSTM";
                    else if (datumType == 2) type = "POSTP_DEMIG";
                    else if (datumType == 3) type = "POSTP_POSTDM";
                    else if (datumType == 4) type = "POSTP_PSDM";
                    saveHisFile(outputSEGYFile, type);
                } else {
                    String msg = "Error running client datuming.";
                    JOptionPane.showMessageDialog(frame, msg, "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
                statusBar.setProgressValue(0);
            } finally {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        runButton.setEnabled(true);
                    }
                });
            }
        }
    }

    /**
     * Derives the history name by swapping the output's last extension for .hst. For example,
     * "line7_postp.sgy" becomes "line7_postp.hst"; a name with no dot, or with a dot only at index
     * 0, gets ".hst" appended. Any exception is only logged, so a history failure does not change
     * the success message already shown.
     */
    private void saveHisFile(String output, String type) {
        try {
            int dotIndex = output.lastIndexOf('.');
            String xmlFile = null;
            if (dotIndex > 0) {
                xmlFile = output.substring(0, dotIndex) + ".hst";
            } else {
                xmlFile = output + ".hst";
            }
            File f = new File(xmlFile);
            // An existing history file is removed first so the saved document fully replaces it.
            if (f.exists()) {
                f.delete();
            }
            Document xdoc = XmlUtility.createXMLDocument();
            Element rootEle = xdoc.createElement("ThrustLineHistory");
            xdoc.appendChild(rootEle);

            String value = FileNameManager.projectName;
            if (value == null) {
                value = "null";
            }
            Element fieldEle = xdoc.createElement("project");
            XmlUtility.appendTextNode(fieldEle, "Name", value, xdoc);
            rootEle.appendChild(fieldEle);

            fieldEle = xdoc.createElement("module");
            XmlUtility.appendTextNode(fieldEle, "Name", type, xdoc);
            rootEle.appendChild(fieldEle);
            
            fieldEle = xdoc.createElement("parent");
            XmlUtility.appendTextNode(fieldEle, "Name", FileNameManager.getFileName(inputStackSEGYFile, ".hst"), xdoc);
            rootEle.appendChild(fieldEle);

            fieldEle = xdoc.createElement("input");
            XmlUtility.appendTextNode(fieldEle, "Name", inputStackSEGYFile,
                                      xdoc);
            rootEle.appendChild(fieldEle);
            
            // Parameters is attached under the input element, because fieldEle still points at
            // input here, not at the root.
            Element subfieldEle = xdoc.createElement("Parameters");
            XmlUtility.appendTextNode(subfieldEle, "Input_Datum", Float.toString(inputDatum), xdoc);
            XmlUtility.appendTextNode(subfieldEle, "Client_Datum", Float.toString(clientDatum), xdoc);
            XmlUtility.appendTextNode(subfieldEle, "Replacement_Velocity", Float.toString(replacementVelocity), xdoc);
            fieldEle.appendChild(subfieldEle);

            fieldEle = xdoc.createElement("output");
            XmlUtility.appendTextNode(fieldEle, "Name", output, xdoc);
            rootEle.appendChild(fieldEle);

            XmlUtility.saveXMLDocument(xdoc, xmlFile);
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
    }

    
    
    /**
     * Returns 0 on success and 1 on any exception, which is logged. The file layout is assumed to
     * be a 3600-byte file header followed by traces of a 240-byte header plus sampleNum 4-byte
     * samples.
     */
    private int clientDatumingProcess(String inputStackSEGYFile, String outputSEGYFile, float inputDatum, float clientDatum, float replacementVelocity,int datumType){
    	try{
    		RandomAccessFile inFile = new RandomAccessFile(inputStackSEGYFile, "r");
        	// The sample interval is read from the binary header. Types 1 and 2 divide the raw
        	// value by 1e6 and types 3 and 4 divide it by 1e3, so the shift and dt below are in
        	// the same unit.
        	inFile.seek(3216);
        	float dt=0;
        	if (datumType == 1 || datumType == 2) dt = inFile.readShort()/1e6f;
        	else dt = inFile.readShort()/1e3f;
        	inFile.seek(3220);
        	int sampleNum= inFile.readUnsignedShort();
        	int sampleNumByte = sampleNum*4;
        	// Example: 1000 samples give 4240 bytes per trace, so a file of 3600 + 424000 bytes
        	// holds 100 traces. Trailing bytes that do not fill a whole trace are ignored by the
        	// integer division.
        	int ntrace = (int)((inFile.length()-3600)/(240+sampleNumByte));
        	
        	//calculate shift value
        	float shift=0;
        	// The shift is measured in samples and may be fractional. Time example: client 100,
        	// input 0, velocity 2000 gives 2*100/2000 = 0.1 s; with a raw interval of 2000, dt is
        	// 0.002 s, so the shift is 50 samples. Depth example: a difference of 100 with a raw
        	// interval of 4000 gives dt 4, so the shift is 25 samples.
        	if (datumType == 1 || datumType == 2) {
        		shift = 2* (clientDatum-inputDatum);
            	shift = shift/replacementVelocity;
        	}
        	else shift = clientDatum-inputDatum;
        	shift = shift/dt;
        	Debug.printMessage("CDatuming Shift :" + shift + " with dt "+ dt);
        	byte[] buf = new byte[3600];
    		byte[] trace_byte = new byte[sampleNumByte];
    		//write new file
    		File file = new File(outputSEGYFile);
            // The old output is deleted because "rw" mode does not shorten an existing file.
            // Without this, a longer earlier file would keep its trailing bytes.
            if (file.exists()) {
                file.delete();
            }

            RandomAccessFile segyFile = new RandomAccessFile(outputSEGYFile, "rw");
            // Both file headers are copied unchanged, which leaves the input positioned at the
            // first trace for the loop.
            inFile.seek(0);
            inFile.read(buf, 0, 3600);
            segyFile.seek(0);
            segyFile.write(buf, 0, 3600);
            int nstep=0;
            
            // Progress is reported about every 1% of traces. With 1000 traces nstep is 11, so
            // reports come at i = 11, 22, ... and show i+1 of 1000. The +1 keeps nstep from being
            // 0 when there are fewer than 100 traces.
            nstep= ntrace/100+1;
       		int istep =0;
        	for (int i=0; i< ntrace; i++){
        		int itemp=0;   		
        		if (istep==nstep){
        			itemp = i+1;
        			iterationComplete(itemp, ntrace);
        			istep = 0;
        		}
        		istep = istep +1;
        		
        		inFile.read(buf, 0, 240);
        		inFile.read(trace_byte, 0, sampleNumByte);
        		// The trace header is written before its samples, so the output keeps the input's
        		// trace order and byte layout.
        		segyFile.write(buf, 0, 240);
        		
        		// if there is a factor on byte 70, scale the x values.
        		float xpos = ByteUtil.getInt(buf, 72);
        		
        		// A negative scalar divides by its magnitude. For example, scale -100 with x
        		// 123456 gives 1234.56, and scale 10 gives 1234560. A scalar of 0 leaves x as
        		// read.
        		float scale = ByteUtil.getShort(buf, 70);
        		if (scale == 0.0) {
        			scale = 1.0f;
        		} else if (scale > 0) {
        			xpos = xpos * scale;
        		} else if (scale < 0) {
        			xpos = -xpos / scale;
        		}
        		
        		// ByteBuffer.wrap is big-endian by default, so the samples are read as big-endian
        		// IEEE floats.
        		FloatBuffer floatBuffer = ByteBuffer.wrap(trace_byte).asFloatBuffer();
        		float[] input = new float[sampleNum];
        		floatBuffer.get(input);
        		float[] output = new float[sampleNum];
        		// Every trace is shifted by the same amount, computed once before the loop. The
        		// result overwrites trace_byte, which is reused as the output buffer.
        		FFTShift.shift(sampleNum, shift, input, output);
        		for (int j = 0; j < sampleNum; j++) {
                    ByteUtil.putFloat(output[j], trace_byte, j * 4);
                } 
        		segyFile.write(trace_byte, 0, sampleNumByte);
        	}
        	segyFile.close();
        	inFile.close();
        	return 0;
    	} catch (Exception exp){
    		Debug.printStackTrace(exp);
    		return 1;
    	}
    }

    /**
     * Reports a 0-to-1 fraction to the status bar, for example 12 of 1000 traces gives 0.012.
     */
    public void iterationComplete(int iteration, int sum) {
        float progress = (float) iteration / sum;
        statusBar.setProgressValue(progress);
    }

    /**
     * Returns the value of the first line whose tag, before the first colon, is "Input SEGY Data
     * File", ignoring case. The search stops at that line even if its value cannot be resolved. It
     * returns null when the log is missing, when no such line exists, when the value is "null", or
     * when an error occurs.
     */
    private String getPrepFileNameFromLog(String fileName) {
        if (fileName == null) {
            return null;
        }

        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }

        String prepName = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(fileName));
            String line = null;
            String tag = null;
            String data = null;
            while ((line = reader.readLine()) != null) {

                int lineLength = line.length();
                int colonIndex = line.indexOf(':');
                // colonIndex <= 0 skips lines with no colon and lines that start with one, since
                // they have no tag.
                if (lineLength == 0 || colonIndex <= 0) {
                    continue;
                }

                tag = line.substring(0, colonIndex).trim();
                data = line.substring(colonIndex + 1, lineLength).trim();

                if (tag.compareToIgnoreCase("Input SEGY Data File") != 0) {
                    continue;
                }

                if (data.compareToIgnoreCase("null") != 0) {
                    file = new File(data);
                    if (file.exists()) {
                        prepName = data;
                    } else {
                        //we couldn't find the file listed in the log file
                        //lets check the project directory and if the file is there
                        // then use that.
                        File pathFile = new File(FileNameManager.projectName);
                        // Example: a missing "D:\old\run_pstm.sgy" becomes the project file's
                        // parent directory plus "run_pstm.sgy". That built path is not checked for
                        // existence, and a value with no separator leaves the result null.
                        String path = pathFile.getParent();
                        int separatorIndex = data.lastIndexOf('\\');
                        if (separatorIndex == -1) {
                            separatorIndex = data.lastIndexOf('/');
                        }
                        if (separatorIndex > 0) {
                            int end = data.length();
                            prepName = path + File.separator +
                                       data.substring(separatorIndex + 1, end);
                        }
                    }
                }

                break;
            }

            reader.close();

        } catch (Exception e) {
            Debug.printStackTrace(e);
            prepName = null;
        }

        return prepName;

    }
    
    /**
     * Reads the whitespace-separated log that sits beside the given SEG-Y file.
     * ReplacementVelocity and FinalVariableFileName lines set the velocity field and the result.
     * Every sz0 or rz0 line lowers clientDatum to the smaller value. Any parse or read error
     * returns null.
     */
    private String getFinalDepthFileName(String prepSegyFileName) {

        String name = FileNameManager.getFileName(prepSegyFileName, ".log");
        if (name == null) {
            return null;
        }

        File file = new File(name);
        if (!file.exists()) {
            return null;
        }

        String finalDepthFileName = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(name));
            String line = null;
            String fileValue = null;
            StringTokenizer tokenizer = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }

                tokenizer = new StringTokenizer(line);
                String tag = tokenizer.nextToken();
                // Lines that are neither sz0 nor rz0 are handled here and then skipped, so only
                // sz0 and rz0 lines reach the depth comparison below.
                if (tag.compareToIgnoreCase("sz0") != 0 && tag.compareToIgnoreCase("rz0") != 0) {
                    if (tag.compareToIgnoreCase("ReplacementVelocity") == 0) {
                        replacementVelocity = Float.parseFloat(tokenizer.nextToken());
                        continue;
                    }
                    if (tag.compareToIgnoreCase("FinalVariableFileName") == 0) {
                        fileValue = tokenizer.nextToken();
                        if (fileValue.compareToIgnoreCase("null") != 0) {
                            file = new File(fileValue);
                            if (file.exists()) {
                                finalDepthFileName = fileValue;
                            } else {
                                //look for the file in the project directory.
                                name = file.getName();
                                file = new File(FileNameManager.projectName);
                                String path = file.getParent();
                                finalDepthFileName = path + File.separator + name;
                                file = new File(finalDepthFileName);
                                // If the file still is not found, everything up to the last
                                // backslash or slash is also stripped. This catches Windows-style
                                // names that File.getName leaves whole on a system that uses '/'.
                                // For example, "C:\d\v.bin" becomes "v.bin".
                                if (!file.exists()) {
                                    int separatorIndex = name.lastIndexOf('\\');
                                    if (separatorIndex == -1) {
                                        separatorIndex = name.lastIndexOf('/');
                                    }
                                    int end = name.length();
                                    finalDepthFileName  = path + File.separator +
                                              name.substring(separatorIndex + 1, end);
                                }
                            }
                        }
                    }
                    continue;
                }

                //keep the minimum sz0/rz0 as the client datum
                float depth = Float.parseFloat(tokenizer.nextToken());
                // Since clientDatum starts at 0, only a negative sz0 or rz0 value changes it,
                // unless it was set to something else earlier.
                if (clientDatum > depth) {
                    clientDatum = depth;
                }
            }
            reader.close();

        } catch (Exception e) {
            Debug.printStackTrace(e);
            return null;
        }

        return finalDepthFileName;

    }
}
