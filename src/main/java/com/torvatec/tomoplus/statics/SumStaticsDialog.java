/*
 * Combines two statics files into one output file, either adding or subtracting the time value for
 * each ID, depending on the mode passed to the constructor. The constructor stores the mode,
 * builds the form (whose file fields depend on that mode) and, for summing, pre-fills file names
 * from the current project. Pressing Apply runs sumOrSubtract, which checks the form and then
 * calls sumStatics or subtractStatics. Both parse each input into shot and receiver maps keyed by
 * ID, merge the time column, and write shots and then receivers, each sorted by x. On success the
 * output file is handed to the owning app for display and the dialog hides.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.StringFormater;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SumStaticsDialog extends Dialog
{
   /**
    * Mode values stored in type; they choose the title, the labels of the input fields, the
    * default names and which merge method Apply runs.
    */
   public static final int SUM = 1;
   public static final int SUBTRACT = 2;
   
   private ActionPanel actionPanel;
   private InputPanel inputPanel;
   private StatusBar statusBar;
   private StaticsPlotApp app;
   /**
    * Holds the mode; InputPanel.init reads it through the outer instance, so it must be set before
    * init() runs.
    */
   private int type = SUM;
   /**
    * Shared by every Statics.sourceLine call, so all numbers in the output have exactly two
    * decimals.
    */
   private DecimalFormat dfxyz; //xyz decimal format

   /**
    * Construct a input dialog
    * @param parent - the parent frame
    */
   public SumStaticsDialog(Frame parent, int type, StaticsPlotApp app)
   {
      super(parent, false);
      // Assigned before init() because the inner InputPanel switches on type while it builds its
      // fields.
      this.type = type;
      this.app = app;
      setTitle((type == SUM ? "Sum " : "Subtract ") +"Statics Files");
      // Without grouping and with min and max fraction digits both 2, 1234.5 formats as "1234.50"
      // and 3 as "3.00".
      dfxyz = new DecimalFormat();
      dfxyz.setGroupingUsed(false);
      dfxyz.setMaximumFractionDigits(2);
      dfxyz.setMinimumFractionDigits(2);
      init();
      // Runs after init() because it writes into the FilePanel fields that init creates; the
      // subtract mode starts with empty fields.
      if (type == SUM)
         setFileNames();      
   }

   @Override
   public String getIncompleteReason()
   {
      return (inputPanel.getIncompleteReason());
   }

   public String getInputFileName()
   {
      return (inputPanel.getInputFileName());
   }

   public String getInputFileName2()
   {
      return inputPanel.getInputFileName2();
   }

   public String getOutputFileName()
   {
      return inputPanel.getOutputFileName();
   }
   
   /**
    * Initialize the dialog
    */
   private void init()
   {
      Container contentPane = getContentPane();
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();

      contentPane.setLayout(layout);
      actionPanel = new ActionPanel();
      inputPanel = new InputPanel();

      // The input panel sits in row 0 with weights of 1 and BOTH fill, so it takes all extra space
      // when the dialog is resized.
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 1.0f;
      c.weighty = 1.0f;
      c.fill = GridBagConstraints.BOTH;
      c.anchor = GridBagConstraints.CENTER;
      c.insets = new Insets(10, 10, 0, 10);
      layout.setConstraints(inputPanel, c);
      contentPane.add(inputPanel);
      c.gridx = 0;
      c.gridy = 1;
      // The button row keeps its preferred size and stays centred below the inputs.
      c.weightx = 0.0f;
      c.weighty = 0.0f;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.CENTER;
      c.insets = new Insets(10, 10, 10, 10);
      layout.setConstraints(actionPanel, c);
      contentPane.add(actionPanel);

      // Apply runs the whole check, merge and write sequence on the event thread.
      ActionListener l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            sumOrSubtract();
         }
      };
      actionPanel.getOkButton().addActionListener(l);
      l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            cancel();
         }
      };
      actionPanel.getCancelButton().addActionListener(l);
      
      // The status bar goes in row 2 below the buttons; with zero weights it gets no extra space.
      statusBar = new StatusBar();
      c.gridx = 0;
      c.gridy = 2;
      c.weightx = 0.0f;
      c.weighty = 0.0f;
      c.fill = GridBagConstraints.BOTH;
      c.anchor = GridBagConstraints.CENTER;
      c.insets = new Insets(10, 10, 10, 10);
      layout.setConstraints(statusBar, c);
      contentPane.add(statusBar);
   }
   
   private void setFileNames()
   {
      // Without a project name no defaults can be derived, so all three fields are left as they
      // are.
      if (FileNameManager.projectName == null)
         return;
      String defaultOutput = FileNameManager.projectName;
      // A project named "survey.prj" gives the base "survey_stats_tomo", which is passed to
      // FileNameManager to look up an existing .sts name.
      defaultOutput = defaultOutput.replace(".prj", "_stats_tomo");
      String name = FileNameManager.getLastFileName(defaultOutput, ".sts");
      String firstVersion = null;
      String secondVersion = null;
      // A null result leaves the first field empty and firstVersion null, which later skips the
      // output default.
      if (name != null) {
         inputPanel.inputFileField.setFileName(name);
         int len = name.length();
         // Takes the two characters from index len-11 up to len-9; for a 20-character name these
         // are indexes 9 and 10. The name must have at least 11 characters or substring throws.
         firstVersion = name.substring(len - 11, len - 9); 
      }
      // Switches the base to the residual variant, for example "survey_stats_rsts", for the second
      // input field.
      defaultOutput = defaultOutput.replace("_stats_tomo", "_stats_rsts");
      name = FileNameManager.getLastFileName(defaultOutput, ".sts");
      if (name != null) {
         inputPanel.inputFileField2.setFileName(name);
         int len = name.length();
         // The slice for the second name ends one character closer to the end than the first
         // (len-10 to len-8), so it needs at least 10 characters.
         secondVersion = name.substring(len - 10, len - 8);
      }
      // An output default is set only when both input names were found.
      if (firstVersion == null || secondVersion == null)
         return;
      // With pieces "ab" and "cd" the suffix is "_ab_cd_tomo_res.sts"; FileNameManager.getFileName
      // turns it into the full output name.
      String ext = "_"+ firstVersion + "_" + secondVersion +
         "_tomo_res.sts";
      inputPanel.outputFileField.setFileName(
      FileNameManager.getFileName(ext));
   }

   /**
    * Checks whether the input panel is complete.
    * @return true when panel is complete. False otherwise.
    */
   @Override
   public boolean isComplete()
   {
      // Sets the inherited completeChecked flag and then defers to the input panel, which holds
      // all the rules.
      completeChecked = true;
      return (inputPanel.isComplete());
   }

   private void sumOrSubtract()
   {
      // The license check runs before anything is read or written.
      LicenseMgr.validateLicense();
      // An incomplete form shows the reason in an error box and leaves the dialog open with
      // nothing written.
      if (!isComplete())
      {
         JOptionPane.showMessageDialog(JOptionPane
               .getFrameForComponent(this), getIncompleteReason(),
               "Error", JOptionPane.ERROR_MESSAGE);
         return;
      }
      String inFileName = getInputFileName();
      String inFileName2 = getInputFileName2();
      String outFileName = getOutputFileName();
      // Any exception from reading, parsing or writing is logged, and its message is shown; the
      // dialog then stays open and the app is not asked to display anything.
      try {
         if (type == SUM)
            sumStatics(inFileName, inFileName2, outFileName);
         else
            subtractStatics(inFileName, inFileName2, outFileName);
      } catch (Exception ex)
      {
         Debug.printStackTrace(ex);
         JOptionPane.showMessageDialog(getParentFrame(),
            ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
         return;
      }
      String msg = (type == SUM) ? "Summing Statics Files has been completed."
         : "Subtracting Statics Files has been completed.";
      JOptionPane.showMessageDialog(this, msg, "Info",
         JOptionPane.INFORMATION_MESSAGE);
      // Reached only after the chosen merge method returned normally; the dialog is hidden, not
      // disposed.
      app.displayWindow(outFileName);
      setVisible(false);
   }


   /**
    * Reads both files fully into maps, adds the second file's times into the first file's records
    * with matching IDs, and writes the result. IDs found only in the second file are added
    * unchanged.
    */
   public void sumStatics(String inFileName, String inFileName2,
      String outFileName) throws Exception
   {
      // Shots and receivers are kept in separate maps, so the same ID may be used once as a shot
      // and once as a receiver. Within one map a repeated ID replaces the earlier line.
      HashMap<Integer, Statics> firstShotMap = new HashMap<>();
      HashMap<Integer, Statics> secondShotMap = new HashMap<>();
      HashMap<Integer, Statics> firstReceiverMap = new HashMap<>();
      HashMap<Integer, Statics> secondReceiverMap = new HashMap<>();

      Statics st;
      FileReader fr = new FileReader(inFileName);
      BufferedReader br = new BufferedReader(fr);
      // Read first line: Nshot Nstaton
      String[] tokens;
      try {
      // The header line holds the shot count and then the receiver count. Reading past the end of
      // the file gives null here and throws, which sumOrSubtract reports.
      tokens = br.readLine().trim().split("\\s+");
      int nShots = Integer.parseInt(tokens[0]);
      int nReceivers = Integer.parseInt(tokens[1]);
      // Each shot line is id, x, z, time and an optional datum1 and datum2, separated by any
      // whitespace; fewer than four tokens throws.
      for (int i=0; i<nShots; i++)
      {
         tokens = br.readLine().trim().split("\\s+");
         st = new Statics();
         int shotID = Integer.parseInt(tokens[0]);
         st.id = shotID;
         st.x = Float.parseFloat(tokens[1]);
         st.z = Float.parseFloat(tokens[2]);
         st.time = Float.parseFloat(tokens[3]);
         // Only a line with exactly six tokens supplies datums; any other count sets both to -z,
         // so z = 12.5 gives datum1 = datum2 = -12.50.
         if (tokens.length == 6) { 
            st.datum1 = Float.parseFloat(tokens[4]);
            st.datum2 = Float.parseFloat(tokens[5]);            
         } else {
            st.datum1 = -st.z;
            st.datum2 = -st.z;
         }
         firstShotMap.put(shotID, st);
      }
      // Receiver lines follow the shot lines directly and use the same format; the loop variable
      // keeps the shot name but keys the receiver map.
      for (int i=0; i<nReceivers; i++)
      {
         tokens = br.readLine().trim().split("\\s+");
         st = new Statics();
         int shotID = Integer.parseInt(tokens[0]);
         st.id = shotID;
         st.x = Float.parseFloat(tokens[1]);
         st.z = Float.parseFloat(tokens[2]);
         st.time = Float.parseFloat(tokens[3]);
         if (tokens.length == 6) { 
            st.datum1 = Float.parseFloat(tokens[4]);
            st.datum2 = Float.parseFloat(tokens[5]);            
         } else {
            st.datum1 = -st.z;
            st.datum2 = -st.z;
         }
         firstReceiverMap.put(shotID, st);
      }
      // The first file is closed before the second is opened; the finally block closes whatever br
      // and fr refer to when the try ends.
      br.close();
      fr.close();

      // Processing second file
      fr = new FileReader(inFileName2);
      br = new BufferedReader(fr);
      // Read first line: Nshot Nstaton
      tokens = br.readLine().trim().split("\\s+");
      // The counts declared in the try block are reused for the second file's header.
      nShots = Integer.parseInt(tokens[0]);
      nReceivers = Integer.parseInt(tokens[1]);
      for (int i=0; i<nShots; i++)
      {
         tokens = br.readLine().trim().split("\\s+");
         st = new Statics();
         int shotID = Integer.parseInt(tokens[0]);
         st.id = shotID;
         st.x = Float.parseFloat(tokens[1]);
         st.z = Float.parseFloat(tokens[2]);
         st.time = Float.parseFloat(tokens[3]);
         if (tokens.length == 6) { 
            st.datum1 = Float.parseFloat(tokens[4]);
            st.datum2 = Float.parseFloat(tokens[5]);            
         } else {
            st.datum1 = -st.z;
            st.datum2 = -st.z;
         }
         secondShotMap.put(shotID, st);
      }
      for (int i=0; i<nReceivers; i++)
      {
         tokens = br.readLine().trim().split("\\s+");
         st = new Statics();
         int shotID = Integer.parseInt(tokens[0]);
         st.id = shotID;
         st.x = Float.parseFloat(tokens[1]);
         st.z = Float.parseFloat(tokens[2]);
         st.time = Float.parseFloat(tokens[3]);
         if (tokens.length == 6) { 
            st.datum1 = Float.parseFloat(tokens[4]);
            st.datum2 = Float.parseFloat(tokens[5]);            
         } else {
            st.datum1 = -st.z;
            st.datum2 = -st.z;
         }
         secondReceiverMap.put(shotID, st);
      }
      } finally {
         br.close();
         fr.close();
      }
      
      // Process sources and receivers
      Iterator<Integer> it = secondShotMap.keySet().iterator();
      while (it.hasNext())
      {
         int shotID = it.next();
         Statics secondStatics = secondShotMap.get(shotID);
         Statics firstStatics = firstShotMap.get(shotID);
         if (firstStatics != null)
            firstStatics.time += secondStatics.time;
         else
            firstShotMap.put(shotID, secondStatics);
      }
      // Receivers follow the same rule as shots: times are added on matching IDs, and records
      // found only in the second file are inserted.
      it = secondReceiverMap.keySet().iterator();
      while (it.hasNext())
      {
         int receiverID = it.next();
         Statics secondStatics = secondReceiverMap.get(receiverID);
         Statics firstStatics = firstReceiverMap.get(receiverID);
         if (firstStatics != null)
            firstStatics.time += secondStatics.time;
         else
            firstReceiverMap.put(receiverID, secondStatics);
      }
      
      // The header holds the merged counts separated by three spaces, so it matches the number of
      // lines that follow.
      FileWriter fw = new FileWriter(outFileName);
      PrintWriter pw = new PrintWriter(fw);
      pw.println(firstShotMap.size() + "   " + firstReceiverMap.size());
      // Sorted by x through Statics.compareTo. Arrays.sort on objects is stable, so records with
      // equal x keep the HashMap iteration order, which is not defined.
      Statics[] set = firstShotMap.values().toArray(new Statics[0]);
      Arrays.sort(set);
      for (int i=0; i<set.length; i++)
      {
         pw.println(set[i].sourceLine());
      }
      // Receiver records are written with the same sourceLine layout as shots.
      set = firstReceiverMap.values().toArray(new Statics[0]);
      Arrays.sort(set);
      for (int i=0; i<set.length; i++)
      {
         pw.println(set[i].sourceLine());
      }
      pw.close();
      fw.close();
   }

   /**
    * Same reading, sorting and writing as sumStatics, but the second file's times are subtracted
    * and only IDs already in the first file are kept.
    */
   public void subtractStatics(String inFileName, String inFileName2,
      String outFileName) throws Exception
   {
      HashMap<Integer, Statics> firstShotMap = new HashMap<>();
      HashMap<Integer, Statics> secondShotMap = new HashMap<>();
      HashMap<Integer, Statics> firstReceiverMap = new HashMap<>();
      HashMap<Integer, Statics> secondReceiverMap = new HashMap<>();
      
      Statics st;
      FileReader fr = new FileReader(inFileName);
      BufferedReader br = new BufferedReader(fr);
      // Read first line: Nshot Nstaton
      String[] tokens;
      try {
      tokens = br.readLine().trim().split("\\s+");
      int nShots = Integer.parseInt(tokens[0]);
      int nReceivers = Integer.parseInt(tokens[1]);
      for (int i=0; i<nShots; i++)
      {
         tokens = br.readLine().trim().split("\\s+");
         st = new Statics();
         int shotID = Integer.parseInt(tokens[0]);
         st.id = shotID;
         st.x = Float.parseFloat(tokens[1]);
         st.z = Float.parseFloat(tokens[2]);
         st.time = Float.parseFloat(tokens[3]);
         if (tokens.length == 6) { 
            st.datum1 = Float.parseFloat(tokens[4]);
            st.datum2 = Float.parseFloat(tokens[5]);            
         } else {
            st.datum1 = -st.z;
            st.datum2 = -st.z;
         }
         firstShotMap.put(shotID, st);
      }
      for (int i=0; i<nReceivers; i++)
      {
         tokens = br.readLine().trim().split("\\s+");
         st = new Statics();
         int shotID = Integer.parseInt(tokens[0]);
         st.id = shotID;
         st.x = Float.parseFloat(tokens[1]);
         st.z = Float.parseFloat(tokens[2]);
         st.time = Float.parseFloat(tokens[3]);
         if (tokens.length == 6) { 
            st.datum1 = Float.parseFloat(tokens[4]);
            st.datum2 = Float.parseFloat(tokens[5]);            
         } else {
            st.datum1 = -st.z;
            st.datum2 = -st.z;
         }
         firstReceiverMap.put(shotID, st);
      }
      br.close();
      fr.close();

      // Processing second file
      fr = new FileReader(inFileName2);
      br = new BufferedReader(fr);
      // Read first line: Nshot Nstaton
      tokens = br.readLine().trim().split("\\s+");
      nShots = Integer.parseInt(tokens[0]);
      nReceivers = Integer.parseInt(tokens[1]);
      // Lines of the second file are read only up to the time column; their datums are never
      // needed because only time is merged.
      for (int i=0; i<nShots; i++)
      {
         tokens = br.readLine().trim().split("\\s+");
         st = new Statics();
         int shotID = Integer.parseInt(tokens[0]);
         st.id = shotID;
         st.x = Float.parseFloat(tokens[1]);
         st.z = Float.parseFloat(tokens[2]);
         st.time = Float.parseFloat(tokens[3]);
         secondShotMap.put(shotID, st);
      }
      for (int i=0; i<nReceivers; i++)
      {
         tokens = br.readLine().trim().split("\\s+");
         st = new Statics();
         int shotID = Integer.parseInt(tokens[0]);
         st.id = shotID;
         st.x = Float.parseFloat(tokens[1]);
         st.z = Float.parseFloat(tokens[2]);
         st.time = Float.parseFloat(tokens[3]);
         secondReceiverMap.put(shotID, st);
      }
      } finally {
         br.close();
         fr.close();
      }
      
      // Process sources and receivers
      Iterator<Integer> it = secondShotMap.keySet().iterator();
      while (it.hasNext())
      {
         int shotID = it.next();
         Statics secondStatics = secondShotMap.get(shotID);
         Statics firstStatics = firstShotMap.get(shotID);
         if (firstStatics != null)
            firstStatics.time -= secondStatics.time;
      }
      it = secondReceiverMap.keySet().iterator();
      while (it.hasNext())
      {
         int receiverID = it.next();
         Statics secondStatics = secondReceiverMap.get(receiverID);
         Statics firstStatics = firstReceiverMap.get(receiverID);
         if (firstStatics != null)
            firstStatics.time -= secondStatics.time;
      }
     
      FileWriter fw = new FileWriter(outFileName);
      PrintWriter pw = new PrintWriter(fw);
      // Because nothing is added, these counts equal the first file's record counts after
      // duplicate IDs are collapsed.
      pw.println(firstShotMap.size() + "   " + firstReceiverMap.size());
      Statics[] set = firstShotMap.values().toArray(new Statics[0]);
      Arrays.sort(set);
      for (int i=0; i<set.length; i++)
      {
         pw.println(set[i].sourceLine());
      }
      set = firstReceiverMap.values().toArray(new Statics[0]);
      Arrays.sort(set);
      for (int i=0; i<set.length; i++)
      {
         pw.println(set[i].sourceLine());
      }
      pw.close();
      fw.close();
   }
   
   /**
    * Holds the Apply and Close buttons in one row; the outer init attaches the listeners through
    * the getters.
    */
   class ActionPanel extends JPanel
   {
      private JButton cancelButton;
      private JButton okButton;

      public ActionPanel()
      {
         init();
      }

      private void init()
      {
         GridBagLayout layout = new GridBagLayout();
         GridBagConstraints c = new GridBagConstraints();
         setLayout(layout);

         okButton = new JButton("Apply");
         okButton.setMnemonic('A');
         int col = 0;
         // col++ places Apply in column 0 and Close in column 1, with a 10 pixel gap before Close.
         c.gridx = col++;
         c.gridy = 0;
         c.weightx = 0.0f;
         c.weighty = 0.0f;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.EAST;
         c.insets = new Insets(0, 0, 0, 0);
         layout.setConstraints(okButton, c);
         add(okButton);

         cancelButton = new JButton("Close");
         cancelButton.setMnemonic('C');
         c.gridx = col++;
         c.gridy = 0;
         c.weightx = 0.0f;
         c.weighty = 0.0f;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.EAST;
         c.insets = new Insets(0, 10, 0, 0);
         layout.setConstraints(cancelButton, c);
         add(cancelButton);
      }

      public JButton getCancelButton()
      {
         return (cancelButton);
      }

      public JButton getOkButton()
      {
         return (okButton);
      }
   }
   
   /**
    * Form with two input file fields and one output field; the fields are public so setFileNames
    * can pre-fill them.
    */
   class InputPanel extends FormPanel
   {
      public FilePanel inputFileField;
      public FilePanel inputFileField2;
      public FilePanel outputFileField;

      public InputPanel()
      {
         init();
      }

      public String getInputFileName()
      {
         return (inputFileField.getFileName());
      }

      public String getInputFileName2()
      {
         return (inputFileField2.getFileName());
      }
      
      public String getOutputFileName()
      {
         return (outputFileField.getFileName());
      }
      
      private void init()
      {
         GridBagLayout layout = new GridBagLayout();
         GridBagConstraints c = new GridBagConstraints();

         setLayout(layout);

         int row = 0;
         // Only SUM and SUBTRACT create the input fields; any other type leaves them null, and the
         // setColumns call below then throws.
         switch (type) {
            case SUM:
               inputFileField = new FilePanel(
                  "Input TomoStatics File",
                  "Input TomoStatics File", FileDialog.LOAD, true, "*.sts");
               // In sum mode the second browser filters on "*_res.sts" names.
               inputFileField2 = new FilePanel(
                  "Input Residual Statics File",
                  "Input Residual Statics File", FileDialog.LOAD, true, "*_res.sts");
               break;
            case SUBTRACT:
               inputFileField = new FilePanel("Input Statics File 1",
                  "Input TomoStatics File", FileDialog.LOAD, true, "*.sts");
               inputFileField2 = new FilePanel("Input Statics File 2",
                  "Input Statics File", FileDialog.LOAD, true, "*.sts");
               break;
         }
            
         inputFileField.setColumns(30);
         c.gridx = 0;
         c.gridy = row++;
         c.weightx = 1.0f;
         c.weighty = 0.0f;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.anchor = GridBagConstraints.NORTHWEST;
         c.insets = new Insets(10, 0, 0, 10);
         layout.setConstraints(inputFileField, c);
         add(inputFileField);

         inputFileField2.setColumns(30);
         c.gridx = 0;
         c.gridy = row++;
         c.weightx = 1.0f;
         c.weighty = 0.0f;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.anchor = GridBagConstraints.NORTHWEST;
         c.insets = new Insets(10, 0, 0, 10);
         layout.setConstraints(inputFileField2, c);
         add(inputFileField2);
         
         // The output field is built the same way in both modes and opens a save dialog.
         outputFileField = new FilePanel("Output Statics File",
            "Output Statics File", FileDialog.SAVE, true, "*.sts");
         outputFileField.setColumns(30);
         c.gridx = 0;
         c.gridy = row++;
         c.weightx = 1.0f;
         c.weighty = 0.0f;
         c.fill = GridBagConstraints.HORIZONTAL;
         c.anchor = GridBagConstraints.NORTHWEST;
         c.insets = new Insets(10, 0, 0, 10);
         layout.setConstraints(outputFileField, c);
         add(outputFileField);
      }

      @Override
      public boolean isComplete()
      {
         // Checks run in field order, and the first failure sets incompleteReason and returns
         // false, so only one reason is reported at a time.
         completeChecked = true;
         incompleteReason = "Panel is complete";
         if (!inputFileField.isComplete())
         {
            incompleteReason = "Input statics file must be specified.\n"
                  + inputFileField.getIncompleteReason();
            return (false);
         }
         if (!inputFileField2.isComplete())
         {
            incompleteReason = "Input statics file 2 must be specified.\n"
                  + inputFileField2.getIncompleteReason();
            return (false);
         }         
         if (!outputFileField.isComplete())
         {
            incompleteReason = "Output file must be specified.\n"
                  + outputFileField.getIncompleteReason();
            return (false);
         }
         String input1 = inputFileField.getFileName();
         String input2 = inputFileField2.getFileName();
         String output = outputFileField.getFileName();
         // Names are compared without regard to case, so "A.sts" and "a.sts" count as the same
         // file; this check shows its own error box.
         if (input1.equalsIgnoreCase(output) || input2.equalsIgnoreCase(output)) {
            String msg = "The input and output file names are same.";
            JOptionPane.showMessageDialog(this, msg, "Error",
               JOptionPane.ERROR_MESSAGE);
            return false;
         }
         
         return (true);
      }
   }
   /**
    * Accepts a file name and does nothing with it; the fields keep their current contents.
    */
   public void setDefaultInputFile(String inputFile)
   {
      // ignore
   }
   
   /**
    * One shot or receiver record; an instance is created for each parsed line and written back
    * with sourceLine.
    */
   class Statics implements Comparable<Statics>
   {
      
      /**
       * Key in the shot and receiver maps, and the first column of each output line.
       */
      int id;
      public float x;
      public float z;
      public float time;
      public float datum1;
      public float datum2;

      /**
       * Formats the id and then x, z, time, datum1 and datum2 with dfxyz, giving StringFormater
       * the positions 10, 23, 36, 49, 62 and 75, which are 13 apart.
       */
      public String sourceLine()
      {
         StringBuffer sb = StringFormater.createBuffer(10, String
            .valueOf(id), true);
         StringFormater.addString(sb, 23, dfxyz.format(x), true);
         StringFormater.addString(sb, 36, dfxyz.format(z), true);
         StringFormater.addString(sb, 49, dfxyz.format(time), true);
         StringFormater.addString(sb, 62, dfxyz.format(datum1), true);
         StringFormater.addString(sb, 75, dfxyz.format(datum2), true);
         return (sb.toString());
      }

      @Override
      public int compareTo(Statics other)
      {
         // Orders by x alone, so two records with the same x compare as 0 whatever their ids. A
         // NaN x fails both tests and also gives 0.
         if (x < other.x)
            return -1;
         if (x > other.x)
            return 1;
         return 0;
      }

   }

}
