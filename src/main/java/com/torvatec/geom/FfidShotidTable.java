/*
 * Shows a non-modal, read-only table that pairs each field record of GeomDoc (FFID, start, end)
 * with the shot record at the same position (ShotID, start, end), and marks conflicting rows by
 * keeping them selected in a light red. setData fills the int matrix tableData and the parallel
 * flag array dataOk. getTabel copies both into a DefaultTableModel. A click on a column header
 * sorts both arrays together, rewrites the model and rebuilds the selection from dataOk, so the
 * two arrays must stay row-aligned.
 */
package com.torvatec.geom;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class FfidShotidTable extends JDialog {

	private MyTableModel tableModel;
	/**
	 * One row per sample and one int per header column; a row past the end of the field or shot
	 * list keeps zeros in that side's three columns.
	 */
	private int[][] tableData;
	private boolean[] dataOk;	 //false means this pair of ffid-shotid has conflict
	
	private int nHeader;
	private int nSample;
	private JTable table;

	private GeomDoc doc;

	public FfidShotidTable( Frame frame, GeomDoc doc) {
		super(frame, false);
		setTitle("FFID and ShotID");
	
		this.doc = doc;
		
		init();
		
		WindowListener listener = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		};
		addWindowListener(listener);
	}

	private void init() {
		String[] headers = { "Sqr#", "FFID", "Start", "End", "ShotID", "Start",
				"End" };
		nHeader = headers.length;
		
		setData();

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		JScrollPane scrollPane = getTabel(headers);
		contentPane.add(scrollPane, BorderLayout.CENTER);
	}

	private void setData() {
		
		int nf = doc.getFieldCount();
		int ns = doc.getShotCount();
		
		// For example, 5 fields and 3 shots give 5 rows, and rows 4 and 5 keep ShotID, Start and
		// End at 0 when they are compared below.
		nSample = Math.max(nf, ns);
		tableData = new int[ nSample][ nHeader];
		dataOk = new boolean[ nSample];
		for( int i=0; i<nSample; i++) {
			tableData[i][0] = i+1;
			if( i<nf) {
				GeomFieldData data = doc.getField( i);
				tableData[i][1] = data.id;
				tableData[i][2] = data.start + 1;
				tableData[i][3] = data.end + 1;
			}
			if( i<ns) {
				GeomUniqueData data = doc.shotData[i];
				tableData[i][4] = data.id;
				tableData[i][5] = data.start +1 ;
				tableData[i][6] = data.end + 1;
			}
			// A row is good only when the field and the shot cover the same 1-based start and end;
			// the FFID and ShotID values are not compared with each other here.
			if( tableData[i][2]==tableData[i][5] && tableData[i][3]==tableData[i][6]) {
				dataOk[i] = true;
			}
			else {
				dataOk[i] = false;
			}
		}
		
		// An FFID appearing twice among the first nf rows flags every row holding it, even when
		// its range matches; the zero-padded rows after nf are not scanned, so their zeros never
		// count as duplicates.
		for( int i=0; i<nf; i++) {
			for( int j=i+1; j<nf; j++) {
				if( tableData[i][1] == tableData[j][1]) {
					dataOk[i] = false;
					dataOk[j] = false;
				}
			}
		}
		for( int i=0; i<ns; i++) {
			for( int j=i+1; j<ns; j++) {
				if( tableData[i][4] == tableData[j][4]) {
					dataOk[i] = false;
					dataOk[j] = false;
				}
			}
		}
		
	}

	private JScrollPane getTabel(String[] headers) {
		Object[][] object = new Object[ nSample][ nHeader];
		for( int i=0; i<nSample; i++) {
			for( int j=0; j<nHeader; j++) {
				object[i][j] = new Integer( tableData[i][j]);
			}
		}

		tableModel = new MyTableModel(headers, object);
		table = new JTable(tableModel);
		// Conflict rows are shown by selecting them, so the selection colour is the conflict
		// highlight.
		table.setSelectionBackground(Color.red.brighter());
		
		for( int i=0; i<nSample; i++) {
			if( !dataOk[i]) {
				table.addRowSelectionInterval(i, i);
			}
		}

		TableColumn column1 = table.getColumnModel().getColumn(0);
		column1.setPreferredWidth(30);

		ButtonHeaderRenderer renderer = new ButtonHeaderRenderer();
		TableColumnModel model = table.getColumnModel();
		int n = headers.length;
		for (int i = 0; i < n; i++) {
			model.getColumn(i).setHeaderRenderer(renderer);
		}
		JTableHeader header = table.getTableHeader();
		header.addMouseListener(new HeaderListener(header, renderer));

		JScrollPane scrollPane = new JScrollPane(table,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		return scrollPane;
	}

	private void exit() {
		setVisible(false);
		tableModel = null;
		tableData = null;
		dispose();
	}

	class MyTableModel extends DefaultTableModel {
		public MyTableModel(Object[] name) {
			super(name, 0);
		}

		public MyTableModel(Object[] name, Object[][] data) {
			super(data, name);
		}

		public boolean isCellEditable(int r, int c) {
			return false;
		}
	}

	// The listener of header
	class HeaderListener extends MouseAdapter {

		JTableHeader header;
		ButtonHeaderRenderer renderer;

		HeaderListener(JTableHeader header, ButtonHeaderRenderer renderer) {
			this.header = header;
			this.renderer = renderer;
		}

		public void mousePressed(MouseEvent e) {

			int col = header.columnAtPoint(e.getPoint());
			renderer.setPressedColumn(col);
			header.repaint();
			
			if( col != -1) {
				// tableData columns follow model order, so the view index is converted in case the
				// user has dragged columns.
				sort(header.getTable().convertColumnIndexToModel(col));
			}

		}

		public void mouseReleased(MouseEvent e) {

			header.columnAtPoint(e.getPoint());
			renderer.setPressedColumn(-1); // clear
			header.repaint();

		}

	} // end of HeaderListener

	// This class creates header buttons
	class ButtonHeaderRenderer extends JButton implements TableCellRenderer {

		int pushedColumn = -1;

		public ButtonHeaderRenderer() {
			setMargin(new Insets(0, 0, 0, 0));
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			setText((value == null) ? "" : value.toString());
			boolean isPressed = (column == pushedColumn);

			getModel().setPressed(isPressed);
			getModel().setArmed(isPressed);
			return this;

		}

		public void setPressedColumn(int col) {
			pushedColumn = col;
		}

	} // end of ButtonHeaderRenderer
	
	/**
	 * Toggles direction: if the first row's value is below the last row's (or the middle row's
	 * when first and last are equal), the column is taken as ascending and ends descending.
	 * Example: values 3,1,2 give f01=3 and f02=2, so the result is 1,2,3; a second click sees 1<3
	 * and gives 3,2,1.
	 */
	private void sort(int index) {
		if( nSample==0) {
			return;
		}
		int f01 = tableData[0][index];
		int f02 = tableData[nSample-1][index];
		if( f01==f02) {
			f02 = tableData[ nSample/2][index];
		}
		
		boolean ascending=true;
		if( f01<f02) {
			ascending = false;
		}
		
		quicksort(tableData, index, 0, nSample-1, dataOk);
		
		// Descending order comes from reversing the ascending result, swapping whole rows and
		// their flags; with an odd count the middle row stays put.
		if( !ascending) {
			int m = nSample/2;
			for( int i=0; i<m; i++) {
				for( int k=0; k<nHeader; k++) {
					int temp = tableData[i][k];
					tableData[i][k] = tableData[nSample-1-i][k];
					tableData[nSample-1-i][k] = temp;
				}
				boolean temp = dataOk[i];
				dataOk[i] = dataOk[nSample-1-i];
				dataOk[nSample-1-i] = temp;
			}
		}
		
		for( int i=0; i<nSample; i++) {
			for( int j=0; j<nHeader; j++) {
				tableModel.setValueAt(new Integer( tableData[i][j]), i, j);
			}
		}
		// The old selection marked the old row positions, so it is cleared before the moved
		// conflict rows are reselected.
		table.removeRowSelectionInterval(0, nSample-1);
		for( int i=0; i<nSample; i++) {
			if( !dataOk[i]) {
				table.addRowSelectionInterval(i, i);
			}
		}
	}
	
	//quicksort algorithm
	private void quicksort( int[][] data, int index, int lo, int hi, boolean[] dataOk) {
		// Hoare-style partition around the middle row's key: i moves past smaller keys, j past
		// larger ones, and each out-of-place pair swaps all m columns plus the matching dataOk
		// entries, so rows stay whole. It then recurses on lo..j and i..hi; rows with equal keys
		// may end up in any order.
		int i=lo;
		int j=hi;
		int x=data[(lo+hi)/2][index];
		int m=data[0].length;
		
		int temp;
		
		do {
			while( data[i][index]<x) {
				i++;
			}
			while( data[j][index]>x) {
				j--;
			}
			if( i<=j) {
				for( int k=0; k<m; k++) {
					temp = data[i][k];
					data[i][k] = data[j][k];
					data[j][k] = temp;
				}
				boolean tb = dataOk[i];
				dataOk[i] = dataOk[j];
				dataOk[j] = tb;
				i++;
				j--;
			}
		}while( i<=j);
		
		if(lo<j) {
			quicksort( data, index, lo, j, dataOk);
		}
		if( i<hi) {
			quicksort( data, index, i, hi, dataOk);
		}
		
	}
}
