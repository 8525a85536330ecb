package com.torvatec.gui.framework;

import javax.swing.JOptionPane;

/**
 * A simple, generic frame to support a document application.
 */
public class DocumentFrame extends AppFrame {
	private DocumentApp docApp;

	public DocumentFrame() {
		// AppFrame() has already run, so this frame has no app, menus or window listener.
		init(null);
	}

	public DocumentFrame(DocumentApp docApp) {
		super(docApp);
		init(docApp);
	}

	/**
	 * Dispose of resources associated with this frame.
	 */
	public void dispose() {
		docApp = null;
		super.dispose();
	}

	/**
	 * Initialize this frame.
	 */
	private void init(DocumentApp docApp) {
		this.docApp = docApp;
	}

	/**
	 * Get the document.
	 */
	public Document getDocument() {
		// docApp must be non-null.
		return docApp.getDocument();
	}

	/**
	 * Get the document application.
	 */
	public DocumentApp getDocumentApp() {
		return docApp;
	}

	/**
	 * Set the document application.
	 */
	public void setDocumentApp(DocumentApp docApp) {
		this.docApp = docApp;
	}

	/**
	 * Save changes if the frame is closing
	 */
	public void windowIsClosing() {
    // With no document application this behaves as a plain AppFrame.
    if (docApp == null) {
    	super.windowIsClosing();
      return;
    }

    Document doc = docApp.getDocument();
    if (doc == null) { super.windowIsClosing(); return; }

    int answer;
    if (doc.isModified()) {
      // Unlike DocumentApp.okToExit, the user is only warned here and the close goes on.
      if (!doc.isComplete()) {
        JOptionPane.showMessageDialog(
          this,
          "Document is incomplete.\nChanges will be lost.",
          "Error",
          JOptionPane.ERROR_MESSAGE);
      }
      else {
        answer = JOptionPane.showConfirmDialog(
          this,
          "Save changes?",
          "Question",
          JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
          try {
            doc.save();
          } catch (Exception ex) {
            // A save error is reported, but the document is still closed.
            JOptionPane.showMessageDialog(
              this,
              "Error saving.\n" + ex,
              "Error",
              JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    }
    doc.close();
    // A successful save cleared isModified, so the okToExit check reached from here does not ask
    // again.
    super.windowIsClosing();
  }
}
