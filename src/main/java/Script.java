import javax.microedition.lcdui.Graphics;

public final class Script {
   public static short[] vars;
   public static byte[] varScopes;
   public static boolean parallel;
   public static boolean followSpeaker;
   public static boolean skippable;
   public static boolean skipped;
   public static boolean autoAdvance;
   public static short autoDelay;
   public static String[] texts;
   public static short[][] textSigns;
   public static String[] optionTitles;
   public static String[][] optionTexts;
   public static int[] optionResults = new int[16];
   public static Actor speaker;
   public static byte[][] commands;
   public static short[][] commandArgs;

   // variables 0-99 belong to a game, 100-119 to a scene, from 120 on to the phone (129: the full game bought)
   public static void init() {
      vars = new short[140];
      varScopes = new byte[vars.length];
      for (int i = 0; i < 120; i++) {
         varScopes[i] = (byte) (i < 100 ? 1 : 2);
      }
   }

   public static void reset() {
      for (int i = 0; i < vars.length; i++) {
         vars[i] = 0;
      }
   }

   public static void loadLevel(byte level) {
   }

   public static void update() {
   }

   public static void paint(Graphics g) {
   }

   public static void step() {
   }
}
