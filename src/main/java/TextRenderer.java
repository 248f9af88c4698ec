/*
 * Draws strings in GameFont.font with a color, taking the anchor as Graphics.drawString does.
 * drawTextPlain uses white. drawOutlined draws the outline color at the four one-pixel neighbours
 * and then the main color on top. drawShadowed draws the shadow one pixel down and to the right
 * first.
 */
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
   public static void drawText(Graphics g, String s, int x, int y, int anchor, int color) {
      g.setFont(GameFont.font);
      g.setColor(color);
      g.drawString(s, x, y, anchor);
   }

   public static void drawTextPlain(Graphics g, String s, int x, int y, int anchor) {
      drawText(g, s, x, y, anchor, 16777215);
   }

   public static void drawOutlined(Graphics g, String s, int x, int y, int anchor, int color, int outlineColor) {
      drawText(g, s, x - 1, y, anchor, outlineColor);
      drawText(g, s, x + 1, y, anchor, outlineColor);
      drawText(g, s, x, y - 1, anchor, outlineColor);
      drawText(g, s, x, y + 1, anchor, outlineColor);
      drawText(g, s, x, y, anchor, color);
   }

   public static void drawShadowed(Graphics g, String s, int x, int y, int anchor, int shadowColor, int color) {
      drawText(g, s, x + 1, y + 1, anchor, shadowColor);
      drawText(g, s, x, y, anchor, color);
   }
}
