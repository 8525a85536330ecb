/*
 * Reads a P1/90 text file on a background thread and writes shot and receiver coordinates into the
 * traces of a GeomDoc. It then recomputes the offset of each trace in the working database file
 * and saves the header ranges. run starts the thread, which calls readFile; if any shot matched,
 * it then calls saveOffsetToDatabase and fires "UpdateDatabase" to listeners. readFile reads the
 * file in order: an "S" line picks a shot through doc.shotMap and loads its traces, and the "R"
 * lines after it fill receiver coordinates into those traces by position, up to three per line.
 * Each shot's traces are written back when the next S line or the end of the file arrives.
 */
package com.torvatec.geom.build;

import com.torvatec.geom.GeomDoc;
import com.torvatec.geom.GeomTraceData;
import com.torvatec.geom.GeomUniqueData;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Debug;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class ImportP190Data {
	private GeomDoc doc;
	
	/**
	 * Number of S lines whose ID was found in doc.shotMap; reset at the start of readFile and
	 * shown in the final message.
	 */
	private int nshot;
	/**
	 * Number of distinct receiver IDs added to the new receiver table.
	 */
	private int nreceiver;
	/**
	 * Zero-based, inclusive range of trace indexes that R entries jump over; skipping works only
	 * while both values are zero or more.
	 */
	private int skipFrom, skipTo;
	/**
	 * When true, a non-blank channel field on the R line gives the receiver ID; otherwise the
	 * trace keeps its existing receiverID.
	 */
	private boolean matchChannelNum;
	
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport( this );
	public void addPropertyChangeListener( PropertyChangeListener pcl ) {
		propertyChangeSupport.addPropertyChangeListener( pcl );
	}

	private void firePropertyChange( String key, Object prev_val, Object new_val ) {
    		propertyChangeSupport.firePropertyChange( key, prev_val, new_val );
	}

	//---------------------------------------------

	public ImportP190Data( GeomDoc doc, int from, int to, boolean matchRGN ) {
		// from and to are 1-based; from=3, to=5 gives skipFrom=2, skipTo=4, while from=0 gives -1
		// and turns skipping off.
		this.doc = doc;

		//adjust from 1 to zero-base
		skipFrom = from - 1;
		skipTo = to - 1;
		matchChannelNum = matchRGN;
	}

	/**
	 * Returns at once; dialogs and status bar updates then come from the new thread.
	 */
	public void run( final String fileName ) {
		Thread thread = new Thread() {
			public void run() {
				doJobs( fileName );			
			}
		};
		thread.start();
	}

	private void doJobs( String fileName ) {
		try {
			Thread.sleep( 100 );
			readFile( fileName );

			// With no matched shot, offsets are not recomputed and listeners are not told; only
			// the message is shown.
			if ( nshot > 0 ) {
				saveOffsetToDatabase();
				firePropertyChange( "UpdateDatabase", null, (Boolean) true );
			}

			String msg = "Importing P1/90 data is finished.\n"
				+ "Total updated shots = " + nshot + "\n"
				+ "Total updated receivers = " + nreceiver;
			JOptionPane.showMessageDialog( doc.frame, msg, "Info",
			 JOptionPane.INFORMATION_MESSAGE );
		} catch ( Exception e ) {
			e.printStackTrace();
			
			String err = "Error to import P1/90 data.\n" + e.getMessage();
			JOptionPane.showMessageDialog( doc.frame, err, "Error",
				JOptionPane.ERROR_MESSAGE );
		}
		// Runs after both success and failure, so the status bar is always cleared.
		doc.statusBar.setText( "" );
		doc.statusBar.setProgressValue( 0 );
	}

	private void readFile( String fileName ) throws Exception {
		doc.statusBar.setText( "Importing data ..." );

		nshot = 0;
		nreceiver = 0;

		// Leaves both counts at zero, so the caller reports a finished import with nothing
		// updated.
		if ( doc.shotMap == null ) return;
		
		File file = new File( fileName );
		// Used as the progress denominator; m adds line lengths without line terminators, so the
		// ratio ends a little below 1.
		long max = file.length();
		file = null;

		float shotx = 0, shoty = 0;
		HashMap<Integer, Integer> receiverMap = new HashMap<Integer, Integer>( 100 );
		ArrayList<GeomUniqueData> newrecv = new ArrayList<GeomUniqueData>( 100 );
		
		long m = 0;
		boolean noshotmap = false;
		int nt = 0, it = 0;
		GeomTraceData[] traces = null;

		// With an empty shot map, one shot is built per fieldData entry and marked kill=1; a
		// matching S line clears kill, and shots still killed after the read get default geometry.
		if ( doc.shotMap.size() == 0 ) {
			doc.shotData = new GeomUniqueData[doc.fieldData.length];
			for ( int k = 0; k < doc.fieldData.length; k++ ) {
				doc.shotData[k] = new GeomUniqueData();
				doc.shotData[k].id = doc.fieldData[k].id;
				doc.shotData[k].start = doc.fieldData[k].start;
				doc.shotData[k].end = doc.fieldData[k].end;
				doc.shotData[k].kill = 1;
				doc.shotMap.put( doc.shotData[k].id, k );
			}
			noshotmap = true;
		}

		int id = 0;
		// Index of the shot whose traces are held, so the save at the next S line or at the end of
		// the file targets the right trace range.
		int last = 0;
		BufferedReader reader = new BufferedReader( new FileReader( fileName ) );
		try {
		String line = null;
		while ( (line = reader.readLine()) != null ) {
			int size = line.length();
			m += size;

			doc.statusBar.setProgressValue( (float) m / max );

			if ( line.startsWith( "S" ) ) {
				// The previous shot is saved on any S line, even one that is too short or has an
				// unknown ID; traces then stays null and R lines are ignored until a matching S.
				if ( traces != null ) {
					doc.saveTraces2( traces,
					 doc.shotData[last].start, doc.shotData[last].end );
				}

				traces = null;
				if ( size < 70 ) continue;

				// An ID containing a decimal point is scaled by 100 and rounded, e.g. "1234.5"
				// becomes 123450.
				String idStr = line.substring( 19, 25 ).trim();
				if ( idStr.indexOf( "." ) > 0 ) {
					id = Math.round( 100 * Float.parseFloat( idStr ) );
				} else {
					id = Integer.parseInt( idStr );
				}

				Integer IID = doc.shotMap.get( id );
				if ( IID != null ) {
					String xStr = line.substring( 46, 55 );
					String yStr = line.substring( 55, 64 );
					String zStr = line.substring( 64, 70 );
					float x = Float.parseFloat( xStr.trim() );
					float y = Float.parseFloat( yStr.trim() );
					float z = Float.parseFloat( zStr.trim() );

					int is = IID;
					last = is;

					doc.shotData[is].x = x;
					doc.shotData[is].y = y;
					doc.shotData[is].z = z;
					doc.shotData[is].kill = 0;

					// Traces are loaded for this shot only and stay in memory until the next S
					// line or the end of the file.
					traces = doc.loadTraces2(
					 doc.shotData[is].start, doc.shotData[is].end );

					// Without a prior shot map, the traces get the shot fields and receiver IDs
					// 1..n, which R entries use when channel numbers are not matched.
					if ( noshotmap ) {
						for ( int k = 0; k < traces.length; k++ ) {
							traces[k].shotID = id;
							traces[k].shotX = x;
							traces[k].shotY = y;
							traces[k].shotZ = z;
							traces[k].receiverID = k + 1;
							traces[k].identificationCode = 2;
						}
					}

					shotx = x;
					shoty = y;
					nshot++;

					// it is the trace cursor for the current shot and nt is its bound; both are
					// reset for each matched shot.
					it = 0;
					nt = traces.length;
				}
			} else if ( line.startsWith( "R" ) ) {
				if ( traces == null || it >= nt ) continue;

				// A cursor that lands in the skip range jumps past it; with skipFrom=2 and
				// skipTo=4, it=2 becomes 5, so this entry fills trace 5.
				if ( skipFrom >= 0 && skipTo >= 0 && it >= skipFrom && it <= skipTo ) {					
					it = skipTo + 1;
				}

				if ( it >= nt ) continue;
				id = traces[it].receiverID;
				// The first entry of an R line has its channel number in columns 2-5 and
				// coordinates in columns 6-14, 15-23 and 24-27.
				String rid = line.substring( 1, 5 ).trim();
				if ( matchChannelNum && rid.length() > 0 ) {
					id = Integer.parseInt( rid );
				}

				String xStr = line.substring( 5, 14 );
				String yStr = line.substring( 14, 23 );
				String zStr = line.substring( 23, 27 );
				float x = Float.parseFloat( xStr.trim() );
				float y = Float.parseFloat( yStr.trim() );
				float z = Float.parseFloat( zStr.trim() );

				traces[it].identificationCode = 1;
				traces[it].receiverX = x;
				traces[it].receiverY = y;
				traces[it].receiverZ = z;

				// unit is the index with the skipped traces removed; skipping 2..4 (three traces),
				// it=5 gives unit 2.
				int unit = it;
				if ( skipFrom >= 0 && skipTo >= 0 && unit > skipFrom ) {
					//adjust trace index for the skipped traces
					unit = it - (skipTo - skipFrom + 1);
				}

				// Only the first occurrence of a receiver ID sets its map index and coordinates;
				// later traces with the same ID still get their own coordinates.
				if ( !receiverMap.containsKey( id ) ) {
					receiverMap.put( id, unit );

					GeomUniqueData gd = new GeomUniqueData();
					gd.id = id;
					gd.x = x;
					gd.y = y;
					gd.z = z;
					newrecv.add( gd );

					nreceiver++;
				}

				//second trace
				if ( ++it >= nt ) continue;
				
				if ( skipFrom >= 0 && skipTo >= 0 && it >= skipFrom && it <= skipTo ) {					
					it = skipTo + 1;
				}

				if ( it >= nt ) continue;
				// The second entry has the same layout shifted 26 columns: channel in 28-31 and
				// coordinates in 32-40, 41-49 and 50-53.
				xStr = line.substring( 31, 40 );
				yStr = line.substring( 40, 49 );
				zStr = line.substring( 49, 53 );
				x = Float.parseFloat( xStr.trim() );
				y = Float.parseFloat( yStr.trim() );
				z = Float.parseFloat( zStr.trim() );

				id = traces[it].receiverID;
				rid = line.substring( 27, 31 ).trim();
				if ( matchChannelNum && rid.length() > 0 ) {
					id = Integer.parseInt( rid );
				}

				traces[it].identificationCode = 1;
				traces[it].receiverX = x;
				traces[it].receiverY = y;
				traces[it].receiverZ = z;

				unit = it;
				if ( skipFrom >= 0 && skipTo >= 0 && unit > skipFrom ) {
					//adjust trace index for the skipped traces
					unit = it - (skipTo - skipFrom + 1);
				}

				if ( !receiverMap.containsKey( id ) ) {
					receiverMap.put( id, unit );

					GeomUniqueData gd = new GeomUniqueData();
					gd.id = id;
					gd.x = x;
					gd.y = y;
					gd.z = z;
					newrecv.add( gd );

					nreceiver++;
				}

				//third trace
				if ( ++it >= nt ) continue;
				
				if ( skipFrom >= 0 && skipTo >= 0 && it >= skipFrom && it <= skipTo ) {					
					it = skipTo + 1;
				}
									
				if ( it >= nt ) continue;
				// The third entry is shifted 52 columns: channel in 54-57 and coordinates in
				// 58-66, 67-75 and 76-79.
				xStr = line.substring( 57, 66 );
				yStr = line.substring( 66, 75 );
				zStr = line.substring( 75, 79 );
				x = Float.parseFloat( xStr.trim() );
				y = Float.parseFloat( yStr.trim() );
				z = Float.parseFloat( zStr.trim() );

				id = traces[it].receiverID;
				rid = line.substring( 53, 57 ).trim();
				if ( matchChannelNum && rid.length() > 0 ) {
					id = Integer.parseInt( rid );
				}

				traces[it].identificationCode = 1;
				traces[it].receiverX = x;
				traces[it].receiverY = y;
				traces[it].receiverZ = z;

				unit = it;
				if ( skipFrom >= 0 && skipTo >= 0 && unit > skipFrom ) {
					//adjust trace index for the skipped traces
					unit = it - (skipTo - skipFrom + 1);
				}

				if ( !receiverMap.containsKey( id ) ) {
					receiverMap.put( id, unit );

					GeomUniqueData gd = new GeomUniqueData();
					gd.id = id;
					gd.x = x;
					gd.y = y;
					gd.z = z;
					newrecv.add( gd );

					nreceiver++;
				}

				// Moves past the third entry, so the next R line starts at the following trace.
				it++;
			}
		} //while line
		// The last shot has no following S line to trigger its save.
		if ( traces != null ) {
			doc.saveTraces2( traces,
			doc.shotData[last].start, doc.shotData[last].end );
		}
		} finally {
			reader.close();
		}

		//check shot without updating trace
		if ( noshotmap ) {
			int is;

			// Each shot with no matching S line gets the coordinates of the last matched shot,
			// z=0, and receiver IDs 1..n; if no shot matched, x and y stay 0.
			for ( is = 0; is < doc.shotData.length; is++ ) {
				if ( doc.shotData[is].kill != 1 ) continue;

				Debug.printMessage( "Shot is killed with ID="+ doc.shotData[is].id);

				doc.shotData[is].x = shotx;
				doc.shotData[is].y = shoty;
				doc.shotData[is].z = 0;
				
				traces = doc.loadTraces2(
				 doc.shotData[is].start, doc.shotData[is].end );

				for ( int k = 0; k < traces.length; k++ ) {
					traces[k].shotID = doc.shotData[is].id;
					traces[k].shotX = shotx;
					traces[k].shotY = shoty;
					traces[k].shotZ = 0;
					traces[k].receiverID = k + 1;
					traces[k].identificationCode = 2;
				}
				doc.saveTraces2( traces, doc.shotData[is].start, doc.shotData[is].end );				
			}
		}
		traces = null;

		// The receiver tables are replaced only if at least one R entry was recorded; otherwise
		// the document keeps its earlier receivers.
		if ( receiverMap.size() > 0 ) {
			doc.receiverMap = receiverMap;
			doc.receiverData = newrecv.toArray( new GeomUniqueData[ 0 ] );
			doc.saveUniqueShotReceiver();
		}
		doc.statusBar.setText( "" );
		doc.statusBar.setProgressValue( 0 );
	}

	/**
	 * Each shot's traces are 120-byte records after a 200-byte header, so a shot with start=10 is
	 * read at byte 1400. Receiver x, y and z sit at record bytes 48, 52 and 56, and the 3D
	 * shot-receiver distance is written back at byte 68.
	 */
	private void saveOffsetToDatabase() throws Exception {
		doc.statusBar.setText( "Saving data ..." );

		float minimumOffset = Float.POSITIVE_INFINITY;
		float maximumOffset = Float.NEGATIVE_INFINITY;
		float minimumX = Float.POSITIVE_INFINITY;
		float maximumX = Float.NEGATIVE_INFINITY;
		float minimumY = Float.POSITIVE_INFINITY;
		float maximumY = Float.NEGATIVE_INFINITY;
		float minimumZ = Float.POSITIVE_INFINITY;
		float maximumZ = Float.NEGATIVE_INFINITY;

		ArrayList<GeomUniqueData> shotsV = new ArrayList<GeomUniqueData>();
		ArrayList<GeomUniqueData> receiversV = new ArrayList<GeomUniqueData>();

		//working database
		RandomAccessFile rmFile = doc.databaseFile;

		//shot data
		int nShots = doc.shotData.length;
		// Sized for the largest shot, so every shot's end-start+1 must not exceed
		// getMaxTraceOfShot.
		byte[] buf = new byte[ doc.getMaxTraceOfShot() * 120 ];

		float[] offsetV = null;
		// In this mode, traces before the nearest-receiver trace are negated; distances
		// 30,20,10,15 become -30,-20,10,15, and a tie keeps the first minimum because the
		// comparison is strict.
		if ( doc.is2d3d==2 ) { //offsets get a sign relative to the nearest receiver
			offsetV = new float[ doc.getMaxTraceOfShot() ];
		}

		// Progress updates roughly every 1% of shots; for nShots=250, nstep is 3.
		int nstep = nShots / 100 + 1;
		int istep = 0;

		for ( int is=0; is < nShots; is++ ) {
			if ( istep == nstep ) {
				doc.statusBar.setProgressValue( (float)(1+is) / nShots );
				istep = 0;
			}
			istep++;

			GeomUniqueData shot = doc.shotData[is];
			shotsV.add( shot );

			float sx = shot.x;
			float sy = shot.y;
			float sz = shot.z;

			if ( minimumX > sx ) minimumX = sx;
			if ( maximumX < sx ) maximumX = sx;
			if ( minimumY > sy ) minimumY = sy;
			if ( maximumY < sy ) maximumY = sy;
			if ( minimumZ > sz ) minimumZ = sz;
			if ( maximumZ < sz ) maximumZ = sz;

			int nt = shot.end - shot.start + 1;
			int traceLen = nt * 120;
			long pf = 200 + ((long) shot.start) * 120;

			rmFile.seek( pf );
			rmFile.read( buf, 0, traceLen );

			//update offset data
			for ( int it=0; it < nt; it++ ) {
				int p = 120 * it;

				float rx = ByteUtil.getFloat( buf, p + 48 );
				float ry = ByteUtil.getFloat( buf, p + 52 );
				float rz = ByteUtil.getFloat( buf, p + 56 );

				float d = (float) Math.sqrt(
					(sx-rx) * (sx-rx) +
					(sy-ry) * (sy-ry) +
					(sz-rz) * (sz-rz) );
				
				if ( offsetV != null ) {
					offsetV[ it ] = d;
				} else {
					// In the other mode the offset is stored unsigned and the bounds are updated
					// at once.
					ByteUtil.putFloat( d, buf, p + 68 );
					
					if ( minimumOffset > d ) minimumOffset = d;
					if ( maximumOffset < d ) maximumOffset = d;
				}
			} //each trace

			if ( offsetV!=null ) {
				int ii=0;
				float mind = Float.POSITIVE_INFINITY;

				for ( int io=0; io<nt; io++ ) {
					float d = offsetV[io];
					if ( mind > d ) {
						mind = d;
						ii = io;
					}
				}

				for ( int io=0; io<nt; io++ ) {
					int p = io * 120;
					float d = offsetV[ io ];
					if ( io < ii ) {
						d = -d;
					}
					ByteUtil.putFloat( d, buf, p + 68 );

					if ( minimumOffset > d ) minimumOffset = d;
					if ( maximumOffset < d ) maximumOffset = d;
				}
			}

			rmFile.seek( pf );
			rmFile.write( buf, 0, traceLen );
		} //each shot

		//receiver data
		int nReceivers = doc.receiverData.length;

		// Receiver coordinates widen the same x, y and z bounds as the shots; the offset range
		// depends only on the traces.
		for ( int ir=0; ir < nReceivers; ir++ ) {
			GeomUniqueData receiver = doc.receiverData[ir];
			receiversV.add( receiver );

			float rx = receiver.x;
			float ry = receiver.y;
			float rz = receiver.z;

			if ( minimumX > rx ) minimumX = rx;
			if ( maximumX < rx ) maximumX = rx;
			if ( minimumY > ry ) minimumY = ry;
			if ( maximumY < ry ) maximumY = ry;
			if ( minimumZ > rz ) minimumZ = rz;
			if ( maximumZ < rz ) maximumZ = rz;
		}

		// The header ranges passed here cover shots, receivers and the signed or unsigned offsets
		// computed above.
		ScanShotReceiverID scan = new ScanShotReceiverID( doc, doc.statusBar, 0 );
		scan.saveHeaderData( shotsV, receiversV,
			minimumOffset, maximumOffset,
			minimumX, maximumX, minimumY, maximumY, minimumZ, maximumZ );

		doc.saveUniqueShotReceiver();
		doc.saveLinetraversePoints();

		doc.statusBar.setText( "" );
		doc.statusBar.setProgressValue( 0 );
	}
}
