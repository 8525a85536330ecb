/*
 * Builds a 3D gridded velocity model from a set of 2D grid models laid along map lines, plus a
 * topographic surface, all driven from one dialog. The constructor fills the input fields and may
 * auto-load a parameter file, and OK calls apply, which validates the fields into shared numeric
 * fields, writes the parameter file and starts runTask on a worker thread. runTask places each 2D
 * model's columns on the map with LineTraverse, finds each column's top with setModelTop, then
 * builds or resamples the surface. It fills every grid node from the nearest model column or an
 * inverse-distance blend, optionally smooths, shifts columns below the surface, and writes a .3top
 * file and a binary .3mdlb file. nameV and modelNameV are parallel lists indexed together
 * throughout, and setModelTop must run before either surface or grid building reads zz and index.
 */
package com.torvatec.util;

import com.torvatec.FileNameManager;
import com.torvatec.geom.build.LineTraverse;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class DisplayGeometryMapModel extends JDialog {
	/**
	 * Owner window; also draws and clears the model lines on the map during a run and on close.
	 */
	private DisplayGeometryMap app;
	private DisplayGeometryMapDoc doc;

	/**
	 * Full name triples per 2D model; index 0 and 1 are checked for existence, and index 1 is read
	 * as the line file.
	 */
	private Vector<String[]> nameV;
	/**
	 * Model file path per entry, parallel to nameV by index; a double-click can replace it without
	 * touching nameV's third element.
	 */
	private Vector<String> modelNameV;
	private JList nameList;

	private String topFileName;
	private String outFileName;
	/**
	 * Values parsed by apply; save and runTask read these, not the live text fields, so they
	 * reflect the last successful apply.
	 */
	private float xmin, ymin, zmin, xmax, ymax, zmax, dx, dy, dz;
	/**
	 * Set by setAirVelocity from the model unit code: airVelocity fills cells above the surface,
	 * and airVelocityMax is the threshold that separates air from ground in setModelTop.
	 */
	private float airVelocity, airVelocityMax;

	/**
	 * Smoothing window widths per axis; halved to a half-width before use, so 1 leaves that axis
	 * unchanged.
	 */
	private int npx, npy, npz;

	private FilePanel topFilePanel;
	private FilePanel outFilePanel;

	private Field xminField, xmaxField, yminField, ymaxField, zminField, zmaxField, dxField, dyField, dzField, npxField,
			npyField, npzField;

	private StatusBar statusBar;

	private JButton okButton;

	public DisplayGeometryMapModel(DisplayGeometryMap app, DisplayGeometryMapDoc doc,float xmin,float ymin,float zmin,float xmax,float ymax,float zmax,String projectMapName)
	{
		// Non-modal, so the map window stays usable while the dialog is open.
		super(app, false);
		this.setTitle("Create 3D Velocity Model");
		this.app = app;
		this.doc = doc;
		
		this.xmin=xmin;
		this.ymin=ymin;
		// The z range comes from doc rather than from the arguments, unlike x and y.
		this.zmin=doc.modelMinZ;
		this.xmax=xmax;
		this.ymax=ymax;
		this.zmax=doc.modelMaxZ;
		
		init();
		
		xminField.setText(xmin+"");
		xmaxField.setText(xmax+"");
		yminField.setText(ymin+"");
		ymaxField.setText(ymax+"");
		zminField.setText(doc.modelMinZ+"");
		zmaxField.setText(doc.modelMaxZ+"");
		
		dxField.setText(doc.modelDX+"");
		// The dy field starts from doc.modelDX, the same value as dx.
		dyField.setText(doc.modelDX+"");
		dzField.setText(doc.modelDZ+"");
		
		npxField.setText("0");
		npyField.setText("0");
		npzField.setText("0");
		
		// find out file
		String name=FileNameManager.getFileName(projectMapName, "_mline.3mdlb");
		// The output name is derived from the project map name, and the parameter file name is
		// then derived from that output name.
		outFilePanel.setFileName(name);
		// find parameter file
		name=FileNameManager.getFileName(name, "_build3d.parm");
		if(name != null) {
			File file=new File(name);
			if(file.exists()) {
				// Type 2 also replaces the model list with the one stored in the file.
				load(name,2);
			}
		}
		
		// close
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		this.addWindowListener(l);

		pack();
	}

	/**
	 * Order matters: setName must fill modelNameV before setNamePanel hands it to the list.
	 */
	private void init() {
		this.setName();
		this.setMenu();
		this.setLayout(new BorderLayout());

		JScrollPane namePanel = this.setNamePanel();
		this.add(namePanel, BorderLayout.NORTH);

		JPanel mainPanel = this.setInputPanel();
		this.add(mainPanel, BorderLayout.CENTER);
	}

	/*
	 * setting
	 */
	private void setName() {
		// Keeps only doc entries whose second and third names are both non-null, so later code can
		// build File objects from them.
		nameV = new Vector<String[]>();
		modelNameV = new Vector<String>();

		int n = doc.modelNameList.size();
		for (int i = 0; i < n; i++) {
			String[] names = doc.modelNameList.get(i);
			if (names[1] != null && names[2] != null) {
				nameV.add(names);
				modelNameV.add(names[2]);
			}
		}
	}

	private void setMenu() {
		JMenuBar mb = new JMenuBar();
		setJMenuBar(mb);

		JMenu file = new JMenu("File");
		mb.add(file);

		JMenuItem openItem = new JMenuItem("Load Parameters");
		file.add(openItem);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load(1);
			}
		};
		openItem.addActionListener(l);

		openItem = new JMenuItem("Load Parameters and Files");
		file.add(openItem);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load(2);
			}
		};
		openItem.addActionListener(l);

		file.addSeparator();

		JMenuItem saveItem = new JMenuItem("Save Parameters and Files");
		file.add(saveItem);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply(true);
			}
		};
		saveItem.addActionListener(l);

		file.addSeparator();

		JMenuItem exitItem = new JMenuItem("Exit");
		file.add(exitItem);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		exitItem.addActionListener(l);
	}

	private JScrollPane setNamePanel() {
		nameList = new JList();
		nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		MouseListener mouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double-click maps the click point to a row; locationToIndex returns -1 for an
				// empty list, which the check skips.
				if (e.getClickCount() == 2) {
					int index = nameList.locationToIndex(e.getPoint());
					if (index >= 0) {
						updateFileName(index);
					}
				} else if (e.getClickCount() == 1) {
					statusBar.setText("Double click on the file name to update");
				}
			}

			public void mouseEntered(MouseEvent e) {
				statusBar.setText("Double click on the file name to update");
			}

			public void mouseExited(MouseEvent e) {
				statusBar.setText(" ");
			}
		};
		nameList.addMouseListener(mouseListener);
		nameList.setListData(modelNameV);
		nameList.setToolTipText("Double click on the file name to update");

		JScrollPane namePane = new JScrollPane(nameList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		return namePane;
	}

	private JPanel setInputPanel() {
		JPanel panel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		panel.setLayout(layout);
		int row = 0;

		topFilePanel = new FilePanel("Input 3D Topography File*", "Input 3D Topography File", FileDialog.LOAD, true, "*.3top");
		topFilePanel.setColumns(30);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(topFilePanel, c);
		panel.add(topFilePanel);

		xminField = new Field(Field.LEFT, "X Coordinate :    min");
		xminField.setColumns(8);
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(20, 10, 0, 0);
		layout.setConstraints(xminField, c);
		panel.add(xminField);

		xmaxField = new Field(Field.LEFT, "max");
		xmaxField.setColumns(8);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(20, 240, 0, 10);
		layout.setConstraints(xmaxField, c);
		panel.add(xmaxField);

		yminField = new Field(Field.LEFT, "Y Coordinate :    min");
		yminField.setColumns(8);
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 0);
		layout.setConstraints(yminField, c);
		panel.add(yminField);

		ymaxField = new Field(Field.LEFT, "max");
		ymaxField.setColumns(8);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 240, 0, 10);
		layout.setConstraints(ymaxField, c);
		panel.add(ymaxField);

		zminField = new Field(Field.LEFT, "Z Coordinate :    min");
		zminField.setColumns(8);
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 0);
		layout.setConstraints(zminField, c);
		panel.add(zminField);

		zmaxField = new Field(Field.LEFT, "max");
		zmaxField.setColumns(8);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 240, 0, 10);
		layout.setConstraints(zmaxField, c);
		panel.add(zmaxField);

		dxField = new Field(Field.LEFT, "Grid Size :            dx");
		dxField.setColumns(5);
		dyField = new Field(Field.LEFT, "    dy");
		dyField.setColumns(5);
		dzField = new Field(Field.LEFT, "    dz");
		dzField.setColumns(5);

		JPanel panel2 = new JPanel();
		panel2.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel2.add(dxField);
		panel2.add(dyField);
		panel2.add(dzField);

		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5, 5, 0, 0);
		layout.setConstraints(panel2, c);
		panel.add(panel2);

		npxField = new Field(Field.LEFT, "Smoothing Points in :   X");
		npxField.setColumns(5);
		npyField = new Field(Field.LEFT, "    Y");
		npyField.setColumns(5);
		npzField = new Field(Field.LEFT, "    Z");
		npzField.setColumns(5);

		panel2 = new JPanel();
		panel2.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel2.add(npxField);
		panel2.add(npyField);
		panel2.add(npzField);

		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 5, 0, 0);
		layout.setConstraints(panel2, c);
		panel.add(panel2);

		outFilePanel = new FilePanel("Output 3D Grid Model File", "Output 3D Grid Model File", FileDialog.SAVE, true,
				"*.3mdlb");
		outFilePanel.setColumns(30);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(outFilePanel, c);
		panel.add(outFilePanel);

		ActionPanel actionPanel = new ActionPanel();
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 10, 10, 10);
		layout.setConstraints(actionPanel, c);
		panel.add(actionPanel);

		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply(false);
			}
		};
		actionPanel.getOkButton().addActionListener(l);
		okButton = actionPanel.getOkButton();

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		actionPanel.getCancelButton().addActionListener(l);

		statusBar = new StatusBar(true);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(statusBar, c);
		panel.add(statusBar);

		return panel;
	}

	/*
	 * action
	 */
	private void load(int type) {
		// Asks for a parameter file, then parses it; cancelling the dialog leaves every field
		// unchanged.
		TomoFileDialog fileDialog = new TomoFileDialog(this, "Load Parameters", FileDialog.LOAD, "*_build3d.parm");
		String fileName = fileDialog.getFileName();
		if (fileName == null) {
			return;
		}
		load(fileName,type);
	}
	
	/**
	 * Parses "name = value" lines case-insensitively. The literal value "null" becomes null, which
	 * clears the topography panel and is passed through as-is to the other setters. A non-blank
	 * line without "=" makes the second nextToken throw, so the rest of the file is skipped and
	 * only the stack trace is printed.
	 */
	private void load(String fileName,int type) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(fileName));
			String line = null;
			while ((line = reader.readLine()) != null) {
				StringTokenizer tokenizer = new StringTokenizer(line, "=");
				if (tokenizer.countTokens() == 0) {
					continue;
				}
				String name = tokenizer.nextToken().trim();
				String data = tokenizer.nextToken().trim();
				if (data.compareToIgnoreCase("null") == 0) {
					data = null;
				}

				if (name.compareToIgnoreCase("3D Topography File") == 0) {
					if (data == null) {
						topFilePanel.setFileName("");
					} else {
						topFilePanel.setFileName(data);
					}
				} else if (name.compareToIgnoreCase("3D Grid Model File") == 0) {
					outFilePanel.setFileName(data);
				} else if (name.compareToIgnoreCase("xmin") == 0) {
					xminField.setText(data);
				} else if (name.compareToIgnoreCase("xmax") == 0) {
					xmaxField.setText(data);
				} else if (name.compareToIgnoreCase("ymin") == 0) {
					yminField.setText(data);
				} else if (name.compareToIgnoreCase("ymax") == 0) {
					ymaxField.setText(data);
				} else if (name.compareToIgnoreCase("zmin") == 0) {
					zminField.setText(data);
				} else if (name.compareToIgnoreCase("zmax") == 0) {
					zmaxField.setText(data);
				} else if (name.compareToIgnoreCase("dx") == 0) {
					dxField.setText(data);
				} else if (name.compareToIgnoreCase("dy") == 0) {
					dyField.setText(data);
				} else if (name.compareToIgnoreCase("dz") == 0) {
					dzField.setText(data);
				} else if (name.compareToIgnoreCase("npx") == 0) {
					npxField.setText(data);
				} else if (name.compareToIgnoreCase("npy") == 0) {
					npyField.setText(data);
				} else if (name.compareToIgnoreCase("npz") == 0) {
					npzField.setText(data);
				} else if (name.compareToIgnoreCase("number") == 0) {
					// The three lines per model are always consumed so later keys stay aligned,
					// but with type 1 they are discarded and the current list is kept.
					if(type ==2) {
						nameV.clear();
						modelNameV.clear();
					}
					// For example "number = 2" reads six following lines: line file, second name
					// and model file for each entry.
					int size = Integer.parseInt(data);
					for (int i = 0; i < size; i++) {
						String line1 = reader.readLine();
						String line2 = reader.readLine();
						String line3 = reader.readLine();
						if(type ==2) {
							String[] names = { line1, line2, line3 };
							nameV.add(names);
							modelNameV.add(line3);
						}	
					}
					if(type==2) {
						nameList.setListData(modelNameV);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			com.torvatec.Debug.closeQuietly(reader);
		}
	}
	
	/**
	 * A null name prompts the user for the file. Writes the same keys that load reads, and for
	 * each model writes nameV's first two names and the possibly updated path from modelNameV, so
	 * the result can be reloaded with type 2. Any exception shows a dialog and returns false.
	 */
	private boolean save(String fileName) {
		if(fileName == null) {
			TomoFileDialog fileDialog = new TomoFileDialog(this,"Save",FileDialog.SAVE,"*_build3d.parm");
			fileName = fileDialog.getFileName();
			if(fileName ==null) {
				return false;
			}
		}
		
		try {
			FileOutputStream stream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(stream);
			
			writer.println("3D Topography File = " + this.topFileName);
			writer.println("3D Grid Model File = " + this.outFileName);
			writer.println("xmin = " + this.xmin);
			writer.println("ymin = " + this.ymin);
			writer.println("zmin = " + this.zmin);
			writer.println("xmax = " + this.xmax);
			writer.println("ymax = " + this.ymax);
			writer.println("zmax = " + this.zmax);
			writer.println("dx = " + this.dx);
			writer.println("dy = " + this.dy);
			writer.println("dz = " + this.dz);
			writer.println("npx = " + this.npx);
			writer.println("npy = " + this.npy);
			writer.println("npz = " + this.npz);
			
			int size = this.nameV.size();
			writer.println("number = " + size);
			for(int i=0;i<size;i++) {
				String[] names = this.nameV.get(i);
				writer.println(names[0]);
				writer.println(names[1]);
				writer.println(modelNameV.get(i));
			}
			
			writer.flush();
			stream.flush();
			writer.close();
			stream.close();
			return true;
		}catch(Exception e) {
			JOptionPane.showMessageDialog(this, "Error to svae parameters.\n"+e.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	private void updateFileName(int index) {
		String name = modelNameV.get(index);
		// The file dialog is opened in the model's own folder, then the shared static directory is
		// restored so this browse doesn't change where other dialogs open.
		String directory = TomoFileDialog.directory;
		TomoFileDialog fileDialog = new TomoFileDialog(this, "Load Model File", FileDialog.LOAD, "*.mdl",
				new File(name).getParentFile());
		String fileName = fileDialog.getFileName();
		TomoFileDialog.directory = directory;
		if (fileName == null) {
			return;
		}
		// Only modelNameV changes; the list is reset so the new path shows, and the row stays
		// selected.
		modelNameV.set(index, fileName);
		nameList.setListData(modelNameV);
		nameList.setSelectedIndex(index);
	}

	/**
	 * b true saves parameters only, to a user-chosen file; b false saves them beside the output
	 * and builds the model. Every field is parsed even after an error, so one dialog lists all
	 * problems.
	 */
	private void apply(boolean b) {
		if (!this.checkFile()) {
			return;
		}
		this.topFileName = this.topFilePanel.getFileName();
		this.outFileName = this.outFilePanel.getFileName();
		
		if(outFileName==null) {
			JOptionPane.showMessageDialog(this, "Output 3D Grid Model File is not valid.", "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		String err = "";
		try {
			this.xmin = Float.parseFloat(this.xminField.getText());
		} catch (Throwable e) {
			err += "x min is not valid. " + e.getMessage() + "\n";
		}
		try {
			this.xmax = Float.parseFloat(this.xmaxField.getText());
		} catch (Throwable e) {
			err += "x max is not valid. " + e.getMessage() + "\n";
		}
		try {
			this.ymin = Float.parseFloat(this.yminField.getText());
		} catch (Throwable e) {
			err += "y min is not valid. " + e.getMessage() + "\n";
		}
		try {
			this.ymax = Float.parseFloat(this.ymaxField.getText());
		} catch (Throwable e) {
			err += "y max is not valid. " + e.getMessage() + "\n";
		}
		try {
			this.zmin = Float.parseFloat(this.zminField.getText());
		} catch (Throwable e) {
			err += "z min is not valid. " + e.getMessage() + "\n";
		}
		try {
			this.zmax = Float.parseFloat(this.zmaxField.getText());
		} catch (Throwable e) {
			err += "z max is not valid. " + e.getMessage() + "\n";
		}
		// Range checks run only when all six bounds parsed, since a failed parse leaves the old
		// field value in place.
		if (err.length() == 0) {
			if (this.xmin >= this.xmax) {
				err += "x min must be small than x max.\n";
			}
			if (this.ymin >= this.ymax) {
				err += "y min must be small than y max.\n";
			}
			if (this.zmin >= this.zmax) {
				err += "z min must be small than z max.\n";
			}
		}

		try {
			this.dx = Float.parseFloat(this.dxField.getText());
			if (this.dx <= 0) {
				err += "dx <= 0 is not valid.";
			}
		} catch (Throwable e) {
			err += "dx is not valid. " + e.getMessage() + "\n";
		}
		try {
			this.dy = Float.parseFloat(this.dyField.getText());
			if (this.dy <= 0) {
				err += "dy <= 0 is not valid.";
			}
		} catch (Throwable e) {
			err += "dy is not valid. " + e.getMessage() + "\n";
		}
		try {
			this.dz = Float.parseFloat(this.dzField.getText());
			if (this.dz <= 0) {
				err += "dz <= 0 is not valid.";
			}
		} catch (Throwable e) {
			err += "dz is not valid. " + e.getMessage() + "\n";
		}

		try {
			this.npx = Integer.parseInt(this.npxField.getText());
			if (this.npx < 0) {
				err += "Smoothing Points in X < 0 is not valid.";
			}
		} catch (Throwable e) {
			err += "Smoothing Points in X is not valid. " + e.getMessage() + "\n";
		}
		try {
			this.npy = Integer.parseInt(this.npyField.getText());
			if (this.npy < 0) {
				err += "Smoothing Points in Y < 0 is not valid.";
			}
		} catch (Throwable e) {
			err += "Smoothing Points in Y is not valid. " + e.getMessage() + "\n";
		}
		try {
			this.npz = Integer.parseInt(this.npzField.getText());
			if (this.npz < 0) {
				err += "Smoothing Points in Z < 0 is not valid.";
			}
		} catch (Throwable e) {
			err += "Smoothing Points in Z is not valid. " + e.getMessage() + "\n";
		}

		// The messages appended for non-positive spacing or negative smoothing counts carry no
		// newline, so they run together with the next message in the error text.
		if (err.length() > 1) {
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		if(b) {
			this.save(null);
			return;
		}
		// find parameter file
		String name=FileNameManager.getFileName(outFileName, "_build3d.parm");
		if(!this.save(name)) {
			return;
		}
		
		// The old model file is removed before the run so a failed run leaves no stale output.
		File file=new File(outFileName);
		if(file.exists()) {
			file.delete();
		}

		// OK stays disabled while the worker thread runs, and the thread re-enables it after
		// runTask returns, including early returns on load errors.
		okButton.setEnabled(false);
		new Thread() {
			public void run() {
				runTask();
				okButton.setEnabled(true);
				statusBar.setText(" ");
				statusBar.setProgressValue(0);
			}
		}.start();
	}

	/**
	 * Removes the model lines drawn on the map before disposing the dialog.
	 */
	private void close() {
		app.cleanModelLine();
		
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Every model needs its first name, second name and current model file to exist; all missing
	 * paths are gathered into one message.
	 */
	private boolean checkFile() {
		String err = "";
		for (int i = 0; i < this.nameV.size(); i++) {
			String[] names = this.nameV.get(i);
			String name2 = modelNameV.get(i);

			File file0 = new File(names[0]);
			File file1 = new File(names[1]);
			File file2 = new File(name2);

			if (!file0.exists()) {
				err += names[0] + "\n";
			}
			if (!file1.exists()) {
				err += names[1] + "\n";
			}
			if (!file2.exists()) {
				err += name2 + "\n";
			}
		}

		if (err.length() > 1) {
			err = "The file does not exist:\n" + err;
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	/*
	 * run task
	 */
	private class MODEL {
		/**
		 * For a 2D model, grid is [nx][nz] with x0/dx along the model and z0/dz in depth. xx/yy
		 * hold each column's map position, zz its top depth and index its top row. For topography,
		 * loaded by loadTop, nz counts rows along y, z0/dz give the y origin and step, and grid is
		 * [nz][nx].
		 */
		float[] xx, yy, zz;
		int[] index;
		int nx, nz;
		float x0, z0, dx, dz;
		int iunit;
		float[][] grid;

		/**
		 * Sizes the per-column arrays from nx, so nx must be set first; loadData calls it after
		 * loadModel has read the header.
		 */
		public void init() {
			this.xx = new float[this.nx];
			this.yy = new float[this.nx];
			this.zz = new float[this.nx];
			this.index = new int[this.nx];
		}
	}

	/**
	 * Reads the line file: a count, then that many "x y" lines. A blank line keeps a 0,0 pair at
	 * its index.
	 */
	private MODEL loadData(String lNmae, String mName) throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader(lNmae));
		float projectLine[][];
		try {
			String line = reader.readLine().trim();
			int np = Integer.parseInt(line);
			projectLine = new float[np][2];
			for (int i = 0; i < np; i++) {
				line = reader.readLine();
				if (line == null || line.trim().length() == 0) {
					continue;
				}
				StringTokenizer tokenizer = new StringTokenizer(line);
				projectLine[i][0] = Float.parseFloat(tokenizer.nextToken());
				projectLine[i][1] = Float.parseFloat(tokenizer.nextToken());
			}
		} finally {
			reader.close();
		}

		LineTraverse lineDoc = new LineTraverse(projectLine);

		MODEL model = this.loadModel(mName);
		model.init();

		// Each model column's coordinate x0 + i*dx, with 0 as the second coordinate, goes through
		// line_to_geom, and xout/yout become the column's map position.
		for (int i = 0; i < model.nx; i++) {
			float xx = model.x0 + i * model.dx;
			float yy = 0;
			lineDoc.line_to_geom(xx, yy);
			model.xx[i] = lineDoc.xout;
			model.yy[i] = lineDoc.yout;
		}

		return model;
	}

	/**
	 * The header holds nx nz dx [dz] x0 z0 iunit; with exactly 7 tokens dz is read, otherwise dz
	 * equals dx.
	 */
	private MODEL loadModel(String fileName) throws Exception {
		MODEL model = new MODEL();

		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		try {
			String line = reader.readLine();
			StringTokenizer tokenizer = new StringTokenizer(line);
			int m = tokenizer.countTokens();
			model.nx = Integer.parseInt(tokenizer.nextToken());
			model.nz = Integer.parseInt(tokenizer.nextToken());
			model.dx = Float.parseFloat(tokenizer.nextToken());
			if (m == 7) {
				model.dz = Float.parseFloat(tokenizer.nextToken());
			} else {
				model.dz = model.dx;
			}
			model.x0 = Float.parseFloat(tokenizer.nextToken());
			model.z0 = Float.parseFloat(tokenizer.nextToken());
			model.iunit = Integer.parseInt(tokenizer.nextToken());
			model.grid = new float[model.nx][model.nz];

			// Values run depth row by depth row, and one row may span several lines; lines are
			// read until nx values of the row are stored into grid[ix][iz].
			for (int iz = 0; iz < model.nz; iz++) {
				int ix = 0;
				while (ix < model.nx) {
					line = reader.readLine();
					tokenizer = new StringTokenizer(line);
					while (tokenizer.hasMoreTokens()) {
						float v = Float.parseFloat(tokenizer.nextToken());
						model.grid[ix++][iz] = v;
					}
				}
			}
		} finally {
			reader.close();
		}

		return model;
	}

	/**
	 * Header is ten lines: nx, ny (stored as nz), a skipped line, dx, dy (stored as dz), a skipped
	 * line, x0, y0 (stored as z0), and two skipped lines. Then ny*nx values follow one per line,
	 * row by row along y.
	 */
	private MODEL loadTop(String fileName) throws Exception {
		statusBar.setText("Load topography...");

		MODEL model = new MODEL();

		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		model.nx = Integer.parseInt(reader.readLine());
		model.nz = Integer.parseInt(reader.readLine());
		reader.readLine();
		model.dx = Float.parseFloat(reader.readLine());
		model.dz = Float.parseFloat(reader.readLine());
		reader.readLine();
		model.x0 = Float.parseFloat(reader.readLine());
		model.z0 = Float.parseFloat(reader.readLine());
		reader.readLine();
		reader.readLine();
		model.grid = new float[model.nz][model.nx];
		

		// Progress updates about every hundredth row; for example 250 rows give nstep 3.
		int nstep = model.nz/100 +1;
		int istep=0;
		for (int i = 0; i < model.nz; i++) {
			if (istep>= nstep) {
				statusBar.setText("Load topography...");
				statusBar.setProgressValue((1f+i) / model.nz);
				istep=0;
			}
			istep++;
			for (int j = 0; j < model.nx; j++) {
				model.grid[i][j] = Float.parseFloat(reader.readLine());
			}
		}
		reader.close();

		return model;
	}

	/**
	 * Writes the same ten-line header layout that loadTop reads, with the dialog's dx, dy, xmin
	 * and ymin, so the output can be loaded back as a topography file.
	 */
	private void saveTop(String fileName, float[][] top, int nx, int ny) {
		try {
			File file=new File(fileName);
			if(file.exists()) {
				file.delete();
			}

			FileOutputStream stream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(stream);

			writer.println(nx);
			writer.println(ny);
			writer.println(1);

			writer.println(dx);
			writer.println(dy);
			writer.println(0);

			writer.println(xmin);
			writer.println(ymin);
			writer.println(0);
			writer.println(0);
			
			int nstep = ny/100 +1;
			int istep=0;
			for (int i = 0; i < ny; i++) {
				if (istep>= nstep) {
					statusBar.setText("Save topography...");
					statusBar.setProgressValue((1f+i) / ny);
					istep=0;
				}
				istep++;
				for (int j = 0; j < nx; j++) {
					writer.println(top[i][j]);
				}
			}

			writer.flush();
			stream.flush();
			writer.close();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error to svae top.\n" + e.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Smooths each row along x with half-width nxx, then each column along y with nyy. in and out
	 * are scratch buffers of at least max(nx, ny) entries, and in is overwritten.
	 */
	private void smoothSurface(float[][] data, int nx, int ny, int nxx, int nyy, float[] in, float[] out) {
		for (int iy = 0; iy < ny; iy++) {
			for (int ix = 0; ix < nx; ix++) {
				in[ix] = data[iy][ix];
			}
			this.smoothData(in, out, nx, nxx);
			for (int ix = 0; ix < nx; ix++) {
				data[iy][ix] = out[ix];
			}
		}
		for (int ix = 0; ix < nx; ix++) {
			for (int iy = 0; iy < ny; iy++) {
				in[iy] = data[iy][ix];
			}
			this.smoothData(in, out, ny, nyy);
			for (int iy = 0; iy < ny; iy++) {
				data[iy][ix] = out[iy];
			}
		}
	}

	/**
	 * Centered moving average built from a running sum that overwrites src in place, so src holds
	 * prefix sums afterwards. Near the ends the window shrinks to stay symmetric. For example
	 * 1,2,3,4,5 with h=1 gives 1,2,3,4,5, and h=0 copies the input. np must be at least 2h+1,
	 * since the first loop reads src[2h].
	 */
	private void smoothData(float[] src, float[] dst, int np, int h) {
		for (int i = 1; i < np; i++) {
			src[i] = src[i - 1] + src[i];
		}
		for (int i = 0; i <= h; i++) {
			dst[i] = src[i * 2] / (i * 2 + 1);
		}
		int hh = h * 2 + 1;
		for (int i = h + 1; i < np - h; i++) {
			dst[i] = (src[i + h] - src[i - h - 1]) / hh;
		}
		// The tail window has half-width np-1-i; for i = np-1 it is just that point.
		for (int i = np - h; i < np; i++) {
			hh = np - 1 - i;
			dst[i] = (src[np - 1] - src[i - hh - 1]) / (hh * 2 + 1);
		}
	}

	/**
	 * Unit codes 1 to 3 select fixed air values, with the maximum slightly above the fill value;
	 * any other code leaves both at 0.
	 */
	private void setAirVelocity(int iunit) {
		airVelocity = 0;
		if (iunit == 1) {
			airVelocity = 340;
		} else if (iunit == 2) {
			airVelocity = 1116;
		} else if (iunit == 3) {
			airVelocity = 0.34f;
		}

		airVelocityMax = 0;
		if (iunit == 1) {
			airVelocityMax = 341;
		} else if (iunit == 2) {
			airVelocityMax = 1120;
		} else if (iunit == 3) {
			airVelocityMax = 0.341f;
		}
	}

	/**
	 * Bilinear interpolation in cell (ix, iy); xx and yy are fractions 0..1 within the cell. For
	 * example xx=0.5, yy=0 averages z1 and z2.
	 */
	private float getZ(float xx, float yy, int ix, int iy, float[][] data) {
		float z1 = data[iy][ix];
		float z2 = data[iy][ix + 1];
		float z3 = data[iy + 1][ix + 1];
		float z4 = data[iy + 1][ix];
		float z = (1 - xx) * (1 - yy) * z1 + xx * (1 - yy) * z2 + xx * yy * z3 + (1 - xx) * yy * z4;
		return z;
	}

	/**
	 * Narrows the index range by comparing only the two ends' squared distances and recursing into
	 * the half on the closer end (ties go to i2), until the ends are adjacent. For example 0..10
	 * with index 0 closer continues on 0..5.
	 */
	private int findNearestPoint(float x, float y, float[] xx, float[] yy, int i1, int i2) {
		if (i1 == i2) {
			return i1;
		}
		double d1 = (x - xx[i1]) * (x - xx[i1]) + (y - yy[i1]) * (y - yy[i1]);
		double d2 = (x - xx[i2]) * (x - xx[i2]) + (y - yy[i2]) * (y - yy[i2]);
		if (d1 < d2) {
			if (Math.abs(i1 - i2) == 1) {
				return i1;
			} else {
				return findNearestPoint(x, y, xx, yy, i1, (i1 + i2) / 2);
			}
		} else {
			if (Math.abs(i1 - i2) == 1) {
				return i2;
			} else {
				return findNearestPoint(x, y, xx, yy, (i1 + i2) / 2, i2);
			}
		}
	}

	// build surface with top
	private float[][] buildTop(int nx, int ny, MODEL top) {
		// When the topography grid already matches the output grid within 0.1, its array is
		// returned as-is without resampling.
		if (top.nx == nx && top.nz == ny && Math.abs(top.x0 - this.xmin) < 0.1f && Math.abs(top.z0 - this.ymin) < 0.1f
				&& Math.abs(top.dx - this.dx) < 0.1f && Math.abs(top.dz - this.dy) < 0.1f) {
			return top.grid;
		}

		float[][] newTop = new float[ny][nx];
		int ix = 0, iy = 0;
		float x, y, xx, yy;
		
		int nstep = ny/100 +1;
		int istep=0;
		
		for (int i = 0; i < ny; i++) {
			if (istep>= nstep) {
				statusBar.setText("Build topography...");
				statusBar.setProgressValue((1f+i) / ny);
				istep=0;
			}
			istep++;
			
			y = ymin + dy * i;
			// y is clamped to the topography's range, and iy is kept to at most nz-2 so iy+1 is
			// valid. For example z0=100, dz=10, y=125 gives iy=2 and fraction 0.5.
			if (y <= top.z0) {
				iy = 0;
				y = top.z0;
			} else {
				iy = (int) ((y - top.z0) / top.dz);
				if (iy >= top.nz - 1) {
					iy = top.nz - 2;
					y = top.z0 + top.dz * (top.nz - 1);
				}
			}
			yy = top.z0 + top.dz * iy;
			y = (y - yy) / top.dz;

			for (int j = 0; j < nx; j++) {
				x = xmin + dx * j;
				if (x <= top.x0) {
					ix = 0;
					x = top.x0;
				} else {
					ix = (int) ((x - top.x0) / top.dx);
					if (ix >= top.nx - 1) {
						ix = top.nx - 2;
						x = top.x0 + top.dx * (top.nx - 1);
					}
				}
				xx = top.x0 + top.dx * ix;
				x = (x - xx) / top.dx;

				newTop[i][j] = this.getZ(x, y, ix, iy, top.grid);
			}
		}
		return newTop;
	}

	// build surface with models
	private float[][] buildTop(int nx, int ny, MODEL[] models) {
		// Surface from the 2D models' top depths only; zz must already be set by setModelTop.
		float[][] newTop = new float[ny][nx];

		int size = models.length;
		double[] dd = new double[size];
		double[] zz = new double[size];
		
		int nstep = ny/100 +1;
		int istep=0;

		for (int i = 0; i < ny; i++) {
			if (istep>= nstep) {
				statusBar.setText("Build topography...");
				statusBar.setProgressValue((1f+i) / ny);
				istep=0;
			}
			istep++;
			
			float y = ymin + dy * i;
			for (int j = 0; j < nx; j++) {
				float x = xmin + dx * j;
				newTop[i][j] = this.getZ(x, y, models, size, dd, zz);
			}
		}
		return newTop;
	}

	/**
	 * A column's top is the first depth whose velocity exceeds airVelocityMax. A column with no
	 * such cell keeps zz and index at 0 from init.
	 */
	private void setModelTop(MODEL[] models, int size) {
		for (int k = 0; k < size; k++) {
			MODEL model = models[k];

			for (int ix = 0; ix < model.nx; ix++) {
				for (int iz = 0; iz < model.nz; iz++) {
					if (model.grid[ix][iz] > airVelocityMax) {
						model.zz[ix] = model.z0 + model.dz * iz;
						model.index[ix] = iz;
						break;
					}
				}
			}
		}
	}

	/**
	 * Squared distance to each model's nearest column; within 1 unit that model's top is returned
	 * directly. Otherwise tops are weighted by 1/d². For example tops 100 and 200 at d² 4 and 16
	 * give 37.5/0.3125 = 120.
	 */
	private float getZ(float x, float y, MODEL[] models, int size, double[] dd, double[] zz) {
		for (int k = 0; k < size; k++) {
			MODEL model = models[k];

			int ix = this.findNearestPoint(x, y, model.xx, model.yy, 0, model.nx - 1);
			dd[k] = (x - model.xx[ix]) * (x - model.xx[ix]) + (y - model.yy[ix]) * (y - model.yy[ix]);
			zz[k] = model.zz[ix];
			if (dd[k] < 1) {
				return (float) zz[k];
			}
		}

		double u = 0;
		double w = 0;
		for (int k = 0; k < size; k++) {
			u += zz[k] / dd[k];
			w += 1 / dd[k];
		}
		return (float) (u / w);
	}

	/**
	 * Works out the nearest column and squared distance per model for each node, then leaves the
	 * column fill to setModelVelocity.
	 */
	private void buildGridModel(float[][][] grid, int nx, int ny, int nz, MODEL[] models, int size) {
		statusBar.setText("Build grid model...");
		statusBar.setProgressValue(0);
		
		int[] index = new int[size];
		double[] dd = new double[size];
		
		int nstep = ny/100 +1;
		int istep=0;

		for (int i = 0; i < ny; i++) {
			if (istep>= nstep) {
				statusBar.setText("Build grid model...");
				statusBar.setProgressValue((1f+i) / ny);
				istep=0;
			}
			istep++;
			
			float y = ymin + dy * i;
			for (int j = 0; j < nx; j++) {
				float x = xmin + dx * j;
				for (int k = 0; k < size; k++) {
					MODEL model = models[k];

					int ix = findNearestPoint(x, y, model.xx, model.yy, 0, model.nx - 1);
					index[k] = ix;
					dd[k] = (x - model.xx[ix]) * (x - model.xx[ix]) + (y - model.yy[ix]) * (y - model.yy[ix]);
				}

				this.setModelVelocity(grid, j, i, nz, index, dd, models, size);
			}
		}
	}

	/**
	 * Fills one vertical column of the grid with depths measured from the surface. Depth z = dz*iz
	 * maps to model row z/model.dz plus the column's top row, clamped to the last row. For example
	 * dz=5, model dz=10, top row 3, iz=3 gives row 4.
	 */
	private void setModelVelocity(float[][][] grid, int ix, int iy, int nz, int[] index, double[] dd, MODEL[] models,
			int size) {
		for (int k = 0; k < size; k++) {
			// Within 1 unit of a model line, that model's column is copied unblended and the rest
			// are ignored.
			if (dd[k] < 1) {
				int ixx = index[k];
				for (int iz = 0; iz < nz; iz++) {
					float z = dz * iz;
					int ii = (int) (z / models[k].dz) + models[k].index[ixx];
					if (ii > models[k].nz - 1) {
						ii = models[k].nz - 1;
					}
					grid[iz][iy][ix] = models[k].grid[ixx][ii];
				}
				return;
			}
		}

		// Otherwise each depth is an inverse-square-distance blend of every model's value at that
		// depth below its own top.
		for (int iz = 0; iz < nz; iz++) {
			float z = dz * iz;
			double u = 0;
			double w = 0;
			for (int k = 0; k < size; k++) {
				int ixx = index[k];
				int ii = (int) (z / models[k].dz) + models[k].index[ixx];
				if (ii > models[k].nz - 1) {
					ii = models[k].nz - 1;
				}

				u += models[k].grid[ixx][ii] / dd[k];
				w += 1 / dd[k];
			}
			grid[iz][iy][ix] = (float) (u / w);
		}
	}

	/**
	 * Until here each column starts at the surface; this moves it down by the number of dz cells
	 * between zmin and the surface and fills the cells above with airVelocity. For example zmin=0,
	 * dz=10, surface 35 gives a shift of 3. A shift of 0 or less leaves the column unchanged, and
	 * one above nz becomes all air.
	 */
	private void shiftGridModel(float[][][] grid, int nx, int ny, int nz, float[][] surface) {
		statusBar.setText("Finalize grid model...");
		statusBar.setProgressValue(0);
		
		int nstep = ny/100 +1;
		int istep=0;
		
		for (int iy = 0; iy < ny; iy++) {
			if (istep>= nstep) {
				statusBar.setText("Finalize grid model...");
				statusBar.setProgressValue((1f+iy) / ny);
				istep=0;
			}
			istep++;
			
			for (int ix = 0; ix < nx; ix++) {
				int index = (int) ((surface[iy][ix] - this.zmin) / this.dz);
				if (index > nz) {
					index = nz;
				}
				if (index > 0) {
					for (int iz = nz - 1; iz >= index; iz--) {
						grid[iz][iy][ix] = grid[iz - index][iy][ix];
					}
					for (int iz = 0; iz < index; iz++) {
						grid[iz][iy][ix] = this.airVelocity;
					}
				}
			}
		}
	}

	/**
	 * Writes a 40-byte header (nx, ny, nz, dx, dy, dz, xmin, ymin, zmin, iunit) and then nz slices
	 * of ny rows of nx floats. The slice buffer is reused for the header. Returns null on success
	 * or an error message.
	 */
	private String saveGridModel(int nx, int ny, int nz, int iunit, float[][][] grid) {
		statusBar.setText("Save grid model...");
		statusBar.setProgressValue(0);
		
		int m = nx * ny * 4;
		byte[] byteBuff = new byte[m];
		RandomAccessFile writer = null;
		
		try {
			File file = new File(this.outFileName);
			if(file.exists()) {
				file.delete();
			}
			
			writer = new RandomAccessFile(this.outFileName, "rw");
			
			ByteUtil.putInt(nx, byteBuff, 0);
			ByteUtil.putInt(ny, byteBuff, 4);
			ByteUtil.putInt(nz, byteBuff, 8);
			ByteUtil.putFloat(this.dx,byteBuff,12);
			ByteUtil.putFloat(this.dy,byteBuff,16);
			ByteUtil.putFloat(this.dz,byteBuff,20);
			ByteUtil.putFloat(this.xmin,byteBuff,24);
			ByteUtil.putFloat(this.ymin,byteBuff,28);
			ByteUtil.putFloat(this.zmin,byteBuff,32);
			ByteUtil.putInt(iunit, byteBuff, 36);
			
			writer.write(byteBuff,0,40);
			
			int nstep = nz/100 +1;
			int istep=0;
			for (int iz = 0; iz < nz; iz++) {
				if (istep>= nstep) {
					statusBar.setText("Save grid model...");
					statusBar.setProgressValue((1f+iz) / nz);
					istep=0;
				}
				istep++;
				
				for (int iy = 0; iy < ny; iy++) {
					int py=iy*nx*4;
					for (int ix = 0; ix < nx; ix++) {
						int px=py+ix*4;
						ByteUtil.putFloat(grid[iz][iy][ix],byteBuff,px);
					}
				}
				writer.write(byteBuff,0,m);
			}
			writer.close();
			return null;
		} catch (Exception e) {
			e.printStackTrace();

			com.torvatec.Debug.closeQuietly(writer);
			String err = "Error to save grid model:\n" + e.getMessage();
			return err;
		}
	}

	/**
	 * Runs three passes with one scratch surface sized for every slice shape: z slices (x and y),
	 * y slices (x and z) and x slices (y and z). Each axis is therefore smoothed twice, with
	 * half-width np/2.
	 */
	private void smoothGridModel(float[][][] grid, int nx, int ny, int nz) {
		statusBar.setText("Smooth grid model...");
		statusBar.setProgressValue(0);
		
		int max = Math.max(nz, Math.max(nx, ny));
		float[] in = new float[max];
		float[] out = new float[max];

		float[][] surface = new float[Math.max(nz, ny)][Math.max(ny, nx)];
		
		// Progress spans all three passes as one count of nx+ny+nz slices, with istep carried over
		// between passes.
		int m=nx+ny+nz;
		int nstep = m/100+1;
		int istep=0;
		for (int iz = 0; iz < nz; iz++) {
			if (istep>= nstep) {
				statusBar.setText("Smooth grid model...");
				statusBar.setProgressValue((1f+iz) /m);
				istep=0;
			}
			istep++;
			
			for (int iy = 0; iy < ny; iy++) {
				for (int ix = 0; ix < nx; ix++) {
					surface[iy][ix] = grid[iz][iy][ix];
				}
			}
			this.smoothSurface(surface, nx, ny, npx / 2, npy / 2, in, out);
			for (int iy = 0; iy < ny; iy++) {
				for (int ix = 0; ix < nx; ix++) {
					grid[iz][iy][ix] = surface[iy][ix];
				}
			}
		}
		for (int iy = 0; iy < ny; iy++) {
			if (istep>= nstep) {
				statusBar.setText("Smooth grid model...");
				statusBar.setProgressValue((1f+iy+nz) /m);
				istep=0;
			}
			istep++;
			
			for (int iz = 0; iz < nz; iz++) {
				for (int ix = 0; ix < nx; ix++) {
					surface[iz][ix] = grid[iz][iy][ix];
				}
			}
			this.smoothSurface(surface, nx, nz, npx / 2, npz / 2, in, out);
			for (int iz = 0; iz < nz; iz++) {
				for (int ix = 0; ix < nx; ix++) {
					grid[iz][iy][ix] = surface[iz][ix];
				}
			}
		}
		for (int ix = 0; ix < nx; ix++) {
			if (istep>= nstep) {
				statusBar.setText("Smooth grid model...");
				statusBar.setProgressValue((1f+ix+nz+ny) /m);
				istep=0;
			}
			istep++;
			
			for (int iz = 0; iz < nz; iz++) {
				for (int iy = 0; iy < ny; iy++) {
					surface[iz][iy] = grid[iz][iy][ix];
				}
			}
			this.smoothSurface(surface, ny, nz, npy / 2, npz / 2, in, out);
			for (int iz = 0; iz < nz; iz++) {
				for (int iy = 0; iy < ny; iy++) {
					grid[iz][iy][ix] = surface[iz][iy];
				}
			}
		}
	}

	// run task
	private void runTask() {
		// build grid model
		int nx = (int) Math.ceil((xmax - xmin) / dx);
		// Cell counts round up to cover the whole range; for example x from 0 to 1000 with dx 30
		// gives 33.33, which becomes 34 columns.
		int ny = (int) Math.ceil((ymax - ymin) / dy);
		int nz = (int) Math.ceil((zmax - zmin) / dz);

		System.out.println("Grid Model Size (nx*ny*nz) = " + nx + " x " + ny + " x " + nz + " = "
				+ ((long) nz) * ((long) ny) * ((long) nx) * ((long) 4) / ((long) 1024) / ((long) 1024) + " mb");

		float[][][] grid = new float[nz][ny][nx];

		// load 2D model
		int size = nameV.size();
		MODEL[] models = new MODEL[size];
		MODEL top = null;

		statusBar.setText("Load data...");
		statusBar.setProgressValue(0);
		try {
			app.cleanModelLine();
			
			for (int i = 0; i < size; i++) {
				statusBar.setText("Load data...");
				statusBar.setProgressValue(((float)(1 + i)) / size);
				String[] names = nameV.get(i);
				String lNmae = names[1];
				String mName = modelNameV.get(i);

				models[i] = this.loadData(lNmae, mName);
				if (models[i] == null) {
					return;
				}

				app.drawModelLine(models[i].xx, models[i].yy, models[i].nx);

				// All models must share the first model's unit code, since the air values and the
				// output header use models[0].iunit.
				if (i > 0) {
					if (models[0].iunit != models[i].iunit) {
						String err = "2D grid models have different unit.";
						JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
			}

			// A null topography name means the surface is built from the model tops instead.
			if (topFileName != null) {
				top = this.loadTop(topFileName);
			}
		} catch (Exception e) {
			e.printStackTrace();

			String err = "Error to load data file:\n" + e.getMessage();
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		statusBar.setText("Set data...");
		statusBar.setProgressValue(0);
		// setModelTop must follow setAirVelocity because it compares against airVelocityMax.
		this.setAirVelocity(models[0].iunit);
		this.setModelTop(models, size);

		// build top
		statusBar.setText("Build topography...");
		statusBar.setProgressValue(0);
		
		float[][] surface = null;

		// build top
		if (top == null) {
			surface = this.buildTop(nx, ny, models); // use model
			// The model-based surface is always smoothed: half-width 2 unless the smoothing count
			// exceeds 5, for example npx 8 gives 4.
			int npxx = 2, npyy = 2;
			if (npx > 5) {
				npxx = npx / 2;
			}
			if (npy > 5) {
				npyy = npy / 2;
			}
			int max = Math.max(nx, ny);
			float[] in = new float[max];
			float[] out = new float[max];
			this.smoothSurface(surface, nx, ny, npxx, npyy, in, out);
		} else {
			surface = this.buildTop(nx, ny, top); // use file
		}

		// save top 3top
		statusBar.setText("Save topography...");
		// The topography file sits beside the output, with .3mdlb replaced by .3top.
		String fileName = this.outFileName.replace(".3mdlb", ".3top");
		this.saveTop(fileName, surface, nx, ny);

		// build grid model
		statusBar.setText("Build grid model...");
		statusBar.setProgressValue(0);

		// The grid is filled relative to the surface, smoothed and only then shifted, so smoothing
		// never mixes in the air cells.
		this.buildGridModel(grid, nx, ny, nz, models, size);
		
		// smoothing model
		if (npx > 1 || npy > 1 || npz > 1) {
			this.smoothGridModel(grid, nx, ny, nz);
		}

		// move z;
		this.shiftGridModel(grid, nx, ny, nz, surface);

		// output grid model
		String err = this.saveGridModel(nx, ny, nz, models[0].iunit, grid);
		
		statusBar.setText(" ");
		statusBar.setProgressValue(0);
		if (err == null) {
			JOptionPane.showMessageDialog(this, "Create 3D Model File has been completed.", "Info",
					JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(this, "Error to Create 3D Model File.\n" + err, "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		
		this.okButton.setEnabled(true);
		
		app.cleanModelLine();
	}

}
