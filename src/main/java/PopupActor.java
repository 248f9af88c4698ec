import javax.microedition.lcdui.Graphics;

public final class PopupActor extends Actor {
   public void paintPopup(Graphics g) {
   }

   public void handleKey(int keyBits) {
   }
}
