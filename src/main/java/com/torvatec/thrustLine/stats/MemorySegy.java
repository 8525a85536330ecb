/*
 * Copies the trace samples held by a StatsDoc into an in-memory seismic data source and wraps that
 * source in a reader. It can later refresh a range of those traces after the document changes.
 * getMemorySegyData must run before updateTrace, because it creates the data source that
 * updateTrace writes into. Progress is reported through the document's listener when one is set.
 */
package com.torvatec.thrustLine.stats;

import com.quavilio.jgeo.seismic.memory.cgMemoryDataSource;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;

public class MemorySegy {
	
	private StatsDoc doc;
	private cgMemoryDataSource ds;
	
	public MemorySegy(StatsDoc doc){
		this.doc = doc;
	}
	
	public void dispose(){
		doc = null;
		ds = null;
	}
	
	public cgMemoryReader getMemorySegyData(){
		int numTrace = doc.nx;
		int sampleNum = doc.nz;
		float dt = doc.dz;
  		ds = new cgMemoryDataSource(numTrace, sampleNum, 0);
  		ds.setSampleRate(dt);
   		for ( int i = 0; i < numTrace; i++ )
		{
   			// The progress fraction counts finished traces: with 200 traces, i = 49 reports 0.25.
   			// The final 0 after the loop resets the indicator.
   			if(doc.listener!=null) doc.listener.statusUpdate(((float)i+1)/numTrace);
			float[] dst = new float[sampleNum];
			for(int j=0; j<sampleNum; j++) dst[j] = doc.mSegyTraces[i][j];
			ds.getTraceData(i).setSamples(dst);
		}
		cgMemoryReader mreader = new cgMemoryReader( ds );
		if(doc.listener!=null) doc.listener.statusUpdate(0);
		return mreader;
	}
	
	public void updateTrace(cgSeismicPipeline pipeline, cgSeismicPlot plot, int it1, int it2){
		int numTrace = (it2-it1+1);
		int sampleNum = doc.nz;
		// it1 and it2 are inclusive trace indices, and progress is scaled to that span, so for
		// traces 10 to 19 the first step reports 0.1.
		for(int i=it1; i<=it2; i++){
			if(doc.listener!=null) doc.listener.statusUpdate(((float)i+1-it1)/numTrace);
			float[] dst = ds.getTraceData(i).getSamples();
			for(int j=0; j<sampleNum; j++) dst[j] = doc.mSegyTraces[i][j];
			ds.getTraceData(i).setSamples(dst);
		}
		if(doc.listener!=null) doc.listener.statusUpdate(0);
	}
}
