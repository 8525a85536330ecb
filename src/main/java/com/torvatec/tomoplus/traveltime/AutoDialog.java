/*
 * Collects three auto-picking parameters (a minimum velocity difference, an optional fixed
 * near-surface velocity and a point count per shot) and runs Model1D.autoRun on the geometry and
 * pick file names given to the constructor. createDialog builds, packs and centres the dialog, and
 * Apply runs autoBuild and then closes it. autoBuild validates through isComplete, which calls the
 * same getters that later supply the run's arguments, so each value has been parsed once before
 * the native run. A non-zero status, an exception or success is each reported in a message dialog.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.LicenseMgr;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class AutoDialog extends Dialog {

    private ActionPanel actionPanel;
    
    private Field dvField;
    private Field vmaxField;
    private Field pointsField;

    /**
     * Geometry and pick file names from the constructor, passed unchanged as the first two autoRun
     * arguments.
     */
    private String geometryFileName;
    private String pickFileName;

    public AutoDialog(Frame parent,String name1, String name2) {
        super(parent,false);
        setTitle("Auto Pick Turning Points");
        geometryFileName = name1;
        pickFileName = name2;
        init();
    }
    
    /**
     * Packs the dialog before handing it to WindowUtil.showCentered, so the centring works from
     * its packed size.
     */
    public static AutoDialog createDialog(Frame parent,
                                       String name1,String name2) {
        AutoDialog d = new AutoDialog(parent,name1,name2);
        d.pack();
        WindowUtil.showCentered(d);
        return d;
    }

    private void init() {

        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        // The button panel is created first but added last, in row 6 below the three label and
        // field pairs.
        actionPanel = new ActionPanel();

        // Labels and fields alternate over rows 0 to 5: labels anchored NORTHWEST with a top inset
        // of 5, fields centred beneath them.
        JLabel label= new JLabel("Minimum Velocity Difference for "
                                +"Differentiating Interfaces");
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5, 10, 0, 10);
        layout.setConstraints(label, c);
        contentPane.add(label);

        try{
        dvField = new Field(null,null);
        }catch(Exception e){};
        
        dvField.setColumns(8);
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(dvField, c);
        contentPane.add(dvField);

        // The asterisk marks the one optional field: leaving it blank sends flag 0 and velocity 0
        // to the run.
        label= new JLabel("Fixed Near-Surface Velocity Value *");
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5, 10, 0, 10);
        layout.setConstraints(label, c);
        contentPane.add(label);

        try{
        vmaxField = new Field(null,null);
        }catch(Exception e){};
        
        vmaxField.setColumns(8);
        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(vmaxField, c);
        contentPane.add(vmaxField);

        label= new JLabel("Number of Points to Pick for Each Shot");
        c.gridx = 0;
        c.gridy = 4;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5, 10, 0, 10);
        layout.setConstraints(label, c);
        contentPane.add(label);

        try{
        pointsField = new Field(null,null);
        }catch(Exception e){};
        
        pointsField.setColumns(8);
        c.gridx = 0;
        c.gridy = 5;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(pointsField, c);
        contentPane.add(pointsField);

        c.gridx = 0;
        c.gridy = 6;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 10, 10);
        layout.setConstraints(actionPanel, c);
        contentPane.add(actionPanel);



        ActionListener l;
        l = new ActionListener() {
                    // autoBuild shows its own result or error message first, and the dialog is
                    // then closed whichever way autoBuild returned, including when the form was
                    // incomplete.
                    public void actionPerformed(ActionEvent e) {
                       autoBuild();
                       cancel();
                    }
                };
        actionPanel.getOkButton().addActionListener(l);

        l = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        cancel();
                    }
                };
        actionPanel.getCancelButton().addActionListener(l);
    }



    /**
     * Places the window right of screen centre: x is the screen centre plus a quarter of the
     * window width, and y puts the window's middle on the screen's middle row. For a 1920x1080
     * screen and an 800x600 window, x = 960 + 200 = 1160 and y = 540 - 300 = 240.
     */
    public void showPlotRight(Window window) {
        Toolkit tk = window.getToolkit();
        Dimension d = tk.getScreenSize();
        Point l = window.getLocation();
        Dimension s = window.getSize();
        Point center = new Point(d.width/2,d.height/2);

        l.x = center.x+s.width/4;
        l.y = center.y-s.height/2;
        window.setLocation(l);
        window.setVisible(true);
    }


    public void autoBuild() {
    // License validation comes ahead of any form check or native run.
    LicenseMgr.validateLicense();
   		// Message dialogs are owned by the Frame that contains the parent frame component;
   		// JOptionPane uses its shared root frame when there is none.
   		Frame frame = JOptionPane.getFrameForComponent(getParentFrame());
        if (!isComplete()) {
            String msg = "Unable to run, form is incomplete.\n"
                       + getIncompleteReason();
            JOptionPane.showMessageDialog
                (frame, msg,
                 "Error",
                 JOptionPane.ERROR_MESSAGE);
            return;
        }

        try{
        
            // Arguments are geometry file, pick file, velocity difference, flag (1 when a fixed
            // velocity was entered, else 0), fixed velocity (0 when blank) and points per shot; a
            // status of 0 means success.
            int status = Model1D.autoRun(geometryFileName,pickFileName,
                                         getDv(),getFlag(), getVmax(),getPoints() );
            // A non-zero status shows the text from Model1D.getErrorMessage and returns before the
            // success message.
            if (status!=0) {
                JOptionPane.showMessageDialog
                (frame, "Automatic picking is terminated. \n"
                        + Model1D.getErrorMessage(),
                 "Error",
                 JOptionPane.ERROR_MESSAGE);
                return ;
            }
            JOptionPane.showMessageDialog
                (frame, "Automatic picking is completed",
                 "Info",
                 JOptionPane.INFORMATION_MESSAGE);
        }catch(Exception e){
            // Concatenating the exception uses its toString, so the message shows the exception
            // class name along with its message.
            JOptionPane.showMessageDialog
                (frame, "Automatic picking is terminated. \n" + e,
                 "Error",
                 JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
         *  Returns whether fields are valid.
         */
        public boolean isComplete() {

        // completeChecked and incompleteReason are inherited fields; the reason keeps the success
        // text unless a getter throws.
        completeChecked = true;
        incompleteReason = "Document is complete.";
 
        try {

            // The getters are called only for their checks, and the order dv, vmax, points decides
            // which message is reported when several fields are bad. For example, a blank
            // difference and a count of 0 report only the difference error.
            getDv();
            getVmax();
            getPoints();
        }
        catch (InvalidFieldException ife) {
            incompleteReason = ife.getMessage();
            return false;
        }

        return true;
    }

    public float getDv()
            throws InvalidFieldException
        {
            String text = dvField.getText();
            float val = 0;
            try {
                // Float.valueOf ignores surrounding whitespace. The InvalidFieldException for a
                // value of 0 or less is not a NumberFormatException, so it passes the catch and
                // reaches the caller: "0" fails the range check, while "abc" fails the parse.
                val = Float.valueOf(text).floatValue();
                if (val<=0)
                throw new InvalidFieldException
                    ("Velocity difference must be greater than zero.");
                return val;
            }
            catch (NumberFormatException nfe) {
                throw new InvalidFieldException
                    ("Velocity difference must be a decimal number.");
            }
            
        }
    
    public int getPoints()
            throws InvalidFieldException
    {
            String text = pointsField.getText();
            int val = 0;
            try {
                // Integer.valueOf accepts only an optionally signed integer with no surrounding
                // spaces, so "2.5" or " 5" land in the catch, while "-3" parses and then fails the
                // greater-than-zero check.
                val = Integer.valueOf(text).intValue();
                if (val<=0)
                throw new InvalidFieldException
                    ("Number of points to pick must be greater than zero.");
                return val;
            }
            catch (NumberFormatException nfe) {
                throw new InvalidFieldException
                    ("Number of points to pick must be a decimal number.");
            }
            
    }

    
    /**
     * Tells the run whether a fixed near-surface velocity was given: blank or whitespace-only text
     * gives 0, anything else 1. It uses the same trimmed test as getVmax, so flag 0 pairs with
     * velocity 0.0.
     */
    public int getFlag()
    {
        int flag;
        String text = vmaxField.getText().trim();
        if(text.equals("")) 
            flag = 0;
        else
            flag = 1;
        
        return flag;
    }
    

    public float getVmax()
            throws InvalidFieldException
    {
            // Blank text returns 0.0 instead of failing, which makes the field optional. Any
            // parseable value, including 0 or a negative one, is returned without a range check,
            // so an entered 0 and a blank field yield the same velocity and only getFlag tells
            // them apart.
            String text = vmaxField.getText().trim();
            if(text.equals("")) return 0.0f;
            float val = 0;
            try {
                val = Float.valueOf(text).floatValue();
                return val;
            }
            catch (NumberFormatException nfe) {
                throw new InvalidFieldException
                    ("Velocity must be a decimal number or leave it blank.");
            }
            
    }


        /**
         *  Panel with proceed buttons.
         */
        class ActionPanel extends JPanel 
        {
            /**
             * Created in init; the dialog attaches its listeners through the getters.
             */
            private JButton cancelButton;
            private JButton okButton;

            /**
             *  Initialize panel.
             */
            public ActionPanel() {
                init();
            } 

            
            /**
             *  Initialize GUI.
             */
            private void init() {
                GridBagLayout layout = new GridBagLayout();
                GridBagConstraints c = new GridBagConstraints();
                setLayout(layout);
                int col = 0;

                // Apply sits in the first column and Close in the second, 10 pixels to its right
                // through the left inset.
                okButton = new JButton("Apply");
                okButton.setMnemonic('A');
                c.gridx = col++;
                c.gridy = 0;
                c.weightx = 0.0;
                c.weighty = 0.0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;
                c.insets = new Insets(0,0,0,0);
                layout.setConstraints(okButton,c);
                add(okButton);
            
                cancelButton = new JButton("Close");
                cancelButton.setMnemonic('C');
                c.gridx = col++;
                c.gridy = 0;
                c.weightx = 0.0;
                c.weighty = 0.0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;
                c.insets = new Insets(0,10,0,0);
                layout.setConstraints(cancelButton,c);
                add(cancelButton);
            } 
        
            public JButton getCancelButton() {
                return cancelButton;
            }
            public JButton getOkButton() {
                return okButton;
            } 
        }
}
