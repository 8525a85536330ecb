/*
 * Callbacks that GeometryButton fires, one per tool bar control; each carries no arguments, so
 * implementations read any values themselves.
 */
package com.torvatec.prep.geometry;

public interface GeometryListener {
	public void fitII();
	public void zoomIn();
	public void zoomOut();
	public void magnify();
	public void distance();
	public void measureAngle();
	public void doTransform();
	public void undoredoTransform();
	public void setCellLines();
	public void setGather();
	public void undoredoGather();
}
