/*
 * Reacts to tool events from a 3D view. A press with the picking tool draws a small label with the
 * picked point's coordinates next to the mouse, and a release with that tool is ignored. A double
 * click with the selection tool opens the editor of the selected shape when its user data is a
 * GeotShape. getToolListener hands out the listener so it can be registered with the view's tools.
 */
package com.torvatec.thrustLine.dsp3d;

import com.quavilio.v3d.event.v3dMouseEvent;
import com.quavilio.v3d.event.v3dToolEvent;
import com.quavilio.v3d.event.v3dToolListener;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.tool.v3dPickingTool;
import com.quavilio.v3d.tool.v3dSelectionTool;
import com.quavilio.v3d.v3dView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;

import javax.vecmath.Point3f;

public class Controller {

	private v3dView _v = null;

	private ActionListener _al = null;

	public Controller(v3dView v3d, ActionListener listener) {

		_v = v3d;

		_al = listener;

	}

	/**
	 * Truncates each coordinate toward zero to one decimal, e.g. 1.27 becomes 1.2 and -1.27
	 * becomes -1.2.
	 */
	private void roundToTenth(Point3f p) {
		p.x = (((int) (10 * (p.x))) / 10f);

		p.y = (((int) (10 * (p.y))) / 10f);

		p.z = (((int) (10 * (p.z))) / 10f);

	}

	private String decorateLabel(String label, Point3f p, Object ud) {

		return label;
	}

	private Color _pickLableBG = new Color(0, 0, .5f, 1.0f);

	private Color _pickLableFG = Color.yellow;

	public v3dToolListener getToolListener() {
		return this._v3dToolL;
	}

	private v3dToolListener _v3dToolL = new v3dToolListener() {

		public void toolUpdated(v3dToolEvent event) {

			// draws a label with the picked point's coordinates
			if (((event.getTool() instanceof v3dPickingTool))
					&& (event.getID() == v3dToolEvent.MOUSE_PRESS)) {

				v3dPickingTool pick = (v3dPickingTool) event.getTool();

				if ((pick.getPickedShape() == null)
						|| (pick.getCurrentEvent() == null)) {
					return;
				}

				v3dMouseEvent e = (v3dMouseEvent) pick.getCurrentEvent();
				Point3f p = new Point3f(pick.getPickedPoint());

				Object ud = pick.getPickedShape().getUserData();

				boolean isSvs = ud instanceof GeotSVS;

				// Flips z when the axis reports RLH false, so the label shows z with the opposite
				// sign from the picked point.
				if (_v.getAxis().getRLH() == false) {
					p.z = -p.z;
				}
				Point3f vp = null;
				if (isSvs) {
					vp = new Point3f(p);
				}

				String str = p.toString();

				if (isSvs) {
					str = decorateLabel(str, vp, ud);
				}

				// Draws straight onto the canvas graphics, so the label is not part of the scene
				// and a later repaint can cover it. The box is as wide as the text and 20 pixels
				// high, with the baseline 15 pixels below the click.
				Graphics2D g2d = (Graphics2D) _v.getCanvas3D().getGraphics();

				g2d.setColor(_pickLableBG);

				int l = g2d.getFontMetrics().stringWidth(str);

				g2d.fillRoundRect(e.getX(), e.getY(), l, 20, 4, 4);

				g2d.setColor(_pickLableFG);

				g2d.drawString(str, e.getX(), e.getY() + 15);

				// Releases the graphics context obtained from the canvas above.
				g2d.dispose();

				return;
			}

			if (((event.getTool() instanceof v3dPickingTool))
					&& (event.getID() == v3dToolEvent.MOUSE_RELEASE)) {
				return;
			}

			if ((event.getTool() instanceof v3dSelectionTool)) {

				v3dSelectionTool st = (v3dSelectionTool) event.getTool();

				v3dShape sh = st.getSelectedShape();

				v3dMouseEvent e = (v3dMouseEvent) st.getCurrentEvent();

				if (e != null) {
					// A double click acts only on a selected shape whose user data is a GeotShape;
					// it is ignored otherwise.
					if (e.getClickCount() == 2) {
						if ((sh != null) && (sh.getUserData() instanceof GeotShape)) {
							GeotShape oo = (GeotShape) (sh.getUserData());
							oo.setEditorVisible(true);
						}

					} else if (event.getID() == v3dToolEvent.MOUSE_RELEASE) {
						return;
					}
				}
			}
		}

	};

}
