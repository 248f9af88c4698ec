/*
 * Draws the status strip over the world and runs the screens of game states 10, 15 and 16: the
 * menu, the small map and a text page. Each screen has enter, update and paint methods, and enter
 * must run before paint because entries, lines and smallMap are filled there. The menu's selection
 * is kept after the menu closes, and enterScreen and paintScreen use it to pick which page and
 * title to show.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud {
   public static Image smallMap;
   public static int scrollOffset;
   public static byte selection;
   private static final String[] ENTRIES = {"Trạng thái", "Vật phẩm", "Nhiệm vụ", "Bản đồ", "Lưu trò chơi", "Trở về trò chơi", "Về menu chính"};
   private static String[] entries;
   private static String[] lines;

   public static void init() {
      selection = 0;
      smallMap = null;
   }

   // over the world: HP and MP bars, level and money, and the HP of the enemy last hit
   public static void paint(Graphics g) {
      Hero hero = GameCanvas.hero;
      if (hero == null) {
         return;
      }

      Util.fillAlphaRect(g, 0, 0, 176, 18, Integer.MIN_VALUE);
      bar(g, 2, 3, hero.attrs[0], hero.attrs[1], 14688288);
      bar(g, 2, 10, hero.attrs[2], hero.attrs[3], 2117856);
      TextRenderer.drawText(g, Texts.levelWord + " " + hero.attrs[12], 86, 2, 17, 16777215);
      TextRenderer.drawText(g, String.valueOf(hero.money), 174, 2, 24, 15790080);
      // focusedId is the index of the actor the hero last hit; its bar is drawn while that slot
      // still holds an actor.
      if (Actor.focusedId >= 0 && GameCanvas.actors[Actor.focusedId] != null) {
         Actor enemy = GameCanvas.actors[Actor.focusedId];
         bar(g, 63, 20, enemy.attrs[0], enemy.attrs[1], 14688288);
      }
   }

   private static void bar(Graphics g, int x, int y, int value, int max, int color) {
      g.setColor(4210752);
      g.fillRect(x, y, 50, 5);
      g.setColor(color);
      // The fill scales to 50 pixels: 30 of 100 HP gives 50 * 30 / 100 = 15. A negative value
      // draws nothing, and a max of 0 counts as 1 so there is no division by zero.
      g.fillRect(x, y, 50 * Math.max(0, value) / Math.max(1, max), 5);
   }

   // text wrapped into {x, y, w, h}, scrolled up by scrollOffset
   public static void drawWrappedText(Graphics g, String text, short[] rect, int color) {
      Vector lines = Util.wrap(text, rect[2]);
      // Clipping to the rectangle hides lines scrolled above it or running past it; afterwards the
      // clip goes back to the full 176 by 208 area.
      g.setClip(rect[0], rect[1], rect[2], rect[3]);
      for (int i = 0; i < lines.size(); i++) {
         TextRenderer.drawText(g, (String) lines.elementAt(i), rect[0], rect[1] - scrollOffset + i * GameFont.height, 20, color);
      }

      g.setClip(0, 0, 176, 208);
   }

   // state 10: the game's menu; saving only where the level is safe
   public static void enterMenu() {
      selection = 0;
      // Without a safe level the save entry is left out, so the entries after it move up one
      // place; updateMenu compares by reference to ENTRIES, not by index, so it still acts on the
      // right entry.
      entries = GameCanvas.isSafeLevel() ? ENTRIES : new String[]{ENTRIES[0], ENTRIES[1], ENTRIES[2], ENTRIES[3], ENTRIES[5], ENTRIES[6]};
   }

   public static void updateMenu() {
      if (Input.isPressed(1)) {
         // Up wraps around: with 7 entries, selection 0 becomes (0 + 7 - 1) % 7 = 6.
         selection = (byte) ((selection + entries.length - 1) % entries.length);
      } else if (Input.isPressed(2)) {
         selection = (byte) ((selection + 1) % entries.length);
      } else if (Input.isPressed(8192)) {
         GameCanvas.setState((byte) 3);
      } else if (Input.isPressed(20480)) {
         String entry = entries[selection];
         // Using == works because entries holds the very String objects of ENTRIES.
         if (entry == ENTRIES[3]) {
            GameCanvas.setState((byte) 15);
         } else if (entry == ENTRIES[4]) {
            GameCanvas.showMessage(GameCanvas.saveGame() ? "Đã lưu trò chơi." : "Không lưu được trò chơi.");
         } else if (entry == ENTRIES[5]) {
            GameCanvas.setState((byte) 3);
         } else if (entry == ENTRIES[6]) {
            GameCanvas.setState((byte) 1);
         } else {
            // Status, items and tasks are indexes 0 to 2 in both lists, and they open the page
            // screen, which reads selection to choose its content.
            GameCanvas.setState((byte) 16);
         }
      }
   }

   public static void paintMenu(Graphics g) {
      for (int i = 0; i < entries.length; i++) {
         TextRenderer.drawText(g, entries[i], 88, 30 + i * 20, 17, i == selection ? 16711680 : 16777215);
      }

      TextRenderer.drawText(g, "Chọn", 0, 208, 36, 16777215);
      TextRenderer.drawText(g, "Trở về", 176, 208, 40, 16777215);
   }

   public static void exitMenu() {
      entries = null;
   }

   // state 15: the level's small map ("sm/" + the scene settings' value 16) and the hero's place on it
   public static void enterOverlay() {
      // The map image loads on first entry and is kept until init sets it back to null.
      if (smallMap == null) {
         smallMap = Util.loadImage("sm/" + GameCanvas.sceneData[GameCanvas.settingsActorId][16]);
      }
   }

   public static void updateOverlay() {
      if (Input.anyKeyPressed()) {
         GameCanvas.setState(GameCanvas.prevGameState);
      }
   }

   public static void paintOverlay(Graphics g) {
      Image map = smallMap;
      // 88 and 104 are half of the 176 by 208 area, so the image is centred.
      int x = 88 - map.getWidth() / 2;
      int y = 104 - map.getHeight() / 2;
      g.drawImage(map, x, y, 20);
      g.setColor(16711680);
      // The hero's pixel position is scaled to the map image, and the 4 by 4 marker is centred on
      // it: x 320 on a level 640 pixels wide, with an 80-pixel map, lands 40 pixels in.
      g.fillRect(x + GameCanvas.hero.info[8] * map.getWidth() / GameMap.pixelWidth() - 2, y + GameCanvas.hero.info[9] * map.getHeight() / GameMap.pixelHeight() - 2, 4, 4);
   }

   // state 16: the page chosen in the menu: the hero's status, his items or his tasks; right soft goes back
   public static void enterScreen() {
      Hero hero = GameCanvas.hero;
      Vector page = new Vector();
      if (selection == 0) {
         String[] status = {"Nghề: " + Texts.jobNames[hero.job], Texts.levelWord + ": " + hero.attrs[12], "Máu: " + hero.attrs[0] + "/" + hero.attrs[1],
            "Phép: " + hero.attrs[2] + "/" + hero.attrs[3], "Tấn công: " + hero.attrs[4], "Phòng thủ: " + hero.attrs[5],
            "Kinh nghiệm: " + hero.exp + "/" + hero.attrs[12] * 100, "Tiền: " + hero.money, "Hồi sinh miễn phí: " + Hero.freeRevives};
         for (int i = 0; i < status.length; i++) {
            page.addElement(status[i]);
         }
      }

      for (int i = 0; selection == 1 && i < hero.items.size(); i++) {
         Item item = (Item) hero.items.elementAt(i);
         page.addElement(Texts.itemNames[item.id] + " x" + item.count);
      }

      for (int i = 0; selection == 2 && i < Task.tasks.length; i++) {
         // Tasks not yet started, or with an empty name, are left off.
         if (Task.tasks[i].progress > 0 && Texts.taskNames[i].length() > 0) {
            page.addElement(Texts.taskNames[i] + ": " + Task.tasks[i].progress);
         }
      }

      if (page.isEmpty()) {
         page.addElement("(Không có)");
      }

      // Lines are built once here, so the page shows the values as they were on entry.
      lines = new String[page.size()];
      page.copyInto(lines);
   }

   public static void updateScreen() {
      if (Input.isPressed(8192)) {
         GameCanvas.setState((byte) 10);
      }
   }

   public static void paintScreen(Graphics g) {
      GameCanvas.fillScreen(g, 0);
      TextRenderer.drawText(g, ENTRIES[selection], 88, 6, 17, 15790080);
      for (int i = 0; i < lines.length; i++) {
         TextRenderer.drawText(g, lines[i], 10, 30 + i * 16, 20, 16777215);
      }

      TextRenderer.drawText(g, "Trở về", 176, 208, 40, 16777215);
   }

   public static void exitScreen() {
      lines = null;
   }
}
