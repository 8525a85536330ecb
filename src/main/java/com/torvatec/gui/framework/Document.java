package com.torvatec.gui.framework;

import com.torvatec.gui.util.Complete;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A simple, generic document.
 * 
 *         Document listeners must implement the documentOpened(String newName),
 *         documentClosed(), updateDocument() and documentChanged() methods in
 *         order to receive notification of document related events and updates.
 */
public class Document implements Complete {

	/**
	 * Document listener.
	 */
	public interface Listener {
		abstract void documentChanged();

		abstract void documentClosed();

		abstract void documentOpened(String newName);

		abstract void updateDocument();
	}

	/**
	 * Starts true, so a document counts as complete until a subclass sets otherwise.
	 */
	protected boolean isComplete = true;
	protected boolean isModified = false;
	protected boolean isOpen = false;
	private String name = "";
	protected Vector listeners; // Document listeners.

	public Document() {
		init(null);
	}

	public Document(String name) {
		init(name);
	}

	/**
	 * Add a document listener to this document.
	 */
	public void addListener(Listener listener) {
		// A listener already present is not added again, so it hears each event once.
		if (listeners.indexOf(listener) == -1) {
			listeners.addElement(listener);
		}
	}

	/**
	 * Close the document.
	 */
	public void close() {
		// Closing twice notifies listeners only once.
		if (!isOpen)
			return;
		isOpen = false;
		notifyDocClosed();
	}

	/**
	 * Release resources associated with this Document. Removes all listeners
	 * from the Document.
	 */
	public void dispose() {
		// close() runs first, so listeners hear documentClosed before they are removed.
		close();

		if (listeners != null) {
			listeners.removeAllElements();
		}
		listeners = null;
	}

	/**
	 * Get the reason why this document is not complete.
	 */
	public String getIncompleteReason() {
		// Fixed text; subclasses that can be incomplete override this.
		return "Document is complete.";
	}

	/**
	 * Get the name of this document.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Initialize the document.
	 */
	private void init(String name) {
		// This overwrites the field initializer, so the no-arg constructor leaves name null.
		this.name = name;

		isComplete = true;
		isModified = false;
		isOpen = false;

		if (listeners == null) {
			listeners = new Vector();
		}
	}

	/**
	 * Does the document have enough information for processing.
	 */
	public boolean isComplete() {
		return isComplete;
	}

	/**
	 * Is the document modified.
	 */
	public boolean isModified() {
		return isModified;
	}

	/**
	 * Is the document open.
	 */
	public boolean isOpen() {
		return isOpen;
	}

	/**
	 * Create a new document.
	 */
	public void newDoc() {
		// Resets the name to null and clears the flags before opening; registered listeners are kept.
		init(null);
		isOpen = true;
		notifyDocOpened(null);
	}

	/**
	 * Notify document listeners that the document has changed.
	 */
	public void notifyDocChanged() {
		// listeners is null after dispose(), which makes notification do nothing.
		if (listeners == null)
			return;
		Enumeration e = listeners.elements();
		while (e.hasMoreElements()) {
			Listener l = (Listener) e.nextElement();
			l.documentChanged();
		}
	}

	/**
	 * Notify document listeners that the document has been closed.
	 */
	private void notifyDocClosed() {
		if (listeners == null)
			return;
		Enumeration e = listeners.elements();
		while (e.hasMoreElements()) {
			Listener l = (Listener) e.nextElement();
			l.documentClosed();
		}
	}

	/**
	 * Notify document listeners that the document has been opened.
	 */
	private void notifyDocOpened(String name) {
		if (listeners == null)
			return;
		Enumeration e = listeners.elements();
		while (e.hasMoreElements()) {
			Listener l = (Listener) e.nextElement();
			l.documentOpened(name);
		}
	}

	/**
	 * Open the document under the given name.
	 * 
	 * @param filename
	 *            The name of the document.
	 */
	public void open(String filename) throws Exception {
		// Does not close a document that is already open; the name is replaced and listeners are
		// told again.
		this.name = filename;
		isOpen = true;
		notifyDocOpened(filename);
	}

	/**
	 * Print the document
	 */
	public void print() throws Exception {
		throw new Exception("print not implemented.");
	}

	/**
	 * Save changes to the document.
	 */
	public void save() throws Exception {
		// Listeners flush their state through updateDocument first. If one throws, isModified
		// stays set.
		updateDocument();
		isModified = false;
	}

	/**
	 * Save the document to a file.
	 */
	public void saveAs(String filename) throws Exception {
		updateDocument();
		isModified = false;
	}

	/**
	 * Set the document modified.
	 */
	public void setIsModified(boolean isModified) {
		this.isModified = isModified;
	}

	/**
	 * Set the name of this document.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Update the document.
	 */
	public void updateDocument() {
		Enumeration e = listeners.elements();
		while (e.hasMoreElements()) {
			Listener l = (Listener) e.nextElement();
			l.updateDocument();
		}
	}
}
