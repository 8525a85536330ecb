/*
 * Checks the job table's sorter and the Job Manager that uses it. The first test wraps a
 * DefaultTableModel in a TableSorter, installs the sorter as the table's model, drives it with
 * synthetic header clicks and reads rows back in view order. The second test writes a created-jobs
 * XML file, reloads JobManager's model, selects job 2 through the sorter on the event thread, and
 * answers every shown option pane with Cancel.
 */
package com.torvatec.gui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torvatec.thrustLine.pstm.ClusterRun;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.Rule;
import org.junit.Test;

/**
 * The job table's sorter: a header click sorts by that column (numbers as numbers), a second
 * click reverses, a third restores model order, and view rows map to the model's rows, which is
 * how JobManager finds the selected job's ID.
 */
public class TableSorterTest {
	@Rule
	public ClusterRun run = new ClusterRun();

	@Test
	public void headerClicksSortAndRowsMapToModel() {
		DefaultTableModel model = new DefaultTableModel(new Object[][] {
				{"a", "10"}, {"b", "9"}, {"c", "100"}}, new Object[] {"ID", "Size"});
		JTable table = new JTable(model);
		TableSorter sorter = new TableSorter(table.getModel(), table.getTableHeader());
		table.setModel(sorter);

		// Sizes are strings, so a numeric sort gives 9, 10, 100 ("b a c"); a text sort would put
		// "100" before "9".
		click(table.getTableHeader(), 1);
		assertEquals("b a c", ids(sorter));
		click(table.getTableHeader(), 1);
		assertEquals("c a b", ids(sorter));
		click(table.getTableHeader(), 1);
		assertEquals("a b c", ids(sorter));

		// The fourth click starts a fresh ascending sort. After fireTableDataChanged the sorter
		// re-sorts, so the new size-1 row "d" comes first.
		click(table.getTableHeader(), 1);
		model.addRow(new Object[] {"d", "1"});
		sorter.fireTableDataChanged();
		assertEquals("d b a c", ids(sorter));
		// View row 0 is "d", which is model row 3, so the write must land there.
		sorter.setValueAt("x", 0, 0);
		assertEquals("x", model.getValueAt(3, 0));
	}


	/**
	 * Job Manager: Seq Submit on a created job, then Cancel in the dependency dialog, submits
	 * nothing (no qsub run, so no error file).
	 */
	@Test
	public void seqSubmitCancelledSubmitsNothing() throws Exception {
		JobManager jm = JobManager.getInstance();
		// %1$s reuses the job ID for the output and script file names.
		String job = "<Job ID=\"%s\"><Machine>Default</Machine><OutputFile>" + run.getRoot()
				+ "/%1$s.out</OutputFile><ScriptName>" + run.getRoot()
				+ "/%1$s.sh</ScriptName><JobID>%s</JobID><JobStatus>%s</JobStatus></Job>";
		new File(jm.createdJobFile).getParentFile().mkdirs();
		Files.write(Paths.get(jm.createdJobFile), ("<CreatedJobs>" + String.format(job, "1", "7.vm",
				"Submitted") + String.format(job, "2", "--", "Created") + "</CreatedJobs>").getBytes());
		jm.createdJobModel.update();
		AtomicBoolean done = new AtomicBoolean();
		SwingUtilities.invokeLater(() -> {
			jm.createdJobSorter.fireTableDataChanged();
			// The sorter may show the two jobs in either order, so job 2's view row is looked up.
			int row = "2".equals(jm.createdJobSorter.getValueAt(0, 0)) ? 0 : 1;
			jm.createdJobTable.setRowSelectionInterval(row, row);
			((JComboBox<?>) ((DefaultCellEditor) jm.createdJobTable.getColumnModel().getColumn(8)
					.getCellEditor()).getComponent()).setSelectedItem("Seq Submit");
			done.set(true);
		});
		// The event-thread task stays blocked while a modal dialog is open, so this polls for up
		// to about 30 s and cancels any dialog that is showing.
		for (int i = 0; i < 300 && !done.get(); i++) {
			for (Window w : Window.getWindows()) {
				JOptionPane p = w.isShowing() ? ClusterRun.find(w, JOptionPane.class) : null;
				if (p != null)
					SwingUtilities.invokeLater(() -> p.setValue(JOptionPane.CANCEL_OPTION));
			}
			Thread.sleep(100);
		}
		assertFalse(new File(run.getRoot(), "2.out_err").exists());
	}

	private static void click(JTableHeader header, int column) {
		// Clicking 2 px inside the column's header rectangle keeps the click on that column.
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
