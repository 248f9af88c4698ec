/*
 * one game, started once for the class, goes through fights, pickups, death and the arena; the
 * tests run in name order and each starts where the last left the hero, so e enters the arena from
 * the town d ends in, and f dies there.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

// fighting, pickups, death and the arena
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest extends Phone {
   @BeforeClass
   public static void startPhone() {
      start();
      newGame();
   }

   static Hero hero() {
      return GameCanvas.hero;
   }

   @Test
   public void aEnemyComesHitsAndFallsForItsReward() {
      // actors[3] is the enemy fought here; flag 128 stays set while it is down.
      Actor enemy = GameCanvas.actors[3];
      hero().setPosition((short) 200, (short) 168);
      hero().setDirection((short) 3);
      int hp = hero().attrs[0];
      // fighting back starts only once the enemy has hit, so it is known to be in reach.
      waitFor(() -> hero().attrs[0] < hp, "the enemy's hit");
      int exp = hero().exp;
      int money = hero().money;
      while (!enemy.hasFlag(128)) {
         press(FIRE);
      }

      // each reward adds the enemy's attrs[12]: info[14] of 10 with attrs[12] of 2 gives 12 exp.
      assertEquals(exp + enemy.info[14] + enemy.attrs[12], hero().exp);
      assertEquals(money + enemy.info[15] + enemy.attrs[12], hero().money);
      hero().setPosition((short) 120, (short) 168);
      waitFor(() -> !enemy.hasFlag(128), "the respawn");
      assertEquals(240, enemy.info[8]);
      assertEquals(enemy.attrs[1], enemy.attrs[0]);
   }

   @Test
   public void bDefenceAndLevelsFollowTheirRules() {
      Hero hero = hero();
      hero.attrs[0] = 50;
      hero.attrs[5] = 10;
      // defence attrs[5] of 10 is taken from each hit, but at least 1 is lost: a hit of 4 costs 1,
      // one of 15 costs 5.
      hero.hurt(4);
      assertEquals("at least 1", 49, hero.attrs[0]);
      hero.hurt(15);
      assertEquals(44, hero.attrs[0]);
      hero.exp = 0;
      hero.attrs[12] = 1;
      // 350 exp from level 1 climbs two levels with 50 left over, and the level up refills hp.
      hero.reward(350, 0);
      assertEquals(3, hero.attrs[12]);
      assertEquals(50, hero.exp);
      assertEquals(hero.attrs[1], hero.attrs[0]);
   }

   @Test
   public void cPickupsGiveAndTheSparkleOneComesBack() {
      Actor sparkle = GameCanvas.actors[7];
      int money = hero().money;
      hero().setPosition((short) 136, (short) 104);
      // each hold walks the hero down onto a pickup: 25 money, then one of item 45, then the
      // sparkle.
      hold(DOWN, 400);
      assertEquals(money + 25, hero().money);
      hero().setPosition((short) 64, (short) 186);
      hold(DOWN, 400);
      assertEquals(1, hero().findItem(45, (byte) 1).count);
      hero().setPosition((short) 184, (short) 60);
      hold(DOWN, 400);
      assertTrue(sparkle.hasFlag(128));
      hero().setPosition((short) 120, (short) 60);
      waitFor(() -> !sparkle.hasFlag(128), "the pickup back");
      boolean effect = false;
      for (short[] running : GameCanvas.animPlayer.effects) {
         effect |= running != null && running[1] == 58 && running[2] == 184;
      }

      assertTrue(effect);
   }

   static void die() {
      // with 1 hp and facing the enemy at x 220, its next hit opens the death screen, state 4.
      hero().attrs[0] = 1;
      hero().setPosition((short) 220, (short) 168);
      hero().setDirection((short) 3);
      waitFor(() -> GameCanvas.gameState == 4, "the death screen");
   }

   @Test
   public void dDeathOffersReviveTownAndMenu() {
      die();
      press(FIRE);
      assertEquals(3, GameCanvas.gameState);
      assertEquals(2, Hero.freeRevives);
      assertEquals(hero().attrs[1], hero().attrs[0]);
      hero().hasTown = true;
      hero().exp = 50;
      hero().money = 200;
      die();
      // the second choice sends the hero to the town, level 15, and takes a tenth: 50 exp becomes
      // 45 and 200 money 180.
      press(DOWN, FIRE);
      play("the town");
      assertEquals(15, GameCanvas.levelId);
      assertEquals(248, hero().info[8]);
      assertEquals(45, hero().exp);
      assertEquals(180, hero().money);
      assertNull("the gate's key is taken", hero().findItem(45, (byte) 1));
   }

   @Test
   public void eArenaSendsWaves() {
      hero().setPosition((short) 192, (short) 244);
      hold(DOWN, 600);
      play("the arena");
      assertEquals(14, GameCanvas.levelId);
      // actors 2 to 5 are the arena's enemies; var 53 turns 1 once a wave is cleared, and the "2S"
      // banner brings the next one.
      assertTrue("the arena's enemies wait for the first wave", GameCanvas.actors[2].hasFlag(128));
      waitFor(() -> !GameCanvas.actors[5].hasFlag(128), "the first wave");
      assertTrue(((String) field(GameCanvas.class, "floatText")).contains("1S"));
      for (int i = 2; i <= 5; i++) {
         ((Enemy) GameCanvas.actors[i]).hurt(999);
      }

      waitFor(() -> Script.vars[53] == 1, "the wave cleared");
      waitFor(() -> ((String) field(GameCanvas.class, "floatText")).contains("2S"), "the second wave's banner");
      waitFor(() -> !GameCanvas.actors[2].hasFlag(128), "the second wave");
      assertTrue(GameCanvas.getLevelDifficulty() >= 31);
   }

   @Test
   public void fMainMenuFromDeath() {
      hero().attrs[0] = 1;
      // a hit of 5 on 1 hp kills with no enemy near; the third death choice leads to the main
      // menu.
      hero().hurt(5);
      press(DOWN, DOWN, FIRE);
      assertEquals(1, GameCanvas.gameState);
   }
}
