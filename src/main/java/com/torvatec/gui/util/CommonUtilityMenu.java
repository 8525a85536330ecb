/*
 * Builds the "Utility" menu for a host frame: one item per SEGY or ASCII tool, grouped by
 * separators into viewing, header editing, file selection and conversion, SPS/XPS import and file
 * viewing. Each item's listener calls one private method. Most of these build a dialog owned by
 * the stored frame, pack it and center it with WindowUtil.showCentered. The four "Select SEGY"
 * items share one dialog and differ only in the integer type they pass. Trace display is the one
 * tool that runs on a separate thread, after the user picks a file.
 */
package com.torvatec.gui.util;

import com.torvatec.segy.SEGY_Display;
import com.torvatec.segyheaderviewer.HeaderMathDialog;
import com.torvatec.segyheaderviewer.SEGYHeaderAnalysisFrame;
import com.torvatec.segyheaderviewer.SEGYHeaderEditFrame;
import com.torvatec.segyheaderviewer.SEGYHeaderExportFrame;
import com.torvatec.util.ViewAsciiFileDialog;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class CommonUtilityMenu extends JMenu{
	/**
	 * Owner handed to every dialog created by this menu; set once in the constructor.
	 */
	private Frame frame;
	public CommonUtilityMenu(Frame frame){
		super("Utility");
		this.frame=frame;
		init(this);
	}
	
	/**
	 * The single variable l is reused for every listener, so each addActionListener must run
	 * before l is reassigned, or the item would get the next item's listener.
	 */
	private void init(JMenu utility){
		JMenuItem viewSegyHeaderItem	 = new JMenuItem("View SEGY Header");
		ActionListener l=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				viewSegyHeader();
			}
		};
		viewSegyHeaderItem.addActionListener(l);
		utility.add(viewSegyHeaderItem);
		
		JMenuItem viewSegyTraceItem	 = new JMenuItem("Display SEGY Trace");
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				viewSegyTrace();
			}
		};
		viewSegyTraceItem.addActionListener(l);
		utility.add(viewSegyTraceItem);
		
		JMenuItem seismicViewerItem	 = new JMenuItem("Display 3D SEGY Trace");
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				seismicViewer3D();
			}
		};
		seismicViewerItem.addActionListener(l);
		utility.add(seismicViewerItem);
		utility.addSeparator();


		JMenuItem segyEditingMenuItem	 = new JMenuItem("Edit SEGY Header");
		utility.add(segyEditingMenuItem);
		l=new ActionListener(){
	    	public void actionPerformed(ActionEvent e) {
			  SEGYHeaderEditFrame.createApp(null,null);
	    	}
	    };
	    segyEditingMenuItem.addActionListener(l);		
		
	    JMenuItem segyExtractMenuItem	 = new JMenuItem("SEGY Header Extract");
		utility.add(segyExtractMenuItem);
		l=new ActionListener(){
	    	public void actionPerformed(ActionEvent e) {
			 SEGYHeaderExportFrame.createApp(null, null);
	    	}
	    };
	    segyExtractMenuItem.addActionListener(l);
	    
	    JMenuItem segyHeadMathMenuItem=new JMenuItem("SEGY Header Math");
	    utility.add(segyHeadMathMenuItem);
	    l=new ActionListener(){
	    	public void actionPerformed(ActionEvent e) {
	    		// getFrameForComponent returns the stored frame itself when it is a Frame, and
	    		// falls back to the shared root frame when it is null.
	    		HeaderMathDialog dlg =new HeaderMathDialog(JOptionPane.getFrameForComponent(frame),HeaderMathDialog.HEADER_MATH);
	    		dlg.pack();
	    		WindowUtil.showCentered(dlg);
	    	}
	    };
	    segyHeadMathMenuItem.addActionListener(l);
	    
	    JMenuItem constantHeadMenuItem=new JMenuItem("Set Constant to SEGY Header");
	    utility.add(constantHeadMenuItem);
	    l=new ActionListener(){
	    	public void actionPerformed(ActionEvent e) {
	    		// Same dialog class as the header-math item; only the HEADER_CONST mode differs.
	    		HeaderMathDialog dlg =new HeaderMathDialog(JOptionPane.getFrameForComponent(frame),HeaderMathDialog.HEADER_CONST);
	    		dlg.pack();
	    		WindowUtil.showCentered(dlg);
	    	}
	    };
	    constantHeadMenuItem.addActionListener(l);
	    
	    
		utility.addSeparator();
		// The four selection items map to selectSegy types 1 (trace), 2 (shot), 3 (offset) and 4
		// (X).
		JMenuItem selectSegyByTraceItem	 = new JMenuItem("Select SEGY by Trace");
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				selectSegyByTrace();
			}
		};
		selectSegyByTraceItem.addActionListener(l);
		utility.add(selectSegyByTraceItem);
		
		JMenuItem selectSegyByShotItem	 = new JMenuItem("Select SEGY by Shot");
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				selectSegyByShot();
			}
		};
		selectSegyByShotItem.addActionListener(l);
		utility.add(selectSegyByShotItem);
		
		JMenuItem selectSegyByOffsetItem	 = new JMenuItem("Select SEGY by Offset");
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				selectSegyByOffset();
			}
		};
		selectSegyByOffsetItem.addActionListener(l);
		utility.add(selectSegyByOffsetItem);
		
		JMenuItem selectSegyByXItem	 = new JMenuItem("Select SEGY by X");
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				selectSegyByX();
			}
		};
		selectSegyByXItem.addActionListener(l);
		utility.add(selectSegyByXItem);
		
		JMenuItem mergeSegyByOffsetItem	 = new JMenuItem("Merge SEGY Files");
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				mergeSegyFiles();
			}
		};
		mergeSegyByOffsetItem.addActionListener(l);
		utility.add(mergeSegyByOffsetItem);
		JMenuItem sortSegyFileItem	 = new JMenuItem("Sort SEGY File");
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				sortSegyFile();
			}
		};
		sortSegyFileItem.addActionListener(l);
		utility.add(sortSegyFileItem);
		
		JMenuItem decimateSegyFileItem	 = new JMenuItem("Decimate SEGY File");
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				decimateSegyFile();
			}
		};
		decimateSegyFileItem.addActionListener(l);
		utility.add(decimateSegyFileItem);
		
		JMenuItem removeFileItem	 = new JMenuItem("Remove Shots in SEGY");
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				removeShotsInSegyFile();
			}
		};
		removeFileItem.addActionListener(l);
		utility.add(removeFileItem);
		JMenuItem	crg2csgMenuItem = new JMenuItem("Switch SEGY - CSG / CRG");
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				sortCRG2CSG();			}
		};
		crg2csgMenuItem.addActionListener(l);
		utility.add(crg2csgMenuItem);		
		

		JMenuItem	saclingMenuItem = new JMenuItem("Scaling SEGY Amplitude");
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				 scalingSEGY();			}
		};
		saclingMenuItem.addActionListener(l);
		utility.add(saclingMenuItem);
		
		JMenuItem	ieeeIbmMenuItem = new JMenuItem("Switch SEGY IEEE / IBM");
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				switchIeeeIbm();
			}
		};
		ieeeIbmMenuItem.addActionListener(l);
		utility.add(ieeeIbmMenuItem);	
		
		utility.addSeparator();		
		
		JMenuItem importPicksToSegyItem	 = new JMenuItem("Import Picks to SEGY");
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				importPicksToSegy();
			}
		};
		importPicksToSegyItem.addActionListener(l);
		utility.add(importPicksToSegyItem);
		
		JMenuItem importSpsSegyItem	 = new JMenuItem("Import SPS/RPS to SEGY");
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				importSpsToSegy();
			}
		};
		importSpsSegyItem.addActionListener(l);
		utility.add(importSpsSegyItem);	
		
		JMenuItem importXpsSegyItem	 = new JMenuItem("Import XPS to SEGY");
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				importXpsToSegy();
			}
		};
		importXpsSegyItem.addActionListener(l);
		utility.add(importXpsSegyItem);	
		
		utility.addSeparator();		
		
		JMenuItem importXpsSpsSegyItem	 = new JMenuItem("Create/Edit XPS/SPS/RPS");
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				importXpsSpsToSegy();
			}
		};
		importXpsSpsSegyItem.addActionListener(l);
		utility.add(importXpsSpsSegyItem);	
		
		utility.addSeparator();		

		JMenuItem viewAsciiFileItem	 = new JMenuItem("View ASCII File");
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				viewAsciiFile();
			}
		};
		viewAsciiFileItem.addActionListener(l);
		utility.add(viewAsciiFileItem);
		
	}
	
	/**
	 * Same pattern as most tools here: build the dialog owned by frame, pack it to its preferred
	 * size, then center and show it.
	 */
	private void viewAsciiFile(){
		ViewAsciiFileDialog d=new ViewAsciiFileDialog(frame);
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	private void viewSegyTrace(){
		// Only files matching "*.sgy" are offered; a null or empty name means the user cancelled,
		// so nothing is opened.
		TomoFileDialog fileDialog = new TomoFileDialog(frame,"Open SEGY file",FileDialog.LOAD,"*.sgy");
		String name =fileDialog.getFileName();
		if (name == null || name.length() == 0) {
			return;
		} else {
			SEGY_Display d = new SEGY_Display(frame, name);
			// SEGY_Display is a Runnable and runs on its own thread, so reading and drawing the
			// file does not block the menu's event thread.
			Thread run = new Thread(d);
			run.start();
		}	
	}
	
	/**
	 * Unlike the dialogs, the viewer gets a fixed 1200 by 900 size and is shown where the platform
	 * places it, not centered.
	 */
	public void seismicViewer3D() {
		SeismicViewer seismic = new SeismicViewer();
		seismic.setSize(1200,900);
		seismic.setVisible(true);
	}

	private void viewSegyHeader(){
		SEGYHeaderAnalysisFrame.createApp(null);
	}
	
	private void importSpsToSegy(){
		SpsSEGYDialog d=new SpsSEGYDialog(frame);
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	private void importXpsToSegy(){
		XpsSEGYDialog d=new XpsSEGYDialog(frame);
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	private void importXpsSpsToSegy(){
		// The local variable shadows the frame field, and the new window has no owner; setSize
		// after pack replaces the packed size, and the window is made visible before showCentered
		// runs.
		XpsSpsSegyFrame frame = new XpsSpsSegyFrame();
		frame.pack();
		frame.setSize(1000, 700);
		frame.setVisible(true);
		WindowUtil.showCentered(frame);
	}
	private void mergeSegyFiles(){
		MergeSegyDialog d=new MergeSegyDialog(frame);
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	private void sortSegyFile(){
		SortSegyDialog d=new SortSegyDialog(frame);
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	private void decimateSegyFile(){
		DecimateSegyDialog d=new DecimateSegyDialog(frame);
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	private void removeShotsInSegyFile(){
		// The null and fixed integer arguments are passed to RemoveShotsDialog exactly as written
		// here.
		RemoveShotsDialog d=new RemoveShotsDialog(frame, null, 8, 4);
		d.pack();
		WindowUtil.showCentered(d);
	}
	

	private void sortCRG2CSG(){
		SortCRG2CSGDialog d=new SortCRG2CSGDialog(frame, null);
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	private void scalingSEGY(){
		ScalingSEGYDialog d=new ScalingSEGYDialog(frame);
		d.pack();
		WindowUtil.showCentered(d);
	}
	private void selectSegyByTrace(){
		selectSegy(1);
	}
	
	private void selectSegyByShot(){
		selectSegy(2);
	}
	
	private void selectSegyByOffset(){
		selectSegy(3);
	}
	
	private void selectSegyByX(){
		selectSegy(4);
	}
	
	/**
	 * Shared by the four selection items; type tells CutSegyFileDialog which header key to select
	 * traces by.
	 */
	private void selectSegy(int type){
		CutSegyFileDialog d=new CutSegyFileDialog(frame, null, type);
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	private void switchIeeeIbm(){
		SegyConverterDialog d=new SegyConverterDialog(frame);
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	private void importPicksToSegy(){
		// Opened with a null argument and four zero values, exactly as written here.
		PicksToSegyHeaderDialog d=new PicksToSegyHeaderDialog(frame, null, 0, 0, 0, 0);
		d.pack();
		WindowUtil.showCentered(d);
	}
}
