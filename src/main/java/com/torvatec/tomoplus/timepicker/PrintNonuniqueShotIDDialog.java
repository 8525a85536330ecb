/*
 * Finds and reports problem shots in a shot array: groups that share an ID and an XY position
 * within a tolerance, groups that share an ID but differ in XY, groups that share XY but differ in
 * ID, and shots whose ID is zero or below. The constructor builds the dialog and starts checkShot
 * on a background thread. checkShot fills the per-category flag arrays and group lists, then the
 * counts and largest group sizes. The count buttons open DataTable views built from that state,
 * and Apply writes the same groups to an ASCII file on another thread. All of these read the
 * arrays and counts that checkShot sets, so they only work once it has finished; the buttons stay
 * disabled until then.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.Shot;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Display repeated, nonunique and duplicated shots, and shots with negative ID.
 */
public class PrintNonuniqueShotIDDialog extends JDialog {

    private Frame frame;
    private Shot[] shots;
    private StatusBar statusBar;
    private FilePanel outFilePanel;

    /**
     * Count buttons for the four categories. Each starts disabled, and checkShot enables it only
     * when its count is above zero, so a click always has rows to show.
     */
    private JButton totalLabel1, totalLabel2, totalLabel3, totalLabel4;
    private JLabel maxshotLabel1, maxshotLabel2, maxshotLabel3;
    private JButton okButton;
    
    /**
     * Parallel arrays, one entry per shot, for category 1 (same ID and XY), 2 (same ID, other XY)
     * and 3 (same XY, other ID). nonuniqueShotN[i] is true only when shot i heads a group.
     * nonuniqueShotSN[i] is true for every shot already placed in such a group, the head included.
     */
    private boolean[] nonuniqueShot1, nonuniqueShotS1;
    private boolean[] nonuniqueShot2, nonuniqueShotS2;
    private boolean[] nonuniqueShot3, nonuniqueShotS3;
    private boolean[] negativeID;

    /**
     * shotListN[i] is created only for a head shot i. Its list holds the head's index first, then
     * the indices of the other members in the order they were found.
     */
    private ShotList[] shotList1, shotList2, shotList3;

    private String msg11, msg12, msg21, msg22, msg31, msg32, msg4;
    private String outFileName;
    /**
     * nn1 to nn3 count groups (heads), not member shots, and nn4 counts flagged IDs. mm1 to mm3
     * are the largest group sizes, head included. checkShot sets them, and the display methods use
     * them to size table rows and columns.
     */
    private int nn1, nn2, nn3, nn4, mm1, mm2, mm3;
    
    /**
     * Two locations count as the same XY when both |dx| and |dy| are at most dr, so the match
     * region is a square box, not a circle.
     */
    private float dr;

    /**
     * Written by close on the UI thread and read by the scanning thread. volatile makes the write
     * visible to the scan loop.
     */
    private volatile boolean stop;

	/**
     * Constructor
     *
     * @param frame owner frame
     * @param shots shots to check
     * @param dr tolerance for treating two shot locations as the same XY
     */
    public PrintNonuniqueShotIDDialog(Frame frame, Shot[] shots, float dr) {
        // The second argument false makes the dialog modeless, so the owner frame stays usable
        // while the scan runs.
        super(frame, false);
        this.setTitle("Nonunique Shot");
        this.frame = frame;
        this.shots = shots;
        this.dr = dr;
        setMenu();
        intMsg();
        init();
        this.addActionListener();

        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                PrintNonuniqueShotIDDialog.this.close();
            }
        };
        this.addWindowListener(l);
        
        // With a null shot array no scan starts, so every count button and Apply stay disabled.
        if (shots != null) {
            // The pairwise scan runs off the event thread so the dialog can paint and respond
            // while it works.
            Thread appThread = new Thread() {
                public void run() {
                    checkShot();
                }
            };
            appThread.start();
        }
    }

    private void setMenu() {
        JMenuBar mb = new JMenuBar();
        setJMenuBar(mb);

        JMenu file = new JMenu("File");
        mb.add(file);

        JMenuItem exitFile = new JMenuItem("Exit");
        file.add(exitFile);

        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        };
        exitFile.addActionListener(l);
    }

    /**
     * Close the dialog and stop the shot check.
     */
    public void close() {
        // The flag is set before the window is disposed. The scan loop then returns at the start
        // of its next outer iteration and leaves the labels unchanged. The saving thread in
        // runTask does not read this flag.
        stop = true;
        this.setVisible(false);
        this.dispose();
    }
    
    /**
     * Label prefixes. checkShot and the tables append the numbers to them later, and msg12, msg22
     * and msg32 are closed with " )".
     */
    private void intMsg() {
    	msg11 = "Number of repeated shots (same ID and same XY) :  ";
    	msg12 = "( Maximum number of a group repeated shot :  ";
    	msg21 = "Number of nonunique shots (same ID and different XY) :  ";
    	msg22 = "( Maximum number of a group nonunique shot :  ";
    	msg31 = "Number of duplicated shots (same XY and different ID) :  ";
    	msg32 = "( Maximum number of a group duplicated shot :  ";
        msg4 = "Number of shots has negative ID :  ";
    }

    /**
     * initialize all components.
     */
    private void init() {
        Container contentPane = this.getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);
        int row = 0;
        
        // Disabled until checkShot finds at least one shot in this category.
        totalLabel1 = new JButton(msg11);
        totalLabel1.setEnabled(false);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(totalLabel1, c);
        contentPane.add(totalLabel1);
        
        maxshotLabel1 = new JLabel(msg12+" )");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(maxshotLabel1, c);
        contentPane.add(maxshotLabel1);
        
        totalLabel2 = new JButton(msg21);
        totalLabel2.setEnabled(false);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(totalLabel2, c);
        contentPane.add(totalLabel2);
        
        maxshotLabel2 = new JLabel(msg22+" )");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(maxshotLabel2, c);
        contentPane.add(maxshotLabel2);
        
        totalLabel3 = new JButton(msg31);
        totalLabel3.setEnabled(false);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(totalLabel3, c);
        contentPane.add(totalLabel3);
        
        maxshotLabel3 = new JLabel(msg32+" )");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(maxshotLabel3, c);
        contentPane.add(maxshotLabel3);
        
        totalLabel4 = new JButton(msg4);
        totalLabel4.setEnabled(false);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(totalLabel4, c);
        contentPane.add(totalLabel4);
        
        outFilePanel = new FilePanel("Output ASCII File Name",
                "Output ASCII File Name", FileDialog.SAVE, true, "*.txt");
        outFilePanel.setColumns(36);
        outFilePanel.textField.setPreferredSize(new Dimension(300, 20));
        outFilePanel.textField.setMinimumSize(new Dimension(300, 20));
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(20, 10, 0, 10);
        layout.setConstraints(outFilePanel, c);
        contentPane.add(outFilePanel);
        
        // gridy is taken as row without incrementing, so Apply and Close share one grid row. The
        // insets of -70 and 70 push them to either side of the cell's centre.
        okButton = new JButton("Apply");
        okButton.setEnabled(false);
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, -70, 10, 0);
        layout.setConstraints(okButton, c);
        contentPane.add(okButton);
        
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        };
        okButton.addActionListener(l);
        
        // This row++ uses the shared row and then advances it, so the status bar below gets its
        // own row.
        JButton closeButton = new JButton("Close");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 70, 10, 0);
        layout.setConstraints(closeButton, c);
        contentPane.add(closeButton);
        
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        };
        closeButton.addActionListener(l);
        
        statusBar = new StatusBar();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(statusBar, c);
        contentPane.add(statusBar);
    }

    /**
     * Check shot id and shot XY.
     *
     */
    private void checkShot() {
        // Pauses one second before scanning. An interruption during the pause is ignored and the
        // scan goes on.
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }
        statusBar.setText(" Wait, checking shot...");

        // Every result array is reallocated at the shot count, so each entry starts false or null
        // before the scan.
        int ns = shots.length;
        nonuniqueShot1 = new boolean[ns];
        nonuniqueShotS1 = new boolean[ns];
        shotList1 = new ShotList[ns];
        nonuniqueShot2 = new boolean[ns];
        nonuniqueShotS2 = new boolean[ns];
        shotList2 = new ShotList[ns];
        nonuniqueShot3 = new boolean[ns];
        nonuniqueShotS3 = new boolean[ns];
        shotList3 = new ShotList[ns];
        negativeID = new boolean[ns];
        
        // Progress is shown about every ns/100+1 shots. Example: with ns=250, nstep is 3 and istep
        // reaches 3 first at i=3, so the bar shows 4/250 and the counter resets.
        int nstep = ns / 100 + 1;
        int istep = 0;

        for (int i=0; i<ns; i++) {
            if (istep == nstep) {
                statusBar.setProgressValue((1.f + i) / ns);
                istep = 0;
            }
            istep++;
            // Cancellation is checked once per outer shot. A close during the inner loop takes
            // effect at the next i.
            if (stop) {
                return;
            }
            
            int id0 = shots[i].shotID;
            float x0 = shots[i].x;
            float y0 = shots[i].y;
            // The test is <= 0, so an ID of exactly zero is also counted here.
            negativeID[i] = (id0 <= 0);
            
            // Only later shots are compared, so each unordered pair is tested once. The cost grows
            // with the square of the shot count.
            for (int j=i+1; j<ns; j++) {
                int id = shots[j].shotID;
                float x = shots[j].x; 
                float y = shots[j].y;
                // The branches make each pair fall into at most one category. When both ID and XY
                // match, the pair goes to category 1, never to 2 or 3.
                boolean idsame = (id0 == id);
                boolean xysame = (Math.abs(x0-x) <= dr && Math.abs(y0-y) <= dr);
                if (idsame && xysame) {
                    // A shot already in a category-1 group is skipped, so it joins only one group
                    // per category. Example: shots 0, 1 and 2 all match. At i=0 they form group
                    // [0,1,2]; at i=1, shot 2 is already marked, so nothing new is created.
                    if (!nonuniqueShotS1[j]) {
                        addShotToList(nonuniqueShot1, shotList1, nonuniqueShotS1, i, j);
                    }
                } else if (idsame) {
                    if (!nonuniqueShotS2[j]) {
                        addShotToList(nonuniqueShot2, shotList2, nonuniqueShotS2, i, j);
                    }
                } else if (xysame) {
                    if (!nonuniqueShotS3[j]) {
                        addShotToList(nonuniqueShot3, shotList3, nonuniqueShotS3, i, j);
                    }
                }
            }
        }
        
        // A second pass tallies heads and the largest group size in each category from the arrays
        // filled above.
        nn1 = 0; nn2 = 0; nn3 = 0; nn4 = 0;
        mm1 = 0; mm2 = 0; mm3 = 0;
        for (int i=0; i<ns; i++) {
            // Unlike the scan, this pass updates the bar on every shot.
            statusBar.setProgressValue((1.f + i) / ns);
            if (nonuniqueShot1[i]) {
                nn1++;
                if (mm1 < shotList1[i].n) mm1 = shotList1[i].n;
            }
            if (nonuniqueShot2[i]) {
                nn2++;
                if (mm2 < shotList2[i].n) mm2 = shotList2[i].n;
            }
            if (nonuniqueShot3[i]) {
                nn3++;
                if (mm3 < shotList3[i].n) mm3 = shotList3[i].n;
            }
            if (negativeID[i]) {
                nn4++;
            }
        }

        statusBar.setProgressValue(0);
        statusBar.setText("");
        
        totalLabel1.setText(msg11 + nn1);
        maxshotLabel1.setText(msg12 + mm1+" )");
        totalLabel2.setText(msg21 + nn2);
        maxshotLabel2.setText(msg22 + mm2+" )");
        totalLabel3.setText(msg31 + nn3);
        maxshotLabel3.setText(msg32+mm3+" )");
        totalLabel4.setText(msg4 + nn4);
        // Each count button is enabled only when its category is non-empty. The largest-group
        // labels follow their count.
        totalLabel1.setEnabled(nn1>0);
        maxshotLabel1.setEnabled(nn1>0);
        totalLabel2.setEnabled(nn2>0);
        maxshotLabel2.setEnabled(nn2>0);
        totalLabel3.setEnabled(nn3>0);
        maxshotLabel3.setEnabled(nn3>0);
        totalLabel4.setEnabled(nn4>0);
        // Apply is enabled only if there is at least one category to write.
        okButton.setEnabled(nn1>0 || nn2>0 || nn3>0 || nn4>0);
    }

    /**
     * Add action
     */
    private void addActionListener() {
        ButtonActionListener b = new ButtonActionListener();
        totalLabel1.addActionListener(b);
        totalLabel2.addActionListener(b);
        totalLabel3.addActionListener(b);
        totalLabel4.addActionListener(b);
    }

    /**
     * Routes each count button to its table view by comparing the event source with the button
     * fields. The largest-group labels are plain labels and are never registered with this
     * listener.
     */
    private class ButtonActionListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();

            if (object == totalLabel1) {
                displayNonuniqueShot1();
            } else if (object==maxshotLabel1) {
            } else if (object == totalLabel2) {
                displayNonuniqueShot2();
            } else if (object==maxshotLabel2) {
            } else if (object == totalLabel3) {
                displayNonuniqueShot3();
            } else if (object==maxshotLabel3) {
            } else if (object == totalLabel4) {
                displayNegativeShotID();
            } 
        }
    }

    /**
     * Add shot j to the group list of shot i
     *
     * @param nonuniqueShot flags of shots that head a group
     * @param shotList group lists, indexed by the heading shot
     * @param nonuniqueShotS flags of shots already placed in a group
     * @param i index of the heading shot
     * @param j index of the shot to add
     */
    private void addShotToList(boolean[] nonuniqueShot, ShotList[] shotList,
                               boolean[] nonuniqueShotS, int i, int j) {
        // Marks j as grouped. The first time i heads a group, a list is created with i as its
        // first entry. Example: the first match (i=4, j=9) gives list [4,9] with n=2, and a later
        // match j=12 gives [4,9,12].
        nonuniqueShotS[j] = true;
        if (!nonuniqueShot[i]) {
            nonuniqueShot[i] = true;
            nonuniqueShotS[i] = true;
            shotList[i] = new ShotList();
            shotList[i].list[shotList[i].n] = i;
            shotList[i].n++;
        }
        // When the list is full, it grows before j is stored, so the index n is always inside the
        // array.
        if (shotList[i].n == shotList[i].m) {
            shotList[i].doubleList();
        }
        shotList[i].list[shotList[i].n] = j;
        shotList[i].n++;
    }

    /**
     * Apply button action.
     */
    private void apply() {
        // A null file name is the only input check here. The error is shown and nothing is
        // written.
        outFileName = outFilePanel.getFileName();
        if (outFileName == null) {
            String msg = "Output ASCII File Name is not valid";
            JOptionPane.showMessageDialog(this, msg, "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Writing runs on a new thread so the dialog does not block during a large save.
        Thread appThread = new Thread() {
            public void run() {
                runTask();
            }
        };
        appThread.start();
    }

    /**
     * Save the duplicated shot to a file.
     */
    private void runTask() {
        statusBar.setText(" Wait, saving nonunique shot...");
        int ns = shots.length;
        try {
            // Writes one section per non-empty category, each starting with its label and count
            // and ending with a blank line. Shot positions are written 1-based.
            FileOutputStream stream = new FileOutputStream(outFileName);
            PrintWriter printer = new PrintWriter(stream);
            String s;
            s = "" + nn1;
            if (nn1 > 0) {
                printer.println(msg11 + s);
                for (int i = 0; i < ns; i++) {
                    statusBar.setProgressValue((1.f + i) / ns);
                    if (nonuniqueShot1[i]) {
                        // list[0] is always the head, so the group's shared ID and XY are taken
                        // from it.
                        int is = shotList1[i].list[0];
                        Shot s1 = shots[is];
                        printer.println("n=" + shotList1[i].n + "  id=" + s1.shotID+
                        		"  x="+s1.x+"  y="+s1.y);
                        for (int j = 0; j < shotList1[i].n; j++) {
                            is = shotList1[i].list[j];
                            is = is+1;
                            // The head line carries the shared ID and XY, so this line lists only
                            // the 1-based member numbers.
                            printer.print("" + is + "  ");
                        }
                        printer.println("");
                    }
                }
                printer.println(" ");
            }

            s = "" + nn2;
            if (nn2 > 0) {
                printer.println(msg21 + s);
                for (int i = 0; i < ns; i++) {
                    statusBar.setProgressValue((1.f + i) / ns);
                    if (nonuniqueShot2[i]) {
                        int is = shotList2[i].list[0];
                        Shot s1 = shots[is];
                        // Members share the ID but not the position, so each member below is
                        // written with its own x and y.
                        printer.println("n=" + shotList2[i].n + "  id=" + s1.shotID);
                        for (int j = 0; j < shotList2[i].n; j++) {
                            is = shotList2[i].list[j];
                            Shot s11 = shots[is];
                            is = is+1;
                            printer.print("" + is + " x="+s11.x+" y="+s11.y+"  ");
                        }
                        printer.println("");
                    }
                }
                printer.println(" ");
            }

            s = "" + nn3;
            if (nn3 > 0) {
                printer.println(msg31 + s);
                for (int i = 0; i < ns; i++) {
                    statusBar.setProgressValue((1.f + i) / ns);
                    if (nonuniqueShot3[i]) {
                        int is = shotList3[i].list[0];
                        Shot s1 = shots[is];
                        // Members share the position but not the ID, so each member below is
                        // written with its own ID.
                        printer.println("n=" + shotList3[i].n + "  x=" + s1.x+"  y="+s1.y);
                        for (int j=0; j<shotList3[i].n; j++) {
                            is = shotList3[i].list[j];
                            Shot s11 = shots[is];
                            is = is+1;
                            printer.print("" + is + " id=" + s11.shotID + "  ");
                        }
                        printer.println("");
                    }
                }
                printer.println(" ");
            }
            
            s = "" + nn4;
            if (nn4 > 0) {
            	printer.println(msg4 + s);
            	for (int i=0; i<ns; i++) {
                    statusBar.setProgressValue((1.f + i) / ns);
                    if (negativeID[i]) {
                    	Shot s1 = shots[i];
                    	// i+1 keeps the shot number 1-based, like the group listings.
                    	int ii = i+1;
                    	printer.println("Shot="+ii+"  ID="+s1.shotID);
                    }
            	}
                printer.println(" ");
            }
            
            // PrintWriter does not throw on write errors. checkError after close is the only way
            // to detect a failed write, so it is turned into an IOException to reach the shared
            // error path.
            printer.flush();
            printer.close();
            if (printer.checkError()) {
                throw new IOException("Failed to write " + outFileName);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            String msg = "Error to save nonunique shot.\n" +
                    exception.getMessage();
            JOptionPane.showMessageDialog(this, msg, "Error",
                    JOptionPane.ERROR_MESSAGE);
            statusBar.setProgressValue(0);
            statusBar.setText("");
            return;
        }
        statusBar.setProgressValue(0);
        statusBar.setText("");
        String msg = "Save nonunique shot has been completed!";
        JOptionPane.showMessageDialog(this, msg, "Info",
                JOptionPane.INFORMATION_MESSAGE);
    }

//=====================================================================

    private class ShotList {
        /**
         * Growable list of shot indices: m is the capacity, n is the number used, and list holds
         * the indices.
         */
        int m = 10, n = 0;
        int[] list = new int[m];

        public ShotList() {
        }

        /**
         * Despite its name, doubleList adds 10 slots, not double: 10 becomes 20, then 30. Only the
         * first n used entries are copied.
         */
        public void doubleList() {
            m += 10;
            int[] temp = new int[m];
            System.arraycopy(list, 0, temp, 0, n);
            list = temp;
        }
    }

    private void displayNonuniqueShot1() {
        // headers has one entry more than the data columns, with "Sqr#" first. type has one entry
        // per data column: ID, X, Y, then mm1 shot columns.
        String[] headers = new String[mm1+4];
        String[] type = new String[mm1+3];

        headers[0] = "Sqr#";
        headers[1] = "ID";
        type[0] = "Integer";
        headers[2] = "X";
        type[1] = "Float";
        headers[3] = "Y";
        type[2] = "Float";
        
        for (int i = 0; i < mm1; i++) {
            headers[i + 4] = "Shot";
            type[i + 3] = "Integer";
        }
        // One row per group. Groups smaller than mm1 keep zeros, Java's default, in their unused
        // trailing shot columns.
        double[][] data = new double[nn1][mm1+3];
        int index = 0;
        int ns = shots.length;
        for (int i = 0; i < ns; i++) {
            if (nonuniqueShot1[i]) {
                int is = shotList1[i].list[0];
                Shot s = shots[is];
                data[index][0] = s.shotID;
                data[index][1] = s.x;
                data[index][2] = s.y;
                for (int j = 0; j < shotList1[i].n; j++) {
                    is = shotList1[i].list[j];
                    data[index][3 + j] = is+1;
                }
                index++;
            }
        }
        DataTable table = new DataTable(frame, msg11 + nn1, headers,
                type, data, nn1);
        table.setSize(800, 400);
        WindowUtil.show(this, table);
    }

    private void displayNonuniqueShot2() {
        // Each member takes three columns: shot number, X and Y. Example: mm2=2 gives m=6 and 7
        // data columns laid out as ID, s1, x1, y1, s2, x2, y2.
        int m = mm2*3;
        String[] headers = new String[m+2];
        String[] type = new String[m+1];

        headers[0] = "Sqr#";
        headers[1] = "ID";
        type[0] = "Integer";
        
        for (int i = 0; i < m; i += 3) {
            headers[i + 2] = "Shot";
            type[i + 1] = "Integer";
            headers[i + 3] = "X";
            type[i + 2] = "Float";
            headers[i + 4] = "Y";
            type[i + 3] = "Float";
        }
        double[][] data = new double[nn2][m+1];
        int index = 0;
        int ns = shots.length;
        for (int i = 0; i < ns; i++) {
            if (nonuniqueShot2[i]) {
                int is = shotList2[i].list[0];
                Shot s = shots[is];
                data[index][0] = s.shotID;
                for (int j = 0; j < shotList2[i].n; j++) {
                    is = shotList2[i].list[j];
                    s = shots[is];
                    // k steps by three per member, so member j's shot number, x and y fill columns
                    // 3j+1 to 3j+3, just after the ID in column 0.
                    int k = j*3;
                    data[index][k + 1] = is + 1;
                    data[index][k + 2] = s.x;
                    data[index][k + 3] = s.y;
                }
                index++;
            }
        }
        DataTable table = new DataTable(frame, msg21 + nn2, headers,
                type, data, nn2);
        table.setSize(800, 400);
        WindowUtil.show(this, table);
    }

    private void displayNonuniqueShot3() {
        // Each member takes two columns, shot number and ID, after the shared X and Y columns.
        // mm3=2 gives 6 data columns.
        int m = mm3*2;
        String[] headers = new String[m+3];
        String[] type = new String[m+2];

        headers[0] = "Sqr#";
        headers[1] = "X";
        type[0] = "Float";
        headers[2] = "Y";
        type[1] = "Float";
        
        for (int i = 0; i < m; i += 2) {
            headers[i + 3] = "Shot";
            type[i + 2] = "Integer";
            headers[i + 4] = "ID";
            type[i + 3] = "Integer";
        }
        double[][] data = new double[nn3][m+2];
        int index = 0;
        int ns = shots.length;
        for (int i = 0; i < ns; i++) {
            if (nonuniqueShot3[i]) {
                int is = shotList3[i].list[0];
                Shot s = shots[is];
                data[index][0] = s.x;
                data[index][1] = s.y;
                for (int j = 0; j < shotList3[i].n; j++) {
                    is = shotList3[i].list[j];
                    s = shots[is];
                    int k = j*2;
                    // k steps by two per member, so member j fills columns 2j+2 and 2j+3, after X
                    // and Y in columns 0 and 1.
                    data[index][k + 2] = is + 1;
                    data[index][k+3] = s.shotID;
                }
                index++;
            }
        }
        DataTable table = new DataTable(frame, msg31 + nn3, headers,
                type, data, nn3);
        table.setSize(800, 400);
        WindowUtil.show(this, table);
    }

    private void displayNegativeShotID() {
        String[] headers = new String[3];
        String[] type = new String[2];

        headers[0] = "Sqr#";
        headers[1] = "Shot";
        type[0] = "Integer";
        headers[2] = "ID";
        type[1] = "Integer";
       
        // One row per flagged shot, holding the 1-based shot number and its ID. The ii counter
        // fills the rows in shot order.
        double[][] data = new double[nn4][2];
        int ii = 0;
        int ns = shots.length;
        for (int i=0; i<ns; i++) {
            if (negativeID[i]) {
            	Shot s = shots[i];
            	data[ii][0] = i+1;
                data[ii][1] = s.shotID;
                ii++;
            }
        }
        DataTable table = new DataTable(frame, "Shot has negative ID", headers, type, data, nn4);
        table.setSize(500, 400);
        WindowUtil.show(this, table);
    }

}
