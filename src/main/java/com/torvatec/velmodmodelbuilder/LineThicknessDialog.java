/*
 * A non-modal dialog that sets five line thicknesses in PlotParameters. Each value is picked from
 * a combo box of fixed integer strings. The constructor selects each current value by its string
 * form, and Apply parses the selections back to ints, saves them and notifies the listener. Close
 * and the window's close box dispose the dialog without applying.
 */
package com.torvatec.velmodmodelbuilder;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class LineThicknessDialog  extends JDialog {
    private PlotParameters parms;
    private Listener listener;

    private JComboBox lineBtn;
    private JComboBox polygonBtn;
    private JComboBox pointsBtn;
    private JComboBox tempLineBtn;
    private JComboBox markBtn;

    public LineThicknessDialog(Frame frame, PlotParameters parms, Listener listener){
        super(frame,false);
        setTitle("Thickness");
        // The combo boxes must exist before the current values can be selected.
        init();
        this.parms=parms;
        this.listener=listener;
        // On a non-editable JComboBox, a value not in the list leaves the selection unchanged,
        // which is the first item "0". Apply would then store 0.
        lineBtn.setSelectedItem(parms.strandThickness+"");
        polygonBtn.setSelectedItem(parms.polygonThickness+"");
        pointsBtn.setSelectedItem(parms.pointsThickness+"");
        tempLineBtn.setSelectedItem(parms.tempLineThickness+"");
        markBtn.setSelectedItem(parms.markThickness+"");
        WindowListener l=new WindowAdapter(){
            public void windowClosing(WindowEvent e){
                close();
            }
        };
        addWindowListener(l);
    }

    private void init(){
        Container contentPane=getContentPane();
        GridBagLayout layout=new GridBagLayout();
        GridBagConstraints c=new GridBagConstraints();
        contentPane.setLayout(layout);

        // Each row puts a label in column 0 and its combo box in column 1; gridx is reset to 0
        // before each label, and ++row moves both to the next row.
        int row=0;
        JLabel label=new JLabel("Strand Thickness");
        c.gridx=0;
        c.gridy=row;
        c.weightx=1.0;
        c.weighty=1.0;
        c.fill=GridBagConstraints.NONE;
        c.anchor=GridBagConstraints.EAST;
        c.insets=new Insets(0,10,0,10);
        layout.setConstraints(label,c);
        contentPane.add(label);
        
        lineBtn=getComboBox();
        c.gridx=1;
        layout.setConstraints(lineBtn,c);
        contentPane.add(lineBtn);
        
        // Row order pairs Reflection Points with pointsBtn and Group Line with polygonBtn,
        // matching the fields that apply writes.
        label=new JLabel("Reflection Points Thickness");
        c.gridx=0;
        c.gridy=++row;
        layout.setConstraints(label,c);
        contentPane.add(label);
        
        pointsBtn=getComboBox();
        c.gridx=1;
        layout.setConstraints(pointsBtn,c);
        contentPane.add(pointsBtn);

        label=new JLabel("Group Line Thickness");
        c.gridx=0;
        c.gridy=++row;
        layout.setConstraints(label,c);
        contentPane.add(label);
        
        polygonBtn=getComboBox();
        c.gridx=1;
        layout.setConstraints(polygonBtn,c);
        contentPane.add(polygonBtn);

        label=new JLabel("Temp Line Thickness");
        c.gridx=0;
        c.gridy=++row;
        layout.setConstraints(label,c);
        contentPane.add(label);
        
        tempLineBtn=getComboBox();
        c.gridx=1;
        layout.setConstraints(tempLineBtn,c);
        contentPane.add(tempLineBtn);

        label=new JLabel("Mark Thickness");
        c.gridx=0;
        c.gridy=++row;
        layout.setConstraints(label,c);
        contentPane.add(label);
        
        markBtn=getComboBox();
        c.gridx=1;
        layout.setConstraints(markBtn,c);
        contentPane.add(markBtn);

        JButton okButton=new JButton("Apply");
        c.gridx=0;
        // From here on, components span both columns; Apply and Close share this one row and are
        // pushed apart by opposite left insets.
        c.gridwidth=2;
        c.gridy=++row;
        c.fill=GridBagConstraints.NONE;
        c.anchor=GridBagConstraints.CENTER;
        c.insets=new Insets(10,-65,0,0);
        layout.setConstraints(okButton,c);
        ActionListener l=new ActionListener(){
            public void actionPerformed(ActionEvent e){
                apply();
            }
        };
        okButton.addActionListener(l);
        contentPane.add(okButton);
        
        JButton closeButton=new JButton("Close");
        c.insets=new Insets(10,65,0,0);
        layout.setConstraints(closeButton,c);
        l=new ActionListener(){
            public void actionPerformed(ActionEvent e){
                close();
            }
        };
        closeButton.addActionListener(l);
        contentPane.add(closeButton);
    }

    /**
     * Every box gets the same choices, and a fixed width keeps the column aligned.
     */
    private JComboBox getComboBox(){
        String[] items={"0","1","2","4","6","8","10","15","20","30"};
        JComboBox box=new JComboBox(items);
        box.setPreferredSize(new Dimension(80,20));
        box.setMinimumSize(new Dimension(80,20));
        return box;
    }

    private void apply(){
        // Integer.parseInt always succeeds here because every item is an integer string and the
        // boxes are not editable.
        parms.strandThickness=Integer.parseInt((String)lineBtn.getSelectedItem());
        parms.polygonThickness=Integer.parseInt((String)polygonBtn.getSelectedItem());
        parms.pointsThickness=Integer.parseInt((String)pointsBtn.getSelectedItem());
        parms.tempLineThickness=Integer.parseInt((String)tempLineBtn.getSelectedItem());
        parms.markThickness=Integer.parseInt((String)markBtn.getSelectedItem());
        // Saved before the listener is told, so the stored parameters already match what gets
        // redrawn.
        parms.save();
        listener.updateLineThickness();
    }
    
    /**
     * Disposes the dialog without applying, whether reached from the Close button or the window's
     * close box.
     */
    private void close(){
        setVisible(false);
        dispose();
    }
    
    /**
     * Implemented by whoever opens the dialog; called once per Apply.
     */
    public interface Listener{
        public void updateLineThickness();
    }
}
