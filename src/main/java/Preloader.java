// loads what every screen draws from before any level: animation 0 holds the icons and dialog effects
public final class Preloader {
   public static void init() {
      GameCanvas.loadAnimation((short) 0);
   }
}
