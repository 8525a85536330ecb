/*
 * Collects the settings for a project that has no geometry: a project file to save, a SEGY file or
 * SEGY list file to load, the 1-based trace-header positions and byte widths of the FFID and the
 * channel number, and whether to duplicate the SEGY data. Apply checks the inputs and passes them
 * to the single registered Listener, with the positions made 0-based, and then closes the dialog.
 * The File menu can open a SEGY header viewer on the file currently chosen, so the user can look
 * up the right positions before applying. The Close button, the Exit menu item and the window
 * close box all end in close(), which drops the references and disposes the dialog.
 */
package com.torvatec.geom;

import com.torvatec.gui.util.FilePanel;
import com.torvatec.segyheaderviewer.SEGYHeaderAnalysisFrame;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The dialog handles its own Apply and Close buttons, while the menu items and the window-closing
 * event use separate anonymous listeners.
 */
public class NewNoGeometryProjectDialog extends JDialog implements ActionListener {

    private FilePanel projectFileField;
    private FilePanel segyFileField;
    /**
     * Each "1" field holds a 1-based start position in the trace header, and the matching "2"
     * field holds that value's byte width; apply() parses all four as integers.
     */
    private JTextField ffidTextField1;
    private JTextField channelTextField1;
    private JTextField ffidTextField2;
    private JTextField channelTextField2;
    private JCheckBox copySegyBtn;

    /**
     * Only one listener is kept, so a second AddListener call replaces the first. apply() calls it
     * directly, so one must be registered before Apply is pressed.
     */
    private Listener listener;

    public void AddListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The owner argument false makes the dialog non-modal, so the caller keeps running while the
     * dialog is open.
     */
    public NewNoGeometryProjectDialog(Frame frame) {
        super(frame, false);
        setTitle("New Project Without Geometry");

        // init() must run first because it creates the text fields. The defaults put the FFID at
        // byte 9 and the channel number at byte 13, each 4 bytes wide.
        init();
        ffidTextField1.setText("9");
        channelTextField1.setText("13");
        ffidTextField2.setText("4");
        channelTextField2.setText("4");

        // Closing the window goes through close(), so it does the same cleanup as the Close
        // button.
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        };
        addWindowListener(l);
    }

    /**
     * Every component sits in the single grid column 0. On each parameter row the label, start
     * field, "byte" label and width field share one gridy and are placed side by side by left
     * insets of 10, 150, 240 and 280 pixels. row only advances on the last component of each row.
     */
    private void init() {
        addMenu();

        Container contentPane = getContentPane();
        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(contentLayout);

        int row = 0;

        projectFileField = new FilePanel("Project File", "Project File", FilePanel.SAVE, true, "*.prj");
        projectFileField.setColumns(36);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(10,10,0,10);
        contentLayout.setConstraints(projectFileField, c);
        add(projectFileField);

        segyFileField = new FilePanel("SEGY File or SEGY List File", "SEGY File", FilePanel.LOAD, true, "*.sgy;*.txt");
        segyFileField.setColumns(36);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(10,10,0,10);
        contentLayout.setConstraints(segyFileField, c);
        add(segyFileField);

        JLabel label = new JLabel("FFID Offset");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,10,0,10);
        contentLayout.setConstraints(label, c);
        contentPane.add(label);

        ffidTextField1 = new JTextField(6);
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,150,0,10);
        contentLayout.setConstraints(ffidTextField1, c);
        contentPane.add(ffidTextField1);

        label = new JLabel("byte");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,240,0,10);
        contentLayout.setConstraints(label, c);
        contentPane.add(label);

        ffidTextField2 = new JTextField(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,280,0,10);
        contentLayout.setConstraints(ffidTextField2, c);
        contentPane.add(ffidTextField2);

        label = new JLabel("Channel Number Offset");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,10,0,10);
        contentLayout.setConstraints(label, c);
        contentPane.add(label);

        channelTextField1 = new JTextField(6);
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,150,0,10);
        contentLayout.setConstraints(channelTextField1, c);
        contentPane.add(channelTextField1);

        label = new JLabel("byte");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,240,0,10);
        contentLayout.setConstraints(label, c);
        contentPane.add(label);

        channelTextField2 = new JTextField(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,280,0,10);
        contentLayout.setConstraints(channelTextField2, c);
        contentPane.add(channelTextField2);

        copySegyBtn = new JCheckBox("Duplicate SEGY File (seismic data only)", false);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,10,0,10);
        contentLayout.setConstraints(copySegyBtn, c);
        contentPane.add(copySegyBtn);


        // The button panel stretches across the dialog, and JPanel's default FlowLayout centres
        // the two buttons within it.
        JPanel panel = getActionPanel();
        c.gridy = row++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 0, 5, 0);
        contentLayout.setConstraints(panel, c);
        contentPane.add(panel);
    }

    /**
     * "View SEGY Header" opens the header viewer on the chosen SEGY file, and "Exit" does the same
     * as the Close button.
     */
    private void addMenu() {
        JMenuBar mb = new JMenuBar();
        setJMenuBar(mb);
        JMenu file = new JMenu("File");
        mb.add(file);
        JMenuItem segyMenuItem = new JMenuItem("View SEGY Header");
        file.add(segyMenuItem);
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                segyHeaderAnalysis();
            }
        };
        segyMenuItem.addActionListener(l);
        file.addSeparator();
        JMenuItem exitMenuItem = new JMenuItem("Exit");
        file.add(exitMenuItem);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        };
        exitMenuItem.addActionListener(l);
    }

    private JPanel getActionPanel() {

        JButton applyButton = new JButton("Apply");
        applyButton.addActionListener(this);
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(this);

        JPanel actionPanel = new JPanel();
        actionPanel.add(applyButton);
        actionPanel.add(closeButton);

        return actionPanel;
    }

    /**
     * A button's action command defaults to its label, so these strings must match the texts
     * "Apply" and "Close"; any other command is ignored.
     */
    public void actionPerformed(ActionEvent event) {
        String msg = event.getActionCommand().trim();
        if (msg.compareTo("Apply") == 0) {
            apply();
        } else if (msg.compareTo("Close") == 0) {
            close();
        }
    }

    /**
     * The dialog is not meant to be shown again after this, because apply() and
     * segyHeaderAnalysis() read fields that are now null.
     */
    private void close() {
        projectFileField = null;
        segyFileField = null;
        ffidTextField1 = null;
        channelTextField1 = null;
        ffidTextField2 = null;
        channelTextField2 = null;
        listener = null;
        setVisible(false);
        dispose();
    }

    /**
     * Errors are collected into one newline-separated message and shown together. The dialog
     * closes only after a successful hand-off, so on an error it stays open for correction.
     */
    private void apply() {
        String err = "";
        String projectName = projectFileField.getFileName();
        String segyName = segyFileField.getFileName();

        // A null name from a FilePanel counts as an invalid file.
        if (projectName == null) {
            err = err + "Project File is not valid." + "\n";
        }
        if (segyName == null) {
            err = err + "SEGY File is not valid." + "\n";
        }

        int ffid_offse = 0;
        int ffid_byte = 0;
        int channel_offse = 0;
        int channel_byte = 0;

        // The numbers are parsed only when both file names are valid, so a missing file reports
        // just the file errors.
        if (err.length() == 0) {
            try {
                // If any field fails to parse, control jumps straight to the catch block, which
                // skips the remaining range checks and gives one generic message.
                ffid_offse = Integer.parseInt(ffidTextField1.getText());
                ffid_byte = Integer.parseInt(ffidTextField2.getText());
                channel_offse = Integer.parseInt(channelTextField1.getText());
                channel_byte = Integer.parseInt(channelTextField2.getText());
                // Allowed positions are 1 to 237. For example, a 4-byte value at 237 covers bytes
                // 237 to 240, the end of the 240-byte SEGY trace header.
                if (ffid_offse < 1 || ffid_offse > 237) {
                    err = err + "FFID Offset is not valid." + "\n";
                }
                if (ffid_byte != 2 && ffid_byte != 4) {
                    err = err + "FFID byte must be 2 or 4." + "\n";
                }
                if (channel_offse < 1 || channel_offse > 237) {
                    err = err + "Channel Number Offset is not valid." + "\n";
                }
                if (channel_byte != 2 && channel_byte != 4) {
                    err = err + "Channel Number byte must be 2 or 4." + "\n";
                }
            } catch (Exception e) {
                err = err + "Input data is not valid." + "\n";
            }
        }
        // Every error line is longer than one character, so this test is true whenever any error
        // was recorded.
        if (err.length() > 1) {
            JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // With the default values the listener receives an FFID offset of 8 and a channel offset
        // of 12, each with a width of 4.
        boolean copySegy = copySegyBtn.isSelected();

        // offsets are entered 1-based and passed on 0-based
        listener.geom(projectName, segyName, ffid_offse-1, ffid_byte, channel_offse-1, channel_byte, copySegy);


        close();
    }

    /**
     * Uses whatever name is in the SEGY field at this moment, before anything is validated, and
     * makes this dialog the viewer's owner.
     */
    private void segyHeaderAnalysis() {
        String segyName = segyFileField.getFileName();
        SEGYHeaderAnalysisFrame.createApp2(this, segyName);
    }


    /**
     * The listener receives checked values: 0-based offsets from 0 to 236 and byte widths of 2 or
     * 4.
     */
    public interface Listener {
        public void geom(String projectName,
                         String segyName,
                         int ffid_offse,
                         int ffid_byte,
                         int channel_offse,
                         int channel_byte,
                         boolean copySegy);
    }

}
