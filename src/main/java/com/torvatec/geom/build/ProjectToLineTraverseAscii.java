/*
 * Reads a whitespace-separated ASCII file, copies a chosen number of header lines unchanged, and
 * replaces the values in two chosen columns of every following line with the result of
 * LineTraverse.geom_to_line for that (x, y) pair, writing everything to a second file. The modal
 * dialog built by init collects the two file names, the header count and the 1-based column
 * numbers. ok validates them and hands them to a RunTask thread, which calls runTask and then
 * reports success or failure in a message box. projectLine goes straight to the LineTraverse built
 * for each run, and the status bar shows progress while data lines are processed.
 */
package com.torvatec.geom.build;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.TomoFileDialog;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ProjectToLineTraverseAscii extends JDialog{

   /**
    * Geometry handed unchanged to each LineTraverse created in runTask; the dialog itself never
    * reads or alters it.
    */
   private float [][] projectLine;

   private JTextField asciiFileFile, asciiFileFile2;
   private JButton asciiFileBtn, asciiFileBtn2;
   private JTextField lineTextField;
   private JTextField xColTextField;
   private JTextField yColTextField;
   private StatusBar statusBar;

   /**
    * The dialog is modal to the given frame, so a caller of setVisible(true) blocks until close
    * hides it. Closing through the window's title bar also goes through close, so the fields are
    * released the same way as with the Close button.
    */
   public ProjectToLineTraverseAscii(Frame frame, float[][] projectLine) {
      super(frame, true);
      setTitle("Project Ascii File To LineTraverse");
      setResizable(false);
      this.projectLine = projectLine;
      init();
      //
      WindowListener listener = new WindowAdapter(){
         public void windowClosing(WindowEvent event){
           close();
         }
      };
      addWindowListener(listener);
   }

   /**
    * Lays every control out in a single GridBagLayout column, each item taking the next row value.
    * The Apply and Close buttons are the exception: they share one cell and are pushed apart by
    * opposite left insets of -70 and 70.
    */
   private void init(){
      Container contentPane = getContentPane();
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      contentPane.setLayout(layout);
      //
      ActionListener listener;
      int row = 0;
      // Input ASCII file
      JLabel label = new JLabel("Input ASCII File :");
      constraints.gridx = 0; constraints.gridy = row++;
      constraints.weightx = 1.0; constraints.weighty = 1.0;
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.insets = new Insets(10, 10, 0, 10);
      layout.setConstraints(label, constraints);
      contentPane.add(label);
      //
      JPanel panel = new JPanel();
      panel.setLayout(new FlowLayout(FlowLayout.LEFT));
      constraints.gridx = 0; constraints.gridy = row++;
      constraints.weightx = 1.0; constraints.weighty = 1.0;
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.insets = new Insets(0, 0, 0, 0);
      layout.setConstraints(panel, constraints);
      contentPane.add(panel);
      //
      asciiFileFile = new JTextField(26);
      asciiFileBtn = new JButton("Browse");
      // With a 1000 ms threshold, presses on Browse that come less than a second apart do not fire
      // another action, so a double click does not open two file dialogs.
      asciiFileBtn.setMultiClickThreshhold(1000);
      panel.add(asciiFileFile); panel.add(asciiFileBtn);
      //
      listener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            getAsciiFile();
         }
      };
      asciiFileBtn.addActionListener(listener);
      //
      // number of header line
      TextInputPanel textPanel = new TextInputPanel("Number of Header Lines: ",8,180);
      constraints.gridx = 0; constraints.gridy = row++;
      constraints.weightx = 1.0; constraints.weighty = 1.0;
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.insets = new Insets(10, 10, 0, 10);
      layout.setConstraints(textPanel, constraints);
      contentPane.add(textPanel);
      lineTextField = textPanel.getTextField();
      //
      textPanel = new TextInputPanel("X Column Index in the File: ",8,180);
      xColTextField = textPanel.getTextField();
      constraints.gridx = 0; constraints.gridy = row++;
      constraints.weightx = 1.0; constraints.weighty = 1.0;
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.insets = new Insets(10, 10, 0, 0);
      layout.setConstraints(textPanel, constraints);
      contentPane.add(textPanel);
      //
      textPanel = new TextInputPanel("Y Column Index in the File: ",8,180);
      yColTextField = textPanel.getTextField();
      constraints.gridx = 0; constraints.gridy = row++;
      constraints.weightx = 1.0; constraints.weighty = 1.0;
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.insets = new Insets(10, 10, 0, 0);
      layout.setConstraints(textPanel, constraints);
      contentPane.add(textPanel);
      //
      // Output ASCII file2
      label = new JLabel("Output ASCII File :");
      constraints.gridx = 0; constraints.gridy = row++;
      constraints.weightx = 1.0; constraints.weighty = 1.0;
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.insets = new Insets(10, 10, 0, 10);
      layout.setConstraints(label, constraints);
      contentPane.add(label);
      //
      panel = new JPanel();
      panel.setLayout(new FlowLayout(FlowLayout.LEFT));
      constraints.gridx = 0; constraints.gridy = row++;
      constraints.weightx = 1.0; constraints.weighty = 1.0;
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.insets = new Insets(0, 0, 0, 0);
      layout.setConstraints(panel, constraints);
      contentPane.add(panel);
      //
      asciiFileFile2 = new JTextField(26);
      asciiFileBtn2 = new JButton("Browse");
      asciiFileBtn2.setMultiClickThreshhold(1000);
      panel.add(asciiFileFile2); panel.add(asciiFileBtn2);
      //
      listener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            getAsciiFile2();
         }
      };
      asciiFileBtn2.addActionListener(listener);

      JButton okButton = new JButton("Apply");
      okButton.setMultiClickThreshhold(1000);
      // gridy stays at row here without being incremented, so the Close button placed next lands
      // in the same row.
      constraints.gridx = 0; constraints.gridy = row;
      constraints.weightx = 1.0; constraints.weighty = 1.0;
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.insets = new Insets(10, -70, 10, 0);
      layout.setConstraints(okButton, constraints);
      listener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            ok();
         }
      };
      okButton.addActionListener(listener);
      contentPane.add(okButton);

      JButton closeButton = new JButton("Close");
      closeButton.setMultiClickThreshhold(1000);
      constraints.gridx = 0; constraints.gridy = row++;
      constraints.weightx = 1.0; constraints.weighty = 1.0;
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.insets = new Insets(10, 70, 10, 0);
      layout.setConstraints(closeButton, constraints);
      listener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            close();
         }
      };
      closeButton.addActionListener(listener);
      contentPane.add(closeButton);
      //=============================================

      //============= Status Bar ==========
      statusBar = new StatusBar();
      constraints.gridx = 0; constraints.gridy = row++;
      constraints.weightx = 1.0; constraints.weighty = 1.0;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.insets = new Insets(0, 0, 0, 0);
      layout.setConstraints(statusBar, constraints);
      contentPane.add(statusBar);
      //=============================================

   }
   //================= Load ASCII file =========
   private void getAsciiFile() {
      // The chosen name goes only into the text field, and ok reads it back from there, so a path
      // typed by hand works the same way. A null name leaves the field as it was.
      TomoFileDialog fileDialog = new TomoFileDialog(this, "Load ASCII File", FileDialog.LOAD, "*.txt");
      String fileName = fileDialog.getFileName();
      if (fileName != null) {
         asciiFileFile.setText(fileName);
      }
   }
   //================= Save ASCII file =========
   private void getAsciiFile2() {
      // Same pattern as getAsciiFile but with a save dialog; ok later rejects an output name equal
      // to the input name.
      TomoFileDialog fileDialog = new TomoFileDialog(this, "Save ASCII File", FileDialog.SAVE, "*.txt");
      String fileName = fileDialog.getFileName();
      if (fileName != null) {
         asciiFileFile2.setText(fileName);
      }
   }
   //===========================================

   private class TextInputPanel extends JPanel {
      private JTextField inputText;

      /**
       * Uses a default field offset of 30 pixels.
       */
      public TextInputPanel(String text, int size) {
         this(text, size, 30);
      }

      public TextInputPanel(String text, int size, int location) {
         GridBagLayout layout = new GridBagLayout();
         GridBagConstraints constraints = new GridBagConstraints();
         setLayout(layout);
         //=============================================
         JLabel label = new JLabel(text);
         constraints.gridx = 0; constraints.gridy = 0;
         constraints.weightx = 1.0; constraints.weighty = 1.0;
         constraints.fill = GridBagConstraints.NONE;
         constraints.anchor = GridBagConstraints.WEST;
         constraints.insets = new Insets(0, 0, 0, 0);
         layout.setConstraints(label, constraints);
         add(label);
         //=============================================
         inputText = new JTextField(size);
         // GridBagLayout falls back to minimum sizes when space is short, so this keeps the field
         // at least 100 by 30 pixels.
         inputText.setMinimumSize(new Dimension(100,30));
         constraints.gridx = 0; constraints.gridy = 0;
         constraints.weightx = 1.0; constraints.weighty = 1.0;
         constraints.fill = GridBagConstraints.NONE;
         constraints.anchor = GridBagConstraints.WEST;
         constraints.insets = new Insets(0, location, 0, 10);
         layout.setConstraints(inputText, constraints);
         add(inputText);
      }

      public JTextField getTextField() {
         return inputText;
      }
   }


   /**
    * Hides and disposes the dialog after dropping the references to its input fields and status
    * bar. ok reads those fields and runTask reads the status bar field when it starts, so neither
    * may run after close.
    */
   public void close() {
      setVisible(false);
      asciiFileFile  = null;
      asciiFileBtn   = null;
      asciiFileFile2 = null;
      asciiFileBtn2  = null;
      lineTextField  = null;
      xColTextField  = null;
      yColTextField  = null;
      statusBar   = null;
      dispose();
   }


   /**
    * Checks the inputs in order and stops at the first problem with an error box: input name,
    * output name, that the two trimmed names differ as strings, then the three numbers. A RunTask
    * is started only when every check passes, so the file is processed off the event thread, and
    * each accepted press of Apply starts a separate thread.
    */
   public void ok() {
      String err = "";
      //-------------- check name ------------------------
      String fileName = asciiFileFile.getText();
      if (fileName != null) fileName = fileName.trim();
      if (fileName == null || fileName.length() == 0) {
         err = "Input ASCII File is not valid.";
         JOptionPane.showMessageDialog(this, err, "Error",  JOptionPane.ERROR_MESSAGE);
         return;
      }
      //-------------- check name ------------------------
      String fileName2 = asciiFileFile2.getText();
      if (fileName2 != null) fileName2 = fileName2.trim();
      if (fileName2 == null || fileName2.length() == 0) {
         err = "Output ASCII File is not valid.";
         JOptionPane.showMessageDialog(this, err, "Error",  JOptionPane.ERROR_MESSAGE);
         return;
      }

      if (fileName.equals(fileName2)) {
         err = "Input ASCII File and Output ASCII File are same.";
         JOptionPane.showMessageDialog(this, err, "Error",  JOptionPane.ERROR_MESSAGE);
         return;
      }

      int nLine = 0, xIndex = 0, yIndex = 0;
      try {
         // err is set before each parse so that the catch block reports whichever field failed;
         // both a NumberFormatException and the range Exception thrown below land there.
         err = "Number of Header Lines is not valid.";
         nLine = Integer.parseInt(lineTextField.getText());
         err = "X Column Index in the File is not valid.";
         // Columns are entered 1-based and stored 0-based: entering 1 gives index 0, while 0 or a
         // negative number gives an index below zero and is rejected. The header count has no
         // lower bound, and a negative value just copies no header lines.
         xIndex = Integer.parseInt(xColTextField.getText()) - 1;
         if (xIndex < 0) throw new Exception("");
         err = "Y Column Index in the File is not valid.";
         yIndex = Integer.parseInt(yColTextField.getText()) - 1;
         if (yIndex < 0) throw new Exception("");
      }catch (Exception e){
         JOptionPane.showMessageDialog(this, err, "Error",  JOptionPane.ERROR_MESSAGE);
         return;
      }

      RunTask task = new RunTask(fileName, fileName2, nLine, xIndex, yIndex);
      task.start();
   }

   /**
    * Carries one run's parameters to a background thread. Its statusBar copy is taken when the
    * task is constructed, so the reset at the end of run still has a target if close clears the
    * dialog's field afterwards.
    */
   private class RunTask extends Thread {
      String fileName;
      String fileName2;
      int nLine, xIndex, yIndex;
      StatusBar statusBar = ProjectToLineTraverseAscii.this.statusBar;

      public RunTask(String fileName, String fileName2, int nLine, int xIndex, int yIndex) {
         this.fileName = fileName;
         this.fileName2= fileName2;
         this.nLine = nLine;
         this.xIndex = xIndex;
         this.yIndex = yIndex;
      }

      /**
       * Whether runTask returns or throws, the user gets a message box and the status bar is
       * cleared. An exception's message, such as the column-count text built in runTask, is shown
       * after a fixed prefix.
       */
      public void run(){
         try {
            runTask(fileName, fileName2, nLine, xIndex, yIndex);
            JOptionPane.showMessageDialog(ProjectToLineTraverseAscii.this,
                  "Project to line-traverse has been finished.", "Info", JOptionPane.INFORMATION_MESSAGE);
         }catch(Exception e){
            Debug.printStackTrace(e);
            JOptionPane.showMessageDialog(ProjectToLineTraverseAscii.this,
                  "Error to project to line-traverse:\n"+e.getMessage()
                  , "Error", JOptionPane.ERROR_MESSAGE);
         }

         statusBar.setText(" ");
         statusBar.setProgressValue(0);
      }
   }

   /**
    * Streams the input line by line, so memory use does not grow with the file. Every data line
    * must hold at least maxCol+1 whitespace-separated tokens, with numbers in the two chosen
    * columns. Otherwise the run stops with an exception after closing both files and disposing the
    * LineTraverse, and the output keeps only the lines written so far.
    */
   private void runTask(String fileName, String fileName2, int nLine, int xIndex, int yIndex) throws Exception{
      StatusBar statusBar = this.statusBar;
      statusBar.setText("Projecting Geometry ...");
      LineTraverse lineTraverse = new LineTraverse(projectLine);
      // Largest 0-based index each data line must contain: for X column 3 and Y column 5 the
      // indices are 2 and 4, so every line needs at least 5 tokens.
      int maxCol = Math.max(xIndex, yIndex);

      BufferedReader reader = new BufferedReader(new FileReader(fileName));
      PrintWriter writer = new PrintWriter(new FileOutputStream(fileName2));

      File file = new File(fileName);
      // max is the input size in bytes and charCount sums line lengths without their line breaks,
      // so charCount/max approximates the fraction read. nstep is about one percent of max, plus
      // one so it is never zero.
      int max = (int)file.length(), charCount = 0;
      int nstep = max/100+1, istep = 0;

      String line = null, strings[] = null;

      // Header lines are counted into charCount and written out unchanged. If the input runs out
      // before nLine lines, the error reports how many lines were actually read.
      for (int i=0; i < nLine; i++) {
         line = reader.readLine();
         if (line == null) {
            reader.close();
            writer.flush();
            writer.close();
            lineTraverse.dispose(); lineTraverse=null;
            throw new Exception("Number of Header Lines is "+nLine+", but the file has only "+i+" lines.");
         }
         charCount += line.length();
         writer.println(line);
      }

      while((line = reader.readLine()) != null) {
         charCount += line.length();
         // istep grows by the running charCount after each line; once it reaches nstep, the
         // current fraction is shown and istep starts over.
         if (istep >= nstep) {
            statusBar.setProgressValue((float)charCount/max);
            istep = 0;
         }
         istep += charCount;
         // Trimming first keeps leading blanks from producing an empty first token. The pattern
         // then splits on any run of spaces or tabs, so "  1.0\t2.0  3" becomes three tokens.
         strings = line.trim().split("\\s+");
         int size = strings.length;
         if (size <= maxCol) {
            reader.close();
            writer.flush();
            writer.close();
            lineTraverse.dispose(); lineTraverse=null;
            throw new Exception("Number of Columns is "+size+"\n"+line);
         }
         float x, y;
         try {
            x = Float.parseFloat(strings[xIndex].trim());
            y = Float.parseFloat(strings[yIndex].trim());
         } catch (NumberFormatException e) {
            reader.close();
            writer.flush();
            writer.close();
            lineTraverse.dispose(); lineTraverse=null;
            throw e;
         }
         // geom_to_line leaves its result in the public xout and yout fields, which are read
         // straight after the call.
         lineTraverse.geom_to_line(x, y);
         x = lineTraverse.xout;
         y = lineTraverse.yout;
         // round to two decimals
         x = Math.round(x*100)/100f;
         y = Math.round(y*100)/100f;
         strings[xIndex] = String.valueOf(x);
         strings[yIndex] = String.valueOf(y);
         // Rebuilds the line from its tokens joined by four spaces, so the original spacing and
         // tabs are not kept; columns other than X and Y are written back exactly as read.
         writer.print(strings[0]);
         for (int j=1; j < strings.length; j++)
            writer.print("    "+strings[j]);
         writer.println("");
      }
      // At the normal end of input, both files are closed and the LineTraverse is released, the
      // same cleanup the error paths perform before throwing.
      reader.close();
      writer.flush();
      writer.close();
      lineTraverse.dispose(); lineTraverse=null;

      statusBar.setText(" ");
      statusBar.setProgressValue(0);
   }
}
