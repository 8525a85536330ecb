package com.torvatec.tomoplus.traveltime;

import java.io.File;
import java.io.PrintWriter;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import com.torvatec.FileNameManager;

/**
 * Test data: a .tt file of first breaks over a flat two-layer earth (1000 m/s over 3000 m/s, the
 * interface 100 m down). Six shots (IDs 101-106) at x = 0, 100, ..., 500 and eleven receivers
 * (IDs 1-11) at x = 0, 50, ..., 500 on the surface, every shot recording every receiver.
 */
class TwoLayerLine {
	static final double V0 = 1000, V1 = 3000, H = 100;

	/** First-break time (s) at an offset: the direct wave or the head wave, whichever comes first. */
	static float time(double offset) {
		double intercept = 2 * H * Math.sqrt(1 - (V0 / V1) * (V0 / V1)) / V0;
		return (float) Math.min(offset / V0, offset / V1 + intercept);
	}

	/** Writes the line into dir/name; shot 101's pick at receiver 3 (x = 100) is late by lateMs. */
	static String write(File dir, String name, float lateMs) throws Exception {
		File f = new File(dir, name);
		PrintWriter w = new PrintWriter(f);
		w.println("6 1");
		for (int s = 0; s < 6; s++) {
			w.println((101 + s) + " 11");
			w.println(s * 100f + " 0.0");
			for (int r = 0; r < 11; r++) {
				float t = time(Math.abs(r * 50 - s * 100));
				if (s == 0 && r == 2)
					t += lateMs / 1000;
				w.println((r + 1) + " " + r * 50f + " 0.0 " + t);
			}
		}
		w.close();
		return f.getPath();
	}

	/** The shots of a .tt file as TTIME reads them (times in ms). */
	static shotdata[] read(String tt) throws Exception {
		TravelTimeDoc doc = new TravelTimeDoc(tt, null);
		shotdata[] shots = new shotdata[doc.getNumOfShots()];
		for (int i = 0; i < shots.length; i++)
			shots[i] = doc.readShot(i);
		return shots;
	}

	/** TTIME opened on a .tt file, after waiting (at most 15 s) for the loading to end. */
	static TravelTimeFrame ttime(File dir, final String tt) throws Exception {
		new FileNameManager(new JFrame(), dir.getPath() + "/");
		final TravelTimeFrame[] f = {null};
		SwingUtilities.invokeAndWait(() -> f[0] = TravelTimeFrame.createApp(tt));
		for (int k = 0; k < 150 && !loaded(f[0]); k++)
			Thread.sleep(100);
		return f[0];
	}

	/** Whether TTIME has finished loading: the loading task enables File > Print last. */
	static boolean loaded(TravelTimeFrame f) {
		JMenuBar bar = f.mainFrame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (int j = 0; j < bar.getMenu(i).getItemCount(); j++) {
				JMenuItem item = bar.getMenu(i).getItem(j);
				if (item != null && "Print".equals(item.getText()))
					return item.isEnabled();
			}
		return false;
	}
}
