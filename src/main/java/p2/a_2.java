package p2;

import java.util.Comparator;

public abstract class a_2 extends d_2 {

   public static Comparator b() {
      // Both methods pass straight through to b_2.
      return b_2.b();
   }

   public static int a(Comparable v1, Comparable v2) {
      return b_2.a(v1, v2);
   }
}
