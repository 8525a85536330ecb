/*
 * Builds a Swing form for one block of text lines and writes the block back in the same format
 * with the values entered. The first line names the block, help and text blocks are kept verbatim,
 * and each "#" line defines a parameter whose next line holds its value. handlePar turns each
 * definition into a Par subclass that owns its widgets, and buildPanel stacks their panels under a
 * title taken from the <T> text. save emits "$name", the kept lines, each definition with its
 * current value, then "&name"; clone deep-copies lists and widgets so the copy gets its own panel.
 */
package com.torvatec.thrustLine.postprocess;

import com.torvatec.Debug;
import com.torvatec.gui.util.SetWorkingDirectoryDialog;
import com.torvatec.gui.util.TomoFileDialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class AlgPro{
	String _name=null;
	private Frame _pr = null;
	ArrayList<String> _tlist = null;
	ArrayList<String> _hlist = null;
	ArrayList<Par> _plist =null;

	private AlgPro(){}
private JPanel _pn = null;
private String _pjn = null;
private JDialog _dialog;
	public AlgPro(Frame pr, JDialog dialog,File ff,     String pjname )  {
		_pjn = pjname;
		_pr=pr;
		_dialog=dialog;

		LinkedList<String> lit = new LinkedList<String>();
		// Reading stops after the first line that starts with "&" once trimmed; that terminator
		// stays in the list and parseBlock leaves it unread.
		try (LineNumberReader rd = new LineNumberReader(new FileReader(ff) )) {
			 String st =  null;
			 do{ st = rd.readLine(); lit.add(st);
			 }while( ! st.trim().startsWith("&") );
		}catch (Exception ee ){
			Debug.printStackTrace(ee); 
		}
		parseBlock(lit);
		_pn = buildPanel(_plist, _tlist);
	}

	public AlgPro(Frame pr, JDialog dialog,LinkedList plist, String pjname ) {
		_pjn = pjname;
		this._dialog=dialog;
		_pr=pr;
		parseBlock(plist);
		_pn = buildPanel(_plist, _tlist);
	}
	public AlgPro clone() {
		AlgPro alg = new  AlgPro();
		alg._name = _name;
		alg._pr=_pr;

		alg._tlist = new ArrayList<String>();
		// The clone shares no list with the original, and its panel is rebuilt from the copied
		// widgets, since a Swing component sits in only one parent.
		for(int i=0; i<_tlist.size(); i++) alg._tlist.add( new String(_tlist.get(i)) );

		alg._hlist = new ArrayList<String>();
		for(int i=0; i<_hlist.size(); i++) alg._hlist.add( new String(_hlist.get(i)) );

		alg._plist = new ArrayList<Par>();
		for(int i=0; i<_plist.size(); i++) alg._plist.add( _plist.get(i).clone()  );

		alg._pn = buildPanel(alg._plist, alg._tlist);
		alg._pjn = _pjn;
		alg._dialog = _dialog;
		return alg;
	}
	private JPanel buildPanel(ArrayList<Par> ls, ArrayList<String> tls) {
		JPanel pn = new JPanel();
		pn.setBorder( BorderFactory.createTitledBorder(_name) );
		pn.setLayout( new BoxLayout(pn, BoxLayout.Y_AXIS) );

		String tt="";
		for(int i=0; i<tls.size(); i++) tt += tls.get(i);
		// The title is the text between the first "<T>" and the first "</T>" of all text lines
		// joined with no separator, so "<T>Filter" and "settings</T>" give "Filtersettings".
		if(tt.length() > 0 ) tt = tt.substring(tt.indexOf("<T>")+3, tt.indexOf("</T>")  );

		JLabel lb = new JLabel(tt, SwingConstants.CENTER);
		lb.setHorizontalTextPosition(SwingConstants.CENTER);
		pn.add( lb );
		pn.add( Box.createRigidArea( new Dimension(30,30) ) );
		for(int i=0; i<ls.size(); i++) {
			pn.add( ls.get(i).getPanel()   );
			pn.add( Box.createRigidArea( new Dimension(30,30) ) );
		}
		return pn;
	}
	public JPanel getPanel() {
		return _pn;
	}
	private void  parseBlock(LinkedList<String> al) {
		// The first character is dropped whatever it is, so the "$" written by save is stripped
		// again on reading.
		_name = al.poll().trim().substring(1);
		_tlist = new ArrayList<String>(); _plist = new ArrayList<Par>(); _hlist = new ArrayList<String>();
		// The loop stops while one line remains, which leaves the closing "&" line unparsed; lines
		// matching no tag are skipped and so are not written by save.
		while( al.size()>1 ) {
			String st =  al.poll().trim();
			// A "#" line takes the following line as its value even if that line starts with a
			// tag.
			if(st.startsWith("<H>") ) collectHelp(st, al, _hlist, "</H>" );
			else if(st.startsWith("<T>") || st.startsWith("<C>")  ||st.startsWith("<X>")  ||st.startsWith("<Y>")  ||st.startsWith("<MA>")  ) collectHelp(st, al,  _tlist, "</");
			else if(st.startsWith("#")  )  { handlePar(st, al.poll()); }
		} //end of while()
	}
	/**
	 * A definition matching none of the tags adds nothing, so it and its value line are dropped.
	 */
	private void  handlePar( String l1,   String l2) {
		// The first tag tested wins, and "[F" also builds IntParam; "#Depth[I3]" gives three fields,
		// "[I]" one.
		if (  l1.contains("[B")  ){
			_plist.add( new BrowseParam(l1,l2) );
		}else if (   l1.contains("[I")  ){
			String part = l1.substring(l1.indexOf("[I"));
			String num = part.substring(2, part.indexOf("]"));
			int number =1;
			if (num.length()>0) number = Integer.parseInt(num);
			_plist.add( new IntParam(l1,number,l2) );
		}else if (   l1.contains("[F")  ){
			String part = l1.substring(l1.indexOf("[F"));
			String num = part.substring(2, part.indexOf("]"));
			int number =1;
			if (num.length()>0) number = Integer.parseInt(num);
			_plist.add( new IntParam(l1,number,l2) );
		}else if (   l1.contains("[S")  ){
			_plist.add(  new StringParam(l1,l2) );
		}else if (   l1.contains("[C")  ){
			_plist.add(  new CheckParam(l1,l2) );
		}else if (   l1.contains("[R")  ){
			_plist.add(  new RadioParam(l1,l2) );
		} else if (   l1.contains("[T")  ){
			_plist.add(  new TbdlParam(l1, l2 ) );
		}
	} 

	private void collectHelp( String st, LinkedList q, ArrayList ls, String end) {
		ls.add(st);
		// The end marker counts only after the first character of a line; when the opening line
		// holds it, as in "<T>Title</T>", that line alone is kept.
		if(st.lastIndexOf(end) > 0 ) return;		
		do {  st =  (String)q.poll(); ls.add(st);
		}while( !(st.lastIndexOf(end) > 0) );
	}
	public String toString() {
		return _name;
	}
	/**
	 * All text lines are written before all help lines, whatever their order in the input; each
	 * parameter then writes the definition/value pair that the "#" branch of parseBlock reads
	 * back.
	 */
	public void save(PrintWriter wr) {
		wr.println("$"+ _name );
		for(int i =0; i< _tlist.size() ; i++) wr.println(_tlist.get(i));
		for(int i =0; i< _hlist.size() ; i++) wr.println(_hlist.get(i));
		for(int i =0; i< _plist.size() ; i++) {
			wr.println(_plist.get(i));
			wr.println(_plist.get(i).value());
		}
		wr.println("&"+ _name );
	}
	/**
	 * Each subclass keeps its definition line as toString, builds its widgets once, and returns
	 * from value the text save writes after the definition.
	 */
	abstract class Par{ 
		public abstract JComponent getPanel();
		public abstract String value();
		public abstract Par clone();
	}

	class BrowseParam extends Par{
		JTextField tf =null;
		String l1 = null, ext=null;
		private BrowseParam() {}
		public BrowseParam(String line1, String pth) {
			l1 = line1;
			if( pth ==null ) pth = "";
			tf = new JTextField(pth, 20);
			// The extension is the second comma-separated item inside the brackets:
			// "#Input[B,.dat]" gives ".dat".
			ext = l1.split("\\[")[1].split(",")[1].split("\\]")[0];
		}
		public JComponent getPanel() {
			JPanel pn = new JPanel();
			pn.setLayout( new GridLayout(2,1) );
			// The label drops the leading "#" and everything from the first "[" to the last "]".
			String labelStr = l1.substring(1).replaceAll("\\[.*\\]", ""); ;
		pn.add( new JLabel(labelStr) );
		JPanel pn2 = new JPanel();
		pn2.setLayout(new BoxLayout(pn2,BoxLayout.X_AXIS));
		// a "Local Disk Directory" field is preset to the cluster's local directory
		if  (labelStr.trim().compareToIgnoreCase("Local Disk Directory") == 0  )
		{
			 String dir=SetWorkingDirectoryDialog.getClusterLocalDir();
			 tf.setText(dir);
		}
		pn2.add(tf);
			JButton bt = new JButton("Browse");
			bt.addActionListener(al);
			pn2.add(bt);
			pn.add(pn2);
			return pn;
		}
		private ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String path = chooseFile(tf.getText(), ext);
				if(path != null) tf.setText(path);
			}
		};
		private String chooseFile(String s, String surf) {
			String str = surf.trim();
			if( s.trim().equals("")  ) s = _pjn;
			if( !(new File(s)).exists() ) s= _pjn;
			final TomoFileDialog fc;
		
			// Labels whose part before the bracket contains "Disk Directory" use the boolean form
			// of TomoFileDialog; all other labels use the form given the extension.
			boolean dir= l1.split("\\[")[0].contains("Disk Directory");
			if( dir)  fc = new TomoFileDialog( _pr, "Browse File", true );
			else fc = new TomoFileDialog( _pr, "Browse File", str );
			String fullname = fc.getFileName();
			return fullname;
		}
		public String toString() {
			return l1;
		}
		public String value() {
			return tf.getText();
		}

		public Par clone() {
			BrowseParam b = new BrowseParam();
			b.tf = new JTextField(tf.getText() );
			b.l1 = l1.toString();
			b.ext = ext.toString();
			return b;
		}
	} 

	class IntParam extends Par {
		JTextField[] tf = null;
		String l1 = null;
		private IntParam() {}
		public IntParam(String line1, int  number, String line2) {
			l1 = line1;
			// Fields beyond the values given start empty and surplus values are ignored, so "[I3]"
			// with the value line "10 20" gives "10", "20" and "".
			String[] ts = line2.trim().split("\\s+");
			tf = new JTextField[number];
			for(int i=0; i<number; i++) tf[i] = new JTextField(i < ts.length ? ts[i] : "");
		}
		public JComponent getPanel() {
			JPanel pn = new JPanel();
			pn.setLayout( new GridLayout(2,1) );
			pn.add( new JLabel( l1.substring(1).replaceAll("\\[.*\\]", ""))  );

			JPanel pn2 = new JPanel();
			pn2.setLayout( new GridLayout( 1, tf.length, 15,5 ) );
			for(int i=0; i<tf.length; i++) pn2.add(tf[i]);
			pn.add( pn2  );
			return pn;
		}
		public String value() {
			String st = "";
			// Every field is followed by one space, as in "10 20  ", which the constructor's trim
			// and split read back to the same fields.
			for(int i=0; i<tf.length; i++ ) st += tf[i].getText() +" ";
			return st;
		}
		public String toString() {
			return l1;
		}

		public  Par clone() {
			IntParam b = new IntParam();
			b.tf = new JTextField[tf.length];

			for(int i=0; i<b.tf.length; i++) b.tf[i] = new JTextField(tf[i].getText() );
			
			b.l1 = l1.toString();
			return b;
		}

	}

	class StringParam extends Par {
		JTextField tf =null;
		String l1 = null;
		private StringParam(){}
		public StringParam(String line1, String line2) {
			l1 = line1;
			 tf = new JTextField(   line2);
		}
		public JComponent getPanel() {
			JPanel pn = new JPanel();
			pn.setLayout( new GridLayout(2,1) );
			pn.add( new JLabel( l1.substring(1).replaceAll("\\[.*\\]", ""))  );
			pn.add( tf   );
			return pn;
		}
		public String value() {
			return tf.getText(); 
		}
		public String toString() {
			return l1;
		}

		public Par clone() {
			StringParam b = new StringParam();
			b.tf = new JTextField(tf.getText() );
			b.l1 = l1.toString();
			return b;
		}
	}

	class CheckParam extends Par {
		JCheckBox cb =null;
		String l1 = null;

		private CheckParam(){
		}
		public CheckParam(String line1, String line2) {
			l1 = line1;
			 // The value line must be an integer, and any nonzero value starts the box checked;
			 // the box carries its own label, so getPanel returns it alone.
			 cb = new JCheckBox(   line1.substring(1).replaceAll("\\[.*\\]", "") , Integer.parseInt(line2.trim())!=0   );
		}
		public JComponent getPanel() {
			 return cb ;
		}

		public String value() {
			return cb.isSelected() ? 1 + ""
			: 0 + "";
		}
		public String toString() {
			return l1;
		}
		public Par clone() {
			CheckParam b = new CheckParam();
			b.cb =   new JCheckBox(  cb.getText()  , cb.isSelected()  );
			b.l1 = l1.toString();
			return b;
		}
	}

	class RadioParam extends Par {
		JRadioButton [] tf = null;
		String l1 = null;

		private RadioParam() {
		}
		public RadioParam(String line1, String line2) {
			l1 = line1;
			// The value line must be a bare integer giving the 1-based index of the option to
			// select.
			int select = Integer.parseInt(line2);
			// "#Mode[R,Fast,Slow]" splits into "R", "Fast" and "Slow " once "]" becomes a space;
			// dropping the first item leaves two options, and a value of "2" selects "Slow ".
			String[] st = l1.split("\\[")[1].replace(']',' ').split(",");
			int n = st.length -1;
			String [] st2 = new String[n];
			for(int i=0; i<st2.length; i++) st2[i] = st[i+1];
			tf = new JRadioButton[n];
			ButtonGroup g = new ButtonGroup();
			for(int i=0; i<n; i++) {
				tf[i] = new JRadioButton( st2[i] );
				g.add(tf[i]);
			}
			tf[select - 1].setSelected(true);
		}
		public JComponent getPanel() {
			JPanel pn = new JPanel();
			pn.setLayout( new GridLayout(2,1) );
			pn.add( new JLabel( l1.substring(1).replaceAll("\\[.*\\]", ""))  );

			JPanel pn2 = new JPanel();
			pn2.setLayout( new GridLayout( 1, tf.length ) );
			for(int i=0; i<tf.length; i++) pn2.add(tf[i]);
			pn.add( pn2  );
			return pn;
		}
		public String value() {
			int i;
			// Gives the same 1-based index that the constructor reads.
			for(i=0; i<tf.length; i++) if( tf[i].isSelected() ) return i+1 + "";
			return i +"";
		}
		public String toString() {
			return l1;
		}

		public Par clone() {
			RadioParam b = new RadioParam();
			b.tf = new JRadioButton[tf.length];

			// A new group makes the copied buttons exclusive among themselves and independent of
			// the original's.
			ButtonGroup g = new ButtonGroup();

			for(int i=0; i<tf.length; i++){
				b.tf[i] = new JRadioButton( tf[i].getText(), tf[i].isSelected() );
				g.add(b.tf[i]);
			}
			
			b.l1 = l1.toString();
			return b;
		}
	}
	// for <table>
	class TbdlParam extends Par {
		JTextField tf = null;
		String l1 = null;

		private TbdlParam() {}
		public TbdlParam(String line1, String line2 ) {
			l1 = line1;
			tf = new JTextField(line2);
			tf.setEditable(false);
			tf.addMouseListener(_ml);
		}
		private MouseListener _ml = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Column names are taken from the bracket as in RadioParam, so
				// "#Pts[T,Offset,Time]" gives "Offset" and "Time "; they go to Tbdl with the
				// owning dialog, the definition line and this field.
				String[] st = l1.split("\\[")[1].replace(']',' ').split(",");
				String [] st2 = new String[st.length -1 ];
				for(int i=0; i<st2.length; i++) st2[i] = st[i+1];
				new Tbdl(_dialog, l1, tf, st2);
			}
		};
		public JComponent getPanel() {
			JPanel pn = new JPanel();
			pn.setLayout( new GridLayout(2,1) );
			pn.add( new JLabel( l1.substring(1).replaceAll("\\[.*\\]", ""))  );
			pn.add( tf );
			return pn;
		}

		public String value() {
			return tf.getText(); 
		}
		public String toString() {
			return l1;
		}

		public Par clone() {
			TbdlParam b = new TbdlParam();
			b.tf = new JTextField( tf.getText() );
			b.tf.setEditable(false);
			// b._ml is the copy's own listener, so clicks on the copy use its field and
			// definition; l1 is read only at click time, so setting it after this line is enough.
			b.tf.addMouseListener(b._ml);
			b.l1 = l1.toString();
			return b;
		}
	}

}
