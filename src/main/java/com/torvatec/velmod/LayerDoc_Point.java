/*
 * Edits the master points of a velocity layer in response to pointer actions. The low-resolution
 * list is doc.points and the high-resolution list is doc.pointsH. Each public add, delete or move
 * entry first checks doc.layerIndex (or layerIndexH); while it is -1 the click only activates a
 * layer, copying its master points into the edit list and drawing them. Later clicks insert,
 * remove or drag points by rules that line.lineType selects, and lineUpPoint reshapes points along
 * a stroke held in mpoints. point_final writes the edited list back as master points, then runs
 * the document's gridding, smoothing, view-point and velocity updates for that line type.
 */
package com.torvatec.velmod;

import java.awt.geom.Line2D;
import java.util.ArrayList;

public class LayerDoc_Point
{
	/**
	 * Owner of the shared editing state (point lists, layer and point indices, X0/Y0) and of the
	 * listener used for all drawing.
	 */
	private LayerDoc doc;
	
	/**
	 * Drag stroke points: movePoint_init appends the press position, the move methods stop acting
	 * once it holds two or more, and lineUpPoint reads then clears it.
	 */
	public ArrayList<Point> mpoints;  //移动点集合
	/**
	 * Same role as mpoints for the high-resolution list doc.pointsH.
	 */
	public ArrayList<Point> mpointsH;
	
	/**
	 * Layer fetched by activePointLine; its lineType chooses the insert, move and line-up rules
	 * used below.
	 */
	public Line line;
	/**
	 * Set from the caller by activePointLineH and always edited with the type-1, x-ordered rules.
	 */
	public Line lineH;     //高分辨速度层当前处理层对应的低分辨速度层
	/**
	 * Vertical pick tolerance for high-resolution points in findMasterPoint, and the base of the y
	 * threshold dv/5 in movePoint_finalH.
	 */
	private float dv;  //过程处理时的数据间隔
	
	/**
	 * Set only when a drag step is accepted; movePoint_final applies the release position only if
	 * it is true.
	 */
	private boolean ismoving;
	
	public LayerDoc_Point(LayerDoc doc)
	{
		this.doc=doc;
		
		mpoints=new ArrayList<Point>();
		mpointsH=new ArrayList<Point>();
	}
	
	//绘制编辑中的层
	private void drawPointLine()
	{
		doc.listener.drawPointLine(doc.points,line.lineType, 1);
	}
	private void drawPointLineH()
	{
		// High-resolution points are always drawn as type 1 with flag 2, and the gather display is
		// refreshed from the same list.
		doc.listener.drawPointLine(doc.pointsH,1,2);
		doc.listener.updateGatherByPoints(doc.pointsH);
	}
	
	/**
	 * If no layer lies under (x,y), layerIndex stays -1 and nothing else changes, so the next
	 * click tries again.
	 */
	private void activePointLine(float x,float y)
	{
		doc.layerIndex=doc.findLineIndex(x,y);
		if(doc.layerIndex==-1) return;
		
		// Clearing pointIndex and mpoints drops any drag left over from the previous layer.
		doc.pointIndex=-1;
		
		doc.points.clear();
		mpoints.clear(); 
		
		line=doc.getLayer(doc.layerIndex);
		
		//将主界面上的主点集合复制到doc.points中,可以删除点,此时不增加首尾主点
		int np=line.getMasterPointCount();
		for (int j=0;j<np;j++)
		{
			Point p=line.getMasterPoint(j);
			doc.points.add(p);
		}
		this.drawPointLine();
	}
	
	private void activePointLineH(float x,float y,Line line,float dv)
	{
		this.lineH=line;
		this.dv=dv;
		// Any value other than -1 marks high-resolution editing as active; the click position
		// plays no part in choosing the layer here.
		doc.layerIndexH=1;
		doc.pointIndexH=-1;
		
		doc.pointsH.clear();
		mpointsH.clear();
		
		int np=lineH.getMasterPointHCount();
		for(int j=0;j<np;j++)
		{
			Point p=lineH.getMasterPointH(j);
			doc.pointsH.add(p);
		}
		drawPointLineH();
	}
	
	/**
	 * The first click after layerIndex is -1 only activates a layer; later clicks insert a point
	 * by the layer's type and redraw.
	 */
	public void addPoint(float x,float y)
	{
		//由其他界面切换至编辑界面时，doc.layerIndex=-1
		if(doc.layerIndex==-1)
		{
			this.activePointLine(x, y);
		}
		else      // -1<doc.layerIndex<layers.size()
		{
			// An empty list takes the point as-is, because the ordering rules below read its first
			// and last entries.
			if(doc.points.size()==0)    //编辑界面中没有点
			{
				doc.points.add(new Point(x,y));			
			}
			else if(line.lineType==1 || line.lineType==2)  //时间相关线
			{
				addPoint1(x,y,doc.points);
			}
			else if(line.lineType==3)
			{
				addPoint3(x,y);
			}
			else if(line.lineType==4)
			{
				addPoint4(x,y);
			}
			else if(line.lineType==5)
			{
				addPoint5(x,y);
			}
			
			drawPointLine();
		}
	}
	
	/**
	 * Same flow as addPoint, but high-resolution points are always inserted in x order.
	 */
	public void addPointH(float x,float y,Line line,float dv)
	{
		if(doc.layerIndexH==-1)
		{
			this.activePointLineH(x,y,line,dv);
		}
		else
		{			
			if(doc.pointsH.size()==0)    //编辑界面中没有点
			{
				doc.pointsH.add(new Point(x,y));			
			}
			else
			{
				addPoint1(x,y,doc.pointsH);
			}
			drawPointLineH();
		}
	}
	
	/**
	 * Keeps the list sorted by x: the point goes before the first, after the last, or at the first
	 * neighbour pair whose x range holds it. Example: x values 0,10,20 and x=15 insert at index 2;
	 * x=10 matches the pair (0,10) first, so it lands at index 1, before the existing 10. The list
	 * must not be empty.
	 */
	private void addPoint1(float x,float y,ArrayList points)
	{
		int np=points.size();
		
		Point p1=(Point)points.get(0);
		Point p2=(Point)points.get(np-1);
		
		//点不在此范围内，则无需判断，直接插入点集合首位或末尾
		if(x<p1.x)
		{
			points.add(0,new Point(x,y));
			return;
		}
		if(x>p2.x)
		{
			points.add(new Point(x,y));
			return;
		}
		
		//判断是第几个点
		for(int i=1;i<np;i++)
		{
			p1=(Point)points.get(i-1);
			p2=(Point)points.get(i);
			if(p1.x<=x && x<=p2.x)
			{
				points.add(i,new Point(x,y));  //添加元素将元素后的所有元素向后顺延
				return;
			}
		}
	}
	/**
	 * Points outside the x span go to an end; otherwise the point joins the segment nearest by
	 * point-to-segment distance, and ties keep the earlier segment because the test is strict.
	 */
	private void addPoint3(float x,float y)
	{
		int np=doc.points.size();
		
		Point p1=(Point)doc.points.get(0);
		Point p2=(Point)doc.points.get(np-1);
		
		if(x<p1.x)
		{
			doc.points.add(0,new Point(x,y));
			return;
		}
		if(x>p2.x)
		{
			doc.points.add(new Point(x,y));
			return;
		}
		
		//插入到距离最近的线段中
		int index=-1;
		float dd=Float.POSITIVE_INFINITY;
		for(int i=1;i<np;i++)
		{
			p1=(Point)doc.points.get(i-1);
			p2=(Point)doc.points.get(i);
			float d=(float)Line2D.ptSegDist(p1.x, p1.y, p2.x, p2.y, x, y);
			if(dd>d)  
			{
				dd=d;
				index=i;
			}
		}
		doc.points.add(index,new Point(x,y));
	}
	/**
	 * Treats the list as closed: at i=0 the segment runs from the last point to the first, so
	 * winning there inserts at the front of the list.
	 */
	private void addPoint4(float x,float y)
	{
		int np=doc.points.size();
		
		Point p1;
		Point p2;
		
		//闭合曲线，首尾点也构成一条线段
		int index=-1;
		float dd=Float.POSITIVE_INFINITY;
		for(int i=0;i<np;i++)
		{
			int j=i-1;
			if (j<0) j=np-1;
			p1=(Point)doc.points.get(j);
			p2=(Point)doc.points.get(i);
			float d=(float)Line2D.ptSegDist(p1.x, p1.y, p2.x, p2.y, x, y);
			if(dd>d) 
			{ 
				dd=d;
				index=i;
			}
		}
		doc.points.add(index,new Point(x,y));
	}

	/**
	 * Orders points along y: a point whose y lies outside the span between the first and last
	 * points is ignored. Otherwise it goes into the first pair whose y range holds it. Example: y
	 * values 0,5,10 and y=7 insert at index 2.
	 */
	private void addPoint5(float x,float y)
	{
		int np=doc.points.size();
		
		Point p1=(Point)doc.points.get(0);
		Point p2=(Point)doc.points.get(np-1);
		
		//点不在此范围内，直接返回
		if(!((p1.y<=y && y<=p2.y) || (p2.y<=y && y<=p1.y)))  return;
		//判断是第几个点
		for(int i=1;i<np;i++)
		{
			p1=(Point)doc.points.get(i-1);
			p2=(Point)doc.points.get(i);
			if((p1.y<=y && y<=p2.y) || (p2.y<=y && y<=p1.y))
			{
				doc.points.add(i,new Point(x,y));
				return;
			}
		}
	}
	
	/**
	 * Removes the nearest point inside a pick box of one grid cell in x and z; a click that hits
	 * no point changes nothing.
	 */
	public void deletePoint(float x,float y)
	{
		if(doc.layerIndex==-1)
		{
			activePointLine(x,y);
		}
		else
		{			
			float dz=doc.getGridSizeZ();
			int ip=findMasterPoint(x,y,doc.points,dz);				
			if (ip!=-1)
			{
				doc.points.remove(ip);
				drawPointLine();
			}
		}
	}
	
	/**
	 * High-resolution deletion uses dv as the vertical pick tolerance.
	 */
	public void deletePointH(float x,float y,Line line,float dv)
	{
		if(doc.layerIndexH==-1)
		{
			activePointLineH(x,y,line,dv);
		}
		else
		{
			int ip=findMasterPoint(x,y,doc.pointsH,dv);
			
			if(ip!=-1)
			{
				doc.pointsH.remove(ip);
				drawPointLineH();
			}
		}
	}
	
	/**
	 * Type 1 targets doc.points and type 2 targets doc.pointsH. The corners are put in order
	 * first, and the bounds are inclusive.
	 */
	public void deletePoint(float x1,float y1,float x2,float y2,int type)  //删除所选区域内的点
	{		
		ArrayList points=null;
		if(type==1)
		{
			if(doc.layerIndex==-1) return;
			points=doc.points;			
		}
		else if(type==2)
		{
			if(doc.layerIndexH==-1) return;
			points=doc.pointsH;
		}
		
		if(x1>x2)
		{float temp=x1;x1=x2;x2=temp;}
		if(y1>y2)
		{float temp=y1;y1=y2;y2=temp;}
		
		boolean ok=false;
		int np=points.size();
		// Walking backwards means a removal never shifts an index still to be visited.
		for(int i=np-1;i>=0;i--)	
		{
			Point p=(Point)points.get(i);
			if(x1<=p.x && p.x<=x2 && y1<=p.y && p.y<=y2)
			{
				points.remove(i);
				ok=true;
			}
		}
		if(ok)
		{
			if(type==1) drawPointLine();
			else if(type==2) drawPointLineH();
		}
	}
	
	/**
	 * Starts a drag: picks the nearest point (or -1, which makes later move steps do nothing),
	 * records the press in X0/Y0, and draws the stroke start.
	 */
	public void movePoint_init(float x,float y)
	{
		ismoving=false;
		if(doc.layerIndex==-1)
		{
			activePointLine(x,y);
		}
		else
		{			
			float dz=doc.getGridSizeZ();
			doc.pointIndex=findMasterPoint(x,y,doc.points,dz);
			doc.X0=x;
			doc.Y0=y;
			mpoints.add(new Point(x,y));
			doc.listener.drawPointLine2(mpoints,1);
		}	
	}
	
    /**
     * Shares doc.X0/Y0 with the low-resolution drag, so only one drag can be tracked at a time.
     */
    public void movePoint_initH(float x,float y,Line line,float dv)
	{
    	ismoving=false;
		if(doc.layerIndexH==-1)
		{
			activePointLineH(x,y,line,dv);
		}
		else
		{			
			doc.pointIndexH=findMasterPoint(x,y,doc.pointsH,dv);
			doc.X0=x;
			doc.Y0=y;
			mpointsH.add(new Point(x,y));
			doc.listener.drawPointLine2(mpointsH,2);
		}	
	}
    
	/**
	 * Each drag position is applied only when moveOk accepts it; a rejected position leaves the
	 * point where it was last placed.
	 */
	public void movePoint_moving(float x,float y)
	{
		if(doc.layerIndex==-1 || doc.pointIndex==-1) return;
		
		// Once the stroke holds two or more points, point dragging is skipped.
		if (mpoints.size()>=2) return;
		
		if(moveOk(x,y,doc.points,doc.pointIndex,line.lineType))   //当移动点的方式可以移动的情况下，才可以移动点					
		{
			ismoving=true;
			Point p=(Point)doc.points.get(doc.pointIndex);
			p.x=x;
			p.y=y;
			this.drawPointLine();
		}
	}
	
	public void movePoint_movingH(float x,float y)
	{
		if(doc.layerIndexH==-1 || doc.pointIndexH==-1) return;
		
		if (mpointsH.size()>=2) return;
		
		if(moveOk(x,y,doc.pointsH,doc.pointIndexH,1))
		{
			ismoving=true;
			Point p=(Point)doc.pointsH.get(doc.pointIndexH);
			p.x=x;
			p.y=y;
			this.drawPointLineH();
		}
	}
	
	/**
	 * A release within a fifth of a grid cell of the press in both axes counts as no move.
	 * Example: grid sizes 10 and 5 give thresholds 2 and 1, so a release at (X0+1.5, Y0+0.5)
	 * returns early.
	 */
	public void movePoint_final(float x,float y)
	{
		if(doc.layerIndex==-1 || doc.pointIndex==-1) return;
		
		if (mpoints.size()>=2) return;
		
		if(Math.abs(x-doc.X0)<doc.getGridSizeX()/5  && 
		   Math.abs(y-doc.Y0)<doc.getGridSizeZ()/5) return;
		
		if(ismoving)
		{
			if(moveOk(x,y,doc.points,doc.pointIndex,line.lineType))
			{
				Point p=(Point)doc.points.get(doc.pointIndex);
				p.x=x;
				p.y=y;	
				this.drawPointLine();
			}
		}
		
		// Resets the stroke for the next press.
		mpoints.clear();				
	}
	
	public void movePoint_finalH(float x,float y)
	{
		if(doc.layerIndexH==-1 || doc.pointIndexH==-1) return;
		
		if (mpointsH.size()>=2) return;
		
		// The vertical threshold uses dv instead of the z grid size.
		if(Math.abs(x-doc.X0)<doc.getGridSizeX()/5  && 
		   Math.abs(y-doc.Y0)<dv/5) return;
		
		if(ismoving)
		{
			if(moveOk(x,y,doc.pointsH,doc.pointIndexH,1))
			{
				Point p=(Point)doc.pointsH.get(doc.pointIndexH);
				p.x=x;
				p.y=y;	
				this.drawPointLineH();
			}
		}
		
		mpointsH.clear();
	}
	
	/**
	 * A lone point may always move, and types 3 and 4 accept any position. Types 1/2 need x
	 * strictly between the neighbours; type 5 needs y strictly between them. Any other type is
	 * refused.
	 */
	private boolean moveOk(float x,float y,ArrayList points,int pointIndex,int lineType)
	{
		if(points.size()==1) return true;  //只有一个点的情况下可以移动该点
		
		//时间相关线不能让移动点超出前后点范围
		if(lineType==1 || lineType==2)
		{
			// End points are bounded on one side only. Example: x values 0,10,20 let index 0 move
			// to x=9 but not x=12.
			if(pointIndex==0)  //point1只能小于point2
			{
				Point p=(Point)points.get(1);
				if(x<p.x) return true;
			}
			else if(pointIndex==points.size()-1)
			{
				Point p=(Point)points.get(points.size()-2);
				if(x>p.x) return true;
			}
			else
			{
				Point p1=(Point)points.get(pointIndex-1);
				Point p2=(Point)points.get(pointIndex+1);
				if(p1.x<x && x<p2.x) return true;
			}
		}
		else if(lineType==3)
		{ 
			return true;
		}
		else if(lineType==4)
		{
			return true;
		}
		//非整边角度线的点在y方向上不能超出前后点范围
		else if(lineType==5)
		{
			// Comparing first and last y tells whether the line runs up or down, which decides the
			// side an end point must stay on.
			Point p1=(Point)points.get(0);
			Point p2=(Point)points.get(points.size()-1);
			if(pointIndex==0)
			{
				Point p=(Point)points.get(1);
				if(p1.y<p2.y)  //point1是低点
				{
					if(y<p.y) return true;
				}
				else             //point1是高点
				{
					if(y>p.y) return true;
				}
			}
			else if(pointIndex==points.size()-1)
			{
				Point p=(Point)points.get(points.size()-2);
				if(p1.y<p2.y)  //point1是低点
				{
					if(y>p.y) return true;
				}
				else             //point1是高点
				{
					if(y<p.y) return true;
				}
			}
			else
			{
				Point p1_i=(Point)points.get(pointIndex-1);
				Point p2_i=(Point)points.get(pointIndex+1);
				if((p1_i.y<y && y<p2_i.y) || (p2_i.y<y && y<p1_i.y))  return true;
			}
		}
		
		return false;
	}

	//根据移动点轨迹按线型整理编辑点
	public void lineUpPoint()
	{
		// Needs a non-empty stroke in mpoints; afterwards the stroke is cleared and the layer
		// redrawn.
		if(line.lineType==1 || line.lineType==2)
		{
			lineUpPoint1(mpoints,doc.points);			
		}
		else if(line.lineType==3)
		{
			lineUpPoint3();
		}
		else if(line.lineType==4)
		{
			lineUpPoint4();
		}
		else if(line.lineType==5)
		{
			lineUpPoint5();
		}
		mpoints.clear();
		drawPointLine();
	}
	public void lineUpPointH()
	{
		lineUpPoint1(mpointsH,doc.pointsH);
		mpointsH.clear();
		drawPointLineH();
	}
	
	//点处理方式1--点直接排列相交
	private void lineUpPoint1(ArrayList mpoints,ArrayList points)
	{
		// Sets y on every edit point within the stroke's x span from the first stroke segment
		// covering it; x never changes, and vertical segments are skipped so the division cannot
		// be by zero.
		int nn=mpoints.size();
		Point p01=(Point)mpoints.get(0);
		Point p02=(Point)mpoints.get(nn-1); 
		
		int n=points.size();
		for(int i=0;i<n;i++)
		{
			Point p=(Point)points.get(i);
			if((p01.x<=p.x && p.x<=p02.x) || 
			   (p02.x<=p.x && p.x<=p01.x) )
			{
				for(int j=1;j<nn;j++)
				{
					Point p1=(Point)mpoints.get(j-1);
					Point p2=(Point)mpoints.get(j);
					if(p1.x!=p2.x && ((p1.x<=p.x && p.x<=p2.x) || 
					   (p2.x<=p.x && p.x<=p1.x)) )
					{
						// Linear fit along the stroke segment, e.g. p1=(0,10), p2=(4,18), p.x=1
						// gives y=12. The first matching segment of nonzero width wins.
						float y=p1.y+(p.x-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
						p.y=y;
						break;
					}
				}
			}
		}	
	}
	
	//点处理方式3--断层线端点连接
	private void lineUpPoint3()
	{
		// Finds the edit points nearest the stroke's start and end, where earlier indices win
		// ties. The inclusive run between them is removed and the stroke spliced in its place.
		int nn=mpoints.size();
		Point p01=mpoints.get(0);
		Point p02=mpoints.get(nn-1); 
		
		int ip1=-1,ip2=-1;
		
		//查找首尾点对应的最邻近点
		int n=doc.points.size();
		float dd1=Float.POSITIVE_INFINITY;
		float dd2=Float.POSITIVE_INFINITY;
		for(int i=0;i<n;i++)
		{
			Point p=(Point)doc.points.get(i);
			float d=(float)Math.sqrt((p.x-p01.x)*(p.x-p01.x)+(p.y-p01.y)*(p.y-p01.y));
			if(dd1>d)
			{
				dd1=d;
				ip1=i;
			} 
			
			d=(float)Math.sqrt((p.x-p02.x)*(p.x-p02.x)+(p.y-p02.y)*(p.y-p02.y));
			if(dd2>d)
			{
				dd2=d;
				ip2=i;
			}
		}
		// Inserting back to front at ip1 leaves the stroke in start-to-end order. Example: ip1=2
		// and ip2=5 replace indices 2..5 with the whole stroke. In the other branch the stroke is
		// stored reversed, so its end sits at the lower index.
		if(ip1<ip2)
		{
			for(int i=ip2;i>=ip1;i--)
			{
				doc.points.remove(i);
			}
			for(int i=nn-1;i>=0;i--)
			{
				Point p=mpoints.get(i);
				doc.points.add(ip1,p);
			}
		}
		else
		{
			for(int i=ip1;i>=ip2;i--)
			{
				doc.points.remove(i);
			}
			for(int i=0;i<nn;i++)
			{
				Point p=mpoints.get(i);
				doc.points.add(ip2,p);
			}
		}
	}
	
	//点处理方式4--速度函数曲线直接连接
	private void lineUpPoint4()
	{
		// On a closed curve the start and end alone cannot tell which arc the stroke replaces. The
		// point nearest the stroke's middle (nn/2) decides whether it runs along the list or
		// across the first/last join.
		int nn=mpoints.size();
		Point p01=mpoints.get(0);  //起始点
		Point p02=mpoints.get(nn/2); //中间点
		Point p03=mpoints.get(nn-1); //终点
		
		int ip1=-1,ip2=-1,ip3=-1;
		
		//查找起始点、中间点和终点对应的最邻近点
		int n=doc.points.size();
		float dd1=Float.POSITIVE_INFINITY;
		float dd2=Float.POSITIVE_INFINITY;
		float dd3=Float.POSITIVE_INFINITY;
		for(int i=0;i<n;i++)
		{
			Point p=(Point)doc.points.get(i);
			float d=(float)Math.sqrt((p.x-p01.x)*(p.x-p01.x)+(p.y-p01.y)*(p.y-p01.y));
			if(dd1>d)
			{
				dd1=d;
				ip1=i;
			} 
			
			d=(float)Math.sqrt((p.x-p02.x)*(p.x-p02.x)+(p.y-p02.y)*(p.y-p02.y));
			if(dd2>d)
			{
				dd2=d;
				ip2=i;
			}
			
			d=(float)Math.sqrt((p.x-p03.x)*(p.x-p03.x)+(p.y-p03.y)*(p.y-p03.y));
			if(dd3>d)
			{
				dd3=d;
				ip3=i;
			}
		}
		
		// Ascending indices: replace the run ip1..ip3 with the stroke in order.
		if(ip1<=ip2 && ip2<=ip3)
		{
			for(int i=ip3;i>=ip1;i--)
			{
				doc.points.remove(i);
			}
			for(int i=nn-1;i>=0;i--)
			{
				Point p=mpoints.get(i);
				doc.points.add(ip1,p);
			}
		}
		else if(ip1>=ip2 && ip2>=ip3)
		{
			for(int i=ip1;i>=ip3;i--)
			{
				doc.points.remove(i);
			}
			for(int i=0;i<nn;i++)
			{
				Point p=mpoints.get(i);
				doc.points.add(ip3,p);
			}
		}
		else if(ip1<ip3)   //跨越首尾点的情况
		{
			for(int i=n-1;i>=ip3;i--)		
			{
				doc.points.remove(i);
			}
			
			for(int i=ip1;i>=0;i--)
			{
				doc.points.remove(i);
			}
			
			for(int i=0;i<nn;i++)
			{
				Point p=mpoints.get(i);
				doc.points.add(0,p);
			}
		}
		else if(ip1>ip3)
		{
			for(int i=n-1;i>=ip1;i--)		
			{
				doc.points.remove(i);
			}
			
			for(int i=ip3;i>=0;i--)
			{
				doc.points.remove(i);
			}
			
			for(int i=nn-1;i>=0;i--)
			{
				Point p=mpoints.get(i);
				doc.points.add(0,p);
			}
		}
	}
	
	//点处理方式5--非整边角倾角线沿y方向直接排列相交
	private void lineUpPoint5()
	{
		// Like lineUpPoint1 but along y: points within the stroke's y span get x interpolated from
		// the first stroke segment covering their y.
		int nn=mpoints.size();
		Point p01=mpoints.get(0);
		Point p02=mpoints.get(nn-1); 
		
		int n=doc.points.size();
		for(int i=0;i<n;i++)
		{
			Point p=(Point)doc.points.get(i);
			
			if((p01.y<=p.y && p.y<=p02.y) || (p02.y<=p.y && p.y<=p01.y))
			{
				for(int j=1;j<nn;j++)
				{
					Point p1=mpoints.get(j-1);
					Point p2=mpoints.get(j);
					
					if((p1.y<=p.y && p.y<=p2.y) || (p2.y<=p.y && p.y<=p1.y))
					{
						float x=p1.x+(p.y-p1.y)*(p2.x-p1.x)/(p2.y-p1.y);
						p.x=x;
						break;
					}
				}
			}
		}	
	}
	
	/**
	 * Returns the index of the point nearest (x,y) among those within dx horizontally and dz
	 * vertically, or -1. Example: with dx=10 and dz=5, a point 3 right and 4 up qualifies at
	 * distance 5.
	 */
	private int findMasterPoint(float x,float y,ArrayList points,float dz)
	{
		float dx=doc.getGridSizeX();
		float dd=Float.MAX_VALUE;
		int index=-1;
		
		int np=points.size();
		for (int i=0;i<np;i++)
		{
			Point p=(Point)points.get(i);
			if (Math.abs(p.x-x)<dx && Math.abs(p.y-y)<dz)
			{
				float d=(float)Math.sqrt((p.x-x)*(p.x-x)+(p.y-y)*(p.y-y));
				if (dd>d)
				{
					dd=d;
					index=i;
				}
			}
		}
		return index;
	}
	
	public void  point_final()      //编辑线完成后
	{
		// Does nothing until activePointLine has fetched a layer.
		if(line==null) return;		
	
		// Fetched before the master points change so copyVeliocityH can read the velocities along
		// the old view points.
		ArrayList viewPoints=line.getViewPoint();
		
		updateMasterPoint();
		
		//增加层界面（线），更新层界面(线)，调整网格间隔，更新显示格式
		if(line.lineType==1)
		{
			doc.gridLine(line);	
			doc.smoothLine(line,1);	
			line.addViewPoint(line.realPoint);  //将realPoint的值赋予viewPoint
			doc.linedoc.resetViewLine(line);
			doc.faultdoc.cutSegments();
			copyVeliocityH(line,viewPoints,1);
		}
		else if(line.lineType==2)
		{
			doc.gridLine(line);	
			doc.smoothLine(line,1);	
			doc.faultdoc.resetSegment(line);
			doc.faultdoc.cutSegment(line);
			copyVeliocityH(line,viewPoints,2);
		}
		else if(line.lineType==3)
		{
			ArrayList masterLine=doc.extendMasterLine(line.getMasterPoint(),true,true);
			doc.objectdoc.gridObjectLayer(line, masterLine);
			doc.smoothObjectLayer(line,1);
			doc.objectdoc.setLineLength(line);
			line.addViewPoint(line.realPoint);
			doc.objectdoc.setLineMinMax(line);
			doc.objectdoc.setForwardBackwardLine(line);
			copyVeliocityH(line,viewPoints,3);
		}
		else if(line.lineType==4)
		{
			doc.objectdoc.gridObject(line, line.masterPoint);
			doc.objectdoc.smoothObject(line, 1);
			line.addViewPoint(line.realPoint);
			doc.objectdoc.setLineMinMax(line);
			doc.objectdoc.setObjectForwardBackwardLine(line);
		}
		else if(line.lineType==5)
		{
			//非整边角度线主点和显示点一起共用，不再进行点细分
			line.addRealPoint(line.masterPoint);
			line.addViewPoint(line.masterPoint);
			doc.objectdoc.setLineMinMax(line);
			doc.faultdoc.resetSegmentByFault(line);
		}
	}	
	
	public void point_finalH()
	{
		// Adds lineH to the document and smooths it; it does nothing if no high-resolution layer
		// was activated.
		if(lineH==null) return;
		
		doc.addLayerH(lineH);
		doc.smoothLineH(lineH,1);	
	}
	
	/**
	 * Replaces the layer's master points with the edit list, in its current order.
	 */
	private void updateMasterPoint()   //根据编辑点更新主点
	{
		line.clearMasterPoint();
		
		int np=doc.points.size();
		for(int i=0;i<np;i++)
		{
			Point p=(Point)doc.points.get(i);
			line.addMasterPoint(p);
		}
	}

	//编辑点后更新显示点的速度值
	private void copyVeliocityH(Line line,ArrayList points,int type)
	{
		if(points==null) return;
		
		int npv=points.size();
		// With fewer than two old points there is no segment to interpolate along, so velocities
		// are left as they are.
		if(npv<=1) return;
		
		int i,j;
		Point p,p1,p2;
		
		// The segment search resumes where the last one stopped, which finds the right segment
		// when view points arrive in ascending order.
		int index=1;  //起始点用的是index-1,即0
		
		Point p01=(Point)points.get(0);
		Point p02=(Point)points.get(npv-1);
		
		int np=line.getViewPointCount();
		for(i=0;i<np;i++)
		{
			p=line.getViewPoint(i);
			
			if(type==1 || type==2)
			{
				if(p.x<=p01.x || p.x>=p02.x)
				{
					p.v=p01.v+(p.x-p01.x)*(p02.v-p01.v)/(p02.x-p01.x);
				}
				else
				{
					for(j=index;j<npv;j++)
					{
						p1=(Point)points.get(j-1);
						p2=(Point)points.get(j);
						
						if(p.x>=p1.x && p.x<=p2.x)
						{
							p.v=p1.v+(p.x-p1.x)*(p2.v-p1.v)/(p2.x-p1.x);
							index=j;
							break;
						}
						else
						{
							index=j;
						}
					}
				}
			}
			else if(type==3)
			{
				if(p.d<=p01.d || p.d>=p02.d)
				{
					p.v=p01.v+(p.d-p01.d)*(p02.v-p01.v)/(p02.d-p01.d);
				}
				else
				{
					for(j=index;j<npv;j++)
					{
						p1=(Point)points.get(j-1);
						p2=(Point)points.get(j);
						
						if(p.d>=p1.d && p.d<=p2.d)
						{
							p.v=p1.v+(p.d-p1.d)*(p2.v-p1.v)/(p2.d-p1.d);
							index=j;
							break;
						}
						else
						{
							index=j;
						}
					}
				}
			}
		}
	}
}
