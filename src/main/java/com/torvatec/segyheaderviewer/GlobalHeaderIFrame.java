/*
 * Shows the first 3200 bytes of a SEGY file as a 40-row by 80-column grid of single characters and
 * writes edited characters back over those bytes. Loading runs checkFormat to choose EBCDIC or
 * plain byte decoding, then getData(int, int) fills the table model. The Update button commits the
 * open edit, copies the model with getData(JTable, int, int) and hands it to saveData, which
 * rewrites the same bytes. The dialog, its panel and its table all use the file name held by the
 * outer instance, and the table's row and col fields set both the read size and the write size.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.Debug;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.EBCDICWriter;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

public class GlobalHeaderIFrame extends JDialog {
    /**
     * Path of the SEGY file; the format check, the load and the save each reopen it by this name,
     * so it must be set before init runs, as the two-argument constructor does.
     */
    private String segyFileName;

    public GlobalHeaderIFrame() {
    }

    public GlobalHeaderIFrame(Frame frame, String segyFileName)
            throws Exception {
        // Non-modal, so the owner frame stays usable while the header grid is open.
        super(frame, false);
        this.segyFileName = segyFileName;
        init();
        // Closing from the title bar hides and disposes the dialog, the same steps the Close
        // button takes.
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                GlobalHeaderIFrame.this.setVisible(false);
                GlobalHeaderIFrame.this.dispose();
            }
        };
        addWindowListener(l);
    }

    public static  GlobalHeaderIFrame createApp(Frame frame, String segyFileName)
            throws Exception {
        GlobalHeaderIFrame d = new GlobalHeaderIFrame(frame, segyFileName);
        // Replaces the fixed title that init sets, so the window shows the file name.
        d.setTitle(segyFileName);
        d.setSize(1200, 800);
        WindowUtil.showCentered(d);
        return d;
    }

    private void init() throws Exception {
        setTitle("SEGY File Header Part-I");
        Container contentPane = getContentPane();
        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(contentLayout);

        // Building the panel builds the table, which reads the file at once; read errors are only
        // logged, so the dialog still opens with the unread cells empty.
        GlobalHeaderPanel globalHeaderPanel = new GlobalHeaderPanel(this);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 0, 0, 0);
        contentLayout.setConstraints(globalHeaderPanel, c);
        contentPane.add(globalHeaderPanel);
    }

    /**
     * Holds the scrolling table above the Update and Close buttons and keeps the owning dialog so
     * Close can dispose it.
     */
    class GlobalHeaderPanel extends JPanel {
        private JDialog frame;
        private GlobalHeaderTable globalHeaderTable;

        public GlobalHeaderPanel(JDialog dialog) throws Exception {
            frame = dialog;
            init(dialog);
        }

        private void init(JDialog frame) throws Exception {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);
            int row = 0;

            globalHeaderTable = new GlobalHeaderTable();
            // With 80 columns of 20 pixels the table is 1600 pixels wide, wider than the
            // 1200-pixel dialog, so a horizontal scrollbar is needed.
            JScrollPane scrollPanel = new JScrollPane(globalHeaderTable,
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 10, 10, 10);
            layout.setConstraints(scrollPanel, c);
            add(scrollPanel);

            final JButton updateButton = new JButton("Update");
            c.gridx = 0;
            c.gridy = row;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            // Update and Close share one grid row; left insets of -80 and 80 push them apart from
            // the centre so they sit side by side.
            c.insets = new Insets(10, -80, 10, 0);
            layout.setConstraints(updateButton, c);
            add(updateButton);
            ActionListener l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Errors from the update are only logged here; saveData shows its own message
                    // box when writing fails.
                    try {
                        updateGlobalHeader();
                    } catch (Exception ex) {
                        Debug.printStackTrace(ex);
                    }
                }
            };
            updateButton.addActionListener(l);

            final JButton closeButton = new JButton(" Close ");
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(10, 80, 10, 0);
            layout.setConstraints(closeButton, c);
            add(closeButton);
            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    closeWindow();
                }
            };
            closeButton.addActionListener(l);
        }

        /**
         * Asking to edit cell (1, 1) makes JTable stop any edit in progress first, so the
         * character being typed reaches the model before it is copied; column 1 is read-only, so
         * no new editor opens.
         */
        private void updateGlobalHeader() throws Exception {
            globalHeaderTable.editCellAt(1, 1);
            // Copies all 40 by 80 cells from the model, then writes them back starting at byte 0
            // of the file.
            String[][] data = getData(globalHeaderTable,
                    globalHeaderTable.row, globalHeaderTable.col);
            saveData(data, globalHeaderTable.row, globalHeaderTable.col);
        }

        public void closeWindow() {
            frame.setVisible(false);
            frame.dispose();
        }
    }

    /**
     * Fixed grid whose row and col fields decide how many bytes are read and written; 40 by 80
     * gives 3200, the same count checkFormat scans.
     */
    class GlobalHeaderTable extends JTable implements MouseListener {
        int row = 40;
        int col = 80;
        public GlobalHeaderTable() throws Exception {
            init();
            initColumnSizes();
            // Auto-resize is off so every column keeps its 20-pixel width instead of being
            // squeezed into the viewport.
            setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            setCellSelectionEnabled(false);
            // getData(JTable, int, int) reads through the view, so fixed column order keeps view
            // column j at byte j of its line.
            getTableHeader().setReorderingAllowed(false);
            getTableHeader().setResizingAllowed(false);
            // Lets a keystroke on a focused cell go straight to the editor component.
            setSurrendersFocusOnKeystroke(true);
            addMouseListener(this);
        }

        public void init() throws Exception {
            // Column headers are the 1-based positions 1 to 80.
            String[] name = new String[col];
            for (int i = 1; i <= col; i++) {
                name[i - 1] = "" + i;
            }
            // Reads the file during construction, so the table can only be built after
            // segyFileName is set.
            String[][] data = getData(row, col);
            DefaultTableModel dataModel = new MyTableModel(name, data);
            setModel(dataModel);
            setShowGrid(false);
        }

        private void initColumnSizes() {
            for (int i = 0; i < col; i++) {
                getColumnModel().getColumn(i).setPreferredWidth(20);
            }
        }

        /**
         * On a key press other than Enter, Tab or a navigation key the editor text is replaced by
         * a single space, so the typed character replaces the old one and the cell keeps the
         * space-plus-character form.
         */
        private KeyListener keyListener = new KeyListener() {
            public void keyPressed(KeyEvent ke) {
                if (ke.isActionKey() || ke.getKeyCode() == KeyEvent.VK_ENTER
                        || ke.getKeyCode() == KeyEvent.VK_TAB) {
                    return;
                }
                JTextField text = (JTextField) editorComp;
                text.selectAll();
                text.replaceSelection(" ");
            }

            public void keyReleased(KeyEvent ke) {
            }

            public void keyTyped(KeyEvent ke) {
            }
        };

        /**
         * A click starts editing the clicked cell; for the first four columns the model refuses,
         * and no editor component is opened for that cell.
         */
        public void mouseClicked(MouseEvent me) {
            if (me.getID() == MouseEvent.MOUSE_CLICKED) {
                Point point = me.getPoint();
                int r = rowAtPoint(point);
                int c = columnAtPoint(point);
                editCellAt(r, c);
                if (editorComp != null) {
                    KeyListener[] kl = editorComp.getKeyListeners();
                    // The key listener is attached only when the editor has none, so later clicks
                    // that reuse the same editor component do not stack duplicate listeners.
                    if (kl.length == 0) {
                        editorComp.addKeyListener(keyListener);
                    }
                }
            }
        }

        public void mouseReleased(MouseEvent me) {
        }

        public void mousePressed(MouseEvent me) {
        }

        public void mouseEntered(MouseEvent me) {
        }

        public void mouseExited(MouseEvent me) {
        }
    }

    class MyTableModel extends DefaultTableModel {
        public MyTableModel(Object[] name) {
            super(name, 0);
        }

        public MyTableModel(Object[] name, Object[][] data) {
            super(data, name);
        }

        @Override
        public boolean isCellEditable(int r, int c) {
            // The first four columns of every line are read-only; for example cell (5, 2) cannot
            // be edited while cell (5, 4) can.
            if (c < 4) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Reads each cell through the table's getValueAt and casts it to String; if a lookup or cast
     * fails the loops stop, the error is logged and the remaining entries stay null, which
     * saveData writes as byte 64.
     */
    private String[][] getData(JTable table, int row, int col) {
        String[][] data = new String[row][col];
        try {
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < col; j++) {
                    data[i][j] = (String) table.getValueAt(i, j);
                }
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
        return data;
    }

    /**
     * Reads row times col bytes from the start of the file, line by line; each byte becomes a
     * space followed by its character, converted from EBCDIC when checkFormat says so. With 40 by
     * 80, cell (2, 5) holds byte 2 x 80 + 5 = 165. If the file ends early the exception is logged
     * and the unread cells stay null.
     */
    private String[][] getData(int row, int col) {
        String[][] data = new String[row][col];
        boolean ebcdicFormat = checkFormat();
        RandomAccessFile reader = null;
        try {
            reader =  new RandomAccessFile(segyFileName, "r");
            char c;
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < col; j++) {
                    int b = reader.readUnsignedByte();
                    c = ebcdicFormat ? EBCDICWriter.cvt_ebc_asc(b) : (char)b;
                    data[i][j] = " " + Character.toString(c);
                }
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Debug.printStackTrace(e);
                }
            }
        }
        return data;
    }

    /**
     * Treats the header as EBCDIC as soon as any of the first 3200 bytes is above 127, otherwise
     * as plain bytes; a shorter file with no such byte before its end raises an exception that is
     * printed, and the result stays false.
     */
    private boolean checkFormat() {
        boolean ebcdicFormat = false;
        RandomAccessFile reader = null;
        try {
            reader =  new RandomAccessFile(segyFileName, "r");
            for (int i = 0; i < 3200; i++) {
                int b = reader.readUnsignedByte();
                if (b > 127) {
                    ebcdicFormat = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ebcdicFormat;
    }

    /**
     * Writes one byte per cell, line by line from byte 0, so 40 by 80 cells overwrite the first
     * 3200 bytes and leave the rest of the file as it was. Each cell is trimmed and its first
     * character converted to EBCDIC, whatever checkFormat found at load time; null or blank cells
     * become byte 64, and a cell ' A' gives the EBCDIC code of 'A'.
     */
    private void saveData(String[][] data, int row, int col) {
        try {
            RandomAccessFile writer =  new RandomAccessFile(segyFileName, "rw");
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < col; j++) {
                    String s = data[i][j];
                    if (s != null) {
                        s = s.trim();
                        if (s.length() > 0) {
                            char c = s.charAt(0);
                            int b = EBCDICWriter.cvt_asc_ebc(c);
                            writer.writeByte(b);
                        } else {
                            writer.writeByte(64);
                        }
                    } else {
                        writer.writeByte(64);
                    }
                }
            }
            writer.close();
        } catch (Exception e) {
            Debug.printStackTrace(e);
            JOptionPane.showMessageDialog(this,
                    "The file header could not be saved: " + e.getMessage(),
                    "Update", JOptionPane.ERROR_MESSAGE);
        }
    }
}
