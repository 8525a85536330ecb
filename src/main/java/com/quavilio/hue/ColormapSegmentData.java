/*
 * Holds two parallel integer arrays, x and y, whose length is fixed at construction. The bulk
 * setters copy values in only when the source has exactly that length; otherwise they print a
 * message and leave the data as it was. The single-index accessors return -1 for, or ignore, any
 * index at or past the size.
 */
package com.quavilio.hue;

class ColormapSegmentData
{
   private int _size;
   private int[] _xValues;
   private int[] _yValues;

   public ColormapSegmentData(int size)
   {
      _size = size;
      _xValues = new int[size];
      _yValues = new int[size];
   }

   public int getSize()
   {
      return _size;
   }

   public int[] getXValues()
   {
      // Returns the internal array itself, so any writes through it change this object directly.
      return _xValues;
   }

   public void setXValues( int[] srcXValues )
   {
      if( srcXValues.length != _size )
      {
         System.out.println( "cgColorSegmentData: Size of source should equal size of destination" );
         return;
      }
      // Copying keeps the caller's array separate, so later edits to it do not reach this object.
      System.arraycopy( srcXValues, 0, _xValues, 0, _size );
   }

   public int[] getYValues()
   {
      return _yValues;
   }

   public void setYValues( int[] srcYValues )
   {
      if( srcYValues.length != _size )
      {
         System.out.println( "cgColorSegmentData: Size of source should equal size of destination" );
         return;
      }
      System.arraycopy( srcYValues, 0, _yValues, 0, _size );
   }

   public int getXValue( int index  )
   {
      if( index >= _size )
      {
         // For example, on a size of 5, getXValue(5) returns -1 rather than reading past the
         // array.
         return( -1 );
      }

      return _xValues[index];
   }

   public void setXValue( int index, int value )
   {
      if( index < _size )
      {
         _xValues[index] = value;
      }
   }

   public int getYValue( int index  )
   {
      if( index >= _size )
      {
         return( -1 );
      }

      return _yValues[index];
   }

   public void setYValue( int index, int value )
   {
      if( index < _size )
      {
         _yValues[index] = value;
      }
   }
};
