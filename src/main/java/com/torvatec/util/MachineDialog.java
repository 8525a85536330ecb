/*
 * Shows a non-modal dialog for choosing which cluster machines go into a machine file. It reads
 * candidate host names from an available-machines file into one list, reads the names already
 * chosen from the given machine file into another, and drops each chosen name from the candidates.
 * The >> and << buttons move highlighted names between the two backing Vectors, re-sort the list
 * that grew and refresh both JLists. Apply writes the chosen names, one per line, back to the
 * machine file and closes the dialog. Sorting puts the local host name, as reported by uname -n,
 * first, and an unreadable available-machines file turns the dialog into an error message with a
 * Close button.
 */
package com.torvatec.util;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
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
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MachineDialog extends JDialog {
   public static final int SINGLE_PROCESSOR = 0;
   public static final int CLUSTER = 1;
   /**
    * Public, static and non-final, so one value is shared by every dialog and any code may change
    * it; it starts as CLUSTER.
    */
   public static int MACHINE_TYPE = CLUSTER;
   public static final int NUM_CPU = -1;
   
   /**
    * Fallback list of available machines, read only when the file named by
    * FileNameManager.baseAvailableMachineFileName is missing or is not a plain file.
    */
   private String baseMachineFileName = Preferences.getPrefHome()+"machines.txt";
   /**
    * Machine file that the current selection is read from in init and written back to in doApply.
    */
   private String tempMachineFileName = null;
   /**
    * Backing data for the two JLists; doSelect and doRemove move entries from one Vector to the
    * other and then call setListData so the lists show the change.
    */
   private Vector availableMachines = null;
   private Vector selectedMachines = null;
   private JButton selectBtn, removeBtn;
   private ActionPanel actionPanel;
   private JList availableList = null;
   private JList selectedList = null;
   
   
   /**
    * Builds the dialog and hands it to WindowUtil.show with the parent; the Frame constructor
    * below makes no such call, so its caller has to show the dialog itself.
    */
   public MachineDialog(Dialog parent, String machineFile) {
      super(parent, false);
      setPanel(machineFile);
      WindowUtil.show(parent, this);
   }
   
   public MachineDialog(Frame parent, String machineFile) {
      super(parent, false);
      setPanel(machineFile);
   }
   
   /**
    * Runs init, which sets 360x360 or 300x170, and then sets 400x400, so the final size is 400x400
    * whichever panel init built. Closing the window through its frame goes to close(), which hides
    * and disposes the dialog.
    */
   private void setPanel(String machineFile) {
      this.setTitle("Select Machines");
      tempMachineFileName = machineFile;
      
      init();
      
      setSize(400, 400);
      WindowListener l = new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            close();
         }
      };
      
      addWindowListener(l);
   }
   
   
   /**
    * Reads both files and builds one of two layouts. Only a failure to read the available-machines
    * file sets error; a missing or unreadable selection file is ignored, which leaves the
    * selection empty or partly read and the candidate list whole.
    */
   private void init() {
      availableMachines = new Vector();
      selectedMachines = new Vector();
      boolean error = false;
      
      try {
         FileReader fr = null;
         // Prefer the shared available-machines file when it exists as a regular file, else
         // machines.txt in the preferences home; if the chosen file cannot be opened the
         // FileReader throws and the error layout is built.
         File am = new File(FileNameManager.baseAvailableMachineFileName);
         if(am.exists() && am.isFile()){
            fr = new FileReader(FileNameManager.baseAvailableMachineFileName);
         } else {
            fr = new FileReader(baseMachineFileName);
         }
         
         BufferedReader br = new BufferedReader(fr);
         String line = null;
         while((line = br.readLine()) != null) {
            // Lines are trimmed and blank lines skipped, so each entry is one host name without
            // surrounding spaces.
            line = line.trim();
            if(line.length() == 0) continue;
            availableMachines.addElement(line);
         } 
         
         br.close();
      }
      catch(Exception e) {
         error = true;
      }
      
      if(!error) {
         try {
            FileReader fr = new FileReader(tempMachineFileName);
            
            BufferedReader br = new BufferedReader(fr);
            String line = null;
            while((line = br.readLine()) != null) {
               line = line.trim();
               if(line.length() == 0) continue;
               selectedMachines.addElement(line);
            } 
            
            br.close();

            // Drops each selected name from the candidates, ignoring case; the break removes only
            // the first match, so a name listed twice in the available file still shows once.
            // Example: selected "Node1" removes available "node1".
            for(int i = 0; i < selectedMachines.size(); i++) {
               String name1 = (String)selectedMachines.elementAt(i);
               for(int j = 0; j < availableMachines.size(); j++) {
                  String name2 = (String)availableMachines.elementAt(j);
                  if(name1.equalsIgnoreCase(name2)) {
                     availableMachines.remove(j);
                     break;
                  }
               }
            }
            // Only the selection is sorted here; the available list keeps file order until
            // doRemove sorts it.
            sort(selectedMachines);
         }
         catch(Exception e) {
         }
      }
            
      if(!error) {
         Container contentPane = this.getContentPane();
         
         contentPane.setLayout( new BorderLayout() );
         
            
         JPanel mainPanel = new JPanel();
         mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.X_AXIS));

         contentPane.add(mainPanel, BorderLayout.CENTER);

         
         // A rigid area 150 wide and 2 high sits above each list, giving a 2-pixel gap over the
         // header and each list panel a preferred width of at least 150.
         Dimension dms = new Dimension(150, 2);
         
         availableList = new JList(availableMachines);
         JPanel p1 = new JPanel();
         JScrollPane sp1 = new JScrollPane(availableList);
         sp1.setColumnHeaderView( new JLabel("  Available Machines") );
         p1.setLayout(new BorderLayout());
         p1.add(Box.createRigidArea(dms), BorderLayout.NORTH);
         p1.add(sp1, BorderLayout.CENTER);
         
         JPanel p2 = new JPanel();
         // Eight rows but five components: three blank labels push >> and << into the fourth and
         // fifth rows, near mid-height, and the last three rows stay empty.
         p2.setLayout(new GridLayout(8, 1));
         
         
         selectedList = new JList(selectedMachines);
         JPanel p3 = new JPanel();
         JScrollPane sp3 = new JScrollPane( selectedList );
         sp3.setColumnHeaderView( new JLabel("  Selected Machines") );
         p3.setLayout(new BorderLayout());
         p3.add(Box.createRigidArea(dms), BorderLayout.NORTH);
         p3.add(sp3, BorderLayout.CENTER);
         
         mainPanel.add(p1);
         mainPanel.add(p2);
         mainPanel.add(p3);
         
         selectBtn = new JButton(">>");
         removeBtn = new JButton("<<");
         p2.add(new JLabel("   "));
         p2.add(new JLabel("   "));
         p2.add(new JLabel("   "));
         p2.add(selectBtn);
         p2.add(removeBtn);
         
         actionPanel = new ActionPanel();
         contentPane.add(actionPanel, BorderLayout.SOUTH);
         
         // One listener serves all four buttons and picks the action by comparing the event
         // source.
         ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               if (e.getSource() == actionPanel.getRunButton()) {
                  doApply();
               } else if (e.getSource() == actionPanel.getCloseButton()) {
                  close();
               } else if(e.getSource() == selectBtn) {
                  doSelect();
               } else if(e.getSource() == removeBtn) {
                  doRemove();
               }
            }
         };
         
         actionPanel.getRunButton().addActionListener(l);
         actionPanel.getCloseButton().addActionListener(l);
         selectBtn.addActionListener(l);
         removeBtn.addActionListener(l);
         
         setSize(360, 360);
      } else {
         Container contentPane = this.getContentPane();
         GridBagLayout layout = new GridBagLayout();
         GridBagConstraints c = new GridBagConstraints();
         contentPane.setLayout(  layout );
         
         int row = 0;
         
         // Error layout: each message line gets its own GridBag row, row being incremented after
         // each use, all left-aligned with the same insets.
         JLabel label = new JLabel("Error in locating machine file(machines.txt) ");
         c.gridx = 0;
         c.gridy = row++;
         c.weightx = 1;
         c.weighty = 0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets(5, 15, 0, 10);
         layout.setConstraints(label, c);
         this.getContentPane().add(label);
         
         JLabel label1 = new JLabel("Click Configure Cluster in main menu or ");
         c.gridx = 0;
         c.gridy = row++;
         c.weightx = 1;
         c.weighty = 0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets(5, 15, 0, 10);
         layout.setConstraints(label1, c);
         this.getContentPane().add(label1);
         
         JLabel label2 = new JLabel("you may put it in ${TOMO_HOME}/cluster/mpi");
         c.gridx = 0;
         c.gridy = row++;
         c.weightx = 1;
         c.weighty = 0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets(5, 15, 0, 10);
         layout.setConstraints(label2, c);
         this.getContentPane().add(label2);
         
         JLabel label3 = new JLabel("with name: machines.txt ");
         c.gridx = 0;
         c.gridy = row++;
         c.weightx = 1;
         c.weighty = 0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets(5, 15, 0, 10);
         layout.setConstraints(label3, c);
         this.getContentPane().add(label3);
         
         JLabel label4 = new JLabel("  ");
         c.gridx = 0;
         c.gridy = row++;
         c.weightx = 1;
         c.weighty = 0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets(5, 15, 0, 10);
         layout.setConstraints(label4, c);
         this.getContentPane().add(label4);
         
         
         // The removeBtn field is reused as the only button here; its listener hides and disposes
         // the dialog just as close() does.
         removeBtn = new JButton("Close");
         c.gridx = 0;
         c.gridy = row++;
         c.weightx = 1;
         c.weighty = 0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.CENTER;
         c.insets = new Insets(5, 10, 10, 10);
         layout.setConstraints(removeBtn, c);
         contentPane.add(removeBtn);
         
         
         ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               setVisible(false);
               dispose();
            }
         };
         removeBtn.addActionListener(l);
         
         setSize(300, 170);
      }
   }
   

   /**
    * Bottom row holding Apply and Close; the dialog's shared listener compares event sources with
    * the buttons returned by the two getters.
    */
   class ActionPanel extends JPanel {
      private JButton runButton;
      private JButton closeButton;
      
      public ActionPanel() {
         GridBagLayout layout = new GridBagLayout();
         GridBagConstraints c = new GridBagConstraints();
         
         setLayout(  layout );
         
         int col = 0;
         
         runButton = new JButton("Apply");
         c.gridx = col++;
         c.gridy = 0;
         c.weightx = 0;
         c.weighty = 0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.EAST;
         c.insets = new Insets(10, 0, 10, 0);
         layout.setConstraints(runButton, c);
         add(runButton);
         
         closeButton = new JButton("Close");
         c.gridx = col++;
         c.gridy = 0;
         c.weightx = 0;
         c.weighty = 0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.EAST;
         // The 10-pixel left inset separates Close from Apply; both anchor EAST in consecutive
         // columns.
         c.insets = new Insets(10, 10, 10, 0);
         layout.setConstraints(closeButton, c);
         add(closeButton);
      }
      
      public JButton getCloseButton() {
         return this.closeButton;
      }
      
      public JButton getRunButton() {
         return this.runButton;
      }
   }
   
   /**
    * Moves each highlighted candidate to the selection. Vector.remove(Object) drops the first
    * equal entry, case-sensitively; the selection is then re-sorted, which also puts the local
    * host first, and both JLists get their Vectors again.
    */
   private void doSelect() {
      Object[] objs = availableList.getSelectedValues();
      for(int i = 0; i < objs.length; i++) {
         availableMachines.remove(objs[i]);
         selectedMachines.add(objs[i]);
      }
      sort(selectedMachines);
      availableList.setListData(availableMachines);
      selectedList.setListData(selectedMachines);
   }
   
   
   /**
    * Mirror of doSelect: moves highlighted selected names back to the candidates and re-sorts only
    * the candidate list.
    */
   private void doRemove() {
      Object[] objs = selectedList.getSelectedValues();
      for(int i = 0; i < objs.length; i++) {
         selectedMachines.remove(objs[i]);
         availableMachines.add(objs[i]);
      }
      sort(availableMachines);
      availableList.setListData(availableMachines);
      selectedList.setListData(selectedMachines);
   }
   
   // use selection sort
   private void sort(Vector v) {
      int m = v.size();
      for(int i = 0; i < m; i++) {
         String name1 = (String)v.elementAt(i);
         for(int j = i+1; j < m; j++) {
            String name2 = (String)v.elementAt(j);
            if(name1.compareTo(name2) > 0) {
               v.setElementAt(name2, i);
               v.setElementAt(name1, j);
               name1 = name2;
            }
         }
      }
      
      // put master name to the first
      String master = getMasterName(); // A machine name
      // null means the host name could not be read, and the sorted order is kept as it is.
      if(master != null) {
         for(int i = 0; i < m; i++) {
            String name = (String)v.elementAt(i);
            if(master.equalsIgnoreCase(name)) {
               if(i == 0) { // do nothing
                  break;
               }
               // Removing and re-inserting shifts the names before it down by one, so the rest
               // stay sorted. Example: [a, b, host, c] becomes [host, a, b, c].
               v.remove(i);
               v.add(0, name);
               break;
            }
         }
      }
   }
   
   private void close() {
      this.setVisible( false );
      this.dispose();
   }
   
   
   /**
    * Writes the selection to the machine file, creating parent directories when the file does not
    * exist yet; any exception goes to Debug.printStackTrace and the dialog closes either way.
    */
   private void doApply() {
      try {
         File sf = new File(tempMachineFileName);
         if(!sf.exists()) {
            sf.getParentFile().mkdirs();
         }
         
         FileOutputStream stream = new FileOutputStream(sf);
         PrintWriter out = new PrintWriter(stream);
         
         for(int i=0;i<selectedMachines.size();i++) { 
            String mName = (String)selectedMachines.elementAt(i);
            // One trailing "*" is stripped before writing, so "node2*" is written as "node2" while
            // the list entry keeps its star.
            if(mName.endsWith("*")) {
               mName = mName.substring(0, mName.length()-1);
            }
            out.println( mName );
         }
         
         out.close();
      }
      catch(Exception e) {
         com.torvatec.Debug.printStackTrace( e );
      }
      
      close();
   }
   
   /**
    * Host name of this machine from "uname -n", trimmed; null only when starting or reading the
    * process throws IOException.
    */
   public static String getMasterName() {
      String execStr = "uname -n";
      String nodeStr = execWithMsg(execStr);
      if(nodeStr == null) return null;
      nodeStr = nodeStr.trim();
      return nodeStr;
   }

   /**
    * Runs the command and returns at most the first 100 bytes of its standard output, cut at the
    * first byte below 32 or above 0x7a.
    */
   private static String execWithMsg(String execStr) {
      try {
         Runtime rt = Runtime.getRuntime();
         Process process = rt.exec(execStr);

         BufferedInputStream stream = new BufferedInputStream(process.getInputStream());
         byte[] buffer = new byte[100];
      
         // A single read call; bytes it does not fill stay 0, and a 0 ends the name in the scan
         // below.
         stream.read(buffer, 0, 100);
         
         // Cut the output off at the first non-printable character.
         int slen = 0;
         // Bytes are signed, so values of 128 and up are negative and also stop the scan. Example:
         // output "node1\n" stops at index 5 and gives "node1". If none of the 100 bytes stops the
         // scan, slen stays 0 and the result is empty.
         for(int i = 0; i < buffer.length; i++)
            if(buffer[i] < 32 || buffer[i] > 0x7a) {
               slen = i;
               break;
            }

         String result = new String(buffer, 0, slen);
      
         // Closes the process streams and destroys it without waiting for it to exit.
         stream.close();
         process.getErrorStream().close();
         process.getOutputStream().close();
         process.destroy();
         
         return result;
      } catch(IOException e) {
         return null;
      }
   }
}
