/*
 * Builds the geometry tool bar as a Swing panel and forwards each button press to a
 * GeometryListener, while exposing text fields and check boxes so callers can read and fill in the
 * geometry parameters. getButton must run first, because it calls the private builders that create
 * the components and assign the fields; before that, the setters and getters hit null fields.
 * FileNameManager.is3D is read at build time and again in setInputData and the azimuth getters,
 * and it picks the layout. In 3D a separate gather row holds the azimuth and offset controls; in
 * 2D the offset controls are appended below the bin row, and the azimuth fields and boxes are
 * never created.
 */
package com.torvatec.prep.geometry;

import com.torvatec.FileNameManager;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;

public class GeometryButton {
	
	
	/**
	 * Public so the owning view can read the toggle state; magnifyButton and angleButton share a
	 * ButtonGroup with the distance button, so at most one of the three is selected.
	 */
	public JToggleButton magnifyButton;
	public JToggleButton angleButton;
	/**
	 * Undo/redo button of the shift-and-rotate row; it is created disabled and nothing in this
	 * class enables it.
	 */
	public JButton srBtn;
	public JToggleButton showHideBtn;
	/**
	 * Public text fields hold user-entered geometry values as strings; a1 and a2 exist only after
	 * a 3D build, and o1 and o2 come from whichever gather panel was built.
	 */
	public JTextField angleTextField;
	public JTextField x0TextField;
	public JTextField y0TextField;
	public JTextField xminTextField;
	public JTextField yminTextField;
	public JTextField dxTextField;
	public JTextField dyTextField;
	public JTextField mxTextField;
	public JTextField myTextField;
	public JTextField a1TextField;
	public JTextField a2TextField;
	public JTextField o1TextField;
	public JTextField o2TextField;
	/**
	 * cogBox, superCellBox, commonTypeBox, applyBtn3 and showHideBtn are assigned by getGather in
	 * 3D or by getGridCell in 2D, never both in one build.
	 */
	private JCheckBox cogBox;
	private JCheckBox superCellBox;
	/**
	 * Created only by getGather, so both azimuth boxes stay null in 2D; every read of them here is
	 * guarded by FileNameManager.is3D or sits inside an is3D branch.
	 */
	private JCheckBox cag1Box;
	private JCheckBox cag2Box;
	private JButton applyBtn2;
	private JButton applyBtn3;
	private JComboBox commonTypeBox;
	private GeometryListener listener;

	public GeometryButton(GeometryListener listener) {
		this.listener = listener;
	}

	/**
	 * Stacks up to four rows in one GridBagLayout column: zoom tools, shift-and-rotate (3D only),
	 * bin cells (with gather controls appended in 2D), and the 3D gather row. The outer
	 * left-aligned FlowLayout keeps the grid at its preferred size instead of stretching it.
	 */
	public JPanel getButton() {
		//Left-aligned flow layout without gaps
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel panel = new JPanel();
		
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		panel.setLayout(gridbag);
		mainPanel.add(panel);

		int row=0;
		JPanel panel1 = getZoomButton();
		//Add the components to the grid
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST; // stick:	align with the left side
      c.insets = new Insets(0,0,0,0);  //space around the component
	  gridbag.setConstraints(panel1, c);
		panel.add(panel1);
		
		// getShiftRotate runs even in 2D, so angleTextField, x0TextField, y0TextField and srBtn
		// are always created and setOriginData and setAngleData work; only adding the panel
		// depends on is3D.
		JPanel panel2 = getShiftRotate();
		//Add the components to the grid
        c.gridx = 0;
        // The row index is consumed even when panel2 is not added, so in 2D the bin row sits at
        // gridy 2 and row 1 holds nothing.
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST; // stick:	align with the left side
        c.insets = new Insets(0,0,0,0);  //space around the component
  	  gridbag.setConstraints(panel2, c);
  	  if(FileNameManager.is3D)
  		  panel.add(panel2);
		
		// In 2D this returns a two-row panel that already contains the gather controls, which is
		// why getGather is called only in 3D.
		JPanel panel3 = getGridCell();
		//Add the components to the grid
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST; // stick:	align with the left side
        c.insets = new Insets(0,0,0,0);  //space around the component
  	  gridbag.setConstraints(panel3, c);
		panel.add(panel3);
		
		if(FileNameManager.is3D) {
			JPanel panel4 = getGather();
			//Add the components to the grid
	        c.gridx = 0;
	        c.gridy = row++;
	        c.weightx = 0.0;
	        c.weighty = 0.0;
	        c.fill = GridBagConstraints.NONE;
	        c.anchor = GridBagConstraints.WEST; // stick:	align with the left side
	        c.insets = new Insets(0,0,0,0);  //space around the component
	        gridbag.setConstraints(panel4, c);
			panel.add(panel4);
		}
		return mainPanel;
	}

	private JPanel getShiftRotate() {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0 , 0));
		panel.setBorder(new BevelBorder(BevelBorder.RAISED));
		
		JLabel label = new JLabel(" Shift and Rotate Geometry:     Azimuth ");
		panel.add(label);

		//Azimuth
		angleTextField = new JTextField("90", 5);
		panel.add(angleTextField);
		
		//Define origin of rotation and shift
		label = new JLabel("    X ");
		panel.add(label);
		x0TextField = new JTextField("0.0", 8);
		panel.add(x0TextField);
		label = new JLabel("    Y ");
		panel.add(label);
		y0TextField = new JTextField("0.0", 8);
		panel.add(y0TextField);
		
		label = new JLabel("  ");
		panel.add(label);
		//Apply Button
		JButton applyBtn = new JButton("Apply");
		applyBtn.setToolTipText("Apply Shift and Rotate");
      applyBtn.setMargin(new Insets(0,0,0,0));
		panel.add(applyBtn);
		// Handlers in this class pass no arguments to the listener; each button only signals which
		// action was requested.
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {						
				listener.doTransform();
			}
		};
		applyBtn.addActionListener(l);
		
		label = new JLabel(" ");
		panel.add(label);

		//Undo & Redo
		ImageIcon icon = Preferences.getResourceImageIcon("images/reset.gif");
		if(icon==null)
			srBtn = new JButton("C");
		else
			srBtn = new JButton(icon);
		// Starts disabled, and nothing in this class enables it, so undo/redo stays inactive until
		// other code enables the public srBtn.
		srBtn.setEnabled(false);
		srBtn.setToolTipText(" ");
      srBtn.setMinimumSize(new Dimension(20, 20));
      srBtn.setPreferredSize(new Dimension(20, 20));
		panel.add(srBtn);
		
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.undoredoTransform();
			}
		};
		srBtn.addActionListener(l);
		
		return panel;
	}

	private JPanel getZoomButton() {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		
		Dimension dimension = new Dimension(20, 20);
		
		// fitButton is a toggle but is left out of the ButtonGroup below, so it toggles
		// independently of the three mode buttons.
		JToggleButton fitButton = null;
		ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.fit");
		if(icon==null)
			fitButton = new JToggleButton("Fit1:1");
		else {
			fitButton = new JToggleButton(icon);
		}
		fitButton.setToolTipText("Fit in proportion");
		fitButton.setMinimumSize(dimension);
		fitButton.setPreferredSize(dimension);
		panel.add(fitButton);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {						
				listener.fitII();
			}
		};
		fitButton.addActionListener(l);
		
		JButton zoomInButton = null;
		icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomIn");
		if(icon==null)
			zoomInButton = new JButton("ZoomIn");
		else {
			zoomInButton = new JButton(icon);
		}
		zoomInButton.setToolTipText("Zoom In 2X");
		zoomInButton.setMinimumSize(dimension);
		zoomInButton.setPreferredSize(dimension);
		panel.add(zoomInButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {						
				listener.zoomIn();
			}
		};
		zoomInButton.addActionListener(l);
		
		JButton zoomOutButton = null;
		icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomOut");
		if(icon==null)
			zoomOutButton = new JButton("ZoomOut");
		else {
			zoomOutButton = new JButton(icon);
		}
		zoomOutButton.setToolTipText("Zoom Out By 1/2");
		zoomOutButton.setMinimumSize(dimension);
		zoomOutButton.setPreferredSize(dimension);
		panel.add(zoomOutButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {						
				listener.zoomOut();
			}
		};
		zoomOutButton.addActionListener(l);

		// Assigns the public field directly; calling getButton again creates new components, and
		// the public fields then refer to the newest panel's components.
		magnifyButton = null;
		icon = Preferences.getResourceImageIcon("tomoplus.icon.magnify");
		if(icon==null)
			magnifyButton = new JToggleButton("Magnify");
		else {
			magnifyButton = new JToggleButton(icon);
		}
		magnifyButton.setToolTipText("Enable Magnify Mode");
		magnifyButton.setMinimumSize(dimension);
		magnifyButton.setPreferredSize(dimension);
		panel.add(magnifyButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {						
				listener.magnify();
			}
		};
		magnifyButton.addActionListener(l);

		JToggleButton distanceButton = null;
		icon = Preferences.getResourceImageIcon("images/nooverlay.gif");
      if (icon == null)
         distanceButton = new JToggleButton("LT");
      else
         distanceButton = new JToggleButton(icon);
		distanceButton.setToolTipText("Measure Distance");
		distanceButton.setMinimumSize(dimension);
		distanceButton.setPreferredSize(dimension);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.distance();
			}
		};
		distanceButton.addActionListener(l);
		panel.add(distanceButton);

		angleButton = null;
		icon = Preferences.getResourceImageIcon("images/3darea.gif");
      if (icon == null)
         angleButton = new JToggleButton("A");
      else
         angleButton = new JToggleButton(icon);
		// The tooltip mentions shift and rotate, but a click calls measureAngle on the listener.
		angleButton.setToolTipText("Set Shift and Rotate Geometry (Azimuth X Y)");
		angleButton.setMinimumSize(dimension);
		angleButton.setPreferredSize(dimension);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.measureAngle();
			}
		};
		angleButton.addActionListener(l);
		panel.add(angleButton);

		// Grouping makes magnify, distance and angle mutually exclusive: selecting one deselects
		// the other two, and clicking the selected one does not clear it.
		ButtonGroup g = new ButtonGroup();
		g.add(magnifyButton);
		g.add(distanceButton);
		g.add(angleButton);

		return panel;
	}	
	
	private JPanel getGridCell() {
		/////////////////////////////////////////////////
		//Grid Cell shift
		JPanel panel1 = new JPanel();
		panel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0 , 0));
		panel1.setBorder(new BevelBorder(BevelBorder.RAISED));
		
		JLabel label = new JLabel(" Shift Bin:    X ");
		panel1.add(label);
		// Bin shift fields default to 0; in 2D only X is shown, but yminTextField is still
		// created, so code reading it finds a field.
		xminTextField = new JTextField(5);
		xminTextField.setText("0");
		panel1.add(xminTextField);
		
		label = new JLabel("     Y ");
		if(FileNameManager.is3D)
		panel1.add(label);
		
		yminTextField = new JTextField(5);
		yminTextField.setText("0");
		if(FileNameManager.is3D)
		panel1.add(yminTextField);

		//Grid Cell size
		label = new JLabel("          Bin Size:    DX ");
		panel1.add(label);
		dxTextField = new JTextField(5);
		panel1.add(dxTextField);
		
		label = new JLabel("     DY ");
		if(FileNameManager.is3D)
		panel1.add(label);

		dyTextField = new JTextField(5);
		if(FileNameManager.is3D)
		panel1.add(dyTextField);
		// 2D has no Y bin size, so the hidden DY field carries a fixed 99999, which setInputData
		// leaves alone outside 3D.
		if(!FileNameManager.is3D){
			//Fixed value for the hidden DY field in 2D
			dyTextField.setText("99999"); 
		}

		//Super Cell Size
		label = new JLabel("        Super Bin:    NX ");
		panel1.add(label);
		mxTextField = new JTextField(5);
		panel1.add(mxTextField);

		label = new JLabel("     NY ");
		if(FileNameManager.is3D)
		panel1.add(label);

		myTextField = new JTextField(5);
		if(FileNameManager.is3D)
		panel1.add(myTextField);
		// The hidden NY field is fixed at 1 in 2D, and setInputData does not overwrite it there.
		if(!FileNameManager.is3D){
			//Fixed value for the hidden NY field in 2D
			myTextField.setText("1");
		}

		label = new JLabel("  ");
		panel1.add(label);

		//Apply button
		applyBtn2 = new JButton("Create");
		applyBtn2.setToolTipText("Create Bin Cells");
      applyBtn2.setMargin(new Insets(0,0,0,0));
		panel1.add(applyBtn2);
      ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.setCellLines();
			}
		};
		applyBtn2.addActionListener(l);
		
		// In 3D the gather controls are built by getGather, so the bin row is returned alone and
		// the code below runs only in 2D.
		if(FileNameManager.is3D)
			return panel1;

		//////////////////////////////////////////////
		//Gather
		JPanel panel2 = new JPanel();
		panel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0 , 0));
		
		panel2.setBorder(new BevelBorder(BevelBorder.RAISED));
		
		//Offset range
		label = new JLabel(" Offset:      From ");
		panel2.add(label);
		o1TextField = new JTextField(5);
		panel2.add(o1TextField);
		label = new JLabel("     To ");
		panel2.add(label);
		o2TextField = new JTextField(5);
		panel2.add(o2TextField);
		
		label = new JLabel("  ");
		panel2.add(label);
		// These 2D gather components assign the same fields that getGather assigns in 3D, so the
		// getters and setInputData work in either mode.
		cogBox = new JCheckBox("Offset");
		panel2.add(cogBox);
		superCellBox = new JCheckBox("Super Bin");
		panel2.add(superCellBox);

		label = new JLabel("  ");
		panel2.add(label);
		commonTypeBox = getComboBox();
		panel2.add(commonTypeBox);
		
		label = new JLabel("  ");
		panel2.add(label);
		applyBtn3 = new JButton("Apply");
		applyBtn3.setToolTipText("Apply Gather Model");
      applyBtn3.setMargin(new Insets(0,0,0,0));
		panel2.add(applyBtn3);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.setGather();
			}
		};
		applyBtn3.addActionListener(l);
		
		label = new JLabel(" ");
		panel2.add(label);
		
		//Show / hide gathers
		ImageIcon icon = Preferences.getResourceImageIcon("images/loadgrid.gif");
		if(icon==null)
			showHideBtn = new JToggleButton("M");
		else
			showHideBtn = new JToggleButton(icon);
		// Starts disabled, like srBtn; nothing in this class enables it.
		showHideBtn.setEnabled(false);
      showHideBtn.setMinimumSize(new Dimension(20, 20));
      showHideBtn.setPreferredSize(new Dimension(20, 20));
		showHideBtn.setToolTipText("On / off Gathers");
		panel2.add(showHideBtn);
		
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.undoredoGather();
			}
		};
		showHideBtn.addActionListener(l);

		JPanel panel = new JPanel();
		// GridLayout(2,1) gives both rows the same height and the width of the wider one.
		panel.setLayout(new GridLayout(2,1));
		panel.add(panel1);
		panel.add(panel2);
		return panel;
	}

	/**
	 * Fills the form from stored geometry values, converting each number by string concatenation,
	 * so 90f appears as "90.0". Fields and boxes that exist only in 3D are written only in 3D; in
	 * 2D the hidden DY and NY keep their fixed values. It must be called after getButton.
	 */
	public void setInputData(float a, float x0, float y0, 
			float dx, float dy, float xmin, float ymin, 
			float xshift, float yshift,
			int mx, int my, 
			float a1, float a2, 
			float o1, float o2, 
			int oType, int a1Type, int a2Type, int suCell,
			int commonType) {
		angleTextField.setText(""+a);
		x0TextField.setText(""+x0);
		y0TextField.setText(""+y0);
		// The Shift Bin X field shows xshift, and the Y field shows yshift; xmin and ymin are
		// written to no field.
		xminTextField.setText(""+xshift);
		dxTextField.setText(""+dx);
		mxTextField.setText(""+mx);
		if(FileNameManager.is3D){
			yminTextField.setText(""+yshift);
			dyTextField.setText(""+dy);
			myTextField.setText(""+my);
			a1TextField.setText(""+a1);
			a2TextField.setText(""+a2);	
	      // A box is checked only when its flag equals exactly 1. setSelected fires no
	      // ActionEvent, so the exclusion handlers in getGather do not run, and both azimuth boxes
	      // end up checked if both flags are 1.
	      cag1Box.setSelected(a1Type == 1);
	      cag2Box.setSelected(a2Type == 1);
		}
		o1TextField.setText(""+o1);
		o2TextField.setText(""+o2);
      cogBox.setSelected(oType == 1);
      superCellBox.setSelected(suCell == 1);
      // 0, 1 and 2 map to CMP, CSG and CRG, matching the combo order, so getCommonType returns the
      // same code; any other value leaves the current selection unchanged.
      if (commonType == 0)
         commonTypeBox.setSelectedItem("CMP");
      else if (commonType == 1)
			commonTypeBox.setSelectedItem("CSG");
      else if (commonType == 2)
			commonTypeBox.setSelectedItem("CRG");
	}

	public void setOriginData(float x0, float y0) {
		x0TextField.setText(""+x0);
		y0TextField.setText(""+y0);
	}
	
	public void setAngleData(float a) {
		angleTextField.setText(""+a);
	}
	
	/**
	 * Returns 1 when Super Bin is checked and 0 otherwise, the same encoding that setInputData
	 * reads from suCell.
	 */
	public int getCellType() {
		int type = 0;
		if (superCellBox.isSelected())
			type = 1;
		return type; 
	}

	public int getOffsetType() {
		int type = 0;
		if (cogBox.isSelected())
			type = 1;
		return type; 
	}
	
	/**
	 * is3D is evaluated first, so the null cag1Box is never touched in 2D, where this always
	 * returns 0.
	 */
	public int getAzimuth1Type() {
		int type = 0;
		if (FileNameManager.is3D && cag1Box.isSelected()) //azimuth boxes exist only in 3D
			type = 1;
		return type; 
	}

	public int getAzimuth2Type() {
		int type = 0;
		if (FileNameManager.is3D && cag2Box.isSelected())
			type = 1;
		return type; 
	}

	///////////////////////////////////////////////////////
	private JComboBox getComboBox() {
		// Item order defines the codes: index 0 is CMP, 1 is CSG and 2 is CRG.
		String[] object = new String[] { "CMP", "CSG", "CRG" };
		JComboBox box = new JComboBox(object);
		return box;
	}
	
	/**
	 * Returns the selected index; a JComboBox built from a non-empty array selects its first item,
	 * so this is 0 until changed.
	 */
	public int getCommonType() {
		return commonTypeBox.getSelectedIndex(); 
	}
	
	/**
	 * Builds the 3D gather row: azimuth and offset ranges, four option boxes, gather type, Apply
	 * and show/hide. It assigns the same shared fields as the 2D branch of getGridCell.
	 */
	private JPanel getGather() {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0 , 0));
		panel.setBorder(new BevelBorder(BevelBorder.RAISED));
		
		//Azimuth range
		JLabel label = new JLabel(" Azimuth:    From ");
		panel.add(label);
		a1TextField = new JTextField(5);
		panel.add(a1TextField);
		label = new JLabel("     To ");
		panel.add(label);
		a2TextField = new JTextField(5);
		panel.add(a2TextField);

		//Offset range
		label = new JLabel("          Offset:    From ");
		panel.add(label);
		o1TextField = new JTextField(5);
		panel.add(o1TextField);
		label = new JLabel("     To ");
		panel.add(label);
		o2TextField = new JTextField(5);
		panel.add(o2TextField);
		
		label = new JLabel("  ");
		panel.add(label);
		cag1Box = new JCheckBox("Azimuth");
		panel.add(cag1Box);
		cag2Box = new JCheckBox("Azimuth-Pie");
		panel.add(cag2Box);
		cogBox = new JCheckBox("Offset");
		panel.add(cogBox);
		superCellBox = new JCheckBox("Super Bin");
		panel.add(superCellBox);
		
		//Azimuth and Azimuth-Pie exclude each other
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cag2Box.setSelected(false);
			}
		};
		cag1Box.addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cag1Box.setSelected(false);
			}
		};
		cag2Box.addActionListener(l);

		label = new JLabel("  ");
		panel.add(label);
		commonTypeBox = getComboBox();
		panel.add(commonTypeBox);
		
		label = new JLabel("  ");
		panel.add(label);
		applyBtn3 = new JButton("Apply");
      applyBtn3.setMargin(new Insets(0,0,0,0));
		panel.add(applyBtn3);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.setGather();
			}
		};
		applyBtn3.addActionListener(l);

		label = new JLabel(" ");
		panel.add(label);

		//Show / hide gathers
		ImageIcon icon = Preferences.getResourceImageIcon("images/loadgrid.gif");
		if(icon==null)
			showHideBtn = new JToggleButton("M");
		else
			showHideBtn = new JToggleButton(icon);
		showHideBtn.setEnabled(false);
      showHideBtn.setMinimumSize(new Dimension(20, 20));
      showHideBtn.setPreferredSize(new Dimension(20, 20));
		showHideBtn.setToolTipText("On / Off Gathers");
		panel.add(showHideBtn);
		
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.undoredoGather();
			}
		};
		showHideBtn.addActionListener(l);
		
		return panel;
	}

}
