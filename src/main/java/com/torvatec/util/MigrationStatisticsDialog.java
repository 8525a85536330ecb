/*
 * Shows statistics about migration shots held by a MigrationStatisticsApp in a modeless dialog,
 * putting one of three views in the centre: a table in a scroll pane, a node graph, or a shot map
 * canvas. The constructor only shows a placeholder; start must be called next, which builds the
 * button bar and graph and launches a background thread that builds the table models and shot map
 * and then refreshes everything about every 1000 seconds. Refreshing, by that thread or the Update
 * button, goes through update, which rebuilds all models while keeping the current view.
 * displayType records which component sits in the centre, and exit clears app, which stops the
 * refresh loop.
 */
package com.torvatec.util;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.Shot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class MigrationStatisticsDialog extends JDialog
{
    private MigrationStatisticsApp app;
    StatusBar statusBar;
    private DisplayGeometry2D geometry2D; 
    private JPanel canvas;
    private GraphPlot graphPlot;
    private JScrollPane scrollPane;

    /**
     * Per-table counters, one row for each of the finished, running, waiting and node tables (row
     * index is type minus one); what each column counts depends on the table type, and the whole
     * array is created in the no-argument setTable.
     */
    private int[][] sum;
    private JTable table;

    /**
     * Each model is replaced by a new object on every rebuild, so update compares by identity
     * before rebuilding to tell which one the table shows.
     */
    private TableModel finishedTableModel;
    private TableModel runningTableModel;
    private TableModel waitingTableModel;
    private TableModel nodeTableModel;
    private TableModel errorTableModel;

    private JToggleButton graphBtn;
    private JToggleButton errorBtn;

    // 1: table, 2: graph, 3: shotmap
    private int displayType;
    
    /**
     * Creates the dialog without modality, so the parent frame stays usable while statistics are
     * shown.
     */
    public MigrationStatisticsDialog(Frame dialog)
    {
        super(dialog, false);
        setTitle("Shot Statistics");

        Container cp = this.getContentPane();
        cp.setLayout(new BorderLayout());
        // Placeholder shown until start clears the content pane and puts in the real views.
        BackgroundPanel empty = new BackgroundPanel(600, 600);
        cp.add(empty, BorderLayout.CENTER);

        statusBar = new StatusBar(); 
        statusBar.setText(" ");
        cp.add(statusBar, BorderLayout.SOUTH);

        Dimension d = new Dimension(600, 600);
        this.setSize(d);

        WindowUtil.show(dialog, this);
        WindowListener l = new WindowAdapter()
                   {
                       @Override
                       public void windowClosing(WindowEvent e)
                       {
                           // Hide and destroy this dialog
                           exit();
                       }
                   };
        // Closing the window runs exit instead of only hiding the dialog, so the refresh thread
        // can stop.
        this.addWindowListener(l);
    }

    /**
     * Must follow the constructor; the graph view starts selected because it is the only view
     * built synchronously here.
     */
    public void start(MigrationStatisticsApp app)
    {
        // Clears the placeholder and the status bar; setButton re-adds the button bar at the top
        // and the status bar is added back below.
        this.getContentPane().removeAll(); 
        this.app = app; 
        setButton();
        set2dGraph(0);
        // Set after the graph exists so view switches know graphPlot is what to remove from the
        // centre.
        displayType = 2;
        graphBtn.setSelected(true);
        this.getContentPane().add(graphPlot, BorderLayout.CENTER); 

        this.getContentPane().add(statusBar, BorderLayout.SOUTH); 
        this.invalidate();
        this.validate();
        this.repaint();

        // Table models and the shot map are built on this thread, so until it has run the table
        // and shot map views have nothing to show.
        AutoUpdateTask task = new AutoUpdateTask(); 
        task.start(); 
    }

    /**
     * Builds the shared table and its scroll pane plus the button bar; each toggle only switches
     * the centre view, while Update triggers a refresh on a new thread.
     */
    private void setButton()
    {
        table = new JTable();
        table.setBorder(new MatteBorder(1, 1, 1, 1, Color.black));
        table.setCellSelectionEnabled(false);
        table.setDragEnabled(false);
        table.getTableHeader().setReorderingAllowed(false);
        table.sizeColumnsToFit(4);
        scrollPane = new JScrollPane(table);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        this.getContentPane().add(buttonPanel, BorderLayout.NORTH);

        Insets insets = new Insets(0, 0, 0, 0);

        JButton updateBtn = new JButton("Update");
        updateBtn.setToolTipText("Load and update shot.db information");
        updateBtn.setMargin(insets);
        buttonPanel.add(updateBtn);
        ActionListener l = new ActionListener()
                               {   
                                   public void actionPerformed(ActionEvent e)
                                   {   
                                       updateTask(); 
                                   }   
                               };  
        updateBtn.addActionListener(l);  

         
        JToggleButton finishedBtn = new JToggleButton("Finished");
        finishedBtn.setToolTipText("List Finished Shot Information");
        finishedBtn.setMargin(insets);
        buttonPanel.add(finishedBtn);
        l = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    finished();
                }
            };
        finishedBtn.addActionListener(l);


        JToggleButton runningBtn = new JToggleButton("Running");
        runningBtn.setToolTipText("List Running Shot Information");
        runningBtn.setMargin(insets);
        buttonPanel.add(runningBtn);
        l = new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        running();
                    }
                };
        runningBtn.addActionListener(l);


        JToggleButton waitingBtn = new JToggleButton("Waiting");
        waitingBtn.setToolTipText("List Waiting Shot Information");
        waitingBtn.setMargin(insets);
        buttonPanel.add(waitingBtn);
        l = new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        waiting();
                    }
                };
        waitingBtn.addActionListener(l);


        JToggleButton nodeBtn = new JToggleButton("Nodes");
        nodeBtn.setToolTipText("List Node Information");
        nodeBtn.setMargin(insets);
        buttonPanel.add(nodeBtn);
        l = new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        nodeStatistics();
                    }
                };
        nodeBtn.addActionListener(l);


        graphBtn = new JToggleButton("Graph");
        graphBtn.setToolTipText("Drawing node diagram");
        graphBtn.setMargin(insets);
        buttonPanel.add(graphBtn);
        l = new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        nodeGraph();
                    }
                };
        graphBtn.addActionListener(l);

        JToggleButton shotmapBtn = new JToggleButton("ShotMap");
        shotmapBtn.setToolTipText("Display shot geometry and status");
        shotmapBtn.setMargin(insets);
        buttonPanel.add(shotmapBtn);
        l = new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        shotmap();
                    }
                };
        shotmapBtn.addActionListener(l);

        errorBtn = new JToggleButton("Error");
        errorBtn.setToolTipText("Error information in shots.db");
        errorBtn.setMargin(insets);
        buttonPanel.add(errorBtn);
        l = new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        errorInformation();
                    }
                };
        errorBtn.addActionListener(l);

        // Grouping makes the seven view toggles mutually exclusive; the Update button stays
        // outside the group because it is a one-shot action.
        ButtonGroup g = new ButtonGroup();
        g.add(shotmapBtn);
        g.add(finishedBtn);
        g.add(runningBtn);
        g.add(waitingBtn);
        g.add(nodeBtn);     
        g.add(graphBtn);  
        g.add(errorBtn);
    }

    /**
     * Does nothing unless app.runStatistics() returns true; otherwise it rebuilds every table
     * model and updates the shot map and graph in place.
     */
    private void update()
    {
        if (app.runStatistics()) {
            int type = 0;
            // Must be worked out before the rebuild below, because afterwards none of the new
            // models equals the one the table still holds.
            if (table.getModel() == finishedTableModel)
                type = 1;
            else if (table.getModel() == runningTableModel)
                type = 2;
            else if (table.getModel() == waitingTableModel)
                type = 3;
            else if (table.getModel() == nodeTableModel)
                type = 4;
            else if (table.getModel() == errorTableModel)
                type = 5;

            setFinishedTable();
            setRunningTable();
            setWaitingTable();
            setNodeTable();
            setErrorTable();
            set3dGeometry(1);
            set2dGraph(1);

            // With the table showing, calling the matching view method swaps in the freshly built
            // model; the graph and shot map need nothing more since they were updated in place.
            if (displayType == 1) {
                if (type == 1)
                    finished();
                else if (type == 2)
                    running();
                else if (type == 3)
                    waiting();
                else if (type == 4)
                    nodeStatistics();
                else if (type == 5)
                    errorInformation();
            } else if (displayType == 2 || displayType == 3) {

            }
        }
    }

    /**
     * Swaps whatever occupies the centre for the shot map canvas, returning early if it is already
     * shown so the same component is not added twice.
     */
    private void shotmap()
    {
        if (displayType == 3)
            return;

        if (displayType == 1)
            this.getContentPane().remove(scrollPane);
        else if (displayType == 2)
            this.getContentPane().remove(graphPlot);

        displayType = 3;
        this.getContentPane().add(canvas, BorderLayout.CENTER);

        // Redrawing the frame
        this.invalidate();
        this.validate();
        this.repaint();
    }

    /**
     * Same swap pattern as shotmap, putting the graph in the centre.
     */
    private void nodeGraph()
    {
        if (displayType == 2)
            return;

        if (displayType == 1)
            this.getContentPane().remove(scrollPane);
        else if (displayType == 3)
            this.getContentPane().remove(canvas);

        displayType = 2;
        this.getContentPane().add(graphPlot, BorderLayout.CENTER);

        this.invalidate();
        this.validate();
        this.repaint();
    }

    /**
     * Like the running, waiting, nodes and error handlers: if the table is already in the centre
     * only its model changes, otherwise setTable swaps the scroll pane in.
     */
    private void finished()
    {
        if (displayType == 1)
            table.setModel(finishedTableModel);
        else 
            setTable(finishedTableModel);
    }

    private void running()
    {
        if (displayType == 1)
            table.setModel(runningTableModel);
        else
            setTable(runningTableModel);
    }

    private void waiting()
    {
        if (displayType == 1)
            table.setModel(waitingTableModel);
        else 
            setTable(waitingTableModel);
    }

    private void nodeStatistics()
    {
        if (displayType == 1)
            table.setModel(nodeTableModel);
        else
            setTable(nodeTableModel);
    }

    private void errorInformation()
    {
        if (displayType == 1)
            table.setModel(errorTableModel);
        else 
            setTable(errorTableModel);
    }
    
    /**
     * Removes the graph or shot map from the centre, then shows the scroll pane with the given
     * model and revalidates so the layout picks up the change.
     */
    private void setTable(TableModel tableModel)
    {
        if (displayType == 2)
            this.getContentPane().remove(graphPlot);
        else if (displayType == 3)
            this.getContentPane().remove(canvas);

        displayType = 1;
        table.setModel(tableModel);
        this.getContentPane().add(scrollPane, BorderLayout.CENTER);

        this.invalidate();
        this.validate();
        this.repaint();
    }

    /**
     * Allocates sum before the first model build; the list-based setTable writes into it, so this
     * has to run before any rebuild.
     */
    private void setTable()
    {
        sum = new int[4][4];
        setFinishedTable();
        setRunningTable();
        setWaitingTable();
        setNodeTable();
        setErrorTable();
    }

    private void setFinishedTable()
    {
        String[] name = { "Finished Shot SEQ #", "Used Time(min)", "Node Name" };
        finishedTableModel = setTable(name, app.shotFinishedList, 1);
    }

    private void setRunningTable()
    {
        String[] name = { "Running Shot SEQ #", "Elapsed Time(min)", "Node Name" };
        runningTableModel = setTable(name, app.shotRunningList, 2);
    }

    private void setWaitingTable()
    {
        String[] name = { "Waiting Shot SEQ #" }; 
        waitingTableModel = setTable(name, app.shotWaitingList, 3);
    }

    private void setNodeTable()
    {
        String[] name = { "Node Name", "Finished Shots", "Average Time(min)", "Running Shot SEQ #" };

        nodeTableModel = setTable(name, app.nodeInfoList, 4);
    }

    /**
     * Builds a one-column model with one row per entry of app.errorList, casting each entry to
     * String; it does not use sum.
     */
    private void setErrorTable()
    {
        String[] name = { "Error Information" };
        int row = app.errorList.size();
        String[][] data = new String[row][1];

        for (int i=0;i<row;i++)
             data[i][0] = (String)app.errorList.get(i);

        // Overriding isCellEditable to return false keeps every cell read-only.
        errorTableModel = new DefaultTableModel(data, name) 
                              { 
                                  public boolean isCellEditable(int row, int col) 
                                  { 
                                      return false; 
                                  } 
                              };
    }
    
    /**
     * Turns a list of MigrationStatisticsDATA into a read-only model whose last row holds totals;
     * type selects the layout (1 finished, 2 running, 3 waiting, 4 nodes). An empty list gives a
     * model with just the totals row, showing zero totals.
     */
    private TableModel setTable(String[] name, ArrayList list, int type)
    {
        int row = list.size();
        int col = name.length;

        // Clears this type's counters so a rebuild does not add onto the previous totals.
        sum[type-1][0] = 0;
        sum[type-1][1] = 0;
        sum[type-1][2] = 0;
        sum[type-1][3] = 0;

        int row0 = row;
        // Waiting shots are packed ten ids to a row: for 23 shots row0 is 2, bumped to 3 because
        // 23 % 10 is 3, so the model has 4 rows including the totals row.
        if (type == 3) {
            row0 = row / 10;  
            if (row%10 != 0)
                row0++;
        }
        String[][] data = new String[row0+1][col];

        // Starts the packed cells at an empty string so the appends below do not begin with
        // "null".
        if (type == 3) {
            for (int i=0;i<row0;i++)
                data[i][0] = "";
        }

        for (int i=0;i<row;i++) {
             MigrationStatisticsDATA mdata = (MigrationStatisticsDATA)list.get(i); 

             if (type == 3) {
                 int ii = i / 10;
                 data[ii][0] += String.valueOf(mdata.id) + "  ";

                 sum[type-1][0]++;
             } else if (type==1 || type==2) {
                 // Times are stored in seconds and shown in whole minutes; any positive time under
                 // 60 seconds, e.g. 30, would give 0 and is shown as 1 instead.
                 int time = mdata.time / 60;  
                 if (time == 0 && mdata.time>0)
                     time = 1;

                 data[i][0] = String.valueOf(mdata.id);
                 data[i][1] = String.valueOf(time);
                 data[i][2] = mdata.name;

                 // sum of shots  
                 sum[type-1][0]++;  

                 // sum of elapsed times(sec)
                 sum[type-1][1] += mdata.time;    
             } else if (type == 4) {
                 // Average minutes per finished shot on this node: 1500 seconds over 5 shots gives
                 // 25 / 5 = 5.
                 int time = mdata.time / 60;  
                 if (mdata.number > 1)  
                     time /= mdata.number;  
                 if (time == 0 && mdata.time>0)
                     time = 1;

                 data[i][0] = String.valueOf(i+1) + "    " + mdata.name;
                 data[i][1] = String.valueOf(mdata.number); 
                 data[i][2] = String.valueOf(time);

                 // A negative runID means the node has no running shot, so that cell stays empty
                 // and the node is not counted in the running total.
                 if (mdata.runID >= 0) {
                     data[i][3] = String.valueOf(mdata.runID); 

                     sum[type-1][3]++;
                 }

                 // sum of nodes
                 sum[type-1][0]++;
                 
                 // sum of finished shots
                 sum[type-1][1] += mdata.number;

                 // sum of elapsed times(sec)
                 sum[type-1][2] += mdata.time;
             }
        }

        // Fills the totals row, which sits at index row0 for waiting shots and at index row for
        // the other types.
        if (type == 3) {
            data[row0][0] = String.valueOf("Total Shots = " + sum[type-1][0]);
        } else if (type==1 || type==2) {
            // Average minutes per shot from the summed seconds: 600 seconds over 3 shots gives 10
            // / 3 = 3, with integer division throughout.
            int time = sum[type-1][1] / 60;
            if (sum[type-1][0] > 1)
                time /= sum[type-1][0];
            if (time == 0 && sum[type-1][1]>0)
                time = 1;

            data[row][0] = String.valueOf("Total Shots = " + sum[type-1][0]);
            data[row][1] = String.valueOf("Average = " + time);
        } else if (type == 4) {
            // Node average divides total minutes by total finished shots, not by node count.
            int time = sum[type-1][2] / 60;
            if (sum[type-1][1] > 1)
                time /= sum[type-1][1];
            if (time == 0 && sum[type-1][2]>0)
                time = 1;

            data[row][0] = String.valueOf("Total Nodes = " + list.size()); 
            data[row][1] = String.valueOf("Total Shots = " + sum[type-1][1]);
            data[row][2] = String.valueOf("Average = " + time);
            // Last column counts nodes currently running a shot.
            data[row][3] = String.valueOf("Total Shots = " + sum[type-1][3]);
        }

        TableModel dataModel = new DefaultTableModel(data, name) 
                                   { 
                                       public boolean isCellEditable(int row, int col) 
                                       { 
                                           return false; 
                                       } 
                                   };
        return dataModel;
    }

    /**
     * Sorts app.shotList into finished, running, waiting and remaining shots for the shot map;
     * type 0 creates the map and its 600 by 400 canvas, any other value redraws the existing one,
     * so type 0 must come first.
     */
    private void set3dGeometry(int type)
    {
        ArrayList shotList1 = new ArrayList(); 
        ArrayList shotList2 = new ArrayList(); 
        ArrayList shotList3 = new ArrayList(); 
        ArrayList shotList4 = new ArrayList(); 

        for (int i=0;i<app.shotFinishedList.size();i++) {
            MigrationStatisticsDATA mdata = (MigrationStatisticsDATA)app.shotFinishedList.get(i); 
            // Shot ids are 1-based positions in app.shotList.
            Shot s = (Shot)app.shotList.get(mdata.id-1); 
            // Marking a shot with pickCount 1 keeps it out of the remaining-shots list built
            // below.
            s.pickCount = 1; 
            shotList1.add(s); 
        }

        for (int i=0;i<app.shotRunningList.size();i++) {
            MigrationStatisticsDATA mdata = (MigrationStatisticsDATA)app.shotRunningList.get(i); 
            Shot s = (Shot)app.shotList.get(mdata.id-1); 

            s.pickCount = 1; 
            shotList2.add(s); 
        }

        for (int i=0;i<app.shotWaitingList.size();i++) {
            MigrationStatisticsDATA mdata = (MigrationStatisticsDATA)app.shotWaitingList.get(i); 
            Shot s = (Shot)app.shotList.get(mdata.id-1); 
            s.pickCount = 1;
            shotList3.add(s); 
        }

        // Shots still at pickCount 0 appear in none of the three status lists.
        for (int i=0;i<app.shotList.size();i++) {
            Shot s = (Shot)app.shotList.get(i);         
            if (s.pickCount == 0)
                shotList4.add(s); 
        }

        if (type == 0) {
            geometry2D = new DisplayGeometry2D();
            canvas = geometry2D.getCanvas2D(600, 400, statusBar, shotList1, shotList2, shotList3, shotList4); 
        } else {
            geometry2D.updateCanvas2D(shotList1, shotList2, shotList3, shotList4);  
        }
    }

    /**
     * Type 0 builds the 600 by 400 graph from app.allNodeInfoList; any other value refreshes the
     * existing one, which start creates first.
     */
    private void set2dGraph(int type)
    {
        if (type == 0) 
            graphPlot = new GraphPlot(app.allNodeInfoList, statusBar, 600, 400);
        else 
            graphPlot.update(app.allNodeInfoList); 
    }

    public void setProgressBar(float v, String msg)
    {
        statusBar.setText(msg);
        statusBar.setProgressValue(v);
    }

    /**
     * Changes only the progress value and keeps the current status text.
     */
    public void setProgressBar(float v)  
    {
        statusBar.setProgressValue(v);
    }

    /**
     * Hides the dialog, releases its views and data, then disposes the window.
     */
    private void exit()
    {
        this.setVisible(false);

        // Clearing app is what ends the AutoUpdateTask loop, which checks it after each sleep.
        app = null; 
        statusBar = null;
        // the geometry view exists only once the background task has built it
        if (geometry2D != null)
            geometry2D.dispose();
        geometry2D = null;
        canvas = null;  
        graphPlot = null;
        scrollPane = null; 
        sum = null; 
        table = null;

        finishedTableModel = null;
        runningTableModel = null;
        waitingTableModel = null;
        nodeTableModel = null;

        this.dispose();
    }

    /**
     * Runs update off the button handler's thread so the handler returns at once; each Update
     * click starts its own thread.
     */
    private class UpdateTask extends Thread 
    { 
        public void run() 
        {
            update(); 
        }
    }

    private void updateTask()
    {
        UpdateTask task = new UpdateTask(); 
        task.start(); 
    }

    /**
     * Builds the tables and shot map once, then repeats update until app is cleared.
     */
    private class AutoUpdateTask extends Thread 
    { 
        public void run() 
        {
            setTable(); 
            set3dGeometry(0); 

            while(app != null) {
                try {
                    // 1000 * 1000 milliseconds, i.e. 1000 seconds between automatic refreshes; an
                    // interrupt or other exception only ends the wait early.
                    sleep(1000 * 1000L); 
                } catch (Exception e) {}

                // Checked again after waking because exit may have cleared app during the sleep.
                if (app != null)
                    update(); 
            }
        }
    }
}
