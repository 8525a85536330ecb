/*
 * Collects auto-picking settings in a dialog, writes them to a parameter file, runs the external
 * auto_picker.sh script, and polls the script's log to show progress. The constructor copies the
 * source and receiver IDs and the shot count from the document before init builds the form,
 * because init uses them to fill defaults. OK validates the fields, disables the button and runs
 * ok() on a worker thread. Cancel sets a volatile flag that the polling loop checks. After a
 * finished run, the pick file is imported into the project through ConvertTP and then deleted.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.ActionPanel;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.Debug;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class FullAutoPicker extends JDialog {

  FilePanel fileField;
  Field velocity;
  Field windowlen;
  Field startField;
  Field endField;
  /**
   * Copied from the document's SEGY map and written unchanged as the fifth and sixth lines of the
   * parameter file.
   */
  int shotOffset;
  int recOffset;
  
  /**
   * Holds the document's shot count until ok() replaces it with the number of requested shots,
   * which is the progress denominator.
   */
  int total = 0;
  StatusBar statusBar;
  TimePickerView pickerview;
  JCheckBox overrid;

  /**
   * Volatile because cancel() sets it on the event thread while the worker thread in ok() reads
   * it.
   */
  volatile boolean cancelled = false;

  JButton applyButton;
  
  public FullAutoPicker(TimePickerView view) {
    super(view.app.frame);
        
    shotOffset = view.doc.segyMap.sourceID;
    recOffset = view.doc.segyMap.receiverID;
    
    pickerview = view;
    // Must be set before init, which uses it as the default end shot.
    total = view.doc.getShotCount();

    String oldName = view.doc.segyFileName;
    
    init(oldName);
    
    setTitle("Full Automatic Picker");
    pack();
    setLocationRelativeTo(view.app.frame);
    setVisible(true);

  }
  private void init(String name) {
    JPanel center = new JPanel();
    center.setLayout(new BoxLayout(center,BoxLayout.Y_AXIS));
    center.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

    fileField = new FilePanel("Input SEGY File", "Input SEGY File", FilePanel.LOAD, true);
    fileField.setFileName(name);
    center.add(fileField);

    center.add(Box.createVerticalStrut(10));
    
    startField = new Field("Start Shot Sequence Number :  ", 190);
    startField.setColumns(6);
    endField = new Field("End Shot Sequence Number :  ", 190);
    endField.setColumns(6);
    
    startField.setText(Integer.toString(1));
    center.add(startField);
    
    center.add(Box.createVerticalStrut(5));
    
    endField.setText(Integer.toString(total));
    center.add(endField);
    
    center.add(Box.createVerticalStrut(5));

    velocity = new Field("Linear Moveout Velocity :  ", 190);
    velocity.setColumns(6);
    // Prefilled only when positive, truncated to an int; otherwise the field starts blank.
    if (pickerview.doc.moveoutVelocity > 0) {
      velocity.setText(Integer.toString((int)pickerview.doc.moveoutVelocity));
    }
    
    windowlen = new Field("Shift Time (ms) :", 190);
    windowlen.setColumns(6);
    // The stored time is scaled by 1000 for the millisecond label, so 0.25 becomes 250; a
    // non-positive value falls back to 300.
    if (pickerview.doc.moveoutTime*1000 > 0) {
      windowlen.setText(Integer.toString((int)(pickerview.doc.moveoutTime*1000)));
    } else {
      windowlen.setText("300");
    }
    center.add(velocity);
    center.add(Box.createVerticalStrut(5));
    center.add(windowlen);

    center.add(Box.createVerticalStrut(10));
    overrid = new JCheckBox("Overwrite Existing Picks",false);
    JPanel boxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    boxPanel.add(overrid);
    center.add(boxPanel);
    
    center.add(Box.createVerticalStrut(10));
    
    ActionPanel actionPanel = new ActionPanel();
    center.add(actionPanel);

    getContentPane().add(center);

    ActionListener okListener = new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        if (!fileField.isComplete()){
          JOptionPane.showMessageDialog(fileField, "Please fill input SEGY file","Error",JOptionPane.ERROR_MESSAGE);
          return;
        }
        // The parsed values are thrown away; this only rejects non-numeric text, for example "1.5"
        // as a shot number, before ok() writes the raw text.
        try {
          Float.parseFloat(velocity.getText());
          Float.parseFloat(windowlen.getText());
          Integer.parseInt(startField.getText());
          Integer.parseInt(endField.getText());
        } catch (NumberFormatException ne) {
          JOptionPane.showMessageDialog(fileField, "Please input a number","Error",JOptionPane.ERROR_MESSAGE);
          return;
        }
        
        // Disabled so a second run cannot start; it is enabled again only after a successful
        // import at the end of ok().
        applyButton.setEnabled(false);
        // ok() sleeps and polls for as long as the script runs, so it runs here rather than on the
        // event thread, which keeps Cancel usable.
        Thread thread = new Thread() {
          @Override
          public void run() {
            ok();
          }
        };
        thread.start();
      }
    };
    applyButton = actionPanel.getOkButton(); 
    actionPanel.getOkButton().addActionListener(okListener);

    ActionListener cancelListener = new ActionListener(){

      @Override
      public void actionPerformed(ActionEvent e) {
        cancel();
      }};
      actionPanel.getCancelButton().addActionListener(cancelListener);

      statusBar = new StatusBar();
      getContentPane().add(statusBar,BorderLayout.SOUTH);

  }
  
  private void ok() {
    String outputPath = fileField.getFileName();
    // swap only the trailing extension for the pick output suffix, or append the suffix otherwise
    if (outputPath.toLowerCase().endsWith(".sgy"))
      outputPath =outputPath.substring(0, outputPath.length() - ".sgy".length()) + "auto.3dttb";
    else if (outputPath.toLowerCase().endsWith(".segy"))
      outputPath =outputPath.substring(0, outputPath.length() - ".segy".length()) + "auto.3dttb";
    else
      outputPath = outputPath + "auto.3dttb";

    String parPath = FileNameManager.getFileName(outputPath,".par");
    try {
      statusBar.setText("Starting Auto Picking ...");
      // Writes the parameter lines in a fixed order: input file, output file, velocity, shift
      // time, source ID, receiver ID, start index, end index.
      FileOutputStream stream = new FileOutputStream(parPath);
      PrintWriter out = new PrintWriter(stream);
      out.println(fileField.getFileName());
      out.println(outputPath);
      out.println(velocity.getText());
      out.println(windowlen.getText());
      out.println(shotOffset);
      out.println(recOffset);
      int s = Integer.parseInt(startField.getText());
      int e = Integer.parseInt(endField.getText());
      // Start 1 and end 40 give total 40 and are written as the zero-based indices 0 and 39.
      total = e-s+1;
      out.println(Integer.toString(s-1));
      out.println(Integer.toString(e-1));
      out.close();
      String log = FileNameManager.getFileName(outputPath,".log");
      // invoke process to pick
      String[] runcommand = { Preferences.getPrefHome() + "bin/auto_picker.sh", parPath, log };
      Runtime rt = Runtime.getRuntime();
      // The call does not wait for the process; progress comes only from the log file.
      rt.exec(runcommand);

      // monitor the log file
      int number;
      // Once a second, counts the log lines and treats each line as one finished shot, until the
      // count reaches total or the run is cancelled.
      do { 
        Thread.sleep(1000);
        number = 0;
        File file = new File(log);
        if (file.exists()) {
          BufferedReader reader = new BufferedReader(new FileReader(file));
          String line = reader.readLine();
          while (line != null && !cancelled) {
            number++;
            line = reader.readLine();
          }
          reader.close();
          // For example, 10 lines of 40 shots sets progress to 0.25.
          statusBar.setProgressValue((float)number/total);
        }
        if (number == 0) statusBar.setText(" Initializing ...");
        else 
          statusBar.setText(" Picking "+number+" of "+total+" shots ...");
      } while (!cancelled && number<total);
    } catch (IOException e) {
      Debug.printStackTrace(e);
      return;
    } catch (InterruptedException e) {
      // An interrupt ends the polling and falls through to the checks below.
      Debug.printStackTrace(e);
    }


    // Imports only when the run was not cancelled and the script produced the output file.
    if (cancelled || !(new File(outputPath).exists())) 
      return;

    // The checkbox decides whether imported picks replace existing ones.
    ConvertTP convertTP = new ConvertTP(outputPath,pickerview.doc.projectFileName,
        pickerview.app.frame, pickerview, this, statusBar, overrid.isSelected());
    statusBar.setText("Importing Picks to Project ...");
    convertTP.run();
    statusBar.setText("Auto Picking is complete.");
    applyButton.setEnabled(true);
    (new File(outputPath)).delete();

  }

  private void cancel() {
    cancelled = true;
    // The worker sees the flag within about one polling interval and skips the import.
    dispose();
  }

}
