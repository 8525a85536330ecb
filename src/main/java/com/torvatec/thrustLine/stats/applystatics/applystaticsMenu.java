/*
 * Builds a menu bar with one File menu whose Load Parameters, Save Parameters As and Exit items
 * call the matching Listener methods. The listener is fixed at construction, and each item gets
 * its own anonymous ActionListener.
 */
package com.torvatec.thrustLine.stats.applystatics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

 public class applystaticsMenu {

 /**
  * Event-handling methods
  */
   public interface Listener {
    public void loadParameters();
    public void saveParameterAs();
    public void  exit();
 }

 /**
  * Receives every menu action; a null listener fails only when an item is chosen.
  */
 private Listener listener;


 /**
  * CONSTRUCTOR
 */
   public applystaticsMenu ( Listener listener ) {
              this.listener = listener;
 }

 /**
  * Creates the application's menu bar.
 */
   public JMenuBar createMenu() {
                   // The dialog calls this during init; each call builds new items bound to the
                   // same listener.
                   JMenuBar mb = new JMenuBar();
                   mb.add(  fileMenu() );

                   return mb;
 }


 /**
  * Creates the File menu.
 */
   private JMenu fileMenu() {
                   JMenu file = new JMenu("File");

                   JMenuItem loadParameterFile = new JMenuItem( "Load Parameters" );
                   file.add( loadParameterFile );
                   ActionListener l = new ActionListener() {
                       public void actionPerformed( ActionEvent e ) {
                           listener.loadParameters();
                   }
                   };
                   loadParameterFile.addActionListener( l );

                   JMenuItem saveParameterFile = new JMenuItem( "Save Parameters As" );
                   file.add( saveParameterFile );
                   l = new ActionListener() {
                       public void actionPerformed( ActionEvent e ) {
                           listener.saveParameterAs();
                   }
                   };
                   saveParameterFile.addActionListener( l );

                   // A separator sets Exit apart from the two parameter file items.
                   file.addSeparator();

                   JMenuItem closeFile = new JMenuItem( "Exit" );
                   file.add( closeFile );
                   l = new ActionListener() {
                       public void actionPerformed( ActionEvent e ) {
                           listener.exit();
                   }
                   };
                   closeFile.addActionListener( l );

                   return  file;
 }

}
