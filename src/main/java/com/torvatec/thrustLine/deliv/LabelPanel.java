/*
 * Panel showing one left-aligned label on white, which can also render its text as an HTML
 * paragraph.
 */
package com.torvatec.thrustLine.deliv;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabelPanel extends JPanel {

    private String text;
    private int size;

    public LabelPanel(String labelText, Font labelFont) {
        super();
        JLabel jlabel = new JLabel(labelText) ;
        jlabel.setFont(labelFont) ;
        text = labelText;
        // Integer division maps point size to an HTML font size, e.g. 24-point gives 8 and
        // 10-point gives 3.
        size = labelFont.getSize() / 3;
        this.setLayout(new FlowLayout(FlowLayout.LEFT));
        this.setBackground(Color.white);
        this.add(jlabel);
    }

    public String toHTMLString() {
        return "<P><font size=\""+ size + "\" > " + text + "</font></P>";
    }
}
