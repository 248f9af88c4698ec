// comes at the hero when he is near (from anywhere while enraged), hits him, falls at HP 0 and gives its reward.
// Record: 12 HP, 13 attack, 14 experience, 15 money, 18 frames before a respawnable one comes back.
public class Enemy extends Actor {
   public static boolean enraged;
   private int cooldown;

   // stronger with the level's difficulty
   public void reset() {
      super.reset();
      int level = GameCanvas.getLevelDifficulty();
      // The level is kept for the reward, which adds it to both experience and money.
      attrs[12] = (short) level;
      // At difficulty 2, a record HP of 30 gives 40 HP, and the attack is the record's value + 2.
      attrs[1] = (short) (info[12] + 5 * level);
      attrs[0] = attrs[1];
      attrs[4] = (short) (info[13] + level);
   }

   public void update() {
      Hero hero = GameCanvas.hero;
      int dx = hero.info[8] - info[8];
      int dy = hero.info[9] - info[9];
      if (cooldown > 0) {
         cooldown--;
      }

      // Without hero flag 64 it stands still. Otherwise it only comes when |dx| + |dy| is at most
      // 96, unless enraged.
      if (!hero.hasFlag(64) || !enraged && Math.abs(dx) + Math.abs(dy) > 96) {
         setAction((short) 0);
         return;
      }

      setDirection(directionTo(hero));
      if (Util.intersects(front(), hero.bounds())) {
         setAction((short) 2);
         if (cooldown == 0) {
            // 20 update frames pass between two hits.
            cooldown = 20;
            hero.hurt(attrs[4]);
         }
      } else {
         setAction((short) 1);
         boolean across = Math.abs(dx) > Math.abs(dy);
         // It moves along the longer axis first and tries the other axis when that way is blocked.
         if (!move(across ? (dx > 0 ? 1 : -1) : 0, across ? 0 : (dy > 0 ? 1 : -1))) {
            move(across ? 0 : (dx > 0 ? 1 : dx < 0 ? -1 : 0), across ? (dy > 0 ? 1 : dy < 0 ? -1 : 0) : 0);
         }
      }
   }

   void hurt(int damage) {
      attrs[0] -= damage;
      if (attrs[0] <= 0) {
         setFlag(128);
         respawnTimer = info[18];
         GameCanvas.hero.reward(info[14] + attrs[12], info[15] + attrs[12]);
      }
   }

   // the arena (scene flag 2): a cleared wave counts up (var 53) and its bonus time runs; the banner after it sets
   // waveDue, and the dead then come back as the next wave (GameCanvas respawns them while waveRespawning).
   // Ten waves make a round (var 54) of the next tier (var 52).
   static void waves() {
      short[] vars = Script.vars;
      if (vars[52] == 0) {
         vars[52] = 1;
      }

      if (GameCanvas.waveDue) {
         GameCanvas.waveDue = false;
         GameCanvas.waveRespawning = true;
      }

      if (GameCanvas.waveRespawning || GameCanvas.bonusOn || GameCanvas.bonusDone) {
         return;
      }

      for (int i = 0; i < GameCanvas.actors.length; i++) {
         // A null slot is no Enemy, so only living enemies hold the wave back.
         if (GameCanvas.actors[i] instanceof Enemy && !GameCanvas.actors[i].hasFlag(128)) {
            return;
         }
      }

      if (++vars[53] == 10) {
         vars[54]++;
         // The tier climbs by one per round, up to 7.
         vars[52] = (short) Math.min(7, vars[52] + 1);
         GameCanvas.bonusDone = true;
      } else {
         GameCanvas.bonusOn = true;
      }
   }
}
