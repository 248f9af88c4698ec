/*
 * one game, started once for the class, is driven through its menu; tests run in name order.
 * page() opens the game menu, state 10, walks down to an entry, opens it and returns Hud's private
 * lines, and two right softs close a page and the menu back to play.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

// the game's menu, the hero's pages, the map, saving
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HudTest extends Phone {
   @BeforeClass
   public static void startPhone() {
      start();
      newGame();
   }

   static String[] page(int entry) {
      press(RIGHT_SOFT);
      assertEquals(10, GameCanvas.gameState);
      for (int i = 0; i < entry; i++) {
         press(DOWN);
      }

      press(FIRE);
      return (String[]) field(Hud.class, "lines");
   }

   @Test
   public void aBannerLeavesWithTheLevel() {
      // the level's name must show first; UP then FIRE in the game menu leads to the main menu,
      // which takes the banner down, and a new game follows for the later tests.
      waitFor(() -> GameCanvas.showFloating, "the level's name");
      press(RIGHT_SOFT, UP, FIRE);
      assertEquals(1, GameCanvas.gameState);
      sleep(300);
      assertFalse(GameCanvas.bannerShown);
      newGame();
   }

   @Test
   public void aPagesShowStatusItemsAndTasks() {
      GameCanvas.hero.addItem(45, 2);
      Task.tasks[12].progress = 1;
      assertEquals("Cấp: 1", page(0)[1]);
      press(RIGHT_SOFT);
      assertEquals(10, GameCanvas.gameState);
      press(DOWN, FIRE);
      assertEquals("Chìa khóa cổng x2", ((String[]) field(Hud.class, "lines"))[0]);
      press(RIGHT_SOFT, RIGHT_SOFT);
      assertEquals(3, GameCanvas.gameState);
      assertEquals("Giúp trưởng làng: 1", page(2)[0]);
      press(RIGHT_SOFT, RIGHT_SOFT);
   }

   @Test
   public void bMapShowsTheLevelUntilAKey() {
      page(3);
      // entry 3 is the map, state 15, with an 80-pixel-wide small map; any key, here LEFT, goes
      // back to the menu.
      assertEquals(15, GameCanvas.gameState);
      assertEquals(80, Hud.smallMap.getWidth());
      press(LEFT);
      assertEquals(10, GameCanvas.gameState);
      press(RIGHT_SOFT);
   }

   @Test
   public void cSaveFromTheMenuThenContinue() throws Exception {
      GameCanvas.hero.setPosition((short) 70, (short) 100);
      // entry 4 saves and shows a toast; after the restart, FIRE continues the save with the hero
      // at (70, 100).
      page(4);
      assertEquals(true, field(GameCanvas.class, "toastShow"));
      press(FIRE);
      press(DOWN, DOWN, FIRE);
      assertEquals("back to the main menu", 1, GameCanvas.gameState);
      restart();
      press(FIRE);
      play("the saved game");
      assertEquals(70, GameCanvas.hero.info[8]);
      assertEquals(100, GameCanvas.hero.info[9]);
   }
}
