/*
 * Builds and shows the column and field edit dialogs (switch, copy, move and delete columns, fill
 * and shift field values), each as a ColumnTransferDialog. Each public show method passes a title
 * and a style constant to createDialog. That method uses the style twice: setOkActionCmd picks the
 * OK button's action command, and createCenterPane picks the input panel. The caller's listener
 * goes on the OK button, so it tells operations apart by the command string and reads input from
 * static components of ColumnTransferDialog. The panels here only lay those components out; they
 * are shared by every dialog of the same kind.
 */
package com.torvatec.geom.build;

import com.torvatec.gui.util.ActionPanel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * A convenient helper to create the column and field edit dialogs
 *
 */
public class XpsSpsEditDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Style codes for createDialog. INSERT_ROW and DELETE_ROW have no case in setOkActionCmd or
	 * createCenterPane; only SWITCH_COLS through SHIFT_FIELD do.
	 */
	public static final int INSERT_ROW = 0;
    public static final int DELETE_ROW = 1;
    public static final int SWITCH_COLS = 2;
    public static final int COPY_COLS = 3;
    public static final int MOVE_COLS = 4;
    public static final int CLEAN_COLS = 5;
    public static final int FILL_FIELD = 6;
    public static final int SHIFT_FIELD = 7;

	/**
	 * The returned dialog is the one createDialog has already made visible, and its OK command is
	 * "SWITCH_COLS".
	 */
	public static ColumnTransferDialog showSwitchColsDialog(JFrame parentComponent, ActionListener listener) {    	
    	return createDialog(parentComponent, "Switch Column", listener, SWITCH_COLS);
    }
    
    /**
     * Copy and move share one input panel, so the listener can only tell them apart by the
     * command, "COPY_COLS" or "MOVE_COLS".
     */
    public static ColumnTransferDialog showCopyColsDialog(JFrame parentComponent , ActionListener listener) {
    	return createDialog(parentComponent, "Copy Column", listener, COPY_COLS);
    }
    
    public static ColumnTransferDialog showMoveColsDialog(JFrame parentComponent , ActionListener listener) {
    	return createDialog(parentComponent,"Move Column", listener, MOVE_COLS);
    }
    
    /**
     * The title reads "Delete Column", but the listener receives the command "CLEAN_COLS".
     */
    public static ColumnTransferDialog showCleanColsDialog(JFrame parentComponent, ActionListener listener){
    	return createDialog(parentComponent, "Delete Column", listener, CLEAN_COLS);
    }
    
    /**
     * The dialog is discarded, so the caller learns the input only through the listener and the
     * static fields of ColumnTransferDialog.
     */
    public static void showShiftFieldsDialog(XpsSpsBuildFrame parentComponent , ActionListener listener) {
    	createDialog(parentComponent,"Shift Value", listener, SHIFT_FIELD);
    }
        
    public static void showFillFieldsDialog(XpsSpsBuildFrame parentComponent , ActionListener listener) {
    	createDialog(parentComponent, "Fill Field", listener, FILL_FIELD);
    }   

	/**
	 * Lays out the content pane as a two-row grid, with the style's input panel in row 0 and the
	 * OK/action panel in row 1. It then packs the dialog, centers it on the parent and shows it.
	 * The dialog is returned only after setVisible(true) returns.
	 */
	private static ColumnTransferDialog createDialog(Frame parentComponent, String title, ActionListener listener, int style) throws HeadlessException {
		ColumnTransferDialog dialog = null ;       		
		dialog = new ColumnTransferDialog(parentComponent, title, style, true);		
        Container contentPane = dialog.getContentPane();		       	
    	GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		ActionPanel actionPanel = dialog.getActionPanel();
		setOkActionCmd(actionPanel, style);
		// Only the OK button gets the caller's listener here, with the command already set by the
		// line above.
		actionPanel.getOkButton().addActionListener(listener);
        

        JPanel aPane = createCenterPane(style);         		
        
        contentPane.setLayout(layout);
		
		// row and col index the content pane grid; only row advances, so both panels sit in column
		// 0.
		int row = 0, col = 0;
		
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10,10,10,10);
		
		// GridBagLayout.setConstraints stores a copy of c, which is why c can be changed and
		// reused for the next component.
		layout.setConstraints(aPane, c);
		contentPane.add(aPane);
		
		c.gridx = col;		
		row++;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,10,10,10);
		
		layout.setConstraints(actionPanel, c);
		contentPane.add(actionPanel);
		
		// Sizing is fixed by pack, not by the user.
		dialog.setResizable(false);
		// pack must come before setLocationRelativeTo, so the centering uses the dialog's final
		// size.
		dialog.pack();		
		dialog.setLocationRelativeTo(parentComponent);
		// show
		dialog.setVisible(true);
		return dialog; 
	}

	/**
	 * Maps the style to a command string named like its constant; for example, COPY_COLS gives
	 * "COPY_COLS". Any other style falls to default and leaves the OK button's command as
	 * ActionPanel set it.
	 */
	private static void setOkActionCmd(ActionPanel actionPanel, int style) {
        switch (style){       
            case SWITCH_COLS:
                actionPanel.getOkButton().setActionCommand("SWITCH_COLS");       
                break;
            case COPY_COLS:
                actionPanel.getOkButton().setActionCommand("COPY_COLS");
                break;
            case MOVE_COLS:
                actionPanel.getOkButton().setActionCommand("MOVE_COLS");
                break;
            case CLEAN_COLS:
                actionPanel.getOkButton().setActionCommand("CLEAN_COLS");
                break;
            case FILL_FIELD:
            	actionPanel.getOkButton().setActionCommand("FILL_FIELD");
            	break;
            case SHIFT_FIELD:
            	actionPanel.getOkButton().setActionCommand("SHIFT_FIELD");
            	break;
            default:
            	// do nothing;
                break;
        }
	}

	private static JPanel createCenterPane(int style) {
		JPanel pane = null;
        switch (style){       
        case SWITCH_COLS: 
            pane = createSwitchPane();
            break;
        // COPY_COLS falls through to MOVE_COLS, so both styles build the same panel.
        case COPY_COLS:        	
        case MOVE_COLS:        	
            pane = createCopyOrMovePane();            
        break;
        case CLEAN_COLS: 
            pane = createCleanPane();
            break;
        case FILL_FIELD:
        	pane = createFillFiledPane(); 
        	break;
        case SHIFT_FIELD:
        	pane =createShiftFieldPane();
        	break;
        default:
        	// do nothing;
            break;
        }
        // Stays null for any style without a case, such as INSERT_ROW.
        return pane;
	}

	/**
	 * Builds a grid of two rows. Row 0 holds "Select Rows:", "From:", the first row field, "To:"
	 * and the second row field in columns 0 to 4. Row 1 holds "Shift offset:", the up and down
	 * radio buttons and the offset field in columns 0 to 3.
	 */
	private static JPanel createShiftFieldPane() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
        JPanel aPane = new JPanel();        	
        aPane.setLayout(layout);
        JLabel label = new JLabel("Select Rows:", JLabel.LEFT);        
        
        int row = 0, col = 0;
		
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(5,10,5,10);
		layout.setConstraints(label, c);
		aPane.add(label);
		
		label = new JLabel("From:", JLabel.CENTER);
		col++;
		c.gridx = col;
		layout.setConstraints(label, c);
		aPane.add(label);
		
		// This is a static component owned by ColumnTransferDialog. Swing's add takes it out of
		// any container it was already in, so each new shift dialog takes it over.
		JTextField field = ColumnTransferDialog.shiftFromField1;
		col++;
		c.gridx = col;
		// Zero side insets keep the field close to its "From:" label; the next insets are set
		// again for each later cell.
		c.insets = new Insets(5,0,5,0);
		layout.setConstraints(field, c);
		aPane.add(field);

		label = new JLabel("To:", JLabel.CENTER);
		col++;
		c.gridx = col;
		c.insets = new Insets(0,5,5,10);
		layout.setConstraints(label, c);
		aPane.add(label);
		
		field = ColumnTransferDialog.shiftFromField2;
		col++;
		c.gridx = col;
		c.insets = new Insets(5,0,5,10);
		layout.setConstraints(field, c);
		aPane.add(field);
		
		label = new JLabel("Shift offset:", JLabel.LEFT);
		// Resetting col to 0 and advancing row starts the second row at the left edge.
		col=0;
		c.gridx = col;
		row++;
		c.gridy = row;		
		c.insets = new Insets(5,10,5,10);
		layout.setConstraints(label, c);
		aPane.add(label);
		
		// The up and down buttons are static too, so a selection made earlier is not cleared here.
		JRadioButton rb = ColumnTransferDialog.upRadioButton;
		col++;
		c.gridx = col;
		layout.setConstraints(rb, c);
		aPane.add(rb);
		
		rb = ColumnTransferDialog.downRadioButton;
		col++;
		c.gridx = col;
		layout.setConstraints(rb, c);
		aPane.add(rb);
		
		field = ColumnTransferDialog.shiftOffsetField;
		col++;
		c.gridx = col;
		layout.setConstraints(field, c);
		aPane.add(field);
		return aPane;
	}
	
	/**
	 * Builds a four-row grid whose columns are a caption, "Row" and "Value". The Start and
	 * Increment rows each take a row entry and a value entry, and "Number Of Rows:" takes one
	 * entry under the Row column.
	 */
	private static JPanel createFillFiledPane() {
    	GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
        JPanel aPane = new JPanel();        	
        aPane.setLayout(layout);
        // An empty label fills cell (0,0), so the "Row" and "Value" headers line up over columns 1
        // and 2.
        JLabel label = new JLabel("", JLabel.CENTER);        
        
        int row = 0, col = 0;
		
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(5,10,0,10);
		layout.setConstraints(label, c);
		aPane.add(label);
		
		label = new JLabel("Row", JLabel.CENTER);
		col++;
		c.gridx = col;
		layout.setConstraints(label, c);
		aPane.add(label);
		
		label = new JLabel("Value", JLabel.CENTER);
		col++;
		c.gridx = col;
		layout.setConstraints(label, c);
		aPane.add(label);
		
		label = new JLabel("Start:", JLabel.LEFT);
		col=0;
		c.gridx = col;
		row++;
		c.gridy = row;		
		// Top inset 5 from here on, replacing the zero top inset used for the header row.
		c.insets = new Insets(5,10,5,10);
		layout.setConstraints(label, c);
		aPane.add(label);
		
		JTextField field = ColumnTransferDialog.fillField1;
		col++;
		c.gridx = col;
		layout.setConstraints(field, c);
		aPane.add(field);
		
		field = ColumnTransferDialog.fillField2;
		col++;
		c.gridx = col;
		layout.setConstraints(field, c);
		aPane.add(field);
		
		label = new JLabel("Increment:", JLabel.LEFT);
		col=0;
		c.gridx = col;
		row++;
		c.gridy = row;		
		layout.setConstraints(label, c);
		aPane.add(label);
		
		field = ColumnTransferDialog.fillField3;
		// The Row-column increment is reset to "1" each time the panel is built, overwriting any
		// earlier entry. Nothing here resets the other fill fields.
		field.setText("1");   // default value
		col++;
		c.gridx = col;
		layout.setConstraints(field, c);
		aPane.add(field);
		
		field = ColumnTransferDialog.fillField4;
		col++;
		c.gridx = col;
		layout.setConstraints(field, c);
		aPane.add(field);
		
		label = new JLabel("Number Of Rows:", JLabel.LEFT);
		col=0;
		c.gridx = col;
		row++;
		c.gridy = row;		
		layout.setConstraints(label, c);
		aPane.add(label);
		
		// Only a row count is asked for, so the Value column of this last row stays empty.
		field = ColumnTransferDialog.fillField5;		
		col++;
		c.gridx = col;
		layout.setConstraints(field, c);
		aPane.add(field);
		
		return aPane;
    }
    
	/**
	 * A single row with the "Column:" label and the one column field.
	 */
	private static JPanel createCleanPane() {
    	GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
        JPanel aPane = new JPanel();        	
        aPane.setLayout(layout);
        JLabel label = new JLabel("Column:", JLabel.LEFT);        
        
        int row = 0, col = 0;
		
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10,10,10,10);
		
		layout.setConstraints(label, c);
		aPane.add(label);
		
		JTextField field1 = ColumnTransferDialog.cleanField;
		col++;
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		// BOTH with zero weights lets the field fill its cell's height and width, but gives it no
		// extra space when the panel grows.
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10,10,10,10);
		
		layout.setConstraints(field1, c);
		aPane.add(field1);       		
		return aPane;
    }
	
	/**
	 * One row with "From:", the source field, "To:" and the target field in columns 0 to 3. It is
	 * used by both COPY_COLS and MOVE_COLS.
	 */
	private static JPanel createCopyOrMovePane() {
    	GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
        JPanel aPane = new JPanel();        	
        aPane.setLayout(layout);
        JLabel label = new JLabel("From:", JLabel.LEFT);        
        
        int row = 0, col = 0;
		
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10,10,10,10);
		
		layout.setConstraints(label, c);
		aPane.add(label);
		
		JTextField field1 = ColumnTransferDialog.copyField1;
		col++;
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10,10,10,10);
		
		layout.setConstraints(field1, c);
		aPane.add(field1);
		
		label = new JLabel("To:", JLabel.LEFT);
		col++;
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10,10,10,10);
		
		layout.setConstraints(label, c);
		aPane.add(label);
		
		JTextField field2 = ColumnTransferDialog.copyField2;
		col++;
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10,10,10,10);
		
		layout.setConstraints(field2, c);
		aPane.add(field2);		
		return aPane;
    }
	
	/**
	 * One row with the "Columns:" label followed by the two column fields to be exchanged, in
	 * columns 1 and 2.
	 */
	private static JPanel createSwitchPane() {
    	GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
        JPanel aPane = new JPanel();        	
        aPane.setLayout(layout);
        JLabel label = new JLabel("Columns:", JLabel.LEFT);        
        
        int row = 0, col = 0;
		
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10,10,10,10);
		
		layout.setConstraints(label, c);
		aPane.add(label);
		
		JTextField field1 = ColumnTransferDialog.switchField1;
		col++;
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10,10,10,10);
		
		layout.setConstraints(field1, c);
		aPane.add(field1);
		
		JTextField field2 = ColumnTransferDialog.switchField2;
		col++;
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10,10,10,10);
		
		layout.setConstraints(field2, c);
		aPane.add(field2);		
		return aPane;
    }
}
