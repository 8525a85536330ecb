/*
 * Redefines the trace header layout of the standard SEGY format used here for tomography geometry.
 * The no-argument constructor takes the first trace header format the superclass reports, fails if
 * there is none, and replaces its fields with a fixed list of shot, receiver and CMP fields. Each
 * field is described by position arguments, an identifier, a label and a type code. The
 * constructor that takes an array leaves the inherited formats as they are.
 */
package com.torvatec.thrustLine.deliv;

import com.quavilio.jgeo.seismic.data.cgBinaryHeaderFieldDesc;
import com.quavilio.jgeo.seismic.data.cgHeaderFormat;
import com.quavilio.jgeo.seismic.segy.cgStandardSegyFormat;

import java.util.Vector;

public class TomoSegyFormat extends cgStandardSegyFormat
{	

	/**
	 * Identifiers for fields that have no literal id below; each is passed as the third argument
	 * of the matching field description.
	 */
	public static final int SOURCE_ELEV = 2008;
	public static final int SOURCE_DATUM = 2009;
	public static final int REC_DATUM = 2010;

	public static final int CMP_ID = 2011;
	public static final int CMP_X_LOC = 2012;
	public static final int CMP_Y_LOC = 2013;
	public static final int CMP_ELEVATION = 2014;
	public static final int CMP_DATUM = 2015;
	
	public TomoSegyFormat( )
	{
		Vector headerFormats = super.getTraceHeaderFormats();
		// An empty list means there is no header format to rebuild, so construction stops here
		// rather than failing on get(0).
		if( headerFormats.size() == 0 ) 
		{
			throw new IllegalArgumentException( "Could not define header format" );
		}
		// Only the first format is rebuilt; any later ones keep their inherited fields.
		buildTraceHeader( (cgHeaderFormat)headerFormats.get( 0 ) );
	}

	public TomoSegyFormat( String[] fieldDescriptions )
	{
		super.getTraceHeaderFormats();
	}
	
	// field types: 1 - integer, 3 - float
	private void buildTraceHeader( cgHeaderFormat hf )
	{
		// Clearing first makes the list below the complete set of trace header fields, in this
		// order.
		hf.getHeaderFields().clear();
		cgBinaryHeaderFieldDesc fieldDesc = new cgBinaryHeaderFieldDesc( 
				8, 2048, 
				201, 
				"Shot ID", 
				1, 
				true );
		hf.addFieldDescription( fieldDesc );
		fieldDesc = new cgBinaryHeaderFieldDesc( 
				72, 2048, 
				209,
				"Source X", 
				3, 
				true );
		hf.addFieldDescription( fieldDesc );
		fieldDesc = new cgBinaryHeaderFieldDesc( 
				76, 2048, 
				210,
				"Source Y", 
				3, 
				true );
		hf.addFieldDescription( fieldDesc );
		// Elevation and datum use the identifiers declared above, while IDs and X/Y coordinates
		// use literal ones.
		fieldDesc = new cgBinaryHeaderFieldDesc(
				44, 
				2048, 
				SOURCE_ELEV,
				"Source Elevation", 
				3, 
				true );
		hf.addFieldDescription( fieldDesc );
		fieldDesc = new cgBinaryHeaderFieldDesc(
				56, 
				2048, 
				SOURCE_DATUM,
				"Source Datum", 
				3, 
				true );
		hf.addFieldDescription( fieldDesc );
		
		fieldDesc = new cgBinaryHeaderFieldDesc( 
				12, 2048, 
				202, 
				"Receiver ID", 
				1, 
				true );
		hf.addFieldDescription( fieldDesc );
		fieldDesc = new cgBinaryHeaderFieldDesc( 
				80, 2048, 
				211,
				"Receiver X", 
				3, 
				true );
		hf.addFieldDescription( fieldDesc );
		fieldDesc = new cgBinaryHeaderFieldDesc( 
				84, 2048, 
				212,
				"Receiver Y", 
				3, 
				true );
		hf.addFieldDescription( fieldDesc );
		fieldDesc = new cgBinaryHeaderFieldDesc( 
				40, 
				2048, 
				207,
				"Receiver Elevation", 
				3, 
				true );
		hf.addFieldDescription( fieldDesc );
		fieldDesc = new cgBinaryHeaderFieldDesc( 
				52, 
				2048, 
				REC_DATUM,
				"Receiver Datum", 
				3, 
				true );
		hf.addFieldDescription( fieldDesc );
		
		// The CMP group uses only the identifiers declared in this class.
		fieldDesc = new cgBinaryHeaderFieldDesc( 
				20, 2048, 
				CMP_ID, 
				"CMP ID", 
				1, 
				true );
		hf.addFieldDescription( fieldDesc );
		fieldDesc = new cgBinaryHeaderFieldDesc( 
				80, 2048, 
				CMP_X_LOC,
				"CMP X", 
				3, 
				true );
		hf.addFieldDescription( fieldDesc );
		fieldDesc = new cgBinaryHeaderFieldDesc( 
				84, 2048, 
				CMP_Y_LOC,
				"CMP Y", 
				3, 
				true );
		hf.addFieldDescription( fieldDesc );
		fieldDesc = new cgBinaryHeaderFieldDesc( 
				40, 
				2048, 
				CMP_ELEVATION,
				"CMP Elevation", 
				3, 
				true );
		hf.addFieldDescription( fieldDesc );
		fieldDesc = new cgBinaryHeaderFieldDesc( 
				52, 
				2048, 
				CMP_DATUM,
				"CMP Datum", 
				3, 
				true );
		hf.addFieldDescription( fieldDesc );
	}
}
