/*
 * Shows a non-modal dialog of twelve colour swatch buttons, one for each kind of plotted line or
 * marker, seeded from the shared PlotParameters colours. Clicking a swatch opens a colour chooser
 * and recolours only that button. Nothing reaches the parameters until Apply copies every swatch
 * colour back, saves the parameters and tells the Listener. Close and the window's close box both
 * hide and dispose the dialog without applying, so picks not yet applied are lost.
 */
package com.torvatec.velmod;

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

public class LineColorDialog extends JDialog {
    /**
     * Callback run after Apply has written and saved the new colours, so the implementer can
     * repaint with them.
     */
    public interface Listener {

        public void updateLineColor();
    }
    /**
     * Shared settings object; apply writes straight into its colour fields.
     */
    private PlotParameters parms;
    private Listener listener;
    /**
     * Each button's background is the working copy of one colour between opening the dialog and
     * Apply.
     */
    private JButton lineBtn;
    private JButton phantomBtn;
    private JButton sliceBtn;
    private JButton scrollLineBtn;
    private JButton objectBtn;
    private JButton faultBtn;
    private JButton tempLineBtn;
    private JButton markBtn;
    private JButton selectedLineBtn;
    private JButton mouseLineBtn;
    private JButton shiftLineBtn;
    private JButton locationLineBtn;

    /**
     * init must run before the background calls below because it creates the buttons. It can run
     * before parms is set because it does not read it.
     */
    public LineColorDialog(Frame frame, PlotParameters parms, Listener listener) {
        // false makes the dialog non-modal, so the owner frame stays usable while it is open.
        super(frame, false);
        setTitle("Color");
        init();
        this.parms = parms;
        this.listener = listener;
        lineBtn.setBackground(parms.strandColor);
        phantomBtn.setBackground(parms.phantomColor);
        sliceBtn.setBackground(parms.sliceLineColor);
        scrollLineBtn.setBackground(parms.scrollLineColor);
        objectBtn.setBackground(parms.objectColor);
        faultBtn.setBackground(parms.faultColor);
        tempLineBtn.setBackground(parms.tempLineColor);
        markBtn.setBackground(parms.markColor);
        selectedLineBtn.setBackground(parms.selectedLineColor);
        mouseLineBtn.setBackground(parms.mouseLineColor);
        shiftLineBtn.setBackground(parms.shiftLineColor);
        locationLineBtn.setBackground(parms.xLocationLineColor);
        //添加窗口关闭事件监听器
        WindowListener l = new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        };
        // Routes the close box through close(), the same path as the Close button, so closing this
        // way never applies.
        addWindowListener(l);
    }

    /**
     * Lays out labels in column 0 and swatch buttons in column 1, both from row 0 down. A label
     * and a button pair up only by sharing a row, so the order of the label blocks must match the
     * order of the button blocks. For example, Highlight Strand pairs with selectedLineBtn, Gather
     * X with locationLineBtn and VG/DT with scrollLineBtn.
     */
    private void init() {
        Container contentPane = getContentPane();
        JLabel label;
        //创建布局管理器
        GridBagLayout layout = new GridBagLayout();
        // One constraints object is reused for every component. setConstraints stores a copy, so
        // changing c afterwards does not move components already placed.
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);
        int row = 0;
        label = new JLabel("Strand Color");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Labels are right-aligned toward the buttons with 10-pixel side gaps; later labels keep
        // these settings and change only gridy.
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(label, c);
        contentPane.add(label);

        // Each further label moves one row down and keeps the column, alignment and insets.
        label = new JLabel("Fault Color");
        c.gridy = row++;
        layout.setConstraints(label, c);
        contentPane.add(label);

        label = new JLabel("Object Color");
        c.gridy = row++;
        layout.setConstraints(label, c);
        contentPane.add(label);
        
        label = new JLabel("Phantom Line Color");
        c.gridy = row++;
        layout.setConstraints(label, c);
        contentPane.add(label);
        
        label = new JLabel("Highlight Strand Color");
        c.gridy = row++;
        layout.setConstraints(label, c);
        contentPane.add(label);
        
        label = new JLabel("Slice Line Color");
        c.gridy = row++;
        layout.setConstraints(label, c);
        contentPane.add(label); 
		
        label = new JLabel("Gather X Line Color");
        c.gridy = row++;
        layout.setConstraints(label, c);
        contentPane.add(label);        

        label = new JLabel("VG/DT Indicate Line Color");
        c.gridy = row++;
        layout.setConstraints(label, c);
        contentPane.add(label);  		
                
		label = new JLabel("Time/Depth Shift Line Color");
        c.gridy = row++;
        layout.setConstraints(label, c);
        contentPane.add(label); 
		
		label = new JLabel("Mouse Pointer Line Color");
        c.gridy = row++;
        layout.setConstraints(label, c);
        contentPane.add(label);  
		

		label = new JLabel("Temp Line Color");
        c.gridy = row++;
        layout.setConstraints(label, c);
        contentPane.add(label);          
        
        label = new JLabel("Mark Color");
        c.gridy = row++;
        layout.setConstraints(label, c);
        contentPane.add(label);           
        // Restart at row 0 so the first button lands beside the first label, Strand Color.
        row = 0;
        // The blank text only gives the button a size; its background is the colour it shows.
        lineBtn = new JButton("    ");
        c.gridx = 1;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // Buttons are left-aligned with no left inset, so each sits next to its label.
        c.insets = new Insets(0, 0, 0, 10);
        layout.setConstraints(lineBtn, c);
        contentPane.add(lineBtn);
        //添加动作监听器
        ActionListener l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setColor(lineBtn);
            }
        };
        // Each listener is bound to its own button, so setColor changes just that swatch.
        lineBtn.addActionListener(l);

        // Row 1, beside Fault Color, and written to faultColor by apply.
        faultBtn = new JButton("    ");
        c.gridy = row++;
        layout.setConstraints(faultBtn, c);
        contentPane.add(faultBtn);
        //添加动作监听器
        l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setColor(faultBtn);
            }
        };
        faultBtn.addActionListener(l);
        
        
        objectBtn = new JButton("    ");
        c.gridy = row++;
        layout.setConstraints(objectBtn, c);
        contentPane.add(objectBtn);
        //添加动作监听器
        l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setColor(objectBtn);
            }
        };
        objectBtn.addActionListener(l);
              
        phantomBtn = new JButton("    ");
        c.gridy = row++;
        layout.setConstraints(phantomBtn, c);
        contentPane.add(phantomBtn);
        //添加动作监听器
        l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setColor(phantomBtn);
            }
        };
        phantomBtn.addActionListener(l);
        
        selectedLineBtn = new JButton("    ");
        c.gridy = row++;
        layout.setConstraints(selectedLineBtn, c);
        contentPane.add(selectedLineBtn);
        //添加动作监听器
        l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setColor(selectedLineBtn);
            }
        };
        selectedLineBtn.addActionListener(l);
        
        sliceBtn = new JButton("    ");
        c.gridy = row++;
        layout.setConstraints(sliceBtn, c);
        contentPane.add(sliceBtn);
        //添加动作监听器
        l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setColor(sliceBtn);
            }
        };
        sliceBtn.addActionListener(l);

        // Row 6, beside the Gather X Line Color label; apply writes its colour to
        // xLocationLineColor.
        locationLineBtn = new JButton("    ");
        c.gridy = row++;
        layout.setConstraints(locationLineBtn, c);
        contentPane.add(locationLineBtn);
        //添加动作监听器
        l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setColor(locationLineBtn);
            }
        };
        locationLineBtn.addActionListener(l);
        
        // Row 7, beside the VG/DT label; apply writes its colour to scrollLineColor.
        scrollLineBtn = new JButton("    ");
        c.gridy = row++;
        layout.setConstraints(scrollLineBtn, c);
        contentPane.add(scrollLineBtn);
        //添加动作监听器
        l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setColor(scrollLineBtn);
            }
        };
        scrollLineBtn.addActionListener(l);				

		// Row 8, beside Time/Depth Shift Line Color.
		shiftLineBtn = new JButton("    ");
        c.gridy = row++;
        layout.setConstraints(shiftLineBtn, c);
        contentPane.add(shiftLineBtn);
        //添加动作监听器
        l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setColor(shiftLineBtn);
            }
        };
        shiftLineBtn.addActionListener(l);

		mouseLineBtn = new JButton("    ");
        c.gridy = row++;
        layout.setConstraints(mouseLineBtn, c);
        contentPane.add(mouseLineBtn);
        //添加动作监听器
        l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setColor(mouseLineBtn);
            }
        };
        mouseLineBtn.addActionListener(l);

		tempLineBtn = new JButton("    ");
        c.gridy = row++;
        layout.setConstraints(tempLineBtn, c);
        contentPane.add(tempLineBtn);
        //添加动作监听器
        l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setColor(tempLineBtn);
            }
        };
        tempLineBtn.addActionListener(l);

        // Row 11, the last swatch, so the next free row is 12.
        markBtn = new JButton("    ");
        c.gridy = row++;
        layout.setConstraints(markBtn, c);
        contentPane.add(markBtn);
        //添加动作监听器
        l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setColor(markBtn);
            }
        };
        markBtn.addActionListener(l);
        //创建Apply按钮
        JButton okButton = new JButton("Apply");
        // Apply spans both columns on row 12, one row below the last swatch.
        c.gridx = 0;
        c.gridwidth = 2;
        c.gridy = row++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        // Apply and Close share the same centred cell; the left insets of -65 and +65 push them
        // apart to either side of the centre.
        c.insets = new Insets(10, -65, 0, 0);
        layout.setConstraints(okButton, c);
        //设置动作监听器
        l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        };
        okButton.addActionListener(l);
        contentPane.add(okButton);
        //创建Close按钮
        JButton closeButton = new JButton("Close");
        // Only the insets change, so Close reuses row 12, gridwidth 2 and the centring from Apply.
        c.insets = new Insets(10, 65, 0, 0);
        layout.setConstraints(closeButton, c);
        //设置动作监听器
        l = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        };
        closeButton.addActionListener(l);
        contentPane.add(closeButton);
    }

    /**
     * Copies all twelve swatch colours into parms, then saves before notifying, so the listener
     * runs with the values already stored.
     */
    private void apply() {
        parms.sliceLineColor = sliceBtn.getBackground();
        parms.strandColor = lineBtn.getBackground();
        parms.phantomColor = phantomBtn.getBackground();
        parms.objectColor = objectBtn.getBackground();
        parms.faultColor = faultBtn.getBackground();
        parms.tempLineColor = tempLineBtn.getBackground();
        parms.markColor = markBtn.getBackground();
        parms.selectedLineColor = selectedLineBtn.getBackground();
        parms.mouseLineColor = mouseLineBtn.getBackground();
        parms.shiftLineColor = shiftLineBtn.getBackground();
        parms.xLocationLineColor = locationLineBtn.getBackground();
        parms.scrollLineColor = scrollLineBtn.getBackground();
        parms.save();
        listener.updateLineColor();
    }

    /**
     * Hides the dialog and releases its window resources; swatch colours not yet applied are
     * dropped.
     */
    private void close() {
        setVisible(false);
        dispose();
    }

    /**
     * Starts the chooser at the button's current colour. showDialog returns null on cancel, which
     * leaves the swatch unchanged.
     */
    private void setColor(JButton button) {
        Color color = JColorChooser.showDialog(this, "Choose Color",
                button.getBackground());
        if (color != null) {
            button.setBackground(color);
        }
    }
}
