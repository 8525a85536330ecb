/*
 * Turns a picked polyline into a layer, fault or layer-crossing line, and keeps the stack of lines
 * in doc.lineSet consistent as lines are added, dragged, smoothed and deleted. Picked points
 * collect in doc.points through addLayer and are consumed by addLayer_final, which orders and
 * classifies them, clips view points against neighbouring layers and inserts the line at its stack
 * position. Each line's view points are derived from its real points and clipped, and the
 * cutTop/cutBottom ids record which line clipped which, so later edits know which neighbours to
 * rebuild. Dragging is a three-call sequence: moveLayer_init, then moveLayer_moving for each step,
 * then moveLayer_final. Several helpers read doc.layerIndex, so it must name the edited line when
 * they run.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Point;

import java.awt.Frame;
import java.util.Vector;

public class LayerDoc_Line {
	LayerDoc doc;
	int inLayer; //新线插入lineSet的位置，由setViewPoint设置

	public LayerDoc_Line(LayerDoc doc) {
		this.doc = doc;
	}

	/**
	 * Buffers one picked point; x is snapped to a whole column while y keeps its fraction, and
	 * nothing is committed until addLayer_final.
	 */
	public void addLayer(float x, float y) {
		x = Math.round(x);
		//不要smooth点，将在最后smooth整条线
		doc.points.add(new Point(x, y));
	}
	/**
	 * Returns false without touching lineSet when fewer than two points are buffered; on every
	 * other path except a cancelled dialog the buffer is cleared and the line is stored.
	 */
	public boolean addLayer_final(Frame frame) {
		Vector points = doc.points;
		int np = points.size();
		if (np<2)
			return false;
		Line line = new Line();
		line.id = getUniqueID();

		//检查左右顺序，转置master点和new点
		Point p1 = (Point) points.get(0);
		Point p2 = (Point) points.get(np-1);
		// Only the endpoints decide direction: points picked at x 10, 5, 0 are added as 0, 5, 10
		// so master points run left to right.
		if (p1.x > p2.x) {
			for (int i = np-1; i>=0; i--) {
				Point p = (Point) points.get(i);
				line.addMasterPoint(p);
			}
		} else {
			for (int i=0; i<np; i++) {
				Point p = (Point) points.get(i);
				line.addMasterPoint(p);
			}
		}
		doc.gridLine(line);

		//smooth整条线， 断层不需要smooth
		if (doc.pickType!=15) {
			doc.smoothLine(line, 1);
		}
		//断层插值成double-point
		if (doc.pickType==15) {
			line.lineType = 3;
			line.addViewPoint(line.realPoint);
			//设置初始的index，利于验证是否layer_cross_fault
			setFaultCrossLayer(line);
			
			// The fault is placed in the stack by its chord midpoint, e.g. endpoints (0,100) and
			// (50,300) give (25,200).
			p1 = line.getFirstMasterPoint();
			p2 = line.getLastMasterPoint();
			float x = (p1.x + p2.x) /2;
			float y = (p1.y + p2.y) /2;
			int inLayer = doc.inLayer(x, y);
			// An inLayer of -1 means no containing layer was found, so the line is appended at the
			// end.
			if (inLayer == -1) doc.lineSet.add(line);
			else doc.lineSet.insertElementAt(line, inLayer);

			points.clear();				
			return true;
		}

		//线类型type =4， layer_cross_fault
		if (isLayerCrossFault(line)) {
			line.lineType = 4;
			line.addViewPoint(line.realPoint);
			//设置法平面的起始点和终点
			setLayerCrossFault(line);
			
			points.clear();				
			return true;
		}

		//确定是layer还是fix
		for (int i=1; i<line.getMasterPointCount(); i++) {
			p1 = line.getMasterPoint(i-1);
			p2 = line.getMasterPoint(i);
			if (p1.x > p2.x) {
				line.lineType = 2;
				break;
			}
		}

		p1 = line.getFirstMasterPoint();
		int iLayer1 = doc.inLayer(p1.x, p1.y);
		p2 = line.getLastMasterPoint();
		int iLayer2 = doc.inLayer(p2.x, p2.y);

		int cutType = 0;
		// Endpoints in different layers need the user to choose the cut direction; the dialog
		// result becomes cutType, which stays 0 otherwise.
		if (iLayer1 != iLayer2) {
			//if first/last point in different layers, ask cut: type=1 or 2
			CutLineDialog d = new CutLineDialog(frame);
			d.pack();
			WindowUtil.show(frame, d);

			cutType = d.type;
			boolean isOK = d.isOK;
			d.dispose(); d = null;

			if (!isOK) {
				points.clear();				
				return false;
			}
		}

		//delete phantom lines at the first/last point
		doc.deletePhantomOnly(p1.x, p1.y);
		doc.deletePhantomOnly(p2.x, p2.y);

		//set viewpoints, 如果在中间层，此时 inLayer==index of inLayer
		inLayer = -1;
		setViewPoint(iLayer1, iLayer2, cutType, line);
		//insert into origial position
		if (inLayer == -1) doc.lineSet.add(line);
		else doc.lineSet.insertElementAt(line, inLayer);

		points.clear();				
		return true;
	}
	//iLayer1: first层号, iLayer2: last层号
	private void setViewPoint(int iLayer1, int iLayer2, int cutType, Line line) {
		line.clearViewPoint();
		for (int ip=0; ip<line.getRealPointCount(); ip++) {
			Point p = line.getRealPoint(ip);
			float y = p.y;
			if (y < doc.zMin) y = doc.zMin;
			else if (y > doc.zMax) y = doc.zMax;
			line.addViewPoint(p.x, y);
		}

		int nLayer = doc.getLayerCount();
		if (nLayer == 0) return;
		// Same-layer case: both indices take the larger value, so -1 loses to any real index, e.g.
		// 3 and 2 both become 3.
		if (cutType==0) {
			//当为夹层时，iLayer2==iLayer1
			//if iLayer1==-1, then iLayer2是最顶层(iLayer2==0)
			if (iLayer1 > iLayer2)
				iLayer2 = iLayer1;
			else
				iLayer1 = iLayer2;
		}

		if (iLayer1 == iLayer2) {
			int iLayer = iLayer1;
			//填入夹层
			inLayer = iLayer;
			// Index 0 means above the top layer: points may not drop below layer 0, and the new
			// line records layer 0 as what cut its bottom.
			if (iLayer == 0) {
				//在最顶层之上, first at top layer
				Line line0 = doc.getLayer(0);
				boolean iscut = false;
				for (int ip=0; ip<line.getViewPointCount(); ip++) {
					Point p = line.getViewPoint(ip);

					Point p0 = line0.getViewPoint(ip);
					if (p.y > p0.y) {
						iscut = true;
						p.y = p0.y; //stop here
					}
				}
				if (iscut)
					line.cutBottom = line0.id;
			} else if (iLayer == -1) {
				//在最底层之下, last at btm layer
				Line line0 = doc.getLayer(nLayer-1);
				// The bottom layer only bounds the new line when it is of type 0 or 2.
				if (line0.lineType==0 || line0.lineType==2) {
					boolean iscut = false;
					for (int ip=0; ip<line.getViewPointCount(); ip++) {
						Point p = line.getViewPoint(ip);

						Point p0 = line0.getViewPoint(ip);
						if (p.y < p0.y) {
							iscut = true;
							p.y = p0.y; //stop here
						}
					}
					if (iscut)
						line.cutTop = line0.id;
				}
			} else {
				//whole line in a layer
				Line line1 = doc.getLayer(iLayer-1);
				Line line2 = doc.getLayer(iLayer);
				boolean iscutTop = false;
				boolean iscutBottom = false;
				for (int ip=0; ip<line.getViewPointCount(); ip++) {
					Point p = line.getViewPoint(ip);

					Point p1 = line1.getViewPoint(ip);
					Point p2 = line2.getViewPoint(ip);
					if (p.y < p1.y) {
						iscutTop = true;
						p.y = p1.y; //stop here
					}
					if (p.y > p2.y) {
						iscutBottom = true;
						p.y = p2.y; //stop here
					}
				}
				if (iscutTop) line.cutTop = line1.id;
				if (iscutBottom) line.cutBottom = line2.id;
			}
		} else {
			//cross different layers
			boolean top_down = true;
			// After this step iLayer1 is the upper endpoint layer and iLayer2 the lower one, or -1
			// for below the stack; a swap means the pick ran bottom-up.
			if (iLayer2 == -1) {
			} else if (iLayer1>iLayer2 || iLayer1==-1) {
				//first > layer2 ==-1, last top-down
				int temp = iLayer1;
				iLayer1 = iLayer2;
				iLayer2 = temp;
				//bottom-up
				top_down = false;
			}
			// Steps to the layer above the upper endpoint, e.g. endpoints in 1 and 4 give bounds 0
			// and 4 and crossed layers 1 to 3.
			iLayer1--; //icut==first要在iLayer1之上

			//cutTop, cutBottom
			Line line1 = null;
			Line line2 = null;
			if (iLayer1>=0) line1 = doc.getLayer(iLayer1);
			if (iLayer2>0)  line2 = doc.getLayer(iLayer2);

			if (line1!=null || line2!=null) {
				if (line2 == null) {//last==-1
					boolean iscut = false;
					for (int ip=0; ip<line.getViewPointCount(); ip++) {
						Point p = line.getViewPoint(ip);
						Point p1 = line1.getViewPoint(ip);
						if (p.y < p1.y) {
							iscut = true;
							p.y = p1.y; //stop here
						}
					}
					if (iscut)
						line.cutTop = line1.id;
				} else if (line1 == null) {//first==-1
					boolean iscut = false;
					for (int ip=0; ip<line.getViewPointCount(); ip++) {
						Point p = line.getViewPoint(ip);
						Point p2 = line2.getViewPoint(ip);
						if (p.y > p2.y) {
							iscut = true;
							p.y = p2.y; //stop here
						}
					}
					if (iscut)
						line.cutBottom = line2.id;
				} else {
					//first >-1 && last >-1
					boolean iscutTop = false;
					boolean iscutBottom = false;
					for (int ip=0; ip<line.getViewPointCount(); ip++) {
						Point p = line.getViewPoint(ip);

						Point p1 = line1.getViewPoint(ip);
						Point p2 = line2.getViewPoint(ip);
						if (p.y < p1.y) {
							iscutTop = true;
							p.y = p1.y; //stop here
						}
						if (p.y > p2.y) {
							iscutBottom = true;
							p.y = p2.y; //stop here
						}
					}
					if (iscutTop) line.cutTop = line1.id;
					if (iscutBottom) line.cutBottom = line2.id;
				}
			}
			//cut其所跨层
			if (iLayer2 == -1) iLayer2 = nLayer;
			for (int il=iLayer1+1; il<iLayer2; il++) {
				Line crossLine = doc.getLayer(il);
				if (top_down) {
					// Top-down with cutType 1: each crossed layer is lifted to stop at the new
					// line, which cuts its bottom, and the new line goes below them at iLayer2.
					if (cutType == 1) {
						//top_down and (cutType==1) then bottom cut
						inLayer = iLayer2;
						for (int ip=0; ip<line.getViewPointCount(); ip++) {
							Point p = line.getViewPoint(ip);
	
							Point p0 = crossLine.getViewPoint(ip);
							if (p0.y > p.y) p0.y = p.y; //stop here
						}
						crossLine.cutBottom = line.id;
					} else {
						//top_down and cutType==2, then top cut
						inLayer = iLayer1+1;
						for (int ip=0; ip<line.getViewPointCount(); ip++) {
							Point p = line.getViewPoint(ip);
	
							Point p0 = crossLine.getViewPoint(ip);
							if (p0.y < p.y) p0.y = p.y; //stop here
						}
						crossLine.cutTop = line.id;
					}
				} else {//bottom_up
					if (cutType == 1) {
						//bottom-up and (cutType==1) then top cut
						inLayer = iLayer1+1;
						for (int ip=0; ip<line.getViewPointCount(); ip++) {
							Point p = line.getViewPoint(ip);
	
							Point p0 = crossLine.getViewPoint(ip);
							if (p0.y < p.y) p0.y = p.y; //stop here
						}
						crossLine.cutTop = line.id;
					} else {
						//bottom_up and cutType==2, then bottom cut
						inLayer = iLayer2;
						for (int ip=0; ip<line.getViewPointCount(); ip++) {
							Point p = line.getViewPoint(ip);
	
							Point p0 = crossLine.getViewPoint(ip);
							if (p0.y > p.y) p0.y = p.y; //stop here
						}
						crossLine.cutBottom = line.id;
					}
				}
			}
		}
	}
	
	/**
	 * Type of the line being dragged, captured by moveLayer_init and read by the later drag calls.
	 */
	private int lineType = -1;
	/**
	 * Selects the line under the cursor and records the drag origin; type 9 lines are refused and
	 * layerIndex is reset so the later drag calls do nothing.
	 */
	public boolean moveLayer_init(float x, float y) {
		doc.layerIndex = doc.findLayer(x, y);
		if (doc.layerIndex < 0) return false;
		//有资料层、断层被锁定就不能move、smooth
		Line line = doc.getLayer(doc.layerIndex);
		if (line.lineType == 9) {
			doc.layerIndex = -1;
			return false;
		}
		lineType = line.lineType;
		x = Math.round(x);
		// X0/Y0 track the previous position for incremental preview moves, while XX0/YY0 keep the
		// origin for the final offset.
		doc.X0 = doc.XX0 = x; doc.Y0 = doc.YY0 = y;
		doc.xArray = doc.getRealLineX(doc.layerIndex);
		doc.yArray = doc.getRealLineY(doc.layerIndex);

		return true;
	}
	public boolean moveLayer_moving(float x, float y) {
		if (doc.layerIndex<0) return false;
		//move the ploygon referencing to last point
		float dx = x - doc.X0;
		float dy = y - doc.Y0;
		doc.X0 = x; doc.Y0 = y;
		
		// Only the preview copies in xArray/yArray move here; the line itself changes in
		// moveLayer_final.
		for (int i=0; i<doc.xArray.length; i++) {
			//法平面不允许xMin<x<xMax
			if (lineType!=4)
				doc.xArray[i] += dx;
			doc.yArray[i] += dy;
		}
		return true;
	}
	public boolean moveLayer_final(float x, float y) {
		if (doc.layerIndex<0) return false;
		Line line = doc.getLayer(doc.layerIndex);
		x = Math.round(x);
		// Both ends are rounded, so the column shift is whole: press at 10.4 (10) and release at
		// 13.6 (14) gives dx 4.
		int dx = (int) (x - doc.XX0);
		float dy = y - doc.YY0;

		Point p;
		for (int i=0; i<line.getMasterPointCount(); i++) {
			p = line.getMasterPoint(i);
			//法平面不允许xMin<x<xMax
			if (lineType!=4)
				p.x += dx;
			p.y += dy;
		}
		for (int i=0; i<line.getRealPointCount(); i++) {
			p = line.getRealPoint(i);
			//法平面不允许xMin<x<xMax
			if (lineType!=4)
				p.x += dx;
			p.y += dy;
		}

		//setRealLine, setViewLine, cutViewLineTopBottom
		if (lineType == 3) {
			doc.faultdoc.movedFault(line);
			setViewLine(line);
		} else if (lineType == 4) {
			//法平面得到起始点终点
			doc.faultdoc.setFaultIndex(line);
			setViewLine(line);
		} else {
			setRealLine(line);
			//get viewPoints for new view lines
			setViewLine(line);
			//再对这条线和其上下跨线cut top/bottom
			cutViewLineTopBottom(line);
			resetCrossedLines(line);
		}

		return true;
	}

	//if first/last realpoint not at xMin/xMax, setRealLine()
	private void setRealLine(Line line) {
		if (line.lineType==3 ||
				line.lineType==5
				)
				return;
		Point p1, p2;
		int k1, k2;
		float dy, y;
		Point p;

		p1 =  line.getFirstRealPoint();
		float v = p1.z;
		if (p1.x > doc.xMin) {
			p2 =  line.getRealPoint(1);
			dy = p1.y-p2.y;
			k1 = (int)doc.xMin; //then interplate
			k2 = (int)p1.x;
			for (int i=k2-1; i>=k1; i--) {
				y = p1.y + dy*(k2-i);
				p = new Point(i, y, v);
				line.insertPoint(p, 0);
			}
		}

		p1 =  line.getLastRealPoint();
		v = p1.z;
		if (p1.x < doc.xMax) {
			p2 =  line.getRealPoint(line.getRealPointCount()-2);
			dy = p1.y-p2.y;
			k1 = (int)p1.x; //then interplate
			k2 = (int)doc.xMax;
			for (int i=k1+1; i<=k2; i++) {
				y = p1.y + dy*(i-k1);
				line.addRealPoint(i, y, v);
			}
		}
	}

	/**
	 * Rebuilds view points from real points inside [xMin, xMax], dropping earlier clipping; a
	 * type-4 line is further limited to its index range wherever an end is not -1.
	 */
	public void setViewLine(Line line) {
		line.clearViewPoint();
		int index1 = 0, index2 = line.getRealPointCount()-1;
		if (line.lineType == 4) {
			//第一个/最后一个index必须从小到大，n/m->min/max
			if (line.index[0]!=-1) index1 = line.index[0];
			if (line.index[1]!=-1) index2 = line.index[1];
		}
		for (int i=index1; i<=index2; i++) {
			Point p = line.getRealPoint(i);
			if (doc.xMin <= p.x && p.x <= doc.xMax) {
				line.addViewPoint(p.x, p.y);
			}
		}
	}

	//cut the view line at the nearest layers above and below, or at zMin/zMax
	public void cutViewLineTopBottom(Line line) {
		if (line.lineType==3 ||
			line.lineType==5
			)
			return;

		int topIndex = -1, bottomIndex = -1;
		Line line0;
		// The nearest type-0 layer above that this line did not cut is the upper bound; layers it
		// did cut end on this line and are skipped.
		for (int il=doc.layerIndex-1; il>=0; il--) {//top-dowm에서
			line0 = doc.getLayer(il);
			if (line0.lineType!=0) continue; //faults
			if (line0.cutBottom != line.id) {
				topIndex = il;
				break;
			}
		}
		for (int il=doc.layerIndex+1; il<doc.getLayerCount(); il++) {
			line0 = doc.getLayer(il);
			if (line0.lineType!=0) continue; //faults
			if (line0.cutTop != line.id) {
				bottomIndex = il;
				break;
			}
		}

		Point p, p0;
		if (topIndex != -1) {
			line0 = doc.getLayer(topIndex);
			for (int ip=0; ip<line.getViewPointCount(); ip++) {
				p = line.getViewPoint(ip);

				p0 = line0.getViewPoint(ip);
				if (p.y < p0.y) p.y = p0.y; //stop here
			}
		} else {//zMin까지 잘라주어야한다
			for (int ip=0; ip<line.getViewPointCount(); ip++) {
				p = line.getViewPoint(ip);
				if (p.y < doc.zMin) p.y = doc.zMin;//stop here
			}
		}
		if (bottomIndex != -1) {
			line0 = doc.getLayer(bottomIndex);
			for (int ip=0; ip<line.getViewPointCount(); ip++) {
				p = line.getViewPoint(ip);

				p0 = line0.getViewPoint(ip);
				if (p.y > p0.y) p.y = p0.y; //stop here
			}
		} else {//zMax까지 잘라주어야한다
			for (int ip=0; ip<line.getViewPointCount(); ip++) {
				p = line.getViewPoint(ip);
				if (p.y > doc.zMax) p.y = doc.zMax;//stop here
			}
		}
	}

	//return 0: no layer found
	//return 1: delete one line
	//return 2: delete the line and the phantom lines between its top/bottom layers
	public int deleteLayer(float x, float y) {
		int iLayer = doc.findLayer(x, y);
		if (iLayer < 0) return 0;

		Line line = doc.getLayer(iLayer);
		if (line.lineType == 3 || line.lineType == 4)
			{doc.deleteLayer(iLayer); return 1;}
		
		int iLayer1 = doc.getTopLayerIndex(iLayer);
		int iLayer2 = doc.getBottomLayerIndex(iLayer);

		if (iLayer1 == -1 && iLayer2 == -1) {
			//删除一根线
			doc.deleteLayer(iLayer);
			return 1;
		} else if (iLayer1 == -1) {
			// A missing bound is replaced by the line's own index, so the scan covers only the
			// side that has a neighbour.
			iLayer1 = iLayer;
		} else if (iLayer2 == -1) {
			iLayer2 = iLayer;
		}

		//删除上下两行之间的phantom，再删除本行
		int id = line.id;
		int hasPhantom = 1;
		Line line1 = doc.getLayer(iLayer1);
		Line line2 = doc.getLayer(iLayer2);
		line1.bottomPhantomType = 0;
		line2.topPhantomType = 0;
		// Walking upward from the bottom keeps the indices still to visit valid, since removing
		// index i shifts only later entries.
		for (int i=iLayer2-1; i>iLayer1; i--) {
			Line line0 = doc.getLayer(i);
			if (line0.lineType != -1 // -1 means NULL
				&& line0.lineType != 1
				&& line0.lineType != 5
			) {
				line0.bottomPhantomType = 0;
				line0.topPhantomType = 0;
				continue;
			}
			hasPhantom = 2; //set to delete all phantoms
			doc.deleteLayer(i);
		}

		// Removed by reference because the index may have shifted after the deletions above.
		doc.deleteLayer(line);
		//reset cutTop, cutBottom
		resetCrossedLines(id);
		return hasPhantom;
	}

	//不能 smooth 锁定的 layer
	public boolean smoothLayer(float x, float y) {
		doc.layerIndex = doc.findLayer(x, y);
		if (doc.layerIndex < 0) return false;
		//有资料层、断层被锁定就不能smooth
		Line line = doc.getLayer(doc.layerIndex);
		if (line.lineType == 9) {
			doc.layerIndex = -1;
			return false;
		}
		doc.smoothLine(line);
		setViewLine(line);
		cutViewLineTopBottom(line);
		resetCrossedLines(line);
		return true;
	}

	//if cutTop or cutBottom == line.id, reset viewpoints,
	//	因为此线上不允许被其上下穿过，所以不需要再考虑其上下是否线相互穿过
	//因为fault.viewPoints = fault.realPoints.
	public void resetCrossedLines(Line line) {
		if (line.lineType == 3)
		return;
		
		int topIndex = -1, bottomIndex = -1;
		Line line0;
		Point p1,p2;
		// Collects the unbroken run of type-0 layers above whose bottom this line cut; the first
		// one it did not cut ends the run.
		for (int il=doc.layerIndex-1; il>=0; il--) {
			line0 = doc.getLayer(il);
			if (line0.lineType!=0) continue; //faults
			//this line沒被 cutBottom, stop scanning
			if (line0.cutBottom != line.id) break;

			//include all the other layers above
			topIndex = il;
		}
		//找到low, cutTop属于this line的
		for (int il=doc.layerIndex+1; il<doc.getLayerCount(); il++) {
			line0 = doc.getLayer(il);
			if (line0.lineType!=0) continue; //faults
			//this line沒被 cutTop, stop scanning
			if (line0.cutTop != line.id) break;

			bottomIndex = il;
		}

		//状态：cutTop, cutBottom 有效，找到top line
		if (topIndex != -1) {
			//scan upwards from this line
			for (int il=doc.layerIndex; il>topIndex; il--) {
				Line line1 = doc.getLayer(il-1);
				Line line2 = doc.getLayer(il);
				//set new viewpoints for line1
				setViewLine(line1);
				//compare line1 and line2
				if (line1.getViewPointCount()==0 ||
						line2.getViewPointCount()==0) continue;
				for (int ip=0; ip<line.getViewPointCount(); ip++) {
					p1 = line1.getViewPoint(ip);
					p2 = line2.getViewPoint(ip);
					if (p1.y > p2.y) p1.y = p2.y;
				}
			}
		}

		if (bottomIndex != -1) {
			//scan downwards from this line
			for (int il=doc.layerIndex; il<bottomIndex; il++) {
				Line line1 = doc.getLayer(il);
				Line line2 = doc.getLayer(il+1);
				//set new viewpoints for line2
				setViewLine(line2);
				//compare line1 and line2
				if (line1.getViewPointCount()==0 ||
						line2.getViewPointCount()==0) continue;
				for (int ip=0; ip<line.getViewPointCount(); ip++) {
					p1 = line1.getViewPoint(ip);
					p2 = line2.getViewPoint(ip);
					if (p2.y < p1.y) p2.y = p1.y;
				}
			}
		}
	}

	/**
	 * Clears both cut ids on every type-0 layer that refers to the removed id and rebuilds its
	 * view points unclipped.
	 */
	private void resetCrossedLines(int id) {
		Line line;

		for (int il=0; il<doc.getLayerCount(); il++) {
			line = doc.getLayer(il);
			if (line.lineType!=0) continue; //faults
			if (line.cutTop==id || line.cutBottom==id) {
				line.cutTop = -1;
				line.cutBottom = -1;
				setViewLine(line);
			}
		}
	}

	private Point getRealPoint(Line line, int i) {
		Point p = null;
		for (int ip=0; ip<line.getRealPointCount(); ip++) {
			p = line.getRealPoint(ip);
			if ((int)(p.x - i) == 0) break;
		}
		return p;
	}

	//get lineID for each layer
	//maximum is 1000
	public int getUniqueID() {
		Line line;
		int size = doc.getLayerCount();
		int id = 1;
		for (; id<1000; id++) {
			boolean ok = true;
			for (int il=0; il<size; il++) {
				line = doc.getLayer(il);
				if (line.id == id) {ok = false; break;}
			}
			if (ok) break;
		}
		return id;
	}

	/**
	 * Same search but oldID is never returned, e.g. oldID 3 with ids {1,2} in use gives 4.
	 */
	public int getUniqueID(int oldID) {
		Line line;
		int size = doc.getLayerCount();
		int id = 1;
		for (; id<1000; id++) {
			if (id==oldID) continue;
			boolean ok = true;
			for (int il=0; il<size; il++) {
				line = doc.getLayer(il);
				if (line.id == id) {ok = false; break;}
			}
			if (ok) break;
		}
		return id;
	}

	//线类型type =4， layer_cross_fault
	private boolean isLayerCrossFault(Line curve) {
		return doc.faultdoc.isLayerCrossFault(curve);
	}
	private void setLayerCrossFault(Line curve) {
		doc.faultdoc.setLayerCrossFault(curve);
	}
	private void setFaultCrossLayer(Line fault) {
		doc.faultdoc.setFaultCrossLayer(fault);
	}
}
