/*
 * Reads and writes one mute record through a caller-supplied buffer: a 20-byte header of id, x, y,
 * z and entry count nr, then nr 20-byte entries holding an offset and four times.
 */
package com.torvatec.prep;

import com.torvatec.util.ByteUtil;

import java.io.RandomAccessFile;

class MuteData 
{
	int id;
    int nr; //条目数
    float x, y, z; //坐标
	float[] offset; //偏移距
	float[] time1;
	float[] time2;
	float[] time3;
	float[] time4;

	public void read(RandomAccessFile muteFile,byte[] byteBuff) throws Exception
	{
		muteFile.read(byteBuff,0,20);
		
		id=ByteUtil.getInt(byteBuff,0);
		x=ByteUtil.getFloat(byteBuff,4);
		y=ByteUtil.getFloat(byteBuff,8);
		z=ByteUtil.getFloat(byteBuff,12);
		nr=ByteUtil.getInt(byteBuff,16);

		// The buffer must hold at least nr*20 bytes; 10 entries need 200, so the whole record
		// spans 220 bytes.
		muteFile.read(byteBuff,0,nr*20);
		offset=new float[nr];
        time1=new float[nr];
        time2=new float[nr];
        time3=new float[nr];
		time4=new float[nr];
        
		for(int i=0;i<nr;i++)
		{
			int p=i*20;
			offset[i]=ByteUtil.getFloat(byteBuff, p+0);
			time1[i]=ByteUtil.getFloat(byteBuff, p+4);
			time2[i]=ByteUtil.getFloat(byteBuff, p+8);
			time3[i]=ByteUtil.getFloat(byteBuff, p+12);
			time4[i]=ByteUtil.getFloat(byteBuff, p+16);
		}		
	}
 
	public void save(RandomAccessFile muteFile,byte[] byteBuff) throws Exception
	{
		ByteUtil.putInt(id, byteBuff, 0);
		ByteUtil.putFloat(x,byteBuff,4);
		ByteUtil.putFloat(y,byteBuff,8);
		ByteUtil.putFloat(z,byteBuff,12);
		ByteUtil.putInt(nr,byteBuff,16);
		muteFile.write(byteBuff,0,20);
		
		// nr must not exceed the array lengths, since entries 0 to nr-1 are written.
		for(int i=0;i<nr;i++)
		{
			int p=i*20;
			ByteUtil.putFloat(offset[i],byteBuff,p+0);
			ByteUtil.putFloat(time1[i],byteBuff,p+4);
			ByteUtil.putFloat(time2[i],byteBuff,p+8);
			ByteUtil.putFloat(time3[i],byteBuff,p+12);
			ByteUtil.putFloat(time4[i],byteBuff,p+16);
		}
		muteFile.write(byteBuff,0,nr*20);
	}
}
