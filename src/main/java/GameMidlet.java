/*
 * Runs the game as a MIDlet: startApp creates the canvas only once and shows it on each start,
 * pauseApp passes on hideNotify, and destroyApp clears GameCanvas.running.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {
   private GameCanvas canvas;

   protected void startApp() {
      if (canvas == null) {
         canvas = new GameCanvas(this);
      }

      Display.getDisplay(this).setCurrent(canvas);
   }

   protected void pauseApp() {
      canvas.hideNotify();
   }

   protected void destroyApp(boolean unconditional) {
      GameCanvas.running = false;
   }
}
