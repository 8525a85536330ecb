/*
 * Shows one receiver channel at a time across all shots in a Swing panel, either as X-Y map points
 * or as depth per shot. setGeometry turns the shot list into a receiver-by-shot table once. Each
 * redraw then copies or window-averages one row of that table into a reused points array, and the
 * bounds of that array feed the plot model. Toolbar commands step the channel index by hand or on
 * a timer, while the combo box and the smooth button switch the view and the smoothing width.
 */
package com.torvatec.segd;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.segd.P190DataDoc.RECEIVER;
import com.torvatec.segd.P190DataDoc.SHOT;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

public class DisplayCommonChannel
	extends JPanel
	implements ActionListener, ColorBarPlot.Listener
{

    private P190DataGeometryMap app;
	private ActionListener listener;
	private P190DataToolBar toolBar;
	private P190DataPlot plot;
	
	/**
	 * 0 selects the X-Y view and 1 the depth view, matching the order of the combo box items.
	 */
	private int iComponent = 0;
	private JComboBox componentBox;
	
	/**
	 * 0 means raw positions; any other value is the window width as entered, always at least 2.
	 */
	private int nSmooth = 0;
	private JButton smoothButton;
	
	private int ns; //number of shots
	private int nr; //number of receivers	
	private int index;
	/**
	 * Indexed [receiver][shot]; an entry stays null where a shot has fewer than nr receivers.
	 */
	private RECEIVER[][] receivers; //snap shot of receiver data
	/**
	 * Allocated once with ns entries, so getPoints overwrites and returns this same array on every
	 * redraw.
	 */
	private RECEIVER[] points; //temp for smoothing
	
    private Timer timer = null;
    private int delayTime = 500; //milli second
	
	/**
	 * The x and y bounds are recomputed by every getPoints call; the z bounds are fixed in
	 * setGeometry.
	 */
	private float xmin;
	private float xmax;
	private float ymin;
	private float ymax;
	private float zmin;
	private float zmax;
	private String unit;
	
	public DisplayCommonChannel(P190DataGeometryMap app, ActionListener listener, int W, int H, String unit) {
		this.app = app;
		this.listener = listener;
		this.unit = unit;
		
		setLayout(new BorderLayout());
		
		addButton();
		setGeometry(W, H);
	}
	
	private void addButton() {
		toolBar = new P190DataToolBar(this);
		JPanel panel = toolBar.getToolPanel2();
		panel.add(new JLabel("  "));
		
		String[] componentItems = {"X - Y", "Depth"};
		
		componentBox = new JComboBox(componentItems);
		panel.add(componentBox);
		componentBox.setActionCommand("componentBox");
		componentBox.addActionListener(this);
		
		panel.add(new JLabel("  "));
		smoothButton = new JButton("Smooth");
		smoothButton.setToolTipText("Smoothing Geometry: 0=no smooth, 2-n=smooth");
		smoothButton.setMultiClickThreshhold(1000);
		smoothButton.setMargin(new Insets(0,0,0,0));
		smoothButton.setActionCommand("smooth");
		smoothButton.addActionListener(this);
		panel.add(smoothButton);
		
		panel.add(new JLabel("  "));
		JButton view2dBtn = new JButton("View 2D");
		view2dBtn.setToolTipText("Display 2D geometry");
		view2dBtn.setMultiClickThreshhold(1000);
		view2dBtn.setMargin(new Insets(0,0,0,0));
		view2dBtn.setActionCommand("view2dButton");
		view2dBtn.addActionListener(listener);
		panel.add(view2dBtn);
		
		add(panel, BorderLayout.NORTH);
	}
	
	/**
	 * nr becomes the largest receiver count of any shot, and zmin/zmax span every receiver of
	 * every shot, so the color bar range never changes afterwards. With no shots, ns and nr are 0
	 * and zmin stays +infinity.
	 */
	private void setGeometry(int W, int H) {
		
		zmin = Float.POSITIVE_INFINITY;
		zmax = Float.NEGATIVE_INFINITY;	
		
		ArrayList<SHOT> shots = app.fileShots;
		
		ns = shots.size();
		nr = 0;
		for(int i=0; i<ns; i++) {
			SHOT s = shots.get(i);
			if(nr < s.nr) nr = s.nr;
		}
		
		receivers = new RECEIVER[nr][ns];
		for(int i=0; i<ns; i++) {
			SHOT s = shots.get(i);
			for(int j=0; j<s.nr; j++) {
				RECEIVER r = s.receivers[j];
				receivers[j][i] = r;
				if(zmin > r.z) zmin = r.z;
				if(zmax < r.z) zmax = r.z;
			}
		}		
		
		ColorBarPlot colorBar = new ColorBarPlot("Depth", 2, zmin, zmax, 1);
		colorBar.addListener(this);
		add(colorBar, BorderLayout.WEST);

		plot = new P190DataPlot(W, H, app);
		plot.setToolBar(toolBar);
		plot.setColorBar(colorBar);
		add(plot, BorderLayout.CENTER);
		
		// Starts at the first channel, unsmoothed.
		index = 0;
		nSmooth = 0;
		
		P190DataDoc doc = new P190DataDoc();
		points = new RECEIVER[ns];
		for(int i=0; i<ns; i++) points[i] = doc.newRECEIVER();
		
		updatePlot();
	
	}
	
	/**
	 * getPoints must run before setPlotModel because it refreshes xmin..ymax. The depth branch
	 * keeps whatever plot model component last set.
	 */
	private void updatePlot() {
		RECEIVER[] points = getPoints(nSmooth);
		if(iComponent == 0) {
			plot.setPlotModel(xmin, xmax, ymin, ymax, unit, getPlotTitle());
			plot.updateCommonChannel(points);
		}
		else plot.updateCommonChannelZ(points);
	}
	
	private String getPlotTitle() {
		if(nSmooth == 0) return "Common Channel Gather";
		else return "Common Channel Gather: smooth=" + nSmooth;
	}
	
	public void dispose() {
		if(timer != null) timer.stop();
		toolBar = null;
		app = null;
		listener = null;
		toolBar = null;
		plot.dispose();
		plot = null;
		timer = null;
	}
    
    /**
     * Only the X-Y view recolors its symbols; the depth view ignores color bar changes.
     */
    public void colorBarChanged() {
        if(iComponent == 0) plot.updateSymbolColor2();     
    }
    
	private void smooth() {
		String input = JOptionPane.showInputDialog(this,
			"Common Channel Smoothing Points\n(0 no smooth,  1< smooth)", 
			String.valueOf(nSmooth)); 
		// A cancelled or blank entry leaves smoothing as it was, and non-numeric input is ignored.
		if(input == null || input.trim().length() == 0) return;
		
		int np = 0;
		try { np = Integer.parseInt(input); }
		catch(Exception e) { return; }
		if(np == nSmooth) return;
		// 1, 0 and negative values all mean no smoothing, for example entering 1 sets nSmooth to
		// 0.
		if(np <= 1) nSmooth = 0;
		else nSmooth = np;
		
		updatePlot();
	}
	
	private RECEIVER[] getPoints(int np) {
		
		xmin = Float.POSITIVE_INFINITY;
		xmax = Float.NEGATIVE_INFINITY;
		ymin = Float.POSITIVE_INFINITY;
		ymax = Float.NEGATIVE_INFINITY;
		
		if(np == 0) {
			for(int i=0; i<ns; i++) {
				if(receivers[index][i] == null) points[i].ok = false;
				else {
					RECEIVER r = receivers[index][i];
					points[i].x = r.x;
					points[i].y = r.y;
					points[i].z = r.z;
					points[i].ok = true;
					if(xmin > r.x) xmin = r.x;
					if(xmax < r.x) xmax = r.x;
					if(ymin > r.y) ymin = r.y;
					if(ymax < r.y) ymax = r.y;
				}
			}
		}
		else { //smooth points
			// This is the half-width, so np 4 or 5 both give the window i-2..i+2.
			np /= 2;
			for(int i=0; i<ns; i++) {
				if(receivers[index][i] == null) points[i].ok = false;
				else {
					int start = i - np;
					int end = i + np;
					// Clipping at either edge shrinks both sides equally so the window stays
					// centered on i. With np=2 and i=1, start -1 and end 3 become 0..2; at i=0 the
					// window is i alone.
					if(start < 0) {
						end += start;
						start = 0;
					}
					if(end >= ns) {
						start += end - ns + 1;
						end = ns - 1;
					}
					int m = 0;
					float x = 0, y = 0, z =0;
					// Null entries are skipped, but i itself is always inside the window and
					// non-null, so m is at least 1.
					for(int ip=start; ip<=end; ip++) {
						RECEIVER r = receivers[index][ip];
						if(r != null) {
							x += r.x;
							y += r.y;
							z += r.z;
							m++;
						}
					}
					points[i].x = x/m;
					points[i].y = y/m;
					points[i].z = z/m;
					points[i].ok = true;
					// Bounds come from the smoothed positions, not the raw ones.
					if(xmin > points[i].x) xmin = points[i].x;
					if(xmax < points[i].x) xmax = points[i].x;
					if(ymin > points[i].y) ymin = points[i].y;
					if(ymax < points[i].y) ymax = points[i].y;
				}
			}
		}	
		return points;
	}
	    
    /**
     * The depth view uses shot number 0..ns on x and the fixed z bounds on y. It redraws only when
     * the selection actually changes.
     */
    private void component() {
        int i = componentBox.getSelectedIndex();
        if(i == iComponent) return; 
        
        iComponent = i;
        if(iComponent == 0) {
			RECEIVER[] points = getPoints(nSmooth);
			plot.setPlotModel(xmin, xmax, ymin, ymax, unit, getPlotTitle());
			plot.updateCommonChannel(points);
        }
        else {
        	plot.setPlotModelZ(0, (float)ns, zmin, zmax, unit, getPlotTitle());
			plot.updateCommonChannelZ(getPoints(nSmooth));
        }
        
        // Relayout and repaint so the switched plot model takes effect.
        invalidate(); 
		validate(); 
		repaint();
    }
	
	/**
	 * Dispatches both the toolbar's commands and this panel's own combo box and smooth button by
	 * action command string.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		
		if(command.equals("fitButton")) {
			// Each view command clicks the toolbar's noneButton first; fit passes true unless both
			// plot scales are 1.
			toolBar.noneButton.doClick();
			if(plot.xScale == 1 && plot.yScale == 1) plot.fit(false);
			else plot.fit(true);
		}
		else if(command.equals("zoomInButton")) 
		{
			toolBar.noneButton.doClick();
			plot.zoomIn();
		}
		else if(command.equals("zoomOutButton")) 
		{
			toolBar.noneButton.doClick();
			plot.zoomOut();
		}
		else if(command.equals("magnifyButton")) 
		{
		}
		else if(command.equals("selecttButton")) {
		}
		else if(command.equals("nextButton")) {
			nextButton(1, false);
		}
		else if(command.equals("prevButton")) {
			nextButton(-1, false);
		}
		else if(command.equals("autoPrevButton")) {
			autoButton(-1);
		}
		else if(command.equals("autoNextButton")) {
			autoButton(1);
		}	
		else if(command.equals("autoStopButton")) {
            autoStopButton();
        }
		else if(command.equals("indexTextField")) indexTextField();
		else if(command.equals("smooth")) smooth();
		else if(command.equals("componentBox")) component();
	}
	
    /**
     * Expects a running timer started by autoButton, and re-enables the controls that autoButton
     * disabled.
     */
    private void autoStopButton() {
    	timer.stop();
    	timer = null;
        
        toolBar.setEnableButton(true, true);
        toolBar.setEnableButton2(false);
        componentBox.setEnabled(true);
        smoothButton.setEnabled(true);
    }
    
    private void autoButton(int type) {
        String input = JOptionPane.showInputDialog(this, "Delay Time (ms)",
                                                   String.valueOf(delayTime)); 
        if(input == null || input.trim().length() == 0) return;
        else {
            try { 
                // Values below 1 are clamped to 1; unparsable input falls back to 500 ms.
                delayTime = Integer.parseInt(input);
                if(delayTime < 1) delayTime = 1;
            }
            catch(Exception e) { delayTime = 500; }        
        }
        
        toolBar.noneButton.doClick();
        toolBar.setEnableButton(false, false);
        toolBar.setEnableButton2(true);
        // Locked during playback so the view and smoothing cannot change mid-run.
        componentBox.setEnabled(false);
        smoothButton.setEnabled(false);
      
        timer = new Timer(delayTime, new AutoShotListener(type));
        timer.start();
    }

	/**
	 * Timer callback that steps one interval in direction type on each tick, in auto mode.
	 */
	private class AutoShotListener implements ActionListener
	{       
		int type;
		public AutoShotListener(int type) {
			this.type = type;
		}
		
		public void actionPerformed(ActionEvent evt) {
			nextButton(type, true);
		}
	}
	
	/**
	 * step is the toolbar interval times r. Manual steps stop at either end and disable that
	 * direction's button, clamping overshoot: nr=10, index 8, interval 5 gives 13, clamped to 9.
	 * Auto steps wrap to the opposite end instead: the same 13 becomes 0.
	 */
	private void nextButton(int r, boolean auto) {
				
		if(!auto) toolBar.setEnableButton(true, true);
		int step = toolBar.getInterval()*r;
		if(!auto) {
			if(index == 0 && r == -1) {
				toolBar.setEnableButton(false, true);
				return;
			}
			if(index == nr-1 && r == 1) {
				toolBar.setEnableButton(true, false);
				return;
			}
			
			index += step;
			if(index < 0) index = 0;
			else if(index >= nr) index = nr-1;
			// The toolbar shows a 1-based channel number.
			toolBar.setIndex(index+1);
		}
		else {
			index += step;
			if(index < 0) index = nr-1;
			else if(index >= nr) index = 0;
			toolBar.setIndex(index+1);
		}
		updatePlot();
	}
    
	/**
	 * Reads a 1-based channel number and redraws only if it differs from the current one.
	 * Out-of-range input shows an error and restores the displayed number.
	 */
	private void indexTextField() {
		int i = toolBar.getIndex();
		if(i > 0 &&  i <= nr) {
			if(i - 1 != index) {
				index = i - 1;
				updatePlot();
			}
			return;
		}
		else {
			JOptionPane.showMessageDialog(this, 
				"Shot sequence is out of range (1 to " + nr + ")",
				"Error", JOptionPane.ERROR_MESSAGE);
			toolBar.setIndex(index+1);
		}
	}	
	
}
