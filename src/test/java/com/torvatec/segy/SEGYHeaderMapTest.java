package com.torvatec.segy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
}
