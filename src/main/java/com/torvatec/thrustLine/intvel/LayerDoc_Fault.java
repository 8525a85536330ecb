package com.torvatec.thrustLine.intvel;

import com.torvatec.util.Point;

import java.util.Vector;

public class LayerDoc_Fault {
	LayerDoc doc;

	public LayerDoc_Fault(LayerDoc doc) {
		this.doc = doc;
	}

	public Vector getFault() {
		// Start -1 makes the scan begin at layer 0; both bounds are exclusive.
		return getFault(-1, doc.getLayerCount());
	}

	public Vector getFault(int startIndex, int endIndex) {
		Vector data = new Vector();

		for (int i = startIndex + 1; i < endIndex; i++) {
			Line line = doc.getLayer(i);
			if (line.lineType == 3)
				data.add(line);
		}

		return data;
	}

	// data[0]: nearest fault on the left of the point
	// data[1]: nearest fault on the right of the point
	private Line[] getLeftRightFault(Vector faults, float x, float y) {
		Line[] data = new Line[2];
		float dh1 = Float.POSITIVE_INFINITY;
		float dh2 = Float.POSITIVE_INFINITY;

		int size = faults.size();
		for (int i = 0; i < size; i++) {
			Line fault = (Line) faults.get(i);

			float d = pointFaultPosition(fault, x, y);
			// A point exactly on a fault (d == 0) is placed in the right-hand slot. A slot stays
			// null when no fault lies on that side.
			if (d > 0) {
				if (dh1 > d) {
					dh1 = d;
					data[0] = fault;
				}
			} else {
				d = Math.abs(d);
				if (dh2 > d) {
					dh2 = d;
					data[1] = fault;
				}
			}
		}

		return data;
	}

	public Line getFault(int id) {
		for (int i = 0; i < doc.getLayerCount(); i++) {
			Line line = doc.getLayer(i);
			if (line.lineType == 3 && line.id == id)
				return line;
		}
		return null;
	}

	// fault crossed layers between the two layer indices (exclusive)
	public Vector getFaultLayer(int startIndex, int endIndex) {
		Vector data = new Vector();

		for (int i = startIndex + 1; i < endIndex; i++) {
			Line line = doc.getLayer(i);
			if (line.lineType == 4)
				data.add(line);
		}

		return data;
	}

	// only for fault, not for fault cross layer
	// return d = x - fault.x
	private float pointFaultPosition(Line fault, float x, float y) {
		// be sure if the point is on left or right side of the fault, so
		// make sure the line direction

		float d = 0;
		Point p1 = fault.getFirstMasterPoint();
		Point p2 = fault.getLastMasterPoint();

		// Swap so p1 is the end with the smaller y. Points beyond either end are measured against
		// that end's x, as if the fault ran straight on.
		if (p1.y > p2.y) {
			Point temp = p1;
			p1 = p2;
			p2 = temp;
		}

		if (y <= p1.y) {
			d = x - p1.x;
			return d;
		}

		if (y >= p2.y) {
			d = x - p2.x;
			return d;
		}

		for (int i = 1; i < fault.getMasterPointCount(); i++) {
			p1 = fault.getMasterPoint(i - 1);
			p2 = fault.getMasterPoint(i);

			// The first master segment spanning y gives the interpolated fault x. For example,
			// segment (10,0)-(20,100) at y=50 gives x0=15, and a point at x=18 gives d=3. If no
			// segment spans y, 0 is returned.
			if ((p1.y <= y && y <= p2.y) || (p2.y <= y && y <= p1.y)) {
				float x0 = p1.x + (y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y);
				d = x - x0;
				return d;
			}
		}

		return d;
	}

	// get all layers crossing the fault[id]
	// include {back side, fault left side}, {fault right side, front side}
	private Vector getFaultCrossedLayer(int id) {
		Vector data = new Vector();

		for (int i = 0; i < doc.getLayerCount(); i++) {
			Line line = doc.getLayer(i);
			if (line.lineType == 4) {
				// faultID[0] is the fault on the left end, faultID[1] the one on the right.
				if (line.faultID[0] == id || line.faultID[1] == id) {
					data.add(line);
				}
			}
		}
		return data;
	}

	// get all layers that be crossed by the Fault (from layerDoc), used for
	// create a new layer
	private Vector getFaultCrossedLayer(Line fault) {
		Vector data = new Vector();

		for (int i = 0; i < doc.getLayerCount(); i++) {
			Line line = doc.getLayer(i);
			if (line.lineType == 0
					|| line.lineType == 4) {
				int ip = getLayerCrossFaultPoint(line, fault);
				if (ip != -1)
					data.add(line);
			}
		}
		return data;
	}

	// get all faults crossed by the layer line, from layerDoc
	private Vector getLayerCrossedFault(Line line) {
		Vector data = new Vector();

		for (int i = 0; i < doc.getLayerCount(); i++) {
			Line fault = doc.getLayer(i);
			if (fault.lineType == 3) {
				int ip = getLayerCrossFaultPoint(line, fault);
				if (ip != -1)
					data.add(fault);
			}
		}

		return data;
	}

	// get all faults crossed by the layer line (real points), from layerDoc
	private Vector getLayerCrossedFault_real(Line line) {
		Vector data = new Vector();

		for (int i = 0; i < doc.getLayerCount(); i++) {
			Line fault = doc.getLayer(i);
			if (fault.lineType == 3) {
				int ip = getLayerCrossFaultPoint_realPoint(line, fault, false);
				if (ip != -1)
					data.add(fault);
			}
		}

		return data;
	}

	public boolean isLayerCrossFault(Line line) {
		Vector faults = getFault();
		for (int i = 0; i < faults.size(); i++) {
			Line fault = (Line) faults.get(i);
			if (getLayerCrossFaultPoint_realPoint(line, fault, false) != -1)
				return true;
		}

		return false;
	}

	// get the crossed point index
	// should note that:
	// if the crossed point is the first one, the index will be 0
	// so the caller can check that if the return is -1, it had not cross, else
	// it is crossed.
	private int getLayerCrossFaultPoint(Line line, Line fault) {
		float dh = doc.getGridSizeZ() * 2;
		float dh1 = 0, dh2 = 0;

		for (int ip = 1; ip < line.getViewPointCount(); ip++) {
			Point p1 = line.getViewPoint(ip - 1);
			Point p2 = line.getViewPoint(ip);
			float y = (float) ((p1.y + p2.y) / 2.0);

			// level 1
			for (int imp = 1; imp < fault.getMasterPointCount(); imp++) {
				Point p21 = fault.getMasterPoint(imp - 1);
				Point p22 = fault.getMasterPoint(imp);

				dh1 = 0;
				dh2 = 0;
				if (imp == 1) // first point
					dh1 = dh;
				if (imp == fault.getMasterPointCount() - 1)
					dh2 = dh;

				// Matches on the midpoint height of the layer segment. The first and last fault
				// segments are shortened by two vertical grid cells at their outer ends, so a
				// layer meeting only the tip of a fault is not counted as crossing it. Either
				// direction of the fault segment is accepted.
				if ((p21.y + dh1 <= y && y <= p22.y - dh2)
						|| (p22.y + dh2 <= y && y <= p21.y - dh1)) {
					float x1 = p21.x + (p1.y - p21.y) * (p22.x - p21.x)
							/ (p22.y - p21.y);
					float x2 = p21.x + (p2.y - p21.y) * (p22.x - p21.x)
							/ (p22.y - p21.y);

					// level 2
					if (p1.x <= x1 && p2.x >= x2) {
						if (Math.abs(p21.x - x1) < Math.abs(p22.x - x2))
							// index is expect to insert into the line
							return ip - 1;
						else
							return ip;
					}
				}
			}
		}
		return -1;
	}

	// when extend is true, the fault is extended to zMin and zMax at both ends
	public int getLayerCrossFaultPoint_realPoint(Line line, Line fault,
			boolean extend) {
		float dh = doc.getGridSizeZ() * 2;
		float dh1 = 0, dh2 = 0;

		Vector masterPoint = fault.getMasterPoint();
		if (extend) {
			Point p01 = fault.getFirstMasterPoint();
			Point p02 = fault.getLastMasterPoint();

			// The added ends sit at zMin and zMax and keep the x of the nearer original end. This
			// lets a layer above or below the drawn fault still find a crossing.
			if (p01.y < p02.y) {
				masterPoint.insertElementAt(new Point(p01.x, doc.zMin), 0);
				masterPoint.add(new Point(p02.x, doc.zMax));
			} else {
				masterPoint.add(new Point(p02.x, doc.zMin));
				masterPoint.insertElementAt(new Point(p01.x, doc.zMax), 0);
			}
		}

		for (int ip = 1; ip < line.getRealPointCount(); ip++) {
			Point p1 = line.getRealPoint(ip - 1);
			Point p2 = line.getRealPoint(ip);
			float y = (float) ((p1.y + p2.y) / 2.0);

			for (int imp = 1; imp < masterPoint.size(); imp++) {
				Point p21 = (Point) masterPoint.get(imp - 1);
				Point p22 = (Point) masterPoint.get(imp);

				dh1 = 0;
				dh2 = 0;
				if (imp == 1) // first point
					dh1 = dh;
				if (imp == fault.getMasterPointCount() - 1) // last point
					dh2 = dh;
				// Unlike the view-point version, the upper bound is strict, so a midpoint lying
				// exactly on a segment's far end is matched by the next segment instead.
				if ((p21.y + dh1 <= y && y < p22.y - dh2)
						|| (p22.y + dh2 <= y && y < p21.y - dh1)) {
					float x1 = p21.x + (p1.y - p21.y) * (p22.x - p21.x)
							/ (p22.y - p21.y);
					float x2 = p21.x + (p2.y - p21.y) * (p22.x - p21.x)
							/ (p22.y - p21.y);
					if (p1.x <= x1 && p2.x >= x2) {
						if (Math.abs(p21.x - x1) < Math.abs(p22.x - x2))
							return ip - 1;
						else
							return ip;
					}
				}
			}
		}
		return -1;
	}

	private int getRealIndexFromViewIndex(Line line, int index) {
		Point viewP = line.getViewPoint(index);
		// A real point matches when both coordinates are within a tenth of dx and dz. The first
		// match wins, and -1 is returned when none match.
		float dx = doc.dx / 10.0F;
		float dy = doc.dz / 10.0F;
		int np = line.getRealPointCount();

		for (int ip = 0; ip < np; ip++) {
			Point p = line.getRealPoint(ip);
			if (Math.abs(viewP.x - p.x) < dx && Math.abs(viewP.y - p.y) < dy)
				return ip;
		}

		return -1;
	}

	// other lines should have copied points from crossed point
	// this fault is added twice record, line is left, line0 is right
	public void setFaultCrossLayer(Line fault) {
		Vector lines = getFaultCrossedLayer(fault);
		if (lines == null || lines.size() == 0)
			return;

		for (int i = 0; i < lines.size(); i++) {
			Line line = (Line) lines.get(i);
			// The original becomes the left piece, ending at the fault (index[1]), and the copy
			// the right piece, starting there (index[0]). Both use the same split index.
			line.lineType = 4;

			Line line0 = line.copyLine();
			line0.id = doc.linedoc.getUniqueID(fault.id);

			int index = getLayerCrossFaultPoint(line, fault);
			index = getRealIndexFromViewIndex(line, index);
			line.faultID[1] = fault.id;
			line0.faultID[0] = fault.id;
			line.index[1] = index;
			line0.index[0] = index;

			setViewPoint(line);
			setViewPoint(line0);

			Point p = line.getFirstMasterPoint();
			// The copy goes in at the layer holding the original's first master point, or at the
			// end when inLayer gives -1.
			int iLayer = doc.inLayer(p.x, p.y);
			if (iLayer == -1)
				doc.lineSet.add(line0);
			else
				doc.lineSet.insertElementAt(line0, iLayer);
		}
	}

	// if line crossed more than one fault
	// i - 1 is for left fault
	// i is for right fault
	public void setLayerCrossFault(Line line0) {
		// get the faults which might be cross the line
		Vector faults = getLayerCrossedFault(line0);
		if (faults == null || faults.size() == 0)
			return;

		int size = faults.size();
		Line lines[] = new Line[size];
		int faultIndex[] = new int[size];
		int faultID[] = new int[size];

		// initialize lines[i] as copies of line0
		for (int i = 0; i < size; i++) {
			lines[i] = line0.copyLine();
		}

		for (int i = 0; i < faults.size(); i++) {
			Line fault = (Line) faults.get(i);
			faultID[i] = fault.id;

			faultIndex[i] = getLayerCrossFaultPoint_realPoint(line0, fault,
					false);
		}

		// order the fault list along the line
		for (int i = 0; i < faults.size(); i++) {
			for (int j = i + 1; j < faults.size(); j++) {
				if (faultIndex[i] > faultIndex[j]) {
					int temp;
					temp = faultIndex[i];
					faultIndex[i] = faultIndex[j];
					faultIndex[j] = temp;

					temp = faultID[i];
					faultID[i] = faultID[j];
					faultID[j] = temp;
				}
			}
		}

		// line0[left right] = [-1 fault0]
		line0.faultID[1] = faultID[0];
		line0.index[1] = faultIndex[0];

		setViewPoint(line0);

		// lines[size - 1][left right] = [faultID[size - 1], -1]
		lines[size - 1].faultID[0] = faultID[size - 1];
		lines[size - 1].index[0] = faultIndex[size - 1];

		setViewPoint(lines[size - 1]);

		// lines[i - 1][left right] = [faultID[i - 1], faultID[i]]
		for (int i = 1; i < faults.size(); i++) {
			int leftIndex = faultIndex[i - 1];
			int rightIndex = faultIndex[i];
			int leftID = faultID[i - 1];
			int rightID = faultID[i];

			Line line = lines[i - 1];
			line.faultID[0] = leftID;
			line.faultID[1] = rightID;
			line.index[0] = leftIndex;
			line.index[1] = rightIndex;

			setViewPoint(line);
		}

		Point p1 = line0.getFirstMasterPoint();
		Point p2 = line0.getLastMasterPoint();

		// Pieces are inserted one after another from iLayer, so they keep their left-to-right
		// order in lineSet. A piece is kept only if it spans p1.x or p2.x, the master ends of
		// line0.
		int iLayer = doc.inLayer(p1.x, p1.y);
		if (lineOK(line0, p1, p2)) {
			if (iLayer == -1)
				doc.lineSet.add(line0);
			else
				doc.lineSet.insertElementAt(line0, iLayer++);
		}

		for (int i = 0; i < faults.size(); i++) {
			Line line = lines[i];

			// Only the new pieces get fresh ids; line0 keeps its own.
			line.id = doc.linedoc.getUniqueID();

			if (lineOK(line, p1, p2)) {
				if (iLayer == -1)
					doc.lineSet.add(line);
				else
					doc.lineSet.insertElementAt(line, iLayer++);
			}
		}
	}

	// test whether the line covers p1 or p2 on the x axis
	private boolean lineOK(Line line, Point p1, Point p2) {
		Point pv1 = line.getFirstPoint();
		Point pv2 = line.getLastPoint();

		if ((pv1.x <= p1.x && p1.x <= pv2.x)
				|| (pv1.x <= p2.x && p2.x <= pv2.x))
			return true;

		return false;
	}

	// used for display line
	public void setViewPoint(Line line) {
		line.clearViewPoint();

		int leftIndex = line.index[0];
		int rightIndex = line.index[1];

		// -1 marks an open end: start from the first real point, or run to the last.
		if (leftIndex == -1)
			leftIndex = 0;
		if (rightIndex == -1)
			rightIndex = line.getRealPointCount() - 1;

		for (int j = leftIndex; j <= rightIndex; j++) {
			Point p = line.getRealPoint(j);
			if (doc.xMin <= p.x && p.x <= doc.xMax) {
				line.addViewPoint(p);
			}
		}
	}

	// IMPORTANT:
	// this fuction is used when the fault index is may not equal to line point
	// index.
	// 100% match between index and point
	public void setFaultIndex(Line line) {
		Line leftFault = this.getFault(line.faultID[0]);
		Line rightFault = this.getFault(line.faultID[1]);

		if (leftFault != null) {
			line.index[0] = this.getLayerCrossFaultPoint_realPoint(line,
					leftFault, true);
		}
		if (rightFault != null) {
			line.index[1] = this.getLayerCrossFaultPoint_realPoint(line,
					rightFault, true);
		}
	}

	// this operation only update the side line of the crossed fault
	// the detailed process are:
	// 1. get the crossed fault lines/layers
	// 2. update index[] information for crossed fault lines/layers
	// 3. update view point information for crossed fault lines/layers
	public void movedFault(Line fault) {
		Vector lines = getFaultCrossedLayer(fault.id);
		if (lines == null || lines.size() == 0)
			return;

		for (int i = 0; i < lines.size(); i++) {
			Line line = (Line) lines.get(i);

			setFaultIndex(line);
			setViewPoint(line);
		}
	}

	public Line[] getTopBottomLayer(int iLayer1, int iLayer2, float x, float y) {
		// get the top and bottom lines around the point
		Line lines[] = getTopBottomLayerByPoint(iLayer1, iLayer2, x, y);
		// Slots 2 and 3 are reset here. They are filled only when the faults around (X0, Y0)
		// differ from those at the point: then slots 0 and 1 hold the faults at (X0, Y0) and slots
		// 2 and 3 those at the point.
		lines[0].faultID[2] = -1;
		lines[0].faultID[3] = -1;
		lines[1].faultID[2] = -1;
		lines[1].faultID[3] = -1;

		// first phantom point
		// need get the new top and bottom lines
		if (doc.nPoint == 2) {
			Line lines1[] = getTopBottomLayerByPoint(iLayer1, iLayer2, doc.X0,
					doc.Y0);
			int fid1, rid1, fid2, rid2;
			fid1 = lines1[0].faultID[0];
			rid1 = lines1[0].faultID[1];
			fid2 = lines[0].faultID[0];
			rid2 = lines[0].faultID[1];

			// Only the top line is replaced; the bottom line stays the one found at the point.
			lines[0] = lines1[0];
			if (fid1 != fid2) {
				lines[0].faultID[0] = fid1;
				lines[0].faultID[2] = fid2;
				lines[1].faultID[0] = fid1;
				lines[1].faultID[2] = fid2;
			}

			if (rid1 != rid2) {
				lines[0].faultID[1] = rid1;
				lines[0].faultID[3] = rid2;
				lines[1].faultID[1] = rid1;
				lines[1].faultID[3] = rid2;
			}
		}

		// cut off line[0] to line[1], when line[0] above line[1]
		if (lines[0].lineType == 3) {
			cutTopBottom(lines[0], lines[1], 1);
		} else if (lines[1].lineType == 3) {
			cutTopBottom(lines[0], lines[1], 2);
		}

		// Any left or right fault id marks the line as type 4.
		if (lines[0].faultID[0] != -1 || lines[0].faultID[1] != -1) {
			lines[0].lineType = 4;
		}

		if (lines[1].faultID[0] != -1 || lines[1].faultID[1] != -1) {
			lines[1].lineType = 4;
		}

		return lines;
	}

	// data[2] : top line ; bottom line
	private Line[] getTopBottomLayerByPoint(int iLayer1, int iLayer2, float x,
			float y) {
		// Without faults, the two layers are returned as stored, not copied, so the caller's
		// faultID writes reach those layers.
		Vector faults = getFault(iLayer1, iLayer2);
		if (faults.size() == 0) {
			Line data[] = new Line[2];
			data[0] = doc.getLayer(iLayer1);
			data[1] = doc.getLayer(iLayer2);
			return data;
		}

		Vector lines = getFaultLayer(iLayer1, iLayer2);
		for (int i = 0; i < faults.size(); i++) {
			Line fault = (Line) faults.get(i);
			lines.add(fault);
		}

		lines.insertElementAt(doc.getLayer(iLayer1), 0);
		lines.add(doc.getLayer(iLayer2));

		float h1 = Float.POSITIVE_INFINITY;
		float h2 = Float.POSITIVE_INFINITY;
		Line topLine = null;
		Line bottomLine = null;

		for (int i = 0; i < lines.size(); i++) {
			Line line = (Line) lines.get(i);
			for (int j = 1; j < line.getViewPointCount(); j++) {
				Point p1 = line.getViewPoint(j - 1);
				Point p2 = line.getViewPoint(j);

				if (p1.x <= x && x <= p2.x) {
					float y0 = p1.y + (x - p1.x) * (p2.y - p1.y)
							/ (p2.x - p1.x);
					float dy = Math.abs(y - y0);
					// Nearest line with y0 below y is the top and nearest with y0 above is the
					// bottom. Only the first view segment spanning x is used for each line.
					if (dy < h1 && y0 < y) {
						topLine = line;
						h1 = dy;
					}

					if (dy < h2 && y0 > y) {
						bottomLine = line;
						h2 = dy;
					}
					break;
				}
			}
		}

		h1 = Float.POSITIVE_INFINITY;
		h2 = Float.POSITIVE_INFINITY;
		Line leftFault = null;
		Line rightFault = null;

		for (int i = 0; i < faults.size(); i++) {
			Line line = (Line) faults.get(i);
			// Only inner view segments are tested; each fault's first and last segments are
			// skipped.
			for (int j = 2; j < line.getViewPointCount() - 1; j++) {
				Point p1 = line.getViewPoint(j - 1);
				Point p2 = line.getViewPoint(j);

				if ((p1.y <= y && y <= p2.y) || (p1.y >= y && y >= p2.y)) {
					float x0 = p1.x + (y - p1.y) * (p2.x - p1.x)
							/ (p2.y - p1.y);
					float dx = Math.abs(x - x0);

					if (dx < h1 && x0 < x) {
						leftFault = line;
						h1 = dx;
					}

					if (dx < h2 && x0 > x) {
						rightFault = line;
						h2 = dx;
					}
					break;
				}
			}
		}

		int id1 = -1;
		int id2 = -1;
		if (leftFault != null)
			id1 = leftFault.id;
		if (rightFault != null)
			id2 = rightFault.id;

		// Work on copies so extension and faultID writes leave the stored lines unchanged.
		topLine = topLine.copyLine();
		bottomLine = bottomLine.copyLine();

		if (topLine.lineType == 3) {
			extendLine(topLine);
		}
		if (bottomLine.lineType == 3) {
			extendLine(bottomLine);
		}

		topLine.faultID[0] = id1;
		topLine.faultID[1] = id2;
		bottomLine.faultID[0] = id1;
		bottomLine.faultID[1] = id2;

		Line data[] = new Line[2];
		data[0] = topLine;
		data[1] = bottomLine;
		return data;
	}

	// the extended part maybe invisible
	private void extendLine(Line line) {
		int n = line.getRealPointCount();

		// from left
		Point p1 = line.getRealPoint(0);
		Point p2 = line.getRealPoint(n - 1);
		int i1 = (int) p1.x;
		int i2 = (int) p2.x;

		p2 = line.getRealPoint(1);
		float r = (p2.y - p1.y) / (p2.x - p1.x);
		// Pads one point per integer column down to 0, continuing the end slope, with y clamped to
		// [zMin, zMax]. For ends (3,10),(4,12) r=2, which adds (2,8), (1,6) and (0,4).
		for (int i = i1 - 1; i >= 0; i--) {
			float y = p1.y + (i - i1) * r;
			if (y < doc.zMin)
				y = doc.zMin;
			else if (y > doc.zMax)
				y = doc.zMax;
			line.insertPoint(new Point(i, y), 0);
		}

		// from right
		n = line.getRealPointCount();
		p1 = line.getRealPoint(n - 1);
		p2 = line.getRealPoint(n - 2);
		r = (p2.y - p1.y) / (p2.x - p1.x);
		// Same on the right, up to column nx-1.
		for (int i = i2 + 1; i < doc.nx; i++) {
			float y = p1.y + (i - i2) * r;
			if (y < doc.zMin)
				y = doc.zMin;
			else if (y > doc.zMax)
				y = doc.zMax;
			line.addRealPoint(new Point(i, y));
		}
	}

	// type 1: cut the top line by the bottom line
	// type 2: cut the bottom line by the top line
	private void cutTopBottom(Line topLine, Line bottomLine, int type) {
		// Points are paired by offset from each line's start index at xMin, over nx columns, and
		// the last point is reused once a line runs out. Type 1 pulls the top line's y back to the
		// bottom line where it is larger; type 2 pushes the bottom line's y to the top line. The y
		// of the returned points is changed directly.
		int i1 = doc.phantomdoc.getStartIndex(topLine, doc.xMin);
		int i2 = doc.phantomdoc.getStartIndex(bottomLine, doc.xMin);

		int n1 = topLine.getRealPointCount();
		int n2 = bottomLine.getRealPointCount();

		for (int ip = 0; ip < doc.nx; ip++) {
			int m1 = ip + i1;
			int m2 = ip + i2;

			if (m1 >= n1)
				m1 = n1 - 1;

			if (m2 >= n2)
				m2 = n2 - 1;

			Point p1 = topLine.getRealPoint(m1);
			Point p2 = bottomLine.getRealPoint(m2);

			if (type == 1) {
				if (p1.y > p2.y)
					p1.y = p2.y;
			} else {
				if (p2.y < p1.y)
					p2.y = p1.y;
			}
		}

		n1 = topLine.getViewPointCount();
		n2 = bottomLine.getViewPointCount();

		for (int ip = 0; ip < doc.nx; ip++) {
			int m1 = ip;
			int m2 = ip;

			if (m1 >= n1)
				m1 = n1 - 1;

			if (m2 >= n2)
				m2 = n2 - 1;

			Point p1 = topLine.getViewPoint(m1);
			Point p2 = bottomLine.getViewPoint(m2);

			if (type == 1) {
				if (p1.y > p2.y)
					p1.y = p2.y;
			} else {
				if (p2.y < p1.y)
					p2.y = p1.y;
			}
		}

	}
}
