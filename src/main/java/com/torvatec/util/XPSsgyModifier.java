/*
 * A Swing dialog collects four inputs: an input SEG-Y path, a .xps text file, a count of leading
 * .xps lines to skip, and an output SEG-Y path. On Ok, parseXPS reads the .xps data rows into a
 * map from field file ID to six ints. modifySGY then copies the 3600-byte file header and passes
 * every trace to handelTrace. handelTrace writes a trace out, with new CDP values in its header,
 * only when its FFID is in the map and its computed station lies in the row's receiver range, so
 * other traces are dropped. The View button shows the .xps file in a separate read-only dialog.
 */
package com.torvatec.util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import com.torvatec.Debug;

public class XPSsgyModifier{
    private final static long FH=3600;//File Header
    private final static int TH=240;//Trace Head

    public static void main(String[] args){
        new XPSsgyModifier(null);
    }

    private JTextField _inSgyField=null,_xpsField=null,_headerCountField=null,_outSgyField=null;
    /**
     * The dialog is kept after construction so the action handlers can dispose it and message
     * boxes can use it as their parent.
     */
    private JDialog _f=null;

    public XPSsgyModifier(Frame frame){

        JDialog f=new JDialog(frame,"SGY Modifier with .xps file");
        f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        Container ct=f.getContentPane();
        ct.setLayout(new BorderLayout());

        //Center part
        JPanel center=new JPanel();
        // Ten rows match the ten components added below, which fill the rows in add order, so
        // moving an add call moves that widget on screen.
        center.setLayout(new GridLayout(10,1,5,5));
        ct.add(center,BorderLayout.CENTER);
        center.setBorder(new TitledBorder(new EtchedBorder(), "Selecting input/output files"));

        //In .sgy file
        center.add(new JLabel("Input .sgy File:  "));
        JPanel hp=new JPanel();
        hp.setLayout(new BoxLayout(hp,BoxLayout.X_AXIS));
        _inSgyField=new JTextField("");
        hp.add(_inSgyField);
        JButton bt=new JButton("Browse");
        bt.setActionCommand("bw1");
        bt.addActionListener(_al);
        hp.add(bt);
        center.add(hp);

        center.add(Box.createRigidArea(new Dimension(100,10)));
        //In .xps file
        hp=new JPanel();
        hp.setLayout(new BoxLayout(hp,BoxLayout.X_AXIS));
        center.add(new JLabel("Input .xps File:  "));
        _xpsField=new JTextField("");
        hp.add(_xpsField);
        bt=new JButton("Browse");
        bt.setActionCommand("bw3");
        bt.addActionListener(_al);
        hp.add(bt);
        center.add(hp);
        
        //num of header
        hp=new JPanel();
        hp.setLayout(new BoxLayout(hp,BoxLayout.X_AXIS));
        hp.add(new JLabel("Number of header to skip:  "));
        // This default of 15 is passed to parseXPS as the number of .xps lines discarded before
        // the data rows start.
        _headerCountField=new JTextField("15");
        hp.add(_headerCountField);
        hp.add(Box.createRigidArea(new Dimension(150,10)));
        center.add(hp);

        //View .xps file
        hp=new JPanel();
        bt=new JButton("View .xps File");
        bt.setActionCommand("view");
        bt.addActionListener(_al);
        hp.add(bt);
        center.add(hp);

        center.add(Box.createRigidArea(new Dimension(100,10)));
        //out .sgy file
        hp=new JPanel();
        hp.setLayout(new BoxLayout(hp,BoxLayout.X_AXIS));
        center.add(new JLabel("Output .sgy File:  "));
        _outSgyField=new JTextField("");
        hp.add(_outSgyField);
        bt=new JButton("Browse");
        bt.setActionCommand("bw5");
        bt.addActionListener(_al);
        hp.add(bt);
        center.add(hp);

        //Ok,Cancel
        JPanel okp=new JPanel();
        bt=new JButton("Ok");
        bt.setActionCommand("ok");
        bt.addActionListener(_al);
        okp.add(bt);
        bt=new JButton("Cancel");
        bt.setActionCommand("cancel");
        bt.addActionListener(_al);
        okp.add(bt);
        ct.add(okp,BorderLayout.SOUTH);

        //Frame
        f.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){
                e.getWindow().dispose();
            }
        });
        f.setSize(400,450);
        Dimension d=Toolkit.getDefaultToolkit().getScreenSize();
        Point pos=new Point((d.width-800)/2,(d.height-800)/2);
        f.setLocation(pos);
        f.setVisible(true);
        _f=f;
    }
    private void ok(){
        //Read .xps file
        String xpsf=_xpsField.getText().trim();
        if(xpsf.equals("")) return;
        File xpsFile=new File(xpsf);
        if(!xpsFile.exists()) return;
        // Text that is not a number throws NumberFormatException here and leaves ok() before
        // anything is read.
        int numHeader=Integer.parseInt(_headerCountField.getText().trim());

        // A null map means the .xps read failed and parseXPS has already shown an error dialog.
        HashMap extents=parseXPS(xpsFile,numHeader);
        if(extents==null) return;

        //Modifying .sgy file
        if(!modifySGY(_inSgyField.getText(),extents,_outSgyField.getText())) return;
        
        // Reached only when modifySGY returned true; each failure path before this has shown its
        // own dialog or returned silently.
        JOptionPane.showMessageDialog(_f,"Convertion complet","Info",JOptionPane.INFORMATION_MESSAGE);
    }
    /**
     * Returns false after telling the user, so ok() can stop without a second message.
     */
    private boolean modifySGY(String sgyin,HashMap map,String sgyout){
        if(sgyin==null||sgyout==null||sgyin.equals("")||sgyout.equals("")){
            JOptionPane.showMessageDialog(_f,"No input or output file","Info",JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        RandomAccessFile inf=null,outf=null;
        try{
            inf=new RandomAccessFile(sgyin,"r");
            outf=new RandomAccessFile(sgyout,"rw");

            byte[] bf=new byte[3600];
            // The sample count is the big-endian unsigned short at byte offset 3220 of the file
            // header.
            inf.seek(3220);
            //Get number of sample points
            int numsp=inf.readUnsignedShort();
            // Samples are taken as 4 bytes each, so 1000 samples give 240+4000=4240 bytes; a
            // 46000-byte file then holds (46000-3600)/4240=10 traces, and integer division drops
            // any partial trailing trace.
            int tracesize=TH+numsp*4;

            //copy file header to outfile
            long numTrace=(inf.length()-FH)/tracesize;
            // Rewind after reading the sample count so the whole header is copied unchanged.
            inf.seek(0);
            inf.read(bf);
            outf.write(bf);

            // The buffer is replaced before ib is built, because ib must wrap the array that each
            // trace is read into.
            if(bf.length!=tracesize){
                bf=new byte[tracesize];
            }
            // The wrapped view is big-endian, and int index n covers bytes 4n to 4n+3 of the
            // trace, so edits through ib land directly in bf.
            IntBuffer ib=java.nio.ByteBuffer.wrap(bf).asIntBuffer();
            for(long i=0;i<numTrace;i++){
                inf.read(bf,0,tracesize);
                //deal with one Trace
                handelTrace(bf,tracesize,ib,map,outf);
            }
            // Opening with "rw" does not shorten an existing file, so bytes left over from its
            // earlier, longer content are cut off here.
            outf.setLength(outf.getFilePointer());
        }catch(Exception e){
            Debug.printStackTrace(e);
            JOptionPane.showMessageDialog(_f,"Cannot write output file","Error",JOptionPane.ERROR_MESSAGE);
            return false;
        }finally{
            Debug.closeQuietly(inf);
            Debug.closeQuietly(outf);
        }
        return true;
    }
    /**
     * Only traces that pass both checks are written, so the output can hold fewer traces than the
     * input.
     */
    private void handelTrace(byte[] bf,int traceSize,IntBuffer ib,HashMap map,RandomAccessFile outf){
        //a new FFID comes
        int k=ib.get(2);//FFID
        // FFID comes from bytes 8-11 of the trace header, boxed as an Integer to match the keys
        // parseXPS stores.
        int[] ext=(int[])map.get(new Integer(k));
        //if no such item in HashMap, skip this trace
        if(ext==null){
            return;
        }
        // Trace number within the record comes from bytes 12-15.
        int ic=ib.get(3);//trace number in field record
        // Stations count up when the last station is at least the first: first=101, last=200,
        // SrcPt=1, ic=5 gives q=105. With first=200 and last=101, the same input gives q=196.
        int q=ext[5]>=ext[4]?(ext[4]+ic-ext[2]):(ext[4]-ic+ext[2]);
        // With first=101, last=200, SrcPt=1, trace 120 gives q=220, which is past 200, so that
        // trace is dropped.
        if (q<Math.min(ext[4],ext[5])||q>Math.max(ext[4],ext[5])){
            return;
        }

        try{
            // Bytes 180-183 and 184-187 are overwritten in bf itself before it is written.
            ib.put(45,ext[1]);//CDP
            ib.put(46,q);//CDP_TRACE

            //write back
            outf.write(bf,0,traceSize);
        }catch(Exception e){
            // A failed write is only logged, and modifySGY goes on to the next trace.
            Debug.printStackTrace(e);
        }
    }
    /**
     * Returns null after showing an error if reading fails; parse errors in the rows themselves
     * are not caught here.
     */
    private HashMap parseXPS(File xpsf,int numSkip){
        //copy selected lines
        ArrayList al=null;
        LineNumberReader rd=null;
        try{
            rd=new LineNumberReader(new FileReader(xpsf));

            //Skip header
            for(int i=0;i<numSkip;i++){
                // Skipped lines are discarded unread, so the count must match the file's header
                // length.
                rd.readLine();
            }
            al=new ArrayList();
            String line=null;
            while(true){
                line=rd.readLine();
                if(line==null) break;
                line=line.trim();
                // A blank line or an "EOD" line ends the data rows, even if more text follows.
                if(line.length()==0) break;
                if(line.equals("EOD")) break;
                al.add(line);
            }
        }catch(Exception ex){
            Debug.printStackTrace(ex);
            JOptionPane.showMessageDialog(_f,"Cannot read .xps file","Error",JOptionPane.ERROR_MESSAGE);
            return null;
        }finally{
            Debug.closeQuietly(rd);
        }
        //Read file, process
        HashMap result=new HashMap();
        int[] ext=null;
        // A repeated FFID replaces the earlier row, since put overwrites the key.
        for(int i=0;i<al.size();i++){
            ext=parseLine(al.get(i));
            result.put(new Integer(ext[0]),ext);
        }
        al.clear();
        al.trimToSize();
        al=null;
        return result;
    }
    /**
     * Fixed columns give ext as {FFID, CDP, SrcPt, RecvLine, RecvFstStn, RecvLastStn}, and a row
     * must be at least 79 characters long for substring to succeed.
     */
    public int[] parseLine(Object obj){
        String line=(String)obj;
        int[] ext=new int[6];
        String[] stg=null;
        //FFID
        String sub1=line.substring(0,11).trim();
        stg=sub1.split("\\s+");
        // Only the last whitespace-separated token of the column is used.
        ext[0]=Integer.parseInt(stg[stg.length-1]);
        //CDP
        sub1=line.substring(11,37).trim();
        stg=sub1.split("\\s+");
        // The value is parsed as a float and cast, so "1234.7" becomes 1234.
        ext[1]=(int)Float.parseFloat(stg[stg.length-1]);
        //SrcPt
        sub1=line.substring(37,42).trim();
        stg=sub1.split("\\s+");
        ext[2]=Integer.parseInt(stg[stg.length-1]);
        //RecvLine
        sub1=line.substring(42,46).trim();
        // This column is parsed whole without splitting, so it must hold a single integer.
        ext[3]=Integer.parseInt(sub1);
        //RecvFstStn
        sub1=line.substring(46,71).trim();
        stg=sub1.split("\\s+");
        ext[4]=(int)Float.parseFloat(stg[stg.length-1]);
        //RecvLastStn
        sub1=line.substring(71,79).trim();
        stg=sub1.split("\\s+");
        ext[5]=(int)Float.parseFloat(stg[stg.length-1]);

        return ext;
    }
    /**
     * Shows the file at path in its own dialog; activated links inside it load in the same pane.
     */
    public static void ViewASCIIFile(Frame owner,String path){
        HyperlinkListener hll=new HyperlinkListener(){
            public void hyperlinkUpdate(HyperlinkEvent ev){
                if(ev.getEventType()==HyperlinkEvent.EventType.ACTIVATED){
                    JEditorPane pane=(JEditorPane)ev.getSource();
                    if(ev instanceof HTMLFrameHyperlinkEvent){
                        HTMLFrameHyperlinkEvent evt=(HTMLFrameHyperlinkEvent)ev;
                        HTMLDocument doc=(HTMLDocument)pane.getDocument();
                        doc.processHTMLFrameHyperlinkEvent(evt);
                    }else{
                        try{
                            // A link that fails to load leaves the current page and is ignored.
                            pane.setPage(ev.getURL());
                        }catch(Throwable t){}
                    }
                }
            }
        };
        JEditorPane ep=new JEditorPane();
        ep.setEditable(false);
        ep.setContentType("text/html");
        ep.addHyperlinkListener(hll);
        try{
            // A load failure is only logged, and the dialog still opens, empty.
            ep.setPage(new File(path).toURL());
        }catch(Exception ex){
            Debug.printStackTrace(ex);
        }
        JScrollPane sp=new JScrollPane(ep);
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        sp.setPreferredSize(new Dimension(600, 500));
        final JDialog dialog=new JDialog(owner,path);
        dialog.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){
                dialog.dispose();
            }
        });
        dialog.getContentPane().add(sp);
        dialog.pack();
        // The dialog is not modal, so this call returns while the viewer stays open.
        dialog.setVisible(true);
    }
    ////Action
    private ActionListener _al=new ActionListener(){
        // Field initializers run before the constructor body, so _al is already set when the
        // buttons register it.
        public void actionPerformed(ActionEvent e){
            String cmd=e.getActionCommand();
            if(cmd.equals("ok")){
                ok();
                // The dialog closes once ok() returns, whether or not the conversion succeeded.
                _f.dispose();
            }else if(cmd.equals("cancel")){
                _f.dispose();
            }else if(cmd.equals("bw1")){
                // The field's current text becomes the chooser's starting location, and a
                // cancelled choice writes null back into the field.
                String path=selectFile(_inSgyField.getText(),".sgy");
                 _inSgyField.setText(path);
            }else if(cmd.equals("bw3")){
                String path=selectFile(_xpsField.getText(),".xps");
                _xpsField.setText(path);
            }else if(cmd.equals("bw5")){
                String path=selectFile(_outSgyField.getText(),".sgy");
                _outSgyField.setText(path);
            }else if(cmd.equals("view")){
                ViewASCIIFile(JOptionPane.getFrameForComponent(_f),_xpsField.getText());
            }
        }
    };
    private String selectFile(String dir,final String surf){
        final String suffix=surf;
        JFileChooser fc=new JFileChooser(dir);
        fc.setMultiSelectionEnabled(false);
        fc.setFileFilter(new FileFilter(){
            public boolean accept(File f){
                // Directories pass so the user can navigate; the name is lowercased, so the suffix
                // must be given in lowercase.
                if(f.isDirectory()) return true;
                if(f.getName().toLowerCase().endsWith(suffix)) return true;
                return false;
            }
            public String getDescription(){
                return suffix;
            }
        });
        fc.setDialogTitle("Find File");
        int select=fc.showDialog(_f,"Ok");
        if(select!=JFileChooser.APPROVE_OPTION) return null;
        return fc.getSelectedFile().getAbsolutePath();
    }
}
