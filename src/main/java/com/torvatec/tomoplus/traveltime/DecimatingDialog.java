/*
 * Collects an input travel-time file, two minimum spacing thresholds and an output file name, then
 * runs Decimating on background threads. Choosing an input file starts a ReadFile thread, which
 * runs Decimating.run on that file and refreshes the two current-minimum labels and the two
 * threshold fields from Decimating's static getters. Apply validates the form, disables itself and
 * starts DecimateShotThread, which calls load with the output name and thresholds, reports the
 * counts from Decimating's static getters and fires a "New_TravelTime" property change. The Apply
 * button's enabled state is the busy flag that both threads share, and each thread restores it in
 * its finally block.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.MsgLog;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Owns the form panel, the button row and the status bar; the file name given to the constructor
 * only seeds the input file field.
 */
class DecimatingDialog extends Dialog
{
    private ActionPanel  actionPanel;
    private DecimatingPanel decimatingPanel;
    private StatusBar    statusBar;
    private String fileName;


    public DecimatingDialog( Frame parent, String fileName )
    {
        super( parent, false );
        // Assigned before init because init hands fileName to the DecimatingPanel it builds.
        this.fileName = fileName;
        setTitle("Decimate Shot/Receiver");
        init();
    }

    /**
     * Packs before centring so the centred position uses the final size; the returned dialog is
     * the source of the "New_TravelTime" property change.
     */
    public static DecimatingDialog
    createDialog( Frame parent, String fileName )
    {
        DecimatingDialog d = new DecimatingDialog( parent, fileName );
        d.pack();
        WindowUtil.showCentered( d );
        return d;
    }

    /**
     * calDecimating reads this only after isComplete has returned false and the panel has stored
     * its reason.
     */
    public String
    getIncompleteReason() {
        return decimatingPanel.getIncompleteReason();
    }

    public String getDataFileName()
    {
        return decimatingPanel.getDataFileName();
    }


    /**
     * May be called from DecimateShotThread; a field that does not parse as a float throws
     * InvalidFieldException, which that thread catches and shows.
     */
    public float getAllowedMinShot() throws InvalidFieldException
    {
        return decimatingPanel.getAllowedMinShot();
    }

    public float getAllowedMinReceiver() throws InvalidFieldException
    {
        return decimatingPanel.getAllowedMinReceiver();
    }


    /**
     * Lays out three rows in one column: the form in row 0 takes all spare space (weights 1, fill
     * BOTH), the button row keeps its preferred size, and the status bar in row 2 stretches across
     * with no side insets.
     */
    private void init()
    {
        Container contentPane = getContentPane();

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c      = new GridBagConstraints();
        contentPane.setLayout( layout );

        // Created before decimatingPanel so it exists by the time the panel's browse handler and
        // read thread refer to it.
        actionPanel = new ActionPanel();

        decimatingPanel = new DecimatingPanel( getParentFrame(), fileName );
        // One constraints object is reused for every row, so each row resets each field it depends
        // on.
        c.gridx = 0; c.gridy = 0;
        c.weightx = 1.0; c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets( 10, 10, 0, 10 );
        layout.setConstraints( decimatingPanel, c );
        contentPane.add( decimatingPanel );

        c.gridx = 0; c.gridy = 1;
        c.weightx = 0.0; c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets( 10, 10, 10, 10 );
        layout.setConstraints( actionPanel, c );
        contentPane.add( actionPanel );

        statusBar = new StatusBar();
        c.gridx = 0; c.gridy = 2;
        c.weightx = 0.0; c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets( 10, 0, 0, 0 );
        layout.setConstraints( statusBar, c );
        contentPane.add( statusBar );

        // Apply starts the decimation; Close frees Decimating's data and then closes the dialog.
        ActionListener l = new ActionListener() {
            public void actionPerformed( ActionEvent e ) {calDecimating();}
        };
        actionPanel.getOkButton().addActionListener( l );

        l = new ActionListener() {
            public void actionPerformed( ActionEvent e ) {freeMem();cancel(); }
        };
        actionPanel.getCancelButton().addActionListener( l );
    }

    /**
     * Sets the dialog's completeChecked flag before asking the panel, which sets its own flag and
     * reason.
     */
    public boolean
    isComplete() {
        completeChecked = true;
        return decimatingPanel.isComplete();
    }


    public void freeMem() {
        Decimating.free();
    }

    /**
     * Runs on the event thread when Apply is pressed. The license is checked first; an incomplete
     * form shows its reason and leaves Apply enabled. Apply is disabled before the worker starts,
     * so a second click or a browse cannot start overlapping work; the worker enables it again
     * when it ends.
     */
    private void
    calDecimating() {

        LicenseMgr.validateLicense();
        if( !isComplete() ) {
            JOptionPane.showMessageDialog(getParentFrame(),
                                          getIncompleteReason(),
                                          "Error", 
                            JOptionPane.ERROR_MESSAGE );
            return;
        }
 
        statusBar.setText( "Decimating Shot/Receiver ..." );
        actionPanel.getOkButton().setEnabled( false );
        (new DecimateShotThread()).start();
    }


    /**
     * Runs the decimation off the event thread so the dialog and status bar stay responsive.
     */
    private class DecimateShotThread extends Thread
    {
        DecimateShotThread() { super( "DecimateShotThread" ); }

        public void run()
        {
            try {
                    // The status bar is handed to Decimating for its progress reporting.
                    Decimating dec = new Decimating( statusBar );
                    // The thresholds are parsed here, on the worker thread: if the shot field
                    // holds "abc", getAllowedMinShot throws before load runs and the catch below
                    // shows "Minimum allowed shot spacing must be a decimal number."; a nonzero
                    // status from load is reported as termination.
                    int status = dec.load( getDataFileName(), 
                                           getAllowedMinShot(), 
                                           getAllowedMinReceiver() );
                    if (status != 0) {
                        statusBar.setText( "" );
                        String msg = "Decimating Shot/Receiver has been terminated.\n";
                        MsgLog.appWrite( msg );
                        JOptionPane.showMessageDialog( getParentFrame(),
                                                   msg,
                                                   "Error",
                                                   JOptionPane.ERROR_MESSAGE );
                    }
                    else {
                        statusBar.setText( "" );
                        String msg = "Decimating Shot/Receiver has been completed.\n\n";
                        // These before-and-after counts are read from Decimating's static getters
                        // only after load returned 0.
                        int shotNumber = Decimating.getShotNumber();
                        int maxNumber = Decimating.getMaxNumber();
                        int currentShot = Decimating.getCurrentShot();
                        int currentMaxRS = Decimating.getCurrentMaxRS();
                        int decimatedNumber = Decimating.getDecimatedNumber();
                        msg += "Original Number of Shots: "+shotNumber+"\n";
                        msg += "Current Number of Shots: "+currentShot+"\n\n";
                        msg += "Original Maximum Receivers/Shot: "+maxNumber+"\n";
                        msg += "Current Maximum Receivers/Shot: "+currentMaxRS+"\n\n";
                        msg += "Number of Shots With Receivers Decimated: "+decimatedNumber+"\n";
                        JOptionPane.showMessageDialog( getParentFrame(),
                                                   msg,
                                                   "Info",
                                                   JOptionPane.INFORMATION_MESSAGE );
                        // Fired with a null old value, so Component.firePropertyChange always
                        // delivers it; listeners receive the output file name as the new value.
                        DecimatingDialog.this
                        .firePropertyChange( "New_TravelTime", null, getDataFileName() );
                    }
            } catch (Exception e) {
                MsgLog.appWrite(e.getMessage());
                JOptionPane.showMessageDialog( getParentFrame(),
                                               e.getMessage(),
                                               "Error",
                                               JOptionPane.ERROR_MESSAGE );
                // The finally block still runs after this return.
                return;
            } finally {
                // Runs on every path, success, failure or exception, so Apply is usable again and
                // the status bar is cleared.
                actionPanel.getOkButton().setEnabled( true );
                statusBar.setText( "" );
                statusBar.setProgressValue( 0 );
            }
        }
    }



    /**
     * Holds Apply and Close; Apply's enabled state also marks whether a decimation or file read is
     * running.
     */
    class ActionPanel extends JPanel
    {
        private JButton cancelButton;
        private JButton okButton;

        public ActionPanel()
        {
            init();
        }

        private void init()
        {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c      = new GridBagConstraints();
            setLayout( layout );

            okButton = new JButton( "Apply" );
            okButton.setMnemonic(KeyEvent.VK_A);

            // col++ puts Apply in column 0 and Close in column 1; the 10-pixel left inset on Close
            // separates them.
            int col = 0;
            c.gridx = col++; c.gridy = 0;
            c.weightx = 0.0; c.weighty = 0.0;
            c.fill    = GridBagConstraints.NONE;
            c.anchor  = GridBagConstraints.EAST ;
            c.insets  = new Insets( 0, 0, 0, 0 );
            layout.setConstraints( okButton, c );
            add( okButton);

            cancelButton = new JButton( "Close" );
            cancelButton.setMnemonic(KeyEvent.VK_C);

            c.gridx = col++; c.gridy = 0;
            c.weightx = 0.0; c.weighty = 0.0;
            c.fill    = GridBagConstraints.NONE;
            c.anchor  = GridBagConstraints.EAST;
            c.insets  = new Insets( 0, 10, 0, 0 );
            layout.setConstraints( cancelButton, c );
            add( cancelButton );
       }

       public JButton getCancelButton( ) { return cancelButton; }
       public JButton getOkButton( ) { return okButton; }
    }

    /**
     * The form itself; it also listens to the input file field's browse button so that a chosen
     * file is read at once.
     */
    class DecimatingPanel extends FormPanel
                            implements FilePanel.BrowseButtonListener
    {
        private String        fileName;
        private Frame         parentFrame;
        private FilePanel     dataFileField;
        private FilePanel     inputFileField;
        private Field         receiverField;
        private Field         shotField;
        /**
         * Last spacings read from Decimating, shown in the two labels and used as the default
         * thresholds.
         */
        private float         minShot;
        private float         minReceiver;
        private JLabel        label1;
        private JLabel        label2;


        public DecimatingPanel(Frame parentFrame, String fileName)
        {
            this.parentFrame = parentFrame;
            this.fileName = fileName;
            init();
        }

        public String getDataFileName()
        {
            return dataFileField.getFileName();
        }

        /**
         * Float.valueOf trims surrounding whitespace and accepts text such as "2", "2.5" or "1e3";
         * empty text or "abc" throws NumberFormatException, turned into InvalidFieldException with
         * a message for the user. No range is checked.
         */
        public float getAllowedMinShot() throws InvalidFieldException
        {
            String text = shotField.getText();
            try {
                float val = Float.valueOf( text ).floatValue();
                return val;
             }
             catch (NumberFormatException nfe)
             {
                throw new InvalidFieldException
                    ( "Minimum allowed shot spacing must be a decimal number." );
            }
        }

        public float getAllowedMinReceiver() throws InvalidFieldException
        {
            String text = receiverField.getText();
            try {
                float val = Float.valueOf( text ).floatValue();
                return val;
             }
             catch (NumberFormatException nfe)
             {
                throw new InvalidFieldException
                    ("Minimum allowed receiver spacing must be a decimal number.");
            }
        }


         /**
          * Called when a file is chosen in the input field, registered with ID 0; buttonID is not
          * used. The read runs on its own thread so the event thread is not blocked.
          */
         public void
         BrowseButton( String fileName, int buttonID )
         {

             // Apply is disabled while a decimation or a read is running; the static data they
             // share must not be replaced mid-run.
             if ( !actionPanel.getOkButton().isEnabled() ) {
                 JOptionPane.showMessageDialog( frame,
                                    "A run is in progress; the file was not read.",
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE );
                 return;
             }
             // A new thread is started for each accepted choice.
             ReadFile readFile = new ReadFile(fileName);
             readFile.start();

         }

        /**
         * Six rows: input file, two current-minimum labels, the two threshold rows and the output
         * file. Each threshold field shares its label's grid cell and a 205-pixel left inset
         * places it to the right of the label text.
         */
        private void init()
        {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c        = new GridBagConstraints();
            setLayout( layout );

            inputFileField = new FilePanel( "Input Decimated Travel Time File", 
                                       "Input Decimated Travel Time File", 
                                       FilePanel.LOAD, true, "*.tt" );
            inputFileField.setColumns( 30 );
            inputFileField.addBrowseButtonListener( this, 0 );
            inputFileField.setFileName( fileName );
            c.gridx = 0; c.gridy = 0;
            c.weightx = 1.0; c.weighty = 0.0;
            c.fill    = GridBagConstraints.HORIZONTAL;
            c.anchor  = GridBagConstraints.NORTHWEST;
            c.insets  = new Insets( 10, 0, 0, 10 );
            layout.setConstraints( inputFileField, c );
            add( inputFileField );

            // Read from Decimating's statics at construction, so the labels show whatever a
            // previous read left there.
            minShot = Decimating.getMinShotSpacing();
            minReceiver = Decimating.getMinReceiverSpacing();
            label1 = new JLabel("Current Minimum Shot Spacing: " + minShot );
            c.gridx = 0; c.gridy = 1;
            c.weightx = 1.0; c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets( 5, 0, 0, 10 );
            layout.setConstraints( label1, c );
            add( label1 );

            label2 = new JLabel("Current Minimum Receiver Spacing: " + minReceiver );
            c.gridx = 0; c.gridy = 2;
            c.weightx = 1.0; c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets( 5, 0, 0, 10 );
            layout.setConstraints( label2, c );
            add( label2 );

            JLabel label = new JLabel( "Minimum Shot Spacing Allowed: " );
            c.gridx = 0; c.gridy = 3;
            c.weightx = 1.0; c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets( 5, 0, 0, 10 );
            layout.setConstraints( label, c );
            add( label );

            try{
            shotField = new Field( null, null );
            }
            catch (Exception e) { }
            shotField.setColumns( 10 );
            // "" + minShot uses Float.toString, so 2.5f shows as "2.5" and 10f as "10.0"; both
            // parse back in getAllowedMinShot.
            shotField.setText( "" + minShot );
            c.gridx = 0; c.gridy = 3;
            c.weightx = 1.0; c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets( 0, 205, 0, 10 );
            layout.setConstraints( shotField, c );
            add( shotField );


            label = new JLabel( "Minimum Receiver Spacing Allowed: " );
            c.gridx = 0; c.gridy = 4;
            c.weightx = 1.0; c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets( 5, 0, 0, 10 );
            layout.setConstraints( label, c );
            add( label );

            try{
            receiverField = new Field( null, null );
            }
            catch (Exception e) { }
            receiverField.setColumns( 10 );
            receiverField.setText( "" + minReceiver );
            c.gridx = 0; c.gridy = 4;
            c.weightx = 1.0; c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets( 0, 205, 0, 10 );
            layout.setConstraints( receiverField, c );
            add( receiverField );


            dataFileField = new FilePanel( "Output Decimated Travel Time File",
                                           "Output Decimated Travel Time File", 
                                            FilePanel.SAVE, true, "*.tt");
            dataFileField.setColumns( 30 );
            // The output field is prefilled with a new name from FileNameManager for the ".tt"
            // extension.
            String name = FileNameManager.getNewFileName( ".tt" );
            dataFileField.setFileName( name );
            c.gridx = 0; c.gridy = 5;
            c.weightx = 1.0; c.weighty = 0.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets( 10, 0, 0, 10 );
            layout.setConstraints( dataFileField, c );
            add( dataFileField );

        }

        /**
         * Reads the chosen input file through Decimating and refreshes the current spacings and
         * thresholds from it.
         */
        private class ReadFile extends Thread
        {
            String fileName;

            public ReadFile(String fileName)
            {
                this.fileName = fileName;
            }

            public void run()
            {
                // A null name returns before the try, so Apply is never disabled and the finally
                // block does not run.
                if ( fileName == null )
                    return;

                try {
                     // Apply is disabled first so Apply cannot start a decimation while
                     // Decimating's data is being replaced.
                     actionPanel.getOkButton().setEnabled( false );
                     Decimating dec = new Decimating( statusBar );
                     statusBar.setText( "Reading the File ..." );
                     dec.run( fileName );
                     // The threshold fields are overwritten with the new current minimums,
                     // replacing any values the user typed.
                     minShot = Decimating.getMinShotSpacing();
                     minReceiver = Decimating.getMinReceiverSpacing();
                     label1.setText("Current Minimum Shot Spacing: " + minShot );
                     label2.setText("Current Minimum Receiver Spacing: " + minReceiver );
                     shotField.setText( minShot + "" );
                     receiverField.setText( minReceiver + "" );

                }
                catch( Exception e )
                {
                    // On failure the label and field updates after dec.run are skipped, so they
                    // keep their earlier values.
                    JOptionPane.showMessageDialog( frame,
                                       e.getMessage(),
                                       "Error",
                                       JOptionPane.ERROR_MESSAGE );
                }
                finally
                {
                    // Restores Apply and clears the status bar whether the read succeeded or
                    // failed.
                    actionPanel.getOkButton().setEnabled(true);
                    statusBar.setText( "" );
                    statusBar.setProgressValue(0.0f);
                }
            }
        }

        /**
         * Returns true only when both thresholds parse and the output name is not null; each
         * failure stores its message in incompleteReason, which starts as a generic text. Only a
         * null name is rejected here; an empty name passes.
         */
        public boolean isComplete() {
            completeChecked = true;
            incompleteReason = "Panel is incomplete";
            try {
                getAllowedMinShot();
                getAllowedMinReceiver();
            } catch (InvalidFieldException ife) {
                incompleteReason = ife.getMessage();
                return false;
            }

            String dataFileName = getDataFileName();
            if(dataFileName == null) {
                incompleteReason = "Output decimated travel time file name must be specified.";
                return false;
            }

            try {
                getAllowedMinShot();
                getAllowedMinReceiver();
             } catch (InvalidFieldException ife) {
                incompleteReason = ife.getMessage();
                return false;
             }

             return true;
        }


    }
}
