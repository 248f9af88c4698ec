import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggingEvent;

import static org.junit.Assert.assertTrue;

// runs GameMidlet in MicroEmulator without a window and presses the phone's keys (Nokia codes)
public class Phone {
   /**
    * Navigation keys have negative codes. KEY0 is the character code of '0'.
    */
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY0 = 48;
   /**
    * Every URL the emulator was asked to open, gathered from its log.
    */
   static final Vector<String> links = new Vector<>();
   /**
    * Set on the emulator's thread and read on the test thread, hence volatile.
    */
   static volatile Thread ended;

   // the MIDlet started as the phone starts it, shown up to the main menu
   static void start() {
      Logger.addAppender((LoggingEvent e) -> {
         String m = e.getMessage();
         if (m != null && m.contains("handle the following URL: ")) {
            // The 5 skips "URL: " itself.
            links.add(m.substring(m.indexOf("URL: ") + 5));
         }

         if ("notifyDestroyed".equals(m)) {
            // The thread that logged the destroy is kept so restart() can join it.
            ended = Thread.currentThread();
         }
      });
      // The emulator's main does not return, so it runs on its own thread. The system class loader
      // lets the tests read the same statics the MIDlet uses.
      new Thread(() -> Headless.main(new String[]{"--appclassloader", "system", "GameMidlet"})).start();
      waitFor(() -> GameCanvas.gameState == 1, "main menu");
   }

   // the MIDlet destroyed (its game thread through, the phone's launcher started from it) and started again, with the record stores it wrote
   static void restart() throws Exception {
      // Cleared first, so the wait below sees only this destroy.
      ended = null;
      MIDletBridge.getMIDletAccess().destroyApp(true);
      waitFor(() -> ended != null, "MIDlet ended");
      ended.join(20000);
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
      waitFor(() -> GameCanvas.gameState == 1, "main menu again");
   }

   static void press(int... codes) {
      for (int code : codes) {
         // Each key is held 150 ms with 120 ms after, 270 ms per key.
         hold(code, 150);
         sleep(120);
      }
   }

   static void hold(int code, int ms) {
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
      sleep(ms);
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
   }

   static void waitFor(BooleanSupplier condition, String what) {
      // At most 400 tries 50 ms apart, about 20 s, then the assert fails naming what was awaited.
      for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
         sleep(50);
      }

      assertTrue("waited for " + what, condition.getAsBoolean());
   }

   static void sleep(int ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }

   static Object field(Class<?> owner, String name) {
      try {
         // Only fields declared on owner itself are found. get(null) reads static fields only.
         Field field = owner.getDeclaredField(name);
         field.setAccessible(true);
         return field.get(null);
      } catch (ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
   }

   // a new game from the slot list's first slot, played from the start of level 0
   static void newGame() {
      // Neither loop has a limit, so an unreachable item or slot hangs here.
      while (mainSelection() != 0) {
         press(UP);
      }

      press(FIRE);
      while (Saves.slot != 1) {
         press(UP);
      }

      press(FIRE);
      play("level 0");
   }

   // play has begun once restoreLevel() is through
   static void play(String what) {
      waitFor(() -> GameCanvas.gameState == 3, what);
      sleep(300);
   }

   static byte menuState() {
      return (Byte) field(GameCanvas.class, "menuState");
   }

   static byte mainSelection() {
      return (Byte) field(GameCanvas.class, "mainSelection");
   }
}
