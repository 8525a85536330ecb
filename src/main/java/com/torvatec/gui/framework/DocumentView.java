package com.torvatec.gui.framework;

/**
 * A simple, generic document view.
 */
public class DocumentView extends AppView implements Document.Listener {
	private Document doc;

	public DocumentView() {
	}

	/**
	 * The view registers itself with the document so that it receives document events.
	 */
	public DocumentView(Document doc) {
		setDocument(doc);
	}

	public DocumentView(Document doc, StatusBar statusBar) {
		super(statusBar);
		setDocument(doc);
	}

	/**
	 * Dispose of resources associated with the view.
	 */
	public void dispose() {
		doc = null;
		super.dispose();
	}

	/**
	 * Override this method to handle the case where the document has changed.
	 * Default action does nothing.
	 * 
	 * @see Document.Listener
	 */
	public void documentChanged() {
	}

	/**
	 * Override this method to handle the case where doc has been closed. Default
	 * action is to clear the text of the document view's status bar if it exists.
	 * 
	 * @see Document.Listener
	 */
	public void documentClosed() {
		// Only the text is cleared; the status bar stays in the view.
		StatusBar sb = getStatusBar();
		if (sb != null)
			sb.setText("");
	}

	/**
	 * Override this method to handle the case where the document has been opened.
	 * Default action does nothing.
	 * 
	 * @see Document.Listener
	 */
	public void documentOpened(String name) {
	}

	public Document getDocument() {
		return doc;
	}

	/**
	 * addListener skips repeats, so setting the same document twice still gives one notification
	 * per event.
	 */
	public void setDocument(Document doc) {
		this.doc = doc;
		if (doc != null)
			doc.addListener(this);
	}

	/**
	 * Override this method to handle the case where the document is being updated.
	 * Default action does nothing.
	 * 
	 * @see Document.Listener
	 */
	public void updateDocument() {
	}
}
