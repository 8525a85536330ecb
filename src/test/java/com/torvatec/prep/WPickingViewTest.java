package com.torvatec.prep;

import static org.junit.Assert.assertEquals;

import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jgeo.seismic.memory.cgMemoryDataSource;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;

import java.awt.Color;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PREP's pick overlay places the picks of a .dcp file on the colour plot. */
public class WPickingViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** X from 100 by 10 over 11 samples: a pick at 150 is drawn at sample 5. */
	@Test
	public void overlayPickSitsOnItsSample() throws Exception {
		ByteBuffer b = ByteBuffer.allocate(1000 + 32 + 16);
		b.putInt(0, 1).putFloat(8, 100).putFloat(12, 10).putInt(16, 11);
		b.putInt(1000, 1).putInt(1004, 1).putFloat(1032, 150).putFloat(1036, 250);
		File dcp = new File(tmp.getRoot(), "picks.dcp");
		Files.write(dcp.toPath(), b.array());
		WPickingView v = new WPickingView(Color.red, new cgTransformation());
		v.setOverlayFileName(dcp.getPath(), new cgMemoryReader(new cgMemoryDataSource(11, 10, 1)));
		assertEquals(5, v._pickMarks.get(0).get(0).getAnchorX(), 1e-4);
	}
}
