/*
 * Hosts the statics tool. init installs a StaticsControlPanel with a Close action and a Help menu,
 * and setFrame passes the main frame on to that panel. The computations are native methods, and
 * run(StaticsParms) unpacks a parameter object into the native run. Closing fires a StaticsClose
 * property change before the app exits and its windows are disposed. Iteration progress is
 * forwarded to a single IterationListener.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.gui.framework.App;
import com.torvatec.gui.framework.AppControlPanel;
import com.torvatec.gui.framework.MenuItem;
import com.torvatec.util.HelpJEditorPane;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeSupport;

import javax.swing.JMenu;
import javax.swing.JOptionPane;

public class StaticsApp extends App {
	private StaticsFrame frame;
	private StaticsControlPanel controlPanel;
	private IterationListener iterationListener;

	/**
	 * Forwards progress to the listener, then sleeps about a millisecond. With no listener set,
	 * nothing happens, not even the sleep. An interrupt during the sleep is ignored.
	 */
	public void iterationComplete(int is, int ns) {
		if (iterationListener != null) {
			iterationListener.iterationComplete(is, ns);
			try {
				Thread.sleep(1);
			} catch (Exception e) {
			}
		}
	}

	public void addIterationListener(IterationListener listener) {
		// Holds one listener, and a second call replaces the first.
		iterationListener = listener;
	}

	/**
	 * Skips init, so controlPanel stays null and setFrame would fail until init is called.
	 */
	public StaticsApp() {
	}

	public StaticsApp(String name) {
		super(name);
		init();
	}

	/**
	 * The order matters: exit fires StaticsClose and runs the inherited exit before the control
	 * panel and its frame are disposed. getFrameForComponent returns the shared owner frame when
	 * the panel has no Frame ancestor.
	 */
	public void closeWindow() {
		exit();
		AppControlPanel controlPanel = getControlPanel();
		Frame f = JOptionPane.getFrameForComponent(controlPanel);
		controlPanel.dispose();
		f.dispose();
	}

	public void exit() {
		closeFrame();
		super.exit();
	}

	public void closeFrame() {
		firePropertyChange(true, "StaticsClose");
	}

	public void firePropertyChange(boolean b, String name) {
		Object old_val = null;
		// The old value is always null, so PropertyChangeSupport never suppresses the event as
		// unchanged, even when b repeats.
		Object new_val = new Boolean(b);
		firePropertyChange(name, old_val, new_val);
	}

	/**
	 * Listeners for the events this class fires must be registered on this field.
	 */
	public PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(
			this);

	public void firePropertyChange(String name, Object prev_val, Object new_val) {
		propertyChangeSupport.firePropertyChange(name, prev_val, new_val);
	}

	public void init() {
		controlPanel = new StaticsControlPanel();
		setControlPanel(controlPanel);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeWindow();
			}
		};
		controlPanel.getCloseButton().addActionListener(l);
		createAppMenus();

	}

	public void setFrame(StaticsFrame frame) {
		this.frame = frame;
		controlPanel.setFrame(frame, this);
	}

	private void createAppMenus() {
		JMenu[] menus = new JMenu[1];
		JMenu helpMenu = new JMenu("Help");
		helpMenu.setMnemonic('H');
		menus[0] = helpMenu;
		MenuItem helpManualMenuItem = new MenuItem("Statics Manual", false,
				KeyEvent.VK_S, true);
		helpMenu.add(helpManualMenuItem);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createManual();
			}
		};
		helpManualMenuItem.addActionListener(l);
		setMenus(menus);
	}

	private void createManual() {
		// The manual's path is resolved against the process working directory.
		String file = "file:" + System.getProperty("user.dir")
				+ System.getProperty("file.separator")
				+ "doc/statics/Statics_Help.htm";
		HelpJEditorPane helpPane = new HelpJEditorPane(frame, file);
		// The help pane loads on its own thread at one above normal priority.
		Thread t1 = new Thread(helpPane);
		t1.setPriority(Thread.NORM_PRIORITY + 1);
		t1.start();
	}

	public int run(StaticsParms p) {
		// No extra file name and option 0 are passed to the native run.
		return run(p.modelFileName, p.geometryFileName, p.datumType, p.depth,
				p.datumFileName, p.staticsFileName, p.fileFormat, p.zele,
				p.rpvel, null, 0);
	}

	public native int run(String modelFileName, String geometryFileName,
			int datumType, float depth, String datumFileName,
			String staticsFileName, int fileFormat, float zele, float rpvel,
			String fileName, int option);

	public native int runStaticsWave(String modelFileName,
			String geometryFileName, String datumFileName,
			String staticsFileName, float depth, float zele, float rpvel);

	public static native int runTopo(String modelFileName,
			String geometryFileName, float depth, int datumType,
			String datumFileName);

	public static native int smoothTopo(String fileName, int smoothing,
			String outputFileName);

	public static native int calculate(String modelFileName,
			String geometryFileName, String datumFileName, float depth,
			int datumType, float zele, float rpvel);

	public static native int convert(String inputFileName, String outputFileName);

	public native int ExportAramcoUTM(String inputFileName,
			String outputFileName);

	public static native int save(String fileName, String description,
			int fileFormat, float[] xValues, float[] yValues);

	public static native String getErrorMessage();

	public interface IterationListener {
		public void iterationComplete(int is, int ns);
	}
}
