/*
 * Shows a one-line status area: a message label that stretches across the panel, with a 0–100
 * progress bar fixed at its right edge. As a StatusListener it turns begin, complete and progress
 * callbacks into label text and bar values. startWait and endWait calls may nest; a counter
 * ensures only the outermost pair swaps the owning frame's cursor to the wait cursor and back.
 * Messages whose trimmed text starts with "Error" are drawn in red.
 */
package com.torvatec.gui.framework;

import com.torvatec.gui.util.StatusListener;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class StatusBar extends JPanel implements StatusListener {
    private JLabel textItem;
    private JProgressBar progressBar;
    public static StatusBar statusBar;
    private Cursor cursor;
    private int columns = 60;
    /**
     * Count of startWait calls not yet matched by endWait.
     */
    private int waitCount;

    public StatusBar() {
        GridBagLayout gridBag = new GridBagLayout();
        setLayout(gridBag);

        GridBagConstraints c = new GridBagConstraints();

        // Starting with blanks gives the label a text height before any message is set.
        textItem = new JLabel("     ");
        c.gridx = 0;
        c.gridy = 0;
        // The label absorbs all extra width, while the bar keeps its preferred size at the east
        // edge.
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        gridBag.setConstraints(textItem, c);
        add(textItem);

        progressBar = new JProgressBar();
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0.;
        c.weighty = 0.;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(0, 5, 0, 0);
        gridBag.setConstraints(progressBar, c);
        add(progressBar);

        setColumns(columns);
    }

    public StatusBar(boolean stringPainted) {
        this();
        progressBar.setStringPainted(stringPainted);
    }

    public void dispose() {
        cursor = null;
    }

    public void endWait() {
        // An unmatched endWait is ignored, so the count never goes negative.
        if (waitCount == 0) {
            return;
        }
        waitCount--;
        if (waitCount != 0) {
            return;
        }
        Frame frame = JOptionPane.getFrameForComponent(this);
        // Puts back the cursor saved by the outermost startWait, then clears the message and bar.
        frame.setCursor(cursor);
        setText(" ");
        setProgressValue(0);
    }

    public void doRefresh() {
        // Paints the bar at once with its own Graphics instead of waiting for a queued repaint.
        progressBar.paint(progressBar.getGraphics());
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setText(String message) {
        textItem.setText(message);
        // For example " Error: disk full" turns red, while null or any other text resets to black.
        if (message != null && message.trim().startsWith("Error")) {
            textItem.setForeground(Color.red);
        } else {
            textItem.setForeground(Color.black);
        }
    }

    public void setProgressValue(int value) {
        progressBar.setValue(value);
    }

    public void setProgressValue(float value) {
        // Treats the float as a fraction: 0.456f becomes 45.6, which rounds to 46.
        progressBar.setValue(Math.round(value * 100));
    }

    public void startWait(String message) {
        waitCount++;
        setText(message);
        // Nested calls only replace the message, so the saved cursor is never the wait cursor
        // itself.
        if (waitCount != 1) {
            return;
        }
        Frame frame = JOptionPane.getFrameForComponent(this);
        cursor = frame.getCursor();
        frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void statusBegin() {
        setText(" Waiting...");
    }

    @Override
    public void statusComplete() {
        setText(" Complete");
    }

    @Override
    public void statusUpdate(float percentComplete, String message) {
        setProgressValue(percentComplete);
        setText(message);
    }

    @Override
    public void statusUpdate(float percentComplete) {
        setProgressValue(percentComplete);
    }
}
