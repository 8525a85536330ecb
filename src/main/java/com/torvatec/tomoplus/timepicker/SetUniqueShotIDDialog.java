/*
 * Finds shots that share a shot ID and rewrites the IDs of all but the first shot in each group
 * directly in the SEG-Y file. The constructor builds the form and starts checkShot on a background
 * thread. checkShot fills nonuniqueShotM, nonuniqueShotS, shotList and maxID, and enables Apply
 * only when a repeat exists. Apply reads the start ID, requires it to exceed maxID, then runs
 * runTask on another thread, which walks shotList and writes a new ID into the header of every
 * trace of each repeated shot. Progress and waiting messages go to the shared status bar.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.Shot;

import java.awt.Container;
import java.awt.Frame;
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

/**
 * Check the shots having repeated shot id and set shot id to unique shot id.
 *
 */
public class SetUniqueShotIDDialog extends JDialog
{
    /**
     * Shots in file order; array positions are the indices stored in shotList, and each shot's
     * start..end range gives the trace indices rewritten by runTask.
     */
    private Shot[] shots;
    private String segyFileName;
    private SEGYHeaderMap segyMap;
    private StatusBar statusBar;

    /**
     * Set by apply from the input field and used by runTask as the step between replacement IDs.
     */
    private int startID;
    private Field inputField;
    private JLabel minidLabel;
    private JLabel maxidLabel;
    private JLabel totalLabel;
    private JLabel maxshotLabel;
    private JButton okButton;
    
    /**
     * True at index i when shot i is the first of two or more shots with the same ID; only these
     * indices get a shotList entry.
     */
    private boolean[] nonuniqueShotM;
    /**
     * True at index j when an earlier shot has the same ID; marked shots are skipped in later
     * scans so each one joins only one group.
     */
    private boolean[] nonuniqueShotS;
    private ShotList[] shotList;
    /**
     * Largest shot ID found by checkShot; apply refuses start IDs that are not above it.
     */
    private int maxID;
    
    public SetUniqueShotIDDialog(Frame frame, String segyFileName,
            SEGYHeaderMap segyMap, Shot[] shots, StatusBar statusBar)
    {
        super(frame,false);
        
        setTitle("Set Unique ShotID");
        
        this.segyFileName = segyFileName;
        this.segyMap = segyMap;
        this.shots = shots;
        this.statusBar = statusBar;
     
        
        setMenu();
        init();

        WindowListener l = new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                close();
            }
        };
        this.addWindowListener(l);
        
        
        // The pairwise scan in checkShot compares every shot with each later one, so it runs on
        // its own thread and reports progress through the status bar.
        Thread appThread = new Thread()
        {
            public void run()
            {
                checkShot();
            }
        };
        appThread.start();
    }

    private void setMenu()
    {
        // Make menu bar
        JMenuBar mb = new JMenuBar();
        setJMenuBar(mb);

        // Add File menu
        JMenu file = new JMenu("File");
        mb.add(file);

        JMenuItem exitFile = new JMenuItem("Exit");
        file.add(exitFile);

        ActionListener l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                close();
            }
        };
        exitFile.addActionListener(l);
    }

    public void close()
    {
        setVisible(false);
        dispose();
    }
    
    private void init()
    {
        Container contentPane = getContentPane();

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        int row = 0;
        
        minidLabel = new JLabel("Minimum ShotID: ");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(minidLabel, c);
        contentPane.add(minidLabel); 

        maxidLabel = new JLabel("Maximum ShotID: ");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(maxidLabel, c);
        contentPane.add(maxidLabel); 

        totalLabel = new JLabel("Number of Repeat Shot ID: ");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(totalLabel, c);
        contentPane.add(totalLabel); 

        maxshotLabel = new JLabel("Maximum Number of a ID Repeat Shot: ");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(maxshotLabel, c);
        contentPane.add(maxshotLabel); 
        
        inputField = new Field(Field.LEFT, "Start ID Number ");
        inputField.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,10,0,10);
        layout.setConstraints(inputField, c);
        contentPane.add(inputField);
        
        okButton = new JButton("Apply");
        // Stays disabled until checkShot finds at least one repeated ID.
        okButton.setEnabled(false);
        c.gridx=0;
        // Apply and Close share this row because row is not advanced here; their opposite
        // horizontal insets push them apart around the centre.
        c.gridy=row;
        c.weightx=0.0;
        c.weighty=0;
        c.fill=GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, -70, 10, 0); 
        layout.setConstraints(okButton,c);
        contentPane.add(okButton);        
        
        ActionListener l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                apply();
            }
        };
        okButton.addActionListener(l);
       
        JButton closeButton = new JButton("Close");
        c.gridx=0;
        c.gridy=row++;
        c.weightx=0.0;
        c.weighty=0;
        c.fill=GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 70, 10, 0); 
        layout.setConstraints(closeButton,c);
        contentPane.add(closeButton);
       
        l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                close();
            }
        };
        closeButton.addActionListener(l);

    }
    
    /**
     * Parses the start ID, checks it against maxID and then rewrites IDs on a new thread; on bad
     * input it shows an error and the file is not touched.
     */
    private void apply()
    {
        try
        {
            startID=Integer.parseInt(inputField.getText());
        }
        catch (Exception e)
        {
            String msg="Input is not valid";
            JOptionPane.showMessageDialog(this,  msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;       
        }
        
        // Example: with IDs from 1 to 500, a start of 500 is refused and 501 is accepted.
        if(startID <= maxID)
        {
            String msg="\"Start ID Number\" must be large than \"Maximum ShotID\"";
            JOptionPane.showMessageDialog(this,  msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;     
        }
        
        Thread appThread = new Thread()
        {
            public void run()
            {
                runTask();
            }
        };
        appThread.start();
    }
    
    /**
     * Requires at least one shot, since the first shot seeds the minimum and maximum. For each
     * shot not yet marked as a duplicate, it compares its ID with every later unmarked shot, marks
     * matches in nonuniqueShotS and appends their indices to the first shot's ShotList. Example:
     * IDs 7, 3, 7, 7 give nonuniqueShotM true at 0, nonuniqueShotS true at 2 and 3, and
     * shotList[0].list holding 2 and 3.
     */
    private void checkShot()
    {
        statusBar.setText(" Wait, checking shot id ...");
        
        int ns=shots.length;
        
        // get minID, maxID, and find repeat shot id
        
        int minID=shots[0].shotID;
        maxID=shots[0].shotID;
                
        nonuniqueShotM = new boolean[ns];
        nonuniqueShotS = new boolean[ns];
        shotList=new ShotList[ns];
        
        for(int i=0;i<ns;i++)
        {
            statusBar.setProgressValue((1.0f+i)/ns);
            
            // Duplicates carry their group's ID, so skipping them loses nothing for the minimum
            // and maximum.
            if(nonuniqueShotS[i]==false)
            {
                int id=shots[i].shotID;
                if(minID>id) minID=id;
                if(maxID<id) maxID=id;
                
                for(int j=i+1;j<ns;j++)
                {
                    if(nonuniqueShotS[j]==true) continue;                
                    int jd=shots[j].shotID;
                            
                    if(id==jd)
                    {
                        nonuniqueShotS[j]=true;
                        if(nonuniqueShotM[i]==false)
                        {
                            nonuniqueShotM[i]=true;
                            shotList[i]=new ShotList(id);
                        }
                        // Grows the index array when it is full, before the append below writes at
                        // position n.
                        if(shotList[i].n==shotList[i].m) shotList[i].doubleList();
                        shotList[i].list[shotList[i].n]=j;
                        shotList[i].n++;
                    }
                }
            }
        }
        
        // nn counts groups of repeated IDs; mm takes the largest number of later duplicates in any
        // group.
        int nn=0;
        int mm=0;
        for(int i=0;i<ns;i++)
        {
            if(nonuniqueShotM[i]==true)
            {
                nn++;
                if(mm<shotList[i].n) mm=shotList[i].n;
            }
        }
        
        // set status bar
        statusBar.setProgressValue(0);
        statusBar.setText("");  
        
        okButton.setEnabled(nn>0);
        minidLabel.setText("Minimum ShotID: "+minID);
        maxidLabel.setText("Maximum ShotID: "+maxID);
        // Adds the first shot of the group, so the label shows the total number of shots sharing
        // one ID: for IDs 7, 3, 7, 7 the list holds 2 entries and the label shows 3.
        if(nn>0) mm++;
        totalLabel.setText("Number of Repeat Shot ID: "+nn);
        maxshotLabel.setText("Maximum Shots of a ID Repeat Shot: "+mm);    
        
    }
    
    /**
     * Opens the SEG-Y file for reading and writing and overwrites the ID field in every trace
     * header of each duplicate shot; first shots keep their IDs. Any exception is printed,
     * reported in a dialog, and ends the task.
     */
    private void runTask()
    {
        statusBar.setText(" Wait, setting shot id ...");
        
        int ns=shots.length;
        
        // set id
        try
        {
            RandomAccessFile segyFile=new RandomAccessFile(segyFileName, "rw"); 
            
            // Reads one unsigned 16-bit value at byte 3714 and treats it as the sample count
            // shared by all traces.
            segyFile.seek(3714);
            long nSamples=segyFile.readUnsignedShort();          
            // Converts the count to a fixed trace stride of 240 header bytes plus 4 bytes per
            // sample; a count of 1000 gives 4240 bytes.
            nSamples=240+nSamples*4;
            // Byte position of the ID field inside each trace header, taken from the header map.
            long offset=(long)segyMap.sourceID; 
        
            for(int i=0;i<ns;i++)
            {
                statusBar.setProgressValue((1.0f+i)/ns);
            
                if(nonuniqueShotM[i]==true)
                {
                    for(int j=0;j<shotList[i].n;j++)
                    {
                        // The j-th duplicate gets the old ID plus (j+1) times the start ID, so
                        // duplicates within one group differ from each other: ID 7 with start 1000
                        // becomes 1007, 2007, 3007.
                        int id=shotList[i].id+startID*(j+1);
                        int is=shotList[i].list[j];
                        Shot s=shots[is];
                        int start=s.start;
                        int end=s.end;
                        // start and end are inclusive trace indices, so every trace of the shot is
                        // rewritten.
                        for(int k=start;k<=end;k++)
                        {
                            // Trace k's header begins 3600 bytes plus k strides into the file;
                            // with stride 4240, k = 2 and field offset o, the write lands at 12080
                            // + o. writeInt stores the ID as four big-endian bytes.
                            long p=3600+nSamples*k+offset;
                            segyFile.seek(p);
                            segyFile.writeInt(id);
                        }
                    }
                }
            }
        
            segyFile.close();    
        }
        catch(Exception e)
        {
            e.printStackTrace();
            
            String msg="Error to set shot id.\n" + e.getMessage();
            JOptionPane.showMessageDialog(this,  msg, "Error", JOptionPane.ERROR_MESSAGE);
            
            // set status bar
            statusBar.setProgressValue(0);
            statusBar.setText("");
            
            return;        
        }
        
        // set status bar
        statusBar.setProgressValue(0);
        statusBar.setText("");
  
        String msg="Set Unique ShotID has been completed!";
        JOptionPane.showMessageDialog(this,  msg, "Info", JOptionPane.INFORMATION_MESSAGE);
            
    }  
    
    /**
     * Growable list of the indices of later shots that share the ID of one first shot; m is the
     * capacity and n the number of slots used.
     */
    private class ShotList
    {
        int id;
        int m;
        int n;
        int[] list;
        
        public ShotList(int id)
        {
            this.id=id;
            m=10;
            n=0;
            list=new int[m];
        }
        
        /**
         * Adds ten slots, not double, and copies the n used entries across.
         */
        public void doubleList()
        {
            m+=10;
            int[] temp=new int[m];
            System.arraycopy(list, 0, temp, 0, n);
            list=temp;
        }
    }
    
} // SetUniqueShotIDDialog
