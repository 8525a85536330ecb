/*
 * Copies the bytes of one file into another. copy replaces the target file and creates any missing
 * parent directories, while write overwrites the destination in place from its first byte. Both
 * read in chunks of at most 64 KiB and return false on any I/O failure instead of throwing.
 */
package com.torvatec.powerpick;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Utility to operate file, copy and write.
 */
public class FileUtility {
  /**
   * Copy a file, replacing the target if it is writable.
   * @return flag to indicate operate result
   */
  public static boolean copy(String fromFile, String toFile) {
    boolean result = true;
    FileInputStream rin = null;
    FileOutputStream wout = null;
    try {
      File fileout = new File(toFile);
      File filein = new File(fromFile);
      // Same-path source and target return false here, before the target could be deleted and the
      // data lost.
      if(filein.getCanonicalFile().equals(fileout.getCanonicalFile())) return false;
      rin = new FileInputStream(filein);
      if(fileout.exists()) {
        // A read-only target is left untouched; the already open input stream is closed in
        // finally.
        if(!fileout.canWrite()) return false;
        fileout.delete();
      }

      final int bufferSize = 65536;
      int totalSize = rin.available();
      int availableSize = 0;
      if(fileout.getParentFile() != null)
        fileout.getParentFile().mkdirs();
      wout = new FileOutputStream(fileout);
      
      byte[] buff = null;
      // A small input gets a buffer of its exact size: a 1000-byte file uses one 1000-byte read.
      if(totalSize > bufferSize)
        buff = new byte[bufferSize];
      else
        buff = new byte[totalSize];
      
      while(true) {
        availableSize = rin.available();
        // The loop ends when the stream reports nothing left; streams are nulled after closing so
        // finally does not close them again.
        if(availableSize == 0) {
          rin.close();
          rin = null;
          
          wout.close();
          wout = null;
          return result;
        }
        
        // The last partial chunk gets a smaller buffer: a 70000-byte file is read as 65536 then
        // 4464 bytes.
        if(availableSize < buff.length)
          buff = new byte[availableSize];
        rin.read(buff);
        wout.write(buff);
      }
      
    } catch(IOException ioe) {
      // A missing source or failed write gives false, and a partly written target may remain.
      result = false;
    } finally {
      try {
        if(rin != null) rin.close();
        if(wout != null) wout.close();
      } catch(IOException ioe) {
        result = false;  
      }
    }
    
    return result;
  }
  
  /**
   * Write the content of a file into the destination file,
   * starting at its beginning.
   * @return flag to indicate operate result
   */
  public static boolean write(String fromFile, String wout) {
    boolean result = true;
    FileInputStream rin = null;
    RandomAccessFile w = null;
    try {
      File filein = new File(fromFile);
      rin = new FileInputStream(filein);
      final int bufferSize = 65536;
      int totalSize = rin.available();
      int availableSize = 0;
      // Mode "rw" creates a missing destination; bytes past the copied length keep their old
      // values.
      w = new RandomAccessFile(wout, "rw");
      
      byte[] buff = null;
      if(totalSize > bufferSize)
        buff = new byte[bufferSize];
      else
        buff = new byte[totalSize];
      
      while(true) {
        availableSize = rin.available();
        if(availableSize == 0) {
          rin.close();
          rin = null;
          
          w.close();
          w = null;
          break;
        }
        
        if(availableSize < buff.length)
          buff = new byte[availableSize];
        rin.read(buff);
        w.write(buff);
      }
    } catch(IOException ioe) {
      result = false;
    } finally {
      try {
        if(rin != null) rin.close();
        if(w != null) w.close();
      } catch(IOException ioe) {
        // A failure while closing also turns the result false.
        result = false;  
      }
    }
    
    return result;
  }
  
}
