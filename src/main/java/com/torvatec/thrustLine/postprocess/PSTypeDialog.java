/*
 * Builds and runs a Swing dialog for editing a post-processing sequence: a Functions list read
 * from a standard.list file, a Process Flow list of AlgPro entries, and a Parameters area that
 * shows the panel of the selected entry. The constructor lays out the components, fills the flow
 * from the project's "_postp.par" file, builds the general header lines in _postp from the input
 * and output sgy names, and selects a starting entry. Parameter files hold a "NUM_FUNCTIONS=n"
 * line, a general header block, then n blocks that each start with a "$" line and end with a line
 * starting "&". An entry is disabled by wrapping its name in brackets. Apply writes every entry to
 * the project file, reports to the PostpView, then writes only the enabled entries to a file named
 * from the output sgy and disposes the dialog.
 */
package com.torvatec.thrustLine.postprocess;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.util.Complete;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.MachineDialog;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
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

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The dialog of the Processing Sequence of sgy file.
 *
 */
public class PSTypeDialog {
	//============================================== 变量声明XXX
	private JDialog _dialog=null;
	/**
	 * Process Flow list whose model holds AlgPro objects; every edit builds a new array and passes
	 * it to setListData rather than changing the model in place.
	 */
	private JList _algList = null;
	/**
	 * Parameters area; each update calls removeAll before adding, so it holds at most one AlgPro
	 * panel.
	 */
	private JPanel _paramPanel=null;
	/**
	 * General header lines written ahead of the function blocks; built in the constructor, and
	 * doOKAction appends the "&POSTP" terminator to it.
	 */
	private ArrayList<String> _postp = null;
	/**
	 * Base name for the project parameter file: FileNameManager.projectName, else projName, else
	 * the output sgy name.
	 */
	private String _pjf = null;
	/**
	 * Output sgy name, refreshed from outputPane at every save; doOKAction also derives the run
	 * file name from it.
	 */
	private String _pjf_out;
	private OutputFilePanel outputPane = null;
	private JLabel north = null;
	/**
	 * Prefix of the north label text; the save methods cut the label after this prefix to recover
	 * the input file name, so the label must keep containing it.
	 */
	private String northLabelStr = "Input Data File:  ";
	private PostpView _pview=null;
	private Frame _frame;
	/**
	 * Each list built by funPanel is added here.
	 */
	private ArrayList<JList> _ftypeList = null;

	//====================================================================
	public PSTypeDialog(Frame frame, String inSgy, String outSgy, String projName, int proIndex, PostpView js, boolean autopp) {
		// proIndex counts enabled entries from 1 and is turned into a list position by
		// getLightIndex; when autopp is true the dialog is never shown and doOKAction runs before
		// the constructor returns.
		_ftypeList = new ArrayList<JList>();
		_frame=frame;
		_dialog=new JDialog(_frame, "Processing Sequence");
		// The menu items can use _al here because field initializers run before the constructor
		// body.
		_dialog.setJMenuBar(createMenuBar());
		_pjf=FileNameManager.projectName;
		if (_pjf==null) _pjf=projName;
		if (_pjf==null) _pjf=outSgy;
		int ind = proIndex;
		_pview=js;

		_dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		Container ct=_dialog.getContentPane();
		ct.setLayout(new BorderLayout());

		north = new JLabel(northLabelStr + inSgy);
		north.setBorder(new TitledBorder(new EtchedBorder(), ""));
		// Must run before loadPar and light, since it creates _algList, _paramPanel and
		// outputPane.
		JPanel center = createCenter(outSgy);
		JPanel okp = new JPanel();

		ct.add(north, BorderLayout.NORTH);
		ct.add(center, BorderLayout.CENTER);
		ct.add(okp, BorderLayout.SOUTH);

		JButton bt = new JButton("Apply");
		bt.setActionCommand("ok");
		bt.addActionListener(_al);
		okp.add(bt);

		bt=new JButton("Close" );
		bt.setActionCommand("cancel");
		bt.addActionListener(_al);
		okp.add(bt);

		_dialog.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				e.getWindow().dispose();
			}
		});

		_dialog.setSize(800, 670);
		// In auto mode the dialog stays hidden, because doOKAction saves and disposes it straight
		// away.
		if(autopp==false){
			WindowUtil.show(_frame, _dialog, 0.5f, 0.5f);
			_dialog.requestFocus();
		}
		// aList stays null, so loadPar builds every entry from the blocks in the file and never
		// calls getListData.
		ArrayList[] aList = null;
		String pname = FileNameManager.getFileName(_pjf, "_postp.par");
		Debug.printMessage("Init "+pname);
		loadPar(pname, aList);
		// The header is rebuilt from inSgy and outSgy rather than taken from the loaded file,
		// because loadPar skips the file's first "$" block; the "&POSTP" terminator is added only
		// when saving.
		ArrayList<String> lst = new ArrayList<String>();
		lst.add("$POSTP");
		lst.add("<T>Post-Processing Sequence</T>");
		lst.add("<H>General parameters for POSTP include</H>");
		lst.add("#Input sgy File [B,sgy]");
		lst.add(inSgy);
		lst.add("#Output sgy File [B,sgy]");
		lst.add(outSgy);
		_postp = lst;

		// Example: with flow [A, [B], C] and proIndex 2, getLightIndex counts A and C as enabled
		// and returns 3, so light(2) selects C; proIndex 0 gives light(-1), which leaves nothing
		// selected and the panel empty.
		ind=getLightIndex(ind);
		light(ind-1);
		this._pjf_out = outSgy;
		outputPane.setFileName(_pjf_out);
		if(autopp){
			doOKAction();
		}
		// The output field stays editable only when getLightIndex returned 1.
		outputPane.setEnabled(ind == 1);
	}
	//====================================================================
	private javax.swing.JMenuBar createMenuBar() {
		// Each menu item is dispatched through _al by its action command; "Exit" shares the
		// "cancel" command with the Close button.
		JMenuBar mnb = new JMenuBar();
		JMenu mn = new JMenu("File");
		mnb.add(mn);
		JMenuItem mit = new JMenuItem("Load");
		mit.addActionListener(_al);
		mit.setActionCommand("load");
		mn.add(mit);
		mit = new JMenuItem("Save as");
		mit.addActionListener(_al);
		mit.setActionCommand("svas");
		mn.add(mit);
		mn.add(new JSeparator());
		mit = new JMenuItem("Exit");
		mit.addActionListener(_al);
		mit.setActionCommand("cancel");
		mn.add(mit);
		return mnb;
	}
	//====================================================================
	@SuppressWarnings("unused")
	private ArrayList<String> prep(Object arg[]) {
		// Builds the same header as the constructor from arg[1] (input) and arg[2] (output), so
		// arg needs at least three elements.
		ArrayList<String> lst = new ArrayList<String>();
		lst.add("$POSTP");
		lst.add("<T>Post-Processing Sequence</T>");
		lst.add("<H>General parameters for POSTP include</H>");
		lst.add("#Input sgy File [B,sgy]");
		lst.add(arg[1].toString());
		lst.add("#Output sgy File [B,sgy]");
		lst.add(arg[2].toString());
		return lst;
	}
	//====================================================================
	private JPanel createCenter(String outsgy){
		// The output panel uses SAVE mode with its Browse button to the right of the field, and
		// passes ".sgy" as the file dialog's extension.
		JPanel pn = new JPanel();
		pn.setLayout(new BorderLayout());
		JSplitPane center = createSplitP();
		outputPane = new OutputFilePanel("  Output Data File:  ", "Output Data File", OutputFilePanel.SAVE, true, ".sgy");
		pn.add(outputPane, BorderLayout.NORTH);
		pn.add(center, BorderLayout.CENTER);
		return pn;
	}
	//====================================================================
	private JSplitPane createSplitP() {
		// Layout is Functions on the left, then a second split with Process Flow and the
		// scrollable Parameters panel.
		JPanel pA = new JPanel();
		JPanel pB = new JPanel();
		JPanel pC = new JPanel();
		JScrollPane sC = new JScrollPane(pC,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		pA.setBorder(new TitledBorder(new EtchedBorder(), "Functions"));
		pB.setBorder(new TitledBorder(new EtchedBorder(), "Process Flow"));
		pC.setBorder(new TitledBorder(new EtchedBorder(), "Parameters"));
		_paramPanel = pC;
		JSplitPane spright = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
				pB, sC);
		spright.setDividerLocation(0.4);
		JSplitPane spall = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
				pA, spright);
		spall.setDividerLocation(0.2);

		pA.setLayout(new BoxLayout(pA, BoxLayout.Y_AXIS));
		// Entries in this list name ".par" files in the same directory; _singlePar finds them
		// through the directory that funPanel stores as the list's name.
		String listFile = Preferences.PREF_HOME + "postp/standard.list";
		pA.add(funPanel(listFile, "Standard", _singlePar));

		pB.setLayout(new BorderLayout());
		JPanel bp = new JPanel();
		// Two-by-two button grid; the buttons reach up, dn, copy and remove through the action
		// commands handled in _al.
		bp.setLayout(new GridLayout(2, 2, 5, 5));
		JButton bt = new JButton("Up");
		bt.setActionCommand("up");
		bt.addActionListener(_al);
		bp.add(bt);
		bt = new JButton("Down");
		bt.setActionCommand("dn");
		bt.addActionListener(_al);
		bp.add(bt);
		bt = new JButton("Copy");
		bt.setActionCommand("copy");
		bt.addActionListener(_al);
		bp.add(bt);
		bt = new JButton("Remove");
		bt.setActionCommand("remove");
		bt.addActionListener(_al);
		bp.add(bt);
		pB.add(bp, BorderLayout.SOUTH);
		pB.add(algorithmList(), BorderLayout.CENTER);

		return spall;
	}
	//====================================================================
	private JScrollPane algorithmList() {
		// Single selection matters because every editing method acts on the one selected index.
		JList jlst = new JList();
		jlst.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane jsp = new JScrollPane(jlst,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jlst.addMouseListener(_algListListener);
		_algList = jlst;
		return jsp;
	}
	//====================================================================
	private JScrollPane funPanel(String s, String title, MouseListener mouse) {
		// Reads one trimmed entry per line into a single-selection list; a missing file gives an
		// empty list with no name, which _singlePar can never act on because it has no selection.
		String path = "";
		File fl = new File(s);
		path = fl.getParentFile().getAbsolutePath();
		JList jlst = null;

		if (!fl.exists()) {
			jlst = new JList();
		} else {

			LineNumberReader rd = null;
			try {
				rd = new LineNumberReader(new FileReader(fl));
				ArrayList als = new ArrayList();
				String line = rd.readLine();
				// An optional first line "#title#" replaces the default title
				if (line != null && line.trim().startsWith("#")
						&& line.trim().endsWith("#")) {
					// Example: a first line "#Standard Functions#" becomes the title "Standard
					// Functions" and is not added as an entry.
					title = line.trim();
					title = title.substring(1, title.lastIndexOf("#"));
					line = rd.readLine();
				}
				while (line != null) {
					line = line.trim();
					// The first blank line ends the list; any lines after it are ignored.
					if (line.isEmpty())
						break;
					als.add(line);
					line = rd.readLine();
				}
				jlst = new JList(als.toArray());
				// The parent directory path is stored as the list name so a click can resolve
				// "<dir>/<entry>.par".
				jlst.setName(path);
				rd.close();
			} catch (Exception e) {
				Debug.printStackTrace(e);
				try { if (rd != null) rd.close(); } catch (Exception ex) { }
				// After a read error the panel still gets a list, which is empty unless it was
				// built before the error.
				if (jlst == null) jlst = new JList();
			}
		}

		jlst.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jlst.setFixedCellWidth(110);
		jlst.addMouseListener(mouse);

		JScrollPane jsp = new JScrollPane(jlst,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JLabel lb = new JLabel(title);
		lb.setForeground(Color.blue);
		lb.setFont(lb.getFont().deriveFont(18f));
		lb.setBackground(lb.getBackground().darker());

		jsp.setColumnHeaderView(lb);

		_ftypeList.add(jlst);

		return jsp;
	}
	//====================================================================
	private void loadPar(String pf, ArrayList[] aList) {
		// Replaces the flow with the function blocks of file pf; a null or missing file leaves the
		// flow unchanged, and any parse error is printed with the flow also unchanged, since
		// setListData is the last step.
		if (pf==null) return;
		File ff=new File(pf);
		if (!ff.exists()) return;
		Frame frame=JOptionPane.getFrameForComponent(_dialog);
		try (LineNumberReader rd=new LineNumberReader(new FileReader(ff))) {
			// The first line must have the form "KEY=n", where n is the number of function blocks
			// that follow.
			String stt[]=rd.readLine().trim().split("=");
			String st=stt[1];
			int numF=Integer.parseInt(st) ;
			Object obj[]=new Object[numF];
			// The first "$" block is the general POSTP header and is skipped
			boolean skp=false;
			int i=0;
			while (i<numF) {
				st=rd.readLine();
				if (st==null) break;
				st=st.trim();
				// Lines outside blocks, including every line of the header block after its "$"
				// line, are skipped here because none start with "$".
				if (!st.startsWith("$")) continue;
				if (!skp) {  skp=true; continue;}
				// Example: after the header, the lines "$X", "a=1", "&X" form one block, and
				// reading stops once n blocks are built or the file ends.
				LinkedList plist=rdList(st, rd);
				// When a saved-block table is given, a block with the same "$" line is taken from
				// it instead of the file, and getListData removes it so it is used once.
				if (aList!=null) {
					LinkedList plist2=getListData(st, aList);
					if (plist2!=null) { plist=plist2; }
				}
				obj[i]=new AlgPro(frame, _dialog, plist, _pjf);
				i++;
			}
			_algList.setListData(obj);
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}
	//====================================================================
	private ArrayList[] loadFunctionBlocks(String pf) {
		// Uses the same scan as loadPar but returns two parallel lists, [0] the "$" lines and [1]
		// the blocks, which is the layout getListData expects; running out of lines before n
		// blocks throws, and the method then returns null.
		if (pf==null) return null;
		File ff=new File(pf);
		if (!ff.exists()) return null;
		JOptionPane.getFrameForComponent(_dialog);
		try (LineNumberReader rd=new LineNumberReader(new FileReader(ff))) {
			ArrayList obj[]=new ArrayList[2];
			obj[0]=new ArrayList();
			obj[1]=new ArrayList();
			String stt[]=rd.readLine().trim().split("=");
			String st=stt[1];
			int numF=Integer.parseInt(st);
			boolean skp=false;
			int i=0;
			while (i<numF) {
				st=rd.readLine().trim();
				if (!st.startsWith("$")) continue;
				if (!skp) { skp=true; continue;}
				LinkedList plist=rdList(st, rd);
				obj[0].add(new String(st));
				obj[1].add(plist);
				i++;
			}
			return obj;
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		return null;
	}
	//====================================================================
	private LinkedList rdList(String st, LineNumberReader rd) {
		// Returns the given "$" line plus the following trimmed lines up to and including the
		// first one starting "&"; at end of file readLine returns null, trim throws, and the lines
		// gathered so far are returned.
		LinkedList<String> lst=new LinkedList<String>();
		lst.add(st);
		try {
			do {st=rd.readLine().trim(); lst.add(st); }while(!st.startsWith("&"));
		}
		catch (Exception e) {
			Debug.printStackTrace(e);
		}
		return lst;
	}

	//****************************Get list data*********************************
	@SuppressWarnings("unchecked")
	private LinkedList getListData(String st, ArrayList[] aList) {
		// A "$" line ending in "]" is never matched.
		if (st.endsWith("]")) return null;
		int size = aList[0].size();
		for (int i = 0; i < size; i++) {
			String name = (String) aList[0].get(i);
			// Matching is exact; removing the match from both lists means a repeated "$" line
			// takes the next saved block, so two "$A" lines get blocks 0 and 1 in order.
			if (name.compareTo(st) == 0) {
				LinkedList data = (LinkedList) aList[1].get(i);
				aList[0].remove(i);
				aList[1].remove(i);
				return data;
			}
		}
		return null;
	}

	/**
	 * Writes lst and every flow entry, disabled ones included, to SetPath; used by Save as with a
	 * copy of _postp, so the stored header is left unchanged.
	 */
	private void saveParm(String SetPath, ArrayList lst) {//save parameters
		if(SetPath==null) return ;
		_pjf_out = outputPane.getFileName();
		String line = null;
		for (int i = 0; i < lst.size(); i++) {
			line = ((String) lst.get(i)).trim();
			// Example: label "Input Data File:  a.sgy" yields "a.sgy", stored on the line after
			// the marker, so the marker must not be the last line.
			if (line.equalsIgnoreCase("#Input sgy File [B,sgy]")) {
				String inputlabel = north.getText();
				int beginIndex = -1;
				beginIndex = inputlabel.indexOf(northLabelStr);
				assert (beginIndex != -1);
				beginIndex += northLabelStr.length();
				inputlabel = inputlabel.substring(beginIndex);
				lst.set(i + 1, inputlabel);
			} else if (line.equalsIgnoreCase("#Output sgy File [B,sgy]")) {
				// Skips past the replaced line so the new file name is not tested as a marker.
				i++;
				lst.set(i, _pjf_out); 
			}
		}//for

		try {
			PrintWriter wr = new PrintWriter(new File(SetPath));
			ArrayList al = getall(_algList);

			// Layout matches what loadPar reads: count line, blank, header lines, blank, then each
			// block followed by a blank line.
			wr.println("NUM_FUNCTIONS=" + al.size());
			wr.println("");
			for (int i = 0; i < lst.size(); i++) {
				wr.println(lst.get(i));
			}
			wr.println("");
			for (int i = 0; i < al.size(); i++) {
				(((AlgPro) al.get(i))).save(wr);
				wr.println("");
			}
			wr.close();
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}// private void saveParm(String SetPath)


	/**
	 * Same rewrite and layout as saveParm, but it edits _postp in place, skips null lines, checks
	 * write permission first, and returns false for a null path, a refused permission or a write
	 * error.
	 */
	private boolean saveAllPar(String pf){
		if (pf==null) return false;
		_pjf_out = outputPane.getFileName();
		String line = null;
		for (int i = 0; i < _postp.size(); i++) {
			line = (String) _postp.get(i);
			if (line != null) {
				line = line.trim();
				if (line.equalsIgnoreCase("#Input sgy File [B,sgy]")) {
					String inputlabel = north.getText();
					int beginIndex = -1;
					beginIndex = inputlabel.indexOf(northLabelStr);
					assert (beginIndex != -1);
					beginIndex += northLabelStr.length();
					inputlabel = inputlabel.substring(beginIndex);
					_postp.set(i + 1, inputlabel);
				} else if (line.equalsIgnoreCase("#Output sgy File [B,sgy]")) {
					i++;
					_postp.set(i, _pjf_out);
				}
			}
		}
		if(checkPermission(pf) == false) return false;
		try {
			PrintWriter wr=new PrintWriter(new File(pf));
			ArrayList al=getall(_algList);

			wr.println("NUM_FUNCTIONS="+al.size());
			wr.println("");
			for (int i=0; i<_postp.size(); i++) {
				wr.println(_postp.get(i));
			}
			wr.println("");
			for (int i=0; i<al.size(); i++) {
				(((AlgPro)al.get(i))  ).save(wr);
				wr.println("");
			}
			wr.close();
		} catch (Exception e) {
			Debug.printStackTrace(e);
			return false;
		}
		return true;
	}

	/**
	 * Run file variant: only the output name is refreshed in the header, and only entries that
	 * getEnabled keeps are written.
	 */
	private void saveRunParm(String pf) {
		if (pf==null) return;
		_pjf_out = outputPane.getFileName();
		String line = null;
		for (int i = 0; i < _postp.size(); i++) {
			line = (String) _postp.get(i);
			if (line.trim().equalsIgnoreCase("#Output sgy File [B,sgy]")) {
				i++;
				_postp.set(i, _pjf_out);
			}
		}
		if(checkPermission(pf) == false) return  ;
		try {
			PrintWriter wr=new PrintWriter(new File(pf));
			// getEnabled drops bracketed entries, so here NUM_FUNCTIONS counts enabled entries only.
			ArrayList al=getEnabled(_algList);

			wr.println("NUM_FUNCTIONS="+al.size());
			wr.println("");
			for (int i=0; i<_postp.size(); i++) {
				wr.println(_postp.get(i));
			}
			wr.println("");
			for (int i=0; i<al.size(); i++) {
				(((AlgPro)al.get(i)) ).save(wr);
				wr.println("");
			}
			wr.close();
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}
	//====================================================================
	private MouseListener _algListListener=new MouseAdapter(){
		public void mouseClicked(MouseEvent e) {
			// Any click, plain left clicks included, shows the selected entry's parameter panel.
			AlgPro algPro = (AlgPro)_algList.getSelectedValue();
			if(algPro == null) return ;
			// Shift-click or a plain right click toggles an entry between enabled and disabled. A
			// disabled entry has its name wrapped in brackets, and getEnabled, getLightIndex and
			// getListData all key on the trailing "]". The mask test is an equality, so a right
			// click with another modifier held does not count.
			if(e.isShiftDown() || (e.getModifiers() == InputEvent.BUTTON3_MASK)) {
				//用禁止使用某一个算法
				if(algPro._name.endsWith("]")) algPro._name = algPro._name.substring(1, algPro._name.length()-1);
				else algPro._name = "[" + algPro._name + "]";				
				// The name is changed on the existing object and the model is not replaced, so the
				// list must be repainted to show it.
				_algList.repaint();
			}
			
			_paramPanel.removeAll();
			_paramPanel.add(algPro.getPanel());
			
			_paramPanel.revalidate();
			_paramPanel.updateUI();
		}
	};
	//====================================================================
	private void light(int id) {
		// Shows the panel of row id; if no row ends up selected the Parameters area is left as it
		// was.
		_algList.setSelectedIndex(id);
		AlgPro ap=(AlgPro )_algList.getSelectedValue();
		if (ap==null) return;
		_paramPanel.removeAll();
		_paramPanel.add(ap.getPanel());
		_paramPanel.revalidate();
		_paramPanel.updateUI();
	}
	//====================================================================
	private MouseListener _singlePar=new MouseAdapter(){
		// A click on a function inserts a new AlgPro, read from "<dir>/<entry>.par", right after
		// the selected flow entry or at the top if none is selected, then selects it. Example:
		// flow [A, B] with A selected gives [A, new, B].
		public void mouseClicked(MouseEvent e) {
			JList lst=(JList)e.getSource() ;
			int ind=_algList.getSelectedIndex();
			String temp=(String)lst.getSelectedValue();
			if (temp == null || temp.trim().length() == 0 || lst.getModel().getSize() == 0) {
				return;
			}
			String pname=lst.getName() +"/" + lst.getSelectedValue() + ".par";
			File ff=new File(pname);

			// A missing ".par" file only shows a message; the flow is not changed.
			if (!ff.exists()) {
				JOptionPane.showMessageDialog(_dialog, pname, "File not exist", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			AlgPro ap =new AlgPro(JOptionPane.getFrameForComponent(_dialog), _dialog, ff, _pjf );

			ArrayList al=getall(_algList) ;
			if (ind==-1) { ind=0; al.add(ind, ap); }
			else {ind++; al.add(ind, ap); }
			_algList.setListData(al.toArray());
			_algList.setSelectedIndex(ind);

			_paramPanel.removeAll();
			_paramPanel.add(ap.getPanel());
			_paramPanel.revalidate();
			_paramPanel.updateUI();
		}
	};
	//====================================================================
	@SuppressWarnings("unused")
	private MouseListener _predefinedPar=new MouseAdapter(){
		// Same file lookup as _singlePar, but loadPar then replaces the whole flow with the blocks
		// of that file.
		public void mouseClicked(MouseEvent e) {
			JList lst=(JList)e.getSource() ;
			String temp=(String)lst.getSelectedValue();
			if (temp == null || temp.trim().length() == 0 || lst.getModel().getSize() == 0) {
				return;
			}
			String pname=lst.getName() +"/" + lst.getSelectedValue() + ".par";
			File ff=new File(pname);

			if(!ff.exists()){
				JOptionPane.showMessageDialog(_dialog, pname, "File not exist",JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			loadPar(pname, null);
		}
	};
	//====================================================================
	@SuppressWarnings("unchecked")
	private ArrayList getall(JList ls) {
		// Returns a copy of the model in list order, so callers can edit it and pass it back
		// through setListData.
		ArrayList al=new ArrayList();
		ListModel lm=ls.getModel() ;
		int sz=lm.getSize();
		for (int i=-0; i<sz; i++)
			al.add(lm.getElementAt(i));
		return al;
	}
	/**
	 * Keeps entries whose name does not end in "]"; example: [A, [B], C] gives [A, C].
	 */
	@SuppressWarnings("unchecked")
	private ArrayList getEnabled(JList ls) {
		ArrayList al=new ArrayList();
		ListModel lm=ls.getModel() ;
		int sz=lm.getSize();
		for (int i=-0; i<sz; i++) {
			AlgPro ap = (AlgPro)lm.getElementAt(i);
			if(ap._name.endsWith("]") == false) {
				al.add(ap);
			}
		}
		return al;
	}
	/**
	 * Returns the 1-based list position of the index0-th enabled entry; example: [A, [B], C] with
	 * index0 2 returns 3. If index0 exceeds the enabled count the loop runs out and the list size
	 * is returned, so the last row is picked.
	 */
	private int getLightIndex(int index0){
		if (index0<=0) return 0;
		int index = 0;
		int ii = 0;	//计率的独立的算法数量
		ListModel lm=_algList.getModel();
		int sz = lm.getSize();
		for (int i = 0; i < sz; i++) {
			index++;
			AlgPro ap=(AlgPro )lm.getElementAt(i);
			if(ap._name.endsWith("]")) continue;
			ii++;
			if(ii == index0) break;
		}
		return index;
	}
	//====================================================================
	private void remove() {
		// Removes the selected entry and keeps the same index selected, or the new last one;
		// example: removing C from [A, B, C] selects B, and an emptied list leaves the panel
		// blank.
		int id=_algList.getSelectedIndex(); if (id==-1) return;
		ArrayList al=getall(_algList);
		al.remove(_algList.getSelectedValue());

		_algList.setListData(al.toArray());
		if (id>=_algList.getModel().getSize()) {id=_algList.getModel().getSize()-1;}
		_algList.setSelectedIndex(id);
		_paramPanel.removeAll();
		if (_algList.getSelectedValue()!=null) {
			_paramPanel.add(((AlgPro)_algList.getSelectedValue() ).getPanel());
		}
		_paramPanel.revalidate();
		_paramPanel.updateUI();
	}
	//====================================================================
	private void up() {
		// Swaps the selected entry with the one above and moves the selection with it; the same
		// entry stays selected, so the panel is not rebuilt.
		int id=_algList.getSelectedIndex(); if (id<=0) return;
		ArrayList al=getall(_algList);
		Object o1=al.get(id-1);
		Object o2=al.get(id);
		al.set(id-1, o2); al.set(id, o1);
		_algList.setListData(al.toArray());
		_algList.setSelectedIndex(id-1);
	}
	//====================================================================
	private void copy(){
		// Inserts a clone directly after the selected entry and selects the clone; example:
		// copying A in [A, B] gives [A, A', B] with index 1 selected.
		int id = _algList.getSelectedIndex();
		if (id < 0 || id >= _algList.getModel().getSize()) {
			return;
		}
		ArrayList al = new ArrayList();
		ListModel lm = _algList.getModel();
		int sz = lm.getSize();
		for (int i =0; i <= id; i++)
			al.add(lm.getElementAt(i));
		al.add(((AlgPro) _algList.getSelectedValue()).clone());
		for (int i = id + 1; i < sz; i++)
			al.add(lm.getElementAt(i));
		_algList.setListData(al.toArray());
		_algList.setSelectedIndex(id + 1);
		_paramPanel.removeAll();
		if (_algList.getSelectedValue() != null) {
			_paramPanel.add(((AlgPro) _algList.getSelectedValue()).getPanel());
		}
		_paramPanel.revalidate();
		_paramPanel.updateUI();
	}
	private void dn() {
		// Mirror of up(): swaps with the entry below unless nothing or the last row is selected.
		int id = _algList.getSelectedIndex();
		if (id == -1 || id == _algList.getModel().getSize() - 1) {
			return;
		}
		ArrayList al = getall(_algList);
		Object o1 = al.get(id);
		Object o2 = al.get(id + 1);
		al.set(id, o2);
		al.set(id + 1, o1);
		_algList.setListData(al.toArray());
		_algList.setSelectedIndex(id + 1);
	}
	//====================================================================
	public void doOKAction() {
		// Order: check write permission, append the header terminator, save the full project file,
		// notify the view only if that save succeeded, then write the run file and close the
		// dialog whatever the results.
		String pname = FileNameManager.getFileName(_pjf, "_postp.par");
		if(checkPermission(pname) == false) return  ;
		if (pname==null) return;
		// Closes the header block with an "&" line, as each function block is closed.
		_postp.add("&POSTP");
		Debug.printMessage("Saved "+pname+" base "+_pjf);
		boolean done=saveAllPar(pname);
		if(done){
			_pview.processOK(pname, _pjf_out);
		} else {
			System.err.println("Could not save parameter file "+pname);
		}

		// The run file name comes from the output sgy name, not the project name, and is written
		// even when the project save failed.
		pname = FileNameManager.getFileName(_pjf_out, "_postp.par");
		if (pname!=null) saveRunParm(pname);
		Debug.printMessage("Save "+pname );
		_dialog.setVisible(false);
		_dialog.dispose();
	}
	//====================================================================
	private ActionListener _al=new ActionListener(){
		// Dispatches every button and menu item of the dialog by action command.
		public void actionPerformed(ActionEvent e) {
			String cmd=e.getActionCommand();
			if(cmd.equals("ok")){
				doOKAction();
			} else if(cmd.equals("cancel")) {
				_dialog.dispose();
			} else if(cmd.equals("svas")) {
				// Mode 1 equals OutputFilePanel.SAVE and mode 0 below equals LOAD; the header is
				// cloned so the terminator is added only to the copy.
				TomoFileDialog fileDialog = new TomoFileDialog(_dialog,"Output File", 1, "*_postp.par");
				String st = fileDialog.getFileName();
				if (st != null) {
					ArrayList tempList = (ArrayList) _postp.clone();
					tempList.add("&POSTP");
					saveParm(st, tempList);
				}
			} else if (cmd.equals("load")) {
				TomoFileDialog fileDialog = new TomoFileDialog(_dialog, "Input File", 0, "*_postp.par");
				String st = fileDialog.getFileName();
				if (st != null) {
					// Loading replaces only the flow; the header and output name shown in the
					// dialog stay as they were.
					loadPar(st, null);
				}
			} else if (cmd.equals("remove")) {
				remove();
			} else if (cmd.equals("up")) {
				up();
			} else if (cmd.equals("dn")) {
				dn();
			} else if (cmd.equals("copy")){
				copy();
			} else if(cmd.equals("snode")){
				// Opens a MachineDialog on FileNameManager.MachineFile.
				Dialog dl=new MachineDialog(JOptionPane.getFrameForComponent(_dialog), FileNameManager.MachineFile );
				dl.setVisible(true);
			}
		}
	};

	/**
	 * Returns false after showing a message when the path has no parent directory (a bare name
	 * such as "x.par"), when an existing directory is not writable, or when an existing file is
	 * not writable; a directory that does not exist yet passes.
	 */
	protected boolean checkPermission(String fileName){
		File file = new File(fileName);
		File dir = file.getParentFile();
		if(dir == null){
			JOptionPane.showMessageDialog(_dialog, " The output file path is not right\n" +
					"Please browse full path",
					"Error",
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		if(dir.exists() && ! dir.canWrite() ){
			JOptionPane.showMessageDialog(_dialog, " Does not have write permission.\nCan not write to the folder :" + fileName,
					"Permission denied",
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		if(file.exists() && ! file.canWrite() ){
			JOptionPane.showMessageDialog(_dialog, " Does not have write permission.\nCan not write to the file :" + fileName,
					"Permission denied",
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * A label, text field and Browse button placed with GridBagLayout; Browse opens a file dialog
	 * in LOAD or SAVE mode and puts the chosen path in the field, and isComplete checks that path
	 * against the mode.
	 */
	public class OutputFilePanel extends JPanel implements Complete{
		/**
		 * Same values as the file dialog modes used by the dialog's Load and Save as.
		 */
		public static final int LOAD= 0;
		public static final int SAVE= 1;

		private JButton browseButton;  // The panel includes this button
		public JTextField textField;     // ..and this text field
		private String dialogTitle;	  // Used as the title of the file dialog	
		private String directory;	  // Directory returned from the file dialog
		private int dialogMode;	  // The mode passed to file dialog
		private String incompleteReason; // Why the dialog is incomplete
		/**
		 * Lets getIncompleteReason run isComplete once if it has not been called yet.
		 */
		private boolean completeChecked = false; // true if isComplete() called
		/**
		 * Extension used as the file dialog's filter when Browse is pressed.
		 */
		private String myFile = null;
		/**
		 * Filter in effect only during one file dialog query.
		 */
		private String fileExtent = null;
		private FilePanel.BrowseButtonListener listener = null;
		private int buttonID = 0;
		private JLabel theLabel;
		/**
		 * Always true, so the label sits in column 0 and the text field in column 1 of row 0.
		 */
		private boolean horizon = true;


		/**
		 * 提供加入浏览点击的Listener
		 * @param l
		 */
		public void addBrowseButtonListener(FilePanel.BrowseButtonListener l, int id){
			// Only one listener is kept; a later call replaces it along with the ID passed back.
			listener = l;
			buttonID = id;
		}
		public OutputFilePanel (String fieldLabel, String dialogTitle,
				int dialogMode ) {
			init(fieldLabel, dialogTitle, dialogMode, false);
		}
		public OutputFilePanel (String fieldLabel, String dialogTitle,
				int dialogMode, String extent ) {
			myFile = extent;
			init(fieldLabel, dialogTitle, dialogMode, false);
		}
		public OutputFilePanel (String fieldLabel, String dialogTitle,
				int dialogMode, boolean buttonRight) {
			init(fieldLabel, dialogTitle, dialogMode, buttonRight);
		}
		public OutputFilePanel (String fieldLabel, String dialogTitle,
				int dialogMode, boolean buttonRight, String extent) {
			myFile = extent;
			init(fieldLabel, dialogTitle, dialogMode, buttonRight);
		}
		public void setParameters(String fieldLabel, String dialogTitle, String extent){
			// Relies on theLabel, so it works only after init has run.
			this.dialogTitle = dialogTitle;
			myFile = extent;
			theLabel.setText(fieldLabel);
		}
		private void init(String fieldLabel, String dialogTitle,
				int dialogMode, boolean buttonRight) {

			// Example: with buttonRight true the cells are label (0,0), field (1,0) and button
			// (2,0); with false the button goes to (1,1) under the field.
			this.dialogTitle = dialogTitle;
			this.dialogMode = dialogMode;
			// Create the layout manager for this subpanel
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);
			int col = 0;
			int row = 0;
			// Define the subcomponents
			theLabel = new JLabel(fieldLabel);
			// Place it in the row zero, left justified
			if (horizon){
				c.gridx = col++; c.gridy = row;
			} else{
				c.gridx = col;  c.gridy = row++;
			}
			c.weightx = 0.0; c.weighty = 0.0;
			c.anchor  = GridBagConstraints.WEST;
			c.fill    = GridBagConstraints.NONE;
			layout.setConstraints(theLabel, c);
			add(theLabel); // Add the label at the left

			textField = new JTextField();
			// The same constraints object is reused, so each component sets every value it depends
			// on.
			c.gridx = col;	c.gridy = row;
			c.weightx = 1.0; c.weighty = 1.0;
			c.insets = new Insets(0,0,0,0);
			c.fill    = GridBagConstraints.HORIZONTAL;
			c.anchor  = GridBagConstraints.CENTER;
			layout.setConstraints(textField, c);
			add(textField); // Put this in the middle

			browseButton = new JButton("Browse");
			if(buttonRight){
				col ++;
				c.insets = new Insets(0,5,0,0);
			}
			else{
				row ++;
				c.insets = new Insets(0,0,0,0);
			}
			c.gridx = col;  c.gridy = row++;
			c.weightx = 1.0; c.weighty = 0.0;
			c.fill    = GridBagConstraints.NONE;
			// Left-aligned in its cell, no resizing
			c.anchor  = GridBagConstraints.WEST;
			layout.setConstraints(browseButton, c);
			ActionListener l =new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					queryFileName();
				}
			};
			browseButton.addActionListener(l);
			add(browseButton);	// And add the button at the right
		}
		public void setID(int id){
			buttonID = id;
		}

		/**
		 * Get the current file or directory name.
		 * Returns null if blank or cleared
		 */
		public String getFileName() {
			// Trims the text and returns null for a blank field; example: "  a.sgy " gives
			// "a.sgy".
			String name =  textField.getText();
			if(name != null) name = name.trim();
			if(name.length() == 0) name = null;
			return name;
		}
		public void setMinSize(int w, int h){
			textField.setMinimumSize(new Dimension(w, h));
		}

		/**
		 * Returns itself.
		 */
		public JPanel getThis() {
			return this;
		}

		/**
		 * Validate the file name. If the file name does not exist:
		 * In SAVE mode:
		 *   field is incomplete if we don't have write privileges
		 * In LOAD mode:
		 *   field in incomplete if file does not exist or no read privileges
		 */
		public boolean isComplete() {
			// Checks run in order: no name, directory, then mode rules; in SAVE mode a new file
			// passes if its parent directory is writable, and the path is made absolute first so
			// getParent is not null for a bare name.
			completeChecked = true;
			incompleteReason = "File name is complete.";
			if(getFileName() == null){
				incompleteReason = "File name is not specified.";
				return false;
			}
			File file;
			file = new File(getFileName());
			// Make sure we're using the absolute file name
			file = new File(file.getAbsolutePath());

			try {
				// If it exists, then it is complete if we can read/write it

				if (file.isDirectory()) {
					incompleteReason = "File " + getFileName()
					+ "\nis a directory.";
					return false;
				}
				if (dialogMode == LOAD) {
					if (!file.exists()) {
						incompleteReason = "File " + getFileName()
						+ "\ndoes not exist.";
						return false;
					}
					if (!file.canRead()) {
						incompleteReason = "No permission to read file\n" + getFileName() +".";
						return false;
					}
					return true;
				} else {	// SAVE MODE
					if (file.exists()) {
						if (!file.canWrite()) {
							incompleteReason = "No permission to write file\n" + getFileName() +".";
							return false;
						}
						return true;
					}
					// Test for write privileges on the parent directory
					String parentName = file.getParent();
					File parent = new File(parentName);
					if (parent.canWrite()) {
						return true;
					}
					incompleteReason = "No write permission for directory\n"
						+ parent.getPath() +".";
					return false;
				}
			} catch (SecurityException se) {
				incompleteReason = "Access denied to file " + getFileName()
				+ ". Reason:\n" + se;
				return false;
			}
		}

		/**
		 * Report why the field is incomplete. Runs isComplete()
		 * if it has not been called yet.
		 */
		public String getIncompleteReason() {
			if (!completeChecked)
				isComplete();
			return incompleteReason;
		}

		public void setColumns(int width) { // Size the text field
			textField.setColumns(width);
		}

		/**
		 * Enables or disables the three children only; the panel's own enabled flag is not
		 * changed.
		 */
		public void setEnabled(boolean enabled) {
			browseButton.setEnabled(enabled);
			textField.setEnabled(enabled);
			theLabel.setEnabled(enabled);
		}

		/**
		 * A null name is ignored and the current text kept.
		 */
		public void setFileName(String name) {
			if(name != null) {
				textField.setText(name);
			}
		}
		public void setFieldLabel(String label) {
			if (label != null) {
				theLabel.setText(label);
			}
		}

		/**
		 * Builds the path from the dialog's directory and file; a cancelled dialog gives the empty
		 * path "". The directory is remembered in directory.
		 */
		public String queryFileName(Frame frame, String dialogTitle, int dialogMode) {
			TomoFileDialog fileDialog = new TomoFileDialog(frame, dialogTitle,
					dialogMode, fileExtent);
			String fileName = fileDialog.getFile();
			String dir = fileDialog.getDirectory();

			File file = null;
			// Make a file object
			if (fileName != null && dir != null) {
				file = new File(dir, fileName);
			} else {
				file = new File("");
			}

			// Save the directory
			directory = dir;
			return file.getPath();
		}

		/**
		 * Uses extent as the filter for this call only and clears it afterwards; unlike the other
		 * variant it does not update directory.
		 */
		public String queryFileName(Frame frame, String dialogTitle, int dialogMode, String extent) {
			fileExtent = extent;
			TomoFileDialog fileDialog = new TomoFileDialog(frame, dialogTitle,
					dialogMode, fileExtent);
			String fileName = fileDialog.getFile();
			String dir = fileDialog.getDirectory();
			File file = null;
			// Make a file object
			if (fileName != null && dir != null) {
				file = new File(dir, fileName);
			} else {
				file = new File("");
			}

			fileExtent = null;
			return file.getPath();
		}
		/**
		 * This method is called when the fileButton is pressed.
		 */
		public void queryFileName() {
			// Uses myFile as the filter; results shorter than two characters, including the "" of
			// a cancelled dialog, are ignored, otherwise the field is filled and the listener gets
			// the name with buttonID.
			fileExtent = myFile;
			String fileName = null;
			Frame frame = JOptionPane.getFrameForComponent(getThis());
			fileName =  queryFileName(frame, dialogTitle, dialogMode);

			if(fileName != null){
				if(fileName.length() >= 2){
					textField.setText(fileName);
					fileExtent = null;
					if(listener != null) listener.BrowseButton(fileName,buttonID);
				}
			}
		}
		public void setExtention(String extent){
			myFile = extent;
		}
		public void setExtentionName(String extent){
			myFile = extent;
		}
		public void setExtensionName(String extent){
			myFile = extent;
		}
		public JButton getBrowseButton(){
			return browseButton;
		}
		/**
		 * Colours only the text field; the null check is needed because the Swing look and feel
		 * can set the background while the panel is still being constructed, before textField
		 * exists.
		 */
		public void setBackground(Color color){ //setting background
			if(textField != null) { // if not null, set textField background
				textField.setBackground(color);
			} 
		}
		public void setForeground(Color color){ //setting text color
			if(textField != null) { // if not null, set textField foreground
				textField.setForeground(color);
			} 
		}
	}

}
