import java.util.Vector;

// the player's character; attrs: 0 HP, 1 max HP, 2 MP, 3 max MP, 4 attack, 5 defence, 6 speed, 12 level
public final class Hero extends Actor {
   public static byte freeRevives = 3;
   public boolean hasTown;
   public boolean fresh = true;
   public boolean buffed;
   public int exp;
   public int money;
   public byte job;
   public Actor pet;
   Vector items = new Vector();
   private int attackTicks;

   // a new character: the hero record's 12 is the job, 13 the money to start with
   public void initNew() {
      job = (byte) info[12];
      money = info[13];
      exp = 0;
      attrs[12] = 1;
      recalcStats();
      attrs[0] = attrs[1];
      attrs[2] = attrs[3];
   }

   public void recalcStats() {
      int level = attrs[12];
      attrs[1] = (short) (80 + 20 * level);
      attrs[3] = (short) (20 + 5 * level);
      attrs[4] = (short) (8 + 3 * level);
      attrs[5] = (short) (2 * level);
      attrs[6] = 3;
   }

   public void revive() {
      if (freeRevives > 0) {
         freeRevives--;
      }

      attrs[0] = attrs[1];
      attrs[2] = attrs[3];
      setFlag(88);
      setAction((short) 0);
   }

   // fire swings at what stands in front (where the level lets him fight, flag 1024); the arrows walk him by his
   // speed a frame, facing and animating that way
   public void update() {
      if (GameCanvas.hasFlag((byte) 2)) {
         Enemy.waves();
      }

      if (Input.isPressed(8192)) {
         GameCanvas.setState((byte) 10);
         return;
      }

      if (attackTicks > 0) {
         attackTicks--;
         return;
      }

      if (Input.isPressed(16384) && hasFlag(1024)) {
         setAction((short) 2);
         attackTicks = 4;
         for (int i = 0; i < GameCanvas.actors.length; i++) {
            Actor actor = GameCanvas.actors[i];
            if (actor instanceof Enemy && !actor.hasFlag(128) && Util.intersects(front(), actor.bounds())) {
               Actor.focusedId = (short) i;
               ((Enemy) actor).hurt(attrs[4]);
            }
         }

         return;
      }

      int keys = Input.state;
      int dx = (keys & 8) != 0 ? 1 : (keys & 4) != 0 ? -1 : 0;
      int dy = dx != 0 ? 0 : (keys & 2) != 0 ? 1 : (keys & 1) != 0 ? -1 : 0;
      if (dx == 0 && dy == 0) {
         setAction((short) 0);
         return;
      }

      setDirection((short) (dx < 0 ? 1 : dx > 0 ? 3 : dy < 0 ? 2 : 0));
      setAction((short) 1);
      for (int i = 0; i < attrs[6] && move(dx, dy); i++) {
      }
   }

   // his defence takes off what it can, never all; at HP 0 he falls and the death screen shows
   void hurt(int damage) {
      attrs[0] -= Math.max(1, damage - attrs[5]);
      if (attrs[0] <= 0) {
         attrs[0] = 0;
         clearFlag(88);
         GameCanvas.setState((byte) 4);
      }
   }

   // a defeated enemy's experience and money; each level wants 100 experience a level more
   void reward(int experience, int gold) {
      exp += experience;
      money += gold;
      GameCanvas.showToast(String.valueOf(experience), (byte) 1);
      GameCanvas.showToast(String.valueOf(gold), (byte) 0);
      while (exp >= attrs[12] * 100) {
         exp -= attrs[12] * 100;
         attrs[12]++;
         recalcStats();
         attrs[0] = attrs[1];
         attrs[2] = attrs[3];
      }
   }

   void addItem(int itemId, int count) {
      Item item = findItem(itemId, (byte) 1);
      if (item == null) {
         item = new Item();
         item.id = (short) itemId;
         item.kind = 1;
         items.addElement(item);
      }

      item.count += count;
   }

   public void resetMotion() {
      setAction((short) 0);
   }

   public void onSceneLoaded() {
      if (GameCanvas.levelId == 15) {
         hasTown = true;
      }
   }

   public void refreshStatus() {
      recalcStats();
      attrs[0] = (short) Math.min(attrs[0], attrs[1]);
      attrs[2] = (short) Math.min(attrs[2], attrs[3]);
   }

   public Item findItem(int itemId, byte kind) {
      for (int i = 0; i < items.size(); i++) {
         Item item = (Item) items.elementAt(i);
         if (item.id == itemId && item.kind == kind) {
            return item;
         }
      }

      return null;
   }

   public void removeItem(Item item, int count) {
      if ((item.count -= count) <= 0) {
         items.removeElement(item);
      }
   }
}
