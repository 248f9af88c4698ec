/*
 * Drives the running game by key presses to check scripted talks, a cut-scene, a popup that holds
 * the keys, and level exits that keep some variables and clear others. talk walks the hero into
 * the NPC, then presses the key each game state needs until play (state 3) returns. Along the way
 * it records every state as a string, with the dialog style and text id for state 8, such as
 * "8:0:2", plus marker strings for conditions it watches. The tests run in name order on one game
 * started once, so each one relies on the positions, variables and actor flags the previous one
 * left.
 */
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

// talking, cut-scenes, changing level, popups; the script's branches and variable scopes
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest extends Phone {
   @BeforeClass
   public static void startPhone() {
      start();
      newGame();
   }

   // fire (or right soft, where a part can be skipped) through the script; the states and dialogs it showed
   static Set<String> talk(int answer) {
      // Entries are "state" or, for state 8, "8:style:textId"; as a set keeps each entry once, the
      // tests can check only what appeared, not its order or count.
      Set<String> seen = new HashSet<>();
      hold(RIGHT, 1200);
      press(FIRE);
      // The isEmpty check keeps the loop from ending on its first pass, while the state may still
      // read 3 just after the fire press.
      while (GameCanvas.gameState != 3 || seen.isEmpty()) {
         byte state = GameCanvas.gameState;
         seen.add(state + (state == 8 ? ":" + GameCanvas.dialogStyle + ":" + GameCanvas.dialogTextId : ""));
         // Any style-0 bubble seen while Util.boxState is not 1 is recorded;
         // aTalkRunsTheWholeScript asserts this never happens.
         if (state == 8 && GameCanvas.dialogStyle == 0 && Util.boxState != 1) {
            seen.add("bubble opened again");
         }

         // Only the first page of text 0 in a style-0 bubble is redrawn and checked, since each
         // check pauses the game for a while.
         if (state == 8 && GameCanvas.dialogStyle == 0 && GameCanvas.dialogTextId == 0 && (Integer) field(GameCanvas.class, "textStart") == 0
               && drawnOutsideTheBubble()) {
            seen.add("text outside the bubble");
         }

         // The NPC in slot 2 stands at x 96 (info[8]), so any x past that during state 6 means the
         // cut-scene moved it.
         if (state == 6 && GameCanvas.actors[2].info[8] > 96) {
            seen.add("the NPC walked");
         }

         // In the option box (state 12), answer 0 fires on the first item; answer 1 presses down,
         // and the next pass, still in state 12, fires. answer is then reset, so any later option
         // box in the same talk takes its first item.
         if (state == 12) {
            sleep(300);
            press(answer == 0 ? FIRE : DOWN);
            answer = 0;
         } else if (state == 8 && Script.skippable) {
            seen.add("skip");
            press(RIGHT_SOFT);
         } else if (state == 8) {
            press(FIRE);
         }

         sleep(30);
      }

      return seen;
   }

   // the first page of the bubble's text drawn again on a black screen, the game paused meanwhile: does any of it
   // stand below the bubble?
   static boolean drawnOutsideTheBubble() {
      // The game stays paused while the bubble is read and redrawn, and is unpaused before the
      // pixel scan.
      GameCanvas.paused = true;
      sleep(150);
      // The box is read as {x, y, w, h}: the scan below treats box[1] + box[3] as the first row
      // under the bubble.
      short[] box = (short[]) field(GameCanvas.class, "dialogBox");
      // 176 by 208 is the screen size used throughout these tests.
      Image screen = Image.createImage(176, 208);
      Graphics g = screen.getGraphics();
      g.setColor(0);
      g.fillRect(0, 0, 176, 208);
      try {
         Method draw = GameCanvas.class.getDeclaredMethod("drawDialogText", Graphics.class, int.class, short[].class);
         draw.setAccessible(true);
         // The receiver is null because drawDialogText is static; it draws into the black image
         // with 2 and the bubble's box.
         draw.invoke(null, g, 2, box);
      } catch (ReflectiveOperationException e) {
         // A failed reflective lookup or call fails the test instead of passing unnoticed.
         throw new AssertionError(e);
      }

      GameCanvas.paused = false;
      int[] pixels = new int[176 * 208];
      screen.getRGB(pixels, 0, 176, 0, 0, 176, 208);
      for (int i = 0; i < pixels.length; i++) {
         // The mask drops alpha, so any non-black pixel counts, and i / 176 is its row. With the
         // box at y 150 and height 40, a lit pixel in row 190 or lower returns true. Pixels beside
         // or above the bubble are not checked.
         if ((pixels[i] & 16777215) != 0 && i / 176 >= box[1] + box[3]) {
            return true;
         }
      }

      return false;
   }

   @Test
   public void aTalkRunsTheWholeScript() {
      // In the village scene slot 2 holds the NPC and slot 12 the messenger that only cut-scenes
      // move.
      Actor npc = GameCanvas.actors[2];
      Actor messenger = GameCanvas.actors[12];
      // The hero starts at x 48 and the NPC at 96, so talk's walk to the right ends against the
      // NPC.
      Set<String> seen = talk(0);
      assertEquals("the NPC turned to the hero", 1, npc.direction);
      // The list mixes dialogs as "8:style:text", the option box (12), states 9 and 6, and "skip",
      // which talk records only when a skippable part came up.
      for (String shown : new String[]{"8:0:0", "8:1:1", "12", "8:0:2", "9", "8:3:4", "6", "8:4:5", "skip", "8:0:7", "8:5:7"}) {
         assertTrue(shown + " in " + seen, seen.contains(shown));
      }

      // talk(0) picks the first answer, so text 3, the reply to the second answer, must not
      // appear.
      assertFalse("the answer chose its reply", seen.contains("8:0:3"));
      assertFalse("bubbles show open, the following one too", seen.contains("bubble opened again"));
      assertFalse("the text and its icon stay in the bubble", seen.contains("text outside the bubble"));
      // The messenger's x minus the camera's x must lie within the 176-pixel-wide screen.
      assertTrue("the messenger walked in sight", messenger.info[8] - GameCanvas.camX < 176);
      assertEquals("the fade out and back in are through", 0, (short) (Short) field(GameCanvas.class, "fxAlpha"));
      assertTrue("the cut-scene moved the NPC", seen.contains("the NPC walked"));
      // The NPC's trailer moves it 2 pixels a frame for 20 frames right and then 20 frames left:
      // 96 + 40 - 40 = 96.
      assertEquals("and brought him back home, where a talk after a return to town plays it again", 96, npc.info[8]);
      assertTrue("the messenger left", messenger.hasFlag(128));
      // The messenger's trailer moves it 40 pixels down and 40 back up, ending at its scene y of
      // 40.
      assertEquals("from where he came", 40, messenger.info[9]);
      assertEquals(1, Script.vars[3]);
      assertEquals(1, Task.tasks[12].progress);
   }

   @Test
   public void bScriptBranchesOnVariablesAndOptions() {
      // The hero goes 48 pixels left of the NPC, on the same row, so talk's walk right ends facing
      // it.
      GameCanvas.hero.setPosition((short) 80, (short) 72);
      GameCanvas.actors[2].setPosition((short) 128, (short) 72);
      // Variable 3, left at 1 by the first test, sends this second talk straight to text 8.
      assertTrue(talk(0).contains("8:0:8"));
      // With variable 3 cleared the whole talk plays again, and answer 1 picks the second item,
      // whose reply is text 3 instead of text 2.
      Script.vars[3] = 0;
      GameCanvas.hero.setPosition((short) 80, (short) 72);
      Set<String> seen = talk(1);
      assertTrue(seen.contains("8:0:3"));
      assertFalse(seen.contains("8:0:2"));
   }

   @Test
   public void cPopupTakesTheKeysUntilClosed() {
      GameCanvas.hero.setPosition((short) 56, (short) 116);
      // The hold runs on its own thread so the test can watch the popup open while the key is
      // still down.
      new Thread(() -> hold(DOWN, 1000)).start();
      waitFor(() -> GameCanvas.popupDialog != null, "the popup");
      // The hero's y when the popup opened: neither the rest of the held key nor a fresh up key
      // may change it.
      short y = GameCanvas.hero.info[9];
      sleep(300);
      assertEquals("the held key walks no more", y, GameCanvas.hero.info[9]);
      sleep(700);
      hold(UP, 400);
      assertEquals(y, GameCanvas.hero.info[9]);
      // Fire closes the popup, which clears popupDialog.
      press(FIRE);
      assertNull(GameCanvas.popupDialog);
   }

   @Test
   public void dExitsChangeLevelAndPersistentActorsStay() {
      // The actor in slot 4 is moved so its position can be checked after leaving the village and
      // coming back.
      GameCanvas.actors[4].setPosition((short) 250, (short) 200);
      // Variable 105 is cleared by the level change while variable 50 survives it.
      Script.vars[105] = 7;
      Script.vars[50] = 3;
      // The village exit in slot 11 stands at x 296; its values 15, 56 and 216 match the level 15
      // and arrival x 56 asserted below.
      GameCanvas.hero.setPosition((short) 270, (short) 120);
      hold(RIGHT, 700);
      // State 11 is the iris that plays before the level changes.
      waitFor(() -> GameCanvas.gameState == 11, "the iris");
      play("the town");
      assertEquals(15, GameCanvas.levelId);
      assertEquals(56, GameCanvas.hero.info[8]);
      assertEquals(0, Script.vars[105]);
      assertEquals(3, Script.vars[50]);
      // The town exit in slot 3, at x 24, holds 0, 272 and 120: walking left returns to level 0 at
      // x 272.
      GameCanvas.hero.setPosition((short) 44, (short) 216);
      hold(LEFT, 700);
      play("the village again");
      assertEquals(0, GameCanvas.levelId);
      assertEquals(272, GameCanvas.hero.info[8]);
      assertEquals(250, GameCanvas.actors[4].info[8]);
      // The messenger still carries flag 128, set when it left during the first test.
      assertTrue(GameCanvas.actors[12].hasFlag(128));
   }
}
