/*
 * Reads a binary tilt file made of a 44-byte little-endian header followed by number_module module
 * records placed one after another, each 24 bytes of parameters plus 12 bytes per sample. openFile
 * fills the public header fields and the modules array, and keeps byteBuf2, the array and each
 * Module object for later calls when they are already large enough. The getters index into modules
 * and expect a successful openFile first. On any exception openFile sets errorMsg, shows a dialog
 * when a parent was given, and returns false.
 */
package com.torvatec.segd;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class TiltDataDoc {
    
	private JDialog parent;
	public int version_number;
    public int file_number;		
    public int year; 	
    public int month;
    public int reserve;			
    public int day; 	
    public int hour; 	
    public int minute; 
    public int second; 
    public int msecond; 
    public int julian_day; 
    public int tital_nanosends; 
    public int sample_interval; 
    public int record_length; 	
    public int number_module; 
    public int sample_per_module;
    public Module [] modules;
    public Module   module;
	private byte[] byteBuf1;
    private byte[] byteBuf2;
    public String errorMsg;
	
    /**
     * One module record; the three arrays have np entries, which can exceed the current
     * sample_per_module when a Module is kept from an earlier, larger file.
     */
    class Module {
        int number;
        int unit;
        int type;
        int serial_number;	
        int line_number;
        int station_number;
        float temperature;
        int np;
        float[] vectoyX;
        float[] vectoyY;
        float[] vectoyZ;
        float xx;
        float yy;
        float zz;
        
        Module(int np) {
            this.np = np;
            vectoyX = new float[np];
            vectoyY = new float[np];
            vectoyZ = new float[np];
        }
    }
	
	public TiltDataDoc(JDialog parent) {
		this.parent = parent;
		modules = null;
		byteBuf1 = new byte[44];
		byteBuf2 = null;
	}
	
	public void dispose() {
		modules = null;
		byteBuf1 = null;
		byteBuf2 = null;
	}
	
	/**
	 * Assembles four bytes in little-endian order; the cast back to int makes values above
	 * Integer.MAX_VALUE negative, so bytes FF FF FF FF give -1.
	 */
	private int getUInt32(byte[] byteBuf1, int i) {
		long v;
		v = 	byteBuf1[i + 0]&0x000000FF;
		v = v | ((byteBuf1[i + 1]<<8)&0x0000FFFF);
		v = v | ((byteBuf1[i + 2]<<16)&0x00FFFFFF);
		v = v | ((byteBuf1[i + 3]<<24)&0xFFFFFFFF);
		return (int)v;
	}
	
	private int getUInt16(byte[] byteBuf1, int i) {
		long b= 0x00;
	    b =	byteBuf1[i + 0]&0x000000FF;
		b = b | ((byteBuf1[i + 1]<<8)&0x0000FFFF);
		return (int) b;
	}

	/**
	 * Takes byte i and the low nibble of byte i+1, so bytes 6D 31 give 0x16D = 365.
	 */
	private int getUInt12(byte[] buf, int i) {
		byte v = buf[i+0];
		byte w = buf[i+1];
		
		long b;
		b = 		v&0x000000FF;
		b = b | ((w & 0x0f)<<8);
		return (int) b;
	}

	/**
	 * Takes the high nibble of byte i and the next two bytes; with getUInt12 at offset 24, the two
	 * fields share byte 25 and together fill bytes 24 to 27.
	 */
	private int getUInt20(byte[] buf, int i) {
		byte v = buf[i+0];
		byte w = buf[i+1];
		byte x = buf[i+2];
		long b;
		b = 	 (buf[i + 0]&0xf0)>>4;
		b = b | ((buf[i + 1]&0xFF)<<4);
		b = b | ((buf[i + 2]&0xFF)<<12);
		return (int) b;
	}

	private float ieee32ToFloat(byte[] buf, int i) {
		  float f;
	      ByteBuffer bb = ByteBuffer.wrap(buf, i, 4);
	      f = bb.order(ByteOrder.LITTLE_ENDIAN).getFloat();
	      return f;
	}

	/**	open tilt file,
	 * 	read the head part and the module data*/
	public boolean openFile(String fileName) {
		try (RandomAccessFile fileReader = new RandomAccessFile(fileName, "r")) {
			fileReader.read(byteBuf1, 0, 44);
			version_number = getUInt32(byteBuf1, 0);    //4 bytes
			file_number = getUInt32(byteBuf1, 4);    //4 bytes
			
			year = getUInt16(byteBuf1, 8);	  //2 bytes
			month = getUInt16(byteBuf1, 10);	  //2 bytes
			reserve = getUInt16(byteBuf1, 12); //2 bytes
			day = getUInt16(byteBuf1, 14);	  //2 bytes
			hour = getUInt16(byteBuf1, 16);    //2 bytes
			minute = getUInt16(byteBuf1, 18);  //2 bytes
			second = getUInt16(byteBuf1, 20);  //2 bytes 
			msecond = getUInt16(byteBuf1, 22); //2 bytes 
			
			julian_day = 		getUInt12(byteBuf1, 24);
			tital_nanosends = 	getUInt20(byteBuf1, 25);		
			sample_interval = 	getUInt32(byteBuf1, 28);    //4 bytes	
			record_length = 	getUInt32(byteBuf1, 32);    //4 bytes
			number_module = 	getUInt32(byteBuf1, 36);    //4 bytes
			sample_per_module = getUInt32(byteBuf1, 40);    //4 bytes
			
			//the length of module param part
			long moduleLength = 24L + sample_per_module * 12L;
			long dataLength = fileReader.length() - 44L;
			// Rejects negative counts, records too big for one byte array, and more modules than
			// the bytes after the header can hold; dividing rather than multiplying keeps the
			// comparison from overflowing.
			if(sample_per_module < 0 || number_module < 0
					|| moduleLength > Integer.MAX_VALUE
					|| (number_module > 0 && moduleLength > dataLength / number_module)) {
				throw new IOException("Invalid number of modules or samples per module: "
						+ number_module + ", " + sample_per_module);
			}
			int size = (int) moduleLength;
			if(number_module > 0 && (byteBuf2 == null || byteBuf2.length<size)) byteBuf2 = new byte[size];
			if(modules==null || modules.length < number_module) {
				modules = new Module[number_module];
			}
			Module m = null;
			for(int i = 0; i < number_module; i++) {
				// Each record starts right after the header plus i whole records, so record 2 of
				// size 1224 starts at byte 2492.
				long pf = 44L+size*i;    //current module position
				fileReader.seek(pf);
				fileReader.read(byteBuf2, 0, size);
				
				if(modules[i]==null || modules[i].np < sample_per_module) {
					m = new Module(sample_per_module);
					modules[i] = m;
				} else {
					m = modules[i];
				}
				
				m.number = getUInt32(byteBuf2, 0);
				m.unit = 	getUInt16(byteBuf2, 4);
				m.type =    getUInt16(byteBuf2, 6);
				m.serial_number = getUInt32(byteBuf2, 8);
				m.line_number = 	getUInt32(byteBuf2, 12);
				m.station_number = getUInt32(byteBuf2, 16);
				m.temperature = 	ieee32ToFloat(byteBuf2, 20);

				m.xx = 0;
				m.yy = 0;
				m.zz = 0;
				float vx, vy, vz;
				// Each sample holds three floats at p, p+4 and p+8 relative to the record start.
				for(int j = 0; j < sample_per_module; j++) {
					final int p = 24+j*12;
				    vx = ieee32ToFloat(byteBuf2, p+0);
				    vy = ieee32ToFloat(byteBuf2, p+4);
				    vz = ieee32ToFloat(byteBuf2, p+8);

					// The axes are rotated on storage: the second float goes to X, the third to Y
					// and the first to Z, and the running sums follow the same mapping.
					m.vectoyX[j] = vy;
					m.vectoyY[j] = vz;
					m.vectoyZ[j] = vx;
					m.xx += vy;
					m.yy += vz;
					m.zz += vx;
				}
				// Turns the sums into means; with zero samples this is 0/0 and every mean becomes
				// NaN.
				m.xx /= sample_per_module;
				m.yy /= sample_per_module;
				m.zz /= sample_per_module;
			}
			
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			errorMsg = "Error to read tilt file: "+fileName+"\n"+e.getMessage();
			if(parent != null) {
				JOptionPane.showMessageDialog(parent, errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
			}
			return false;
		}
	}

	public float[] getVectoyX(int i) {
		return modules[i].vectoyX;
	}
	
	public float[] getVectoyY(int i) {
		return modules[i].vectoyY;
	}
	
	public float[] getVectoyZ(int i) {
		return modules[i].vectoyZ;
	}
	
	public float getXX(int i) {
		return modules[i].xx;
	}

	public float getYY(int i) {
		return modules[i].yy;
	}

	public float getZZ(int i) {
		return modules[i].zz;
	}
	
}
