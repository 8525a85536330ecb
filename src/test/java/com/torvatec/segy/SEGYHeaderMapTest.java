package com.torvatec.segy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The header map's offset check, on a default map whose Field File ID and Channel Number are unset
 * (by default they share the Source and Receiver ID offsets).
 */
public class SEGYHeaderMapTest {
	@Test
	public void offsetCheckSeesWidthsScalerAndFirstByte() {
		SEGYHeaderMap map = new SEGYHeaderMap();
		map.fieldFileID = -1;
		map.channelNumber = -1;
		map.traceSequenceNumber = 0;
		assertNull(map.offsetOk());

		map.coordinateScaler = map.elevationScaler;
		assertEquals("Offset of Elevation Scaler and Coordinate Scaler are conflict.", map.offsetOk());

		map.coordinateScaler = 0x46;
		map.sourceX_Coordinate_byte = 3;
		assertEquals("Byte of Source X Coordinate is not valid", map.offsetOk());
	}

	/** Loading a second map into the form, whose picked time sits at offset 0, then saving it. */
	@Test
	public void pickedTimeAtFirstByteIsLoaded() {
		SEGYMapPanel panel = new SEGYMapPanel(new SEGYHeaderMap(), 0);
		SEGYHeaderMap first = new SEGYHeaderMap();
		first.pickedTime = 72;
		first.pickedTime_byte = 4;
		panel.setParameters(first);
		SEGYHeaderMap second = new SEGYHeaderMap();
		second.pickedTime = 0;
		second.pickedTime_byte = 2;
		panel.setParameters(second);

		SEGYHeaderMap saved = new SEGYHeaderMap();
		assertTrue(panel.isComplete(saved, 0));
		assertEquals(0, saved.pickedTime);
		assertEquals(2, saved.pickedTime_byte);
	}
}
