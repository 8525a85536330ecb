/*
 * Shows a non-modal chooser for one travel-time file with two radio buttons and a Close button.
 * Each radio button opens its own ReciprocityDialog on the same input file: mode 1 calculates
 * reciprocity errors and mode 2 creates reciprocal times. Close hides and disposes the chooser.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.util.WindowUtil;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

/**
 * This dialog contains two buttons.
 * One button opens ReciprocityDialog to calculate reciprocity errors
 * of the input travel time file.
 * Another button opens ReciprocityDialog to create reciprocal times.
 */
public class SelectRecipDialog extends JDialog {
    private Frame frame;
    private String inputFileName;

    public SelectRecipDialog(Frame frame, String inputFileName) {
        // Passing false makes the dialog non-modal, so the parent frame stays usable while it is
        // open.
        super(frame, false);
        this.inputFileName = inputFileName;
        this.frame = frame;
        init();
    }

    private void init(){
        setTitle("SelectRecipDialog");
        Container contentPane = getContentPane();
        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(contentLayout);

        // The radio buttons share no ButtonGroup, so every click fires an action and opens a new
        // dialog, whether the click turns the button on or off. The selection state itself is
        // never read.
        JRadioButton button1 = new JRadioButton("Calculate Reciprocity Errors");
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,10,0,0);
        contentLayout.setConstraints(button1, c);
        contentPane.add(button1);
        ActionListener l = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                runReciprocity();
            }
        };
        button1.addActionListener(l);

        JRadioButton button2 = new JRadioButton("Create Reciprocal Times");
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,10,0,0);
        contentLayout.setConstraints(button2, c);
        contentPane.add(button2);
        l = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                runRecipdat();
            }
        };
        button2.addActionListener(l);

        // The Close button sits alone on row 2, centred, with a larger top inset that separates it
        // from the choices.
        JButton closeButton = new JButton("Close");
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20,10,10,10);
        contentLayout.setConstraints(closeButton, c);
        contentPane.add(closeButton);
        l = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                close();
            }
        };
        closeButton.addActionListener(l);
    }

    /**
     * Hides first, then dispose releases the window's resources, so showing the chooser again
     * needs a new instance.
     */
    public void close(){
        setVisible(false);
        dispose();
    }

    /**
     * Each call builds a new ReciprocityDialog in mode 1 and passes null as its first argument.
     * pack sizes the dialog before it is shown centred.
     */
    private void runReciprocity(){
        ReciprocityDialog d = new ReciprocityDialog(null, frame, inputFileName, 1);
           d.pack();
           WindowUtil.showCentered(d);
    }

    /**
     * Same as runReciprocity but in mode 2, the mode wired to "Create Reciprocal Times".
     */
    private void runRecipdat(){
        ReciprocityDialog d = new ReciprocityDialog(null, frame, inputFileName, 2);
        d.pack();
        WindowUtil.showCentered(d);
    }
}
