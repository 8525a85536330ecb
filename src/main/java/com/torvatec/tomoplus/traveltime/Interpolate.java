/*
 * Dialog that takes an input traveltime file, an output file and a new receiver spacing, then
 * resamples the traveltimes onto that spacing. Apply validates the three inputs through
 * isComplete, which also stores them in fields. RunTask then calls runner on a separate thread;
 * runner passes those fields to the native run method, reports its result and re-enables Apply.
 * runJava resamples the same file layout in Java: a first pass sizes the output buffers from
 * receiver counts and mean spacing, and a second pass writes each source with receivers placed on
 * a dx grid anchored at the smallest receiver x. Close and the window-closing event both hide and
 * dispose the dialog.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Interpolate extends JDialog {
    private Frame frame;
    /**
     * The paths and spacing are rewritten by isComplete on each Apply and read later by runner on
     * the worker thread, so isComplete has to run before RunTask starts.
     */
    private String ttFileName;
    private String outFileName;
    private float dx;

    private JTextField dxTextField;
    private StatusBar statusBar;
    private JButton okButton;

    private FilePanel ttFilePanel;
    private FilePanel outFilePanel;

    public Interpolate(Frame frame, String ttFileName) {
        // The false argument makes the JDialog non-modal, so the parent frame stays usable while
        // it is open.
        super(frame, false);
        setTitle("Interpolate Data");
        this.frame = frame;
        this.ttFileName = ttFileName;
        initDialog();

        // initDialog has to run first because it creates ttFilePanel; with a null name the panel
        // keeps whatever FilePanel shows by default.
        if(ttFileName != null)
            ttFilePanel.setFileName(ttFileName);

        // Add window listener
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        };
        addWindowListener(l);

    }

    /**
     * Drops the dialog's references to the parent frame, the paths and the spacing field before
     * the Swing dispose.
     */
    public void dispose() {
        frame = null;
        ttFileName =  null;
        outFileName = null;
        dxTextField = null;
        super.dispose();
    }

    private void initDialog() {
        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        // row counts grid rows from the top. One GridBagConstraints object is reused, so each
        // component sets every field it relies on again.
        int row = 0;

        ttFilePanel = new FilePanel("Input Traveltime File Name", "Input Traveltime File Name", FilePanel.LOAD, true, "*.tt");
        ttFilePanel.setColumns(36);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(ttFilePanel, c);
        contentPane.add(ttFilePanel);

        outFilePanel = new FilePanel("Output Traveltime File Name", "Output Traveltime File Name", FilePanel.SAVE, true, "*.tt");
        outFilePanel.setColumns(36);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(outFilePanel, c);
        contentPane.add(outFilePanel);

        // The spacing field is 6 columns wide and sits 140 pixels to the right of the start of the
        // label's cell.
        TextInputPanel textPanel = new TextInputPanel("New Receiver Spacing : ", 6, 140);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(textPanel, c);
        contentPane.add(textPanel);

        dxTextField = textPanel.getTextField();

        okButton = new JButton("Apply");
        c.gridx = 0;
        // row is not incremented here, so Apply and Close share one grid cell. Their left insets
        // of -70 and 70 push them apart on either side of the center.
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, -70, 10, 0);
        layout.setConstraints(okButton, c);
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }};
        okButton.addActionListener(l);
        contentPane.add(okButton);

        JButton closeButton = new JButton("Close");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 70, 10, 0);
        layout.setConstraints(closeButton, c);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }};
        closeButton.addActionListener(l);
        contentPane.add(closeButton);

        // Add status bar
        statusBar = new StatusBar();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        // gridwidth is set only here; since every component is in column 0, the value 1 matches
        // the default.
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(statusBar, c);
        contentPane.add(statusBar);
    }

    /**
     * The label and the text field share cell (0,0). The field's left inset of location pixels
     * moves it to the right of the label, for example 140 in the spacing row.
     */
    class TextInputPanel extends JPanel {
        private JTextField inputText;

        public TextInputPanel(String text, int size, int location) {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);

            JLabel label = new JLabel(text);
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(label, c);
            add(label);

            inputText = new JTextField(size);
            inputText.setMinimumSize(new Dimension(100, 30));
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, location, 0, 10);
            layout.setConstraints(inputText, c);
            add(inputText);
        }

        public JTextField getTextField() {
            return inputText;
        }
    }

    /**
     * Float.parseFloat throws NumberFormatException for text such as an empty field or letters;
     * isComplete turns that exception into an error message.
     */
    private float getFloatValue(JTextField field) {
        return Float.parseFloat(field.getText());
    }

    /**
     * Returns null when all three inputs pass, otherwise the message for the first step that
     * fails. msg is set before each step so that an exception is reported against the step that
     * threw it; for example, spacing text "abc" gives "New Receiver Spacing is not valid" followed
     * by the NumberFormatException text.
     */
    private String isComplete() {
        String msg = null;
        try {
            msg = "Input File is not valid";
            ttFileName = ttFilePanel.getFileName();
            if (ttFileName == null || ttFileName.length() < 1)
                return msg;

            msg = "Output File is not valid";
            outFileName = outFilePanel.getFileName();
            if (outFileName == null || outFileName.length() < 1)
                return msg;

            msg = "New Receiver Spacing is not valid";
            dx = getFloatValue(dxTextField);
            // Zero or negative spacing is rejected, because runJava divides by dx and advances its
            // grid by it.
            if(dx <= 0f)
                return msg;

        } catch (Exception e) {
            return msg += "\n" + e.toString();
        }
        return null;
    }

    private void apply() {
        String msg = isComplete();
        if(msg != null) {
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        okButton.setEnabled(false);
        // The native call runs on its own thread, so it does not block the event dispatch thread
        // while it works.
        RunTask task = new RunTask();
        task.start();
    }

    /**
     * Shared by the Close button and the window-closing listener.
     */
    private void close() {
        setVisible(false);
        dispose();
    }

    class RunTask extends Thread {
        public void run() {
            // Apply, disabled by apply, stays disabled while the native run is in progress, and
            // runner re-enables it.
            runner();
        }
    }

    private void runner() {
        statusBar.setText(" Interpolating Data...");
        // Any return value other than 0 is shown to the user as part of the error message.
        int err = run(ttFileName, outFileName, dx);
        if(err == 0) {
            String msg = "Interpolating Data has been completed.";
            JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
        }
        else {
            String msg = "Error: To Interpolate Data.\n" + err;
            JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
       }

        // This runs after either outcome, readying the dialog for another Apply and clearing the
        // status text and progress.
        okButton.setEnabled(true);
        statusBar.setText("");
        statusBar.setProgressValue(0);
    }

    /**
     * Progress is the fraction iteration/sum; for example, 25 of 100 gives 0.25. A sum of 0 makes
     * the float division non-finite.
     */
    public void setProcessBar(int iteration, int sum) {
        statusBar.setProgressValue((float)iteration / sum);
    }

    /**
     * Input layout: a header whose first token is the source count ns. Each source then has a line
     * with its id and receiver count nr, a line with source x and z, and nr receiver lines whose
     * second to fourth tokens are x, z and traveltime. Returns null on success, or a message when
     * an IOException occurs; parse errors and a short file are not caught here.
     */
    public String runJava(String inFileName, String outFileName, float dx) {

        // Get minimum x, maximum receiver count and average receiver spacing
        String err = null;
        BufferedReader reader = null;
        PrintWriter writer = null;
        try {
            reader = new BufferedReader(new FileReader(inFileName));
            String line = reader.readLine();

            int mmr = 0;
            int nsr = 0;
            float dr = 0f;
            // xmin is the smallest receiver x over all sources and anchors the output grid for
            // every source.
            float xmin = Float.MAX_VALUE;
            float x0 = 0f;
            float xlast = 0f;
            StringTokenizer st = new StringTokenizer(line.trim());
            int ns = Integer.parseInt(st.nextToken());
            for (int i = 0; i < ns; i++) {
                line = reader.readLine();
                st = new StringTokenizer(line.trim());
                st.nextToken();
                int nr = Integer.parseInt(st.nextToken());
                if(mmr < nr) mmr = nr;
                // Each source contributes nr-1 gaps, so dr/nsr below is the mean gap between
                // neighbouring receivers.
                nsr += nr-1;
                line = reader.readLine();

                for (int j = 0; j < nr; j++) {
                    line = reader.readLine();
                    st = new StringTokenizer(line.trim());

                    st.nextToken();
                    x0 = Float.parseFloat(st.nextToken());
                    if(xmin > x0) xmin = x0;

                    // Estimate trace interval
                    if(j > 0) dr += Math.abs(xlast - x0);
                    // xlast carries over from one source to the next, so only the j>0 test keeps
                    // the gap between one source's last receiver and the next source's first out
                    // of dr.
                    xlast = x0;
                }
            }

            // Estimated TT receiver spacing
            dr = dr / nsr;
            // Buffer size is enough points to cover the longest source at the new spacing. For
            // example, mmr=100, dr=2.0 and dx=0.5 give max(100, 400+1)=401; a coarser dx never
            // shrinks it below mmr.
            mmr = Math.max(mmr, (int)(mmr * dr / dx) + 1);
            System.out.println("Estimated receiver spacing: " + dr);

            // The file is reopened below so that the second pass starts again at the header.
            reader.close();

            // Interpolate TT
            reader = new BufferedReader(new FileReader(inFileName));
            line = reader.readLine();
            // These buffers are sized once from the first pass and reused for every source; index
            // counts how many entries are valid for the current source.
            float[] xa = new float[mmr];
            float[] za = new float[mmr];
            float[] datb = new float[mmr];

            writer = new PrintWriter(new FileOutputStream(outFileName));
            // The header line is copied unchanged, so the output keeps the same source count.
            writer.println(line);
            float dd=0f;

            for (int i = 0; i < ns; i++) {
                line = reader.readLine();
                st = new StringTokenizer(line.trim());
                int sid = Integer.parseInt(st.nextToken());
                int nr = Integer.parseInt(st.nextToken());

                line = reader.readLine();
                st = new StringTokenizer(line.trim());
                float xs = Float.parseFloat(st.nextToken());
                float zs = Float.parseFloat(st.nextToken());

                float[] xr = new float[nr];
                float[] zr = new float[nr];
                float[] tt = new float[nr];

                for (int j = 0; j < nr; j++) {
                    line = reader.readLine();
                    st = new StringTokenizer(line.trim());
                    st.nextToken();
                    xr[j] = Float.parseFloat(st.nextToken());
                    zr[j] = Float.parseFloat(st.nextToken());
                    tt[j] = Float.parseFloat(st.nextToken());
                }

                // The grid steps from xmin in dx increments to the first point at or past this
                // source's first receiver, so all sources share one grid. For example, xmin=0,
                // dx=2.5 and xr[0]=6 give xx=7.5. The interval tests below assume xr is ascending.
                float xx = xmin;
                for (; xx < xr[0]; xx += dx) {}
                int index = 0;
                // Each grid position up to the last receiver is matched against the receiver
                // intervals; an xx that no accepted interval covers produces no output point.
                while (xx <= xr[nr-1]) {
                    for (int j = 0; j < nr - 1; j++) {
                        float x1,x2,z1,z2,dat1,dat2;
                        // Picks the interval with xr[j] <= xx < xr[j+1]; the last interval also
                        // accepts xx equal to xr[nr-1], which the while condition allows.
                        if (xr[j] <= xx && (xx < xr[j + 1] || j == nr - 2)) {
                               // dd is negative only when the source lies strictly between xr[j]
                               // and xr[j+1]. For example, xs=50, xr[j]=40 and xr[j+1]=60 give
                               // (-10)*(10) = -100. Intervals that do not contain xx are skipped,
                               // so dd always belongs to the interval being processed.
                               dd = (xs - xr[j + 1]) * (xs - xr[j]);
                        }
                        else continue;

                        float dd1 = Math.abs(xx - xr[j]);
                        float dd2 = Math.abs(xx - xr[j + 1]);

                        // For an interval that straddles the source, points are dropped in two
                        // cases: the interval is one of the first two or the last, which keeps
                        // xr[j-1] and xr[j+2] in range for extrapolation, or xx is more than half
                        // a step from the receiver on its own side of the source. For example,
                        // with xs=50, xr[j]=40 and dx=4, xx=41 is kept (1 <= 2) and xx=44 is
                        // dropped (4 > 2).
                        if((dd < 0 && (j < 2 || j > nr-3)) ||
                            (dd < 0 &&  xx <= xs && dd1 > dx/2)  ||
                            (dd < 0 &&  xx >= xs && dd2 > dx/2) )
                        {
                            continue;
                        }

                        // Check abnormal data
                        float dd3 = Math.abs(xr[j + 1] - xr[j]);
                        // A straddling gap wider than three mean spacings is skipped; with dr=2,
                        // any gap over 6 is skipped.
                        if( dd < 0 && dd3 > 3*dr) {
                            continue;
                        }


                        // Extrapolation
                        if(dd < 0 && j >= 2 && j <= nr-3) {
                            // Inside the source gap, values come from the two receivers on xx's
                            // side of the source, extended by linea, rather than from a line
                            // across the source. For example, left receivers at x=36 (t=0.4) and
                            // x=40 (t=0.3) give t=0.275 at xx=41.
                            if(index >= xa.length) break;
                            if(xx <= xs) {
                                x1=xr[j-1]; x2=xr[j]; z1=zr[j-1]; z2=zr[j]; dat1=tt[j-1]; dat2=tt[j];

                                xa[index] = xx;
                                za[index] = linea(xx, x1, z1, x2, z2);
                                datb[index] = linea(xx, x1, dat1, x2, dat2);
                            }
                            else {
                                x1=xr[j+1]; x2=xr[j+2]; z1=zr[j+1]; z2=zr[j+2]; dat1=tt[j+1]; dat2=tt[j+2];

                                xa[index] = xx;
                                za[index] = linea(xx, x1, z1, x2, z2);
                                datb[index] = linea(xx, x1, dat1, x2, dat2);
                            }

                            index++;
                            continue;
                        }

                        // Interpolation
                        {
                            x1=xr[j]; x2=xr[j+1]; z1=zr[j]; z2=zr[j+1]; dat1=tt[j]; dat2=tt[j+1];

                            // When the buffer is full the point is dropped and the interval scan
                            // stops; the check after xx += dx then ends this source.
                            if(index < xa.length) {
                                xa[index] = xx;
                                datb[index] = linea(xx, x1, dat1, x2, dat2);
                                za[index] = linea(xx, x1, z1, x2, z2);
                                index++;
                            }
                            else break;
                        }
                    }
                    xx += dx;
                    // Output buffer is full
                    if (index >= xa.length) break;
                }

                // Write interpolated data
                writer.println(sid + " " + index);
                // The count written just above is index, the number of points kept for this
                // source, not the input nr.
                writer.println(xs + " " + zs);
                // Each receiver line has a first column derived from the x position and xmin, then
                // x, z and traveltime from the buffers.
                for (int ir = 0; ir < index; ir++) {
                    writer.println(Integer.toString((int)(xa[ir]+xmin) + 1) + " " + xa[ir] + " " + za[ir] + " " + datb[ir]);
                }
            }
        } catch (IOException e) {
            // Only I/O failures become a returned message, and the message is the same whichever
            // file failed.
            err = "Error to open geometry file";
            e.printStackTrace();
        } finally {
            // The writer is still null if the failure happened before the output file was opened.
            if (writer != null) writer.close();
            Debug.closeQuietly(reader);
        }

        return err;
    }

    /**
     * Evaluates at xx the straight line through (x1,z1) and (x2,z2), serving both interpolation
     * and extrapolation. For example, (10,1) and (20,3) at xx=15 give 2; equal x1 and x2 divide by
     * zero and give a non-finite result.
     */
    private float linea(float xx, float x1, float z1, float x2, float z2) {
        return z1 + (z2 - z1) /(x2 - x1) * (xx - x1);
    }


    /**
     * Native resampler that runner calls with the validated paths and spacing.
     */
    public native int run(String ttFileName, String outFileName, float dx);
}
