/*
 * Builds a single-window plotting application around one StaticsTopoDoc and one StaticsTopoView.
 * The constructor calls init(), which creates the status bar, the view, the File menu entries, the
 * Smooth menu and the view's tool bars, and only then creates the document, because setDocument()
 * passes it straight to the view. File actions go through TomoFileDialog. Opening reuses the same
 * document object by closing and reopening it on the event thread, while overlays load on a
 * separate thread. The fileName field is what Save writes back to and what the window title shows
 * once a document opens.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.gui.framework.Document;
import com.torvatec.gui.framework.DocumentApp;
import com.torvatec.gui.framework.MenuItem;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.util.MsgLog;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class StaticsTopoPlotApp extends DocumentApp
{
   private static final String name = "Datuming Depth";

   /**
    * Path that Save writes to and the window title shows; set by the constructor and by open(),
    * but not by Save As.
    */
   String fileName;
   // Document.
   StaticsTopoDoc doc;

   // Main plot view
   StaticsTopoView view;

   public StaticsTopoPlotApp(String fileName) throws Exception
   {
      super(name);

      // init() must run before the document is created: setDocument() dereferences view, which
      // init() creates, so reversing these steps would throw a NullPointerException.
      init();

      doc = new StaticsTopoDoc();
      setDocument(doc);
      this.fileName = fileName;
      // An exception while loading propagates out of the constructor.
      doc.open(fileName);
   }

   public StaticsTopoDoc getStaticsDoc()
   {
      // Reads the framework's stored document rather than the doc field; setDocument() sets both
      // together.
      return (StaticsTopoDoc) getDocument();
   }

   private void createFileMenuItems()
   {
      // Sized for exactly the four entries added below; another item needs a larger array.
      MenuItem[] fileMenuItems = new MenuItem[4];
      setFileMenuItems(fileMenuItems);

      // Running index so each item lands in the next slot in menu order.
      int i = 0;

      // Open...
      MenuItem openTomoPlusMenuItem = new MenuItem("Open ...");
      ActionListener l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            open();
         }
      };
      openTomoPlusMenuItem.addActionListener(l);
      fileMenuItems[i++] = openTomoPlusMenuItem;

      // Overlay...
      MenuItem overlayMenuItem = new MenuItem("Overlay ...");
      l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            overlay();
         }
      };
      overlayMenuItem.addActionListener(l);
      fileMenuItems[i++] = overlayMenuItem;

      // Save
      MenuItem saveMenuItem = new MenuItem("Save ...");
      l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            save();
         }
      };
      saveMenuItem.addActionListener(l);
      fileMenuItems[i++] = saveMenuItem;
      
      // Save As
      MenuItem saveAsMenuItem = new MenuItem("Save As...");
      l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            saveAs();
         }
      };
      saveAsMenuItem.addActionListener(l);
      fileMenuItems[i++] = saveAsMenuItem;
   }

   private void createToolBars()
   {
      setToolBars(view.getToolBars());
   }
   
   private void createAppMenus()
   {
      // Only one application menu is added; its two items just set the view's smooth mode, which
      // the view reads later in smoothLine().
      JMenu[] menus = new JMenu[1];

      JMenu smoothMenu = new JMenu("Smooth");
      menus[0] = smoothMenu;

      MenuItem allMenuItem = new MenuItem("Smooth Entire Line");
      smoothMenu.add(allMenuItem);
      MenuItem partMenuItem = new MenuItem("Smooth Partial Line");
      smoothMenu.add(partMenuItem);

      // Smooth entire line.
      ActionListener l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Mode 1 makes smoothLine() ignore the given range and smooth from one unit below the
            // document's minimum x to one unit past its maximum.
            view.setSmoothType(1);
         }
      };
      allMenuItem.addActionListener(l);
      // Smooth part of line.
      l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Mode 2 keeps the x range passed to smoothLine() as it is.
            view.setSmoothType(2);
         }
      };
      partMenuItem.addActionListener(l);

      setMenus(menus);
   }

   /**
    * The document is closed before it is disposed; both fields are set to null, so a repeated call
    * only reaches super.dispose().
    */
   public void dispose()
   {
      if (doc != null)
      {
         doc.close();
         doc.dispose();
      }
      doc = null;
      if (view != null)
         view.dispose();
      view = null;
      super.dispose();
   }

   public void documentClosed()
   {
   }

   public void documentOpened(String type)
   {
      // Uses the frame that holds the view, so its title becomes the path in fileName rather than
      // the application name.
      Frame frame = JOptionPane.getFrameForComponent(getAppView());
      frame.setTitle(fileName);
   }

   /**
    * Order matters: createToolBars() asks the view for its tool bars, so the view must exist
    * before it runs.
    */
   private void init()throws Exception
   {
      StatusBar statusBar = new StatusBar();
      setStatusBar(statusBar);

      view = new StaticsTopoView();
      view.setStatusBar(statusBar);
      setAppView(view);

      createFileMenuItems();
      createAppMenus();
      createToolBars();
   }
   
   /**
    * Queues the load of the chosen file on the event thread so the menu action returns at once. A
    * cancelled dialog returns null and leaves everything unchanged.
    */
   public void open()
   {
      TomoFileDialog fileDialog = new TomoFileDialog(
                                   JOptionPane.getFrameForComponent(getAppView()),
                                   "Open File",
                                   FileDialog.LOAD);
      String fileName = fileDialog.getFile();
      if (fileName == null)
         return;
      String dir = fileDialog.getDirectory();
      File file = null;
      // With no directory, an empty path is used in place of the chosen name.
      if (dir != null)
         file = new File(dir, fileName);
      else
         file = new File("");
      // Joins directory and name by plain concatenation and keeps the result for later Save and
      // the window title.
      this.fileName = dir+fileName;
      OpenDocTask t = new OpenDocTask(file);
      SwingUtilities.invokeLater(t);
   }

   /**
    * Closes the current document and reopens it from the chosen file. Any failure is logged and
    * shown in an error dialog rather than thrown out of run().
    */
   class OpenDocTask implements Runnable
   {
      private File file;

      public OpenDocTask(File file)
      {
         this.file = file;
      }

      public void run()
      {
         try
         {
            // The same document object is reused, closed first and then reopened with the new
            // path, so the view keeps its reference to it.
            doc.close();
            doc.open(file.getPath());
         }
         catch(Exception e)
         {
           // The exception's string form follows the quoted path on a new line, e.g. Error opening
           // file "a.dat". then the exception text.
           String msg = "Error opening file "+"\""+file.getPath()+"\".\n"+e;
           MsgLog.appWrite(msg);
           JOptionPane.showMessageDialog(
                  JOptionPane.getFrameForComponent(getAppView()),
                  msg,
                  "Error",
                  JOptionPane.ERROR_MESSAGE);
         }
      }
   }

   /**
    * Same dialog handling as open(), but the chosen file goes to the view's overlay(), leaving the
    * document and fileName unchanged.
    */
   public void overlay()
   {
      TomoFileDialog fileDialog = new TomoFileDialog(
                                   JOptionPane.getFrameForComponent(getAppView()),
                                   "Open Overlay File",
                                   FileDialog.LOAD);
      String fileName = fileDialog.getFile();
      if (fileName == null)
         return;
      String dir = fileDialog.getDirectory();
      File file = null;
      if (dir != null)
         file = new File(dir, fileName);
      else
         file = new File("");
      OverlayDocTask t = new OverlayDocTask(file);
      // Runs on a new thread rather than the event thread, so the menu action returns while the
      // overlay loads.
      t.start();
   }

   /**
    * Loads an overlay through the view; failures are logged and shown in an error dialog instead
    * of leaving run().
    */
   class OverlayDocTask extends Thread
   {
      private File overlayFile;

      public OverlayDocTask(File overlayFile)
      {
         this.overlayFile = overlayFile;
      }

      public void run()
      {
         try
         {
            view.overlay(overlayFile);
         }
         catch(Exception e)
         {
           String msg = "Error overlaying file "+"\""+overlayFile.getPath()+"\".\n"+e;
           MsgLog.appWrite(msg);
           JOptionPane.showMessageDialog(
                  JOptionPane.getFrameForComponent(getAppView()),
                  msg,
                  "Error",
                  JOptionPane.ERROR_MESSAGE);
         }
      }
   }

   public void setDocument(Document doc)
   {
      // The field is updated before the view and framework are told, so all three refer to one
      // document; a Document that is not a StaticsTopoDoc makes the cast throw ClassCastException.
      this.doc = (StaticsTopoDoc) doc;
      view.setDocument(doc);
      super.setDocument(doc);
   }

   public void updateDocument()
   {
   }

   private void save()
   {
      // Writes back to the path last stored in fileName.
      doc.save(fileName);
   }

   private void saveAs()
   {
      TomoFileDialog fileDialog = new TomoFileDialog(
                                   JOptionPane.getFrameForComponent(getAppView()),
                                   "Save File",
                                   FileDialog.SAVE);
      String fileName = fileDialog.getFile();
      if (fileName == null)
         return;
      String dir = fileDialog.getDirectory();
      // Save As needs both parts, so nothing is written without a directory; fileName is left as
      // it was, so a later Save still targets the earlier path.
      if (dir == null)
         return;
      doc.save(dir+fileName);
   }
}
