/*
 * Non-modal dialog that collects reflection statics inputs, saves them to parameter files and
 * starts a run through RunCluster. The menu and the action panel call back into it through their
 * Listener interfaces. Before any save or run, getInputParameters validates both panels and copies
 * their values into parms, and saveParameters then writes the .par files. Only the latest
 * RunCluster is kept, so abort and exit reach the most recent run.
 */
package com.torvatec.thrustLine.stats.applystatics;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.TomoFileDialog;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class applystaticsApp extends JDialog
                implements applystaticsMenu.Listener, ActionPanel.Listener
{
   //
   // Setting GUI
   //
   private InputPanel inputPanel;
   private ActionTypePanel actionType;

   ActionPanel action;
   /**
    * Current parameter set; loadParameters replaces the whole object only when a file loads
    * successfully.
    */
   Parameters  parms;

   StatusBar statusBar;

   /**
    * Most recent run; each apply or queue replaces it, so abort affects only the last run started.
    */
   private RunCluster runCluster;

public applystaticsApp( Frame frame,  String segyFileName,  String horizonFileName )
{
     // Passing false makes the dialog non-modal, so the owner frame stays usable while a run is in
     // progress.
     super(frame, false);
     setTitle("Reflection Statics");

     parms = new Parameters(this);

     // init must run before initParameters, which fills the panels that init creates.
     init();

     initParameters(segyFileName,  horizonFileName);

     //
     // WindowListener: handle close window event
     //
    WindowListener l = new WindowAdapter() {
      // Closing the window goes through exit, so polling for a running job is stopped as well.
      public void windowClosing( WindowEvent e ) {
          exit();
      }
    };
    addWindowListener( l );

}

private void init()
{
     // menu  bar
     applystaticsMenu menu = new applystaticsMenu(this);
     setJMenuBar( menu.createMenu() );


     Container contentPane = getContentPane();
     GridBagLayout layout = new GridBagLayout();
     GridBagConstraints c = new GridBagConstraints();
     contentPane.setLayout(layout);

     // Each component takes the next row of a single-column grid: input, action type, action
     // buttons, status bar.
     int row = 0;

     inputPanel =  new InputPanel( );
     c.gridx = 0; c.gridy = row++;
     c.weightx = 0; c.weighty = 0;
     c.fill = GridBagConstraints.HORIZONTAL;
     c.anchor =  GridBagConstraints.CENTER;
     c.insets = new Insets(0,0,0,0);  // top,  left, bottom, right
     layout.setConstraints( inputPanel, c );
     contentPane.add( inputPanel );


     actionType =  new ActionTypePanel( this );
     c.gridx = 0; c.gridy = row++;
     c.weightx = 0; c.weighty = 0;
     c.fill = GridBagConstraints.HORIZONTAL;
     c.anchor =  GridBagConstraints.CENTER;
     c.insets = new Insets(5,0,0,0);
     layout.setConstraints( actionType, c );
     contentPane.add( actionType );

     action = new ActionPanel( this );
     c.gridx = 0; c.gridy = row++;
     c.weightx = 0; c.weighty = 0;
     c.fill = GridBagConstraints.HORIZONTAL;
     c.anchor =  GridBagConstraints.CENTER;
     c.insets = new Insets(5,0,5,0);
     layout.setConstraints( action, c );
     contentPane.add( action );

     statusBar = new StatusBar();
     c.gridx = 0; c.gridy = row++;
     c.weightx = 0; c.weighty = 0;
     c.fill = GridBagConstraints.HORIZONTAL;
     c.anchor =  GridBagConstraints.CENTER;
     c.insets = new Insets(0,0,0,0);
     layout.setConstraints( statusBar, c );
     contentPane.add( statusBar );
}

 private void initParameters(String rmsvelSegyName, String horizonFileName)
 {
  String  parmFileName = null;

  // With a project open, the parameter file comes from the project name; otherwise it is derived
  // from the stack SEG-Y name passed in.
  if( FileNameManager.projectName != null ) parmFileName = FileNameManager.getFileName ("_stats.par");
  else parmFileName = FileNameManager.getFileName(rmsvelSegyName,  "_stats.par");

  // If no saved parameters load, only the stack SEG-Y field is filled in.
  if ( parms.load( parmFileName ) )
  {
        inputPanel.setParameters( parms );
        actionType.setParameters( parms );
  }
  else
  {
        inputPanel.setRmsvelSegyParameters(rmsvelSegyName);
  }

   // The file fields below are set whether or not a file loaded, using the latest _prep SEG-Y and
   // _stkvel_XT model and the names passed to the constructor.
   String prepSegyName = FileNameManager.getLastProcessBaseFileName(  "_prep", ".sgy");
   String rmsvelVelocityName = FileNameManager.getLastProcessBaseFileName(  "_stkvel_XT", ".mdl");

      inputPanel.inPrepSegyPanel.setFileName( prepSegyName  );
      inputPanel.inStackSegyPanel.setFileName( rmsvelSegyName  );
      inputPanel.inVelocityPanel.setFileName( rmsvelVelocityName  );
      inputPanel.inHorizonPanel.setFileName( horizonFileName  );
 }

public void loadParameters() {


    Frame frame = JOptionPane.getFrameForComponent( this );
    TomoFileDialog fileDialog = new TomoFileDialog ( frame, "Load Parameters", FileDialog.LOAD, "*_stats*.par" );
    String   fileName =   fileDialog.getFileName();
    if( fileName==null || fileName.length()<1 ) return ;


    //
    // Create a temporay parms
    //
    Parameters temp = new Parameters(this);
    boolean  ok =  temp.load( fileName );
    if (ok)
    {
        parms = temp;
        inputPanel.setParameters( parms );
        actionType.setParameters( parms );
    }
}


public void saveParameterAs() {
   // Validation also copies the panel values into parms, so the saved file matches what is on
   // screen.
   if( getInputParameters()==false ) return;

    Frame frame = JOptionPane.getFrameForComponent( this );
    TomoFileDialog fileDialog = new TomoFileDialog ( frame, "Save Parameters", FileDialog.SAVE, "*_stats*.par" );
    String   fileName =   fileDialog.getFileName();
    if( fileName==null || fileName.length()<1 ) return ;

    parms.save( fileName );
}


private boolean saveParameters()
{
     // A copy is always written next to the output statics file, but only the result of the second
     // save, project-based or stack-based, is returned.
     String fileName = FileNameManager.getFileName(parms.outStaticsFileName,  "_stats.par");
     parms.save( fileName );

     if (FileNameManager.projectName != null)
     {
         fileName = FileNameManager.getFileName("_stats.par");
         return parms.save( fileName );
     }
     else
     {
         fileName =  FileNameManager.getFileName(parms.inStackSegyFileName,  "_stats.par");
         return parms.save( fileName );

     }
}

private boolean getInputParameters()
{
    // Each panel returns null when it is complete, or else an error message; the first error is
    // shown and nothing is copied into parms.
    String err = inputPanel.isComplete();
    if ( err != null )
    {
           JOptionPane.showMessageDialog( this, err, "Error", JOptionPane.ERROR_MESSAGE );
           return false;
    }
    err = actionType.isComplete();
    if ( err != null )
    {
           JOptionPane.showMessageDialog( this, err, "Error", JOptionPane.ERROR_MESSAGE );
           return false;
    }

    inputPanel.getParameters( parms );
    actionType.getParameters( parms );
    return true;
}



/**
 *  ActionPanel Listener
*/
public void queue()
{

  // Cancel, empty or non-numeric input leaves numNodes at 0, which the check below rejects along
  // with any negative count.
  String r = JOptionPane.showInputDialog(this, "How many nodes do you want to run " +
          "STATS in batch mode?", "Enter Number of Nodes", JOptionPane.QUESTION_MESSAGE);

  int numNodes = 0;
  try {
    numNodes = Integer.parseInt(r);
  }
  catch(Exception e)
  {}

  if(numNodes <= 0) {
    String msg = "Number of nodes must be a positive integer.";
    JOptionPane.showMessageDialog( this, msg, "Warning", JOptionPane.WARNING_MESSAGE );
    return;
  }

  // The node count is accepted before validation, so parameters are saved only after a valid count
  // is given.
  if( getInputParameters() == false ) return;
   if( saveParameters() == false )
  {
     String err = " Error to save parameters.";
     JOptionPane.showMessageDialog( this, err, "Error", JOptionPane.ERROR_MESSAGE );
     return;
  }

   // A positive node count makes RunCluster hand the job to the scheduler dialog.
   runCluster = new RunCluster(this, numNodes);
}

/**
 *  ActionPanel Listener
*/
public void apply()
{
   if( getInputParameters() == false ) return;
   if( saveParameters() == false )
  {
     String err = " Error to save parameters.";
     JOptionPane.showMessageDialog( this, err, "Error", JOptionPane.ERROR_MESSAGE );
     return;
  }
  
  // A local run needs a non-empty machines file, the same file runApply counts to set the number
  // of processes.
  String machines = java.lang.System.getProperty("user.home") + "/.torvatec/thrustline/machines.txt";
  File file = new File( machines );

  if (file.exists() && file.length()!=0) {
   // A node count of 0 selects the direct launch instead of the scheduler.
   runCluster = new RunCluster( this, 0 );
   return;
  }
  else {
   String err = "Machine node has not been selected";
   JOptionPane.showMessageDialog( this, err, "Error", JOptionPane.ERROR_MESSAGE );
   return;
  }
}

/**
 *  ActionPanel Listener
*/
public void abort()
{
    if( runCluster != null ) runCluster.abort();
}


/**
*  ActionPanel Listener
 */
 public void exit()
 {
    // Stops the polling thread without killing the job, then hides and disposes the dialog.
    if( runCluster != null ) runCluster.closeWindow();

     setVisible( false );
     dispose();
 }


}
