/*
 * A Swing panel that lets the user edit where each value sits in a SEGY trace header, as pairs of
 * an offset field and a byte field, seeded from a SEGYHeaderMap. The int type chosen at
 * construction decides which pairs are placed on the grid. Type 11 also builds primary ID and X,
 * Y, Z pairs and lets source depth be left blank. isComplete copies the fields back into a map,
 * and setParameters copies a map into the fields. Offsets are shown as the stored value plus one
 * and stored as the entered value minus one, so the two methods round-trip.
 */
package com.torvatec.prep;

import com.torvatec.Debug;
import com.torvatec.gui.util.UIntField;
import com.torvatec.segy.SEGYHeaderMap;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

class SEGYMapPanel extends JPanel {
	/**
	 * Each offset field pairs with a "b" field that holds the map's matching _byte value; the
	 * primary fields stay null unless type was 11.
	 */
	private UIntField tsnField;
	private UIntField tsnbField;
	private UIntField primaryIDField;
	private UIntField primaryIDbField;
	private UIntField primaryXField;
	private UIntField primaryXbField;
	private UIntField primaryYField;
	private UIntField primaryYbField;
	private UIntField primaryZField;
	private UIntField primaryZbField;

	private UIntField sIDField;
	private UIntField sIDbField;
	private UIntField sXField;
	private UIntField sXbField;
	private UIntField sYField;
	private UIntField sYbField;
	private UIntField seField;
	private UIntField sebField;
	private UIntField sdField;
	private UIntField sdbField;
	private UIntField rIDField;
	private UIntField rIDbField;
	private UIntField rXField;
	private UIntField rXbField;
	private UIntField rYField;
	private UIntField rYbField;
	private UIntField reField;
	private UIntField rebField;
	private UIntField esField;
	private UIntField esbField;
	private UIntField csField;
	private UIntField csbField;
	private UIntField ptField;
	private UIntField ptbField;
	private UIntField ptcField;
	private UIntField ptcbField;
	private UIntField tcField;
	/**
	 * setParameters selects each button when the map's matching reverse flag is -1 and clears it
	 * for any other value.
	 */
	private JRadioButton reverseSourceBtn;
	private JRadioButton reverseReceiverBtn;

	/**
	 * segyMap must be non-null: a null map makes the first field construction throw, tcField stays
	 * null, and init rethrows it as IllegalStateException.
	 */
	public SEGYMapPanel(SEGYHeaderMap segyMap, int type) {
		init(segyMap, type);
	}

	/**
	 * Builds every field inside one try block, then sets column widths, then places the pairs row
	 * by row; the row counter advances for each pair whether or not the type adds it.
	 */
	private void init(SEGYHeaderMap segyMap, int type) {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		setLayout(layout);

		int row = 0;

		// Any exception while the fields are built is logged, and it is rethrown when it left the
		// later fields null, since the setColumns calls below need them.
		try {
			// A stored traceSequenceNumber of 0 appears here as 1; isComplete subtracts the one
			// again when it writes the map.
			tsnField = new UIntField("Trace Sequence Number Offset",
					segyMap.traceSequenceNumber + 1, 1);
			tsnbField = new UIntField("   byte ",
					segyMap.traceSequenceNumber_byte, 1);

			sIDField = new UIntField("Source ID Offset", segyMap.sourceID + 1, 1);
			sIDbField = new UIntField("   byte ", segyMap.sourceID_byte, 1);
			sXField = new UIntField("Source X-coordinate Offset",
					segyMap.sourceX_Coordinate + 1, 1);
			sXbField = new UIntField("   byte ",
					segyMap.sourceX_Coordinate_byte, 1);
			sYField = new UIntField("Source Y-coordinate Offset",
					segyMap.sourceY_Coordinate + 1, 1);
			sYbField = new UIntField("   byte ",
					segyMap.sourceY_Coordinate_byte, 1);
			seField = new UIntField("Source Elevation Offset",
					segyMap.sourceElevation + 1, 1);
			sebField = new UIntField("   byte ", segyMap.sourceElevation_byte,
					1);
			sdField = new UIntField("Source Depth Offset",
					segyMap.sourceDepth + 1, 1);
			sdbField = new UIntField("   byte ", segyMap.sourceDepth_byte, 1);
			// For type 11 the depth field is replaced by an empty one marked with an asterisk and
			// its byte field is cleared, so depth is optional; isComplete turns a blank entry into
			// -1 for both members.
			if (type == 11){
				sdField = new UIntField("Source Depth Offset*", 0, 1);
				sdField.setValue("");
				sdbField.setValue("");
			}

			rIDField = new UIntField("Receiver ID Offset",
					segyMap.receiverID + 1, 1);
			rIDbField = new UIntField("   byte ", segyMap.receiverID_byte, 1);
			rXField = new UIntField("Receiver X-coordinate Offset",
					segyMap.receiverX_Coordinate + 1, 1);
			rXbField = new UIntField("   byte ",
					segyMap.receiverX_Coordinate_byte, 1);
			rYField = new UIntField("Receiver Y-coordinate Offset",
					segyMap.receiverY_Coordinate + 1, 1);
			rYbField = new UIntField("   byte ",
					segyMap.receiverY_Coordinate_byte, 1);
			reField = new UIntField("Receiver Elevation Offset",
					segyMap.receiverElevation + 1, 1);
			// Byte code 5 is shown as "4f", the same text setUIntField writes for 5; any other
			// code is shown as its plain number, e.g. 4 becomes "4".
			String recvEleStr = ""+segyMap.receiverElevation_byte;
			if (segyMap.receiverElevation_byte==5)
				recvEleStr = "4f";
			rebField = new UIntField("   byte ", recvEleStr,1);

			esField = new UIntField("Elevation Scaler Offset",
					segyMap.elevationScaler + 1, 1);
			esbField = new UIntField("   byte ",
					segyMap.elevationScaler_byte, 1);

			csField = new UIntField("Coordinate Scaler Offset",
					segyMap.coordinateScaler + 1, 1);
			csbField = new UIntField("   byte ",
					segyMap.coordinateScaler_byte, 1);

			// The picked time and scaler fields start empty; isComplete falls back to -1 offsets
			// and 0 byte codes when they cannot be read.
			ptField = new UIntField(1, "Picked Time Offset*");
			ptbField = new UIntField(1,"   byte ");
			ptcField = new UIntField(1, "Picked Time Scaler Offset*");
			ptcbField = new UIntField(1, "   byte ");

			// Starts at "0.001"; isComplete reads it as a float and uses 1.0 if that fails.
			tcField = new UIntField(1, "Time Scaling for SEC *");
			tcField.setValue("0.001");

			// Primary fields are created only here, and the later null checks in layout,
			// isComplete and setParameters rely on them staying null for every other type.
			if (type == 11) {
				primaryIDField = new UIntField(1, "Primary ID Offset");
				primaryIDbField = new UIntField(1,"   byte ");
				primaryXField = new UIntField(1, "Primary X-coordinate Offset");
				primaryXbField = new UIntField(1,"   byte ");
				primaryYField = new UIntField(1, "Primary Y-coordinate Offset");
				primaryYbField = new UIntField(1,"   byte ");
				primaryZField = new UIntField(1, "Primary Z-coordinate Offset");
				primaryZbField = new UIntField(1,"   byte ");
				primaryIDField.setColumns(5);
				primaryIDbField.setColumns(3);
				primaryXField.setColumns(5);
				primaryXbField.setColumns(3);
				primaryYField.setColumns(5);
				primaryYbField.setColumns(3);
				primaryZField.setColumns(5);
				primaryZbField.setColumns(3);

				// A primary pair is filled only when the stored offset is 0 or more and its byte
				// code is positive; a stored offset of -1 leaves both fields blank.
				if (primaryIDField != null && primaryIDbField != null 
						&& segyMap.primaryID + 1 > 0 && segyMap.primaryID_byte > 0) {
					primaryIDField.setValue(segyMap.primaryID + 1);
					setUIntField(primaryIDbField, segyMap.primaryID_byte, 2);
				}

				if (primaryXField != null && primaryXbField != null
						&& segyMap.primaryX + 1 > 0 && segyMap.primaryX_byte > 0) {
					primaryXField.setValue(segyMap.primaryX + 1);
					setUIntField(primaryXbField, segyMap.primaryX_byte, 2);
				}
				if (primaryYField != null && primaryYbField != null && segyMap.primaryY + 1 > 0 &&segyMap.primaryY_byte > 0) {
					primaryYField.setValue(segyMap.primaryY + 1);
					setUIntField(primaryYbField, segyMap.primaryY_byte, 2);
				}
				if (primaryZField != null && primaryZbField != null && segyMap.primaryZ + 1 > 0 &&segyMap.primaryZ_byte > 0) {
					primaryZField.setValue(segyMap.primaryZ + 1);
					setUIntField(primaryZbField, segyMap.primaryZ_byte, 2);
				}

			}

		} catch (Exception e) {
			Debug.printStackTrace(e);
			// tcField is the last field built before the type 11 block, so a failure inside that
			// block is only logged and the panel is still laid out.
			if (tcField == null)
				throw new IllegalStateException(e);
		}

		// Offset fields get five columns and byte fields three.
		tsnField.setColumns(5);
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

		// One constraints object is reused for every pair: offsets go in column 0 and byte fields
		// in column 1, right-aligned and not stretched. gridy advances only when an offset field
		// is placed, so its byte field shares the row.
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.gridx = 0;
		c.gridy = row++;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(tsnField, c);
		// The trace sequence pair is shown only for types 0 and 11.
		if (type == 0 || type == 11)
			add(tsnField);
		c.gridx = 1;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(tsnbField, c);
		if (type == 0 || type == 11)
			add(tsnbField);

		// Primary rows appear only for type 11; the first one gets a 20-pixel top gap to set the
		// group apart.
		if (primaryIDField != null) { 
			c.gridx = 0;
			c.gridy = row++;
			c.insets = new Insets(20, 0, 0, 0);
			layout.setConstraints(primaryIDField, c);
			add(primaryIDField);
		}
		if (primaryIDbField != null) { 
			c.gridx = 1;
			c.insets = new Insets(20, 0, 0, 0);
			layout.setConstraints(primaryIDbField, c);
			add(primaryIDbField);
		}

		if (primaryXField != null) { 
			c.gridx = 0;
			c.gridy = row++;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(primaryXField, c);
			add(primaryXField);
		}
		if (primaryXbField != null) { 
			c.gridx = 1;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(primaryXbField, c);
			add(primaryXbField);
		}
		if (primaryYField != null) { 
			c.gridx = 0;
			c.gridy = row++;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(primaryYField, c);
			add(primaryYField);
		}
		if (primaryYbField != null) { 
			c.gridx = 1;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(primaryYbField, c);
			add(primaryYbField);
		}
		if (primaryZField != null) { 
			c.gridx = 0;
			c.gridy = row++;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(primaryZField, c);
			add(primaryZField);
		}
		if (primaryZbField != null) { 
			c.gridx = 1;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(primaryZbField, c);
			add(primaryZbField);
		}


		c.gridx = 0;
		c.gridy = row++;
		// A 20-pixel top gap starts the source group, and later source rows use 5 pixels.
		c.insets = new Insets(20, 0, 0, 0);
		layout.setConstraints(sIDField, c);
		// Source ID is the one pair added for types 1, 2, 0 and 11. Type 1 shows no other pair, so
		// its panel holds only this row.
		if (type == 0 || type == 1
				|| type == 2
				|| type == 11)
			add(sIDField);
		c.gridx = 1;
		c.insets = new Insets(20, 0, 0, 0);
		layout.setConstraints(sIDbField, c);
		if (type == 0 || type == 1
				|| type == 2
				|| type == 11)
			add(sIDbField);

		c.gridx = 0;
		c.gridy = row++;
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(sXField, c);
		// Source X and Y are shown for types 0, 2 and 11; elevation and depth below only for 0 and
		// 11.
		if (type == 0 || type == 2
				|| type == 11)
			add(sXField);
		c.gridx = 1;
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(sXbField, c);
		if (type == 0 || type == 2
				|| type == 11)
			add(sXbField);

		c.gridx = 0;
		c.gridy = row++;
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(sYField, c);
		if (type == 0 || type == 2
				|| type == 11)
			add(sYField);
		c.gridx = 1;
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(sYbField, c);
		if (type == 0 || type == 2
				|| type == 11)
			add(sYbField);

		c.gridx = 0;
		c.gridy = row++;
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(seField, c);
		if (type == 0 || type == 11)
			add(seField);
		c.gridx = 1;
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(sebField, c);
		if (type == 0 || type == 11)
			add(sebField);

		c.gridx = 0;
		c.gridy = row++;
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(sdField, c);
		if (type == 0 || type == 11)
			add(sdField);
		c.gridx = 1;
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(sdbField, c);
		if (type == 0 || type == 11)
			add(sdbField);

		reverseSourceBtn = new JRadioButton("Reverse Source Elevation", true);

		c.anchor = GridBagConstraints.EAST;
		c.gridx = 0;
		c.gridy = row++;
		c.insets = new Insets(20, 0, 0, 0);
		// Receiver ID and elevation follow the 0-and-11 rule; receiver X and Y are also shown for
		// type 2.
		layout.setConstraints(rIDField, c);
		if (type == 0 || type == 11)
			add(rIDField);
		c.gridx = 1;
		c.insets = new Insets(20, 0, 0, 0);
		layout.setConstraints(rIDbField, c);
		if (type == 0 || type == 11)
			add(rIDbField);

		c.gridx = 0;
		c.gridy = row++;
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(rXField, c);
		if (type == 0 || type == 2
				|| type == 11)
			add(rXField);
		c.gridx = 1;
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(rXbField, c);
		if (type == 0 || type == 2
				|| type == 11)
			add(rXbField);

		c.gridx = 0;
		c.gridy = row++;
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(rYField, c);
		if (type == 0 || type == 2
				|| type == 11)
			add(rYField);
		c.gridx = 1;
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(rYbField, c);
		if (type == 0 || type == 2
				|| type == 11)
			add(rYbField);

		c.gridx = 0;
		c.gridy = row++;
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(reField, c);
		if (type == 0 || type == 11)
			add(reField);
		c.gridx = 1;
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(rebField, c);
		if (type == 0 || type == 11)
			add(rebField);

		reverseReceiverBtn = new JRadioButton("Reverse Receiver Elevation", true);

		c.anchor = GridBagConstraints.EAST;
		c.gridx = 0;
		c.gridy = row++;
		c.insets = new Insets(20, 0, 0, 0);
		// The elevation scaler pair is shown for types 0 and 11, and the coordinate scaler pair
		// for 0, 2 and 11, so type 2 shows six pairs in all: source ID, X, Y, receiver X, Y and
		// coordinate scaler.
		layout.setConstraints(esField, c);
		if (type == 0 || type == 11)
			add(esField);
		c.gridx = 1;
		c.insets = new Insets(20, 0, 0, 0);
		layout.setConstraints(esbField, c);
		if (type == 0 || type == 11)
			add(esbField);

		c.gridx = 0;
		c.gridy = row++;
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(csField, c);
		if (type == 0 || type == 2
				|| type == 11)
			add(csField);
		c.gridx = 1;
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(csbField, c);
		if (type == 0 || type == 2
				|| type == 11)
			add(csbField);

		c.gridx = 0;
		c.gridy = row++;
		c.insets = new Insets(20, 0, 0, 0);
		layout.setConstraints(ptField, c);
		// Picked time is shown only for type 0.
		if (type == 0)
			add(ptField);
		c.gridx = 1;
		c.insets = new Insets(20, 0, 0, 0);
		layout.setConstraints(ptbField, c);
		if (type == 0)
			add(ptbField);

		c.gridx = 0;
		c.gridy = row++;
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(ptcField, c);
		c.gridx = 1;
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(ptcbField, c);

		// gridy is not advanced, so time scaling is placed in column 0 of the same row as the
		// picked time scaler; it is shown only for type 0.
		c.gridx = 0;
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(tcField, c);
		if (type == 0)
			add(tcField);

	}

	/**
	 * Writes every field into segyMap in order and returns true. Any exception outside the three
	 * inner try blocks makes it return false, and members written before the failing field keep
	 * their new values. type is consulted only for source depth.
	 */
	public boolean isComplete(SEGYHeaderMap segyMap, int type) {
		String reason = null;
		try {
			reason = "Invalid Input";
			int v = tsnField.getValue();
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
			
			// For type 11 a blank or whitespace-only depth stores -1 in sourceDepth and
			// sourceDepth_byte; otherwise both fields are parsed as for other types.
			if (type==11) {
				String str = sdField.getText();
				if (str==null || str.trim().length()==0){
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

			// If the offset parses but the byte field fails, the catch overwrites the already
			// stored offset with -1, so the pair is always kept or dropped together.
			try {
				v = ptField.getValue();
				segyMap.pickedTime = v - 1;
				v = ptbField.getValue();
				segyMap.pickedTime_byte = v;
			} catch (Exception e) {
				segyMap.pickedTime = -1;
				segyMap.pickedTime_byte = 0;
			}
			
			// The scaler pair follows the same rule: any failure stores -1 and 0.
			try {
				v = ptcField.getValue();
				segyMap.pickedTimeScaler = v - 1;
				v = ptcbField.getValue();
				segyMap.pickedTimeScaler_byte = v;
			} catch (Exception e) {
				segyMap.pickedTimeScaler = -1;
				segyMap.pickedTimeScaler_byte = 0;
			}
			
			// Anything getValueFloat rejects, including an empty field, leaves timeScaling at 1.0.
			try {
				segyMap.timeScaling = tcField.getValueFloat();
			} catch (Exception e) {
				segyMap.timeScaling = 1.0F;
			}

			// Both reverse flags are written as -1, the value setParameters treats as selected.
			segyMap.reverseSourceElevation = -1;
			segyMap.reverseReceiverElevation = -1;

			// Primary members are read only on type 11 panels; on other panels the map's primary
			// values are left as they were.
			if (primaryIDField != null && primaryIDbField != null) {
				segyMap.primaryID = primaryIDField.getValue() - 1;
				segyMap.primaryID_byte = primaryIDbField.getValue();
			}
			if (primaryXField != null && primaryXbField != null) {
				segyMap.primaryX = primaryXField.getValue() - 1;
				segyMap.primaryX_byte = primaryXbField.getValue();
			}
			if (primaryYField != null && primaryYbField != null) {
				segyMap.primaryY = primaryYField.getValue() - 1;
				segyMap.primaryY_byte = primaryYbField.getValue();
			}
			if (primaryZField != null && primaryZbField != null) {
				segyMap.primaryZ = primaryZField.getValue() - 1;
				segyMap.primaryZ_byte = primaryZbField.getValue();
			}

			return true;
		} catch (Exception e) {
			Debug.printStackTrace(e);
			return false;
		}
	
	}

	/**
	 * Copies a map into the fields, the reverse of isComplete; a null map changes nothing. Every
	 * byte field goes through setUIntField with type 2, so only codes 2, 4, 5 and 6 change them.
	 */
	public void setParameters(SEGYHeaderMap segyMap) {
		if (segyMap == null)
			return;
		tsnField.setValue(segyMap.traceSequenceNumber + 1);
		setUIntField(tsnbField, segyMap.traceSequenceNumber_byte, 2);

		sIDField.setValue(segyMap.sourceID + 1);
		setUIntField( sIDbField, segyMap.sourceID_byte, 2);
		sXField.setValue(segyMap.sourceX_Coordinate + 1);
		setUIntField(sXbField,  segyMap.sourceX_Coordinate_byte, 2);

		sYField.setValue(segyMap.sourceY_Coordinate + 1);
		setUIntField(sYbField,  segyMap.sourceY_Coordinate_byte, 2);

		seField.setValue(segyMap.sourceElevation + 1);
		setUIntField(sebField,  segyMap.sourceElevation_byte, 2);

		// A stored depth of -1, as isComplete writes for a blank type 11 entry, gives 0 here and
		// leaves the field as it was; setUIntField also ignores the -1 byte code.
		if (segyMap.sourceDepth + 1 > 0) {
			sdField.setValue(segyMap.sourceDepth + 1);
		}
		setUIntField(sdbField,  segyMap.sourceDepth_byte, 2);

		rIDField.setValue(segyMap.receiverID + 1);
		setUIntField(rIDbField,  segyMap.receiverID_byte, 2);
		rXField.setValue(segyMap.receiverX_Coordinate + 1);
		setUIntField(rXbField,  segyMap.receiverX_Coordinate_byte, 2);
		rYField.setValue(segyMap.receiverY_Coordinate + 1);
		setUIntField(rYbField,  segyMap.receiverY_Coordinate_byte, 2);
		reField.setValue(segyMap.receiverElevation + 1);
		setUIntField(rebField,  segyMap.receiverElevation_byte, 2);
		esField.setValue(segyMap.elevationScaler + 1);
		setUIntField( esbField, segyMap.elevationScaler_byte, 2);
		csField.setValue(segyMap.coordinateScaler + 1);
		setUIntField(csbField,  segyMap.coordinateScaler_byte, 2);
		
		// The picked time is restored only for a stored offset of 0 or more, and its scaler only
		// together with it.
		if (segyMap.pickedTime>=0) {
			ptField.setValue(segyMap.pickedTime + 1);
			setUIntField(ptbField,  segyMap.pickedTime_byte, 2);
			// The scaler offset must be strictly above 0, so a stored scaler offset of 0, shown as
			// 1, is not restored.
			if (segyMap.pickedTimeScaler>0){
				ptcField.setValue(segyMap.pickedTimeScaler + 1);
				setUIntField(ptcbField,  segyMap.pickedTimeScaler_byte, 2);
			}
		}
		
		// The float goes in as text, e.g. 0.001f becomes "0.001".
		tcField.setValue(""+segyMap.timeScaling);

		// Only -1 selects a button; any other value, such as 0, clears it.
		if (segyMap.reverseSourceElevation == -1)
			reverseSourceBtn.setSelected(true);
		else
			reverseSourceBtn.setSelected(false);
		if (segyMap.reverseReceiverElevation == -1)
			reverseReceiverBtn.setSelected(true);
		else
			reverseReceiverBtn.setSelected(false);

		// The same guard as in init: a primary pair is restored only for an offset of 0 or more
		// and a positive byte code.
		if (primaryIDField != null && primaryIDbField != null 
			&& segyMap.primaryID + 1 > 0 && segyMap.primaryID_byte > 0) {
			primaryIDField.setValue(segyMap.primaryID + 1);
			setUIntField( primaryIDbField, segyMap.primaryID_byte, 2);
		}

		if (primaryXField != null && primaryXbField != null 
			&& segyMap.primaryX + 1 > 0 && segyMap.primaryX_byte > 0) {
			primaryXField.setValue(segyMap.primaryX + 1);
			setUIntField( primaryXbField, segyMap.primaryX_byte, 2);
		}
		if (primaryYField != null && primaryYbField != null 
			&& segyMap.primaryY + 1 > 0 && segyMap.primaryY_byte > 0) {
			primaryYField.setValue(segyMap.primaryY + 1);
			setUIntField( primaryYbField, segyMap.primaryY_byte, 2);
		}
		if (primaryZField != null && primaryZbField != null 
			&& segyMap.primaryZ + 1 > 0 && segyMap.primaryZ_byte > 0) {
			primaryZField.setValue(segyMap.primaryZ + 1);
			setUIntField( primaryZbField, segyMap.primaryZ_byte, 2);
		}
	}

	// Byte-length codes 5 and 6 are shown as "4f" and "4F"; other codes than 2 and 4 leave the field unchanged
	private void setUIntField(UIntField field, int data, int type) {
		// Type 1 writes data without checks, e.g. 7 appears as 7; every call in this class passes
		// 2.
		if (type == 1)
			field.setValue(data);
		else {
			if (data == 2 || data ==4)
				field.setValue(data);
			else if (data == 5) {
				data--;
				field.setValue(""+data+"f");
			}
			else if (data == 6) {
				// Subtracting 2 turns 6 into 4, the same digit that code 5 shows, so only the
				// letter case tells the two codes apart.
				data -= 2;
				field.setValue(""+data+"F");
			}
				
		}
		
	}
}
