/*
 * A non-modal dialog where the user picks how phantom lines are built between a top layer and a
 * bottom layer of the velocity model, enters that method's parameters and runs the build. The
 * constructor builds the widgets, reads the last saved parameters from the project's parm file
 * into fields, and then initParameters copies them into the widgets and disables the methods that
 * the chosen layers, their lineType or the SEG-Y mode cannot support. Apply checks the input with
 * isComplete, checks that the layers the method reads have velocities (optionally extracting them
 * from the model), saves the parameters and starts PhantomTask. PhantomTask runs buildPhantomLine,
 * updateVelocityModel and addPhantomLine in that order on its own thread, then re-enables the
 * dialog and redraws the view on the event thread. The parameter fields are shared by file loading
 * and saving, validation and the background task.
 */
package com.torvatec.velmod;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.TomoFileDialog;

import java.awt.Color;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Dialog state is kept twice: in the widgets, and in plain fields that isComplete fills from the
 * widgets and that the file code and PhantomTask read.
 */
public class LayerPhantomDialog extends JDialog {
	private VelmodView view;
	/**
	 * Indices into view.layerdoc of the top and bottom layer; -1 means no layer on that side, and
	 * buildPhantomLine then creates a synthetic top or bottom layer in its place.
	 */
	private int iLayer1, iLayer2;
	private JRadioButton interpolateBtn, topdownBtn, bottomupBtn, bottomupdownBtn;
	private JRadioButton constantBtn, gradientBtn, nothingBtn;
	private JCheckBox velocityTypeBox;
	private Field nLineField, depthIntervalField, velIntervalField;
	private Field velocityField, hGradientField, vGradientField;
    /**
     * Method code 1 to 6, in the order getTypeValue tests the buttons: interpolate, top down,
     * bottom up, bottom up-down, constant, gradient; 0 means no visible method is selected.
     */
    private int type = 1;
	/**
	 * nLine -1, depthInterval -1 and velInterval -1.1f mark values not read from a file;
	 * initParameters copies a value into its field only when it differs from its marker.
	 */
	private int nLine = -1;
	private int vType = 0; // 1 for phantom line velocity extracted from velocity model
	private float depthInterval = -1;
	private float velInterval = -1.1f;
	/**
	 * Start at 0; initParameters treats velocity above 0, or either gradient non-zero, as a value
	 * to show.
	 */
	private float velocity;
	private float hgradient, vgradient;
	private JButton runButton, closeButton;
	
	/**
	 * init must run before readParameters and initParameters, because initParameters writes into
	 * the fields and clicks the radio buttons that init creates.
	 */
	public LayerPhantomDialog(Frame frame, VelmodView view,  int iLayer1, int iLayer2) {
		super(frame, false); // not a modal dialog
		this.setTitle("Layer Phantom");
		this.view = view;
		this.iLayer1 = iLayer1;
		this.iLayer2 = iLayer2;
		init();
		addMenuBar();
		String fileName = null;
		// The parameter file is found through FileNameManager, built from view.parms.fileName when
		// there is no main project; apply saves to the same name, so the next dialog opens with
		// the last applied values.
		if (view.doc.hasMainProject) {
			fileName = FileNameManager.getFileName("_velmod_layerPhantom.parm");
		} else {
			fileName = FileNameManager.getFileName(view.parms.fileName, File.separator, "velmod_layerPhantom.parm");
		}
		readParameters(fileName);
		initParameters();
		// Closing the window goes through close(), so the temporary line in the plot is cleared as
		// it is with the Close button.
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		addWindowListener(l);
	}
	
	/**
	 * Pushes the fields into the widgets, then limits the choices. doClick fires a button's action
	 * listener, so selecting a method also enables its fields. Choosing nothingBtn, which is in
	 * the same ButtonGroup, clears a saved choice that the current layers cannot support.
	 */
	private void initParameters() {
		// In shift-SEG-Y mode only bottom up-down remains, and only when a bottom layer exists;
		// otherwise nothing is selected and all fields are off.
		if (view.toolBar.getShiftSegyButton().isSelected()) {
			interpolateBtn.setEnabled(false);
			topdownBtn.setEnabled(false);
			bottomupBtn.setEnabled(false);
			gradientBtn.setEnabled(false);
			constantBtn.setEnabled(false);
			if (iLayer2 == -1) {
				bottomupdownBtn.setEnabled(false);
				nothingBtn.doClick();
			} else {
				bottomupdownBtn.doClick();
			}
			return;
		} 
		// from parameter file
		if (nLine >= 0) nLineField.setText(nLine+"");
		if (depthInterval >= 0.0f) depthIntervalField.setText(depthInterval+"");
		velocityTypeBox.setSelected((vType==1)?true:false);
		// Exact comparison with the -1.1f marker set at construction.
		if (velInterval != -1.1f) velIntervalField.setText(velInterval+"");
		if (velocity > 0.0f) velocityField.setText(velocity+"");
		// Both gradients are shown when either is non-zero, so a saved pair such as 0.0 and 0.5
		// comes back complete.
		if (hgradient != 0.0f || vgradient != 0.0f) {
			hGradientField.setText(hgradient+"");
			vGradientField.setText(vgradient+"");
		}
		// The saved method is clicked while all buttons are still enabled; the checks below then
		// disable buttons and may move the selection to nothingBtn.
		if (type == 1) interpolateBtn.doClick();
		else if (type == 2) topdownBtn.doClick();
		else if (type == 3) bottomupBtn.doClick();
		else if (type == 4) bottomupdownBtn.doClick();
		else if (type == 5) constantBtn.doClick();
		else if (type == 6) gradientBtn.doClick();
		
		// Without a top layer, interpolate and top down have nothing to start from, and in
		// segyType 1 bottom up-down is labelled as using the top layer's velocity. A saved type 6
		// is deselected here, but its button stays enabled.
		if (iLayer1 == -1) {
			this.interpolateBtn.setEnabled(false);
			this.topdownBtn.setEnabled(false);
			if (view.segydoc.segyType == 1)
				this.bottomupdownBtn.setEnabled(false);
			if (type == 1 || type == 2 || type == 6) this.nothingBtn.doClick();
			if (view.segydoc.segyType == 1
			     && type == 4) this.nothingBtn.doClick();
		}
		// Without a bottom layer, every method that reads the bottom layer is disabled and
		// deselected.
		if (iLayer2 == -1) {
			this.interpolateBtn.setEnabled(false);
			this.bottomupBtn.setEnabled(false);
			this.bottomupdownBtn.setEnabled(false);
			if (type == 1 || type == 3 || type == 4) this.nothingBtn.doClick();
		}
		if (iLayer1 != -1) {
			Line line1 = view.layerdoc.getLayer(iLayer1);
			// A top layer whose lineType is 3 rules out top down only.
			if (line1.lineType == 3) {
				this.topdownBtn.setEnabled(false);
				if (type == 2) this.nothingBtn.doClick();
			}
		}
		if (iLayer2 != -1) {
			Line line2 = view.layerdoc.getLayer(iLayer2);
			if (line2.lineType == 3) {
				this.bottomupBtn.setEnabled(false);
				this.bottomupdownBtn.setEnabled(false);
				if (type == 3 || type == 4) this.nothingBtn.doClick();
			} else if (line2.lineType == 2) {
			}
		}
		// When both layers have lineType 3, constant velocity is the only method left, so it is
		// selected.
		if (iLayer1 != -1 && iLayer2 != -1) {
			Line line1 = view.layerdoc.getLayer(iLayer1);
			Line line2 = view.layerdoc.getLayer(iLayer2);
			if (line1.lineType == 3 && line2.lineType == 3) {
				this.interpolateBtn.setEnabled(false);
				this.topdownBtn.setEnabled(false);
				this.bottomupBtn.setEnabled(false);
				this.bottomupdownBtn.setEnabled(false);
				this.gradientBtn.setEnabled(false);
				this.constantBtn.doClick();
			}
		}
	}
	
	/**
	 * The File menu is menu 0 of this bar; apply disables it and PhantomTask enables it again by
	 * that index.
	 */
	private void addMenuBar() {
		JMenuBar mb = new JMenuBar();
		this.setJMenuBar(mb);
		JMenu fileMenu = new JMenu("File");
		mb.add(fileMenu);
		JMenuItem loadItem = new JMenuItem("Load Parameters");
		JMenuItem saveItem = new JMenuItem("Save Parameters");
		JMenuItem exitItem = new JMenuItem("Exit");
		fileMenu.add(loadItem);
		fileMenu.add(saveItem);
		fileMenu.addSeparator();
		fileMenu.add(exitItem);
		
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadFile();
			}
		};
		loadItem.addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveFile();
			}
		};
		saveItem.addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		exitItem.addActionListener(l);
	}
	
	/**
	 * One-column GridBagLayout; row is incremented before each widget, so the first widget sits in
	 * row 1 and screen order equals creation order.
	 */
	private void init() {
        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);
        
        int row = 0;
        interpolateBtn = new JRadioButton("Interpolate Between Top-Bottom Layers");
        c.gridx = 0;
        c.gridy = ++row; 
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE; 
        c.anchor = GridBagConstraints.WEST; 
        c.insets = new Insets(10, 10, 0, 10); // top, left, bottom, right padding  
        layout.setConstraints(interpolateBtn, c);
        contentPane.add(interpolateBtn);
        
        topdownBtn = new JRadioButton("Top Layer Down");
        c.gridx = 0;
        c.gridy = ++row; 
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE; 
        c.anchor = GridBagConstraints.WEST; 
        c.insets = new Insets(0, 10, 0, 10); // top, left, bottom, right padding  
        layout.setConstraints(topdownBtn, c);
        contentPane.add(topdownBtn);
        
        bottomupBtn = new JRadioButton("Bottom Layer Up");
        c.gridx = 0;
        c.gridy = ++row; 
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE; 
        c.anchor = GridBagConstraints.WEST; 
        c.insets = new Insets(0, 10, 0, 10); // top, left, bottom, right padding  
        layout.setConstraints(bottomupBtn, c);
        contentPane.add(bottomupBtn);
        
        // The label depends on segyType: 0 and 2 get the bottom up-down wording, every other value
        // gets the top-velocity/bottom-gradient wording. apply and extractVelocity branch on the
        // same values.
        if (view.segydoc.segyType == 0 ||
        	view.segydoc.segyType == 2) {
        	bottomupdownBtn = new JRadioButton("Bottom Layer Velocity Up-Down");
        } else {
        	bottomupdownBtn = new JRadioButton("Top Layer Velocity - Bottom Layer Gradient");
        }
        c.gridx = 0;
        c.gridy = ++row; 
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE; 
        c.anchor = GridBagConstraints.WEST; 
        c.insets = new Insets(0, 10, 0, 10); // top, left, bottom, right padding  
        layout.setConstraints(bottomupdownBtn, c);
        contentPane.add(bottomupdownBtn);
              
        constantBtn = new JRadioButton("Constant Velocity");
        c.gridx = 0;
        c.gridy = ++row; 
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE; 
        c.anchor = GridBagConstraints.WEST; 
        c.insets = new Insets(0, 10, 0, 10); // top, left, bottom, right padding  
        layout.setConstraints(constantBtn, c);
        contentPane.add(constantBtn);
        
        gradientBtn = new JRadioButton("Gradient Velocity");
        c.gridx = 0;
        c.gridy = ++row; 
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE; 
        c.anchor = GridBagConstraints.WEST; 
        c.insets = new Insets(0, 10, 0, 10); // top, left, bottom, right padding  
        layout.setConstraints(gradientBtn, c);
        contentPane.add(gradientBtn);
        
        // nothingBtn is placed in the group but never added to the content pane; clicking it in
        // code clears the visible selection and calls off().
        nothingBtn = new JRadioButton();
        ButtonGroup g = new ButtonGroup();
        g.add(interpolateBtn);
        g.add(topdownBtn);
        g.add(bottomupBtn);
        g.add(constantBtn);
        g.add(gradientBtn);
        g.add(bottomupdownBtn);
        g.add(nothingBtn);
        
        velocityTypeBox = new JCheckBox("Phantom Line Velocity Extract From Model");
        c.gridx = 0;
        c.gridy = ++row; 
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE; 
        c.anchor = GridBagConstraints.WEST; 
        c.insets = new Insets(0, 10, 0, 10); // top, left, bottom, right padding  
        layout.setConstraints(velocityTypeBox, c);
        contentPane.add(velocityTypeBox);
        
        ActionListener l = new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		interpolateOn();
        	}
        };
        interpolateBtn.addActionListener(l);
        // One listener serves top down, bottom up and the checkbox, so toggling the checkbox
        // reruns moveDepthOn and updates whether the velocity field is editable.
        l = new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		moveDepthOn();
        	}
        };
        topdownBtn.addActionListener(l);
        bottomupBtn.addActionListener(l);
        velocityTypeBox.addActionListener(l);
        
        l = new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		constantOn();
        	}
        };
        constantBtn.addActionListener(l);
        l = new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		gradientOn();
        	}
        };
        gradientBtn.addActionListener(l);
        l = new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		topbottomOn();
        	}
        };
        bottomupdownBtn.addActionListener(l);
        l = new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		off();
        	}
        };
        nothingBtn.addActionListener(l);
        
        nLineField = new Field(Field.LEFT, "Number of Phantom Lines ");
        nLineField.setColumns(6);
        c.gridx = 0;
        c.gridy = ++row; 
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE; 
        c.anchor = GridBagConstraints.EAST; 
        c.insets = new Insets(10, 10, 0, 10); // top, left, bottom, right padding  
        layout.setConstraints(nLineField, c);
        contentPane.add(nLineField);
       
        depthIntervalField = new Field(Field.LEFT, "Phantom Line Interval ");
        depthIntervalField.setColumns(6);
        c.gridx = 0;
        c.gridy = ++row; 
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE; 
        c.anchor = GridBagConstraints.EAST; 
        c.insets = new Insets(10, 10, 0, 10); // top, left, bottom, right padding  
        layout.setConstraints(depthIntervalField, c);
        contentPane.add(depthIntervalField);
        
        velIntervalField = new Field(Field.LEFT, "Phantom Line Velocity Variety ");
        velIntervalField.setColumns(6);
        c.gridx = 0;
        c.gridy = ++row; 
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE; 
        c.anchor = GridBagConstraints.EAST; 
        c.insets = new Insets(10, 10, 0, 10); // top, left, bottom, right padding  
        layout.setConstraints(velIntervalField, c);
        contentPane.add(velIntervalField);
        
        velocityField = new Field(Field.LEFT, "Fill In Velocity ");
        velocityField.setColumns(6);
        c.gridx = 0;
        c.gridy = ++row; 
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE; 
        c.anchor = GridBagConstraints.EAST; 
        c.insets = new Insets(10, 10, 0, 10); // top, left, bottom, right padding  
        layout.setConstraints(velocityField, c);
        contentPane.add(velocityField);
        
        vGradientField = new Field(Field.LEFT, "Vertical Gradient ");
        vGradientField.setColumns(6);
        c.gridx = 0;
        c.gridy = ++row; 
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE; 
        c.anchor = GridBagConstraints.EAST; 
        c.insets = new Insets(10, 10, 0, 10); // top, left, bottom, right padding  
        layout.setConstraints(vGradientField, c);
        contentPane.add(vGradientField);
        
        hGradientField = new Field(Field.LEFT, "Horizon Gradient ");
        hGradientField.setColumns(6);
        c.gridx = 0;
        c.gridy = ++row; 
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE; 
        c.anchor = GridBagConstraints.EAST; 
        c.insets = new Insets(10, 10, 0, 10); // top, left, bottom, right padding  
        layout.setConstraints(hGradientField, c);
        contentPane.add(hGradientField);
        
        // Apply and Close sit together in a centred panel in the last row.
        JPanel panel = new JPanel(); 
        c.gridx = 0;
        c.gridy = ++row; 
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE; 
        c.anchor = GridBagConstraints.CENTER; 
        c.insets = new Insets(20, 0, 10, 0); // top, left, bottom, right padding  
        layout.setConstraints(panel, c);
        
        contentPane.add(panel);
        runButton = new JButton("Apply");
		closeButton = new JButton("Close");
		panel.add(runButton);
		panel.add(closeButton);
		
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		};
		runButton.addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		closeButton.addActionListener(l);
	}
	
	/**
	 * Disables every input and paints text and background the same light gray, so disabled values
	 * are hidden. Each *On method calls this first, so only the chosen method's fields stay
	 * active.
	 */
	private void off() {
		this.nLineField.setEnabled(false);
		this.nLineField.setBackground(Color.lightGray);
		this.nLineField.setForeground(Color.lightGray);
		
		this.velocityTypeBox.setEnabled(false);
		this.depthIntervalField.setEnabled(false);
		this.depthIntervalField.setBackground(Color.lightGray);
		this.depthIntervalField.setForeground(Color.lightGray);
		
		this.velIntervalField.setEnabled(false);
		this.velIntervalField.setBackground(Color.lightGray);
		this.velIntervalField.setForeground(Color.lightGray);
		
		this.velocityField.setEnabled(false);
		this.velocityField.setBackground(Color.lightGray);
		this.velocityField.setForeground(Color.lightGray);
		
		vGradientField.setEnabled(false);
		vGradientField.setBackground(Color.lightGray);
		vGradientField.setForeground(Color.lightGray);
		hGradientField.setEnabled(false);
		hGradientField.setBackground(Color.lightGray);
		hGradientField.setForeground(Color.lightGray);
	}
	
	private void interpolateOn() {
		off();
		this.nLineField.setEnabled(true);
		this.nLineField.setBackground(Color.white);
		this.nLineField.setForeground(Color.black);
		
	}
	/**
	 * The velocity change field is editable only when velocities are not taken from the model, as
	 * isComplete parses it only when vType is 0.
	 */
	private void moveDepthOn() {
		off();
		this.velocityTypeBox.setEnabled(true);
		
		this.depthIntervalField.setEnabled(true);
		this.depthIntervalField.setBackground(Color.white);
		this.depthIntervalField.setForeground(Color.black);
		
		if (!this.velocityTypeBox.isSelected()) {
			this.velIntervalField.setEnabled(true);
			this.velIntervalField.setBackground(Color.white);
			this.velIntervalField.setForeground(Color.black);
		}
	}
	private void constantOn() {
		off();
		this.velocityField.setEnabled(true);
		this.velocityField.setBackground(Color.white);
		this.velocityField.setForeground(Color.black);
	}
	private void gradientOn() {
		off();
		vGradientField.setEnabled(true);
		vGradientField.setBackground(Color.white);
		vGradientField.setForeground(Color.black);
		hGradientField.setEnabled(true);
		hGradientField.setBackground(Color.white);
		hGradientField.setForeground(Color.black);
	}
	/**
	 * Bottom up-down takes no typed parameters, so all fields stay off.
	 */
	private void topbottomOn() {
		off();
	}
	
	/**
	 * Maps the selected button to the code saved as Velocity_Type; nothingBtn, or no selection,
	 * gives 0.
	 */
	private int getTypeValue() {
		int val = 0;
		if (this.interpolateBtn.isSelected()) {
			val = 1;
		}
		else if (this.topdownBtn.isSelected()) {
			val = 2;
		}
		else if (this.bottomupBtn.isSelected()) {
			val = 3;
		}
		else if (this.bottomupdownBtn.isSelected()) {
			val = 4;
		}
		else if (this.constantBtn.isSelected()) {
			val = 5;
		}
		else if (this.gradientBtn.isSelected()) {
			val = 6;
		}
		return val;
	}
	
	/**
	 * Returns null when the input is usable, otherwise the message to show. Parsing comes first,
	 * with err set to the message of the field being parsed, so a NumberFormatException ends in
	 * the catch with that message plus the exception's text. For example, "abc" in the line count
	 * gives "Number of Phantom Lines is not valid." followed by a line naming the bad input.
	 * Parsed values are stored in the fields, which saveParameters and PhantomTask then read.
	 */
	private String isComplete() {
		String err = null;
		try {
			this.type = getTypeValue();
			if (this.type == 1) {	
				err = "Number of Phantom Lines is not valid.";
				this.nLine 	= Integer.parseInt(this.nLineField.getText());
			}
			else if (type == 2 || type == 3) {
				vType = velocityTypeBox.isSelected()?1:0;
				err = "Phantom Line Interval is not valid.";
				this.depthInterval 	= Float.parseFloat(this.depthIntervalField.getText());
				if (vType == 0) {
					err = "Phantom Line Velocity Change is not valid.";
					this.velInterval = Float.parseFloat(this.velIntervalField.getText());
				}
			}
			else if (type == 5) {
				err = "Fill in Velocity is not valid.";
				this.velocity = Float.parseFloat(this.velocityField.getText());
			}
			else if (type == 6) {
				err = "Horizon Gradient is not valid.";
				this.hgradient = Float.parseFloat(this.hGradientField.getText());
				err = "Vertical Gradient is not valid.";
				this.vgradient = Float.parseFloat(this.vGradientField.getText());
			}
			// After parsing succeeds, the same err is reused for the range checks.
			err = null;
			if (this.type == 0) 
				err = "Phantom Type is not valid.";
			else if (this.type == 1 ) {
				if (this.nLine < 0)
					err = "Number of Phantom Lines is not valid.";
			} 
			else if (this.type == 2 || this.type == 3) {
				// An interval of 0 is accepted; a positive one must exceed dz. With dz 10, 5 and
				// 10 are rejected, 12 and 0 pass, and -1 is rejected.
				if (depthInterval < 0.0)
					err = "Phantom Line Interval is not valid.";
				else if (depthInterval > 0.0 && depthInterval <= this.view.doc.dz)
					err = "Phantom Line Interval must be larger than grid size dz or zero.";
			} 
			else if (this.type == 5) {
				if (velocity <= 0) err = "Fill In Velocity is not valid.";
			}
			else if (this.type == 6) {
				// A gradient pair of 0 and 0 is rejected; a single non-zero component is enough.
				if (hgradient == 0.0f && vgradient == 0.0f) err = "Gradient is not valid.";
			}
			// all tests passed:
			if (err == null) return null;
			return err;
		} catch (Exception e) {
			return err+"\n"+e.getMessage();
		}	
	}
	
	/**
	 * Runs on the event thread: checks the input, collects one message line for each layer whose
	 * velocity the method reads but which has none, offers to extract those velocities from the
	 * model, then locks the dialog, saves the parameters and starts PhantomTask.
	 */
	private void apply() {
		String err = this.isComplete();
		if (err != null) {
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		err = "";
		int errFlag = 0;
		// Each branch checks only the layers that the chosen method reads; type 5 reads none, so
		// its err stays empty.
		if (this.type == 1) {
			Line line = view.layerdoc.getLayer(iLayer1);
			if (view.layerdoc.linedoc.hasVelocity(line)) {
			} else
				err += "Top Layer does not have velocity.\n";
			line = view.layerdoc.getLayer(iLayer2);
			if (view.layerdoc.linedoc.hasVelocity(line)) {
			} else
				err += "Bottom Layer does not have velocity.\n";
		}
		else if (this.type == 2 ) {
			Line line = view.layerdoc.getLayer(iLayer1);
			if (view.layerdoc.linedoc.hasVelocity(line)) {
			} else
				err += "Top Layer does not have velocity.\n";
		}
		else if (this.type == 3) {
			Line line = view.layerdoc.getLayer(iLayer2);
			if (view.layerdoc.linedoc.hasVelocity(line)) {
			} else
				err += "Bottom Layer does not have velocity.\n";
		}
		else if (type == 4) {
			if (view.segydoc.segyType == 0
					|| view.segydoc.segyType == 2) {
				Line line = view.layerdoc.getLayer(iLayer2);
				if (view.layerdoc.linedoc.hasVelocity(line)) {
				} else
					err += "Bottom Layer does not have velocity.\n";
			} else { // bottom with gradient
				Line line = view.layerdoc.getLayer(iLayer1);
				if (view.layerdoc.linedoc.hasVelocity(line)) {
				} else
					err += "Top Layer does not have velocity.\n";
				line = view.layerdoc.getLayer(iLayer2);
				if (view.layerdoc.linedoc.hasVelocity(line)) {
				} else {
					errFlag = 1;
					err += "Bottom Layer does not have gradient.\n";
				}
			}
		}
		else if (type == 6) {
			// The sign of vgradient picks the checked layer: 0.5 checks the top layer, while -0.2
			// or 0 checks the bottom one. A missing layer (-1) is skipped.
			if (vgradient > 0.0f) {
				if (iLayer1 != -1) {
					Line line = view.layerdoc.getLayer(iLayer1);
					if (view.layerdoc.linedoc.hasVelocity(line)) {
					} else
						err += "Top Layer does not have velocity.\n";
				}
			} else {
				if (iLayer2 != -1) {
					Line line = view.layerdoc.getLayer(iLayer2);
					if (view.layerdoc.linedoc.hasVelocity(line)) {
					} else
						err += "Bottom Layer does not have velocity.\n";
				}
			}
		}
		
		if (err.length() > 0) {
			// errFlag 1 is a hard stop; any other gathered message becomes a yes/no question, and
			// only yes goes on to extraction and the run.
			if (errFlag == 1) {
				JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			err += "Extract velocity from model ?\n";
			int reply = JOptionPane.showConfirmDialog(this, err, "Question", JOptionPane.YES_NO_OPTION);
			if (reply != JOptionPane.YES_OPTION) return;
			this.extractVelocity(type);
		}
		// Apply and Close stay disabled until PhantomTask re-enables them, so a second run cannot
		// start while one is active; File too, so that no load or save changes the type and
		// values the run reads between its steps.
		this.runButton.setEnabled(false);
		this.closeButton.setEnabled(false);
		this.getJMenuBar().getMenu(0).setEnabled(false);

		// Same file name as the constructor's, so the values of this run are what the dialog opens
		// with next time.
		String fileName = null;
		if (view.doc.hasMainProject) {
			fileName = FileNameManager.getFileName("_velmod_layerPhantom.parm");
		} else {
			fileName = FileNameManager.getFileName(view.parms.fileName, File.separator, "velmod_layerPhantom.parm");
		}
		saveParameters(fileName);
		
		// The build runs on its own thread and apply returns at once; PhantomTask unlocks the
		// dialog when it ends.
		PhantomTask task = new PhantomTask();
		task.start();	
	}
	
	/**
	 * Clears the plot's temporary line before hiding and disposing the dialog.
	 */
	public void close() {
		this.view.plot.clearTempLine();
		this.setVisible(false);
		dispose();
	}
	
	/**
	 * A cancelled file dialog gives null or an empty name and changes nothing; otherwise the
	 * file's values go into the fields and then into the widgets.
	 */
	private void loadFile() {
		TomoFileDialog fileDialog = new TomoFileDialog(this, "Load Layer Phantom Parameters", FileDialog.LOAD,
				"*velmod_layerPhantom*.parm" );
        String fileName = fileDialog.getFileName();
        if (fileName == null || fileName.length() < 1) return;
        readParameters(fileName);
        initParameters();
	}
	
	/**
	 * Validating first also copies the widgets into the fields, so the file holds what is on
	 * screen.
	 */
	private void saveFile() {
		String err = this.isComplete();
		if (err != null) {
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
        TomoFileDialog fileDialog = new TomoFileDialog(this, "Save Layer Phantom Parameters", FileDialog.SAVE,
				"*velmod_layerPhantom*.parm" );
        String fileName = fileDialog.getFileName();
        if (fileName == null || fileName.length() < 1) return;
        saveParameters(fileName);
	}

	/**
	 * Each line is a key and a value separated by white space; keys match without regard to case,
	 * and unknown keys are ignored. A missing, unreadable or directory path leaves the fields
	 * unchanged. A blank line or bad number throws, and the catch ends reading, keeping the values
	 * read up to that line.
	 */
	private void readParameters(String fileName) {
		if (fileName == null) return;
		File file = new File(fileName);
		if (!file.exists() || !file.canRead() || file.isDirectory()) return;
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line = null;
			while ((line = reader.readLine()) != null) {
				StringTokenizer tokenizer = new StringTokenizer(line);
				String name  = tokenizer.nextToken();
				if (name.equalsIgnoreCase("Velocity_Type"))
					this.type = Integer.parseInt(tokenizer.nextToken());
				else if (name.equalsIgnoreCase("Number_Phantom_Lines"))
					this.nLine 			= Integer.parseInt(tokenizer.nextToken());
				else if (name.equalsIgnoreCase("Phantom_Line_Interval"))
					this.depthInterval 	= Float.parseFloat(tokenizer.nextToken());
				else if (name.equalsIgnoreCase("Phantom_Line_Velocity_Change"))
					this.velInterval = Float.parseFloat(tokenizer.nextToken());
				else if (name.equalsIgnoreCase("Phantom_Line_Velocity_Type"))
					this.vType = Integer.parseInt(tokenizer.nextToken());
				else if (name.equalsIgnoreCase("Fill_In_Velocity"))
					this.velocity 		= Float.parseFloat(tokenizer.nextToken());
				else if (name.equalsIgnoreCase("Vertical_Gradient"))
					this.vgradient 		= Float.parseFloat(tokenizer.nextToken());
				else if (name.equalsIgnoreCase("Horizon_Gradient"))
					this.hgradient 		= Float.parseFloat(tokenizer.nextToken());
			}
			reader.close();
		} catch (Exception e) {

		}
		return;
	}
	
	/**
	 * Writes all eight keys readParameters knows, one per line, including values of methods other
	 * than the current type. Any I/O error is ignored and the file may be left incomplete.
	 */
	private void saveParameters(String fileName) {
		if (fileName == null) return;
		try {
			FileOutputStream stream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(stream);
			writer.println("Velocity_Type  "+this.type);
			writer.println("Number_Phantom_Lines  "+this.nLine);
			writer.println("Phantom_Line_Interval  "+this.depthInterval);
			writer.println("Phantom_Line_Velocity_Change  "+this.velInterval);
			writer.println("Phantom_Line_Velocity_Type  "+this.vType);
			writer.println("Fill_In_Velocity  "+this.velocity);
			writer.println("Vertical_Gradient  "+this.vgradient);
			writer.println("Horizon_Gradient  "+this.hgradient);
			writer.flush();
			writer.close();
			stream.close();
		} catch (Exception e) {
			
		}
		return;
	}
	
	/**
	 * The three steps share phantomdoc state and run in this fixed order. The finally block makes
	 * sure the dialog is unlocked and the view redrawn even when a step throws.
	 */
	private class PhantomTask extends Thread {
		public void run() {
			try {
				buildPhantomLine();
				updateVelocityModel();
				addPhantomLine();
			} finally {
				// The dialog and the view are brought up to date on the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						view.layerdoc.lineDirty = true;
						view.doc.modelDirty = true;
						runButton.setEnabled(true);
						closeButton.setEnabled(true);
						getJMenuBar().getMenu(0).setEnabled(true);
						// The colour scale is updated only when setVelocityRange reports a change
						// in the velocity range.
						if (view.doc.setVelocityRange()) view.updateColor3();
						view.plot.drawLines();
						view.plot.drawModel();
						view.reDrawMainView();
					}
				});
			}
		}
	}
	
	/**
	 * A missing top layer is replaced by one created at the model's minimum velocity and a missing
	 * bottom layer by one at its maximum. The pair is then passed to the phantomdoc builder for
	 * the chosen type. For top down and bottom up with the checkbox set, the new lines then take
	 * their velocities from the model.
	 */
	private void buildPhantomLine() {
		view.statusUpdate(" Wait, building phantom lines...");
		Line line1 = null, line2 = null;
		if (this.iLayer1 != -1)
			line1 = view.layerdoc.getLayer(iLayer1);
		else 
			line1 = view.layerdoc.phantomdoc.createTopLayer(view.doc.minVelocity);
		if (this.iLayer2 != -1)
			line2 = view.layerdoc.getLayer(iLayer2);
		else 
			line2 = view.layerdoc.phantomdoc.createBottomLayer(view.doc.maxVelocity);
		if (type == 1)
			view.layerdoc.phantomdoc.interpolatePhantom(line1, line2, nLine);
		else if (type == 2)
			view.layerdoc.phantomdoc.topdownPhantom(line1, line2, depthInterval, velInterval);
		else if (type == 3)
			view.layerdoc.phantomdoc.bottomupPhantom(line1, line2, depthInterval, velInterval);
		else if (type == 4) {
			view.layerdoc.phantomdoc.bottomupdownPhantom(line1, line2);
		}
		else if (type == 5)
			view.layerdoc.phantomdoc.velocityPhantom(line1, line2, velocity);
		else if (type == 6)
			view.layerdoc.phantomdoc.gradientPhantom(line1, line2, vgradient, hgradient);
		if ((type == 2 || type == 3) && vType == 1)	// extract from model
			view.layerdoc.phantomdoc.setVelocityToLine(view.doc);
		view.statusUpdate(0.0f, "");
	}
	
	/**
	 * Appends each entry of phantomdoc.phantomLine_show to layerdoc.lineSet; it runs last in
	 * PhantomTask, after the model update.
	 */
	private void addPhantomLine() {
		int n = view.layerdoc.phantomdoc.phantomLine_show.size();
		for (int i = 0; i < n; i++) {
			Line line = (Line)view.layerdoc.phantomdoc.phantomLine_show.get(i);
			view.layerdoc.lineSet.add(line);
		}
	}
	
	/**
	 * A second dispatch on the same type, this time writing into the velocity model view.doc; type
	 * 4 also receives segyType to pick its variant.
	 */
	private void updateVelocityModel() {
		view.statusUpdate(" Wait, updating phantom velocity...");
		if (type == 1)
			view.layerdoc.phantomdoc.interpolatePhantom(view.doc);
		else if (type == 2)
			view.layerdoc.phantomdoc.topdownPhantom(view.doc);
		else if (type == 3)
			view.layerdoc.phantomdoc.bottomupPhantom(view.doc);
		else if (type == 4)
			view.layerdoc.phantomdoc.bottomupdownPhantom(view.doc, view.segydoc.segyType);
		else if (type == 5)
			view.layerdoc.phantomdoc.velocityPhantom(view.doc, velocity);
		else if (type == 6)
			view.layerdoc.phantomdoc.gradientPhantom(view.doc, vgradient, hgradient);
		view.statusUpdate(0.0f, "");
	}
	
	/**
	 * Fills from the model the velocity of each layer that apply found without one, using the same
	 * type and segyType branches; type 5 reads no layer and does nothing.
	 */
	private void extractVelocity(int type) {
		if (type == 1) {
			Line line = view.layerdoc.getLayer(iLayer1);
			if (view.layerdoc.linedoc.hasVelocity(line)) {
			} else
				view.doc.setLineVelocityFromModel(line);
			line = view.layerdoc.getLayer(iLayer2);
			if (view.layerdoc.linedoc.hasVelocity(line)) {
			} else
				view.doc.setLineVelocityFromModel(line);
		}
		else if (type == 2) {
			Line line = view.layerdoc.getLayer(iLayer1);
			if (view.layerdoc.linedoc.hasVelocity(line)) {
			} else
				view.doc.setLineVelocityFromModel(line);
		}
		else if (type == 3) {
			Line line =view.layerdoc.getLayer(iLayer2);
			if (view.layerdoc.linedoc.hasVelocity(line)) {
			} else
				view.doc.setLineVelocityFromModel(line);
		}
		else if (type == 4) {
			if (view.segydoc.segyType == 0
					|| view.segydoc.segyType == 2) {
				Line line = view.layerdoc.getLayer(iLayer2);
				if (view.layerdoc.linedoc.hasVelocity(line)) {
				} else
					view.doc.setLineVelocityFromModel(line);
			} else { // bottom with gradient
				Line line = view.layerdoc.getLayer(iLayer1);
				if (view.layerdoc.linedoc.hasVelocity(line)) {
				} else
					view.doc.setLineVelocityFromModel(line);
			}
		}
		else if (type == 6) {
			// same layer as checked in apply()
			int iLayer = (vgradient > 0.0f) ? iLayer1 : iLayer2;
			if (iLayer != -1) {
				Line line = view.layerdoc.getLayer(iLayer);
				if (view.layerdoc.linedoc.hasVelocity(line)) {
				} else
					view.doc.setLineVelocityFromModel(line);
			}
		}
	}
}
