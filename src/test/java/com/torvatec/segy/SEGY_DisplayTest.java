/*
 * Writes a SEG-Y file, opens it with SEGY_Display on the event thread, paints the seismic view
 * into an off-screen image and counts the dark pixels to show that the traces were drawn.
 */
package com.torvatec.segy;

import static org.junit.Assert.assertTrue;

import com.torvatec.FileNameManager;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * View SEGY Trace on a SEG-Y of 18 IEEE traces of 100 samples at 2 ms, with the display's default
 * settings (no saved trace display parameters): the traces are drawn down the time axis.
 */
public class SEGY_DisplayTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tracesAreDrawn() throws Exception {
		int nt = 18, ns = 100;
		ByteBuffer b = ByteBuffer.allocate(3600 + nt * (240 + 4 * ns));
		// Sets the sample interval to 2000 microseconds, 100 samples per trace and format code 5
		// (IEEE float), at the binary header positions given by the SEG-Y standard.
		b.putShort(3216, (short) 2000).putShort(3220, (short) ns).putShort(3224, (short) 5);
		for (int t = 0; t < nt; t++)
			for (int i = 0; i < ns; i++)
				b.putFloat(3600 + t * (240 + 4 * ns) + 240 + 4 * i, (float) Math.sin(i * 0.3));
		File f = tmp.newFile("line.sgy");
		Files.write(f.toPath(), b.array());

		String home = System.getProperty("user.home");
		// user.home points at the temp folder so that no saved display parameters are found; the
		// old value is restored in finally.
		System.setProperty("user.home", tmp.getRoot().getPath());
		JFrame frame = new JFrame();
		new FileNameManager(frame, tmp.getRoot().getPath() + "/");
		SEGY_Display[] d = new SEGY_Display[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				d[0] = new SEGY_Display(frame, f.getPath());
				d[0].run();
				d[0].validate();
			});
			cgSeismicView view = find(d[0].getContentPane());
			BufferedImage img = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
			// Painting into an image checks the drawing without showing the frame.
			SwingUtilities.invokeAndWait(() -> view.paint(img.createGraphics()));
			int dark = 0;
			// Counts pixels from row 5 down whose blue channel is below 128; more than 200 are
			// needed.
			for (int y = 5; y < img.getHeight(); y++)
				for (int x = 0; x < img.getWidth(); x++)
					if ((img.getRGB(x, y) & 0xff) < 128)
						dark++;
			assertTrue("dark pixels below the first rows: " + dark, dark > 200);
		} finally {
			System.setProperty("user.home", home);
			if (d[0] != null)
				d[0].dispose();
			frame.dispose();
		}
	}

	private static cgSeismicView find(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof cgSeismicView)
				return (cgSeismicView) k;
			// Searches depth-first and returns the first view in component order.
			if (k instanceof Container && find((Container) k) != null)
				return find((Container) k);
		}
		return null;
	}
}
