/*
 * Modal dialog that asks for a single file path to load or save, with Apply and Close buttons. The
 * constructors record the OK action command and the receiver, then init builds the file panel and
 * button row, wires the buttons and shows the dialog, so construction blocks until it is hidden.
 * Unless a plain ActionListener was given, OK and Close both go to the listener l. On "cancel" it
 * closes the dialog. For the three create commands it checks the chosen file's type through
 * Listener, then disposes the dialog and passes the path on.
 */
package com.torvatec.geom.build;

import com.torvatec.gui.util.ActionPanel;
import com.torvatec.gui.util.FilePanel;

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
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class GeoIODialog extends JDialog {
	private static final long serialVersionUID = 1L;	
	
	/**
	 * Chooses whether the file panel loads or saves; init builds a panel only for these two
	 * values.
	 */
	public static final int INPUT = 0;
	public static final int OUTPUT = 1;
	
	private Listener listener = null;
	private ActionListener actionListener = null;
	
	/**
	 * Action command given to the OK button. Besides "cancel", l acts only on "doCreateSpsFile",
	 * "doCreateXpsFile" and "doCreateRpsFile", compared without regard to case.
	 */
	private String okCmd = null;

	private ActionPanel actionPanel = null;		
	private FilePanel ioPane = null;			
		
	public GeoIODialog(Frame parent, int type, String extent, String label, Listener listener) {
		super (parent, true);
		
		this.listener = listener;
		okCmd = "apply";
		init(parent, type, label, extent);
	}

	public GeoIODialog(Frame parent, int type, String extent,
			String title, String label, String cmd, Listener listener) {
		super (parent, true);
		
		setTitle(title);
		this.listener = listener;
		okCmd = cmd;
		init(parent, type, label, extent);
	}
	
	/**
	 * The passed ActionListener takes the OK button in place of the Listener, which stays null.
	 */
	public GeoIODialog(Frame parent, int type, String extent, String label, String cmd, ActionListener menuItemlistener) {
		super (parent, true);
		
		setTitle(label);
		this.actionListener = menuItemlistener;
		okCmd = cmd;			
		init(parent, type, label, extent);				
	}

	private void init(Frame parent, int type, String label,
			String extent) {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		contentPane.setLayout(layout);
		
		// Action Panel
		actionPanel = new ActionPanel("Apply", "Close", true);
		
		// File Panel
		if (type == INPUT ) {
			ioPane = new FilePanel(label, label, FilePanel.LOAD, true, extent);
		} else if (type == OUTPUT ) {
			ioPane = new FilePanel(label, label, FilePanel.SAVE, true, extent);
		}
		
		// ioPane is still null here when type was neither INPUT nor OUTPUT, and this call then
		// throws a NullPointerException.
		ioPane.setColumns(30);
		
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 0, 10);
		
		layout.setConstraints(ioPane, c);
		contentPane.add(ioPane);
		
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 10, 10);
		
		layout.setConstraints(actionPanel, c);
		contentPane.add(actionPanel);

		// Close gets the fixed command "cancel" so that l can tell it apart from OK, whose command
		// is okCmd.
		actionPanel.getCancelButton().setActionCommand("cancel");
		actionPanel.getOkButton().setActionCommand(okCmd);

		actionPanel.getCancelButton().addActionListener(l);
		if (actionListener != null) {
			actionPanel.getOkButton().addActionListener(actionListener);
		} else {
			actionPanel.getOkButton().addActionListener(l);
		}

		// pack sizes the dialog to its panels before it is centred on the parent. Because the
		// dialog is modal, setVisible does not return until the dialog is hidden.
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
		
		WindowListener wl = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
				dispose();
			}
		};
		addWindowListener(wl);
	}
	
	/**
	 * Created by a field initializer, which runs right after the super call and before each
	 * constructor body, so l is ready when init registers it.
	 */
	ActionListener l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			
			if (cmd.equalsIgnoreCase("cancel")){
				setVisible(false);
				dispose();
			} else if (cmd.equalsIgnoreCase("doCreateSpsFile")){
				String fileName = getFileName();
				int type = listener.checkFileType(fileName);
				
				// Each create command accepts one code from checkFileType: 1 for SPS here, 0 for
				// XPS and 2 for RPS. On a mismatch the dialog stays open so the user can choose
				// another file.
				if (type != 1){
					JOptionPane.showMessageDialog(GeoIODialog.this, 
							"The file extension is not valid.");
					return;
				}
				
				// The dialog is disposed before the listener is called, so the listener runs with
				// the dialog already gone.
				dispose();
				listener.doCreateSpsFile(fileName);
			} else if (cmd.equalsIgnoreCase("doCreateXpsFile")){
				String fileName = getFileName();
				int type = listener.checkFileType(fileName);
				
				if (type != 0){
					JOptionPane.showMessageDialog(GeoIODialog.this, 
							"The file extension is not valid.");
					return;
				}
				dispose();
				listener.doCreateXpsFile(getFileName());
			} else if (cmd.equalsIgnoreCase("doCreateRpsFile")) {
				String fileName = getFileName();
				int type = listener.checkFileType(fileName);
				
				if (type != 2){
					JOptionPane.showMessageDialog(GeoIODialog.this, 
							"The file extension is not valid.");
					return;
				}
				dispose();
				listener.doCreateRpsFile(getFileName());
			}			
		}
	};
		
	public JButton getCancelButton(){
		return actionPanel.getCancelButton();
	}
	
	public JButton getOkButton(){
		return actionPanel.getOkButton();
	}
	
	/**
	 * When the panel reports itself incomplete, this shows the panel's reason in a message box and
	 * returns null instead of a path.
	 */
	public String getFileName() {
		if (ioPane.isComplete()) {
			return ioPane.getFileName();
		} else {
			JOptionPane.showMessageDialog(GeoIODialog.this, ioPane.getIncompleteReason());
			return null;
		}
	}
	
	/**
	 * Receives the chosen path for the three create commands. checkFileType maps a file name to
	 * the code that the matching command expects.
	 */
	public interface Listener{
	    public void doCreateXpsFile(String xpsFilePath);
	    public void doCreateSpsFile(String spsFilePath);
	    public void doCreateRpsFile(String rpsFileName);
	    
	    public int checkFileType(String fileName);	   
	}
}
