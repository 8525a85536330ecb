/*
 * Lets the user pick a file of machine names, lists its non-blank lines as available machines,
 * moves names between an available list and a selected list, and writes the selected names to a
 * machines file. Browse leads to getFileName, which loads the file into va. The >> and << buttons
 * move names between va and vs. Apply writes vs one name per line and deletes the file at
 * tempMachineFileName. The two Vectors hold the data behind the two JLists, so each change to them
 * is followed by setListData to redraw. Because the dialog is modal, a caller's setVisible(true)
 * blocks until close hides and disposes it.
 */
package com.torvatec.format;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Creates a file contains the machine names that that the
 * Thrust3D computation will be run on it
 */

public class ConfigureClusterDialog extends JDialog
{
    /**
     * Destination of apply. apply replaces it with FileNameManager.baseAvailableMachineFileName
     * when that path names an existing file, and the replacement stays in place for later applies
     * in the same dialog.
     */
    private String outputMachineFileName = Preferences.getPrefHome() + "machines.txt";
    /**
     * Path that a successful apply deletes after the selection has been written.
     */
    private String tempMachineFileName = FileNameManager.MachineFile;
    private JTextField inputFileField;
    /**
     * va is the data for listA (available) and vs the data for listS (selected). Each move removes
     * a name from one Vector and appends it to the other.
     */
    private JList listA, listS;
    private Vector va, vs;


    /**
     * Builds the components before registering the close handler, so the title-bar close goes
     * through close in the same way as the Close button.
     */
    public ConfigureClusterDialog(Frame frame) {
        super(frame, true);
        setTitle("Configure Cluster");

        // The Vectors must exist before init, because setMainPanel hands them to the JList
        // constructors.
        va = new Vector();
        vs = new Vector();

        init();

        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        };
        addWindowListener(l);
    }

    private void init() {
        getContentPane().setLayout(new BorderLayout(5, 5));

        JPanel filePanel = new JPanel();
        filePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        getContentPane().add(filePanel, BorderLayout.NORTH);

        inputFileField = new JTextField();
        inputFileField.setColumns(48);
        // Disabled so the path can only come from the Browse chooser, not from typing.
        inputFileField.setEnabled(false);
        filePanel.add(inputFileField);

        JButton browseButton = new JButton("Browse");
        filePanel.add(browseButton);
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getFileName();
            }
        };
        browseButton.addActionListener(l);

        JPanel mainPanel = new JPanel();
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        setMainPanel(mainPanel);

        JPanel actionPanel = new JPanel();
        getContentPane().add(actionPanel, BorderLayout.SOUTH);

        JButton applyButton = new JButton("Apply");
        actionPanel.add(applyButton);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        };
        applyButton.addActionListener(l);

        JButton closeButton = new JButton("Close");
        actionPanel.add(closeButton);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        };
        closeButton.addActionListener(l);
    }

    /**
     * Lays out a three-column row: available list, button column, selected list. With weights 40,
     * 20 and 40, extra width is shared 2:1:2. The side panels fill their cells, while the middle
     * one keeps its preferred size.
     */
    private void setMainPanel(JPanel mainPanel) {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        mainPanel.setLayout(layout);

        JPanel p1 = new JPanel();//left panel
        p1.setLayout(new BorderLayout());
        p1.setMinimumSize(new Dimension(100, 300));

        JPanel p2 = new JPanel();//middle panel
        // Eight rows hold five components: three blank labels, then >> and <<. The buttons sit in
        // rows four and five, and the last three rows stay empty.
        p2.setLayout(new GridLayout(8, 1));

        JPanel p3 = new JPanel();//right panel
        p3.setMinimumSize(new Dimension(100, 300));
        p3.setLayout(new BorderLayout());

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 40.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(p1, c);
        mainPanel.add(p1);

        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 20.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(p2, c);
        mainPanel.add(p2);

        c.gridx = 2;
        c.gridy = 0;
        c.weightx = 40.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(p3, c);
        mainPanel.add(p3);

        listA = new JList(va);
        JScrollPane scrollPane = new JScrollPane(listA);
        scrollPane.setMinimumSize(new Dimension(100, 300));
        p1.add(new JLabel("  Available Machines"), BorderLayout.NORTH);
        p1.add(scrollPane, BorderLayout.CENTER);

        JButton selectBtn = new JButton(">>");
        JButton removeBtn = new JButton("<<");
        p2.add(new JLabel(" "));
        p2.add(new JLabel(" "));
        p2.add(new JLabel(" "));
        p2.add(selectBtn);
        p2.add(removeBtn);

        listS = new JList(vs);
        scrollPane = new JScrollPane(listS);
        scrollPane.setMinimumSize(new Dimension(100, 300));
        p3.add(new JLabel("  Selected Machines"), BorderLayout.NORTH);
        p3.add(scrollPane, BorderLayout.CENTER);

        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSelect();
            }
        };
        selectBtn.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doRemove();
            }
        };
        removeBtn.addActionListener(l);

        mainPanel.setSize(260, 320);
    }

    /**
     * Only an approved, non-null chooser result updates the path field and reloads the lists, so
     * Cancel leaves everything as it was.
     */
    private void getFileName() {
        String fileName = null;

        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        chooser.setDialogTitle("Input Machine Name File");
        int retval = chooser.showOpenDialog(this);

        if (retval == JFileChooser.APPROVE_OPTION) {
            File theFile = chooser.getSelectedFile();

            if (theFile != null) {
                fileName = theFile.getPath();
            }
        }

        if (fileName != null) {
            inputFileField.setText(fileName);
            loadMachineData(fileName);
        }
    }

    /**
     * Replaces both lists from the named file. Each line is trimmed and kept only if non-empty, so
     * a line of spaces around hostA becomes hostA and blank lines are skipped. Clearing vs means
     * that loading a new file drops any earlier selection. A read error shows the exception text
     * in an error dialog.
     */
    private void loadMachineData(String machineName) {
        va.clear();
        vs.clear();

        try {
            BufferedReader br = new BufferedReader(new FileReader(machineName));
            String line = null;

            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0) {
                    va.addElement(line);
                }
            }

            br.close();
            // The JList is not told about edits to va, so it is handed the Vector again to redraw.
            listA.setListData(va);
        } catch (Exception e) {
            Debug.printStackTrace(e);
            JOptionPane.showMessageDialog(this,
                    "Error: To load data.\n"+  e.toString(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Moves every highlighted name from available to selected, appending them in the order the
     * list reports them. Vector.remove drops the first equal String. With nothing highlighted the
     * array is empty and nothing changes.
     */
    private void doSelect() {
        Object[] objs = listA.getSelectedValues();
        for (int i = 0; i < objs.length; i++) {
            va.remove(objs[i]);
            vs.add(objs[i]);
        }
        listA.setListData(va);
        listS.setListData(vs);
    }

    /**
     * Does the reverse of doSelect. Returned names are appended to the end of va, not put back at
     * their old position.
     */
    private void doRemove() {
        Object[] objs = listS.getSelectedValues();
        for (int i = 0; i < objs.length; i++) {
            vs.remove(objs[i]);
            va.add(objs[i]);
        }
        listA.setListData(va);
        listS.setListData(vs);
    }

    /**
     * Refuses to write an empty selection and keeps the dialog open. On success it writes vs,
     * deletes tempMachineFileName, reports the absolute output path and closes. On failure it
     * reports the exception and returns before close, so the user can try again.
     */
    private void apply()
    {
        if (vs.size() == 0)
        {
            JOptionPane.showMessageDialog(this,
                    "No Machine has been selected.",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        try
        {
        	// Prefers the shared available-machine file when it exists as a regular file;
        	// otherwise the default under Preferences.getPrefHome() is kept.
        	File am = new File(FileNameManager.baseAvailableMachineFileName);
        	if (am.exists() && am.isFile())
        		outputMachineFileName = FileNameManager.baseAvailableMachineFileName;

            PrintWriter out = new PrintWriter(new FileOutputStream(outputMachineFileName));
            for (int i = 0; i < vs.size(); i++)
            {
                // vs only receives Strings that loadMachineData put into va, so the cast holds.
                String mName = (String) vs.elementAt(i);
                out.println(mName);
            }

            out.close();

            // File.delete returns false rather than throwing when the file is missing, so a
            // missing file does not stop the save.
            File file = new File(tempMachineFileName);
            file.delete();
            
            file = new File(outputMachineFileName);
        	
            String msg = "Selected machine name has been saved in the file :\n"
                         + file.getAbsolutePath();

            JOptionPane.showMessageDialog(this,
                                          msg,
                                          "Info",
                                          JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception e)
        {
            Debug.printStackTrace(e);
            JOptionPane.showMessageDialog(this,
                    "Error: To save selected machines.\n"+  e.toString(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        close();
    }

    /**
     * Shared by Close, Apply and the window-close handler. dispose releases the dialog's native
     * window resources.
     */
    private void close() {
        setVisible(false);
        dispose();
    }
}
