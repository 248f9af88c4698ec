/*
 * Saves and loads game data in the phone's record stores, turning it into bytes with data streams.
 * Each write method puts fields in the same order its read method takes them back, with arrays and
 * lists preceded by their length, so a change to one side needs the same change to the other.
 * refresh reads every hero slot, so heroes and hasSave show which slots are filled, and delete
 * blanks a slot's two records and then refreshes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

// record stores ARMS_ROL (the hero) and ARMS_SEN (the level, the script's state and the levels' actors) hold
// record n for slot n; ARMS_PUB record 1 holds what all slots share
public final class Saves {
   /**
    * Indexed by slot minus one, since record ids start at 1.
    */
   public static Hero[] heroes = new Hero[3];
   public static byte slot = 1;
   /**
    * The slot saved last, kept in the shared record.
    */
   public static byte lastSlot = 1;
   public static boolean hasSave;
   public static String[] slotLabels = new String[3];

   public static void refresh() {
      hasSave = false;
      for (int i = 1; i <= heroes.length; i++) {
         read("ARMS_ROL", i);
         hasSave |= heroes[i - 1] != null;
      }
   }

   public static void read(String store, int n) {
      byte[] data = null;
      try {
         // The true flag creates the store when it does not exist yet, so a first run reads as no
         // data.
         RecordStore records = RecordStore.openRecordStore(store, true);
         if (n <= records.getNumRecords()) {
            data = records.getRecord(n);
         }

         records.closeRecordStore();
         // A record past the end, or one blanked by delete, gives no stream; for ARMS_ROL that
         // empties the hero slot, and for the other stores the current values are left alone.
         DataInputStream in = data == null || data.length == 0 ? null : new DataInputStream(new ByteArrayInputStream(data));
         if (store.equals("ARMS_ROL")) {
            heroes[n - 1] = in == null ? null : readHero(in);
         } else if (in != null && store.equals("ARMS_SEN")) {
            readScene(in);
         } else if (in != null) {
            // Any other store name is read as the shared record: last slot, free revives, then one
            // flag per Store.unlocked entry.
            lastSlot = in.readByte();
            Hero.freeRevives = in.readByte();
            for (int i = 0; i < Store.unlocked.length; i++) {
               Store.unlocked[i] = in.readBoolean();
            }
         }
      } catch (Exception e) {
         // Errors are logged and not rethrown, so a caller cannot tell that a read failed.
         Debug.log("Saves.read(): " + store + " " + e);
      }
   }

   // true once the record is written
   public static boolean write(String store, int n) {
      try {
         // The record is built in memory first, so put runs only after every field has been
         // written without error.
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         if (store.equals("ARMS_ROL")) {
            writeHero(out, GameCanvas.hero);
         } else if (store.equals("ARMS_SEN")) {
            writeScene(out);
         } else {
            // Writing the shared record also marks the current slot as the last one used.
            lastSlot = slot;
            out.writeByte(lastSlot);
            out.writeByte(Hero.freeRevives);
            for (int i = 0; i < Store.unlocked.length; i++) {
               out.writeBoolean(Store.unlocked[i]);
            }
         }

         put(store, n, bytes.toByteArray());
         return true;
      } catch (Exception e) {
         Debug.log("Saves.write(): " + store + " " + e);
         return false;
      }
   }

   public static void delete(byte slot) {
      try {
         // Empty records are written instead of deleted ones, so the ids stay in place; read
         // treats an empty record as no save.
         put("ARMS_ROL", slot, new byte[0]);
         put("ARMS_SEN", slot, new byte[0]);
      } catch (Exception e) {
         Debug.log("Saves.delete(): " + e);
      }

      refresh();
      Texts.prepareSlots();
   }

   private static void put(String store, int n, byte[] data) throws Exception {
      RecordStore records = RecordStore.openRecordStore(store, true);
      try {
         // setRecord needs an existing id, so empty records are added first: on a new store with n
         // = 3, three are added and then record 3 is set.
         while (records.getNumRecords() < n) {
            records.addRecord(null, 0, 0);
         }

         records.setRecord(n, data, 0, data.length);
      } finally {
         // The store is closed even when setRecord fails.
         records.closeRecordStore();
      }
   }

   private static void writeHero(DataOutputStream out, Hero hero) throws IOException {
      writeShorts(out, hero.info);
      writeShorts(out, hero.attrs);
      out.writeInt(hero.flags);
      out.writeShort(hero.direction);
      out.writeInt(hero.exp);
      out.writeInt(hero.money);
      out.writeByte(hero.job);
      out.writeBoolean(hero.hasTown);
      out.writeShort(hero.items.size());
      for (int i = 0; i < hero.items.size(); i++) {
         Item item = (Item) hero.items.elementAt(i);
         out.writeShort(item.id);
         out.writeByte(item.kind);
         out.writeShort(item.count);
      }
   }

   private static Hero readHero(DataInputStream in) throws IOException {
      Hero hero = new Hero();
      hero.info = readShorts(in);
      hero.attrs = readShorts(in);
      hero.flags = in.readInt();
      hero.direction = in.readShort();
      hero.exp = in.readInt();
      hero.money = in.readInt();
      hero.job = in.readByte();
      hero.hasTown = in.readBoolean();
      hero.fresh = false;
      for (int i = in.readShort(); i > 0; i--) {
         Item item = new Item();
         item.id = in.readShort();
         item.kind = in.readByte();
         item.count = in.readShort();
         hero.items.addElement(item);
      }

      return hero;
   }

   // the level, the script's variables, the tasks' progress and the persistent actors' states of every level visited
   private static void writeScene(DataOutputStream out) throws IOException {
      out.writeByte(GameCanvas.levelId);
      writeShorts(out, Script.vars);
      for (int i = 0; i < Task.tasks.length; i++) {
         out.writeShort(Task.tasks[i].progress);
      }

      // The current level's actors go into levelStates first, so the written table includes them.
      GameCanvas.saveActorStates(GameCanvas.levelId);
      out.writeShort(GameCanvas.levelStates.size());
      for (Enumeration levels = GameCanvas.levelStates.keys(); levels.hasMoreElements(); ) {
         String level = (String) levels.nextElement();
         byte[] states = (byte[]) GameCanvas.levelStates.get(level);
         out.writeUTF(level);
         out.writeShort(states.length);
         out.write(states);
      }
   }

   private static void readScene(DataInputStream in) throws IOException {
      GameCanvas.levelId = in.readByte();
      Script.vars = readShorts(in);
      // The number of tasks is not stored, so Task.tasks must be as long as when the save was
      // written.
      for (int i = 0; i < Task.tasks.length; i++) {
         Task.tasks[i].progress = in.readShort();
      }

      // Cleared first, so levels from a slot loaded earlier do not linger.
      GameCanvas.levelStates.clear();
      for (int i = in.readShort(); i > 0; i--) {
         String level = in.readUTF();
         byte[] states = new byte[in.readShort()];
         in.readFully(states);
         GameCanvas.levelStates.put(level, states);
      }
   }

   private static void writeShorts(DataOutputStream out, short[] values) throws IOException {
      // The length comes first: {5, -1} is written as 00 02 00 05 FF FF.
      out.writeShort(values.length);
      for (int i = 0; i < values.length; i++) {
         out.writeShort(values[i]);
      }
   }

   private static short[] readShorts(DataInputStream in) throws IOException {
      short[] values = new short[in.readShort()];
      for (int i = 0; i < values.length; i++) {
         values[i] = in.readShort();
      }

      return values;
   }
}
