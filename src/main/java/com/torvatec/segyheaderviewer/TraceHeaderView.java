/*
 * Shows the trace headers of loaded SEGY data as a table in a scroll pane. The view also reports
 * the table's trace count and hands its options on to the table. It listens to its own resize
 * events and refits the scroll pane each time.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.gui.framework.AppView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

//////////////////////class TraceHeaderView/////////////////////////

public class TraceHeaderView extends AppView implements ComponentListener {
	
	/**
	 * Integer mode codes published by this view; the shown code never reads them itself.
	 */
	public static final int STANDARD = 0;
	public static final int TWO_BYTES = 1;
	public static final int FOUR_BYTES = 2;
	public static final int FOUR_BYTES_Float = 3;
	public static final int FOUR_BYTES_Float2 = 4;

	private TraceHeaderTable table;
	private long traceCount;
	private JScrollPane scrollPane = null;


	/**
	 * init must run before the view registers itself as its own listener, because the resize
	 * handler uses scrollPane, which init creates.
	 */
	public TraceHeaderView(SEGYData segyData, int readerMode) throws Exception {
		super();
		init(segyData, readerMode);
		this.addComponentListener(this);
	}

	/**
	 * Each call builds a new table and scroll pane and adds them inside a fresh BorderLayout
	 * panel. traceCount is captured once here, so later changes to the table don't reach
	 * getTraceCount.
	 */
	public void init(SEGYData segyData, int readerMode) throws Exception {
		JPanel p = new JPanel(new BorderLayout());

		table = new TraceHeaderTable(segyData, readerMode);
		traceCount = table.getTraceCount();

		scrollPane = new JScrollPane(table);
		p.add(scrollPane, BorderLayout.CENTER);
		add(p);
	}

	/**
	 * Only the first three arguments reach the table; readerMode is accepted but not used here.
	 */
	public void setOptionsWithName(int firstTrace, int traceInterval,
			int displayType, int readerMode) throws Exception {
		table.setOptions(firstTrace, traceInterval, displayType);
	}


	public long getTraceCount() {
		return traceCount;
	}

	public SEGYData getSEGYData() {
		return table.segyData;
	}

//	*****************componentListener*******************************
	public void componentHidden(ComponentEvent e) {}
	public void componentMoved(ComponentEvent e) {}
	public void componentShown(ComponentEvent e) {}
	/**
	 * Makes the scroll pane fill the full width and the height less 5 pixels, then invalidates and
	 * revalidates so the new preferred size takes effect in the layout.
	 */
	public void componentResized(ComponentEvent e) {
		scrollPane.setPreferredSize(new Dimension(getWidth(), getHeight()-5));
		scrollPane.updateUI();
		invalidate();
		validate();
	}
}
