/*
 * the main menu of a phone started once, with no game, is walked through its pages; tests run in
 * name order, so zExit, which destroys the MIDlet, runs last. select() presses DOWN at most ten
 * times until the wanted item is selected.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

// the start, the main menu and its pages
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends Phone {
   @BeforeClass
   public static void startPhone() {
      start();
   }

   static void select(int item) {
      for (int i = 0; i < 10 && mainSelection() != item; i++) {
         press(DOWN);
      }
   }

   @Test
   public void startShowsTheMenuAnimation() {
      assertNotNull(Animation.animations[10]);
      assertTrue(GameCanvas.running);
   }

   @Test
   public void menuWalksTheItemsSkippingTheEmptyOneAndWraps() {
      select(0);
      // item 2 is empty and skipped: DOWN twice from 0 lands on 3, UP from 3 on 1, UP twice from 1
      // wraps through 0 to 9, and RIGHT moves on like DOWN.
      press(DOWN, DOWN);
      assertEquals(3, mainSelection());
      press(UP);
      assertEquals(1, mainSelection());
      press(UP, UP);
      assertEquals(9, mainSelection());
      press(RIGHT);
      assertEquals(0, mainSelection());
   }

   @Test
   public void aboutAndLeaderboardShowAndRightSoftReturns() {
      for (int item : new int[]{6, 4}) {
         select(item);
         press(FIRE);
         // each item opens a page whose menuState is its index, and right soft returns it to -1.
         assertEquals(item, menuState());
         press(RIGHT_SOFT);
         assertEquals(-1, menuState());
      }
   }

   @Test
   public void helpTurnsPages() {
      select(7);
      // left soft opens the help page too; RIGHT and LEFT turn Util.page.
      press(LEFT_SOFT);
      assertEquals(7, menuState());
      assertTrue(Util.pages.length >= 2);
      press(RIGHT);
      assertEquals(1, Util.page);
      press(LEFT);
      assertEquals(0, Util.page);
      press(RIGHT_SOFT);
      assertEquals(-1, menuState());
   }

   @Test
   public void otherGamesOpenTheirLinks() {
      select(9);
      press(FIRE, RIGHT);
      assertEquals(1, (byte) (Byte) field(GameCanvas.class, "pageIndex"));
      press(LEFT_SOFT);
      // links opened through the phone are caught by Phone's logger into links.
      waitFor(() -> links.contains(Store.gameLinks[1]), "download link");
      press(RIGHT_SOFT);
      assertEquals(-1, menuState());
   }

   @Test
   public void surveyConfirmOpensItsLink() {
      select(5);
      press(FIRE, FIRE);
      waitFor(() -> links.contains(Store.surveyLink), "survey link");
      press(RIGHT_SOFT);
      assertEquals(-1, menuState());
   }

   @Test
   public void zExitCancelsThenQuits() {
      select(8);
      press(FIRE, RIGHT_SOFT);
      assertEquals(-1, menuState());
      // right soft cancels the exit question; left soft confirms, which ends the MIDlet and opens
      // the exit link.
      press(FIRE, LEFT_SOFT);
      waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet), "MIDlet destroyed");
      assertFalse(GameCanvas.running);
      assertTrue(links.contains(Store.exitLink));
   }
}
