/*
 * A Swing form for editing where each item sits inside a SEG-Y trace header, stored in a
 * SEGYHeaderMap. Each item is a pair of UIntFields: an offset shown one greater than the map
 * value, and a byte code. The constructor builds and lays out the pairs, and the type argument
 * decides which pairs are added to the panel. setParameters copies a map into the fields, and
 * isComplete copies the fields back into a map, subtracting one from each offset. Both methods
 * touch every field whether or not it is shown, so they rely on init having created all of them
 * first.
 */
package com.torvatec.segy;

import com.torvatec.Debug;
import com.torvatec.gui.util.UIntField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

class SEGYMapPanel extends JPanel {

   /**
    * Each header item has two fields: the plain one holds the offset as entered by the user, and
    * the one whose name ends in b holds that item's byte code.
    */
   private  UIntField
      tsnField,
      tsnbField,
      ffIDField,
      ffIDbField,
      channalField,
      channalbField,
      sIDField,
      sIDbField,
      sXField,
      sXbField,
      sYField,
      sYbField,
      seField,
      sebField,
      sdField,
      sdbField,
      rIDField,
      rIDbField,
      rXField,
      rXbField,
      rYField,
      rYbField,
      reField,
      rebField,
      esField,
      esbField,
      csField,
      csbField,
      killField,
      killbField,
      ptField,
      ptbField,
      ptcField,
      ptcbField,
      tcField
      ;

   /**
    * Only setParameters sets their selection; isComplete never reads them and always writes -1 for
    * both reverse flags.
    */
   private JRadioButton
      reverseSourceBtn,
      reverseReceiverBtn;

   /**
    * Which rows appear is fixed here by type; later calls to setParameters or isComplete change
    * field contents but never which fields are on the panel.
    */
   public SEGYMapPanel(SEGYHeaderMap segyMap, int type) {
      init(segyMap, type);
   }

   /**
    * Builds every field from the map first, then sizes the fields, then places and adds them to a
    * two-column grid, one header item per row.
    */
   private void init(SEGYHeaderMap segyMap, int type) {

      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      setLayout(layout);
      int row = 0;

      // Exceptions from field creation are logged, and rethrown when they left the later fields
      // null, since the setColumns calls below need them.
      try {
         // Offsets are shown with one added to the stored value, so a stored fieldFileID of 8
         // appears as 9; isComplete subtracts the one again.
         ffIDField = new UIntField ("FFID Offset",
            segyMap.fieldFileID+1, 1);
         ffIDbField = new UIntField ("   byte ",
            segyMap.fieldFileID_byte, 1);
         channalField = new UIntField ("Channel Number Offset",
            segyMap.channelNumber+1, 1);
         channalbField = new UIntField ("   byte ",
            segyMap.channelNumber_byte, 1);
         tsnField = new UIntField ("Trace Sequence Number Offset",
            segyMap.traceSequenceNumber+1, 1);
         tsnbField = new UIntField ("   byte ",
            segyMap.traceSequenceNumber_byte, 1);

         sIDField = new UIntField ("Source ID Offset",
            segyMap.sourceID+1, 1);
         sIDbField = new UIntField ("   byte ",
            segyMap.sourceID_byte, 1);
         sXField = new UIntField ("Source X-coordinate Offset",
            segyMap.sourceX_Coordinate+1, 1);
         sXbField = new UIntField ("   byte ",
            segyMap.sourceX_Coordinate_byte, 1);
         sYField = new UIntField ("Source Y-coordinate Offset",
            segyMap.sourceY_Coordinate+1, 1);
         sYbField = new UIntField ("   byte ",
            segyMap.sourceY_Coordinate_byte, 1);
         seField = new UIntField ("Source Elevation Offset",
            segyMap.sourceElevation+1, 1);
         sebField = new UIntField ("   byte ",
            segyMap.sourceElevation_byte, 1);
         sdField = new UIntField ("Source Depth Offset",
            segyMap.sourceDepth+1, 1);
         sdbField = new UIntField ("   byte ",
            segyMap.sourceDepth_byte, 1);
         // For type 11 the depth pair starts blank, so isComplete can tell that no source depth
         // was entered and store -1 for both depth values.
         if (type == 11) {
            sdField = new UIntField ("Source Depth Offset*",
               0, 1);
            sdField.setValue("");
            sdbField.setValue("");
         }
         rIDField = new UIntField ("Receiver ID Offset",
            segyMap.receiverID+1, 1);
         rIDbField = new UIntField ("   byte ",
            segyMap.receiverID_byte, 1);
         rXField = new UIntField ("Receiver X-coordinate Offset",
            segyMap.receiverX_Coordinate+1, 1);
         rXbField = new UIntField ("   byte ",
            segyMap.receiverX_Coordinate_byte, 1);
         rYField = new UIntField ("Receiver Y-coordinate Offset",
            segyMap.receiverY_Coordinate+1, 1);
         rYbField = new UIntField ("   byte ",
            segyMap.receiverY_Coordinate_byte, 1);
         reField = new UIntField ("Receiver Elevation Offset",
            segyMap.receiverElevation+1, 1);
         // A receiver elevation byte code of 5 is shown as "4f", the same text setUIntField
         // produces for 5; any other code is shown as its plain number.
         String recvEleStr = ""+ segyMap.receiverElevation_byte;
         if (segyMap.receiverElevation_byte == 5) recvEleStr = "4f";
         rebField = new UIntField ("   byte ",
            recvEleStr, 1);
         esField = new UIntField ("Elevation Scaler Offset",
            segyMap.elevationScaler+1, 1);
         esbField = new UIntField ("   byte ",
            segyMap.elevationScaler_byte, 1);
         csField = new UIntField ("Coordinate Scaler Offset",
            segyMap.coordinateScaler+1, 1);
         csbField = new UIntField ("   byte ",
            segyMap.coordinateScaler_byte, 1);
         killField = new UIntField ("Trace Identification Code Offset",
            segyMap.traceCode+1, 1);
         killbField = new UIntField ("   byte ",
            segyMap.traceCode_byte, 1);

         // These fields take no value from the map here, so the picked-time pair is filled only
         // when setParameters finds a picked time in the map.
         ptField = new UIntField (1,
            "Picked Time Offset*");
         ptbField = new UIntField (1,
            "   byte ");
         ptcField = new UIntField (1,
            "Picked Time Scaler Offset*");
         ptcbField = new UIntField (1,
            "   byte ");
         tcField = new UIntField (1,
            "Time Scaling for SEC *");
         // Time scaling starts at 0.001 and keeps that value until setParameters replaces it with
         // the map's timeScaling.
         tcField.setValue("0.001");
      }
      catch(Exception e) {
         Debug.printStackTrace(e);
         if (tcField == null)
            throw new IllegalStateException(e);
      }

      // Offset fields are five columns wide and byte-code fields three, which sets their preferred
      // widths since fill is NONE below.
      tsnField.setColumns(5);
      ffIDField.setColumns(5);
      ffIDbField.setColumns(3);
      channalField.setColumns(5);
      channalbField.setColumns(3);

      sIDField.setColumns(5);
      sXField.setColumns(5);
      sYField.setColumns(5);
      seField.setColumns(5);
      sdField.setColumns(5);
      rIDField.setColumns(5);
      rXField.setColumns(5);
      rYField.setColumns(5);
      reField.setColumns(5);
      esField.setColumns(5);
      csField.setColumns(5);
      killField.setColumns(5);
      killbField.setColumns(3);

      tsnbField.setColumns(3);
      sIDbField.setColumns(3);
      sXbField.setColumns(3);
      sYbField.setColumns(3);
      sebField.setColumns(3);
      sdbField.setColumns(3);
      rIDbField.setColumns(3);
      rXbField.setColumns(3);
      rYbField.setColumns(3);
      rebField.setColumns(3);
      esbField.setColumns(3);
      csbField.setColumns(3);
      ptField.setColumns(5);
      ptbField.setColumns(3);
      ptcField.setColumns(5);
      ptcbField.setColumns(3);
      tcField.setColumns(5);

      // weightx 1.0 hands extra width to both columns, EAST anchoring right-aligns each field in
      // its cell, and NONE keeps fields at their preferred size.
      c.weightx = 1.0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;

      // GridBagLayout.setConstraints stores a copy of c, so the same object is reused for every
      // field. Constraints are set even for fields that the type then leaves off the panel, and
      // rows without added fields take up no height.
      c.gridx = 0;
      c.gridy = row++;
      c.insets = new Insets(0,0,0,0);
      layout.setConstraints(tsnField, c);
      if (type == 0 || type == 11) add(tsnField);
      c.gridx = 1;
      c.insets = new Insets(0,0,0,0);
      layout.setConstraints(tsnbField, c);
      if (type == 0 || type == 11) add(tsnbField);

      c.gridx = 0;
      c.gridy = row++;
      // A top inset of 20 starts a new group of related items; rows inside a group use 5.
      c.insets = new Insets(20,0,0,0);
      layout.setConstraints(ffIDField, c);
      add(ffIDField);
      c.gridx = 1;
      c.insets = new Insets(20,0,0,0);
      layout.setConstraints(ffIDbField, c);
      add(ffIDbField);

      c.gridx = 0;
      c.gridy = row++;
      c.insets = new Insets(0,0,0,0);
      layout.setConstraints(channalField, c);
      add(channalField);
      c.gridx = 1;
      c.insets = new Insets(0,0,0,0);
      layout.setConstraints(channalbField, c);
      add(channalbField);

      c.gridx = 0;
      c.gridy = row++;
      c.insets = new Insets(20,0,0,0);
      layout.setConstraints(sIDField, c);
      // Source ID is the only source item also shown for type 1, so type 1 sees just FFID, channel
      // and source ID; any type other than 0, 1, 2 or 11 sees only FFID and channel.
      if (type == 0 || type == 1 || type ==2 || type == 11)
         add(sIDField);
      c.gridx = 1;
      c.insets = new Insets(20,0,0,0);
      layout.setConstraints(sIDbField, c);
      if (type == 0 || type == 1 || type == 2 || type == 11)
         add(sIDbField);

      c.gridx = 0;
      c.gridy = row++;
      c.insets = new Insets(5,0,0,0);
      layout.setConstraints(sXField, c);
      // Type 2 adds coordinate items (source and receiver X/Y, coordinate scaler, trace code) but
      // no elevation, depth or receiver ID.
      if (type == 0 || type ==2 || type == 11) add(sXField);
      c.gridx = 1;
      c.insets = new Insets(5,0,0,0);
      layout.setConstraints(sXbField, c);
      if (type == 0 || type ==2 || type == 11) add(sXbField);

      c.gridx = 0;
      c.gridy = row++;
      c.insets = new Insets(5,0,0,0);
      layout.setConstraints(sYField, c);
      if (type == 0 || type ==2 || type == 11) add(sYField);
      c.gridx = 1;
      c.insets = new Insets(5,0,0,0);
      layout.setConstraints(sYbField, c);
      if (type == 0 || type ==2 || type == 11) add(sYbField);

      c.gridx = 0;
      c.gridy = row++;
      c.insets = new Insets(5,0,0,0);
      layout.setConstraints(seField, c);
      if (type == 0 || type == 11) add(seField);
      c.gridx = 1;
      c.insets = new Insets(5,0,0,0);
      layout.setConstraints(sebField, c);
      if (type == 0 || type == 11) add(sebField);

      c.gridx = 0;
      c.gridy = row++;
      c.insets = new Insets(5,0,0,0);
      layout.setConstraints(sdField, c);
      if (type == 0 || type == 11) add(sdField);
      c.gridx = 1;
      c.insets = new Insets(5,0,0,0);
      layout.setConstraints(sdbField, c);
      if (type == 0 || type == 11) add(sdbField);

      reverseSourceBtn = new JRadioButton(
         "Reverse Source Elevation", true);

      c.anchor = GridBagConstraints.EAST;
      c.gridx = 0;
      c.gridy = row++;
      c.insets = new Insets(20,0,0,0);
      layout.setConstraints(rIDField, c);
      if (type == 0 || type == 11) add(rIDField);
      c.gridx = 1;
      c.insets = new Insets(20,0,0,0);
      layout.setConstraints(rIDbField, c);
      if (type == 0 || type == 11) add(rIDbField);

      c.gridx = 0;
      c.gridy = row++;
      c.insets = new Insets(5,0,0,0);
      layout.setConstraints(rXField, c);
      if (type == 0 || type ==2 || type == 11) add(rXField);
      c.gridx = 1;
      c.insets = new Insets(5,0,0,0);
      layout.setConstraints(rXbField, c);
      if (type == 0 || type ==2 || type == 11) add(rXbField);

      c.gridx = 0;
      c.gridy = row++;
      c.insets = new Insets(5,0,0,0);
      layout.setConstraints(rYField, c);
      if (type == 0 || type ==2 || type == 11) add(rYField);
      c.gridx = 1;
      c.insets = new Insets(5,0,0,0);
      layout.setConstraints(rYbField, c);
      if (type == 0 || type ==2 || type == 11) add(rYbField);

      c.gridx = 0;
      c.gridy = row++;
      c.insets = new Insets(5,0,0,0);
      layout.setConstraints(reField, c);
      if (type == 0 || type == 11) add(reField);
      c.gridx = 1;
      c.insets = new Insets(5,0,0,0);
      layout.setConstraints(rebField, c);
      if (type == 0 || type == 11) add(rebField);

      reverseReceiverBtn = new JRadioButton(
         "Reverse Receiver Elevation", true);

      c.anchor = GridBagConstraints.EAST;
      c.gridx = 0;
      c.gridy = row++;
      c.insets = new Insets(20,0,0,0);
      layout.setConstraints(esField, c);
      if (type == 0 || type == 11) add(esField);
      c.gridx = 1;
      c.insets = new Insets(20,0,0,0);
      layout.setConstraints(esbField, c);
      if (type == 0 || type == 11) add(esbField);

      c.gridx = 0;
      c.gridy = row++;
      c.insets = new Insets(5,0,0,0);
      layout.setConstraints(csField, c);
      if (type == 0 || type ==2 || type == 11)
         add(csField);
      c.gridx = 1;
      c.insets = new Insets(5,0,0,0);
      layout.setConstraints(csbField, c);
      if (type == 0 || type ==2 || type == 11)
         add(csbField);

      c.gridx = 0;
      c.gridy = row++;
      c.insets = new Insets(20,0,0,0);
      layout.setConstraints(killField, c);
      if (type == 0 || type ==2 || type == 11)
         add(killField);
      c.gridx = 1;
      c.insets = new Insets(20,0,0,0);
      layout.setConstraints(killbField, c);
      if (type == 0 || type ==2 || type == 11)
         add(killbField);

      // Picked time and time scaling appear only for type 0, so type 11 shows every other item but
      // not these.
      c.gridx = 0;
      c.gridy = row++;
      c.insets = new Insets(20,0,0,0);
      layout.setConstraints(ptField, c);
      if (type == 0) add(ptField);
      c.gridx = 1;
      c.insets = new Insets(20,0,0,0);
      layout.setConstraints(ptbField, c);
      if (type == 0) add(ptbField);

      c.gridx = 0;
      c.gridy = row++;
      c.insets = new Insets(5,0,0,0);
      layout.setConstraints(ptcField, c);
      c.gridx = 1;
      c.insets = new Insets(5,0,0,0);
      layout.setConstraints(ptcbField, c);

      // row is not advanced here, so tcField gets the same grid row index as the scaler pair above
      // it, in column 0.
      c.gridx = 0;
      c.insets = new Insets(5,0,0,0);
      layout.setConstraints(tcField, c);
      if (type == 0) add(tcField);
   }

   /**
    * Writes each field back into segyMap in a fixed order and returns true, or returns false after
    * logging if a required field's getValue throws. Every field is read whatever the type, so
    * fields not on the panel pass on the values they got from the map.
    */
   public boolean isComplete(SEGYHeaderMap segyMap, int type) {

      try {
         // The offset is stored one lower than shown: entering 9 stores 8.
         int v = ffIDField.getValue();
         segyMap.fieldFileID = v - 1;
         v = ffIDbField.getValue();
         segyMap.fieldFileID_byte = v;

         v = channalField.getValue();
         segyMap.channelNumber = v - 1;
         v = channalbField.getValue();
         segyMap.channelNumber_byte = v;

         v = tsnField.getValue();
         segyMap.traceSequenceNumber = v - 1;
         v = tsnbField.getValue();
         segyMap.traceSequenceNumber_byte = v;

         v = sIDField.getValue();
         segyMap.sourceID = v - 1;
         v = sIDbField.getValue();
         segyMap.sourceID_byte = v;

         v = sXField.getValue();
         segyMap.sourceX_Coordinate = v - 1;
         v = sXbField.getValue();
         segyMap.sourceX_Coordinate_byte = v;

         v = sYField.getValue();
         segyMap.sourceY_Coordinate = v - 1;
         v = sYbField.getValue();
         segyMap.sourceY_Coordinate_byte = v;

         v = seField.getValue();
         segyMap.sourceElevation = v - 1;
         v = sebField.getValue();
         segyMap.sourceElevation_byte = v;

         // For type 11 a blank or all-space depth field stores -1 for both depth values instead of
         // reading the field; other types always read it, so a failure there fails the whole call.
         if (type == 11) {
            String str = sdField.getText();
            if (str == null || str.trim().length() == 0) {
               segyMap.sourceDepth = -1;
               segyMap.sourceDepth_byte = -1;
            }
            else {
               v = sdField.getValue();
               segyMap.sourceDepth = v - 1;
               v = sdbField.getValue();
               segyMap.sourceDepth_byte = v;
            }
         }
         else {
            v = sdField.getValue();
            segyMap.sourceDepth = v - 1;
            v = sdbField.getValue();
            segyMap.sourceDepth_byte = v;
         }

         v = rIDField.getValue();
         segyMap.receiverID = v - 1;
         v = rIDbField.getValue();
         segyMap.receiverID_byte = v;

         v = rXField.getValue();
         segyMap.receiverX_Coordinate = v - 1;
         v = rXbField.getValue();
         segyMap.receiverX_Coordinate_byte = v;

         v = rYField.getValue();
         segyMap.receiverY_Coordinate = v - 1;
         v = rYbField.getValue();
         segyMap.receiverY_Coordinate_byte = v;

         v = reField.getValue();
         segyMap.receiverElevation = v - 1;
         v = rebField.getValue();
         segyMap.receiverElevation_byte = v;

         v = esField.getValue();
         segyMap.elevationScaler = v - 1;
         v = esbField.getValue();
         segyMap.elevationScaler_byte = v;

         v = csField.getValue();
         segyMap.coordinateScaler = v - 1;
         v = csbField.getValue();
         segyMap.coordinateScaler_byte = v;

         v = killField.getValue();
         segyMap.traceCode = v - 1;
         v = killbField.getValue();
         segyMap.traceCode_byte = v;

         // Picked time is optional: if either of its fields throws, the pair is reset to offset -1
         // and byte code 0. The reset also replaces an offset already stored when the byte field
         // alone fails.
         try {
            v = ptField.getValue();
            segyMap.pickedTime = v - 1;
            v = ptbField.getValue();
            segyMap.pickedTime_byte = v;
         }
         catch(Exception e) {
            segyMap.pickedTime = -1;
            segyMap.pickedTime_byte = 0;
         }

         // The scaler pair follows the same rule as picked time, independently of it.
         try {
            v = ptcField.getValue();
            segyMap.pickedTimeScaler = v - 1;
            v = ptcbField.getValue();
            segyMap.pickedTimeScaler_byte = v;
         }
         catch(Exception e) {
            segyMap.pickedTimeScaler = -1;
            segyMap.pickedTimeScaler_byte = 0;
         }

         // A time scaling that cannot be read falls back to 1 rather than failing the call.
         try {
            segyMap.timeScaling = tcField.getValueFloat();
         }
         catch(Exception e) {
            segyMap.timeScaling = 1;
         }

         segyMap.reverseSourceElevation = -1;   // not supported in UI
         segyMap.reverseReceiverElevation = -1; // not supported in UI

         return true;
      }
      catch(Exception e) {
         // Items assigned before the failing field keep their new values in segyMap, so a false
         // result can leave the map partly updated.
         Debug.printStackTrace(e);
      }

      return false;
   }

   /**
    * Fills the fields from the map: offsets are shown with one added, and byte codes go through
    * setUIntField. A null map leaves every field unchanged.
    */
   public void setParameters(SEGYHeaderMap segyMap) {
      if (segyMap == null) return;

      ffIDField.setValue(segyMap.fieldFileID+1);
      // The 2 selects code translation in setUIntField, so byte codes 5 and 6 appear as "4f" and
      // "4F".
      setUIntField(ffIDbField, segyMap.fieldFileID_byte, 2);
      channalField.setValue(segyMap.channelNumber+1);
      setUIntField(channalbField, segyMap.channelNumber_byte, 2);
      tsnField.setValue(segyMap.traceSequenceNumber+1);
      setUIntField(tsnbField, segyMap.traceSequenceNumber_byte, 2);

      // A stored source ID of -1 or less gives a shown value of 0 or less, so the field keeps its
      // previous text instead; source depth and receiver ID use the same check.
      if (segyMap.sourceID+1 > 0)
         sIDField.setValue(segyMap.sourceID+1);
      setUIntField(sIDbField, segyMap.sourceID_byte, 2);
      sXField.setValue(segyMap.sourceX_Coordinate+1);
      setUIntField(sXbField, segyMap.sourceX_Coordinate_byte, 2);
      sYField.setValue(segyMap.sourceY_Coordinate+1);
      setUIntField(sYbField, segyMap.sourceY_Coordinate_byte, 2);
      seField.setValue(segyMap.sourceElevation+1);
      setUIntField(sebField, segyMap.sourceElevation_byte, 2);

      if (segyMap.sourceDepth+1 > 0)
         sdField.setValue(segyMap.sourceDepth+1);
      setUIntField(sdbField, segyMap.sourceDepth_byte, 2);

      if (segyMap.receiverID+1 > 0)
         rIDField.setValue(segyMap.receiverID+1);
      setUIntField(rIDbField, segyMap.receiverID_byte, 2);
      rXField.setValue(segyMap.receiverX_Coordinate+1);
      setUIntField(rXbField, segyMap.receiverX_Coordinate_byte, 2);
      rYField.setValue(segyMap.receiverY_Coordinate+1);
      setUIntField(rYbField, segyMap.receiverY_Coordinate_byte, 2);
      reField.setValue(segyMap.receiverElevation+1);
      setUIntField(rebField, segyMap.receiverElevation_byte, 2);

      esField.setValue(segyMap.elevationScaler+1);
      setUIntField(esbField, segyMap.elevationScaler_byte, 2);
      csField.setValue(segyMap.coordinateScaler+1);
      setUIntField(csbField, segyMap.coordinateScaler_byte, 2);
      killField.setValue(segyMap.traceCode+1);
      setUIntField(killbField, segyMap.traceCode_byte, 2);

      // Picked time is loaded only when its stored offset is not negative. The scaler is loaded
      // only inside that branch.
      if (segyMap.pickedTime >= 0) {
         // A stored pickedTime of 0 is shown as 1; a negative value leaves the pair as it was,
         // blank when it was never set.
         ptField.setValue(segyMap.pickedTime+1);
         setUIntField(ptbField,
            segyMap.pickedTime_byte, 2);
         // The scaler is loaded only for a stored offset above 0, so a scaler stored at 0, which
         // would show as 1, leaves its fields unchanged.
         if (segyMap.pickedTimeScaler > 0) {
            ptcField.setValue(segyMap.pickedTimeScaler+1);
            setUIntField(ptcbField,
                segyMap.pickedTimeScaler_byte, 2);
         }
      }

      // The number is turned into text so the field shows the map's timeScaling as written,
      // replacing the 0.001 default.
      tcField.setValue(""+segyMap.timeScaling);

      // A reverse flag of -1, the value isComplete always writes, selects the button; any other
      // value clears it.
      if (segyMap.reverseSourceElevation == -1)
         reverseSourceBtn.setSelected(true);
      else
         reverseSourceBtn.setSelected(false);

      if (segyMap.reverseReceiverElevation == -1)
         reverseReceiverBtn.setSelected(true);
      else
         reverseReceiverBtn.setSelected(false);
   }

   // byte code 5 is shown as "4f", 6 as "4F"
   private void setUIntField(
      UIntField field, int data, int type) {
      // A type of 1 shows the code as a plain number. Any other type accepts only codes 2, 4, 5
      // and 6, and any other code, such as 0 or 3, leaves the field's text unchanged.
      if (type == 1) field.setValue(data);
      else {
         if (data == 2 || data == 4)
            field.setValue(data);
         else if (data == 5) {
            // data is a copy of the argument, so reducing it here changes only the text built: 5
            // becomes "4f".
            data = data -1;
            field.setValue(""+data+"f");
         }
         else if (data == 6) {
            // 6 minus 2 gives 4, so the field shows "4F" and setParameters never sees the reduced
            // value.
            data = data - 2;
            field.setValue(""+data+"F");
         }
      }
   }
}
