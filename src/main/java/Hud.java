import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Hud {
   public static Object cache;
   public static int scrollOffset;
   public static byte selection;

   public static void init() {
   }

   public static void paint(Graphics g) {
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
