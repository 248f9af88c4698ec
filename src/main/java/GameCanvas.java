/*
 * Runs the whole game on one full-screen canvas. The constructor sets up the subsystems and starts
 * a thread whose loop ticks timers, polls input and forces a synchronous repaint about every
 * frameDelay milliseconds. Each repaint updates and then draws the current gameState: logos, main
 * menu, level loading, play, death menu, trailers, script dialogs, camera flights, zoom
 * transitions, choice menus, store and HUD screens. setState tears down the old state and prepares
 * the new one. Levels load in numbered steps through loadStep into the shared static actors array.
 * Each frame, updateActors rebuilds the update and draw lists, runActorLogic runs the actors, and
 * drawWorld paints them with toasts, banners and modal dialogs layered on top.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
   public static MIDlet midlet;
   /**
    * Minimum frame length in milliseconds. run yields until this much time has passed since the
    * frame began, so 60 holds the loop to about 16 frames per second at most.
    */
   public static byte frameDelay = 60;
   private static byte levelCount;
   /**
    * Byte offsets into scenes.bin read from config.bin, one per level plus one extra entry.
    * loadStep skips levelOffsets[levelId] bytes before reading a level's records.
    */
   private static int[] levelOffsets;
   private static short animCount;
   public static short tileSetCount;
   private static short moduleCount;
   /**
    * Ids of the animations each level needs, indexed by level id. loadStep keeps these when it
    * releases animations, then loads them one per step.
    */
   private static short[][] levelAnimations;
   private static short classCount;
   /**
    * Parallel per-class tables read from config.bin and indexed by class id. classTypes selects
    * the Actor subclass in createActor and the culling rule in updateActors. Bits 8, 32 and 64 of
    * classFlags mark the scene settings, ammo and platform records in spawnActors.
    */
   private static short[] classIds;
   public static short[] classTypes;
   private static byte[] classAnim;
   public static byte[] classFlags;
   private static byte[] classMisc;
   private static short stringBank;
   /**
    * Flag bits of the current level, read from its scenes.bin header and tested by hasFlag. Bit 2
    * enables the timed wave handling in state 3, restoreLevel, updateActors and
    * getLevelDifficulty.
    */
   private static int sceneFlags;
   private static short actorInfoCount;
   public static String[] strings;
   private static short textIconSet;
   public static short iconSetId;
   public static short dialogSetId;
   /**
    * Five animation states for icons inside dialog text. drawDialogText raises its icon counter
    * before drawing, so only entries 1 to 4 are used.
    */
   private static short[][] iconStates;
   public static boolean running;
   /**
    * The state that was current before the last setState call. When leaving store state 14 it
    * takes Store.returnState instead, so trailers and the store know which state to hand control
    * back to.
    */
   public static byte prevGameState;
   public static byte gameState;
   /**
    * Frames spent in the current state. setState resets it to 0. The logo state switches images at
    * 15, 30 and 45 frames, and the main menu uses it for its pulsing side images.
    */
   private static int frameTicks;
   private static byte prevLevel;
   public static byte levelId;
   public static boolean skipTicks = false;
   public static byte pendingLoad = 0;
   public static boolean loadDone = false;
   public static boolean loadStarted = false;
   public static boolean menuDirty = false;
   public static boolean hasSave = false;
   private static Image skipImage = null;
   public static boolean showBg = true;
   /**
    * Animation state of the waiting icon drawn at screen centre while Script.autoAdvance is set.
    * waitIconAction picks its action in the dialogSetId animation.
    */
   private static short[] waitIconState = new short[2];
   private static short waitIconAction = 65;
   public static boolean toastOn = false;
   private static long lastFrameTime = 0L;
   public static boolean paused = false;
   public static boolean visible = true;
   public static int frameCounter = 0;
   public static boolean suspended = false;
   /**
    * Set to 1 by keyPressed when key code 6 is pressed in store state 14, and to 0 by every other
    * key. While paused, paint reads it to suspend the store.
    */
   private static short touchCount = 0;
   public static int pauseTimer = 0;
   private static boolean startFlag = false;
   private static int enterX;
   private static int enterY;
   private static int enterDirection;
   public static boolean drawDebug = false;
   private static Image logo1;
   private static Image logo2;
   private static Image logo3;
   private static Image currentImage;
   /**
    * Shared cursor. It serves the sound submenu and the death menu, and during loading it is the
    * index of the next level animation. setState(2) sets it to -1, so the first animation loading
    * step reaches index 0.
    */
   private static byte subSelection = 0;
   /**
    * Text area of the about and help pages as x, y, width and height. The menu centres it on the
    * 176 by 208 screen when a page opens.
    */
   private static short[] dialogRect = new short[4];
   /**
    * Main menu entries indexed by mainSelection. The up and down handlers skip null entries, so
    * the empty entry 2 can never be selected.
    */
   public static final String[] menuLabels = new String[]{
      "Ch\u01a1i m\u1edbi", "Ch\u01a1i ti\u1ebfp", null, "QQ", "B\u1ea3ng \u0111i\u1ec3m t\u00edch l\u0169y", "QQ",
      "Gi\u1edbi thi\u1ec7u", "Tr\u1ee3 gi\u00fap", "Tho\u00e1t", "Game kh\u00e1c"
   };
   private static byte mainSelection = 0;
   private static byte menuState = -1;
   private static final String[] soundLabels = new String[]{"\u00c2m nh\u1ea1c m\u1edf", "\u00c2m nh\u1ea1c t\u1eaft"};
   /**
    * One two-element animation state per action of menu animation 10, created when the menu is
    * entered and dropped by resetMenuState. When the selection moves, the state of the newly
    * selected entry is restarted.
    */
   private static short[][] menuStates = null;
   private static boolean confirmClear = false;
   private static boolean selectionChanged = false;
   private static boolean firstPage = true;
   /**
    * Label colours for the save slots, indexed by the job of the hero stored in each slot.
    */
   private static int[] jobColors = new int[]{16777215, 16711680, 255, 16411146};
   private static byte pageIndex = 0;
   private static Image[] recommendImages = null;
   public static boolean loading = false;
   /**
    * State of the zoom transition in state 11. First the visible box closes in to a zoomSize
    * square at the centre. Then that square shrinks by 4 pixels a frame while it moves down and to
    * the right, off the screen.
    */
   private static boolean zoomDone = false;
   private static short zoomX = 0;
   private static short zoomY = 0;
   private static short zoomDx = 0;
   private static short zoomDy = 0;
   private static short zoomSize = 80;
   private static Image coverImage = null;
   private static short[] coverState = null;
   public static byte entryLevel;
   public static short entryX;
   public static short entryY;
   public static short entryDirection;
   /**
    * Tells restoreLevel how to place the hero. 0 builds a new hero. 1 keeps the loaded save as
    * read. 2 moves the hero to enterX, enterY after a scene change. 3 rebuilds the hero and places
    * it at entryX, entryY. 4 places the loaded hero at entryX, entryY.
    */
   private static byte loadMode;
   /**
    * Wave state for levels with scene flag 2. bonusTicks counts frames of the current phase.
    * respawnCount counts actors brought back during a respawn round, and the round ends when the
    * count reaches waveSize.
    */
   private static int bonusTicks = 0;
   public static boolean bonusOn = false;
   public static boolean bonusDone = false;
   private static boolean bonusWait = false;
   public static byte waveSize = 4;
   public static int respawnCount = 0;
   public static boolean waveDue = false;
   public static boolean waveRespawning = false;
   public static boolean tutorialAllowed = true;
   private static byte bannerDelay = 0;
   public static AniPlayer animPlayer;
   public static short dialogStyle;
   public static short dialogActorId;
   public static short dialogAction;
   public static short dialogTextId;
   private static Actor dialogActor;
   private static String dialogText;
   /**
    * Markup of the current dialog text as triples of text position, kind and argument, taken from
    * Script.textSigns. dialogSignCount holds the number of triples.
    */
   private static int dialogSignCount;
   private static short[] dialogSigns;
   private static int textColor;
   private static int endColor;
   /**
    * The shown page of dialogText runs from textStart to textEnd. drawDialogText pulls textEnd
    * back when the box is full. Turning a page moves textStart to that point and sets textEnd back
    * to the full length.
    */
   private static int textStart;
   private static int textEnd;
   private static short[] dialogBox;
   private static Animation dialogAnim = null;
   private static short[] dialogAnimState = new short[2];
   private static byte iconCount = 18;
   private static short charTimer = 0;
   private static boolean boxOpen = false;
   /**
    * Alpha and phase of the style 3 caption. In phase 0 the alpha rises by 8 a frame to 255. In
    * phase 1 it falls to 0, and then the dialog ends.
    */
   private static short fadeAlpha = 0;
   private static byte fadeState = 0;
   private static byte slideState = 0;
   private static byte slideTicks = 0;
   /**
    * Camera flight of state 9. setState works out a per-frame step from flySpeed toward targetX,
    * targetY. flyTicks steps are applied before the script resumes in state 7.
    */
   public static int flySpeed;
   private static int stepX;
   private static int stepY;
   public static int targetX;
   public static int targetY;
   private static int posX;
   private static int posY;
   private static int flyTicks;
   /**
    * Loading progress from 0 to 100. Each loadStep call performs the step for the current value
    * and then adds one. State 2 finishes the level once the value reaches 100.
    */
   private static short loadProgress;
   /**
    * One record of shorts per actor of the current level, read from scenes.bin. Record 0 is the
    * hero's template, and the records are passed to Actor.init when actors are created.
    */
   public static short[][] sceneData = null;
   public static byte settingsActorId = 0;
   public static byte ammoClass = 0;
   public static short platformClass = 0;
   public static byte weatherType = -1;
   public static byte pendingLevel = 0;
   private static byte baseDifficulty = 0;
   public static int camX;
   public static int camY;
   /**
    * cameraBounds is the visible screen rectangle in world coordinates, as left, top, right,
    * bottom. cameraLimits is twice as large around the same centre, so nearby enemies keep
    * updating while off screen without being drawn.
    */
   public static short[] cameraBounds = new short[4];
   private static short[] cameraLimits = new short[4];
   private static boolean cameraLocked = false;
   private static Actor cameraTarget;
   /**
    * Actor the camera follows when a level starts, taken from the scene settings record. If it is
    * -1, missing or flagged 128, the hero is followed instead.
    */
   private static short startActorId;
   /**
    * Trailers of the current level. trailerTimes holds each trailer's length in frames,
    * trailerActors the ids of the actors taking part, and trailerData nine bytes per step for each
    * of those actors.
    */
   public static int currentTrailer;
   public static int trailerFrame;
   public static int trailerTicks;
   private static int trailerCount;
   private static short[] trailerTimes;
   private static byte[] trailerCounts;
   private static short[][] trailerActors;
   public static byte[][][] trailerData;
   public static Actor trailerActor;
   public static PopupActor popupDialog = null;
   /**
    * Index into activeList where runActorLogic resumes after an actor's update switched the game
    * to state 7, or -1 to start at the beginning.
    */
   private static int updateStart = -1;
   private static short frameSkipCount = 0;
   /**
    * Saved actor states per level, keyed by the level id as a string. saveActorStates writes an
    * entry when a level is left, and restoreLevel reads it back when the level is loaded again.
    * Entering the main menu clears it.
    */
   public static Hashtable levelStates = new Hashtable();
   public static Hero hero;
   public static short[] heroInfo = null;
   private static short actorCap;
   /**
    * All actors of the level, indexed by actor id. The first actorInfoCount slots follow the scene
    * records, and up to 70 more hold actors created at run time.
    */
   public static Actor[] actors;
   public static short activeCount;
   /**
    * Ids of the actors to update this frame, rebuilt by updateActors. addActive keeps at most 120
    * of them.
    */
   public static short[] activeList = new short[120];
   public static byte visibleCount;
   /**
    * Ids of the actors to draw, sorted by descending y. drawWorld paints from the end toward index
    * 0, so actors lower on the screen are painted last and appear in front. hostileList holds
    * class type 9 actors in the same way.
    */
   public static short[] aniList = new short[60];
   private static byte hostileCount;
   private static short[] hostileList = new short[30];
   private static byte bgCount;
   private static short[] cpList = new short[10];
   private static byte trailerActorCount;
   private static short[] trailerActorList = new short[120];
   /**
    * Per effect kind, a pair of remaining frames and a value. Kind 0 shakes the camera by the
    * value. Kind 1 flashes the screen in the pattern the value selects. Kind 2 fades to black when
    * the value is 1 and to white when it is 2.
    */
   static short[][] screenFx = new short[5][2];
   private static short fxState = 0;
   private static short fxAlpha = 0;
   private static short fxStep = 0;
   private static byte fxDir = 0;
   private static boolean fxReady = true;
   private static boolean shakeDir = false;
   private static short fxTicks = 0;
   /**
    * Ring buffer of up to four floating gain messages. toastStart is the oldest entry and
    * toastCount the number in use. toastTicks counts down the frames each entry stays visible,
    * starting from toastDuration.
    */
   private static short[] toastKinds = new short[4];
   private static String[] toastTexts = new String[4];
   private static short[] toastTicks = new short[4];
   private static byte toastDuration = 50;
   private static byte toastCount = 0;
   private static byte toastStart = 0;
   private static short toastY = 168;
   private static String dialogTextMsg = null;
   /**
    * Modal message state. dialogKind -1 means no message, 0 a timed popup, 1 a message closed by
    * any key, and 2 a confirm or cancel question. dialogId selects what closeDialog does
    * afterwards.
    */
   private static byte dialogKind = -1;
   private static byte dialogChoice = -1;
   private static byte dialogTick = 0;
   private static short[] dialogBoxRect = new short[4];
   private static byte dialogId = -1;
   public static String[] dialogOptions = null;
   private static String optionTitle;
   private static String[] optionItems;
   public static byte optionSetId;
   private static int optionIndex;
   public static boolean timedEffect = false;
   public static boolean timedEffectAlt = false;
   private static String toastMsg = "";
   private static boolean toastShow = false;
   public static boolean plainMessage = true;
   public static boolean bannerShown = false;
   public static boolean showFloating = false;
   private static boolean floatDone = false;
   private static String floatText = "";
   public static short floatTick = 0;
   public static short tipIndex = 0;
   /**
    * Banner state. floatRect holds the banner box plus an anchor point. floatState is the slide or
    * fade phase and floatAlpha the fade level. floatReady and floatLast control the repeated call
    * of startNewGame in state 3.
    */
   private static short[] floatRect = null;
   private static byte floatState = 0;
   private static int floatAlpha = 0;
   private static boolean floatReady = false;
   private static short floatLast = 0;

   static {
      // the effect player starts with room for 50 running effects
      AniPlayer player = new AniPlayer();
      if (player.effects == null) {
         player.effects = new short[50][];
      }

      if (player.states == null) {
         player.states = new short[50][];
      }

      animPlayer = player;
   }

   /**
    * Draws frame iconId of the icon animation iconSetId at x, y. A negative id is logged and
    * nothing is drawn.
    */
   public static final void drawIcon(Graphics graphics, int iconId, short x, short y) {
      if (iconId < 0) {
         Debug.log("drawPublicIcon() iconId < 0");
         return;
      }

      Animation.animations[iconSetId].drawFrame(graphics, iconId, 0, x, y, false);
   }

   /**
    * Runs the subsystem setup in a fixed order. loadConfig runs before the map and HUD setup and
    * allocates the Animation, tile set and module arrays. The game thread starts last, after
    * midlet is set, because run calls midlet.notifyDestroyed when it ends.
    */
   public GameCanvas(MIDlet owner) {
      gameState = -1;
      prevGameState = -1;
      Bootstrap.init();
      Script.init();
      Script.reset();
      loadConfig();
      GameMap.init();
      Hud.init();
      Util.init();
      Util.initTables();
      Texts.init();
      Saves.refresh();
      setState((byte) 0);
      this.setFullScreenMode(true);
      GameFont.init();
      midlet = owner;
      new Thread(this).start();
   }

   /**
    * Game loop. Each frame passes the elapsed milliseconds to Timers, polls input, and repaints
    * synchronously through serviceRepaints, so all update and draw work of a frame runs inside
    * paint. When running becomes false, the menu and scene are released, the map is freed and the
    * MIDlet is destroyed.
    */
   public final void run() {
      running = true;
      lastFrameTime = System.currentTimeMillis();

      while (running) {
         long now = System.currentTimeMillis();
         // The elapsed time covers the previous frame: 60 when that frame just met frameDelay,
         // more when paint ran long.
         Timers.tick((byte) 0, (int) (now - lastFrameTime));
         Input.poll();
         this.repaint();
         this.serviceRepaints();

         // Yields until frameDelay milliseconds have passed since this frame began. A frame that
         // already took longer goes straight on to the next one.
         while (now + frameDelay > System.currentTimeMillis()) {
            Thread.yield();
         }

         lastFrameTime = now;
      }

      resetMenuState();
      unloadScene(true);
      GameMap.release();
      midlet.notifyDestroyed();
   }

   /**
    * Runs one frame. A paused game shows only the pause screen. An open message of kind 1 or 2
    * replaces the whole frame. Otherwise the current state is updated and drawn, followed by popup
    * actors, the toast message, the wait icon and the banner. Each state checks gameState again
    * before drawing, because its update may have called setState.
    */
   public final void paint(Graphics graphics) {
      if (paused) {
         if (gameState != 14) {
            fillScreen(graphics, 0);
            TextRenderer.drawText(graphics, "T\u1ea1m d\u1eebng...", 88, 104, 17, 16777215);
            TextRenderer.drawText(graphics, "Tr\u1edf v\u1ec1", 176, 208, 40, 16777215);
         }

         // In store state 14, a key code 6 press made while paused sets pauseTimer, when it is 0,
         // to Util.random(100) % 5 + 2. The store is then marked suspended and hidden.
         if (gameState == 14 && touchCount == 1) {
            if (pauseTimer == 0) {
               pauseTimer = Util.random(100) % 5 + 2;
            }

            paused = false;
            suspended = true;
            visible = false;
         }

         // Outside the store, only key bit 8192 leaves the pause screen. It resumes sound and
         // clears input so the press does not reach the game. The store state drops the pause flag
         // at once.
         if (gameState != 14) {
            if (Input.isPressed(8192)) {
               Sound.resume();
               paused = false;
               Input.clear();
               return;
            }
         } else {
            paused = false;
         }

         return;
      }

      // Kinds 1 and 2 take over the frame. Kind 0 popups are drawn over the play scene in state 3
      // further down.
      if (dialogKind > 0) {
         drawDialog(graphics);
         return;
      }

      ++frameTicks;
      stateSwitch:
      switch (gameState) {
         case 0:
            // Shows logo1 until frame 15, logo2 until 30 and logo3 until 45. A null image falls
            // through to the next one whose time has not passed. When none is left, the main menu
            // opens.
            if (frameTicks < 15 && logo1 != null) {
               currentImage = logo1;
            } else if (frameTicks < 30 && logo2 != null) {
               currentImage = logo2;
            } else if (frameTicks < 45 && logo3 != null) {
               currentImage = logo3;
            } else {
               setState((byte) 1);
               menuState = -1;
            }

            // setState(1) above has already replaced gameState, so the logo is only drawn while
            // the logo state lasts.
            if (gameState == 0) {
               fillScreen(graphics, 16777215);
               if (currentImage != null) {
                  graphics.drawImage(currentImage, 88, 104, 3);
               }
            }
            break;
         case 1:
            // While the delete confirmation is open it takes all menu input. Key bit 20480 deletes
            // the selected slot if it holds a hero. Bit 8192 cancels.
            if (confirmClear) {
               if (Input.isPressed(20480)) {
                  if (Saves.heroes[Saves.slot - 1] != null) {
                     Saves.delete(Saves.slot);
                  }

                  confirmClear = false;
               }

               if (Input.isPressed(8192)) {
                  confirmClear = false;
               }
            } else {
               switch (menuState) {
                  // Intro page: the title animation's action 1 plays until its state returns to
                  // frame 0, tick 0. After that, any key opens the main menu.
                  case -2:
                     if (!firstPage && Input.anyKeyPressed()) {
                        menuState = -1;
                     }
                     break;
                  case -1:
                     // Confirm opens the page of the selected entry. Entry 1 continues the last
                     // used slot when it still holds a hero, and otherwise shows message dialog 0.
                     if (Input.isPressed(20480)) {
                        switch (mainSelection) {
                           case 0:
                              Texts.prepareSlots();
                              menuState = 0;
                              break;
                           case 1:
                              if (Input.isPressed(20480)) {
                                 if (Saves.hasSave && Saves.heroes[Saves.lastSlot - 1] != null) {
                                    Saves.slot = Saves.lastSlot;
                                    loadSlot(Saves.lastSlot);
                                    // Only the chosen slot's hero stays in Saves.heroes. The
                                    // others are dropped before the level loads.
                                    clearOtherSlots((byte) (Saves.lastSlot - 1));
                                 } else {
                                    showDialog((byte) 1, (byte) 0);
                                 }
                              }
                              break;
                           case 2:
                              subSelection = Sound.enabled ? (byte) 0 : (byte) 1;
                              menuState = 2;
                              break;
                           case 4:
                              menuState = 4;
                              break;
                           case 5:
                              menuState = 5;
                              break;
                           case 6:
                              // Centres a 132 by 168 box: (176 - 132) >> 1 = 22 and (208 - 168) >>
                              // 1 = 20. The shift applies after the subtraction.
                              dialogRect[2] = 132;
                              dialogRect[3] = 168;
                              dialogRect[0] = (short) (176 - dialogRect[2] >> 1);
                              dialogRect[1] = (short) (208 - dialogRect[3] >> 1);
                              menuState = 6;
                              break;
                           case 7:
                              menuState = 7;
                              dialogRect[2] = 132;
                              dialogRect[3] = 104;
                              dialogRect[0] = (short) (176 - dialogRect[2] >> 1);
                              dialogRect[1] = (short) (208 - dialogRect[3] >> 1);
                              // The help text is split into pages for this box before the help
                              // page opens, and the page number starts where Util leaves it.
                              Util.paginate(Texts.helpText, dialogRect);
                              break;
                           case 8:
                              menuState = 8;
                              break;
                           case 9:
                              pageIndex = 0;
                              // Both recommendation pictures are loaded when the page opens, and
                              // leaving the page drops them.
                              recommendImages = new Image[2];
                              recommendImages[0] = Util.loadImage("recommend1");
                              recommendImages[1] = Util.loadImage("recommend2");
                              menuState = 9;
                              break;
                           default:
                              break;
                        }
                        break;
                     }

                     // Bits 1 or 4 move up and bits 2 or 8 move down. The index wraps around the
                     // list and skips null entries, so moving down from entry 1 passes the null
                     // entry 2 and lands on 3. The new entry's menu animation action 5 + 2 × index
                     // restarts, which is action 11 for entry 3.
                     if (!Input.isPressed(1) && !Input.isPressed(4)) {
                        if (!Input.isPressed(2) && !Input.isPressed(8)) {
                           break;
                        }

                        mainSelection = (byte) (++mainSelection % menuLabels.length);
                        while (menuLabels[mainSelection] == null) {
                           mainSelection = (byte) (++mainSelection % menuLabels.length);
                        }

                        selectionChanged = true;
                        menuStates[5 + (mainSelection << 1)][0] = 0;
                        menuStates[5 + (mainSelection << 1)][1] = 0;
                        break;
                     }

                     // Adding the list length before the modulo keeps the index non-negative. From
                     // entry 0 it becomes (-1 + 10) % 10 = 9.
                     mainSelection = (byte) ((mainSelection = (byte) (--mainSelection + menuLabels.length)) % menuLabels.length);
                     while (menuLabels[mainSelection] == null) {
                        mainSelection = (byte) (--mainSelection % menuLabels.length);
                     }

                     selectionChanged = true;
                     menuStates[5 + (mainSelection << 1)][0] = 0;
                     menuStates[5 + (mainSelection << 1)][1] = 0;
                     break;
                  case 0:
                     // Slot page. Up and down move between slots 1 and 3. Bit 16 asks to delete a
                     // slot that holds a hero. Confirm starts a new game in mode 0 at level 0 for
                     // an empty slot or loads a stored one. Either way, the other slots' heroes
                     // are dropped.
                     selectSlot();
                     if (Input.isPressed(16)) {
                        if (Saves.heroes[Saves.slot - 1] != null) {
                           confirmClear = true;
                        }
                        break;
                     }

                     if (Input.isPressed(20480)) {
                        if (Saves.heroes[Saves.slot - 1] == null) {
                           loadMode = 0;
                           setLevel((byte) 0);
                        } else {
                           loadSlot(Saves.slot);
                        }

                        clearOtherSlots((byte) (Saves.slot - 1));
                        break;
                     }

                     if (Input.isPressed(8192)) {
                        menuState = -1;
                     }
                     break;
                  case 2:
                     if (Input.isPressed(8192)) {
                        menuState = -1;
                        break;
                     }

                     if (Input.isPressed(2)) {
                        subSelection = 1;
                        break;
                     }

                     if (Input.isPressed(1)) {
                        subSelection = 0;
                        break;
                     }

                     // Confirm applies the choice. "On" sets volume 30 if sound was off, "off"
                     // sets volume 0 if it was on, and either way the menu returns to the main
                     // list.
                     if (Input.isPressed(20480)) {
                        menuState = -1;
                        switch (subSelection) {
                           case 0:
                              if (!Sound.enabled) {
                                 Sound.setVolume((byte) 30);
                              }
                              break;
                           case 1:
                              if (Sound.enabled) {
                                 Sound.setVolume((byte) 0);
                                 menuState = -1;
                              }
                              break;
                           default:
                              break;
                        }
                     }
                     break;
                  case 5:
                     // Survey page: confirm opens Store.surveyLink and back returns to the main
                     // list.
                     if (Input.isPressed(20480)) {
                        Store.openLink(Store.surveyLink, true);
                        break;
                     }

                     if (Input.isPressed(8192)) {
                        menuState = -1;
                     }
                     break;
                  case 4:
                  case 6:
                     if (Input.isPressed(8192)) {
                        menuState = -1;
                     }
                     break;
                  case 7:
                     if (Input.isPressed(8192)) {
                        menuState = -1;
                     }

                     if (Input.isPressed(4)) {
                        Util.prevPage();
                     }

                     if (Input.isPressed(8)) {
                        Util.nextPage();
                     }
                     break;
                  case 8:
                     if (Input.isPressed(8192)) {
                        menuState = -1;
                        break;
                     }

                     // Confirm on the exit page opens Store.exitLink when it is set and stops the
                     // game loop. run then releases everything and destroys the MIDlet.
                     if (Input.isPressed(20480)) {
                        if (Store.exitLink != null) {
                           Store.openLink(Store.exitLink, true);
                        }

                        running = false;
                     }
                     break;
                  case 9:
                     // Left and right pick one of the two pages. Bit 4096 opens the matching entry
                     // of Store.gameLinks. Back returns to the main list and drops the pictures.
                     if (Input.isPressed(4)) {
                        pageIndex = 0;
                     }

                     if (Input.isPressed(8)) {
                        pageIndex = 1;
                     }

                     if (Input.isPressed(4096)) {
                        Store.openLink(Store.gameLinks[pageIndex], true);
                     }

                     if (Input.isPressed(8192)) {
                        menuState = -1;
                        pageIndex = 0;
                        recommendImages = null;
                     }
                     break;
                  default:
                     break;
               }
            }

            // Menu drawing runs only if the input above did not leave state 1, for example by
            // starting a load.
            if (1 == gameState) {
               switch (menuState) {
                  case -2:
                     Animation.animations[10].drawAction(graphics, 0, menuStates[0], 88, 104, false);
                     if (firstPage) {
                        Animation.animations[10].drawAction(graphics, 1, menuStates[1], 88, 104, false);
                        if (menuStates[1][0] == 0 && menuStates[1][1] == 0) {
                           firstPage = false;
                        }
                        break;
                     }

                     Animation.animations[10].drawAction(graphics, 2, menuStates[2], 88, 104, false);
                     Animation.animations[10].drawAction(graphics, 4, menuStates[4], 88, 104, false);
                     break;
                  case -1:
                     Animation.animations[10].drawAction(graphics, 0, menuStates[0], 88, 104, false);
                     Animation.animations[10].drawAction(graphics, 2, menuStates[2], 88, 104, false);
                     // Darkens a 24-pixel strip near the bottom for the selected label. On the
                     // frame after a selection change only the background is drawn, which lets the
                     // restarted entry animation begin cleanly.
                     Util.fillAlphaRect(graphics, 0, 179, 176, 24, -1728053248);
                     if (selectionChanged) {
                        selectionChanged = false;
                        break;
                     }

                     // The two copies of the menu image move 0 to 5 pixels outward with frameTicks
                     // % 6. The left copy uses transform 2, Sprite.TRANS_MIRROR in MIDP, so it
                     // faces the other way.
                     graphics.drawImage(currentImage, 128 + frameTicks % 6, 198, 36);
                     graphics.drawRegion(currentImage, 0, 0, currentImage.getWidth(), currentImage.getHeight(), 2, 48 - frameTicks % 6, 198, 40);
                     TextRenderer.drawTextPlain(graphics, menuLabels[mainSelection], 88, 197, 33);
                     break;
                  case 0:
                     fillScreen(graphics, 0);
                     Animation.animations[10].drawAction(graphics, 3, menuStates[3], 88, 104, false);
                     drawSlotMenu(graphics);
                     TextRenderer.drawOutlined(graphics, "B\u1ea5m 0 \u0111\u1ec3 x\u00f3a l\u01b0u tr\u1eef", 1, 1, 20, 15790080, 4605786);
                     break;
                  case 2:
                     fillScreen(graphics, 0);

                     for (int i = 0; i < 2; ++i) {
                        TextRenderer.drawText(graphics, soundLabels[i], 88, 104 + i * 22, 17, i == subSelection ? 16711680 : 16777215);
                     }

                     TextRenderer.drawText(graphics, "X\u00e1c nh\u1eadn", 0, 208, 36, 16777215);
                     TextRenderer.drawText(graphics, "Tr\u1edf v\u1ec1", 176, 208, 40, 16777215);
                     break;
                  case 5:
                     fillScreen(graphics, 0);
                     TextRenderer.drawText(graphics, "X\u00e1c nh\u1eadn ph\u1ecfng v\u1ea5n?", 88, 104, 33, 16777215);
                     TextRenderer.drawText(graphics, "X\u00e1c nh\u1eadn", 0, 208, 36, 16777215);
                     TextRenderer.drawText(graphics, "Tr\u1edf v\u1ec1", 176, 208, 40, 16777215);
                     break;
                  case 6:
                     fillScreen(graphics, 0);
                     Util.drawTextBox(graphics, Texts.aboutText, (short) 0, dialogRect, 17, 16777215);
                     TextRenderer.drawText(graphics, "Tr\u1edf v\u1ec1", 176, 208, 40, 16777215);
                     break;
                  case 7:
                     fillScreen(graphics, 0);
                     TextRenderer.drawText(graphics, "Tr\u1ee3 gi\u00fap", dialogRect[0], dialogRect[1] - 10, 36, 16777215);
                     // Page counter, shown as the page number plus one over the page count, for
                     // example 2/5.
                     TextRenderer.drawText(graphics, (Util.page + 1) + "/" + Util.pages.length,
                           dialogRect[0] + dialogRect[2], dialogRect[1] - 10, 40, 16777215);
                     graphics.setColor(6710886);
                     graphics.drawLine(dialogRect[0], dialogRect[1] - 5, dialogRect[0] + dialogRect[2], dialogRect[1] - 5);
                     graphics.drawLine(dialogRect[0], dialogRect[1] + dialogRect[3] + 10, dialogRect[0] + dialogRect[2], dialogRect[1] + dialogRect[3] + 10);
                     // The next and previous labels appear only when there is a page in that
                     // direction.
                     if (Util.page < Util.pages.length - 1) {
                        TextRenderer.drawText(graphics, "Sau", dialogRect[0] + dialogRect[2], dialogRect[1] + dialogRect[3] + 15, 24, 16777215);
                     }

                     if (Util.page > 0) {
                        TextRenderer.drawText(graphics, "Tr\u01b0\u1edbc", dialogRect[0], dialogRect[1] + dialogRect[3] + 15, 20, 16777215);
                     }

                     Util.drawPage(graphics, Texts.helpText, dialogRect, 13421772);
                     TextRenderer.drawText(graphics, "Tr\u1edf v\u1ec1", 176, 208, 40, 16777215);
                     break;
                  case 8:
                     fillScreen(graphics, 0);
                     TextRenderer.drawText(graphics, "B\u1ea1n mu\u1ed1n tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i?", 88, 104, 33, 16777215);
                     TextRenderer.drawText(graphics, "X\u00e1c nh\u1eadn", 0, 208, 36, 16777215);
                     TextRenderer.drawText(graphics, "H\u1ee7y b\u1ecf", 176, 208, 40, 16777215);
                     break;
                  case 9:
                     fillScreen(graphics, 0);
                     Hud.scrollOffset = 0;
                     graphics.drawImage(recommendImages[pageIndex], 88, 0, 17);
                     // The description fills the area from below the picture down to 60 pixels
                     // above the screen bottom. A picture 80 pixels high gives a box starting at y
                     // 85 and 208 - 85 - 60 = 63 pixels high.
                     Hud.drawWrappedText(graphics, Store.gameInfo[pageIndex], new short[]{5, (short) (recommendImages[pageIndex].getHeight() + 5), 166, (short) (208 - (recommendImages[pageIndex].getHeight() + 5) - 60)}, 16777215);
                     if (pageIndex == 1) {
                        TextRenderer.drawText(graphics, "<<", 68, 193, 36, 16777215);
                     }

                     if (pageIndex == 0) {
                        TextRenderer.drawText(graphics, ">>", 108, 193, 40, 16777215);
                     }

                     TextRenderer.drawText(graphics, "Download", 0, 208, 36, 16777215);
                     TextRenderer.drawText(graphics, "Tr\u1edf v\u1ec1", 176, 208, 40, 16777215);
                     break;
                  default:
                     break;
               }

               // The delete confirmation is drawn over whatever menu page is showing.
               if (confirmClear) {
                  graphics.setColor(0);
                  graphics.fillRect(0, 74, 176, 80);
                  Util.drawTextBox(graphics, "B\u1ea1n c\u00f3 mu\u1ed1n x\u00f3a l\u01b0u tr\u1eef kh\u00f4ng?", (short) 0, new short[]{5, 79, 166, 50}, 17, 16777215);
                  TextRenderer.drawText(graphics, "C\u00f3", 5, 149, 36, 16777215);
                  TextRenderer.drawText(graphics, "Kh\u00f4ng", 171, 149, 40, 16777215);
               }
            }
            break;
         case 2:
            // The loading steps run through advanceLoad. Once loadProgress reaches 100,
            // restoreLevel finishes the level here on the paint thread and switches to state 3, so
            // the loading screen is not drawn on that frame.
            if (loadProgress >= 100) {
               restoreLevel();
            }

            if (2 == gameState) {
               drawLoading(graphics);
            }
            break;
         case 3:
            // On wave levels a phase lasts 100 frames. It lasts 333 when script variable 53 equals
            // 10, or when a wave has just been cleared; bonusDone also resets variable 53. When
            // the phase ends, a banner shows variables 54 and 53 plus one, and waveDue is raised.
            if (hasFlag((byte) 2) && (bonusOn || bonusDone)) {
               int limit = 100;
               if (Script.vars[53] == 10) {
                  limit = 333;
               }

               if (bonusDone) {
                  limit = 333;
                  Script.vars[53] = 0;
               }

               // bonusOn stays true while the count is below the limit. On the frame the count
               // reaches the limit, bonusOn turns false, bonusWait turns true, and the counter
               // restarts at 0.
               if (bonusWait = !(bonusOn = bonusTicks++ < limit)) {
                  bonusDone = false;
                  resetPopup();
                  bannerShown = true;
                  floatDone = true;
                  waveDue = true;
                  floatText = " th\u1ee9 " + (Script.vars[54] + 1) + "L\u1ea7n -" + " th\u1ee9 " + (Script.vars[53] + 1) + "S\u00f3ng";
                  bonusTicks = 0;
               }
            }

            // Five frames after restoreLevel resets bannerDelay, with no popup actor open, the
            // level name banner starts. The counter then stays at 5 until the next level loads.
            if (bannerDelay < 5 && popupDialog == null && ++bannerDelay == 5) {
               bannerShown = true;
               showFloating = true;
               floatTick = 0;
            }

            // Play frame order: rebuild the update and draw lists, add trailer actors, animate and
            // update actors with mode 3, then move the camera to its target.
            updateActors();
            updateTrailers();
            runActorLogic((byte) 3);
            updateCameraFocus();
            // The timed effect lasts as many frames as script variable 57 held when it was
            // switched on.
            if (timedEffect && --Script.vars[57] <= 0) {
               timedEffect = false;
               timedEffectAlt = false;
            }

            // floatLast cycles from 0 to 99, so while floatReady is set startNewGame is called on
            // every fifth frame of this state.
            if (floatReady && (floatLast = (short) ((floatLast + 1) % 100)) % 5 == 0) {
               startNewGame();
            }

            if (3 == gameState) {
               drawSceneFrame(graphics);
               if (dialogKind == 0) {
                  drawDialog(graphics);
               }
            }
            break;
         case 4:
            // With a town there are three entries: 0 revive, 1 town, 2 main menu. Without one
            // there are two: 0 revive, 1 main menu. Up and down clamp the cursor to those ranges.
            if (Input.isPressed(1)) {
               if (hero.hasTown) {
                  subSelection = subSelection - 1 < 0 ? (byte) 0 : --subSelection;
               } else {
                  subSelection = 0;
               }
            } else if (Input.isPressed(2)) {
               if (hero.hasTown) {
                  subSelection = subSelection + 1 > 2 ? (byte) 2 : ++subSelection;
               } else {
                  subSelection = 1;
               }
            }

            if (Input.isPressed(20480)) {
               if (hero.hasTown) {
                  switch (subSelection) {
                     case 0:
                        // A free revive is used while any remain. Otherwise Store.purchase(1) is
                        // started, and the death menu stays open.
                        if (Hero.freeRevives > 0) {
                           hero.revive();
                           setState((byte) 3);
                           break;
                        }

                        Store.purchase((byte) 1, false);
                        break;
                     case 1:
                        // Returning to town costs a tenth of exp and money by integer division, so
                        // exp 95 loses 9. Attribute 0 is set to 50, and the hero re-enters level
                        // 15 at the centre of tile (15, 13), facing direction 3.
                        hero.attrs[0] = 50;
                        hero.exp -= hero.exp / 10;
                        hero.money -= hero.money / 10;
                        hero.buffed = false;
                        hero.setFlag(16);
                        hero.setFlag(64);
                        hero.setFlag(8);
                        entryLevel = 15;
                        // Tile centre: 15 whole tiles plus half a tile. With 16-pixel tiles that
                        // is 15 × 16 + 8 = 248.
                        entryX = (short) (15 * GameMap.tileWidth() + (GameMap.tileWidth() >> 1));
                        entryY = (short) (13 * GameMap.tileHeight() + (GameMap.tileHeight() >> 1));
                        entryDirection = 3;
                        resetLevelFlags();
                        enterScene(entryLevel, entryX, entryY, entryDirection);
                        break;
                     case 2:
                        setState((byte) 1);
                        break;
                     default:
                        break;
                  }
               } else {
                  switch (subSelection) {
                     case 0:
                        if (Hero.freeRevives > 0) {
                           hero.revive();
                           setState((byte) 3);
                           break;
                        }

                        Store.purchase((byte) 1, false);
                        break;
                     case 1:
                        setState((byte) 1);
                        break;
                     default:
                        break;
                  }
               }
            }

            if (4 == gameState) {
               GameMap.paint(graphics, camX, camY);
               // Util.openBox returns true once the box is open. The lines below are stacked 16
               // pixels apart, and the optional rows for free revives and the town match the
               // heights computed in setState(4).
               if (Util.openBox(graphics, dialogBox, -2146099638)) {
                  short lineY = (short) (dialogBox[1] + 4);
                  TextRenderer.drawText(graphics, "B\u1ea1n \u0111\u00e3 t\u1eed vong! M\u1eddi l\u1ef1a ch\u1ecdn ", dialogBox[0] + (dialogBox[2] >> 1) + 3, lineY, 17, 16777215);
                  graphics.setColor(16777215);
                  if (Hero.freeRevives > 0) {
                     lineY += 16;
                     TextRenderer.drawText(graphics, "( c\u00f2n th\u1eeba" + Hero.freeRevives + " l\u1ea7n h\u1ed3i sinh mi\u1ec5n ph\u00ed)", dialogBox[0] + (dialogBox[2] >> 1) + 3, lineY, 17, 2717196);
                  }

                  lineY = (short) (lineY + 16);
                  graphics.drawLine(dialogBox[0] + 8, lineY, dialogBox[0] + dialogBox[2] - 8, lineY);
                  lineY = (short) (lineY + 6);
                  TextRenderer.drawText(graphics, "H\u1ed3i sinh", dialogBox[0] + (dialogBox[2] >> 1) + 3, lineY, 17, subSelection == 0 ? 16711680 : 16777215);
                  lineY = (short) (lineY + 16);
                  if (hero.hasTown) {
                     TextRenderer.drawText(graphics, "V\u1ec1 th\u00e0nh ch\u1ee7 (kinh nghi\u1ec7m -10%, ti\u1ec1n -10%)", dialogBox[0] + (dialogBox[2] >> 1) + 3, lineY, 17, subSelection == 1 ? 16711680 : 16777215);
                     lineY += 16;
                  }

                  // The main menu entry is highlighted at index 2 with a town and at index 1
                  // without one.
                  TextRenderer.drawText(graphics, "V\u1ec1 menu ch\u00ednh", dialogBox[0] + (dialogBox[2] >> 1) + 3, lineY, 17, subSelection == (hero.hasTown ? 2 : 1) ? 16711680 : 16777215);
                  boxOpen = true;
               }
            }
            break;
         case 5:
            setState((byte) 1);
            break;
         case 6:
            updateActors();
            updateTrailers();
            runActorLogic((byte) 2);
            // A trailer runs for trailerTimes[currentTrailer] frames and then returns to the state
            // that started it. Mode 2 only animates actors, and trailer actors follow their steps
            // through playTrailer.
            trailerTicks += 3;
            if (++trailerFrame >= trailerTimes[currentTrailer]) {
               setState(prevGameState);
            } else {
               updateCameraFocus();
            }

            // The map is invalidated on every trailer frame, so it is redrawn for the moving
            // camera.
            GameMap.invalidate();
            if (6 == gameState) {
               drawWorld(graphics);
            }
            break;
         case 7:
            Script.update();
            if (7 == gameState) {
               Script.paint(graphics);
            }
            break;
         case 8:
            // A parallel script keeps stepping while its dialog is shown.
            if (Script.parallel) {
               Script.step();
            }

            dialogUpdate:
            {
               // A skipped script closes the page by moving textStart to textEnd and returns to
               // state 7.
               if (Script.skipped) {
                  textStart = textEnd;
                  setState((byte) 7);
               } else {
                  if (Script.skippable) {
                     // The skip image is loaded only while a skippable script shows a dialog.
                     // Leaving state 8 drops it.
                     if (skipImage == null) {
                        skipImage = Util.loadImage("skip");
                     }

                     if (Input.isPressed(8192)) {
                        Script.skipped = true;
                        break dialogUpdate;
                     }
                  }

                  runActorLogic((byte) 2);
                  // Style 5 has no box to open, so it counts as open at once.
                  if (dialogStyle == 5) {
                     boxOpen = true;
                  }

                  if (boxOpen) {
                     switch (dialogStyle) {
                        case 2:
                           // Style 2: keys in mask 16392 show the next page or, on the last page,
                           // close the dialog. Bit 8192 closes it at once. Input is cleared so one
                           // press turns only one page.
                           if (Input.isPressed(16392)) {
                              if (textEnd == dialogText.length()) {
                                 setState((byte) 7);
                              } else {
                                 // Next page: start where drawDialogText stopped and allow the
                                 // rest of the text again; drawDialogText cuts it at the box
                                 // height. endColor carries over the colour in effect at the cut.
                                 textStart = textEnd;
                                 textEnd = dialogText.length();
                                 textColor = endColor;
                              }

                              Input.clear();
                              break dialogUpdate;
                           }

                           if (Input.isPressed(8192)) {
                              setState((byte) 7);
                           }
                           break dialogUpdate;
                        case 3:
                           // Style 3: key 16384 during the fade-in jumps to full alpha and starts
                           // the fade-out.
                           if (Input.isPressed(16384) && fadeState == 0) {
                              fadeAlpha = 255;
                              fadeState = 1;
                           }
                           break dialogUpdate;
                        case 4:
                           break dialogUpdate;
                        case 5:
                           // Style 5 plays one pass of action dialogAction. When its state returns
                           // to frame 0, tick 0, the dialog ends.
                           dialogAnim.advance(dialogAction, dialogAnimState);
                           if (dialogAnimState[0] == 0 && dialogAnimState[1] == 0) {
                              setState((byte) 7);
                           }
                           break;
                        default:
                           break;
                     }

                     if (dialogStyle != 5) {
                        // With auto advance, a page turns after Script.autoDelay + 1 frames.
                        // Otherwise key 16384 turns it.
                        if (Script.autoAdvance) {
                           if (++charTimer > Script.autoDelay) {
                              if (textEnd == dialogText.length()) {
                                 setState((byte) 7);
                              } else {
                                 textStart = textEnd;
                                 textEnd = dialogText.length();
                                 textColor = endColor;
                              }

                              charTimer = 0;
                           }
                        } else if (Input.isPressed(16384)) {
                           if (textEnd == dialogText.length()) {
                              setState((byte) 7);
                           } else {
                              textStart = textEnd;
                              textEnd = dialogText.length();
                              textColor = endColor;
                           }

                           Input.clear();
                        }
                     }
                  }
               }
            }

            if (8 == gameState) {
               drawSceneFrame(graphics);
               switch (dialogStyle) {
                  case 0:
                     if (Util.openBubble(graphics, dialogBox, -2146099638)) {
                        // While a parallel script asks to follow the speaker, the bubble is laid
                        // out again each frame from the speaker's current screen position.
                        if (Script.parallel && Script.followSpeaker) {
                           dialogBox = layoutBubble(dialogActor, dialogText);
                        }

                        drawDialogText(graphics, 2, dialogBox);
                        boxOpen = true;
                     }
                     break;
                  case 1:
                     if (Util.openBox(graphics, dialogBox, -2146099638)) {
                        drawDialogText(graphics, 2, dialogBox);
                        boxOpen = true;
                     }
                     break;
                  case 3:
                     boxOpen = true;
                     if (fadeState == 0) {
                        // The fade moves 8 alpha per frame, so about 32 frames in and 32 out.
                        // After the fade-in peaks it turns straight into the fade-out.
                        if ((fadeAlpha += 8) >= 255) {
                           fadeAlpha = 255;
                           fadeState = 1;
                        }
                     } else if (fadeState == 1 && (fadeAlpha -= 8) <= 0) {
                        fadeAlpha = 0;
                        setState((byte) 7);
                        break stateSwitch;
                     }

                     // The background band uses half the text alpha. fadeAlpha << 24 | 0xffffff
                     // makes white text with the current alpha in the top byte.
                     Util.fillAlphaRect(graphics, 0, dialogBox[1], 176, 16, fadeAlpha / 2 << 24);
                     Util.drawTextBoxAlpha(graphics, dialogText, (short) 0, dialogBox, fadeAlpha << 24 | 0xffffff, 17, true);
                     break;
                  case 4:
                     Hud.paint(graphics);
                     // Style 4 slides the caption in and counts frames once slideText reports it
                     // done. After more than 20 frames it slides out, and the dialog ends when
                     // that slide completes.
                     if (slideState == 0) {
                        if (Util.slideText(graphics, dialogText, dialogBox, -2013265920, slideState)) {
                           boxOpen = true;
                           slideTicks++;
                        }

                        if (slideTicks > 20) {
                           slideTicks = 0;
                           slideState = 1;
                        }
                        break;
                     }

                     if (Util.slideText(graphics, dialogText, dialogBox, -2013265920, slideState)) {
                        setState((byte) 7);
                        break stateSwitch;
                     }
                     break;
                  case 5:
                     // Style 5 draws at the speaker's world position minus the camera offset.
                     dialogAnim.drawFrame(graphics, dialogAction, dialogAnimState[0], dialogActor.info[8] - camX, dialogActor.info[9] - camY, false);
                     break;
                  default:
                     break;
               }

               if (Script.skippable && skipImage != null) {
                  graphics.drawImage(skipImage, 176, 208, 40);
               }
            }
            break;
         case 9:
            // Each frame moves the view centre one step and clamps the camera again. When flyTicks
            // reaches 0 the script resumes in state 7.
            if (flyTicks == 0) {
               setState((byte) 7);
            } else {
               flyTicks--;
               posX += stepX;
               posY += stepY;
               clampCamera(posX, posY);
               updateActors();
               GameMap.invalidate();
               runActorLogic((byte) 2);
            }

            if (9 == gameState) {
               drawWorld(graphics);
            }
            break;
         case 10:
            Hud.updateMenu();
            if (10 == gameState) {
               fillScreen(graphics, 0);
               Hud.paintMenu(graphics);
            }
            break;
         case 11:
            // Phase one moves the corners inward by zoomDx, zoomDy until the box is a zoomSize
            // square at the centre. With zoomSize 80 that means zoomX 48 and zoomY 64, reached
            // with the steps of 1 and 3 set in setState(11).
            if (!zoomDone) {
               zoomX += zoomDx;
               zoomY += zoomDy;
               int maxX = 176 - zoomSize >> 1;
               int maxY = 208 - zoomSize >> 1;
               if (zoomX > maxX) {
                  zoomX = (short) maxX;
               }

               if (zoomY > maxY) {
                  zoomY = (short) maxY;
               }

               // When both limits are reached, phase two starts with steps of (176 - 48) >> 3 = 16
               // and (208 - 64) >> 3 = 18. zoomY passes 208 after 8 frames while the square
               // shrinks by 4 pixels a frame.
               if (zoomDone = zoomX == maxX && zoomY == maxY) {
                  zoomDx = (short) (176 - maxX >> 3);
                  zoomDy = (short) (208 - maxY >> 3);
               }
            } else {
               zoomX += zoomDx;
               zoomY += zoomDy;
               zoomSize = zoomSize - 4 > 0 ? (short) (zoomSize - 4) : (short) 1;
            }

            if (11 == gameState) {
               fillScreen(graphics, 0);
               int clipW = 0;
               int clipH = 0;
               if (!zoomDone) {
                  // In phase one the clip is the box between the moving corners: zoomX 20 gives a
                  // width of 176 - 40 = 136.
                  clipW = 176 - (zoomX << 1);
                  clipH = 208 - (zoomY << 1);
               } else if (zoomDone) {
                  clipW = zoomSize;
                  clipH = zoomSize;
               }

               graphics.setClip(zoomX, zoomY, clipW, clipH);
               drawWorld(graphics);
               // The cover image frames the clip area on its four sides, with different anchors
               // and a last argument from 0 to 3.
               ImageUtil.drawRegion(graphics, coverImage, 0, 0, coverImage.getWidth(), coverImage.getHeight(), zoomX, zoomY, 20, 0);
               ImageUtil.drawRegion(graphics, coverImage, 0, 0, coverImage.getWidth(), coverImage.getHeight(), zoomX, zoomY + clipH, 36, 2);
               ImageUtil.drawRegion(graphics, coverImage, 0, 0, coverImage.getWidth(), coverImage.getHeight(), zoomX, zoomY, 20, 1);
               ImageUtil.drawRegion(graphics, coverImage, 0, 0, coverImage.getWidth(), coverImage.getHeight(), zoomX + clipW, zoomY, 24, 3);
               graphics.setClip(0, 0, 176, 208);
               Animation.animations[dialogSetId].drawFrame(graphics, 66, coverState[0], 156, 188, false);
               // Cover animation action 66 advances only when the shrinking square has reached the
               // lower right and is under 88 pixels wide. The next scene is entered once the
               // square has passed below the screen and that action has ended.
               if (zoomX + clipW >= 166 && zoomY + clipH >= 198 && clipW < 88) {
                  Animation.animations[dialogSetId].advance((short) 66, coverState);
               }

               drawScreenFx(graphics);
               boolean finished = zoomY >= 208 && coverState[0] == 0 && coverState[1] == 0;
               if (finished) {
                  enterScene(entryLevel, entryX, entryY, entryDirection);
               }
            }
            break;
         case 12:
            // Up and down move the cursor within the item list. Bit 8 shows the rest of the title
            // or starts it again. Key 16384 stores the chosen index in
            // Script.optionResults[optionSetId] and resumes the script.
            if (boxOpen) {
               if (Input.isPressed(1)) {
                  if (--optionIndex < 0) {
                     optionIndex = 0;
                  }
               } else if (Input.isPressed(2) && ++optionIndex >= optionItems.length) {
                  optionIndex = optionItems.length - 1;
               }

               if (Input.isPressed(8)) {
                  if (textEnd == optionTitle.length()) {
                     textStart = 0;
                     textEnd = optionTitle.length();
                  } else {
                     textStart = textEnd;
                     textEnd = optionTitle.length();
                  }
               }

               if (Input.isPressed(16384)) {
                  Script.optionResults[optionSetId] = optionIndex;
                  setState((byte) 7);
                  Input.clear();
               }
            }

            if (12 == gameState) {
               fillScreen(graphics, 0);
               drawWorld(graphics);
               if (Util.openBox(graphics, dialogBox, -1793778102)) {
                  drawChoiceMenu(graphics, dialogBox);
                  boxOpen = true;
               }
            }
            break;
         case 13:
            // Key 4096 turns sound on and key 8192 turns it off with volume 0. Either choice opens
            // the main menu.
            if (Input.isPressed(4096)) {
               Sound.enabled = true;
               setState((byte) 1);
            } else if (Input.isPressed(8192)) {
               Sound.enabled = false;
               Sound.volume = 0;
               setState((byte) 1);
            }

            if (13 == gameState) {
               fillScreen(graphics, 0);
               if (currentImage != null) {
                  // Parts of the prompt image are cut out by fixed regions: a 43 by 43 block
                  // centred, an 85 by 15 strip below it, and two 15 by 15 marks anchored to the
                  // bottom corners.
                  graphics.drawRegion(currentImage, 0, 0, 43, 43, 0, 88, 104, 3);
                  graphics.drawRegion(currentImage, 0, 43, 85, 15, 0, 88, 134, 3);
                  graphics.drawRegion(currentImage, 43, 27, 15, 15, 0, 0, 208, 36);
                  graphics.drawRegion(currentImage, 58, 27, 15, 15, 0, 176, 208, 40);
               }
            }
            break;
         case 14:
            Store.update();
            if (gameState == 14) {
               GameMap.paint(graphics, camX, camY);
               Hud.paint(graphics);
               Store.paint(graphics);
            }
            break;
         case 15:
            Hud.updateOverlay();
            if (15 == gameState) {
               drawSceneFrame(graphics);
               Hud.paintOverlay(graphics);
            }
            break;
         case 16:
            Hud.updateScreen();
            if (16 == gameState) {
               Hud.paintScreen(graphics);
            }
            break;
         case 18:
            break;
         default:
            Debug.log("undefined game state: gameState=" + gameState);
            break;
      }

      // Popup actors paint over every state after its own drawing.
      if (popupDialog != null) {
         popupDialog.paintPopup(graphics);
      }

      if (toastShow) {
         // The height comes from an estimate of 171 pixels per line. A message 300 pixels wide
         // gives 2 lines, so 34 pixels when plain, and the box starts at 104 - 17 = 87.
         int lines = GameFont.stringWidth(toastMsg) / 171 + 1;
         if (plainMessage) {
            dialogBoxRect[3] = (short) (lines * 12 + 10);
         } else {
            dialogBoxRect[3] = (short) (lines * Metrics.lineHeight + 40);
         }

         dialogBoxRect[2] = 176;
         dialogBoxRect[1] = (short) (104 - dialogBoxRect[3] / 2);
         dialogBoxRect[0] = 0;
         // The fill spans the full width. The text area is then narrowed by 2 pixels on each side,
         // or by 5 when the message is not plain.
         Util.fillBox(graphics, dialogBoxRect, Integer.MIN_VALUE);
         dialogBoxRect[0] = 2;
         dialogBoxRect[2] = 172;
         if (!plainMessage) {
            dialogBoxRect[0] = 5;
            dialogBoxRect[2] -= 10;
         }

         Util.drawTextBox(graphics, toastMsg, (short) (plainMessage ? 6 : 2), dialogBoxRect, 17, 16777215);
      }

      if (Script.autoAdvance) {
         Animation.animations[dialogSetId].advance(waitIconAction, waitIconState);
         Animation.animations[dialogSetId].drawFrame(graphics, waitIconAction, waitIconState[0], 88, 104, false);
      }

      if (bannerShown) {
         // The banner waits while the level name banner is pending in play and a popup actor is
         // open.
         if (!showFloating || gameState != 3 || popupDialog == null) {
            boolean slide = false;
            String text = "";
            int style;
            // Text source: the level name, the wave text, or an entry of the tips table. In that
            // table tipIndex * 3 + 1 holds the style number and tipIndex * 3 + 2 the text.
            if (showFloating) {
               style = 1;
               if (levelId < Texts.levelNames.length) {
                  text = Texts.levelNames[levelId];
               }
            } else if (floatDone) {
               style = 1;
               text = floatText;
            } else {
               text = Texts.tips[tipIndex * 3 + 2];
               style = Integer.parseInt(Texts.tips[tipIndex * 3 + 1]);
            }

            if (floatRect == null) {
               floatRect = new short[6];
            }

            floatRect[0] = 0;
            floatRect[1] = 0;
            floatRect[2] = 176;
            floatRect[3] = 24;
            floatRect[4] = 88;
            floatRect[5] = 104;
            // odd styles slide in, even styles fade
            switch (style) {
               // Styles 0 and 1 sit at y 104 - 4 × 24 = 8, styles 2 and 3 at 80, and styles 4 and
               // 5 at 164.
               case 0:
                  floatRect[1] = (short) (104 - (floatRect[3] << 2));
                  break;
               case 1:
                  floatRect[1] = (short) (104 - (floatRect[3] << 2));
                  if (showFloating || floatDone) {
                     floatRect[0] += 20;
                     floatRect[2] -= 40;
                  }

                  slide = true;
                  break;
               case 2:
                  floatRect[1] = (short) (104 - floatRect[3]);
                  break;
               case 3:
                  floatRect[1] = (short) (104 - floatRect[3]);
                  slide = true;
                  break;
               case 4:
                  floatRect[1] = 164;
                  break;
               case 5:
                  floatRect[1] = 164;
                  slide = true;
                  break;
               default:
                  break;
            }

            if (slide) {
               // A style 1 banner becomes a 14-pixel strip 20 pixels lower. It slides in, stays
               // until floatTick passes 40, then slides out and closes.
               if (style == 1) {
                  floatRect[1] += 20;
                  floatRect[3] -= 10;
                  if (floatState == 0) {
                     if (Util.slideText(graphics, text, floatRect, -2013265920, (byte) 0) && ++floatTick > 40) {
                        floatState = 1;
                     }
                  } else if (Util.slideText(graphics, text, floatRect, -2013265920, (byte) 1) && ++floatTick > 41) {
                     floatTick = 0;
                     floatState = 0;
                     bannerShown = false;
                     if (showFloating) {
                        showFloating = false;
                     }
                  }
               } else {
                  // Other sliding styles show a bubble 40 pixels narrower. It closes after 100
                  // frames once it is open.
                  floatRect[0] += 15;
                  floatRect[2] -= 40;
                  if (Util.openBubble(graphics, floatRect, -2146099638)) {
                     if (++floatTick > 100) {
                        floatTick = 0;
                        bannerShown = false;
                        if (showFloating) {
                           showFloating = false;
                        }
                     }

                     Util.drawTextBox(graphics, text, (short) 6, floatRect, 17, 16777215);
                  }
               }
            } else {
               int color;
               // Fading styles raise the text alpha by 8 a frame up to 255, then lower it the same
               // way, and close at 0.
               if (floatState == 0) {
                  if (floatAlpha < 255) {
                     floatAlpha += 8;
                  }

                  if (floatAlpha >= 255) {
                     floatState = 1;
                  }

                  color = floatAlpha << 24 | 0xffffff;
                  Util.fillBox(graphics, floatRect, Integer.MIN_VALUE);
                  Util.drawTextBox(graphics, text, (short) 6, floatRect, 17, color);
               } else if (floatState == 1) {
                  if (floatAlpha >= 0) {
                     floatAlpha -= 8;
                  }

                  if (floatAlpha <= 0) {
                     bannerShown = false;
                     if (showFloating) {
                        showFloating = false;
                     }

                     floatState = 0;
                  } else {
                     color = floatAlpha << 24 | 0xffffff;
                     Util.fillBox(graphics, floatRect, Integer.MIN_VALUE);
                     Util.drawTextBox(graphics, text, (short) 6, floatRect, 17, color);
                  }
               } else {
                  color = floatAlpha << 24 | 0xffffff;
                  Util.fillBox(graphics, floatRect, Integer.MIN_VALUE);
                  Util.drawTextBox(graphics, text, (short) 6, floatRect, 17, color);
               }
            }
         }
      }

      // A skipped script blanks the screen until it ends.
      if (Script.skipped) {
         fillScreen(graphics, 0);
      }
   }

   /**
    * MIDP calls this when the canvas leaves the screen. It pauses the game and the sound and drops
    * held keys, and paint then shows the pause screen.
    */
   protected final void hideNotify() {
      paused = true;
      Sound.pause();
      Input.clear();
   }

   /**
    * Any key first dismisses an open message and is used up by it. Otherwise the absolute key code
    * is mapped to an input bit, which goes to an open popup actor or is ORed into Input.state. In
    * store state 14 the raw code also goes to Store.
    */
   protected final void keyPressed(int keyCode) {
      if (toastShow) {
         toastShow = false;
         toastMsg = "";
         plainMessage = true;
         return;
      }

      int abs = Math.abs(keyCode);
      int key = Input.mapKey(abs);
      if (popupDialog != null && !paused) {
         popupDialog.handleKey(key);
      } else {
         Input.setState(Input.state |= key);
      }

      touchCount = 0;
      if (gameState == 14) {
         if (abs == 6) {
            touchCount++;
         }

         Store.keyPressed(abs);
      }
   }

   /**
    * Clears the input bit of the released key, using the same absolute-code mapping as keyPressed.
    */
   protected final void keyReleased(int keyCode) {
      int abs = Math.abs(keyCode);
      Input.setState(Input.state &= ~Input.mapKey(abs));
   }

   /**
    * Reads both records of the 1-based slot into Saves.heroes, takes that hero, and starts loading
    * in mode 1, which keeps the saved position.
    */
   private static void loadSlot(byte slot) {
      Saves.read("ARMS_SEN", slot);
      Saves.read("ARMS_ROL", slot);
      hero = Saves.heroes[slot - 1];
      loadMode = 1;
      setState((byte) 2);
   }

   /**
    * Loads the slot like loadSlot, but enters level 11 in mode 4 at entryX, entryY and sets script
    * variable 86 to 2. The second parameter is not read.
    */
   public static void openDialog(byte slot, byte unused) {
      Saves.read("ARMS_SEN", slot);
      Saves.read("ARMS_ROL", slot);
      hero = Saves.heroes[slot - 1];
      levelId = 11;
      loadMode = 4;
      Script.vars[86] = 2;
      setState((byte) 2);
   }

   /**
    * Loads the slot's records and starts loading in mode 3. restoreLevel then builds a new hero
    * from the scene template.
    */
   public static void enterHero(byte slot) {
      Saves.read("ARMS_SEN", slot);
      Saves.read("ARMS_ROL", slot);
      hero = Saves.heroes[slot - 1];
      loadMode = 3;
      setState((byte) 2);
   }

   /**
    * Stores the entry point and saves the current level's actor states under the old levelId
    * before the id changes. It then loads the new level in mode 2, and the saved states return
    * when that level is entered again.
    */
   public static void enterScene(byte level, int x, int y, int direction) {
      enterX = x;
      enterY = y;
      enterDirection = direction;
      saveActorStates(levelId);
      loadMode = 2;
      setLevel(level);
   }

   private static void resetFxAndSkip() {
      resetScreenFx();
      Script.skipped = false;
   }

   /**
    * Finishes a load on the paint thread. It resets wave state on wave levels, reloads saved actor
    * states, sets up the hero by loadMode and enters state 3. It then resets scope 2 script
    * variables, screen effects, input, the camera and the pet's slot.
    */
   private static void restoreLevel() {
      if (hasFlag((byte) 2)) {
         bonusOn = true;
         bonusWait = false;
         respawnCount = 0;
         bonusTicks = 0;
         waveDue = false;
         waveRespawning = false;
         tutorialAllowed = true;
         Enemy.enraged = false;
      }

      byte[] saved;
      if ((saved = (byte[]) levelStates.get(String.valueOf(levelId))) != null) {
         ByteArrayInputStream bytes = new ByteArrayInputStream(saved);
         DataInputStream stream = new DataInputStream(bytes);

         // States are read in the order saveActorStates wrote them: highest index first, only for
         // actors with flag 32. The flagged set must therefore match the one that was saved, or
         // the stream is read out of step.
         for (int i = actors.length - 1; i >= 0; --i) {
            Actor actor;
            if ((actor = actors[i]) != null && actor.hasFlag(32)) {
               try {
                  actor.loadState(stream);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
      }

      resetFxAndSkip();
      switch (loadMode) {
         // Mode 0 builds a new hero from the scene's hero template and clears every scoped script
         // variable and all task progress.
         case 0:
            (hero = new Hero()).init(heroInfo);
            hero.initNew();
            resetCounters();
            hasSave = false;
            break;
         case 2:
            hero.setPosition((short) enterX, (short) enterY);
            hero.setDirection((short) enterDirection);
            break;
         case 3:
            (hero = new Hero()).fresh = false;
            hero.init(heroInfo);
            hero.recalcStats();
            hero.attrs[0] = hero.attrs[1];
            hero.attrs[2] = hero.attrs[3];
            hero.setPosition(entryX, entryY);
            hero.setDirection((short) enterDirection);
            hero.fresh = false;
            break;
         case 4:
            hero.setPosition(entryX, entryY);
            hero.setDirection((short) enterDirection);
            break;
         default:
            break;
      }

      setState((byte) 3);
      // Slot 0 holds the hero. createActor makes no object for class type 0, so the scene leaves
      // this slot empty.
      actors[0] = hero;
      hero.setAction((short) 0);
      hero.resetMotion();
      // Outside a save load, hero flag 1024 is cleared on levels with scene flag 1 and set on all
      // others.
      if (loadMode != 1) {
         if (hasFlag((byte) 1)) {
            hero.clearFlag(1024);
         } else {
            hero.setFlag(1024);
         }
      }

      // Variables with scope 2 are reset on every level load; scope 1 and the others survive
      // unless resetCounters runs.
      for (int i = 0; i < Script.vars.length; ++i) {
         if (Script.varScopes[i] == 2) {
            Script.vars[i] = 0;
         }
      }

      resetScreenFx();
      Input.clear();
      // The camera follows the scene's start actor if it exists and is not flagged 128, and the
      // hero otherwise.
      if (startActorId != -1 && actors[startActorId] != null && !actors[startActorId].hasFlag(128)) {
         setCameraTarget(actors[startActorId]);
      } else {
         setCameraTarget(hero);
      }

      updateCameraFocus();
      toastCount = 0;
      resetScreenFx();
      Actor.focusedId = -1;
      updateActors();
      // The pet is re-linked: placed on the hero, set to action 0, and given a free run-time slot
      // with its id set to that slot. If no slot is free it stays out of actors.
      if (hero.pet != null) {
         hero.pet.target = null;
         hero.pet.linked = false;
         hero.pet.setPosition(hero.info[8], hero.info[9]);
         hero.pet.setAction((short) 0);
         Actor pet = hero.pet;
         short slot;
         if ((slot = findFreeActorSlot()) != -1) {
            actors[slot] = pet;
            pet.info[1] = slot;
         }
      }

      Sound.resume();
      hero.onSceneLoaded();
      hero.refreshStatus();
      Script.vars[129] = Store.unlocked[0] ? (short) 1 : (short) 0;
      bannerDelay = 0;
   }

   /**
    * Clears every script variable with a non-zero scope and the progress of every task. Only scope
    * 0 variables survive.
    */
   private static void resetCounters() {
      for (int i = 0; i < Script.vars.length; ++i) {
         if (Script.varScopes[i] != 0) {
            Script.vars[i] = 0;
         }
      }

      for (int i = 0; i < Task.tasks.length; ++i) {
         if (Task.tasks[i] != null) {
            Task.tasks[i].progress = 0;
         }
      }
   }

   /**
    * The non-short-circuit & makes all three writes run even if one fails. The result is true only
    * when all three succeed.
    */
   public static boolean saveGame() {
      return Saves.write("ARMS_ROL", Saves.slot) & Saves.write("ARMS_SEN", Saves.slot) & Saves.write("ARMS_PUB", 1);
   }

   /**
    * Remembers the level being left and starts loading the new one. loadMode must already be set.
    */
   private static void setLevel(byte level) {
      prevLevel = levelId;
      levelId = level;
      setState((byte) 2);
   }

   public static void fillScreen(Graphics graphics, int color) {
      graphics.setColor(color);
      graphics.fillRect(0, 0, 176, 208);
   }

   /**
    * Paints one world frame: camera shake, the map, the y-sorted actors, class type 9 actors,
    * screen effects, weather, then every running effect of animPlayer.
    */
   public static void drawWorld(Graphics graphics) {
      // screen shake: alternate the camera offset every frame
      if (screenFx[0][0] > 0) {
         // Shake adds plus, then minus, the amplitude on alternate frames, so an amplitude of 3
         // gives +3, -3, and so on.
         camY += shakeDir ? -screenFx[0][1] : screenFx[0][1];
         shakeDir = !shakeDir;
         if (screenFx[0][0] > 0) {
            screenFx[0][0]--;
         } else {
            resetFx(0);
         }
      }

      GameMap.paint(graphics, camX, camY);

      for (int i = visibleCount - 1; i >= 0; --i) {
         Actor actor;
         (actor = actors[aniList[i]]).paint(graphics, actor.info[8] - camX, actor.info[9] - camY);
      }

      for (int i = hostileCount - 1; i >= 0; --i) {
         Actor actor;
         (actor = actors[hostileList[i]]).paint(graphics, actor.info[8] - camX, actor.info[9] - camY);
      }

      drawScreenFx(graphics);
      Weather.paint(graphics);
      AniPlayer player = animPlayer;

      // Each effect record holds animation id, action, x, y and flags. A record longer than 5
      // repeats the action, x and y fields in every later group of 5 shorts, and all groups share
      // one animation state.
      for (byte i = 0; i < player.effects.length; i++) {
         if (player.effects[i] != null) {
            short[] effect = player.effects[i];
            Animation animation;
            // An effect whose animation is not loaded is logged and removed.
            if ((animation = Animation.animations[effect[0]]) == null) {
               Debug.log("AniPlayer >> anime kh\u00f4ng c\u00f3 ghi v\u00e0o! animationID = " + effect[0]);
               player.remove(i);
            } else {
               // flag 4: world coordinates, flag 2: mirrored, flag 1: looping
               if ((effect[4] & 4) != 0) {
                  if (effect.length > 5) {
                     for (byte j = 0; j < effect.length; j += 5) {
                        short worldX = effect[j + 2];
                        short worldY = effect[j + 3];
                        short screenX = (short) (worldX - camX);
                        short screenY = (short) (worldY - camY);
                        animation.drawFrame(graphics, effect[j + 1], player.states[i][0], screenX, screenY, (effect[4] & 2) != 0);
                     }

                     animation.advance(effect[1], player.states[i]);
                  } else {
                     short worldX = effect[2];
                     short worldY = effect[3];
                     short screenX = (short) (worldX - camX);
                     short screenY = (short) (worldY - camY);
                     animation.drawAction(graphics, effect[1], player.states[i], screenX, screenY, (effect[4] & 2) != 0);
                  }
               } else {
                  animation.drawAction(graphics, effect[1], player.states[i], effect[2], effect[3], (effect[4] & 2) != 0);
                  animation.advance(effect[1], player.states[i]);
               }

               // Effects without flag 1 are removed once their state is back at frame 0, tick 0.
               if ((effect[4] & 1) == 0 && player.states[i][0] == 0 && player.states[i][1] == 0) {
                  player.remove(i);
               }
            }
         }
      }
   }

   /**
    * Drops the hero, actors, script data, strings and trailers, and releases every animation not
    * kept. With clearMap false, animation 0 stays loaded and the map layer is not cleared.
    */
   public static void unloadScene(boolean clearMap) {
      hero = null;
      cameraTarget = null;
      if (clearMap) {
         GameMap.layer.clear();
      }

      // One bit per animation in 64-bit words. With no bits set, every loaded animation is
      // released.
      long[] keep = new long[animCount / 64 + 1];
      if (!clearMap) {
         keep[0] |= 1L;
      }

      releaseUnused(keep);
      if (actors != null) {
         for (int i = actors.length - 1; i >= 0; --i) {
            actors[i] = null;
         }

         actors = null;
      }

      Script.commands = null;
      Script.commandArgs = null;
      Script.texts = null;
      strings = null;
      trailerTimes = null;
      trailerCounts = null;
      trailerActors = null;
      trailerData = null;
      trailerActor = null;
   }

   /**
    * Works in two phases. The first switch frees what the old state held, and the second loads
    * what the new state needs. gameState is replaced only at the end, so the enter phase still
    * sees the old state. Leaving store state 14 records Store.returnState as the previous state
    * instead of 14.
    */
   public static void setState(byte state) {
      frameTicks = 0;
      switch (gameState) {
         case 0:
            logo1 = null;
            logo2 = null;
            logo3 = null;
            currentImage = null;
            break;
         case 1:
            resetMenuState();
            break;
         case 3:
            Input.clear();
            break;
         case 4:
            subSelection = 0;
            dialogBox = null;
            break;
         case 6:
            // Leaving a trailer needs trailerActor and hero to be set. The trailer actor is
            // flagged 128 and loses flags 8 and 16, and the hero goes back to action 0 if it had a
            // trailer part.
            trailerActorCount = 0;
            currentTrailer = -1;
            trailerFrame = -1;
            trailerActor.setFlag(128);
            trailerActor.clearFlag(8);
            trailerActor.clearFlag(16);
            trailerActor = null;
            if (hero.trailerIndex >= 0) {
               hero.setAction((short) 0);
            }
            break;
         case 8:
            dialogActor = null;

            dialogText = null;
            dialogSignCount = 0;
            dialogSigns = null;
            Util.boxState = 1;
            boxOpen = false;
            skipImage = null;
            break;
         case 10:
            Hud.exitMenu();
            break;
         case 11:
            loading = false;
            zoomDone = false;
            zoomX = 0;
            zoomY = 0;
            zoomDx = 0;
            zoomDy = 0;
            coverImage = null;
            coverState = null;
            break;
         case 12:
            optionTitle = null;
            optionItems = null;
            dialogBox = null;
            Util.boxState = 0;
            boxOpen = false;
            break;
         case 13:
            currentImage = null;
            break;
         case 14:
            Store.screen = null;
            break;
         case 16:
            Hud.exitScreen();
            break;
         default:
            break;
      }

      switch (state) {
         case 0:
            logo1 = Util.loadImage("logo_1");
            logo2 = Util.loadImage("logo_2");
            logo3 = Util.loadImage("logo_3");
            break;
         case 1:
            // Entering the menu refreshes the saves, forgets all per-level states and unloads the
            // scene while keeping animation 0 and the map layer.
            Saves.read("ARMS_PUB", 1);
            Saves.refresh();
            resetPopup();
            pendingLoad = 0;
            Hud.selection = 0;
            levelId = -1;
            prevLevel = -1;
            levelStates.clear();
            Input.clear();
            unloadScene(false);
            // The cursor starts on "continue" when a save exists.
            mainSelection = Saves.hasSave ? (byte) 1 : (byte) 0;
            pendingLevel = 0;
            loadAnimation((short) 10);
            menuStates = new short[Animation.animations[10].actionCount][2];
            currentImage = Util.loadImage("jtou");
            break;
         case 2:
            Sound.pause();
            loadProgress = 0;
            // Loading steps use subSelection as the animation index, so -1 makes the first load
            // step reach index 0.
            subSelection = -1;
            new LoaderThread().start();
            Enemy.enraged = false;
            break;
         case 3:
            Input.clear();
            break;
         case 4:
            resetPopup();
            subSelection = 0;
            (dialogBox = new short[4])[2] = 160;
            dialogBox[3] = (short) (56 + (Hero.freeRevives > 0 ? 18 : 0));
            if (hero.hasTown) {
               dialogBox[3] += 18;
            }

            dialogBox[0] = (short) (88 - (dialogBox[2] >> 1));
            dialogBox[1] = (short) (104 - (dialogBox[3] >> 1));
            break;
         case 6:
            trailerActorCount = 0;

            for (short i = 0; i < actors.length; i++) {
               Actor actor;
               if ((actor = actors[i]) != null) {
                  actor.trailerIndex = -1;
               }
            }

            hero.trailerIndex = -1;
            trailerFrame = 0;
            trailerTicks = 0;

            // currentTrailer must hold a valid index first. Each listed actor that exists is
            // flagged 8 and 16, numbered by its place in the trailer and started. Missing actors
            // are printed and skipped.
            for (int i = 0; i < trailerCounts[currentTrailer]; i++) {
               short actorId;
               Actor actor;
               if ((actor = findActor(actorId = trailerActors[currentTrailer][i])) == null) {
                  System.out.println("InitCurrentTrailer():actor=null, actorID=" + actorId);
               } else {
                  trailerActorList[trailerActorCount++] = actorId;
                  actor.setFlag(8);
                  actor.setFlag(16);
                  actor.trailerIndex = i;
                  actor.trailerStep = 0;
                  actor.playTrailer();
               }
            }
            break;
         case 8:
            resetPopup();
            dialogActor = findActor(dialogActorId);
            // While floatReady is set, the text comes from string bank 2, entry 0, instead of the
            // script texts.
            if (floatReady) {
               loadStrings(2);
               dialogText = strings[0];
            } else {
               dialogText = Script.texts[dialogTextId];
            }

            dialogSignCount = (dialogSigns = Script.textSigns[dialogTextId]).length / 3;
            if (Script.speaker instanceof Npc) {
               Script.speaker.setDirection(Script.speaker.directionTo(hero));
            }

            // The hero stops unless it has flag 512, or a parallel script is following the
            // speaker.
            if (!hero.hasFlag(512) && (!Script.parallel || !Script.followSpeaker)) {
               hero.setAction((short) 0);
            }

            textStart = 0;
            textEnd = dialogText.length();
            textColor = 16777215;
            switch (dialogStyle) {
               case 0:
                  dialogBox = layoutBubble(dialogActor, dialogText);
                  break;
               case 1:
                  dialogBox = new short[]{25, 80, 116, 48};
                  break;
               case 3:
                  fadeAlpha = 0;
                  fadeState = 0;
                  dialogBox = new short[]{10, 80, 156, 48};
                  break;
               case 4:
                  // The style 4 box allows 12 pixels per character and is centred: 10 characters
                  // give x 28 and width 120.
                  short halfWidth = (short) (dialogText.length() * 6);
                  Util.boxState = 0;
                  slideState = 0;
                  dialogBox = new short[]{(short) (88 - halfWidth), 52, (short) (halfWidth << 1), 16};
                  break;
               case 5:
                  dialogAnim = Animation.animations[63];
                  break;
               default:
                  break;
            }
            break;
         case 9:
            // The flight starts at the screen centre in world coordinates. flyTicks is distance
            // divided by speed, so 100 pixels at speed 5 gives 20 frames.
            posX = camX + 88;
            posY = camY + 104;
            int angle = Util.angle(targetX - posX, targetY - posY);
            stepX = Util.scaleCos(flySpeed, angle);
            stepY = Util.scaleSin(flySpeed, angle);
            if (flySpeed <= 0) {
               flySpeed = 5;
            }

            flyTicks = Util.distance(Math.abs(posX - targetX), Math.abs(posY - targetY)) / flySpeed;
            break;
         case 10:
            Hud.enterMenu();
            break;
         case 11:
            coverImage = Util.loadImage("dialogCover");
            loading = true;
            zoomDone = false;
            zoomX = 0;
            zoomY = 0;
            zoomSize = 80;
            // Starting steps: (176 - 160) >> 4 = 1 and (208 - 160) >> 4 = 3.
            zoomDx = (short) (176 - (zoomSize << 1) >> 4);
            zoomDy = (short) (208 - (zoomSize << 1) >> 4);
            frameTicks = 0;
            coverState = new short[2];
            break;
         case 12:
            resetPopup();
            optionTitle = Script.optionTitles[optionSetId];
            optionItems = Script.optionTexts[optionSetId];
            textStart = 0;
            textEnd = optionTitle.length();
            optionIndex = 0;
            Input.clear();
            // The choice box allows 15 pixels per item, plus one row for the title and 8 for
            // padding, so 3 items give 68. Its width is the title's width, and the box is centred.
            short height = (short) ((optionItems.length + 1) * 15 + 8);
            short width = GameFont.stringWidth(optionTitle);
            dialogBox = new short[]{(short) (88 - (width >> 1)), (short) (104 - (height >> 1)), width, height};
            Util.boxState = 0;
            boxOpen = false;
            break;
         case 13:
            currentImage = Util.loadImage("music");
            break;
         case 14:
            // The store is told which state to return to.
            Store.returnState = prevGameState;
            break;
         case 15:
            Hud.enterOverlay();
            break;
         case 16:
            Hud.enterScreen();
            break;
         default:
            break;
      }

      prevGameState = gameState == 14 ? Store.returnState : gameState;
      gameState = state;
   }

   public static void setPendingLevel(byte level) {
      pendingLevel = level;
   }

   public static void pauseSound() {
      Sound.pause();
   }

   public static void resumeSound() {
      Sound.resume();
   }

   private static void resetMenuState() {
      currentImage = null;
      menuStates = null;
      menuState = -1;
   }

   /**
    * Drops every stored hero except the one at index keep. Indexes here are 0-based, one less than
    * the slot number.
    */
   public static void clearOtherSlots(byte keep) {
      for (int i = 0; i < Saves.heroes.length; i++) {
         if (Saves.heroes[i] != null && i != keep) {
            Saves.heroes[i] = null;
         }
      }
   }

   /**
    * Up and down move Saves.slot, clamped to slots 1 to 3.
    */
   public static void selectSlot() {
      if (Input.isPressed(1)) {
         Saves.slot = Saves.slot - 1 <= 0 ? (byte) 1 : --Saves.slot;
      }

      if (Input.isPressed(2)) {
         Saves.slot = Saves.slot + 1 > 3 ? (byte) 3 : ++Saves.slot;
      }
   }

   /**
    * Slot rectangles come from UiLayout group 26, entries 2 onward, one per slot. The selected
    * slot gets a translucent highlight 5 pixels higher. Stored slots are labelled in their hero's
    * job colour, empty ones in white.
    */
   public static void drawSlotMenu(Graphics graphics) {
      short[] selected = UiLayout.rect(26, 2 + Saves.slot - 1);
      UiLayout.paint(graphics, (short) 26);
      Util.fillAlphaRect(graphics, selected[0], selected[1] - 5, selected[2], selected[3], -1593835521);

      for (int i = 0; i < Saves.slotLabels.length; i++) {
         short[] rect = UiLayout.rect(26, i + 2);
         Util.drawTextBox(graphics, Saves.slotLabels[i], (short) 0, rect, 17, Saves.heroes[i] != null ? jobColors[Saves.heroes[i].job] : 16777215);
      }
   }

   /**
    * Loading screen: the percentage, plus 0 to 3 dots that cycle with loadProgress % 4.
    */
   private static void drawLoading(Graphics graphics) {
      fillScreen(graphics, 0);
      graphics.drawString(loadProgress + "%", 88, 104, 33);
      TextRenderer.drawText(graphics, "Loading", 134, 208, 40, 16777215);

      for (int i = 0; i < loadProgress % 4; i++) {
         TextRenderer.drawText(graphics, ".", 134 + i * 6, 208, 36, 16777215);
      }

      TextRenderer.drawText(graphics, loadProgress + "%", 176, 208, 40, 16777215);
   }

   private static void drawSceneFrame(Graphics graphics) {
      fillScreen(graphics, 0);
      drawWorld(graphics);
      Hud.paint(graphics);
      drawFloatingTexts(graphics);
   }

   /**
    * True for level ids 0 to 13 and 15 to 17. Level 14, negative ids and ids above 17 give false.
    */
   public static boolean isSafeLevel() {
      if (levelId >= 0 && levelId <= 13 || levelId >= 15 && levelId <= 17) {
         return true;
      }

      return false;
   }

   /**
    * Clears script variables 3 to 12, 53 and 62, and the progress of tasks 12 to 15 and 51 to 53.
    * It also removes the hero's whole stack of item 45.
    */
   public static void resetLevelFlags() {
      for (byte i = 3; i <= 12; i++) {
         Script.vars[i] = 0;
      }

      Script.vars[53] = 0;
      Script.vars[62] = 0;

      for (byte i = 12; i <= 15; i++) {
         Task.tasks[i].progress = 0;
      }

      for (byte i = 51; i <= 53; i++) {
         Task.tasks[i].progress = 0;
      }

      Item item;
      if ((item = hero.findItem(45, (byte) 1)) != null) {
         hero.removeItem(item, item.count);
      }
   }

   /**
    * Lays out the speech bubble above the actor and returns x, y, width, height 36, and an anchor
    * 40 pixels above the actor for the tail.
    */
   private static short[] layoutBubble(Actor actor, String text) {
      short anchorX = (short) (actor.info[8] - camX);
      short anchorY = (short) (actor.info[9] - camY);
      int breaks = 0;

      for (byte i = 1; i < dialogSigns.length; i += 3) {
         if (dialogSigns[i] == 0) {
            breaks++;
         }
      }

      iconCount = 0;

      for (byte i = 0; i < dialogSignCount; i++) {
         if (dialogSigns[i * 3 + 1] == 1) {
            iconCount++;
         }
      }

      short width;
      // A single line fits when there are no line breaks and 12 pixels per character plus 20 per
      // icon stay within 88. Five characters and one icon give 80, so width 84. Anything longer
      // uses width 92.
      if (breaks <= 0 && text.length() * 12 + iconCount * 20 <= 88) {
         width = (short) (text.length() * 12 + iconCount * 20 + 4);
      } else {
         width = 92;
      }

      short left = (short) (anchorX - (width >> 1) - 2);
      short top = (short) (anchorY - 36 - 50);
      // x is clamped to 6 through 176 - width - 12, and y to 6 through 160, so the bubble stays on
      // screen.
      short x = (short) (left > 6 ? (left > 176 - width - 12 ? 176 - width - 12 : left) : 6);
      short y = (short) (top > 6 ? (top > 160 ? 160 : top) : 6);
      Util.boxState = 1;
      return new short[]{x, y, width, 36, anchorX, (short) (anchorY - 50 + 10)};
   }

   /**
    * Draws the page of dialogText from textStart, applying markup signs at their positions and
    * wrapping inside the box. When the box is full, textEnd is cut back to the first character
    * that did not fit, which ends the loop and marks where the next page starts.
    */
   private static void drawDialogText(Graphics graphics, int unused, short[] box) {
      int x = box[0] + 10;
      int y = box[1] + 3;
      int lines = 0;
      int icons = 0;
      graphics.setColor(textColor);
      int right = box[0] + box[2];
      int wrapLimit = right - GameFont.wideCharWidth;

      text:
      for (int index = textStart; index <= textEnd; index++) {
         int newLine = 0;
         int signOffset = 0;

         // signs are triples: text position, kind, argument
         for (int sign = 0; sign < dialogSignCount && icons <= iconCount; sign++) {
            // Sign kinds: 0 forces a new line, 1 draws inline icon argument - 1, 2 switches to
            // Util.palette colour argument, and 3 returns to white.
            if (index == dialogSigns[signOffset]) {
               switch (dialogSigns[signOffset + 1]) {
                  case 0:
                     newLine = 1;
                     break;
                  case 1:
                     byte icon = (byte) (dialogSigns[signOffset + 2] - 1);
                     // An icon that would cross the right edge moves to a new line. On the second
                     // line break the page is cut at this position.
                     if (x + 20 > box[0] + box[2] - 2) {
                        lines++;
                        x = box[0] + 12;
                        y += 16;
                        if (lines >= 2) {
                           textEnd = index;
                           continue text;
                        }
                     }

                     icons++;
                     short iconY = (short) (y - 3);
                     short iconX = (short) (x - 7);
                     if (icons < 5) {
                        Animation.animations[textIconSet].drawAction(graphics, icon, iconStates[icons], (short) (iconX + 10), (short) (iconY + 10), false);
                     }

                     x += 20;
                     break;
                  case 2:
                     short colorIndex = dialogSigns[signOffset + 2];
                     graphics.setColor(Util.palette[colorIndex]);
                     break;
                  case 3:
                     graphics.setColor(16777215);
                     break;
                  default:
                     System.out.println("matchDialogSign():no match the dialog text sign = " + dialogSigns[signOffset + 1]);
                     break;
               }
            }

            signOffset += 3;
         }

         if (index < textEnd) {
            char ch = dialogText.charAt(index);
            int charWidth = GameFont.charWidth(ch);
            int nextX = x + charWidth;
            // A character wraps on a forced break, when x is past the right edge, or on a space
            // beyond the last full-width character position. A wrapped space is not drawn, and the
            // third line break ends the page.
            if (newLine == 1 || x > right || ch == ' ' && x > wrapLimit) {
               lines++;
               x = nextX = box[0];
               if (ch != ' ') {
                  nextX += charWidth;
               }

               y += GameFont.height + 1;
               if (lines >= 3) {
                  textEnd = index;
                  continue;
               }
            }

            GameFont.drawChar(graphics, ch, x, y);
            x = nextX;
            // Reaching the last character makes textEnd the full length, so the caller sees that
            // the final page is shown.
            if (index == dialogText.length() - 1) {
               textEnd = dialogText.length();
            }
         }
      }

      // The colour in effect at the cut is kept for the next page.
      endColor = graphics.getColor();
   }

   /**
    * Moves the camera straight to the target, the instant counterpart of the state 9 flight. It
    * refreshes the actor lists and resumes the script.
    */
   public static void jumpToTarget() {
      clampCamera(targetX, targetY);
      updateActors();
      GameMap.invalidate();
      runActorLogic((byte) 2);
      setState((byte) 7);
   }

   /**
    * Id 0 gives the hero even before it is stored in actors. Negative ids give null. Ids past the
    * array or empty slots are logged and give null.
    */
   public static final Actor findActor(int actorId) {
      if (actorId < 0) {
         return null;
      }

      Actor actor = null;
      if (actorId == 0) {
         actor = hero;
      } else if (actorId < actors.length) {
         actor = actors[actorId];
      }

      if (actor == null) {
         Debug.log("runScript()->getObject(): nh\u00e2n v\u1eadt kh\u00f4ng c\u00f3 s\u00e1ng t\u1ea1o, th\u1ec9nh ki\u1ec3m tra \u0111o l\u01b0\u1eddng c\u00f3 hay kh\u00f4ng vi to\u00e0n c\u1ee5c k\u00edch ho\u1ea1t! actorID=" + actorId);
      }

      return actor;
   }

   /**
    * config.bin layout: level count, count + 1 level offsets, the text icon set, one skipped
    * short, the icon and dialog sets, the animation, tile set and module counts, each level's
    * animation list, then five fields per class. A read error is printed and leaves the tables
    * partly filled.
    */
   private static void loadConfig() {
      try {
         DataInputStream stream = Util.openStream("config.bin");
         levelOffsets = new int[(levelCount = stream.readByte()) + 1];

         for (int i = 0; i < levelOffsets.length; i++) {
            levelOffsets[i] = stream.readInt();
         }

         textIconSet = stream.readShort();
         stream.readShort();
         iconSetId = stream.readShort();
         dialogSetId = stream.readShort();
         iconStates = new short[5][2];
         Animation.animations = new Animation[animCount = stream.readShort()];
         GameMap.tileSets = new SpriteSheet[tileSetCount = stream.readShort()];
         Animation.modules = new SpriteSheet[moduleCount = stream.readShort()];
         levelAnimations = new short[levelCount][];

         for (int i = 0; i < levelCount; i++) {
            levelAnimations[i] = new short[stream.readShort()];

            for (int j = 0; j < levelAnimations[i].length; j++) {
               levelAnimations[i][j] = stream.readShort();
            }
         }

         classIds = new short[classCount = stream.readByte()];
         classTypes = new short[classCount];
         classAnim = new byte[classCount];
         classFlags = new byte[classCount];
         classMisc = new byte[classCount];

         for (int i = 0; i < classCount; i++) {
            classIds[i] = stream.readShort();
            classTypes[i] = stream.readShort();
            classAnim[i] = stream.readByte();
            classFlags[i] = stream.readByte();
            classMisc[i] = stream.readByte();
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      loadStrings(0);
      Preloader.init();
   }

   // performs one loading step per call; returns the step that was performed
   private static int loadStep() {
      // Step 0 releases every animation the new level does not need, keeping animation 0 and the
      // pet's animation, and drops the old script data.
      if (loadProgress == 0) {
         long[] keep = new long[animCount / 64 + 1];

         for (int i = levelAnimations[levelId].length - 1; i >= 0; i--) {
            short animId = levelAnimations[levelId][i];
            // Animation 70 goes to word 70 / 64 = 1, bit 70 % 64 = 6.
            keep[animId / 64] |= 1L << animId % 64;
         }

         keep[0] |= 1L;
         if (hero != null && hero.pet != null) {
            short animId = hero.pet.info[6];
            keep[animId / 64] |= 1L << animId % 64;
         }

         releaseUnused(keep);
         Script.commands = null;
         Script.commandArgs = null;
         Script.texts = null;
         updateStart = -1;
         Hud.smallMap = null;
         System.gc();
      } else if (loadProgress == 5) {
         GameMap.layer.load(levelId);
         System.gc();
      } else if (loadProgress == 10) {
         Script.loadLevel(levelId);
      } else if (loadProgress >= 15 && loadProgress <= 95) {
         // Steps 15 to 95 load one level animation each. Setting 95 back to 94 holds progress at
         // 95 until the list is done, so a level with more than 81 animations still loads them
         // all. Once the list is exhausted, progress jumps to 95 and then 96.
         if (++subSelection < levelAnimations[levelId].length) {
            loadAnimation(levelAnimations[levelId][subSelection]);
            loadProgress = loadProgress == 95 ? 94 : loadProgress;
         } else {
            loadProgress = 95;
         }
      } else if (loadProgress == 96) {
         // Step 96 loads the pet's animation, which is not in the level list.
         if (hero != null && hero.pet != null) {
            loadAnimation(hero.pet.info[6]);
         }
      } else if (loadProgress == 99) {
         // Step 99 reads the level's scenes.bin block: string bank id, scene flags, actor records,
         // trailers and strings. It then spawns the actors, and the increment leaves progress at
         // 100.
         sceneData = null;

         try {
            DataInputStream stream;
            (stream = Util.openStream("scenes.bin")).skip(levelOffsets[levelId]);
            stringBank = stream.readShort();
            stream.readShort();
            sceneFlags = stream.readInt();
            stream.readShort();
            int[] offsets = new int[(actorInfoCount = stream.readShort()) + 1];

            for (int i = 0; i < offsets.length; i++) {
               offsets[i] = stream.readInt();
            }

            sceneData = new short[actorInfoCount][];

            for (int i = 0; i < sceneData.length; i++) {
               // Record length in shorts from byte offsets: offsets 100 and 140 give 20 shorts.
               sceneData[i] = new short[offsets[i + 1] - offsets[i] >> 1];

               for (int j = 0; j < sceneData[i].length; j++) {
                  sceneData[i][j] = stream.readShort();
               }
            }

            loadSceneData(stream);
            loadStrings(stringBank);
            stream.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

         spawnActors();
      }

      return loadProgress++;
   }

   public static boolean hasFlag(byte flag) {
      if ((sceneFlags & flag) != 0) {
         return true;
      }

      return false;
   }

   /**
    * Creates the level's actors from sceneData. Record 0 must have class type 0 to become the hero
    * template. Settings, ammo and platform records only set globals, and other records create an
    * actor when bit 2 of their field 2 is set.
    */
   private static void spawnActors() {
      actorCap = actorInfoCount;
      actors = new Actor[actorInfoCount + 70];
      short[] heroData = sceneData[0];
      if (classTypes[heroData[0]] != 0) {
         Debug.log("HERO_ACTOR_ID != DEF_HERO_ACTOR_ID");
      } else {
         heroInfo = heroData;
         if (hero != null) {
            if (hero.info == null) {
               hero.info = heroInfo;
            } else {
               hero.info[6] = heroData[6];
               hero.info[0] = heroData[0];
            }
         }
      }

      settingsActorId = -1;
      platformClass = -1;
      ammoClass = -1;

      for (short i = 0; i < actorInfoCount; i++) {
         short[] data = sceneData[i];
         if ((classFlags[data[0]] & 8) == 8) {
            // scene settings object
            baseDifficulty = (byte) data[18];
            startActorId = data[17];
            settingsActorId = (byte) data[1];
            Util.loadImage("sm/" + data[16]);
            pendingLevel = (byte) data[19];
            Weather.stop(weatherType);
            Weather.start(weatherType = (byte) data[15]);
         } else if ((classFlags[data[0]] & 0x20) == 32) {
            ammoClass = (byte) data[6];
         } else if ((classFlags[data[0]] & 0x40) == 64) {
            platformClass = data[1];
         } else if ((data[2] & 2) != 2) {
            // created later, not with the level
         } else {
            actors[i] = createActor(data[0]);
            if (actors[i] != null) {
               actors[i].init(sceneData[i]);
            }
         }
      }
   }

   /**
    * First pass: each kept animation marks the modules it uses, and every other loaded animation
    * is released. Second pass: modules no kept animation marked are released, so a module shared
    * with a kept animation stays loaded.
    */
   private static final void releaseUnused(long[] keep) {
      long[] usedModules = new long[moduleCount / 64 + 1];

      for (int i = 0; i < animCount; i++) {
         if ((keep[i / 64] & 1L << i % 64) != 0L) {
            if (Animation.animations[i] != null) {
               Animation.animations[i].markModules(usedModules);
            }
         } else if (Animation.animations[i] != null) {
            Animation.animations[i].release();
            Animation.animations[i] = null;
         }
      }

      for (int i = 0; i < moduleCount; i++) {
         if (Animation.modules[i] != null && (usedModules[i / 64] & 1L << i % 64) == 0L) {
            Animation.modules[i].release();
            Animation.modules[i] = null;
         }
      }
   }

   /**
    * Loads an animation once; later calls for a loaded id return at once. Any of its modules not
    * yet loaded are read too. A read error is printed and may leave the animation slot empty.
    */
   public static void loadAnimation(short animId) {
      if (Animation.animations[animId] != null) {
         return;
      }

      try {
         DataInputStream stream = Util.openStream("ani/" + animId + "a.bin");
         Animation.animations[animId] = Animation.load(stream);
         stream.close();
         short[] moduleIds = Animation.animations[animId].moduleIds;

         for (byte i = 0; i < moduleIds.length; i++) {
            if (Animation.modules[moduleIds[i]] == null) {
               loadModule(moduleIds[i]);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      System.gc();
   }

   /**
    * Loads one module if its slot is empty. A failed read leaves the slot null without a message.
    */
   public static void loadModule(short moduleId) {
      if (Animation.modules[moduleId] == null) {
         try {
            DataInputStream stream = Util.openStream("ani/" + moduleId + "m.bin");
            Animation.modules[moduleId] = SpriteSheet.load(stream);
            stream.close();
         } catch (Exception e) {
         }
      }
   }

   /**
    * Centres the camera on the current target, if there is one, through clampCamera.
    */
   public static void updateCameraFocus() {
      if (cameraTarget != null) {
         clampCamera(cameraTarget.info[8], cameraTarget.info[9]);
      }
   }

   /**
    * Changing to a different target invalidates the map so it is redrawn at the new position.
    */
   public static void setCameraTarget(Actor target) {
      if (target != null && target != cameraTarget) {
         GameMap.invalidate();
      }

      cameraTarget = target;
   }

   /**
    * Clamps the view centre so the screen stays inside the map. On a 400-pixel-wide map, x 30
    * becomes 88, so camX 0, and x 390 becomes 312, so camX 224. A map no larger than the screen is
    * centred instead.
    */
   private static void clampCamera(int x, int y) {
      if (y < 104) {
         y = 104;
      } else if (y > GameMap.pixelHeight() - 104) {
         y = GameMap.pixelHeight() - 104;
      }

      if (x < 88) {
         x = 88;
      } else if (x > GameMap.pixelWidth() - 88) {
         x = GameMap.pixelWidth() - 88;
      }

      if (GameMap.pixelWidth() <= 176) {
         x = GameMap.pixelWidth() >> 1;
      }

      if (GameMap.pixelHeight() <= 208) {
         y = GameMap.pixelHeight() >> 1;
      }

      camX = x - 88;
      camY = y - 104;
      cameraBounds[0] = (short) (x - 88);
      cameraBounds[1] = (short) (y - 104);
      cameraBounds[2] = (short) (x + 88);
      cameraBounds[3] = (short) (y + 104);
      cameraLimits[0] = (short) (x - 176);
      cameraLimits[1] = (short) (y - 208);
      cameraLimits[2] = (short) (x + 176);
      cameraLimits[3] = (short) (y + 208);
   }

   /**
    * Trailer table: a count, then for each trailer its length, its actor count, and for each actor
    * its id and step count followed by nine bytes per step.
    */
   private static void loadSceneData(DataInputStream stream) throws IOException {
      trailerTimes = new short[trailerCount = stream.readByte()];
      trailerCounts = new byte[trailerCount];
      trailerActors = new short[trailerCount][];
      trailerData = new byte[trailerCount][][];

      for (int i = 0; i < trailerCount; i++) {
         trailerTimes[i] = stream.readShort();
         byte count = stream.readByte();
         trailerCounts[i] = count;
         trailerActors[i] = new short[count];
         trailerData[i] = new byte[count][];

         for (int j = 0; j < count; j++) {
            trailerActors[i][j] = stream.readShort();
            int size = stream.readByte() * 9;
            trailerData[i][j] = new byte[size];
            stream.read(trailerData[i][j]);
         }
      }

      currentTrailer = -1;
      trailerFrame = -1;
      trailerActor = null;
   }

   /**
    * Returns the first trailer that lists the actor id, or -1 when none does.
    */
   public static int findGroupOf(int actorId) {
      for (int i = 0; i < trailerCount; i++) {
         for (int j = 0; j < trailerCounts[i]; j++) {
            if (trailerActors[i][j] == actorId) {
               return i;
            }
         }
      }

      return -1;
   }

   /**
    * string.bin starts with a bank count and count + 1 offsets. Each offset counts from the end of
    * that table, so skipping offsets[bank] reaches the bank, which holds a length and that many
    * UTF strings. A negative bank reads the first bank. The result replaces strings.
    */
   private static void loadStrings(int bank) {
      try {
         DataInputStream stream = Util.openStream("string.bin");
         int[] offsets = new int[stream.readShort() + 1];

         for (int i = 0; i < offsets.length; i++) {
            offsets[i] = stream.readInt();
         }

         if (bank >= 0) {
            stream.skip(offsets[bank]);
         }

         strings = new String[stream.readShort()];

         for (int i = 0; i < strings.length; i++) {
            strings[i] = stream.readUTF();
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Joins two bytes into a short. Masking stops the low byte's sign from spreading: high 0x12 and
    * low (byte) 0xF0 give 0x12F0.
    */
   public static short packShort(byte high, byte low) {
      return (short) (high << 8 | low & 0xff);
   }

   /**
    * Runs one frame of actor logic over activeList. Mode bit 2 animates and bit 1 updates, so play
    * passes 3 and cut scenes pass 2. While skipTicks is set, the logic skips 11 calls, then clears
    * the flag.
    */
   public static void runActorLogic(byte mode) {
      if (skipTicks) {
         if (++frameSkipCount > 10) {
            frameSkipCount = 0;
            skipTicks = false;
         }

         return;
      }

      // During a trailer, its actors follow their steps; effect actors always update, and other
      // actors update only with flag 8 and mode bit 1.
      boolean trailerRunning = trailerFrame >= 0 && currentTrailer >= 0;

      for (int i = updateStart >= 0 ? updateStart : 0; i < activeCount; i++) {
         Actor actor;
         if ((actor = actors[activeList[i]]) != null) {
            if ((mode & 2) != 0) {
               actor.animate();
            }

            if (trailerRunning && actor.trailerIndex >= 0) {
               actor.playTrailer();
            } else if (actor instanceof EffectActor) {
               actor.update();
            } else if (actor.hasFlag(8) && (mode & 1) != 0) {
               actor.update();
               // a script was started: resume from this actor next frame
               if (7 == gameState) {
                  updateStart = i;
                  return;
               }
            }
         }
      }

      updateStart = -1;
   }

   /**
    * Writes the states of actors with flag 32, highest index first, into one byte array stored
    * under the level id. restoreLevel reads them back in the same order.
    */
   public static final void saveActorStates(int level) {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream stream = new DataOutputStream(bytes);

         for (int i = actors.length - 1; i >= 0; i--) {
            Actor actor;
            if ((actor = actors[i]) != null && actor.hasFlag(32)) {
               actor.saveState(stream);
            }
         }

         byte[] data = bytes.toByteArray();
         levelStates.put(String.valueOf(level), data);
         bytes.close();
         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Searches the run-time slots after the scene records for an empty one and records it in
    * actorCap. Returns -1 when all 70 are in use.
    */
   private static short findFreeActorSlot() {
      for (short i = actorInfoCount; i < actors.length; i++) {
         if (actors[i] == null) {
            actorCap = i;
            return i;
         }
      }

      Debug.log("CGame():createObject(): m\u1edf r\u1ed9ng nh\u00e2n s\u1ed1 \u0111\u00e3 \u0111\u00e3 v\u01b0\u1ee3t qua: 70");
      return -1;
   }

   /**
    * Creates an actor from a copy of the given record, so the scene template is not altered, and
    * stores its slot index in info[1] as its id. Returns null when no slot is free or the class
    * makes no actor.
    */
   public static final Actor spawnActor(short[] data) {
      short slot;
      if ((slot = findFreeActorSlot()) == -1) {
         return null;
      }

      actors[slot] = createActor(data[0]);
      if (actors[slot] != null) {
         short[] copy = new short[data.length];
         System.arraycopy(data, 0, copy, 0, data.length);
         actors[slot].init(copy);
         actors[slot].info[1] = slot;
      }

      return actors[slot];
   }

   /**
    * Creates an actor of the same class with a copy of the source's info, resets it, and gives it
    * its own slot id.
    */
   public static final Actor cloneActor(Actor source) {
      short slot;
      if ((slot = findFreeActorSlot()) == -1) {
         return null;
      }

      actors[slot] = createActor(source.info[0]);
      if (actors[slot] != null) {
         actors[slot].info = new short[source.info.length];
         System.arraycopy(source.info, 0, actors[slot].info, 0, source.info.length);
         actors[slot].reset();
         actors[slot].info[1] = slot;
      }

      return actors[slot];
   }

   /**
    * On wave levels, variable 52 selects a tier base: 30, 60, 100, 150, 190 or 230, or hero
    * attribute 12 plus 5 for tier 7. Then 5 per variable 54 and the value of variable 53 are
    * added, so tier 3 with 2 and 4 gives 114. Elsewhere the result is random below attribute 12 /
    * 8 + 1.
    */
   public static final int getLevelDifficulty() {
      if (hero == null) {
         return baseDifficulty;
      }

      if (hasFlag((byte) 2)) {
         short base = 0;
         switch (Script.vars[52]) {
            case 1:
               base = 30;
               break;
            case 2:
               base = 60;
               break;
            case 3:
               base = 100;
               break;
            case 4:
               base = 150;
               break;
            case 5:
               base = 190;
               break;
            case 6:
               base = 230;
               break;
            case 7:
               base = (short) (hero.attrs[12] + 5);
               break;
            default:
               break;
         }

         short withRound = (short) (base + Script.vars[54] * 5);
         return (short) (withRound + Script.vars[53]);
      }

      return Util.random((hero.attrs[12] >> 3) + 1);
   }

   /**
    * Class types 0 and 8 produce no actor; unknown types produce a plain Actor.
    */
   private static Actor createActor(int classId) {
      switch (classTypes[classId]) {
         case 0:
         case 8:
            return null;
         case 6:
            return new EffectActor();
         case 9:
            return new OverlayActor();
         case 10:
            return new Npc();
         case 20:
         case 30:
            return new Enemy();
         case 50:
         case 51:
            return new Pickup();
         case 60:
            return new Pickup();
         case 101:
         case 102:
         case 104:
            return new PopupActor();
         case 120:
         case 130:
            return new EliteEnemy();
         default:
            return new Actor();
      }
   }

   /**
    * Rebuilds the update and draw lists from scratch, walking actors from the highest index down.
    * Actors flagged 128 are cleared if they were made at run time, or wait to respawn if they have
    * attribute 1. Others are added by their class's culling rule.
    */
   public static void updateActors() {
      activeCount = 0;
      visibleCount = 0;
      hostileCount = 0;
      bgCount = 0;

      for (int i = actors.length - 1; i >= 0; i--) {
         Actor actor;
         if ((actor = actors[i]) != null) {
            if (actor.hasFlag(128)) {
               if (i >= actorInfoCount) {
                  actors[i] = null;
               } else if (actor.hasAttr(1)) {
                  // On wave levels, a flagged actor outside a respawn round has its timer reset to
                  // 2, so it never counts down to 0. During a round it comes back at once, and the
                  // round closes after waveSize of them, for example four.
                  if (hasFlag((byte) 2)) {
                     if (!waveRespawning) {
                        actor.respawnTimer = 2;
                     } else {
                        actor.respawnTimer = 0;
                        if (++respawnCount == waveSize) {
                           respawnCount = 0;
                           bonusWait = false;
                           waveRespawning = false;
                        }
                     }
                  }

                  // Actors with a positive field 18 come back at their home point when the timer
                  // runs out. Class type 60 only changes state and plays effect action 58 at home
                  // in world coordinates.
                  if (actor.info[18] > 0 && --actor.respawnTimer <= 0) {
                     if (classTypes[actor.info[0]] == 60) {
                        actor.setState((short) 0);
                        actor.setFlag(16);
                        actor.setFlag(8);
                        actor.clearFlag(128);
                        animPlayer.play(dialogSetId, (short) 58, actor.homeX, actor.homeY, (short) 4);
                     } else {
                        actor.reset();
                        actor.clearFlag(128);
                        actor.setFlag(16);
                        actor.setFlag(8);
                        actor.setAction((short) 0);
                        actor.setPosition(actor.homeX, actor.homeY);
                     }
                  }
               }

               if (Actor.focusedId == i) {
                  Actor.focusedId = -1;
               }
            } else {
               switch (classTypes[actor.info[0]]) {
                  case 0:
                     addActive(actor);
                     visibleCount = insertSorted(actor, aniList, visibleCount);
                     break;
                  case 9:
                     // Class type 9 actors wait attrs[9] frames, counting down one per call,
                     // before they are listed.
                     if (actor.attrs[9] <= 0 || actor.attrs[9]-- <= 0) {
                        addActive(actor);
                        hostileCount = insertSorted(actor, hostileList, hostileCount);
                     }
                     break;
                  case 20:
                  case 120:
                     // Enemies on screen are updated and drawn. Those within cameraLimits, or
                     // flagged 4, are only updated, and they lose focus when off screen.
                     if (Util.intersects(actor.bounds(), cameraBounds)) {
                        addActive(actor);
                        visibleCount = insertSorted(actor, aniList, visibleCount);
                        break;
                     }

                     if (actor.hasFlag(4) || Util.intersects(actor.bounds(), cameraLimits)) {
                        addActive(actor);
                     }

                     if (Actor.focusedId == i) {
                        Actor.focusedId = -1;
                     }
                     break;
                  case 50:
                     if (Util.intersects(actor.drawBounds(), cameraBounds)) {
                        addActive(actor);
                        visibleCount = insertSorted(actor, aniList, visibleCount);
                        break;
                     }

                     if (actor.hasFlag(4)) {
                        addActive(actor);
                     }
                     break;
                  case 101:
                  case 102:
                     if (actor.hasFlag(4)) {
                        addActive(actor);
                        break;
                     }

                     if (Util.intersects(actor.drawBounds(), cameraBounds)) {
                        addActive(actor);
                     }
                     break;
                  default:
                     if (Util.intersects(actor.bounds(), cameraBounds)) {
                        addActive(actor);
                        visibleCount = insertSorted(actor, aniList, visibleCount);
                        break;
                     }

                     if (actor.hasFlag(4)) {
                        addActive(actor);
                     }
                     break;
               }
            }
         }
      }
   }

   /**
    * Adds the actor's id; beyond 120 entries further actors are silently left out this frame.
    */
   private static void addActive(Actor actor) {
      if (activeCount < activeList.length) {
         activeList[activeCount++] = actor.info[1];
      }
   }

   // keeps the list ordered by the actors' y coordinate for drawing
   private static byte insertSorted(Actor actor, short[] list, byte count) {
      // Only actors with flag 16 are drawn. A full list leaves the actor out.
      if (!actor.hasFlag(16)) {
         return count;
      }

      if (count < list.length) {
         if (count > 0) {
            short index;
            if ((index = (short) findInsertIndex(actor.info[9], list, count)) != count) {
               for (short i = count; i > index; i--) {
                  list[i] = list[i - 1];
               }
            }

            list[index] = actor.info[1];
            count++;
         } else {
            byte index = count;
            count++;
            list[index] = actor.info[1];
         }
      }

      return count;
   }

   /**
    * Binary search in a list sorted by descending y for the place to insert y, before any equal
    * entry. For ys [120, 80, 40], y 100 gives index 1, and y 10 gives index 3, the end.
    */
   public static int findInsertIndex(short y, short[] list, byte count) {
      int low = 0;
      int high = count - 1;
      int mid = -1;

      while (low <= high) {
         mid = low + high >> 1;
         if (y > actors[list[mid]].info[9]) {
            if (mid != 0 && y >= actors[list[mid - 1]].info[9]) {
               high = mid - 1;
               continue;
            }

            return mid;
         }

         if (y >= actors[list[mid]].info[9]) {
            return mid;
         }

         if (mid == count - 1 || y > actors[list[mid + 1]].info[9]) {
            return mid + 1;
         }

         low = mid + 1;
      }

      return mid;
   }

   /**
    * Makes sure every trailer actor is updated and drawn, even when culling left it out.
    */
   private static final void updateTrailers() {
      int i = trailerActorCount;
      while (--i >= 0) {
         int found = 0;
         int j = activeCount;
         while (--j >= 0) {
            if (trailerActorList[i] == activeList[j]) {
               found = 1;
               break;
            }
         }

         if (found == 0) {
            addActive(actors[trailerActorList[i]]);
            visibleCount = insertSorted(actors[trailerActorList[i]], aniList, visibleCount);
         }
      }
   }

   /**
    * Zero arguments keep the current value. For a fade (kind 2), the step is 255 / duration, so 10
    * frames give 25 per frame. If the screen is already fully faded, the fade runs back out.
    */
   public static void addScreenFx(byte kind, short duration, short value) {
      if (value != 0) {
         screenFx[kind][1] = value;
      }

      if (duration != 0) {
         screenFx[kind][0] = duration;
         if (kind == 2) {
            fxStep = (short) (255 / duration);
            if (fxAlpha == 255) {
               fxAlpha -= fxStep;
               fxState = 1;
               return;
            }

            fxAlpha += fxStep;
            fxState = 0;
         }
      }
   }

   private static void resetScreenFx() {
      for (int i = 0; i < screenFx.length; i++) {
         resetFx(i);
      }

      fxAlpha = 0;
      fxStep = 0;
      fxState = 0;
      fxTicks = 0;
      fxReady = true;
   }

   private static void resetFx(int kind) {
      screenFx[kind][0] = 0;
      screenFx[kind][1] = 0;
   }

   /**
    * Draws the flash and fade effects and counts down their frames.
    */
   private static void drawScreenFx(Graphics graphics) {
      // kind 1: full screen flashes
      if (screenFx[1][0] > 0) {
         // Flash patterns: 1 black, 2 white, 3 red, 4 red alternating with black, and 5 white
         // alternating with black each frame.
         switch (screenFx[1][1]) {
            case 1:
               fillScreen(graphics, 0);
               break;
            case 2:
               fillScreen(graphics, 16777215);
               break;
            case 3:
               fillScreen(graphics, 16711680);
               break;
            case 4:
               fillScreen(graphics, (fxTicks & 1) == 0 ? 16711680 : 0);
               break;
            case 5:
               if ((fxTicks & 1) == 0) {
                  fillScreen(graphics, 16777215);
                  break;
               }

               fillScreen(graphics, 0);
               break;
            default:
               break;
         }

         if (screenFx[1][0] > 0) {
            screenFx[1][0]--;
            fxTicks++;
         } else {
            resetFx(1);
         }
      }

      // kind 2: fade to or from black or white
      if (fxAlpha == 255) {
         if (fxReady) {
            fillScreen(graphics, screenFx[2][1] == 1 ? 0 : 16777215);
         }

         return;
      }

      if (screenFx[2][0] <= 0) {
         fxReady = true;
         return;
      }

      switch (screenFx[2][1]) {
         case 1:
            Util.fillAlphaRect(graphics, 0, 0, 176, 208, fxAlpha << 24);
            break;
         case 2:
            Util.fillAlphaRect(graphics, 0, 0, 176, 208, fxAlpha << 24 | 0xffffff);
            break;
         default:
            break;
      }

      // The fade moves by fxStep each frame and stops at 255 or 0, ending the effect.
      switch (fxState) {
         case 0:
            if ((fxAlpha += fxStep) >= 255) {
               fxAlpha = 255;
               screenFx[2][0] = 0;
               return;
            }
            break;
         case 1:
            if ((fxAlpha -= fxStep) <= 0) {
               fxAlpha = 0;
               screenFx[2][0] = 0;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Adds a gain message to the ring. When all four entries are in use, the newest one is
    * overwritten: with toastStart 0 the new text lands at index 3.
    */
   public static void showToast(String text, byte kind) {
      toastCount = toastCount >= 4 ? toastCount : ++toastCount;
      int index = (toastStart + toastCount - 1) % 4;
      toastKinds[index] = kind;
      toastTexts[index] = text;
      toastTicks[index] = toastDuration;
   }

   /**
    * Draws the active gain messages upward from y 168, 17 pixels apart, and counts down their
    * frames. Kind 6 texts are stacked instead downward from y 50 at the centre.
    */
   public static void drawFloatingTexts(Graphics graphics) {
      int centered = 0;

      for (int i = 0; i < toastCount; i++) {
         int index = (toastStart + i) % 4;
         if (toastTicks[index] > 0) {
            toastTicks[index]--;
            switch (toastKinds[index]) {
               case 0:
                  // Amounts are right-aligned at 174, and the label or icon moves 16 pixels left
                  // per extra character. A 3-character amount places it at 154 - 32 = 122.
                  TextRenderer.drawShadowed(graphics, "Kim ti\u1ec1n", 154 - (toastTexts[index].length() - 1 << 4), toastY - i * 17, 24, 0, 15790080);
                  TextRenderer.drawShadowed(graphics, "+" + toastTexts[index], 174, toastY - i * 17, 24, 0, 15790080);
                  break;
               case 1:
                  UiLayout.drawIcon(graphics, 17, 6, (short) (154 - (toastTexts[index].length() - 1 << 4)), (short) (toastY - i * 17));
                  TextRenderer.drawShadowed(graphics, "+" + toastTexts[index], 174, toastY - i * 17, 24, 0, 61440);
                  break;
               case 2:
                  UiLayout.drawIcon(graphics, 17, 7, (short) (154 - (toastTexts[index].length() - 1 << 4)), (short) (toastY - i * 17));
                  TextRenderer.drawShadowed(graphics, "+" + toastTexts[index], 174, toastY - i * 17, 24, 255, 6801291);
                  break;
               case 3:
                  UiLayout.drawIcon(graphics, 17, 8, (short) (154 - (toastTexts[index].length() - 1 << 4)), (short) (toastY - i * 17));
                  TextRenderer.drawShadowed(graphics, "+" + toastTexts[index], 174, toastY - i * 17, 24, 0, 16750621);
                  break;
               case 4:
                  // Kind 4 texts hold an icon id before the letter T, which is parsed and drawn
                  // with drawIcon.
                  drawIcon(graphics, Integer.parseInt(toastTexts[index].substring(0, toastTexts[index].indexOf("T"))), (short) 151, (short) (toastY - i * 17 + 7));
                  TextRenderer.drawShadowed(graphics, "X1", 174, toastY - i * 17, 24, 0, 16777215);
                  break;
               case 5:
                  TextRenderer.drawShadowed(graphics, toastTexts[index], 174, toastY - i * 17, 24, 0, 16777215);
                  break;
               case 6:
                  TextRenderer.drawShadowed(graphics, toastTexts[index], 88, 50 + centered * 17, 17, 0, 16750621);
                  centered++;
                  break;
               default:
                  break;
            }
         }

         // Only the oldest entry is removed once its time is up, so later entries wait until it
         // expires.
         if (toastTicks[toastStart] == 0 && toastTexts[toastStart] != null) {
            toastTexts[toastStart] = null;
            toastCount--;
            toastStart = (byte) (++toastStart % 4);
         }
      }
   }

   /**
    * Looks for another attribute-2 actor whose bounds meet this actor's hit box at x, y. Only the
    * part of the y-sorted draw list within two tiles of y is scanned. Returns null when the actor
    * lacks attribute 2 or nothing is hit.
    */
   public static Actor findCollision(Actor actor, short x, short y) {
      if (!actor.hasAttr(2)) {
         return null;
      }

      int from = findInsertIndex((short) (y + (GameMap.layer.tileSize << 1)), aniList, visibleCount);
      int to = findInsertIndex((short) (y - (GameMap.layer.tileSize << 1)), aniList, visibleCount);
      short[] hitBox = actor.hitBox(x, y);

      for (int i = from; i < to; i++) {
         Actor other = actors[aniList[i]];
         if (actor != other && other.hasAttr(2) && Util.intersects(hitBox, other.bounds())) {
            return other;
         }
      }

      return null;
   }

   /**
    * Opens message dialogOptions[id]. Its height allows 12 pixels per estimated line plus 2 rows,
    * or 3 rows for kind 2 buttons. A 200-pixel text as kind 2 gives (1 + 3) × 12 = 48, centred at
    * y 80.
    */
   public static void showDialog(byte kind, byte id) {
      dialogId = id;
      dialogTextMsg = dialogOptions[id];
      dialogKind = kind;
      dialogChoice = -1;
      dialogTick = 0;
      int lines = GameFont.stringWidth(dialogOptions[id]) / 176;
      dialogBoxRect[3] = (short) ((lines + (kind == 2 ? 3 : 2)) * 12);
      dialogBoxRect[2] = 176;
      dialogBoxRect[1] = (short) (104 - dialogBoxRect[3] / 2);
      dialogBoxRect[0] = 0;
   }

   /**
    * Opens a timed kind 0 popup with the given text. The first parameter is not read.
    */
   public static void showPopup(byte unused, String text) {
      dialogTextMsg = text;
      dialogKind = 0;
      dialogChoice = -1;
      dialogTick = 0;
      int lines = GameFont.stringWidth(dialogTextMsg) / 176 + 2;
      dialogBoxRect[3] = (short) (lines * 12 + 4);
      dialogBoxRect[2] = 176;
      dialogBoxRect[1] = (short) (104 - dialogBoxRect[3] / 2);
      dialogBoxRect[0] = 0;
   }

   /**
    * Runs the action of the closed dialog: a purchase for dialogs 3 and 20 when confirmed, and the
    * end of the game loop for 28 and 29. It then clears the message and the input.
    */
   private static void closeDialog() {
      switch (dialogId) {
         case 3:
            if (dialogChoice == 1) {
               Store.purchase((byte) 2, false);
            }
            break;
         case 20:
            if (dialogChoice == 1) {
               Store.purchase((byte) 4, false);
            }
            break;
         case 28:
         case 29:
            running = false;
            break;
         default:
            break;
      }

      dialogTextMsg = null;
      dialogKind = -1;
      dialogId = -1;
      Input.clear();
   }

   /**
    * Kind 0 closes itself after 31 frames. Kind 1 closes on any key. Kind 2 closes with choice 1
    * on key 4096 or choice 0 on key 8192, and clears input every frame. Kinds 1 and 2 fill their
    * box only while dialogTick is at most 3.
    */
   private static void drawDialog(Graphics graphics) {
      switch (dialogKind) {
         case 0:
            Util.fillBox(graphics, dialogBoxRect, -2146099638);
            Util.drawTextBox(graphics, dialogTextMsg, (short) 6, dialogBoxRect, 17, 16777215);
            dialogTick = dialogTick <= 30 ? (byte) (dialogTick + 1) : dialogTick;
            if (dialogTick > 30) {
               closeDialog();
            }
            return;
         case 1:
            if (dialogTick <= 3) {
               Util.fillBox(graphics, dialogBoxRect, 269819466);
            }

            Util.drawTextBox(graphics, dialogTextMsg, (short) 6, dialogBoxRect, 17, 16777215);
            if (Input.anyKeyPressed()) {
               closeDialog();
            }
            return;
         case 2:
            if (dialogTick <= 3) {
               Util.fillBox(graphics, dialogBoxRect, Integer.MIN_VALUE);
            }

            Util.drawTextBox(graphics, dialogTextMsg, (short) 6, dialogBoxRect, 17, 16777215);
            TextRenderer.drawText(graphics, "H\u1ee7y b\u1ecf", dialogBoxRect[0] + dialogBoxRect[2], dialogBoxRect[1] + dialogBoxRect[3] - 2, 40, 16777215);
            TextRenderer.drawText(graphics, "X\u00e1c nh\u1eadn", dialogBoxRect[0], dialogBoxRect[1] + dialogBoxRect[3] - 2, 36, 16777215);
            if (Input.isPressed(4096)) {
               dialogChoice = 1;
               closeDialog();
            }

            if (Input.isPressed(8192)) {
               dialogChoice = 0;
               closeDialog();
            }

            Input.clear();
            return;
         default:
            return;
      }
   }

   /**
    * Draws the title with a rule under it, then one item per 15-pixel row, the selected one in
    * red.
    */
   private static void drawChoiceMenu(Graphics graphics, short[] box) {
      TextRenderer.drawText(graphics, optionTitle, box[0] + 4, box[1] + 4, 20, 16777215);
      graphics.setColor(7204607);
      graphics.drawLine(box[0] + 6, box[1] + 12 + 7, box[0] + box[2] - 6, box[1] + 12 + 7);

      for (int i = 0; i < optionItems.length; i++) {
         if (optionIndex == i) {
            TextRenderer.drawText(graphics, optionItems[i], box[0] + (box[2] >> 1) + 4, box[1] + 9 + 15 * (i + 1), 17, 16711680);
         } else {
            TextRenderer.drawText(graphics, optionItems[i], box[0] + (box[2] >> 1) + 4, box[1] + 9 + 15 * (i + 1), 17, 16777215);
         }
      }
   }

   /**
    * Shows a centred message that stays until the next key press.
    */
   public static void showMessage(String text) {
      toastMsg = text;
      toastShow = true;
   }

   /**
    * Clears the banner and wave text state and resets the box animation.
    */
   public static void resetPopup() {
      showFloating = false;
      bannerShown = false;
      floatTick = 0;
      tipIndex = 0;
      floatState = 0;
      floatRect = null;
      Util.boxState = 0;
      floatDone = false;
      floatText = "";
   }

   /**
    * Zeroes Store amounts and resets the store, then opens a style 1 dialog for actor 0 with text
    * from string bank 2.
    */
   public static final void startNewGame() {
      for (int i = 0; i < Store.unlocked.length; i++) {
         Store.amounts[i] = 0;
      }

      Store.reset();
      dialogStyle = 1;
      dialogActorId = 0;
      dialogAction = -1;
      dialogTextId = 0;
      floatReady = true;
      dialogStyle = 1;
      setState((byte) 8);
   }

   static short getLoadStep() {
      return loadProgress;
   }

   /**
    * Performs the next loading step and returns the step that ran.
    */
   static int advanceLoad() {
      return loadStep();
   }
}
