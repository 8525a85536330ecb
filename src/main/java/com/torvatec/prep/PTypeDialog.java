/*
 * Builds and runs a Swing dialog for editing a pre-processing sequence. Function catalogs on the
 * left come from list files, the process flow in the middle holds AlgPro entries, and the right
 * pane shows the selected entry's parameter panel. Parameter files begin with
 * "NUM_FUNCTIONS=<count>=<cores>", then the general $PREP label/value lines, then function blocks
 * that each start with a "$" line and end with a line starting "&". The constructor fills the flow
 * from the project's saved files, and Apply (doOKAction) writes, validates and then writes the run
 * files before notifying the prepView. Editing methods and save methods share the flow list model,
 * the _prep header list and the Advanced menu items, which are read at save time.
 */
package com.torvatec.prep;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.MachineDialog;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PTypeDialog {
	/**
	 * Cores-per-node field: loadPar sets it from the third "=" field of a file header, and every
	 * save writes its text into the NUM_FUNCTIONS header; doOKAction and Save as also write it as
	 * the Total Processors value.
	 */
	private JTextField 					_pronm = null ;
	private JDialog   					_dialog = null ;
	private JList    					_algList = null ;
	private JPanel 						_paramPanel = null ;
	/**
	 * General $PREP lines in label/value pairs; the save methods find a label and overwrite the
	 * line right after it, so every label must stay directly followed by its value.
	 */
	private ArrayList<String> 	    			_prep = null ;
	/**
	 * Project name that FileNameManager turns into the _prep.par and _prep_all.par file names.
	 */
	private String   					_pjf = null ;
	/**
	 * Output sgy name, refreshed from outputPane at the start of each save; doOKAction derives the
	 * run parameter file name from it.
	 */
	String   		  					_pjf_out ;
	private PTypeOutputFilePanel 		outputPane = null;
	private JLabel 						north = null;
	/**
	 * The north label is this prefix plus the input file; saveParm and saveAllPar strip exactly
	 * this prefix to recover the file name, so the two must stay in step.
	 */
	private String 						northLabelStr = "Input sgy File:  ";
	prepView 	  						_pview = null ;
	private Frame 						_frame;
	/**
	 * One catalog JList per funPanel call, in the order Standard, Expanded, Third Party.
	 */
	private ArrayList<JList> 				_ftypeList = null;
	/**
	 * When true, Close and File/Exit write _prep.par through saveAllPar before the dialog is
	 * disposed.
	 */
	private boolean						_autosave = false;
	
	// advanced Menu items
	private JCheckBoxMenuItem			commentMenuItem;
	private JCheckBoxMenuItem			outSegyMenuItem;
	private JMenu						segyFormatMenu;
	private JRadioButtonMenuItem		segyFormatMenuItem1; // IEEE format
	private JRadioButtonMenuItem		segyFormatMenuItem2; // IBM format
	   
	   /**
	    * Passed to each AlgPro created from a catalog click.
	    */
	   private String inputDataFileName = null ;
	/**
	 * The widgets are built before any file is read because loadPar writes into outputPane, the
	 * menu items, _pronm and _algList. With apply set, the dialog is never shown and the
	 * constructor ends by running the same save path as the Apply button.
	 */
	public PTypeDialog(Frame frame, String inSgy, String outSgy, String geoName, String shotName,
             String traceName, String muteName, String gather, String gatherSeq, String projName, String mapName, 
             int	proIndex, int outputFileFlag, int outputFileType, int showComment,
             prepView action, boolean apply, boolean autosave) {
		_ftypeList = new ArrayList<JList>();
		_frame = frame;
		_dialog = new JDialog(_frame, "Processing Sequence") ;
		// Set on the AlgPro class before loadPar below creates any entries.
		AlgPro._segyFileName = inSgy ;

		// Built first because loadPar and the constructor's later steps set these menu items.
		_dialog.setJMenuBar( createMenuBar() ) ;
		_pjf = projName ;
		int ind = proIndex ;
		_pview = action ;
		_autosave = autosave ;
		_dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE ) ;
		
		Container ct = _dialog.getContentPane() ;
		ct.setLayout(new BorderLayout());

		
		inputDataFileName = inSgy ;
        north = new JLabel( northLabelStr + inSgy ) ;
		north.setBorder( new TitledBorder( new EtchedBorder(), "") ) ;
		
		// Creates outputPane, _pronm, the flow list and _paramPanel that loadPar fills.
		JPanel center = createCenter( outSgy ) ;

		JPanel okp = new JPanel() ;
		ct.add(north, BorderLayout.NORTH) ;
		ct.add(center, BorderLayout.CENTER) ;
		ct.add(okp, BorderLayout.SOUTH) ;

		JButton bt ;
		bt = new JButton("Apply");
		bt.setMultiClickThreshhold( 200 );
		bt.setActionCommand("ok");
		bt.addActionListener(_al);
		okp.add(bt);

		bt = new JButton("Close");
		bt.setMultiClickThreshhold( 200 );
		bt.setActionCommand("cancel");
		bt.addActionListener(_al);
		okp.add(bt);

		_dialog.addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				e.getWindow().dispose() ;
			} 
		} ) ;

        _dialog.setSize(800, 670);
        // In apply mode the window stays hidden; only doOKAction at the end runs.
        if (!apply) {
		WindowUtil.show(_frame,_dialog,0.5f,0.5f) ;
		_dialog.requestFocus() ;
        }
		ArrayList[] aList = null ;
		// The full file _prep_all.par is preferred. When it exists, the blocks of _prep.par are
		// also read so loadPar can replace each matching enabled block with its _prep.par
		// contents; bracketed entries, which saveRunParm leaves out of _prep.par, keep the
		// _prep_all.par contents.
		String pname = FileNameManager.getFileName(_pjf, "_prep_all.par") ;
		File file = new File(pname) ;
		if (!file.exists()) {
			pname = FileNameManager.getFileName(_pjf, "_prep.par") ;
		}
		else {
			String pname2 = FileNameManager.getFileName(_pjf, "_prep.par") ;
			aList = loadFunctionBlocks(pname2) ;
		}
		loadPar(pname, aList) ;

		// The header is rebuilt from the constructor arguments, not from the loaded file; the
		// closing "#Total Processors", its value and "&PREP" are appended only when saving through
		// Apply or Save as.
		ArrayList<String> lst = new ArrayList<String>();

		lst.add("$PREP");
		lst.add("<T>Pre-Processing Sequence</T>");
		lst.add("<H>General parameters for PREP include</H>");

		lst.add("#Input sgy File [B,sgy]");
		lst.add(inSgy);

		lst.add("#Output sgy File [B,sgy]");
		lst.add(outSgy);
		
		lst.add("#Output File Flag [I1]");
		lst.add(Integer.toString(outputFileFlag));
		
		lst.add("#Output File Type [I1]");
		lst.add(Integer.toString(outputFileType));
		
		lst.add("#On/Off Comments [I1]");
		lst.add(Integer.toString(showComment));

		lst.add("#Input 3dtt-Geometry File [B,3dtt]");
		lst.add(geoName);

		lst.add("#Input shot-Geometry File [B,shot]");
		lst.add(shotName);

		lst.add("#Input trace-Geometry File [B,trace]");
		lst.add(traceName);
		
		lst.add("#Input map-Geometry File [B,map]");
		lst.add(mapName);

		lst.add("#Input mute File [B,mute]");
		lst.add(muteName);

		lst.add("#Prestack Gather Index (Starting at byte 1: 9=Shot 13=Receiver) [I1]");
		lst.add(gather);

		lst.add("#Gather Sequence [I3]");
		lst.add(gatherSeq);
		
		_prep = lst ;
		

		// proIndex counts only enabled entries; getLightIndex turns it into a 1-based position in
		// the full list, hence ind-1.
		ind = getLightIndex( ind ) ;

		light( ind-1 ) ;
		
		_pjf_out = outSgy ;
		outputPane.setFileName( _pjf_out );
		// The output file can be edited only when getLightIndex returned 0, which happens for a
		// proIndex of zero or less or for an empty flow; then the output flag decides.
		outputPane.setEnabled( ind==0 ) ;
		if (ind==0){
			outputPane.setEnabled(outputFileFlag==1);
		}
		outSegyMenuItem.setSelected(outputFileFlag==1);
		outSegyMenuItem.setEnabled(ind==0);		
		// The format submenu follows the output flag: with flag 0 the format cannot be changed.
		segyFormatMenu.setEnabled(outputFileFlag==1);		
		// Type 5 selects IEEE and any other value selects IBM; saveParm and saveRunParm write back 5 or 1.
		if (outputFileType==5){
			segyFormatMenuItem1.doClick();
		}
		else segyFormatMenuItem2.doClick();
		
		commentMenuItem.setSelected(showComment==1);
		
		if (apply) doOKAction();
	}

	/**
	 * All items report to the shared _al listener through their action commands. Exit uses
	 * "cancel" like the Close button, so autosave applies to both.
	 */
	private JMenuBar createMenuBar() {

		JMenuBar mnb = new JMenuBar() ;
		
		JMenu mn = new JMenu("File");
		mnb.add(mn);
		
		JMenuItem mit ;

		mit = new JMenuItem("Load") ;
		mit.addActionListener(_al);
		mit.setActionCommand("load");
		mn.add(mit) ;

		mit = new JMenuItem("Append") ;
		mit.addActionListener(_al);
		mit.setActionCommand("append");
		mn.add(mit) ;		
		
		mit = new JMenuItem("Save as") ;
		mit.addActionListener(_al);
		mit.setActionCommand("svas");
		mn.add(mit) ;

		mn.add( new JSeparator() ) ;

		mit = new JMenuItem("Exit") ;
		mit.addActionListener(_al);
		mit.setActionCommand("cancel");
		mn.add(mit) ;

		// Advanced
		JMenu adv = new JMenu("Advanced");
		mnb.add(adv);

		// turn the comments on or off
		commentMenuItem = new JCheckBoxMenuItem("On/off Comments"); 
		commentMenuItem.addActionListener(_al); 
		commentMenuItem.setActionCommand("comment");
		adv.add(commentMenuItem);
		
		// turn the output SEGY file on or off
		outSegyMenuItem = new JCheckBoxMenuItem("On/off Output SEGY File", true);
		outSegyMenuItem.addActionListener(_al);
		outSegyMenuItem.setActionCommand("outputsegy");
		adv.add(outSegyMenuItem);
		
		// OUTPUT_FILE_TYPE
		segyFormatMenuItem1 = new JRadioButtonMenuItem("IEEE", true);
		segyFormatMenuItem2 = new JRadioButtonMenuItem("IBM");
		// The group keeps IEEE and IBM exclusive; the save methods read only the IEEE item's state
		// to choose 5 or 1.
		ButtonGroup g = new ButtonGroup();
		g.add(segyFormatMenuItem1);
		g.add(segyFormatMenuItem2);
		segyFormatMenuItem1.addActionListener(_al);
		segyFormatMenuItem1.setActionCommand("segyformat1");
		segyFormatMenuItem2.addActionListener(_al);
		segyFormatMenuItem2.setActionCommand("segyformat2");
		segyFormatMenu = new JMenu("Output SEGY Data Format");
		segyFormatMenu.add(segyFormatMenuItem1);
		segyFormatMenu.add(segyFormatMenuItem2);
		adv.add(segyFormatMenu);
				
		return mnb ;
	}

    /**
     * Stacks the output file panel, the three-way split pane and a bottom row with node selection
     * and the cores field.
     */
    private JPanel createCenter(String outsgy) {
		JPanel pn = new JPanel() ;
		pn.setLayout(new BorderLayout()) ;

		JSplitPane center = createSplitP() ;


		JPanel sorth = new JPanel() ;
		
		outputPane = new PTypeOutputFilePanel(this, "  Output SEGY File:  ", "Output SEGY File", 
		                		1, true, ".sgy");

		pn.add(outputPane, BorderLayout.NORTH );
		pn.add(center, BorderLayout.CENTER);
		pn.add(sorth, BorderLayout.SOUTH);

		sorth.setLayout( new BoxLayout(sorth, BoxLayout.X_AXIS)) ;
		sorth.setBorder( new TitledBorder( new EtchedBorder(), "") ) ;

		JButton bt ;
		bt = new JButton("Select Nodes") ;
		bt.setMultiClickThreshhold( 200 );
		bt.setActionCommand("snode");
		bt.addActionListener(_al);
		sorth.add(bt) ;
		sorth.add(Box.createRigidArea(new Dimension(100, 10))) ;

		JLabel lb = new JLabel("Cores per Node ");
		sorth.add(lb) ;
		// The default "2" stays only when no parameter file is loaded; its text is written to
		// files as typed.
		_pronm = new JTextField("2", 2) ;
		sorth.add( _pronm ) ;
		sorth.add(Box.createRigidArea(new Dimension(400, 10))) ;
		
		return pn ;
	}

	/**
	 * Builds catalogs, flow list with its Up/Down/Copy/Remove buttons, and the scrolled parameter
	 * pane; _paramPanel is the pane that listeners and light() refill.
	 */
	private JSplitPane createSplitP() {
		JPanel pA = new JPanel() ;
		JPanel pB = new JPanel() ;
		JPanel pC = new JPanel() ;
		JScrollPane sC = new JScrollPane(pC, 
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED) ;
		pA.setBorder( new TitledBorder( new EtchedBorder(), "Functions") ) ;
		pB.setBorder( new TitledBorder( new EtchedBorder(), "Process Flow") ) ;
		pC.setBorder( new TitledBorder( new EtchedBorder(), "Parameters") ) ;

		_paramPanel = pC ;

		JSplitPane spright = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, pB, sC) ;
		spright.setDividerLocation( 0.4 ) ;

		JSplitPane spall = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, pA, spright) ;
		spall.setDividerLocation( 0.2 ) ;

		pA.setLayout( new BoxLayout(pA, BoxLayout.Y_AXIS) ); 

		// Catalog files under the preferences home; the third-party list is read from its
		// development folder.
		String file_a1 = Preferences.PREF_HOME + "prep/standard.list";
		String file_a2 = Preferences.PREF_HOME + "prep/expand.list";
		String file_a3 = Preferences.PREF_HOME + "development/prep/thirdparty.list";

		// On Windows the catalogs are taken from a "prep" folder beside the working directory,
		// e.g. working directory C:\app\bin gives C:\app\prep\standard.list, including the
		// third-party list.
		if (System.getProperty("os.name").toLowerCase().indexOf("window")>= 0) {
			// the installation is for window
			String s = System.getProperty("user.dir");
			s = s.substring( 0, s.lastIndexOf(File.separator) );
			file_a1 = s + "\\prep\\standard.list" ;
			file_a2 = s + "\\prep\\expand.list" ;
			file_a3 = s + "\\prep\\thirdparty.list" ;
		}
		
		pA.add( funPanel(file_a1, "Standard") ) ;
		pA.add( funPanel(file_a2, "Expanded") ); 	
		pA.add( funPanel(file_a3, "Third Party") ); 

		pB.setLayout(new BorderLayout() );
		
		JPanel bp = new JPanel() ;
		bp.setLayout( new GridLayout(2,2,5,5) ) ;

		JButton bt ; 
		
		bt = new JButton("Up");
		bt.setMultiClickThreshhold( 200 );
		bt.setActionCommand("up");
		bt.addActionListener(_al);
		bp.add(bt);

		bt = new JButton("Down");
		bt.setMultiClickThreshhold( 200 );
		bt.setActionCommand("dn");
		bt.addActionListener(_al);
		bp.add(bt);

		bt = new JButton("Copy");
		bt.setMultiClickThreshhold( 200 );
		bt.setActionCommand("copy");
		bt.addActionListener(_al);
		bp.add(bt);

		bt = new JButton("Remove");
		bt.setMultiClickThreshhold( 200 );
		bt.setActionCommand("remove");
		bt.addActionListener(_al);
		bp.add(bt);

		pB.add(bp, BorderLayout.SOUTH);
		pB.add(algorithmList(), BorderLayout.CENTER);

		return spall ;
	}	

	/**
	 * Multiple selection lets Up, Down, Copy and Remove act on several entries at once.
	 */
	private JScrollPane algorithmList() {
		JList jlst = new JList();
		jlst.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		JScrollPane jsp = new JScrollPane(jlst, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED) ;

		jlst.addMouseListener( _algListListener ) ;

		_algList = jlst ;
		return jsp ;
	}

	/**
	 * Shows the clicked flow entry's parameters and toggles its disabled state on Alt-click or
	 * right-click.
	 */
	private MouseListener _algListListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			// The lead index is the last clicked row; after a ctrl-click that unselects it, the
			// first selected entry is shown instead.
			int id = _algList.getLeadSelectionIndex() ;
			boolean b = _algList.isSelectedIndex(id) ;
			AlgPro ap = null ;
			if (b) {
				ListModel lm = _algList.getModel() ;
				ap = (AlgPro) lm.getElementAt(id) ;
			}
			else {
				ap = (AlgPro) _algList.getSelectedValue() ;
			}
			// Nothing selected: the parameter pane is emptied.
			if ( ap==null ) {
				_paramPanel.removeAll() ;
				_paramPanel.revalidate(); 
				_paramPanel.updateUI(); 
				return ;
			}

			// alt or right click toggles the bracketed (disabled) state
			if ( e.isAltDown() || e.getModifiers()==MouseEvent.BUTTON3_MASK ) {
				// "[Name]" loses its first and last characters to become "Name"; otherwise
				// brackets are added. getEnabled and getLightIndex treat bracketed names as
				// disabled.
				if (ap._name.endsWith("]")) {
					ap._name = ap._name.substring(1, ap._name.length()-1) ;
				}
				else {
					ap._name = "[" + ap._name + "]" ;
				}
				_algList.repaint();
			}
			_paramPanel.removeAll() ;
			_paramPanel.add( ap.getPanel(commentMenuItem.isSelected()) ) ;

			
			_paramPanel.revalidate(); 
			_paramPanel.updateUI(); 
		}
	} ;

	/**
	 * Reads one catalog list file into a JList headed by its title. A missing file gives an empty
	 * list with no name, which _functionListListener ignores because its model is empty.
	 */
	private JScrollPane funPanel(String s, String title) {
		String path = "" ;
		File fl = new File(s) ;
		path = fl.getParentFile().getAbsolutePath() ;
		JList  jlst = null ;
		if (!fl.exists())	
			jlst = new JList() ;
		else {
			try {
				LineNumberReader rd = new LineNumberReader( new FileReader(fl) ) ;
				ArrayList als = new ArrayList() ;
				String line = rd.readLine() ;
				// An optional first line "#Title#" replaces the given title, e.g. "#Tools#"
				// becomes "Tools".
				if ( line!= null && line.trim().startsWith("#") && line.trim().endsWith("#") ) {
					title = line.trim() ; 
					title = title.substring(1, title.lastIndexOf("#") ) ;
					line = rd.readLine() ;
				}
				while ( line != null ) {
					line = line.trim() ;
					// The first blank line ends the list; later lines are ignored.
					if (line.length() == 0 ) {
						break ;
					}
					als.add(line) ;
					line = rd.readLine();
				}
				jlst = new JList(als.toArray() );
				// The list name holds the directory of the list file. _functionListListener joins it with the
				// clicked entry and ".par" to find that function's parameter file.
				jlst.setName(path) ;
				rd.close() ;
			}catch (Exception e) {
				Debug.printStackTrace(e) ;
			}
		}
		jlst.setSelectionMode(ListSelectionModel.SINGLE_SELECTION) ;
		// Fixed width keeps the three catalog lists aligned in the narrow left pane.
		jlst.setFixedCellWidth(110) ;
		jlst.addMouseListener( _functionListListener ) ;

		JScrollPane jsp = new JScrollPane(jlst, 
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED) ;

		JLabel lb = new JLabel(title) ;
		lb.setForeground(Color.blue);
		lb.setFont(lb.getFont().deriveFont(18f));
		lb.setBackground(lb.getBackground().darker());
		jsp.setColumnHeaderView( lb ) ;
		_ftypeList.add( jlst );		
		return jsp ;
	} 

	///////////////////////////////////////////////////////////////////////
	//
	//  Load and Save function
	//
	///////////////////////////////////////////////////////////////////////

	private void loadPar(String pf, ArrayList[] aList) {
		if ( pf == null ) return  ;
		File ff = new File(pf) ;
		if (!ff.exists()) return ;
		
		Frame frame= JOptionPane.getFrameForComponent(_dialog);
		
		LineNumberReader rd = null ;
		try {
			rd = new LineNumberReader( new FileReader(ff) ) ;
			// The header is split on "="; stt[1] is the block count and stt[2] the cores text.
			String[] stt = rd.readLine().trim().split("=") ;
			String st = stt[1];
			int numF = Integer.parseInt(st) ;
			_pronm.setText(stt[2]) ;
			
			Object[] obj = new Object[numF] ;
			boolean skp = false;
			for ( int i=0; i<numF;  ) {
				st = rd.readLine().trim() ;
				// Lines outside blocks are general labels; for known labels the next line is their
				// value and updates a widget, other lines are skipped.
				if (!st.startsWith("$") ) {
					if (st.equalsIgnoreCase("#Output sgy File [B,sgy]")){
						st = rd.readLine().trim();
						// A stored "null" output name leaves the pane's current name.
						if (st.equalsIgnoreCase("null")) continue;
						outputPane.setFileName( st );
					}
					else if (st.equalsIgnoreCase("#Output File Flag [I1]")){
						st = rd.readLine().trim();
						boolean b = st.equalsIgnoreCase("1");
						outputPane.setEnabled( b );
						outSegyMenuItem.setSelected(b);
						segyFormatMenu.setEnabled(b);
					}
					else if (st.equalsIgnoreCase("#Output File Type [I1]")){
						st = rd.readLine().trim();
						// doClick selects the item and fires its action event, like a user click.
						if (st.equalsIgnoreCase("5")) // IEEE
							segyFormatMenuItem1.doClick();
						else segyFormatMenuItem2.doClick();
					}
					else if (st.equalsIgnoreCase("#On/Off Comments [I1]")){
						st = rd.readLine().trim();
						boolean showComment = st.equalsIgnoreCase("1");
						commentMenuItem.setSelected(showComment);
					}
					continue;
				}
				// the first block ($PREP) holds the general parameters
				if (!skp) {
					skp = true ;
					continue ;
				}
				// rdList consumes the block through its "&" line, so block contents are never seen
				// by the label checks.
				LinkedList plist = rdList(st, rd) ;
				if ( aList != null ) {
					LinkedList plist2 = getListData( st, aList ) ;
					if ( plist2!=null ) {
						plist = plist2 ;
					}
				}
				obj[ i ] = new AlgPro(frame, _dialog, plist , _pjf) ; 
				i++ ;
			}
			rd.close();
			// Reached only after all numF blocks are read. A file with fewer blocks makes readLine
			// return null, the exception is caught and the flow list stays as it was.
			_algList.setListData( obj ) ;

		}catch (Exception e) {
			Debug.printStackTrace(e) ;
			closeReader(rd) ;
		}
	}

	/**
	 * Adds the function blocks of another parameter file after the current flow entries; general
	 * parameters and the file's cores value are ignored.
	 */
	private void appendPar(String pf) {
		if ( pf == null ) return  ;
		File ff = new File(pf) ;
		if (!ff.exists()) return ;
		Frame frame= JOptionPane.getFrameForComponent(_dialog);
		
		int     index = _algList.getSelectedIndex() ;
		ListModel lm = _algList.getModel() ;
		int sz = lm.getSize() ;
		
		LineNumberReader rd = null ;
		try {
			rd = new LineNumberReader( new FileReader(ff) ) ;
			String[] stt = rd.readLine().trim().split("=") ;
			String st = stt[1];
			int numF = Integer.parseInt(st) ;
			
			// Old entries keep their positions and new ones fill the slots from sz on.
			Object[] obj = new Object[numF+sz] ;
			for (int i=0; i<sz; i++) obj[i] = lm.getElementAt(i) ;

			
			boolean skp = false;
			for ( int i=0; i<numF;  ) {
				st = rd.readLine().trim() ;
				if (!st.startsWith("$") ) continue ;
				if (!skp) {
					skp = true ;
					continue ;
				}
				LinkedList plist = rdList(st, rd) ;
				obj[ i + sz ] = new AlgPro(frame, _dialog, plist, _pjf) ; 
				i++ ;
			}

			rd.close();
			_algList.setListData( obj ) ;
			// Restores the selection that was current before the append.
			_algList.setSelectedIndex(index) ;
		}catch (Exception e) {
			Debug.printStackTrace(e) ;
			closeReader(rd) ;
		}
	}

	/**
	 * Reads the function blocks of a file into two parallel lists: element 0 holds each block's
	 * "$" line, element 1 its full line list from rdList. Returns null for a missing file or on
	 * any read error.
	 */
	private ArrayList[] loadFunctionBlocks(String pf) {
		if ( pf == null ) return null  ;
		File ff = new File(pf) ;
		if (!ff.exists()) return null ;
		Frame frame= JOptionPane.getFrameForComponent(_dialog);
		LineNumberReader rd = null ;
		try {
			ArrayList[] obj = new ArrayList[2] ;
			obj[0] = new ArrayList<String>() ;
			obj[1] = new ArrayList<LinkedList>() ;

			rd = new LineNumberReader( new FileReader(ff) ) ;
			String[] stt = rd.readLine().trim().split("=") ;
			String st = stt[1];
			int numF = Integer.parseInt(st) ;


			boolean skp = false;
			for ( int i=0; i<numF;  ) {
				st = rd.readLine().trim() ;
				if (!st.startsWith("$") ) continue ;
				if (!skp) {
					skp = true ;
					continue ;
				}
				LinkedList plist = rdList(st, rd) ;
				// The "$" line, brackets included, is the key getListData matches exactly.
				obj[0].add ( new String(st) ) ;
				obj[1].add( plist ) ;
				i++ ;
			}
			rd.close();
			return obj ;
		}catch (Exception e) {
			Debug.printStackTrace(e) ;
			closeReader(rd) ;
		}
		return null ;
	}

	private void closeReader(LineNumberReader rd) {
		if (rd == null) return ;
		try {
			rd.close() ;
		}catch (Exception e) {
			Debug.printStackTrace(e) ;
		}
	}

	/**
	 * Returns the "$" line followed by every line up to and including the first line starting with
	 * "&". At end of file the exception is caught and the partial block is returned.
	 */
	private LinkedList rdList(String st, LineNumberReader rd) {
		LinkedList<String> lst = new LinkedList<String>() ;
		lst.add(st) ;
		try {
			do {
				st = rd.readLine().trim() ;
				lst.add(st) ;
			}while ( !st.startsWith("&") ) ;
		}catch (Exception e) {
			Debug.printStackTrace(e) ;
		}
		return lst ;
	}

	/**
	 * Finds the first stored block whose "$" line equals st exactly and removes it from both
	 * lists, so a second block with the same name takes the next stored one; e.g. two $FILT blocks
	 * in each file pair up in order.
	 */
	private LinkedList getListData(String st, ArrayList[] aList) {
		// Disabled (bracketed) blocks are never replaced.
		if ( st.endsWith("]") ) return null ;
		int size = aList[0].size() ;
		for (int i=0; i<size; i++) {
			String name = (String) aList[0].get(i) ;
			if ( name.compareTo(st) == 0 ) {
				LinkedList data = (LinkedList) aList[1].get(i) ;
				aList[0].remove(i) ;
				aList[1].remove(i) ;
				return data ;
			}
		}
		return null ;
	}

	/**
	 * Writes a Save as file: values in the given list are first updated from the widgets, then the
	 * header, the general lines and every flow entry, disabled ones included, are written. Unlike
	 * the other save methods, no permission check is made.
	 */
	private void saveParm(String output, ArrayList list) {
		if ( output == null ) return  ;

		_pjf_out = outputPane.getFileName() ;
		String line = null ;
	
		for (int i=0; i<list.size(); i++) {
			line = ((String)list.get(i)).trim() ;
			if (line.equalsIgnoreCase("#Input sgy File [B,sgy]")) {
				// Input file: the north label "Input sgy File:  /d/a.sgy" yields "/d/a.sgy".
				String inputlabel = north.getText();
				int beginIndex = -1;
				beginIndex = inputlabel.indexOf(northLabelStr);
				assert(beginIndex!=-1);
				beginIndex += northLabelStr.length();
				inputlabel = inputlabel.substring(beginIndex);
				
				list.set(i+1, inputlabel) ;
			} else
			if (line.equalsIgnoreCase("#Output sgy File [B,sgy]")) {
				// The pre-increment moves past the value line just written.
				list.set(++i, _pjf_out) ;
			} else
			if (line.equalsIgnoreCase("#Output File Flag [I1]")) {
				list.set(++i, Integer.toString(outSegyMenuItem.isSelected()?1:0));
			} else
			if (line.equalsIgnoreCase("#Output File Type [I1]")) {
				// IEEE is stored as 5 and IBM as 1, matching what loadPar and the constructor read
				// back.
				list.set(++i, Integer.toString(segyFormatMenuItem1.isSelected()?5:1));
			} else
			if (line.equalsIgnoreCase("#On/Off Comments [I1]")) {
				list.set(++i, Integer.toString(commentMenuItem.isSelected()?1:0));
			}
		}


		try {
			PrintWriter wr = new PrintWriter( new File(output) );
			ArrayList  al = getall( _algList ) ;

			// The count is the number of entries written below, which the loaders use as their
			// loop bound.
			wr.println("NUM_FUNCTIONS=" + al.size() + "=" + _pronm.getText() ) ;
			
			wr.println("") ;
			for (int i=0; i<list.size(); i++) {
				wr.println( list.get(i) );
			}
			wr.println("") ;
			for (int i=0; i<al.size(); i++) {
				((AlgPro) al.get(i)).save( wr ) ;
				wr.println("") ;
			}
			wr.close();
		}catch (Exception e) {
			Debug.printStackTrace(e) ;
		}		
	}

	/**
	 * Writes all flow entries, disabled ones included, with _prep as the general block. Only the
	 * input and output file values in _prep are refreshed here, and they stay changed in _prep.
	 */
	private void saveAllPar(String pf) {
		if ( pf == null ) return  ;

		_pjf_out = outputPane.getFileName() ;
		String line = null ;

		for (int i=0; i<_prep.size(); i++) {
			line = _prep.get(i) ;
			// Null constructor arguments remain in _prep; PrintWriter writes them as "null".
			if(line!=null){
				line = line.trim() ;
				if (line.equalsIgnoreCase("#Input sgy File [B,sgy]")) {
					String inputlabel = north.getText();
					int beginIndex = -1;
					beginIndex = inputlabel.indexOf(northLabelStr);
					assert(beginIndex!=-1);
					beginIndex += northLabelStr.length();
					inputlabel = inputlabel.substring(beginIndex);
					
					_prep.set(i+1, inputlabel) ;
				} else
				if (line.equalsIgnoreCase("#Output sgy File [B,sgy]")) {
					_prep.set(++i, _pjf_out) ;
				}
			}
		}
		
		// The refreshed file names are kept in _prep even when the permission check fails.
		if (!checkPermission(pf)) return;
		try {
			PrintWriter wr = new PrintWriter( new File(pf) );
			ArrayList  al = getall( _algList ) ;
			wr.println("NUM_FUNCTIONS=" + al.size() + "=" + _pronm.getText() ) ;

			wr.println("") ;
			for (int i=0; i<_prep.size(); i++) {
				wr.println( _prep.get(i) );
			}

			wr.println("") ;
			for (int i=0; i<al.size(); i++) {
				((AlgPro) al.get(i)).save( wr ) ;
				wr.println("") ;
			}
			wr.close();
		}catch (Exception e) {
			Debug.printStackTrace(e) ;
		}		
	}
	
	/**
	 * Writes a run parameter file: _prep is refreshed from the output pane and the Advanced menu,
	 * then only enabled entries are written, so the header count excludes disabled ones.
	 */
	private void saveRunParm(String pf) {
		if ( pf == null ) return  ;
		_pjf_out = outputPane.getFileName() ;
		String line = null ;

		for (int i=0; i<_prep.size(); i++) {
			line =  _prep.get(i) ;
			if (line == null) continue ;
			if (line.trim().equalsIgnoreCase("#Output sgy File [B,sgy]")) {
				_prep.set(++i, _pjf_out) ;
			}
			if (line.equalsIgnoreCase("#Output File Flag [I1]")) {
				_prep.set(++i, Integer.toString(outSegyMenuItem.isSelected()?1:0));
			} else
			if (line.equalsIgnoreCase("#Output File Type [I1]")) {
				_prep.set(++i, Integer.toString(segyFormatMenuItem1.isSelected()?5:1));
			} else
			if (line.equalsIgnoreCase("#On/Off Comments [I1]")) {
				_prep.set(++i, Integer.toString(commentMenuItem.isSelected()?1:0));
			}
		}
		if (!checkPermission(pf)) return;
		try {
			PrintWriter wr = new PrintWriter( new File(pf) );
			// bracketed (disabled) functions are left out
			ArrayList  al = getEnabled( _algList ) ;
			wr.println("NUM_FUNCTIONS=" + al.size() + "=" + _pronm.getText() ) ;

			wr.println("") ;
			for (int i=0; i<_prep.size(); i++) {
				wr.println( _prep.get(i) );
			}

			wr.println("") ;

			for (int i=0; i<al.size(); i++) {
				((AlgPro) al.get(i)).save( wr ) ;
				wr.println("") ;
			}
			wr.close();
		}catch (Exception e) {
			Debug.printStackTrace(e) ;
		}		
	}

	/**
	 * Selects the given flow row and shows its panel; an index with no entry leaves the panel
	 * unchanged.
	 */
	private void light(int id) {
		_algList.setSelectedIndex( id )  ;
		AlgPro ap = (AlgPro) _algList.getSelectedValue() ;
		if (ap == null ) return ;
		_paramPanel.removeAll() ;
		_paramPanel.add( ap.getPanel(commentMenuItem.isSelected()) ) ;

		_paramPanel.revalidate(); 
		_paramPanel.updateUI(); 
	}

	/**
	 * A click on a catalog entry creates a new flow entry from "<list directory>/<entry>.par",
	 * e.g. list directory /p/prep and entry AGC give /p/prep/AGC.par, inserts it, selects it and
	 * shows its panel.
	 */
	private MouseListener _functionListListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			JList  lst = (JList) e.getSource() ;

			int ind = _algList.getSelectedIndex() ;

			String  temp =  (String) lst.getSelectedValue() ;

			// Empty catalogs and blank entries are ignored.
			if ( temp == null || temp.trim().length() == 0 ) return ;
			if ( lst.getModel().getSize() == 0 ) return ;
			String pname = lst.getName() + "/" + lst.getSelectedValue() + ".par" ;

			File ff = new File( pname ) ;
			if ( !ff.exists() ) {
				JOptionPane.showMessageDialog(_dialog,
				pname,"File not exist",JOptionPane.INFORMATION_MESSAGE);
				return ;
			}

			AlgPro ap = new AlgPro(JOptionPane.getFrameForComponent(_dialog), _dialog, ff, _pjf, inputDataFileName) ;

			// Edits go through a copy of the model because setListData replaces the whole model.
			ArrayList al = getall( _algList ) ;

			// insert after the current selection, or at the top if nothing is selected
			if ( ind == -1 ) { 
				ind = 0 ;
				al.add( ind, ap) ;
			}else {
				al.add( ++ind, ap) ; 
			}

			_algList.setListData( al.toArray() ) ;
			_algList.setSelectedIndex(ind) ;

			_paramPanel.removeAll() ;
			_paramPanel.add( ap.getPanel(commentMenuItem.isSelected()) ) ;

			_paramPanel.revalidate(); 
			_paramPanel.updateUI(); 
		}
	} ;

	/**
	 * Copies the list model into a new ArrayList that callers edit and write back with
	 * setListData.
	 */
	private ArrayList getall(JList ls) {
		ArrayList al = new ArrayList() ;
		ListModel lm = ls.getModel() ;
		int sz = lm.getSize() ;
		for (int i=0; i<sz; i++) {
			al.add(lm.getElementAt(i)) ;
		}
		return al ;
	}

	/**
	 * Entries whose names end in "]" are the disabled ones and are left out.
	 */
	private ArrayList getEnabled(JList ls) {
		ArrayList al = new ArrayList();

		ListModel lm = ls.getModel();
		int sz = lm.getSize();
		for (int i=0; i<sz; i++) {
			AlgPro ap = (AlgPro) lm.getElementAt(i);
			if (!ap._name.endsWith("]"))
			    al.add(ap);
		}
		return al ;
	}

	/**
	 * Maps a count of enabled entries to a 1-based position in the full list. For [A, [B], C, D]
	 * and index0 2 it returns 3, the position of C. An index0 larger than the enabled count gives
	 * the list size.
	 */
	private int getLightIndex( int index0 ) {
		if ( index0 <= 0 ) return 0 ;
		int index = 0 ;
		int ii=0;
		ListModel lm = _algList.getModel();
		int sz = lm.getSize();
		for (int i=0; i<sz; i++) {
			index++ ;
			AlgPro ap = (AlgPro) lm.getElementAt(i);
			if (ap._name.endsWith("]")) continue ;
			ii++ ;
			if ( ii == index0 ) break ;
		}
		return index;
	}

	/**
	 * Removes every selected entry, matched by identity so clones survive, then selects the entry
	 * that followed the last removed one.
	 */
	private void remove() {
		Object[] objects = _algList.getSelectedValues() ;

		if (objects  == null || objects.length == 0 ) return ;
		int n = objects.length ;
		int[] ids = _algList.getSelectedIndices() ;
		// Example: selection 2,3 of six rows gives id 2, which after removal holds the former row
		// 4.
		int id = ids[n-1] + 1 - n ;

		ArrayList al = getall( _algList ) ;

		int m = al.size() ;
		for (int i=m-1; i>=0; i--) {
			AlgPro ap = (AlgPro) al.get(i) ;
			for (int j=0; j<n; j++) {
				if ( ap == (AlgPro) objects[j] ) {
					al.remove(i) ;
					break ;
				} 
			}
		}

		_algList.setListData(al.toArray()) ;

		m = al.size() ;
		if ( m==0 ) {
			_paramPanel.removeAll() ;
			_paramPanel.revalidate(); 
			_paramPanel.updateUI(); 
		}else {
			// If nothing followed, the new last row is selected; e.g. rows 1 and 3 of five give id
			// 3, clamped to 2.
			if (id >= m) id = m - 1;
			light(id) ;
		}
	}

	/**
	 * Moves the selected rows one step up (ii -1) or down (ii 1) by swapping with neighbours;
	 * nothing moves if the selection already touches that end.
	 */
	private void updn(int ii) {
		int[] ids = _algList.getSelectedIndices() ;
		if ( ids == null || ids.length == 0 ) return ;
		int n = ids.length ;

		if ( ii==-1 && ids[0] == 0 ) return ;
		ArrayList al = getall( _algList ) ;
		int m = al.size() ;


		if ( ii== 1 && ids[n-1] == m-1 ) return ;

		if ( ii == 1 ) {
			// Moving down goes from the last selected row back so adjacent selected rows don't
			// swap with each other: rows 1,2 of [A,B,C,D] become [A,D,B,C].
			for (int i=n-1; i>=0; i--) {
				int id = ids[i] ;
				Object o1 = al.get(id ) ;
				Object o2 = al.get(id + 1) ;
				al.set( id + 0, o2 ) ;
				al.set( id + 1, o1 ) ;
			}
		}else if ( ii== -1 ) {
			for (int i=0; i<n; i++) {
				int id = ids[i] ;
				Object o1 = al.get(id -1) ;
				Object o2 = al.get(id) ;
				al.set( id -1, o2 ) ;
				al.set( id, o1 ) ;
			}
		}else {
			return ;
		}
		// The selection follows the moved rows.
		for (int i=0; i<n; i++) ids[i] += ii ;
		_algList.setListData( al.toArray() ) ;
		_algList.setSelectedIndices(ids) ;
	}

	// type 1: append copies at the end, 2: copy each after its original, 3: copies after the last selected
	private void copy(int type) { 
		Object[] objects = _algList.getSelectedValues() ;
		if ( objects == null || objects.length == 0 ) return ;
		int n = objects.length ;
		// Copies are AlgPro clones. Each branch keeps ids pointing at the originals, so the
		// selection stays on them.
		int[] ids = _algList.getSelectedIndices() ;
		int id = ids[n-1] + 1 ;
		ArrayList al = getall( _algList ) ;

		if ( type==1 ) {
			for (int i=0; i<n; i++) {
				AlgPro ap = (AlgPro) objects[i] ;
				al.add ( ap.clone() ) ;
			}
		}else if ( type == 2 ) {
			for (int i=n-1; i>=0; i--) {
				AlgPro ap = (AlgPro) objects[i] ;
				// Each insert shifts the later selected rows, so their ids are raised: rows 1,3 of
				// [A,B,C,D,E] give [A,B,B',C,D,D',E] with ids 1,4.
				al.add ( ids[i]+1, ap.clone() ) ;
				if (i<n-1) {
					for (int j=n-1; j>i; j--) ids[j]++ ;
				}
			}
		}else if ( type == 3 ) { 
			for (int i=n-1; i>=0; i--) {
				AlgPro ap = (AlgPro) objects[i] ;
				// Inserting in reverse at one index keeps the copies in their original order.
				al.add ( id, ap.clone() ) ;
			}
		}

		_algList.setListData( al.toArray() ) ;
		_algList.setSelectedIndices( ids ) ;
		
	}
	

	/**
	 * Closes the $PREP block and writes every entry to _prep_all.par, then checks that file
	 * through ProcessType. If the check fails, the closing lines are removed and the dialog stays
	 * open. Otherwise run files without disabled entries are written next to the output sgy and to
	 * _prep.par, the view reloads and the dialog closes.
	 */
	public void doOKAction() {
		String pname = FileNameManager.getFileName(_pjf, "_prep_all.par") ;
		if (!checkPermission(pname)) return;
		
        if (pname == null) { 
         return ;
          }

		_prep.add("#Total Processors [I1]");
		_prep.add(_pronm.getText());
		_prep.add("&PREP") ;
		saveAllPar( pname ) ;
		
		if( !isParameterValid(pname) ) {
			// take the three closing lines back out so a later Apply adds them once
			for (int k=0; k<3; k++) _prep.remove(_prep.size()-1) ;
			return;
		}
		
		// Run file named from the output sgy through FileNameManager with ".par".
		pname = FileNameManager.getFileName(_pjf_out, ".par") ;
		if ( pname != null ) {
			saveRunParm( pname ) ;
		}

		pname = FileNameManager.getFileName(_pjf, "_prep.par") ;
			if ( pname != null ) {
			saveRunParm( pname ) ;
		}

		_pview.loadNewParameters(0);
		_dialog.setVisible(false) ;
		_dialog.dispose() ;

	}
	/**
	 * Dispatches every button and menu action by its action command.
	 */
	private ActionListener _al = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand() ;
			if ( cmd.equals("ok") ) {
				doOKAction() ;

			}else if ( cmd.equals("apply") ) {
				// Writes _prep.par with all entries but without validation or closing lines, then
				// reloads the view with mode 1.
				String pname = FileNameManager.getFileName(_pjf, "_prep.par") ;
				saveAllPar( pname ) ;
				_pview.loadNewParameters(1); 
				_dialog.dispose() ;

			}else if ( cmd.equals("cancel") ) {
				if (_autosave) {
					String pname = FileNameManager.getFileName(_pjf, "_prep.par") ;
					saveAllPar( pname ) ;
				}
				_dialog.dispose() ;

			} else if ( cmd.equals("svas") ) {
				TomoFileDialog fileDialog = new TomoFileDialog(_dialog, "Output File", FileDialog.SAVE, "*_prep.par;*_prep_all.par");
				String st = fileDialog.getFileName();
				if ( st!=null ) {
					// A clone, so the closing lines added for the file never enter _prep itself.
					ArrayList tempList = (ArrayList)_prep.clone();
					tempList.add("#Total Processors [I1]");
					tempList.add(_pronm.getText());
					tempList.add("&PREP") ;
				saveParm( st,  tempList) ;
				}

			} else if ( cmd.equals("load") ) {
				TomoFileDialog fileDialog = new TomoFileDialog(_dialog, "Input File", FileDialog.LOAD, "*prep*.par");
				String st = fileDialog.getFileName();
				if (st != null ) {
					// No block substitution is done for a file chosen by hand.
					loadPar( st, null ) ;
				}
			} else if ( cmd.equals("append") ) {
				TomoFileDialog fileDialog = new TomoFileDialog(_dialog, "Input File", FileDialog.LOAD, "*_prep.par;*_prep_all.par");
				String st = fileDialog.getFileName();
				if ( st!=null ) {
					appendPar( st ) ;
				}
			} else 
			

			if ( cmd.equals("remove") ) {
				remove() ;
			}else if ( cmd.equals("up") ) {
				updn(-1) ;

			}else if ( cmd.equals("dn") ) {
				updn(1) ;

			}else if ( cmd.equals("copy") ) {
				// shift: copy after each original, ctrl: append at the end
				int i = 3 ;
				if ( (e.getModifiers()&ActionEvent.SHIFT_MASK) == ActionEvent.SHIFT_MASK ) i = 2 ;
				else if ( (e.getModifiers()&ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK ) i = 1 ;
				copy(i) ;

			}else if ( cmd.equals("snode") ) {
				Dialog dl = new MachineDialog(JOptionPane.getFrameForComponent(_dialog), FileNameManager.MachineFile) ;
				dl.setVisible(true) ;
			}	else
			if ( cmd.equals("comment") ) {
				// Only the selected entry is switched now; other entries get the setting when
				// their panel is built, since getPanel reads the check item.
				boolean showComment = ((JCheckBoxMenuItem)e.getSource()).isSelected();
				comments(showComment);
			} else
			if (cmd.equals("outputsegy")){
				// Turning output off also disables the format choices; the values are still read
				// from these items when saving.
				boolean outputsegy = ((JCheckBoxMenuItem)e.getSource()).isSelected();
				outputPane.setEnabled(outputsegy);
				segyFormatMenu.setEnabled(outputsegy);
				segyFormatMenuItem1.setEnabled(outputsegy);
				segyFormatMenuItem2.setEnabled(outputsegy);
			} else
			if (cmd.equals("segyformat1")){
				
			} else
			if (cmd.equals("segyformat2")){
				
			}

		}
	} ;
	
	/**
	 * Applies the comment setting to the selected flow entry only, when the selection is within
	 * the list.
	 */
	private void comments(boolean selected) {
		int id = _algList.getSelectedIndex();
		if (id < 0 || id >= _algList.getModel().getSize() ) return;
		if ( _algList.getSelectedValue() != null ) {
			((AlgPro)_algList.getSelectedValue()).showComments(selected);
		}
	}

	/**
	 * Loads the written file into a ProcessType. A load failure shows an error dialog. Otherwise
	 * processType.isParameterValid() is called getProcessDataSize()-1 times and the first false
	 * result is returned; with one data entry or fewer, no call is made and the result is true.
	 */
	private boolean isParameterValid(String fileName){
		ProcessType processType = new ProcessType(_pview);
		boolean ok = processType.loadProcessParameters(fileName, 0);
		if (!ok) {
			String msg="Error Inside Parameters.";
			JOptionPane.showMessageDialog(_frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int n = processType.getProcessDataSize();
		for (int i=1; i<n; i++){
			if (!processType.isParameterValid()){
				return false;
			}
		}
		return true;
	}

	/**
	 * Shows a message and returns false when the path has no parent directory (e.g. a bare
	 * "x.par"), or when an existing directory or file is not writable. A directory that does not
	 * exist passes; the later PrintWriter then throws, and the save methods print the stack trace.
	 */
	protected boolean checkPermission(String fileName) {
		
		File file = new File(fileName);
		File dir = file.getParentFile();
		if (dir == null){
			JOptionPane.showMessageDialog(_dialog, " The output file path is not right\n" + "Please browse full path","Error",JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		if (dir.exists() && !dir.canWrite()){
			JOptionPane.showMessageDialog(_dialog, " Does not have write permission.\n"+"Can not write to the folder :"+ fileName,"Permission denied",JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		if(file.exists() && !file.canWrite()){
			JOptionPane.showMessageDialog(_dialog, " Does not have write permission.\n"+"Can not write to the file :"+ fileName,"Permission denied",JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	
	}
	
}
