// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.util.gui.print;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.quavilio.jcarnac2d.view.cgCarnacPageFormat;
import com.quavilio.jcarnac2d.view.cgPrinter;

/** Shows the page as it will print, with Print and Close buttons. */
public class cgPrintPreview extends JFrame {

	private final cgPrinter printer;
	private final PageFormat format;

	public cgPrintPreview(cgPrinter p, cgCarnacPageFormat f, String title) {
		super(title);
		printer = p;
		format = f == null ? new PageFormat() : f.getPageFormat();
		JPanel page = new JPanel() {
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				double s = Math.min((getWidth() - 20) / format.getWidth(), (getHeight() - 20) / format.getHeight());
				if (s <= 0)
					return;
				Graphics2D g2 = (Graphics2D) g.create();
				int pw = (int) (format.getWidth() * s), ph = (int) (format.getHeight() * s);
				g2.translate((getWidth() - pw) / 2, (getHeight() - ph) / 2);
				g2.setColor(Color.white);
				g2.fillRect(0, 0, pw, ph);
				g2.setColor(Color.gray);
				g2.drawRect(0, 0, pw, ph);
				g2.scale(s, s);
				printer.print(g2, format, 0);
				g2.dispose();
			}
		};
		page.setBackground(Color.lightGray);
		JButton print = new JButton("Print");
		print.addActionListener(e -> {
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintable(printer, format);
			if (job.printDialog()) {
				try {
					job.print();
				} catch (PrinterException ex) {
					JOptionPane.showMessageDialog(this, ex.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		JButton close = new JButton("Close");
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(print);
		buttons.add(close);
		getContentPane().add(page, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
}
