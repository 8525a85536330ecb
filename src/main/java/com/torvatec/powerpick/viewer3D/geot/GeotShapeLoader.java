/*
 * Turns data files picked in a chooser into displayable shapes and hands them to the controller.
 * Open lets the user choose files and passes each one to loadFile, which picks a reader by
 * file-name ending and tags it with a type code. addObject maps that code to a shape class and
 * adds the shape to the controller. Shot and receiver files may instead be absorbed by a reader
 * already on display, and a seismic volume with a zero dimension is rejected before any shape is
 * built.
 */
package com.torvatec.powerpick.viewer3D.geot;

import com.torvatec.powerpick.viewer3D.Resource;
import com.torvatec.powerpick.viewer3D.model.Geot3ObjReader;
import com.torvatec.powerpick.viewer3D.model.Geot3dttReader;
import com.torvatec.powerpick.viewer3D.model.Geot3mdlbReader;
import com.torvatec.powerpick.viewer3D.model.GeotGlgMarkShape;
import com.torvatec.powerpick.viewer3D.model.GeotObjectShape;
import com.torvatec.powerpick.viewer3D.model.GeotReader;
import com.torvatec.powerpick.viewer3D.model.GeotSEGYReader;
import com.torvatec.powerpick.viewer3D.model.GeotSeismicSliceShape;
import com.torvatec.powerpick.viewer3D.model.GeotShape;
import com.torvatec.powerpick.viewer3D.model.GeotShotReceiverShape;
import com.torvatec.powerpick.viewer3D.model.GeotShtRcvReader;
import com.torvatec.powerpick.viewer3D.model.GeotgmkReader;
import com.torvatec.util.Debug;

import java.awt.Cursor;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.vecmath.Point3i;

public class GeotShapeLoader {

	public void setSliceVolumn(boolean set) {

	}

	private GeotController _gcon = null;

	public GeotShapeLoader(GeotController con) {
		_gcon = con;
		_setup = new GeotOptionSetup(con);
	}

	public GeotController getControler() {
		return _gcon;
	}

	/**
	 * To display a open file dialog window to select one or multiple files at a
	 * run time.
	 * 
	 * @param path
	 *            the directory name
	 */
	public String Open(String path) {
		// A null path starts the chooser in ./data, relative to the working directory.
		JFileChooser fc = null;
		if (path != null)
			fc = new JFileChooser(path);
		else
			fc = new JFileChooser("./data");
		fc.setMultiSelectionEnabled(true);

		// Directories pass so the user can navigate. loadFile also handles .segy and .sgy names,
		// which this filter does not list.
		FileFilter eff_tex = new FileFilter() {
			public boolean accept(File f) {
				if (f.isDirectory())
					return true;
				if (f.getName().endsWith(".3dtt") || f.getName().endsWith(".rcvT") 
						|| f.getName().endsWith(".rcvZ") || f.getName().endsWith(".shtT")|| f.getName().endsWith(".shtZ")
						|| f.getName().endsWith(".3Obj") || f.getName().endsWith(".3ray")
						|| f.getName().endsWith(".3lay") 
						|| f.getName().endsWith(".3mdlb") || f.getName().endsWith(".gmk"))
					return true;
				return false;
			}

			public String getDescription() {
				return "Data model";
			}
		};
		fc.setFileFilter(eff_tex);
		fc.setDialogTitle("Selecting data files");
		if (fc.showOpenDialog(_gcon.getRootWindow()) != JFileChooser.APPROVE_OPTION)
			return null;

		File[] files = fc.getSelectedFiles();
		for (int i = 0; i < files.length; i++)
			loadFile(files[i]);
		// One selected file returns its own path; several return the chooser's current directory.
		if (files.length == 1)
			return files[0].getPath();
		else
			return fc.getCurrentDirectory().getPath();
	}

	/**
	 * The wait cursor is shown while the file loads, and the saved cursor is put back before each
	 * return below.
	 */
	public void loadFile(final File file) {
		Cursor saved_cs = _gcon.getCursor();
		_gcon.setCursor(Resource.waitCursor);
		GeotReader obj = null;
		// Type codes are 0 for nothing to add, 1 for seismic slice, 2 for salt objects, 3 for
		// shot/receiver and 4 for mark. id is set only after a reader is constructed, so a reader
		// that throws, an unknown ending or a .3lay file leaves id at 0 and nothing is added.
		int id = 0;
		try {

			final String nm = file.getName();
			if (nm.endsWith("gmk")) {
				obj = new GeotgmkReader(file);
				id = 4;
			} else if (nm.endsWith("3dtt")) {
				obj = new Geot3dttReader(file);
				id = 3;
			} else if (nm.endsWith("rcvT") || nm.endsWith("rcvZ")) {
				// If a shot/receiver reader already on display accepts the file, the file is
				// merged there and no new shape is made.
				if (viewerCheck(file)) {
					_gcon.setCursor(saved_cs);
					return;
				}
				obj = new GeotShtRcvReader(file);
				id = 3;
			} else if (nm.endsWith("shtT") || nm.endsWith("shtZ")) {
				if (viewerCheck(file)) {
					_gcon.setCursor(saved_cs);
					return;
				}
				obj = new GeotShtRcvReader(file);
				id = 3;
			} else if (nm.endsWith("3Obj")) {
				final String step = _setup.getProperties("Salt");
				obj = new Geot3ObjReader(file, step);
				id = 2;
			} else if (nm.endsWith("3lay")) {

			}
			else if (nm.endsWith("3mdlb")) {
				obj = new Geot3mdlbReader(file);
				id = 1;
			}else if (nm.endsWith("segy")) {
				obj = new GeotSEGYReader(file);
				id = 1;
			}else if (nm.endsWith("sgy")) {
				obj = new GeotSEGYReader(file);
				id = 1;
			}
		} catch (final Exception e) {
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(null,
					"Error, the data file could not be read:" + file);
		}
		boolean r1, r2;
		// A volume of 10 by 0 by 5 makes r1 true, so the user is warned, the reader is closed and
		// nothing is added.
		if (id == 1) {
			Point3i dim = ((Geot3mdlbReader) obj).getDimention();
			r1 = dim.x == 0;
			r2 = dim.y == 0;
			r1 |= r2;
			r2 = dim.z == 0;
			if (r1 || r2) {
				javax.swing.JOptionPane
						.showMessageDialog(null,
								"Error, there is zero dimension in the data file:"
										+ file);
				_gcon.setCursor(saved_cs);
				((Geot3mdlbReader) obj).close();
				obj = null;
				return;
			}
		}
		addObject(id, obj, _gcon);
		_gcon.setCursor(saved_cs);
	}

	private GeotOptionSetup _setup = null;

	/**
	 * Offers the file to the parent reader of each shot/receiver shape in display-list order and
	 * stops at the first one that accepts it. An empty list gives false.
	 */
	private boolean viewerCheck(File f) {
		ArrayList list = _gcon.getDisplayList(GeotShape.SHOTRECEIVER);
		GeotShape shape = null;
		Geot3dttReader rder = null;
		for (int i = 0; i < list.size(); i++) {
			shape = (GeotShape) list.get(i);
			rder = (Geot3dttReader) shape.getParent();
			if (rder.addShotOrRcv(f))
				return true;
		}
		return false;
	}

	private void addObject(int shapeType, Object obj, final GeotController ctr) {
		GeotShape shape = null;
		switch (shapeType) {
		case 0:
			return;
		case 4:
			shape = new GeotGlgMarkShape(obj);
			break;
		case 3:
			// The option value must hold an integer after its first "="; a value such as x=2 gives
			// 2.
			String detial = _setup.getProperties("Shot&Receiver").split("=")[1];
			int detialint = Integer.parseInt(detial);
			shape = new GeotShotReceiverShape(obj, null, detialint);
			break;
		case 1:
			shape = new GeotSeismicSliceShape(obj);
			break;
		case 2:
			addSalt(obj, ctr);
			break;
		}
		// Shapes whose geometry could not be built are dropped. Salt shapes were already added by
		// addSalt, which leaves shape null here.
		if (shape == null || shape.getShape() == null)
			return;
		ctr.addObject(shape);
	}
	/**
	 * Adds one shape for each object the reader reports, skipping any whose geometry is null.
	 */
	private void addSalt(Object obj,final GeotController ctr){
		Geot3ObjReader rd = ((Geot3ObjReader) obj);
		int nl = rd.getNumOfObject();
		GeotShape shape = null;
		for(int i = 0; i < nl; i++){
			shape = new GeotObjectShape(obj,i);
			if (shape == null || shape.getShape() == null)
				continue;
			ctr.addObject(shape);
		}
	}

}
