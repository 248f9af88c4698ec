/**
 * Writes a message to standard output.
 */
public final class Debug {
   public static void log(String msg) {
      System.out.println(msg);
   }
}
