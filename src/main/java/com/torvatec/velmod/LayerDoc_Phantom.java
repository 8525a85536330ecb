/*
 * Builds and fills "phantom" layer lines between a top and a bottom boundary Line, using one of
 * six helper objects picked by the method the caller uses. Each strategy is a two-step pair. The
 * Line overload clears the lists, creates a fresh helper and turns the two boundary lineType
 * values into a phantomType code; it then either has the helper build lines or copies the
 * boundaries into phantomLines. The VelmodDoc overload then switches on that same phantomType and
 * calls the matching velocity routine on that same helper, so the geometry step must run first,
 * and the last geometry call decides what any later velocity call does. Other methods make flat
 * boundary lines, interpolate y along a point list, test points against object layers, and sample
 * grid velocities onto the phantom lines.
 */
package com.torvatec.velmod;

import java.util.ArrayList;

public class LayerDoc_Phantom 
{	
	  /**
	   * Layer document that supplies the bounds xMin, xMax, zMin and zMax, the objectdoc geometry
	   * tests, gridLine and statusUpdate.
	   */
	  private LayerDoc doc;
	  /**
	   * Each helper field stays null until its strategy's Line overload creates a new instance;
	   * the matching VelmodDoc overload dereferences it, so calling that overload first throws
	   * NullPointerException.
	   */
	  private Phantom_interpolate phantom_interpolate;
	  private Phantom_topdown phantom_topdown; 
	  private Phantom_bottomup phantom_bottomup;
	  private Phantom_bottomupdown phantom_bottomupdown;
	  private Phantom_velocity phantom_velocity;
	  private Phantom_gradient phantom_gradient;
	  
	  /**
	   * Raw list of Line objects. addTopBottomLines appends a copy of the top boundary, then the
	   * bottom one, while deleteSmoothPhantom stores the two boundary objects themselves;
	   * setVelocityToLine rewrites v on every point of every entry.
	   */
	  public ArrayList phantomLines;     //幻影层线
	  /**
	   * Cleared together with phantomLines by each strategy's Line overload, but not by
	   * deleteSmoothPhantom.
	   */
	  public ArrayList phantomLine_show; //绘制用的幻影层点序列
	  /**
	   * Assigned, together with bottomLine, only by interpolatePhantom, topdownPhantom,
	   * bottomupPhantom and gradientPhantom; the other strategies leave the previous boundaries in
	   * place.
	   */
	  public Line topLine;               //生成幻影层的上边界
	  public Line bottomLine;            //生成幻影层的下边界
	  
	  /**
	   * Code for the boundary pair, mostly the top lineType times ten plus the bottom one, e.g.
	   * types 1 over 3 give 13. Several pairs mixing types 1 and 2 share 22, and topdownPhantom
	   * and bottomupPhantom store a negative code when an interval is zero. The field is only
	   * assigned when a branch matches, so an unlisted pair keeps the previous code.
	   */
	  private int phantomType;
	  
	  
	 public LayerDoc_Phantom(LayerDoc doc)
	 {
		 this.doc = doc;
		 phantomLines = new ArrayList();
		 phantomLine_show = new ArrayList();
     } 
	 
	 
//--------------------- 创建头层与底层 ---------------------------------
	/**
	* 创建顶层
	*/	
	public Line createTopLayer(float v)
	{
        // Two master points span the full model width at zMin; the view points are whatever
        // line.realPoint holds after doc.gridLine has run on the line.
        Line  line = new Line();
	    line.addMasterPoint(doc.xMin, doc.zMin);
	    line.addMasterPoint(doc.xMax, doc.zMin);
	    doc.gridLine(line);
	    line.addViewPoint(line.realPoint);
        // Gives every view point the same velocity; deleteSmoothPhantom and runBottomupdownPhantom
        // pass a minimum velocity here.
        setVelocityToLayer(line, v);
        
	    return line;
	}

	/**
	* 创建底层
	*/	
	public Line createBottomLayer(float v)
	{
        // Same construction as createTopLayer but along zMax; deleteSmoothPhantom gives it the
        // grid's maximum velocity.
        Line line = new Line();
	    line.addMasterPoint(doc.xMin, doc.zMax);
	    line.addMasterPoint(doc.xMax, doc.zMax);
	    doc.gridLine(line);
	    line.addViewPoint(line.realPoint);
	    setVelocityToLayer(line, v);
	    
	    return line;
	}


   /**
    * 给层赋速度
    */	
	private void setVelocityToLayer(Line line, float v)
	{
		// Overwrites v on every view point; a line with no view points is left unchanged.
		int np = line.getViewPointCount();
		for (int j = 0; j < np; j++) {
			Point p = line.getViewPoint(j);
			p.v = v;
		}
	}

	
//--------------------- 给幻影层添加上下边界 -----------------------	 
	/**
	* 添加上下边界
	*/		
	public void addTopBottomLines(Line line1, Line line2)
	{
		// Appends exactly two new lines without clearing phantomLines, so callers clear it first:
		// index 0 copies line1's view points and index 1 copies line2's. Both copies record both
		// boundary ids, and each point is rebuilt from x, y, z and v with the last two arguments
		// set to 0.
		Line line0 = null;
		
		for (int i = 1; i <= 2; i++) {
			Line line = new Line();
			// Marks the copies with type 0, unlike the types 1 to 3 that the dispatch methods test
			// on boundary lines.
			line.lineType = 0;
			line.topLineID = line1.id;
			line.bottomLineID = line2.id;
			if (i == 1) line0 = line1; else line0 = line2;
			int np = line0.getViewPointCount();
			for (int j = 0; j < np; j++) {
				Point p = line0.getViewPoint(j);
				line.addViewPoint(p.x, p.y, p.z, p.v, 0, 0);
			}
		    phantomLines.add(line);
		}
	}

	
 
//--------------------- 界面和数据辅助计算 ---------------------	
	
	/**
	* 根据x坐标计算出线所对应的真实y坐标
	*/	
	public float getLineYFromX(float x, ArrayList data)
	{
		// Linear interpolation of y at x on the polyline data, which needs at least two points.
		// quickSearch gives the segment; -1 maps to the first segment and -2 to the last, so an x
		// outside the range is extrapolated along the end segment. Example: p1 = (0, 10), p2 = (4,
		// 18), x = 1 gives 10 + 1 * 8 / 4 = 12.
		int index = doc.objectdoc.quickSearch(x, data);
		if (index == -1) index = 0;
		else if (index == -2) index = data.size()-2;
		
		Point p1 = (Point) data.get(index);
		Point p2 = (Point) data.get(index + 1);
		// A vertical segment would divide by zero, so the mean of its two y values is returned
		// instead.
		if (p1.x == p2.x) return (p1.y + p2.y) / 2.0f;
		
		return p1.y + (x - p1.x)*(p2.y - p1.y)/(p2.x - p1.x);
	}
 
 
	
	/**
	* 按点是否在物体层内设置各层的位置标志
	*/	
	public void setLinePositionFlag(float x, float y, ArrayList objectLayers)
	{
		// Records on each object layer whether the reference point (x, y) lies inside it (2) or
		// outside it (1). isPointValid later compares other points against these flags, so this
		// must run first on the same list.
		Line line = null;
		int n = objectLayers.size();
		for (int i = 0; i < n; i++) {
			line = (Line) objectLayers.get(i);
			if (doc.objectdoc.inObjectLayer(x, y, line)) { 
			    line.indexLayer = 2;
			}
	        else { 
			    line.indexLayer = 1;
			} 
		}
	}
	
	
	/**
	* 判断点是否是有效点
	*/	
	public boolean isPointValid(float x, float y, ArrayList objectLayers, ArrayList objects)
	{
		// A point is valid only when it lies on the same side of every object layer as the
		// reference point given to setLinePositionFlag, and inside none of the objects. Example:
		// if the reference point was inside layer A (flag 2) and the tested point is outside A,
		// the else branch returns false.
		Line line = null;
        int n = objectLayers.size();
		for (int i = 0; i < n; i++) {
			line = (Line) objectLayers.get(i);
			if (doc.objectdoc.inObjectLayer(x, y, line)) { 
			    // The point is inside a layer that the reference point was outside of.
			    if (line.indexLayer == 1) return false;
			}
	        else { 
			    // The point is outside a layer that the reference point was inside of.
			    if (line.indexLayer == 2) return false;
			} 
		}		
		
		// Any hit in the objects list rejects the point, whatever the layer flags say.
		n = objects.size();
		for (int i = 0; i < n; i++) {
			line = (Line) objects.get(i);				
		    if (doc.objectdoc.inObject(x, y, line)) return false;
		}
		
		// With both lists empty, every point is valid.
		return true;
	}
	
	
	/**
	* 把网格速度变换到幻影层线上
	*/	
	public void setVelocityToLine(VelmodDoc modeldoc)
	{
		// Samples the grid modeldoc.phantomVelocity at each view point of each phantom line,
		// reading p.y as the z axis measured from zMin in steps of dz.
		Line line = null;
		int  nx = modeldoc.nx;
		int  nz = modeldoc.nz;
		float xMin = modeldoc.xMin;
		float zMin = modeldoc.zMin;
		float dx = modeldoc.dx;
		float dz = modeldoc.dz;
		
		int m = phantomLines.size();		
		for (int i = 0; i < m; i++) {
			line = (Line) phantomLines.get(i);
			int np = line.getViewPointCount();
			for (int j = 0; j < np; j++) {
				Point p = line.getViewPoint(j);
				// Cell index by truncation; with xMin = 0 and dx = 10, p.x = 25 gives ix = 2, and
				// with nx = 50, p.x = 600 gives 60, clamped to 49. The cast truncates toward zero,
				// so values just left of xMin already give 0.
				int ix = (int) ((p.x - xMin)/dx);
				int iz = (int) ((p.y - zMin)/dz);
				
				if (ix < 0) ix = 0;
				else if (ix >= nx) ix = nx-1;
				
				if (iz < 0) iz = 0;
				else if (iz >= nz) iz = nz-1;
				
				// Replaces any velocity the point held, including one copied from a boundary.
				p.v = modeldoc.phantomVelocity[ix][iz];
			}
		}
	}	 
  
	
//--------------------- 幻影层生成 --------------------------------- 
 
	
	/**
	 * 辅助幻影层
	 * @param line1 上边界
	 * @param line2 底边界
	 * @param nLine 总网格线数
	 */
    public void interpolatePhantom(Line line1, Line line2, int nLine)
    {
    	// Every call starts from empty lists and a new helper, discarding lines from any earlier
    	// strategy.
    	phantomLines.clear();
    	phantomLine_show.clear();

    	topLine = line1;
    	bottomLine = line2;
    	phantom_interpolate = new Phantom_interpolate(doc);
    	
		// For each matched pair, the helper builds the lines before setPhantomViewLine runs.
		// Unlisted pairs, such as 3 over 3 or 2 over 3, build nothing and leave phantomType
		// unchanged.
		if (line1.lineType == 1 && line2.lineType == 1) { //加速度
			phantomType = 11;
			phantom_interpolate.interpolatePhantom11(line1, line2, nLine);
			phantom_interpolate.setPhantomViewLine11();		
		} 
		
		else if (line1.lineType == 1 && line2.lineType == 3) { //速度梯度
			phantomType = 13;
			phantom_interpolate.interpolatePhantom13(line1, line2, nLine);
			phantom_interpolate.setPhantomViewLine13();		
		} 
		
		else if (line1.lineType == 3 && line2.lineType == 1) { //半空间加速度
			phantomType = 31;
			phantom_interpolate.interpolatePhantom31(line1, line2, nLine);
			phantom_interpolate.setPhantomViewLine31();		
		}
		
		else if (line1.lineType == 2 && line2.lineType == 1 || 
				 line1.lineType == 1 && line2.lineType == 2 ||
				 line1.lineType == 2 && line2.lineType == 2  ) {
			phantomType = 22;
			phantom_interpolate.interpolatePhantom22(line1, line2, nLine);
			phantom_interpolate.setPhantomViewLine22();		
		}
    }

    
    
    /**
     * Acts only on codes 11, 13, 31 and 22, using the helper created by the Line overload.
     */
    public void interpolatePhantom(VelmodDoc modeldoc)
    {
    	if (phantomType == 11) {
    		phantom_interpolate.phantomVelocity11(modeldoc);
    	} 
    	
    	else if (phantomType == 13) {
    		phantom_interpolate.phantomVelocity13(modeldoc);
    	}
    	
    	else if (phantomType == 31) {
    		phantom_interpolate.phantomVelocity31(modeldoc);
    	}
    	
    	else if (phantomType == 22) {
    		phantom_interpolate.phantomVelocity22(modeldoc);
    	}
    }
    
//------------------------------------------------------------------------

	/**
	 * 由上向下生成幻影层
	 * @param line1 上边界
	 * @param line2 底边界
	 * @param depthInterval 层深间隔
	 * @param velInterval 速度间隔
	 */
    public void topdownPhantom(Line line1, Line line2, float depthInterval, float velInterval)
    {
    	// Works in one of two modes. An exactly zero depthInterval or velInterval skips
    	// generation, stores a negative code and copies only the two boundaries. Nonzero intervals
    	// let the helper build the intermediate lines under a positive code.
    	phantomLines.clear();
    	phantomLine_show.clear();

    	topLine = line1;
    	bottomLine = line2;
    	phantom_topdown = new Phantom_topdown(doc);  	
    	
    	// Exact float comparison, so only a true 0.0 selects the boundary-only mode.
    	if (depthInterval == 0.0f || velInterval == 0.0f) {
    		if (line1.lineType == 1 && line2.lineType == 1) {
    			phantomType = -11; //加速度
    		} 
    		
    		else if (line1.lineType == 1 && line2.lineType == 2) {
    			phantomType = -22; 
    		}

    		else if (line1.lineType == 1 && line2.lineType == 3) {
    			phantomType = -13; //速度梯度
    		} 
    		
    		else if (line1.lineType == 2 && line2.lineType == 1) {
    			phantomType = -22; 
    		}
    		
    		else if (line1.lineType == 2 && line2.lineType == 2) {
    			phantomType = -22; 
    		} 
    		
    		else if (line1.lineType == 2 && line2.lineType == 3) {
    			phantomType = -23; 
    		}
    		
    		// Runs even when no pair matched, so the two boundary copies are always present in
    		// this mode.
    		addTopBottomLines(line1, line2);
    	}
    	
    	else {
    		// Pairs with a top line of type 3 have no branch in either mode here.
    		if (line1.lineType == 1 && line2.lineType == 1) {
    			phantomType = 11; //加速度
    			phantom_topdown.topdownPhantom11(line1, line2, depthInterval, velInterval);
    			phantom_topdown.setPhantomViewLine11();		
    		} 

    		else if (line1.lineType == 1 && line2.lineType == 3) {
    			phantomType = 13; //速度梯度
    			phantom_topdown.topdownPhantom13(line1, line2, depthInterval, velInterval);
    			phantom_topdown.setPhantomViewLine13();		
    		} 

    		else if (line1.lineType == 1 && line2.lineType == 2 || 
    				 line1.lineType == 2 && line2.lineType == 1 ||
    				 line1.lineType == 2 && line2.lineType == 2 ) {
    			phantomType = 22;
    			phantom_topdown.topdownPhantom22(line1, line2, depthInterval, velInterval);
    			phantom_topdown.setPhantomViewLine22();		
    		}  
 
    		else if (line1.lineType == 2 && line2.lineType == 3) {
    			phantomType = 23;
    			phantom_topdown.topdownPhantom23(line1, line2, depthInterval, velInterval);
    			phantom_topdown.setPhantomViewLine23();		
    		}  
    	}
    }
    

    
    /**
     * Negative codes go to the _v routines for the boundary-only mode, and positive codes to the
     * routines for generated lines.
     */
    public void topdownPhantom(VelmodDoc modeldoc)
    {
    	if (phantomType == -11) {
    		phantom_topdown.phantomVelocity11_v(modeldoc); //加速度
    	} 
    	
    	else if (phantomType == -13) {
    		phantom_topdown.phantomVelocity13_v(modeldoc); //速度梯度
    	}  
    	
    	else if (phantomType == -22) {
    		phantom_topdown.phantomVelocity22_v(modeldoc);
    	}
    	
    	else if (phantomType == -23) {
    		phantom_topdown.phantomVelocity23_v(modeldoc);
    	}
    	
    	else if (phantomType == 11) {
    		phantom_topdown.phantomVelocity11(modeldoc);
    	} 
    	
    	else if (phantomType == 13) {
    		phantom_topdown.phantomVelocity13(modeldoc);
    	}  
    	
    	else if (phantomType == 22) {
    		phantom_topdown.phantomVelocity22(modeldoc);
    	}
    	
    	else if (phantomType == 23) {
    		phantom_topdown.phantomVelocity23(modeldoc);
    	}
    	
    }
    
    
//------------------------------------------------------------------------

	/**
	 * 由下向上生成幻影层
	 * @param line1 上边界
	 * @param line2 底边界
	 * @param depthInterval 层深间隔
	 * @param velInterval 速度间隔
	 */
    public void bottomupPhantom(Line line1, Line line2, float depthInterval, float velInterval)
    {
    	// Same two-mode scheme as topdownPhantom, but a top line of type 3 is handled here (codes
    	// 31 and 32) and a bottom line of type 3 is not.
    	phantomLines.clear();
    	phantomLine_show.clear();

    	topLine = line1;
    	bottomLine = line2;
    	phantom_bottomup = new Phantom_bottomup(doc);  	
    	
    	if (depthInterval == 0.0f || velInterval == 0.0f) {
    		if (line1.lineType == 1 && line2.lineType == 1) {
    			phantomType = -11; //加速度
    		} 
    		
    		else if (line1.lineType == 1 && line2.lineType == 2) {
    			phantomType = -22; 
    		}
    		
    		else if (line1.lineType == 2 && line2.lineType == 1) {
    			phantomType = -22;  
    		}
    		
    		else if (line1.lineType == 2 && line2.lineType == 2) {
    			phantomType = -22; 
    		}
    		
    		else if (line1.lineType == 3 && line2.lineType == 1) {
    			phantomType = -31; //半空间加速度
    		}
    		
    		else if (line1.lineType == 3 && line2.lineType == 2) {
    			phantomType = -32; 
    		}
    		
    		// Runs even when no pair matched, so the boundary copies are always present in this
    		// mode.
    		addTopBottomLines(line1, line2);
    	}
    	
    	else {
    		if (line1.lineType == 1 && line2.lineType == 1) {
    			phantomType = 11; //加速度
    			phantom_bottomup.bottomupPhantom11(line1, line2, depthInterval, velInterval);
    			phantom_bottomup.setPhantomViewLine11();		
    		} 
   
    		else if (line1.lineType == 3 && line2.lineType == 1) {
    			phantomType = 31; //半空间加速
    			phantom_bottomup.bottomupPhantom31(line1, line2, depthInterval, velInterval);
    			phantom_bottomup.setPhantomViewLine31();		
    		} 
   
    		else if (line1.lineType == 3 && line2.lineType == 2) {
    			phantomType = 32; //半空间匀速
    			phantom_bottomup.bottomupPhantom32(line1, line2, depthInterval, velInterval);
    			phantom_bottomup.setPhantomViewLine32();		
    		} 
   
    		else if (line1.lineType == 1 && line2.lineType == 2 || 
    				 line1.lineType == 2 && line2.lineType == 1 ||
    				 line1.lineType == 2 && line2.lineType == 2 ) {
    			phantomType = 22;
    			phantom_bottomup.bottomupPhantom22(line1, line2, depthInterval, velInterval);
    			phantom_bottomup.setPhantomViewLine22();		
    		}  
    	}
    }
    
    
 
    /**
     * Dispatches like topdownPhantom's second step, over the codes -11, -31, -22, -32, 11, 31, 22
     * and 32.
     */
    public void bottomupPhantom(VelmodDoc modeldoc)
    {
    	if (phantomType == -11) {
    		phantom_bottomup.phantomVelocity11_v(modeldoc); //加速度
    	} 
   
    	else if (phantomType == -31) {
    		phantom_bottomup.phantomVelocity31_v(modeldoc);
    	} 
    	
    	else if (phantomType == -22) {
    		phantom_bottomup.phantomVelocity22_v(modeldoc);
    	}  
    	
    	else if (phantomType == -32) {
    		phantom_bottomup.phantomVelocity32_v(modeldoc);
    	} 
    	
    	else if (phantomType == 11) {
    		phantom_bottomup.phantomVelocity11(modeldoc);
    	} 
   
    	else if (phantomType == 31) {
    		phantom_bottomup.phantomVelocity31(modeldoc);
    	} 
    	
    	else if (phantomType == 22) {
    		phantom_bottomup.phantomVelocity22(modeldoc);
    	}  
   
    	else if (phantomType == 32) {
    		phantom_bottomup.phantomVelocity32(modeldoc);
    	} 
    	
    }
    
//------------------------------------------------------------------------    
    
	/**
	 * 上下同时向中间生成幻影层
	 * @param line1 上边界
	 * @param line2 底边界
	 */
    public void bottomupdownPhantom(Line line1, Line line2)
    {
    	// Only classifies the pair and copies the boundaries; no lines are generated and topLine
    	// and bottomLine are not updated. The pair 2 over 2 has no branch.
    	phantomLines.clear();
    	phantomLine_show.clear();

    	phantom_bottomupdown = new Phantom_bottomupdown(doc);  	
    	
		if (line1.lineType == 1 && line2.lineType == 1) { //加速度
			phantomType = 11;
		} 
		
		else if (line1.lineType == 3 && line2.lineType == 1) { //半空间加速度
			phantomType = 31;
		}
		
		else if (line1.lineType == 1 && line2.lineType == 2) { //加速+匀速
			phantomType = 22;
		}
		
		else if (line1.lineType == 2 && line2.lineType == 1) { //匀速+加速
			phantomType = 22;
		}
		
		addTopBottomLines(line1, line2);
    }
    
    
	/**
	 * 梯度场生成层速度
	 * @param modeldoc 网格模型
	 * @param segyType 从0-偏移量,2-成像点读取网格速度
	 */
    public void bottomupdownPhantom(VelmodDoc modeldoc, int segyType)
    {
    	// For segyType 0 or 2, only codes 11 and 31 do anything, so a 22 pair gets no velocities.
    	// Any other segyType takes the _vg routines, which also cover 22.
    	if (segyType == 0 || segyType == 2)
    	{
        	if (phantomType == 11) {
        		phantom_bottomupdown.phantomVelocity11(modeldoc); //加速度
        	} 
       
        	else if (phantomType == 31) {
        		phantom_bottomupdown.phantomVelocity31(modeldoc);
        	} 
    	}
    	
    	else
    	{
        	if (phantomType == 11) {
        		phantom_bottomupdown.phantomVelocity11_vg(modeldoc); //加速度
        	} 
       
        	else if (phantomType == 31) {
        		phantom_bottomupdown.phantomVelocity31_vg(modeldoc);
        	} 
        	
        	else if (phantomType == 22) {
        		phantom_bottomupdown.phantomVelocity22_vg(modeldoc); //匀速
        	} 
    	}
    }
    
//------------------------------------------------------------------------    
 
    
	/**
	 * 按给定速度生成幻影层
	 * @param line1 上边界
	 * @param line2 底边界
	 * @param velocity 速度
	 */
    public void velocityPhantom(Line line1, Line line2, float velocity)
    {
    	// Unlike the other strategies, each of the nine pairs of types 1 to 3 gets its own code
    	// here, and topLine and bottomLine are not updated.
    	phantomLines.clear();
    	phantomLine_show.clear();

    	phantom_velocity = new Phantom_velocity(doc);  	
    	
		if (line1.lineType == 1 && line2.lineType == 1) { //加速度
			phantomType = 11; 
		} 
		
		else if (line1.lineType == 1 && line2.lineType == 2) { //加速+匀速
			phantomType = 12;
		} 
		
		else if (line1.lineType == 1 && line2.lineType == 3) { //加速度+半空间
			phantomType = 13;
		}
		
		else if (line1.lineType == 2 && line2.lineType == 1) { //匀速+加速
			phantomType = 21;
		}

		else if (line1.lineType == 2 && line2.lineType == 2) { //匀速+匀速
			phantomType = 22;
		} 
		
		else if (line1.lineType == 2 && line2.lineType == 3) { //匀速+半空间
			phantomType = 23;
		} 

		else if (line1.lineType == 3 && line2.lineType == 1) { //半空间+加速度
			phantomType = 31;
		}		
		
		else if (line1.lineType == 3 && line2.lineType == 2) { //半空间+匀速
			phantomType = 32;
		} 
		
		else if (line1.lineType == 3 && line2.lineType == 3) { //半空间+半空间
			phantomType = 33;
		} 
		
		addTopBottomLines(line1, line2);
    }
    
    
    /**
     * Only 11, 13, 31 and 33 have their own routines; every other code, including 12, 21, 23 and
     * 32, falls into phantomVelocity22. The last argument is 0 here, while deleteSmoothPhantom
     * passes its own type in that place.
     */
    public void velocityPhantom(VelmodDoc modeldoc, float velocity)
    {
    	if (phantomType == 11) {
    		phantom_velocity.phantomVelocity11(modeldoc, velocity, 0); //加速度
    	} 
   
    	else if (phantomType == 13) {
    		phantom_velocity.phantomVelocity13(modeldoc, velocity, 0); //加速度+半空间
    	}  
    	
    	else if (phantomType == 31) {
    		phantom_velocity.phantomVelocity31(modeldoc, velocity, 0); //半空间+加速度
    	}  
    	
        else if (phantomType == 33) {
    		phantom_velocity.phantomVelocity33(modeldoc, velocity, 0); //半空间+半空间
    	} 
    	
    	else {
    		phantom_velocity.phantomVelocity22(modeldoc, velocity, 0); //其余均为匀速
    	}
    }
    
    
//------------------------------------------------------------------------    
     
    
	/**
	 * 生成梯度场
	 * @param line1 上边界
	 * @param line2 底边界
	 * @param vgradient 垂向梯度
	 * @param hgradient 横向梯度
	 */
    public void gradientPhantom(Line line1, Line line2, float vgradient, float hgradient)
    {
    	// Groups pairs more coarsely than velocityPhantom: every listed pair involving type 2
    	// becomes 22, and the pairs 3 over 2 and 3 over 3 have no branch.
    	phantomLines.clear();
    	phantomLine_show.clear();

    	topLine = line1;
    	bottomLine = line2;
    	phantom_gradient = new Phantom_gradient(doc);  	
    	
		if (line1.lineType == 1 && line2.lineType == 1) { //加速度
			phantomType = 11; 
		} 
		
		else if (line1.lineType == 1 && line2.lineType == 2) { //加速+匀速
			phantomType = 22;
		} 
		
		else if (line1.lineType == 1 && line2.lineType == 3) { //加速度+半空间
			phantomType = 13;
		}
		
		else if (line1.lineType == 2 && line2.lineType == 1) { //匀速+加速
			phantomType = 22;
		}

		else if (line1.lineType == 2 && line2.lineType == 2) { //匀速+匀速
			phantomType = 22;
		} 
		
		else if (line1.lineType == 2 && line2.lineType == 3) { //匀速+半空间
			phantomType = 22;
		} 

		else if (line1.lineType == 3 && line2.lineType == 1) { //半空间+加速度
			phantomType = 31;
		}		
		
		addTopBottomLines(line1, line2);
    }
    
    
    /**
     * Only codes 11, 13, 22 and 31 are handled; both gradients go straight to the helper.
     */
    public void gradientPhantom(VelmodDoc modeldoc, float vgradient, float hgradient)
    {
    	if (phantomType == 11) {
    		phantom_gradient.phantomVelocity11(modeldoc, vgradient, hgradient); //加速度
    	} 
   
    	else if (phantomType == 13) {
    		phantom_gradient.phantomVelocity13(modeldoc, vgradient, hgradient); //加速度+半空间
    	}  
    	
    	else if (phantomType == 22) {
    		phantom_gradient.phantomVelocity22(modeldoc, vgradient, hgradient); //匀速
    	}
    	
    	else if (phantomType == 31) {
    		phantom_gradient.phantomVelocity31(modeldoc, vgradient, hgradient); //半空间
    	}
    }    
    
//--------------------- 光滑整个网格 ---------------------    
    
	/**
	 * 光滑整个网格
	 */	
    public void deleteSmoothPhantom(VelmodDoc modeldoc, Line line1, Line line2, int type)
    {
    	// A missing boundary is replaced by a flat full-width line at zMin or zMax, carrying the
    	// grid's minimum or maximum velocity.
    	if (line1 == null) line1 = createTopLayer(modeldoc.minVelocity);
    	if (line2 == null) line2 = createBottomLayer(modeldoc.maxVelocity);

    	// Stores the boundary objects themselves rather than copies, and leaves phantomLine_show
    	// and phantomType as they were.
    	phantomLines.clear();
    	phantomLines.add(line1);
    	phantomLines.add(line2);
    	
    	phantom_velocity = new Phantom_velocity(doc);  	
    	
		// Dispatches directly on the line types in a single step, with velocity 0 and the caller's
		// type. Every pair not listed, which covers every pair containing type 2, takes
		// phantomVelocity22.
		if (line1.lineType == 1 && line2.lineType == 1) { //加速度
			phantom_velocity.phantomVelocity11(modeldoc, 0.0f, type); 
		} 
		
		else if (line1.lineType == 1 && line2.lineType == 3) { //加速度+半空间
			phantom_velocity.phantomVelocity13(modeldoc, 0.0f, type);
		}
		
		else if (line1.lineType == 3 && line2.lineType == 1) { //半空间+加速度
			phantom_velocity.phantomVelocity31(modeldoc, 0.0f, type);
		}		
		
		else if (line1.lineType == 3 && line2.lineType == 3) { //半空间+半空间
			phantom_velocity.phantomVelocity33(modeldoc, 0.0f, type);
		} 

		else { //其余为匀速
		    phantom_velocity.phantomVelocity22(modeldoc, 0.0f, type);
		} 
		
		// Resets the status display once the pass is done.
		doc.statusUpdate(0, "");
    }


//--------------------- 线程生成幻影层 ---------------------------------
 
    /**
     * 启动线程上下同时生成幻影层
     */
	public void runBottomupdownPhantom(VelmodView view, Line line1, Line line2)
	{
		// Only a missing top line is replaced, so line2 must be non-null because
		// bottomupdownPhantom reads its lineType. The geometry step runs on the caller's thread,
		// and the method returns as soon as the task starts.
		if (line1 == null) line1 = createTopLayer(view.doc.minVelocity);
	    
	    bottomupdownPhantom(line1, line2);
		PhantomTask task = new PhantomTask(view);
		task.start();    	
	}
	

    /**
     * 线程上下同时生成幻影层
     */
	private class PhantomTask extends Thread 
	{
	    /**
	     * View whose doc, segydoc, plot and plotH the task reads and redraws.
	     */
	    VelmodView view;
         
		public PhantomTask(VelmodView view) 
		{
			this.view = view;
		}
  
		@Override
		public void run()
		{
	        // Velocity step on the worker thread; segyType chooses between the two routine
	        // families.
	        bottomupdownPhantom(view.doc, view.segydoc.segyType);

	        // Marks the grid model as changed after its velocities are written.
	        view.doc.modelDirty = true;
	        
		    // The colour scale is rebuilt only when setVelocityRange reports a change.
		    if (view.doc.setVelocityRange()) view.updateColor3();
			view.plot.clearPointLayer();
			view.plotH.clearTempLine();
		    view.plot.drawLines();		    
	        view.plot.drawModel();	
	        view.reDrawMainView();
	        
	        // This doc is the enclosing object's layer document, not view.doc.
	        doc.statusUpdate(0, "");
		}
	}	     
	
	
}
