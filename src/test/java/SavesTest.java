/*
 * a phone started once, whose record stores outlast restart(), is taken through the save slots in
 * name order: a needs no save yet, b starts a game in the first slot, c saves and continues it
 * after a restart, and d deletes it, so the stores end as a began.
 */
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

// new game, loading, save, continue, delete
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SavesTest extends Phone {
   @BeforeClass
   public static void startPhone() {
      start();
   }

   @Test
   public void aContinueWithoutSaveSaysSo() {
      assertFalse(Saves.hasSave);
      // Continue, the second item, with no save opens dialog kind 1 with the first of
      // dialogOptions; LEFT closes it to kind -1.
      press(DOWN, FIRE);
      assertEquals(1, (byte) (Byte) field(GameCanvas.class, "dialogKind"));
      assertEquals(GameCanvas.dialogOptions[0], field(GameCanvas.class, "dialogTextMsg"));
      press(LEFT);
      assertEquals(-1, (byte) (Byte) field(GameCanvas.class, "dialogKind"));
   }

   @Test
   public void bNewGameLoadsLevelZero() {
      press(UP, FIRE);
      assertEquals(0, menuState());
      assertEquals("Trống", Saves.slotLabels[0]);
      // FIRE is pressed from another thread, so getLoadStep() is sampled every 2 ms while loading
      // runs; at least five different steps must be seen.
      new Thread(() -> press(FIRE)).start();
      waitFor(() -> GameCanvas.gameState == 2, "the loading screen");
      Set<Short> seen = new HashSet<>();
      while (GameCanvas.gameState == 2) {
         seen.add(GameCanvas.getLoadStep());
         sleep(2);
      }

      assertTrue("the loading screen counted up: " + seen, seen.size() >= 5);
      play("play");
      assertEquals(0, GameCanvas.levelId);
      assertSame(GameCanvas.hero, GameCanvas.actors[0]);
      assertEquals(48, GameCanvas.hero.info[8]);
      assertTrue(GameCanvas.actors[2] instanceof Npc);
      assertEquals(320, GameMap.pixelWidth());
      assertNotNull(Script.texts);
   }

   @Test
   public void cSaveComesBackAfterRestart() throws Exception {
      Hero hero = GameCanvas.hero;
      hero.setPosition((short) 60, (short) 90);
      hero.money = 321;
      hero.attrs[12] = 4;
      Item item = new Item();
      item.id = 1;
      item.kind = 1;
      item.count = 2;
      hero.items.addElement(item);
      Script.vars[7] = 5;
      hero.setPosition((short) 64, (short) 200);
      // moving the hero onto actor 6 takes the key before the save.
      waitFor(() -> GameCanvas.actors[6].hasFlag(128), "the key taken");
      hero.setPosition((short) 60, (short) 90);
      GameCanvas.actors[4].setFlag(128);
      GameCanvas.actors[2].setPosition((short) 150, (short) 72);
      GameCanvas.saveGame();
      restart();
      assertTrue(Saves.hasSave);
      // with a save present the main menu opens on Continue, item 1.
      assertEquals(1, mainSelection());
      press(FIRE);
      play("the saved game");
      hero = GameCanvas.hero;
      assertEquals(60, hero.info[8]);
      assertEquals(90, hero.info[9]);
      assertEquals(321, hero.money);
      assertEquals(4, hero.attrs[12]);
      assertEquals(2, hero.findItem(1, (byte) 1).count);
      assertEquals(5, Script.vars[7]);
      assertTrue("the elite stays beaten", GameCanvas.actors[4].hasFlag(128));
      assertEquals("the chief stands where he was", 150, GameCanvas.actors[2].info[8]);
      assertTrue("the key stays taken", GameCanvas.actors[6].hasFlag(128));
      assertEquals(1, hero.findItem(45, (byte) 1).count);
   }

   @Test
   public void dDeleteAsksFirst() throws Exception {
      restart();
      press(UP, FIRE);
      // the slot label shows the level set in c, 4; KEY0 asks before deleting, right soft keeps
      // the save, FIRE deletes it.
      assertEquals("Hiệp sĩ - Cấp 4", Saves.slotLabels[0]);
      press(KEY0, RIGHT_SOFT);
      assertNotNull(Saves.heroes[0]);
      press(KEY0, FIRE);
      assertNull(Saves.heroes[0]);
      assertEquals("Trống", Saves.slotLabels[0]);
      restart();
      assertFalse(Saves.hasSave);
   }
}
