/*
 * Provides a non-modal Swing dialog that builds a list of trace-header operations and applies them
 * to every trace of a SEGY file. Each operation combines two operands, each a header field or a
 * typed number, with +, -, * or /, and stores the result in an output header field. The form shows
 * one operation at a time: operationList and operationPointer record which stored operation it
 * edits, and the < and > buttons move between them through navagateOperAction, getOperation and
 * setOperation. Lists can be saved to and loaded from template files of twelve lines per
 * operation. Apply starts a thread that runs run, which first stores the form, then copies the
 * 3600-byte file header and rewrites each trace's 240-byte header through headOperation, either
 * into a new file or in place.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Convertor;
import com.torvatec.util.MsgLog;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * Implements Runnable so that ok can hand the dialog itself to a new Thread, with run doing the
 * file processing.
 */
public class HeaderMathDialog extends JDialog implements Runnable {
   
    /**
     * Mode values for the constructor; HEADER_MATH shows both operands and the operator row, while
     * any other value lays the form out with only the constant and output fields.
     */
    public static final int HEADER_MATH = 1;
    public static final int HEADER_CONST = 2;
   
    private FilePanel inSegyFile;
    /**
     * When selected, run writes to outSegyFile; otherwise the output file is the input file
     * itself.
     */
    private JRadioButton outputNewBtn;
    private FilePanel outSegyFile;

    /**
     * oper1Btn selects a header field as operand 1, read from oper1OffsetField and oper1ByteField,
     * and oper1Btn2 selects the number typed in oper1InputField; the oper2 controls follow the
     * same pattern.
     */
    private JRadioButton  oper1Btn;
    private JRadioButton oper1Btn2;
    /**
     * When checked, operand 1 is read from the trace header as it was on disk; when cleared, it is
     * read from the working copy that earlier operations in the list have already changed for the
     * same trace.
     */
    private JCheckBox oper1UseOriginal;
    private Field oper1OffsetField;
    private Field oper1ByteField;
    private Field oper1InputField;
   
    /**
     * Grouped in one ButtonGroup; getOperation maps the selected button to operator codes 1 to 4
     * for +, -, * and /.
     */
    private JRadioButton operator1Btn;
    private JRadioButton operator2Btn;
    private JRadioButton operator3Btn;
    private JRadioButton operator4Btn;
   
    private JRadioButton oper2Btn;
    private JRadioButton oper2Btn2;
    private JCheckBox oper2UseOriginal;
    private Field oper2OffsetField;
    private Field oper2ByteField;
    private Field oper2InputField;
   
    /**
     * The output field that the operation writes, always into the working header copy.
     */
    private Field newOffsetField;
    private Field newByteField;
   
    private JButton leftBtn;
    private JButton rightBtn;
    /**
     * Reads "k of n" while the form shows stored operation k, or just n while the form holds a new
     * operation not yet stored.
     */
    private JLabel numOperLabel;
   
    private int mode = HEADER_MATH;
    StatusBar statusBar;
    /**
     * One stored header operation. oper1, oper2 and newOper are zero-based header byte offsets,
     * and -1 in an operand means that operand is the number in its inputText. bytes codes are 2
     * and 4 for integers of that width, 5 for "4f" and 6 for "4F" (see getBytes), and operator is
     * 1 to 4 for +, -, *, /.
     */
    class Operation{
        int oper1;
        int bytes1;
        String inputText1;
        /**
         * Stays true for a typed operand, because getOperation sets it only for header operands.
         */
        boolean useOriginal1 = true;
       
        int operator;
       
        int oper2;
        int bytes2;
        String inputText2;
        boolean useOriginal2 = true;
       
        int newOper;
        int newBytes;
    }
    private Frame frame;
    /**
     * Operations in the order they are applied to each trace.
     */
    private java.util.ArrayList<Operation> operationList = new java.util.ArrayList<Operation>();
    /**
     * Index of the operation shown in the form; it may equal operationList.size(), which means the
     * form holds a new operation that is not stored yet.
     */
    private int operationPointer = 0;
   
    /**
     * Passes false to JDialog so the dialog is non-modal and the owner frame stays usable; the
     * title depends on mode, and init builds the form for that mode.
     */
    public HeaderMathDialog(Frame frame, int mode) {
        super(frame, false);
        this.mode = mode;
        this.frame = frame;
        if (mode == HEADER_MATH) {
            this.setTitle("SEGY Header Math");
        } else if (mode == HEADER_CONST) {
            this.setTitle("Set Constant to SEGY Header");
        }
        init();
    }
   
    /**
     * Holds the Apply and Close buttons; run disables Apply while it processes a file and
     * re-enables it in its finally block.
     */
    private com.torvatec.util.ActionPanel actionPane;
    /**
     * Builds every control in both modes, but adds the operand and operator rows to the content
     * pane only in HEADER_MATH mode; the hidden controls still exist and getOperation reads them.
     * Every control uses gridx 0 with a west anchor, so controls sharing a gridy sit side by side
     * purely through their left insets. initInterface runs only after all fields exist, because
     * its doClick calls fire listeners that use them.
     */
    private void init() {
       
        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);
       
        int row = 0;
       
        //////////////////////////////////////////////
        inSegyFile = new FilePanel("Input SEGY File", "Input SEGY File", FileDialog.LOAD, true, "*.sgy");
        inSegyFile.setColumns(38);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(inSegyFile, c);
        contentPane.add(inSegyFile);
       
        //////////////////////////////////////////////
        JButton viewButton = new JButton("View SEGY Trace Header...");
        c.gridx = 0;
        c.gridy = row++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(viewButton, c);
        contentPane.add(viewButton);
        ActionListener al = new ActionListener(){
            public void actionPerformed(ActionEvent ex) {
                // Checks the input panel before opening; any failure building SEGYData or the
                // header frame is logged and shown, not thrown to the event thread.
                Frame f = JOptionPane.getFrameForComponent(inSegyFile);
                String msg = null;
                if (!inSegyFile.isComplete()) {
                    msg = inSegyFile.getIncompleteReason();
                    JOptionPane.showMessageDialog(f, msg, "Error",
                        JOptionPane.ERROR_MESSAGE);
                } else {
                    String inputFileName = null;
                    try{
                        inputFileName = HeaderMathDialog.this.getInputFileName();
                        SEGYData segyData = new SEGYData(inputFileName, SEGYData.UNIFORM_TRACE_HEADER_READER);
                        TraceHeaderFrame.createApp(f, inputFileName, segyData, 2);

                    }catch(Exception e){
                        msg = "Error opening trace header frame: " + inputFileName + "\n" + e;
                        MsgLog.appWrite(msg, e);
                        JOptionPane.showMessageDialog(f, msg, "Error",
                            JOptionPane.ERROR_MESSAGE);
                    }

                }
            }
        };
        viewButton.addActionListener(al);
       
        //////////////////////////////////////////////
       
        outputNewBtn = new JRadioButton ("Output New SEGY");
        outputNewBtn.setSelected(true);
       
        c.gridy = row++;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(outputNewBtn, c);
        contentPane.add(outputNewBtn);
       
        JRadioButton overWriteBtn = new JRadioButton ("Overwrite Input SEGY");
        c.insets = new Insets(10, 150, 0, 10);
        layout.setConstraints(overWriteBtn, c);
        contentPane.add(overWriteBtn);

        ButtonGroup bg = new ButtonGroup();
        bg.add(outputNewBtn);
        bg.add(overWriteBtn);

        // Lets the output file panel be used only while Output New SEGY is selected; outSegyFile
        // is created further down, and this listener runs only on a later click.
        al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean outputNew = outputNewBtn.isSelected();
                outSegyFile.setEnabled(outputNew);
            }
        };
       
        outputNewBtn.addActionListener(al);
        overWriteBtn.addActionListener(al);
        //////////////////////////////////////////////
       
        outSegyFile = new FilePanel(null, "Output SEGY File", FileDialog.SAVE, true, "*.sgy");
        outSegyFile.setColumns(38);
        c.gridy = row++;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(outSegyFile, c);
        contentPane.add(outSegyFile);
       
        //////////////////////////////////////////////
        /////////////////////////////////////////////
       
        JLabel label = new JLabel("Operand 1 :");
        c.gridy = row++;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(label, c);
        if (mode == HEADER_MATH) {
            contentPane.add(label);
        }
       
        oper1Btn = new JRadioButton("");
        oper1Btn.setSelected(true);
        c.insets = new Insets(10, 100, 0, 10);
        layout.setConstraints(oper1Btn, c);
        if (mode == HEADER_MATH) {
            contentPane.add(oper1Btn);
        }
       
       
        oper1OffsetField = new Field("Header Offset", null, 0, 0, 90);
        oper1OffsetField.setColumns(4);
        c.insets = new Insets(10, 130, 0, 10);
        layout.setConstraints(oper1OffsetField, c);
        if (mode == HEADER_MATH) {
            contentPane.add(oper1OffsetField);
        }
       
        oper1ByteField = new Field("Byte", null, 0, 0, 25);
        oper1ByteField.setColumns(2);
        c.insets = new Insets(10, 278, 0, 10);
        layout.setConstraints(oper1ByteField, c);
        if (mode == HEADER_MATH) {
            contentPane.add(oper1ByteField);
        }
       
        oper1UseOriginal = new JCheckBox("Original Value", true);
        c.insets = new Insets(10, 338, 0, 10);
        layout.setConstraints(oper1UseOriginal, c);
        if (mode == HEADER_MATH) {
            contentPane.add(oper1UseOriginal);
        }
       
        oper1Btn2 = new JRadioButton("");
        c.gridy = row++;
        c.insets = new Insets(2, 100, 0, 10);
        layout.setConstraints(oper1Btn2, c);
        if (mode == HEADER_MATH) {
            contentPane.add(oper1Btn2);
        }
       
        bg = new ButtonGroup();
        bg.add(oper1Btn);
        bg.add(oper1Btn2);
        // Enables either the header-field controls or the number field for operand 1, never both;
        // initInterface and setOperation fire this listener through doClick so the enabled state
        // matches the selection.
        al = new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                if (oper1Btn.isSelected()) {
                    oper1InputField.setEnabled(false);
                    oper1OffsetField.setEnabled(true);
                    oper1ByteField.setEnabled(true);
                    oper1UseOriginal.setEnabled(true);
                } else {
                    oper1InputField.setEnabled(true);
                    oper1OffsetField.setEnabled(false);
                    oper1ByteField.setEnabled(false);
                    oper1UseOriginal.setEnabled(false);
                }
            }
        };
        oper1Btn.addActionListener(al);
        oper1Btn2.addActionListener(al);
       
        // Built in both modes; in HEADER_CONST mode this is the only operand field shown, labelled
        // as the constant and moved to the left.
        if (mode == HEADER_MATH) {
            oper1InputField = new Field("Input Value", null, 0, 0, 90);
            c.insets = new Insets(2, 130, 0, 10);
        } else {
            oper1InputField = new Field("Input Constant Value", null, 0, 0, 140);
            c.insets = new Insets(2, 20, 0, 10);
        }
        oper1InputField.setColumns(8);
        layout.setConstraints(oper1InputField, c);
        contentPane.add(oper1InputField);
       
        //////////////////////////////////////////////
        //////////////////////////////////////////////
       
        label = new JLabel("Operator :");
        c.gridy = row++;
        c.insets = new Insets(20, 10, 10, 10);
        layout.setConstraints(label, c);
        if (mode == HEADER_MATH) {
            contentPane.add(label);
        }
       
        operator1Btn = new JRadioButton(" + ");
        c.insets = new Insets(20, 100, 10, 10);
        layout.setConstraints(operator1Btn, c);
        if (mode == HEADER_MATH) {
            contentPane.add(operator1Btn);
        }
       
        operator2Btn = new JRadioButton(" - ");
        c.insets = new Insets(20, 150, 10, 10);
        layout.setConstraints(operator2Btn, c);
        if (mode == HEADER_MATH) {
            contentPane.add(operator2Btn);
        }
       
        operator3Btn = new JRadioButton(" * ");
        c.insets = new Insets(20, 200, 10, 10);
        layout.setConstraints(operator3Btn, c);
        if (mode == HEADER_MATH) {
            contentPane.add(operator3Btn);
        }
       
        operator4Btn = new JRadioButton(" / ");
        c.insets = new Insets(20, 250, 10, 10);
        layout.setConstraints(operator4Btn, c);
        if (mode == HEADER_MATH) {
            contentPane.add(operator4Btn);
        }
       
        bg = new ButtonGroup();
        bg.add(operator1Btn);
        bg.add(operator2Btn);
        bg.add(operator3Btn);
        bg.add(operator4Btn);
        operator1Btn.setSelected(true);
       
        ///////////////////////////////////////////////////////
       
        label = new JLabel("Operand 2 :");
        c.gridy = row++;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(label, c);
        if (mode == HEADER_MATH) {
            contentPane.add(label);
        }
       
        oper2Btn = new JRadioButton("");
        oper2Btn.setSelected(true);
        c.insets = new Insets(10, 100, 0, 10);
        layout.setConstraints(oper2Btn, c);
        if (mode == HEADER_MATH) {
            contentPane.add(oper2Btn);
        }
       
       
        oper2OffsetField = new Field("Header Offset", null, 0, 0, 90);
        oper2OffsetField.setColumns(4);
        c.insets = new Insets(10, 130, 0, 10);
        layout.setConstraints(oper2OffsetField, c);
        if (mode == HEADER_MATH) {
            contentPane.add(oper2OffsetField);
        }
       
        oper2ByteField = new Field("Byte", null, 0, 0, 25);
        oper2ByteField.setColumns(2);
        c.insets = new Insets(10, 278, 0, 10);
        layout.setConstraints(oper2ByteField, c);
        if (mode == HEADER_MATH) {
            contentPane.add(oper2ByteField);
        }
       
        oper2UseOriginal = new JCheckBox("Original Value", true);
        c.insets = new Insets(10, 338, 0, 10);
        layout.setConstraints(oper2UseOriginal, c);
        if (mode == HEADER_MATH) {
            contentPane.add(oper2UseOriginal);
        }
       
        oper2Btn2 = new JRadioButton("");
        c.gridy = row++;
        c.insets = new Insets(2, 100, 0, 10);
        layout.setConstraints(oper2Btn2, c);
        if (mode == HEADER_MATH) {
            contentPane.add(oper2Btn2);
        }
       
        bg = new ButtonGroup();
        bg.add(oper2Btn);
        bg.add(oper2Btn2);
        al = new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                if (oper2Btn.isSelected()) {
                    oper2InputField.setEnabled(false);
                    oper2OffsetField.setEnabled(true);
                    oper2ByteField.setEnabled(true);
                    oper2UseOriginal.setEnabled(true);
                } else {
                    oper2InputField.setEnabled(true);
                    oper2OffsetField.setEnabled(false);
                    oper2ByteField.setEnabled(false);
                    oper2UseOriginal.setEnabled(false);
                }
            }
        };
        oper2Btn.addActionListener(al);
        oper2Btn2.addActionListener(al);
       
        // Added to the form only in HEADER_MATH mode; in HEADER_CONST mode initInterface sets it
        // to 0, so operand 2 adds nothing to the constant.
        oper2InputField = new Field("Input Value", null, 0, 0, 90);
        oper2InputField.setColumns(8);
        c.insets = new Insets(2, 130, 0, 10);
        layout.setConstraints(oper2InputField, c);
        if (mode == HEADER_MATH) {
            contentPane.add(oper2InputField);
        }
       
        //////////////////////////////////////////////
        //////////////////////////////////////////////
       
        label = new JLabel("Output :");
        c.gridy = row++;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(label, c);
        if (mode == HEADER_MATH) {
            contentPane.add(label);
        }
       
        // The output offset and byte fields appear in both modes and sit further left in
        // HEADER_CONST mode, where the operand rows are absent.
        if (mode == HEADER_MATH) {
            newOffsetField = new Field("Header Offset", null, 0, 0, 90);
            c.insets = new Insets(10, 130, 0, 10);
        } else{
            newOffsetField = new Field("Header Offset", null, 0, 0, 140);
            c.insets = new Insets(10, 20, 0, 10);
        }
        newOffsetField.setColumns(4);
        layout.setConstraints(newOffsetField, c);
        contentPane.add(newOffsetField);
       
        newByteField = new Field("   Byte", null, 0, 0, 45);
        newByteField.setColumns(2);
        if (mode == HEADER_MATH) {
            c.insets = new Insets(10, 270, 0, 10);
        }else{
            c.insets = new Insets(10, 230, 0, 10);
        }
        layout.setConstraints(newByteField, c);
        contentPane.add(newByteField);
       
        //////////////////////////////////////////////
       
        leftBtn = new JButton("<");
        leftBtn.setActionCommand("LEFT");
        leftBtn.setPreferredSize(new Dimension(45, 20));
        c.gridy = row++;
        c.insets = new Insets(10, 100, 0, 10);
        layout.setConstraints(leftBtn, c);
        contentPane.add(leftBtn);
       
        rightBtn = new JButton(">");
        rightBtn.setActionCommand("RIGHT");
        rightBtn.setPreferredSize(new Dimension(45, 20));
        c.insets = new Insets(10, 150, 0, 10);
        layout.setConstraints(rightBtn, c);
        contentPane.add(rightBtn);
       
        al = new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                try{
                    handleOperAction(ae.getActionCommand());
                }catch(Exception ex){
                    JOptionPane.showMessageDialog(HeaderMathDialog.this, ex.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        leftBtn.addActionListener(al);
        rightBtn.addActionListener(al);
       
        numOperLabel = new JLabel("0   Stored Operations");
        c.insets = new Insets(10, 210, 0, 10);
        layout.setConstraints(numOperLabel, c);
        contentPane.add(numOperLabel);
       
        //////////////////////////////////////////////////
       
        actionPane = new com.torvatec.util.ActionPanel("Apply", "Close", true);
        c.gridy = row++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 0, 10, 0);
        layout.setConstraints(actionPane, c);
        contentPane.add(actionPane);
       
        // Apply starts the worker thread; Close disposes the dialog, and whatever is still in the
        // form is not stored.
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
        actionPane.getOkButton().addActionListener(l);
       
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };
        actionPane.getCancelButton().addActionListener(l);

       
        // run reports its progress here every 100 traces and clears the bar when it ends.
        statusBar = new StatusBar();
        c.gridy = row++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 10, 0);
        layout.setConstraints(statusBar, c);
        contentPane.add(statusBar);
       
       
        // Sets the default form now, after every control and listener exists.
        initInterface();
        // The File menu offers Open, which loads a template into operationList, and Save Parameter
        // As, which writes the stored operations.
        JMenuBar mBar = new JMenuBar();
        JMenu menu = new JMenu("File");
        mBar.add(menu);
        setJMenuBar(mBar);
       
        AbstractAction action = new AbstractAction(){
            public void actionPerformed(ActionEvent e){
                openTemplate();
            }
        };
        JMenuItem item = menu.add(action);
        item.setText("Open");
        item.setToolTipText("Open Header Math Template File...");
       
        action = new AbstractAction(){
            public void actionPerformed(ActionEvent e){
                saveTemplate();
            }
        };
        item = menu.add(action);
        item.setText("Save Parameter As");
        item.setToolTipText("Save Header Math Template File...");
    }
   
   
    /**
     * Loads a template in the layout saveTemplate writes. Each operation takes twelve lines:
     * OPERATION, then operand 1 offset, bytes code, constant text and original flag, the operator,
     * the same four lines for operand 2, and finally the output offset and bytes code. The file
     * filter follows mode, *.math or *.const.
     */
    void openTemplate(){
       
        String filterStr = null;
        if (mode == HEADER_MATH) {
            filterStr = "*.math";
        } else if (mode == HEADER_CONST) {
            filterStr = "*.const";
        }
       
        TomoFileDialog fileDialog = new TomoFileDialog(JOptionPane.getFrameForComponent(this),
            "Open Template", FileDialog.LOAD, filterStr);
        String fileName = fileDialog.getFileName();
        if (fileName == null || fileName.length() == 0) {
            return; //User canceled or error occurred.
        }
       
        java.util.ArrayList<Operation> newList = new java.util.ArrayList<Operation>();
        java.util.ArrayList<String> operElements = new java.util.ArrayList<String>();
       
        // Every line is trimmed and kept, so block positions follow the line count, and a trailing
        // partial block is dropped; for example 25 lines give 25 - 25 % 12 = 24, and 24 / 12 = 2
        // operations.
        try{
            java.util.Scanner scanner = new java.util.Scanner(new File(fileName));
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine().trim();
                operElements.add(line);
            }
            scanner.close();
            int count = operElements.size();
            count -= operElements.size() % 12;
            count /= 12;
            if (count == 0) {
                JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this),
                    "No operations available in " + fileName, "Message",
                    JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            Operation oper;
            String line;
            // A block whose first line is not OPERATION is skipped, not realigned, so blocks stay
            // at fixed multiples of 12 lines.
            for (int i = 0; i < count; i++) {
                line = operElements.get(i * 12);
                if (!line.equals("OPERATION")) {
                    continue;
                }
                oper = new Operation();
                line = operElements.get(i * 12 + 1);
                // Offsets are read back zero-based as they were stored, and they are not
                // range-checked the way getOffset checks typed values.
                oper.oper1 = Integer.parseInt(line);
               
                line = operElements.get(i * 12 + 2);
                oper.bytes1 = Integer.parseInt(line);
               
                line = operElements.get(i * 12 + 3);
                // saveTemplate prints a null constant as the text null, and this line turns that
                // text back into null.
                oper.inputText1 = line.equals("null") ? null : line;
               
                line = operElements.get(i * 12 + 4);
                oper.useOriginal1 = Boolean.parseBoolean(line);
               
                line = operElements.get(i * 12 + 5);
                oper.operator = Integer.parseInt(line);
               
                line = operElements.get(i * 12 + 6);
                oper.oper2 = Integer.parseInt(line);
               
                line = operElements.get(i * 12 + 7);
                oper.bytes2 = Integer.parseInt(line);
               
                line = operElements.get(i * 12 + 8);
                oper.inputText2 = line.equals("null") ? null : line;
               
                line = operElements.get(i * 12 + 9);
                oper.useOriginal2 = Boolean.parseBoolean(line);
               
                line = operElements.get(i * 12 + 10);
                oper.newOper = Integer.parseInt(line);
               
                line = operElements.get(i * 12 + 11);
                oper.newBytes = Integer.parseInt(line);
               
                newList.add(oper);
            }
            // If no block started with OPERATION, the current list, pointer and form stay as they
            // were.
            if (newList.size() == 0) {
                return;
            }
           
            // The new list replaces the old one only after every block has parsed, so a parse
            // failure keeps the existing operations; on success the form shows the first loaded
            // operation.
            operationList = newList;
            operationPointer = 0;
            setOperation(operationList.get(operationPointer));
            numOperLabel.setText("" + (operationPointer + 1) + " of " + newList.size() + "  Stored Operations");
           
        }catch(Exception e){
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Error: Reading " + fileName, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
   
    /**
     * Writes only the operations already stored in operationList, in order and in the twelve-line
     * layout openTemplate reads; a new operation still sitting in the form is not written. A null
     * constant text prints as null, and the PrintWriter uses the platform default charset.
     */
    void saveTemplate(){
       
        if (operationList == null || operationList.size() == 0) {
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this), "No operations available to save",
                "Message", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
       
        String filterStr = null;
        if (mode == HEADER_MATH) {
            filterStr = "*.math";
        } else if (mode == HEADER_CONST) {
            filterStr = "*.const";
        }
       
        TomoFileDialog fileDialog = new TomoFileDialog(JOptionPane.getFrameForComponent(this),
            "Open Template", FileDialog.SAVE, filterStr);
        String fileName = fileDialog.getFileName();
        if (fileName == null || fileName.length() == 0) {
            return; //User canceled or error occurred.
        }
       
        try{
            FileOutputStream stream = new FileOutputStream(fileName);
            PrintWriter writer = new PrintWriter(stream);
           
            for (int i = 0; i < operationList.size(); i++) {
                Operation oper = operationList.get(i);
                writer.println("OPERATION");
                writer.println(oper.oper1);
                writer.println(oper.bytes1);
                writer.println(oper.inputText1);
                writer.println(oper.useOriginal1);
               
                writer.println(oper.operator);
               
                writer.println(oper.oper2);
                writer.println(oper.bytes2);
                writer.println(oper.inputText2);
                writer.println(oper.useOriginal2);
               
                writer.println(oper.newOper);
                writer.println(oper.newBytes);
            }
           
            writer.flush();
            writer.close();
            stream.close();
        }catch(Exception e){
            JOptionPane.showMessageDialog(this, "Error: Saving to " + fileName, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
   
    /**
     * Resets the form to a blank new operation: header operands, the + operator, empty offsets and
     * 4-byte fields. It calls doClick instead of setSelected so the radio listeners enable and
     * disable the matching fields. In HEADER_CONST mode both operands switch to typed numbers, and
     * operand 2 is fixed at 0.
     */
    void initInterface(){
        //Default operation
        oper1Btn.doClick();
        oper1OffsetField.setText("");
        oper1ByteField.setText("4");
        oper1InputField.setText("");
       
        operator1Btn.setSelected(true);
       
        oper2Btn.doClick();
        oper2OffsetField.setText("");
        oper2ByteField.setText("4");
        oper2InputField.setText("");
       
        newOffsetField.setText("");
        newByteField.setText("4");
       
        if (mode == HEADER_CONST) {
            oper1Btn2.doClick();
            oper2Btn2.doClick();
            oper2InputField.setText("0");
        }
    }
   
    /**
     * Steps one place left for LEFT and one place right for any other command. Stepping left from
     * the new-operation slot first tries to store the form, so a complete entry is kept; an
     * incomplete form throws, the exception is swallowed, and the entry is dropped as the pointer
     * moves back. At pointer 0 with an empty list, a valid form is stored, but navagateOperAction
     * then refuses the move to -1.
     */
    private void handleOperAction(String command) throws Exception{
       
        int step = 1;
        if (command.equals("LEFT")) {
            if (operationPointer == operationList.size()) {
                //If not stored in list, check it is new declaration or not
                try{
                    Operation oper = getOperation();
                    operationList.add(oper);
                }catch(Exception e){
                   
                }
            }
            step = -1;
           
        }
        navagateOperAction(step);
    }
   
    /**
     * Saves the form into the list, moves operationPointer by step, and loads the form from the
     * new position. A stored position is overwritten in place; from the new-operation slot, where
     * the pointer equals size, the form is appended only when moving right. For example, with two
     * stored operations, pointer 2 and step 1, the form is appended as the third operation, the
     * pointer becomes 3, the form is reset, and the label reads 3 Stored Operations.
     */
    private void navagateOperAction(int step) throws Exception{
       
        int size = operationList.size();
        int newPointer = operationPointer + step;
        // A move before the first operation is ignored, and the form is not stored in that case.
        if (newPointer < 0) {
            return;
        }
       
        if (operationPointer < size) {
            // getOperation can throw here, before the list or the pointer changes.
            Operation oper = getOperation();
            operationList.set(operationPointer, oper);
        } else {
            if (newPointer > operationPointer) {// if greater add
                Operation oper = getOperation();
                operationList.add(oper);
                // size is refreshed so the checks below count the appended operation.
                size = operationList.size();
            }
        }
       
        operationPointer = newPointer;
       
        if (operationPointer < size) {
            Operation opera = operationList.get(operationPointer);
            setOperation(opera);
        } else {
            // Past the end of the list, the form starts a new operation.
            initInterface();
        }
       
        if (operationPointer < size) {
            numOperLabel.setText("" + (operationPointer + 1) + " of " + size + "  Stored Operations");
        } else {
            numOperLabel.setText("" + size + "  Stored Operations");
        }
    }
   
    /**
     * Builds an Operation from the form and throws on any invalid entry. A typed operand gets
     * offset -1 and keeps its text as typed once Double.parseDouble shows it is numeric, so text
     * such as abc throws NumberFormatException. A header operand gets its zero-based offset and
     * bytes code, and checkFieldEnd is applied to the output field.
     */
    private Operation getOperation() throws Exception{
       
        Operation opera = new Operation();
       
        if (!oper1Btn.isSelected()) {
            opera.oper1 = -1;
            opera.inputText1 = oper1InputField.getText();
            Double.parseDouble(opera.inputText1); //Validates the number
        } else {
            opera.oper1 = getOffset(oper1OffsetField);
            opera.bytes1 = getBytes(oper1ByteField);
            opera.useOriginal1 = oper1UseOriginal.isSelected();
        }
       
        if (operator1Btn.isSelected()) {
            opera.operator = 1;
        } else if (operator2Btn.isSelected()) {
            opera.operator = 2;
        } else if (operator3Btn.isSelected()) {
            opera.operator = 3;
        } else if (operator4Btn.isSelected()) {
            opera.operator = 4;
        }
       
        if (!oper2Btn.isSelected()) {
            opera.oper2 = -1;
            opera.inputText2 = oper2InputField.getText();
            Double.parseDouble(opera.inputText2); //Validates the number
        } else {
            opera.oper2 = getOffset(oper2OffsetField);
            opera.bytes2 = getBytes(oper2ByteField);
            opera.useOriginal2 = oper2UseOriginal.isSelected();
        }
       
        opera.newOper = getOffset(newOffsetField);
        opera.newBytes = getBytes(newByteField);
        checkFieldEnd(opera.newOper, opera.newBytes);
       
        return opera;
    }
   
    /**
     * Shows an Operation in the form, the reverse of getOperation. Offsets are shown one-based
     * again, so a stored 8 appears as 9, and bytes codes turn back into text through setBytes.
     * doClick on the operand radios fires their listeners so the enabled fields match each
     * operand's kind, and the unused field is cleared.
     */
    private void setOperation(Operation opera){
       
        if (opera.oper1 < 0) {
            oper1Btn2.doClick();
            oper1InputField.setText(opera.inputText1);
            oper1OffsetField.setText("");
        } else {
            oper1Btn.doClick();
            oper1OffsetField.setText("" + (opera.oper1 + 1));
            oper1InputField.setText("");
            setBytes(oper1ByteField, opera.bytes1);
            oper1UseOriginal.setSelected(opera.useOriginal1);
        }
       
        if (opera.operator == 1) {
            operator1Btn.setSelected(true);
        } else if (opera.operator == 2) {
            operator2Btn.setSelected(true);
        } else if (opera.operator == 3) {
            operator3Btn.setSelected(true);
        } else if (opera.operator == 4) {
            operator4Btn.setSelected(true);
        }
       
        if (opera.oper2 < 0) {
            oper2Btn2.doClick();
            oper2InputField.setText(opera.inputText2);
            oper2OffsetField.setText("");
        } else {
            oper2Btn.doClick();
            oper2OffsetField.setText("" + (opera.oper2 + 1));
            oper2InputField.setText("");
            setBytes(oper2ByteField, opera.bytes2);
            oper2UseOriginal.setSelected(opera.useOriginal2);
        }
       
        newOffsetField.setText("" + (opera.newOper + 1));
        setBytes(newByteField, opera.newBytes);
    }
   
    /**
     * Converts a one-based header byte position typed by the user into a zero-based offset. The
     * result must lie in 0 to 238 and be even, so the typed value must be odd: 9 gives 8 and is
     * accepted, while 10 gives 9 and is rejected. Blank text throws with a message, and
     * non-numeric text throws NumberFormatException from parseInt.
     */
    private int getOffset(com.torvatec.gui.util.Field field) throws Exception{
        String text = field.getText().trim();
        if (text.equals("")) {
            throw new Exception("Header Offset is not defined!");
        }
        int off = Integer.parseInt(text);
        off--;
       
        if (off < 0 || off > 238) {
            throw new Exception("Invalid offset range - " + text);
        }
        if ((off / 2) * 2 != off) {
            throw new Exception("Offset must be an odd number - " + text);
        }
        return off;
    }
   
    /**
     * Throws when the field at the zero-based offset would end past the 240-byte trace header.
     * Code 2 is two bytes wide and the other codes four, so byte 239 with "4" is rejected.
     */
    private void checkFieldEnd(int off, int bytes) throws Exception{
        if (off + (bytes == 2 ? 2 : 4) > 240) {
            throw new Exception("Invalid offset range - " + (off + 1));
        }
    }
   
    /**
     * Maps the bytes text to a code: 4 and 2 stand for themselves, 4f becomes 5 and 4F becomes 6,
     * which getHeaderValue and headOperation read and write as floats. The case of the letter
     * decides the code, and any other number throws.
     */
    private int getBytes(com.torvatec.gui.util.Field field) throws Exception{
        String text = field.getText().trim();
        if (text.equals("4f")) {
            return 5;
        } else if (text.equals("4F")) {
            return 6;
        }
        int bytes = Integer.parseInt(text);
        if (bytes == 4 || bytes == 2) {
            return bytes;
        } else {
            throw new Exception("Invalid bytes - " + text);
        }
    }
   
    /**
     * Turns a bytes code back into its text, so 5 shows as 4f, 6 as 4F, and any other code as its
     * number.
     */
    private void setBytes(com.torvatec.gui.util.Field field, int bytes) {
        if (bytes == 5) {
            field.setText("4f");
        } else if (bytes == 6) {
            field.setText("4F");
        } else {
            field.setText("" + bytes);
        }
    }
   
    /**
     * Runs the work on a new thread so the event thread stays free while traces are processed;
     * run, not this method, disables Apply.
     */
    private void ok() {
        new Thread(this).start();
    }

    /**
     * Stores the form into the list, then rewrites every trace header of the input file by
     * applying all stored operations in list order.
     */
    public void run() {
       
        //Make sure last one is added
        try{
            // A step right and then left saves the form into the list, appending it if it was a
            // new operation, and brings the form back to the same operation; an invalid form makes
            // the first step throw into the catch below.
            navagateOperAction(1);
            navagateOperAction(-1);
           
        }catch(Exception ex){
            // With an invalid form, the stored operations can still be applied if the user agrees;
            // with none stored, the run ends here.
            int count = operationList.size();
            if (count == 0) {
                JOptionPane.showMessageDialog(frame, ex.getMessage() + " No operation defined yet.",
                    "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
           
            int answer = JOptionPane.showConfirmDialog(frame,
                ex.getMessage() + " Continue with the " + count + " defined "+
                (count == 1? "operation?" : "operations?"), "Question", JOptionPane.YES_NO_OPTION);
            if (answer != JOptionPane.YES_OPTION) {
                return;
            }
        }
       
        RandomAccessFile inFile = null;
        RandomAccessFile outFile = null;
        String inFileName = null;
        String outFileName = null;
        try{
            actionPane.getOkButton().setEnabled (false);
            inFileName = getInputFileName();
            outFileName = inFileName;
            if (outputNewBtn.isSelected()) {
                outFileName = getOutputFileName();
            }
           
            inFile = new RandomAccessFile(inFileName, "r");
            outFile = new RandomAccessFile(outFileName, "rw");
            // A case-insensitive comparison decides whether input and output are the same file, in
            // which case both handles refer to that file and only the headers are rewritten.
            boolean overWrite = inFileName.equalsIgnoreCase(outFileName);

            inFile.seek(3220); //Number of samples per trace
            int nSamples = inFile.readUnsignedShort();
            // Each trace counts as 240 header bytes plus nSamples four-byte samples, so 1000
            // samples give 4240 bytes; the integer division in nTraces drops any partial trace at
            // the end of the file.
            int traceLen = nSamples * 4 + 240;
            int nTraces = (int)((inFile.length() - 3600) / traceLen);
            // buf first holds the 3600-byte file header, which is copied to the output unchanged,
            // and then holds each trace in turn.
            byte[] buf = new byte[Math.max(3600, traceLen)];
            inFile.seek(0);
            inFile.read(buf, 0, 3600);
            outFile.write(buf, 0, 3600);

            // In place, only the 240 header bytes of each trace are read and written; for a new
            // file the whole trace is copied.
            int readLen = traceLen;
            if (overWrite) {
                readLen = 240;
            }
            byte[] headBuf = new byte[240];
            // Iterates over a copy of the list, so operations stored through the dialog while this
            // thread runs do not change the current pass.
            java.util.ArrayList<Operation> opers = new java.util.ArrayList<Operation>(operationList);
            int nOpera = opers.size();
            for(int i=0; i<nTraces; i++){
                // Progress is updated only when i is a multiple of 100, such as 0, 100 or 200.
                if (i/100*100 == i) {
                    statusBar.setText("" + i + " of " + nTraces + " Traces");
                    statusBar.setProgressValue((float)i / nTraces);
                }
                // Computed as a long so that trace positions in large files do not overflow int.
                long fpos = 3600L + (long)i * traceLen;
                inFile.seek(fpos);
                inFile.read(buf, 0, readLen);
               
                // headBuf starts as a copy of the trace header and receives every result. An
                // operand with its original flag cleared reads headBuf and so sees earlier results
                // for the same trace, while buf keeps the values read from disk.
                for(int j=0; j<240; j++){
                    headBuf[j] = buf[j];
                }

                for(int j=0; j<nOpera; j++){
                    headOperation(buf, headBuf, opers.get(j));
                }

                // The finished header replaces the first 240 bytes of buf and is written back at
                // the trace's own position.
                for(int j=0; j<240; j++){
                    buf[j] = headBuf[j];
                }
                outFile.seek(fpos);
                outFile.write(buf, 0, readLen);
            }
            // A new file is cut where the copy ends, so an older, longer file leaves nothing behind.
            if (!overWrite) outFile.setLength(outFile.getFilePointer());
            JOptionPane.showMessageDialog(this, "Operations Completed.", "Info",JOptionPane.INFORMATION_MESSAGE);
        }catch(Exception ex){
            // A failure such as division by zero stops processing at the failing trace, and the
            // traces before it have already been written.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);
        }finally{
            // Runs on every outcome: it re-enables Apply, clears the progress display and closes
            // both files, reporting a failed close separately.
            actionPane.getOkButton().setEnabled (true);
            statusBar.setText("");
            statusBar.setProgressValue(0);

            if (inFile != null) {
                try {
                    inFile.close();
                } catch (IOException e){
                    String errorMsg = inFileName + " could not be closed";
                    JOptionPane.showMessageDialog(this, errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
                }
            }

            if (outFile != null) {
                try {
                    outFile.close();
                } catch (IOException e){
                    String errorMsg = outFileName + " could not be closed";
                    JOptionPane.showMessageDialog(this, errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }
   
    /**
     * Throws with a message when the panel has no name or only spaces; run shows that message to
     * the user.
     */
    String getInputFileName()throws Exception{
        String name = inSegyFile.getFileName();
        if (name == null || name.trim().equals("")) {
            throw new Exception("Input Segy File Not Defined!");
        }
        return name;
    }
   
    /**
     * Called only when Output New SEGY is selected, and it throws in the same way for a blank
     * name.
     */
    String getOutputFileName()throws Exception{
        String name = outSegyFile.getFileName();
        if (name == null || name.trim().equals("")) {
            throw new Exception("Output Segy File Not Defined!");
        }
        return name;
    }
   
    /**
     * Reads the field at off according to its bytes code: 4 and 2 through the ByteUtil integer
     * getters, 5 through ByteUtil.getFloat, and 6 by copying four bytes and converting them with
     * Convertor.convertIbmToIeee. Any other code returns 0.
     */
    private double getHeaderValue(byte[] buf, int off, int bytes){
       
        double d = 0;
        if (bytes == 4) {
            d = ByteUtil.getInt(buf, off);
        } else if (bytes == 2) {
            d = ByteUtil.getShort(buf, off);
        } else if (bytes == 5) {
            d = ByteUtil.getFloat(buf, off);
        } else if (bytes == 6) {
            byte[] b4 = new byte[4];
            float[] f4 = new float[1];
            for(int k=0; k<4; k++){
                b4[k] = buf[k + off];
            }
            Convertor.convertIbmToIeee(b4, f4, 1);
            d = f4[0];
        }
        return d;
    }
   
    /**
     * Evaluates one operation for one trace. Each operand is either its parsed constant or a
     * header value read from buf, the original, or from headBuf, the working copy, and the result
     * is always written into headBuf at newOper.
     */
    private void headOperation(byte[] buf, byte[] headBuf, Operation opera)throws Exception{
        double oper1 = 0;
        double oper2 = 0;
        double newOper = 0;

        if (opera.oper1 < 0) {
            oper1 = Double.parseDouble(opera.inputText1);
        } else {
            oper1 = getHeaderValue(opera.useOriginal1 ? buf : headBuf, opera.oper1, opera.bytes1);
        }

        if (opera.oper2 < 0) {
            oper2 = Double.parseDouble(opera.inputText2);
        } else {
            oper2 = getHeaderValue(opera.useOriginal2 ? buf : headBuf, opera.oper2, opera.bytes2);
        }

        // An operator code outside 1 to 4 leaves the result at 0. A zero divisor throws, and that
        // ends run for all remaining traces.
        if (opera.operator == 1) {
            newOper = oper1 + oper2;
        } else if (opera.operator == 2) {
            newOper = oper1 - oper2;
        } else if (opera.operator == 3) {
            newOper = oper1 * oper2;
        } else if (opera.operator == 4) {
            if (oper2 == 0) { //Only check for Divide
                throw new Exception("Divided by zero of Operand 2!");
            }
            newOper = oper1 / oper2;
        }
       
        // Integer outputs are floored, not truncated: 7 / 2 = 3.5 is stored as 3, and -3.5 as -4.
        // For 2 bytes the floored value is narrowed to short, so 40000 wraps to -25536. Code 5
        // stores the float itself, and code 6 stores the value returned by Convertor.cvfis.
        if (opera.newBytes == 4) {
            ByteUtil.putInt((int)Math.floor(newOper), headBuf, opera.newOper);
        } else if (opera.newBytes == 2) {
            ByteUtil.putShort((short)Math.floor(newOper), headBuf, opera.newOper);
        } else if (opera.newBytes == 5) {
            ByteUtil.putFloat((float)newOper, headBuf, opera.newOper);
        } else if (opera.newBytes == 6) {
            ByteUtil.putFloat(Convertor.cvfis((float)newOper), headBuf, opera.newOper);
        }
    }
}
