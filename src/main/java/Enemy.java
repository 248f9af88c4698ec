public class Enemy extends Actor {
   public static boolean enraged;
}
