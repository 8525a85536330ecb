package com.quavilio.v3d.internal.axes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * UI for the axis 3D object
 *
 */
public class AxisEditor extends JDialog
{

    /**
     * Cleared by dispose, and the tab listener ignores events while it is null.
     */
    private AxisSet _axis; // current axis
    private AxisGeneralPanel genn;
    private AxisInfoPanel xann, yann, zann;
    private JTabbedPane tab;

    // --------------------------------------------------
    // Create the dialog and the UI
    // --------------------------------------------------
    /**
     * Set the axis to listen and construct the GUI
     *
     * @param xx the axis set
     */
    protected AxisEditor(AxisSet xx)
    {
        createUI(xx);
    }

    protected AxisEditor(Window w, AxisSet xx)
    {
        super(JOptionPane.getFrameForComponent(w));
        createUI(xx);
    }

    /**
     * Create the user interface with a general tab and one information tab per axis
     *
     * @param xx
     */
    private void createUI(AxisSet xx)
    {
        // With a null set nothing is built, and the dialog stays empty.
        if (xx == null) return;
        _axis = xx;
        tab = new JTabbedPane();
        tab.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
            {
                // handle jtabbedpane selection
                if (_axis == null) return;
                // The cases follow the addTab order below; reordering the tabs means updating this
                // switch.
                switch (tab.getSelectedIndex())
                {
                    case 0:
                        genn.update();
                        break;
                    case 1:
                        xann.update();
                        break;
                    case 2:
                        yann.update();
                        break;
                    case 3:
                        zann.update();
                        break;
                }
            }
        });

        genn = new AxisGeneralPanel(_axis);

        xann = new AxisInfoPanel(_axis.getXSetting());
        yann = new AxisInfoPanel(_axis.getYSetting());
        zann = new AxisInfoPanel(_axis.getZSetting());

        tab.addTab("General", genn);
        tab.addTab("X-Axis", xann);
        tab.addTab("Y-Axis", yann);
        tab.addTab("Z-Axis", zann);

        // add all ui components to the dialog
        getContentPane().setLayout(new BorderLayout());
        JButton okb = new JButton("Close");
        okb.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                setVisible(false);
            }
        });

        getContentPane().add(tab, BorderLayout.CENTER);
        JPanel z = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        z.add(okb);
        getContentPane().add(z, BorderLayout.SOUTH);
        setTitle("Axis Editor");
        pack();
    }

    @Override
    public void setVisible(boolean visible)
    {
        if (visible)
        {
            // Always open on the General tab and refresh its widgets from the current axis state
            tab.setSelectedIndex(0);
            // setSelectedIndex(0) fires no change event when tab 0 is already selected, so the
            // listener is called directly to force a refresh.
            tab.getChangeListeners()[0].stateChanged(new ChangeEvent(tab));
        }
        super.setVisible(visible);
    }

    /**
     * Create the axis editor
     *
     * @param frame
     * @param xx
     * @return
     */
    public static AxisEditor instance(Window frame, AxisSet xx)
    {
        if (xx == null) return null;
        // A null set yields no editor. A null frame gets Swing's shared owner frame.
        return new AxisEditor(JOptionPane.getFrameForComponent(frame), xx);
    }

    /**
     * Create the axis editor
     *
     * @param xx
     * @return
     */
    public static AxisEditor instance(AxisSet xx)
    {
        return instance(null, xx);
    }

    @Override
    public void dispose()
    {
        // The dialog is hidden before _axis is cleared, so any late tab event finds null and
        // returns.
        setVisible(false);
        _axis = null;
        super.dispose();
    }

}// AxisEditor
