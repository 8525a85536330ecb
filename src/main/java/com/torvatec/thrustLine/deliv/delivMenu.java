/*
 * Builds the DELIV menu bar and exposes every item as a public field, so outside code can add
 * listeners or change enabled states. The fields stay null until createMenu runs. It builds File,
 * View, Colors and Help in that order, and each call creates fresh items and overwrites the
 * fields. Colour choices are radio items in two ButtonGroups, one for SEGY displays and one for
 * model displays, and each group has a preselected default.
 */
package com.torvatec.thrustLine.deliv;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

/**
 * The menus on the frame of DELIV application.
 *
 */
public class delivMenu {
   // File menu;
   public JMenuItem geomItem;     
   public JMenuItem viewmItem;     
   public JMenuItem rmsvelItem;    
   public JMenuItem intvelItem;    
   public JMenuItem pstmItem;     
   public JMenuItem demigItem;    
   public JMenuItem psdmItem;     
   public JMenuItem postdmItem;
   /**
    * Reachable only through this field, since fileMenu never attaches it to a menu.
    */
   public JMenuItem historyItem;	
   /**
    * Starts disabled in fileMenu, and nothing in this class enables it.
    */
   public JMenuItem overlayModelItem;	
   public JMenuItem statsItem;  
   public JMenuItem crookedItem;  // Return to original linetraverse for geometry.
   public JMenuItem saveHistoryItem;
   /**
    * Added to the File menu but disabled there.
    */
   public JMenuItem htmlItem;
   public JMenuItem printItem;
   public JMenuItem cgmItem;
   public JMenuItem jpegItem;
   public JMenuItem closeFile;  
   
   // Help menu.
   public JMenuItem aboutItem; 
   
   // View menu.
   public JMenuItem informationItem; 
   /**
    * Plain items rather than check boxes, so any on/off state they toggle has to be tracked by
    * whatever handles them.
    */
   public JMenuItem hasGridItem;
   public JMenuItem directionItem;    // Invert traverse order.
   public JMenuItem traceItem;    // Display trace control.
   public JMenuItem panelLineItem;
   
   // Color
   public JRadioButtonMenuItem colorRainbow; 
   public JRadioButtonMenuItem jcColorRainbow; 
   public JRadioButtonMenuItem colorRainbowC; 
   public JRadioButtonMenuItem colorFantasy; 
   public JRadioButtonMenuItem colorSeismic; 
   public JRadioButtonMenuItem colorNature; 
   public JRadioButtonMenuItem colorGray; 
   
   /**
    * Plain item outside both radio groups, placed after a separator in the Model submenu.
    */
   public JMenuItem colorbarRange; 
   /**
    * SEGY palette choices, grouped so that one is selected; Black2White is the default.
    */
   public JRadioButtonMenuItem colorRedBlue; 
   public JRadioButtonMenuItem colorBlackW; 
   public JRadioButtonMenuItem colorYellow; 

   /**
    * Creates nothing; every field remains null until createMenu is called.
    */
   public delivMenu() {
   }
    
   /**
    * Menus appear left to right in the order they are added. Each call builds new items and
    * rebinds all the fields, so listeners attached to earlier items are not carried over.
    */
   public JMenuBar createMenu() {
       JMenuBar mb = new JMenuBar();
       mb.add(fileMenu());
       mb.add(viewMenu());
       mb.add(colorMenu());
       mb.add(helpMenu());
       
       return mb;
   }
    
    /**
     * The order items are added here, not the field order, sets the menu layout. Separators split
     * the file loaders, the overlay item, the history and traverse items, the exports, and exit.
     */
    private JMenu fileMenu() {
        JMenu file = new JMenu("File");
        geomItem = new JMenuItem("Geometry File");
        file.add(geomItem);
        
        viewmItem = new JMenuItem("VIEWM Model File");
        file.add(viewmItem);

        statsItem = new JMenuItem("Statics File");
        file.add(statsItem);

        rmsvelItem = new JMenuItem("RMSVEL Field File");
        file.add(rmsvelItem);

        pstmItem = new JMenuItem("PSTM SEGY File");
        file.add(pstmItem);

        demigItem = new JMenuItem("DEMIG SEGY File");
        file.add(demigItem);

        intvelItem = new JMenuItem("INTVEL Model File");
        file.add(intvelItem);

        postdmItem = new JMenuItem("POSTDM SEGY File");
        file.add(postdmItem);

        psdmItem = new JMenuItem("PSDM SEGY File");
        file.add(psdmItem);
        
        file.addSeparator();
        overlayModelItem = new JMenuItem("Overlay Model"); 
        overlayModelItem.setEnabled(false);
        file.add(overlayModelItem);
        
        // Created but not shown in the menu.
        historyItem = new JMenuItem("History Log File"); 
         
        file.addSeparator();
        saveHistoryItem = new JMenuItem("Save History Text"); 
        file.add(saveHistoryItem);
        
        crookedItem = new JMenuItem("Restore Line Traverse"); 
        file.add(crookedItem);
        
        file.addSeparator();
        jpegItem = new JMenuItem("Export Plot to JPEG"); 
        file.add(jpegItem);
        
        cgmItem = new JMenuItem("Export to CGM File"); 
        file.add(cgmItem);
        
        htmlItem = new JMenuItem("Export to HTML"); 
        file.add(htmlItem);
        htmlItem.setEnabled(false);

        printItem = new JMenuItem("Print"); 
        file.add(printItem);
        
        file.addSeparator();
        closeFile = new JMenuItem("Exit");
        file.add(closeFile);
        return file;
    }

    private JMenu viewMenu() {
        JMenu view = new JMenu("View");
        informationItem = new JMenuItem("Data / SEGY Information"); 
        view.add(informationItem);
        
        hasGridItem = new JMenuItem("On / Off Grid"); 
        view.add(hasGridItem);
        
        panelLineItem = new JMenuItem("Panel Separate Line"); 
        view.add(panelLineItem);
        
        directionItem = new JMenuItem("Invert Direction"); 
        view.add(directionItem);
        
        traceItem = new JMenuItem("Trace Control"); 
        view.add(traceItem);
        return view;
    }
    
    private JMenu helpMenu() {
        JMenu help = new JMenu("Help");
        aboutItem = new JMenuItem("DELIV Manual");
        help.add(aboutItem);
        return help;
    }
    
    /**
     * Builds two submenus, Model and SEGY, each with its own ButtonGroup, so picking a palette in
     * one does not clear the choice in the other.
     */
    private JMenu colorMenu() {
        JMenu colorMenu = new JMenu("Colors");
            JMenu model = new JMenu("Model");
            colorMenu.add(model);
        
            JMenu segy = new JMenu("SEGY");
            colorMenu.add(segy);
            
            colorBlackW = new JRadioButtonMenuItem("Black2White"); 
            segy.add(colorBlackW);
        
            colorRedBlue = new JRadioButtonMenuItem("Red2Blue"); 
            segy.add(colorRedBlue);
        
            colorYellow = new JRadioButtonMenuItem("BWY"); 
            segy.add(colorYellow);
            
            // Grouping makes the three SEGY palettes mutually exclusive.
            ButtonGroup gs = new ButtonGroup();
            gs.add(colorBlackW);
            gs.add(colorRedBlue);
            gs.add(colorYellow);
            
            // Without this call, no SEGY palette would start selected.
            colorBlackW.setSelected(true);
            
            jcColorRainbow = new JRadioButtonMenuItem("Rainbow BP"); 
            model.add(jcColorRainbow); 
            colorRainbowC = new JRadioButtonMenuItem("Rainbow BR"); 
            model.add(colorRainbowC);
            
            colorRainbow = new JRadioButtonMenuItem("Rainbow PR"); 
            model.add(colorRainbow); 
            colorFantasy = new JRadioButtonMenuItem("Fantasy"); 
            model.add(colorFantasy);
            colorSeismic = new JRadioButtonMenuItem("Seismic"); 
            model.add(colorSeismic); 
        
            colorNature = new JRadioButtonMenuItem("Nature"); 
            model.add(colorNature); 
            
            colorGray = new JRadioButtonMenuItem("Gray Scale"); 
            model.add(colorGray); 
            
            // The items join the group in a different order from the menu; only the menu order
            // affects what the user sees.
            ButtonGroup g = new ButtonGroup();
            g.add(colorRainbow);
            g.add(jcColorRainbow);
            g.add(colorRainbowC);
            g.add(colorFantasy);
            g.add(colorSeismic);
            g.add(colorNature);
            g.add(colorGray);
            
            // The default model palette is Rainbow PR, which is the third item in the menu, not
            // the first.
            colorRainbow.setSelected(true);
            
            model.addSeparator();
            colorbarRange = new JMenuItem("ColorBar Range");
            model.add(colorbarRange);
        
        return colorMenu;
    }
}
