import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// the level's scripts ("script.bin": an int offset per level, then the level's scripts, texts and option boxes).
// A command is an opcode and four arguments; see run() for what each does.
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
   private static int script = -1;
   private static int pc;

   // variables 0-99 belong to a game, 100-119 to a scene, from 120 on to the phone (129: the full game bought)
   public static void init() {
      vars = new short[140];
      varScopes = new byte[vars.length];
      for (int i = 0; i < 120; i++) {
         // Variables from 120 on keep scope 0.
         varScopes[i] = (byte) (i < 100 ? 1 : 2);
      }
   }

   public static void reset() {
      for (int i = 0; i < vars.length; i++) {
         vars[i] = 0;
      }

      script = -1;
   }

   public static void loadLevel(byte level) {
      script = -1;
      try {
         DataInputStream in = Util.openLevel("script.bin", level);
         // Each level holds a count of scripts; each script holds a count of commands; each
         // command is an opcode byte and four shorts.
         commands = new byte[in.readShort()][];
         commandArgs = new short[commands.length][];
         for (int i = 0; i < commands.length; i++) {
            commands[i] = new byte[in.readShort()];
            // Command j's arguments sit at j * 4 to j * 4 + 3.
            commandArgs[i] = new short[commands[i].length * 4];
            for (int j = 0; j < commands[i].length; j++) {
               commands[i][j] = in.readByte();
               for (int k = 0; k < 4; k++) {
                  commandArgs[i][j * 4 + k] = in.readShort();
               }
            }
         }

         texts = new String[in.readShort()];
         textSigns = new short[texts.length][];
         for (int i = 0; i < texts.length; i++) {
            texts[i] = in.readUTF();
            // Each text carries a count of signs, three shorts each.
            textSigns[i] = new short[in.readShort() * 3];
            for (int j = 0; j < textSigns[i].length; j++) {
               textSigns[i][j] = in.readShort();
            }
         }

         optionTitles = new String[in.readShort()];
         optionTexts = new String[optionTitles.length][];
         for (int i = 0; i < optionTitles.length; i++) {
            optionTitles[i] = in.readUTF();
            // The option count is a single byte.
            optionTexts[i] = new String[in.readByte()];
            for (int j = 0; j < optionTexts[i].length; j++) {
               optionTexts[i][j] = in.readUTF();
            }
         }

         in.close();
      } catch (Exception e) {
         Debug.log("Script.loadLevel(): " + level + " " + e);
      }
   }

   // the actor that starts a script is its speaker
   public static void start(int id, Actor actor) {
      script = id;
      pc = 0;
      speaker = actor;
      GameCanvas.setState((byte) 7);
   }

   // state 7: runs commands until one shows something, or while a fade is under way; at the end play goes on
   public static void update() {
      while (GameCanvas.gameState == 7) {
         // While a fade runs, the script waits and goes on next frame.
         if (GameCanvas.screenFx[2][0] > 0) {
            return;
         }

         // Past the last command, or with no script, the per-script settings are cleared and play
         // resumes in state 3.
         if (script < 0 || pc >= commands[script].length) {
            script = -1;
            speaker = null;
            parallel = false;
            followSpeaker = false;
            skippable = false;
            skipped = false;
            autoAdvance = false;
            GameCanvas.setState((byte) 3);
            return;
         }

         // A command that changes the state, such as a dialog or a camera flight, ends the loop.
         // All other commands run in the same frame.
         if (run(false)) {
            return;
         }
      }
   }

   public static void paint(Graphics g) {
      GameCanvas.drawWorld(g);
      Hud.paint(g);
   }

   // while a dialog shows, a parallel script goes on with the commands that show nothing
   public static void step() {
      if (script >= 0 && pc < commands[script].length) {
         run(true);
      }
   }

   // runs the command at pc; true when it shows a dialog over the script
   private static boolean run(boolean quiet) {
      byte op = commands[script][pc];
      short[] args = commandArgs[script];
      int i = pc * 4;
      short a = args[i];
      short b = args[i + 1];
      short c = args[i + 2];
      short d = args[i + 3];
      // Quiet steps leave these commands and pc alone, so the main run does them once the dialog
      // is gone.
      if (quiet && (op == 1 || op == 2 || op == 7 || op == 8 || op == 9 || op == 11 || op == 13 || op == 14 || op == 19)) {
         return false;
      }

      // pc moves on before the command runs, so a jump simply overwrites it.
      pc++;
      switch (op) {
         case 0: // end
            // Setting pc to the end makes update() finish the script.
            pc = commands[script].length;
            break;
         case 1: // say text c: a the way (0 bubble, 1 box, 3 fade, 4 slide, 5 animation b-action d), b the actor
            if (!skipped) {
               GameCanvas.dialogStyle = a;
               GameCanvas.dialogActorId = b;
               GameCanvas.dialogTextId = c;
               GameCanvas.dialogAction = d;
               GameCanvas.setState((byte) 8);
            }
            break;
         case 2: // ask option box a
            GameCanvas.optionSetId = (byte) a;
            GameCanvas.setState((byte) 12);
            break;
         case 3: // unless option box a was answered b, go to c
            // Option boxes range from 0 to 15, the size of optionResults.
            if (optionResults[a] != b) {
               pc = c;
            }
            break;
         case 4: // variable a = b
            vars[a] = b;
            break;
         case 5: // unless variable a is b, go to c
            if (vars[a] != b) {
               pc = c;
            }
            break;
         case 6: // go to a
            pc = a;
            break;
         case 7: // the camera flies at speed c to (a, b), or to actor d where d >= 0
         case 8: // the camera jumps there
            Actor actor = d >= 0 ? GameCanvas.findActor(d) : null;
            GameCanvas.targetX = actor != null ? actor.info[8] : a;
            GameCanvas.targetY = actor != null ? actor.info[9] : b;
            GameCanvas.flySpeed = c;
            // A skipped part makes the camera jump instead of fly.
            if (op == 8 || skipped) {
               GameCanvas.jumpToTarget();
            } else {
               GameCanvas.setState((byte) 9);
            }
            break;
         case 9: // cut-scene a; actor b leaves the scene when it ends
            if (!skipped) {
               GameCanvas.currentTrailer = a;
               GameCanvas.trailerActor = GameCanvas.findActor(b);
               GameCanvas.setState((byte) 6);
            }
            break;
         case 10: // screen effect a (0 shake, 1 flash, 2 fade) for b frames, value c
            GameCanvas.addScreenFx((byte) a, b, c);
            break;
         case 11: // to level a at (b, c) facing d, through the iris
            GameCanvas.entryLevel = (byte) a;
            GameCanvas.entryX = b;
            GameCanvas.entryY = c;
            GameCanvas.entryDirection = d;
            GameCanvas.setState((byte) 11);
            break;
         case 12: // task a's progress = b
            Task.tasks[a].progress = b;
            break;
         case 13: // confirm dialog b of kind a
            GameCanvas.showDialog((byte) a, (byte) b);
            // This command alone returns true, which stops update()'s loop even though the state
            // change is left to showDialog.
            return true;
         case 14: // the store's purchase a
            Store.purchase((byte) a, false);
            break;
         case 15: // from here right soft skips (a = 1), up to here (a = 0)
            skippable = a != 0;
            // Leaving a skippable part also ends any skip that was under way.
            skipped &= skippable;
            break;
         case 16: // variable a += b
            vars[a] += b;
            break;
         case 17: // texts go on while the script runs (a), the bubble follows its speaker (b)
            parallel = a != 0;
            followSpeaker = b != 0;
            break;
         case 18: // texts turn their pages alone (a) every b frames
            autoAdvance = a != 0;
            autoDelay = b;
            break;
         case 19: // play is locked: the full game is not bought
            GameCanvas.startNewGame();
            break;
         case 20: // tip a shows as a banner
            GameCanvas.tipIndex = a;
            GameCanvas.bannerShown = true;
            break;
         default:
            Debug.log("Script: unknown command " + op);
            break;
      }

      return false;
   }
}
