/*
 * Lookup table that returns its argument for 1..10000; index 0 gives 0, and any value outside
 * 0..10000 throws ArrayIndexOutOfBoundsException.
 */
package app.battle;

public class IdentityIntTable {
   // Maps every value in 1..10000 to itself.
   private static final int[] table = buildTable();

   private static int[] buildTable() {
      int[] table = new int[10001];
   
      for(int i = 1; i <= 10000; i++) {
         table[i] = i;
      }
   
      return table;
   }

   public static int lookup(int value) {
      return table[value];
   }
}
