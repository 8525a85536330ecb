/*
 * Declares a single native method; its body comes from native code, not Java.
 */
package com.torvatec.util;

public class VelocityMapUtil
{
	public static native int updateVelocityMap( float[] vm, float[] vx, float[] va,
			int nv, float dx, float dz, float xmin, float zmin, int nx, int nz,
			float[] smooth );
}
