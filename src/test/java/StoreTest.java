/*
 * Drives the store through the SMS connection class, whose send fails unless Connection.accept is
 * set, and checks that purchases take effect only when paid and are kept in the ARMS_PUB save. The
 * tests run in name order on one game, each continuing from the screen and state the previous one
 * left. dieWithoutFreeRevives reaches the paid-revive offer and confirms it; askTownNpc reaches
 * the town NPC's option box and picks an item by pressing down.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

// the store and its paid revive, the SMS stand-in (unpaid unless a test says so), the full-game gate
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoreTest extends Phone {
   @BeforeClass
   public static void startPhone() {
      start();
      newGame();
   }

   static void dieWithoutFreeRevives() {
      // With no free revives and 1 health, the hero is placed 20 pixels left of the village enemy
      // at (240, 168), whose hit ends in the death screen (state 4); fire then opens the offer
      // (state 14) and left soft confirms it.
      Hero.freeRevives = 0;
      GameCanvas.hero.attrs[0] = 1;
      GameCanvas.hero.setPosition((short) 220, (short) 168);
      waitFor(() -> GameCanvas.gameState == 4, "the death screen");
      press(FIRE);
      assertEquals(14, GameCanvas.gameState);
      press(LEFT_SOFT);
   }

   // to the town, then fire at its NPC and choose an answer
   static void askTownNpc(int answer) {
      // The walk to town is skipped when the hero is already there, since the village exit leads
      // to level 15.
      if (GameCanvas.levelId != 15) {
         GameCanvas.hero.setPosition((short) 280, (short) 120);
         hold(RIGHT, 600);
         play("the town");
      }

      GameCanvas.hero.setPosition((short) 200, (short) 144);
      hold(UP, 300);
      press(FIRE);
      // Fire moves through the NPC's dialogs until the option box (state 12) opens.
      while (GameCanvas.gameState != 12) {
         press(FIRE);
      }

      sleep(300);
      // Each down press moves one item, so answer 2 selects the third.
      for (int i = 0; i < answer; i++) {
         press(DOWN);
      }

      press(FIRE);
   }

   @Test
   public void aUnpaidReviveLeavesTheHeroDead() {
      dieWithoutFreeRevives();
      // The refused send returns to the death screen, with health still 0 and nothing bought.
      waitFor(() -> GameCanvas.gameState == 4, "back to the death screen");
      assertEquals(0, GameCanvas.hero.attrs[0]);
      assertEquals(0, Store.amounts[1]);
   }

   @Test
   public void bPaidPurchasesTakeEffect() {
      // From here on the connection accepts sends, so payments go through.
      org.microemu.cldc.sms.Connection.accept = true;
      // The first test leaves the game on the death screen: fire reopens the offer and left soft
      // buys the revive.
      press(FIRE, LEFT_SOFT);
      play("the paid revive");
      // The revive fills health, attrs[0], up to attrs[1].
      assertEquals(GameCanvas.hero.attrs[1], GameCanvas.hero.attrs[0]);
      askTownNpc(2);
      while (GameCanvas.gameState != 14) {
         press(FIRE);
      }

      press(LEFT_SOFT);
      play("the full game bought");
      assertTrue(Store.unlocked[0]);
      assertEquals(1, Script.vars[129]);
      // The in-memory flag is cleared so that only reading the ARMS_PUB record can set it again.
      Store.unlocked[0] = false;
      Saves.read("ARMS_PUB", 1);
      assertTrue("kept in ARMS_PUB", Store.unlocked[0]);
      // Reset so that the following test starts unpaid again.
      org.microemu.cldc.sms.Connection.accept = false;
   }

   @Test
   public void cTheGateLocksPlayWithoutTheFullGame() {
      // Both the purchase and the variable the script checks for it are cleared, so the town
      // script takes its locked branch.
      Store.unlocked[0] = false;
      Script.vars[129] = 0;
      askTownNpc(0);
      sleep(200);
      // The first item leads to store dialog 3; the two left soft presses open and confirm its
      // offer, which stays unpaid.
      assertEquals("dialog 3", 3, (byte) (Byte) field(GameCanvas.class, "dialogId"));
      press(LEFT_SOFT);
      assertEquals(14, GameCanvas.gameState);
      press(LEFT_SOFT);
      play("the unpaid offer");
      assertEquals(0, Store.amounts[2]);
      askTownNpc(2);
      while (GameCanvas.gameState != 14) {
         press(FIRE);
      }

      press(LEFT_SOFT);
      // Refusing the full game sends the game back to a dialog (state 8) showing
      // GameCanvas.strings[0].
      waitFor(() -> GameCanvas.gameState == 8, "the lock");
      assertEquals(GameCanvas.strings[0], field(GameCanvas.class, "dialogText"));
      while (GameCanvas.gameState == 8) {
         press(FIRE);
      }

      // After that dialog is fired through, the lock comes back, and the game stays locked.
      waitFor(() -> GameCanvas.gameState == 8, "the lock again");
      assertFalse(Store.unlocked[0]);
   }
}
