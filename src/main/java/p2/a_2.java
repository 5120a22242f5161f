package p2;

import java.util.Comparator;

public abstract class a_2 {

   public static Comparator b() {
      // Both methods pass straight through to kotlin.comparisons.
      return kotlin.comparisons.ComparisonsKt.naturalOrder();
   }

   public static int a(Comparable v1, Comparable v2) {
      return kotlin.comparisons.ComparisonsKt.compareValues(v1, v2);
   }
}
