/*
 * Builds a Swing form that shows the current geometry's X and Z range, lets the user pick a
 * velocity model box, a grid size, a near-offset option and an output file, and then runs
 * GridVelocity on a background thread. The constructor stores the pick arrays and trims the range
 * values, and init lays out the controls and wires the Run and Close buttons. Run passes through
 * isComplete, the output-file checks and the range checks in turn, and starts the thread only when
 * all pass. The coordinate and grid getters parse the on-screen fields on every call, so checks
 * and run see what is shown at that moment.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.CoordinatePanel;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.util.DataRound;
import com.torvatec.util.DistanceUnit;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

class VelocityModelPanel extends FormPanel {

    private VelocityModelDialog dialog;
    private Frame frame;
    private int numberOfPicks;

    private DistanceUnit distanceUnit;
    private float[] time;
    private float[] distance;

    private float[] shotX;
    private float[] sourceDepth;

    private int sourceCount;

    /**
     * A value of 3 switches the output file filter in init to *.3mdl; any other value keeps *.mdl.
     */
    private int modelType;
    /**
     * ZMin, ZMax, RMin and RMax are the geometry extents truncated to two decimals by the
     * constructor; Run checks the chosen box against ZMin, RMin and RMax.
     */
    private float ZMin;
    private float ZMax;
    private float RMin;
    private float RMax;
    /**
     * Truncated to two decimals and raised by 100 when below 100; init shows its rounded value as
     * the default end Z.
     */
    private float modelDepth;
    private float minSpace;

    private CoordinatePanel startPanel;
    private CoordinatePanel endPanel;

    /**
     * Holds the grid cell size as text; getGridSize parses it and rejects anything that is not a
     * positive number.
     */
    private Field gridSizeTextField;
    private FilePanel outputFileBrowsePanel;

    private StatusBar statusBar;
    private ActionPanel actionPanel;

    private JRadioButton nearOffsetBtn;

    public VelocityModelPanel(VelocityModelDialog dialog, int numberOfPicks,DistanceUnit distanceUnit,
                              float[] time, float[] distance, float[] shotX, float[] sourceDepth, int sourceCount, int modelType,
                              float ZMin,
                              float ZMax,
                              float RMin,
                              float RMax,
                              float modelDepth,
                              float minSpace) {

        this.dialog=dialog;
        frame=dialog.getParentFrame();
        this.numberOfPicks=numberOfPicks;
        this.distanceUnit=distanceUnit;
        this.time=time;
        this.distance=distance;

        this.shotX = shotX;
        this.sourceDepth = sourceDepth;

        this.sourceCount = sourceCount;
        this.modelType = modelType;
        // Scaling by 100, casting to int and dividing back truncates toward zero at two decimals,
        // e.g. 12.3456 becomes 1234.56, then 1234, then 12.34, and -12.3456 becomes -12.34.
        this.ZMin = (int) (ZMin * 100) / (float) 100.00;
        this.ZMax = (int) (ZMax * 100) / (float) 100.00;
        this.RMin = (int) (RMin * 100) / (float) 100.00;
        this.RMax = (int) (RMax * 100) / (float) 100.00;
        this.modelDepth = (int) (modelDepth * 100) / (float) 100.00;
        this.minSpace = minSpace;

        // Compared after truncation, so a depth of 50.0 becomes 150.0 while 100.0 is kept as is.
        if (this.modelDepth < 100) {
            this.modelDepth += 100;
        }

        // Uses the parent frame taken from the dialog, so the dialog must be non-null when the
        // panel is built.
        init(frame);
    }

    private void init(Frame frame) {

        //Form Layout

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout(layout);

        DataRound round = new DataRound();
        round.roundUp(ZMax);
        // The default end Z comes from the rounded model depth rather than from ZMax.
        int modelDepth0 = round.roundUp(modelDepth);
        // Start defaults are floored and the end X is ceiled so the suggested X range covers the
        // geometry, e.g. RMin 12.34 gives 12.0 and RMax 87.65 gives 88.0.
        float ZMin0 = (int) Math.floor(ZMin);
        float RMin0 = (int) Math.floor(RMin);
        float RMax0 = (int) Math.ceil(RMax);

        // The geometry labels show the truncated values themselves, while the model fields get the
        // floored, ceiled or rounded ones.
        String stringZMin = Float.toString(ZMin);
        String stringZMax = Float.toString(ZMax);
        String stringRMin = Float.toString(RMin);
        String stringRMax = Float.toString(RMax);

        String stringModelZMin = Float.toString(ZMin0);
        String stringModelZMax = Float.toString(modelDepth0);
        String stringModelRMin = Float.toString(RMin0);
        String stringModelRMax = Float.toString(RMax0);

        //Current Geometry Range

       JLabel label = new JLabel("Current Geometry Range:");
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(label, c);
        add(label);

        label=new JLabel("Xmin = " + stringRMin);
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 0, 0, 0);
        layout.setConstraints(label, c);
        add(label);

        // Shares row 1 with the Xmin label; the 150-pixel left inset places it to the right within
        // the same cell.
        label = new JLabel("Zmin = " + stringZMin);
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 150, 0, 0);
        layout.setConstraints(label, c);
        add(label);

        label = new JLabel("Xmax = " + stringRMax);
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 0, 0, 0);
        layout.setConstraints(label, c);
        add(label);

        label = new JLabel("Zmax = " + stringZMax);
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 150, 0, 0);
        layout.setConstraints(label, c);
        add(label);

        //  Model Geometry Range

        label = new JLabel("Velocity Model Range: ");
        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(label, c);
        add(label);

        label = new JLabel("Start Coordinate: ");
        c.gridx = 0;
        c.gridy = 4;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(label, c);
        add(label);

        // Prefilled with the floored RMin and ZMin; the user may edit them, and Run reads them
        // back through getStartX and getStartZ.
        startPanel = new CoordinatePanel(null, stringModelRMin, stringModelZMin);

        c.gridx = 0;
        c.gridy = 4;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // Same row as its label; the 110-pixel left inset pushes the fields past the label text.
        c.insets = new Insets(5, 110, 0, 0);
        layout.setConstraints(startPanel, c);
        add(startPanel);

        label = new JLabel("End Coordinate: ");
        c.gridx = 0;
        c.gridy = 5;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(label, c);
        add(label);
        endPanel = new CoordinatePanel(null, stringModelRMax, stringModelZMax);
        c.gridx = 0;
        c.gridy = 5;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 110, 0, 0);
        layout.setConstraints(endPanel, c);
        add(endPanel);

        label = new JLabel("Grid Size: ");
        c.gridx = 0;
        c.gridy = 6;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(label, c);
        add(label);

        // The default cell size is 5, replaced by 15 when the distance unit's value is 2.
        gridSizeTextField = new Field(null, "5");

        int value=distanceUnit.getValue();
        if (value==2){
            gridSizeTextField.setText("15");
        }

        gridSizeTextField.setColumns(5);
        c.gridx = 0;
        c.gridy = 6;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 118, 0, 0);
        layout.setConstraints(gridSizeTextField, c);
        add(gridSizeTextField);

        //Grid Size Text Field Event Handler (no action)

        ActionListener ll = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                }
        };
        gridSizeTextField.getTextField().addActionListener(ll);

        // The filter starts as *.mdl and becomes *.3mdl further down when modelType is 3.
        String model ="*.mdl";
        nearOffsetBtn=new JRadioButton("Apply Near-Offset Velocity",false);
        c.gridx = 0;
        c.gridy = 7;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(nearOffsetBtn, c);
        add(nearOffsetBtn);

        if (modelType==3){
            model="*.3mdl";
        }

        //Output File Name Panel
        outputFileBrowsePanel = new FilePanel("Grid Velocity Output File",
                              "Grid Velocity Output File",
                              FilePanel.SAVE, true, model);
        // The suggested name is always built with the _init.mdl suffix, whatever modelType is.
        setFileName(outputFileBrowsePanel);
        c.gridx = 0;
        c.gridy = 8;
        c.weightx = 0.0;
        c.weighty = 0.0;
        // REMAINDER lets the file panel span the rest of its row; the components after it set
        // gridwidth back to 1.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(10, 0, 0, 10);
        outputFileBrowsePanel.setColumns(26);
        layout.setConstraints(outputFileBrowsePanel, c);
        add(outputFileBrowsePanel);

       //Action Panel (Run Button and Close Button)
        actionPanel = new ActionPanel();

        c.gridx = 0;
        c.gridy = 9;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 0, 0, 0);
        // Constraints are registered first, and the panel is added only after both buttons have
        // their listeners.
        layout.setConstraints(actionPanel, c);

        //Event Handler for Close Button
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        };
        actionPanel.getCloseButton().addActionListener(l);

        //Event Handler for Run Button
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runVelocityModel();
            }
        };
        actionPanel.getRunButton().addActionListener(l);

        add(actionPanel);

        //Status Bar
        statusBar = new StatusBar();
        c.gridx = 0;
        c.gridy = 10;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(statusBar, c);
        add(statusBar);
    }

    /**
     * Pads the start and end X fields by two grid cells, e.g. RMin 12.34, RMax 87.65 and grid 5
     * give 2.0 and 98.0; a non-numeric grid size throws NumberFormatException here.
     */
    private void updateGridsize() {

        float gridsize = Float.parseFloat(gridSizeTextField.getText());

        float xmin = (int) (RMin - 2 * gridsize);
        float xmax = (int) Math.ceil(RMax + 2 * gridsize);

        startPanel.setX1(xmin);
        endPanel.setX1(xmax);
    }

    private void setFileName(FilePanel outputFileBrowsePanel) {
       String name=FileNameManager.getNewFileName("_init.mdl");
        outputFileBrowsePanel.setFileName(name);
    }

     /**
      * Each failing check shows an error dialog and returns: field parsing via isComplete, a null
      * output name, an invalid output name, then the box against the geometry range.
      */
     public void runVelocityModel(){
        if(!isComplete()){
            String msg="Unable to create the model, parameters are incomplete.\n"
                        +getIncompleteReason();

            //Show invalid parameter message
            JOptionPane.showMessageDialog(dialog, msg,
                                            "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Stored in the inherited incompleteReason, so getIncompleteReason also reports this
        // failure.
        if(getOutputFileName() ==null){
                incompleteReason="Grid velocity output file is not specified.";
                JOptionPane.showMessageDialog(dialog, incompleteReason,
                                            "Error", JOptionPane.ERROR_MESSAGE);
             return;
        }
        if(!outputFileBrowsePanel.isComplete()){
          incompleteReason="Grid velocity output file name is invalid.\n"
                         +outputFileBrowsePanel.getIncompleteReason();

          JOptionPane.showMessageDialog(dialog, incompleteReason,
                                      "Error", JOptionPane.ERROR_MESSAGE);
             return;
            }

         // Reading the fields again can throw InvalidFieldException; the catch at the end shows
         // its message in a dialog.
         try{
        final float startX= getStartX();
        final float startZ=getStartZ();
        final float endX= getEndX();
        final float endZ=getEndZ();
        final float gridSize=getGridSize();

        //Check if the dimensions are valid
        if(startZ > ZMin){
            String msg = "Start Coordinate Z must be smaller than " + ZMin;
            JOptionPane.showMessageDialog(dialog, msg, "Error",JOptionPane.ERROR_MESSAGE);
            return;
        }
        if(startX > RMin){
         String msg="Start Coordinate X must be smaller than "+RMin;
         JOptionPane.showMessageDialog(dialog, msg,"Error", JOptionPane.ERROR_MESSAGE);
         return;
      }
      if(getEndX() < RMax){
        String msg = "End Coordinate X must be larger than " + RMax;
        JOptionPane.showMessageDialog(dialog, msg, "Error", JOptionPane.ERROR_MESSAGE);
        return;
     }
        // Start, end and grid size are captured in the final locals now, while the output name and
        // near-offset flag are read when the thread runs.
        Thread thread = new Thread() {
                 public void run() {

                // Disabling Run stops a second run from starting until this one returns.
                actionPanel.getRunButton().setEnabled(false);

                // X is padded by two grid cells on each side and the int cast truncates toward
                // zero, e.g. startX -3.5 with grid 5 gives -13.0, and endX 101.3 gives 112.0.
                float xmin = (int) (startX - 2 * gridSize);
                float xmax = (int) Math.ceil(endX + 2 * gridSize);
               GridVelocity gridVelocity = new GridVelocity(statusBar);

                // Z is passed without padding, and the time file name is taken from the dialog.
                int status = gridVelocity.run(getNumberOfPicks(), getTime(),
                                            getDistance(),
                                            xmin, startZ, xmax,endZ,gridSize,
                                            dialog.timeFileName, getOutputFileName(),getApplyNearOffset());
                String msg;
                // A nonzero status means the run failed; the detail comes from the static
                // GridVelocity.getErrorMessage.
                if (status != 0) {
                    msg = "Creating 2D initial velocity model has been terminated.\n" +
                            GridVelocity.getErrorMessage();
                    JOptionPane.showMessageDialog(frame, msg,"Error", JOptionPane.ERROR_MESSAGE);
                }
                else {
                    msg = "Creating 2D Initial Velocity Model has been completed.";
                    JOptionPane.showMessageDialog(frame, msg,"Info", JOptionPane.INFORMATION_MESSAGE);
                    // Set only when the run succeeds.
                    dialog.isOK=true;
                }

                // Runs after either outcome so the form can be used again.
                actionPanel.getRunButton().setEnabled(true);
                statusBar.setText("");
                statusBar.setProgressValue(0);
            }
        };
           thread.start();

      }
      catch (Exception e) {
       JOptionPane.showMessageDialog(frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
       }

    }
    public DistanceUnit getDistanceUnit(){
        return distanceUnit;
    }

    public int getModelType(){
        return modelType;
    }

    public void close(){
        dialog.close();
    }

    public int getNumberOfPicks() {
        return numberOfPicks;
    }
    public float[] getTime() {
        return time;
    }
    public float[] getDistance() {
        return distance;
    }

    public float[] getShotX() {
        return shotX;
    }

    public float[] getSourceDepth() {
        return sourceDepth;
    }

    public int getNumberOfSources(){
        return sourceCount;
    }

    /**
     * A non-numeric start X turns NumberFormatException into InvalidFieldException with a
     * field-specific message; the Z, end and grid getters follow the same pattern.
     */
    public float getStartX() throws InvalidFieldException {
        float val=0.0f;
        try{
            val= startPanel.getFirstCoordinate();
        }
        catch (NumberFormatException nfe){
            throw new InvalidFieldException("Start X coordinate is invalid.");
         }

        return val;
    }

    public float getStartZ() throws InvalidFieldException{
        float val=0.0f;
        try{
            val= startPanel.getSecondCoordinate();
        }catch (NumberFormatException nfe){
            throw new InvalidFieldException("Start Z coordinate is invalid.");
         }
           return val;
        }

    /**
     * Y has no input field, so both start and end Y are fixed at 0.
     */
    public float getStartY() throws InvalidFieldException{
          float val=0.0f;
            val=0;

        return val;
    }

    public float getEndX() throws InvalidFieldException{
        float val=0.0f;
        try{
           val= endPanel.getFirstCoordinate();
      }catch (NumberFormatException nfe){
       throw new InvalidFieldException("End X coordinate is invalid.");
      }

        return val;
    }

    public float getEndY() throws InvalidFieldException{
          float val=0.0f;

            val=0;

        return val;
    }

    public float getEndZ() throws InvalidFieldException{
        float val=0.0f;
        try{
            val= endPanel.getSecondCoordinate();
      }catch (NumberFormatException nfe){
       throw new InvalidFieldException("End Z coordinate is invalid.");
      }
        return val;
    }

    /**
     * Rejects text that does not parse as a float and any value at or below zero, so "abc", 0 and
     * -5 all fail.
     */
    public float getGridSize()throws InvalidFieldException{

        String text=gridSizeTextField.getText();
        float val=0.0f;
        try{
           val= Float.valueOf(text).floatValue();
      }catch (NumberFormatException nfe){
       throw new InvalidFieldException("Grid Size must be a decimal number.");
      }
       if(val <=0 ){
        throw new InvalidFieldException("Grid Size must be > 0.");
       }
        return val;
    }

    /**
     * Returned as an int, 1 when selected and 0 otherwise, the form GridVelocity.run receives.
     */
    public int getApplyNearOffset(){
        if (nearOffsetBtn.isSelected()){
            return 1;
        }else{
            return 0;
        }
    }
    public String getOutputFileName(){
        return outputFileBrowsePanel.getFileName();
    }


    /**
     * Stops at the first failing group and stores its message in the inherited incompleteReason;
     * start and end failures get a prefix line, grid size failures do not.
     */
    public boolean isComplete(){
        // Marks in the inherited FormPanel state that a completeness check has run.
        super.completeChecked = true;

        try{
         getStartX();
         getStartZ();
        }
        catch (InvalidFieldException ife) {
            String msg="Invalid start coordinate.";
            super.incompleteReason = msg+"\n"+ife.getMessage();
            return false;
        }

         try{
          getEndX();
          getEndZ();
         }
         catch (InvalidFieldException ife) {
           String msg="Invalid end coordinate.";
           super.incompleteReason = msg+"\n"+ife.getMessage();
           return false;
         }

         try{
           getGridSize();
           getOutputFileName();

         }
         catch (InvalidFieldException ife) {
             super.incompleteReason = ife.getMessage();
             return false;
          }

        return true;

    }

}
