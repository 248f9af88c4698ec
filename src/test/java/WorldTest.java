/*
 * Checks what the first level shows and how play moves there: the arrival banner, weather and
 * effects, the HUD, collisions, the camera, pausing, and music. The tests run in name order on one
 * game started once, and each one continues from where the hero was left.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

// walking, camera, HUD, banner, weather, effects, pause and music
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest extends Phone {
   @BeforeClass
   public static void startPhone() {
      start();
      newGame();
   }

   @Test
   public void aArrivalShowsTheLevelNameWeatherAndEffects() {
      waitFor(() -> GameCanvas.showFloating, "the level's name");
      assertNotNull(field(Weather.class, "drops"));
      // Actor 9 gains flag 128 once its effect has played through one time.
      waitFor(() -> GameCanvas.actors[9].hasFlag(128), "the effect played once");
      // The overlay in slot 10 enters hostileList only after a delay, as the single hostile.
      waitFor(() -> (Byte) field(GameCanvas.class, "hostileCount") == 1, "the overlay after its delay");
      assertEquals(10, ((short[]) field(GameCanvas.class, "hostileList"))[0]);
      // Setting attrs[9] to the lowest short must not remove the overlay from the list.
      GameCanvas.actors[10].attrs[9] = Short.MIN_VALUE;
      sleep(300);
      assertEquals("the overlay stays, however long the level is played", 1, (byte) (Byte) field(GameCanvas.class, "hostileCount"));
   }

   @Test
   public void bHudShowsTheHero() {
      Image screen = Image.createImage(176, 208);
      // The HUD is painted alone onto a fresh screen-sized image, and one pixel at (3, 4) is read
      // with its alpha masked off.
      Hud.paint(screen.getGraphics());
      int[] pixel = new int[1];
      screen.getRGB(pixel, 0, 1, 3, 4, 1, 1);
      assertEquals(14688288, pixel[0] & 16777215);
   }

   @Test
   public void cSolidActorsAndWallsStopTheWalk() {
      Hero hero = GameCanvas.hero;
      assertEquals(0, GameCanvas.camX);
      hold(RIGHT, 1500);
      // The hero starts at x 48 and stops 12 pixels short of the NPC at 96, facing right
      // (direction 3).
      assertEquals("the NPC stands in the way", 84, hero.info[8]);
      assertEquals(3, hero.direction);
      hold(DOWN, 600);
      hold(RIGHT, 1500);
      // The map's wall fills column 9 in rows 4 to 8, starting at x 9 × 16 = 144; the hero stops 6
      // pixels before it, at 138.
      assertEquals("the wall at column 9", 138, hero.info[8]);
      // The camera keeps the hero 88 pixels from its left edge, half the screen's width.
      assertEquals(hero.info[8] - 88, GameCanvas.camX);
      short[] drawn = GameCanvas.aniList;
      // The first visibleCount entries of aniList are ordered from the largest y to the smallest.
      for (int i = 1; i < GameCanvas.visibleCount; i++) {
         assertTrue(GameCanvas.actors[drawn[i - 1]].info[9] >= GameCanvas.actors[drawn[i]].info[9]);
      }
   }

   @Test
   public void dCameraStopsAtTheMapsEdges() {
      hold(DOWN, 3000);
      // The camera stops where its bottom meets the map's: 16 rows × 16 = 256, minus 208, gives a
      // camY of 48.
      assertEquals(GameMap.pixelHeight() - 208, GameCanvas.camY);
   }

   @Test
   public void eHidingPausesTheGameAndItsMusic() throws Exception {
      Player music = (Player) field(Sound.class, "player");
      assertEquals(Player.STARTED, music.getState());
      // After a pause and a restart the game stays paused and the music stopped, keys do not move
      // the hero, and right soft resumes both.
      MIDletBridge.getMIDletAccess().pauseApp();
      sleep(200);
      MIDletBridge.getMIDletAccess().startApp();
      assertTrue(GameCanvas.paused);
      assertNotEquals(Player.STARTED, music.getState());
      short x = GameCanvas.hero.info[8];
      hold(UP, 500);
      assertEquals(x, GameCanvas.hero.info[8]);
      press(RIGHT_SOFT);
      assertFalse(GameCanvas.paused);
      assertEquals(Player.STARTED, music.getState());
   }
}
