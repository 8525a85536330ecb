/*
 * Reads a whitespace-separated text file one token at a time: readLine loads the next line and
 * builds a fresh tokenizer, and readInt, readFloat and readString take its tokens in order. Any
 * failure is rethrown as a plain Exception carrying the file name and the cause.
 */
package com.torvatec.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

/**
 * This class's objects wrap a java.io.BufferedReader to read
 * an ASCII file by line using white spaces as delimiter.
 */
class ReadFile {
   private String fileName;
   private BufferedReader reader;
   private String line, token;
   private StringTokenizer tokenizer;

   public ReadFile(String name) throws Exception
   {
      fileName = name;
      try {
         reader = new BufferedReader(new FileReader(fileName));
      }
      catch (Exception e) {
         throw new Exception("Error: To open "+fileName + "\n"+ e);
      }
   }

   public boolean readLine() throws Exception
   {
      try {
         line = reader.readLine();
         if (line == null) {
            // End of file closes the reader and returns false, so loops can stop on false.
            close();
            return false;
         }
         tokenizer = new StringTokenizer(line);
         return true;
      }
      catch (Exception e) {
         throw new Exception("Error: To read "+fileName + "\n"+ e);
      }
   }

   /**
    * readLine must succeed first; calling this before it, or after the line's tokens run out,
    * throws, and the error is wrapped like the others.
    */
   public int readInt() throws Exception {
      try {
         token = tokenizer.nextToken();
         int i = Integer.valueOf(token).intValue();
         return i;
      }
      catch (Exception e) {
         throw new Exception("Error: To read "+fileName + "\n"+ e);
      }
   }
   
   public float readFloat() throws Exception {
	      try {
	         token = tokenizer.nextToken();
	         float f = Float.valueOf(token).floatValue();
	         return f;
	      }
	      catch (Exception e) {
	         throw new Exception("Error: To read "+fileName + "\n"+ e);
	      }
	   }   

   public String readString() throws Exception {
      try {
         token = tokenizer.nextToken();
         String s = new String(token);
         return s;
      }
      catch (Exception e) {
         throw new Exception("Error: To read "+fileName + "\n"+ e);
      }
   }

   public void close() throws Exception {
      try {
         reader.close();
      }
      catch (Exception e) {
         throw new Exception("Error: To close "+fileName + "\n"+ e);
      }
   }
}
