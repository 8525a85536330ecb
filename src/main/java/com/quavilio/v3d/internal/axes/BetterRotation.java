package com.quavilio.v3d.internal.axes;

import javax.media.j3d.Text3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

/**
 * Fields are scratch values overwritten on every call, so results from one call never carry into
 * the next except through the line proxies.
 */
class BetterRotation {
	
	
	
	private Vector3f align = new Vector3f();
	private Vector3f dummy = new Vector3f();
	private Vector3f xdire = new Vector3f(1.0f,0,0);
	/**
	 * Holds a copy of the caller's transform, so transforming with it leaves the caller's matrix
	 * unchanged.
	 */
	private Matrix4f transformCopy = new Matrix4f();
	private int alignment = 0;
	private int id = 0;
	protected BetterRotation(){
		
	}
	
	
	/**
	 * Updates tick geometry, position and label alignment of every line that
	 * has a normal for the given facet visibility.
	 * @param visible visibility flag per facet
	 * @param top index of the facet pointing up
	 * @param side index of the facet facing the camera
	 * @param lines the axis lines to update
	 */
	public void doAlignment( boolean[] visible, int top, int side, AxisLine[] lines )
	{
		
		AxisLine dummyLine = null;		
		for( int i=0; i<lines.length; i++)
		{
			dummyLine = lines[i];
			
			// A null normal means the line has no normal for this visibility; it then gets no
			// tick, position or alignment update.
			align = dummyLine.getNormal(visible);
			
			if( align != null )
			{
				dummyLine.getLineProxy().updateTickGeometry( align );
				dummyLine.getLineProxy().updatePosition( align );
					alignment( top, side, dummyLine);
			}
		}
	}
	
	
	/**
	 * Updates tick geometry, position and label alignment of every line that
	 * has a normal, deriving the alignment from the transformed line normal.
	 * @param visible visibility flag per facet
	 * @param transform the current orientation
	 * @param lines the axis lines to update
	 */
	void doAlignment( boolean[] visible, Matrix4f transform, AxisLine[] lines )
	{
		
		AxisLine dummyLine = null;
		transformCopy.set( transform );
		for( int i=0; i<lines.length; i++)
		{
			dummyLine = lines[i];
			
			align = dummyLine.getNormal(visible);
			
			if( align != null )
			{
				dummyLine.getLineProxy().updateTickGeometry( align );
				dummyLine.getLineProxy().updatePosition( align );
					// Copies the normal so that normalizing and transforming do not change the
					// vector just handed to the proxy.
					dummy.set( align );
					dummy.normalize();
					// Matrix4f.transform on a Vector3f applies only the rotation/scale part,
					// ignoring translation.
					transformCopy.transform( dummy );
					
					// Lines whose normal points clearly toward negative x get ALIGN_LAST;
					// near-perpendicular or positive ones get ALIGN_FIRST. Example: dot -0.01 gives ALIGN_FIRST, dot
					// -0.5 gives ALIGN_LAST.
					if(  xdire.dot( dummy ) < -0.015f )
					{
						alignment = Text3D.ALIGN_LAST;
					}
					else
					{
						alignment = Text3D.ALIGN_FIRST;
					}
					
					dummyLine.getLineProxy().updateAlignment( alignment );
			}
		}
	}
	
	
	
	/**
	 * Chooses the alignment of a line from the combination of the upward facet
	 * and the camera facet; listed line ids get ALIGN_FIRST, all others ALIGN_LAST.
	 * @param top index of the facet pointing up
	 * @param side index of the facet facing the camera
	 * @param axis the line to align
	 */
	private void alignment( int top, int side, AxisLine axis){
		
		id = axis.getID();
		
		// Facets i and 5-i are opposite: each top lists only the four sides that are neither top
		// nor 5-top. If side is top, its opposite or out of range, no update is made and the line
		// keeps its earlier alignment. The caller never passes such a side.
		switch( top )
		{
			// Each branch lists six of the line ids 0 to 11; those get ALIGN_FIRST, the remaining
			// six get ALIGN_LAST.
			case 0:
					
				if( side == 1){
					if(( id != 8) && (id != 9) && ( id != 10) && ( id != 4) && ( id != 5) && ( id != 0 )){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
						
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				else if( side == 2){
					if(( id != 10) && (id != 9) && ( id != 11) && ( id != 7) && ( id != 5) && ( id != 3 )){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				else if( side == 3 ){
					if(( id != 8) && (id != 10) && (id != 11) && (id != 6)&& (id != 4) && ( id != 2)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				else if( side == 4 ){
					if(( id != 8) && (id != 9) && ( id != 11) && ( id != 6) && ( id != 7) && ( id != 1 )){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				break;
				
				
			case 1:
				if( side == 0 ){
					if(( id != 3 ) && (id != 7) && (id != 9) && ( id != 1) && (id != 11) && (id != 6)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				else if( side == 2 ){
					if(( id != 3) && (id != 7) && ( id != 5) && (id != 1) && ( id != 0) && ( id != 2)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				else if ( side == 3 ){
					if(( id != 5) && (id != 7) && (id != 9) && (id != 10)&& (id != 11) && (id != 8)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				else if ( side == 5 ){
					if(( id != 5) && (id != 3) && (id != 9) && (id != 0)&& (id != 10) && (id != 4)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				break;
				
				
			case 2:
				if( side == 0){
					if(( id != 1) && (id != 6) && (id != 11) && (id != 2) && ( id != 8) && (id != 4)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				else if( side == 1){
					if(( id != 7) && (id != 6) && (id != 11) && (id != 9) && ( id != 8) && (id != 10)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				else if ( side == 4){
					if(( id != 1) && (id != 6) && (id != 7) && (id != 2)&& (id != 3) && (id != 0)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				else if ( side == 5){
					if(( id != 1) && (id != 7) && (id != 11) && (id != 3)&& (id != 9) && ( id != 5)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				break;
				
				
			case 3:
				if( side == 0){
					if(( id != 0) && (id != 5) && (id != 10) && (id != 3) && ( id != 9) && (id != 7)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				else if( side == 1){
					if(( id != 0) && (id != 5) && (id != 4) && (id != 3) && ( id != 2) && (id != 1)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				else if( side == 4){
					if(( id != 4) && (id != 5) && (id != 10) && (id != 8) && ( id != 9) && (id != 11)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				else if( side == 5){
					if(( id != 0) && (id != 4) && (id != 10) && (id != 2) && ( id != 8) && (id != 6)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				break;
				
				
			case 4:
				if( side == 0 ){
					if(( id != 2) && (id != 4) && (id != 8) && (id != 0) && ( id != 10) && (id != 5)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				else if( side == 2 ){
					if(( id != 6) && (id != 4) && (id != 8) && (id != 11) && ( id != 10) && (id != 9)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				else if( side == 3 ){
					if(( id != 2) && (id != 4) && (id != 6) && (id != 0)&& (id != 1) && (id != 3)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				else if( side == 5){
					if(( id != 2) && (id != 6) && (id != 8) && (id != 1)&& (id != 11) && (id != 7)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				break;
				
				
			case 5:
				if( side == 1 ){
					if(( id != 1) && (id != 2) && (id != 3) && ( id != 6) && (id != 7) && (id != 11)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				else if( side == 2){
					if(( id != 1) && (id != 2) && (id != 0) && ( id != 6) && (id != 4) && (id != 8)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				else if( side == 3 ){
					if(( id != 1) && (id != 3) && (id != 0) && (id != 5)&& (id != 7) && (id != 9)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				else if( side == 4 ){
					if(( id != 0) && (id != 2) && (id != 3) && ( id != 5) && (id != 4) && (id != 10)){
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_LAST );
					}
					else{
						axis.getLineProxy().updateAlignment( Text3D.ALIGN_FIRST );
					}
				}
				break;
				
				
				
			// A top outside 0 to 5 leaves every alignment unchanged.
			default:
				System.out.println("nothing here");
				break;
				
		}
		
	}
	
	
	
}
