import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {
   // Graphics.drawRegion with the destination and anchor before the transform
   public static void drawRegion(Graphics g, Image img, int srcX, int srcY, int w, int h, int x, int y, int anchor, int transform) {
      g.drawRegion(img, srcX, srcY, w, h, transform, x, y, anchor);
   }
}
