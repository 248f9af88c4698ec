import javax.microedition.lcdui.Graphics;

public final class UiLayout {
   public static short[] rect(int layoutId, int element) {
      return new short[4];
   }

   public static void paint(Graphics g, short layoutId) {
   }

   public static void drawIcon(Graphics g, int layoutId, int element, short x, short y) {
   }
}
