/*
 * Lets the user pick a local working directory and run a check script or a remove script on it
 * against a machine list in the user's home. The path field is filled from the constructor
 * argument or from the Browse chooser. Check and Remove both go through apply, which rejects an
 * empty field, asks before a removal and passes the path on to applyWorkingDirectory. That method
 * starts the script as a separate process and does not wait for it.
 */
package com.torvatec.thrustLine.psdm;

import com.torvatec.util.Preferences;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class WorkingDirectionDialog extends JDialog
        {
        private JTextField pathField;

   /**
   *   Constructor
   */
   public WorkingDirectionDialog(Frame frame, String path)
        {
        // false makes the dialog non-modal, so the rest of the application stays usable while it
        // is open.
        super(frame, false);
        setTitle("Working Directory");
        init();

        // A null path leaves the field empty, so apply rejects Check or Remove until a directory
        // is typed or browsed.
        if(path!=null)
                {
                pathField.setText(path);
                }
        }

   /**
   *   Initialize dialog
   */
private void init()
        {
        Container contentPane = getContentPane();

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout( layout );

        // The label and the path panel take rows 0 and 1; all three buttons then share row 2 and
        // column 0.
        int row = 0;

        // intoductory text

        String msg = " Check and Remove Following Local Working Directory";
        JLabel label = new JLabel( msg );
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets( 10, 10, 0, 10 );
        layout.setConstraints( label, c );
        contentPane.add( label );

        // the working directory text field with button

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets( 5, 10, 10, 10 );
        layout.setConstraints( panel, c );
        contentPane.add( panel );


        pathField = new JTextField();
        pathField.setColumns(30);
        panel.add(pathField);

        JButton pathBtn = new JButton("Browse");
        panel.add(pathBtn);

        ActionListener l = new ActionListener()
                {
               public void actionPerformed(ActionEvent e)
                        {
                        setWorkingDirectoryName();
                        }
                };
        // Browse only writes the chosen directory into the field; nothing runs until Check or
        // Remove is pressed.
        pathBtn.addActionListener(l);


        // the check button

        JButton okButton = new JButton( "Check" );
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        // All three buttons sit in the same grid cell; left insets of -180, 0 and 180 spread
        // Check, Remove and Close sideways around the centre.
        c.insets = new Insets( 10, -180, 10, 0 );
        layout.setConstraints( okButton, c );
        contentPane.add( okButton );
        l = new ActionListener()
                {
                public void actionPerformed(ActionEvent e)
                        {
                        apply(1);
                        }
                };

        okButton.addActionListener(l);

        JButton okButton2 = new JButton( "Remove" );
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets( 10, 0, 10, 0 );
        layout.setConstraints( okButton2, c );
        contentPane.add( okButton2 );
        l = new ActionListener()
                {
                public void actionPerformed(ActionEvent e)
                        {
                        apply(2);
                        }
                };

        okButton2.addActionListener(l);

        // cancel button

        JButton cancelButton = new JButton( "Close" );
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets( 10, 180, 10, 0 );
        layout.setConstraints( cancelButton, c );
        contentPane.add( cancelButton );
        l = new ActionListener()
                {
                public void actionPerformed(ActionEvent e)
                        { close(); }
                };
        cancelButton.addActionListener(l);
        }


private void setWorkingDirectoryName()
        {
        Frame frame = JOptionPane.getFrameForComponent(this);

        JFileChooser chooser = new JFileChooser();

        String path = pathField.getText();
        // The chooser starts in the typed directory only when the field holds more than one
        // character; otherwise it uses its default location.
        if(path!=null && path.length()>1)
               {
               chooser.setCurrentDirectory(new File( path ));
               }

        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        chooser.setDialogTitle("Working Directory");
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        int retval = chooser.showOpenDialog(frame);
        // Only Cancel returns early; an approved choice replaces the field with the absolute path
        // of the selected directory.
        if(retval == JFileChooser.CANCEL_OPTION)
            {
            return;
            }

        path = chooser.getSelectedFile().getAbsolutePath();

        pathField.setText(path);
        }

        /**
         * Both buttons go through here; it checks the field, confirms removals, and then forwards
         * the path and the type unchanged.
         */
        private void apply(int type)
        {
        String path = pathField.getText();
        // A field of only spaces counts as empty and shows an error instead of running a script.
        if(path!=null && path.trim().length() == 0)
                {
                JOptionPane.showMessageDialog(this,
                        "No Working Directory", "Error",
                         JOptionPane.ERROR_MESSAGE);
                return;
                }

        if(type==2)
         {
         // Removal goes ahead only after an explicit Yes; No or closing the confirmation cancels
         // it.
         int r = JOptionPane.showConfirmDialog(this,
         "Are you sure you want to delete folder :\n" + path,
         "Confirm",
         JOptionPane.YES_NO_OPTION);
         if(r!=JOptionPane.YES_OPTION)
                {
                return;
                }
         }
        applyWorkingDirectory(path, type);
        }

private void close()
        {
        // Hides the dialog and then releases its window resources; the Close button is the only
        // caller.
        setVisible(false);
        dispose();
        }

   /**
   *   Run the check (type 1) or remove script on the working directory
   *   for the machines listed in machines.txt
   */
private void applyWorkingDirectory(String path, int type)
        {
        String execStr = null;

        try{
        // Both scripts live under bin in the preferences home. Each gets -m with the machines.txt
        // path under the user's home, then the trimmed directory; for example, a field of "
        // /data/run " passes "/data/run".
        if(type ==1)execStr = Preferences.getPrefHome()+"bin/rc.mdf";
        else        execStr = Preferences.getPrefHome()+"bin/rc.mrm";

        String[] cmd = new String[] { execStr, "-m",
                        System.getProperty("user.home") +
                        "/.torvatec/thrustline/machines.txt", path.trim() };


        // The script runs without waiting; its streams are shared with this program, and an
        // IOException, such as a missing script, is reported to the user.
        new ProcessBuilder(cmd).inheritIO().start();


        }catch(IOException ex){
        JOptionPane.showMessageDialog(this, "Could not run " + execStr + "\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        }

}
