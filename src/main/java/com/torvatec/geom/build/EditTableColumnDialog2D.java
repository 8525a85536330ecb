/*
 * Provides a non-modal dialog that rewrites one column of a GeomTable by combining two operands
 * with +, -, x, / or %, where each operand is either a column or a typed constant, optionally only
 * on rows whose chosen column passes a comparison against a number. The constructor builds the
 * widgets through init, whose panels fill their combo boxes from table.headers. The Apply button
 * goes through actionPerformed to apply, which validates the inputs with getInputData, turns
 * column names into indexes with getTraceField and operators into codes, then hands them to
 * runTask, which calls doJobs to loop over the rows. Results are written into table.tableData and
 * passed to table.setValueAt, after which the table is marked dirty and the save button of
 * geomButtons is enabled. close releases the references and disposes the window.
 */
package com.torvatec.geom.build;

import com.torvatec.Debug;
import com.torvatec.geom.GeomButtons;
import com.torvatec.geom.GeomTable;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.TomoFileDialog;

import java.awt.Color;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 *  Edit shot, receiver and trace table data. (Math on columns)
 */

public class EditTableColumnDialog2D extends JDialog implements ActionListener
{
    /**
     * Shared table being edited; headers, editables and types fill the boxes, and doJobs uses
     * tableData, nSample and setValueAt. close sets it to null.
     */
    private GeomTable table;
    /**
     * Only its saveButton is touched, enabled after a column edit finishes without an exception.
     */
    private GeomButtons geomButtons;
    private StatusBar statusBar;

    /**
     * Operand widgets: when the matching Constant box is checked the text field supplies a number,
     * otherwise the combo box supplies a column name; setButtonEnabled keeps one of the two
     * enabled.
     */
    private JCheckBox operand1Type;
    private JCheckBox operand2Type;
    private JTextField operand1Text;
    private JTextField operand2Text;
    private JComboBox operand1Box;
    private JComboBox operand2Box;
    private JComboBox outputBox;
    private JComboBox operatorBox;

    /**
     * Optional row condition: operandBox3 names the column compared, operatorBox3 the comparison
     * and operandText3 the number compared against, while operandType3 turns the condition on.
     */
    private JComboBox operandBox3;
    private JComboBox operatorBox3;
    private JTextField operandText3;
    private JCheckBox operandType3;

    /**
     * Kept as a field so runTask can disable it while an edit runs and enable it again afterwards.
     */
    private JButton applyButton;

/**
 *  Constructor
 *
 *  @param  parent      Parent frame
 *  @param  table       Table object
 */

    public EditTableColumnDialog2D(Frame parent, GeomTable table, GeomButtons geomButtons)
    {
        // Passing false makes the dialog non-modal, so the parent frame stays usable while it is
        // open.
        super(parent, false);
        setResizable(true);
        this.table = table;
        this.geomButtons = geomButtons;

        // The table flag only chooses the title: 3 gives the shot title, 4 receiver, 5 trace, and
        // any other value a generic title.
        if(table.flag == 3) {
            setTitle("Edit Shot Table Column");
        } else if(table.flag == 4) {
            setTitle("Edit Receiver Table Column");
        } else if(table.flag == 5) {
            setTitle("Edit Trace Table Column");
        } else {
            setTitle("Edit Table Column");
        }

        // init must run after this.table is set, because the panels it builds fill their combo
        // boxes from table.headers.
        init();

        // register a WindowListener

        WindowListener wndCloser =
              new WindowAdapter()
              {  public void windowClosing(WindowEvent we)
                 {  close();  }
              };
        // Closing from the window frame also goes through close, as do the Exit item and the Close
        // button.
        addWindowListener(wndCloser);
    }

/**
 *  Auxiliary function for the constructor
 *
 */

    private void init()
    {
        addMenu();

        Container contentPane = getContentPane();
        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(contentLayout);

        // The panels are stacked one per grid row in this order: math inputs, condition,
        // Apply/Close buttons, then the status bar with no insets.
        int row = 0;
        JPanel panel = getInput();
        c.gridx = 0;  c.gridy = row++;
        c.weightx = 0;  c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10,10,0,10);
        contentLayout.setConstraints(panel, c);
        contentPane.add(panel);

        panel = getConditionPanel();
        c.gridy = row++;
        contentLayout.setConstraints(panel, c);
        contentPane.add(panel);

        panel = getActionPanel();
        c.gridy = row++;
        contentLayout.setConstraints(panel, c);
        contentPane.add(panel);

        statusBar = new StatusBar();
        c.gridy = row++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0,0,0,0);
        contentLayout.setConstraints(statusBar, c);
        contentPane.add(statusBar);

        // All check boxes start unchecked, so these calls leave the constant text fields and every
        // condition widget disabled and the operand combo boxes enabled.
        setButtonEnabled();
        setButtonEnabled3();
    }

/**
 *  Make a menu.
 *
 */

    private void addMenu()
    {
        JMenuBar mb = new JMenuBar();
        setJMenuBar(mb);

        JMenu fileMenu = new JMenu("File");
        mb.add(fileMenu);

        JMenuItem loadItem = new JMenuItem("Load Parameters");
        ActionListener l = new ActionListener()
                           {
                              public void actionPerformed (ActionEvent e)
                              { load(); }
                           };
        loadItem.addActionListener(l);

        JMenuItem saveItem = new JMenuItem("Save Parameters");
        l = new ActionListener()
            {
                public void actionPerformed (ActionEvent e)
                { save(); }
            };
        saveItem.addActionListener(l);

        // Exit closes the dialog through close, like the Close button and the window frame.
        JMenuItem exitItem = new JMenuItem("Exit");
        fileMenu.add(exitItem);
        // register Exit menu item
        l = new ActionListener()
            {  public void actionPerformed (ActionEvent e)
               {  close();  }
            };
        exitItem.addActionListener(l);
    }

    private JPanel getInput()
    {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(
                      new EtchedBorder(), "Math", TitledBorder.CENTER,
                                   TitledBorder.TOP, new Font("Times", Font.PLAIN, 12), Color.black));

        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        panel.setLayout(contentLayout);

        // Each operand row holds a column combo box, a text field for a constant and a Constant
        // check box; the combo gets every header (mode 1) and starts with no selection, so the
        // user must pick one.
        JLabel label = new JLabel("Operand1 :");
        operand1Text = new JTextField(8);
        operand1Type = new JCheckBox("Constant");
        operand1Box = new JComboBox();
        setBoxData(operand1Box, 1);
        operand1Box.setSelectedIndex(-1);
        JPanel panel0 = new JPanel();
        panel0.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel0.add(operand1Box);
        panel0.add(operand1Text);
        panel0.add(operand1Type);

        int row = 0;
        c.gridx = 0;  c.gridy = row;
        c.weightx = 0;  c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,10,0,10);
        contentLayout.setConstraints(label, c);
        panel.add(label);

        c.gridx = 1;  c.gridy = row++;
        contentLayout.setConstraints(panel0, c);
        panel.add(panel0);

        label = new JLabel("Operator :");
        operatorBox = new JComboBox();
        // The items carry padding spaces; getInputData trims them, so apply compares against the
        // bare symbols +, -, x, / and %.
        operatorBox.addItem("  +  ");
        operatorBox.addItem("  -  ");
        operatorBox.addItem("  x  ");
        operatorBox.addItem("  /  ");
        operatorBox.addItem("  %  ");
        operatorBox.setSelectedIndex(-1);
 
        panel0 = new JPanel();
        panel0.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel0.add(operatorBox);

        c.gridx = 0;  c.gridy = row;
        contentLayout.setConstraints(label, c);
        panel.add(label);

        c.gridx = 1;  c.gridy = row++;
        contentLayout.setConstraints(panel0, c);
        panel.add(panel0);

        label = new JLabel("Operand2 :");
        operand2Text = new JTextField(8);
        operand2Type = new JCheckBox("Constant");
        operand2Box = new JComboBox();
        setBoxData(operand2Box, 1);
        operand2Box.setSelectedIndex(-1);
        panel0 = new JPanel();
        panel0.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel0.add(operand2Box);
        panel0.add(operand2Text);
        panel0.add(operand2Type);

        c.gridx = 0;  c.gridy = row;
        contentLayout.setConstraints(label, c);
        panel.add(label);

        c.gridx = 1;  c.gridy = row++;
        contentLayout.setConstraints(panel0, c);
        panel.add(panel0);

        label = new JLabel("Output :");
        outputBox = new JComboBox();
        // Mode 2 lists only columns whose editables flag is true, so the output can only be an
        // editable column.
        setBoxData(outputBox, 2);
        outputBox.setSelectedIndex(-1);
        panel0 = new JPanel();
        panel0.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel0.add(outputBox);

        c.gridx = 0;  c.gridy = row;
        contentLayout.setConstraints(label, c);
        panel.add(label);

        c.gridx = 1;  c.gridy = row++;
        contentLayout.setConstraints(panel0, c);
        panel.add(panel0);

        // These action commands route the two check boxes to setButtonEnabled in actionPerformed.
        operand1Type.setActionCommand("Constant Operand1");
        operand1Type.addActionListener(this);
        operand2Type.setActionCommand("Constant Operand2");
        operand2Type.addActionListener(this);

        return panel;
    }

    private JPanel getConditionPanel()
    {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(
                      new EtchedBorder(), "Math Condition", TitledBorder.CENTER,
                                   TitledBorder.TOP, new Font("Times", Font.PLAIN, 12), Color.black));

        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        panel.setLayout(contentLayout);

        int row = 0;
        // The check box is labelled Apply, but its action command is set to Math Condition below,
        // so toggling it only enables the condition widgets and does not reach apply.
        operandType3 = new JCheckBox("Apply");
        operandBox3 = new JComboBox();
        setBoxData(operandBox3, 0);
        operandBox3.setSelectedIndex(-1);
        operatorBox3 = new JComboBox();
        // As with the math operators, these padded symbols are trimmed before apply maps them to
        // codes 1 to 6.
        operatorBox3.addItem("  >  ");
        operatorBox3.addItem("  <  ");
        operatorBox3.addItem("  >=  ");
        operatorBox3.addItem("  <=  ");
        operatorBox3.addItem("  ==  ");
        operatorBox3.addItem("  !=  ");
        operatorBox3.setSelectedIndex(-1);

        operandText3 = new JTextField(8);
        operandBox3 = new JComboBox();
        setBoxData(operandBox3, 0);
        operandBox3.setSelectedIndex(-1);

        JPanel panel0 = new JPanel();
        panel0.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel0.add(operandType3);
        panel0.add(operandBox3);
        panel0.add(operatorBox3);
        panel0.add(operandText3);

        row++;

        c.gridy = row;
        contentLayout.setConstraints(panel0, c);
        panel.add(panel0);

        operandType3.setActionCommand("Math Condition");
        operandType3.addActionListener(this);

        return panel;
    }

    /**
     * Adds column names from table.headers to the box in header order. An in1out2 of 2 keeps only
     * headers whose editables entry is true; any other value adds all of them. editables is
     * indexed in step with headers, so it must be at least as long.
     */
    private void setBoxData(JComboBox box, int in1out2)
    {
        String[] names = table.headers;
        boolean[] editables = table.editables;
        int n = names.length;
        for(int i = 0; i < n; i++) {
            if(in1out2 == 2) {
                if(editables[i]) {
                    box.addItem(names[i]);
                }
            } else {
                box.addItem(names[i]);
            }
        }
    }

    /**
     * Checking a Constant box enables its text field and disables its column box, and unchecking
     * does the reverse, matching how getInputData picks its source.
     */
    private void setButtonEnabled()
    {
        boolean ok1 = operand1Type.isSelected();
        boolean ok2 = operand2Type.isSelected();
        operand1Text.setEnabled(ok1);
        operand2Text.setEnabled(ok2);
        operand1Box.setEnabled(!ok1);
        operand2Box.setEnabled(!ok2);
    }

    /**
     * The condition check box enables or disables the condition column, comparison and number
     * together.
     */
    private void setButtonEnabled3()
    {
        boolean ok1 = operandType3.isSelected();
        operandText3.setEnabled(ok1);
        operandBox3.setEnabled(ok1);
        operatorBox3.setEnabled(ok1);
    }

    private JPanel getActionPanel()
    {
        applyButton = new JButton("Apply");
        applyButton.addActionListener(this);

        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(this);

        JPanel actionPanel = new JPanel();
        actionPanel.add(applyButton);
        actionPanel.add(closeButton);
        return actionPanel;
    }

/**
 *  Called when clicks the button.
 *
 *  @param  event       Action event
 */

    public void actionPerformed(ActionEvent event)
    {
        // Commands are trimmed before matching; Apply and Close come from the button labels, the
        // others from the commands set on the check boxes.
        String msg = event.getActionCommand().trim();
        if(msg.compareTo("Apply") == 0) {
            apply(null);
        } else if(msg.compareTo("Close") == 0) {
            close();
        } else if(msg.compareTo("Constant Operand1") == 0) {
            setButtonEnabled();
        } else if(msg.compareTo("Constant Operand2") == 0) {
            setButtonEnabled();
        } else if(msg.compareTo("Math Condition") == 0) {
            setButtonEnabled3();
        }
    }

    /**
     * Returns the trimmed constant text when a check box is given and checked, or null if that
     * text does not parse as a float, e.g. " 2.5 " gives "2.5" and "abc" gives null. Otherwise it
     * returns the trimmed selected combo item, or null when nothing is selected; a null text field
     * or check box always takes the combo path.
     */
    private String getInputData(JComboBox comboBox, JTextField textField, JCheckBox checkBox)
    {
        boolean ok = false;
        if(textField != null && checkBox != null) {
            ok = checkBox.isSelected();
        }
        if(ok) {
            try {
                String str = textField.getText();
                // only validates that the constant is a number
                Float.parseFloat(str.trim());
                return str.trim();
            } catch (Exception e) {
                return null;
            }
        } else {
            Object object = comboBox.getSelectedItem();
            if(object == null) {
                return null;
            } else {
                return ((String)object).trim();
            }
        }
    }

    /**
     * Validates every input, gathers all problems into one error dialog, maps the choices to
     * column indexes and operator codes, and hands them to runTask.
     */
    private void apply(String fileName)
    {
        String err = "";
        // Without a table model nothing can be edited, so this check comes before any input is
        // read.
        if(table.tableModel == null) {
           err = "Table is not valid, close wimdow.";
           JOptionPane.showMessageDialog(this, err, "Error",
                                      JOptionPane.ERROR_MESSAGE);
           return;
        }

        String operand1 = getInputData(operand1Box, operand1Text, operand1Type);
        String operand2 = getInputData(operand2Box, operand2Text, operand2Type);
        String operator = getInputData(operatorBox, null, null);
        String output = getInputData(outputBox, null, null);
        if(operand1 == null) {
           err = err + "Operand1 is not valid.\n";
        }
        if(operand2 == null) {
           err = err + "Operand2 is not valid.\n";
        }
        if(operator == null) {
           err = err + "Operator is not valid.\n";
        }
        if(output == null) {
           err = err + "Output is not valid.\n";
        }
        // err starts empty and every message is longer than one character, so any failed check
        // stops here before a column index is looked up.
        if(err.length() > 1) {
           JOptionPane.showMessageDialog(this, err, "Error",
                                      JOptionPane.ERROR_MESSAGE);
          return;
        }

        // Operator codes: + is 1, - is 2, x is 3, / is 4, % is 5; doJobs branches on these codes.
        int op = 0;
        if(operator.compareTo("+") == 0) {
            op = 1;
        } else if(operator.compareTo("-") == 0) {
            op = 2;
        } else if(operator.compareTo("x") == 0) {
            op = 3;
        } else if(operator.compareTo("/") == 0) {
            op = 4;
        } else if(operator.compareTo("%") == 0) {
            op = 5;
        }
        // getTraceField gives -1 when the text matches no header, which is how doJobs tells a
        // constant operand from a column; e.g. a constant of 2.5 matches no header and gives -1.
        int op1 = getTraceField(operand1);
        int op2 = getTraceField(operand2);
        int op3 = getTraceField(output);

        // With these defaults there is no condition: a cop1 of -1 makes doJobs process every row.
        int cop1 = -1;
        int cop2 = -1;
        float cf3 = 0;
        if(operandType3.isSelected()) {
            String operand3 = getInputData(operandBox3, null, null);
            String operator3 = getInputData(operatorBox3, null, null);
            if(operand3 == null) {
                err = err + "Condition Operand1 is not valid.\n";
            }
            if(operator3 == null) {
                err = err + "Condition Operator is not valid.\n";
            }
            try {
                // The right side of the condition is a number typed into operandText3, never a
                // column.
                cf3 = Float.parseFloat(operandText3.getText().trim());
            } catch (Exception e) {
                err = err + "Condition Operand2 is not valid.\n";
            }

            if(err.length() > 1) {
               JOptionPane.showMessageDialog(this, err, "Error",
                                      JOptionPane.ERROR_MESSAGE);
               return;
            }

            // Comparison codes: > is 1, < is 2, >= is 3, <= is 4, == is 5, != is 6.
            cop1 = getTraceField(operand3);
            if(operator3.compareTo(">") == 0) {
                cop2 = 1;
            } else if(operator3.compareTo("<") == 0) {
                cop2 = 2;
            } else if(operator3.compareTo(">=") == 0) {
                cop2 = 3;
            } else if(operator3.compareTo("<=") == 0) {
                cop2 = 4;
            } else if(operator3.compareTo("==") == 0) {
                cop2 = 5;
            } else if(operator3.compareTo("!=") == 0) {
                cop2 = 6;
            }
        }

        runTask(op1, op2, op3, op, cop1, cop2, cf3);
    }

/**
 *  Close the dialog.
 */

    private void close()
    {
        // Clears the references to the table, status bar and math input widgets, then hides and
        // disposes the dialog.
        table = null;
        statusBar = null;
        operand1Type = null;
        operand2Type = null;
        operand1Text = null;
        operand1Text = null;
        operand2Text = null;
        operand1Box = null;
        operand2Box = null;
        outputBox = null;
        operatorBox = null;

        setVisible(false);
        dispose();
    }

/**
 *  Get the field number of the trace.
 */

    private int getTraceField(String str)
    {
        // Linear search for the first header exactly equal to str, returning its index or -1 when
        // none matches; that index is the column position used in tableData and types.
        String[] names = table.headers;
        int n = names.length;
        for(int i = 0; i < n; i++) {
            if(str.compareTo(names[i]) == 0) {
                return i;
            }
        }
        return -1;
    }

    private void load()
    {
        // Opens a load file dialog filtered to *_geom_edit.parm files.
        TomoFileDialog fileDialog = new TomoFileDialog(this, "Load Parameters",
                                                      FileDialog.LOAD, "*_geom_edit.parm");
        fileDialog.getFileName();
    }

    private void save()
    {
        TomoFileDialog fileDialog = new TomoFileDialog(this, "Save Parameters",
                                                      FileDialog.SAVE, "*_geom_edit.parm");
        // When no file name comes back, nothing is applied.
        String fileName = fileDialog.getFileName();
        if(fileName == null) {
            return;
        }

        apply(fileName);
    }

/**
 *  Run in the event thread.
 *
 */

    private void runTask(int op1, int op2, int op3, int op,
                         int cop1, int cop2, float cf3)
    {
        // Runs on the calling thread, so Apply stays disabled and the status text stays shown for
        // the whole edit.
        statusBar.setText("Editing Column ...");
        applyButton.setEnabled(false);

        try {
            // extractTableModel is called before doJobs reads table.tableData, nSample and types.
            table.extractTableModel();
            doJobs(op1, op2, op3, op, cop1, cop2, cf3);
            geomButtons.saveButton.setEnabled(true);
            JOptionPane.showMessageDialog(this,
                               "Edit table column finished.",
                                "Info", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e){
            // Any exception, such as a NumberFormatException from a non-numeric cell or constant,
            // is shown in an error dialog. Rows edited before the failure keep their new values,
            // and the save button is not enabled.
            Debug.printStackTrace(e);
            JOptionPane.showMessageDialog(this,
                      e.getMessage(), "Error",
                      JOptionPane.ERROR_MESSAGE);
        }
        // Reached on success and failure alike, so Apply is re-enabled and the status bar reset
        // either way.
        applyButton.setEnabled(true);
        statusBar.setText("");
        statusBar.setProgressValue(0);
    }

/**
 *  Apply the column math to every row that meets the condition.
 *
 */

    private void doJobs(int op1, int op2, int op3, int op, int cop1, int cop2, float cf3)
                        throws Exception
    {
        // Operand, condition and output values are column indexes into each row of tableData, with
        // -1 meaning a constant operand or no condition.
        int nSample = table.nSample;
        String[][] tableData = table.tableData;
        String[] types = table.types;

        float f1 = 0, f2 = 0, out = 0;
        // Constant operands are parsed once before the loop, while column operands are parsed
        // again for each row below.
        if(op1 == -1) {
            f1 = Float.parseFloat(operand1Text.getText().trim());
        }
        if(op2 == -1) {
            f2 = Float.parseFloat(operand2Text.getText().trim());
        }

        for(int i = 0; i < nSample; i++) {
            // Rows that fail the condition are skipped unchanged. For > with cf3 = 10, a row value
            // of 10 is skipped and 10.5 is edited.
            if(cop1 != -1) {
                float cf1 = Float.parseFloat(tableData[i][cop1].trim());
                if(cop2 == 1) {
                    if(cf1 <= cf3) {
                        continue;
                    }
                } else if(cop2 == 2) {
                    if(cf1 >= cf3) {
                        continue;
                    }
                } else if(cop2 == 3) {
                    if(cf1 < cf3) {
                        continue;
                    }
                } else if(cop2 == 4) {
                    if(cf1 > cf3) {
                        continue;
                    }
                } else if(cop2 == 5) {
                    // Equality uses a tolerance of 0.0001, so with cf3 = 5 a value of 5.00005
                    // counts as equal: it is edited for == and skipped for !=.
                    if(Math.abs(cf1 - cf3) > 0.0001f) {
                        continue;
                    }
                } else if(cop2 == 6) {
                    if(Math.abs(cf1 - cf3) < 0.0001f) {
                        continue;
                    }
                }
            }

            if(op1 != -1) {
                f1 = Float.parseFloat(tableData[i][op1].trim());
            }

            if(op2 != -1) {
                f2 = Float.parseFloat(tableData[i][op2].trim());
            }

            if(op == 1) {
                out = f1 + f2;
            } else if(op == 2) {
                out = f1 - f2;
            } else if(op == 3) {
                out = f1 * f2;
            } else if(op == 4) {
                // For both / and %, a divisor whose magnitude is below 1e-8 gives 0 instead of
                // dividing; e.g. 7 / 2 gives 3.5, 7 % 2 gives 1, and 7 / 0 gives 0.
                if(Math.abs(f2) < 1.0e-08) {
                    out = 0;
                } else {
                    out = f1 / f2;
                }
            } else if(op == 5) {
                if(Math.abs(f2) < 1.0e-08) {
                    out = 0;
                } else {
                    out = f1 % f2;
                }
            }
            // The type of the output column decides the text: Integer truncates toward zero, so
            // 3.5 becomes 3 and -2.5 becomes -2, while Float keeps the float text. For any other
            // type the tableData cell is left as it was.
            if(types[op3].compareTo("Integer") == 0) {
                tableData[i][op3] = String.valueOf((int)out);
            } else if(types[op3].compareTo("Float") == 0) {
                tableData[i][op3] = String.valueOf(out);
            }
            // Each processed cell is also passed to table.setValueAt with its row and column
            // index.
            table.setValueAt(tableData[i][op3], i, op3);
        }
        // dirty is set after the loop, even when the condition skipped every row.
        table.dirty = true;
        table.repaint();
    }
}
