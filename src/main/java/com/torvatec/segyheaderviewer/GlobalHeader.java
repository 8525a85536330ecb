/*
 * Buffers the 400-byte SEG-Y binary header that follows the 3200-byte text header, and decodes it
 * in either byte order. Each constructor calls read first, which seeks to byte 3200 and copies the
 * block into dataAsByte, and then builds the SEGYMap whose field list drives
 * getGlobalHeaderValues. That method, or its little-endian counterpart, walks the fields in list
 * order and assembles 2- or 4-byte values from consecutive buffer slots. getDataFormat, getUnit
 * and getDT each pick one 2-byte field at a fixed position. bigOrder, set by read, decides which
 * byte of each pair is the high one.
 */
package com.torvatec.segyheaderviewer;

import java.io.IOException;
import java.io.RandomAccessFile;

public class GlobalHeader {
    private final int HEADER_LEN = 400; 
    private boolean bigOrder = true;
    /**
     * Each slot holds one read() result, an unsigned byte 0–255 (or -1 once the file ends), kept
     * as an int so shifting needs no masking.
     */
    private int[] dataAsByte;   
    private SEGYMap segyMap;
    
    /**
     * Uses the field's default, so the header is decoded as big-endian.
     */
    public GlobalHeader(RandomAccessFile inputFile) throws Exception {
        read(inputFile, bigOrder);
        segyMap = new SEGYMap();
    }
    
    public GlobalHeader(RandomAccessFile inputFile, boolean bigOrder) throws Exception {
        read(inputFile, bigOrder);
        segyMap = new SEGYMap();
    }
    
    /**
     * Also resets bigOrder, so a later call can reread the same header in the other byte order.
     */
    public void read(RandomAccessFile inputFile, boolean bigOrder) throws IOException {
        dataAsByte = new int[HEADER_LEN];
        this.bigOrder = bigOrder;
        long offset = 3200;
        inputFile.seek(offset);
        for(int i = 0; i < HEADER_LEN; i++) {
            dataAsByte[i] = inputFile.read();
        }
    }
    
    public String[] getGlobalHeaderValues() throws Exception {
        if(!bigOrder) {
           return  getGlobalHeaderValuesLitleOrder();
        }
        final int GLOBAL_FIELD_COUNT = 112;
        String[] globalHeaderValues = new String[GLOBAL_FIELD_COUNT];
        int byteCount = 0;
        SEGYMap.Field[] globalField = new SEGYMap.Field[GLOBAL_FIELD_COUNT];
        // Field offsets are not used here: values are taken back to back from slot 0, so the map's
        // field order and types must match the header layout exactly.
        globalField = segyMap.getGlobalFields();
        for(int i = 0; i < GLOBAL_FIELD_COUNT; i++) { // global header loop
            String type = globalField[i].type;    
            if(type == SEGYMap.INT) {
                int shift24Bits = dataAsByte[byteCount] << 24;
                byteCount++;
                int shift16Bits = dataAsByte[byteCount] << 16;
                byteCount++;
                int shift8Bits = dataAsByte[byteCount] << 8;
                byteCount++;
                int noShift = dataAsByte[byteCount];
                byteCount++;
                // High byte first: bytes 0x00 0x00 0x0F 0xA0 give 4000, and a first byte of 0x80
                // or more makes the int negative through the 24-bit shift.
                int integer = shift24Bits + shift16Bits + shift8Bits + noShift;
                globalHeaderValues[i] = String.valueOf(integer); 
            }
            else if(type == SEGYMap.SHORT) {
                int shift8Bits = dataAsByte[byteCount] << 8;
                byteCount++;
                int noShift = dataAsByte[byteCount];
                byteCount++;
                // Not sign-extended, so the result is in 0–65535: bytes 0xFF 0xFE give 65534, not
                // -2.
                int s = shift8Bits + noShift;
                globalHeaderValues[i] = String.valueOf(s);
            }
            else if(type == SEGYMap.INT2B) {
                int shift8Bits = dataAsByte[byteCount] << 8;
                byteCount++;
                int noShift = dataAsByte[byteCount];
                byteCount++;
                int s = shift8Bits + noShift;
                globalHeaderValues[i] = String.valueOf(s);
            }
            else if(type == SEGYMap.FLOAT) {
                int shift24Bits = dataAsByte[byteCount] << 24;
                byteCount++;
                int shift16Bits = dataAsByte[byteCount] << 16;
                byteCount++;
                int shift8Bits = dataAsByte[byteCount] << 8;
                byteCount++;
                int noShift = dataAsByte[byteCount];
                byteCount++;
                int integer = shift24Bits + shift16Bits + shift8Bits + noShift;
                // The four bytes are taken as IEEE 754 bits, not converted from an integer value.
                float f = Float.intBitsToFloat(integer);
                globalHeaderValues[i] = String.valueOf(f);
            }
            else throw  new Exception("Invalid data format");
         }// end global header loop
        
        return globalHeaderValues;
    }
 
    /**
     * Mirrors the big-endian path with the first byte of each field as the lowest, so bytes 0xA0
     * 0x0F read as a short give 4000.
     */
    public String[] getGlobalHeaderValuesLitleOrder() throws Exception {
        final int GLOBAL_FIELD_COUNT = 112;
        String[] globalHeaderValues = new String[GLOBAL_FIELD_COUNT];
        int byteCount = 0;
        SEGYMap.Field[] globalField = new SEGYMap.Field[GLOBAL_FIELD_COUNT];
        globalField = segyMap.getGlobalFields();
        for(int i = 0; i < GLOBAL_FIELD_COUNT; i++) { // global header loop
            String type = globalField[i].type;    
            if(type == SEGYMap.INT) {
                // byteCount still moves through the buffer in file order; only the shift given to
                // each byte changes.
                int noShift = dataAsByte[byteCount];
                byteCount++;
                int shift8Bits = dataAsByte[byteCount] << 8;
                byteCount++;
                int shift16Bits = dataAsByte[byteCount] << 16;
                byteCount++;
                int shift24Bits = dataAsByte[byteCount] << 24;
                byteCount++;
                
                int integer = shift24Bits + shift16Bits + shift8Bits + noShift;
                globalHeaderValues[i] = String.valueOf(integer); 
            }
            else if(type == SEGYMap.SHORT || type == SEGYMap.INT2B) {
                int noShift = dataAsByte[byteCount];
                byteCount++;
                int shift8Bits = dataAsByte[byteCount] << 8;
                byteCount++;
                int s = shift8Bits + noShift;
                globalHeaderValues[i] = String.valueOf(s);
            }
            else if(type == SEGYMap.FLOAT) {
                int noShift = dataAsByte[byteCount];
                byteCount++;
                int shift8Bits = dataAsByte[byteCount] << 8;
                byteCount++;
                int shift16Bits = dataAsByte[byteCount] << 16;
                byteCount++;
                int shift24Bits = dataAsByte[byteCount] << 24;
                byteCount++;

                int integer = shift24Bits + shift16Bits + shift8Bits + noShift;
                float f = Float.intBitsToFloat(integer);
                globalHeaderValues[i] = String.valueOf(f);
            }
            else throw  new Exception("Invalid data format");
         }// end global header loop
        return globalHeaderValues;
    }
 
    // data format code
    public int getDataFormat() {
        // Slots 24–25 are file bytes 3224–3225, the SEG-Y data sample format code; little-endian
        // swaps which slot is the high byte.
        if(bigOrder) {
            int shift8Bits = dataAsByte[24] << 8;
            int noShift = dataAsByte[25];
            return shift8Bits + noShift;
        }
        else {
            int shift8Bits = dataAsByte[25] << 8;
            int noShift = dataAsByte[24];
            return shift8Bits + noShift;
        }
    }
    
    // unit 3255
    public int getUnit() {
        // Slots 54–55, file bytes 3254–3255.
        if(bigOrder) {
            int shift8Bits = dataAsByte[54] << 8;
            int noShift = dataAsByte[55];
            return shift8Bits + noShift;
        }
        else {
            int shift8Bits = dataAsByte[55] << 8;
            int noShift = dataAsByte[54];
            return shift8Bits + noShift;
        }
    }
    
    // DT
    public int getDT() {
        // Slots 16–17, file bytes 3216–3217, the SEG-Y sample interval field.
        if(bigOrder) {
            int shift8Bits = dataAsByte[16] << 8;
            int noShift = dataAsByte[17];
            return shift8Bits + noShift;
        }
        else {
            int shift8Bits = dataAsByte[17] << 8;
            int noShift = dataAsByte[16];
            return shift8Bits + noShift;
        }
    }
    
}
