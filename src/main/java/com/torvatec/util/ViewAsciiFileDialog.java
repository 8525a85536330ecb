/*
 * A Swing window that pages through a text file a block of lines at a time and lets the user
 * rewrite the block on screen back into the file. It keeps one BufferedReader open, positioned
 * just past the last line shown, so moving forward only reads on. Moving back, resizing the block
 * and saving all reopen the file and skip lines to reach the wanted start. Save builds a temporary
 * copy holding the lines before the block, the edited text and the lines after it, replaces the
 * original with it, and then shows the block again.
 */
package com.torvatec.util;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.TomoFileDialog;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;

import javax.swing.JButton;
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
import javax.swing.ScrollPaneConstants;

/**
 * This class used to view a ASCII file.
 */

public class ViewAsciiFileDialog extends JFrame {

  private JTextField asciiFileField;
  private JLabel indexLabel;
  private JTextArea textArea;
  private JTextField sizeField;
  private JButton prevButton;
  private JButton nextButton;
  private JButton saveButton;

  /**
   * Path of the file now open; it stays unchanged when opening another file fails, so the path
   * field can be put back.
   */
  private String fileName;
  /**
   * Null until a file is opened; otherwise it sits just after line endLine of the file.
   */
  private BufferedReader reader;

  /* Store memorized value */
  private int startLine;
  /**
   * startLine and endLine are the 1-based inclusive range in the text area; endLine also counts
   * the lines taken from reader, which previous and save rely on. With nLine 10, after two pages
   * startLine is 11 and endLine is 20.
   */
  private int endLine;
  private int nLine = 10;  // number of display data

  /**
   * initialize this dialog
   *
   * @param frame
   *            2D or 3D frame
   */
  public ViewAsciiFileDialog(Frame frame) {
    super();

    // The frame must be non-null because its icon is read here.
    setIconImage(frame.getIconImage());          // 2D or 3D Frame
    setTitle("View ASCII File");
    setResizable(false);

    init();

    // Closing the window goes through close() so the open reader is released.
    WindowListener windowListener = new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        close();
      }
    };
    addWindowListener(windowListener);
  }

  /**
   * initialize all parameter
   */
  private void init() {
    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    contentPane.setLayout(layout);

    // The same variable is reused for each anonymous handler below.
    ActionListener listener = null;

    JMenuBar menuBar = new JMenuBar();           // menu
    setJMenuBar(menuBar);
    JMenu file = new JMenu("File");
    menuBar.add(file);

    JMenuItem newFile = new JMenuItem("View Error Message");
    listener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        errorMessage();
      }
    };
    newFile.addActionListener(listener);
    file.add(newFile);

    file.addSeparator();

    JMenuItem closeFile = new JMenuItem("Exit");
    listener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        close();
      }
    };
    closeFile.addActionListener(listener);
    file.add(closeFile);

    int row = 0;                                 // main panel
    JPanel textPanel = new JPanel();             // text data panel
    textPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

    constraints.gridx = 0;
    // Each component takes the next row of a single column, so they stack top to bottom in the
    // order they are added.
    constraints.gridy = row++;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 5, 0, 5);
    layout.setConstraints(textPanel, constraints);
    contentPane.add(textPanel);

    JLabel label = new JLabel("ASCII File");
    asciiFileField = new JTextField(36);
    asciiFileField.setEditable(false);

    JButton asciiFileBtn = new JButton("Browse");
    listener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        setAsciiFile();
      }
    };
    asciiFileBtn.addActionListener(listener);

    textPanel.add(label);
    textPanel.add(asciiFileField);
    textPanel.add(asciiFileBtn);


    JPanel sizePanel = new JPanel();             // quantity data panel
    sizePanel.setLayout(new FlowLayout(FlowLayout.LEFT));

    constraints.gridx = 0;
    constraints.gridy = row++;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 5, 0, 5);
    layout.setConstraints(sizePanel, constraints);
    contentPane.add(sizePanel);

    label = new JLabel("Display Lines : ");
    sizeField = new JTextField("" + nLine, 8);
    listener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        setSize();
      }
    };
    sizeField.addActionListener(listener);
    sizePanel.add(label);
    sizePanel.add(sizeField);

    indexLabel = new JLabel("    ");             // index label
    constraints.gridx = 0;
    constraints.gridy = row++;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(indexLabel, constraints);
    contentPane.add(indexLabel);

    textArea = new JTextArea(12, 50);            // text area

    // Giving the text area focus counts as starting an edit and enables Save once a file is open;
    // actual changes to the text are not tracked.
    FocusListener focusListener = new FocusListener() {

      @Override
      public void focusGained(FocusEvent e) {
        edit();
      }

      @Override
      public void focusLost(FocusEvent e) {
      }

    };
    textArea.addFocusListener(focusListener);

    JScrollPane scrollPanel = new JScrollPane(textArea,
        ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    scrollPanel.setMinimumSize(new Dimension(600, 600));
    constraints.gridx = 0;
    constraints.gridy = row++;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(scrollPanel, constraints);
    contentPane.add(scrollPanel);

    JPanel optionPanel = new JPanel();           // button panel
    optionPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    constraints.gridx = 0;
    constraints.gridy = row++;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.insets = new Insets(0, 5, 0, 5);
    layout.setConstraints(optionPanel, constraints);
    contentPane.add(optionPanel);

    prevButton = new JButton("<<");
    listener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        previous();
      }
    };
    prevButton.addActionListener(listener);
    optionPanel.add(prevButton);

    nextButton = new JButton(">>");
    listener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        next();
      }
    };
    nextButton.addActionListener(listener);
    optionPanel.add(nextButton);

    saveButton = new JButton("Save");
    // Save starts disabled; only focus on the text area with a file open turns it on.
    saveButton.setEnabled(false);
    listener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        save();
      }
    };
    saveButton.addActionListener(listener);
    optionPanel.add(saveButton);
  }

  /**
   * close this dialog
   */
  private void close() {
    if (reader != null) {
      try {
        // Errors while closing are ignored because the window is being discarded anyway.
        reader.close();
      }
      catch (Exception ex) {
        // do nothing
      }
      reader = null;
    }
    asciiFileField = null;
    textArea = null;

    this.setVisible(false);
    this.dispose();
  }

  /**
   * get ASCII file
   * CAUTION : only read one ASCII file
   */
  private void setAsciiFile() {

    JFileChooser chooser = new JFileChooser();
    // Starts in the directory shared through TomoFileDialog when one is set.
    if (TomoFileDialog.directory != null) {
      chooser.setCurrentDirectory(new File(TomoFileDialog.directory));
    }
    chooser.setFileHidingEnabled(false);
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setMultiSelectionEnabled(false);
    chooser.setDialogTitle("Load ASCII File");
    chooser.setDialogType(JFileChooser.OPEN_DIALOG);

    int retval = chooser.showDialog(this, null);

    if (retval == JFileChooser.APPROVE_OPTION) {
      File theFile = chooser.getSelectedFile();
      if (theFile != null) {
        String fileName = theFile.getPath();         // get ASCII file
        if (fileName != null) {
          asciiFileField.setText(fileName);
        }
        displayData(fileName);
      }
    }
  }

  /**
   * display file
   *
   * @param fileName
   *            file name
   */
  private void displayData(String fileName) {
    try {
      // The new reader is opened before the old one is closed, so a file that cannot be opened
      // leaves the previous file, position and display as they were, and the catch puts the
      // previous path back in the field.
      BufferedReader newReader = new BufferedReader(new FileReader(fileName));
      com.torvatec.Debug.closeQuietly(reader);
      reader = newReader;
      this.fileName = fileName;
      textArea.setText("");

      endLine = 0;
      nextButton.setEnabled(true);
      displayData();
    }
    catch (Exception ex) {
      asciiFileField.setText(this.fileName);
    }
  }

  /**
   * display data
   */
  private void displayData() {
    String line;
    try {
      // The first line is read on its own so that end of file can be detected before anything
      // changes; then Next is disabled, the label gets an end-of-file note, and the text area and
      // line range keep the last page.
      line = reader.readLine();
      if (line == null) {
        nextButton.setEnabled(false);
        indexLabel.setText(indexLabel.getText() + "    End Of File");
        return;
      }

      startLine = endLine + 1;

      // setText replaces the previous page; the following lines are appended.
      textArea.setText(line + "\n");
      endLine++;
      for (int i = 1; i < nLine; i++) {
        line = reader.readLine();
        if (line == null) {
          break;
        }
        textArea.append(line + "\n");
        endLine++;
      }

      String msg = "Line  " + startLine + " -- " + endLine;
      indexLabel.setText(msg);
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(this, "Error: read file \n" + ex.toString(),
          "Error", JOptionPane.ERROR_MESSAGE);
    }

    // After a page is read or a read fails, the text area matches what was read, so Save is turned
    // off until the next edit.
    saveButton.setEnabled(false);
  }

  /**
   * display data
   *
   * @param lineNumber
   *            beginning line number
   */
  private void displayData(int lineNumber) {
    // Reopens the file and skips lineNumber lines so the page starts at lineNumber + 1; endLine is
    // set first because displayData() derives startLine from it. If the file is shorter, skipping
    // stops at its end and the display reports end of file.
    endLine = lineNumber;
    try {
      if (reader != null) {
        reader.close();
      }
      reader = new BufferedReader(new FileReader(fileName));
      for (int i = 0; i < endLine; i++) {
        if (reader.readLine() == null) {
          break;
        }
      }
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(this, "Error: read file \n" + ex.toString(),
          "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    textArea.setText("");
    displayData();
    nextButton.setEnabled(true);
  }

  /**
   * previous data
   */
  private void previous() {
    if (reader == null) {
      return;
    }

    // Start of the block before the current one: with startLine 21 and nLine 10 this is 10,
    // showing 11 to 20. With startLine 5 it is -6, clamped to 0 with Prev disabled, showing 1 to
    // 10.
    int lineNumber = startLine - 1 - nLine;  // beginning line number
    if (lineNumber < 0) {
      prevButton.setEnabled(false);
      lineNumber = 0;
    }
    displayData(lineNumber);
  }

  /**
   * next data
   */
  private void next() {
    if (reader == null) {
      return;
    }
    // Reads on from where the reader stands, so no reopening is needed.
    displayData();
    prevButton.setEnabled(true);
  }

  /**
   * set line number to display
   */
  private void setSize() {
    int temp = 0;
    try {
      // Text that is not an integer, or a value of zero or less, is rejected and the field goes
      // back to the current value.
      temp = Integer.parseInt(sizeField.getText().trim());
      if (temp <= 0) {
        JOptionPane.showMessageDialog(this,
            "Error: Display Lines is not valid.", "Error",
            JOptionPane.ERROR_MESSAGE);
        sizeField.setText("" + nLine);
        return;
      }
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(this,
          "Error: Display Lines is not valid. \n" + ex.toString(), "Error",
          JOptionPane.ERROR_MESSAGE);
      sizeField.setText("" + nLine);
      return;
    }

    if (nLine != temp) {
      nLine = temp;
      if (reader != null) {
        // The new size applies from the current first line: showing 11 to 20 and entering 5
        // reopens the file, skips 10 lines and shows 11 to 15.
        displayData(startLine - 1);
      }
    }
  }

  /**
   * edit enable
   */
  private void edit() {
    if (reader != null) {
      saveButton.setEnabled(true);
    }
  }

  /**
   * save text area
   */
  private void save() {
    saveButton.setEnabled(false);
    // The temporary copy sits next to the original with "Temp" added to its name.
    String tempFile = fileName + "Temp";
    String line = null;
    PrintWriter writer = null;

    try {
      // recreate and rewrite temporary file
      reader.close();
      // The file is reopened because the current reader is already past the shown block.
      reader = new BufferedReader(new FileReader(fileName));
      writer = new PrintWriter(new FileOutputStream(tempFile));

      for (int i = 1; i < startLine; i++) {
        line = reader.readLine();
        writer.println(line);
      }

      String text = textArea.getText();
      // Every line of the edited text is written, blank ones included; the final newline does not
      // start an extra line.
      String[] editedLines = text.split("\n", -1);
      // For "a\nb\n" the split gives three parts and the count drops to 2; for "a\nb" it stays 2;
      // for empty text it drops to 0, so the shown block is removed from the file.
      int nEdited = editedLines.length;
      if (text.isEmpty() || text.endsWith("\n")) {
        nEdited--;
      }

      // replace the displayed lines with the edited text
      for (int i = startLine; i <= endLine; i++) {
        // Reads past the old shown lines so they are left out of the copy.
        line = reader.readLine();
      }
      for (int i = 0; i < nEdited; i++) {
        writer.println(editedLines[i]);
      }

      while ((line = reader.readLine()) != null) {
        writer.println(line);
      }

      writer.flush();
      writer.close();

      reader.close();
      File originalFile = new File(fileName);
      // The original is deleted and the copy renamed into its place; the reader was closed first
      // so the file is no longer held open.
      originalFile.delete();
      File renamedFile = new File(tempFile);
      renamedFile.renameTo(originalFile);

      // reread
      reader = new BufferedReader(new FileReader(fileName));
      // Shows the block again from the same first line, so it holds the saved text followed by
      // later lines, up to nLine.
      displayData(startLine - 1);

    }
    catch (Exception ex) {
      com.torvatec.Debug.printStackTrace(ex);
      // The partly written copy is closed and deleted; a failure before the delete above leaves
      // the original file unchanged.
      if (writer != null) {
        writer.close();
      }
      new File(tempFile).delete();
      JOptionPane.showMessageDialog(this, "Error: To save file.", "Error",
          JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * view error message
   */
  private void errorMessage() {
    // The log lies under the user's home directory, in a folder chosen by FileNameManager.is3D;
    // when the file is absent nothing happens.
    String fileName = System.getProperty("user.home")
        + (FileNameManager.is3D
            ? "/.torvatec/thrust3d/errorInformation.txt"
            : "/.torvatec/thrustline/errorInformation.txt");
    File file = new File(fileName);
    if (file.exists()) {
      asciiFileField.setText(fileName);
      displayData(fileName);
    }
  }

}
