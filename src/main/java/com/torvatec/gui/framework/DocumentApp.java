package com.torvatec.gui.framework;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * A simple, generic document application which must handle a document listener
 * interface.
 *         
 *         DocumentApp implementations must handle the DocumentListener interface:
 *         <ul>
 *         <li>documentOpened(String newName)
 *         <li>documentChanged()
 *         <li>documentClosed()
 *         <li>updateDocument()
 *         </ul>
 *         Note: DocumentApp uses functionality of the App class, see notes in
 *         App.java to figure out how to use DocumentApp.
 */

public class DocumentApp extends App implements Document.Listener {
	private Document doc;

	public DocumentApp() {
		super(null);
		init();
	}

	public DocumentApp(String name) {
		super(name);
		init();
	}

	public DocumentApp(Document doc) {
		// doc must be non-null here, as its name becomes the app name.
		super(doc.getName());
		init();
		setDocument(doc);
	}

	/**
	 * Create an application given a name and document.
	 */
	public DocumentApp(String name, Document doc) {
		super(name);
		init();
		setDocument(doc);
	}

	/**
	 * Dispose of resources associated with this application.
	 */
	public void dispose() {
		doc = null;
		super.dispose();
	}

	/**
	 * @see Document.Listener
	 */
	public void documentChanged() {
	}

	/**
	 * @see Document.Listener
	 */
	public void documentClosed() {
	}

	/**
	 * @see Document.Listener
	 */
	public void documentOpened(String name) {
	}

	public Document getDocument() {
		return doc;
	}

	/**
	 * Get the title of this application. Returns super.name + doc.name if doc is
	 * open. Returns super.name if doc is not open. Returns super.name if doc is
	 * null.
	 */
	public String getTitle() {
		// For example, app "Tomo" with open document "line1.sgy" gives "Tomo - line1.sgy".
		String name = super.getName();
		if (doc == null)
			return name;
		if (!doc.isOpen())
			return name;
		return name + " - " + doc.getName();
	}

	/**
	 * General method to initialize this app.
	 */
	private void init() {
	}

	/**
	 * Perform check on the document for completeness and save changes if
	 * necessary.
	 * 
	 * @return True if it is OK to exit.
	 */
	public boolean okToExit() {
		// With no document there is nothing to save, so exit is allowed.
		if (doc == null)
			return true;
		int answer;

		// The view may be null; JOptionPane then uses a default frame as parent.
		Component dialogParent = getAppView();

		if (doc.isModified()) {
			if (!doc.isComplete()) {
				// An incomplete document is not saved from here; the user only chooses whether to
				// drop the changes.
				answer = JOptionPane.showConfirmDialog(dialogParent, "Changes are incomplete, exit anyway?", getName()
						+ " - Question", JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.NO_OPTION)
					return false;
			} else {
				answer = JOptionPane.showConfirmDialog(dialogParent, "Save changes?", getName() + " - Question",
						JOptionPane.YES_NO_CANCEL_OPTION);
				// Yes saves, No exits without saving and Cancel keeps the app open. Dismissing
				// either dialog returns CLOSED_OPTION, which matches no test here, so exit goes
				// ahead.
				if (answer == JOptionPane.CANCEL_OPTION)
					return false;
				if (answer == JOptionPane.YES_OPTION) {
					try {
						doc.save();
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(dialogParent, "Error saving.\n" + ex, getName() + " - Error",
								JOptionPane.ERROR_MESSAGE);
						// A failed save keeps the app open so the changes are not lost.
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Set the document for this application and register the application as a
	 * listener of the document.
	 */
	public void setDocument(Document doc) {
		// Registers this app as a document listener; null just clears the document.
		this.doc = doc;
		if (doc != null)
			doc.addListener(this);
	}

	/**
	 * @see Document.Listener
	 */
	public void updateDocument() {
	}
}
