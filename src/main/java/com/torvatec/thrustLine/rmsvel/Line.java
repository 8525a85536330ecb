/*
 * Holds one line as two point lists, fixed master points and editable view points, plus a velocity
 * and an id. Adding a single Point stores a copy of it. The array and Vector overloads clear the
 * list first, so they replace its contents. Index getters clamp out-of-range indexes to the ends.
 * copy() builds an independent line by passing both lists through these copying adds.
 */
package com.torvatec.thrustLine.rmsvel;

import com.torvatec.util.Point;

import java.util.Vector;

/*
 * An individual line that holds master and view points
 */

public class Line {
	
	// Permanent master points. 
	public Vector <Point> masterPoint;
	
	// View points that can be edited
	public Vector <Point> viewPoint;
	
	// Velocity
	public float velocity;
	
	// ID of the Line
	public int id;

	/**
	 * Construct an empty line
	 */
	public Line() {

		masterPoint = new Vector<Point>();
		viewPoint   = new Vector<Point>();
		velocity = 0.0f;
		id = 0;
	}

	/**
	 * Construct a Line with ID
	 * 
	 * @param id
	 */
	public Line( int id ) {

		this.masterPoint = new Vector<Point>();
		this.viewPoint   = new Vector<Point>();
		this.velocity = 0.0f;
		this.id = id;
	}
	
	/*
	 *  Master points
	 */
	public void clearMasterPoint() {
		masterPoint.clear();
	}
	
	public void addMasterPoint( float x, float y ) {
		masterPoint.add( new Point( x, y ) );
	}
	
	public void addMasterPoint( float x, float y, float z ) {
		masterPoint.add( new Point( x, y, z ) );
	}
	
	public void addMasterPoint( Point point, int k ) {
		// Inserts the given object itself, not a copy, so later changes to it show in this line; k
		// must lie within 0..size.
		masterPoint.insertElementAt( point, k );
	}
	
	public void addMasterPoint( Point point ) {
		// Copies x, y, z and id, so changing the caller's Point later does not affect this line.
		masterPoint.add( new Point( point.x, point.y, point.z, point.id ) );
	}

	public void addMasterPoint( Point[] point ) {
		clearMasterPoint();
		int n = point.length;
		for( int i = 0; i < n; i++ ) addMasterPoint( point[i] );
	}
	
	public void addMasterPoint( Vector point ) {
		clearMasterPoint();
		int n = point.size();
		for( int i = 0; i < n; i++ ) {
			Point spoint = (Point)point.get( i );
			addMasterPoint( spoint );
		}
	}
	
	public Point getMasterPoint( int i ) {
		// Clamps the index, so -3 becomes 0 and 10 with four points becomes 3; an empty list still
		// fails, since size - 1 is -1.
		if( i < 0 ) i = 0;
		else if( i >= masterPoint.size() ) i = masterPoint.size() - 1;
		
		return masterPoint.get( i );
	}

	public int getMasterPointCount() {
		return masterPoint.size();
	}

	public Point getFirstMasterPoint() {
		return getMasterPoint( 0 );
	}

	public Point getLastMasterPoint() {
		return getMasterPoint( getMasterPointCount() - 1 ); 
	}
	
	/*
	 * View points
	 */
	public void clearViewPoint() {
		viewPoint.clear();
	}
	
	public void addViewPoint( float x, float y ) {
		viewPoint.add( new Point( x, y ) );
	}
	
	public void addViewPoint( Point point ) {
		viewPoint.add( new Point( point.x, point.y, point.z, point.id ) );
	}

	public void addViewPoint( Point[] point ) {
		clearViewPoint();
		int n = point.length;
		for( int i = 0; i < n; i++ ) addViewPoint( point[i] );
	}
	
	public void addViewPoint( Vector point ) {
		clearViewPoint();
		int n = point.size();
		for( int i = 0; i < n; i++ ) {
			Point spoint = (Point)point.get( i );
			addViewPoint( spoint );
		}
	}
	
	public Point getViewPoint( int i ) {
		// Same clamping as getMasterPoint, with the same failure on an empty list.
		if( i < 0 ) i = 0;
		else if( i >= viewPoint.size() ) i = viewPoint.size() - 1;
		
		return viewPoint.get( i );
	}

	public int getViewPointCount() {
		return viewPoint.size();
	}

	public Point getFirstPoint() {
		return getViewPoint( 0 );
	}

	public Point getLastPoint() {
		int n = getViewPointCount() - 1; 
		return getViewPoint( n );
	}

	/*
	 * Copy a Line
	 */
	public Line copy() {
		Line line = new Line();
		// These Vector overloads clear the new line's lists and add a copy of each point, so the
		// copy shares no Point objects with this line.
		line.addMasterPoint( masterPoint );
		line.addViewPoint( viewPoint );
		line.velocity = velocity;
		line.id = id;
		return line;
	}
}
