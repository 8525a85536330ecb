/*
 * Drives a phase-angle button through raw mouse events. A quick click steps the angle by 15
 * degrees, and holding the button starts a timer task that adds 1 degree per tick and shows the
 * value in a popup under the button. Releasing the button cancels the task and reports the angle,
 * and so does a click that followed no hold tick. The angle is reported as the id of an
 * ActionEvent with the command "Phase".
 */
package com.torvatec.thrustLine.deliv;

import com.torvatec.util.Preferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class PhaseRotationAction implements MouseListener{
	private JButton button;
	private boolean hold = false;
	private boolean click = false;
	/**
	 * One timer serves every press, and each press schedules a fresh task on it.
	 */
	private Timer timer = null;
	/**
	 * Stays between -180 and 180 degrees, because every increment wraps past 180 to -180.
	 */
	private int angle = 0;
	private ActionListener listener;
	private JPopupMenu pmenu;
	private PhaseAngle task;

	PhaseRotationAction(JButton action, ActionListener listener){
		button = action;
		timer = new Timer();
		this.listener = listener;
	}
	public void mouseClicked(MouseEvent e){
		// click is set only when a hold tick ran during the last press, so a long hold is not also
		// counted as a 15-degree step.
		if(click) return;
		angle += 15;
		// Example: 165 becomes 180 and is kept, while 180 becomes 195 and wraps to -180.
		if(angle > 180) angle = -180;
		button.setToolTipText("Phase "+angle+" Degrees");
		setIcon();
		if(listener != null)
			listener.actionPerformed(new ActionEvent(this, angle, "Phase"));
	}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){
		if(pmenu != null){
			pmenu.setVisible(false);
			pmenu = null;
		}
	}
	public void mousePressed(MouseEvent e){
		hold = true;
		click = false;
		task = new PhaseAngle();
		// The first tick comes after 500 ms, then one every 800 ms while the button is held.
		timer.scheduleAtFixedRate(task, 500, 800);
	}
	public void mouseReleased(MouseEvent e){
		hold = false;
		if(task != null){
			task.cancel();
			task = null;
		}
		// Removes the cancelled task from the timer's queue.
		timer.purge();
		button.setToolTipText("Phase "+angle+" Degree");
		if(listener != null)
			listener.actionPerformed(new ActionEvent(this, angle, "Phase"));
	}

	class PhaseAngle extends TimerTask{
		public void run(){
			// The tick comes on the timer thread; the step runs on the Event Dispatch Thread, as the
			// mouse handlers that share hold, click, angle and pmenu do.
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					// Release may already have cleared hold before this queued step runs, so a
					// late tick changes nothing.
					if(!hold) return;
					angle++;
					if(angle > 180) angle = -180;
					if(pmenu == null){
						pmenu = new JPopupMenu();
						pmenu.add(new JLabel("Phase    "+angle+" degrees"));
					} else{
						((JLabel) pmenu.getComponent(0)).setText("Phase "+angle + " degrees");
					}
					setIcon();
					pmenu.show(button, 0, button.getBounds().y + button.getBounds().height );
					click = true;
				}
			});
		}
	}

	/**
	 * Picks the icon whose range contains the angle: 30 shows phase30, 150 shows phase150, 180
	 * shows phase180, and 0 falls through to phase0.
	 */
	private void setIcon(){
		if(angle > 0 && angle < 45)
			button.setIcon(Preferences.getResourceImageIcon( "images/phase30.gif"));
		else if( angle >= 45 && angle < 90 )
			button.setIcon(Preferences.getResourceImageIcon( "images/phase60.gif"));
		else if( angle >= 90 && angle < 135 )
			button.setIcon(Preferences.getResourceImageIcon( "images/phase90.gif"));
		else if( angle >= 135 && angle < 150 )
			button.setIcon(Preferences.getResourceImageIcon( "images/phase135.gif"));
		else if( angle >= 150  && angle < 160 )
			button.setIcon(Preferences.getResourceImageIcon( "images/phase150.gif"));
		else if( angle >= 160  && angle < 185 )
			button.setIcon(Preferences.getResourceImageIcon( "images/phase180.gif"));
		else if( angle >= -180 && angle < -100 )
			button.setIcon(Preferences.getResourceImageIcon( "images/phase-135.gif"));
		else if( angle >= -100 && angle < -40 )
			button.setIcon(Preferences.getResourceImageIcon( "images/phase-90.gif"));
		else if( angle >= -40 && angle < 0 )
			button.setIcon(Preferences.getResourceImageIcon( "images/phase-30.gif"));
		else button.setIcon(Preferences.getResourceImageIcon( "images/phase0.gif"));
	}
}
