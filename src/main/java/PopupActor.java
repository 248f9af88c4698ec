import javax.microedition.lcdui.Graphics;

// a notice on the ground: the hero stepping there opens it (the level's text, record value 12) over the game;
// it takes the keys until fire or a soft key closes it
public final class PopupActor extends Actor {
   private static final short[] BOX = new short[]{8, 56, 160, 80};

   public void update() {
      if (GameCanvas.popupDialog == null && Util.intersects(GameCanvas.hero.bounds(), drawBounds())) {
         GameCanvas.popupDialog = this;
         Input.clear();
         clearFlag(8);
      }
   }

   public void paintPopup(Graphics g) {
      Util.fillBox(g, BOX, -2146099638);
      Util.drawTextBox(g, GameCanvas.strings[info[12]], (short) 6, BOX, 17, 16777215);
      TextRenderer.drawText(g, "OK", 88, BOX[1] + BOX[3] - 2, 33, 15790080);
   }

   public void handleKey(int keyBits) {
      if ((keyBits & 28672) != 0) {
         GameCanvas.popupDialog = null;
      }
   }
}
