package com.torvatec.powerpick.viewer3D.model;

import com.torvatec.segy.Trace;

import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point2d;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;

/**Construye los puntos de los picks de un corte sísmico.
 */
public class GeotppReader extends GeotgmkReader {
    
	/**
	 * These fields hide the parent's private ones, which is why every getter is overridden below.
	 * _markerName is never filled and stays null.
	 */
	private String  _filename=null;
    private Point3f[] _data=null;
    private Point3f[] _lineData;
    private int[] validCount=null;
    private String[] _markerName=null;
    private String   _path=null;
    
    /**Carga los datos de los pick del corte
     * @param sliceData Los datos del corte; el índice 2 contiene las trazas
     * @param sliceType Puede ser
     *			Xslice: corte con índice en sliceData[1]
     *			Yslice: corte con índice en sliceData[0]
     * @param slice El corte sísmico
     */
    public GeotppReader(Object[] sliceData, String sliceType, GeotSeismicSliceShape slice){
    	//el eje del corte
    	int axis = 0;
		int sliceNum = 0;
		float[] picks = null;
		int numSamples = 0;
		Object[] info = slice.getInfor();
		Point3i dms = (Point3i) info[2];
    	// An X slice runs along y, one pick per column sample (dms.y). A Y slice runs along x, one
    	// pick per row sample (dms.x).
    	if( sliceType.equals("Xslice")){
			axis = 0;
			sliceNum  = ((Integer) sliceData[1]).intValue();
			numSamples = dms.y;//tamaño de la columna
			Trace[] traces = (Trace[]) sliceData[2];
			picks = new float[numSamples];
			// -1000 marks a sample with no pick. Every negative pick is treated as missing.
			Arrays.fill(picks, -1000f);
			fillPicks( slice.getTraceIds(sliceNum, true), traces, picks );
    	}else if( sliceType.equals("Yslice")){
			axis = 1;
			sliceNum  = ((Integer) sliceData[0]).intValue();
    		numSamples = dms.x;//tamaño de la fila
			Trace[] traces = (Trace[]) sliceData[2];
			picks = new float[numSamples];
			Arrays.fill(picks, -1000f);
			fillPicks(slice.getTraceIds(sliceNum, false), traces, picks );
    	}
		// Any sliceType other than "Xslice" or "Yslice" ends here.
		if( picks == null )		
			throw  new IllegalArgumentException("Could not read pick values!" );
		
		//vertices
		Point3f[] vertices = slice.getSliceVertex(sliceNum, axis);
		//distancia de un punto a otro
		Point2d p1 = new Point2d(vertices[0].x, vertices[0].y);
		Point2d p2 = new Point2d(vertices[1].x, vertices[1].y);
		// Sample spacing along the slice edge. For example, vertices 100 apart with 11 samples
		// give a step of 10, so sample i sits at i*10.
		double dst = p1.distance(p2)/(numSamples-1);
    	
    	//construye los puntos
    	_path = "";
    	_filename=sliceType+sliceNum;
    	int numPoints = findValidPoints(picks, dst, axis, vertices[0]);
    	// With two or fewer picks, _data stays null and isValid() returns false.
    	if(numPoints <= 2)
    		return;
    	_data	  =   new Point3f[  (numPoints < numSamples)?numPoints:numSamples   ];
    	
    	int count=0;
    	Point3f point=null;
    	for(int i=0; i<picks.length; i++){
    		if( picks[i]<0 )
    			continue;
    		
    		point = new Point3f(vertices[0]);
    		setPointCoords( point, axis, i, dst, picks[i] );
    		_data[count] = point;
    		count++;
    	}
    }
    
    private boolean fillPicks(int[] ids, Trace[] t, float[] d){
    	boolean success = false; 
    	for (int j = 0; j < t.length; j++) {
				// findIndex returns v.length, not -1, when the seqNum is absent. Such traces are
				// skipped only while that value is not below d.length.
				int index = findIndex(ids, t[j].seqNum);
				//Find the values, based on trace seqNum
				if (index >= 0 && index < d.length){
					d[index] = t[j].time;
					success = true;
				}
		}
    	return success;
    }
    
    /**
     * Linear search. The result is the first position of n, or v.length if n is not present.
     */
    private int findIndex(int[] v, int n){
    	int index=-1;
    	for(index=0; (index<v.length)&&(v[index] != n); index++);
    	return index;
    }
	
	public boolean isValid(){
		boolean valid = true;
		if( _data!=null && _data.length>0 ){
			//ningún punto debe ser nulo
			for(int i=0; i<_data.length; i++)
				if( _data[i]==null )
					valid = false;
		}else
			valid = false;
		return valid;
	}
    
    /**Cuenta los picks válidos y arma las lineas de puntos consecutivos
     * (se descartan los puntos aislados). Devuelve el número de picks válidos.
     */
    private int findValidPoints(float[] pointz, double step, int direction, Point3f first){
    	int cont=0;
    	int segCount = 0;
    	ArrayList <Integer>alist= new ArrayList<Integer>(5);//contiene el número de puntos de cada linea
    	ArrayList <Point3f>plist= new ArrayList<Point3f>(100);
    	for(int i=0; i<pointz.length; i++){
    		if( pointz[i]<0 ){
				//encerrado por nulos
				if( segCount>1)
					alist.add(segCount);
				else{
					//tambien importa si es un solo punto en esa linea
					if( segCount==1 ){
						// A run of a single point cannot form a line, so its point is taken back
						// out.
						plist.remove( plist.size()-1 );//quita el último punto
					}
				}
				segCount=0;
    			continue;
    		}
    		cont++;//es valido el punto
    		segCount++;//cuenta los puntos válidos de la linea
    		plist.add( createPoint(direction, i, step, pointz[i], first) );
    	}
		// Closes the run that reaches the end of the array.
		if( segCount>1)
			alist.add(segCount);
		else{
			//tambien importa si es un solo punto en esa linea
			if( segCount==1 ){
				plist.remove( plist.size()-1 );//quita el último punto
			}
		}
    	segCount = 0;
    	if( alist.size()>0 ){
    		validCount = new int[alist.size()];
    		for(int i=0; i<validCount.length; i++){
    			validCount[i] = alist.get(i).intValue();
    			segCount  += validCount[i];
    		}
    	}else
    		validCount=null;
    	_lineData = plist.toArray( new Point3f[0] );
    	// Line data is kept only if the points match the sum of the run lengths.
    	if( segCount==0 || (segCount != _lineData.length) )
    		_lineData=null;
    	return cont;
    }
    
    /**Crea un punto de acuerdo a la dirección
     */
    private Point3f createPoint(int dir, int pointIcrmnt, double step, float pick, Point3f firstPoint){
    	// Line points are stored with negated depth, unlike setPointCoords, which keeps the sign.
    	float z = -pick*1000;//segundos a milisegundos
    	float x = firstPoint.x; float y = firstPoint.y;
    	if( dir==0 ){
			//corte X: el x es constante
			y = (float) (pointIcrmnt*step);
        }else{
        	//corte Y: el y es constante
			x = (float) (pointIcrmnt*step);
        }
    	return new Point3f(x, y, z);
    }

    public int[] getLineCount(){ return validCount; }
    public Point3f[] getLinePoints(){ return _lineData; }    
    
    private void setPointCoords(Point3f p, int dir, int pointIcrmnt, double step, float pick){
    	p.z = pick*1000;//segundos a milisegundos
    	if( dir==0 ){
			//corte X: el x es constante
			p.y = (float) (pointIcrmnt*step);
        }else{
        	//corte Y: el y es constante
			p.x = (float) (pointIcrmnt*step);
        }
    }

	public Point3f[] getData(){ return _data; }
	public String[] getMarkerNames(){ return _markerName; }
	public String getPath(){ return _path; }
	public String getFileName(){ return _filename; }
}
