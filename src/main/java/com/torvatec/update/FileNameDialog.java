/*
 * Non-modal dialog that lists the names in nameList[0] and asks for an output file name. When
 * Apply is pressed, it hands nameList and the trimmed name to the Listener's buildCube and then
 * closes. Pressing Delete in the list removes the selected rows from the on-screen vector and from
 * nameList[0] and nameList[1] at the same indices. The caller's lists are therefore edited in
 * place and stay parallel. The constructor must run init before filling the file field, because
 * init creates that field.
 */
package com.torvatec.update;

import com.torvatec.gui.util.FilePanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FileNameDialog extends JDialog implements KeyListener
{
  private FilePanel filelField;
  /**
   * Index 0 holds the displayed names and index 1 a parallel list; the array needs at least two
   * lists, and both shrink together in removeName.
   */
  private ArrayList[] nameList;
  /**
   * Mirrors nameList[0] and is the JList's data, so removals must hit it at the same index.
   */
  private Vector nameVector;
  private JList list;
  private Listener listener;

  /**
   * Receives the final name lists and output file name when Apply succeeds.
   */
  public interface Listener
  {
    public void buildCube(ArrayList[] list, String outFileName);
  }

  public FileNameDialog(Frame frame, ArrayList[] nameList, String inFileName,
    Listener listener)
  {
    // The false argument makes the dialog non-modal, so the frame stays usable while it is open.
    super(frame, false);
    this.setTitle("Build Velocity Cube");
    this.nameList = nameList;
    this.listener = listener;
    init();
    // Must follow init, since filelField is only created there.
    filelField.setFileName(inFileName);
  }

  private void init()
  {
    Container contentPane = this.getContentPane();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(layout);
    // Pre-incremented rows place the first component at gridy 1; only the relative order of the
    // rows matters to the layout.
    int row = 0;

    JLabel label = new JLabel("Input 2D Model File Name");
    c.gridx = 0;
    c.gridy = ++row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(label, c);
    contentPane.add(label);

    JScrollPane pane = this.getListPanel();
    c.gridx = 0;
    c.gridy = ++row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(pane, c);
    contentPane.add(pane);

    filelField = new FilePanel("Output 3D Model File Name", "Output File",
      FileDialog.SAVE, true, "*.mdlx");
    filelField.setColumns(28);
    c.gridx = 0;
    c.gridy = ++row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(filelField, c);
    contentPane.add(filelField);

    RunPanel runner = new RunPanel();
    c.gridx = 0;
    c.gridy = ++row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(20, 0, 10, 0);
    layout.setConstraints(runner, c);
    contentPane.add(runner);
  }

  private JScrollPane getListPanel()
  {
    this.nameVector = new Vector();
    // Each entry of nameList[0] is cast to String, so any other element type throws
    // ClassCastException here.
    int nLine = nameList[0].size();
    for (int i = 0; i < nLine; i++)
    nameVector.add((String)nameList[0].get(i));
    this.list = new JList(nameVector);
    // The Delete key is only seen while the list has keyboard focus.
    list.addKeyListener(this);
    JScrollPane pane = new JScrollPane(list);
    pane.setMinimumSize(new Dimension(300, 150));
    pane.setPreferredSize(new Dimension(300, 150));
    return pane;
  }

  private class RunPanel extends JPanel
  {
    public RunPanel()
    {
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      this.setLayout(layout);

      JButton runButton = new JButton("Apply");
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets(0, 0, 0, 0);
      layout.setConstraints(runButton, c);
      this.add(runButton);

      JButton closeButton = new JButton("Close");
      c.gridx = 1;
      c.gridy = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, 10, 0, 0);
      layout.setConstraints(closeButton, c);
      this.add(closeButton);

      ActionListener l = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          apply();
        }
      };
      runButton.addActionListener(l);

      l = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          close();
        }
      };
      closeButton.addActionListener(l);
    }
  }

  private void apply()
  {
    String outFileName = this.filelField.getFileName();
    // An empty or whitespace-only name shows an error and leaves the dialog open for correction.
    if (outFileName == null || outFileName.trim().length() == 0)
    {
      JOptionPane.showMessageDialog(this, "Input is not valid",
        "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    outFileName = outFileName.trim();
    // Passes nameList after any Delete removals, so the listener sees only the names still shown.
    listener.buildCube(nameList, outFileName);
    this.close();
  }

  public void close()
  {
    this.setVisible(false);
    this.dispose();
  }

  private void removeName()
  {
    int[] indexs = list.getSelectedIndices();
    int m = indexs.length;
    if (m > 0)
    {
      // JList returns selected indices in ascending order, so removing from the last one backwards
      // keeps the earlier indices valid. For example, with {1, 3}, index 3 goes first; removing 1
      // first would shift the old item 3 to 2.
      for (int i = m - 1; i >= 0; i--)
      {
        nameVector.remove(indexs[i]);
        nameList[0].remove(indexs[i]);
        nameList[1].remove(indexs[i]);
      }
      // Resets the list model from the edited vector so the display matches nameList.
      list.setListData(nameVector);
    }
  }

  public void keyPressed(KeyEvent ke)
  {
    // Only Delete is handled; the other keys pass through untouched.
    if (ke.getKeyCode() == KeyEvent.VK_DELETE)
      this.removeName();
  }

  public void keyReleased(KeyEvent ke)
  {
  }

  public void keyTyped(KeyEvent ke)
  {
  }

}
