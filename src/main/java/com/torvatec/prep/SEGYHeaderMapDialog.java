/*
 * Edits a SEGY header byte map, opens a viewer for the trace headers of a SEGY file, and saves or
 * returns the edited map. The constructors set file names and a type, init builds the view button,
 * the map panel bound to segyMap and the Apply/Cancel row, and setParameters then loads a named
 * map file into that panel. Apply runs saveAs, which validates the map, compares it with a
 * baseline, asks for a file name when needed, saves, notifies the Listener and closes. Cancel
 * notifies the Listener before the dialog's own cancel.
 */
package com.torvatec.prep;

import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segyheaderviewer.SEGYData;
import com.torvatec.segyheaderviewer.TraceHeaderApp;
import com.torvatec.segyheaderviewer.TraceHeaderFrame;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SEGYHeaderMapDialog extends Dialog {
	private SEGYHeaderMap segyMap;
	private ActionPanel actionPanel;
	private SEGYMapPanel segyMapPanel;
	private String segyMapFileName, segyFileName;
	private Frame frame;
	private JButton viewButton;
	/**
	 * The type picks the variant: 0 and 11 show the view button, any positive type gets the File
	 * menu, 11 gets preset elevation bytes, and 1 to 9 close on Apply without writing a file.
	 */
	private int type = 0;
	/**
	 * When true and a map file name exists, saveAs overwrites that file without asking for a name;
	 * only saveAs reads it.
	 */
	private boolean forceSave = false; 
	private Listener listener;

	public SEGYHeaderMapDialog(Frame frame, String fileName, String mapName, boolean forceSave) {
		super(frame, false);
		
		setTitle("SEGY Map");
		this.frame = frame;
		this.segyFileName = fileName;
		this.segyMapFileName = mapName;
		this.type = 0;
		init();
		setParameters();		
		this.forceSave = forceSave;
	}
	
	/**
	 * Returns the dialog already shown and non-modal; a listener added afterwards with
	 * AddDocListener is still used, because it is read only when a button fires.
	 */
	public static SEGYHeaderMapDialog createDialog(Frame parentFrame, String segyFileName, String segyMapFileName) {
		SEGYHeaderMapDialog d = new SEGYHeaderMapDialog(parentFrame, segyFileName, segyMapFileName, false);
		
		d.pack();
		WindowUtil.showCentered(d);
		
		return d;
	}

	public SEGYHeaderMapDialog(Frame frame, JDialog dialog, String fileName,
			String mapName, int type) {
		super(frame, false);
		setTitle("SEGY Map");
		this.frame = frame;
		this.segyFileName = fileName;
		this.segyMapFileName = mapName;
		this.type = type;
		init();
		setParameters();
	}
	
	public SEGYHeaderMapDialog(Frame frame, String fileName, String mapName, int type) {
		super(frame, false);
		setTitle("SEGY Map");
		this.frame = frame;
		this.segyFileName = fileName;
		this.segyMapFileName = mapName;
		this.type = type;	
		init();
		setParameters();
	}

	/**
	 * Modal, and with no file names given setParameters is skipped, so the panel starts from the
	 * default map built in init.
	 */
	public SEGYHeaderMapDialog(Frame frame, int type) {
		super(frame, true);
		setTitle("SEGY Header");
		this.frame = frame;
		this.type = type;		
		init();
	}

	/**
	 * Holds a single listener; a later call replaces the earlier one.
	 */
	public void AddDocListener(Listener l) {
		listener = l;
	}
	
	public SEGYHeaderMap getSEGYMap() {
		return segyMap;
	}

	public String getSEGYMapFileName() {
		return segyMapFileName;
	}
	
	/**
	 * Fallback SEGY file used by viewSEGY only while segyFileName is null or empty.
	 */
	private String tempSegyFileName = null;

	public void setFileField(String fileName) {
		tempSegyFileName  = fileName;
	}

	/**
	 * Names of one character or fewer are skipped, and any load failure is ignored, so the dialog
	 * still opens with the default map from init.
	 */
	private void setParameters() {
		if (segyMapFileName != null && segyMapFileName.length() > 1) {
			try {
				segyMap = new SEGYHeaderMap(segyMapFileName);
				segyMapPanel.setParameters(segyMap);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * segyMap must exist before SEGYMapPanel is built, because the panel is constructed with it.
	 */
	private void init() {
		segyMap = new SEGYHeaderMap();
		// saveAs builds its comparison map with these same presets, so the two blocks must stay in
		// step or an untouched type-11 map would count as changed.
		if (type == 11) {
			segyMap.sourceElevation  = 56;
			segyMap.receiverElevation  = 52;
			segyMap.sourceDepth = -1;
			segyMap.sourceDepth_byte = -1;
		}

		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);

		if (type > 0)
			createMenuBar();

		// The view button always takes row 0, even when it is not added; that row then holds no
		// component and GridBagLayout gives it no height.
		int row = 0;
		viewButton = new JButton("View SEGY Trace Headers");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(viewButton, c);
		if( type == 0 || type == 11) 
			contentPane.add(viewButton);

		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSEGY();
			}
		};

		// Wired even when the button is hidden; showHeaderDialog reaches the same viewSEGY.
		viewButton.addActionListener(l);

		segyMapPanel = new SEGYMapPanel(segyMap, type);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(segyMapPanel, c);
		contentPane.add(segyMapPanel);

		actionPanel = new ActionPanel();
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		// A weighty of 0 keeps the button row at its preferred height while the rows above take
		// any extra height.
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(30, 10, 10, 10);
		layout.setConstraints(actionPanel, c);
		contentPane.add(actionPanel);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAs();
			}
		};
		actionPanel.getApplyButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (listener != null) 
					listener.cancelSEGYMap();
				cancel();
			}
		};

		actionPanel.getCancelButton().addActionListener(l);
	}

	/**
	 * Delegates to the panel, passing the map and the type.
	 */
	public boolean isComplete() {
		return segyMapPanel.isComplete(segyMap, type);
	}

	private void saveAs() {
		String msg = null;
		try {
			if (!isComplete()) {
				msg = "Input is incomplete.\n";
				JOptionPane.showMessageDialog(frame, msg, "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// ID fields must be 2 or 4 bytes wide; a value such as 3 shows an error and leaves the
			// dialog open.
			if (segyMap.sourceID_byte != 2 && segyMap.sourceID_byte != 4) {
				JOptionPane.showMessageDialog(frame, "Source ID Byte must be 2 or 4.", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (segyMap.receiverID_byte != 2 && segyMap.receiverID_byte != 4) {
				JOptionPane.showMessageDialog(frame, "Receiver ID Byte must be 2 or 4.", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Types 1 to 9 close here without writing a file or calling the listener; the caller
			// reads the result through getSEGYMap.
			if (type > 0 && type < 10) {
				close();
				return;
			}
			// The baseline is the named file as it is on disk, or else the same defaults init
			// uses; a file is written only when the edited map differs from it.
			SEGYHeaderMap map = null;
			if (segyMapFileName != null && segyMapFileName.length() != 0)
				map = new SEGYHeaderMap(segyMapFileName);
			else {
				map = new SEGYHeaderMap();
				if (type == 11) {
					map.sourceElevation  = 56;
					map.receiverElevation  = 52;
					map.sourceDepth = -1;
					map.sourceDepth_byte = -1;
				}
			}
			
			if (segyMap.differences(map)) {
				String name = null;
				// With a known name, forceSave overwrites it; otherwise the save dialog opens with
				// that name filled in. With no name, a file chooser filtered to *.map asks for
				// one.
				if (segyMapFileName != null && segyMapFileName.length() != 0) {
					if (forceSave)
						name = segyMapFileName;
					else {
						SaveHeaderMapDialog dlg = new SaveHeaderMapDialog(
								this, segyMapFileName);
						dlg.pack();
						WindowUtil.show(this, dlg, 0, 0.5f);
						name = dlg.getMapFileName();		
					}
				} else {								
					TomoFileDialog fileDialog = new TomoFileDialog(frame,
						"SEGY Map", 1, "*.map");
					name = fileDialog.getFileName();
				}			
				
				// A null name means the user cancelled: nothing is saved, the listener is not
				// called and this dialog stays open.
				if (name == null)
					return;
				
				// The name is stored before writing, so if saveHeaderMap throws, segyMapFileName
				// already holds the new name while the error is shown.
				segyMapFileName = name;
				segyMap.saveHeaderMap(segyMapFileName);
			}
			// Also reached when nothing differed, so the listener gets the current name, which may
			// be null.
			if (listener != null)
				listener.setSEGYMapFileName(segyMapFileName);

		} catch (Exception ex) {
			// Any failure keeps the dialog open.
			JOptionPane.showMessageDialog(frame, ex.toString(), "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		close();
	}

	/**
	 * Used by both this dialog and SaveHeaderMapDialog: Apply on the left, Cancel to its right
	 * with a 10-pixel gap.
	 */
	private class ActionPanel extends JPanel {
		private JButton cancelButton;
		private JButton saveAsButton;

		public ActionPanel() {
			init();
		}

		private void init() {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);
			
			int col = 0;
			saveAsButton = new JButton("Apply");
			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(saveAsButton, c);
			add(saveAsButton);
			
			cancelButton = new JButton("Cancel");
			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 10, 0, 0);
			layout.setConstraints(cancelButton, c);
			add(cancelButton);			
		}

		public JButton getCancelButton() {
			return cancelButton;
		}

		public JButton getApplyButton() {
			return saveAsButton;
		}
	}

	/**
	 * Uses tempSegyFileName only when no SEGY file was given, then opens the file with the uniform
	 * trace-header reader in a separate frame.
	 */
	private void viewSEGY() {
		if ( (segyFileName == null || segyFileName.length() < 1) && tempSegyFileName != null)
			segyFileName = tempSegyFileName;
				
		if (segyFileName == null || segyFileName.length() < 1) {
			JOptionPane.showMessageDialog(this, "No SEGY File", "Warning",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		try {
			int readerMode = SEGYData.UNIFORM_TRACE_HEADER_READER;			
			SEGYData segyData = new SEGYData(segyFileName, readerMode);

			TraceHeaderApp traceHeader = new TraceHeaderApp(segyData,
					readerMode);
			TraceHeaderFrame d = new TraceHeaderFrame(frame,
					traceHeader);

			d.setTitle(segyFileName);
			d.setSize(800, 570);
			Point loc = getLocation();
			// Places the viewer at this dialog's right edge, at 800 by 570 pixels.
			loc.x += getWidth();
			d.setLocation(loc);
			d.setVisible(true);

		} catch (Exception e) {
			
			JOptionPane.showMessageDialog(this, "Cannot view SEGY trace headers.\n" + e,
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Holds a single File > Load item.
	 */
	private void createMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		menuBar.setBorderPainted(true);
		JMenu fileMenu = new JMenu("File");

		menuBar.add(fileMenu);

		JMenuItem loadItem = new JMenuItem("Load");
		fileMenu.add(loadItem);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadMap();
			}
		};
		loadItem.addActionListener(l);

		setJMenuBar(menuBar);
	}

	/**
	 * The loaded map goes to the panel while the segyMap field keeps its object; segyMapFileName
	 * changes only when loading succeeds, so saveAs later compares against the loaded file.
	 */
	private void loadMap() {
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "SEGY Map",
				0, "*.map");
		String fileName = fileDialog.getFileName();
		if (fileName == null || fileName.length() < 1)
			return;
		try {
			SEGYHeaderMap map = new SEGYHeaderMap(fileName);
			segyMapPanel.setParameters(map);
			segyMapFileName = fileName;
		} catch (Exception e) {			
			JOptionPane.showMessageDialog(this, "Cannot load SEGY map.\n" + e,
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * A modal prompt for the map file name; getMapFileName returns null after Cancel or if the
	 * window closes without OK.
	 */
	private class SaveHeaderMapDialog extends JDialog {
		private FilePanel mapFilePanel;
		private String mapFileName;

		public SaveHeaderMapDialog(Dialog frame, String mapName) {
			super(frame, true);
			setTitle("Save SEGY Map File");
			init(mapName);
		}

		private void init(String mapName) {

			Container contentPane = getContentPane();
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			contentPane.setLayout(layout);

			mapFilePanel = new FilePanel("SEGY Map File", "SEGY Map File",
					1, true, "*.map");
			mapFilePanel.setColumns(36);
			mapFilePanel.setFileName(mapName);
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets(10, 10, 10, 10);
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(mapFilePanel, c);
			contentPane.add(mapFilePanel);

			ActionPanel action = new ActionPanel();
			c.gridx = 0;
			c.gridy = 1;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(10, 10, 10, 10);			
			layout.setConstraints(action, c);
			contentPane.add(action);

			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ok();
				}
			};
			action.getApplyButton().addActionListener(l);

			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancel();
				}
			};
			action.getCancelButton().addActionListener(l);

		}

		/**
		 * Takes whatever name the file panel holds when OK is pressed.
		 */
		private void ok() {
			mapFileName = mapFilePanel.getFileName();
			dispose();
		}

		private void cancel() {
			mapFileName = null;
			dispose();
		}

		public String getMapFileName() {
			return mapFileName;
		}

	}

	/**
	 * Public entry point to the same viewer the view button opens.
	 */
	public void showHeaderDialog() {
		viewSEGY();
	}
	
	/**
	 * saveAs calls setSEGYMapFileName after a successful Apply for types other than 1 to 9, and
	 * the Cancel button calls cancelSEGYMap.
	 */
	public interface Listener {	
		public void setSEGYMapFileName(String fileName);
		public void setSEGYMap(SEGYHeaderMap segyMap);
		public void cancelSEGYMap();
	}
}
