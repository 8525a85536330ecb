package com.torvatec.gui.util;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.Test;

/**
 * The job table's sorter: a header click sorts by that column (numbers as numbers), a second
 * click reverses, a third restores model order, and view rows map to the model's rows, which is
 * how JobManager finds the selected job's ID.
 */
public class TableSorterTest {

	@Test
	public void headerClicksSortAndRowsMapToModel() {
		DefaultTableModel model = new DefaultTableModel(new Object[][] {
				{"a", "10"}, {"b", "9"}, {"c", "100"}}, new Object[] {"ID", "Size"});
		JTable table = new JTable(model);
		TableSorter sorter = new TableSorter(table.getModel(), table.getTableHeader());
		table.setModel(sorter);

		click(table.getTableHeader(), 1);
		assertEquals("b a c", ids(sorter));
		click(table.getTableHeader(), 1);
		assertEquals("c a b", ids(sorter));
		click(table.getTableHeader(), 1);
		assertEquals("a b c", ids(sorter));

		click(table.getTableHeader(), 1);
		model.addRow(new Object[] {"d", "1"});
		sorter.fireTableDataChanged();
		assertEquals("d b a c", ids(sorter));
		sorter.setValueAt("x", 0, 0);
		assertEquals("x", model.getValueAt(3, 0));
	}

	private static void click(JTableHeader header, int column) {
		int x = header.getHeaderRect(column).x + 2;
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, x, 2, 1, false));
	}

	private static String ids(TableSorter sorter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sorter.getRowCount(); i++) {
			sb.append(i == 0 ? "" : " ").append(sorter.getValueAt(i, 0));
		}
		return sb.toString();
	}
}
