/*
 * Holds one small plain system font; init must run before the other calls, as font is null until
 * it does.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// the game's text is drawn with the phone's own font
public final class GameFont {
   public static Font font;
   public static int height;
   public static int wideCharWidth;

   public static void init() {
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      height = font.getHeight();
      wideCharWidth = font.charWidth('W');
   }

   public static short stringWidth(String s) {
      return (short) font.stringWidth(s);
   }

   public static int charWidth(char c) {
      return font.charWidth(c);
   }

   public static void drawChar(Graphics g, char c, int x, int y) {
      g.setFont(font);
      // Anchor 20 is TOP | LEFT, so (x, y) is the character's top-left corner.
      g.drawChar(c, x, y, 20);
   }
}
