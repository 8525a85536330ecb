/*
 * Browse fills a text field from a directory chooser, and Apply checks that the field is not
 * blank, writes it to the settings file and closes the dialog. Close only hides and disposes. The
 * readers fall back to FileNameManager.TomoWorkingDir, or else a /tmp path, when the file is
 * absent. The instance reader can instead scan for "tag: value" lines. Writer and readers share
 * only the file path, built from the user.home property and the file name constant.
 */
package com.torvatec.gui.util;

import com.torvatec.FileNameManager;
import com.torvatec.util.MachineDialog;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Stores one directory path as the single line of a file in the user's home ".torvatec" folder. The
 * static getClusterLocalDir reads it back.
 */
public class SetWorkingDirectoryDialog extends JDialog {

  /**
   * Holds the path that Browse fills in and Apply writes.
   */
  private JTextField pathField;

  private static final String CLUSTER_LOCAL_DIRECT_FILE_NAME = "ClusterLocalDirectory_ThrustLine.txt";

  public SetWorkingDirectoryDialog(Frame frame) {
    // The false argument makes the dialog modeless, so the owner frame stays usable while it is
    // open.
    super (frame,false);
    setTitle ("Set Cluster Working Directory");
    init();    
  }

  private void init () {
    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout ();
    GridBagConstraints c = new GridBagConstraints ();
    contentPane.setLayout(layout);
    ActionListener l;

    int row=0;
    JLabel label = new JLabel("Cluster Local Working Directory");
    c.gridx=0; c.gridy=row++;
    c.weightx=0.0; c.weighty=0.0; c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.WEST;
    c.insets = new Insets(10,10,0,10);
    layout.setConstraints(label, c);
    contentPane.add(label); 
    
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.LEFT,2,0));
    c.gridx=0; c.gridy=row++;
    c.weightx=0.0; c.weighty=0.0; c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill=GridBagConstraints.HORIZONTAL; c.anchor=GridBagConstraints.CENTER;
    c.insets = new Insets(0,10,0,10);
    layout.setConstraints(panel, c);
    contentPane.add(panel);

    pathField = new JTextField ();
    pathField.setColumns(20);
    panel.add(pathField);

    JButton pathBtn = new JButton("Browse");
    panel.add(pathBtn);
    l = new ActionListener () {
      public void actionPerformed(ActionEvent e) {
        setDirectoryName (pathField,"Working Directory");
      }
    };
    pathBtn.addActionListener(l);

    JButton okButton = new JButton("Apply");
    c.gridx=0; c.gridy=row;
    c.weightx=0.0; c.weighty=0.0;
    c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.CENTER;
    // Apply and Close share one grid cell. Their left insets of -70 and 70 push them apart so they
    // sit side by side.
    c.insets = new Insets(15,-70,10,0);
    layout.setConstraints(okButton, c);
    contentPane.add(okButton);
    l = new ActionListener () {
      public void actionPerformed(ActionEvent e) {
        apply();
      }
    };
    okButton.addActionListener(l);

    JButton cancelButton = new JButton("Close");
    c.gridx=0; c.gridy=row;
    c.weightx=0.0; c.weighty=0.0;
    c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.CENTER;
    c.insets = new Insets(15,70,10,0);
    layout.setConstraints(cancelButton, c);
    contentPane.add(cancelButton);
    l = new ActionListener () {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    };
    cancelButton.addActionListener(l);

   }
  
  private void selectNodes() {
    Frame frame = JOptionPane.getFrameForComponent(this);
    MachineDialog d = new MachineDialog (frame,FileNameManager.MachineFile);
    WindowUtil.show (frame,d);
  }

  private void setDirectoryName (JTextField field,String msg) {
    Frame frame = JOptionPane.getFrameForComponent(this);
    JFileChooser chooser = new JFileChooser ();
    String path = field.getText();
    // A path of one character or less is ignored, and the chooser opens at its default directory.
    if (path != null && path.length() > 1) chooser.setCurrentDirectory(new File(path));
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.setMultiSelectionEnabled(false);
    chooser.setDialogTitle(msg);
    chooser.setDialogType(JFileChooser.OPEN_DIALOG);
    int retval = chooser.showOpenDialog(frame);
    // On cancel the field keeps its previous text.
    if (retval == JFileChooser.CANCEL_OPTION) return;
    
    path = chooser.getSelectedFile().getAbsolutePath();
    field.setText (path);
  }
  
  private void close() {
    setVisible(false);
    dispose();
  }

  private void apply () {
    String msg ="";

    String path = pathField.getText();
    // Only an all-blank field is rejected. The text is written untrimmed, and whether it names an
    // existing directory is not checked.
    if(path!=null && path.trim().length()==0) {
      msg="No Working Directory";
    }
    // msg stays empty unless validation failed, so a non-empty message shows an error and leaves
    // the dialog open.
    if (msg.length() > 1) {
      JOptionPane.showMessageDialog(this,
           msg,"Error",JOptionPane.ERROR_MESSAGE);
      return;
    }
    // The file is overwritten with just the path. If the ".torvatec" folder does not exist, opening
    // the file throws; the trace is printed and the dialog still closes.
    String clusterLocalDirec = System.getProperty("user.home")+"/.torvatec/"+
                                CLUSTER_LOCAL_DIRECT_FILE_NAME;
    try {
      PrintWriter out = new PrintWriter (new FileOutputStream(clusterLocalDirec));
      out.println (path);
      out.flush();
      out.close();
    } catch (Exception e) {
     e.printStackTrace();
    }
    
    close();
  }
  
  /**
   * With onProject true and a non-null parmName, scans the file for a "tag: value" line whose tag
   * is LCL_DIR or Working Directory, ignoring case, and returns the first such value that is not
   * the word null. parmName is only tested for null. Otherwise reads the first line as the static
   * overload does, but uses the app.tomoplus property as the project name in the /tmp fallback.
   */
  public String getClusterLocalDir(boolean onProject,String parmName){
    String dir=null;
    String  ClusterLocalDirecFile = System.getProperty("user.home")+"/.torvatec/"+
                                CLUSTER_LOCAL_DIRECT_FILE_NAME;
    if(onProject){
      if (parmName!=null) {
        try (BufferedReader reader = new BufferedReader(new FileReader(ClusterLocalDirecFile))) {
          String line = null;
          while ((line=reader.readLine())!=null) {
            int leng = line.length();
            String tag, data;
            int p = line.indexOf(':');
            // Skips empty lines and lines whose colon is missing or comes first, so tag is never
            // empty.
            if (leng==0 || p<=0) continue;
            tag = line.substring(0, p).trim();
            data = line.substring(p+1, leng).trim();
            if (tag.compareToIgnoreCase("LCL_DIR")==0) {
              if(data.compareToIgnoreCase("null")!=0) {
                dir=data;
                break;
              }
            } else if (tag.compareToIgnoreCase("Working Directory")==0) {
              if(data.compareToIgnoreCase("null")!=0) {
               dir=data;
               break;  
              }
           }
          }
        } catch (Exception e) {
          // A missing file or read error prints a trace and returns whatever dir holds, which is
          // null if no line matched.
          e.printStackTrace();
        }
      }
    } else{
      File file = new File(ClusterLocalDirecFile);
      if(!file.exists()){
         String project = System.getProperty("app.tomoplus");
         dir = getWorkingDir (project);
         // For project geothrust this is /tmp/geothrust/ followed by the user.name property.
         if (dir==null) dir = "/tmp/"+project+"/"+  System.getProperty("user.name");
         return dir;
      }    
      try (BufferedReader reader = new BufferedReader(new FileReader(ClusterLocalDirecFile))) {
        // Only the first line is read and trimmed. For an empty file readLine returns null, the
        // trim throws, the trace is printed and null is returned.
        dir = reader.readLine().trim();
     } catch (Exception e) {
       e.printStackTrace();
     }
   }
    return dir;
  }
  
  /**
   * Needs no dialog instance. A missing or unreadable file falls back to
   * FileNameManager.TomoWorkingDir and then to /tmp/geothrust/ plus user.name. Otherwise it
   * returns the trimmed first line that apply wrote.
   */
  public static String getClusterLocalDir(){
    String dir=null;
    String  ClusterLocalDirecFile = System.getProperty("user.home")+"/.torvatec/"+
                                CLUSTER_LOCAL_DIRECT_FILE_NAME;
  
    File file = new File(ClusterLocalDirecFile);
    if(!file.exists() || !file.canRead() ){
       String project = "geothrust";
         dir = getWorkingDir (project);
       if (dir==null) dir = "/tmp/"+project+"/"+  System.getProperty("user.name");
       return dir;
    }    
    try (BufferedReader reader = new BufferedReader(new FileReader(ClusterLocalDirecFile))) {
      dir = reader.readLine().trim();
   } catch (Exception e) {
     e.printStackTrace();
   }
    return dir;
  }
  
  private static String getWorkingDir(String product) {
   
    // The product argument does not affect the result. FileNameManager.TomoWorkingDir is returned
    // as it is, and callers apply the /tmp fallback when it is null.
    return FileNameManager.TomoWorkingDir;
  } 
  
}
