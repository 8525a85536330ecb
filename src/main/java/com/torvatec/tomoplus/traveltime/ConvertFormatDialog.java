/*
 * A non-modal dialog that turns a text travel-time file into a fixed-width column file with one
 * row per source-receiver pair. OK runs ok(), which checks both file names, calls convertIt to
 * stream the input shot by shot, and disposes the dialog whether the conversion succeeds or fails.
 * convertIt formats each row through createLine and advances the status bar after every shot.
 * Cancel clears mapFileName and closes the dialog.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

class ConvertFormatDialog extends JDialog {    
    private com.torvatec.util.ActionPanel action;
    private FilePanel inFilePanel;    
    private FilePanel outFilePanel;   
    private String mapFileName;
    private StatusBar statusBar;
    
    public ConvertFormatDialog(Frame frame,String fileName) {
        super(frame,false);        
        setTitle("Convert Travel Time to Column Data File");
        init(fileName);
    }

    /**
     * Stacks four rows in column 0: input file, output file, the OK/Cancel panel and the status
     * bar. Reusing one GridBagConstraints works because setConstraints stores a copy, so each
     * later change affects only the next component.
     */
    private void init(String fileName) {
        Container contentPane=getContentPane(); 
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        //tt file
        inFilePanel=new FilePanel("Input Travel Time File", "Input Travel Time File",
                FileDialog.LOAD,true,"*.tt");
        inFilePanel.setColumns(36);
        // Prefills the input with the file the dialog was opened for; the output has no default.
        inFilePanel.setFileName(fileName);
        c.gridx=0;
        c.gridy=0;
        c.weightx=0;
        c.weighty=0;
        c.fill=GridBagConstraints.NONE;
        c.insets = new Insets(10, 10, 10, 10);
        c.anchor=GridBagConstraints.WEST;
        layout.setConstraints(inFilePanel,c);       
        contentPane.add(inFilePanel);

        //ascii file
        outFilePanel=new FilePanel("Output Travel Time File", "Output Travel Time File",
                FileDialog.SAVE,true,"*.txt");
        outFilePanel.setColumns(36);        
        c.gridx=0;
        c.gridy=1;
        c.weightx=0;
        c.weighty=0;
        c.fill=GridBagConstraints.NONE;
        c.insets = new Insets(10, 10, 10, 10);
        c.anchor=GridBagConstraints.WEST;
        layout.setConstraints(outFilePanel,c);       
        contentPane.add(outFilePanel);             
        
        action=new com.torvatec.util.ActionPanel();
        c.gridx=0;
        c.gridy=2;
        c.weightx=0;
        c.weighty=0;
        c.fill=GridBagConstraints.BOTH;
        c.insets = new Insets(10, 10, 10, 10);
        layout.setConstraints(action,c);
        contentPane.add(action);        
        
        statusBar=new StatusBar();
        c.gridx=0;
        c.gridy=3;
        c.weightx=0;
        c.weighty=0;
        c.gridwidth=1;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.anchor=GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(statusBar,c);
        contentPane.add(statusBar);

        ActionListener l=new ActionListener() { public void actionPerformed(ActionEvent e) { ok(); }};
        action.getOkButton().addActionListener(l);
        l=new ActionListener() { public void actionPerformed(ActionEvent e) { cancel(); }};
        action.getCancelButton().addActionListener(l);                
        
    }

    private void ok() {
        String inFileName=inFilePanel.getFileName();
        String outFileName=outFilePanel.getFileName();
        // The status bar is reset before the names are checked, so when a name is missing the
        // converting text stays visible while the warning appears and the dialog remains open.
        statusBar.setProgressValue(0);
        statusBar.setText("Converting to Column Data File...");
        if(inFileName==null||outFileName==null) {
            JOptionPane.showMessageDialog(this,"Input is not complete!","Warning",JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            // OK is disabled during the conversion, which runs on the calling thread. It is
            // re-enabled in finally, which also disposes the dialog after both success and error.
            action.getOkButton().setEnabled(false);
            convertIt(inFileName, outFileName);
            statusBar.setText("Complete");
            JOptionPane.showMessageDialog(null,"Converting to Column Data File has been completed.",
                "Info",JOptionPane.INFORMATION_MESSAGE);        
        }
        catch(Exception ex) {
            Debug.printStackTrace(ex);
            statusBar.setText("Error");
            JOptionPane.showMessageDialog(null,"Fail to convert ASCII.","Error",JOptionPane.ERROR_MESSAGE);
        }
        finally {
            action.getOkButton().setEnabled(true);
            dispose();
        }
    }
    
    /**
     * Expects a first line whose first token is the shot count. Each shot then has a line with
     * shot id and receiver count, a line with source x and z, and one line per receiver with id,
     * x, z and time. Coordinates and times are copied as their original text rather than reparsed,
     * and a shot count of 0 writes an empty output file.
     */
    private void convertIt(String inFile, String outFile) throws Exception { 
        FileReader fr=new FileReader(inFile);
        BufferedReader br=new BufferedReader(fr);
        FileOutputStream fos=null;
        PrintWriter pw=null;
        try {
        fos=new FileOutputStream(outFile);
        pw=new PrintWriter(fos);
        String line=br.readLine();
        StringTokenizer stk=new StringTokenizer(line);
        int ns=Integer.parseInt(stk.nextToken());
        for(int is=0;is<ns;is++) {
            line=br.readLine();
            stk=new StringTokenizer(line);
            int sid=Integer.parseInt(stk.nextToken());
            int nr=Integer.parseInt(stk.nextToken());
            line=br.readLine();
            stk=new StringTokenizer(line);
            String xs=stk.nextToken().trim();
            String zs=stk.nextToken().trim();
            for(int j=0;j<nr;j++) {
                line=br.readLine().trim();
                stk=new StringTokenizer(line);
                int rid=Integer.parseInt(stk.nextToken().trim());
                String xr=stk.nextToken().trim();
                String zr=stk.nextToken().trim();
                String tt=stk.nextToken().trim();
                pw.println(createLine(sid,rid,xs,zs,xr,zr,tt));
            }
            // Progress is the fraction of shots done, for example 0.5 after the second of four.
            statusBar.setProgressValue((is+1.0f)/ns);
        }            
        }
        finally {
        // flush the writer before its underlying stream is closed
        if(pw!=null) pw.close();
        if(fos!=null) fos.close();
        br.close();
        }
    } 
    
    /**
     * Right-justifies each of the seven fields in 10 characters, giving 70-character rows. Text
     * fields of 10 or more characters are cut to their first 8 before padding, so "1234.567890"
     * becomes "  1234.567". Ids are only padded, so id 42 becomes eight spaces followed by 42.
     */
    private String createLine(int sid, int rid, String xs, String zs, String xr, String zr, String tt) {
        String spaces="           ";        
        String sidStr=""+sid;
        sidStr=spaces.substring(0, 10-sidStr.length())+sidStr;
        String ridStr=""+rid;
        ridStr=spaces.substring(0, 10-ridStr.length())+ridStr;
        if(xs.length()>=10) 
            xs=xs.substring(0, 8);
        String xsStr=spaces.substring(0, 10-xs.length())+xs;
        if(zs.length()>=10) 
            zs=zs.substring(0, 8);
        String zsStr=spaces.substring(0, 10-zs.length())+zs;
        if(xr.length()>=10) 
            xr=xr.substring(0, 8);
        String xrStr=spaces.substring(0, 10-xr.length())+xr;
        if(zr.length()>=10) 
            zr=zr.substring(0, 8);
        String zrStr=spaces.substring(0, 10-zr.length())+zr;
        String ttStr=tt;
        if(ttStr.length()>=10) 
            ttStr=tt.substring(0, 8);
        ttStr=spaces.substring(0, 10-ttStr.length())+ttStr;
        return sidStr+ridStr+xsStr+zsStr+xrStr+zrStr+ttStr;
    }

    private void cancel() {
        // Clearing the name before disposing makes getMapFileName return null after a cancel.
        mapFileName=null;
        dispose();
    }
    
    public String getMapFileName() {
        return mapFileName;
    }    
}
