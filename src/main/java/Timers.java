// milliseconds that have passed, per group of timers
public final class Timers {
   public static int[] elapsed = new int[1];

   public static void tick(byte group, int elapsedMs) {
      elapsed[group] += elapsedMs;
   }
}
