package com.torvatec.gui.util;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 *
 * The dialog box for input and output file I/O.
 *
 */
public class GeoIODialog extends JDialog {

    private static final long serialVersionUID = 1L;
    public static final int INPUT = 0;
    public static final int OUTPUT = 1;

    private Listener listener = null;
    private ActionListener actionListener = null;
    private String okCmd = null;
    private ActionPanel actionPanel = null;
    private FilePanel ioPane = null;

    public interface Listener {
	public void doCreateXpsFile(String name);
	public void doCreateSpsFile(String name);
	public void doCreateRpsFile(String name);
        public int checkFileType(String name);
    }

    /**
     * Construct an input or output file panel.
     *
     * @param type The type of this dialog box: either INPUT or OUTPUT.
     * @param label The label string for the input file panel.
     * @param listener The listener for button actions in the panel.
     */
    public GeoIODialog (Frame frame, int type, String target, String label,
                        Listener listener) {
	
	// The dialog is modal, and init ends with setVisible(true), so the constructor blocks until it
	// closes. All fields must be set before init runs.
	super (frame, true);
	
	this.listener = listener;
	okCmd = "apply";

	init (frame, type, label, target);		
    }

    /**
     * Construct an input or output file panel.
     *
     * @param type The type of this dialog box: either INPUT or OUTPUT.
     * @param title The dialog title.
     * @param label The label string for the input file panel.
     * @param cmd The command string for the OK button.
     * @param listener The listener for button actions in the panel.
     */
    public GeoIODialog (Frame frame, int type, String target, String title, String label,
                        String cmd, Listener listener) {
	
		super (frame, true);
		
		setTitle(title);
		
		this.listener = listener;
		this.okCmd = cmd;
	
		init (frame, type, label, target);	
    }

    /**
     * Construct an input or output file panel.
     *
     * @param type The type of this dialog box: either INPUT or OUTPUT.
     * @param label The label string for the input file panel.
     * @param cmd The command string for the OK button.
     * @param menuItemlistener The action listener kept by the dialog.
     */
    public GeoIODialog(Frame frame, int type, String target, String label, 
		                String cmd, ActionListener menuItemlistener)
    {
		super (frame, true);
		setTitle(label);
		this.actionListener = menuItemlistener;
		this.okCmd = cmd;
	
		init (frame, type, label, target);
    }

    /**
     * The handler l is a field initializer, so it is already assigned when init registers it after
     * super().
     */
    private void init(Frame frame, int type, String label, String target) {
		Container contentPane = getContentPane();
		GridBagLayout		  constr = new GridBagLayout();
		GridBagConstraints	  constraints = new GridBagConstraints();
	
		contentPane.setLayout(constr);
		
		actionPanel = new ActionPanel("Ok", "Cancel", true);
		// type must be INPUT or OUTPUT; ioPane is used right after.
		if (type == INPUT) {
	    	ioPane = new FilePanel(label, label, FilePanel.LOAD, true, target);
		} else if (type == OUTPUT) {
	    	ioPane = new FilePanel(label, label, FilePanel.SAVE, true, target);		
		}
		
		ioPane.setColumns(30);
	
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(10,10,0,10);
		constr.setConstraints(ioPane,constraints);
		contentPane.add(ioPane);
	
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(10,10,10,10);
		constr.setConstraints(actionPanel,constraints);
		contentPane.add(actionPanel);

		actionPanel.getCancelButton().setActionCommand("cancel");
		actionPanel.getOkButton().setActionCommand(okCmd);
	    actionPanel.getCancelButton().addActionListener(l);
	    if (actionListener != null) {
		    actionPanel.getOkButton().addActionListener(actionListener);
	    } else {
		    actionPanel.getOkButton().addActionListener(l);
	    }
		
		
		pack();
		setLocationRelativeTo(frame);
		setVisible(true);
    }

    /**
     * Commands are matched ignoring case. Any OK command other than the three create commands,
     * such as the default "apply", is not handled here, so OK does nothing in this handler.
     */
    ActionListener l = new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			
			if (cmd.equalsIgnoreCase("cancel")) {
				setVisible(false);
				dispose(); 
			}
			else if (cmd.equalsIgnoreCase("doCreateSpsFile")) {
                            String fileName = getFileName ();
				int type = listener.checkFileType(fileName);
				// checkFileType codes follow the messages: 0 for .x, 1 for .s, 2 for .r. On a
				// mismatch the dialog stays open for correction.
				if(type != 1) {
                                    JOptionPane.showMessageDialog(GeoIODialog.this, "Sps file must be end with .s");
					return;
				}
				// The dialog is disposed before the listener runs, so creation work happens with
				// the dialog closed.
				dispose();
				listener.doCreateSpsFile(fileName);
			}
			else if (cmd.equalsIgnoreCase("doCreateXpsFile")) {
                            String fileName = getFileName ();
				int type = listener.checkFileType(fileName);
				if(type != 0) {
                                    JOptionPane.showMessageDialog(GeoIODialog.this, "Xps file must be end with .x");
					return;
				}
				dispose();
				// getFileName runs the completeness check again and may show its message a second
				// time.
				listener.doCreateXpsFile(getFileName ());
			}
			else if (cmd.equalsIgnoreCase("doCreateRpsFile")) {
                            String fileName = getFileName ();
				int type = listener.checkFileType(fileName);
				if(type != 2) {
                                    JOptionPane.showMessageDialog(GeoIODialog.this, "Rps file must be end with .r");
					return;
				}
				dispose();
				listener.doCreateRpsFile(getFileName ());
			}
			
	    	}
		};
	
    public JButton getCancelButton () {
		return actionPanel.getCancelButton();
    }

    public JButton getOkButton () {
		return actionPanel.getOkButton();
    }

    /**
     * Returns null after showing the incomplete reason to the user. Otherwise returns the trimmed
     * name.
     */
    public String getFileName () {
		if (ioPane.isComplete()) {
		    return ioPane.getFileName();
		}
                JOptionPane.showMessageDialog(this, ioPane.getIncompleteReason());
		return null;
    }
}
