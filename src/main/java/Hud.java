import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Hud {
   public static Object cache;
   public static int scrollOffset;
   public static byte selection;

   public static void init() {
      selection = 0;
      cache = null;
   }

   // over the world: HP and MP bars, level and money, and the HP of the enemy last hit
   public static void paint(Graphics g) {
      Hero hero = GameCanvas.hero;
      if (hero == null) {
         return;
      }

      Util.fillAlphaRect(g, 0, 0, 176, 18, -2147483648);
      bar(g, 2, 3, hero.attrs[0], hero.attrs[1], 14688288);
      bar(g, 2, 10, hero.attrs[2], hero.attrs[3], 2117856);
      TextRenderer.drawText(g, Texts.levelWord + " " + hero.attrs[12], 86, 2, 17, 16777215);
      TextRenderer.drawText(g, String.valueOf(hero.money), 174, 2, 24, 15790080);
      if (Actor.focusedId >= 0 && GameCanvas.actors[Actor.focusedId] != null) {
         Actor enemy = GameCanvas.actors[Actor.focusedId];
         bar(g, 63, 20, enemy.attrs[0], enemy.attrs[1], 14688288);
      }
   }

   private static void bar(Graphics g, int x, int y, int value, int max, int color) {
      g.setColor(4210752);
      g.fillRect(x, y, 50, 5);
      g.setColor(color);
      g.fillRect(x, y, 50 * Math.max(0, value) / Math.max(1, max), 5);
   }

   // text wrapped into {x, y, w, h}, scrolled up by scrollOffset
   public static void drawWrappedText(Graphics g, String text, short[] rect, int color) {
      Vector lines = Util.wrap(text, rect[2]);
      g.setClip(rect[0], rect[1], rect[2], rect[3]);
      for (int i = 0; i < lines.size(); i++) {
         TextRenderer.drawText(g, (String) lines.elementAt(i), rect[0], rect[1] - scrollOffset + i * GameFont.height, 20, color);
      }

      g.setClip(0, 0, 176, 208);
   }

   public static void enterMenu() {
   }

   public static void updateMenu() {
   }

   public static void paintMenu(Graphics g) {
   }

   public static void exitMenu() {
   }

   public static void enterOverlay() {
   }

   public static void updateOverlay() {
   }

   public static void paintOverlay(Graphics g) {
   }

   public static void enterScreen() {
   }

   public static void updateScreen() {
   }

   public static void paintScreen(Graphics g) {
   }

   public static void exitScreen() {
   }
}
