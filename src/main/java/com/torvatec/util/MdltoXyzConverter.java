/*
 * Converts a text .mdl grid into a .2xyzv listing with one line per grid node, through a dialog
 * built on demand. The dialog collects the input and output paths and a start and last point; Ok
 * hides it and runs the conversion on a new thread. writeout parses a header and nx*nz values,
 * then writeAgan walks each grid column along the line from the start point toward the last point
 * and writes x, y, depth and value in aligned columns. An optional progress bar set through
 * setProgressBar is advanced during the run and reset to 0 at the end.
 */
package com.torvatec.util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.nio.CharBuffer;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

public class MdltoXyzConverter{
	
	/**
	 * Owner of the dialog and parent of every message box; createEditor needs it to be a Dialog or
	 * a Frame, since anything else fails the cast.
	 */
	private Container _cont=null;
	private JTextField _segyDir=null;
	private JTextField _mdlbDir=null;
	private JTextField _x0=null;
	private JTextField _y0=null;
	private JTextField _xn=null;
	private JTextField _yn=null;
	/**
	 * Built on demand; the Close button, the close box and setVisible(false) dispose it and set it
	 * to null, while Ok only hides it so the worker thread can still read its fields.
	 */
	private JDialog _editor=null;
	/**
	 * Starting point for both file choosers and the initial input path; replaced by each approved
	 * chooser selection.
	 */
	private String _path=null;
	private JProgressBar _pb=null;
	
	public MdltoXyzConverter(Container cont,String path)
	{
		_cont=cont;
		_path=path;
	}
	
	/**
	 * Hiding with no dialog does nothing; hiding disposes and forgets the dialog, so the next show
	 * builds a fresh one with default field values.
	 */
	public void setVisible(boolean set)
	{
		if(_editor==null && set==false)return;
		if(_editor==null)_editor=createEditor(_cont);
		_editor.setVisible(set);
		if(set==false){
			_editor.dispose();
			_editor=null;
		}
	}
	
	public void setProgressBar(JProgressBar pb)
	{
		_pb=pb;
	}
	
	protected JDialog createEditor(Container cont)
	{
		 if(cont instanceof Dialog)_editor=new JDialog((Dialog)cont);
        else _editor=new JDialog((Frame)cont);
        _editor.setTitle("mdl to 2xyzv file convertion");
        Container top=_editor.getContentPane();
        top.setLayout(new BorderLayout());
        JPanel contp=new JPanel();
        top.add(contp);
        contp.setLayout(new BoxLayout(contp,BoxLayout.Y_AXIS));
        contp.setBorder(new TitledBorder(new EtchedBorder(), ""));
        JButton bt=new JButton("Browse");
        bt.setActionCommand("mdlbf");
        bt.addActionListener(_al);
        JPanel jp=new JPanel();
        _mdlbDir=new JTextField(20);
        // The input field starts with the path given to the constructor.
        _mdlbDir.setText(_path);
        jp.setLayout(new GridLayout(1,1));
        jp.add(new JLabel("      Input .mdl File:",JLabel.LEFT));
        contp.add(jp);
        jp=new JPanel();
        jp.add(_mdlbDir);
        jp.add(bt);
        contp.add(jp);
        contp.add(avartar());
        bt=new JButton("Browse");
        bt.setActionCommand("segyf");
        bt.addActionListener(_al);
        jp=new JPanel();
        _segyDir=new JTextField(20);
        String path=_path;
        if(_path!= null && !new File(_path).isDirectory())path=new File(_path).getParent();
        jp.setLayout(new GridLayout(1,1));
        jp.add(new JLabel("     Output .2xyzv File:",JLabel.LEFT));
        contp.add(jp);
        jp=new JPanel();
        jp.add(_segyDir);
        jp.add(bt);
        contp.add(jp);
        JPanel okPanle=new JPanel();
        bt=new JButton("Ok");
        bt.setActionCommand("ok");
        okPanle.add(bt);
        bt.addActionListener(_al);
        bt=new JButton("Close");
        bt.setActionCommand("c");
        okPanle.add(bt);
        bt.addActionListener(_al);
        top.add(okPanle,BorderLayout.SOUTH);
        _editor.addWindowListener(new WindowAdapter()
        {
        	public void windowClosing(WindowEvent e)
        	{
        		_editor.dispose();
        		_editor=null;
        	}
        });
        _editor.setSize(300,300);
        _editor.setLocation(new java.awt.Point(600,0));
        return _editor;
	}
	
	 private JPanel avartar()
	 {
	    JPanel pn=new JPanel();
	    // Three by three grid of a header row, a start row and a last row; the defaults give a
	    // line from (0,0) toward (1000,1000).
	    pn.setLayout(new GridLayout(3,3,50,10));
	    pn.add(new JLabel(""));
	    pn.add(new JLabel("X"));
	    pn.add(new JLabel("Y"));
	    _x0=new JTextField("0");
	    _y0=new JTextField("0");
	    pn.add(new JLabel("Start Point:",JLabel.CENTER));
	    pn.add(_x0);
	    pn.add(_y0);
	    _xn=new JTextField("1000");
	    _yn=new JTextField("1000");
	    pn.add(new JLabel("Last Point:",JLabel.CENTER));
	    pn.add(_xn);
	    pn.add(_yn);
	    return pn;
	 }
	
	 
	 /**
	  * Dispatches on the action command strings set on the buttons in createEditor.
	  */
	 private ActionListener _al=new ActionListener(){
		 public void actionPerformed(ActionEvent e){
			 String com=e.getActionCommand();
			 if(com.equals("ok")){
				 _editor.setVisible(false);
				 Thread thr=new Thread(rnb);
				 thr.start();
			 }else if(com.equals("c")){
				 _editor.setVisible(false);
				 _editor.dispose();
	        		_editor=null;
			}else if(com.equals("segyf")){
				// The chooser returns null when the user cancels, and that value is what goes into
				// the field.
				_segyDir.setText(seachSegy());
			}else if(com.equals("mdlbf")){
				_mdlbDir.setText(seachMdlb());
			}
		 }
	 };
	 
	 /**
	  * A non-numeric coordinate throws from parseFloat here, outside writeout's handler, so the
	  * thread ends without a message.
	  */
	 private Runnable rnb=new Runnable()
	 {
		public void run()
		{
			File in=new File(_mdlbDir.getText());
			if(!in.exists()){
				JOptionPane.showMessageDialog(_cont,"The mdl file not exist","Info",JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			File out=new File(_segyDir.getText());
			float x0=Float.parseFloat(_x0.getText());
			float y0=Float.parseFloat(_y0.getText());
			float xn=Float.parseFloat(_xn.getText());
			float yn=Float.parseFloat(_yn.getText());
			writeout(in,x0,y0,xn,yn,out);
		}
	 };
	 
	 private void writeout(File in,float xs,float ys,float xe,float ye,File out)
	 {
		 if(_pb!=null){
			 _pb.setMinimum(0);
			 _pb.setMaximum(100);
			 _pb.setValue(0);
		 }
		 LineNumberReader rd=null;
		 try{
			 rd=new LineNumberReader(new FileReader(in));
			 // header: nx nz dx dz z0 and one integer field
			 String line=rd.readLine().trim();
			 String[] al=line.split(" +");
			 int nx=Integer.parseInt(al[0]);
			 int nz=Integer.parseInt(al[1]);
			 float dx=Float.parseFloat(al[2]);
			 float dz=Float.parseFloat(al[3]);
			 float z0=Float.parseFloat(al[4]);
			 int o0=Integer.parseInt(al[5]);
			 // v keeps the nx*nz values in file order.
			 float[] v=new float[nx*nz];
			 int numdata=nx*nz;
			 int i=0;
			 int cont=0;
			 // Values may span lines in any count per line; the loop stops once exactly numdata
			 // are read. A line carrying values past numdata overruns v, and an early end of file
			 // makes readLine return null; both throw into the catch below, which shows the read
			 // error.
			 while(true){
				if(cont==numdata)break;
				// The bar shows 10 only if a line boundary falls exactly on the halfway count.
				if(_pb != null && cont == numdata/2){
					_pb.setValue(10);
				}
				line=rd.readLine().trim();
				al=line.split("\\s+");
				for(i=0;i<al.length;i++){
					v[cont]=Float.parseFloat(al[i]);
					cont++;
				}
			 }
			 if(_pb != null){
				 _pb.setValue(20);
			 }
			// step along the start-to-last line, scaled to the grid spacing
			double d=Point2D.distance(xs,ys,xe,ye);
			 writeAgan(xs,ys,z0,(xe-xs)*dx/d,(ye-ys)*dx/d,dz,nx,nz,v,out);
		 }catch(Exception e){
			 e.printStackTrace();
			 if(_pb != null){_pb.setValue(0);}
			 JOptionPane.showMessageDialog(_cont,"The mdl file could not be read","Info",JOptionPane.ERROR_MESSAGE);
		 }finally{
			 com.torvatec.Debug.closeQuietly(rd);
		 }
	 }
	 
	 private void writeAgan(float x0,float y0,float z0,double dx, double dy,float dz,int nx,int nz,float[]v,File f)
	 {	PrintWriter pr=null;
		try{ 
			 pr=new PrintWriter(new FileWriter(f));
		
		 // One 80-character line buffer is reused for every node; the CharBuffer writes into b at
		 // chosen positions.
		 char[] b=new char[80];
		 CharBuffer bf=CharBuffer.wrap(b);
		 Arrays.fill(b,' ');
		 for(int i=0;i<nx;i++){
			 for(int j=0;j<nz;j++){
				 // Coordinates are cut, not rounded, to two decimals: 12.3456 times 100 is
				 // 1234.56, cast to 1234, giving 12.34.
				 String x=""+(int)((x0+dx*i)*100)/100f;
				 String y=""+(int)((y0+dy*i)*100)/100f;
				 String z=""+(int)((z0+dz*j)*100)/100f;
				 // v is read at j*nx+i, so the input holds nx values for each depth row j, while
				 // the output writes all depths of column i before moving to the next column.
				 String vl=""+v[j*nx+i];
				 // columns are aligned on the decimal point
				 int id=x.lastIndexOf('.');
				 // Starting at 10 minus the index of '.' puts the decimal point at character 10:
				 // "12.34" has '.' at 2 and is written from 8. The other columns align the same
				 // way at 25, 40 and 55.
				 bf.position(10-id);
				 bf.put(x);
				
				 id=y.lastIndexOf('.');
				 bf.position(25-id);
				 bf.put(y);
				 
				 id=z.lastIndexOf('.');
				 bf.position(40-id);
				 bf.put(z);
				 
				 id=vl.lastIndexOf('.');
				 bf.position(55-id);
				 bf.put(vl);
				 pr.println(new String(b));
				 // clear resets the position to 0 and the fill blanks b, so a shorter value on the
				 // next line leaves no characters from this one.
				 bf.clear();
				 Arrays.fill(b,' ');
			 }
			 // Progress steps at a fifth, a quarter, a third and half of the columns; with small
			 // nx several fire on the same column, e.g. nx=3 sets 40 then 60 at column 0 and 70
			 // then 80 at column 1.
			 if(_pb != null && i == nx/5){_pb.setValue(40);}
			 if(_pb != null && i == nx/4){_pb.setValue(60);}
			 if(_pb != null && i == nx/3){_pb.setValue(70);}
			 if(_pb != null && i == nx/2){_pb.setValue(80);}
		 }
		 pr.close();
		 }catch(Exception e){
			 e.printStackTrace();
			 if(_pb != null){_pb.setValue(0);}
			 JOptionPane.showMessageDialog(_cont,"The output file could not be written","Info",JOptionPane.ERROR_MESSAGE);
			 return;
		 }
		 if(_pb != null){_pb.setValue(0);}
		 JOptionPane.showMessageDialog(_cont,"Conversion finished!","Info",JOptionPane.INFORMATION_MESSAGE);
	 }
	 
	/**
	 * Opens at _path or the current directory; on approval stores the absolute path in _path and
	 * appends ".2xyzv" when the name does not already end with it, and on cancel returns null.
	 */
	private String seachSegy()
    {
    	JFileChooser fc=null;
        if(_path!=null)fc=new JFileChooser(_path);
        else fc=new JFileChooser("./");
        fc.setMultiSelectionEnabled(false);
		fc.setFileFilter(new FileFilter(){
			public boolean accept(File f)
			{
				// Directories pass the filter so the user can navigate into them.
				if(f.isDirectory())return true;
			 if(f.getName().toLowerCase().endsWith(".2xyzv"))return true;
			 else  return false;
			}
			public String getDescription()
			{
				return ".2xyzv";
			}
			}    	
	    );
		fc.setDialogTitle("Find .2xyzv File");
	    int result=fc.showOpenDialog(_cont);
	    if(result!=JFileChooser.APPROVE_OPTION){return null;}
	    File file=fc.getSelectedFile();
	    _path=file.getAbsolutePath(); 
	    if(!_path.endsWith(".2xyzv"))_path+=".2xyzv";
	    return _path;
    }
    
   /**
    * Same as seachSegy but for .mdl files, and the chosen path is returned without adding an
    * extension.
    */
   private String seachMdlb()
   {
	   JFileChooser fc=null;
	   if(_path!=null)fc=new JFileChooser(_path);
       else fc=new JFileChooser("./");
       fc.setMultiSelectionEnabled(false);
		fc.setFileFilter(new FileFilter(){
			public boolean accept(File f)
			{
				if(f.isDirectory())return true;
			 if(f.getName().toLowerCase().endsWith(".mdl"))return true;
			 else  return false;
			}
			public String getDescription()
			{
				return "mdl";
			}
			}    	
	    );
		fc.setDialogTitle("Find .mdl File");
	   int result=fc.showOpenDialog(_cont);
	    if(result!=JFileChooser.APPROVE_OPTION){return null;}
	   File file=fc.getSelectedFile();
	   _path=file.getAbsolutePath();
	   return _path;
   }
	
}
