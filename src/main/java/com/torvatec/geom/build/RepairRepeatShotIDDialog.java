/*
 * Finds shots in the geometry document that share an ID and gives each repeat a new, larger ID,
 * both in memory and in the trace records of the document's database file. The constructor builds
 * a non-modal dialog and starts checkShot on a separate thread. That pass fills nonuniqueShotM,
 * nonuniqueShotS, shotList and startID, shows the counts in the labels, and enables Apply only
 * when repeats exist. Apply runs runTask on another thread, which reads those same arrays and so
 * depends on checkShot having finished. On success, a RepairShotID property change tells listeners
 * that shot IDs have changed.
 */
package com.torvatec.geom.build;

import com.torvatec.geom.GeomDoc;
import com.torvatec.geom.GeomUniqueData;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.util.ByteUtil;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.RandomAccessFile;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class RepairRepeatShotIDDialog extends JDialog{

   private GeomDoc doc;
   private StatusBar statusBar;

   private JLabel minidLabel, maxidLabel, totalLabel, maxshotLabel, startIDLabel;
   private JButton okButton;

   /**
    * nonuniqueShotM marks the first shot of each repeated ID, the one that keeps its ID;
    * nonuniqueShotS marks every later shot whose ID matched an earlier one. Both are indexed like
    * doc.shotData.
    */
   private boolean [] nonuniqueShotM, nonuniqueShotS;
   /**
    * Indexed by shot; an entry exists only where nonuniqueShotM is true, and it lists the indices
    * of that shot's repeats in ascending order.
    */
   private ShotList[] shotList;
   /**
    * Set in checkShot to the first power of ten not below the largest shot ID, stepping 1, 10, 100
    * and so on: maxID 3500 gives 10000, while maxID 1000 stops at 1000. runTask adds multiples of
    * it to repeated IDs.
    */
   private int startID;

   public RepairRepeatShotIDDialog(GeomDoc doc) {
      // Non-modal, so the owner frame stays usable while the check thread runs and fills in the
      // labels.
      super(doc.frame, false);
      setTitle("Repair Repeat ShotID");

      this.doc = doc;
      this.statusBar = doc.statusBar;

      setMenu();
      init();

      WindowListener listener = new WindowAdapter(){
         public void windowClosing(WindowEvent event){
           close();
         }
      };
      addWindowListener(listener);

      Thread appThread = new Thread(){
         public void run(){
            checkShot();
         }
      };
      appThread.start();
   }

   //--------------------------------------
   private void setMenu(){
      JMenuBar menuBar = new JMenuBar();
      setJMenuBar(menuBar);

      JMenu file = new JMenu("File");
      menuBar.add(file);

      JMenuItem exitFile = new JMenuItem("Exit");
      file.add(exitFile);

      ActionListener listener = new ActionListener(){
         public void actionPerformed(ActionEvent event){
           close();
         }
      };
      exitFile.addActionListener(listener);
   }
   //----------------------------------------

   public void close() {
      setVisible(false);
      dispose();
   }

   private void init(){
      Container contentPane = getContentPane();
      // GBL Layout
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      contentPane.setLayout(layout);
      //
      int row = 0;
      //
      minidLabel = new JLabel("Minimum ShotID: ");
      constraints.gridx = 0; constraints.gridy = row++;
      constraints.weightx = 0; constraints.weighty = 0;
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.insets = new Insets(10, 10, 0, 10);
      layout.setConstraints(minidLabel, constraints);
      contentPane.add(minidLabel);
      //
      maxidLabel = new JLabel("Maximum ShotID: ");
      constraints.gridx = 0; constraints.gridy = row++;
      constraints.weightx = 0; constraints.weighty = 0;
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.insets = new Insets(0, 10, 0, 10);
      layout.setConstraints(maxidLabel, constraints);
      contentPane.add(maxidLabel);
      //
      totalLabel = new JLabel("Number of Shots With Repeat ID: ");
      constraints.gridx = 0; constraints.gridy = row++;
      constraints.weightx = 0; constraints.weighty = 0;
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.insets = new Insets(0, 10, 0, 10);
      layout.setConstraints(totalLabel, constraints);
      contentPane.add(totalLabel);
      //
      maxshotLabel = new JLabel("Maximum Number of Shots With Same ID: ");
      constraints.gridx = 0; constraints.gridy = row++;
      constraints.weightx = 0; constraints.weighty = 0;
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.insets = new Insets(0, 10, 0, 10);
      layout.setConstraints(maxshotLabel, constraints);
      contentPane.add(maxshotLabel);
      //
      startIDLabel = new JLabel("Repair ID Number Start: ");
      constraints.gridx = 0; constraints.gridy = row++;
      constraints.weightx = 0; constraints.weighty = 0;
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.insets = new Insets(0, 10, 0, 10);
      layout.setConstraints(startIDLabel, constraints);
      contentPane.add(startIDLabel);
      //
      okButton = new JButton("Apply");
      okButton.setEnabled(false);
      constraints.gridx = 0; constraints.gridy = row;
      constraints.weightx = 0; constraints.weighty = 0;
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.insets = new Insets(20, -70, 10, 0);
      layout.setConstraints(okButton, constraints);
      contentPane.add(okButton);
      ActionListener listener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            apply();
         }
      };
      okButton.addActionListener(listener);
      //
      JButton closeButton = new JButton("Close");
      constraints.gridx = 0; constraints.gridy = row++;
      constraints.weightx = 0; constraints.weighty = 0;
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.insets = new Insets(20, 70, 10, 0);
      layout.setConstraints(closeButton, constraints);
      contentPane.add(closeButton);
      listener = new ActionListener() { public void actionPerformed(ActionEvent e) { close(); } };
      closeButton.addActionListener(listener);
      //
   }

   /**
    * Apply is disabled while the repair runs so it cannot start twice at once. It is enabled again
    * when runTask returns, whether the repair succeeded or reported an error.
    */
   private void apply(){
      okButton.setEnabled(false);

      Thread appThread = new Thread(){
         public void run(){
            runTask();
            okButton.setEnabled(true);
         }
      };
      appThread.start();
   }

   /**
    * Compares each shot not yet marked as a repeat with every later shot, so the work grows with
    * the square of the shot count. The first shot holding an ID becomes its master and collects
    * the indices of later matches. A shot already marked as a repeat is skipped as a starting
    * point because its group is already recorded. shots[0] is read first, so the shot array must
    * not be empty.
    */
   private void checkShot(){
      statusBar.setText(" Wait, checking shot id ...");

      GeomUniqueData [] shots = doc.shotData;
      int ns = shots.length;
      int minID = shots[0].id;
      int maxID = shots[0].id;

      nonuniqueShotM = new boolean[ns];
      nonuniqueShotS = new boolean[ns];
      shotList = new ShotList[ns];

      // The progress bar moves about every one percent of shots: with 250 shots nstep is 3, so an
      // update comes every third shot.
      int nstep = ns/100+1, istep=0;
      for (int i=0; i < ns; i++) {
         if (istep == nstep) {
            statusBar.setProgressValue((1.0f+i)/ns);
            istep = 0;
         }
         istep++;

         if (!nonuniqueShotS[i]) {
            int id = shots[i].id;
            // Repeats are skipped here, but each one carries the same ID as a shot already seen,
            // so the minimum and maximum still cover every ID.
            if (minID > id) minID = id;
            if (maxID < id) maxID = id;
            for (int j=i+1; j < ns; j++) {
               if (!nonuniqueShotS[j]){
                  int jd = shots[j].id;
                  if (id == jd) {
                     nonuniqueShotS[j] = true;
                     if (!nonuniqueShotM[i]) {
                        nonuniqueShotM[i] = true;
                        shotList[i] = new ShotList(id);
                     }
                     if (shotList[i].n == shotList[i].m)
                        shotList[i].doubleList();
                     shotList[i].list[shotList[i].n] = j;
                     shotList[i].n++;
                  }
               }
            }
         }
      }
      //---------------------------------------
      int nn = 0, mm = 0;
      // nn counts IDs that occur more than once, and mm counts the largest group. A master with 3
      // recorded repeats is a group of 4 shots, which is why mm is incremented afterwards when any
      // repeat exists.
      for (int i=0; i < ns; i++) {
         if (nonuniqueShotM[i]) {
            nn++;
            if (mm < shotList[i].n)
               mm = shotList[i].n;
         }
      }
      //
      startID = 1;
      while(startID < maxID) startID *= 10;
      //
      if (nn > 0) mm++;
      minidLabel.setText("Minimum ShotID: " + minID);
      maxidLabel.setText("Maximum ShotID: " + maxID);
      totalLabel.setText("Number of Shots With Repeat ID: " + nn);
      maxshotLabel.setText("Maximum Number of Shots With Same ID: " + mm);
      // The start value is shown only when there is something to repair, and Apply is enabled on
      // the same condition.
      if (nn > 0) startIDLabel.setText("Repair ID Number Start: " + startID);
      okButton.setEnabled(nn > 0);
      //
      statusBar.setProgressValue(0);
      statusBar.setText("");
   }

   /**
    * For each repeated ID, the k-th repeat (k from 1) gets the original ID plus k times startID,
    * while the master keeps its ID. With startID 10000, the second and third shots holding ID 57
    * become 10057 and 20057. The new ID is stored in the shot object first and then written into
    * every trace record of that shot.
    */
   private void runTask(){
      statusBar.setText(" Wait, repairing shot id ...");

      GeomUniqueData [] shots = doc.shotData;
      int ns = shots.length;

      // At most one shot's traces are read at a time, at 120 bytes per trace, so the buffer is
      // sized for the largest shot in the document.
      byte[] buf = new byte[doc.getMaxTraceOfShot() * 120];

      try {
         RandomAccessFile rmFile = doc.databaseFile;
         int nstep = ns/100+1, istep=0;
         for (int i=0; i < ns; i++) {
            if (istep == nstep) {
               statusBar.setProgressValue((1.0f+i)/ns);
               istep = 0;
            }
            istep++;
            if (nonuniqueShotM[i]) {
               for (int j=0; j < shotList[i].n; j++) {
                  int id = shotList[i].id + startID*(j+1);
                  int is = shotList[i].list[j];
                  GeomUniqueData s = shots[is];
                  s.id = id;

                  // start to end is inclusive, and the records follow a 200-byte block at the head
                  // of the file. A shot with start 10 and end 14 covers 5 records, or 600 bytes,
                  // beginning at offset 200 + 1200 = 1400.
                  int nt = s.end - s.start + 1;
                  int traceLen = nt * 120;
                  long filePos = 200L + s.start * 120L;
                  // The records are read into the buffer, patched there and written back to the
                  // same position, so every byte other than the ID bytes is preserved.
                  rmFile.seek(filePos);
                  rmFile.read(buf, 0, traceLen);
                  // shot id sits at byte 20 of each 120-byte trace record
                  for (int it=0; it < nt; it++) {
                     int bufPos = 120*it;
                     ByteUtil.putInt(id, buf, bufPos+20);
                  }
                  rmFile.seek(filePos);
                  rmFile.write(buf, 0, traceLen);
               }
            }
         }
      }catch(Exception e){
         e.printStackTrace();
         String msg = "Error to repair shot id.\n" + e.getMessage();
         JOptionPane.showMessageDialog(this, msg, "Error",  JOptionPane.ERROR_MESSAGE);
         statusBar.setProgressValue(0);
         statusBar.setText("");
         return;
      }
      // notify property listeners
      firePropertyChange("RepairShotID", null, " ");

      statusBar.setProgressValue(0);
      statusBar.setText("");
      String msg = "Repair shotID has been completed!";
      JOptionPane.showMessageDialog(this, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
   }

   /**
    * Growable list of shot indices for one repeated ID. n is the number stored and m the capacity,
    * which grows by 10 whenever n reaches it; only the first n entries of list are meaningful.
    */
   private class ShotList {
      int id;
      int m = 10;
      int n = 0;
      int[] list = new int[m];

      public ShotList(int id){
         this.id = id;
      }

      public void doubleList(){
         m += 10;
         int [] temp = new int[m];
         System.arraycopy(list, 0, temp, 0, n);
         list = temp;
      }
   }
}
