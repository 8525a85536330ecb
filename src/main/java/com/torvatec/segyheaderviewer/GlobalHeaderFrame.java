/*
 * Shows the binary header of a SEG-Y file in an editable three-column table inside a non-modal
 * dialog, and writes edited values back to the file. createApp builds the dialog, whose init adds
 * a GlobalHeaderPanel. The panel creates a GlobalHeaderTable, which opens the file through
 * SEGYData and fills a GlobalHeaderModel with each field's label, absolute offset and decoded
 * value from GlobalHeader. The Update button reads the model's value column and rewrites every
 * field in order from byte 3200, using the byte order held in littleEndOrder. The table also reads
 * that field when loading, so it must be set before init runs.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.gui.util.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Container;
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
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class GlobalHeaderFrame extends JDialog {
     // littleEndOrder = false means big-endian byte order
    private boolean littleEndOrder = false;
    
    /**
     * Leaves littleEndOrder at false, so the file is read and written big-endian.
     */
    public GlobalHeaderFrame(Frame frame, String inputFileName) throws Exception {
        // false makes the dialog non-modal, so the owner frame stays usable while it is open.
        super(frame, false);        
        init(inputFileName, littleEndOrder);
        
        // Closing from the title bar goes through closeWindow, so the dialog is disposed rather
        // than only hidden.
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeWindow();
            }
        };
        addWindowListener(l);
    }

    public GlobalHeaderFrame(Frame frame, String inputFileName, boolean littleEndOrder) 
            throws Exception {
        super(frame, false);        
        // Must come before init, because GlobalHeaderTable reads this outer field, not the
        // argument passed down, to choose the byte order.
        this.littleEndOrder = littleEndOrder;
        
        init(inputFileName, littleEndOrder);
        
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeWindow();
            }
        };
        addWindowListener(l);
    }
    
    public static GlobalHeaderFrame createApp(Frame frame, String inputFileName) throws Exception {
        GlobalHeaderFrame d = new GlobalHeaderFrame(frame, inputFileName);
        // Replaces the fixed title that init sets with the file name.
        d.setTitle(inputFileName);
        d.setSize(550, 550);
        WindowUtil.showCentered(d);
        return d;
    }
    
    public static GlobalHeaderFrame createApp(Frame frame, String inputFileName, 
            boolean littleEndOrder) throws Exception {
        GlobalHeaderFrame d = new GlobalHeaderFrame(frame, inputFileName, littleEndOrder);    
        d.setTitle(inputFileName);
        d.setSize(550, 550);
        WindowUtil.showCentered(d);
        return d;
    }
    
    private void init(String inputFileName, boolean littleEndOrder) throws Exception {
        setTitle("SEGY File Header");

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        GlobalHeaderPanel globalHeaderPanel = new GlobalHeaderPanel(this, inputFileName, littleEndOrder);
        // The string constraint is the same as BorderLayout.CENTER, so the panel fills the dialog.
        contentPane.add(globalHeaderPanel, "Center");
    }
    
    /** closeWindow - для закрытия фрейма */
    private void closeWindow() {
        setVisible(false);
        dispose();
    }

////////////////////////////////////////////////////////////////////////////////
    private class GlobalHeaderPanel extends JPanel {
        private String inputFileName;
        private JDialog dialog;
        private GlobalHeaderTable globalHeaderTable;
        
        public GlobalHeaderPanel(JDialog dialog, String inputFileName, boolean littleEndOrder) 
                throws Exception {
            this.dialog = dialog;
            this.inputFileName = inputFileName;
            
            init(inputFileName, littleEndOrder);
        }

        private void init(String inputFileName, boolean littleEndOrder) throws Exception {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);


            int row = 0;
            // Any failure opening or decoding the file propagates out of the panel and dialog
            // constructors, so createApp throws before anything is shown.
            globalHeaderTable = new GlobalHeaderTable(inputFileName, littleEndOrder);        
            JScrollPane scrollPane = new JScrollPane(globalHeaderTable);
            c.gridx = 0;
            c.gridy = row++;
            // The scroll pane in row 0 takes all spare width and height.
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 10, 10, 10);
            layout.setConstraints(scrollPane, c);
            add(scrollPane);

            JButton updateButton = new JButton("Update");
            c.gridx = 0;
            // row is still 1 here and after the Close button, so Update and Close share one grid
            // cell; their left insets of -80 and 80 push them to either side of the centre.
            c.gridy = row;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(10, -80, 10, 0);
            layout.setConstraints(updateButton, c);
            add(updateButton);

            ActionListener l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    updateGlobalHeader();
                }
            };
            updateButton.addActionListener(l);

            JButton closeButton = new JButton(" Close ");
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0;
            c.weighty = 0;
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

        /** updateGlobalHeader - обновление global header */
        private void updateGlobalHeader() {
            RandomAccessFile raf = null;
            int i = 0;
            Object[][] data = null;
            SEGYMap.Field[] globalField = null;
            byte[] shortData = new byte[2];

            try {
                // Starting an edit first stops any edit in progress, which commits text still
                // being typed in the Value column to the model before it is read; column 1 itself
                // is not editable.
                globalHeaderTable.editCellAt(1, 1);
                final int NUM_FIELDS = 112;
                data = globalHeaderTable.model.data;
                globalField = globalHeaderTable.model.globalField;
                // Opened read-write, so a missing or unwritable file raises an IOException that
                // the first catch reports.
                raf = new RandomAccessFile(inputFileName, "rw");
                // Fields are written back to back from byte 3200 in getGlobalFields order,
                // mirroring how GlobalHeader reads them. RandomAccessFile writes the high byte
                // first, so values are byte-swapped first when the file is little-endian.
                raf.seek(3200);
                    
                for(i = 0;i < NUM_FIELDS;i++) {
                    // Every row is rewritten, including unchanged ones, from the string currently
                    // in the Value column.
                    String str = (String)data[i][2];
                    if( globalField[i].type.equals("FLOAT") ) {                    
                        int v = Float.floatToIntBits(Float.parseFloat(str));
                        raf.writeInt(GlobalHeaderFrame.this.littleEndOrder ? Integer.reverseBytes(v) : v);
                    }
                    else if( globalField[i].type.equals("INT") ) {                    
                        int v = Integer.parseInt(str);
                        raf.writeInt(GlobalHeaderFrame.this.littleEndOrder ? Integer.reverseBytes(v) : v);
                    }
                    else if( globalField[i].type.equals("SHORT") || globalField[i].type.equals("INT2B") ) {
                        int num = Integer.parseInt(str);
                        if( GlobalHeaderFrame.this.littleEndOrder ) {
                            // The swapped value is a sign-extended short, so it always falls
                            // within the short range.
                            num = Short.reverseBytes((short)num);
                        }
                        // Values outside the short range, such as 40000 shown unsigned from a
                        // big-endian file, go through putShort instead of writeShort.
                        if( -32768 <= num && num <= 32767 ) {
                            raf.writeShort(num);
                        }
                        else {
                            putShort(num, shortData);
                            raf.write(shortData, 0, 2);
                        }
                    }                
                }
            }
            catch(IOException e) {
                JOptionPane.showMessageDialog(dialog, "Error: " + e.getMessage(), "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
            catch(Exception e) {
                // Reached mostly when a value fails to parse. i still indexes the failing row,
                // whose label and offset go into the message, and rows before i have already been
                // written to the file.
                String err = null;
                if( globalField[i].type.equals("FLOAT") ) {
                    err = "Error: " + data[i][0] + " ( " + data[i][1] + " )" + " must be a float.";
                }
                else if( globalField[i].type.equals("INT") ) {
                    err = "Error: " + data[i][0] + " ( " + data[i][1] + " )" + " must be a integer.";
                }
                else if( globalField[i].type.equals("SHORT") || globalField[i].type.equals("INT2B") ) {
                    err = "Error: " + data[i][0] + " ( " + data[i][1] + " )" + " must be a short.";
                }
                JOptionPane.showMessageDialog(dialog, err, "Error", JOptionPane.ERROR_MESSAGE);
            }

            try {
                // The empty catch also covers raf being null when opening the file failed.
                raf.close();
            }
            catch(Exception e) {}    
        }//end updateGlobalHeader()

        /**
         * Splits num into two bytes, high byte first: 40000 (0x9C40) gives data[0] = 0x9C and
         * data[1] = 0x40, and any bits above the low 16 are dropped.
         */
        private void putShort(int num, byte[] data) {
            int n = 0x00;
            n = 0xFF & num;
            data[1] = (byte)n; // without sign extension

            n = 0xFF & (num>>8);
            data[0] = (byte)n; // without sign extension
        }//putShort(int num, byte[] data)        
    }
////////////////////////////////////////////////////////////////////////////////
    
 
    class GlobalHeaderTable extends JTable {
        GlobalHeaderModel model;
        
        public GlobalHeaderTable(String inputFileName, boolean littleEndOrder) 
                throws Exception {
            init(inputFileName);
        }

        public void init(String inputFileName) throws Exception {
            Font font = new Font(getFont().getName(), getFont().getStyle(), 11);
            setFont(font);
            int readerType = SEGYData.FILE_HEADER_READER;
            // SEGYData takes a big-endian flag, so the dialog's little-endian flag is negated.
            SEGYData segyData = new SEGYData(inputFileName, readerType, 
                    !GlobalHeaderFrame.this.littleEndOrder);
            segyData.close();
            
            model = new GlobalHeaderModel(segyData);
            setModel(model);
            
            initColumnSizes();
        }
        
        private void initColumnSizes() {
            // Preferred widths of 200, 20 and 20 give the name column most of the space when the
            // table resizes its columns.
            for(int i = 0;i < 3;i++) {
                TableColumn column = getColumnModel().getColumn(i);           
                if(i == 0) {
                    column.setPreferredWidth(200);
                }
                else {
                    column.setPreferredWidth(20);
                }
            }    
        }
        
        /**
         * Each row holds a label, an absolute file offset and a value, all as strings.
         * updateGlobalHeader reads data and globalField directly, so row i must stay aligned with
         * field i.
         */
        private class GlobalHeaderModel extends AbstractTableModel {
            String[] columnNames = { "Name of Field", "Offset", "Value" };
            Object[][] data;
            SEGYMap.Field[] globalField;
            
            public GlobalHeaderModel(SEGYData segyData) throws Exception {
                final int GLOBAL_FIELD_COUNT = 112;
                GlobalHeader globalHeader = segyData.getGlobalHeader();
                SEGYMap segyMap = new SEGYMap();
                int segyStart = 3200; // binary header follows the 3200-byte text header

                globalField = new SEGYMap.Field[GLOBAL_FIELD_COUNT];
                globalField = segyMap.getGlobalFields();
                data = new Object[GLOBAL_FIELD_COUNT][3];
                String[] globalHeaderValues = globalHeader.getGlobalHeaderValues();

                for(int i = 0; i < GLOBAL_FIELD_COUNT; i++) { // global header loop
                    data[i][0] = globalField[i].label;
                    // Offsets are made absolute: a field at offSet 16 shows as "3216".
                    data[i][1] = String.valueOf( segyStart + globalField[i].offSet );
                    data[i][2] = globalHeaderValues[i];
                }
            }
            
            public int getColumnCount() { return columnNames.length; }
            public int getRowCount() { return data.length; }
            public String getColumnName(int col) { return columnNames[col]; }
            public Object getValueAt(int row, int col) { return data[row][col]; }
            /**
             * Every column takes its class from row 0, which holds strings here, so all columns
             * get the string renderer and editor.
             */
            public Class getColumnClass(int c) { return getValueAt(0, c).getClass(); }      
            
            public boolean isCellEditable(int row, int col) {
                // Note that the data/cell address is constant,
                // no matter where the cell appears onscreen.
                if( col == 2 ) { 
                    // Only the Value column can be edited; the name and offset columns stay fixed.
                    return true; 
                } 
                else {
                    return false; 
                }
            }
            
            public void setValueAt(Object value, int row, int col) {
                // Edits change only this in-memory array; nothing reaches the file until Update is
                // pressed.
                data[row][col] = value;
            }
        }
    }
}
