// a start of the game begins from a clean slate, also where the phone keeps the classes loaded between runs
public final class Bootstrap {
   public static void init() {
      GameCanvas.paused = false;
      GameCanvas.popupDialog = null;
      GameCanvas.hero = null;
      Input.clear();
      Saves.heroes = new Hero[3];
      Saves.slot = 1;
   }
}
