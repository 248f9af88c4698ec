/*
 * Generates every resource file with DataOutputStream, so all numbers are big-endian and texts use
 * modified UTF-8. main runs one generator per kind of data, each writing its own files. place maps
 * the 16 level ids onto three places, and perLevel writes a 64-byte table of one offset per level,
 * which is why the map and script offsets add 64. levels writes scenes.bin, then config.bin, which
 * points into it with the offsets it recorded.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

// Writes the game's data into src/main/resources: run from the project's folder with `java tools/MakeData.java`.
// Layouts: GameCanvas reads config.bin, scenes.bin and string.bin; Animation, SpriteSheet, GameMap, Script and
// UiLayout read the rest. The art is placeholders: plain coloured images, one colour for each kind of thing.
public class MakeData {
   static final String OUT = "src/main/resources/";

   // class id = index: {type, flags}; type 40 is a level exit, 41 an actor that only cut-scenes move
   static final int[][] CLASSES = {
      {0, 0}, {8, 8}, {10, 0}, {20, 0}, {30, 0}, {120, 0}, {50, 0}, {51, 0}, {60, 0}, {101, 0}, {6, 0}, {9, 0},
      {40, 0}, {41, 0}
   };

   /**
    * Each step writes its own files and none reads another's output, so their order holds no
    * dependency.
    */
   public static void main(String[] args) throws Exception {
      art();
      strings();
      maps();
      levels();
      scripts();
      ui();
      music();
   }

   /**
    * Missing folders are created; the caller closes the returned stream.
    */
   static DataOutputStream file(String name) throws IOException {
      File file = new File(OUT + name);
      file.getParentFile().mkdirs();
      return new DataOutputStream(new FileOutputStream(file));
   }

   /**
    * The image is split into equal vertical stripes, one per colour: column x takes colors[x * n /
    * w]. For the tiles, 32 wide with two colours, columns 0 to 15 take the first colour and 16 to
    * 31 the second, matching its two 16×16 regions.
    */
   static void png(String name, int w, int h, int... colors) throws IOException {
      BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      for (int x = 0; x < w; x++) {
         for (int y = 0; y < h; y++) {
            image.setRGB(x, y, colors[x * colors.length / w]);
         }
      }

      File file = new File(OUT + name + ".png");
      file.getParentFile().mkdirs();
      ImageIO.write(image, "png", file);
   }

   // a sprite module: an image and its regions {x, y, w, h}
   static void module(String name, int id, String image, int... regions) throws IOException {
      // Animation modules get an "m" suffix, such as ani/1m.bin; other modules, such as the tiles,
      // are written as tiles0.bin.
      DataOutputStream out = file(name + id + (name.equals("ani/") ? "m" : "") + ".bin");
      out.writeUTF(image);
      // The region count is the number of values over 4; the values follow as shorts.
      out.writeShort(regions.length / 4);
      for (int value : regions) {
         out.writeShort(value);
      }

      out.close();
   }

   // an animation: its modules, then per action its frames {module, region, dx, dy, ticks}
   static void animation(int id, int[] modules, int[][] actions) throws IOException {
      // The module count is one byte and each action's frame count, the number of values over 5,
      // is another, so each must stay under 256.
      DataOutputStream out = file("ani/" + id + "a.bin");
      out.writeByte(modules.length);
      for (int module : modules) {
         out.writeShort(module);
      }

      out.writeShort(actions.length);
      for (int[] frames : actions) {
         out.writeByte(frames.length / 5);
         for (int value : frames) {
            out.writeShort(value);
         }
      }

      out.close();
   }

   // an actor's animation: idle, walk, attack and hurt, each once per facing
   static void actorAnimation(int id, String image, int color, int w, int h) throws IOException {
      // The image is two frames wide in a single colour; the module's regions 0 and 1 are its left
      // and right halves.
      png(image, 2 * w, h, color, color);
      module("ani/", id, image, 0, 0, w, h, w, 0, w, h);
      int[][] actions = new int[16][];
      for (int i = 0; i < 16; i++) {
         // Actions 0 to 3 and 12 to 15 hold one frame; actions 4 to 11 alternate regions 0 and 1
         // every 3 ticks. The offset of -w/2, -h puts the actor's position at the bottom centre of
         // the image.
         actions[i] = i < 4 || i >= 12 ? new int[]{0, 0, -w / 2, -h, 1} : new int[]{0, 0, -w / 2, -h, 3, 0, 1, -w / 2, -h, 3};
      }

      animation(id, new int[]{id}, actions);
   }

   static void art() throws IOException {
      for (int i = 1; i <= 3; i++) {
         png("logo_" + i, 120, 60, new int[]{0xC02020, 0x2040C0, 0x20A040}[i - 1]);
      }

      png("jtou", 10, 10, 0xF0F000);
      png("recommend1", 120, 80, 0x8040C0);
      png("recommend2", 120, 80, 0x40A0A0);
      png("skip", 30, 14, 0xE0E0E0);
      png("dialogCover", 24, 24, 0x000000);
      png("music", 85, 58, 0x404080);
      png("sm/0", 80, 64, 0x507050);
      png("sm/1", 96, 72, 0x707050);
      png("sm/2", 56, 56, 0x705050);
      png("tiles", 32, 16, 0x3C7830, 0x787878);
      // The tiles module gives tile ids 0 and 1 their 16×16 regions.
      module("tiles", 0, "tiles", 0, 0, 16, 16, 16, 0, 16, 16);

      // 0: icons and dialog effects (58 sparkle, 65 waiting, 66 the iris's corner)
      png("ui", 12, 12, 0xF0D040);
      module("ani/", 0, "ui", 0, 0, 12, 12, 0, 0, 8, 8);
      int[][] ui = new int[67][];
      for (int i = 0; i < ui.length; i++) {
         // Actions 58 and 66 cycle regions 1, 0, 1 for 2 ticks each, with offsets that centre the
         // 8×8 and 12×12 regions; the other 65 actions show the 12×12 region once.
         ui[i] = i == 58 || i == 66 ? new int[]{0, 1, -4, -4, 2, 0, 0, -6, -6, 2, 0, 1, -4, -4, 2} : new int[]{0, 0, -6, -6, 1};
      }

      animation(0, new int[]{0}, ui);
      actorAnimation(1, "hero", 0x2060F0, 16, 24);
      actorAnimation(2, "npc", 0x20C060, 16, 24);
      actorAnimation(3, "enemy", 0xE03030, 16, 20);
      actorAnimation(4, "elite", 0x9030C0, 24, 32);
      actorAnimation(5, "pickup", 0xF0C000, 10, 10);
      actorAnimation(7, "overlay", 0xC0C0D0, 48, 16);
      actorAnimation(8, "messenger", 0x20C0C0, 16, 24);
      png("effect", 16, 16, 0xFFFFFF);
      module("ani/", 6, "effect", 0, 0, 16, 16, 4, 4, 8, 8);
      animation(6, new int[]{6}, new int[][]{{0, 1, -4, -8, 2, 0, 0, -8, -12, 2, 0, 1, -4, -8, 2}});
      // Animation 63 reuses module 6 and draws it 40 pixels higher, alternating regions 0 and 1
      // every 3 ticks.
      animation(63, new int[]{6}, new int[][]{{0, 0, -8, -40, 3, 0, 1, -4, -36, 3, 0, 0, -8, -40, 3, 0, 1, -4, -36, 3}});

      // 10: the main menu: 0 background, 1 intro, 2 frame, 3 slot backdrop, 4 and up extra layers
      png("menu", 176, 208, 0x182848);
      png("frame", 140, 60, 0x304878);
      module("ani/", 10, "menu", 0, 0, 176, 208);
      module("ani/", 11, "frame", 0, 0, 140, 60, 0, 0, 140, 8);
      int[][] menu = new int[24][];
      for (int i = 0; i < menu.length; i++) {
         // Actions 0 and 3 centre the 176×208 menu image with -88, -104; action 2 draws the whole
         // frame, and every other action draws only the frame's top 8-pixel strip.
         menu[i] = i == 0 || i == 3 ? new int[]{0, 0, -88, -104, 1} : new int[]{1, i == 2 ? 0 : 1, -70, -60, 1};
      }

      animation(10, new int[]{10, 11}, menu);
   }

   static void writeBank(DataOutputStream out, String... texts) throws IOException {
      out.writeShort(texts.length);
      for (String text : texts) {
         out.writeUTF(text);
      }
   }

   // a section of bank 0 starts with the number of its texts
   static String[] section(String[] all, int at, String... texts) {
      // The slot at index at takes the count as text, and the texts follow, so a section uses one
      // slot more than it has texts.
      all[at] = String.valueOf(texts.length);
      System.arraycopy(texts, 0, all, at + 1, texts.length);
      return all;
   }

   /**
    * Unlisted ids become empty strings; every listed id must be below size.
    */
   static String[] sparse(int size, Object... idAndText) {
      String[] texts = new String[size];
      java.util.Arrays.fill(texts, "");
      for (int i = 0; i < idAndText.length; i += 2) {
         texts[(Integer) idAndText[i]] = (String) idAndText[i + 1];
      }

      return texts;
   }

   static void strings() throws IOException {
      String[] levelNames = new String[16];
      java.util.Arrays.fill(levelNames, "Vùng đất hoang");
      levelNames[0] = "Làng Khởi Đầu";
      levelNames[14] = "Đấu trường";
      levelNames[15] = "Thành chủ";
      String[][] sections = {
         {"http://wap.example.vn/game/1", "http://wap.example.vn/game/2"},
         {"Kiếm Hiệp Truyện: nhập vai hành động, hơn 30 màn chơi, luyện võ công và kết bạn giang hồ.",
            "Đua Xe Tốc Độ: đua xe trên 12 đường đua, nâng cấp xe và phá kỷ lục của bạn bè."},
         levelNames,
         sparse(30, 0, "Không có lưu trữ trò chơi!", 3, "Mua gói hồi phục: đầy máu và phép cho cả chuyến đi?",
            20, "Mua túi vàng: thêm 500 tiền cho nhân vật?", 28, "Thoát trò chơi?", 29, "Thoát trò chơi?"),
         {"Kiếm sĩ", "Pháp sư", "Cung thủ", "Hiệp sĩ"},
         sparse(46, 1, "Bình máu", 2, "Bình phép", 45, "Chìa khóa cổng"),
         sparse(54, 12, "Giúp trưởng làng", 13, "Tìm đường đến thành", 14, "Đánh bại thủ lĩnh", 15, "Vào đấu trường",
            51, "Đấu trường: đợt 1", 52, "Đấu trường: đợt 5", 53, "Đấu trường: đợt 10"),
         {"", "5", "Mẹo: đứng cạnh người dân và bấm phím giữa để nói chuyện.",
            "", "2", "Mẹo: bấm phím mềm phải để mở menu và lưu trò chơi.",
            "", "1", "Mẹo: quái vật ở đấu trường đến theo từng đợt."}
      };
      // 6 slots for head, plus each section's texts and its count slot; the first section, with 2
      // texts, takes 3.
      int count = 6;
      for (String[] texts : sections) {
         count += texts.length + 1;
      }

      String[] bank0 = new String[count];
      String[] head = {
         "ARMS - Truyền Thuyết Anh Hùng\n\nTrò chơi nhập vai trên điện thoại. Hãy phiêu lưu qua các vùng đất, trò chuyện với dân làng, đánh bại quái vật và trở thành anh hùng.\n\nPhiên bản 1.0",
         "Phím mũi tên hoặc 2, 4, 6, 8: di chuyển. Phím giữa hoặc 5: tấn công, nói chuyện, xác nhận. Phím mềm trái: xác nhận. "
            + "Phím mềm phải: mở menu trong trò chơi, trở về. Phím 0 trong danh sách lưu trữ: xóa lưu trữ. "
            + "Đánh bại quái vật để nhận kinh nghiệm và tiền; đủ kinh nghiệm thì nhân vật lên cấp. Nhặt vật phẩm và tiền rơi trên đường. "
            + "Đến được thành chủ thì khi tử vong có thể trở về thành. Đấu trường có nhiều đợt quái vật, đợt sau mạnh hơn đợt trước. "
            + "Hãy lưu trò chơi thường xuyên qua menu trong trò chơi.",
         "http://wap.example.vn/khaosat", "http://wap.example.vn/", "Trống", "Cấp"
      };
      System.arraycopy(head, 0, bank0, 0, head.length);
      // Sections follow straight after the 6 head texts.
      int at = head.length;
      for (String[] texts : sections) {
         section(bank0, at, texts);
         at += texts.length + 1;
      }

      String[][] banks = {
         bank0,
         {"Biển báo: phía đông là đường đến Thành chủ. Bấm phím giữa để đóng.", "Cổng đấu trường: mỗi đợt quái vật mạnh hơn đợt trước."},
         {"Bạn đang chơi bản dùng thử. Hãy mua bản đầy đủ để tiếp tục cuộc phiêu lưu!"}
      };
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream body = new DataOutputStream(bytes);
      DataOutputStream out = file("string.bin");
      // The header holds the bank count, then each bank's start in the body and finally the body's
      // length, so the last bank's end is known; these offsets count from the body, not from the
      // file.
      out.writeShort(banks.length);
      for (String[] bank : banks) {
         out.writeInt(body.size());
         writeBank(body, bank);
      }

      out.writeInt(body.size());
      out.write(bytes.toByteArray());
      out.close();
   }

   // level id -> the map and scene it uses: 0 the village, 14 the arena, 15 the town; the others reuse the village
   static int place(int level) {
      // Every level other than 14 and 15 maps to place 0, so those levels share the village's map,
      // scene and scripts.
      return level == 14 ? 2 : level == 15 ? 1 : 0;
   }

   // an int offset per level (its place's), then the places' data; offsets count from the file's start
   static void perLevel(String name, int[] offsets, ByteArrayOutputStream body) throws IOException {
      // 16 ints take 64 bytes, the header that the offsets given by maps and scripts allow for.
      DataOutputStream out = file(name);
      for (int level = 0; level < 16; level++) {
         out.writeInt(offsets[place(level)]);
      }

      out.write(body.toByteArray());
      out.close();
   }

   static void maps() throws IOException {
      int[][] sizes = {{20, 16}, {24, 18}, {14, 14}};
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream body = new DataOutputStream(bytes);
      int[] offsets = new int[sizes.length];
      for (int m = 0; m < sizes.length; m++) {
         // A map's offset counts the 64-byte table perLevel writes before the body.
         offsets[m] = 64 + body.size();
         int w = sizes[m][0];
         int h = sizes[m][1];
         body.writeShort(0);
         body.writeShort(16);
         body.writeShort(w);
         body.writeShort(h);
         for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
               // Every border cell is a wall, and map 0 also has one in column 9 across rows 4 to
               // 8; walls are written as 128 | 1 and open cells as 0.
               boolean wall = x == 0 || y == 0 || x == w - 1 || y == h - 1 || m == 0 && x == 9 && y > 3 && y < 9;
               body.writeByte(wall ? 128 | 1 : 0);
            }
         }
      }

      perLevel("map.bin", offsets, bytes);
   }

   // an actor record: class, slot, flags, attributes, facing, animation, x, y, width, depth, then values 12 and on
   static short[] actor(int cls, int slot, int flags, int attrs, int anim, int x, int y, int w, int d, int... values) {
      // Every record is 20 shorts: 12 fixed fields, then the values from index 12, so at most 8
      // values fit. Field 2 is always 2, and fields 5 and 7 are always 0.
      short[] record = new short[20];
      int[] head = {cls, slot, 2, flags, attrs, 0, anim, 0, x, y, w, d};
      for (int i = 0; i < head.length; i++) {
         record[i] = (short) head[i];
      }

      for (int i = 0; i < values.length; i++) {
         record[12 + i] = (short) values[i];
      }

      return record;
   }

   static short[][][] scenes() {
      // Scenes are indexed by place: the village, the town, the arena.
      return new short[][][]{
         {
            actor(0, 0, 88, 2, 1, 48, 72, 12, 8, 3, 100),
            actor(1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, -1, 0, 0),
            actor(2, 2, 56, 2, 2, 96, 72, 12, 8, 0),
            actor(3, 3, 24, 3, 3, 240, 168, 12, 8, 30, 6, 20, 15, 0, 0, 90),
            actor(5, 4, 56, 2, 4, 264, 216, 18, 10, 80, 10, 60, 50),
            actor(6, 5, 56, 0, 5, 136, 120, 10, 10, 25),
            actor(7, 6, 56, 0, 5, 64, 200, 10, 10, 45, 1),
            actor(8, 7, 24, 1, 5, 184, 72, 10, 10, 5, 0, 0, 0, 0, 0, 120),
            actor(9, 8, 8, 0, 0, 56, 136, 16, 16, 0),
            actor(10, 9, 24, 0, 6, 120, 40, 16, 16),
            actor(11, 10, 24, 0, 7, 160, 48, 48, 16, 30),
            actor(12, 11, 8, 0, 0, 296, 120, 16, 32, 15, 56, 216, 3),
            actor(13, 12, 32, 0, 8, 168, 40, 12, 8)
         },
         {
            actor(0, 0, 88, 2, 1, 248, 216, 12, 8, 3, 100),
            actor(1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 1, -1, 0, 0),
            actor(2, 2, 24, 2, 2, 200, 120, 12, 8, 0),
            actor(12, 3, 8, 0, 0, 24, 216, 16, 32, 0, 272, 120, 1),
            actor(12, 4, 8, 0, 0, 192, 264, 32, 16, 14, 112, 160, 2)
         },
         {
            actor(0, 0, 88, 2, 1, 112, 184, 12, 8, 3, 100),
            actor(1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, -1, 1, 0),
            actor(3, 2, 152, 3, 3, 48, 48, 12, 8, 30, 6, 20, 10, 0, 0, 1),
            actor(3, 3, 152, 3, 3, 176, 48, 12, 8, 30, 6, 20, 10, 0, 0, 1),
            actor(4, 4, 152, 3, 3, 112, 80, 12, 8, 30, 6, 20, 10, 0, 0, 1),
            actor(3, 5, 152, 3, 3, 176, 120, 12, 8, 30, 6, 20, 10, 0, 0, 1),
            actor(12, 6, 8, 0, 0, 112, 200, 32, 8, 15, 200, 232, 2)
         }
      };
   }

   static final int[] SCENE_FLAGS = {0, 1, 2};
   /**
    * Animation ids each place loads; config.bin repeats the list for every level of that place.
    */
   static final int[][] ANIMATIONS = {{1, 2, 3, 4, 5, 6, 7, 8, 63}, {1, 2}, {1, 3}};

   // a level's one trailer (cut-scene), per actor: {duration}, {slot}, then steps {dx, dy, frames, action, facing}
   // Each actor ends where it began: a return to town clears the level's variables, and the talk plays it again.
   static final int[][][][] TRAILERS = {
      {{{40}, {12}, {0, 2, 20, 1, 0}, {0, -2, 20, 1, 2}}, {{40}, {2}, {2, 0, 20, 1, 3}, {-2, 0, 20, 1, 1}}},
      {},
      {}
   };

   static void levels() throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      short[][][] scenes = scenes();
      int[] offsets = new int[scenes.length];
      for (int s = 0; s < scenes.length; s++) {
         // Scene offsets count from the start of scenes.bin, which has no header.
         offsets[s] = out.size();
         out.writeShort(1);
         out.writeShort(0);
         out.writeInt(SCENE_FLAGS[s]);
         out.writeShort(0);
         out.writeShort(scenes[s].length);
         // Each record is 40 bytes, so the actors' offsets run 0, 40, 80 and so on, followed by
         // the total.
         int offset = 0;
         for (short[] record : scenes[s]) {
            out.writeInt(offset);
            offset += record.length * 2;
         }

         out.writeInt(offset);
         for (short[] record : scenes[s]) {
            for (short value : record) {
               out.writeShort(value);
            }
         }

         int[][][] trailer = TRAILERS[s];
         // One byte tells whether a trailer follows; only the first part's duration is written, as
         // the trailer's own.
         out.writeByte(trailer.length > 0 ? 1 : 0);
         if (trailer.length > 0) {
            out.writeShort(trailer[0][0][0]);
            out.writeByte(trailer.length);
            for (int[][] part : trailer) {
               out.writeShort(part[1][0]);
               // The step count leaves out the duration and slot entries; each step writes three
               // shorts, then action, facing and a 0 byte.
               out.writeByte(part.length - 2);
               for (int i = 2; i < part.length; i++) {
                  int[] step = part[i];
                  out.writeShort(step[0]);
                  out.writeShort(step[1]);
                  out.writeShort(step[2]);
                  out.writeByte(step[3]);
                  out.writeByte(step[4]);
                  out.writeByte(0);
               }
            }
         }
      }

      DataOutputStream scenesFile = file("scenes.bin");
      scenesFile.write(bytes.toByteArray());
      scenesFile.close();

      DataOutputStream config = file("config.bin");
      config.writeByte(16);
      // 17 ints: each level's scene offset, then the size of scenes.bin as the end of the last
      // scene.
      for (int level = 0; level <= 16; level++) {
         config.writeInt(level < 16 ? offsets[place(level)] : bytes.size());
      }

      config.writeShort(0);
      config.writeShort(0);
      config.writeShort(0);
      config.writeShort(0);
      config.writeShort(64);
      config.writeShort(1);
      config.writeShort(16);
      for (int level = 0; level < 16; level++) {
         int[] animations = ANIMATIONS[place(level)];
         config.writeShort(animations.length);
         for (int id : animations) {
            config.writeShort(id);
         }
      }

      // Each class takes its index as id, then its type, a 0 byte, its flags and another 0 byte;
      // the count is one byte.
      config.writeByte(CLASSES.length);
      for (int i = 0; i < CLASSES.length; i++) {
         config.writeShort(i);
         config.writeShort(CLASSES[i][0]);
         config.writeByte(0);
         config.writeByte(CLASSES[i][1]);
         config.writeByte(0);
      }

      config.close();
   }

   // per place: its scripts (commands {op, a, b, c, d}, see Script.run), texts and option boxes {title, items...}.
   // In a text, {n} breaks the line, {iK} shows icon K, {cK} turns to palette colour K and {r} back.
   static final int[][][][] SCRIPTS = {
      {{
         {5, 3, 0, 28, 0}, {1, 0, 2, 0, 0}, {1, 1, 2, 1, 0}, {2, 0, 0, 0, 0}, {3, 0, 0, 7, 0}, {1, 0, 2, 2, 0},
         {6, 8, 0, 0, 0}, {1, 0, 2, 3, 0}, {7, 0, 0, 6, 4}, {1, 3, 4, 4, 0}, {10, 2, 8, 1, 0}, {8, 0, 0, 0, 0},
         {10, 2, 8, 1, 0}, {15, 1, 0, 0, 0}, {9, 0, 12, 0, 0}, {1, 4, 12, 5, 0}, {1, 1, 2, 6, 0}, {15, 0, 0, 0, 0},
         {17, 1, 1, 0, 0}, {18, 1, 40, 0, 0}, {1, 0, 2, 7, 0}, {10, 0, 10, 3, 0}, {10, 1, 6, 2, 0}, {1, 5, 2, 7, 0},
         {4, 3, 1, 0, 0}, {12, 12, 1, 0, 0}, {20, 1, 0, 0, 0}, {0, 0, 0, 0, 0}, {1, 0, 2, 8, 0}, {0, 0, 0, 0, 0}
      }},
      {{
         {1, 0, 2, 0, 0}, {2, 0, 0, 0, 0}, {3, 0, 0, 5, 0}, {13, 2, 3, 0, 0}, {0, 0, 0, 0, 0}, {3, 0, 1, 8, 0},
         {13, 2, 20, 0, 0}, {0, 0, 0, 0, 0}, {5, 129, 1, 11, 0}, {1, 0, 2, 2, 0}, {0, 0, 0, 0, 0}, {1, 1, 2, 1, 0},
         {14, 0, 0, 0, 0}, {5, 129, 1, 15, 0}, {0, 0, 0, 0, 0}, {19, 0, 0, 0, 0}, {0, 0, 0, 0, 0}
      }},
      {}
   };
   static final String[][] SCRIPT_TEXTS = {
      {"Chào bạn trẻ!{n}Ta là trưởng làng {i2}{c1}Minh{r}.", "Quái vật đang quấy phá làng ta, ngày càng đông hơn.",
         "Cảm ơn bạn! Hãy cẩn thận.", "Thật đáng tiếc...", "Thủ lĩnh quái vật ở phía nam!", "Tin khẩn!",
         "Người đưa tin mang đến tin xấu: quái vật sắp tấn công. Bấm phím mềm phải để bỏ qua đoạn này.",
         "Đất rung chuyển! Hãy chuẩn bị.", "Lại là bạn à? Cảm ơn đã giúp làng!"},
      {"Chào mừng đến Thành chủ!", "Đường phía trước chỉ dành cho bản đầy đủ của trò chơi.", "Bạn đã có bản đầy đủ. Chúc may mắn!"},
      {""}
   };
   static final String[][][] OPTIONS = {
      {{"Bạn sẽ giúp làng ta chứ?", "Giúp đỡ", "Từ chối"}},
      {{"Ta có thể giúp gì cho bạn?", "Gói hồi phục", "Túi vàng", "Đi tiếp"}},
      {}
   };

   static void scripts() throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream body = new DataOutputStream(bytes);
      int[] offsets = new int[SCRIPTS.length];
      for (int p = 0; p < SCRIPTS.length; p++) {
         // As with the maps, the offset includes the 64-byte table perLevel writes first.
         offsets[p] = 64 + body.size();
         body.writeShort(SCRIPTS[p].length);
         for (int[][] script : SCRIPTS[p]) {
            body.writeShort(script.length);
            for (int[] command : script) {
               // Each command takes 9 bytes: the op as one byte, then four shorts.
               body.writeByte(command[0]);
               for (int i = 1; i < 5; i++) {
                  body.writeShort(command[i]);
               }
            }
         }

         body.writeShort(SCRIPT_TEXTS[p].length);
         for (String marked : SCRIPT_TEXTS[p]) {
            StringBuilder text = new StringBuilder();
            java.util.List<Integer> signs = new java.util.ArrayList<>();
            // Markup is removed from the text and stored as triples: position in the plain text,
            // kind as an index into "nicr", and a number. "Chào bạn trẻ!{n}" gives the triple 13,
            // 0, 0, and "{i2}" gives kind 1 with number 2.
            for (int i = 0; i < marked.length(); i++) {
               if (marked.charAt(i) != '{') {
                  text.append(marked.charAt(i));
                  continue;
               }

               int end = marked.indexOf('}', i);
               String sign = marked.substring(i + 1, end);
               int kind = "nicr".indexOf(sign.charAt(0));
               signs.addAll(java.util.List.of(text.length(), kind, sign.length() > 1 ? Integer.parseInt(sign.substring(1)) : 0));
               i = end;
            }

            body.writeUTF(text.toString());
            body.writeShort(signs.size() / 3);
            for (int value : signs) {
               body.writeShort(value);
            }
         }

         body.writeShort(OPTIONS[p].length);
         for (String[] box : OPTIONS[p]) {
            body.writeUTF(box[0]);
            // The item count, one byte, leaves out the title.
            body.writeByte(box.length - 1);
            for (int i = 1; i < box.length; i++) {
               body.writeUTF(box[i]);
            }
         }
      }

      perLevel("script.bin", offsets, bytes);
   }

   // layouts: per element {x, y, w, h, kind, value}: kind 0 a box in palette colour value, 1 icon action value
   static void ui() throws IOException {
      // A layout's first entry holds only its id, written as a byte, followed by the element count
      // and each element's six shorts.
      int[][][] layouts = {
         {{17}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0}, {0, 0, 12, 12, 1, 1}, {0, 0, 12, 12, 1, 2}, {0, 0, 12, 12, 1, 3}},
         {{26}, {8, 24, 160, 156, 0, 3}, {8, 24, 160, 20, 0, 3}, {18, 56, 140, 30, 0, 3}, {18, 96, 140, 30, 0, 3},
            {18, 136, 140, 30, 0, 3}}
      };
      DataOutputStream out = file("ui.bin");
      out.writeByte(layouts.length);
      for (int[][] layout : layouts) {
         out.writeByte(layout[0][0]);
         out.writeByte(layout.length - 1);
         for (int i = 1; i < layout.length; i++) {
            for (int value : layout[i]) {
               out.writeShort(value);
            }
         }
      }

      out.close();
   }

   static void music() throws Exception {
      // 4 ticks per quarter note: each note starts on a beat, at i * 4, and ends 3 ticks later,
      // leaving a short rest before the next; the file is MIDI type 0.
      Sequence sequence = new Sequence(Sequence.PPQ, 4);
      Track track = sequence.createTrack();
      int[] notes = {60, 64, 67, 72, 67, 64};
      for (int i = 0; i < notes.length; i++) {
         track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, notes[i], 80), i * 4));
         track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, notes[i], 0), i * 4 + 3));
      }

      MidiSystem.write(sequence, 0, new File(OUT + "music.mid"));
   }
}
