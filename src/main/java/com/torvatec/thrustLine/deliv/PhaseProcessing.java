package com.torvatec.thrustLine.deliv;

//native call to process data
//rotate the data phase by a specified amount
public class PhaseProcessing{
	float dt;
	float angle;
	int   nsmp;
	public PhaseProcessing(float shift, float rate, int snum){
		nsmp = snum;
		dt = rate;
		angle = shift;
	}

	public void process(float[] trcin, float[] trcout){
		// Only whole traces count: 1000 samples with nsmp 300 give nt 3. An nsmp of 0 throws.
		int nt = trcin.length / nsmp;
		run(trcin, nsmp, nt, angle, dt, trcout);
	}

	public native int run(float[] trcin, int nsmp, int nt,
	 float angle, float dt, float[] trcout);
}
