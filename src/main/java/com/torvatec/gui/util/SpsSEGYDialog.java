/*
 * Imports shot (SPS) and receiver (RPS) survey records into the trace headers of a SEG-Y file from
 * a non-modal Swing dialog. InputPanelSPS collects the file names and the header byte positions
 * that hold line and point numbers. OK starts a MegerTask thread that runs doJobs. doJobs loads
 * both record files through SpsReader, with each line parsed by SpsData, then copies the SEG-Y
 * file header and every trace. For each trace it looks up the shot and receiver by the numbers
 * stored in the trace header and writes positions, elevations and statics back, or marks the trace
 * dead when either lookup fails. Progress goes to the status bar and failures go to a message
 * dialog.
 */
package com.torvatec.gui.util;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.util.ByteUtil;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SpsSEGYDialog extends JDialog
{
   /**
    * Owner frame, kept as the parent of the error dialog shown by the worker thread.
    */
   private Frame frame = null;
   private StatusBar statusBar = null;

   /**
    * Built in init; doJobs reads every file name and header position from it each time a task
    * runs.
    */
   public InputPanelSPS input = null;

   public SpsSEGYDialog(Frame frame)
   {
      // Non-modal, so the owner frame stays usable while an import runs.
      super(frame, false);

      this.setTitle(
         "Import SPS/RPS to SEGY");
      this.frame = frame;

      init();
   }

   private void init()
   {
      // Stacks three rows in one column: inputs, the OK/Cancel buttons, then the status bar that
      // doJobs updates. One constraints object is reused, so each field is set again before every
      // add.
      Container contentPane = getContentPane();
      GridBagLayout contentLayout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      contentPane.setLayout(contentLayout);

      // InputPanel
      input = new InputPanelSPS();
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.BOTH;
      c.insets = new Insets(10, 10, 10, 10);
      contentLayout.setConstraints(input, c);
      contentPane.add(input);

      // ActionPanel
      ActionPanel action = new ActionPanel();
      c.gridx = 0;
      c.gridy = 1;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.BOTH;
      c.insets = new Insets(10, 10, 10, 10);
      contentLayout.setConstraints(action, c);
      contentPane.add(action);

      // add events
      ActionListener l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            ok();
         }
      };
      action.getOkButton().addActionListener(l);
      l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            cancel();
         }
      };
      action.getCancelButton().addActionListener(l);

      // StatusBar
      statusBar = new StatusBar();
      c.gridx = 0;
      c.gridy = 2;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.BOTH;
      c.insets = new Insets(0, 0, 0, 0);
      contentLayout.setConstraints(statusBar, c);
      contentPane.add(statusBar);
   }

   /**
    * Current worker, kept so ok() can ignore clicks while an import is still running.
    */
   private MegerTask task;

   private void ok()
   {
      // A second click during an import is ignored instead of starting a second thread on the same
      // files.
      if (task != null && task.isAlive()) return;
      if(!isComplete())
      {
         return;
      }

      // start task for threading
      task = new MegerTask();
      task.start();
   }

   private void cancel()
   {
      this.setVisible(false);
      this.dispose();
   }

   /**
    * Returns true unconditionally; the field checks happen later in the InputPanelSPS getters,
    * which throw inside the worker thread and so end up in its error dialog.
    */
   private boolean isComplete()
   {
      return true;
   }

   /**
    * Runs doJobs off the event thread so the dialog stays responsive. Any exception, such as bad
    * field text, a blank file name or a parse error, is logged and then reported in a modal error
    * box over the frame.
    */
   private class MegerTask extends Thread
   {
      public void run()
      {
         try
         {
            doJobs();
         }
         catch(Exception e)
         {
            Debug.printStackTrace(e);
            JOptionPane.showMessageDialog(frame,
               e.toString(), "Error",
               JOptionPane.ERROR_MESSAGE);
         }
      }
   };

   /**
    * Parses one fixed-column SPS/RPS record using 0-based substring indices on the trimmed line,
    * padded to 71 characters. Blank optional fields keep their defaults.
    */
   class SpsData
   {
      /**
       * Stays -1 when the line field holds no digits.
       */
      int lineNum = -1;
      int pointNum = 0;
      int statics = 0;
      float depth = 0;
      float datum = 0;
      int upholeTime = 0;
      float waterDepth = 0;
      double x = 0;
      double y = 0;
      float elevation = 0;
      short sweep = 0;

      /**
       * Needs a line of at least 71 characters, which SpsReader ensures by padding; a shorter one
       * makes substring throw StringIndexOutOfBoundsException.
       */
      SpsData(String line) throws Exception
      {
         // Only the digits of columns 1-16 are kept, so a field such as "L 1020" gives 1020; with
         // no digits at all, lineNum stays -1.
         String text = getNumText(line.substring(1, 17).trim());
         if(!text.equals(""))
         {
            if(text.indexOf(".") > 0)
            {
               lineNum = Math.round(100*Float.parseFloat(text));
            }
            else
            {
               lineNum = Integer.parseInt(text);
            }
         }

         // The point field spans columns 17-25 for S records and 17-24 for every other record.
         if(line.startsWith("S"))
         {
            text = line.substring(17, 26).trim();
         }
         else
         {
            text = line.substring(17, 25).trim();
         }
         
         // A point with a decimal point is scaled by 100 and rounded, so "101.5" becomes 10150
         // while "1015" stays 1015. Unlike the other fields, a blank point is not allowed:
         // parseInt("") throws NumberFormatException.
         if(text.indexOf(".") > 0)
         {
            pointNum = Math.round(100*Float.parseFloat(text));
         }
         else
         {
            pointNum = Integer.parseInt(text);
         }

         // The remaining fields sit at fixed columns: statics 28-31, depth 32-35, datum 36-39,
         // uphole 40-41, water depth 42-45, x 46-54, y 55-64 and elevation 65-70. Non-numeric text
         // in any of them throws.
         text = line.substring(28, 32).trim();
         if(!text.equals(""))
         {
            statics = Integer.parseInt(text);
         }

         text = line.substring(32, 36).trim();
         if(!text.equals(""))
         {
            depth = Float.parseFloat(text);
         }

         text = line.substring(36, 40).trim();
         if(!text.equals(""))
         {
            datum = Float.parseFloat(text);
         }

         text = line.substring(40, 42).trim();
         if(!text.equals(""))
         {
            upholeTime = Integer.parseInt(text);
         }

         text = line.substring(42, 46).trim();
         if(!text.equals(""))
         {
            waterDepth = Float.parseFloat(text);
         }

         text = line.substring(46, 55).trim();
         if(!text.equals(""))
         {
            x = Double.parseDouble(text);
         }

         text = line.substring(55, 65).trim();
         if(!text.equals(""))
         {
            y = Double.parseDouble(text);
         }

         text = line.substring(65, 71).trim();
         if(!text.equals(""))
         {
            elevation = Float.parseFloat(text);
         }

         // Column 26 chooses the sweep value written to the trace header: 1000 for "V", and 1 for
         // anything else, including a blank.
         if(line.substring(26, 27).equals("V"))
         {
            sweep = (short) 1000;
         }
         else
         {
            sweep = (short) 1;
         }
      }

      public String toString()
      {
         return "|line="+lineNum+"|point="+pointNum+
            "|x="+x+"|y="+y;
      }
   }

   /**
    * Builds a new string of only the ASCII digits, dropping signs, letters, spaces and decimal
    * points; input with no digits gives an empty string.
    */
   private String getNumText(String text)
   {
      String str = "";
      char c0 = '0';
      char c9 = '9';

      for(int i=0; i<text.length(); i++)
      {
         char c = text.charAt(i);
         if(c >= c0 && c <= c9)
         {
            str += c;
         }
      }
      return str;
   }

   /**
    * Loads every record with one prefix from a text file into a growable array. Lookups by line
    * and point scan that array linearly, so each lookup costs time proportional to numData.
    */
   class SpsReader
   {
      int numData = 0;
      /**
       * Only the first numData slots are filled.
       */
      SpsData[] spsData = new SpsData[1000];

      SpsReader(String fileName, String prefix)
         throws Exception
      {
         FileReader fr = new FileReader(fileName);
         BufferedReader br = new BufferedReader(fr);

         // read all lines and collect SPS data
         String line = null;
         try
         {
         while( (line=br.readLine()) != null)
         {
            line = line.trim();
            // Lines are trimmed first, so spaces before the prefix are allowed; lines that are
            // empty or start with any other prefix are skipped.
            if(line.equals("") || !line.startsWith(prefix))
            {
               continue;
            }
            // Blank trailing fields were trimmed away; padding to 71 columns gives them back.
            line = String.format("%-71s", line);

            // Records whose columns 26-27 read "PM" or "KL" are skipped rather than parsed.
            String kind = line.substring(26, 28);
            if(kind.equals("PM") || kind.equals("KL"))
            {
               continue;
            }

            // reallocate space
            if(numData > spsData.length-2)
            {
               // The array grows once numData passes length-2. With 1000 slots, the record
               // arriving at numData 999 triggers a new array of 1499, and all old slots are
               // copied before the store.
               SpsData[] newData = new SpsData[numData+500];
               for(int j=0; j<spsData.length; j++)
               {
                  newData[j] = spsData[j];
               }
               spsData = newData;
            }
            
            // A parse error propagates and stops the whole read; the finally block still closes
            // both readers.
            spsData[numData++] = new SpsData(line);
         }
         }
         finally
         {
            br.close();
            fr.close();
         }
      }

      /**
       * Returns the first matching record in file order, so later duplicates are never found. A
       * negative lineNum, which doJobs passes when no line header is set, matches on point alone.
       * Null means no match, and doJobs then marks the trace dead.
       */
      SpsData getData(int lineNum, int pointNum)
      {
         if(lineNum < 0)
         {
            for(int i=0; i<numData; i++)
            {
               if(spsData[i].pointNum == pointNum)
               {
                  return spsData[i];
               }
            }
         }
         else
         {
            for(int i=0; i<numData; i++)
            {
               if(spsData[i].lineNum == lineNum && spsData[i].pointNum == pointNum)
               {
                  return spsData[i];
               }
            }
         }

         return null;
      }

      SpsData getData(int idx)
      {
         return spsData[idx];
      }
   };
                                                                                
   /**
    * Reads all inputs, then makes one sequential pass over the traces. Headers are rewritten in a
    * shared buffer, and each trace is written to the output at the same position it came from.
    */
   private void doJobs() throws Exception
   {
      String inSegyFile = input.getInFile();
      String spsFile = input.getSpsFile();
      String rpsFile = input.getRpsFile();
      String outSegyFile = input.getOutFile();
      // The panel gives 1-based byte positions, and subtracting 1 gives the 0-based buffer offset.
      // A blank line field returns 0 and so becomes -1 here, which switches off the line part of
      // the lookup.
      int slineHead = input.getShotLine()-1;
      int spointHead = input.getShotPoint()-1;
      int rlineHead = input.getReceiverLine()-1;
      int rpointHead = input.getReceiverPoint()-1;

      // Reading SPS/RPS Files
      SpsReader spsReader = new SpsReader(spsFile, "S");
      SpsReader rpsReader = new SpsReader(rpsFile, "R");

      // initialize input and output
      RandomAccessFile inFile = new RandomAccessFile(inSegyFile, "r");
      // RandomAccessFile in "rw" mode does not truncate, so an existing separate output is deleted
      // to keep stale bytes from a longer old file from remaining past the new end. When both
      // names match, the input is rewritten in place: each byte range is read before it is
      // written, so reads never see already modified data.
      if(!outSegyFile.equals(inSegyFile))
      {
         File file = new File(outSegyFile);
         if(file.exists())
         {
            file.delete();
         }
      }
      RandomAccessFile outFile =
         new RandomAccessFile(outSegyFile, "rw");

      long flen = inFile.length();

      // read SEGY format
      inFile.seek(3714);
      // Offset 3714 is 3600 + 114, so the sample count comes from the first trace header and is
      // used for every trace. Samples are taken as 4 bytes each; for example, 1000 samples give
      // 4240-byte traces.
      int nSamples = inFile.readUnsignedShort();
      int traceLen = 240 + nSamples*4;

      // Integer division drops any partial trailing trace, which is then not copied.
      int nTraces = (int)((flen - 3600)/traceLen);

      // Sized to hold either the 3600-byte file header or one full trace, and reused for every
      // trace.
      byte[] buf = new byte[Math.max(traceLen, 3600)];

      // read file headers
      inFile.seek(0);
      inFile.read(buf, 0, 3600);

      // write file headers
      outFile.write(buf, 0, 3600);

      // write traces
      int seqNum = 0;
      for(int i=0; i<nTraces; i++)
      {
         // True only for multiples of 1000, so the status bar updates every 1000 traces.
         if(i/1000*1000 == i)
         {
            statusBar.setText(""+i+" of "+nTraces);
            statusBar.setProgressValue(i*1.0f/nTraces);
         }

         // read trace
         inFile.read(buf, 0, traceLen);

         // get line/point from header
         int srcLine = -1;
         if(slineHead >= 0)
         {
            srcLine = ByteUtil.getInt(buf, slineHead);
         }
         int srcPoint = ByteUtil.getInt(buf, spointHead);

         int rcvLine = -1;
         if(rlineHead >= 0)
         {
            rcvLine = ByteUtil.getInt(buf, rlineHead);
         }
         int rcvPoint = ByteUtil.getInt(buf, rpointHead);

         // get SPS/RPS data
         SpsData spsData = spsReader.getData(srcLine, srcPoint);
         SpsData rpsData = rpsReader.getData(rcvLine, rcvPoint);

         // Both records must exist; otherwise the trace is still written, but flagged dead.
         if(spsData != null && rpsData != null)
         {
            // set data
            float escaler = -100.0f;
            // With the fixed -100, the negative branch runs and gives 0.01, so dividing by it
            // multiplies by 100. An elevation of 125.4 is stored as 12540, which matches the -100
            // scalar written below.
            if(escaler == 0)
            {
               escaler = 1;
            }
            else if(escaler < 0)
            {
               escaler = -1.0f/escaler;
            }

            // Same derivation for coordinates, which also gives 0.01.
            float cscaler = -100.0f;
            if(cscaler == 0)
            {
               cscaler = 1;
            }
            else if(cscaler < 0)
            {
               cscaler = -1.0f/cscaler;
            }

            // source and receiver scalar
            ByteUtil.putShort((short)(-100), buf, 68);
            ByteUtil.putShort((short)(-100), buf, 70);

            // elevation,depth,datum,water depth
            ByteUtil.putInt(
               Math.round(spsData.elevation/escaler), buf, 44);
            ByteUtil.putInt(
               Math.round(spsData.depth/escaler), buf, 48);
            ByteUtil.putInt(
               Math.round(spsData.datum/escaler), buf, 56);
            ByteUtil.putInt(
               Math.round(spsData.waterDepth/escaler), buf, 60);

            // source x/y
            ByteUtil.putInt((int)Math.round(spsData.x/cscaler), buf, 72);
            // Math.round of a double returns a long, and the int cast keeps only its low 32 bits.
            // A coordinate above about 21474836.47 therefore wraps, while the float fields go
            // through the int-returning Math.round, which clamps instead.
            ByteUtil.putInt((int)Math.round(spsData.y/cscaler), buf, 76);

            // uphole time
            ByteUtil.putShort((short)spsData.upholeTime, buf, 94);

            // statics
            ByteUtil.putShort((short)spsData.statics, buf, 98);

            // sweep
            ByteUtil.putShort(spsData.sweep, buf, 132);

            // receiver elevation
            ByteUtil.putInt(
               Math.round(rpsData.elevation/escaler), buf, 40);

            // receiver datum elevation
            ByteUtil.putInt(
               Math.round(rpsData.datum/escaler), buf, 52);

            // receiver water depth
            ByteUtil.putInt(
               Math.round(rpsData.waterDepth/escaler), buf, 64);

            // receiver x/y
            ByteUtil.putInt((int)Math.round(rpsData.x/cscaler), buf, 80);
            ByteUtil.putInt((int)Math.round(rpsData.y/cscaler), buf, 84);

            // uphole time
            ByteUtil.putShort((short)rpsData.upholeTime, buf, 96);

            // receiver statics
            ByteUtil.putShort((short)rpsData.statics, buf, 100);

            // write trace
            outFile.write(buf, 0, traceLen);
         }
         else
         {
            // mark dead trace
            ByteUtil.putShort((short)2, buf, 28);
            // Only the two bytes at offset 28 change; the rest of the header and all samples are
            // copied as read.
            outFile.write(buf, 0, traceLen);
         }
      }

      // Cleared so the bar is empty once the run ends.
      statusBar.setText("");
      statusBar.setProgressValue(0);

      inFile.close();
      outFile.close();

      JOptionPane.showMessageDialog(this,
         "Import SPS to SEGY Finished!",
         "Info",
         JOptionPane.INFORMATION_MESSAGE);
   }

   /**
    * Collects the four file names and four header positions. Its getters check their fields only
    * when called and throw on bad input, so errors surface only once the worker reads them.
    */
   class InputPanelSPS extends JPanel
   {
      FilePanel inFile = null;
      FilePanel spsFile = null;
      FilePanel rpsFile = null;
      FilePanel outFile = null;
      Field srcLineField = null;
      Field srcPointField = null;
      Field rcvLineField = null;
      Field rcvPointField = null;
      /**
       * Selected by default. When it is cleared, getOutFile returns the input name and doJobs
       * rewrites the input in place.
       */
      JRadioButton outputNewBtn = null;

      public InputPanelSPS()
      {
         init();
      }

      private void init()
      {
         GridBagLayout layout = new GridBagLayout();
         GridBagConstraints c = new GridBagConstraints();
         this.setLayout(layout);
         // Each line/point pair shares a row: the first field sets gridy to row without advancing
         // it, and the second is pushed right by a left inset of 170.
         int row = 0;

         // input segy file name
         inFile = new FilePanel("Input SEGY File",
            "Input SEGY File", FilePanel.LOAD, true, "*.sgy");
         inFile.setColumns(30);
         c.gridx = 0;
         c.gridy = row++;
         c.weightx = 0;
         c.weighty = 0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         layout.setConstraints(inFile, c);
         this.add(inFile);

         // input sps file
         spsFile = new FilePanel("Input SPS File Name",
            "Input SPS File Name", FilePanel.LOAD, true);
         spsFile.setColumns(32);
         c.gridy = row++;
         c.insets = new Insets(10, 0, 0, 0);
         layout.setConstraints(spsFile, c);
         this.add(spsFile);

         // shot line header
         srcLineField = new Field("Shot Line Header *", "", 10, 90);
         srcLineField.setColumns(4);
         // The defaults are 1-based byte positions (181, 185, 193, 197) in the 240-byte trace
         // header.
         srcLineField.setText((new Integer(181)).toString());
         c.gridy = row;
         c.insets = new Insets(10, 0, 0, 0);
         layout.setConstraints(srcLineField, c);
         this.add(srcLineField);

         // shot point header
         srcPointField = new Field("Shot Point Header", "", 10, 90);
         srcPointField.setColumns(4);
         srcPointField.setText((new Integer(185)).toString());
         c.gridy = row++;
         c.insets = new Insets(10, 170, 0, 0);
         layout.setConstraints(srcPointField, c);
         this.add(srcPointField);

         // input rps file
         rpsFile = new FilePanel("Input RPS File Name",
            "Input RPS File Name", FilePanel.LOAD, true);
         rpsFile.setColumns(32);
         c.gridy = row++;
         c.insets = new Insets(10, 0, 0, 0);
         layout.setConstraints(rpsFile, c);
         this.add(rpsFile);

         // receiver line header
         rcvLineField = new Field("Receiver Line Header *", "", 10, 90);
         rcvLineField.setColumns(4);
         rcvLineField.setText((new Integer(193)).toString());
         c.gridy = row;
         c.insets = new Insets(10, 0, 0, 0);
         layout.setConstraints(rcvLineField, c);
         this.add(rcvLineField);

         // receiver point header
         rcvPointField = new Field(
            "Receiver Point Header", "", 35, 90);
         rcvPointField.setColumns(4);
         rcvPointField.setText((new Integer(197)).toString());
         c.gridy = row++;
         c.insets = new Insets(10, 170, 0, 0);
         layout.setConstraints(rcvPointField, c);
         this.add(rcvPointField);

         // option
         outputNewBtn = new JRadioButton("Output New SEGY");
         outputNewBtn.setSelected(true);
         c.gridy = row++;
         c.insets = new Insets(10, 10, 0, 10);
         layout.setConstraints(outputNewBtn, c);
         this.add(outputNewBtn);

         // No gridy is set, so this button reuses the row of the output-new button and sits 150
         // pixels to its right.
         JRadioButton overWriteBtn =
            new JRadioButton("Overwrite Input SEGY");
         c.insets = new Insets(5, 150, 0, 10);
         layout.setConstraints(overWriteBtn, c);
         this.add(overWriteBtn);

         ButtonGroup bg = new ButtonGroup();
         bg.add(outputNewBtn);
         bg.add(overWriteBtn);

         ActionListener al =
            new ActionListener()
         {

            public void actionPerformed(ActionEvent e)
            {
               // Both radio buttons fire this listener, and the output file chooser is enabled
               // only when a new output is chosen.
               outFile.setEnabled(outputNewBtn.isSelected());
            }
         };

         outputNewBtn.addActionListener(al);
         overWriteBtn.addActionListener(al);

         // output segy file name
         outFile = new FilePanel(null,
            "Output New SEGY File",
            FilePanel.SAVE, true, "*.sgy");
         outFile.setColumns(30);
         c.gridx = 0;
         c.gridy = row++;
         c.weightx = 0;
         c.weighty = 0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets(10, 0, 0, 0);
         layout.setConstraints(outFile, c);
         this.add(outFile);
      }

      public String getInFile() throws Exception
      {
         return getFileName(inFile);
      }

      public String getSpsFile() throws Exception
      {
         return getFileName(spsFile);
      }

      public String getRpsFile() throws Exception
      {
         return getFileName(rpsFile);
      }

      public String getOutFile() throws Exception
      {
         if(outputNewBtn.isSelected())
         {
            return getFileName(outFile);
         }
         else
         {
            return getFileName(inFile);
         }
      }

      /**
       * An empty or blank name fails with the same message for every panel, the output panel
       * included.
       */
      private String getFileName(FilePanel filePane) throws Exception
      {
         String fname = filePane.getFileName();
         if(fname == null || fname.trim().equals(""))
         {
            throw new Exception(
               "Error: Input file name not specified!");
         }

         return fname;
      }

      /**
       * Blank text returns 0, which doJobs turns into -1 to match by point alone. Even positions
       * are rejected, so only odd 1-based starts such as 181 pass, and non-numeric text throws
       * NumberFormatException.
       */
      public int getShotLine() throws Exception
      {
         String text = srcLineField.getText().trim();
         if(text.equals(""))
         {
            return 0;
         }

         int id = Integer.parseInt(text);
         if(id/2*2 == id)
         {
            throw new Exception("Invalid Shot Line Header");
         }

         return id;
      }

      /**
       * Unlike the line getters, the text is not trimmed and a blank is not allowed, so empty or
       * space-padded input throws NumberFormatException.
       */
      public int getShotPoint() throws Exception
      {
         int id = Integer.parseInt(srcPointField.getText());
         if(id/2*2 == id)
         {
            throw new Exception("Invalid Shot Point Header");
         }

         return id;
      }

      /**
       * Same rules as getShotLine: blank gives 0, and even or non-numeric values throw.
       */
      public int getReceiverLine() throws Exception
      {
         String text = rcvLineField.getText().trim();
         if(text.equals(""))
         {
            return 0;
         }

         int id = Integer.parseInt(text);
         if(id/2*2 == id)
         {
            throw new Exception("Invalid Receiver Line Header");
         }

         return id;
      }

      /**
       * Same rules as getShotPoint: the text must be an odd integer with no surrounding spaces.
       */
      public int getReceiverPoint() throws Exception
      {
         int id = Integer.parseInt(rcvPointField.getText());
         if(id/2*2 == id)
         {
            throw new Exception("Invalid Receiver Point Header");
         }

         return id;
      }
   };
};
