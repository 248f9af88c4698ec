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
      clearFlag(128);
      setAction((short) 0);
   }

   // where he reaches: his own ground, a step ahead of where he faces
   short[] front() {
      return hitBox((short) (info[8] + (direction == 1 ? -12 : direction == 3 ? 12 : 0)), (short) (info[9] + (direction == 0 ? 12 : direction == 2 ? -12 : 0)));
   }

   // the arrows walk him by his speed a frame, facing and animating that way
   public void update() {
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
