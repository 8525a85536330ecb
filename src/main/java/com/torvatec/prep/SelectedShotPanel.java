/*
 * Builds the dialog content for choosing a gather sequence as a first shot, last shot and step.
 * The three fields start from the shot range held in the view's plot parameters. Apply validates
 * and stores the values through isComplete, hands them to the view's process type if there is one,
 * and disposes the dialog. Close disposes the dialog without storing anything.
 */
package com.torvatec.prep;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

class SelectedShotPanel extends JPanel
{
    private final prepView prepViewer;
    JTextField from;
    JTextField to;
    JTextField inc;
    /**
     * The dialog that holds this panel; both buttons dispose it and clear this reference.
     */
    JDialog dialog;
    private static final long serialVersionUID = 1000000L;
    
    SelectedShotPanel(prepView view, JDialog mydialog)
    {
        super();
        this.prepViewer = view;
        this.dialog = mydialog;
        
        this.setLayout(new BorderLayout());
        JPanel center = new JPanel();
        center.setBorder(new TitledBorder(new EtchedBorder(),
				"Gather Sequence",
				TitledBorder.CENTER,
				TitledBorder.TOP, null, Color.darkGray)); 
        
        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout contentLayout = new GridBagLayout();
        center.setLayout(contentLayout);
        
        from = new JTextField(Integer.toString(this.prepViewer.plotParameters.fromShot));
        to = new JTextField(Integer.toString(this.prepViewer.plotParameters.toShot));
        inc = new JTextField(Integer.toString(this.prepViewer.plotParameters.incShot));
        
        // Each label and its field share column 0 and one grid row, and the field's 110-pixel left
        // inset places it to the right of the label. The field takes row++ and another row++
        // follows, so the rows used are 0, 2 and 4; the empty rows between them have no components
        // and take no space.
        int row = 0;
        JLabel rat = new JLabel("From : ");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5,10,0,0);
        contentLayout.setConstraints(rat, c);
        center.add(rat);
        
        from.setColumns(7);
        c.gridx = 0;
        c.gridy = row++;
        // The field's weight of 1.0 lets the cell take extra width. With fill NONE and a WEST
        // anchor, the field keeps its 7-column size at the left.
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(5,110,0,0);
        c.anchor = GridBagConstraints.WEST;
        contentLayout.setConstraints(from, c);
        center.add(from);
        
        row++;
        JLabel monte = new JLabel("To : ");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5,10,0,5);
        contentLayout.setConstraints(monte, c);
        center.add(monte);
        
        to.setColumns(7);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(5,110,0,5);
        c.anchor = GridBagConstraints.WEST;
        contentLayout.setConstraints(to, c);
        center.add(to);
        
        row++;
        JLabel gradient = new JLabel("Increment : ");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5,10,0,5);
        contentLayout.setConstraints(gradient, c);
        center.add(gradient);
        
        inc.setColumns(7);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(5,110,0,5);
        c.anchor = GridBagConstraints.WEST;
        contentLayout.setConstraints(inc, c);
        center.add(inc);
        
        this.add(center, BorderLayout.CENTER);
        JPanel action = new JPanel();
        JButton apply = new JButton("Apply");
	apply.addActionListener(new ActionListener()
        { public void actionPerformed(ActionEvent e)
            { if(isComplete())
                {    dialog.setVisible(false);
                    // Without a process type, the values are still kept in plotParameters.
                    if(prepViewer.processType!=null)
                        prepViewer.processType.setGatherSequence(
                                         prepViewer.plotParameters.fromShot,
                                         prepViewer.plotParameters.toShot,
                                         prepViewer.plotParameters.incShot);
                    dialog.dispose();
                    dialog = null;
                }
                else
                {
                    // The dialog stays open so the user can correct the fields.
                    JOptionPane.showMessageDialog(from, "There are errors in parameters");
                }
            }
        });
	action.add(apply);
        
        JButton close = new JButton("Close");
	close.addActionListener(new ActionListener()
        { public void actionPerformed(ActionEvent e)
            { dialog.setVisible(false);
                dialog.dispose();
                dialog = null;
            }});
	action.add(close);
        this.add(action, BorderLayout.SOUTH);
    }
    /*
        ** check whether the input values are suitable.
    */
    private boolean isComplete()
    {
        // Only integer parsing is checked, so any int passes, including a zero or negative
        // increment. Values are stored only when all three fields parse.
        try
        {
            int fromValue = Integer.parseInt(from.getText());
            int toValue = Integer.parseInt(to.getText());
            int incValue = Integer.parseInt(inc.getText());
            this.prepViewer.plotParameters.fromShot = fromValue;
            this.prepViewer.plotParameters.toShot = toValue;
            this.prepViewer.plotParameters.incShot = incValue;
            return true;
        }
        catch(Exception ex)
        {
            return false;
        }
    }
}
