/*
 * A non-modal dialog for choosing five drawing colours stored in PlotParameters. Each blank
 * button's background holds the colour waiting to be applied, and clicking it opens a colour
 * chooser seeded with that colour. Apply copies all five backgrounds into the parameters, saves
 * them and notifies the listener. Close and the window's close box hide and dispose the dialog
 * without applying anything.
 */
package com.torvatec.velmodmodelbuilder;

import java.awt.Color;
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

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class LineColorDialog  extends JDialog {
    private PlotParameters parms;
    /**
     * Told after Apply so the drawing can pick up the new colours.
     */
    private Listener listener;

    private JButton lineBtn;
    private JButton polygonBtn;
    private JButton pointsBtn;
    private JButton tempLineBtn;
    private JButton markBtn;

    public LineColorDialog(Frame frame, PlotParameters parms, Listener listener){
        super(frame,false);
        setTitle("Color");
        // init must run before the backgrounds are set because it creates the buttons.
        init();
        this.parms=parms;
        this.listener=listener;
        lineBtn.setBackground(parms.strandColor);
        polygonBtn.setBackground(parms.polygonColor);
        pointsBtn.setBackground(parms.pointsColor);
        tempLineBtn.setBackground(parms.tempLineColor);
        markBtn.setBackground(parms.markColor);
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

        // Labels fill column 0 from row 0; the shared constraints object carries each setting on
        // to the next component.
        int row=0;
        JLabel label=new JLabel("Strand Color");
        c.gridx=0;
        c.gridy=row++;
        c.weightx=1.0;
        c.weighty=1.0;
        c.fill=GridBagConstraints.NONE;
        c.anchor=GridBagConstraints.EAST;
        c.insets=new Insets(0,10,0,10);
        layout.setConstraints(label,c);
        contentPane.add(label);
        
        label=new JLabel("Reflection Points Color");
        c.gridy=row++;
        layout.setConstraints(label,c);
        contentPane.add(label);
        
        label=new JLabel("Group Line Color");
        c.gridy=row++;
        layout.setConstraints(label,c);
        contentPane.add(label);

        label=new JLabel("Temp Line Color");
        c.gridy=row++;
        layout.setConstraints(label,c);
        contentPane.add(label);

        label=new JLabel("Mark Color");
        c.gridy=row++;
        layout.setConstraints(label,c);
        contentPane.add(label);
        
        // The counter is reset so each button lands on the same row as its label. The creation
        // order therefore decides the pairing: Reflection Points goes with pointsBtn and Group
        // Line with polygonBtn.
        row=0;
        // The blank text keeps the button small so only its background colour shows.
        lineBtn=new JButton("    ");
        c.gridx=1;
        c.gridy=row++;
        c.weightx=1.0;
        c.weighty=1.0;
        c.fill=GridBagConstraints.NONE;
        c.anchor=GridBagConstraints.WEST;
        c.insets=new Insets(0,0,0,10);
        layout.setConstraints(lineBtn,c);
        contentPane.add(lineBtn);
        ActionListener l=new ActionListener() {
            public void actionPerformed(ActionEvent e){
                setColor(lineBtn);
            }
        };
        lineBtn.addActionListener(l);
        
        pointsBtn=new JButton("    ");
        c.gridy=row++;
        layout.setConstraints(pointsBtn,c);
        contentPane.add(pointsBtn);
        l=new ActionListener() {
            public void actionPerformed(ActionEvent e){
                setColor(pointsBtn);
            }
        };
        pointsBtn.addActionListener(l);
        
        polygonBtn=new JButton("    ");
        c.gridy=row++;
        layout.setConstraints(polygonBtn,c);
        contentPane.add(polygonBtn);
        l=new ActionListener() {
            public void actionPerformed(ActionEvent e){
                setColor(polygonBtn);
            }
        };
        polygonBtn.addActionListener(l);

        tempLineBtn=new JButton("    ");
        c.gridy=row++;
        layout.setConstraints(tempLineBtn,c);
        contentPane.add(tempLineBtn);
        l=new ActionListener() {
            public void actionPerformed(ActionEvent e){
                setColor(tempLineBtn);
            }
        };
        tempLineBtn.addActionListener(l);

        markBtn=new JButton("    ");
        c.gridy=row++;
        layout.setConstraints(markBtn,c);
        contentPane.add(markBtn);
        l=new ActionListener() {
            public void actionPerformed(ActionEvent e){
                setColor(markBtn);
            }
        };
        markBtn.addActionListener(l);
        
        JButton okButton=new JButton("Apply");
        c.gridx=0;
        // From here on, components span both columns; Apply and Close share this one row and cell.
        c.gridwidth=2;
        c.gridy=row++;
        c.fill=GridBagConstraints.NONE;
        c.anchor=GridBagConstraints.CENTER;
        // The negative and positive left insets push the two centred buttons apart within their
        // shared cell.
        c.insets=new Insets(10,-65,0,0);
        layout.setConstraints(okButton,c);
        l=new ActionListener(){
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

    private void apply(){
        // Nothing is stored until Apply, so colours chosen and then closed without applying are
        // lost.
        parms.strandColor=lineBtn.getBackground();
        parms.polygonColor=polygonBtn.getBackground();
        parms.pointsColor=pointsBtn.getBackground();
        parms.tempLineColor=tempLineBtn.getBackground();
        parms.markColor=markBtn.getBackground();
        // Saved before the listener is notified, so the stored parameters already match what gets
        // redrawn.
        parms.save();
        listener.updateLineColor();
    }
    
    /**
     * Disposes the dialog without applying, whether reached from the Close button or the window's
     * close box.
     */
    private void close(){
        setVisible(false);
        dispose();
    }
    
    private void setColor(JButton button){
        // The chooser returns null on cancel, so the button keeps its previous colour.
        Color color=JColorChooser.showDialog(this,"Choose Color",button.getBackground());
        if(color!=null)
            button.setBackground(color);
    }
    
    /**
     * Implemented by whoever opens the dialog; called once per Apply.
     */
    public interface Listener{
        public void updateLineColor();
    }
}
