/*
 * Builds an editable Swing panel for one algorithm's parameter block and writes the edited block
 * back out in the same text form. A block is read from a file up to its "&" end line, or taken
 * from a list of lines. parseBlock sorts the title, help and comment lines into lists, and turns
 * each "#" header plus the value line after it into a Par subclass chosen by the header's
 * bracketed type tag. buildPanel stacks the title label and each parameter's own panel, and save
 * writes everything back after first pulling in any edited comment text. A radio parameter with a
 * control tag registers a control, and the parameters that follow it fill that control's slots, so
 * that its button choice enables some of them and disables the rest.
 */
package com.torvatec.prep;

import com.torvatec.Debug;
import com.torvatec.gui.util.SetWorkingDirectoryDialog;
import com.torvatec.gui.util.TomoFileDialog;

import java.awt.Color;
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

import javax.swing.AbstractButton;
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Parameters of an algorithm, read from a parameter block and shown as a panel.
 */
public class AlgPro 
{
	/**
	 * Block name: the first line without its leading character, used as the panel's border title
	 * and in the "$" and "&" lines that save writes.
	 */
	String _name=null;
	/**
	 * Parent frame for the file dialogs opened by browse parameters.
	 */
	private Frame _pr = null;
	/**
	 * Project name; browse dialogs also start from it when their field holds no existing path.
	 */
	private String _pjn=null;
	/**
	 * Handed to Tbdl when a table parameter's field is clicked.
	 */
	private JDialog _dialog;
	
	private JPanel _mainPanel = null;
	/**
	 * Non-null only while the comment area is shown; checkComments reads the edited text from it.
	 */
	private JScrollPane _commentPane;
	
	/**
	 * Comment text found between <MC> tags; after checkComments it holds at most one string, which
	 * may span several lines.
	 */
	private ArrayList<String> _mcList = new ArrayList<String>();
	/**
	 * Title and label lines (<T>, <C>, <X>, <Y>, <MA>), kept verbatim and in order for buildPanel
	 * and save.
	 */
	private ArrayList<String> _tlist = null;
	/**
	 * Help lines from <H> through </H>, kept verbatim and written back unchanged.
	 */
	private ArrayList<String> _hlist = null;
	/**
	 * Parameters in file order; save writes them back in this order.
	 */
	private ArrayList<Par> _plist = null;
	
	/*---------- for actions when the values of Pars change --------*/
	private ArrayList<Par[]>_actions = new ArrayList<Par[]>();
	/**
	 * _actions, _pcButtons and _pcControls are parallel: index i holds one controlling radio's
	 * parameter slots, its buttons and its control table.
	 */
	private ArrayList<JRadioButton[]>_pcButtons = new ArrayList<JRadioButton[]>();
	/**
	 * In each control table, entry 0 is {slots still unfilled, initial selection}, and entry k
	 * lists the 1-based slot numbers enabled when button k is selected.
	 */
	private ArrayList<ArrayList<int[]>>_pcControls = new ArrayList<ArrayList<int[]>>();
	
	/*--------- for segy file name- for param file -------*/
	public static String _segyFileName = null;
	
	/**
	 * Leaves the title, help and parameter lists unset and builds no panel; clone fills these in
	 * itself.
	 */
	public AlgPro( Frame pr, JDialog dialog, String pjname, String name )
	{
		_pr = pr;
		_dialog = dialog;
		_pjn = pjname;
		_name = name;
	}
	
	/*-----------------file  -> panel------------------*/
	/**
	 * pass in file.
	 * @param pr parent frame
	 * @param pjname project name
	 */
	public AlgPro( Frame pr, JDialog dialog, File ff, String pjname )
	{
		_pr = pr;
		_dialog = dialog; // for Tbdl dialogs
		_pjn = pjname;
		LinkedList<String> lit = new LinkedList<String>();
		LineNumberReader rd = null;
		// Any read failure, including the file ending before an "&" line, is logged and the
		// constructor returns with _mainPanel still null.
		try
		{
		  rd = new LineNumberReader( new FileReader( ff ) );
		  String st = null;
		  // Lines are read up to and including the first one whose trimmed text starts with "&";
		  // parseBlock relies on that end line being last.
		  do
		  {
			 st = rd.readLine();
			 lit.add( st );
		  }while( !st.trim().startsWith( "&" ) );
			
		  rd.close();
		}
		catch( Exception ee ) { Debug.printStackTrace(ee); try { if( rd != null ) rd.close(); } catch( Exception ce ) {} return; }
		
		// parseBlock must run first, because buildPanel reads _plist, _tlist and _name.
		parseBlock( lit );
		_mainPanel = buildPanel( _plist, _tlist );		
	}
	/**
	 * pass in file. -> for segy file name editor
	 */
	public AlgPro( Frame pr, JDialog dialog, File ff, String pjname, String fileName )
	{
		_pr = pr;
		_dialog = dialog; // for Tbdl dialogs
		_pjn = pjname;
		// The name is stored in a static field shared by every instance, so this panel and any
		// later "EBCDIC WRITE" panel put it into the SEGY input field.
		_segyFileName = fileName;
		
		LinkedList<String> lit = new LinkedList<String>();
		LineNumberReader rd = null;
		try
		{
		  rd = new LineNumberReader( new FileReader( ff ) );
		  String st = null;
		  do
		  {
			 st = rd.readLine();
			 lit.add( st );
		  }while( !st.trim().startsWith( "&" ) );
			
		  rd.close();
		}
		catch( Exception ee ) { Debug.printStackTrace(ee); try { if( rd != null ) rd.close(); } catch( Exception ce ) {} return; }
		
		parseBlock( lit );
		_mainPanel = buildPanel( _plist, _tlist );		
	}
	
	/**
	 * plist must begin with the name line, and its last line is never parsed.
	 */
	public AlgPro( Frame pr, JDialog dialog, LinkedList<String> plist, String pjname )
	{
		_dialog = dialog;
		_pr = pr;
		_pjn = pjname;
		LinkedList<String> lit = new LinkedList<String>();
		// parseBlock consumes its list with poll, so a copy is parsed to keep the caller's list intact.
		for(int i=0;i<plist.size();i++) lit.add( new String( plist.get(i) ) );
		parseBlock( lit );
		_mainPanel = buildPanel( _plist, _tlist );		
	}
	
	public AlgPro clone()
	{
		AlgPro alg = new AlgPro( _pr, _dialog, _pjn, _name );
		alg._mcList = new ArrayList<String>();
		for( int i=0;i<_mcList.size();i++ ) 
			alg._mcList.add( new String( _mcList.get(i) ) );
		alg._tlist = new ArrayList<String>();
		for(int i=0;i<_tlist.size();i++) alg._tlist.add( new String( _tlist.get(i) ) );
		alg._hlist = new ArrayList<String>();
		for(int i=0;i<_hlist.size();i++) alg._hlist.add( new String( _hlist.get(i) ) );
		
		// Parameters are rebuilt through handlePar from their header and current value so that the
		// copy gets fresh Swing components, since a component can sit in only one container.
		alg._plist = new ArrayList<Par>();
		for(int i=0;i<_plist.size();i++)
		{	
			Par p = _plist.get(i);
			// Because handlePar runs on alg, radio controls and the parameters they govern are
			// registered in alg's own lists, not in this instance's.
			alg.handlePar( p.toString(), p.value() );
		}
		
		
		// buildPanel titles the border with this instance's _name, which is the same name the copy
		// was given.
		alg._mainPanel = buildPanel( alg._plist, alg._tlist );
		return alg;
	}
	
	private JPanel buildPanel( ArrayList<Par> ls, ArrayList<String> tls )
	{
		JPanel pn = new JPanel();
		pn.setBorder( BorderFactory.createTitledBorder( _name ) );
		pn.setLayout( new BoxLayout(pn, BoxLayout.Y_AXIS) );
		// The title lines are joined and the text between the first "<T>" and "</T>" is kept, e.g.
		// "<T>Filter</T>" followed by "<C>x</C>" gives "Filter"; with no title lines the label is
		// empty.
		String tt = "";
		for(int i=0;i<tls.size();i++) tt += tls.get(i); 
		if( tt.length() > 0 )
		 tt = tt.substring( tt.indexOf( "<T>" )+3, tt.indexOf( "</T>" ) );
		JLabel lb = new JLabel( tt, JLabel.CENTER );
		lb.setHorizontalTextPosition( JLabel.CENTER );
		pn.add( lb );
		pn.add( Box.createRigidArea( new Dimension(30,30) ) );
		for(int i=0;i<ls.size();i++){
			if( ls.get(i).isVisible() ){
				pn.add( ls.get(i).getPanel() );
				// For an "EBCDIC WRITE" block, the SEGY input browse field is overwritten with the
				// static file name when its panel is added.
				if (tt.contains("EBCDIC WRITE") && ls.get(i).toString().contains("#Input SEGY File [B,sgy]")){
					BrowseParam browse = (BrowseParam)ls.get(i);
					browse.tf.setText(_segyFileName);
				}
				pn.add( Box.createRigidArea( new Dimension(30,20) )  );
			}
		}
		return pn;
	}
	
	public JPanel getPanel(){ return _mainPanel; }
	/**
	 * true adds the comment area if it is not already shown; false leaves the panel as it is.
	 */
	public JPanel getPanel(boolean showComment) 
	{
		if( showComment ) showComments(showComment);
		return _mainPanel;
	}
	
	private void parseBlock( LinkedList<String> al )
	{
		// A first line such as "$Filter" yields the name "Filter".
		_name = al.poll().trim().substring( 1 );
		_tlist = new ArrayList<String>();
		_plist = new ArrayList<Par>();
		_hlist = new ArrayList<String>();
		// The loop stops with one line left, the "&" end line, which is never parsed; lines with
		// no known prefix are dropped.
		while( al.size() > 1 )
		{
			String st = al.poll().trim();
			if( st.startsWith( "<H>" ) )
				collectHelp( st, al, _hlist, "</H>" );
			else if( st.startsWith( "<MC>" ) )
				collectComment( st, al, _mcList );
			else if( st.startsWith( "<T>" ) || st.startsWith( "<C>" ) ||
					 st.startsWith( "<X>" ) || st.startsWith( "<Y>" ) ||
					 st.startsWith( "<MA>" ) )
				collectHelp( st, al, _tlist, "</" );
			else if( st.startsWith( "#" ) )
			{
				// The line after a header is always taken as its value, even when it is blank.
				handlePar( st, al.poll() );
			}
		}
	}
	private void handlePar( String l1, String l2 )
	{
		 // The first matching tag in this chain wins, and contains searches the whole header, so
		 // "[RV" has to be tested before "[R", which would also match it.
		 if( l1.contains( "[B" ) )
		   { BrowseParam browseParam = new BrowseParam( l1, l2 );
			 _plist.add( browseParam ); setPar( browseParam ); }
		  else if( l1.contains( "[I" ) )
		  { 
			// E.g. "#Taps[I3]" gives part "[I3]" and num "3", so three fields are made; "[I]"
			// gives an empty num and one field.
			String part = l1.substring( l1.indexOf( "[I" ) );
			String num = part.substring( 2, part.indexOf( "]" ) );
			int number = 1; 
			if( num.length() > 0 ) number = Integer.parseInt( num );
			IntParam ftag = new IntParam( l1, number, l2 );
			_plist.add( ftag ); setPar( ftag );
		  }
		  else if( l1.contains( "[F" ) )
		   { FloatParam ftag = new FloatParam( l1, l2 );
			_plist.add( ftag ); setPar( ftag );  }
		  else if( l1.contains( "[S" ) )
		  { StringParam stringParam = new StringParam( l1, l2 );
			_plist.add( stringParam ); setPar( stringParam );  }
		  else if( l1.contains( "[C" ) )
		  { CheckParam checkParam = new CheckParam( l1, l2 );
			_plist.add( checkParam ); setPar( checkParam ); }
		  else if( l1.contains( "[RV" ) )
		  { VerticalRadioParam verticalRadioParam = new VerticalRadioParam( l1, l2 );
			_plist.add( verticalRadioParam ); setPar( verticalRadioParam ); }
		  else if( l1.contains( "[R" ) )
		  { RadioParam radioParam = new RadioParam( l1, l2 );
			// A RadioParam is not passed to setPar, so it never fills a slot of an earlier
			// control; its own constructor may register a new control.
			_plist.add( radioParam );  }
		  else if( l1.contains( "[T" ) )
		  { TbdlParam tbdlParam = new TbdlParam( l1, l2 );
			_plist.add( tbdlParam ); setPar( tbdlParam ); }
	}
	
	/** assigns a parameter to the latest radio control still waiting for its parameters */
	private void setPar( Par par )
	{
		// Only the most recently registered control is filled, and only while it still has free
		// slots; otherwise the parameter stays uncontrolled.
		if( !hasNewControl() ) return;
		int ii = _actions.size();
		Par pa[] = _actions.get(ii-1);
		ArrayList<int[]> pcControl = _pcControls.get(ii-1);
		
		int ts[] = pcControl.get(0);
		for(int p=0;p<pa.length;p++) 
			if( pa[p] == null ){ pa[p] = par; ts[0]--; break; }
		// Once the last slot is filled, the initial selection is applied so the slot parameters
		// start out enabled or disabled to match. E.g. with three slots, the next three parameters
		// fill slots 1 to 3, the count falls from 3 to 0, and then takeAction runs.
		if( ts[0] == 0 ) 
		{
			takeAction( pcControl, ts[1], pa ); }
	}
	/**
	 * False when no control has been registered, or when the latest one already has all its slots
	 * filled.
	 */
	private boolean hasNewControl()
	{
		int size = _pcControls.size();
		if( size == 0 ) return false;
		
		ArrayList<int[]> pcControl = _pcControls.get(size-1);
		int ts[] = pcControl.get(0);
		if( ts[0] == 0 ) return false;
		return true;
	}
	
	private void collectComment( String st, LinkedList q, ArrayList<String> ls)
	{
      int start = 0;
      if( st.startsWith( "<MC>" ) ) start = 4;
      // Following lines are taken from the queue up to the closing "</MC>"; the "&" end line stays.
      int end = st.lastIndexOf( "</MC>" );
      while( end < 0 && q.size() > 1 ) { st += "\n" + q.poll(); end = st.lastIndexOf( "</MC>" ); }
      // E.g. "<MC>run fast</MC>" stores "run fast"; when several lines were joined with "\n" they
      // are stored as one string, and with no closing tag the text after "<MC>" is kept.
      if( end >= 0 && start >=0 ){ ls.add(st.substring(start,end)); } // <MC>dfsfsfd</MC>
      else if( end <0 && start >= 0 ){ ls.add(st.substring(start)); } // <MC>sfsdfsfsd
      else if( end < 0 && start < 0 ){ ls.add(st); } // dfdsfsd
      return;
	}
	
	/**
	 * Adds lines verbatim until one holds the closing marker after its first character, so a
	 * one-line "<T>Filter</T>" is added alone. For title lines the marker is any "</", so any
	 * closing tag ends the group.
	 */
	private void collectHelp( String st, LinkedList q, ArrayList<String> ls, String end)
	{
		ls.add( st );
		// A marker at index 0 does not count, so a line that starts with the closing tag does not
		// end the group.
		if( st.lastIndexOf( end ) > 0 ) return;
		do
		{
			st = (String)q.poll();
			ls.add( st );
		}while( st.lastIndexOf( end ) <= 0 );
	}

	public String toString()
	{
		return _name;
	}
	/**
	 * Writes the block in the form parseBlock reads: "$name", title and help lines, one "<MC>" comment
	 * line, a header and value line for each parameter, then "&name".
	 */
	public void save( PrintWriter wr )
	{
		wr.println( "$" + _name );
		for(int i=0;i<_tlist.size();i++)  wr.println( _tlist.get(i) );
		for(int i=0;i<_hlist.size();i++) wr.println( _hlist.get(i) );
		// Runs before writing, so text typed into an open comment area is saved.
		checkComments();
		
		
		if( _mcList.size() > 0 )
		{
		  wr.print( "<MC>" );
		  // A comment string may hold newlines and is written as it is; collectComment joins those
		  // lines again on reading.
		  for(int i=0;i<_mcList.size();i++) wr.print( _mcList.get(i) );
		  wr.println( "</MC>" );
		}
		
		for(int i=0;i<_plist.size();i++)
		{
			// The header is the original "#" line via toString, and the value line comes from the
			// current widgets.
			wr.println( _plist.get(i) );
			wr.println( _plist.get(i).value() );
		}
		wr.println( "&" + _name );
	}
	/**
	 * set mcList according to ui
	 */
	private void checkComments(){
		// With no comment area open, _mcList keeps what was parsed or saved last.
		if( _commentPane == null ) return;
		try {
			int count = _commentPane.getComponentCount();
			String text = "";
			for( int j=0;j<count;j++ ){
				// The text area is the child of the scroll pane's viewport component.
				if( _commentPane.getComponent(j) instanceof JViewport ){
					Document doc = ((JTextArea)((JViewport)_commentPane.getComponent(j)).getComponent(0)).getDocument();
					text = doc.getText(0, doc.getLength() );
					break;
				}
			}
		
		// Blank text clears the comments, so save then writes no <MC> line.
		_mcList.clear();
		if( text.trim().length() > 0 ) _mcList.add( text );
		} catch (BadLocationException e){ e.printStackTrace(); }
	}
	
	
	/*------------------------ par class ---------------------------------*/
	abstract class Par
	{
		/**
		 * Starts true; buildPanel adds only visible parameters.
		 */
		protected boolean vis = true;
		public abstract JComponent getPanel();
		public abstract Par clone();
		public abstract String value();
		public boolean isVisible(){ return vis; }
		/**
		 * The base version does nothing; each subclass greys out its own widgets.
		 */
		public void setEnabled(boolean en){}
	}
	class BrowseParam extends Par
	{
		JTextField tf = null;
		JButton bt = null;
		String l1 = null;
		String ext = null;
		JLabel text = null;
		public BrowseParam( String line1, String pth )
		{
			super();
			l1 = line1; 
			if( pth == null ) pth = "";
			tf = new JTextField( pth, 20 );
			// For a header like "#Input SEGY File [B,sgy]", ext is "sgy", the part after the first
			// comma inside the first bracket.
			ext = l1.split( "\\[" )[1].split( "," )[1].split( "\\]" )[0];
			// The label drops the leading "#" and, by the greedy pattern, everything from the
			// first "[" to the last "]", giving "Input SEGY File ".
			text = new JLabel( l1.substring( 1 ).replaceAll( "\\[.*\\]", "" ) );
			bt = new JButton( "Browse" );
			// al is a field initialiser, which runs before this constructor body, so it is already
			// set here.
			bt.addActionListener( al );
		}
		public JComponent getPanel()
		{	JPanel pn = new JPanel();
			pn.setLayout( new GridLayout( 2, 1 ) );
			String labelStr=l1.substring( 1 ).replaceAll( "\\[.*\\]", "" );
			pn.add( text );
			JPanel pn2 = new JPanel();
			pn2.setLayout( new BoxLayout( pn2, BoxLayout.X_AXIS ) );
			// A "Local Disk Directory" field that is still empty is filled with the cluster local
			// directory each time the panel is built.
			if( labelStr.trim().compareToIgnoreCase( "Local Disk Directory" ) == 0 )
			{
				if( tf.getText().length() == 0 )
				{
					String dir = SetWorkingDirectoryDialog.getClusterLocalDir();
					tf.setText( dir );
				}
			}
			pn2.add( tf );
			pn2.add( bt );
			pn.add( pn2 );
			return pn;
		}
		private ActionListener al = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				String path = chooseFile( tf.getText(), ext );
				// A null result from the dialog leaves the field unchanged.
				if( path != null ) tf.setText( path );
			}
		};
		private String chooseFile( String s, String surf )
		{
			String str = surf.trim();
			// The dialog starts at the project name when the field is empty or names a path that
			// does not exist.
			if( s.trim().equals( "" ) ) s = _pjn;
			if( ! ( new File( s ).exists() ) ) s = _pjn;
			// Directory mode is chosen when the header text before the first "[" contains "Disk
			// Directory"; otherwise the dialog is given the extension.
			boolean dir = l1.split( "\\[" )[0].contains( "Disk Directory" );
			TomoFileDialog fc = null;
			if( dir ) fc = new TomoFileDialog( _pr, "Browse File", s, true );
			else fc = new TomoFileDialog( _pr, "Browse File", str );	
			String fullname = fc.getFileName();
			return fullname;
		}
		public String toString(){ return l1; }
		public String value(){ return tf.getText(); }
		
		public void setEnabled( boolean en )
		{
			tf.setEnabled( en );
			bt.setEnabled( en );
			text.setEnabled( en );
			tf.setBackground( en ? Color.white : Color.lightGray );
		}
		public Par clone()
		{
			BrowseParam b = new BrowseParam( l1, null );
			b.tf = new JTextField( tf.getText() );
			b.l1 = l1.toString();
			b.ext = ext.toString();
			b.text = new JLabel( text.getText() );
			return b;
		}
	}
	class IntParam extends Par
	{
		JTextField tf[] = null;
		JLabel text = null;
		String l1 = null;
		String text2;
		public IntParam( String line1, int number, String line2 )
		{ 
			super();
			l1 = line1;
			text2 = line2;
			// E.g. value "10 20" fills two fields; fields with no matching token stay empty, and
			// extra tokens are ignored.
			String ts[]=line2.trim().split( "\\s+" );
			tf = new JTextField[ number ];
			for(int i=0;i<number;i++) tf[i] = new JTextField( i < ts.length ? ts[i] : "" );
			text = new JLabel( l1.substring( 1 ).replaceAll( "\\[.*\\]", "" ) );
		}
		public JComponent getPanel() 
		{
			JPanel pn = new JPanel();
			pn.setLayout( new GridLayout( 2, 1 ) );
			pn.add( text );
			JPanel pn2 = new JPanel();
			pn2.setLayout( new GridLayout( 1, tf.length, 15, 5 ) );
			for(int i=0;i<tf.length;i++) 
				pn2.add( tf[i] ); pn.add( pn2 );
			return pn;
		}
		public String value()
		{
			String st = "";
			// Values are joined with a trailing space, e.g. "10 20 "; the trim on reading removes
			// it.
			for(int i=0;i<tf.length;i++) st += tf[i].getText() + " ";
			return st;
		}
		public String toString(){ return l1; }
		public void setEnabled( boolean en )
		{
			for(int i=0;i<tf.length;i++){
				tf[i].setEnabled( en );
				tf[i].setBackground( en ? Color.white : Color.lightGray );
			}
			text.setEnabled( en );
		}
		public Par clone()
		{
			IntParam b = new IntParam( l1, tf.length, text2 );
			b.tf = new JTextField[ tf.length ];
			for(int i=0;i<b.tf.length;i++)
				b.tf[i] = new JTextField( tf[i].getText() );
			b.l1 = l1.toString();
			b.text = new JLabel( text.getText() );
			return b;
		}
	}
	class StringParam extends Par
	{
		JTextField tf = null;
		JLabel text = null;
		String l1 = null;
		String text2;
		public StringParam( String line1, String line2 )
		{ 
			super();
			l1 = line1;
			text2 = line2;
			tf = new JTextField( line2 );
			text = new JLabel( l1.substring( 1 ).replaceAll( "\\[.*\\]", "" ) );
		}
		public JComponent getPanel()
		{
			JPanel pn = new JPanel();
			pn.setLayout( new GridLayout( 2, 1 ) );
			pn.add( text );
			pn.add( tf );
			return pn;
		}
		public String value(){ return tf.getText(); }
		public String toString(){ return l1; }
		public void setEnabled( boolean en )
		{
			text.setEnabled( en );
			tf.setEnabled( en );
			tf.setBackground( en ? Color.white : Color.lightGray );
		}
		public Par clone()
		{
			StringParam b = new StringParam( l1, text2 );
			b.tf = new JTextField( tf.getText() );
			b.l1 = l1.toString(); 
			b.text = new JLabel( text.getText() );
			return b;
		}
	}
	class CheckParam extends Par
	{
		JCheckBox cb = null;
		String l1 = null;
		String text2;
		public CheckParam( String line1, String line2 )
		{
			super();
			l1 = line1;
			text2 = line2;
			// The value line must parse as an integer; any nonzero value starts the box checked.
			cb = new JCheckBox( line1.substring( 1 ).replaceAll( "\\[.*\\]", "" ), Integer.parseInt( line2.trim() ) != 0 );
		}
		public JComponent getPanel(){
			return cb;
		}
		/**
		 * Saved as "1" or "0", which the constructor reads back.
		 */
		public String value() { return "" + ( cb.isSelected() ? 1 : 0 ); }
		public String toString(){ return l1; }
		public void setEnabled( boolean en ){ cb.setEnabled( en ); }
		public Par clone()
		{
			CheckParam b = new CheckParam( l1, text2  );
			b.cb = new JCheckBox( cb.getText(), cb.isSelected() );
			b.l1 = l1.toString(); 
			return b;
		}
	}
	/** Radio buttons whose selection may enable or disable the parameters that follow. */
	class RadioParam extends Par
	{
		JRadioButton tf[] = null;
		String tag = null;
		String text2 = null; // for clone use...
		JLabel text = null;
		public RadioParam( String line1, String line2 )
		{
			super();
			tag = line1;
			text2 = line2;
			// select is the 1-based number of the button selected at start.
			int select = Integer.parseInt( line2 );
			
			// E.g. "#Mode[R,Fast,Slow][C,(1 2),(3)]" splits into "#Mode", "R,Fast,Slow]" and "C,(1
			// 2),(3)]".
			String tags[] = tag.split( "\\[" );
			String shalf = tags[1];
			int controlNum[][] = null;
			int max = 0;
			// A control tag exists only when a third bracket has a "(" after its first character.
			if( tags.length > 2 && tags[2].indexOf( '(' ) > 0 )
			{	String controlTag = tags[2].substring( tags[2].indexOf( '[' ) + 1,
			                                           tags[2].indexOf( ']' ) );
				// The first comma-separated item is skipped; each later item "(1 2)" becomes the
				// slot numbers for the next button, so the example gives {{1,2},{3}} and max 3.
				String st[] = controlTag.split( "," );
				int n = st.length - 1;
				controlNum = new int[n][];
				for(int i=0;i<n;i++)
				{
					String node[] =
					st[i+1].substring( st[i+1].indexOf( '(' ) + 1,
					                   st[i+1].indexOf( ')' ) ).split( "\\s+" );
					controlNum[i] = new int[node.length];
					for(int k=0;k<node.length;k++) {
						controlNum[i][k] = Integer.parseInt( node[k] );
						if(max < controlNum[i][k]) max = controlNum[i][k];
					}
				}
			}
			
			// The options are the comma items after the type letter, so the example gives the
			// buttons "Fast" and "Slow".
			String st[] = shalf.substring( 0, shalf.indexOf( ']' ) ).split( "," );
			int n = st.length - 1;
			String st2[] = new String[n];
			for(int i=0;i<st2.length;i++) st2[i] = st[i+1];
			text = new JLabel( tag.substring( 1 ).replaceAll( "\\[.*\\]", "" ) );
			
			tf = new JRadioButton[n];
			
			// register the control; the controlled parameters are filled in by setPar
			if( controlNum != null )
			{
				// The slot array is sized by the highest slot number, so that many following
				// parameters are claimed by this control.
				_actions.add( new Par[max] );
				_pcButtons.add( tf );
				
				ArrayList<int []> pcControl = new ArrayList<int []>();
				_pcControls.add( pcControl );
				
				// The unfilled count starts at max; setPar counts it down to zero.
				pcControl.add( new int[]{ max, select } );
				for(int i=0;i<controlNum.length;i++) pcControl.add( controlNum[i] );
			}
			
			ButtonGroup g = new ButtonGroup();
			for(int i=0;i<n;i++){ 
				tf[i] = new JRadioButton( st2[i], false );
				g.add( tf[i] );
				// Only controlling radios react to clicks; plain ones just record a choice.
				if( controlNum != null )
					tf[i].addActionListener(
						new ActionListener()
						{
							public void actionPerformed( ActionEvent e )
							{
								takeAction( ( JRadioButton ) e.getSource() );
							}
						}
					);
			}
			// select must lie between 1 and the number of options.
			tf[select-1].setSelected( true );
		}
		public JComponent getPanel()
		{
			JPanel pn = new JPanel();
			pn.setLayout( new GridLayout( 2, 1 ) );
			pn.add( text );
			JPanel pn2 = new JPanel();
			pn2.setLayout( new GridLayout( 1, tf.length ) );
			for(int i=0;i<tf.length;i++) pn2.add( tf[i] );
			pn.add( pn2 );
			return pn;
		}
		/**
		 * Returns the 1-based number of the selected button, e.g. "2" for "Slow", or the button
		 * count when none is selected.
		 */
		public String value(){
			int i;
			for(i=0;i<tf.length;i++) 
			{
				 if( tf[i].isSelected() ) return ( i + 1 ) + "";
			}
			return ( i ) + "";
		}
		public void setEnabled( boolean en )
		{
			for(int i=0;i<tf.length;i++) {
				tf[i].setEnabled( en );
				tf[i].setBackground( en ? Color.white : Color.lightGray );
			}
			text.setEnabled( en );
		}
		public String toString(){ return tag; }
		public Par clone()
		{
			RadioParam b = new RadioParam( tag, text2 );
			int i = 0; 
			for(   ;i<tf.length;i++) if( tf[i].isSelected() ) break;
			b.tf[i].setSelected( true );
			return b;
		}
	}
	class TbdlParam extends Par
	{
		JTextField tf = null;
		JLabel text = null;
		String l1 = null;
		String l2 = null;
		public TbdlParam( String line1, String line2 )
		{
			super();
			l1 = line1;
			l2 = line2;
			tf = new JTextField( line2 );
			// The field cannot be typed into; a click opens Tbdl instead.
			tf.setEditable( false );
			tf.addMouseListener( _ml );
			text = new JLabel( l1.substring( 1 ).replaceAll( "\\[.*\\]", "" ) );
		}
		private MouseListener _ml = new MouseAdapter()
		{
			public void mouseClicked( MouseEvent e )
			{
				// E.g. "#Table[T,a,b]" becomes "T,a,b " and then the items "a" and "b " after the
				// type letter are passed on.
				String st[] = l1.split( "\\[" )[1].replace( ']', ' ' ).split( "," );
				String st2[] = new String[st.length-1];
				for(int i=0;i<st2.length;i++) st2[i] = st[i+1];
				new Tbdl( _dialog, l1, tf, st2 );
			}
		};
		public JComponent getPanel()
		{
			JPanel pn = new JPanel();
			pn.setLayout( new GridLayout( 2, 1 ) );
			pn.add( text );
			pn.add( tf );
			return pn;
		}
		public String value(){ return tf.getText(); }
		public String toString(){ return l1; }
		public void setEnabled( boolean en ) {
			tf.setEnabled( en );
			text.setEnabled( en );
			tf.setBackground( en ? Color.white : Color.lightGray );
		}
		public Par clone()
		{
			TbdlParam b = new TbdlParam( l1, l2 );
			return b;
		}
	}
	
	class VerticalRadioParam extends Par
	{
		JRadioButton tf[] = null;
		String l1 = null;
		JLabel text = null;
		public VerticalRadioParam( String line1, String line2 )
		{
			super();
			l1 = line1;
			int select = Integer.parseInt( line2 );
			// Options are parsed as in TbdlParam, and the value line is the 1-based selected
			// option.
			String st[] = l1.split( "\\[" )[1].replace( ']', ' ' ).split( "," );
			int n = st.length - 1;
			String st2[] = new String[n];
			for(int i=0;i<st2.length;i++) st2[i] = st[i+1];
			text = new JLabel( l1.substring( 1 ).replaceAll( "\\[.*\\]", "" ) );
			tf = new JRadioButton[n];
			ButtonGroup g = new ButtonGroup();
			for(int i=0;i<n;i++){ tf[i] = new JRadioButton( st2[i] );  g.add( tf[i] ); }
			tf[select-1].setSelected( true );
		}
		public JComponent getPanel()
		{
			JPanel pn = new JPanel();
			// The label and every button are stacked in a single column.
			pn.setLayout( new GridLayout( 1+tf.length, 1 ) );
			pn.add( text );
			for(int i=0;i<tf.length;i++) pn.add( tf[i] );
			return pn;
		}
		public String value(){
			int i;
			for(i=0;i<tf.length;i++) 
				if( tf[i].isSelected() ) return ( i+1 ) + "";
			return ( i ) + "";
		}
		public String toString(){ return l1; }
		public void setEnabled( boolean en ) {
			for(int i=0;i<tf.length;i++) {
				tf[i].setEnabled( en );
				tf[i].setBackground( en ? Color.white : Color.lightGray );
			}
			text.setEnabled( en );
		}
		public Par clone()
		{
			// A new instance is built from the current choice, then its buttons are replaced by
			// copies grouped in a new ButtonGroup.
			VerticalRadioParam b = new VerticalRadioParam( l1, value() );
			b.tf = new JRadioButton[tf.length];
			ButtonGroup g = new ButtonGroup();
			for(int i=0;i<tf.length;i++){ 
				b.tf[i] = new JRadioButton( tf[i].getText(), tf[i].isSelected() );
				g.add( b.tf[i] ); 
			}
			b.l1 = l1.toString(); 
			b.text = new JLabel( text.getText() );
			return b;
		}
		
	}	
	class FloatParam extends Par
	{
		JTextField tf[] = null;
		JLabel text = null;
		String l1 = null;
		String text2 = null;
		public FloatParam( String line1, String line2 )
		{
			super();
			l1 = line1;
			// The count follows the type letter: "[F3]" gives three fields and "[F]" one; this
			// assumes the first "[" in the header is the type tag.
			String num = line1.substring( line1.indexOf( "[" ) + 2,
			                              line1.indexOf( "]" ) );
			int number = 1;
			if( num.length() > 0 ) number = Integer.parseInt( num.trim() );
			text = new JLabel( l1.substring( 1 ).replaceAll( "\\[.*\\]", "" ) );
			tf = new JTextField[ number ];
			String ts[]=line2.trim().split( "\\s+" );
			for(int i=0;i<number;i++) tf[i] = new JTextField( i < ts.length ? ts[i] : "" );
			text2 = line2;
		}
		public JComponent getPanel() 
		{
			JPanel pn = new JPanel();
			pn.setLayout( new GridLayout( 2, 1 ) );
			pn.add( text );
			JPanel pn2 = new JPanel();
			pn2.setLayout( new GridLayout( 1, tf.length, 15, 5 ) );
			for(int i=0;i<tf.length;i++) 
				pn2.add( tf[i] ); pn.add( pn2 );
			return pn;
		}
		public String value()
		{
			String st = "";
			for(int i=0;i<tf.length;i++) st += tf[i].getText() + " ";
			return st;
		}
		public String toString(){ return l1; }
		public void setEnabled( boolean en )
		{
			for(int i=0;i<tf.length;i++) {
				tf[i].setEnabled( en );
				tf[i].setBackground( en ? Color.white : Color.lightGray );
			}
			text.setEnabled( en );
		}
		public Par clone()
		{
			FloatParam cf = new FloatParam( l1, text2 );
			return cf;
		}
	}
	/**
	 * Finds which control owns the clicked button and its 1-based number, then applies that
	 * selection.
	 */
	private void takeAction( AbstractButton action )
	{
		int ii = -1, jj = -1;
		int size = _pcButtons.size();
		for(int i=0;i<size;i++)
		{
			JRadioButton buttons[] = _pcButtons.get(i);
			for(int j=0;j<buttons.length;j++)
				if( action == buttons[j] )
				{
					ii = i; jj = j + 1; break;
				}
			if( ii != -1 && jj !=-1 ) break;
		}
		
		Par actions[] = _actions.get(ii);
		ArrayList<int[]> pcControl = _pcControls.get(ii);
		takeAction( pcControl, jj, actions );
	}

	/**
	 * Disables every slot parameter, then enables those listed for the selected button. With
	 * {{1,2},{3}}, choosing button 2 leaves only slot 3 enabled; zero entries enable nothing.
	 */
	private void takeAction( ArrayList<int[]> pcControl, int select, Par actions[] )
	{
		// Every slot must already be filled; setPar calls this only once the count reaches zero.
		for(int i=0;i<actions.length;i++) actions[i].setEnabled( false );
		int selected[] = pcControl.get(select);
		for(int j=0;j<selected.length;j++)
			if( selected[j] > 0 )
			{ actions[selected[j]-1].setEnabled( true ); 
			}
	}
	
	/** shows or hides the comment area */
	public void showComments( boolean selected )
	{
		String text = "";
		if( selected ){
			// Showing again while the area is open does nothing, so typed text is not reset.
			if( _commentPane != null ) return;
			for(int i=0;i<_mcList.size();i++){ text += _mcList.get(i); }
			_commentPane = new JScrollPane( new JTextArea( text, 5, 20 ) );
			_mainPanel.add( _commentPane );
		}else {
			if( _commentPane != null ) {
				// Edited text is copied into _mcList before the area is removed, so it survives
				// hiding.
				checkComments();
				_mainPanel.remove( _commentPane );
			}
			_commentPane = null;
		}
		// Revalidate and repaint make the panel lay out again after a child is added or removed.
		_mainPanel.revalidate();
		_mainPanel.repaint();
	}
	
}
