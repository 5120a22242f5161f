package n3;

public interface u_2 {
   /**
    * Receives a chain and returns an a0_2.
    */
   public a0_2 a(a_2 chain);
   
   public interface a_2 {
      e_2 call();
      
      y_2 a();
      
      a0_2 b(y_2 request);
   }
}
