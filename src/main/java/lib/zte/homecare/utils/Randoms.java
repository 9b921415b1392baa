/*
 * Supplies random ints from one shared Random seeded from System.nanoTime, and shuffled arrays of
 * consecutive integers built by drawing from a shrinking list.
 */
package lib.zte.homecare.utils;

import java.util.List;
import java.util.Random;

public class Randoms {
   public static final Random RANDOM  = new Random(System.nanoTime() % Integer.MAX_VALUE);

   public static int randInt() {
      return Utils.getIntRan(RANDOM);
   }

   public static int randInt(int bound) {
      // A bound of zero or below gives 0 instead of throwing.
      return bound > 0 ? (randInt() % bound) : 0;
   }

   public static int[] randIntArray(int from, int to) {
      // An empty range, where to is not above from, gives an empty array.
      if (to <= from) {
         return new int[] {};
      } else {
         int i = from;
         List<Integer> list = Lists.newArrayList();
         while (i < to) {
            list.add(i++);
         }
         int[] res = new int[list.size()];
         for (i = 0; i < res.length; ++i) {
            // Each pass takes one remaining value and removes it, so each value appears once; from
            // 2 to 5 yields some ordering of 2, 3 and 4.
            int k = Randoms.randInt(list.size());
            res[i] = list.get(k);
            list.remove(k);
         }
         return res;
      }
   }

   public static int[] randIntArray(int max) {
      return randIntArray(0, max);
   }

}
