// the fixed texts, from string bank 0: single texts first, then sections that start with their length
public final class Texts {
   public static String helpText;
   public static String aboutText;
   public static String[] levelNames;
   public static String[] tips;
   public static String[] jobNames;
   public static String[] itemNames;
   public static String[] taskNames;
   private static String emptySlot;
   static String levelWord;
   /**
    * Index of the next unread entry in GameCanvas.strings while init reads the sections.
    */
   private static int at;

   public static void init() {
      String[] strings = GameCanvas.strings;
      aboutText = strings[0];
      helpText = strings[1];
      Store.surveyLink = strings[2];
      // An empty exit text means no link at all, so the field is null.
      Store.exitLink = strings[3].length() > 0 ? strings[3] : null;
      emptySlot = strings[4];
      levelWord = strings[5];
      // Entries 0 to 5 hold single texts, so the sections start at 6, and the section() calls
      // below must follow the bank's order.
      at = 6;
      Store.gameLinks = section();
      Store.gameInfo = section();
      levelNames = section();
      GameCanvas.dialogOptions = section();
      jobNames = section();
      itemNames = section();
      taskNames = section();
      tips = section();
   }

   private static String[] section() {
      // A section's first entry is its count as decimal text: "3" at index 6 takes entries 7 to 9
      // and leaves at 10.
      String[] out = new String[Integer.parseInt(GameCanvas.strings[at++])];
      System.arraycopy(GameCanvas.strings, at, out, 0, out.length);
      at += out.length;
      return out;
   }

   // a used slot names its hero: job and level
   public static void prepareSlots() {
      for (int i = 0; i < Saves.slotLabels.length; i++) {
         Hero hero = Saves.heroes[i];
         Saves.slotLabels[i] = hero == null ? emptySlot : jobNames[hero.job] + " - " + levelWord + " " + hero.attrs[12];
      }
   }
}
