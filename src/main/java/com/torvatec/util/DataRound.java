/*
 * Rounds numbers to coarse steps: magnitudes under 10 stay as they are, under 1000 go to a
 * multiple of 10, and larger ones to a multiple of 100. Negative input is rounded through its
 * magnitude in the opposite direction, so rounding up -23 gives -20.
 */
package com.torvatec.util;

public class DataRound {

  public DataRound() {
  }

  public int roundUp(float i) {
    if (Float.isInfinite(i)) return i > 0 ? Integer.MAX_VALUE : Integer.MIN_VALUE;
    // Any positive value other than an even whole number gets 1 added before the cast truncates
    // it, so 2.5 becomes 3 and 3.0 becomes 4. NaN casts to 0 and returns 0.
    if ((i % 2) != 0 && i > 0) i += 1;
    return roundUp( (int) i);
  }

  public int roundUp(int i) {
    int return_i = 0;
    if (i > 0) {
      if (i < 10) {
        return_i = i;
      }
      else if (i < 1000) {
        if (i % 10 == 0) {
          return_i = i;
        }
        else
          return_i = (i + 10) / 10 * 10;
      }
      else {
        if (i % 100 == 0) {
          return_i = i;
        }
        else
          return_i = (i + 100) / 100 * 100;
      }
    }
    else if (i < 0) {
      // Integer.MIN_VALUE has no positive int counterpart, so it is replaced by MAX_VALUE before
      // the magnitude is rounded.
      i = (i == Integer.MIN_VALUE) ? Integer.MAX_VALUE : Math.abs(i);
      return_i = -1 * roundDown(i);
    }
    return return_i;
  }

  public int roundDown(float i) {
    if (Float.isInfinite(i)) return i > 0 ? Integer.MAX_VALUE : Integer.MIN_VALUE;
    if ( (i % 2) != 0 && i < 0) i -= 1;
    return roundDown( (int) i);
  }

  public int roundDown(int i) {
    int return_i = 0;
    if (i > 0) {
      if (i < 10) {
        return_i = i;
      }
      else if (i < 1000) {
        if (i % 10 == 0) {
          return_i = i;
        }
        else
          return_i = i / 10 * 10;
      }
      else {
        if (i % 100 == 0) {
          return_i = i;
        }
        else
          return_i = i / 100 * 100;
      }
    }
    else if (i < 0) {
      if (i == Integer.MIN_VALUE) return i;
      i = Math.abs(i);
      return_i = -1 * roundUp(i);
    }
    return return_i;
  }

}
