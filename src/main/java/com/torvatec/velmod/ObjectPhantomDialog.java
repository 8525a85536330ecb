/*
 * Fills the grid cells inside a picked outline of the velocity model with new velocities. The
 * velocity is either one constant value or a base value plus a constant gradient, measured from
 * the outline's centroid or from one top/bottom and one left/right edge of its bounding box. The
 * dialog constructor builds the controls and loads saved settings from a text file of name/value
 * lines. Apply validates the controls into the type and value fields, saves them to that file,
 * then runs a background thread that writes the doc's phantom array and redraws the view. The
 * constructor without a frame shows no dialog; on its own thread it copies either the initial or
 * the smoothed model into the outline, chosen by the layer doc's pick type.
 */
package com.torvatec.velmod;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.TomoFileDialog;

import java.awt.Color;
import java.awt.Container;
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
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

///////////////////////////////////////////////////////////////////////////////////
// ObjectPhantomDialog
///////////////////////////////////////////////////////////////////////////////////
public class ObjectPhantomDialog extends JDialog
{
    /**
     * Source of the model grid (view.doc), the object membership test (view.layerdoc), the status
     * line and the plot that is redrawn after each change.
     */
    private VelmodView view;
    /**
     * Outline being filled; its xmin/xmax/zmin/zmax box bounds the grid window scanned, and its
     * view points give the radial centre.
     */
    private Line object;

    private JRadioButton constantBtn;
    private JRadioButton gradientBtn;
    private JCheckBox radialBtn, topBtn, bottomBtn, leftBtn, rightBtn;
    private Field velocityField, rGradientField;
    private Field hGradientField, vGradientField;
    private JLabel label;

    private JButton runButton;
    private JButton closeButton;

    /**
     * These codes are the values written to and read from the parameter file; isComplete
     * recomputes them from the controls before every save or build.
     */
    private int velocityType = 1;   // 1: constant, 2: gradient
    private int rType = 0;  // 0: none, 1: on
    private int vType = 0;  // 0: none, 1: top, 2: bottom
    private int hType = 0;  // 0: none, 1: left, 2: right

    /**
     * Zero means "not set" for display: initParameters leaves a field empty when its value is zero
     * (or, for velocity, not positive).
     */
    private float velocity = 0.0f;
    private float rgradient = 0.0f;
    private float vgradient = 0.0f;
    private float hgradient = 0.0f;

    ///////////////////////////////////////////////////////////////////////////////////
    // ObjectPhantomDialog
    ///////////////////////////////////////////////////////////////////////////////////
    public ObjectPhantomDialog(VelmodView view, Line object)
    {
        // Builds no controls and never shows the dialog; it only stores the view and outline and
        // starts the copy work.
        this.view = view;
        this.object = object;

        // The copy runs on its own thread, so this constructor returns before the phantom data has
        // been set or redrawn.
        Thread appThread = new Thread()
        {
            public void run()
            {
                setPhantomData();
            }
        };
        appThread.start();
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // ObjectPhantomDialog
    ///////////////////////////////////////////////////////////////////////////////////
    public ObjectPhantomDialog(Frame frame, VelmodView view, Line object)
    {
        // The second argument makes the dialog non-modal, so the main window stays usable while it
        // is open.
        super(frame, false);

        setTitle("Object Phantom");
        this.view = view;
        this.object = object;

        // init must run first because readParameters and initParameters fill and switch controls
        // that init creates.
        init();

        addMenuBar();

        // The same naming rule is repeated in apply, so the file that Apply saves is the one
        // loaded the next time the dialog opens.
        String fileName = null;
        if(view.doc.hasMainProject)
            fileName = FileNameManager.getFileName("_velmod_objectPhantom.parm");
        else
            fileName = FileNameManager.getFileName(view.parms.fileName, File.separator,
                                                                    "velmod_objectPhantom.parm");
        // A missing or unreadable file leaves the defaults in place: constant velocity, no
        // gradient directions and all values zero.
        readParameters(fileName);
        initParameters();

        // Closing through the window frame goes through close, so the temporary line on the plot
        // is cleared the same way as with the Close button.
        WindowListener l = new WindowAdapter()
        {
           public void windowClosing(WindowEvent e)
           {
                close();
           }
        };
        addWindowListener(l);
    }

    private void initParameters()
    {
        // Velocity is shown only when positive, but each gradient is shown whenever it is
        // non-zero, so negative gradients come back into the fields.
        if(velocity>0.0f)
            velocityField.setText(""+velocity);

        if(hgradient!=0.0f)
            hGradientField.setText(""+hgradient);
        if(vgradient!=0.0f)
            vGradientField.setText(""+vgradient);
        if(rgradient!=0.0f)
            rGradientField.setText(""+rgradient);

        // Each box mirrors its type code; a code outside 1 and 2 leaves both boxes of that pair
        // unchecked.
        topBtn.setSelected((vType==1));
        bottomBtn.setSelected((vType==2));
        leftBtn.setSelected((hType==1));
        rightBtn.setSelected((hType==2));
        radialBtn.setSelected((rType==1));

        // Sets the field states from the codes first; the doClick below may then override them.
        vGradientOnOff((vType!=0));
        hGradientOnOff((hType!=0));
        rGradientOnOff((rType!=0));

         // doClick fires the button's action listener, so constantOn or gradientOn runs and has
         // the final say on enable states. For example, velocityType 1 with vType 1 leaves Top
         // checked but its field disabled. Any code other than 1 selects gradient mode.
         if(velocityType==1)
            constantBtn.doClick();
        else
            gradientBtn.doClick();
    }

    ///////////////////////////////////////////////////////////////////////////////////
    private void addMenuBar()
    {
        // Load and Save use chosen files, which is separate from the fixed per-project file used
        // at open and on Apply; Exit closes like the Close button.
        JMenuBar mb = new JMenuBar();
        setJMenuBar(mb);

        JMenu fileMenu = new JMenu("File");
        mb.add(fileMenu);

        JMenuItem loadItem = new JMenuItem("Load Parameters");
        JMenuItem saveItem = new JMenuItem("Save Parameters");
        JMenuItem exitItem = new JMenuItem("Exit");

        fileMenu.add(loadItem);
        fileMenu.add(saveItem);
        fileMenu.addSeparator();
        fileMenu.add(exitItem);

        ActionListener l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            { loadFile(); }
        };
        loadItem.addActionListener(l);

        l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            { saveFile(); }
        };
        saveItem.addActionListener(l);

        l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            { close(); }
        };
        exitItem.addActionListener(l);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // init
    ///////////////////////////////////////////////////////////////////////////////////
    private void init()
    {
        // All controls sit in column 0. Two controls share a row when the first uses gridy = row
        // and the second uses row++, with the second moved right by a larger left inset.
        Container contentPane = getContentPane();

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        ///////////////////////////////////////////////////////////////////////////////
        int row = 0;
        // Row trace: both radio buttons on row 0; Velocity 1, Radial 2, Vertical 3, Horizon 4;
        // label and Center 5; Top and Bottom 6; Left and Right 7; the button panel 8.
        constantBtn = new JRadioButton("Constant Velocity");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(constantBtn, c);
        contentPane.add(constantBtn);

        gradientBtn = new JRadioButton("Constant Gradient");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 140, 0, 10);
        layout.setConstraints(gradientBtn, c);
        contentPane.add(gradientBtn);

        // The group makes the two radio buttons exclusive; neither is selected until
        // initParameters clicks one.
        ButtonGroup g = new ButtonGroup();
        g.add(constantBtn);
        g.add(gradientBtn);

        ActionListener l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            { constantOn(); }
        };
        constantBtn.addActionListener(l);

        l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            { gradientOn(); }
        };
        gradientBtn.addActionListener(l);

        ///////////////////////////////////////////////////////////////////////////////
        velocityField = new Field("Velocity", null, 0, 0, 140);
        velocityField.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 15, 0, 10);
        layout.setConstraints(velocityField, c);
        contentPane.add(velocityField);

        rGradientField = new Field("Radial Gradient", null, 0, 0, 140);
        rGradientField.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 15, 0, 10);
        layout.setConstraints(rGradientField, c);
        contentPane.add(rGradientField);

        vGradientField = new Field("Vertical Gradient", null, 0, 0, 140);
        vGradientField.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 15, 0, 10);
        layout.setConstraints(vGradientField, c);
        contentPane.add(vGradientField);

        hGradientField = new Field("Horizon Gradient", null, 0, 0, 140);
        hGradientField.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 15, 0, 10);
        layout.setConstraints(hGradientField, c);
        contentPane.add(hGradientField);

        ///////////////////////////////////////////////////////////////////////////////
        label = new JLabel("Gradient Start From:");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 15, 0, 10);
        layout.setConstraints(label, c);
        contentPane.add(label);

        // These check boxes are not in a ButtonGroup. top/bottom and left/right keep each pair
        // exclusive by hand, and rGradientOnOff disables the four edge boxes while Center is
        // checked.
        radialBtn = new JCheckBox("Center");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 140, 0, 10);
        layout.setConstraints(radialBtn, c);
        contentPane.add(radialBtn);

        topBtn = new JCheckBox("Top");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 140, 0, 10);
        layout.setConstraints(topBtn, c);
        contentPane.add(topBtn);

        bottomBtn = new JCheckBox("Bottom");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 200, 0, 10);
        layout.setConstraints(bottomBtn, c);
        contentPane.add(bottomBtn);

        leftBtn = new JCheckBox("Left");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 140, 0, 10);
        layout.setConstraints(leftBtn, c);
        contentPane.add(leftBtn);

        rightBtn = new JCheckBox("Right");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 200, 0, 10);
        layout.setConstraints(rightBtn, c);
        contentPane.add(rightBtn);

        l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            { center(); }
        };
        radialBtn.addActionListener(l);

        l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            { top(); }
        };
        topBtn.addActionListener(l);

        l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            { bottom(); }
        };
        bottomBtn.addActionListener(l);

        l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            { left(); }
        };
        leftBtn.addActionListener(l);

        l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            { right(); }
        };
        rightBtn.addActionListener(l);

        ///////////////////////////////////////////////////////////////////////////////
        JPanel panel = new JPanel();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 0, 10, 0);
        layout.setConstraints(panel, c);
        contentPane.add(panel);

        runButton = new JButton("Apply");
        closeButton = new JButton("Close");

        panel.add(runButton);
        panel.add(closeButton);

        l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            { apply(); }
        };
        runButton.addActionListener(l);

        l = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            { close(); }
        };
        closeButton.addActionListener(l);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // enable / disable controls
    ///////////////////////////////////////////////////////////////////////////////////
    private void constantOn()
    {
        // rGradientOnOff(false) re-enables the four edge boxes and may enable their fields, so the
        // two calls after it and the setEnabled(false) lines below must follow it to leave
        // everything disabled.
        rGradientOnOff(false);
        vGradientOnOff(false);
        hGradientOnOff(false);

        label.setEnabled(false);
        radialBtn.setEnabled(false);
        topBtn.setEnabled(false);
        bottomBtn.setEnabled(false);
        leftBtn.setEnabled(false);
        rightBtn.setEnabled(false);
    }

    private void gradientOn()
    {
        // The boxes are enabled before rGradientOnOff runs last, so a checked Center disables the
        // edge boxes and their fields again.
        label.setEnabled(true);
        radialBtn.setEnabled(true);
        topBtn.setEnabled(true);
        bottomBtn.setEnabled(true);
        leftBtn.setEnabled(true);
        rightBtn.setEnabled(true);

        hGradientOnOff((leftBtn.isSelected() || rightBtn.isSelected()));
        vGradientOnOff((topBtn.isSelected() || bottomBtn.isSelected()));
        rGradientOnOff((radialBtn.isSelected()));
    }

    /**
     * Shows or hides the radial field and also switches the edge controls, because the radial and
     * edge gradients exclude each other.
     */
    private void rGradientOnOff(boolean b)
    {
        if(b)
        {
            rGradientField.setEnabled(true);
            // A disabled field gets grey text on a grey background, which hides its text without
            // clearing it, so the value returns when the field is enabled again.
            rGradientField.setBackground(Color.white);
            rGradientField.setForeground(Color.black);
        }
        else
        {
            rGradientField.setEnabled(false);
            rGradientField.setBackground(Color.lightGray);
            rGradientField.setForeground(Color.lightGray);
        }

        if(b)
        {
            // Edge selections are kept, only disabled; isComplete still records them in
            // vType/hType, but buildPhantom ignores them while rType is 1.
            vGradientOnOff(false);
            hGradientOnOff(false);
            topBtn.setEnabled(false);
            bottomBtn.setEnabled(false);
            leftBtn.setEnabled(false);
            rightBtn.setEnabled(false);
        }
        else
        {
            // Unchecking Center re-enables the edge boxes, then turns their fields back on from
            // the selections still held.
            topBtn.setEnabled(true);
            bottomBtn.setEnabled(true);
            leftBtn.setEnabled(true);
            rightBtn.setEnabled(true);

            hGradientOnOff((leftBtn.isSelected() || rightBtn.isSelected()));
            vGradientOnOff((topBtn.isSelected() || bottomBtn.isSelected()));
        }
    }

    private void vGradientOnOff(boolean b)
    {
        if(b)
        {
            vGradientField.setEnabled(true);
            vGradientField.setBackground(Color.white);
            vGradientField.setForeground(Color.black);
        }
        else
        {
            vGradientField.setEnabled(false);
            vGradientField.setBackground(Color.lightGray);
            vGradientField.setForeground(Color.lightGray);
        }
    }

    private void hGradientOnOff(boolean b)
    {
        if(b)
        {
            hGradientField.setEnabled(true);
            hGradientField.setBackground(Color.white);
            hGradientField.setForeground(Color.black);
        }
        else
        {
            hGradientField.setEnabled(false);
            hGradientField.setBackground(Color.lightGray);
            hGradientField.setForeground(Color.lightGray);
        }
    }

    private void center()
    {
        rGradientOnOff(radialBtn.isSelected());
    }

    private void top()
    {
        // Checking one box of the pair unchecks the other, so at most one of Top/Bottom is
        // selected; the field stays enabled while either is.
        if(topBtn.isSelected()) bottomBtn.setSelected(false);
        vGradientOnOff((topBtn.isSelected() || bottomBtn.isSelected()));
    }

    private void bottom()
    {
        if(bottomBtn.isSelected()) topBtn.setSelected(false);
        vGradientOnOff((topBtn.isSelected() || bottomBtn.isSelected()));
    }

    private void left()
    {
        if(leftBtn.isSelected()) rightBtn.setSelected(false);
        hGradientOnOff((leftBtn.isSelected() || rightBtn.isSelected()));
    }

    private void right()
    {
        if(rightBtn.isSelected()) leftBtn.setSelected(false);
        hGradientOnOff((leftBtn.isSelected() || rightBtn.isSelected()));
    }

    ///////////////////////////////////////////////////////////////////////////////////
    private boolean isComplete()
    {
        // The codes are copied from the controls before any parsing, so they change even when
        // validation later fails.
        velocityType = (constantBtn.isSelected()) ? 1 : 2;

        rType = (radialBtn.isSelected()) ? 1 : 0;
        // Top is tested before Bottom and Left before Right, so top and left win in the unlikely
        // case both boxes of a pair are checked.
        if(topBtn.isSelected()) vType = 1;
        else if(bottomBtn.isSelected()) vType = 2;
        else vType = 0;
        if(leftBtn.isSelected()) hType = 1;
        else if(rightBtn.isSelected()) hType = 2;
        else hType = 0;

        // err is set to the message for each field just before it is parsed. If a parse throws,
        // the catch adds the exception text to the message of that field, e.g. velocity text "abc"
        // gives "Velocity is not valid." plus the parser's message.
        String err = null;
        try
        {
            err = "Velocity is not valid.";
            velocity = Float.parseFloat(velocityField.getText());

            // Only the values the chosen mode uses are parsed; the others keep their earlier
            // contents, which saveParameters still writes.
            if(velocityType==2)
            {
                if(rType == 1)
                {
                    err = "Radial Gradient is not valid.";
                    rgradient = Float.parseFloat(rGradientField.getText());
                }
                else
                {
                    if(vType != 0)
                    {
                        err = "Vertical Gradient is not valid.";
                        vgradient = Float.parseFloat(vGradientField.getText());
                    }
                    if(hType != 0)
                    {
                        err = "Horizon Gradient is not valid.";
                        hgradient = Float.parseFloat(hGradientField.getText());
                    }
                }
            }

            // Range checks run after all parsing succeeds. Velocity must be above zero, so "0" or
            // "-1500" is rejected, while gradients may be zero or negative. When both checks fail,
            // the gradient message is the one shown.
            err = null;
            if(velocity<=0.0f) err = "Velocity is not valid.";

            // Gradient mode needs at least one direction: Center, or one of Top/Bottom or
            // Left/Right.
            if(velocityType==2 && rType==0 && vType==0 && hType==0)
                err = "Gradient is not valid.";
        }
        catch (Exception e) { err = err + "\n" + e.getMessage(); }

        if(err != null)
        {
            JOptionPane.showMessageDialog(this, err, "Error",JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // apply
    ///////////////////////////////////////////////////////////////////////////////////
    private void apply()
    {
        // Validation also refreshes the type codes and values that the save and the build below
        // read.
        if(!isComplete())
            return;

        // Both buttons stay disabled until PhantomTask finishes, so a second build cannot start
        // and the dialog cannot be closed from its buttons while the array is being written.
        runButton.setEnabled(false);
        closeButton.setEnabled(false);

        String fileName = null;
        if(view.doc.hasMainProject)
            fileName = FileNameManager.getFileName("_velmod_objectPhantom.parm");
        else
            fileName = FileNameManager.getFileName(view.parms.fileName, File.separator,
                                                                    "velmod_objectPhantom.parm");
        // The settings are written before the build starts, so they are stored even if the build
        // is interrupted.
        saveParameters(fileName);

        PhantomTask task = new PhantomTask();
        task.start();
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // close
    ///////////////////////////////////////////////////////////////////////////////////
    public void close()
    {
        // Clears the temporary line drawn on the plot before the dialog is hidden and its
        // resources released.
        view.plot.clearTempLine();

        setVisible(false);
        dispose();
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // loadFile, saveFile
    ///////////////////////////////////////////////////////////////////////////////////
    private void loadFile()
    {
        TomoFileDialog fileDialog = new TomoFileDialog(this, "Load Object Phantom Parameters",
                                    FileDialog.LOAD, "*velmod_objectPhantom*.parm");
        String fileName = fileDialog.getFileName();
        // A null or empty name stops the load and leaves the controls as they were.
        if(fileName==null || fileName.length()<1) return;

        readParameters(fileName);
        // readParameters only sets fields, so initParameters is needed to push the loaded values
        // into the controls.
        initParameters();
    }

    private void saveFile()
    {
        // Validating first makes the saved codes and values match what the controls show.
        if(!isComplete())
            return;

        TomoFileDialog fileDialog = new TomoFileDialog(this, "Save Object Phantom Parameters",
                                    FileDialog.SAVE, "*velmod_objectPhantom*.parm");
        String fileName = fileDialog.getFileName();
        if(fileName==null || fileName.length()<1)
            return;

        saveParameters(fileName);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // readParameters
    ///////////////////////////////////////////////////////////////////////////////////
    private void readParameters(String fileName)
    {
        // Each line's first whitespace-separated token is the key, matched ignoring case, and its
        // second token is the value. Unknown keys are skipped. Keys not present keep their current
        // values.
        if(fileName==null) return;

        File file = new File(fileName);
        if(!file.exists() || !file.canRead() || file.isDirectory())
            return;

        // An empty line or a bad number throws inside the loop; the empty catch then ends the
        // read, so only the lines before it take effect.
        try(BufferedReader reader = new BufferedReader(new FileReader(file)))
        {
            String line = null;
            while((line=reader.readLine()) != null)
            {
                StringTokenizer tokenizer = new StringTokenizer(line);
                String name = tokenizer.nextToken();
                if(name.equalsIgnoreCase("Velocity_Type"))
                    velocityType = Integer.parseInt(tokenizer.nextToken());
                else if(name.equalsIgnoreCase("Vertical_Gradient_Type"))
                    vType = Integer.parseInt(tokenizer.nextToken());
                else if(name.equalsIgnoreCase("Horizon_Gradient_Type"))
                    hType = Integer.parseInt(tokenizer.nextToken());
                else if(name.equalsIgnoreCase("Radial_Gradient_Type"))
                    rType = Integer.parseInt(tokenizer.nextToken());
                else if(name.equalsIgnoreCase("Velocity"))
                    velocity = Float.parseFloat(tokenizer.nextToken());
                else if(name.equalsIgnoreCase("Vertical_Gradient"))
                    vgradient = Float.parseFloat(tokenizer.nextToken());
                else if(name.equalsIgnoreCase("Horizon_Gradient"))
                    hgradient = Float.parseFloat(tokenizer.nextToken());
                else if(name.equalsIgnoreCase("Radial_Gradient"))
                    rgradient = Float.parseFloat(tokenizer.nextToken());
            }
            reader.close();
        }
        catch(Exception e) { }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // saveParameters
    ///////////////////////////////////////////////////////////////////////////////////
    private void saveParameters(String fileName)
    {
        // Writes all eight keys as "name  value" lines, using the names readParameters accepts, so
        // a saved file can be read back. Any error is ignored and nothing is reported.
        if(fileName==null) return;

        try
        {
            // Opening the stream replaces any existing file of that name.
            FileOutputStream stream = new FileOutputStream(fileName);
            PrintWriter writer = new PrintWriter(stream);

            writer.println("Velocity_Type  " + velocityType);
            writer.println("Vertical_Gradient_Type  " + vType);
            writer.println("Horizon_Gradient_Type  " + hType);
            writer.println("Radial_Gradient_Type  " + rType);
            writer.println("Velocity  " + velocity);
            writer.println("Vertical_Gradient  " + vgradient);
            writer.println("Horizon_Gradient  " + hgradient);
            writer.println("Radial_Gradient  " + rgradient);

            writer.flush();
            writer.close();
            stream.close();
        }
        catch(Exception e) { }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // PhantomTask
    ///////////////////////////////////////////////////////////////////////////////////
    private class PhantomTask extends Thread
    {
        /**
         * Runs the build off the event thread, then re-enables the buttons, marks the model as
         * changed and redraws it.
         */
        public void run()
        {
            buildPhantom();

            runButton.setEnabled(true);
            closeButton.setEnabled(true);

            view.doc.modelDirty = true;
            // The colour scale is refreshed through updateColor3 only when setVelocityRange
            // returns true.
            if(view.doc.setVelocityRange())
                view.updateColor3();

            view.plot.clearTempLine();
            view.plot.drawModel();
            view.reDrawMainView();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // buildPhantom
    ///////////////////////////////////////////////////////////////////////////////////
    private void buildPhantom()
    {
        view.statusUpdate(" Wait, building phantom...");

        // Writes straight into the doc's array, indexed [ix][iz]; only cells that inObject places
        // inside the outline change.
        float [][] phantomVelocity = view.doc.phantomVelocity;

        float xMin = view.doc.xMin;
        float zMin = view.doc.zMin;
        float dx = view.doc.dx;
        float dz = view.doc.dz;

        int nx = view.doc.nx;
        int nz = view.doc.nz;

        ////////////////////////////////////////////////////////////////////////
        float x0 = 0.0f;
        float z0 = 0.0f;

        // The radial centre is the mean of the outline's view points, with each point's y used as
        // z. Points (0,0), (10,0), (10,20) and (0,20) give x0 = 5 and z0 = 10. With no points the
        // division is 0/0, which gives NaN.
        if(rType==1)
        {
            int np = object.getViewPointCount();
            for(int i=0; i<np; i++)
            {
                Point p = object.getViewPoint(i);
                x0 += p.x;
                z0 += p.y;
            }
            x0 /= (float)np;
            z0 /= (float)np;
        }

        // Converts the bounding box to grid indices, one extra cell on each side, clamped to
        // 0..nx-1. With xMin 0, dx 10, xmin 35 and xmax 78: ix1 = 3 - 1 = 2 and ix2 = 7 + 1 = 8.
        // The int cast truncates toward zero.
        int ix1 = (int)((object.xmin-xMin)/dx) - 1;
        if(ix1 < 0)
            ix1 = 0;
        int ix2 = (int)((object.xmax-xMin)/dx) + 1;
        if(ix2 >= nx)
            ix2 = nx - 1;

        int iz1 = (int)((object.zmin-zMin)/dz) - 1;
        if(iz1 < 0)
            iz1 = 0;
        int iz2 = (int)((object.zmax-zMin)/dz) + 1;
        if(iz2 >= nz)
            iz2 = nz - 1;

        // Progress is reported once every nstep columns, with nstep = nx/100 + 1; nx = 250 gives a
        // report every 3 columns. The fraction is measured over the scanned window, not the whole
        // grid.
        int nstep = (nx/100) + 1;
        int istep = 0;
        for(int ix=ix1; ix<=ix2; ix++)
        {
            if(istep==nstep)
            {
                view.statusUpdate(((float)ix-ix1+1)/(ix2-ix1+1));
                istep = 0;
            }
            istep++;

            // Each cell is tested at its grid node xMin + dx*ix, zMin + dz*iz.
            float x = xMin + dx * ix;
            for(int iz=iz1; iz<=iz2; iz++)
            {
                float z = zMin + dz * iz;
                if(view.layerdoc.objectdoc.inObject(x, z, object))
                {
                    if(velocityType==1)
                    {
                        phantomVelocity[ix][iz] = velocity;
                    }
                    else
                    {
                        float v = velocity;
                        if(rType == 1)
                        {
                            // Radial: v = velocity + rgradient * distance from the centre;
                            // velocity 2000, gradient 0.5 and distance 100 give 2050.
                            float d = (float)Math.sqrt((x-x0)*(x-x0)+(z-z0)*(z-z0));
                            v += rgradient * d;
                        }
                        else
                        {
                            // Top measures depth down from object.zmin and bottom measures up from
                            // object.zmax. With velocity 1500, gradient 2, zmin 100 and z 150, Top
                            // gives 1600; with zmax 300, Bottom gives 1500 + 2*150 = 1800. A
                            // horizontal term is added on top in the same way.
                            if(vType == 1)
                                v += vgradient * (z-object.zmin);
                            else if(vType == 2)
                                v += vgradient * (object.zmax-z);

                            if(hType == 1)
                                v += hgradient * (x-object.xmin);
                            else if(hType == 2)
                                v += hgradient * (object.xmax-x);
                        }
                        phantomVelocity[ix][iz] = v;
                    }
                }
            }
        }

        // Resets the progress value and clears the status message once the scan ends.
        view.statusUpdate(0.0f, "");
    }

	///////////////////////////////////////////////////////////////////////////////////
	// set phantom / init model
	///////////////////////////////////////////////////////////////////////////////////
	private void setPhantomData()
	{
        // The pick type chooses the source array. For any other type the method returns without
        // marking the model dirty or redrawing.
        float [][] velocity = null;

        if(view.layerdoc.pickType==view.layerdoc.DELETEPHANTOM)  // remove phantom
        {
            view.statusUpdate(" Wait, removing phantom...");
            velocity = view.doc.initVelocity;
            setPhantomData(velocity);
        }
        else if(view.layerdoc.pickType==view.layerdoc.SMOOTHMODEL_PHANTOM2)  // set phantom
        {
            // smoothData() is called first, and the doc's smoothData array is read after it
            // returns.
            view.doc.smoothData();
            view.statusUpdate(" Wait, setting phantom...");
            velocity = view.doc.smoothData;
            setPhantomData(velocity);
        }
        else
            return;

        view.doc.modelDirty = true;

        view.plot.clearTempLine();
        view.plot.drawModel();
        view.reDrawMainView();
	}

	///////////////////////////////////////////////////////////////////////////////////
	// setPhantomData
	///////////////////////////////////////////////////////////////////////////////////
	private void setPhantomData(float [][] velocity)
	{
        // Uses the same clamped window and progress reporting as buildPhantom, copying cell by
        // cell from the source array. The source must be indexed [ix][iz] and at least as large as
        // the scanned window.
        float [][] phantomVelocity = view.doc.phantomVelocity;

        float xMin = view.doc.xMin;
        float zMin = view.doc.zMin;
        float dx = view.doc.dx;
        float dz = view.doc.dz;

        int nx = view.doc.nx;
        int nz = view.doc.nz;

        int ix1 = (int)((object.xmin-xMin)/dx) - 1;
        if(ix1 < 0)
            ix1 = 0;
        int ix2 = (int)((object.xmax-xMin)/dx) + 1;
        if(ix2 >= nx)
            ix2 = nx - 1;

        int iz1 = (int)((object.zmin-zMin)/dz) - 1;
        if(iz1 < 0)
            iz1 = 0;
        int iz2 = (int)((object.zmax-zMin)/dz) + 1;
        if(iz2 >= nz)
            iz2 = nz - 1;

        int nstep = (nx/100) + 1;
        int istep = 0;
        for(int ix=ix1; ix<=ix2; ix++)
        {
            if(istep==nstep)
            {
                view.statusUpdate(((float)ix-ix1+1)/(ix2-ix1+1));
                istep = 0;
            }
            istep++;

            float x = xMin + dx * ix;
            for(int iz=iz1; iz<=iz2; iz++)
            {
                float z = zMin + dz * iz;
                // Cells outside the outline keep their current phantom values.
                if(view.layerdoc.objectdoc.inObject(x, z, object))
                    phantomVelocity[ix][iz] = velocity[ix][iz];
            }
        }

        view.statusUpdate(0.0f, "");
	}
}
