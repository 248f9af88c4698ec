/*
 * Keeps 40 particles as x, y pairs on the 176x208 screen and moves them on each paint, with y
 * wrapping at the bottom. Rain (type 1) falls 9 pixels a paint and is drawn as a slanted line.
 * Other types fall 2 pixels, drift -1, 0 or +1 sideways with x wrapping, and are drawn as 2x2
 * squares. stop drops the particles, so paint then draws nothing.
 */
import javax.microedition.lcdui.Graphics;

// the scene's weather over the world: 1 rain, 2 snow
public final class Weather {
   private static byte type;
   private static int[] drops;

   public static void start(byte type) {
      Weather.type = type;
      if (type > 0) {
         drops = new int[80];
         for (int i = 0; i < drops.length; i += 2) {
            drops[i] = Util.random(176);
            drops[i + 1] = Util.random(208);
         }
      }
   }

   public static void stop(byte type) {
      drops = null;
   }

   public static void paint(Graphics g) {
      if (drops == null) {
         return;
      }

      g.setColor(type == 1 ? 10535167 : 16777215);
      for (int i = 0; i < drops.length; i += 2) {
         drops[i + 1] = (drops[i + 1] + (type == 1 ? 9 : 2)) % 208;
         if (type == 1) {
            g.drawLine(drops[i], drops[i + 1], drops[i] - 2, drops[i + 1] + 6);
         } else {
            drops[i] = (drops[i] + Util.random(3) + 175) % 176;
            g.fillRect(drops[i], drops[i + 1], 2, 2);
         }
      }
   }
}
