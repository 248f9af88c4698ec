import javax.microedition.lcdui.Graphics;

public final class Weather {
   public static void paint(Graphics g) {
   }

   public static void stop(byte type) {
   }

   public static void start(byte type) {
   }
}
