/*
 * Application object for the statics-down run. The computation itself is the native run method;
 * progress goes through iterationComplete to at most one listener, and exiting announces
 * "StaticsClose" to property-change listeners before the framework exit.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.gui.framework.App;

import java.beans.PropertyChangeSupport;

public class StaticsDown extends App {

public interface IterationListener {
	void iterationComplete(int complete, int total);
}

private IterationListener iterationListener;

/**
 * Sleeps one millisecond after each notification, and only when a listener is set.
 */
public void iterationComplete(int complete, int total)
{
	if (iterationListener != null) {
		iterationListener.iterationComplete(complete, total);
		try { Thread.sleep(1L); } catch(Exception e) {}
	}
}

/**
 * Replaces any earlier listener; passing null turns reporting off.
 */
public void addIterationListener(IterationListener l)
{
	iterationListener = l;
}

//Empty statics down
public StaticsDown() {
		
}

//Statics down with a String
public StaticsDown(String s) {
	super(s);
}

public void closeWindow()
{
	exit();
}

public void exit()
{
	closeFrame();
	super.exit();
}

public void closeFrame()
{
	firePropertyChange(true, "StaticsClose");
}

/**
 * The old value is null, so PropertyChangeSupport always delivers the event.
 */
public void firePropertyChange(boolean b, String s)
{
	Object previousValue = null;
	Object newValue = new Boolean(b);
	firePropertyChange(s, previousValue, newValue);
}

public PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

public void firePropertyChange(String name, Object previousValue, Object newValue) {
	propertyChangeSupport.firePropertyChange(name, previousValue, newValue);
}

public static native String getErrorMessage();

public native int run(
		String modelFileName,
		String geometryFileName, 
		int datumType, 
		float depth,
		String staticsFileName,
		String datumFileName,
		int fileFormat,
		int zele
		);

}
