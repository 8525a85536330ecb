/*
 * Presents a non-modal dialog for building a user color bar: the user enters how many colors,
 * clicks one of the generated color buttons, and sets its RGB components with sliders or a color
 * chooser and, in Color & Velocity mode, its minimum and maximum velocity. Every edit is written
 * straight into the shared UserColorBarData arrays at the index of the selected button held in
 * bIndex. Clicking another button first stores the velocity fields of the previously selected
 * color and then loads the new one. Apply stores the last fields, checks the velocity ranges and
 * hands the data to the registered listener. Colors can also be loaded from and saved to a plain
 * text file, and a load rebuilds the panel from the file's contents.
 */
package com.torvatec.gui.plot;

import com.torvatec.gui.util.TomoFileDialog;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edits the UserColorBarData passed to the constructor in place rather than a copy, so the
 * caller's object changes as the user works, even before Apply.
 */
public class BuilderUserColorDialog extends JDialog
{
	private Frame frame;
	private UserColorBarData userColorBarData;
	/**
	 * Overall velocity range shown in the two labels at the top; load replaces them with the
	 * smallest minimum and largest maximum found in the file.
	 */
	private float minVelocity, maxVelocity;
	
	private JRadioButton colorOnly, color_velocity;
	private JButton colorSelectBtn;
	private JTextField nColorTextField, minVelocityTextField, maxVelocityTextField;
	private JSlider redSlider, blueSlider, greenSlider;
	private JPanel colorPanel;
	private JButton [] colorButton;		
	private JLabel indexLabel, minLabel, maxLabel;
	/**
	 * nButton is the number of color buttons currently built; bIndex is the index of the selected
	 * button, or -1 while none is selected, which every slider and chooser handler checks before
	 * touching the arrays.
	 */
	private int nButton=0, bIndex=-1;
	/**
	 * usePreviousColors tells setColorPanel to paint buttons from the stored RGB arrays instead of
	 * gray; hasVelocity follows the radio buttons and decides whether velocity fields are read,
	 * checked and saved.
	 */
	private boolean usePreviousColors, hasVelocity;
	private JButton loadBtn, saveBtn;
	
	/**
	 * Callback that apply notifies with the edited data once all checks pass.
	 */
	public static interface BuilderUserColorListener
	{
		public void BuilderColor(UserColorBarData userColorBarData, boolean hasVelocity);
	}
	
	/**
	 * Only one listener is kept; a second call replaces the first.
	 */
	private BuilderUserColorListener listener;	
	public void addBuilderUserColorListener(BuilderUserColorListener l) {listener = l;}

	/**
	 * The min and max are only displayed in the labels; they do not limit what can be entered for
	 * individual colors.
	 */
	public BuilderUserColorDialog(Frame frame, UserColorBarData userColorBarData, float min, float max)
	{
		//create a non-modal dialog
		super(frame, false);
				
		//save control frame instance
		this.frame = frame;
		
		//save UserColorBarData 
		this.userColorBarData = userColorBarData;
		
		//set Velocity
		minVelocity = min;
		maxVelocity = max;
		
		// The radio selection starts from the stored mode, and an nColors of -1 marks data that
		// has never been built, which leaves the panel empty and the editing controls disabled.
		hasVelocity = userColorBarData.hasVelocity;
		
		//to prohibit resize
		setResizable(false);
		
		//to check whether the UserColorBarData has data.
		if(this.userColorBarData.nColors == -1)usePreviousColors = false;
		else usePreviousColors = true;
		
		//to initiate
		init();
	}
	
	/**
	 * Builds the controls as one column of rows at gridx 0 with the color bar beside them at gridx
	 * 1, then either restores the stored colors or disables everything until a count is entered.
	 */
	private void init()
	{
		//set title
		setTitle("Color Builder");
		
		//get Container
		Container contentPane = getContentPane();
				
		//set Grid layout
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);
		
		//for JPanel setting
		int row = 0;
		
		//set memu
		//create menu bar
		JMenuBar mb = new JMenuBar();
		//create menu items
		JMenu file = new JMenu("File");
		JMenuItem loadFile = new JMenuItem("Load Color");
		ActionListener l = new ActionListener(){public void actionPerformed(ActionEvent e){load();}};
		loadFile.addActionListener(l);
		file.add(loadFile);
		JMenuItem saveFile = new JMenuItem("Save Color");
		l = new ActionListener(){public void actionPerformed(ActionEvent e){save();}};
		saveFile.addActionListener(l);
		file.add(saveFile);
		file.addSeparator();
		JMenuItem closeFile = new JMenuItem("Close");
		l = new ActionListener(){public void actionPerformed(ActionEvent e){close();}};
		closeFile.addActionListener(l);
		file.add(closeFile);
		
		mb.add(file);
		setJMenuBar(mb);
		
		//number of Colors label
		JLabel label = new JLabel("Number of Colors: ");
		// row is advanced with row++ only on the last component of a line, so a label and the
		// field after it share a gridy and are kept apart by a larger left inset, such as 10 for
		// the label and 120 for the count field.
		c.gridx = 0; c.gridy = row; 
		c.weightx = 1.0; c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 0);
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		//set Color number
		nColorTextField = new JTextField("",5);
		c.gridx = 0; c.gridy = row++; 
		c.weightx = 1.0; c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 120, 0, 0);
		layout.setConstraints(nColorTextField, c);
		contentPane.add(nColorTextField);
		// Fires when Enter is pressed, which is the only point at which a typed count takes
		// effect.
		l = new ActionListener(){public void actionPerformed(ActionEvent e){setNumColors();}};
		nColorTextField.addActionListener(l);
		
		//Guid label
		label = new JLabel("( Input number and press \"Enter\" )");
		c.gridx = 0; c.gridy = row++; 
		c.weightx = 1.0; c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 0);
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		//Color radio button
		colorOnly = new JRadioButton("Color");
		c.gridx = 0; c.gridy = row; 
		c.weightx = 1.0; c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 0);
		layout.setConstraints(colorOnly, c);
		contentPane.add(colorOnly);
		// Switching mode only toggles the velocity fields; values already stored in the arrays are
		// kept.
		l = new ActionListener(){public void actionPerformed(ActionEvent e){hasVelocity = false; activeTextField(true);}};
		colorOnly.addActionListener(l);
		
		//Color & Velocity radio button
		color_velocity = new JRadioButton("Color & Velocity");
		c.gridx = 0; c.gridy = row++; 
		c.weightx = 1.0; c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 80, 0, 0);
		layout.setConstraints(color_velocity, c);
		contentPane.add(color_velocity);
		l = new ActionListener(){public void actionPerformed(ActionEvent e){hasVelocity = true; activeTextField(true);}};
		color_velocity.addActionListener(l);
		
		// Grouping makes the two radio buttons mutually exclusive.
		ButtonGroup group = new ButtonGroup();		
		group.add(colorOnly);
		group.add(color_velocity);
		if(hasVelocity)color_velocity.setSelected(true);
		else {colorOnly.setSelected(true);}
		
		JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);
		c.gridx = 0; c.gridy = row++;
		c.weightx = 1.0; c.weighty = 1.0;
		c.insets = new Insets(10, 0, 0, 0);
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;			
		layout.setConstraints(sep, c);
		contentPane.add(sep);
		
		minLabel = new JLabel(" Min Velocity: " + minVelocity);
		c.gridx = 0; c.gridy = row++; 
		c.weightx = 1.0; c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		// A top inset of -5 pulls these lines up against the row above.
		c.insets = new Insets(-5, 5, 0, 0);
		layout.setConstraints(minLabel, c);
		contentPane.add(minLabel);
		
		maxLabel = new JLabel(" Max Velocity: "+ maxVelocity);
		c.gridx = 0; c.gridy = row++; 
		c.weightx = 1.0; c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(-5, 5, 0, 0);
		layout.setConstraints(maxLabel, c);
		contentPane.add(maxLabel);
		
		//Guid label
		label = new JLabel("( Click color bar then set parameters)");
		c.gridx = 0; c.gridy = row++; 
		c.weightx = 1.0; c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(-5, 5, 0, 0);
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		indexLabel = new JLabel("Color Index : ");
		indexLabel.setForeground(Color.red);
		c.gridx = 0; c.gridy =row++; 
		c.weightx = 1.0; c.weighty = 1.0;
		c.insets = new Insets(0, 10, 0, 0);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(indexLabel, c);
		contentPane.add(indexLabel);
		
		//Label to indicate color velocity
		label = new JLabel("Min Velocity: ");
		c.gridx = 0; c.gridy = row; 
		c.weightx = 1.0; c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 0);
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		//set color velocity
		minVelocityTextField = new JTextField("", 8);
		c.gridx = 0; c.gridy = row++; 
		c.weightx = 1.0; c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 90, 0, 0);
		layout.setConstraints(minVelocityTextField, c);
		contentPane.add(minVelocityTextField);
		
		label = new JLabel("Max Velocity: ");
		c.gridx = 0; c.gridy = row; 
		c.weightx = 1.0; c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 0);
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		//set color velocity
		maxVelocityTextField = new JTextField("", 8);
		c.gridx = 0; c.gridy = row++; 
		c.weightx = 1.0; c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 90, 0, 0);
		layout.setConstraints(maxVelocityTextField, c);
		contentPane.add(maxVelocityTextField);				
		
		//color select button
		colorSelectBtn = new JButton("Color Chooser");
		c.gridx = 0; c.gridy = row++; 
		c.weightx = 1.0; c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 10, 0);
		layout.setConstraints(colorSelectBtn, c);
		contentPane.add(colorSelectBtn);
		l = new ActionListener(){public void actionPerformed(ActionEvent e){colorSelect();}};
		colorSelectBtn.addActionListener(l);
		
		//JSlider for Red color
		label = new JLabel("Red: ");
		c.gridx = 0; c.gridy = row; 
		c.weightx = 1.0; c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 0);
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		redSlider = new JSlider(JSlider.HORIZONTAL, 0, 255, 0);
		redSlider.setPreferredSize(new Dimension(150, 20));
		c.gridx = 0; c.gridy = row++; 
		c.weightx = 1.0; c.weighty = 1.0;
		c.insets = new Insets(0, 50, 0, 10);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(redSlider, c);
		
		contentPane.add(redSlider);
		ChangeListener cl = new ChangeListener(){public void stateChanged(ChangeEvent e){redColor();}};
		redSlider.addChangeListener(cl);
		
		label = new JLabel("Green: ");
		c.gridx = 0; c.gridy = row; 
		c.weightx = 1.0; c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 0);
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		greenSlider = new JSlider(JSlider.HORIZONTAL, 0, 255, 0);
		greenSlider.setPreferredSize(new Dimension(150, 20));
		c.gridx = 0; c.gridy = row++; 
		c.weightx = 1.0; c.weighty = 1.0;
		c.insets = new Insets(10, 50, 0, 10);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(greenSlider, c);
		contentPane.add(greenSlider);
		cl = new ChangeListener(){public void stateChanged(ChangeEvent e){greenColor();}};
		greenSlider.addChangeListener(cl);
		
		label = new JLabel("Blue: ");
		c.gridx = 0; c.gridy = row; 
		c.weightx = 1.0; c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 0);
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		blueSlider = new JSlider(JSlider.HORIZONTAL, 0, 255, 0);
		blueSlider.setPreferredSize(new Dimension(150, 20));
		c.gridx = 0; c.gridy = row++; 
		c.weightx = 1.0; c.weighty = 1.0;
		c.insets = new Insets(10, 50, 0, 10);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(blueSlider, c);
		contentPane.add(blueSlider);
		cl = new ChangeListener(){public void stateChanged(ChangeEvent e){blueColor();}};
		blueSlider.addChangeListener(cl);

		sep = new JSeparator(JSeparator.HORIZONTAL);
		c.gridx = 0; c.gridy = row++;
		c.weightx = 2.0; c.weighty = 1.0;
		c.insets = new Insets(10, 0, 0, 0);
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;			
		layout.setConstraints(sep, c);
		contentPane.add(sep);
		
		//apply and cancel button
		JButton applyButton = new JButton(" Apply ");
		c.gridx = 0; c.gridy = row; 
		c.weightx = 2.0; c.weighty = 1.0;
		c.insets = new Insets(20, 60, 10, 0);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(applyButton, c);
		contentPane.add(applyButton);
		l = new ActionListener(){public void actionPerformed(ActionEvent e){apply();}};
		applyButton.addActionListener(l);
		
		JButton cancelButton = new JButton("Close");
		c.gridx = 0; c.gridy = row++; 
		c.weightx = 2.0; c.weighty = 1.0;
		c.insets = new Insets(20, 150, 10, 0);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(cancelButton, c);
		contentPane.add(cancelButton);
		l = new ActionListener(){public void actionPerformed(ActionEvent e){close();}};
		cancelButton.addActionListener(l);
		
		// The color bar sits in column 1 and spans 15 rows so it runs beside the whole control
		// column; its buttons are added later by setColorPanel.
		colorPanel = new JPanel();
		colorPanel.setPreferredSize(new Dimension(50, 400));
		c.gridx = 1; c.gridy = 0;
		c.weightx = 1.0; c.weighty = 1.0;
		c.gridheight = 15;
		c.insets = new Insets(10, 0, 10, 10);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		layout.setConstraints(colorPanel, c);
		contentPane.add(colorPanel);
		
		//use previous colors
		if(usePreviousColors)
		{
			// Restored data leaves bIndex at -1, so no button is selected until one is clicked.
			nButton = userColorBarData.nColors;
			nColorTextField.setText(""+nButton);
			setColorPanel(nButton);
			activeTextField(hasVelocity);
			
		}else{
			activeAll(false);
		}
	}
	/**
	 * Returns the parsed count, or -1 after showing an error for non-integer input, a negative count
	 * or more than 40 colors. A valid value also enables all controls, which start disabled when there is no
	 * earlier data.
	 */
	private int getNumColors()
	{
		int val=0;
		try
		{
			String s = nColorTextField.getText();
			Integer f = new Integer(s);
			val = f.intValue();			
			if(val > 40)
			{
				val = -1;
				String msg = "Too many colors.";
				JOptionPane.showMessageDialog(frame, msg, "Error: ", JOptionPane.ERROR_MESSAGE);
			}else if(val < 0){
				val = -1;
				String msg = "Number of colors must not be negative.";
				JOptionPane.showMessageDialog(frame, msg, "Error: ", JOptionPane.ERROR_MESSAGE);
			}else{
				activeAll(true);
			}
		}catch(Exception nfe){
			String msg = "Number of colors must be an integer.";
			JOptionPane.showMessageDialog(frame, msg, "Error: ", JOptionPane.ERROR_MESSAGE);
			val = -1;
		}
		return val;
	}
	/**
	 * Returns -1 both for an empty field, with no message, and for text that is not a number,
	 * after an error dialog, so callers cannot tell the two apart and treat -1 as unset.
	 */
	private float getMinVelocity()
	{
		float val=0.0f;
		try
		{
			String s = minVelocityTextField.getText();
			if(s==null || s.length()==0){return -1.0f;}
			Float f = new Float(s);
			val = f.floatValue();						
		}catch(Exception nfe){
			String msg = "Minimum velocity must be a number.";
			JOptionPane.showMessageDialog(frame, msg, "Error: ", JOptionPane.ERROR_MESSAGE);
			val = -1.0f;
		}
		
		return val;
	}
	/**
	 * Same rules as getMinVelocity, applied to the maximum field.
	 */
	private float getMaxVelocity()
	{
		float val=0.0f;
		try
		{
			String s = maxVelocityTextField.getText();
			if(s==null || s.length()==0){return -1.0f;}
			Float f = new Float(s);
			val = f.floatValue();						
		}catch(Exception nfe){
			String msg = "Maximum velocity must be a number.";
			JOptionPane.showMessageDialog(frame, msg, "Error: ", JOptionPane.ERROR_MESSAGE);
			val = -1.0f;
		}
		return val;
	}	
	/**
	 * Applies a valid count: resizes the shared arrays, rebuilds the buttons in gray because
	 * usePreviousColors is cleared first, and clears the selection and the editors. An invalid
	 * count leaves everything unchanged because getNumColors has already reported it.
	 */
	private void setNumColors()
	{
		int n = getNumColors();
		if(n == -1)return;
		
		/*a new number of colors discards the previous colorBarData*/
		usePreviousColors = false;
		
		// The count is stored in both nButton and the data before the arrays are resized to match
		// it.
		nButton = userColorBarData.nColors = n;
		userColorBarData.setDataSize(n);
		
		bIndex = -1;
		
		setColorPanel(n);
		
		indexLabel.setText("Color index : ");
		minVelocityTextField.setText("");
		maxVelocityTextField.setText("");
		// bIndex is already -1 here, so the slider listeners fired by these resets return without
		// writing into the arrays.
		redSlider.setValue(0);
		greenSlider.setValue(0);
		blueSlider.setValue(0);
	}
	/**
	 * Replaces all buttons with n new ones stacked in a single-column grid, index 0 at the top.
	 * The text color+i is also the button's action command, which setColor matches to recover the
	 * index.
	 */
	private void setColorPanel(int n)
	{
		colorButton = new JButton[n];
		colorPanel.removeAll();
		colorPanel.setLayout(new GridLayout(n, 1, 1, 1));
		for(int i=0; i<n; i++)
		{
			colorButton[i] = new JButton("color"+i);
			if(usePreviousColors)
			{
				colorButton[i].setBackground(
						new Color(userColorBarData.redVelocity[i], 
						userColorBarData.greenVelocity[i], 
						userColorBarData.blueVelocity[i]));
			}else{
				colorButton[i].setBackground(Color.gray);
			}
			colorButton[i].setForeground(Color.white);
			colorButton[i].setBorder(new EmptyBorder(1, 1, 1, 1));					
			colorPanel.add(colorButton[i]);
			ActionListener l = new ActionListener(){public void actionPerformed(ActionEvent e){setColor(e);}};
			colorButton[i].addActionListener(l);			
		}				
		
		// Re-layout and repaint are needed because components were removed and added after the
		// dialog may already be showing.
		invalidate();
		validate();
		repaint();
		
	}		
	/**
	 * Handles a color button click: a second click on the selected button opens the color chooser,
	 * otherwise the velocity fields of the old selection are stored and the clicked color is
	 * loaded into the editors.
	 */
	private void setColor(ActionEvent e)
	{
		int index=0;
		// Finds the index by comparing the action command with color0, color1 and so on; for
		// example, color3 stops the loop with index 3.
		for(; index<nButton; index++)
		{
			if(e.getActionCommand().equals("color"+index))
			{
				break;
			}
		}
		
		if(index == bIndex){colorSelect(); return;}
		
		//check given data and set as array data.
		if(hasVelocity && bIndex!=-1)
		{			
			// Stores the old selection's fields. The order check runs only when max is above zero
			// and min is not negative; for example, min 10 and max 5 shows an error and keeps the
			// old selection so the user can correct it. A blank field is stored as -1, meaning
			// unset.
			float min = getMinVelocity();
			float max = getMaxVelocity();
			if(max>0.0f && min>=0.0f)
			{
				if(max <= min)
				{
					String msg = "Maximum velocity must be larger than Minimum velocity.";
					JOptionPane.showMessageDialog(frame, msg, "Error: ", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}			
						
			userColorBarData.minVelocity[bIndex] = min;
			userColorBarData.maxVelocity[bIndex] = max;
				
		}
		
		
		// From here on the clicked button is the selection, and the editors are refilled from its
		// stored values.
		bIndex = index;
		indexLabel.setText("Color index : "+bIndex);
		
		if(hasVelocity)
		{
			
			// An unset minimum is prefilled from the previous color's maximum so that adjacent
			// ranges meet; for example, selecting color2 when color1 ends at 20 shows 20. The
			// value is only shown in the field and becomes stored data when another button is
			// clicked or Apply is pressed.
			if(userColorBarData.minVelocity[bIndex] < 0.0f)
			{
				float min = -1.0f;
				if(bIndex-1 >= 0)
				{
					min = userColorBarData.maxVelocity[bIndex-1];
				}
				if(min <0.0f)
				{
					minVelocityTextField.setText("");
				}else{				
					minVelocityTextField.setText(""+min);
				}
			}else{
				minVelocityTextField.setText(""+userColorBarData.minVelocity[bIndex]);
			}
			
			// In the same way, an unset maximum is prefilled from the next color's minimum if that
			// one is set, and is left blank for the last color.
			if(userColorBarData.maxVelocity[bIndex] < 0.0f)
			{
				float max = -1.0f;
				if(bIndex+1 < nButton)
				{
					max = userColorBarData.minVelocity[bIndex+1];					
				}
				if(max<0.0f)
				{
					maxVelocityTextField.setText("");
				}else{					
					maxVelocityTextField.setText(""+max);
				}
			}else{				
				maxVelocityTextField.setText(""+userColorBarData.maxVelocity[bIndex]);
			}
			
		}
		
		// Setting the sliders fires their change listeners, which write the same values back for
		// the new bIndex and repaint its button.
		redSlider.setValue(userColorBarData.redVelocity[bIndex]);
		greenSlider.setValue(userColorBarData.greenVelocity[bIndex]);
		blueSlider.setValue(userColorBarData.blueVelocity[bIndex]);
		
		// displayColor takes red, blue, green in that order, so blue is passed second here and at
		// every other call.
		displayColor(userColorBarData.redVelocity[bIndex], 
				userColorBarData.blueVelocity[bIndex], 
				userColorBarData.greenVelocity[bIndex]);
	}
	/**
	 * Stores the velocity fields for the selected color just before Apply checks all ranges. The
	 * order check runs when neither value is -1, and the method returns false only when that check
	 * fails.
	 */
	private boolean setlastColor()
	{
		if(bIndex != -1)
		{
			//check given data and set as array data
			float min = getMinVelocity();
			float max = getMaxVelocity();
			if(max != -1.0f && min != -1.0f)
			{
				if(max <= min)
				{
					String msg = "Maximum velocity must be larger than Minimum velocity.";
					JOptionPane.showMessageDialog(frame, msg, "Error: ", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			
			userColorBarData.minVelocity[bIndex] = min;
			userColorBarData.maxVelocity[bIndex] = max;
		}
				
		return true;
	}	
	/**
	 * Each slider handler writes its own channel for the selected color and repaints that button;
	 * with nothing selected it does nothing.
	 */
	private void greenColor()
	{
		if(bIndex == -1) return;
		
		int v = greenSlider.getValue();
		userColorBarData.greenVelocity[bIndex] = v;
		
		displayColor(userColorBarData.redVelocity[bIndex], 
				userColorBarData.blueVelocity[bIndex], 
				userColorBarData.greenVelocity[bIndex]);
	}
	/**
	 * Blue channel counterpart of greenColor.
	 */
	private void blueColor()
	{
		if(bIndex == -1) return;
		
		int v = blueSlider.getValue();
		userColorBarData.blueVelocity[bIndex] = v;
		
		displayColor(userColorBarData.redVelocity[bIndex], 
				userColorBarData.blueVelocity[bIndex], 
				userColorBarData.greenVelocity[bIndex]);
	}
	/**
	 * Red channel counterpart of greenColor.
	 */
	private void redColor()
	{
		if(bIndex == -1) return;
		
		int v = redSlider.getValue();
		userColorBarData.redVelocity[bIndex] = v;
		
		displayColor(userColorBarData.redVelocity[bIndex], 
				userColorBarData.blueVelocity[bIndex], 
				userColorBarData.greenVelocity[bIndex]);
	}
	/**
	 * Paints only the selected button, so bIndex must be a valid index when this is called.
	 */
	private void displayColor(int red, int blue, int green)
	{
		Color color = new Color(red, green, blue);
		colorButton[bIndex].setBackground(color);
	}		
	/**
	 * With velocity, first stores the last fields, then checks that every color has both limits
	 * set and that each color's maximum equals the next color's minimum; for example, 0–10, 10–20,
	 * 20–30 passes, while 0–10 followed by 12–20 stops at Color0. Any failure shows a message and
	 * the listener is not called.
	 */
	private void apply()
	{
		// Nothing to apply before a count has been entered.
		if(nButton == 0) return;
		
		if(hasVelocity)
		{
			if(!setlastColor())return;
		
			//last check
			for(int i=0; i<nButton; i++)
			{
				if(userColorBarData.minVelocity[i]<0.0f ||
						userColorBarData.maxVelocity[i]<0.0f)
				{
					String msg = "Color"+i+" velocity is not set.";
					JOptionPane.showMessageDialog(frame, msg, "Error: ", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
		
			for(int i=0; i<nButton-1; i++)
			{
				float max = userColorBarData.maxVelocity[i];
				float min = userColorBarData.minVelocity[i+1];
				if(!(max == min))
				{
					int k = i+1;
					String msg = "Color"+i+"'s Maximum and Color"+k+"'s Minimum must be equal.";
					JOptionPane.showMessageDialog(frame, msg, "Error: ", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}				
		}		
		
		// The mode is copied into the data only here and in load, so switching the radio buttons
		// alone does not change the stored mode.
		userColorBarData.hasVelocity = hasVelocity;
		
		//call building routine
		if(listener != null)
			listener.BuilderColor(userColorBarData, hasVelocity);			
	}
	/**
	 * Hides the dialog and then releases it through the overridden dispose.
	 */
	private void close()
	{
		setVisible(false);
		dispose();
	}
	/**
	 * Drops references to the data and the widgets before the normal window disposal, so the
	 * dialog cannot be used again after it is closed.
	 */
	public void dispose()
	{		
		userColorBarData = null;
		nColorTextField = null;
		minVelocityTextField = null;
		maxVelocityTextField = null;
		redSlider = null;
		blueSlider = null;
		greenSlider = null;
		colorPanel = null;
		colorButton = null;
		indexLabel = null;
		
		System.gc();		
		super.dispose();

	}
	/**
	 * Opens the chooser seeded with the selected color; a null result means the user cancelled,
	 * and nothing changes.
	 */
	private void colorSelect()
	{
		if(bIndex == -1) return;
		
		Color color = new Color(userColorBarData.redVelocity[bIndex], 
				userColorBarData.greenVelocity[bIndex],
				userColorBarData.blueVelocity[bIndex]);
		Color newColor;
		
		newColor = JColorChooser.showDialog(this, "Choose Color", color);
		if(newColor==null)return;
		
		//put new color
		int red = newColor.getRed();
		int green = newColor.getGreen();
		int blue = newColor.getBlue();
		
		userColorBarData.redVelocity[bIndex] = red;
		userColorBarData.greenVelocity[bIndex] = green;
		userColorBarData.blueVelocity[bIndex] = blue;
		
		// Moving the sliders to the chosen values keeps them in step with the stored color.
		redSlider.setValue(userColorBarData.redVelocity[bIndex]);
		greenSlider.setValue(userColorBarData.greenVelocity[bIndex]);
		blueSlider.setValue(userColorBarData.blueVelocity[bIndex]);
		
		displayColor(userColorBarData.redVelocity[bIndex], 
				userColorBarData.blueVelocity[bIndex], 
				userColorBarData.greenVelocity[bIndex]);

	}
	/**
	 * Enables or disables every editing control; the velocity fields are also subject to the
	 * current mode.
	 */
	private void activeAll(boolean enable)
	{
		colorOnly.setEnabled(enable);
		color_velocity.setEnabled(enable);
		colorSelectBtn.setEnabled(enable);
		redSlider.setEnabled(enable);
		blueSlider.setEnabled(enable);
		greenSlider.setEnabled(enable);
		activeTextField(enable);
		
	}
	private void activeTextField(boolean enable)
	{
		// The velocity fields are enabled only in Color & Velocity mode, whatever is requested,
		// and their background color shows the state.
		enable = (hasVelocity&enable);
		minVelocityTextField.setEnabled(enable);
		maxVelocityTextField.setEnabled(enable);
		
		if(enable)
		{
			minVelocityTextField.setBackground(Color.white);
			maxVelocityTextField.setBackground(Color.white);
		}else{
			minVelocityTextField.setBackground(Color.lightGray);
			maxVelocityTextField.setBackground(Color.lightGray);
		}
		
	}
	/**
	 * Refreshes the whole dialog from userColorBarData after a load: mode, count and button
	 * colors, with no selection and cleared editors.
	 */
	private void setUserColors()
	{
		hasVelocity = userColorBarData.hasVelocity;
		usePreviousColors = true;
		activeAll(true);
		if(hasVelocity)
		{
			color_velocity.setSelected(true);
			activeTextField(true);
		}else{
			colorOnly.setSelected(true);
			activeTextField(false);
		}
		
		nButton = userColorBarData.nColors;
		nColorTextField.setText(""+nButton);
		bIndex = -1;
		setColorPanel(nButton);
		// A range limit of zero or below is shown blank; for example, a file whose lowest minimum
		// is 0 leaves the Min label empty.
		if(minVelocity > 0.0f)minLabel.setText(" Min Velocity: "+minVelocity);
		else minLabel.setText(" Min Velocity: ");
		if(maxVelocity > 0.0f)maxLabel.setText(" Max Velocity: "+maxVelocity);
		else maxLabel.setText(" Max Velocity: ");
		indexLabel.setText("Color index : ");
		minVelocityTextField.setText("");
		maxVelocityTextField.setText("");
		redSlider.setValue(0);
		greenSlider.setValue(0);
		blueSlider.setValue(0);
	}
	/**
	 * Reads a .col text file: a first line with the count and a mode flag (0 means color only,
	 * anything else means color and velocity), then one line per color with min, max, red, green
	 * and blue separated by whitespace.
	 */
	private void load()
	{
		//set color file name
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load Color", FileDialog.LOAD, "*.col");
		String name = fileDialog.getFileName();
		if(name == null || name == "")return;
		
		//load data from the specified color file
		String line = null;
		StringTokenizer tokenizer = null;
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(name));
			line = reader.readLine();
			tokenizer = new StringTokenizer(line);
			int nColors = Integer.parseInt(tokenizer.nextToken().trim());
			int k = Integer.parseInt(tokenizer.nextToken().trim());
			// All values are parsed into local arrays first, so a file that fails to parse leaves
			// the shared data untouched and only shows the error dialog.
			float[] mins = new float[nColors];
			float[] maxs = new float[nColors];
			int[] reds = new int[nColors];
			int[] greens = new int[nColors];
			int[] blues = new int[nColors];
			minVelocity = Float.POSITIVE_INFINITY; 
			maxVelocity = Float.NEGATIVE_INFINITY;
			for(int i=0; i<nColors; i++)
			{
				line = reader.readLine();
				tokenizer = new StringTokenizer(line);
				mins[i] = Float.parseFloat(tokenizer.nextToken().trim());
				maxs[i] = Float.parseFloat(tokenizer.nextToken().trim());
				reds[i] = Integer.parseInt(tokenizer.nextToken().trim());
				greens[i] = Integer.parseInt(tokenizer.nextToken().trim());
				blues[i] = Integer.parseInt(tokenizer.nextToken().trim());
				if(minVelocity > mins[i])minVelocity = mins[i];
				if(maxVelocity < maxs[i])maxVelocity = maxs[i];
			}
			reader.close();
			userColorBarData.nColors = nColors;
			userColorBarData.setDataSize(nColors);
			if(k == 0){userColorBarData.hasVelocity = false;}
			else{userColorBarData.hasVelocity = true;}
			for(int i=0; i<nColors; i++)
			{
				userColorBarData.minVelocity[i] = mins[i];
				userColorBarData.maxVelocity[i] = maxs[i];
				userColorBarData.redVelocity[i] = reds[i];
				userColorBarData.greenVelocity[i] = greens[i];
				userColorBarData.blueVelocity[i] = blues[i];
			}
			setUserColors();
		}catch(Exception e)
		{
			JOptionPane.showMessageDialog(frame, "Error to load color.\n"+e, 
					"Error", JOptionPane.ERROR_MESSAGE);		
		}finally{
			// Closes the reader when reading stopped with an exception; any error from that close
			// is ignored.
			if(reader != null)
			{
				try{reader.close();}catch(Exception ce){}
			}
		}
	}
	/**
	 * Writes the format that load reads, but only once at least one color exists. The mode flag
	 * comes from the dialog's current radio choice: 1 for Color & Velocity, 0 otherwise.
	 */
	private void save()
	{
		//set color file name
		if(userColorBarData.nColors <=0)return;
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Save Color", FileDialog.SAVE, "*.col");
		String name = fileDialog.getFileName();
		if(name == null || name == "")return;
		
		//save current color data to the specified color file name
		try{
			FileOutputStream stream = new FileOutputStream(name);
			PrintWriter writer = new PrintWriter(stream);
			int k = 0;
			if(hasVelocity){k=1;}
			// Header line with the count and the mode flag, separated by two spaces, followed by
			// one line per color in index order.
			writer.println(userColorBarData.nColors+"  "+k);
			for(int i=0; i<userColorBarData.nColors; i++)
			{
				writer.println(userColorBarData.minVelocity[i]+"  "+
								userColorBarData.maxVelocity[i]+"  "+
								userColorBarData.redVelocity[i]+"  "+
								userColorBarData.greenVelocity[i]+"  "+
								userColorBarData.blueVelocity[i]);
			}
			writer.close();
			stream.close();
		}catch(Exception e)
		{
			JOptionPane.showMessageDialog(frame, "Error to save color.\n"+e, 
					"Error", JOptionPane.ERROR_MESSAGE);		
		}
	}
}
