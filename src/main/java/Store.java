import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Store {
   public static String surveyLink;
   public static String exitLink;
   public static String[] gameLinks;
   public static String[] gameInfo;
   public static byte returnState;
   public static Image screen;
   public static boolean[] unlocked = new boolean[5];
   public static int[] amounts = new int[5];

   // asks the phone to open the link (its browser or store)
   public static void openLink(String url, boolean quiet) {
      try {
         GameCanvas.midlet.platformRequest(url);
      } catch (Exception e) {
         Debug.log("openLink(): " + url + " " + e);
      }
   }

   public static void purchase(byte product, boolean flag) {
   }

   public static void update() {
   }

   public static void paint(Graphics g) {
   }

   public static void keyPressed(int rawKeyCode) {
   }

   public static void reset() {
   }
}
