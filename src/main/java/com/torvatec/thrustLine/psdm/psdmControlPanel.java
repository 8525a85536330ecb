/*
 * Swing control panel that collects migration settings from its input, parameter, output and node
 * sub-panels, saves them, and then launches and watches the external jobs for the app's current
 * MIG_TYPE. DEMIG and POSTSDM runs go through runMigration, which hands off to ProgressClass,
 * DemigVtcubeApp or a job-scheduler dialog. The other types go through runMigration_Cluster, which
 * runs an MPI check script; after that, save and outputParameters write a positional control file,
 * and runScript starts an rc.psdm script on a background thread. Background threads then poll
 * files in the working directory (shots.db, progress, progress2, done_sum, psdm.err). They share
 * the runState, abort, windowClosed, isRunSum and enableAbortMPI flags with the button handlers,
 * which set those flags to stop or hold the loops. The parms object is the settings record that
 * the panels fill and that ParameterDoc, LogFileDoc and the control-file writer read.
 */
package com.torvatec.thrustLine.psdm;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.gui.framework.AppControlPanel;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.thrustLine.rmsvel.sgyToxyz;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Convertor;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.JobSchedulerFactory;
import com.torvatec.util.JobSchedulerPropertiesDialog;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.MachineDialog;
import com.torvatec.util.MachineDialog3;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Owns the sub-panels and parms, and registers itself as the listener of the MachineDialog3 that
 * sum() opens. Several methods here run on background threads and read the flags below, which the
 * button handlers change.
 */
class psdmControlPanel extends AppControlPanel implements MachineDialog3.Listener{
  private psdmApp app;
  /**
   * Built first in init(), because ParametersPanel is constructed from it and the DEMIG layout
   * adds its demigVtcubeCPUField to this panel.
   */
  InputPanel    inputPanel;
  ParametersPanel parametersPanel;
  private OutputPanel     outputPanel;
  private ApplyTypePanel applyTypePanel;
  private ActionPanel     actionPanel;
  /**
   * Set by runMigration for a local run. close() stops it and clears it when the user confirms a
   * cancel.
   */
  private ProgressClass   progress;
  /**
   * Used instead of progress only for a DEMIG run whose time/depth type is 2. close() stops it in
   * the same way.
   */
  private DemigVtcubeApp     progress2;
  private StatusBar       statusBar;
  /**
   * Never added to the layout. init() sets it to 1 when no node panel is shown, and it is passed
   * to every ParameterDoc so the node count is saved and loaded with the rest.
   */
  private Field           cpuField;
  /**
   * Filled from the panels by setParameters or runMigration before anything is saved or written to
   * a control file.
   */
  public psdmParms      parms;
  /**
   * 0 when no script job is being watched and 1 while one is. runScriptTask and checkScript set it
   * to 1; RunInformationTask and cancelScript set it back to 0; checkError stops once it is 0.
   */
  private int             runState=0;  
  /**
   * True while a SumTask runs. readInformation waits on it before the final sum and does not
   * enable the Sum button while it is set.
   */
  private boolean         isRunSum=false;
  /**
   * Set when the MPI check script or the queue dialog starts. abortMPIAction runs the kill script
   * only while it is true and then clears it, and apply() reads the cleared flag as a user kill.
   */
  private boolean         enableAbortMPI=false;

  /**
   * Set by cancel_Script. The script-job polling loops check it, together with windowClosed,
   * between sleeps and return when it is set.
   */
  private boolean abort = false;
  /**
   * Set when checkError finds error text. dialogClosed then skips its rc.psdm_sum -W call.
   */
  private boolean hasErro = false;
  /**
   * Set once by closeWindow. Background loops return on it and skip status bar and dialog updates
   * once the window is gone.
   */
  private boolean windowClosed = false;
      
  /**
   * With fast true, saved parameters are not loaded, and the panels keep their built defaults
   * until load() is called.
   */
  public psdmControlPanel(psdmApp app, boolean fast) {
        this.app=app;
        parms = new psdmParms(app);
        init();
        if(!fast) load();
  }

  /**
   * Loads the last saved parameters into the panels. loadParameters(null,false) returns false when
   * nothing was loaded, and only in that case are defaults derived from the input files.
   */
  public void load(){
      ParameterDoc doc =new ParameterDoc(app,inputPanel,parametersPanel,outputPanel,cpuField, parms);
      boolean ok = doc.loadParameters(null,false);
      if(!ok){
          // With no saved run, the maximum output (tmax2) starts at the model depth truncated by
          // the int cast, e.g. a depth of 3500.7 fills in 3500.
          if((app.MIG_TYPE==app.PSDM || app.MIG_TYPE==app.POSTSDM)){
              float depth = inputPanel.getModelDepth();
              parametersPanel.tmax2Field.setText(""+(int)depth);
          }
          
          // PSDM and VELDCUBE both take their dz default from setDZ, given the current velocity
          // file name.
          if (app.MIG_TYPE==app.PSDM ) {
            parametersPanel.setDZ(inputPanel.getVelocityFileName());
          }
          
          if (app.MIG_TYPE==app.VELDCUBE) {
            parametersPanel.setDZ(inputPanel.getVelocityFileName());
          }

          // Fills the velocity scan range and aperture from the SEG-Y data file; see
          // checkUnitforVelocity.
          if (inputPanel.segyName!=null)
                checkUnitforVelocity(inputPanel.segyName);

      }
      // The working directory field is filled from parms whether or not loading succeeded.
      applyTypePanel.pathField.setText(parms.workingDirectory);

      // initial wave equation type
      if (app.MIG_TYPE==app.PSDM ) {
          // waveEquationType 0 selects demigTimeRBtn and any other value selects reverseRBtn. The
          // offset count is used only for type 0, so its field is disabled otherwise.
          if(parms.waveEquationType==0)
            inputPanel.demigTimeRBtn.setSelected(true);
          else
            inputPanel.reverseRBtn.setSelected(true); 

          parametersPanel.nOffsetField.setEnabled(parms.waveEquationType==0);
      }
      else if (app.MIG_TYPE==app.DEMIG) {
            // For DEMIG, the saved demigFlag drives both the input radio buttons and the time
            // range shown in the parameters panel.
            inputPanel.setTimeDepthType(parms.demigFlag);
            parametersPanel.updateTimeRange(parms.demigFlag);
      }
  }

  /**
   * Builds the panel for one layer. The layer file and index go into parms before init(), so
   * InputPanel is constructed with that layer file.
   */
  public psdmControlPanel(psdmApp app, String layerFileName, int iLayer) {
        this.app=app;
        parms = new psdmParms(app);
        parms.finalDatumFileName = layerFileName;
        parms.iLayer = iLayer;
        init();

        ParameterDoc doc =new ParameterDoc(app,inputPanel,parametersPanel,outputPanel,cpuField, parms);
        boolean ok = doc.loadParameters(null,false);
        if(!ok){
          // For VELDCUBE without saved parameters, dz comes from the newest file matching the
          // _velmod. base and .mdl suffix, if one exists.
          if (app.MIG_TYPE==app.VELDCUBE) {
            String velocityName = FileNameManager.getLastProcessBaseFileName("_velmod.",".mdl");
            if (velocityName != null)
                parametersPanel.setDZ(velocityName);
          }
      
          if (inputPanel.segyName!=null)
                checkUnitforVelocity(inputPanel.segyName);
          
        }
        applyTypePanel.pathField.setText(parms.workingDirectory);
  }

  public void setLayerIndex(int iLayer){
    parms.iLayer=iLayer;
  }

  /**
   * Sets the velocity scan range and aperture fields from InputPanel's values, scaled by a unit
   * read from the SEG-Y binary header at offset 3254. unit starts at -1 and stays there when
   * nothing is read or the read throws; the exception is only logged.
   */
  private void checkUnitforVelocity(String inputName){
        int unit = -1;

        try {

            if (inputName != null && !inputName.endsWith("")) {
                RandomAccessFile segyFile = new RandomAccessFile(inputName, "r");
                segyFile.seek(3254);
                unit = segyFile.readUnsignedShort();
                segyFile.close();
            }
            else
                unit = -1;
        }
        catch(Exception e){
              Debug.printStackTrace(e);
        }


        // A unit of 1, or the -1 default, copies the values unchanged and sets the aperture to
        // 4000. The fields are null-checked because the parameters panel may not have built them.
        if(unit == 1 || unit== -1){
          if(parametersPanel.startVelField!=null){
            parametersPanel.startVelField.setText(String.valueOf(inputPanel.startVel));
            parametersPanel.endVelField.setText(String.valueOf(inputPanel.endVel));
            parametersPanel.velIntervalField.setText(String.valueOf(inputPanel.interval));
          }
          if(parametersPanel.apertureField!=null)
            parametersPanel.apertureField.setText(String.valueOf(4000));
        }
        else{
          // Any other unit multiplies each value by 3.28, e.g. a start velocity of 1500 becomes
          // 4920. The aperture becomes 13120.0, which is 4000 times 3.28.
          if(parametersPanel.startVelField!=null){
            parametersPanel.startVelField.setText(String.valueOf(inputPanel.startVel*3.28));
            parametersPanel.endVelField.setText(String.valueOf(inputPanel.endVel*3.28));
            parametersPanel.velIntervalField.setText(String.valueOf(inputPanel.interval*3.28));
          }
          if(parametersPanel.apertureField!=null)
            parametersPanel.apertureField.setText(String.valueOf(13120.0));
        }
  }

  /**
   * Stacks the sub-panels in one GridBag column, one row each, then builds the buttons and wires
   * their listeners. Which node panel and which buttons appear depends on MIG_TYPE and
   * MachineDialog.MACHINE_TYPE.
   */
  private void init() {
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        this.setLayout(gridbag);
        int row = 0;

        // input panel
        inputPanel = new InputPanel(app, parms.finalDatumFileName);
        // row++ gives each added component its own grid row, in the order the components are
        // added.
        constraints.gridx = 0;constraints.gridy=row++;
        constraints.weightx = 0.0;constraints.weighty=0.0;
        constraints.fill=GridBagConstraints.NONE;
        constraints.anchor=GridBagConstraints.NORTHWEST;
        constraints.insets=new Insets(5,10,0,10);
        gridbag.setConstraints(inputPanel,constraints);
        add(inputPanel);

        // parameters panel
        parametersPanel = new ParametersPanel(app,inputPanel,parms);
        constraints.gridx = 0;constraints.gridy=row++;
        constraints.weightx = 0.0;constraints.weighty=0.0;
        constraints.fill=GridBagConstraints.NONE;
        constraints.anchor=GridBagConstraints.NORTHWEST;
        constraints.insets=new Insets(5,10,0,10);
        gridbag.setConstraints(parametersPanel,constraints);
        add(parametersPanel);

        // output panel
        outputPanel=new OutputPanel(app);
        constraints.gridx = 0;constraints.gridy=row++;
        constraints.weightx = 0.0;constraints.weighty=0.0;
        constraints.fill=GridBagConstraints.NONE;
        constraints.anchor=GridBagConstraints.NORTHWEST;
        constraints.insets=new Insets(5,10,0,10);
        gridbag.setConstraints(outputPanel,constraints);
        add(outputPanel);

        // node panel
        applyTypePanel = new ApplyTypePanel(parametersPanel);
        constraints.gridx = 0;constraints.gridy=row++;
        constraints.weightx = 0.0;constraints.weighty=0.0;
        constraints.fill=GridBagConstraints.NONE;
        constraints.anchor=GridBagConstraints.NORTHWEST;
        // VELDCUBE gets no top inset above the node panel; all other types get the same 5-pixel
        // gap as the panels above.
        if(app.MIG_TYPE==app.VELDCUBE)
            constraints.insets=new Insets(0,10,0,10);
        else
            constraints.insets=new Insets(5,10,0,10);
        gridbag.setConstraints(applyTypePanel,constraints);

        // cpuField for hidden status
        cpuField = new Field(1,"Total Nodes");
        cpuField.setColumns(3);


        // The node panel is shown only on MACHINE_TYPE 1, and only for PSTM, PSDM, VELDCUBE and
        // VTCUBE. In every other case one node and the init action are preset, so apply() and
        // queue() still find an action selected.
        if(MachineDialog.MACHINE_TYPE == 1) {
            if(app.MIG_TYPE == app.PSTM ||
                app.MIG_TYPE == app.PSDM ||
                app.MIG_TYPE == app.VELDCUBE ||
                app.MIG_TYPE == app.VTCUBE)
            {
                add(applyTypePanel); 
            }
            else{
                  cpuField.setText("1");
                  applyTypePanel.initRBtn.setSelected(true);
            }
        }
        else{
                  cpuField.setText("1");
                  applyTypePanel.initRBtn.setSelected(true);
        }

        // For DEMIG, the vtcube CPU field and a blank spacer label share one row, with the field
        // anchored west and the label east. Only the label's placement advances row.
        if(app.MIG_TYPE == app.DEMIG) {
              constraints.gridx = 0;constraints.gridy=row;
              constraints.weightx = 0.0; constraints.weighty=0.0;
              constraints.fill=GridBagConstraints.NONE;
              constraints.anchor=GridBagConstraints.WEST;
              constraints.insets=new Insets(10,10,0,10);
              gridbag.setConstraints(inputPanel.demigVtcubeCPUField,constraints);
              add(inputPanel.demigVtcubeCPUField);

              JLabel label = new JLabel("    ");
              constraints.gridx = 0;constraints.gridy=row++;
              constraints.weightx = 0.0;constraints.weighty=0.0;
              constraints.fill=GridBagConstraints.NONE;
              constraints.anchor=GridBagConstraints.EAST;
              constraints.insets=new Insets(10,10,10,10);
              gridbag.setConstraints(label,constraints);
              add(label);

        }

        // action button panel
        actionPanel = new ActionPanel();
        constraints.gridx = 0;constraints.gridy=row++;
        constraints.weightx = 0.0;constraints.weighty=0.0;
        constraints.fill=GridBagConstraints.HORIZONTAL;
        constraints.anchor=GridBagConstraints.CENTER;
        constraints.insets=new Insets(20,0,10,0);
        gridbag.setConstraints(actionPanel, constraints);
        add(actionPanel);

        // Queue: DEMIG and POSTSDM go through runMigration(true,true); the other types go through
        // runMigration_Cluster(true), which queues via BatchThread.
        ActionListener listener = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if( app.MIG_TYPE == app.DEMIG ||
                  app.MIG_TYPE == app.POSTSDM)
                  runMigration(true,true);
                else
                  runMigration_Cluster(true);
            }
        };
        actionPanel.getQueueButton().addActionListener(listener);

        // Apply: the same split by type, but running now instead of queuing.
        listener = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if( app.MIG_TYPE == app.DEMIG ||
                   app.MIG_TYPE == app.POSTSDM)
                  runMigration(true,false);
                else
                  runMigration_Cluster(false);
            }
        };
        actionPanel.getRunButton().addActionListener(listener);

        // Close: the cluster types use closeWindow, which raises windowClosed so the watcher
        // threads stop, and which may run rc.psdm_sum -W through dialogClosed.
        listener = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if( app.MIG_TYPE == app.DEMIG ||
                    app.MIG_TYPE == app.POSTSDM)
                  close();
                else
                  closeWindow();
            }
        };
        actionPanel.getCloseButton().addActionListener(listener);

        // Sum, Abort and Check exist only for some types, so their getters can return null and are
        // checked before a listener is attached.
        if(actionPanel.getSumButton()!=null) {
          listener = new ActionListener(){
                  public void actionPerformed(ActionEvent e) {
                    sum();
                  }
          };
          actionPanel.getSumButton().addActionListener(listener);
        }

        // Abort first tries the MPI kill and then cancels a running script job. Each step returns
        // at once when its own flag shows nothing to stop.
        if(actionPanel.getAbortButton()!=null) {
          listener = new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                  abortMPIAction();
                  cancelScript();
                }
          };
          actionPanel.getAbortButton().addActionListener(listener);
        }

        if(actionPanel.getCheckButton()!=null) {
          listener = new ActionListener(){
                  public void actionPerformed(ActionEvent e) {
                    checkScript();
                  }
          };
          actionPanel.getCheckButton().addActionListener(listener);
        }

        // progress bar panel
        statusBar=new StatusBar();
        constraints.gridx = 0;constraints.gridy=row++;
        constraints.weightx = 0.0;constraints.weighty=0.0;
        constraints.fill=GridBagConstraints.HORIZONTAL;
        constraints.anchor=GridBagConstraints.EAST;
        constraints.insets=new Insets(0,0,0,0);
        gridbag.setConstraints(statusBar, constraints);
        add(statusBar);

        // DEMIG radio buttons: time and depth modes filter the output list on *_demig*.sgy and
        // enable Queue. The vtcube mode filters on *_demig_vtcube*.sgy and disables Queue.
        if(app.MIG_TYPE==app.DEMIG){
          listener = new ActionListener(){
              public void actionPerformed(ActionEvent e) {
                  outputPanel.setFilePanelTypeName("*_demig*.sgy");
                  actionPanel.getQueueButton().setEnabled(true);
              }
          };
          inputPanel.demigTimeRBtn.addActionListener(listener);
          inputPanel.demigDepthRBtn.addActionListener(listener);

          listener = new ActionListener(){
              public void actionPerformed(ActionEvent e) {
                  outputPanel.setFilePanelTypeName("*_demig_vtcube*.sgy");
                  actionPanel.getQueueButton().setEnabled(false);
              }
          };
          inputPanel.demigVtcubeRBtn.addActionListener(listener);
        }
  }

  //===========================================================================
  class ActionPanel extends JPanel {
        /**
         * Check, Sum and Abort are created only for PSTM, PSDM, VELDCUBE and VTCUBE, and Sum is
         * shown only for PSTM and PSDM. For any other type, those three getters return null.
         */
        private JButton queueButton;
        private JButton runButton;
        private JButton checkButton;
        private JButton sumButton;
        private JButton abortButton;
        private JButton closeButton;

        public ActionPanel() {
                init();
        }

        private void init() {
                GridBagLayout gridbag = new GridBagLayout();
                GridBagConstraints constraints = new GridBagConstraints();
                this.setLayout(gridbag);

                int column=0;

                // Queue button
                queueButton=new JButton("Queue");
                // column++ moves each button one grid cell to the right. A button that is built
                // but not added still uses up a column index.
                constraints.gridx = column++;constraints.gridy=0;
                constraints.weightx = 0.0;constraints.weighty=0.0;
                constraints.insets=new Insets(0,0,0,0);
                constraints.fill=GridBagConstraints.NONE;
                constraints.anchor=GridBagConstraints.EAST;
                gridbag.setConstraints(queueButton,constraints);
                // The Queue button is built for every type, so getQueueButton never returns null,
                // but DEMIG does not show it.
                if (app.MIG_TYPE != app.DEMIG)
                    add(queueButton);

                // Apply button
                runButton=new JButton("Apply");
                constraints.gridx = column++;constraints.gridy=0;
                constraints.weightx = 0.0;constraints.weighty=0.0;
                constraints.insets=new Insets(0,0,0,0);
                constraints.fill=GridBagConstraints.NONE;
                constraints.anchor=GridBagConstraints.EAST;
                gridbag.setConstraints(runButton,constraints);
                add(runButton);

                // Check button
                if (app.MIG_TYPE == app.PSTM || 
                    app.MIG_TYPE == app.PSDM || 
                    app.MIG_TYPE == app.VELDCUBE ||
                    app.MIG_TYPE == app.VTCUBE) {
                   checkButton=new JButton("Check");
                   constraints.gridx = column++;constraints.gridy=0;
                   constraints.weightx = 0.0;constraints.weighty=0.0;
                   constraints.insets=new Insets(0,0,0,0);
                   constraints.fill=GridBagConstraints.NONE;
                   constraints.anchor=GridBagConstraints.CENTER;
                   gridbag.setConstraints(checkButton,constraints);
                   add(checkButton);

                   sumButton=new JButton("Sum");
                   // Sum starts disabled; readInformation enables it once at least one shot is
                   // done.
                   sumButton.setEnabled(false);
                   constraints.gridx = column++;constraints.gridy=0;
                   constraints.weightx = 0.0;constraints.weighty=0.0;
                   constraints.insets=new Insets(0,0,0,0);
                   constraints.fill=GridBagConstraints.NONE;
                   constraints.anchor=GridBagConstraints.CENTER;
                   gridbag.setConstraints(sumButton,constraints);
                   if(app.MIG_TYPE == app.PSTM || app.MIG_TYPE == app.PSDM)
                      add(sumButton);

                   abortButton=new JButton("Abort");
                   // Abort starts disabled and is enabled while a cluster run or script job is in
                   // progress.
                   abortButton.setEnabled(false);
                   constraints.gridx = column++;constraints.gridy=0;
                   constraints.weightx = 0.0;constraints.weighty=0.0;
                   constraints.insets=new Insets(0,0,0,0);
                   constraints.fill=GridBagConstraints.NONE;
                   constraints.anchor=GridBagConstraints.WEST;
                   gridbag.setConstraints(abortButton,constraints);
                   add(abortButton);
                }

                // Close button
                closeButton = new JButton("Close");
                constraints.gridx = column++;constraints.gridy=0;
                constraints.weightx = 0.0;constraints.weighty=0.0;
                constraints.insets=new Insets(0,0,0,0);
                constraints.fill=GridBagConstraints.NONE;
                constraints.anchor=GridBagConstraints.WEST;
                gridbag.setConstraints(closeButton,constraints);
                add(closeButton);
         }

         public JButton getCloseButton(){
                return closeButton;
         }

         public JButton getQueueButton(){
                return queueButton;
         }

         public JButton getRunButton(){
                return runButton;
         }

         public JButton getSumButton(){
                return sumButton;
         }

         public JButton getAbortButton(){
                return abortButton;
         }

         public JButton getCheckButton() {
               return checkButton;
         }
  }

  /**
   * Close handler for DEMIG and POSTSDM. runMigration relabels the button Cancel during a local
   * run, so the label decides whether this stops that run or closes the window.
   */
  private void close(){
        String action = actionPanel.getCloseButton().getText();
        if (action.equalsIgnoreCase("Cancel")) {
          String msg = "Are you sure you want to cancel the program?";
          int reply = JOptionPane.showConfirmDialog
              (this, msg, "Question",JOptionPane.YES_NO_OPTION);
          if (reply != JOptionPane.YES_OPTION) return;

          // Both possible runners are stopped and dropped, and the label goes back to Close. A No
          // answer leaves the run going.
          if (progress != null) {progress.stopRun(); progress = null; resetButtom(); }
          if (progress2 != null) {progress2.stopRun(); progress2 = null; resetButtom(); }
        }
        else
          app.closeWindow();
  }

  /**
   * Runs dialogClosed, then sets windowClosed so each watcher thread returns at its next check
   * without touching the closed UI.
   */
  private void closeWindow(){
        dialogClosed();

        windowClosed = true;

        app.closeWindow();
  }


  /**
   * Acts only while a script job is running (runState 1). It disables Abort, aborts the job, and
   * enables Apply and Close again.
   */
  private void cancelScript() {
        if(runState==1) {
                actionPanel.getAbortButton().setEnabled(false);
                cancel_Script();
                actionPanel.getRunButton().setEnabled(true);
                actionPanel.getCloseButton().setEnabled(true);
                runState=0;
        }
  }

  /**
   * Restores the Close label, so the next close() closes the window instead of cancelling.
   */
  public void resetButtom(){
        actionPanel.getCloseButton().setText("Close");
  }

  /**
   * Checks the input, parameter and output panels in that order and stops at the first failure.
   * The failing panel's text is left in incompleteReason for the caller's error dialog.
   */
  public boolean isComplete(){
        completeChecked=true;

        if(!inputPanel.isComplete())
        {
                incompleteReason=inputPanel.getIncompleteReason();
                return false;
        }

        if(!parametersPanel.isComplete()) {
                incompleteReason=parametersPanel.getIncompleteReason();
                return false;
        }

        if(!outputPanel.isComplete()){
                incompleteReason=outputPanel.getIncompleteReason();
                return false;
        }

        // The cluster types need a ready machine file. When MACHINE_TYPE is not 1, the file is
        // rewritten to hold only the master name, and apply() later counts that single line as one
        // node. With MACHINE_TYPE 1, the file must already exist from node selection.
        if(app.MIG_TYPE==app.PSDM || app.MIG_TYPE==app.VELDCUBE ||
           app.MIG_TYPE==app.VTCUBE || app.MIG_TYPE==app.PSTM) {
            File machineNodeFile = new File(FileNameManager.MachineFile);
            if (MachineDialog.MACHINE_TYPE!=1) {
              try{
                String mName             = MachineDialog.getMasterName();
                if(mName==null){
                  incompleteReason ="Machine dose not have name.";
                  return false;
                }
                FileOutputStream ostream = new FileOutputStream(machineNodeFile);
                PrintWriter pw = new PrintWriter( ostream );
                pw.println(mName);
                pw.flush();
                pw.close();
                ostream.close();
              } catch (Exception  ee) {
                Debug.printStackTrace(ee);
                incompleteReason ="Error to set machine name.";
                return false;
              }
            }
            else {
              if(!machineNodeFile.exists()) {
                incompleteReason ="No nodes have been selected.";
                return false;
              }
            }
        }
        // completeChecked was set true at the top and is not changed below, so reaching this point
        // means every check passed.
        return completeChecked;
  }

  /**
   * Loads parameters from the given file. On success it pushes them into the panels and the
   * working directory field.
   */
  public void loadParameters(String fileName){
        ParameterDoc parameterDoc =new ParameterDoc(app,inputPanel,parametersPanel,outputPanel,cpuField,parms);
        boolean ok = parameterDoc.loadParameters(fileName,true);
        if(ok){
          parameterDoc.setParametersToPanel();
          applyTypePanel.pathField.setText(parms.workingDirectory);

          // A saved wave equation type of 1 clicks reverseRBtn so its action listeners run as they
          // would for a user click. Only when that branch is not taken does DEMIG refresh its
          // time/depth buttons and time range.
          if(parms.waveEquationType == 1 && inputPanel.reverseRBtn!=null)
            inputPanel.reverseRBtn.doClick();
          else if (app.MIG_TYPE==app.DEMIG) {
              inputPanel.setTimeDepthType(parms.demigFlag);
              parametersPanel.updateTimeRange(parms.demigFlag);
          }
        }
  }

  /**
   * Writes a SEG-Y model as a text grid. The first line holds nx, nSamples, dx, dz, x0, ztop and
   * 1; then come the samples row by row, six traces per line. Header offsets and byte counts come
   * from the caller's SEGYHeaderMap and are relative to each trace header: a count of 2 reads a
   * short and any other count reads an int. Returns 0; read errors propagate to the caller.
   */
  private int convertSegyFile(String inFileName1,
                              String outFileName,
                              int xOffset,
                              int xBytes,
                              int topOffset,
                              int topBytes,
                              boolean isElevation,
                              int xscalOffset,
                              int xscalBytes,
                              int zscalOffset,
                              int zscalBytes
                              ) throws Exception {

        RandomAccessFile     inFile =new RandomAccessFile(inFileName1,"r");
        FileOutputStream     outStream=new FileOutputStream(outFileName);
        PrintWriter          out=new PrintWriter(outStream);

        long length = inFile.length();
        // 3224 is the SEG-Y binary-header sample format code. 3714 is the first trace header's
        // sample count, and the sample interval follows it. Traces start at 3600, after the
        // 3200-byte text header and the 400-byte binary header.
        inFile.seek(3224);
        int    formatCode = inFile.readShort();
        inFile.seek(3714);
        int    nSamples = inFile.readUnsignedShort();
        // Each trace is a 240-byte header plus 4 bytes per sample, e.g. 1000 samples give 4240
        // bytes.
        int    traceLen = 240+nSamples*4;
        // The interval is read straight after the sample count and divided by 1000 to give dz,
        // e.g. 4000 gives 4.0.
        float  dt       = inFile.readShort();
        float  dz       = dt/1000.0f;

        // The trace count assumes every trace has the first trace's length, e.g. a 427,600-byte
        // file with 4240-byte traces gives (427600-3600)/4240 = 100.
        int    nTraces = (int)(length-3600)/traceLen;

        int    startTrace;
        int    endTrace;
        int    nx;

        // Scaler rule: 0 means 1, a negative value divides (e.g. -100 gives 0.01), and a positive
        // value multiplies as read.
        inFile.seek(3600+xscalOffset);
        float xscale = inFile.readShort();
        if(xscale==0.0f)xscale=1.0f;
        else if(xscale<0.0f)xscale=-1.0f/xscale;

        inFile.seek(3600+zscalOffset);
        float zscale = inFile.readShort();
        if(zscale==0.0f)zscale=1.0f;
        else if(zscale<0.0f)zscale=-1.0f/zscale;
        // For elevations the vertical scale is negated, which flips the sign of ztop.
        if(isElevation)zscale=-zscale;

        float x0,x1,ztop;

        inFile.seek(3600+xOffset);
        if(xBytes==2)x0 = xscale*inFile.readShort();
        else x0 = xscale*inFile.readInt();

        // dx is the absolute x step between the first two traces, so one value is written for the
        // whole grid. With a single trace, this read runs past the end of the file and throws.
        inFile.seek(3600+xOffset+traceLen);
        if(xBytes==2)x1 = xscale*inFile.readShort();
        else x1 = xscale*inFile.readInt();

        float dx = Math.abs(x1-x0);

        // ztop is read at the same header offset in the second trace, as x1 is.
        inFile.seek(3600+topOffset+traceLen);
        if(topBytes==2)ztop = zscale*inFile.readShort();
        else ztop = zscale*inFile.readInt();


        startTrace = 0;
        endTrace=nTraces-1;

        nx = endTrace-startTrace+1;

        float[][] data = new float[nx][nSamples];
        byte[]    buf  = new byte[traceLen];
        // startTrace is 0, so reading begins at the first trace and covers all nTraces.
        inFile.seek(3600+ startTrace*traceLen);
        for(int i=0; i<nx; i++) {
                // The header is read into buf and then overwritten by the samples, so only sample
                // bytes reach the conversion.
                inFile.read(buf, 0, 240);
                inFile.read(buf, 0, nSamples*4);

                // Format code 1 goes through Convertor.convertIbmToIeee; any other code is read as
                // 4-byte floats with ByteUtil.getFloat.
                if(formatCode==1) Convertor.convertIbmToIeee(buf, data[i], nSamples);
                else {
                  for(int j=0; j<nSamples; j++) {
                        data[i][j]=ByteUtil.getFloat(buf, j*4);
                  }
                }
        }

        out.println("  "+nx+"  "+nSamples+"  "+dx+"  "+dz+"  "+x0+"  "+ztop+"  "+ 1);

        // six samples per line
        for(int j=0; j<nSamples; j++) {
                // mm is the number of lines per sample row, nx/6 rounded up, e.g. 14 traces give 3
                // lines holding 6, 6 and 2 values.
                int  mm = nx/6;
                if (mm*6<nx) mm++;
                for (int m=0; m<mm; m++) {
                  String outstr = "  ";
                  for (int k=0; k<6; k++) {
                          int idx = k+m*6;
                          if (idx>(nx-1)) break;
                          outstr +=data[idx][j]+"  ";
                  }
                  out.println(outstr);
                }
        }
        out.close();
        outStream.close();
        inFile.close();
        return 0;
  }

  /**
   * Runs or queues DEMIG and POSTSDM jobs. It validates the input, copies panel values into parms,
   * saves the parameter and log files, then starts a local runner or the queue thread. With apply
   * false it instead saves the parameters to a user-chosen .parm file and stops.
   */
  public void runMigration(boolean apply, boolean queue){
        app.parameter.autodisplay=0;
        // autodisplay is 0 for runs; dispalySEGY sets it to 1 when the user asks to display
        // output.
        if (LicenseMgr.getKey()==1) LicenseMgr.validateLicense();

        Frame frame=JOptionPane.getFrameForComponent(this);

        // check if parameters are complete
        if(!isComplete()){
                // Incomplete input is reported with the reason isComplete() left. The elevation
                // check that follows can also stop the run after its own dialog.
                String msg= "Unable to run."+"\n"+incompleteReason;
                JOptionPane.showMessageDialog(frame,msg,"Error",
                                              JOptionPane.ERROR_MESSAGE);
                return;
        }

        // check if maximum migration output is less than shot elevation difference
        if(checkMigration()==false)return;

        parms.waveType=inputPanel.waveType;
        parms.inVelocityFileName=inputPanel.getVelocityFileName();
        parms.inSegyFileName = inputPanel.getSEGYDataFileName();
        parms.outImageFileName=outputPanel.getOutFileName();
        parms.outImageFileName1=outputPanel.getOutFileName1();

        // DEMIG also needs the time velocity model; other types only refresh the depth velocity
        // name.
        if(app.MIG_TYPE == app.DEMIG){
          parms.timeModelFileName = inputPanel.getTimeVelocityFileName();
        }
        else{
          parms.inVelocityFileName=inputPanel.getVelocityFileName();
        }

        // Panel getters can throw on bad numbers. Such a failure is only logged and the run stops.
        try{
                parms.bpfLow=parametersPanel.getBpfLow();
                parms.bpfHigh=parametersPanel.getBpfHigh();
                parms.tpLow=parametersPanel.getTpLow();
                parms.tpHigh=parametersPanel.getTpHigh();
                if(app.MIG_TYPE == app.POSTSDM){
                  parms.tmax = parametersPanel.getTmax();
                  parms.tmax2 = parametersPanel.getTmax2();
                  parms.dzvel = parametersPanel.getDzvel();
                }
                parms.nParallel = parametersPanel.getNParallel();
        }catch(Exception ex){
                Debug.printStackTrace(ex);
                return;
        }

        // The DEMIG output range always uses tmax2, and depth output (demigFlag 1) also needs the
        // depth step.
        if(app.MIG_TYPE==app.DEMIG) {
           parms.tmax2 = parametersPanel.getTmax2();
           parms.demigFlag = inputPanel.getTimeDepthType();
           if(parms.demigFlag==1) {
              parms.dzvel = parametersPanel.getDzvel();
           }
        }


        if(!apply){
           TomoFileDialog   fileDialog =
                         new TomoFileDialog(frame,"Save Parameters",FileDialog.SAVE,"*.parm");
           String fileName=fileDialog.getFileName();
           if(fileName==null)return;

           ParameterDoc  parameterDoc = new ParameterDoc(app,inputPanel,parametersPanel, outputPanel, cpuField, parms);
           parameterDoc.saveParameters(parms, fileName);
           return;
        }

        // Saves the current parameters and writes a log file keyed to the output image name.
        ParameterDoc  parameterDoc = new ParameterDoc(app,inputPanel,parametersPanel,
                                         outputPanel,cpuField,parms);
        parameterDoc.saveParameters(parms);

        LogFileDoc logFileDoc = new LogFileDoc(app, parms, parms.outImageFileName);
        logFileDoc.saveParameters();

        // Keeps the user's input and output names before the vtcube case below swaps parms to
        // temporary names; DemigVtcubeApp receives these originals.
        String vtcubeSegyFileName = parms.inSegyFileName;
        String outSegyFileName    = parms.outImageFileName;


        // DEMIG mode 2 runs as a time demigration (demigFlag 0) on temporary names derived from
        // the output with the _tmp_in.sgy, _tmp_in.mdl and _tmp_out.sgy suffixes. These settings
        // are saved again, so the saved files describe the temporary run.
        if(app.MIG_TYPE == app.DEMIG && inputPanel.getTimeDepthType() == 2){
           parms.inSegyFileName = FileNameManager.getFileName(outSegyFileName, "_tmp_in.sgy");
           parms.timeModelFileName = FileNameManager.getFileName(outSegyFileName, "_tmp_in.mdl");
           parms.outImageFileName = FileNameManager.getFileName(outSegyFileName, "_tmp_out.sgy");
           parms.demigFlag = 0;

           parameterDoc =new ParameterDoc(app,inputPanel,parametersPanel,
                                          outputPanel,cpuField,parms);
           parameterDoc.saveParameters(parms);

           logFileDoc = new LogFileDoc(app, parms, parms.outImageFileName);
           logFileDoc.saveParameters();
        }


        // depth model
        if(parms.timeModelFileName==null) parms.timeModelFileName = inputPanel.getTimeVelocityFileName();
        // With no depth model set, the time model name is used as the depth model name.
        if(parms.inVelocityFileName==null) parms.inVelocityFileName = parms.timeModelFileName;


       // run/queue
        if(queue==false){ // run
                // During a local run, Apply is disabled and Close is relabelled Cancel; close()
                // reads that label to stop the run.
                actionPanel.getRunButton().setEnabled(false);
                actionPanel.getCloseButton().setText("Cancel");

                // The vtcube CPU count comes from its own field. A blank or unparsable entry, or
                // any value below 1, becomes 1, e.g. "0" gives 1.
                if(app.MIG_TYPE==app.DEMIG && inputPanel.getTimeDepthType() == 2) {
                    int nCPU=1;
                    try{
                       String cpuString = inputPanel.demigVtcubeCPUField.getText();
                       if(cpuString!=null){
                          cpuString=cpuString.trim();
                          nCPU = Integer.parseInt(cpuString);
                       }
                    }
                    catch(Exception ex){
                         nCPU = 1;
                    }
                    if(nCPU<1)nCPU=1;
                    progress2=new DemigVtcubeApp(frame,parms,vtcubeSegyFileName, outSegyFileName, nCPU,statusBar,actionPanel,-1,-1);
                }
                else
                  progress=new ProgressClass(frame,app,parms,statusBar,actionPanel);
        }
        else{ // queue
                // Queue disables its button and runs queue() on a separate thread.
                actionPanel.getQueueButton().setEnabled(false);
                demig_BatchThread demig_Batch=new demig_BatchThread();
                demig_Batch.start();
        }
  } // runMigration()

  //==================================================================================
  public void dispalySEGY(){
       // Picks the newest output of the current type by its suffix, or asks the user for a SEG-Y
       // file when none is found. Types without a suffix listed here return without a display.
       String fileName=null;

       if(app.MIG_TYPE==app.PSDM) {
          fileName = FileNameManager.getLastProcessBaseFileName("_psdm.",".sgy");
       }
       else if(app.MIG_TYPE==app.PSTM){
          fileName = FileNameManager.getLastProcessBaseFileName("_pstm.",".sgy");
       }
       else if(app.MIG_TYPE==app.DEMIG){
          fileName = FileNameManager.getLastProcessBaseFileName("_demig.",".sgy");
       }
       else if(app.MIG_TYPE==app.POSTSDM){
          fileName = FileNameManager.getLastProcessBaseFileName("_velmod_postdm.",".sgy");
       }
       else{
          return;
       }

       if(fileName==null){
          TomoFileDialog fileDialog=
                new TomoFileDialog(JOptionPane.getFrameForComponent(this),
                                  "Open SEGY File",FileDialog.LOAD,"*.sgy");
          fileName=fileDialog.getFileName();
          if(fileName==null)return;
       }

       // Sets autodisplay to 1 before opening ProgressDialog with the shared app.parameter;
       // runMigration sets it to 0.
       app.parameter.autodisplay=1;
       Frame frame=JOptionPane.getFrameForComponent(this);
       ProgressDialog progressDialog
           =new ProgressDialog(app,frame,fileName,app.parameter);
       progressDialog.pack();
       WindowUtil.showCentered(progressDialog);
  } // dispalySEGY

  /**
   * Entry point for the PSTM, PSDM, VELDCUBE and VTCUBE buttons; numBatchNodes true means queue.
   * It requires a working directory, locks Apply and Close, enables Abort, and starts either the
   * MPI check run (apply) or the queue dialog on a new thread.
   */
  private void runMigration_Cluster(boolean numBatchNodes) {
        app.parameter.autodisplay=0;
        Debug.printMessage("runMigration_Cluster");

        if (LicenseMgr.getKey()==1) LicenseMgr.validateLicense();

        Frame frame=JOptionPane.getFrameForComponent(this);

        String path = getWorkingDirectory();
        if(path==null || path.trim().length()==0) {
            JOptionPane.showMessageDialog(frame, "No Working Directory","Error",JOptionPane.ERROR_MESSAGE);
            return;
        }
        // enable 'Abort' button
        actionPanel.getAbortButton().setEnabled(true);
        actionPanel.getCloseButton().setEnabled(false);
        actionPanel.getRunButton().setEnabled(false);

        // enableAbortMPI is set inside the threads, just before their work begins, so Abort kills
        // MPI processes only after a check or queue has started.
        if (!numBatchNodes) {
          Thread t = new Thread("CheckMPI") {
                public void run() {
                      enableAbortMPI = true;
                      apply();
                }
          };

          t.start();
        }
        else {
          BatchThread batch = new BatchThread();
          batch.start();
        }

        statusBar.setText(" Checking nodes...");

  }

  /**
   * Queue path for the cluster types; it sets enableAbortMPI before opening the scheduler dialog.
   */
  class BatchThread extends Thread {
      public void run() {
          enableAbortMPI = true;
          queue();
      }
  }

  /**
   * Queue path for DEMIG and POSTSDM; it leaves enableAbortMPI unchanged.
   */
  class demig_BatchThread extends Thread {
      public void run() {
          queue();
      }
  }

  /**
   * Runs the cluster kill script over the hosts in the machine file and waits for it; failures are
   * ignored. Clearing enableAbortMPI afterwards is how apply() learns the run was killed.
   */
  private void abortMPIAction() {
        // kill processes based on machine names
   
        if (!enableAbortMPI) return;
        
        statusBar.setText("");
        try {
           
        String tomohome = Preferences.getPrefHome();
        String machines = FileNameManager.MachineFile;
        String execStr = tomohome+"/cluster/kill_psdm_run_mpi "+machines;

        Runtime rt = Runtime.getRuntime();
        Process process = rt.exec(execStr);
        process.waitFor();

        }
        catch(Exception e) { }
           
        enableAbortMPI = false;

        actionPanel.getAbortButton().setEnabled(false);
        actionPanel.getRunButton().setEnabled(true);
  }

  /**
   * Runs on the CheckMPI thread. It builds an mpirun command for psdm_run_mpi, writes it to a
   * script under ~/.torvatec/thrustline, runs it with sh and waits, then waits for its log and
   * checks the exit code. Only after that does it start the init, node-recover or recover-all
   * action chosen in the node panel.
   */
  private void apply() {
        // check if an action is selected
        if(!applyTypePanel.initRBtn.isSelected()   &&
           !applyTypePanel.noderecRBtn.isSelected() &&
           !applyTypePanel.recoverAllRBtn.isSelected() ) {
            JOptionPane.showMessageDialog(frame, "No action has been selected","Error",JOptionPane.ERROR_MESSAGE);
            return;
        }


        // prepare script file calling mpirun directly
        String exeStr = null;
        try {

          String tomohome       = Preferences.getPrefHome();
          // The process count is nodes times CPUs per node. The machine file holds one host per
          // line, e.g. 4 lines and 2 in nParallelField give -np 8. A non-numeric field throws, and
          // the catch below shows the message.
          int  numOfCPUs        = Integer.parseInt(parametersPanel.nParallelField.getText());
          String machines       = FileNameManager.MachineFile;
          FileReader       fr   = new FileReader(machines);
          BufferedReader   br   = new BufferedReader(fr);
          int              count=0;

          while(br.readLine()!=null)
                count++;
          br.close();
          fr.close();

        
          TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();      
          String mpiFlag = config.getProperty("MPIFLAG");
          
          // A configured MPIFLAG is kept and the LD_LIBRARY_PATH export for the dlls/lib64
          // directory under the preference home is appended to it; with no MPIFLAG set, the export
          // is used alone.
          if (mpiFlag==null || mpiFlag.length()==0) {
            mpiFlag = " -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$"+
                    "LD_LIBRARY_PATH";
          }
          else {
            mpiFlag += " -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$"+
                    "LD_LIBRARY_PATH";
          }

          String outbase = System.getProperty("user.home")+"/.torvatec/thrustline/psdmmpi";

          // Both stdout and stderr of the run are redirected into psdmmpi.log, which is read
          // below.
          exeStr = tomohome+"/cluster/mpich/bin/mpirun "+ mpiFlag +
                  " -np " + String.valueOf(count*numOfCPUs)+" -machinefile "+ machines +
                  " "+ tomohome+"/bin/psdm_run_mpi > "+ 
                  outbase + ".log" + " 2>&1";

          // write the command into a script file
          String runScriptStr = outbase+"_run";
          FileOutputStream   scriptStream = new FileOutputStream(runScriptStr);
          PrintWriter        scriptWriter = new PrintWriter( scriptStream );
          scriptWriter.println(exeStr);
          scriptWriter.close();
          scriptStream.close();

          Runtime rt = Runtime.getRuntime();

          // change the execution mode of script file
          exeStr = "chmod 755 "+runScriptStr;
          rt.exec(exeStr);

          // run script
          exeStr = "sh "+runScriptStr;
          // waitFor blocks this thread until the script, and so mpirun, ends or is killed by
          // abortMPIAction.
          Process process = rt.exec(exeStr);
          process.waitFor();

          // A cleared flag here means abortMPIAction ran the kill script during the wait.
          if (!enableAbortMPI) {
             JOptionPane.showMessageDialog(null, "Killed by User");
             process.destroy();
             return;  
          }

          // The log is reopened every 3.6 s until its first line is non-empty, then read through
          // to its end.
          br = new BufferedReader(new FileReader(outbase + ".log"));
          String line = br.readLine();
          while (line==null || line.length()==0)  {
            br.close();
            Thread.sleep(3600);
            br = new BufferedReader(new FileReader(outbase + ".log"));
            line = br.readLine();
          }

          while (line!=null)  line = br.readLine();

          br.close();

          // The process has already ended, so exitValue returns its code; any non-zero code is
          // shown and stops the action.
          int err = process.exitValue();

          process.destroy();
          if (err != 0) {
              JOptionPane.showMessageDialog(actionPanel, "Process error " + err);
              return;
          }
        }
        catch (Exception ex) {
          ex.printStackTrace();
          JOptionPane.showMessageDialog(actionPanel, ex.getMessage());
          return;
        }


        // The flag is checked again because Abort may have been pressed while the log was read.
        // Clearing it afterwards makes later Abort presses skip the kill script.
        if (!enableAbortMPI) {
            JOptionPane.showMessageDialog(actionPanel, "Cannot abort MPI");
            return;
        }
        enableAbortMPI = false;

        // Each action passes a different rc.psdm_start option to runScript.
        if(applyTypePanel.initRBtn.isSelected())
            runInit();
        else if(applyTypePanel.noderecRBtn.isSelected())
            runNodeRecover();
        else if(applyTypePanel.recoverAllRBtn.isSelected())
            runRecoverAll();
        else{
            JOptionPane.showMessageDialog(frame, "No action has been selected","Error",JOptionPane.ERROR_MESSAGE);
            return;
        }
  }

  /**
   * Opens the job scheduler dialog with an MPI job description instead of running anything itself.
   */
  private void queue(){
        // check if an action is selected
        if(app.MIG_TYPE == app.DEMIG && app.MIG_TYPE == app.POSTSDM)  ;
        else if(!applyTypePanel.initRBtn.isSelected()   &&
                 !applyTypePanel.noderecRBtn.isSelected() &&
                 !applyTypePanel.recoverAllRBtn.isSelected() ) {
            JOptionPane.showMessageDialog(frame, "No action has been selected","Error",JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Properties passed to the scheduler: the job type, the command, the script path, its log,
        // a module name such as psdm_we, and the output directory.
        Properties prop = new Properties();
        String typeString = null;
        try{
                String tomohome = Preferences.getPrefHome();

                TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
                String mpiFlag = config.getProperty("MPIFLAG");

                if (mpiFlag==null || mpiFlag.length()==0) {
                  mpiFlag = " -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$"+
                  "LD_LIBRARY_PATH";
                }
                else {
                  mpiFlag += " -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$"+
                  "LD_LIBRARY_PATH";
                }
                // DEMIG uses the demig_run_mpi program and demig-named files; every other type
                // uses the psdm ones.
                if (app.MIG_TYPE==app.DEMIG) typeString = "demig";
                else typeString = "psdm";

                String mpich  = "/cluster/mpich/bin/mpirun ";
                String mpi    = "/bin/"+typeString+"_run_mpi ";
                String outbase = System.getProperty("user.home")+"/.torvatec/thrustline";
                // -np carries the literal NUM_JOBS_PLACE_HOLDER in the script string, which the
                // scheduler dialog receives as is.
                String exeStr = tomohome+mpich + mpiFlag +
                  " -np NUM_JOBS_PLACE_HOLDER" +
                  " "+tomohome+mpi + " > " +
                  outbase + "/"+typeString+"mpi.log" + " 2>&1";

                String runScriptStr = outbase+"/"+typeString+"mpi_run.job";
                prop.setProperty("JobType","MPI");
                prop.setProperty("ScriptString", exeStr);
                prop.setProperty("ScriptName",runScriptStr);
                prop.setProperty("LogFile",outbase+"/"+typeString+"mpi.log");
                prop.setProperty("Module",typeString+"_we");
                prop.setProperty("Path",outbase);

                JobSchedulerPropertiesDialog dialog= JobSchedulerFactory.createJobSchedulerPropertyDialog(frame,prop);
                dialog.pack();
                WindowUtil.show(frame, dialog);
        }
        catch(Exception e) {  e.printStackTrace(); }
  }

  /**
   * Called by runScript before a script job. It collects parms, saves the parameter and log files,
   * then writes the control file whose name runScriptTask passes to the script. Returns
   * outputParameters's result.
   */
  private boolean save() {
    setParameters();
    ParameterDoc  parameterDoc=new ParameterDoc(app,inputPanel,parametersPanel,
                                  outputPanel,cpuField,parms);
    parameterDoc.saveParameters(parms);

    LogFileDoc logFileDoc = new LogFileDoc(app, parms, parms.outImageFileName);
    logFileDoc.saveParameters();

    boolean ok = outputParameters();

    // VELDCUBE tells the app's property listeners which velocity model was saved.
    if (ok) {
      if (app.MIG_TYPE==app.VELDCUBE)  {
        app.firePropertyChange("VDCUBE_saveModel", null, parms.inVelocityFileName);
      }
    }

    return ok;
  }

  /**
   * Saves the parameters to a .parm file chosen by the user, after the same completeness and
   * working-directory checks as a run.
   */
  public void saveParameters2(){
    Frame frame=JOptionPane.getFrameForComponent(this);

    // check if parameters are complete
    if(!isComplete()){
          String msg= "Unable to run."+"\n"+getIncompleteReason();
          JOptionPane.showMessageDialog(frame,msg,"Error",
                                        JOptionPane.ERROR_MESSAGE);
          return;
    }

    String path=getWorkingDirectory();
    if(path==null ||path.trim().length()==0){
          JOptionPane.showMessageDialog(frame, "No Working Directory","Error",JOptionPane.ERROR_MESSAGE);
          return;
    }

    TomoFileDialog   fileDialog=new TomoFileDialog(frame,"Save Parameters",FileDialog.SAVE,"*.parm");
    String fileName=fileDialog.getFileName();
    if(fileName==null)return;

    setParameters();

    ParameterDoc  parameterDoc=new ParameterDoc(app,inputPanel,parametersPanel,
                                  outputPanel,cpuField,parms);
    parameterDoc.saveParameters(parms, fileName);
  }

  /**
   * Copies the panel values into parms. Returns false when a getter throws, or for PSTM when the
   * time model and SEG-Y units differ; on that mismatch, the fields after the unit check keep
   * their earlier values.
   */
  private boolean setParameters(){
        parms.workingDirectory=getWorkingDirectory();
        parms.inSegyFileName=inputPanel.getSEGYDataFileName();

        parms.inVelocityFileName=inputPanel.getVelocityFileName();
        if (app.MIG_TYPE!=app.VELDCUBE)
          parms.finalDatumFileName = inputPanel.getLayerFileName();
        parms.waveType=inputPanel.waveType;
        parms.outImageFileName=outputPanel.getOutFileName();
        parms.outImageFileName1=outputPanel.getOutFileName1();

        try{
          if(app.MIG_TYPE==app.PSTM){
            parms.timeModelFileName = inputPanel.getTimeVelocityFileName();
            // Only a .mdl time model is checked. The last token on its first line is compared with
            // the short at offset 3254 of the SEG-Y file, e.g. 1 against 2 fails.
            if(parms.timeModelFileName!=null && parms.timeModelFileName.endsWith(".mdl")){
                BufferedReader reader = new BufferedReader(new FileReader(parms.timeModelFileName));
                String line   = reader.readLine();

                String[] args = line.split("\\s+");
                int iunit = Integer.parseInt(args[args.length-1]);
                reader.close();

                RandomAccessFile sgy = new RandomAccessFile(parms.inSegyFileName,"r");
                sgy.seek(3254);
                int unit = sgy.readShort();
                sgy.close();

                if(unit != iunit){
                  JOptionPane.showMessageDialog(actionPanel, "The units do not match in two input files.");
                  return false;
                }
            }
          }

          parms.bpfLow               = parametersPanel.getBpfLow();
          parms.bpfHigh              = parametersPanel.getBpfHigh();
          parms.tpLow                = parametersPanel.getTpLow();
          parms.tpHigh               = parametersPanel.getTpHigh();
          parms.startShotID          = parametersPanel.getStartShotID();
          parms.endShotID            = parametersPanel.getEndShotID();
          parms.shotInterval         = parametersPanel.getShotInterval();
          parms.aperture             = parametersPanel.getAperture();
          parms.maxoffset            = parametersPanel.getMaxoffset();

          parms.tmax                 = parametersPanel.getTmax();
          parms.tmax2                = parametersPanel.getTmax2();

          // dz, dxr, offset count and CPU count are taken here only for PSDM and PSTM, and below
          // for VTCUBE and VELDCUBE. DEMIG and POSTSDM keep their earlier values.
          if(app.MIG_TYPE==app.PSDM || app.MIG_TYPE==app.PSTM ){
            parms.dzvel                = parametersPanel.getDzvel();
            parms.dxr                  = parametersPanel.getDxr();
            parms.nOffset              = parametersPanel.getNOffset();
            parms.nParallel            = parametersPanel.getNParallel();
          }

          if(app.MIG_TYPE==app.VTCUBE) {
            parms.startVel              = parametersPanel.getStartVelocity();
            parms.endVel                = parametersPanel.getEndVelocity();
            parms.velInterval              = parametersPanel.getVelInterval();
            parms.dzvel                = parametersPanel.getDzvel();
            parms.dxr                  = parametersPanel.getDxr();
            parms.nParallel            = parametersPanel.getNParallel(); 
          }
          else if(app.MIG_TYPE==app.VELDCUBE) {
            // Scan type 1 reads the panel's start, end and interval as velocities; any other type
            // reads the same three fields as gradients.
            parms.velgradType  = parametersPanel.getScanType();
            if (parms.velgradType == 1) {
              parms.startVel              = parametersPanel.getStartVelocity();
              parms.endVel                = parametersPanel.getEndVelocity();
              parms.velInterval              = parametersPanel.getVelInterval();
            }
            else {
              parms.startGrad            = parametersPanel.getStartVelocity();
              parms.endGrad              = parametersPanel.getEndVelocity();
              parms.gradInterval            = parametersPanel.getVelInterval();
            }

            parms.dzvel                = parametersPanel.getDzvel();
            parms.dxr                  = parametersPanel.getDxr();
            parms.nParallel            = parametersPanel.getNParallel();
          }

          parms.muteAngle = parametersPanel.getMuteAngle();

        }catch(Exception ex){
          Debug.printStackTrace(ex);
          return false;
        }
    return true;
  }

  /**
   * Set by outputParameters and read by runScriptTask, which appends it to the script command.
   * outputParameters therefore has to run first, which save() ensures.
   */
  private String controlFileName=null;

  /**
   * Writes the plain-text control file the rc.psdm scripts read, one value per line in a fixed
   * order for each migration type. Adding, moving or removing a println changes the meaning of
   * every line after it. Returns false on any exception, after logging it.
   */
  private boolean outputParameters(){
        try{
          // The name first comes from FileNameManager.getFileName(suffix). Only if that gives null
          // is it derived from the input SEG-Y name with the same suffix.
          if(app.MIG_TYPE==app.PSTM){
            controlFileName=FileNameManager.getFileName("_control_pstm.txt");
          }
          else if(app.MIG_TYPE==app.VTCUBE) {
            controlFileName=FileNameManager.getFileName("_control_vtcube.txt");
          }

          if(app.MIG_TYPE==app.PSDM){
            controlFileName=FileNameManager.getFileName("_control_psdm.txt");
          }
          else if(app.MIG_TYPE==app.VELDCUBE)
           controlFileName=FileNameManager.getFileName("_control_vdcube.txt");

          if(app.MIG_TYPE==app.DEMIG){
            controlFileName=FileNameManager.getFileName("_control_demig.txt");
          }
          else if(app.MIG_TYPE==app.POSTSDM)
           controlFileName=FileNameManager.getFileName("_control_postdm.txt");

          if(controlFileName==null){
            if(app.MIG_TYPE==app.PSTM)
              controlFileName=FileNameManager.getFileName(parms.inSegyFileName,"_control_pstm.txt");
            if(app.MIG_TYPE==app.VTCUBE)
              controlFileName=FileNameManager.getFileName(parms.inSegyFileName,"_control_vtcube.txt");

            if(app.MIG_TYPE==app.PSDM)
              controlFileName=FileNameManager.getFileName(parms.inSegyFileName,"_control_psdm.txt");
            else if(app.MIG_TYPE==app.VELDCUBE)
              controlFileName=FileNameManager.getFileName(parms.inSegyFileName,"_control_vdcube.txt");

            if(app.MIG_TYPE==app.DEMIG)
              controlFileName=FileNameManager.getFileName(parms.inSegyFileName,"_control_demig.txt");
            else if(app.MIG_TYPE==app.POSTSDM)
             controlFileName=FileNameManager.getFileName(parms.inSegyFileName,"_control_postdm.txt");
         }

         FileOutputStream outStream=new FileOutputStream(controlFileName);
         PrintWriter pw=new PrintWriter(outStream);

         String depthModelFileName = parms.inVelocityFileName;

         // Without a depth model, the last tomography grid model name is used; for PSTM, the time
         // model is used if that is also missing.
         if(depthModelFileName==null){
            depthModelFileName = FileNameManager.getLastTomoGridModelFileName();
            
            if(depthModelFileName==null){
              if(app.MIG_TYPE==app.PSTM) depthModelFileName = parms.timeModelFileName;
            }
         }


         // parameters
         if(app.MIG_TYPE==app.PSDM || app.MIG_TYPE==app.PSTM){
                // PSDM/PSTM layout: type, wave equation type (PSDM only), input SEG-Y and its map,
                // model names, both outputs, datum, filter and taper values, shot range, times,
                // dxr, dz, aperture, offset count and CPU count.
                pw.println(app.MIG_TYPE);
                
                if(app.MIG_TYPE==app.PSDM) pw.println(parms.waveEquationType);

                pw.println(parms.inSegyFileName);
                pw.println(parms.inSegyMapName);

                SEGYHeaderMap map;
                // Header offsets for model conversion come from the model map file when one is
                // set, otherwise from a default SEGYHeaderMap.
                if(parms.inModelMapName==null)
                  map = new SEGYHeaderMap();
                else
                  map = new SEGYHeaderMap(parms.inModelMapName);

                String dmdlName =depthModelFileName;
                String tmdlName = parms.timeModelFileName;
                
              
                // A SEG-Y model is converted to a .mdl file with the same base, e.g. vel.sgy gives
                // vel.mdl, and the .mdl name is written instead. reverseSourceElevation -1 marks
                // the vertical values as elevations.
                if(app.MIG_TYPE==app.PSDM && dmdlName.endsWith(".sgy")){
                  dmdlName = dmdlName.substring(0,dmdlName.length()-4)+".mdl";
                
                  convertSegyFile(depthModelFileName,dmdlName,
                              map.sourceX_Coordinate,
                              map.sourceX_Coordinate_byte,
                              map.sourceElevation,
                              map.sourceElevation_byte,
                              (map.reverseSourceElevation==-1? true:false),
                              map.coordinateScaler,
                              map.coordinateScaler_byte,
                              map.elevationScaler,
                              map.elevationScaler_byte
                              );
                }
                else if(app.MIG_TYPE==app.PSTM && tmdlName.endsWith(".sgy")){
                  tmdlName = tmdlName.substring(0,tmdlName.length()-4)+".mdl";
              
                  convertSegyFile(parms.timeModelFileName,tmdlName,
                              map.sourceX_Coordinate,
                              map.sourceX_Coordinate_byte,
                              map.sourceElevation,
                              map.sourceElevation_byte,
                              (map.reverseSourceElevation==-1? true:false),
                              map.coordinateScaler,
                              map.coordinateScaler_byte,
                              map.elevationScaler,
                              map.elevationScaler_byte
                             );
                }

                pw.println(dmdlName);
                if(app.MIG_TYPE==app.PSTM)
                    pw.println(tmdlName);
                pw.println(parms.outImageFileName);      
                pw.println(parms.outImageFileName1);     

                pw.println(parms.finalDatumFileName);

                pw.println(parms.bpfLow);                
                pw.println(parms.bpfHigh);               
                pw.println(parms.tpLow);                 
                pw.println(parms.tpHigh);                
                pw.println(parms.startShotID);           
                pw.println(parms.endShotID);             
                pw.println(parms.shotInterval);          

                // change ms to sec
                if(app.MIG_TYPE==app.PSTM) {
                   // PSTM times are entered in ms and written in seconds, e.g. 4000 becomes 4.0;
                   // PSDM values are written unchanged.
                   pw.println(parms.tmax/1000.0f); 
                   pw.println(parms.tmax2/1000.0f);
                }
                else {
                   pw.println(parms.tmax); 
                   pw.println(parms.tmax2);
                }
                pw.println(parms.dxr); 

                // change ms to sec
                if(app.MIG_TYPE==app.PSTM) pw.println(parms.dzvel/1000.0f); 
                else pw.println(parms.dzvel);

                pw.println(parms.aperture);
                // PSDM writes 0 offsets for any wave equation type other than 0.
                if(app.MIG_TYPE==app.PSDM){
                  if(parms.waveEquationType==0)
                    pw.println(parms.nOffset);
                  else
                    pw.println(0);
                }
                else
                  pw.println(parms.nOffset);
                pw.println(parms.nParallel);
         }
         else if(app.MIG_TYPE==app.VELDCUBE){
                // The VELDCUBE layout also writes the layer index after the datum file, and writes
                // either the velocity range or the gradient range depending on velgradType.
                pw.println(app.MIG_TYPE);
                pw.println(parms.inSegyFileName);
                pw.println(parms.inSegyMapName);
                pw.println(parms.inVelocityFileName);
                pw.println(parms.outImageFileName);
                pw.println(parms.finalDatumFileName);
                pw.println(parms.iLayer);
                pw.println(parms.bpfLow);
                pw.println(parms.bpfHigh);
                pw.println(parms.tpLow);
                pw.println(parms.tpHigh);
                if (parms.velgradType == 1) {
                  pw.println(parms.startVel);
                  pw.println(parms.endVel);
                  pw.println(parms.velInterval);
                }
                else {
                  pw.println(parms.startGrad);
                  pw.println(parms.endGrad);
                  pw.println(parms.gradInterval);
                }
                pw.println(parms.startShotID);
                pw.println(parms.endShotID);
                pw.println(parms.shotInterval);
                pw.println(parms.tmax);
                pw.println(parms.tmax2);
                pw.println(parms.dxr);
                pw.println(parms.dzvel);
                pw.println(parms.aperture);
                pw.println(parms.nParallel);
         }
         else if(app.MIG_TYPE==app.VTCUBE){
                // VTCUBE may replace the depth model with the name app.checkModelFile returns;
                // null keeps the original name.
                statusBar.setText(" Wait, Prepare data...");

                // check velocity file
                String checkedName = app.checkModelFile(parms.inSegyFileName, parms.inSegyMapName,
                                                        depthModelFileName, parms.dxr);
                if(checkedName!=null) depthModelFileName = checkedName;

                pw.println(app.MIG_TYPE);
                pw.println(parms.inSegyFileName);
                pw.println(parms.inSegyMapName);
                pw.println(depthModelFileName);
                pw.println(parms.outImageFileName);
                pw.println(parms.finalDatumFileName);
                pw.println(parms.bpfLow);
                pw.println(parms.bpfHigh);
                pw.println(parms.tpLow);
                pw.println(parms.tpHigh);
                pw.println(parms.startVel);
                pw.println(parms.endVel);
                pw.println(parms.velInterval); 
                pw.println(parms.startShotID);
                pw.println(parms.endShotID);
                pw.println(parms.shotInterval);
                pw.println(parms.tmax);
                pw.println(parms.tmax2);
                pw.println(parms.dxr);
                pw.println(parms.dzvel);
                pw.println(parms.aperture);
                pw.println(parms.nParallel);
         } 

         // Tail for all types: PSTM and VTCUBE add wave type, replacement velocity and elevation.
         // Every type then writes max offset, mute angle and shot normalization, followed by
         // type-specific extras.
         if(app.MIG_TYPE==app.PSTM || app.MIG_TYPE==app.VTCUBE){
                pw.println(parms.waveType);
                pw.println(parms.repVelocity);
                pw.println(parms.elevation);	
         }

         pw.println(parms.maxoffset);
         pw.println(parms.muteAngle);
         pw.println(parms.shotNormalization);

         if(app.MIG_TYPE==app.PSTM){
                pw.println(parms.receiverSpacingType);
                pw.println(parms.angleGatherRate);
         }
         else if(app.MIG_TYPE==app.PSDM){
                pw.println(parms.receiverSpacingType);
                pw.println(parms.angleGatherRate);
         }

         if(app.MIG_TYPE==app.VTCUBE) {
                pw.println(parms.makeCRPGather);
         }

         if(app.MIG_TYPE==app.VELDCUBE) {
                // velgradType is written minus one, e.g. scan type 1 is written as 0, followed by
                // the CRG output choice.
                pw.println(parms.velgradType-1);

                pw.println(outputPanel.getOutputCRG());
         }

         pw.close();
        }catch(Exception ex){
          Debug.printStackTrace(ex);
          return false;
        }
        return true;
  } // outputParameters

  //====================================================================================
  private void runInit(){

        // check that the line file is a layer
        if(app.MIG_TYPE==app.VELDCUBE){
          // VELDCUBE needs a layer file: the second token of the file's second line must be 1. If
          // reading or parsing fails, the check is skipped and init goes ahead.
          try{
              BufferedReader reader = new BufferedReader(new FileReader(parms.finalDatumFileName));
              String line  = reader.readLine();
              line   = reader.readLine();
              reader.close();

              StringTokenizer tokens = new StringTokenizer(line);
              tokens.nextToken(); 
              int mtype = Integer.parseInt(tokens.nextToken());

              if(mtype != 1){
                 Frame frame=JOptionPane.getFrameForComponent(this);
                 String msg =" Vdcube line must be layer.";
	         JOptionPane.showMessageDialog(frame, msg,"Error",
                                              JOptionPane.ERROR_MESSAGE);
                 return;
              }
          }catch(Exception ex){}
        }

        // Type 1 makes runScriptTask delete shots.db before the script starts; types 2 and 3 keep
        // it.
        String msgStr =Preferences.getPrefHome()+ "bin/rc.psdm_start -i ";
        runScript(msgStr,1);
  }

  private void runNodeRecover() {
        // The {host | rank} text is passed as three literal arguments, because Runtime.exec splits
        // on spaces and runs no shell.
        String msgStr =Preferences.getPrefHome()+ "bin/rc.psdm_start -r {host | rank} ";
        runScript(msgStr,2);
  }

  private void runRecoverAll() {
        String msgStr =Preferences.getPrefHome()+ "bin/rc.psdm_start -R ";
        runScript(msgStr,3);
  }

  /**
   * Saves and writes the control file on the calling thread, then starts the script and its
   * watchers on a RunScriptTask thread with Abort enabled. A failed save restores the buttons and
   * stops.
   */
  private void runScript(String msgStr, int type) {
        statusBar.setText(" Wait, Saving parameters...");

        boolean ok = save();
        if (!ok) {
           Frame frame=JOptionPane.getFrameForComponent(this);
           String msg =" Can not save parameters";
	   JOptionPane.showMessageDialog(frame, msg,"Error",
                                          JOptionPane.ERROR_MESSAGE);
           actionPanel.getRunButton().setEnabled(true);
           actionPanel.getSumButton().setEnabled(true);
           actionPanel.getCheckButton().setEnabled(true);
	   actionPanel.getAbortButton().setEnabled(false);
	   return;
        }
       
       // enable 'Abort' button
        actionPanel.getRunButton().setEnabled(false);
        actionPanel.getSumButton().setEnabled(false);
        actionPanel.getCheckButton().setEnabled(false);

       actionPanel.getAbortButton().setEnabled(true);

       RunScriptTask task = new RunScriptTask(msgStr, type);
       task.start();
  }


  /**
   * Thread wrapper that keeps runScriptTask's sleeps and polling off the calling thread.
   */
  class RunScriptTask extends Thread {
     private String msgStr;
     private int type;

     public RunScriptTask(String msgStr, int type) {
        this.msgStr = msgStr;
        this.type   = type;
     } 

     public void run() {
        runScriptTask(msgStr, type);
     }
  }


  /**
   * Starts the rc.psdm script for an action type and waits for its shot database to settle, then
   * hands off to the progress and error watcher threads. The command is the given prefix followed
   * by the control file, the machine file and the working directory.
   */
  private void runScriptTask(String msgStr, int type) {
        String path=getWorkingDirectory();
        // change out.sgy name
        String outSegyFileName = parms.outImageFileName;
        File   file     = new File(outSegyFileName);

        // An existing output is moved to a per-type _temp.sgy name, replacing any older temp file,
        // so runSum later waits for a file this run writes.
        if (file.exists()) {
          String temp = null;
          if(app.MIG_TYPE==app.PSTM)
            temp = FileNameManager.getFileName("_pstm_temp.sgy");  
          if(app.MIG_TYPE==app.VTCUBE)
            temp = FileNameManager.getFileName("_vtcube_temp.sgy");  

          if(app.MIG_TYPE==app.PSDM)
            temp = FileNameManager.getFileName("_psdm_temp.sgy");  
          else if(app.MIG_TYPE==app.VELDCUBE)
            temp = FileNameManager.getFileName("_vdcube_temp.sgy");  

          if(app.MIG_TYPE==app.DEMIG)
             temp = FileNameManager.getFileName("_demig_temp.sgy");  
          else if(app.MIG_TYPE==app.POSTSDM)
             temp = FileNameManager.getFileName("_postdm_temp.sgy");  

           if (temp!=null) {
             File tempFile = new File(temp); 
             if (tempFile.exists()) tempFile.delete();

             file.renameTo(tempFile);
           }
        }

        if(type==1){
                String name = path+File.separatorChar+"shots.db";
                file     = new File(name);
                if(file.exists()) file.delete();
        }

        // The old progress file is removed so readInformation only sees progress from this run.
        String progressFileName=path+File.separatorChar+"progress";
        file     = new File(progressFileName);
        if(file.exists()) file.delete();

        msgStr=msgStr+controlFileName+" "+FileNameManager.MachineFile+" "+path;

        statusBar.setText(" Wait, Creating shots.db...");
        // runState 1 and the cleared abort and hasErro flags mark the job as running for
        // cancelScript, dialogClosed and the watcher threads.
        runState=1;

        abort       = false;
        hasErro     = false;


        try{
                Runtime rt = Runtime.getRuntime();
                // The script is started but not waited for; progress is judged from the files it
                // writes.
                rt.exec(msgStr);
                System.out.println(msgStr);

                String shotsdbName = path+File.separatorChar+"shots.db";
                file = new File(shotsdbName);

                // wait until shots.db stops growing
                long fileSize=0;
                // Polls every 8 s until shots.db exists, is non-empty, and has the same size on
                // two checks in a row, then waits 8 s more. E.g. sizes 0, 5120, 5120 end the wait
                // on the third check.
                while(1==1) {
                  if (abort || windowClosed) break;

                  try{
                    Thread.sleep(8000);
                  }catch(Exception ex){}

                  if (abort || windowClosed) break;

                  if(file.exists()) {
                    long tempSize=file.length();
                    if(tempSize>0) {
                      if(fileSize==tempSize){
                        try{
                          Thread.sleep(8000);
                        }catch(Exception ex){}
                        break;
                      }
                      fileSize=tempSize;
                    }
                  }
                } 
                
                // Abort or close during the wait stops here, before the watchers are started.
                if (abort || windowClosed) return;


                statusBar.setText(" Wait, Job is running...");

                // Two watchers run side by side: one follows progress and final summing, the other
                // reports errors.
                RunInformationTask task = new RunInformationTask();
                task.start();

                RunErrorCheckTask task2 = new RunErrorCheckTask();
                task2.start();

        }catch (IOException ex) {
                Debug.printStackTrace(ex);
                return;
        }
  }

  /**
   * Runs readInformation at low priority. When it returns for any reason, the job counts as
   * finished: runState goes to 0, which also stops checkError, and the buttons are reset unless
   * the window has closed.
   */
  class RunInformationTask extends Thread {

        public void run() {
                setPriority(Thread.MIN_PRIORITY);

                readInformation();

                runState=0;
                if(actionPanel!=null && !windowClosed) {
                  actionPanel.getRunButton().setEnabled(true);
                  actionPanel.getCloseButton().setEnabled(true);
                  actionPanel.getAbortButton().setEnabled(false);
                }

                if(statusBar!=null && !windowClosed) {
                  statusBar.setText("");
                  statusBar.setProgressValue(0);
                }
        }
  }

  /**
   * Watches the job through the progress file. Each pass runs rc.psdm_stat, waits in 10 s steps
   * for the progress file, reads its first line and updates the status bar. When every shot is
   * done, it waits for any manual sum, runs the final sum, converts VTCUBE output and shows the
   * finished message.
   */
  private void readInformation(){
    String  path = getWorkingDirectory();

                String execStr =Preferences.getPrefHome()+ "bin/rc.psdm_stat "+path;
                String progressFileName=path+File.separatorChar+"progress";

                File progressFile = new File(progressFileName);
                BufferedReader reader = null;
                String line =null;
                StringTokenizer tokens =null;
  
                int ns=0;
                String total;
                String skip;
                int doing;
                int done;
                boolean firstTime = true;

                try{
                    Runtime rt = Runtime.getRuntime();
                    while(1==1){
                           if (abort || windowClosed)  break;

                                // rc.psdm_stat is rerun on every pass and waited for before the
                                // progress file is checked.
                                Process process = rt.exec(execStr);
                                process.waitFor();

                                // Each pass sleeps at least 10 s before checking for the file,
                                // which paces the polling.
                                while(1==1)  {
                                       if (abort || windowClosed) return;

                                       try{
                                             Thread.sleep(10000);
                                       }catch(Exception ex){}

                                       if (abort || windowClosed) return;

                                       if(progressFile.exists()) break;
                                }

                                process.destroy();

                                reader = new BufferedReader(new FileReader(progressFileName));
                                line = reader.readLine();
                                reader.close();

                                if(line==null) continue;

                                // Token layout of the first line, counted from 1: token 2 is the
                                // total shot count, 4 the skipped count, 8 the number being
                                // processed, and 10 the number done. The other tokens are ignored.
                                tokens = new StringTokenizer(line);
                                String token = tokens.nextToken();
                                total = tokens.nextToken();
                                token = tokens.nextToken();
                                skip  = tokens.nextToken();
                                token = tokens.nextToken();
                                token = tokens.nextToken();
                                token = tokens.nextToken();

                                doing = Integer.parseInt(tokens.nextToken());

                                token = tokens.nextToken();
                                done  = Integer.parseInt(tokens.nextToken());

                                // The shot count ns = total - skip is fixed from the first line
                                // read, e.g. 250 total and 50 skipped give 200.
                                if(firstTime){
                                  ns = Integer.parseInt(total)-Integer.parseInt(skip);
                                  firstTime = false;
                                }

                                if (statusBar!=null && !windowClosed) {
                                  statusBar.setText(" Shot: Finished "+done+" / "+ns+"  Processing "+doing);
                                  // The percentage counts shots in progress as done, e.g. 30 done
                                  // and 10 processing out of 200 gives 20.
                                  statusBar.setProgressValue((done+doing)*100/ns);
                                }

                                // enable sum button
                                if(done>0 && !isRunSum && actionPanel!=null && actionPanel.getSumButton()!=null)
                                  actionPanel.getSumButton().setEnabled(true);

                                // Completion is all shots finished with none still processing.
                                if(doing==0 && done==ns) {
                                      // A Sum started by the user must finish first, checked every
                                      // 8 s, because both sums wait on the same done_sum file,
                                      // which runSum deletes at its start.
                                      while (isRunSum) {
                                        if (abort || windowClosed) return;

                                        try{
                                                Thread.sleep(8000);
                                        }catch(Exception ex){}

                                        if (abort || windowClosed) return;
                                      }

                                      // runSum(1) is the final sum; it also shows the output for
                                      // the types that display it.
                                      runSum(1);

                                      if (abort || windowClosed) return;

                                      if(actionPanel.getSumButton()!=null)
                                        actionPanel.getSumButton().setEnabled(true);

                                      // VTCUBE output is also converted by sgyToxyz, which reports
                                      // its progress through progressListener.
                                      if(app.MIG_TYPE==app.VTCUBE) {

                                        String fname = parms.outImageFileName;

                                        // The .vx name is everything before the first dot in the
                                        // file name plus "_vtcube.vx", e.g. /data/out.sgy gives
                                        // /data/out_vtcube.vx.
                                        int dot = fname.indexOf('.', fname.lastIndexOf(File.separatorChar) + 1);
                                        new sgyToxyz(fname, (dot < 0 ? fname : fname.substring(0, dot)) + "_vtcube" + ".vx", true,
                                                     progressListener, 8888);
                                      }

                                      Debug.printMessage("Show Complete Message " + app.MIG_TYPE);

                                      // The finished message also fires the type's property change
                                      // and may write the history file; see getFinishedMsg.
                                      if(!windowClosed) {
                                        statusBar.setText(" ");
                                        statusBar.setProgressValue(0);

                                        String msg= getFinishedMsg();
                                        Frame frame=JOptionPane.getFrameForComponent(this);
                                        JOptionPane.showMessageDialog(frame,msg,"Info",JOptionPane.INFORMATION_MESSAGE);
                                      }

                                      if(statusBar!=null&& !windowClosed){
                                        statusBar.setText("");
                                        statusBar.setProgressValue(0);
                                      }

                                      return;
                                }
                        }
                 }catch(Exception ex){
                        Debug.printStackTrace(ex);
                        return;
                 }
  }

  /**
   * Receives progress events from the sgyToxyz conversion: the source is the status text and the
   * event id is the percentage. Other commands are ignored.
   */
  private ActionListener progressListener = new ActionListener() {
          public void actionPerformed(ActionEvent event){
                  String command=event.getActionCommand();
                  if(!command.equals("Progress"))return;

                  statusBar.setText((String)event.getSource());
                  statusBar.setProgressValue(event.getID());
          }
  };

  //================================================
  public String getWorkingDirectory(){
                // The working directory is whatever the node panel's path field holds at the time
                // of the call, not parms.workingDirectory.
                return applyTypePanel.pathField.getText();
  }

  /**
   * Starts a sum of the given type on a SumTask thread; checkScript uses type 1 when a finished
   * job has no output yet.
   */
  public void sum(int type){
        SumTask task = new SumTask();
        task.type = type;
        task.start();
  }

  /**
   * Sum button handler: requires a machines file in parms.workingDirectory, then opens
   * MachineDialog3 on it with this panel as listener.
   */
  private void sum() {
        String machineFileName = parms.workingDirectory+File.separatorChar+"machines";
        File file = new File(machineFileName);
        if(!file.exists()) {
            String err = "No machine file in working directory.\n"+machineFileName;
            JOptionPane.showMessageDialog(this, err, "Error",JOptionPane.ERROR_MESSAGE);
            return;
        }

        Frame frame = JOptionPane.getFrameForComponent(this);
        MachineDialog3 machineDialog =
              new MachineDialog3(frame, machineFileName);
        machineDialog.addListener(this);
        WindowUtil.show(frame,machineDialog);
  }

  /**
   * Holds isRunSum for the whole runSum call, then enables the Sum button again.
   */
  class SumTask extends Thread{
        int type = 0;
        public void run() {
          isRunSum=true;
          runSum(type);

          isRunSum=false;
          if(statusBar!=null)statusBar.setText(" ");
          if(actionPanel.getSumButton()!=null)actionPanel.getSumButton().setEnabled(true);
        }
  }

  /**
   * Runs rc.psdm_sum (type 1, final) or rc.psdm_sum2 (type 0) in the working directory and waits
   * in 8 s steps for the done_sum file. It then waits for the summed SEG-Y and displays it, unless
   * the type is VTCUBE or VELDCUBE or app.velmod is not 0.
   */
  private void runSum(int type){
        if(actionPanel.getSumButton()!=null)
              actionPanel.getSumButton().setEnabled(false);

        // The output name comes from parms, or from the output panel if parms has none yet.
        String segyFileName =parms.outImageFileName;

        if(segyFileName==null)
            segyFileName =outputPanel.getOutFileName();

        String path=getWorkingDirectory();
        if(path==null ||path.trim().length()==0)
          return;

        if(!windowClosed && statusBar!=null){
          if(type==0)
            statusBar.setText(" Wait, for summing...");
          else
            statusBar.setText(" Wait, for final summing...");
        }

        // remove progress file
        File progressFile=null;
        if(type==1){
                String progressFileName=path+File.separatorChar+"progress2";
                progressFile = new File(progressFileName);
                if(progressFile.exists()) progressFile.delete();
        }

        // done_sum is deleted first, so only the marker written by this sum ends the wait.
        String donesumFileName=path+File.separatorChar+"done_sum";
        File donesumFile = new File(donesumFileName);
        if(donesumFile.exists()) donesumFile.delete();

        try{
                // select the sum script
                String execStr = null;
                if(type==1)
                  execStr = Preferences.getPrefHome()+ "bin/rc.psdm_sum "+path;
                else
                  execStr = Preferences.getPrefHome()+ "bin/rc.psdm_sum2 "+path;

                // The final sum also gets a job log name: the output name with its last extension
                // replaced by _job.log, e.g. /d/out.sgy gives /d/out_job.log.
                if(type==1) {
                  int p = segyFileName.lastIndexOf(".");

                  String name = segyFileName.substring(0, p) + "_job.log";
                  execStr += " "+name;
                }

                Runtime rt = Runtime.getRuntime();
                rt.exec(execStr);

                while(1==1){
                      if (abort || windowClosed) return;

                      try{
                        Thread.sleep(8000);
                      }catch(Exception ex){}

                      if (abort || windowClosed) return;

                      if(type==1 && progressFile.exists()) {
                          String line1 = null;
                          String line2 = null;
                          String line3 = null;
                          String line4 = null;
                          BufferedReader  reader = new BufferedReader(new FileReader(progressFile));
                          line1 = reader.readLine();
                          if(line1!=null) line2 = reader.readLine();
                          if(line2!=null) line3 = reader.readLine();
                          if(line3!=null) line4 = reader.readLine();
                          reader.close();

                          if(line4!=null){
                              int total = Integer.parseInt(line3.trim());
                              int current = Integer.parseInt(line2.trim());
                              if(total>1){
                                  statusBar.setText(line4);
                                  statusBar.setProgressValue(current);
                              }
                          }
                      }

                      if(donesumFile.exists()) break;
                }
        }catch(Exception ex){
                Debug.printStackTrace(ex);
                return;
        }

        int max=0;

        // A partial sum (type 0) is looked for under the output's file name in the working
        // directory, not at the output path.
        if(type==0) {
          File file=new File(segyFileName);
          segyFileName=path+File.separatorChar+file.getName();
        }

        File segyFile=new File(segyFileName);
        // While waiting for type 1 output, the bar cycles 4, 8, ... 96 and back to 4 as a busy
        // indicator.
        int istep=4;
        while(1==1){
                if (abort || windowClosed) return;

                try{
                        Thread.sleep(8000);
                }catch(Exception ex){}

                if (abort || windowClosed) return;

                if(type==1) {
                  statusBar.setProgressValue(istep);
                  istep+=4;
                  if(istep>=100)istep=4;
                }

                if( segyFile.exists() ) {
                  // no displaying
                  if (app.MIG_TYPE==app.VTCUBE ||
                      app.MIG_TYPE==app.VELDCUBE) {
                    if (statusBar!=null && !windowClosed) {
                      statusBar.setText(" ");
                      if(type==1)
                          statusBar.setProgressValue(0);
                    }
                    return;
                  }

                  if(!windowClosed) {
                    // Output is displayed only when app.velmod is 0; otherwise the loop ends
                    // without a dialog.
                    if (app.velmod==0) {
                          if(statusBar!=null){
                                statusBar.setText(" Wait, for display...");

                                if(type==1)
                                    statusBar.setProgressValue(0);
                          }

                          Frame frame=JOptionPane.getFrameForComponent(this);
                          ProgressDialog progressDialog
                            =new ProgressDialog(app,frame,segyFileName,app.parameter);
                          progressDialog.pack();
                          WindowUtil.showCentered(progressDialog);
                    }
                  }

                  break;
                }

                // Gives up after 10 checks without the file, about 80 s of sleeps, and reports
                // that there is no output.
                max++;
                if (max==10) {
                  String msg = "No Output SEGY File";
                  JOptionPane.showMessageDialog
                        (frame,
                                        msg,"Error",JOptionPane.ERROR_MESSAGE);
                  return;
                }
        }
  } // end of runSum


  /**
   * Setting abort first makes the watcher loops return at their next check. rc.psdm_abort is then
   * run on the working directory without waiting.
   */
  private void cancel_Script() {
        abort = true;

        String path=getWorkingDirectory();
        if(path==null || path.trim().length()==0 )
            return;

        try{
	        String execStr =Preferences.getPrefHome()+ "bin/rc.psdm_abort "+path;
                Runtime rt = Runtime.getRuntime();
                rt.exec(execStr);
        }catch(Exception ex){
                Debug.printStackTrace(ex);
                return;
        }

        // reset status bar
        statusBar.setText("");
        statusBar.setProgressValue(0);
  }

  /**
   * Check button handler: verifies that the working directory, shots.db and progress exist, then
   * reads the progress line. A finished job either starts the final sum, if its output is missing,
   * or shows the finished message. Otherwise, or if the line cannot be parsed, the progress and
   * error watchers are started as for a running job.
   */
  private void checkScript(){
	Frame   frame  = JOptionPane.getFrameForComponent(this);
        String  path = getWorkingDirectory();
        if(path==null ||path.trim().length()==0){
          JOptionPane.showMessageDialog(frame, "No Working Directory","Error",JOptionPane.ERROR_MESSAGE);
          return;
        }

        File    file = new File(path);
        if(!file.exists()){
          JOptionPane.showMessageDialog(frame, "Working Directory dose not exist","Error",JOptionPane.ERROR_MESSAGE);
          return;
        }

        String shotsdbName = path+File.separatorChar+"shots.db";
        file = new File(shotsdbName);
        if(!file.exists()){
          JOptionPane.showMessageDialog(frame, "No shots file in Working Directory","Error",JOptionPane.ERROR_MESSAGE);
          return;
        }

        String progressName = path+File.separatorChar+"progress";
        file = new File(progressName);
        if(!file.exists()){
          JOptionPane.showMessageDialog(frame, "No progress file in Working Directory","Error",JOptionPane.ERROR_MESSAGE);
          return;
        }

        // read the progress
        String token;
        try{
               BufferedReader reader = new BufferedReader(new FileReader(progressName));
               String line = reader.readLine();
               reader.close();
               if(line!=null){
                  StringTokenizer tokens = new StringTokenizer(line);
                  token = tokens.nextToken();
                  String total = tokens.nextToken();
                  token = tokens.nextToken();
                  String skip  = tokens.nextToken();

                  token = tokens.nextToken();
                  token = tokens.nextToken();
                  token = tokens.nextToken();

                  int  doing = Integer.parseInt(tokens.nextToken());

                  token = tokens.nextToken();
                  int  done  = Integer.parseInt(tokens.nextToken());

                  int  ns  = Integer.parseInt(total)-Integer.parseInt(skip);

                  // Same completion rule and token layout as readInformation.
                  if(doing==0 && done==ns){
                      String outSegyFileName = parms.outImageFileName;
                      file = new File( outSegyFileName );
                      if (!file.exists()) {
                         abort = false;
                         sum(1);
                      } else {
                        String msg= getFinishedMsg();
                        JOptionPane.showMessageDialog(frame,msg,"Info",JOptionPane.INFORMATION_MESSAGE);
                      }

                      Debug.printMessage("Show Complete Message " + app.MIG_TYPE);
                      return;
                  }
               }
        }catch(Exception ex){}

        // Reattaches to a job started earlier by marking it running and starting both watchers,
        // with Abort enabled.
        runState    = 1;
        abort       = false;
        hasErro     = false;

        RunInformationTask task = new RunInformationTask();
        task.start();

        RunErrorCheckTask task2 = new RunErrorCheckTask();
        task2.start();

        actionPanel.getRunButton().setEnabled(false);
        actionPanel.getAbortButton().setEnabled(true);
        actionPanel.getCheckButton().setEnabled(false);
  }

  /**
   * When closing with a job still watched and no error reported, runs rc.psdm_sum -W on the
   * working directory without waiting for it.
   */
  private void dialogClosed() {
        if (runState==0 || hasErro) return;

        String path = getWorkingDirectory();
        if (path==null || path.trim().length()==0) return;

        try {
            String execStr = Preferences.getPrefHome()+"bin/rc.psdm_sum -W " + path;
            Runtime rt = Runtime.getRuntime();
            rt.exec(execStr);
        } catch (Exception ex) {
            Debug.printStackTrace(ex);
            return;
        }
  }

  /**
   * Runs checkError at low priority alongside RunInformationTask.
   */
  class RunErrorCheckTask extends Thread {

        public void run() {
                setPriority(Thread.MIN_PRIORITY);

                checkError();
        }
  }

  /**
   * Polls for errors: each pass deletes psdm.err, runs rc.cat_psdmerr, and waits in 10 s steps for
   * psdm.err to reappear. Non-blank lines are joined and shown in a scrollable dialog, which ends
   * the loop after a final 100 s wait. It returns as soon as runState is 0 or abort or
   * windowClosed is set.
   */
  private void checkError(){
       String execStr;
       String path = getWorkingDirectory();

         execStr = Preferences.getPrefHome()+"bin/rc.cat_psdmerr "+path;

       String errorFileName=path+File.separatorChar+"psdm.err";
       File   errorFile = new File(errorFileName);
       if(errorFile.exists())errorFile.delete();

       BufferedReader reader = null;
       String line =null;
       boolean set = true;

       try{
             Runtime rt = Runtime.getRuntime();

             while(set){
                  if(errorFile.exists()){
                    errorFile.delete();
                  }
                
                  Process process = rt.exec(execStr);
                  process.waitFor();

                  while(1==1){
                        if(runState==0 || abort || windowClosed) return;

                        try{
                                Thread.sleep(10000);
                        }catch(Exception ex){}

                        if(runState==0 || abort || windowClosed) return;

                        if (errorFile.exists()) break;
                  }
                  process.destroy();

                  // An empty file means no errors yet, and the next pass starts without the 100 s
                  // pause.
                  if(errorFile.length()==0) continue;


                  // if error message appears in error file
                  reader = new BufferedReader(new FileReader(errorFile));
                  String msg="";

                  while(1==1){
                        if(runState==0 || abort || windowClosed){  reader.close(); return;}

                        line =reader.readLine();
                        if(line==null) break;

                        line = line.trim();
                        if(line.length()==0) continue;

                        msg=msg+line+"\n";
                  }
                  reader.close();
                  // A file with only blank lines gives an empty message, so no dialog is shown and
                  // polling continues.
                  if(msg.trim().length()>0){

                        hasErro = true;

                        JTextArea    textArea  = new JTextArea(msg, 20,50);
                        JScrollPane scrollPanel=   new JScrollPane(textArea,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
                        scrollPanel.setMinimumSize(new Dimension(600,600));
                        // hasErro makes dialogClosed skip its sum call; set false ends the loop
                        // after the pause below.
                        set = false;

                        Frame frame=JOptionPane.getFrameForComponent(this);
                        JOptionPane.showMessageDialog(frame,scrollPanel,"Error",JOptionPane.ERROR_MESSAGE);
                  }
                  if (runState==0 || abort || windowClosed) return;

                  try{
                       Thread.sleep(100000);
                  }catch(Exception ex){}

                  if (runState==0 || abort || windowClosed) return;
            }

      }catch(Exception ex){
               Debug.printStackTrace(ex);
               return;
      }
  }

  /**
   * Fires the type's property change for the app's listeners and returns the completion text.
   * PSDM, PSTM, DEMIG and VTCUBE also write a history file; any type not listed here gets null.
   */
  private String getFinishedMsg(){
       String  msg = null;

       if(app.MIG_TYPE==app.PSDM) {
          app.firePropertyChange("PSDM_sgy",null, parms.outImageFileName);
          msg = "Pre-stack depth migration has been completed.";
          saveHisFile("PSDM");
       }
       else if(app.MIG_TYPE==app.PSTM){
          app.firePropertyChange("PSTM_sgy",null, new Boolean(true));
          msg = "Pre-stack time migration has been completed.";
          saveHisFile("PSTM");
       }
       else if(app.MIG_TYPE==app.DEMIG){
          app.firePropertyChange("DEMIG_sgy",null, new Boolean(true));
          msg = "Demigration has been completed.";
          saveHisFile("DEMIG");
       }
       else if(app.MIG_TYPE==app.POSTSDM){
          app.firePropertyChange("DEPTHM_sgy",null, parms.outImageFileName);
          msg = "Post-stack depth migration has been completed.";
       }
       else if(app.MIG_TYPE==app.VTCUBE){
          app.firePropertyChange("VTCUBE_sgy",null, new Boolean(true));
          msg = "VTCUBE has been completed.";
          msg = "VTCUBE has been completed.";
          saveHisFile("VTCUBE");
       }
       else if(app.MIG_TYPE==app.VELDCUBE){
          app.firePropertyChange("VDCUBE_update",null,parms.outImageFileName);
          msg = "VDCUBE has been completed.";
       }

       return msg;
  }

  /**
   * Compares the maximum output (tmax2) with an elevation-based minimum, and asks before going on
   * when tmax2 is smaller. Returns true when either input name is missing or the check passes;
   * read errors set incompleteReason and return false.
   */
  private boolean checkMigration(){
        try{
                if(inputPanel.getSEGYDataFileName() == null || inputPanel.getVelocityFileName() ==null)
                  return true;

                // Opened read-write because a scan result may be written back into the header
                // below.
                RandomAccessFile raf = new RandomAccessFile(inputPanel.getSEGYDataFileName(), "rw");
                raf.seek(3356);
                // The stored value is an int in tenths, divided by 10 as an int before the float
                // cast, e.g. 12345 gives 1234.0.
                float maxElev = (float)(raf.readInt() / 10);
                float maxOutput = parametersPanel.getTmax2();
                float maxDepth  = 0.0f;
                float minElev   = 0.0f;

                BufferedReader br = new BufferedReader(new FileReader(
                    inputPanel.getVelocityFileName()));

                String[] args=null;
                // The sixth token of the velocity file's first line is taken as the minimum
                // elevation.
                args = br.readLine().trim().split("\\s+");
                minElev= Float.parseFloat(args[5]);
                br.close();

                if((maxElev==0 || maxElev ==0))  {
                  String question ="The program wants to compare migration output value with shot elevation difference.\nDo you want to scan the shot elevation values in trace headers?";
                  int reply = JOptionPane.showConfirmDialog(this, question, "Check Elevation", JOptionPane.YES_NO_OPTION);

                  if (reply == JOptionPane.YES_OPTION) {
                    // Its minimum and maximum, each times 10, are written back at offset 3356 in
                    // that order, so a later check finds a non-zero value there.
                    ElevationScanner scan = new ElevationScanner(inputPanel.getSEGYDataFileName(), parms.inSegyMapName, statusBar);
                    scan.start();

                    while (!scan.isReady() && scan.isAlive())
                      Thread.sleep(200);
                    if (!scan.isReady()) throw new Exception("Elevation scan failed");

                    // The scanner runs on its own thread; this polls every 200 ms until it is
                    // ready or has ended.
                    statusBar.setProgressValue(0);

                    maxElev = scan.getMinElev();

                    raf.seek(3356);
                    raf.writeInt((int)(scan.getMinElev()*10));
                    raf.writeInt((int)(scan.getMaxElev()*10));
                    scan=null;
                  }
                }
                raf.close();

                // PSDM and VELDCUBE use the elevation span directly. Other types convert to time
                // when parms.elevation is positive, e.g. (500 - 300) * 1000 / 2000 gives 100.
                if (app.MIG_TYPE==app.PSDM || app.MIG_TYPE==app.VELDCUBE)
                  maxDepth = (maxElev - minElev);
                else {
                  if (parms.elevation > 0) {
                    maxDepth = (maxElev - parms.elevation) * 1000.0f / parms.repVelocity;
                  }
                  else
                      maxDepth = (maxElev);
                }

                // Equal values pass; only a strictly smaller output triggers the question.
                if (maxOutput<maxDepth) {
                  incompleteReason = "The maximum migration output must be larger than shot elevation difference ("+maxDepth+")";

                  String question = incompleteReason + "\nDo you want to continue without changing the maximum migration output?";
                  int reply = JOptionPane.showConfirmDialog(this, question, "Check Migration Output", JOptionPane.YES_NO_OPTION);
                  if (reply == JOptionPane.YES_OPTION) return true;
                  return false;
                }
        }catch(Exception ex){
              incompleteReason="Error to read elevation from SEGY "+inputPanel.getSEGYDataFileName();
              return false;
        }
        return true;
  }

  //
  //  Writes the processing history file next to the output
  //
  private void saveHisFile(String module) {
     // The history file name is the output name with its last extension replaced by .hst, e.g.
     // /d/out.sgy gives /d/out.hst, or with .hst appended when there is no dot after the first
     // character.
     try {
     String   output = parms.outImageFileName;
     int      p = output.lastIndexOf('.');
     String   xmlFile=null;

     if (p>0)  xmlFile = output.substring(0, p)+".hst";
     else      xmlFile = output+".hst";

     File f = new File(xmlFile);
     // Any earlier history file is deleted and a new one written.
     if (f.exists()) f.delete();

     String   input  = parms.inSegyFileName;
     Document xdoc   = XmlUtility.createXMLDocument();
     Element  ele;
     // Layout: ThrustLineHistory holds project, module, parent, input and output elements. input
     // carries Model and Parameters children, and output carries a CRP child.
     Element  rootEle  = xdoc.createElement("ThrustLineHistory");  // root
     xdoc.appendChild(rootEle);


     // project name
     String value = com.torvatec.FileNameManager.projectName;
     if (value==null) value="null";

     ele = xdoc.createElement("project");
     XmlUtility.appendTextNode(ele,"Name",value,xdoc);
     rootEle.appendChild(ele);

     // module
     ele = xdoc.createElement("module");
     XmlUtility.appendTextNode(ele,"Name",module,xdoc);
     rootEle.appendChild(ele);

     // parent
     ele = xdoc.createElement("parent");
     // The parent entry names the .hst file that FileNameManager derives from the input name.
     XmlUtility.appendTextNode(ele,"Name", com.torvatec.FileNameManager.getFileName(input, ".hst"),xdoc);
     rootEle.appendChild(ele);

     // input
     ele = xdoc.createElement("input");
     XmlUtility.appendTextNode(ele,"Name",input,xdoc);
     rootEle.appendChild(ele);
     //
     // Model/parameters
     //
     Element subele = xdoc.createElement("Model");
     // The velocity range is recorded as well, even for types that do not set it.
     XmlUtility.appendTextNode(subele,"Name",parms.inVelocityFileName,xdoc);
     ele.appendChild(subele);

     subele = xdoc.createElement("Parameters");
     XmlUtility.appendTextNode(subele,"Shot_Range_Min_Max_Inc",
                                       parms.startShotID+" "+parms.endShotID+" "+parms.shotInterval,xdoc);
     XmlUtility.appendTextNode(subele,"Velocity_Range_Min_Max_Inc",
                                       parms.startVel+" "+parms.endVel+" "+parms.velInterval,xdoc);

     XmlUtility.appendTextNode(subele,"Frequency_Low",Float.toString(parms.bpfLow),xdoc);
     XmlUtility.appendTextNode(subele,"Frequency_High",Float.toString(parms.bpfHigh),xdoc);
     XmlUtility.appendTextNode(subele,"Max_Offset",Float.toString(parms.maxoffset),xdoc);
     XmlUtility.appendTextNode(subele,"Replacement_Velocity",Float.toString(parms.repVelocity),xdoc);
     ele.appendChild(subele);

     // output
     ele = xdoc.createElement("output");
     // The output element gets its Name before the CRP child, then is attached to the root.
     XmlUtility.appendTextNode(ele,"Name",output,xdoc);

     subele = xdoc.createElement("CRP");
     XmlUtility.appendTextNode(subele,"Name",parms.outImageFileName1,xdoc);
     ele.appendChild(subele);

     rootEle.appendChild(ele);

     // Any exception is only logged, so a failed history write does not stop the finished message.
     XmlUtility.saveXMLDocument(xdoc,xmlFile);

     } catch (Exception ioe) { Debug.printStackTrace(ioe); }
   }
 

}
