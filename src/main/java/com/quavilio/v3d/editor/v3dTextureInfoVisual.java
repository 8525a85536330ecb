/*
 * Edits the texture map of the shape currently selected in a view: its filters, blend mode,
 * enabled flag and image. updateInfo takes the selection from the view helper. When the shape has
 * a map, it copies the map's settings into the combo boxes and check box and enables them;
 * otherwise it disables them all. actionPerformed then writes each control change back into that
 * same map, using the shape and helper that updateInfo saved. The Browse button opens a file
 * chooser and picks an image loader by file extension.
 */
package com.quavilio.v3d.editor;

import com.quavilio.v3d.internal.LoadTga;
import com.quavilio.v3d.internal.RgbFile;
import com.quavilio.v3d.internal.v3dInternalViewHelper;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dAttribute;
import com.quavilio.v3d.model.v3dTextureMap;
import com.quavilio.v3d.model.v3dImageTexture;
import com.sun.j3d.utils.image.ImageException;
import com.sun.j3d.utils.image.TextureLoader;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

class v3dTextureInfoVisual extends javax.swing.JPanel implements ActionListener 
{
	private JButton browser = null;
	private JComboBox mag = null;	
	private JComboBox min = null;
	private JComboBox blend = null;
	private JCheckBox enable = null;
	/**
	 * Stays false until updateInfo finds a texture map, so control events fired before then are
	 * ignored while _vshape and _vhelper are still null.
	 */
	private boolean action = false;
	/**
	 * Created on the first Browse and kept, so later dialogs reuse the same chooser.
	 */
	private JFileChooser fc = null;
	private v3dShape _vshape = null;
	private v3dInternalViewHelper _vhelper = null;
	/**
	 * Order matters: the entry at index i stands for blend code i + 2, so MODULATE is code 2 and
	 * REPLACE is code 5.
	 */
	private static String[] _blendModes = 
	{	
		"MODULATE",
		"DECAL",
		"BLEND",
		"REPLACE"
	};
	
	private static String[] _format = 
	{
		"FORMAT_LUMINANCE",
		"FORMAT_LUMINANCE_ALPHA",
		"FORMAT_INTENSITY",
		"FORMAT_ALPHA",
		"FORMAT_RGB",
		"FORMAT_RGBA"
	};
	
	/**
	 * Shared by both filter boxes; the selected index is stored as the filter value itself, so the
	 * entry order follows the texture map's filter codes.
	 */
	private static String[] _filters = 
	{
		"FASTEST",
		"NICEST",
		"NEAREST",
		"LINEAR"
	};
	
	/**
	 * Used by the Browse dialog; directories pass so the user can navigate, and files pass on a
	 * case-insensitive extension match.
	 */
	private FileFilter _ft = new FileFilter() 
	{
		public boolean accept(File f) 
		{
			if (f.isDirectory()) {
				return true;
			}
			
			String name = f.getName();
			if (name.toLowerCase().endsWith(".gif") || 
				name.toLowerCase().endsWith(".jpg") || 
				name.toLowerCase().endsWith(".rgb") || 
				name.toLowerCase().endsWith(".tga") || 
				name.toLowerCase().endsWith(".tiff"))
				return true;
			else
			return false;
		}
		
		public String getDescription() 
		{
			return "gif, jpg, rgb, tga, tiff";
		}
	};
 
	/**
	 * createUI must run first, because layoutUI adds the combo boxes and button that createUI
	 * builds; layoutUI also creates the enable check box.
	 */
	v3dTextureInfoVisual()
	{
		createUI();
		layoutUI();
	}
	
	public void createUI()
	{
	 	browser = new JButton("Browse");
		browser.addActionListener(this);
		
	 	mag = new JComboBox(_filters);
		mag.setEnabled(false);
		mag.addActionListener(this);
		
		min = new JComboBox(_filters);
		min.setEnabled(false);
		min.addActionListener(this);
		
		blend = new JComboBox(_blendModes);
		blend.setEnabled(false);
		blend.addActionListener(this);
	}
	
	/**
	 * Does nothing when no shape is selected, leaving the previous shape, helper and control
	 * values in place.
	 */
	protected void updateInfo(v3dInternalViewHelper vh)
	{
		if(vh.getSelectedShape() == null)
			return;
		
		_vhelper = vh;
		_vshape = vh.getSelectedShape();
		v3dAttribute a = _vshape.getAttribute();
		
		if(a != null && a.getTextureMap() != null)
		{
			mag.setEnabled(true);
			min.setEnabled(true);
			blend.setEnabled(true);
			enable.setEnabled(true);
			browser.setEnabled(true);
			
			v3dTextureMap t = a.getTextureMap();
			
			// The stored filter codes are used directly as list indices, e.g. code 1 selects
			// NICEST.
			mag.setSelectedIndex(t.getMagFilter());
			min.setSelectedIndex(t.getMinFilter());
			blend.setSelectedIndex(t.getBlendMode() - 2); // blending codes are ints [2-5], _blendModes[] is a zero based array
			enable.setSelected(t.getEnabled());
			
			action = true;
			
			setEnabled(true);
		}
		else
		{
			enable.setEnabled(false);
			mag.setEnabled(false);
			min.setEnabled(false);
			blend.setEnabled(false);
			browser.setEnabled(false);
		}
	}
	
	private void layoutUI()
	{
		// All controls sit in one inner panel that is added to this panel, with a label in the
		// first column and its control taking the rest of the row.
		JPanel filp = new JPanel();
		GridBagLayout fgrid = null;
		filp.setLayout(fgrid = new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.0;
		gbc.gridwidth = 1;
		// The controls take gridwidth REMAINDER, so each width-1 label plus a weightx 1.0
		// control fills one row.
		gbc.insets = new Insets(5, 5, 5, 2);
		JLabel mf = new JLabel("Mag Filter", JLabel.RIGHT);
		fgrid.setConstraints(mf, gbc);
		filp.add(mf);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		fgrid.setConstraints(mag, gbc);
		filp.add(mag);
		
		JLabel mf2 = new JLabel("Min Filter", JLabel.RIGHT);
		gbc.weightx = 0.0;
		gbc.gridwidth = 1;
		fgrid.setConstraints(mf2, gbc);
		filp.add(mf2);
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		fgrid.setConstraints(min, gbc);
		filp.add(min);
		
		JLabel mf3 = new JLabel("Blend Mode", JLabel.RIGHT);
		gbc.weightx = 0.0;
		gbc.gridwidth = 1;
		filp.add(mf3);
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		fgrid.setConstraints(blend, gbc);
		filp.add(blend);
		
		JLabel mf4 = new JLabel("Format", JLabel.RIGHT);
		gbc.weightx = 0.0;
		gbc.gridwidth = 1;
		filp.add(mf4);
		
		JLabel mf5 = new JLabel("New Image", JLabel.RIGHT);
		gbc.weightx = 0.0;
		gbc.gridwidth = 1;
		filp.add(mf5);
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		fgrid.setConstraints(browser, gbc);
		filp.add(browser);
		
		JLabel mf6 = new JLabel("Enabled", JLabel.RIGHT);
		gbc.weightx = 0.0;
		gbc.gridwidth = 1;
		filp.add(mf6);
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		enable = new JCheckBox();
		enable.addActionListener(this);
		fgrid.setConstraints(enable, gbc);
		filp.add(enable);
		
		add(filp);
	}
	
	/**
	 * Identifies the control by the event source and updates only the matching setting of the
	 * selected shape's texture map.
	 */
	public void actionPerformed(ActionEvent a)
	{
		if(!action)
			return; 
		
		Object o = a.getSource();
		v3dAttribute attr = _vshape.getAttribute();
		
		if(o == mag) {
			// The top scene is detached before the filter changes and attached again afterwards.
			_vhelper.getViewCreator().getTopScene().detach();
			attr.getTextureMap().setMagFilter(mag.getSelectedIndex());
			_vhelper.getViewCreator().attachScene();
		}
		else if(o == min) {
			_vhelper.getViewCreator().getTopScene().detach();
			attr.getTextureMap().setMinFilter(min.getSelectedIndex());
			_vhelper.getViewCreator().attachScene();
		}
		else if(o == blend)
			attr.getTextureMap().setBlendMode(blend.getSelectedIndex() + 2);
		else if(o == enable)
			attr.getTextureMap().setEnabled(enable.isSelected());
		else if(o == browser)
		{
			// A null result, from a cancelled dialog or a failed load, leaves the current image
			// unchanged.
			BufferedImage img = changeImageFile();
			if(img != null)
				((v3dImageTexture)attr.getTextureMap()).setBufferedImage(img);
		}
	}
	
	/**
	 * Lets the user pick an image file and loads it; returns null if cancelled.
	 */
	private BufferedImage changeImageFile()
	{
		BufferedImage img = null;
		
		if(fc == null) {
			// Relative to the working directory, so browsing starts in its parent.
			fc = new JFileChooser("..");
			fc.setFileFilter(_ft);
			fc.setDialogTitle("Find image file");
		}
	
		// Blocks until the user approves or cancels the dialog.
		int result = fc.showOpenDialog(this);
		File f = null;
		
		if(result != JFileChooser.APPROVE_OPTION)
			return null;
		else
			f = fc.getSelectedFile();

		// Checks the end of the name case-insensitively: rgb goes to RgbFile, tga to LoadTga, and
		// every other name, such as gif, jpg or tiff, goes to the Java 3D TextureLoader.
		if(f.getName().toLowerCase().endsWith("rgb"))
		{
			try {
	 			// A read failure is printed to standard error and the method returns null.
	 			RgbFile rgb = new RgbFile(f.getPath());
	 			img = rgb.getImage();
	 		}
	 		catch(IOException e){System.err.println(e);}
		}
		else if(f.getName().toLowerCase().endsWith("tga"))
		{
			LoadTga load_tga = new LoadTga();
			img= load_tga.load(f.getPath());
		}
		else
		{
			// The loader throws ImageException for a file it cannot read; it is printed and img
			// stays null.
			try {
				TextureLoader tl = new TextureLoader(f.getPath(), this);
				img = tl.getImage().getImage();
			}
			catch(ImageException e){System.err.println(e);}
		}
		
		return img;
	}
}
