/*
 * Builds one output file per row of semicolon-separated values by filling a text template whose
 * placeholders are written ---0---, ---1--- and so on. The user loads or types the template and
 * the value rows in two text areas, picks which field names each file, and sets a prefix and
 * suffix for the names. Loading a value file checks that every row has the same field count and
 * fills the name-field chooser with one entry per field; clearing the values resets the chooser to
 * the single ---0--- entry. Build reads both text areas at click time, so edits made after loading
 * are used, then writes every filled template as UTF-8 into a folder the user picks.
 */
package com.torvatec.prep.script;

import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Window holding the template, value and help areas; every widget is a field created in
 * initComponents and placed by setPanel.
 */
public class TemplateParBuilder extends JFrame {

    /**
     * Creates new form Template Par Builder GUI
     *
     * @param f owner frame to show this window relative to, or null
     */
    public TemplateParBuilder(Frame f) {
        // initComponents must run before pack, because pack sizes the frame from the components
        // and layouts added there.
        initComponents();
        pack();
        // With a null owner the constructor never calls WindowUtil.show, so making the window
        // visible is left to the caller.
        if (f != null) {
            WindowUtil.show(f, this);
        }
    }

    private void initComponents() {

        lPARTemplate = new JLabel();
        jScrollPane1 = new JScrollPane();
        tPARTemplate = new JTextArea();
        lsedinfo = new JLabel();
        jScrollPane2 = new JScrollPane();
        tsedinfo = new JTextArea();
        cmdGo = new JButton();
        jScrollPane3 = new JScrollPane();
        jTextArea1 = new JTextArea();
        tappend = new JTextField();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        tprepend = new JTextField();
        jMenuBar1 = new JMenuBar();
        mFile = new JMenu();
        mFileLoadPAR = new JMenuItem();
        mFileLoadSED = new JMenuItem();
        mFileExit = new JMenuItem();
        mEdit = new JMenu();
        mEditClearPAR = new JMenuItem();
        mEditClearSED = new JMenuItem();
        mHelp = new JMenu();
        mHelpAbout = new JMenuItem();
        // Build uses the selected index of this box, not its text, as the field position for file
        // names; entries are added in the order ---0---, ---1---, ..., so index i means field i.
        displayComboBox = new JComboBox();

        // Closing the window ends the whole JVM, the same as the Close menu item.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("Template PAR Builder");
        setResizable(true);
        lPARTemplate.setText(" PAR Template:");

        // Column and row counts set the preferred size of each text area, which pack and the
        // layouts use for the first window size.
        tPARTemplate.setColumns(60);
        // The same font is used in all three text areas.
        tPARTemplate.setFont(new Font("Courier 10 Pitch", Font.PLAIN, 18)); // NOI18N
        tPARTemplate.setRows(15);
        jScrollPane1.setViewportView(tPARTemplate);

        lsedinfo.setText(" Template Values (sed_info):");

        tsedinfo.setColumns(30);
        tsedinfo.setFont(new Font("Courier 10 Pitch", Font.PLAIN, 18)); // NOI18N
        tsedinfo.setRows(15);
        jScrollPane2.setViewportView(tsedinfo);

        cmdGo.setText("Build PAR Files");
        cmdGo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdGoActionPerformed(evt);
            }
        });

        jTextArea1.setEditable(false);
        jTextArea1.setColumns(30);
        jTextArea1.setFont(new Font("Courier 10 Pitch", Font.PLAIN, 18)); // NOI18N
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(15);
        // The help text matches what Build does: each ---i--- in the template is replaced by field
        // i of a row, and the selected field gives the file name.
        jTextArea1.setText("This will build PAR files based on the template \nspecified. You can replace semicolon delimited \nterms from the sed_info text box. Do not use a \nsemi colon in the field text. PAR names are based\non the value for variable \"---0---\".\n\nThe format of sed_info will be:\n---0---;---1---;---2---;---3---;---4---;etc\n\nThe PAR template will use these variables:\n---0---\n---1---\n---2---\n---3---\n---4---\n");
        jTextArea1.setFocusable(false);
        
        jScrollPane3.setViewportView(jTextArea1);
        
        // With both defaults and a name field value of A, the file is named
        // prependedtext-A-appendedtext.par.
        tappend.setText("-appendedtext");  //default value for append text
        tappend.setToolTipText("This is the text to append to the file name (do not include \".par\" - the extension will be saved)");

        jLabel1.setText("File Name:");

        jLabel2.setText(".par    ");
    
        //This is for the chosen name
        
        displayComboBox.addItem("---0---");
        
        tprepend.setText("prependedtext-");  //default value for prepend text
        tprepend.setToolTipText("This is the text to prepend to the file name");
        tprepend.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tprependActionPerformed(evt);
            }
        });

        mFile.setText("File");

        mFileLoadPAR.setText("Open .PAR Template");
        mFileLoadPAR.setActionCommand("fLoadPARTemplate");
        mFileLoadPAR.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mFileLoadPARActionPerformed(evt);
            }
        });
        mFile.add(mFileLoadPAR);

        mFileLoadSED.setText("Open Template Values (sed_info)");
        mFileLoadSED.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mFileLoadSEDActionPerformed(evt);
            }
        });
        mFile.add(mFileLoadSED);

        mFileExit.setText("Close");
        mFileExit.setActionCommand("fClose");
        mFileExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mFileExitActionPerformed(evt);
            }
        });
        mFile.add(mFileExit);

        jMenuBar1.add(mFile);

        mEdit.setText("Edit");

        mEditClearPAR.setText("Clear PAR Template Text Box");
        mEditClearPAR.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mEditClearPARActionPerformed(evt);
            }
        });
        mEdit.add(mEditClearPAR);

        mEditClearSED.setText("Clear sed_info.txt");
        mEditClearSED.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mEditClearSEDActionPerformed(evt);
            }
        });
        mEdit.add(mEditClearSED);

        jMenuBar1.add(mEdit);

        mHelp.setText("Help");
        mHelp.setActionCommand("fHelp");
        mHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mHelpActionPerformed(evt);
            }
        });

        mHelpAbout.setText("About");
        mHelpAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mHelpAboutActionPerformed(evt);
            }
        });
        mHelp.add(mHelpAbout);

        jMenuBar1.add(mHelp);

        setJMenuBar(jMenuBar1);
        setPanel();
    }

    private void setPanel() {
        // The template area fills the top half, and the bottom half is split between the value
        // area and the help area, with the file-name row under the help area. The Build button
        // sits along the bottom edge.
        getContentPane().setLayout(new BorderLayout(5, 5));

        JPanel p0 = new JPanel();
        JPanel p1 = new JPanel();
        JPanel p23 = new JPanel();
        JPanel p2 = new JPanel();
        JPanel p3 = new JPanel();
        JPanel p4 = new JPanel();

        // A 2-by-1 grid gives the template and the lower pair equal heights whenever the window is
        // resized.
        p0.setLayout(new GridLayout(2, 1, 5, 5));
        p1.setLayout(new BorderLayout(5, 5));
        p23.setLayout(new GridLayout(1, 2, 5, 5));
        p2.setLayout(new BorderLayout(5, 5));
        p3.setLayout(new BorderLayout(5, 5));
        p4.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

        getContentPane().add(p0, BorderLayout.CENTER);
        p0.add(p1);
        p0.add(p23);
        p23.add(p2);
        p23.add(p3);
        p1.add(lPARTemplate, BorderLayout.NORTH);
        p1.add(jScrollPane1, BorderLayout.CENTER);
        p2.add(lsedinfo, BorderLayout.NORTH);
        p2.add(jScrollPane2, BorderLayout.CENTER);
        p3.add(jScrollPane3, BorderLayout.CENTER);
        p3.add(p4, BorderLayout.SOUTH);
        p4.add(jLabel1);
        p4.add(tprepend);
        p4.add(displayComboBox);
        p4.add(tappend);
        p4.add(jLabel2);

        JPanel p5 = new JPanel();
        p5.add(cmdGo);
        getContentPane().add(p5, BorderLayout.SOUTH);
    }

    private void mFileExitActionPerformed(ActionEvent evt) {
        // Exits the JVM rather than only disposing the window, so unsaved text in the areas is
        // lost.
        System.exit(0);
    }

    private void mHelpActionPerformed(ActionEvent evt) {
    }

    private void mEditClearPARActionPerformed(ActionEvent evt) {
        // Setting null text empties the area.
        tPARTemplate.setText(null);
    }

    private void mEditClearSEDActionPerformed(ActionEvent evt) {
        tsedinfo.setText(null);
        // Re-adding ---0--- keeps one selectable entry, so Build still has a name field (index 0)
        // after a clear.
        displayComboBox.removeAllItems();
        displayComboBox.addItem("---0---");
    }

    private void mHelpAboutActionPerformed(ActionEvent evt) {
        JOptionPane.showMessageDialog(null, "Template PAR Builder v.01b\n\n"
                + "1. Load/create template par file, using defined search/replace value(s)\n"
                + "2. Load/create sed_info.txt\n"
                + "3. Select the columns to search sed_info.txt\n"
                + "4. Click GO\n\n\n"
                + "Note: sed_info files have each field seperated by a semicolon.  Do not use a semicolon for text values in any search fields, it will skip to the next value when it encounters a semicolon.",
                "About Template PAR Builder", JOptionPane.INFORMATION_MESSAGE);
    }

    private void mFileLoadPARActionPerformed(ActionEvent evt) {
        // A null name from the dialog ends the handler without touching the template.
        TomoFileDialog fileDialog = new TomoFileDialog(this, "Input PREP Par File", FileDialog.LOAD, " *.par");
        String parFilename = fileDialog.getFileName();

        if (parFilename == null) {
            return;
        }
        try (FileReader reader = new FileReader(parFilename);
             BufferedReader br = new BufferedReader(reader)) {
            // Reading into the area replaces its whole content with the file's text.
            tPARTemplate.read(br, null);
            tPARTemplate.requestFocus();
        } catch (Exception e2) {
            System.out.println(e2);
            JOptionPane.showMessageDialog(this, "PAR Template could not be read:\n" + e2, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void mFileLoadSEDActionPerformed(ActionEvent evt) {
        TomoFileDialog fileDialog = new TomoFileDialog(this, "Input Value File", FileDialog.LOAD, " *.txt");
        String sedFilename = fileDialog.getFileName();

        if (sedFilename == null) {
            return;
        }
        try {
            FileReader reader = new FileReader(sedFilename);
            BufferedReader br = new BufferedReader(reader);
            tsedinfo.read(br, null);
            br.close();
            tsedinfo.requestFocus();
            displayComboBox.removeAllItems();
            
            //checking that every line has the same number of fields
            String[] sedlines = tsedinfo.getText().split("\\n");
            // The first line's field count is the reference every other line must match.
            // StringTokenizer skips empty tokens, so "a;;b" counts 2 and a trailing semicolon adds
            // nothing. Example: first line "a;b;c" gives m = 3, and a second line "d;e" gives n =
            // 2, which raises the error for row 2.
            StringTokenizer tokenizer = new StringTokenizer(sedlines[0],";");
            int m = tokenizer.countTokens();
            for (int sedlinecount=1;sedlinecount<sedlines.length;sedlinecount++){
               tokenizer = new StringTokenizer(sedlines[sedlinecount],";");
               int n = tokenizer.countTokens();
               if (m!=n){
                  JOptionPane.showMessageDialog(this, "Template Values (sed_info) is not valid:\nRow" + (sedlinecount+1) + " has " + n + " items", "Error", JOptionPane.ERROR_MESSAGE);
                  // On a mismatch the chooser gets only ---0---, so Build can still run but names
                  // files from field 0.
                  displayComboBox.addItem("---0---");
                  return;
               }
            }
            
            // For m = 3 the entries are ---0---, ---1---, ---2---. An empty file gives m = 0 and
            // leaves the box empty, so the selected index becomes -1 and Build stops at its
            // name-field check.
            for (int i=0;i<m;i++){
                  displayComboBox.addItem("---" + i + "---");
            }
            
        } catch (Exception e2) {
            // Read errors are only printed to standard output; no dialog is shown here.
            System.out.println(e2);
        }
    }

    private void cmdGoActionPerformed(ActionEvent evt) {

        //checks for valid information
        String parfile = tPARTemplate.getText();
        // Trimming makes a template of only whitespace count as empty.
        if (parfile == null || parfile.trim().length() == 0) {
            JOptionPane.showMessageDialog(this, "PAR Template is empty", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        String text = tsedinfo.getText();
        if (text == null || text.trim().length() == 0) {
            JOptionPane.showMessageDialog(this, "Template Values (sed_info) is empty", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // String.split drops trailing empty strings, so a final newline does not produce an extra
        // file, but a blank line in the middle is kept as a row.
        String[] sedlines = text.split("\\n");

        //build out the file names
        String prependtext = tprepend.getText();
	String appendtext = tappend.getText();
        int item = displayComboBox.getSelectedIndex();
        String[] saveparname = new String[sedlines.length];
        for (int sedlinecount = 0; sedlinecount < sedlines.length; sedlinecount++) {
            // Unlike the tokenizer used when loading, split(";") keeps inner empty fields in
            // place: "a;;b" gives three fields with an empty middle one. Trailing empty fields are
            // still dropped, though.
            String[] cursedline = sedlines[sedlinecount].split(";");
            // Every row is checked before any file is written. For example, with field 2 selected,
            // the row "x;y" has only 2 fields, so the build stops with that row's number and
            // writes nothing.
            if (item < 0 || item >= cursedline.length) {
                JOptionPane.showMessageDialog(this, "Template Values (sed_info) is not valid:\nRow " + (sedlinecount + 1) + " has no value for the selected file name field", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            saveparname[sedlinecount] = cursedline[item];
        }
        //number duplicate names (case-insensitive) so files are not overwritten
        for (int sedlinecount = 0; sedlinecount < sedlines.length; sedlinecount++) {
            // Each name is compared with every later name, ignoring case, and each later match
            // gets the next counter. If any match was found, the first name gets 1. Trace for A,
            // a, A, B: at row 0 the later "a" becomes a2 and the later "A" becomes A3, then row 0
            // becomes A1, giving A1, a2, A3, B.
            int m = 0;
            for (int sedlinecount2 = sedlinecount + 1; sedlinecount2 < sedlines.length; sedlinecount2++) {
                if (saveparname[sedlinecount].compareToIgnoreCase(saveparname[sedlinecount2]) == 0) {
                    m++;
                    saveparname[sedlinecount2] = saveparname[sedlinecount2] + String.valueOf(m + 1);
                }
            }
            if (m > 0) {
                saveparname[sedlinecount] = saveparname[sedlinecount] + String.valueOf(1);
            }
        }
        //add prepend and append text and the .par extension
        for (int sedlinecount = 0; sedlinecount < sedlines.length; sedlinecount++) {
            // Applied after numbering, so the counter sits before the suffix, as in
            // prependedtext-A1-appendedtext.par.
            saveparname[sedlinecount] = prependtext + saveparname[sedlinecount] + appendtext + ".par";
        }

        //asks for a folder to save the par files to
        JFileChooser saveparfilepath = new JFileChooser();
        // Only folders can be chosen; the chooser opens in the folder held in TomoFileDialog's
        // static directory field.
        saveparfilepath.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        saveparfilepath.setDialogTitle("Select folder to output PAR files");
        saveparfilepath.setAcceptAllFileFilterUsed(false);
        saveparfilepath.setCurrentDirectory(new File(TomoFileDialog.directory));
        // Cancelling the folder choice returns before any file is written, though the names above
        // were already computed.
        if (saveparfilepath.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File path = saveparfilepath.getSelectedFile();
        if (path == null) {
            return;
        }

        //builds par files
        //and save them to the folder
        int nf=0;
        for (int sedlinecount = 0; sedlinecount < sedlines.length; sedlinecount++) {
            // Starting again from the template text for every row stops one row's replacements
            // from carrying into the next file.
            parfile = tPARTemplate.getText(); //re-read
            String[] cursedline = sedlines[sedlinecount].split(";");
            for (int sedline = 0; sedline < cursedline.length; sedline++) {
                // Each literal ---i--- is replaced everywhere for i from 0 up to the row's field
                // count. Placeholders with no matching field in the row stay in the output
                // unchanged.
                parfile = parfile.replace("---" + sedline + "---", cursedline[sedline]);
            }

            // FileOutputStream truncates any file of the same name already in the folder.
            // Numbering only keeps names distinct within this run.
            try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path + "/" + saveparname[sedlinecount]), "utf-8"))) {
                writer.write(parfile);
                writer.flush();
                writer.close();
                nf++;
            } catch (IOException ex) {
                // A failed write is printed and the loop goes on with the next row; nf counts only
                // successful writes, so the total shown can be below the row count.
                ex.printStackTrace();
            }
        }

        JOptionPane.showMessageDialog(this, "Build PAR Files have been completed.\n"
                + "Total files = " + nf, "Info", JOptionPane.INFORMATION_MESSAGE);

    }

    /**
     * Pressing Enter in the prefix field does nothing; the prefix is read only when Build runs.
     */
    private void tprependActionPerformed(ActionEvent evt) {
    }

   private JButton cmdGo;
    private JComboBox displayComboBox;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JMenuBar jMenuBar1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JTextArea jTextArea1;
    private JLabel lPARTemplate;
    private JLabel lsedinfo;
    private JMenu mEdit;
    private JMenuItem mEditClearPAR;
    private JMenuItem mEditClearSED;
    private JMenu mFile;
    private JMenuItem mFileExit;
    private JMenuItem mFileLoadPAR;
    private JMenuItem mFileLoadSED;
    private JMenu mHelp;
    private JMenuItem mHelpAbout;
    /**
     * Build reads the template and value areas at click time, so manual edits after loading a file
     * are included.
     */
    private JTextArea tPARTemplate;
    private JTextField tappend;
    private JTextField tprepend;
    private JTextArea tsedinfo;
}
