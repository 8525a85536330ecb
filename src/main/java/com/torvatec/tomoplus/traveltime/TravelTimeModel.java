/*
 * Builds drawable shape layers for the travel-time plots from several kinds of input: plain
 * points, receiver picks with a source position, shot records, or a grid of per-cell hit counts.
 * Each constructor stores color and flags, calls init to build one shared fill and line attribute,
 * then calls the matching drawPoint method to add shapes. The grid version keeps its counts and
 * color bar so UpdateColorBarRange can re-render later with a new range. updateTimeModel clears
 * the layer and redraws it in place from new receiver data.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.util.CreateImage;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgPolysymbol;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.StarSymbolPainter;

import java.awt.Color;

public class TravelTimeModel extends cgShapeListLayer {
         
        /**
         * Default drawing color; init replaces null with red.
         */
        Color color;
		boolean hasStar;
		boolean hasLine;
		cgGraphicAttribute attr;
		StarSymbolPainter painter;
        int symbolSize = 3;
        /**
         * Size of the per-shot symbols, larger than the default point symbol size.
         */
        int shotSize = 5;
		protected ColorBarPlot colorBar;
        /**
         * Copy of the per-cell counts kept for re-rendering by UpdateColorBarRange.
         */
        private float[][] pCount;
		private float maxVal;
		
        public TravelTimeModel(Color color, boolean hasStar, boolean hasLine) 
        {
					this.color = color;
					this.hasStar = hasStar;
					this.hasLine = hasLine;
					init();
			     }

		public TravelTimeModel(Point [] points, Color color, boolean hasStar, boolean hasLine){
			this.color = color;
			this.hasStar = hasStar;
			this.hasLine = hasLine;
			init();			
			drawPoint(points);			
		}
		
		public TravelTimeModel(shotdata[] data, Color color, boolean hasStar, boolean hasLine){
			this.color = color;
			this.hasStar = hasStar;
			this.hasLine = hasLine;
			init();
			drawPoint(data);			
		}

		public TravelTimeModel(recdata [] data, float sx, Color color, boolean hasStar, boolean hasLine){
			symbolSize = 3;
			this.color = color;
			this.hasStar = hasStar;
			this.hasLine = hasLine;
			init();
			drawPoint(data, sx);			
		}
		
		public TravelTimeModel(float[][][] cell, float xMin, float zMin, float dx, float dz, Color color,
							   boolean hasStar, boolean hasLine, 
							   float xmin, float xmax, float zmin, float zmax){

			this.color = color;
			this.hasStar = hasStar;
			this.hasLine = hasLine;
			init();
			drawPoint(cell, xMin, zMin, dx, dz, xmin, xmax, zmin, zmax);
		}
		
		public TravelTimeModel(Point [] points, boolean hasStar, boolean hasLine, int size){
			this.hasLine = hasLine;
			this.hasStar = hasStar;
			symbolSize = size;
			init();
			drawPointSymbol(points);				
		}
		 
        private void init() {
            if (color == null) {
    			// The red default means a model built without a color still draws visibly.
    			color = Color.red;
			}
			attr = new cgGraphicAttribute();
			attr.setLineStyle(1);
			attr.setLineWidth(0.2f); //line thickness
			attr.setFillStyle(1);
			attr.setFillColor(color);
    		attr.setLineColor(color);
			painter = new StarSymbolPainter();
				
		}				



		public void updateTimeModel(recdata [] data, float sx, Color color, boolean hasStar, boolean hasLine)
        {	
			// Shapes are removed first so old receiver points don't stay under the new ones;
			// symbol size and attribute are reset too.
			removeAllShapes();
			symbolSize = 3;
			this.color = color;
			this.hasStar = hasStar;
			this.hasLine = hasLine;
			init();
			drawPoint(data, sx);			
		} //updateTimeModel

		public void drawPoint(Point [] points){
		    int size = points.length;

			// Two points with nearly equal x, within 0.0001, are drawn as one symbol at the larger
			// y instead of a zero-width line.
			if(size == 2){
				if(Math.abs(points[0].x - points[1].x) < 0.0001){
					float z=0.f;
					if(points[0].y > points[1].y) z = points[0].y;
		            else z = points[1].y;
					
					cgSymbol symb = new cgSymbol(points[0].x, z, symbolSize, symbolSize,
                           5, painter, false, true);
					symb.setAttribute(attr);
					addShape(symb);
					return;
				}
		 	}		
	        
			double[] arrayX;
			double[] arrayY;

			arrayX = new double[size];
			arrayY = new double[size];
	
			for(int i=0; i<size; i++){
					arrayX[i] = (double)points[i].x;
					arrayY[i] = (double)points[i].y;
			} //i
		
			if(hasStar){
				cgPolysymbol symb = new cgPolysymbol(arrayX, arrayY, size, symbolSize, symbolSize,
                           5, painter, false, true);
				symb.setAttribute(attr);
				addShape(symb);
			}

			if(hasLine){
				cgPolyline line = new cgPolyline(size, arrayX, arrayY);
				line.setAttribute(attr);
				addShape(line);
			}
			arrayX=null;
			arrayY=null;

		}

		/**
		 * The first point, which reciprocityError builds from the first shot, is drawn blue at
		 * four times the symbol size; all others use the shared attribute.
		 */
		public void drawPointSymbol(Point [] points){
		   int len = points.length;
		   int i=0;

		   for(i=0; i<len; i++){
			         cgSymbol obj = new cgSymbol(points[i].x, points[i].y, symbolSize, symbolSize,
						5, painter, false, true);
					 if(i == 0){
						 cgGraphicAttribute attrib = new cgGraphicAttribute();
						 attrib.setFillColor(Color.BLUE);
						 obj.setAttribute(attrib);
						 obj.setSize(symbolSize*4, symbolSize*4); //adjust the size of the Tx
						 
					 } else{
						obj.setAttribute(attr);
					 }    
					 addShape(obj);	
		   }

		} 


	public void drawPoint(recdata [] data, float sx)
	{
		if(data==null)return;
		
		int size = data.length;
		// One extra slot holds the source point inserted at zero time.
		Point [] points = new Point[size+1];
		
		int index=0;		
		
		for(index=0;index<size; index++)
		{
			// The source goes before the first receiver with recX above sx; for recX 10, 20, 30
			// and sx 15, index is 1 and the order becomes 10, 15, 20, 30. The x order only holds
			// when data is sorted by recX.
			if(data[index].recX > sx)break;
		} //index 
		points[index] = new Point(sx, (float)0.0);		

		int i;
		for(i=0;i<index;i++)
		{
			points[i] = new Point(data[i].recX, data[i].recTime);						
		}
		for(i=index;i<size;i++)
		{
			points[i+1] = new Point(data[i].recX, data[i].recTime);						
		}				

		drawPoint(points);
	}


	/**
	 * Each cell holds the count at index 0 and the x and z coordinates at 1 and 2; the grid is
	 * treated as square, using cell.length for both sides.
	 */
	public void drawPoint(float[][][] cell, float xMin, float zMin, float dx, float dz,
						  float xmin, float xmax, float zmin, float zmax) {
			
		int x;
		int z;	
		int npoints =0;
		int size= cell.length;
		maxVal = 0.0f;
		pCount = new float[size][size];
				
		for(x=0; x<size; x++){
			for(z=0; z<size; z++){
					pCount[x][z] = cell[x][z][0];
					// Only cells with at least one hit become image samples, but maxVal is taken
					// over all cells.
					if(cell[x][z][0] >= 1.0){
						npoints++;
					}
					if(cell[x][z][0] > maxVal){
						maxVal = cell[x][z][0];
					}
			}
		}

		// A second pass fills arrays sized by the count from the first pass.
		float xt[]=new float[npoints];
		float zt[]=new float[npoints];
		float vt[]=new float[npoints];
        int count=0;           
		
		for(x=0; x<size; x++){
			for(z=0; z<size; z++){

				if(cell[x][z][0] >= 1.0){
					xt[count] = cell[x][z][1];
					zt[count] = cell[x][z][2];
					vt[count] = cell[x][z][0];
					count++;
				}
			}
		}
	    					 
	    // The color bar spans 0 to the largest count, and the image is rendered at 400×400.
	    colorBar = new ColorBarPlot("Traveltime Data Count", 2, 0.0f, maxVal);				
		new CreateImage(this, colorBar, xt, zt, vt, xmin, zmin, xmax, zmax, 400, 400);
	}
	
   
	/**
	 * Requires a prior grid drawPoint call, which sets colorBar and pCount; it re-renders from the
	 * stored counts using the color bar's current minimum and maximum.
	 */
	public void UpdateColorBarRange(float xmin, float zmin, float xmax, float zmax)
	{
		removeAllShapes();	
		new CreateImage(this, colorBar.getColors(), pCount, xmin, zmin, xmax, zmax,
									colorBar.getMinV(), colorBar.getMaxV(), true);
	}


           /**
            * Null or empty data leaves the layer unchanged.
            */
           public void drawPoint(shotdata [] data) {
             if(data == null || data.length == 0) return;         
             
			double[] arrayX;
			double[] arrayY;
			int size = data.length;

			arrayX = new double[size];
			arrayY = new double[size];

			for(int i=0; i< size; i++){
				arrayX[i] = (double)data[i].sx;
				arrayY[i] = (double)data[i].rt;

				// A symbol is added for every shot whatever hasStar is, each carrying its shot ID.
				ShotSymbol obj = new ShotSymbol(data[i]);
				obj.setAttribute(attr);
				addShape(obj);
			}

			if(hasLine ){
				cgPolyline line = new cgPolyline(size, arrayX, arrayY);
				line.setAttribute(attr);
				addShape(line);
			}
			arrayX=null;
			arrayY=null;
		}
        
		/**
		 * A symbol that remembers which shot it came from, placed at the shot position and
		 * reciprocal time.
		 */
		class ShotSymbol extends cgSymbol {
			int shotID;
			
			public ShotSymbol(shotdata data){

				super(data.sx, data.rt, shotSize, shotSize, 
				5, painter, false, true);
				this.shotID=data.shotID;
            }
         }


    }
