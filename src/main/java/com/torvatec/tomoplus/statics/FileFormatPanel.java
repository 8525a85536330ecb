/*
 * Builds a one-row panel with a label followed by one selectable button per file type. The buttons
 * share a ButtonGroup, so selecting one deselects the other. Callers read the choice through
 * either getType method or set it with setStaticsFileType. A single registered listener hears of
 * each user click as a fresh Statics2DFileType.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.format.Statics2DFileType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

class FileFormatPanel extends JPanel {
    private ButtonGroup buttonGroup;
    private TypeButton[] btns;
    /**
     * Only one listener is held: each addSelectionListener call replaces the previous one, and
     * while it is null, clicks notify nobody.
     */
    private FileFormatPanel.SelectionListener selectionListener;

    public FileFormatPanel() {
        this.init();
    }

    public void addSelectionListener(FileFormatPanel.SelectionListener l) {
        this.selectionListener = l;
    }

    /**
     * Returns the getTypes() entry at the selected button's index, falling back to index 0 when no
     * button is selected.
     */
    public Statics2DFileType getType() {
        int index = 0;

        for (int i = 0; i < 2; ++i) {
            if (this.btns[i].isSelected()) {
                index = i;
                break;
            }
        }

        return Statics2DFileType.getTypes()[index];
    }

    /**
     * Returns the index of the selected button, 0 or 1, or -1 when none is selected.
     */
    public int getType(int n) {
        for (int i = 0; i < 2; ++i) {
            if (this.btns[i].isSelected()) {
                return i;
            }
        }

        return -1;
    }

    private void init() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        this.setLayout(layout);
        JLabel label = new JLabel("File Format Options: ");
        int row = 0;
        int col = 0;
        c.gridx = col;
        c.gridy = row;
        c.weightx = 0.0D;
        c.weighty = 0.0D;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 5);
        layout.setConstraints(label, c);
        this.add(label);
        this.buttonGroup = new ButtonGroup();
        Statics2DFileType[] types = Statics2DFileType.getTypes();
        // The button count is fixed at two, so getTypes() must return at least two entries. Their
        // order must match the wiring below, where the first button reports TOMOPLUS and the
        // second PROMAX.
        int typeCount = 2;
        this.btns = new TypeButton[typeCount];

        for (int i = 0; i < typeCount; ++i) {
            this.btns[i] = new TypeButton(types[i].getLabel(), i);
            ++col;
            c.gridx = col;
            c.gridy = row;
            c.weightx = 0.0D;
            c.weighty = 0.0D;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(this.btns[i], c);
            this.add(this.btns[i]);
            this.buttonGroup.add(this.btns[i]);
        }

        // Each button gets its own listener, so the type reported depends on which button was
        // clicked rather than on reading the current selection.
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FileFormatPanel.this.notifyTomoPlusSelected();
            }
        };
        this.btns[0].addActionListener(l);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FileFormatPanel.this.notifyProMaxSelected();
            }
        };
        this.btns[1].addActionListener(l);
        // Starts with the first button selected; no listener can have been registered yet, so this
        // initial selection notifies nobody.
        this.setStaticsFileType(new Statics2DFileType(Statics2DFileType.TOMOPLUS));
    }

    public void notifyTomoPlusSelected() {
        if (this.selectionListener != null) {
            this.selectionListener.fileFormatSelected(new Statics2DFileType(Statics2DFileType.TOMOPLUS));
        }

    }

    public void notifyProMaxSelected() {
        if (this.selectionListener != null) {
            this.selectionListener.fileFormatSelected(new Statics2DFileType(Statics2DFileType.PROMAX));
        }

    }

    /**
     * Any value other than TOMOPLUS selects the second button, and the ButtonGroup clears the
     * first.
     */
    public void setStaticsFileType(Statics2DFileType fileType) {
        if (fileType.getValue() == Statics2DFileType.TOMOPLUS) {
            this.btns[0].setSelected(true);
        } else {
            this.btns[1].setSelected(true);
        }

    }

    public interface SelectionListener {
        void fileFormatSelected(Statics2DFileType fileType);
    }
}
