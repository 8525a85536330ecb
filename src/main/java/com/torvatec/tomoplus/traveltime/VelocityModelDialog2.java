/*
 * Builds a modal form that turns a layered velocity model into a regular 2D velocity grid and
 * writes it to a text file. The inner panel receives per-layer velocities and thicknesses and
 * converts the thicknesses in place into cumulative interface depths. It also pre-fills the start
 * and end coordinates from the survey geometry range. Pressing Apply validates the form and checks
 * that the chosen extent covers the geometry. It then gives each grid row the velocity of the
 * layer holding that depth, saves the grid, and on success sets the dialog's isOK flag.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.CoordinatePanel;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.util.DataRound;
import com.torvatec.util.DistanceUnit;
import com.torvatec.util.LicenseMgr;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A dialog for creating a new gridded velocity model from a layered model.
 */
class VelocityModelDialog2 extends Dialog {

    /**
     * Created once in init during construction and holds all form state; getOutputFileName
     * delegates to it.
     */
    private VelocityModelPanel velocityModelPanel;
    
    /**
     * Set to true by the panel only after a grid file has been written without error; callers can
     * read it to learn whether a model was produced.
     */
    boolean isOK = false;
    /**
     * Constructs a modal dialog for creating a 2D gridded velocity model.
     *
     * @param parent        the parent frame for dialog
     * @param distanceUnit  the distance unit of the model.
     */
    public VelocityModelDialog2(Frame parent, int numberOfPicks, DistanceUnit distanceUnit,
        float[] velocity, float[] thickness, float ZMin, float ZMax, float RMin, float RMax,
        float modelDepth, float shotZ0) {

        super(parent, true);
        setTitle("Velocity Model");
        // Every model argument is forwarded unchanged to the panel, including the thickness array,
        // which the panel overwrites with interface depths.
        init(numberOfPicks, distanceUnit, velocity, thickness, ZMin, ZMax, RMin, RMax, modelDepth, shotZ0);
    }
    //--------------------------------------------------------------------------
    /**
     * Lays out the GUI components of VelocityModelDialog2
     */
    private void init(int numberOfPicks, DistanceUnit distanceUnit,
        float[] velocity, float[] thickness, float ZMin, float ZMax, float RMin, float RMax,
        float modelDepth, float shotZ0){

        Container contentPane = getContentPane();
        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(contentLayout);

        // The panel keeps references to the velocity and thickness arrays, so the depth conversion
        // in its constructor also changes the caller's thickness array.
        velocityModelPanel = new VelocityModelPanel(this, numberOfPicks, distanceUnit, velocity,
            thickness, ZMin, ZMax, RMin, RMax, modelDepth, shotZ0);

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10,10,10,10);
        contentLayout.setConstraints(velocityModelPanel, c);
        contentPane.add(velocityModelPanel);

    }
    
    /**
     * Returns the output file name
     *
     */
    public String getOutputFileName() {
        return velocityModelPanel.getOutputFileName();
    }
    
    /**
     * Owns the model parameters, the coordinate, grid size and output file inputs, and the Apply
     * logic that builds and saves the gridded model.
     */
    class VelocityModelPanel extends FormPanel {
        /** The dialog */
        private VelocityModelDialog2 dialog;

        /** Model parameters */
        private int numberOfPicks;
        private DistanceUnit distanceUnit;
        private float[] velocity;
        private float[] thickness;
        /**
         * ZMin, ZMax, RMin and RMax are truncated to two decimals by the constructor; the range
         * labels and the Apply checks use these truncated values.
         */
        private float ZMin;
        private float ZMax;
        private float RMin;
        private float RMax;
        /**
         * Depth default for the end Z coordinate, after the constructor's truncation and the +100
         * adjustment and after rounding in init.
         */
        private float modelDepth;
        /**
         * Kept untruncated; grid depths above it take the top layer's velocity.
         */
        private float shotZ0;

        /** Display components */
        private CoordinatePanel startPanel;
        private CoordinatePanel endPanel;
        private Field gridSizeTextField;
        private FilePanel outputFileBrowsePanel;
        
        public VelocityModelPanel(VelocityModelDialog2 dialog, int numberOfPicks,
            DistanceUnit distanceUnit, float[] velocity, float[] thickness,
            float ZMin, float ZMax, float RMin, float RMax, float modelDepth, float shotZ0) {
            
            this.dialog = dialog;
            
            this.numberOfPicks = numberOfPicks;
            this.distanceUnit = distanceUnit;
            this.velocity = velocity;
            this.thickness = thickness;
            // (int) truncates toward zero, so 12.347 becomes 1234.7, then 1234, then 12.34, and
            // -3.456 becomes -3.45.
            this.ZMin = ((int)(ZMin*100.f)) / 100.f;
            this.ZMax = ((int)(ZMax*100.f)) / 100.f;
            this.RMin = ((int)(RMin*100.f)) / 100.f;
            this.RMax = ((int)(RMax*100.f)) / 100.f;
            this.modelDepth = ((int)(modelDepth*100.f)) / 100.f;
            this.shotZ0 = shotZ0;
            // A depth below 100 is raised by 100, so 40.5 becomes 140.5, and the default end Z
            // sits well below the shallow geometry.
            if (this.modelDepth < 100.f) this.modelDepth +=100.f;
            
            /* Compute layer's interface depth */
            thickness[0] = shotZ0 + thickness[0];
            // Turns thicknesses into interface depths measured from shotZ0. With shotZ0 = 2,
            // thickness {10, 5, 8} and numberOfPicks = 4 the array becomes {12, 17, 25}. The index
            // numberOfPicks-2 is the last interface read, so thickness needs at least
            // numberOfPicks-1 entries and velocity numberOfPicks.
            for (int ip=1; ip<numberOfPicks-1; ip++) {
                thickness[ip] = thickness[ip] + thickness[ip-1];
            }

            // Runs after the fields are set because init derives the default coordinates from
            // them.
            init();
        }
        
        private void init(){
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);
            
            DataRound round = new DataRound();
            round.roundUp(ZMax);
            // The rounded model depth becomes the default end Z coordinate.
            int modelDepth0 = round.roundUp(modelDepth);
            // Floor on the minimums and ceil on the maximum widen the default extent outward to
            // whole numbers, so ZMin 3.45 gives 3.0 and RMax 120.34 gives 121.0, and the Apply
            // range checks pass with the defaults.
            float ZMin0 = (int)Math.floor(ZMin);
            float RMin0 = (int)Math.floor(RMin);
            float RMax0 = (int)Math.ceil(RMax);

            // The first four strings show the truncated geometry range in labels; the last four
            // are the widened defaults placed in the coordinate inputs.
            String stringZMin = Float.toString(ZMin);
            String stringZMax = Float.toString(ZMax);
            String stringRMin = Float.toString(RMin);
            String stringRMax = Float.toString(RMax);
            String stringModelZMin = Float.toString(ZMin0);
            String stringModelZMax = Float.toString(modelDepth0);
            String stringModelRMin = Float.toString(RMin0);
            String stringModelRMax = Float.toString(RMax0);
            
            JLabel label = new JLabel("Current Geometry Range:");
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10,0,10,0);
            layout.setConstraints(label, c);
            add(label);
            
            label = new JLabel("Xmin = "+stringRMin);
            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(5,0,10,0);
            layout.setConstraints(label, c);
            add(label);
            
            // Shares grid cell (0,1) with the Xmin label; the 150-pixel left inset places it to
            // the right, so the two read as one row.
            label = new JLabel("Zmin = "+stringZMin);
            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(5,150,10,0);
            layout.setConstraints(label, c);
            add(label);
            
            label = new JLabel("Xmax = "+stringRMax);
            c.gridx = 0;
            c.gridy = 2;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(5,0,10,0);
            layout.setConstraints(label, c);
            add(label);
            
            label = new JLabel("Zmax = "+stringZMax);
            c.gridx = 0;
            c.gridy = 2;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(5,150,10,0);
            layout.setConstraints(label, c);
            add(label);
            
            label = new JLabel("Velocity Model Range: ");
            c.gridx = 0;
            c.gridy = 3;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10,0,10,0);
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
            c.insets = new Insets(10,0,0,0);
            layout.setConstraints(label, c);
            add(label);

            // The first coordinate is read back as X and the second as Z by the getters below.
            startPanel = new CoordinatePanel(null, stringModelRMin, stringModelZMin);
            c.gridx = 0;
            c.gridy = 4;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.gridwidth = 1;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10,110,0,0);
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
            c.insets = new Insets(10,0,0,0);
            layout.setConstraints(label, c);
            add(label);

            // Default end point: ceil of RMax for X and the rounded model depth for Z.
            endPanel = new CoordinatePanel(null, stringModelRMax, stringModelZMax);
            c.gridx = 0;
            c.gridy = 5;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.gridwidth = 1;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10,110,0,0);
            layout.setConstraints(endPanel, c);
            add(endPanel);

            label = new JLabel("Grid Size: ");
            c.gridx = 0;
            c.gridy = 6;
            c.weightx = 1.0;
            c.weighty =0.0;
            c.gridwidth = 1;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10,0,0,0);
            layout.setConstraints(label, c);
            add(label);

            // The grid size typed here is used as both the horizontal and the vertical spacing.
            gridSizeTextField = new Field(null, "5");
            // default grid size depends on the distance unit code
            int value = this.distanceUnit.getValue();
            if (value==2) gridSizeTextField.setText("15");
            gridSizeTextField.setColumns(5);
            c.gridx = 0;
            c.gridy = 6;
            c.weightx = 0.0;
            c.weighty =0.0;

            c.gridwidth = 1;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(5,118,0,0);
            layout.setConstraints(gridSizeTextField, c);
            add(gridSizeTextField);


            /************************** Browse for a file ****************************/
            String model = "*.mdl";
            // Created in SAVE mode with a .mdl file pattern; its file name is what
            // runVelocityModel writes to.
            outputFileBrowsePanel = new FilePanel("Grid Velocity Output File",
                    "Grid Velocity Output File", FilePanel.SAVE, true, model);
            // Pre-fills a generated name with the _init.mdl suffix so Apply can run without
            // browsing.
            setFileName(outputFileBrowsePanel);
            c.gridx = 0;
            c.gridy = 8;
            c.weightx = 1.0;
            c.weighty = 0.0;
            c.gridwidth = 1;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets( 10,0,0,10);
            outputFileBrowsePanel.setColumns(20);
            layout.setConstraints(outputFileBrowsePanel, c);
            add(outputFileBrowsePanel);

            /***************  Action panel. ***********/
            ActionPanel actionPanel = new ActionPanel();
            c.gridx = 0;
            c.gridy = 9;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.gridwidth = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(10,0,0,0);
            layout.setConstraints(actionPanel, c);

            //add action listener for run and close button
            ActionListener l = new ActionListener() {
                public void actionPerformed(ActionEvent e){
                    close();
                }
            };
            // Close only closes the dialog and leaves isOK unchanged.
            actionPanel.getCloseButton().addActionListener(l);

            l = new ActionListener() {
                public void actionPerformed(ActionEvent e){
                    runVelocityModel();
                }
            };
            // Apply builds and saves the grid; the dialog stays open afterwards, whether it
            // succeeds or fails.
            actionPanel.getRunButton().addActionListener(l);
            add(actionPanel);
        }
        
        private void setFileName(FilePanel outputFileBrowsePanel) {
            // The new name comes from FileNameManager and ends in _init.mdl.
            String name = FileNameManager.getNewFileName("_init.mdl");
            outputFileBrowsePanel.setFileName(name);
        }
        
        /**
         * Create an initial 2D Interval velocity model
         */
        public void runVelocityModel() {
            if (LicenseMgr.getKey()==1) LicenseMgr.validateLicense();
                
            // Checks run in order: field parsing, output name present, output name valid,
            // overwrite confirmation, then geometry coverage. The first failure shows its message
            // and stops.
            if (!isComplete()) {
                String msg = "Unable to create the model, parameters are incomplete.\n"
                             + this.getIncompleteReason();
                JOptionPane.showMessageDialog(dialog,
                                         msg, "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (this.getOutputFileName() == null) {
                // Tell user that the output file name is not specified yet.
                incompleteReason = "Grid velocity output file is not specified.";
                    JOptionPane.showMessageDialog( dialog, incompleteReason,
                            "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (!outputFileBrowsePanel.isComplete()) {
                // Tell user that the file name is invalid
                incompleteReason = "Grid velocity output file name is invalid.\n" +
                                                   outputFileBrowsePanel.getIncompleteReason();
                    JOptionPane.showMessageDialog( dialog, incompleteReason,
                  "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            File file = new File(getOutputFileName());
            if (file.exists()) {
                // Tell user that the output file already exists.
                String msg = "File " + file.getPath() + "\n exists. Replace?";
                int reply = JOptionPane.showConfirmDialog(frame,
                            msg, "Question", JOptionPane.YES_NO_OPTION);

                // Declining the overwrite only records incompleteReason and returns without a
                // message or a file.
                if (reply != JOptionPane.YES_OPTION) {
                    incompleteReason =  "File "+file.getPath()+"\n already exists.";
                    return;
                }
            }
            try {
                float zmin = getStartZ();
                float dz = getGridSize();
                // Equality passes, so a start Z equal to the truncated ZMin is accepted. Only
                // start Z, start X and end X are compared with the geometry range.
                if (zmin>ZMin) {
                    String msg = "Start Coordinate Z must be smaller than "+ZMin;
                    JOptionPane.showMessageDialog(dialog, msg, "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if (getStartX()>RMin) {
                    String msg = "Start Coordinate X must be smaller than "+RMin;
                    JOptionPane.showMessageDialog(dialog, msg, "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if (getEndX()<RMax) {
                    String msg = "End Coordinate X must be larger than "+RMax;
                    JOptionPane.showMessageDialog(dialog, msg, "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                float x0 = getStartX();
                float z0 = zmin;
                float x1 = getEndX();
                float z1 = getEndZ();
                // dx re-reads the same grid size as dz.
                float dx = getGridSize();
                
                String fileName = getOutputFileName();
                // Cell counts truncate, so x0 = 0, x1 = 102, dx = 5 gives 20.4, then 20 columns.
                // An end below the start gives a negative count, and the array allocation then
                // throws NegativeArraySizeException, which the catch below reports.
                int nx = (int)((x1-x0)/dx);
                int nz = (int)((z1-z0)/dz);
                // Indexed [x][z]; saveData walks depth rows in the outer loop and columns in the
                // inner loop.
                float[][] data = new float[nx][nz];
                
                float v = 0.f;
                for (int iz=0; iz<nz; iz++) {
                    float z = z0+dz*iz;
                    // With shotZ0 = 2, interfaces {12, 17, 25} and velocities {v0..v3}: z = 0
                    // gives v0, z = 10 gives v0, z = 15 gives v1, and z = 25 or deeper gives v3.
                    if (z < shotZ0) {
                        v = velocity[0];
                        
                    } else if (z >= thickness[numberOfPicks-2]) { // Last layer 
                        v = velocity[numberOfPicks-1];

                    } else {
                        // Picks the first interface deeper than z. A match always exists here,
                        // because the preceding branch caught every z at or below the last
                        // interface.
                        for (int ip=0; ip<numberOfPicks-1; ip++) {
                            if (z < thickness[ip]) {
                                v = velocity[ip];
                                break;
                            }
                        }
                    }
                    // Each depth row is filled with one velocity, so the model varies only with
                    // depth.
                    for (int ix=0; ix<nx; ix++) 
                        data[ix][iz] = v;
                }
                
                // Unit codes 1, 2 and 3 pass through unchanged; any other code is written as 0.
                int iunit = 0;
                if (distanceUnit.getValue()==1)
                    iunit = 1;
                else if (distanceUnit.getValue()==2)
                    iunit = 2;
                else if (distanceUnit.getValue()==3)
                    iunit = 3;
                    
                // saveData returns 0 or throws, so any write failure reaches the catch block
                // rather than a nonzero status.
                int status = saveData(fileName, nx, nz, x0, z0, dx, dz, iunit, data);
                if (status == 0) {
                    String msg = "Creating 2D "+" initial velocity model has been completed.";
                    JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
                    // Only this path sets isOK; the dialog is not closed here.
                    dialog.isOK = true;
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        
        /**
         * Writes a text grid: a header line, then one block per depth row from top to bottom, each
         * listing values for increasing x.
         */
        private int saveData(String fileName, int nx, int nz, float x0, float z0, float dx, float dz, int iunit,
                float[][] data) throws Exception {
            PrintWriter writer = new PrintWriter(new FileOutputStream(fileName));
            // Header order is nx, nz, dx, dz, x0, z0, unit code, separated by two spaces.
            writer.println(nx+"  "+nz+"  "+dx+"  "+dz+"  "+x0+"  "+z0+"  "+iunit);
            for (int iz=0; iz<nz; iz++) {
                int k=0;
                for (int ix=0; ix<nx; ix++) {
                    writer.print("  "+data[ix][iz]);
                    // Breaks each row into lines of six values, so nx = 14 gives lines of 6, 6 and
                    // 2 values.
                    if (++k==6) {
                        k=0; writer.println(" ");
                    }
                }
                // Ends a row whose value count is not a multiple of six; when nx = 12 the counter
                // is already 0 and no extra line is written.
                if (k>0) writer.println(" ");
            }

            writer.flush();
            writer.close();
            // PrintWriter records IOExceptions instead of throwing them, so the error flag is
            // checked after flush and close and turned into an exception here.
            if (writer.checkError()) {
                throw new Exception("Unable to write file " + fileName);
            }
            return 0;
        }

        /**
         * Closes the dialog.
         */
        public void close() {
            // Delegates to the owning dialog's close method.
            dialog.close();
        }

        /**
         * Gets the start X coordinate
         * @return	the start X coordinate
         */
        public float getStartX() throws InvalidFieldException {
            // The getters wrap CoordinatePanel's NumberFormatException in InvalidFieldException,
            // so isComplete and runVelocityModel can report which field failed.
            float val = 0f;
            try {
                    val = startPanel.getFirstCoordinate();
            }
            catch (NumberFormatException nfe) {
                throw new InvalidFieldException("Start X coordinate is invalid.");
            }
            return val;
        }
        
        /**
         * Gets the start Z coordinate
         * @return	the start Z coordinate
         */
        public float getStartZ() throws InvalidFieldException {
            float val = 0f;
            try {
                    val = startPanel.getSecondCoordinate();
            }
            catch (NumberFormatException nfe) {
                throw new InvalidFieldException("Start Z coordinate is invalid.");
            }
            return val;
        }
        
        /**
         * Gets the start Y coordinate, always 0 for the 2D model
         * @return	the start Y coordinate
         */
        public float getStartY() throws InvalidFieldException {
            // The 2D model has no Y axis, so both Y getters return 0 without reading any input.
            float val = 0f;
            return val;
        }

        /**
         * Gets the end X coordinate
         * @return	the end X coordinate
         */
        public float getEndX() throws InvalidFieldException {
            float val = 0f;
            try {
                    val = endPanel.getFirstCoordinate();
            }
            catch (NumberFormatException nfe) {
                throw new InvalidFieldException("End X coordinate is invalid.");
            }
            return val;
        }
        
        /**
         * Gets the end Y coordinate, always 0 for the 2D model
         * @return	the end Y coordinate
         */
        public float getEndY() throws InvalidFieldException {
            float val = 0f;
            return val;
        }

        /**
         * Gets the end Z coordinate
         * @return	the end Z coordinate
         */
        public float getEndZ() throws InvalidFieldException {
            float val = 0f;
            try {
                    val = endPanel.getSecondCoordinate();
            }
            catch (NumberFormatException nfe) {
                throw new InvalidFieldException("End Z coordinate is invalid.");
            }
            return val;
        }

        /**
         * Gets the grid size
         * @return	the grid size
         */
        public float getGridSize() throws InvalidFieldException {
            String text = gridSizeTextField.getText();

            float val = 0f;

            try{
                // Parses the field with Float.valueOf; text that is not a number becomes an
                // InvalidFieldException.
                val =  Float.valueOf(text).floatValue();
            }
            catch (NumberFormatException nfe) {
                throw new InvalidFieldException("Grid Size must be a decimal number.");
            }

            // Zero and negative spacing are rejected, so the cell count divisions in
            // runVelocityModel never divide by zero.
            if(val<=0){
                throw new InvalidFieldException("Grid Size must be > 0.");
            }

            return val;
        }

        /**
         * Gets the output file name
         * @return the output file name
         */
        public String getOutputFileName(){
            return outputFileBrowsePanel.getFileName();
        }
        
        /**
         * Parses every input in the order start point, end point, grid size. The first failure
         * stores a reason in incompleteReason, which runVelocityModel reads through
         * getIncompleteReason.
         */
        public boolean isComplete(){
            //set completeness flag
            this.completeChecked = true;
            // Check start point
            try{
                getStartX();
                getStartZ();
            } catch (InvalidFieldException ife){
                String msg = "Invalid start coordinate.";
                this.incompleteReason = msg+"\n"+ife.getMessage();
                return false;
            }
            // Check end point
            try{
                getEndX();
                getEndZ();
            } catch (InvalidFieldException ife){
                String msg = "Invalid end coordinate.";
                this.incompleteReason = msg+"\n"+ife.getMessage();
                return false;
            }
            // Check grid size.
            try{
                getGridSize();
                getOutputFileName();
            } catch (InvalidFieldException ife){
                this.incompleteReason = ife.getMessage();
                return false;
            }
            return true;
        }
        
    }

    
    /**
     * The ActionPanel contains the run and close button.
     * 
     */
    class ActionPanel extends JPanel {
        /** Buttons */
        private JButton runButton;
        private JButton closeButton;

        /**
         * Builds the Apply and Close buttons. The owning panel attaches their listeners through
         * the two getters, so init must run before those getters are used.
         */
        public ActionPanel(){
            init();
        }

        private void init(){
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);

            // Apply occupies column 0 and Close column 1, with a 10-pixel gap between them.
            runButton = new JButton("Apply");
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(0,0,0,0);
            layout.setConstraints(runButton, c);
            add(runButton);

            closeButton = new JButton("Close");
            c.gridx = 1;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(0,10,0,0);
            layout.setConstraints(closeButton, c);
            add(closeButton);
        }

        /**
         * Returns the button created in init; VelocityModelPanel wires it to close.
         */
        public JButton getCloseButton(){
            return closeButton;
        }

        /**
         * Returns the Apply button, which VelocityModelPanel wires to runVelocityModel.
         */
        public JButton getRunButton(){
            return runButton;
        }
    }
    
    
}
