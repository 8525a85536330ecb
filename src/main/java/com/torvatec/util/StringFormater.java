/*
 * Builds fixed-column text by padding with spaces before the content.
 */
package com.torvatec.util;

public class StringFormater {

   public static StringBuffer createBuffer(int offset, String content, boolean alignRight) {
      StringBuffer buffer = new StringBuffer();
      int size = offset;
      // Right-aligned content ends at column offset; if content is longer than offset, size goes
      // negative and no padding is added.
      if (alignRight) {
         size = offset - content.length();
      }
      for (int j = 0; j < size; j++) {
         buffer.append(" ");
      }
      buffer.append(content);
      return (buffer);
   }

   public static void addString(StringBuffer buffer, int offset, String content, boolean alignRight) {
      // Padding counts from the buffer's current length: buffer "ab", offset 6 and right-aligned
      // "xy" give "ab  xy".
      int size = offset - buffer.length();
      if (alignRight) {
         size -= content.length();
      }
      for (int j = 0; j < size; j++) {
         buffer.append(" ");
      }
      buffer.append(content);
   }
}
