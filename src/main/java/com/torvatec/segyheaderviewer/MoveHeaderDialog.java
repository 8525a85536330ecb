/*
 * Collects input and output SEGY file names, two trace-header positions with their value widths
 * and a move-or-exchange choice, then starts the copy on its own thread. The OK button's ok method
 * checks and converts the entries, turning 1-based offsets into 0-based ones and the width text
 * into the numeric codes the copy uses. Any problem is shown in an error box and the dialog stays
 * open; Cancel only closes the dialog.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.ActionPanel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class MoveHeaderDialog extends JDialog {
    private Field curOffsetField, curByteField, newOffsetField, newByteField;
    private FilePanel inSegyFile, outSegyFile;
    private JRadioButton moveBtn, exchangeBtn;
    private Frame frame;
    private String imcompleteReason = "";

    public MoveHeaderDialog(Frame frame) {
        // Modal, so the owner frame is blocked until the dialog closes; the copy itself runs on a
        // separate thread after OK.
        super(frame, true);
        this.frame = frame;
        setTitle("Move / Exchange Trace Headers");

        init();
    }

    private void init() {
        // initialize content panel
        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);
        int row = 0;

        //input segy file
        inSegyFile = new FilePanel("Input SEGY File",
                "Input SEGY File", FilePanel.LOAD, true,
                "*.sgy");
        inSegyFile.setColumns(30);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(inSegyFile, c);
        contentPane.add(inSegyFile);

        //radio buttons: Move / Exchange Trace Headers
        moveBtn = new JRadioButton("Move Trace Header");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(moveBtn, c);
        contentPane.add(moveBtn);
        // Move is selected by default, and the button group below keeps the two choices exclusive.
        moveBtn.setSelected(true);

        exchangeBtn = new JRadioButton("Exchange Trace Header");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // Shares the move button's grid row; the 150-pixel left inset places it to the right of
        // that button.
        c.insets = new Insets(10, 150, 0, 10);
        layout.setConstraints(exchangeBtn, c);
        contentPane.add(exchangeBtn);

        ButtonGroup bg = new ButtonGroup();
        bg.add(exchangeBtn);
        bg.add(moveBtn);

        //current offset
        curOffsetField = new Field(
                "Current Trace Header Offset:", null, 0, 0, 200);
        curOffsetField.setColumns(6);
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(curOffsetField, c);
        contentPane.add(curOffsetField);

        //current byte
        curByteField = new Field(
                "Byte:", null, 0, 0, 60);
        curByteField.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // Each width field sits on the same row as its offset field, pushed right by a 300-pixel
        // inset.
        c.insets = new Insets(10, 300, 0, 10);
        layout.setConstraints(curByteField, c);
        contentPane.add(curByteField);

        //new offset
        newOffsetField = new Field(
                "New Trace Header Offset:", null, 0, 0, 200);
        newOffsetField.setColumns(6);
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(newOffsetField, c);
        contentPane.add(newOffsetField);

        //new byte
        newByteField = new Field(
                "Byte:", null, 0, 0, 60);
        newByteField.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 300, 0, 10);
        layout.setConstraints(newByteField, c);
        contentPane.add(newByteField);

        //outputsegy file
        outSegyFile = new FilePanel("Output SEGY File",
                "Output SEGY File", FilePanel.SAVE, true, "*.sgy");
        outSegyFile.setColumns(30);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(outSegyFile, c);
        contentPane.add(outSegyFile);

        // initialize default ok and cancel buttons
        ActionPanel actionPane = new ActionPanel();
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 0, 10, 0);
        layout.setConstraints(actionPane, c);
        contentPane.add(actionPane);
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
        actionPane.getOkButton().addActionListener(l);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel disposes the dialog without starting any copy.
                dispose();
            }
        };
        actionPane.getCancelButton().addActionListener(l);
    }

    /**
     * Checks run in order and the first failure stops the rest; for text that is not a number the
     * box shows the parse exception's message.
     */
    private void ok() {
        try {
            String inFileName = getInputFileName();
            String outFileName = getOutputFileName();
            int curOffset = Integer.parseInt(curOffsetField.getText());
            // Even offsets, 0 included, are rejected, so only odd 1-based offsets pass; 9 passes
            // and becomes 0-based 8, while 10 raises the error.
            if (curOffset / 2 * 2 == curOffset) {
                throw new Exception("Invalid Current Offset Field!");
            }
            int curByte = 4;
            // The text 4f in any case selects width code 5, a float; other text must parse as an
            // integer, and the copy treats any value but 2 or 5 as an int. Only the 4f test trims,
            // so ' 2' fails to parse.
            if (curByteField.getText().trim().equalsIgnoreCase("4f")) {
                curByte = 5;
            } else {
                curByte = Integer.parseInt(curByteField.getText());
            }
            int newOffset = Integer.parseInt(newOffsetField.getText());
            if (newOffset / 2 * 2 == newOffset) {
                throw new Exception("Invalid New Offset Field!");
            }
            int newByte = 4;
            if (newByteField.getText().trim().equalsIgnoreCase("4f")) {
                newByte = 5;
            } else {
                newByte = Integer.parseInt(newByteField.getText());
            }
            boolean isMove = moveBtn.isSelected();
            // Offsets are shifted to 0-based here; ok returns as soon as the thread starts, so the
            // dialog stays open and the outcome arrives in message boxes from the thread.
            MoveHeader runner = new MoveHeader(inFileName, outFileName,
                    curOffset - 1, curByte, newOffset - 1, newByte, isMove, this);
            runner.start();
        } catch (Exception ex) {
            String msg = ex.getMessage();
            JOptionPane.showMessageDialog(frame, msg, "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * A null or blank name is rejected; otherwise the name is returned untrimmed.
     */
    private String getInputFileName() throws Exception {
        String name = inSegyFile.getFileName();
        if ((name == null) || name.trim().equals("")) {
            throw new Exception("Input Segy File Not Defined!");
        } else {
            return name;
        }
    }

    /**
     * Same rule as the input name, applied to the output chooser.
     */
    private String getOutputFileName() throws Exception {
        String name = outSegyFile.getFileName();
        if ((name == null) || name.trim().equals("")) {
            throw new Exception("Output Segy File Not Defined!");
        } else {
            return name;
        }
    }

}
