/*
 * Combines two velocity model files into a third. It either forms a weighted sum or difference of
 * their grids, or merges them side by side over the union of their extents, then loads the result
 * back into the view. The Add, Subtract and Merge buttons all go through apply, which validates
 * the inputs, picks a time or depth type from the first file's name, disables those buttons and
 * starts a worker thread. The worker runs buildModel or mergeModel, which read both files with
 * ModelReader, regrid through ResizeModelDialog.resize when the grids differ, and write a text
 * grid. The fields fileName and type are set by apply on the event thread and read later by the
 * worker.
 */
package com.torvatec.velmod;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AddSubtractModels extends JDialog
{
    private FilePanel first;
    private FilePanel second;
    private FilePanel outFilePanel;
    private Field scalarField,scalar2Field;
    /**
     * Status bar in the dialog's last row; the worker reports phase text and fractional progress
     * to it.
     */
    private StatusBar listener;
    /**
     * Left holding the output path by apply, since that is the last of its three assignments; the
     * worker writes to this path and reloads from it.
     */
    private String fileName;
    private JButton add,sub,merge,close;
    private VelmodView view;
    
    /**
     * 1 for a time-domain model, 2 for depth; passed to both ModelReader calls and to loadModel
     * when the result is reopened.
     */
    private int type;
    
    /**
     * The view is stored before init because init reads view.doc to prefill the first input file.
     */
    AddSubtractModels(Frame frame, VelmodView doc)
    {
        super(frame,false);
        
        this.setTitle("Add/Subtract/Merge Model Files");
        view = doc;
        
        init();
    }

    /**
     * Stacks the components in one GridBagLayout column, one row each, reusing a single
     * GridBagConstraints object; every field is reset for each component so settings from the
     * previous row do not carry over.
     */
    private void init()
    {
        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);


        int row = 0;
        first = new FilePanel("Input First Model File :", "Input First Model File", JFileChooser.FILES_ONLY, true, "*.mdl");
        first.setColumns(30);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,10,0,10);
        layout.setConstraints(first, c);
        contentPane.add(first);
        // Prefills the first input with the model currently open in the view, when there is one.
        if(view != null && view.doc != null && view.doc.fileName != null)
            first.setFileName(view.doc.fileName);

        // Factor applied to every sample of the first model; the default of 1 makes Add a plain
        // sum.
        scalarField = new Field("Scalar",null,0,0,60);
        scalarField.setText("1");
        scalarField.setColumns(5);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5,10,0,10);
        layout.setConstraints(scalarField, c);
        contentPane.add(scalarField);

      

        second = new FilePanel("Input Second Model File :", "Input Second Model File", JFileChooser.FILES_ONLY, true, "*.mdl");
        second.setColumns(30);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,10,0,10);
        layout.setConstraints(second, c);
        contentPane.add(second);

        // Factor applied to the second model, together with the unit factor and the sign used for
        // Subtract.
        scalar2Field = new Field("Scalar",null,0,0,60);
        scalar2Field.setText("1");
        scalar2Field.setColumns(5);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5,10,0,10);
        layout.setConstraints(scalar2Field, c);
        contentPane.add(scalar2Field);
        
        outFilePanel = new FilePanel("Output Model File :", "Output Model File", FilePanel.SAVE, true, "*.mdl");
        outFilePanel.setColumns(30);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,10,0,10);
        layout.setConstraints(outFilePanel, c);
        contentPane.add(outFilePanel);

        JPanel runner = new JPanel();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10,0,10,0);
        layout.setConstraints(runner, c);
        contentPane.add(runner);

        add = new JButton("Add");
        sub = new JButton("Subtract");
        merge = new JButton("Merge");
        close = new JButton("Close");

        runner.add(add);
        runner.add(sub);
        runner.add(merge);
        runner.add(close);
        // Codes passed to apply: 1 is Add, 2 is Subtract, 3 is Merge.
        ActionListener l = new ActionListener() {public void actionPerformed(ActionEvent e){apply(1);}};
        add.addActionListener(l);
        l = new ActionListener() {public void actionPerformed(ActionEvent e){apply(2);}};
        sub.addActionListener(l);
        l = new ActionListener() {public void actionPerformed(ActionEvent e){close();}};
        close.addActionListener(l);
        l = new ActionListener() {public void actionPerformed(ActionEvent e){apply(3);}};
        merge.addActionListener(l);


        

        listener = new StatusBar();
        c.gridx = 0;
        // The status bar takes the last row, so row is not advanced here.
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0,0,0,0);
        layout.setConstraints(listener, c);
        contentPane.add(listener);
    }
    
    public void close()
    {
        setVisible(false);
        dispose();
    }
    
    /**
     * Checks the three file names and both scalars, showing a single message in which a later
     * failed check replaces an earlier one. It then hands the work to a background thread so the
     * dialog stays responsive.
     */
    private void apply(final int addsub)
    {
        String err = null;
        
        fileName = first.getFileName();
        if(fileName == null)
            err = "Input Model File is not valid.\n";
        
        fileName = second.getFileName();
        if(fileName == null)
            err = "Input Model File is not valid.\n";
        
        fileName = outFilePanel.getFileName();
        if(fileName == null)
            err = "Output Model File is not valid.\n";

        
        try
        {
            // Parsed here only as a check; buildModel parses the same texts again when it
            // computes.
            Float.parseFloat(scalarField.getText());
            Float.parseFloat(scalar2Field.getText());
        }
        catch(Exception e)
        {
            err = "Scalar is not valid.\n";
        }
        
        if(err != null)
        {
            JOptionPane.showMessageDialog(this,err,"Error",JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // time-domain models (1) are recognised by their file name, others are depth models (2)
        type =  (first.getFileName().indexOf("_velmod_time") > 0) || (first.getFileName().indexOf("_rmsvel") > 0) || (first.getFileName().indexOf("_stkvel") > 0) ? 1 : 2;
        
    
        
        // Blocks new Add, Subtract and Merge requests while a job runs; runBuildModel enables the
        // buttons again at its end.
        add.setEnabled(false);
        sub.setEnabled(false);
        merge.setEnabled(false);
        
        Thread appThread = new Thread() {public void run(){runBuildModel(addsub);}};
        appThread.start();
    }
    
    /**
     * Body of the worker thread: code 3 goes to mergeModel, any other code to buildModel. On
     * success it announces completion, loads the output into view.doc with the chosen type, and
     * opens it in the view only if that load succeeds.
     */
    private void runBuildModel(int addsub)
    {
        listener.statusUpdate(0, " Wait, Building Model ...");
        boolean ok = false;
        
        if(addsub == 3) ok = mergeModel();
        else ok = buildModel(addsub);
        
        listener.statusUpdate(0, " Completed");
        
       if(ok)
        {
            String msg = "Model Math has been completed.";
            JOptionPane.showMessageDialog(this,msg,"Info",JOptionPane.INFORMATION_MESSAGE);
            
            listener.statusUpdate(0, " Open Model");
            ok = view.doc.loadModel(fileName, type);
            if(!ok)
            {
                String err = "Error: To load model file.\n";
                JOptionPane.showMessageDialog(this,err,"Error",JOptionPane.ERROR_MESSAGE);
            }
            else
                view.openVelocityModel(fileName, type);
        }
        else
        {
            listener.statusUpdate(0, " Error");
        }
    
       add.setEnabled(true);
       sub.setEnabled(true);
       merge.setEnabled(true);
    }
    
    
    
    /**
     * Computes first * scalar1 + second * scalar2 * unitFactor on the first model's grid. With
     * scalars 1 and 1, equal unit codes and Subtract, samples 2000 and 500 give 2000 + 500 * 1 *
     * -1 = 1500. Returns false if regridding or writing fails.
     */
    private boolean buildModel(int addsub)
    {
        ModelReader doc = new ModelReader(first.getFileName(), type, listener);
        float[][] velocity = doc.initVelocity;
      
        int nx0 = doc.nx;
        int nz0 = doc.nz;
        float xMin0 = doc.xMin;
        float zMin0 = doc.zMin;
        float dz0 = doc.dz;
        float dx0 = doc.dx;
        
        ModelReader doc2 = new ModelReader(second.getFileName(), type, listener);
        int nx2 = doc2.nx;
        int nz2 = doc2.nz;
        float xMin2 = doc2.xMin;
        float zMin2 = doc2.zMin;
        
        float unitFactor = 1;
        
        // The factor changes only for these two pairs of unit codes; any other combination leaves
        // it at 1.
        if(doc.iunit == 1 && doc2.iunit == 2)
            unitFactor = 0.30487806f;
        else if(doc.iunit == 2 && doc2.iunit == 1)
            unitFactor = 3.28f;
        
        if(addsub == 2)
        {
            // Subtract is done by negating the factor, so the loop below keeps a single formula.
            unitFactor = -unitFactor;
        }
        
        float[][] velocity2 = null;
        
        // Reuses the second grid only when its sizes, spacing and origins match the first exactly
        // (float equality). Otherwise the second file is resampled onto the first file's extent
        // and spacing.
        if((nx2 == nx0) && (nz2 == nz0) && (doc2.dx == dx0) && (doc2.dz == dz0) && (xMin0 == xMin2) && (zMin0 == zMin2))
            velocity2 = doc2.initVelocity;
        else
        {
            listener.statusUpdate(0, " Regridding");
            // Resampled onto the first model's x and z ranges at its spacing, so velocity2 can be
            // indexed with the same ix and iz as velocity.
            velocity2 = ResizeModelDialog.resize(second.getFileName(), xMin0, doc.xMax,dx0, zMin0, doc.zMax, dz0,listener);
        }
        
        // A null grid here ends the job with false, which runBuildModel shows as Error in the
        // status bar.
        if(velocity2 == null) return false;
        
        // The output has the first model's dimensions, indexed [x][z].
        float[][] data = new float[velocity.length][velocity[0].length];
       
       
        float scalar1 = Float.parseFloat(scalarField.getText());
        float scalar2 = Float.parseFloat(scalar2Field.getText());
        
        for(int ix=0;ix<doc.nx;ix++)
        {
            // Progress is the fraction of columns done; for example, 50 of 200 columns gives 0.25.
            listener.statusUpdate((ix+1.0f)/doc.nx);
            for(int iz=0;iz<doc.nz;iz++)
                data[ix][iz] = velocity[ix][iz] * scalar1 + velocity2[ix][iz] * scalar2 * unitFactor;
        }
        
        listener.statusUpdate(0, " Wait, Saving Data ...");
        
        // For time models the header gets the read step divided by 1000; for example, a step of 4
        // is written as 0.004.
        if(type == 1) dz0 = doc.dz/1000.0f;
        
        try
        {
            FileOutputStream stream = new FileOutputStream(fileName);
            PrintWriter writer = new PrintWriter(stream);

            // The header line is nx nz dx dz xMin zMin iunit, separated by two spaces, and keeps
            // the first model's unit code.
            writer.println(nx0 + "  " + nz0 + "  " + dx0 + "  " + dz0 + "  " + xMin0 + "  " + zMin0 + "  " + doc.iunit);

            // Samples are written one depth row at a time, at most six per line; nx = 14 gives
            // lines of 6, 6 and 2 values for each row.
            for(int iz=0;iz<nz0;iz++)
            {
                listener.statusUpdate((iz+1.0f)/nz0);
                int k = 0;
                for(int ix=0;ix<nx0;ix++)
                {
                    writer.print("  " + data[ix][iz]);
                    k++;
                    if(k == 6)
                    {
                        k = 0;
                        writer.println(" ");
                    }
                }
                // Ends a partly filled line so each depth row starts on a new line.
                if(k > 0)
                    writer.println(" ");
            }

            writer.flush();
            writer.close();
            // PrintWriter does not throw on write failures, so checkError is how a failed write
            // reaches the catch below.
            if(writer.checkError()) throw new IOException("Write error");
            stream.close();
        }
        catch(Exception e)
        {
            // Any failure, including opening the output file, is logged and shown, and the job
            // returns false.
            Debug.printStackTrace(e);
            JOptionPane.showMessageDialog(this,"Error: To Save Velocity Model\n" + e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        listener.statusUpdate(0, "");
        return true;
    }
    
    /**
     * Builds a grid over the union of both models' extents at the first model's spacing. Each
     * column comes from the first model if its x is inside the first model's x range, otherwise
     * from the second (times unitFactor) if inside that range, else from the first grid. Depth is
     * never tested, so every column comes whole from one source, and the scalar fields are not
     * used.
     */
    private boolean mergeModel()
    {
        ModelReader doc = new ModelReader(first.getFileName(), type, listener);
        float[][] velocity = doc.initVelocity;
      
        int nx0 = doc.nx;
        int nz0 = doc.nz;
        float xMin0 = doc.xMin;
        float zMin0 = doc.zMin;
        float dz0 = doc.dz;
        float dx0 = doc.dx;
        
        ModelReader doc2 = new ModelReader(second.getFileName(), type, listener);
        int nx2 = doc2.nx;
        int nz2 = doc2.nz;
        float xMin2 = doc2.xMin;
        float zMin2 = doc2.zMin;
        float dz2 = doc2.dz;
        float dx2 = doc2.dx;
        
        
        float unitFactor = 1;
        
        if(doc.iunit == 1 && doc2.iunit == 2)
            unitFactor = 0.30487806f;
        else if(doc.iunit == 2 && doc2.iunit == 1)
            unitFactor = 3.28f;
        

        // Each extent is origin plus count times step; for example, xMin 0, nx 100 and dx 25 give
        // xMax 2500.
        float xMax0 = xMin0 + nx0*dx0;
        float zMax0 = zMin0 + nz0*dz0;
        
        float xMax2 = xMin2 + nx2*dx2;
        float zMax2 = zMin2 + nz2*dz2;
        
        float xMin = Math.min(xMin0, xMin2);
        float zMin = Math.min(zMin0, zMin2);
        float xMax = Math.max(xMax0, xMax2);
        float zMax = Math.max(zMax0, zMax2);
        
        // Sample counts of the union grid at the first model's spacing, rounded up; an x span of
        // 3010 with dx 25 gives ceil(120.4) = 121.
        int nx = (int)Math.ceil((xMax-xMin)/dx0);
        int nz = (int)Math.ceil((zMax-zMin)/dz0);
        
        float[][] velocity2 = null;
        
        // Uses a 0.001 tolerance on the origins here, unlike the exact comparison in buildModel.
        // The same grid twice is its own union, whatever ceil gives after float rounding.
        if((nx2 == nx0) && (nz2 == nz0) && (dx2 == dx0) && (dz2 == dz0) && !(Math.abs(zMin0-zMin2) > 0.001) && !(Math.abs(xMin0-xMin2) > 0.001))
        {
            velocity2 = doc2.initVelocity;
            nx = nx0;
            nz = nz0;
        }
        else
        {
            listener.statusUpdate(0, " Regridding");
            // Both inputs are resampled onto the same union grid, so velocity and velocity2 share
            // indices in the loop below.
            velocity2 = ResizeModelDialog.resize(second.getFileName(), xMin, xMax, dx0, zMin, zMax, dz0, listener);
            
            listener.statusUpdate(0, " Regridding");
            velocity = ResizeModelDialog.resize(first.getFileName(), xMin, xMax, dx0, zMin, zMax, dz0, listener);
        }
        
        if(velocity2 == null) return false;
        
        // Sized from velocity, which in the regridded case is the first file resampled onto the
        // union grid.
        float[][] data = new float[velocity.length][velocity[0].length];
        float cx=0;
        
        for(int ix=0;ix<nx;ix++)
        {
            listener.statusUpdate((ix+1.0f)/nx);
            // x coordinate of this union-grid column, used to decide which model supplies it.
            cx = xMin + ix*dx0;
            
            for(int iz=0;iz<nz;iz++)
            {
                // The first model wins where the x ranges overlap. A column in neither range, such
                // as a gap between the models, also takes the first model's values.
                if(cx >= xMin0 && cx <= xMax0)
                    data[ix][iz] = velocity[ix][iz];
                else if(cx >= xMin2 && cx <= xMax2)               
                    data[ix][iz] = velocity2[ix][iz] * unitFactor;
                else               
                    data[ix][iz] = velocity[ix][iz];
                
            }
        }
        
        listener.statusUpdate(0, " Wait, Saving Data ...");
        
        // As in buildModel, time models write dz/1000 in the header.
        if(type == 1) dz0 = doc.dz/1000.0f;
        
        try
        {
            FileOutputStream stream = new FileOutputStream(fileName);
            PrintWriter writer = new PrintWriter(stream);

            // The header describes the union grid, with the first model's spacing and unit code.
            writer.println(nx + "  " + nz + "  " + dx0 + "  " + dz0 + "  " + xMin + "  " + zMin + "  " + doc.iunit);

            for(int iz=0;iz<nz;iz++)
            {
                listener.statusUpdate((iz+1.0f)/nz);
                int k = 0;
                for(int ix=0;ix<nx;ix++)
                {
                    writer.print("  " + data[ix][iz]);
                    k++;
                    if(k == 6)
                    {
                        k = 0;
                        writer.println(" ");
                    }
                }
                if(k > 0)
                    writer.println(" ");
            }

            writer.flush();
            writer.close();
            if(writer.checkError()) throw new IOException("Write error");
            stream.close();
        }
        catch(Exception e)
        {
            Debug.printStackTrace(e);
            JOptionPane.showMessageDialog(this,"Error: To Save Velocity Model\n" + e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        listener.statusUpdate(0, "");
        return true;
    }
}
