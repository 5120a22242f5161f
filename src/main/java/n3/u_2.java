/*
 * Interface whose method a takes a nested a_2 and returns an OkHttp Response; a_2 offers an e_2, a
 * Request, and b, which turns a given Request into a Response.
 */
package n3;

public interface u_2 {
   public okhttp3.Response a(a_2 chain);
   
   public interface a_2 {
      e_2 call();
      
      okhttp3.Request a();
      
      okhttp3.Response b(okhttp3.Request request);
   }
}
