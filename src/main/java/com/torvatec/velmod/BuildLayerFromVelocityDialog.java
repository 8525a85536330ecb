/*
 * Traces a layer boundary through the current velocity model along a contour velocity and adds it
 * to the view's line set. The user fills the velocity (setVelocity does this from code) and a
 * maximum variation. For each column of view.doc.phantomVelocity, apply picks the sample closest
 * to the contour within that band. It turns the picks into a Line, extends it to the model's x
 * edges, thins and smooths it, inserts it into view.layerdoc and redraws. close clears the view's
 * reference to the dialog and calls view.nonFunction.
 */
package com.torvatec.velmod;

import com.torvatec.gui.util.Field;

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
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class BuildLayerFromVelocityDialog extends JDialog
{
    private VelmodView view;

    private Field vField;
    private Field dvField;

  
    /**
     * Defaults the variation to 100 and routes the window's close box through close, so the view's
     * reference is cleared either way.
     */
    public BuildLayerFromVelocityDialog(Frame frame, VelmodView view)
    {
        super(frame,false);
        this.setTitle("Build Layer");
        this.view = view;
        init();


        dvField.setText("100");

        WindowListener l = new WindowAdapter() {public void windowClosing(WindowEvent e){close();}};
        addWindowListener(l);
    }

   
    private void init()
    {
        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);
        int row = 0;

        
        JLabel label = new JLabel("Mouse click model to select velocity");
        c.gridx = 0;
        c.gridy = ++row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,10,0,10);
        layout.setConstraints(label, c);
        contentPane.add(label);

        vField = new Field("Contour Velocity",null,0,0,120);
        vField.setColumns(6);
        c.gridx = 0;
        c.gridy = ++row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,10,0,10);
        layout.setConstraints(vField, c);
        contentPane.add(vField);

       
        
        dvField = new Field("Max Variation",null,0,0,120);
        dvField.setColumns(6);
        c.gridx = 0;
        c.gridy = ++row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,10,0,10);
        layout.setConstraints(dvField, c);
        contentPane.add(dvField);

        

        
        RunPanel runner = new RunPanel();
        c.gridx = 0;
        c.gridy = ++row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20,0,10,0);
        layout.setConstraints(runner, c);
        contentPane.add(runner);

        ActionListener l = new ActionListener() {public void actionPerformed(ActionEvent e){apply();}};
        runner.getRunButton().addActionListener(l);
        l = new ActionListener() {public void actionPerformed(ActionEvent e){close();}};
        runner.getCloseButton().addActionListener(l);
    }
    
    /**
     * Writes v into the contour velocity field as text, for example 2500.0.
     */
    public void setVelocity(float v)
    {
        vField.setText(""+v);
    }


    /**
     * Holds the Apply and Close buttons in one row; the dialog attaches its listeners through the
     * getters.
     */
    private class RunPanel extends JPanel
    {

        private JButton runButton;
        private JButton closeButton;


        public RunPanel()
        {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            this.setLayout(layout);

            runButton = new JButton("Apply");
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(0,0,0,0);
            layout.setConstraints(runButton, c);
            add(runButton);

            closeButton = new JButton("Close");
            c.gridx = 3;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(0,0,0,0);
            layout.setConstraints(closeButton, c);
            add(closeButton);
        }


        public JButton getCloseButton(){return closeButton;}
        public JButton getRunButton(){return runButton;}
    }


    /**
     * Clears view.buildLayerFromVelocity so the view no longer holds the disposed dialog, then
     * calls view.nonFunction before hiding and disposing.
     */
    public void close()
    {
        view.buildLayerFromVelocity = null;
        view.nonFunction();
        setVisible(false);
        dispose();
    }

    private void apply()
    {
        String err = null;
        float velocity = 0;
        float dv = 0;
        // A parse failure leaves the value at 0, so a range check below also fails; the message
        // shown comes from the last failing check.
        try
        {
            velocity = Float.parseFloat(vField.getText());
            dv = Float.parseFloat(dvField.getText());
        }
        catch(Exception e)
        {
            err = e.getMessage();
        }

        if(velocity <= 0)
            err = "Contour Velocity must be large than 0";
        if(dv <= 0)
            err = "Max Variation must be large than 0";

        if(err != null)
        {
            JOptionPane.showMessageDialog(this,err,"Error",JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Accepted band; for example, velocity 2500 with dv 100 accepts 2400 to 2600 inclusive.
        float velocity1 = velocity - dv;
        float velocity2 = velocity + dv;

        int nx = view.doc.nx;
        int nz = view.doc.nz;
        float dx = view.doc.dx;
        float dz = view.doc.dz;
        float x0 = view.doc.xMin;
        float z0 = view.doc.zMin;
        float x1 = view.doc.xMax;
        float z1 = view.doc.zMax;

        float[][] grid = view.doc.phantomVelocity;
        
        // per column, depth index of the velocity closest to the contour velocity (-1 if none in range)
        float[] lineIndex = new float[nx];
        // -1 marks a column with no sample in the band; otherwise the picked depth index is stored
        // as a float.
        Arrays.fill(lineIndex, -1.0f);

        for(int i=0;i<nx;i++)
        {
            // Reset for each column, so each column picks on its own. On a tie the lowest j is
            // kept, because only a strictly smaller distance replaces the pick.
            float vmin = Float.POSITIVE_INFINITY;

            for(int j=0;j<nz;j++)
            {
                int index = nx*j + i;
                if(grid[i][j] >= velocity1 && grid[i][j] <= velocity2)
                {
                    float v = Math.abs(grid[i][j] - velocity);

                    if(vmin > v)
                    {
                        vmin = v;
                        lineIndex[i] = j;
                    }
                }
            }
        }

        // Each pick is added alike to the master, real and view point lists of a new line with a
        // fresh id from layerdoc.
        Line line = new Line();
        line.lineType = 1;
        line.id = view.layerdoc.getUniqueID();

        for(int i=0;i<nx;i++)
        {
            if(lineIndex[i] == -1.0f) continue;
            // Indices become coordinates; for example, x0 0, dx 25 and i 4 give x 100.
            float x = x0 + dx*i;
            float y = z0 + dz*lineIndex[i];

            line.addMasterPoint(x,y);
            line.addRealPoint(x,y);
            line.addViewPoint(x,y);
        }

        if(line.getMasterPointCount() == 0)
        {
            JOptionPane.showMessageDialog(this,"No velocity point has been selected","Error",JOptionPane.ERROR_MESSAGE);
            return;
        }

        Point p1 = line.getFirstMasterPoint();
        Point p2 = line.getLastMasterPoint();

        // When the first pick lies more than one step inside the left edge, a flat point is added
        // there, and likewise on the right, so the boundary reaches both edges of the model.
        if(p1.x - x0 > dx)
            line.addMasterPoint(new Point(x0, p1.y), 0);

        if(x1 - p2.x > dx)
            line.addMasterPoint(x1, p2.y);

        // Keeps only points at least a hundredth of the model width past the last kept point; a
        // width of 5000 keeps points 50 or more apart.
        float ddx = (x1-x0)/100.0f;
        ArrayList masterPoint = new ArrayList();
        p1 = line.getFirstMasterPoint();
        masterPoint.add(p1);
        int np = line.getMasterPointCount();

        for(int i=1;i<np;i++)
        {
            p2 = line.getMasterPoint(i);
            if(p2.x - p1.x >= ddx)
            {
                masterPoint.add(p2);
                p1 = p2;
            }
        }
        line.addMasterPoint(masterPoint);

        
        // Smooths and inserts the line, then records an undo step and marks the lines dirty before
        // redrawing.
        view.layerdoc.smoothLine(line, 2);
        addToLineSet(line);
        view.layerdoc.addUndoSet();
        view.layerdoc.lineDirty = true;
        view.plot.drawLines();
       
    }


    /**
     * Inserts the line into layerdoc.lineSet just after the top layer found at the line's second
     * view point. It appends when the incremented index is -1 or equals the layer count, and
     * always returns true.
     */
    private boolean addToLineSet(Line line)
    {
        Point p = line.getViewPoint(1);
        
        int iLayer = view.layerdoc.getTopLayerIndex(p.x, p.y, false);
        
        iLayer++;
            
        if(iLayer == -1 || iLayer == view.layerdoc.getLayerCount())
        {
            view.layerdoc.lineSet.add(line);
        }
        else
        {
            view.layerdoc.lineSet.add(iLayer, line);
        }
            
        
        return true;
    }


}
