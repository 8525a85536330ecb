/*
 * Merges a base statics file with an additional one into a new file, driven from a dialog with
 * three file fields. Each file starts with a header giving a shot count and a receiver count,
 * followed by that many shot lines and then receiver lines; each line's first field is an integer
 * and its second a float position. After the fields are checked, a background thread merges shots
 * with shots and receivers with receivers in position order, keeping the base line where both
 * files hold the same position. The result goes to a temporary file and is then copied to the
 * output under a header holding the written counts.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.ActionPanel;

import java.awt.Container;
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

class FillMissingDialog extends JDialog {
    private FilePanel inputTimePanel;
    private FilePanel inputVeloPanel;
    private FilePanel outputPanel;
    private String incompleteReason;
    private Frame frame;
    /**
     * Shared with the worker thread, which writes status text and progress into it while the merge
     * runs.
     */
    StatusBar statusBar;

    public FillMissingDialog(Frame frame) {
        super(frame);
        this.setTitle("Fill Missing Statics");
        this.frame = frame;
        this.init();
        this.setFileName();
    }

    /**
     * Prefills the base input with the last .sts name from FileNameManager and the output with a
     * new .sts name; the additional input is not prefilled here.
     */
    private void setFileName() {
        String inStaticsFile = FileNameManager.getLastFileName(".sts");
        String outputStaticsFile = FileNameManager.getNewFileName(".sts");
        if (inStaticsFile != null) {
            this.inputVeloPanel.setFileName(inStaticsFile);
        }

        if (outputStaticsFile != null) {
            this.outputPanel.setFileName(outputStaticsFile);
        }

    }

    private String getInputTimeFileName() {
        return this.inputTimePanel.getFileName();
    }

    private String getInputVeloFileName() {
        return this.inputVeloPanel.getFileName();
    }

    private String getOutputFileName() {
        return this.outputPanel.getFileName();
    }

    private void init() {
        Container contentPane = this.getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);
        int row = 0;
        // The base file field is stored as inputVeloPanel and the additional file field as
        // inputTimePanel; the getters below keep that pairing.
        this.inputVeloPanel = new FilePanel("Input Base Statics File", "Input Base Statics File", FilePanel.LOAD, true, "*.sts");
        this.inputVeloPanel.setColumns(28);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0D;
        c.weighty = 0.0D;
        c.fill = 17;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(this.inputVeloPanel, c);
        contentPane.add(this.inputVeloPanel);
        this.inputTimePanel = new FilePanel("Input Additional Statics File", "Input Additional Statics File", FilePanel.LOAD, true, "*.sts");
        this.inputTimePanel.setColumns(28);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0D;
        c.weighty = 0.0D;
        c.fill = 17;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(this.inputTimePanel, c);
        contentPane.add(this.inputTimePanel);
        this.outputPanel = new FilePanel("Output New Statics File", "Output New Statics File", FilePanel.SAVE, true, "*.sts");
        this.outputPanel.setColumns(28);
        c.gridx = 0;
        ++row;
        c.gridy = row;
        c.weightx = 1.0D;
        c.weighty = 0.0D;
        c.fill = 17;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(this.outputPanel, c);
        contentPane.add(this.outputPanel);
        ActionPanel action = new ActionPanel();
        c.gridx = 0;
        ++row;
        c.gridy = row;
        c.weightx = 0.0D;
        c.weighty = 0.0D;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 10, 10, 10);
        layout.setConstraints(action, c);
        contentPane.add(action);
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FillMissingDialog.this.run();
            }
        };
        // OK only validates and starts the worker, leaving the dialog open so the status bar can
        // show progress.
        action.getOkButton().addActionListener(l);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FillMissingDialog.this.setVisible(false);
                FillMissingDialog.this.dispose();
            }
        };
        action.getCancelButton().addActionListener(l);
        this.statusBar = new StatusBar();
        c.gridx = 0;
        ++row;
        c.gridy = row;
        c.weightx = 0.0D;
        c.weighty = 0.0D;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(this.statusBar, c);
        contentPane.add(this.statusBar);
    }

    /**
     * Checks the additional input, then the base input, then the output, stopping at the first
     * incomplete one. Its message plus that panel's own reason is kept in incompleteReason for run
     * to show.
     */
    public boolean isComplete() {
        String msg = "Panel is complete.";
        this.incompleteReason = msg;
        if (!this.inputTimePanel.isComplete()) {
            msg = "Input Additional Statics file is invalid.\n";
            this.incompleteReason = msg + this.inputTimePanel.getIncompleteReason();
            return false;
        } else if (!this.inputVeloPanel.isComplete()) {
            msg = "Input Base statics file is invalid.\n";
            this.incompleteReason = msg + this.inputVeloPanel.getIncompleteReason();
            return false;
        } else if (!this.outputPanel.isComplete()) {
            msg = "Output new statics file is invalid.\n";
            this.incompleteReason = msg + this.outputPanel.getIncompleteReason();
            return false;
        } else {
            return true;
        }
    }

    /**
     * A valid form hands the merge to a new RunTask thread so the event thread is not blocked;
     * each further OK click starts another thread.
     */
    private void run() {
        if (!this.isComplete()) {
            JOptionPane.showMessageDialog(this.frame, this.incompleteReason, "Error", JOptionPane.ERROR_MESSAGE);
        } else {
            RunTask runner = new RunTask();
            runner.start();
        }
    }

    class RunTask extends Thread {
        public RunTask() {
        }

        public void run() {
            FillMissingDialog.this.statusBar.setText("Fill Missing in Progress ...");
            String baseFileName = FillMissingDialog.this.getInputVeloFileName();
            String addFileName = FillMissingDialog.this.getInputTimeFileName();
            String outFileName = FillMissingDialog.this.getOutputFileName();
            // Merged lines go to this file first, because the final header needs counts that are
            // known only once merging ends.
            String tempFileName = outFileName + "_temp";
            try {
                BufferedReader reader1 = new BufferedReader(new FileReader(baseFileName));
                BufferedReader reader2 = new BufferedReader(new FileReader(addFileName));
                PrintWriter writer = new PrintWriter(new FileOutputStream(tempFileName));
                String line1 = null;
                String line2 = null;
                StringTokenizer tokenizer1 = null;
                StringTokenizer tokenizer2 = null;
                line1 = reader1.readLine();
                tokenizer1 = new StringTokenizer(line1);
                // The first header token is the shot count and the second the receiver count; a
                // missing or non-numeric token throws and ends in the error dialog below.
                int ns1 = Integer.parseInt(tokenizer1.nextToken().trim());
                int nr1 = Integer.parseInt(tokenizer1.nextToken().trim());
                line2 = reader2.readLine();
                tokenizer2 = new StringTokenizer(line2);
                int ns2 = Integer.parseInt(tokenizer2.nextToken().trim());
                int nr2 = Integer.parseInt(tokenizer2.nextToken().trim());
                // is1 and is2 are 1-based numbers of the next data line in each file; a file is in
                // its shot section while its number is at most its shot count.
                int is1 = 1;
                int is2 = 1;
                int ir1 = 0;
                int ir2 = 0;
                line1 = reader1.readLine();
                line2 = reader2.readLine();
                int wshot = 0;

                int wreceiver = 0;
                int mm;
                int ms;
                if (ns1 > ns2) {
                    ms = ns1;
                } else {
                    ms = ns2;
                }

                if (nr1 > nr2) {
                    mm = nr1;
                } else {
                    mm = nr2;
                }

                // mm is the larger shot count plus the larger receiver count, an estimate of the
                // output size used only as the progress denominator.
                mm = ms + mm;

                float x1;
                float x2;
                // The outer loop body runs once and leaves through the break after the output is
                // written.
                while (true) {
                    while (line1 != null && line2 != null) {
                        FillMissingDialog.this.statusBar.setProgressValue((float) (wshot + wreceiver) / (float) mm);
                        tokenizer1 = new StringTokenizer(line1);
                        // The value is discarded, but a non-integer first field still throws and
                        // aborts the merge.
                        Integer.parseInt(tokenizer1.nextToken().trim());
                        x1 = Float.parseFloat(tokenizer1.nextToken().trim());
                        tokenizer2 = new StringTokenizer(line2);
                        Integer.parseInt(tokenizer2.nextToken().trim());
                        x2 = Float.parseFloat(tokenizer2.nextToken().trim());
                        // One file is still in its shot section while the other has reached receivers
                        if (!(is1 <= ns1 && is2 <= ns2 || is1 > ns1 && is2 > ns2)) {
                            if (is1 <= ns1 && is2 > ns2) {
                                writer.println(line1);
                                line1 = reader1.readLine();
                                if (++is1 > ns1) {
                                    ++ir1;
                                }

                                ++wshot;
                            } else if (is1 > ns1 && is2 <= ns2) {
                                writer.println(line2);
                                line2 = reader2.readLine();
                                if (++is2 > ns2) {
                                    ++ir2;
                                }

                                ++wshot;
                            }
                            continue;
                        }

                        // Each pass of the comparison below writes one line, counted as a shot
                        // while both files are in shot sections and as a receiver once both have
                        // left them.
                        if (is1 <= ns1 && is2 <= ns2) {
                            ++wshot;
                        } else {
                            ++wreceiver;
                        }

                        // Equal positions keep the base line and skip the additional one, so the
                        // base file wins on duplicates. Otherwise the smaller position is written
                        // first, which keeps ascending order when both inputs are ascending.
                        if (x2 == x1) {
                            writer.println(line1);
                            line1 = reader1.readLine();
                            line2 = reader2.readLine();
                            if (++is1 > ns1) {
                                ++ir1;
                            }

                            if (++is2 > ns2) {
                                ++ir2;
                            }
                        } else if (x1 > x2) {
                            writer.println(line2);
                            line2 = reader2.readLine();
                            if (++is2 > ns2) {
                                ++ir2;
                            }
                        } else if (x1 < x2) {
                            writer.println(line1);
                            line1 = reader1.readLine();
                            if (++is1 > ns1) {
                                ++ir1;
                            }
                        }
                    }

                    // Whatever is left in the other file is copied unchanged and counted as
                    // shots while that file is still in its shot section, then as receivers.
                    if (line1 != null) {
                        while (line1 != null) {
                            writer.println(line1);
                            if (is1++ <= ns1) {
                                ++wshot;
                            } else {
                                ++wreceiver;
                            }
                            line1 = reader1.readLine();
                            FillMissingDialog.this.statusBar.setProgressValue((float) (wshot + wreceiver) / (float) mm);
                        }
                    } else if (line2 != null) {
                        while (line2 != null) {
                            writer.println(line2);
                            if (is2++ <= ns2) {
                                ++wshot;
                            } else {
                                ++wreceiver;
                            }
                            line2 = reader2.readLine();
                            FillMissingDialog.this.statusBar.setProgressValue((float) (wshot + wreceiver) / (float) mm);
                        }
                    }

                    reader1.close();
                    reader2.close();
                    writer.close();

                    // The temp file is reread and exactly wshot + wreceiver lines are copied after
                    // the new header, matching the number of lines written to it.
                    reader1 = new BufferedReader(new FileReader(tempFileName));
                    writer = new PrintWriter(new FileOutputStream(outFileName));
                    writer.println(wshot + "  " + wreceiver);
                    mm = wshot + wreceiver;

                    for (int i = 0; i < mm; ++i) {
                        writer.println(reader1.readLine());
                        FillMissingDialog.this.statusBar.setProgressValue((float) i / (float) mm);
                    }

                    reader1.close();
                    writer.close();
                    JOptionPane.showMessageDialog(FillMissingDialog.this.frame, "Fill Missing Statics Has Been Completed ", "Info", JOptionPane.INFORMATION_MESSAGE);
                    break;
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(FillMissingDialog.this.frame, e, "Fatal Error", JOptionPane.ERROR_MESSAGE);
            }

            // Progress returns to zero after both success and failure.
            FillMissingDialog.this.statusBar.setProgressValue(0);
        }
    }
}
