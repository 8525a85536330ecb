/*
 * Static helpers for picking an axis upper bound and a division count.
 */
package com.torvatec.gui.plot;

public class RoundupUtility {

   /**
    * Example: max 1000, min 0 gives step 200, tens 10, init 1050 and a loop result of 1000, so
    * 1000 is returned.
    */
   public static int roundup(float max, float min) {
      int startTens = 10;
      float minf = min;
      while(minf > 100) {
         minf /= 10;
         startTens *= 10;
      }
      int step = (int)((max-min)/5);
      int result = step;
      int stepTens = 1;
      while (step >= 10) {
         step /= 10;
         stepTens *= 10;
      }
      int tens = Math.min(stepTens, startTens);
      int init = (result/tens + 1) * tens * 5 + (int)min;
      step = 1;
      while (result < max) {
         result = step * tens + (int)min;
         step++;
      }
      if (init >= max) {
         return Math.min(init, result);
      }
      else {
         return result;
      }

   }

   /**
    * Range 50 gives 5 divisions; range 40 fails the first test, since 8 is not a multiple of 5,
    * and gives 4; range 30 gives 2.
    */
   public static int getBestGrid(int min, int max) {
      if (((max-min)%5==0) && (((max-min)/5)%5==0)) {
         return 5;
      }
      else if (((max-min)%4==0) && (((max-min)/4)%5==0)) {
         return 4;
      }
      else {
         return 2;
      }


   }

}
