/*
 * Shows a project's analysis history as one scrolling Swing panel and writes that history out as
 * XML, plain text, HTML or an image. init lays out optional title and introduction HTML pages and
 * a heading, then starts a HistoryTask with the same main panel and this object. The save methods
 * read state that this class never fills itself: saveData reads the HistoryTableModel fields,
 * saveFile reads the String[][] arrays, and saveAsHTML, saveJPEG and print read the children of
 * the main panel. Any edit to a HistoryTableModel sets the shared documentChanged_ flag, and a
 * successful saveData clears it.
 */
package com.torvatec.thrustLine.deliv;

import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.util.Debug;
import com.torvatec.util.ImagePrinter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Registers itself as its own ComponentListener in init, so resizing this panel also resizes the
 * inner scroll pane; the other three listener callbacks do nothing.
 */
public class History extends JPanel implements ComponentListener {

    /**
     * Receives status messages from saveFile and saveAsHTML and supplies the directory that
     * saveData falls back to when no history file name is known; dispose sets it to null.
     */
    public Listener listener;
    /**
     * Vertical stack of every history component. saveAsHTML, saveJPEG and print all read it, so
     * none of them can run after dispose has cleared it.
     */
    private JPanel mainPanel_;
    /**
     * Wraps mainPanel_; componentResized resizes it to follow this panel.
     */
    private JScrollPane scrollPanel_;
    /**
     * Bold 20-point font used only for the Analysis History heading.
     */
    private Font font_;
    /**
     * Each data array holds rows of alternating label and value columns and is read by saveFile
     * through writeData. None is assigned in this class, and a null array is skipped on output.
     */
    public String[][] informationData;
    public String[][] pickerData;
    public String[][] ttimeData;
    public String[][] tomoData;
    public String[][] viewmData;
    public String[][] statsData;
    public String[][] prepData;
    public String[][] vtcubeData;
    public String[][] rmsvelData;
    public String[][] pstmData;
    public String[][] demigData;
    public String[][] velmodData;
    public String[][] psdmData;
    public String[][] postpData;
    public String[][] delivData;
    /**
     * Starts true and becomes true again on any change to a HistoryTableModel; only a saveData
     * whose write and rename both succeed sets it to false.
     */
    private boolean documentChanged_ = true;
    /**
     * The models saveData reads, one per XML section. Each one it uses must be assigned before
     * saveData runs, since every loop calls getValueAt on its model. The four postp models feed
     * four separate Postp sections, while saveFile writes a single postpData array.
     */
    public HistoryTableModel informationTableModel,
                             pickerTableModel,
                             ttimeTableModel,
                             tomoTableModel,
                             viewmTableModel,
                             statsTableModel,
                             prepTableModel,
                             vtcubeTableModel,
                             rmsvelTableModel,
                             pstmTableModel,
                             demigTableModel,
                             velmodTableModel,
                             psdmTableModel,
                             postpPostdmTableModel,
                             postpDemigTableModel,
                             postpPsdmTableModel,
                             postpPstmTableModel,
                             delivTableModel;
    /**
     * Written as the Value of the Prep section in saveData, which uses this field rather than
     * prepTableModel.
     */
    private String historyPrep_ = "null";
    
    
    /**
     * programWidth fixes the width of the introduction pane and the starting width of the outer
     * scroll pane.
     */
    public History(Listener listener, String[] modulesName, int activeModule, int programWidth) {
    	
    	this.listener = listener; 
        init(programWidth, modulesName, activeModule);
    }
    
    private void init(int programWidth, String[] modulesName, int activeModule) {
    	
    	// HTML panel for title (doc/title.html) and introduction (doc/introduction.html)
    	// -----------------------------------------------------------------------------------
        mainPanel_ = new JPanel();	
        // A Y_AXIS BoxLayout stacks the title, introduction, heading and the later history
        // components top to bottom in the order they are added, and saveAsHTML walks the children
        // in that same order.
        mainPanel_.setBackground(Color.white);
        mainPanel_.setLayout(new BoxLayout(mainPanel_, BoxLayout.Y_AXIS));
        
        JLabel label = null;
        String docFile = null;
        JPanel jp;
        try {
        	// title text
            docFile = System.getProperty("user.dir") + File.separator + "doc" + File.separator + "title.html";
            JEditorPane htmlPane = new JEditorPane();
            htmlPane.setEditable(false);
            // A missing file leaves the pane empty instead of failing, so the panel is still added
            // whether or not the doc folder exists.
            if (new File(docFile).exists()) {
                // setPage and the URL constructor can throw IOException (MalformedURLException is
                // a subclass of it). That jumps to the catch below and skips every step after the
                // failing one, including the introduction pane.
                htmlPane.setPage(new URL("file:///" + docFile));
            }
            jp = new JPanel();
            jp.add(htmlPane);
            jp.setBackground(Color.white);
            mainPanel_.add(jp);
            
            docFile = System.getProperty("user.dir") + File.separator + "doc" + File.separator + "introduction.html";
            htmlPane = new JEditorPane();
            htmlPane.setEditable(false);
            if (new File(docFile).exists()) {
                htmlPane.setPage(new URL("file:///" + docFile));
            }
            // Preferred, minimum and maximum sizes all return programWidth by 700, so the
            // BoxLayout neither stretches nor shrinks the introduction. With both scroll bars
            // turned off, text beyond that box is not reachable.
            JScrollPane scrollPane = new JScrollPane(htmlPane) {
            	
                public Dimension getPreferredSize() {
                	
                    Dimension d = new Dimension(programWidth, 700);
                    return d;
                }
    
                public Dimension getMinimumSize() {
                	
                    Dimension d = new Dimension(programWidth, 700);
                    return d;
                }
    
                public Dimension getMaximumSize() {
                	
                    Dimension d = new Dimension(programWidth, 700);
                    return d;
                }
            };
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            mainPanel_.add(scrollPane);
            
        } catch (IOException e) {
            // docFile still holds the path of whichever page was being loaded when the error
            // occurred.
            System.err.println("Missing DOC File : " + docFile);
        }
        
        // The heading sits in a centered FlowLayout panel rather than being added to mainPanel_
        // directly, so it is centered horizontally.
        font_ = new Font("Times New Roman", Font.BOLD, 20);
        label = new JLabel("Analysis History");
        label.setFont(font_);
        
        jp = new JPanel(new FlowLayout(FlowLayout.CENTER));
        jp.setBackground(Color.white);
        jp.add(label);
        mainPanel_.add(jp);
       
        // history content is added to the main panel by a background task
    	// -----------------------------------------------------------------------------------------
        HistoryTask historyTask = new HistoryTask(this, mainPanel_, modulesName, activeModule);
        // Started before the outer scroll pane is built, with the same mainPanel_ that saveAsHTML
        // later walks.
        historyTask.start();
        
        // The vertical bar is always shown, and the horizontal bar appears only when the content
        // is wider than the view. Height 580 is only the starting size until componentResized
        // replaces it.
        scrollPanel_ = new JScrollPane(mainPanel_, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPanel_.setPreferredSize(new Dimension(programWidth, 580));
        add(scrollPanel_);
        
        // From here on, every resize of this panel goes through componentResized.
        addComponentListener(this);
    }

    /**
     * Clears only the listener and the main panel. The table models, data arrays and scroll pane
     * remain, and any later call that reads mainPanel_ fails with a NullPointerException.
     */
    public void dispose() {
    	
        listener = null;
        mainPanel_ = null;
    }
    
    /**
     * Builds one XML element per module under a ThrustLineHistory root, each holding one child per
     * table row with Desc and Value text nodes, then writes the tree to the project's history
     * file. Nothing is built or written when no project name is set.
     */
    public void saveData() {
    	
    	if ( FileNameManager.projectName == null ) {
    		
    		return;
    	}

        // The whole tree is built in memory before any file is touched, so an exception while
        // reading a model leaves the files on disk unchanged.
        Document doc = XmlUtility.createXMLDocument();
        
        Element rootEle = doc.createElement("ThrustLineHistory");
        doc.appendChild(rootEle);
        
        String key, value, xmlTag;
        
        // field information
        HistoryInformation histInfo = HistoryInformation.instance();
        Element fieldEle = doc.createElement("FieldInformation");
        rootEle.appendChild(fieldEle);
        
        // Field information and Stats take each label from column 0 of their model, while the
        // module sections below take it from DISPLAY_NAMES. In every section the value comes from
        // column 1, and a null label or value is written as an empty string.
        for (int i = 0; i < HistoryInformation.NUM_ROWS; i++) {
            
        	key = (String) informationTableModel.getValueAt(i, 0);
            value = (String) informationTableModel.getValueAt(i, 1);
            
            xmlTag = histInfo.getTag(key);
            // The loop stops at the first label with no tag, so an unknown label also drops every
            // row after it. For example, with rows A, X, B and no tag for X, only A is saved.
            if (xmlTag == null) {
                
            	// no more items in the panel
            	break;
            }

            Element elem = doc.createElement(xmlTag);
            fieldEle.appendChild(elem);
            XmlUtility.appendTextNode(elem, "Desc", key == null ? "" : key, doc);
            XmlUtility.appendTextNode(elem, "Value", value == null ? "" : value, doc);
        }
         
     // PICKER
        PickerInformation pickerInfo = PickerInformation.instance();
        Element pickerEle = doc.createElement("Picker");
        rootEle.appendChild(pickerEle);
        
        for (int i = 0; i < PickerInformation.NUM_ROWS; i++) {
        	
        	// Labels come from the fixed DISPLAY_NAMES list by row index, so row i of the model
        	// must line up with name i.
        	key = PickerInformation.DISPLAY_NAMES[i];
            value = (String) pickerTableModel.getValueAt(i, 1);
            
            xmlTag = pickerInfo.getTag(key);
            if (xmlTag == null) {
                
            	// no more items in the panel
            	break;
            }

            Element elem = doc.createElement(xmlTag);
            pickerEle.appendChild(elem);
            XmlUtility.appendTextNode(elem, "Desc", key == null ? "" : key, doc);
            XmlUtility.appendTextNode(elem, "Value", value == null ? "" : value, doc);
         }
        
     // TTime
        TTimeInformation ttimeInfo = TTimeInformation.instance();
        Element ttimeEle = doc.createElement("TTime");
        rootEle.appendChild(ttimeEle);
        
        for (int i = 0; i < TTimeInformation.NUM_ROWS; i++) {
        	
        	key = TTimeInformation.DISPLAY_NAMES[i];
            value = (String) ttimeTableModel.getValueAt(i, 1);
            
            xmlTag = ttimeInfo.getTag(key);
            if (xmlTag == null) {
                
            	// no more items in the panel
            	break;
            }

            Element elem = doc.createElement(xmlTag);
            ttimeEle.appendChild(elem);
            XmlUtility.appendTextNode(elem, "Desc", key == null ? "" : key, doc);
            XmlUtility.appendTextNode(elem, "Value", value == null ? "" : value, doc);
         }
        
     // TOMO
        TomoInformation tomoInfo = TomoInformation.instance();
        Element tomoEle = doc.createElement("Tomo");
        rootEle.appendChild(tomoEle);
        
        for (int i = 0; i < TomoInformation.NUM_ROWS; i++) {
        	
        	key = TomoInformation.DISPLAY_NAMES[i];
            value = (String) tomoTableModel.getValueAt(i, 1);
            
            xmlTag = tomoInfo.getTag(key);
            if (xmlTag == null) {
                
            	// no more items in the panel
            	break;
            }

            Element elem = doc.createElement(xmlTag);
            tomoEle.appendChild(elem);
            XmlUtility.appendTextNode(elem, "Desc", key == null ? "" : key, doc);
            XmlUtility.appendTextNode(elem, "Value", value == null ? "" : value, doc);
         }
        
     // VIEWM
        ViewmInformation viewmInfo = ViewmInformation.instance();
        Element viewmEle = doc.createElement("Viewm");
        rootEle.appendChild(viewmEle);
        
        for (int i = 0; i < ViewmInformation.NUM_ROWS; i++) {
        	
        	key = ViewmInformation.DISPLAY_NAMES[i];
        	// A display name that is the literal string null is looked up and written as an empty
        	// label instead.
        	if (key.equals("null")) {
        		
        		key = "";
        	}
            value = (String) viewmTableModel.getValueAt(i, 1);
            
            xmlTag = viewmInfo.getTag(key);
            if (xmlTag == null) {
                
            	// no more items in the panel
            	break;
            }

            Element elem = doc.createElement(xmlTag);
            viewmEle.appendChild(elem);
            XmlUtility.appendTextNode(elem, "Desc", key == null ? "" : key, doc);
            XmlUtility.appendTextNode(elem, "Value", value == null ? "" : value, doc);
         }
        
     // STATS
        StatsInformation statsInfo = StatsInformation.instance();
        Element statsEle = doc.createElement("Stats");
        rootEle.appendChild(statsEle);
        
        for (int i = 0; i < StatsInformation.NUM_ROWS; i++) {
            
        	key = (String) statsTableModel.getValueAt(i, 0);
            value = (String) statsTableModel.getValueAt(i, 1);
            
            xmlTag = statsInfo.getTag(key);
            if (xmlTag == null) {
                
            	// no more items in the panel
            	break;
            }

            Element elem = doc.createElement(xmlTag);
            statsEle.appendChild(elem);
            XmlUtility.appendTextNode(elem, "Desc", key == null ? "" : key, doc);
            XmlUtility.appendTextNode(elem, "Value", value == null ? "" : value, doc);
         }
         
     // PREP
        Element prepEle = doc.createElement("Prep");
        rootEle.appendChild(prepEle);
        
        key = "PREP_DATA";
        value = historyPrep_;
        
        XmlUtility.appendTextNode(prepEle, "Desc", key == null ? "" : key, doc);
        XmlUtility.appendTextNode(prepEle, "Value", value == null ? "" : value, doc);
        
     // VTCUBE
        VtcubeInformation vtcubeInfo = VtcubeInformation.instance();
        Element vtcubeEle = doc.createElement("Vtcube");
        rootEle.appendChild(vtcubeEle);
        
        for (int i = 0; i < VtcubeInformation.NUM_ROWS; i++) {
        	
        	key = VtcubeInformation.DISPLAY_NAMES[i];
            value = (String) vtcubeTableModel.getValueAt(i, 1);
            
            xmlTag = vtcubeInfo.getTag(key);
            if (xmlTag == null) {
                
            	// no more items in the panel
            	break;
            }

            Element elem = doc.createElement(xmlTag);
            vtcubeEle.appendChild(elem);
            XmlUtility.appendTextNode(elem, "Desc", key == null ? "" : key, doc);
            XmlUtility.appendTextNode(elem, "Value", value == null ? "" : value, doc);
         }
        
     // RMSVEL
        RmsvelInformation rmsvelInfo = RmsvelInformation.instance();
        Element rmsvelEle = doc.createElement("Rmsvel");
        rootEle.appendChild(rmsvelEle);
        
        for (int i = 0; i < RmsvelInformation.NUM_ROWS; i++) {
        	
        	key = RmsvelInformation.DISPLAY_NAMES[i];
            value = (String) rmsvelTableModel.getValueAt(i, 1);
            
            xmlTag = rmsvelInfo.getTag(key);
            if (xmlTag == null) {
                
            	// no more items in the panel
            	break;
            }

            Element elem = doc.createElement(xmlTag);
            rmsvelEle.appendChild(elem);
            XmlUtility.appendTextNode(elem, "Desc", key == null ? "" : key, doc);
            XmlUtility.appendTextNode(elem, "Value", value == null ? "" : value, doc);
         }
        
     // PSTM
        PstmInformation pstmInfo = PstmInformation.instance();
        Element pstmEle = doc.createElement("Pstm");
        rootEle.appendChild(pstmEle);
        
        for (int i = 0; i < PstmInformation.NUM_ROWS; i++) {
        	
        	key = PstmInformation.DISPLAY_NAMES[i];
            value = (String) pstmTableModel.getValueAt(i, 1);
            
            xmlTag = pstmInfo.getTag(key);
            if (xmlTag == null) {
                
            	// no more items in the panel
            	break;
            }

            Element elem = doc.createElement(xmlTag);
            pstmEle.appendChild(elem);
            XmlUtility.appendTextNode(elem, "Desc", key == null ? "" : key, doc);
            XmlUtility.appendTextNode(elem, "Value", value == null ? "" : value, doc);
         }
        
     // DEMIG
        DemigInformation demigInfo = DemigInformation.instance();
        Element demigEle = doc.createElement("Demig");
        rootEle.appendChild(demigEle);
        
        for (int i = 0; i < DemigInformation.NUM_ROWS; i++) {
        	
        	key = DemigInformation.DISPLAY_NAMES[i];
            value = (String) demigTableModel.getValueAt(i, 1);
            
            xmlTag = demigInfo.getTag(key);
            if (xmlTag == null) {
                
            	// no more items in the panel
            	break;
            }

            Element elem = doc.createElement(xmlTag);
            demigEle.appendChild(elem);
            XmlUtility.appendTextNode(elem, "Desc", key == null ? "" : key, doc);
            XmlUtility.appendTextNode(elem, "Value", value == null ? "" : value, doc);
         }
        
     // VELMOD
        VelmodInformation velmodInfo = VelmodInformation.instance();
        Element velmodEle = doc.createElement("Velmod");
        rootEle.appendChild(velmodEle);
        
        for (int i = 0; i < VelmodInformation.NUM_ROWS; i++) {
        	
        	key = VelmodInformation.DISPLAY_NAMES[i];
            value = (String) velmodTableModel.getValueAt(i, 1);
            
            xmlTag = velmodInfo.getTag(key);
            if (xmlTag == null) {
                
            	// no more items in the panel
            	break;
            }

            Element elem = doc.createElement(xmlTag);
            velmodEle.appendChild(elem);
            XmlUtility.appendTextNode(elem, "Desc", key == null ? "" : key, doc);
            XmlUtility.appendTextNode(elem, "Value", value == null ? "" : value, doc);
         }
        
     // PSDM
        PsdmInformation psdmInfo = PsdmInformation.instance();
        Element psdmEle = doc.createElement("Psdm");
        rootEle.appendChild(psdmEle);
        
        for (int i = 0; i < PsdmInformation.NUM_ROWS; i++) {
        	
        	key = PsdmInformation.DISPLAY_NAMES[i];
            value = (String) psdmTableModel.getValueAt(i, 1);
            
            xmlTag = psdmInfo.getTag(key);
            if (xmlTag == null) {
                
            	// no more items in the panel
            	break;
            }

            Element elem = doc.createElement(xmlTag);
            psdmEle.appendChild(elem);
            XmlUtility.appendTextNode(elem, "Desc", key == null ? "" : key, doc);
            XmlUtility.appendTextNode(elem, "Value", value == null ? "" : value, doc);
         }
        
     // POSTPDM
        PostpPostdm postpPostdmInfo = PostpPostdm.instance();
        Element postpPostdmEle = doc.createElement("PostpPOSTDM");
        rootEle.appendChild(postpPostdmEle);
        
        for (int i = 0; i < PostpPostdm.NUM_ROWS; i++) {
        	
        	key = PostpPostdm.DISPLAY_NAMES[i];
            value = (String) postpPostdmTableModel.getValueAt(i, 1);
            
            xmlTag = postpPostdmInfo.getTag(key);
            if (xmlTag == null) {
                
            	// no more items in the panel
            	break;
            }

            Element elem = doc.createElement(xmlTag);
            postpPostdmEle.appendChild(elem);
            XmlUtility.appendTextNode(elem, "Desc", key == null ? "" : key, doc);
            XmlUtility.appendTextNode(elem, "Value", value == null ? "" : value, doc);
         }
        
     // POSTPDEMIG
        PostpDemig postpDemigInfo = PostpDemig.instance();
        Element postpDemigEle = doc.createElement("PostpDEMIG");
        rootEle.appendChild(postpDemigEle);
        
        for (int i = 0; i < PostpDemig.NUM_ROWS; i++) {
        	
        	key = PostpDemig.DISPLAY_NAMES[i];
            value = (String) postpDemigTableModel.getValueAt(i, 1);
            
            xmlTag = postpDemigInfo.getTag(key);
            if (xmlTag == null) {
                
            	// no more items in the panel
            	break;
            }

            Element elem = doc.createElement(xmlTag);
            postpDemigEle.appendChild(elem);
            XmlUtility.appendTextNode(elem, "Desc", key == null ? "" : key, doc);
            XmlUtility.appendTextNode(elem, "Value", value == null ? "" : value, doc);
         }
        
     // POSTPPSDM
        PostpPsdm postpPsdmInfo = PostpPsdm.instance();
        Element postpPsdmEle = doc.createElement("PostpPSDM");
        rootEle.appendChild(postpPsdmEle);
        
        for (int i = 0; i < PostpPsdm.NUM_ROWS; i++) {
        	
        	key = PostpPsdm.DISPLAY_NAMES[i];
            value = (String) postpPsdmTableModel.getValueAt(i, 1);
            
            xmlTag = postpPsdmInfo.getTag(key);
            if (xmlTag == null) {
                
            	// no more items in the panel
            	break;
            }

            Element elem = doc.createElement(xmlTag);
            postpPsdmEle.appendChild(elem);
            XmlUtility.appendTextNode(elem, "Desc", key == null ? "" : key, doc);
            XmlUtility.appendTextNode(elem, "Value", value == null ? "" : value, doc);
         }
        
     // POSTPPSTM
        PostpPstm postpPstmInfo = PostpPstm.instance();
        Element postpPstmEle = doc.createElement("PostpPSTM");
        rootEle.appendChild(postpPstmEle);
        
        for (int i = 0; i < PostpPstm.NUM_ROWS; i++) {
        	
        	key = PostpPstm.DISPLAY_NAMES[i];
            value = (String) postpPstmTableModel.getValueAt(i, 1);
            
            xmlTag = postpPstmInfo.getTag(key);
            if (xmlTag == null) {
                
            	// no more items in the panel
            	break;
            }

            Element elem = doc.createElement(xmlTag);
            postpPstmEle.appendChild(elem);
            XmlUtility.appendTextNode(elem, "Desc", key == null ? "" : key, doc);
            XmlUtility.appendTextNode(elem, "Value", value == null ? "" : value, doc);
         }
        
     // DELIV
        DelivInformation delivInfo = DelivInformation.instance();
        Element delivEle = doc.createElement("Deliv");
        rootEle.appendChild(delivEle);
        
        for (int i = 0; i < DelivInformation.NUM_ROWS; i++) {
        	
        	key = DelivInformation.DISPLAY_NAMES[i];
            value = (String) delivTableModel.getValueAt(i, 1);
            
            xmlTag = delivInfo.getTag(key);
            if (xmlTag == null) {
                
            	// no more items in the panel
            	break;
            }

            Element elem = doc.createElement(xmlTag);
            delivEle.appendChild(elem);
            XmlUtility.appendTextNode(elem, "Desc", key == null ? "" : key, doc);
            XmlUtility.appendTextNode(elem, "Value", value == null ? "" : value, doc);
         }
        
        // FileNameManager supplies the project-based name. When it returns null, the file goes
        // into the listener's image directory as project_History.xml.
        String fileName = FileNameManager.getFileName("_History.xml");
        if (fileName == null) {
        	
        	fileName = listener.getImageDir() + File.separator + "project_History.xml"; 
        }
        Debug.printMessage("Saving " + fileName);
        File file = new File(fileName);
        // The new file is written under a temporary name first, and the old file is replaced only
        // after that write succeeds. A failure is only logged and leaves the old file in place.
        File tmpFile = new File(fileName + ".tmp");
        
        try {
            // The temp name is the final name with .tmp appended, for example
            // project_History.xml.tmp, so it is in the same directory as the target and the rename
            // stays within that directory.
            XmlUtility.saveXMLDocument(doc, tmpFile.getPath());
            if (file.exists()) {
                // Deleting first lets renameTo succeed on platforms where it cannot replace an
                // existing file.
                file.delete();
            }
            if (!tmpFile.renameTo(file)) {
                throw new IOException("Cannot rename " + tmpFile.getPath() + " to " + fileName);
            }
            // Reached only when the save above succeeded.
            documentChanged_ = false;
        } catch (Exception e) {
        	
            // Errors are only logged here; documentChanged_ stays true and no status message is
            // sent.
            Debug.printStackTrace(e);
        }
        file = null;
        doc = null;
    }

    /**
     * Writes the data arrays as plain text to fileName: a two-line header, then one titled block
     * per non-null array in a fixed module order. On any exception it logs the stack trace and
     * reports an error through the listener, and the finally block closes the writer whether or
     * not the write finished.
     */
    public void saveFile(String fileName) {
        PrintWriter pw = null;
    	
        try {
        	
            // An existing file is overwritten. A path whose directory does not exist makes
            // FileOutputStream throw, which lands in the catch below.
            FileOutputStream fos = new FileOutputStream(fileName);
            pw = new PrintWriter(fos);
            pw.println("ThrustLine ---- analysis history");
            pw.println("================================");
            
            writeData(pw, informationData, "<< Field Information >>");
            writeData(pw, pickerData, "<< PICKER >>");
            writeData(pw, ttimeData, "<< TTIME >>");
            writeData(pw, tomoData, "<< TOMO >>");
            writeData(pw, viewmData, "<< VIEWM >>");
            writeData(pw, statsData, "<< STATS >>");
            writeData(pw, prepData, "<< PREP >>");
            writeData(pw, vtcubeData, "<< VTCUBE >>");
            writeData(pw, rmsvelData, "<< RMSVEL >>");
            writeData(pw, pstmData, "<< PSTM >>");
            writeData(pw, demigData, "<< DEMIG >>");
            writeData(pw, velmodData, "<< VELMOD >>");
            writeData(pw, psdmData, "<< PSDM >>");
            writeData(pw, postpData, "<< POSTP >>");
            writeData(pw, delivData, "<< DELIV >>");
            
            pw.flush();
            pw.close();
            fos.close();
        } catch (Exception e) {
        	
        	com.torvatec.Debug.printStackTrace(e);
            listener.statusUpdate(0.0f, "Error: To save history file");
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    /**
     * Prints a blank line and the title, then each non-empty label as label, colon, two spaces and
     * value, or label and colon alone when the value is null or empty. Columns are taken in pairs
     * from left to right, and each pair is printed for every row before the next pair starts.
     */
    private void writeData(PrintWriter pw, String[][] data, String title) {

        if (data == null) {
            
            return;
        }
        pw.println(" ");
        pw.println(title);      
        int rows = data.length;
        // The column count is read from row 0 only. Every row must be at least that wide, and the
        // count must be even so that c + 1 stays in range.
        int cols = rows == 0 ? 0 : data[0].length;
        if (rows == 0 || cols == 0) {
            
            return;
        }
        // Example: rows {A, 1, C, ""} and {B, 2, "", ""} print A:  1 and B:  2 for the first pair,
        // then C: for the second pair; the empty label in the second row of that pair is skipped.
        for (int c = 0; c < cols; c += 2) {
            
            for (int r = 0; r < rows; r++) {
                
                // Label cells must be non-null, since length() is called on them directly. An
                // empty label skips the row whatever its value.
                if (data[r][c].length() <= 0) {
                    
                    continue;
                }
                if (data[r][c + 1] != null && data[r][c + 1].length() > 0) {
                    
                    pw.println(data[r][c] + ":  " + data[r][c + 1]);
                }
                else {
                    
                    pw.println(data[r][c] + ":");
                }
            }
        }
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    /**
     * The scroll pane is removed and re-added around the size change, then the panel is
     * revalidated and repainted. It keeps a margin of 20 pixels in width and 30 in height; for
     * example, a 1000 by 700 panel gives a 980 by 670 scroll pane.
     */
    public void componentResized(ComponentEvent e) {

        Dimension dd = this.getSize();
        remove(scrollPanel_);
        scrollPanel_.setPreferredSize(new Dimension((int) dd.getWidth() - 20, (int) dd.getHeight() - 30));
        add(scrollPanel_);
        invalidate();
        validate();
        repaint();
    }

    /**
     * Writes a standalone HTML page: fixed title and introduction markup, then each main-panel
     * child after the first, converted according to its type. A null fileName returns before any
     * file is opened; other errors are logged and reported through the listener.
     */
    public void saveAsHTML(String fileName) {
        PrintWriter pw = null;

        try {

            if (fileName == null) {

                return;
            }

            FileOutputStream fos = new FileOutputStream(fileName);
            pw = new PrintWriter(fos);

            pw.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">");
            pw.println("<html>");

            pw.println("<HEAD>");
            pw.println("<META http-equiv=Content-Type content=\"text/html; charset=iso-8859-1\">");
            pw.println("</HEAD>");

            pw.println("<BODY bgColor=#ffffff>");
            pw.println("<DIV>");
            pw.println("<DIV align=center><STRONG><FONT size=7>ThrustLine</FONT>");
            pw.println("<BR><FONT size=6>TorvaTec&acute;s Land Seismic Data Analysis </FONT></STRONG></DIV>");
            pw.println("<DIV align=center><STRONG><FONT size=6>Workflow</FONT></STRONG></DIV>");
            pw.println("<DIV align=center><STRONG></STRONG>&nbsp;</DIV>");
            pw.println("<DIV align=center><FONT size=5><STRONG>designed to obtain an accurate earth");
            pw.println("model and earth image </STRONG></FONT></DIV>");
            pw.println("<DIV align=center><FONT size=5><STRONG>from data recorded with irregular");
            pw.println("geometry </STRONG></FONT></DIV>");
            pw.println("<DIV align=center><FONT size=5><STRONG>in areas with rough topography,");
            pw.println("</STRONG></FONT></DIV>");
            pw.println("<DIV align=center><FONT size=5><STRONG>complex near-surface, and complex");
            pw.println("subsurface</STRONG></FONT></DIV></DIV>");
            pw.println("<br><DIV><STRONG>INTRODUCTION</STRONG></DIV>");
            pw.println("<DIV><STRONG></STRONG>&nbsp;</DIV>");
            pw.println("<DIV>Conventional data analysis in midpoint-offset coordinates often fails to");
            pw.println("image complex structures such as those associated with overthrust");
            pw.println("tectonics.&nbsp; Irregular topography associated with a rugged terrain and");
            pw.println("complexity of the near-surface that includes high-velocity layers and outcrops");
            pw.println("with significant lateral velocity variations prohibits analytic or linear");
            pw.println("inversion methods to delineate the near-surface model.&nbsp; Additionally, the");
            pw.println("nonhyperbolic moveout behavior associated with complex imbricate structures and");
            pw.println("the breakdown of the hyperbolic moveout assumption valid only for small spread");
            pw.println("lengths prohibit the application of conventional processing in midpoint-offset");
            pw.println("coordinates to image the subsurface.&nbsp; </DIV>");
            pw.println("<DIV>&nbsp;</DIV>");
            pw.println("<DIV>TorvaTec's ThrustLine seismic data analysis system has been designed to");
            pw.println("obtain an accurate earth model and earth image in areas with irregular");
            pw.println("topography, complex near-surface, and complex subsurface.&nbsp; Since the CMP");
            pw.println("assumptions break down in such circumstances, the problem cannot be solved by");
            pw.println("conventional processing in midpoint-offset coordinates.&nbsp; As such, the");
            pw.println("ThrustLine workflow is based on seismic data analysis in shot-receiver");
            pw.println("coordinates.</DIV>");
            pw.println("<DIV>&nbsp;</DIV>");
            pw.println("<DIV>TorvaTec's ThrustLine seismic data analysis system has the following");
            pw.println("distinctively unique features:&nbsp; </DIV>");
            pw.println("<OL>");
            pw.println("<LI>The near-surface model is estimated by nonlinear tomography applied to");
            pw.println("first-arrival times that accounts for topography, and resolves lateral and");
            pw.println("vertical velocity variations.&nbsp; Aside from statics corrections, the");
            pw.println("corrections for the near-surface are performed by wavefield datuming --- an");
            pw.println("essential requirement for imaging from irregular topography.&nbsp; ThrustLine");
            pw.println("performs subsurface modeling and imaging from topography, not from a flat");
            pw.println("datum, based on rms and interval velocities estimated at reflector positions,");
            pw.println("not at reflection positions.&nbsp; The ThrustLine imaging in time and in depth");
            pw.println("are both performed by prestack wave-equation migration algorithms with");
            pw.println("uncompromising accuracy and fidelity.The system provides the analyst with");
            pw.println("powerful interactive tools to perform quality control of geometry and for");
            pw.println("appropriate specification of signal processing parameters, and picking rms and");
            pw.println("interval velocities.");
            pw.println("<LI>The system is based on a workflow architecture that manages the project");
            pw.println("for the analyst and allows the analyst to focus on the geological and");
            pw.println("geophysical aspects of the project; and");
            pw.println("<LI>The system manages the optimum use of the cluster resources.</LI></OL>");
            pw.println("<br>");
            pw.println("<DIV>Deliverables from ThrustLine data analysis workflow include:</DIV>");
            pw.println("<OL><LI>the near-surface model,the rms velocity field estimated at the reflector");
            pw.println("positions,");
            pw.println("<LI>the image from prestack time migration,");
            pw.println("<LI>the demigrated section,");
            pw.println("<LI>the interval velocity field estimated at the reflector positions,");
            pw.println("<LI>the image from poststack depth migration, and");
            pw.println("<LI>the image from prestack depth migration, with a complete history of the");
            pw.println("data analysis.</LI></OL>");
            pw.println("<br><br>");
            pw.println("<DIV align=center><FONT size=5><STRONG>Analysis History</STRONG></Font></DIV>");
            
            JPanel panel;
            JTable table;
            String line;
            JTextPane text;
            
            int compCount = mainPanel_.getComponentCount();
            Component comp;
            // Starting at 1 leaves out the first child, which is the title panel when its page
            // loaded without error; the fixed markup above stands in for it. Children of any type
            // other than the five checked below add nothing to the page.
            for(int i = 1; i < compCount; i++) {
            	
            	comp = mainPanel_.getComponent(i);
            	// A label added directly to mainPanel_ is written as its raw text after a line
            	// break.
            	if (comp instanceof JLabel) {
            		
            		line = ((JLabel)comp).getText();
            		pw.println("<BR>" + line);
            	}
            	else if (comp instanceof JTablePanel) {

            		// A JTablePanel must hold its JTable as child 0. HTML2Utility.saveTable writes
            		// that table's model.
            		panel = (JPanel) comp;
            		table = (JTable) panel.getComponent(0);
            		HTML2Utility.saveTable(table.getModel(), pw);
            	}
            	else if (comp instanceof JTextPane) {
            		
            		text = (JTextPane) comp;
            		HTML2Utility.saveText(text, pw);
            	}
            	else if (comp instanceof ImageHTMLPanel) {
            		
            		// ImageHTMLPanel and LabelPanel supply their own HTML through toHTMLString,
            		// which is printed unchanged.
            		line = ((ImageHTMLPanel)comp).toHTMLString();
            		pw.println(line);            		
            	}
            	else if (comp instanceof LabelPanel) {
            		
            		line = ((LabelPanel)comp).toHTMLString();
            		pw.println(line);            		
            	}
            }
            pw.println("</BODY></html>");
            pw.flush();
            pw.close();
            fos.close();
            Debug.printMessage("File is saved as " + fileName);
            if (listener != null) {
                
                listener.statusUpdate(0.0f, fileName + " is saved");
            }
        } catch (Exception e) {
        	
        	Debug.printStackTrace(e);
            listener.statusUpdate(0.0f, "Error: To save HTML file");
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }
    
    /**
     * Renders mainPanel_ at its current full size into an off-screen image and returns it without
     * writing a file. createImage returns null when the panel is not displayable, so the panel
     * must already be shown with a non-zero size.
     */
    public Image saveJPEG() {
        
        int w = mainPanel_.getWidth();
        int h = mainPanel_.getHeight();
        Image bi = mainPanel_.createImage(w, h);
        Graphics g = bi.getGraphics();
        // paint draws the panel and all its children into the image, outside the normal repaint
        // cycle, so content scrolled out of view is included.
        mainPanel_.paint(g);
        return bi;
    }

    /**
     * Renders the whole main panel the same way as saveJPEG, not only the part visible in the
     * scroll pane, and passes the image to ImagePrinter. The cast requires createImage to return a
     * BufferedImage.
     */
    public void print() {
        
        int w = mainPanel_.getWidth();
        int h = mainPanel_.getHeight();
        BufferedImage bi = (BufferedImage) mainPanel_.createImage(w, h);
        Graphics g = bi.getGraphics();
        mainPanel_.paint(g);
        new ImagePrinter(bi).print();
    }

    /**
     * An inner, non-static class, so its listener can set the enclosing panel's documentChanged_
     * flag. Every model event, including row insertions and removals, marks the history as
     * changed.
     */
    public class HistoryTableModel extends DefaultTableModel {

        HistoryTableModel(String[][] data, String[] names) {
            super(data, names);
            addTableModelListener(new TableModelListener() {
                public void tableChanged(TableModelEvent e) {
                    documentChanged_ = true;
                }
            });
        }

        /**
         * Only odd columns are editable, matching the label and value pairs: with four columns, 1
         * and 3 can be edited while 0 and 2 stay fixed.
         */
        public boolean isCellEditable(int row, int col) {
            return col % 2 == 1;
        }
    }

    /**
     * Implemented by whatever creates this panel. getImageDir is used only when FileNameManager
     * gives no history file name.
     */
    public interface Listener {
    	
        void statusUpdate(float percent);
        void statusUpdate(float percent, String message);
        String getImageDir();
    }
}
