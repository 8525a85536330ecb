package com.torvatec.velmod;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * VELMOD ▸ Run DIX Conversion between time horizons, as DixConversionDialog runs it: RMS
 * velocities in time to interval velocities in depth.
 */
public class DixConversionTest {

    @Test
    public void oneHorizonGivesItsVelocityBelowIt() throws Exception {
        // 2 traces of 10 RMS samples 0.1 s apart, all 2000 m/s; one horizon at 0.45 s
        float[][] rms = new float[2][10];
        for (float[] trace : rms) java.util.Arrays.fill(trace, 2000f);
        DixDoc dix = new DixDoc(rms, 2, 10, 0.1f, 0f, null);
        float[][] vint = dix.getINT2(50f, 20, 0f, 2000f, null, 2, 1,
                new float[][] {{0f, 1f}}, new float[][] {{0.45f, 0.45f}});
        for (float[] trace : vint)
            for (float v : trace) assertEquals(2000f, v, 0.01f);
    }
}
