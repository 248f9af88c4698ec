/*
 * Shared helpers: random numbers, a table of degree sines in 1/1024 units, resources read fully
 * into memory with seeking to per-level records, an image cache, translucent fills, word wrapping
 * and paged text, and boxes and banners that animate. boxState, pages and page are static state
 * shared by every caller. openBox and slideText move boxState one step on each call, so their
 * animation advances one step for each painted frame. initTables must run before angle, scaleCos
 * or scaleSin.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Util {
   public static byte boxState;
   public static String[] pages;
   public static int page;
   public static int[] palette = new int[]{16777215, 16711680, 65280, 5263615, 16776960, 16750621};
   /**
    * Keyed by the name without ".png"; entries are only ever added.
    */
   private static final Hashtable images = new Hashtable();
   /**
    * init replaces this with a generator seeded from the clock.
    */
   private static Random random = new Random();
   private static int[] sines;

   public static void init() {
      random = new Random(System.currentTimeMillis());
   }

   // sin of every whole degree, times 1024
   public static void initTables() {
      sines = new int[360];
      for (int i = 0; i < 360; i++) {
         // The cast truncates toward zero; 90 degrees gives exactly 1024.
         sines[i] = (int) (Math.sin(Math.toRadians(i)) * 1024.0);
      }
   }

   public static int random(int bound) {
      // bound must be positive; the result runs from 0 to bound - 1.
      return random.nextInt(bound);
   }

   // the whole resource in memory, so that skip() always skips as far as asked
   public static DataInputStream openStream(String name) throws IOException {
      InputStream in = GameCanvas.class.getResourceAsStream("/" + name);
      if (in == null) {
         throw new IOException("no resource " + name);
      }

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      for (int n; (n = in.read(buffer)) > 0; ) {
         bytes.write(buffer, 0, n);
      }

      in.close();
      return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
   }

   // files with an int offset per level, then the levels' data: the stream at the level's data
   public static DataInputStream openLevel(String name, int level) throws IOException {
      DataInputStream in = openStream(name);
      // Moves to the level's offset entry: level 2 skips 8 bytes and reads the int at bytes 8 to
      // 11.
      in.skip(level * 4);
      // The offset counts from the start of the file, and the stream now sits at level * 4 + 4, so
      // only the rest is skipped.
      in.skip(in.readInt() - level * 4 - 4);
      return in;
   }

   public static Image loadImage(String name) {
      Image image = (Image) images.get(name);
      // A failed load is logged and returns null without caching, so the next call tries again.
      if (image == null) {
         try {
            image = Image.createImage("/" + name + ".png");
            images.put(name, image);
         } catch (Exception e) {
            Debug.log("loadImage(): " + name + " " + e);
         }
      }

      return image;
   }

   // drawRGB is not clipped on every phone: the rect is cut to the clip first
   public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb) {
      // Intersects the rectangle with the clip: x -10, w 50 with the clip starting at 0 gives left
      // 0 and w 40.
      int left = Math.max(x, g.getClipX());
      int top = Math.max(y, g.getClipY());
      w = Math.min(x + w, g.getClipX() + g.getClipWidth()) - left;
      h = Math.min(y + h, g.getClipY() + g.getClipHeight()) - top;
      if (w <= 0 || h <= 0) {
         return;
      }

      // One row of pixels, drawn h times with processAlpha on, so the array holds a single line.
      int[] line = new int[w];
      for (int i = 0; i < w; i++) {
         line[i] = argb;
      }

      for (int j = 0; j < h; j++) {
         g.drawRGB(line, 0, w, left, top + j, w, 1, true);
      }
   }

   public static void fillBox(Graphics g, short[] rect, int argb) {
      fillAlphaRect(g, rect[0], rect[1], rect[2], rect[3], argb);
   }

   // the lines of text that fit width, breaking at spaces where it can and always at '\n'
   public static Vector wrap(String text, int width) {
      Vector lines = new Vector();
      int start = 0;
      int space = -1;
      int lineWidth = 0;
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (c == '\n') {
            lines.addElement(text.substring(start, i));
            start = i + 1;
            space = -1;
            lineWidth = 0;
            continue;
         }

         if (c == ' ') {
            space = i;
         }

         lineWidth += GameFont.charWidth(c);
         // i > start keeps at least one character per line, so a glyph wider than width still gets
         // a line of its own.
         if (lineWidth > width && i > start) {
            // Breaks at the last space after start, or else mid-word just before character i.
            int end = space > start ? space : i;
            lines.addElement(text.substring(start, end));
            // A break at a space drops the space; a mid-word break keeps character i for the next
            // line.
            start = end == space ? end + 1 : end;
            space = -1;
            // The new line's width is measured again over the characters carried over, the current
            // one included.
            lineWidth = GameFont.stringWidth(text.substring(start, i + 1));
         }
      }

      // The last line is always added, and it is empty when text is empty or ends in '\n'.
      lines.addElement(text.substring(start));
      return lines;
   }

   // text wrapped into rect, padded by style on every side
   public static void drawTextBox(Graphics g, String text, short style, short[] rect, int anchor, int color) {
      // Wraps to the box width less the padding on both sides.
      Vector lines = wrap(text, rect[2] - 2 * style);
      // Anchor bit 1 (HCENTER) centres on the box, bit 8 (RIGHT) uses the right edge less the
      // padding, and anything else uses the left edge plus the padding.
      int x = (anchor & 1) != 0 ? rect[0] + (rect[2] >> 1) : (anchor & 8) != 0 ? rect[0] + rect[2] - style : rect[0] + style;
      for (int i = 0; i < lines.size(); i++) {
         // Lines are GameFont.height apart, and the alpha byte is masked off the color.
         TextRenderer.drawText(g, (String) lines.elementAt(i), x, rect[1] + style + i * GameFont.height, anchor, color & 16777215);
      }
   }

   public static void drawTextBoxAlpha(Graphics g, String text, short style, short[] rect, int argb, int anchor, boolean useAlpha) {
      drawTextBox(g, text, style, rect, anchor, argb);
   }

   public static void paginate(String text, short[] rect) {
      Vector lines = wrap(text, rect[2]);
      // At least one line per page: a height of 40 with a font height of 14 gives 2 lines per
      // page, so 5 lines make 3 pages.
      int perPage = Math.max(1, rect[3] / GameFont.height);
      pages = new String[(lines.size() + perPage - 1) / perPage];
      for (int i = 0; i < pages.length; i++) {
         StringBuffer buffer = new StringBuffer();
         for (int j = i * perPage; j < lines.size() && j < (i + 1) * perPage; j++) {
            // A newline goes between the lines of a page, with none before the first.
            buffer.append(j > i * perPage ? "\n" : "").append((String) lines.elementAt(j));
         }

         pages[i] = buffer.toString();
      }

      page = 0;
   }

   public static void prevPage() {
      if (page > 0) {
         page--;
      }
   }

   public static void nextPage() {
      if (page < pages.length - 1) {
         page++;
      }
   }

   public static void drawPage(Graphics g, String text, short[] rect, int color) {
      // Pages are built only when none exist yet; after that, text is ignored until pages is null
      // again.
      if (pages == null) {
         paginate(text, rect);
      }

      drawTextBox(g, pages[page], (short) 0, rect, 20, color);
   }

   // boxState 0: the box grows from nothing, a step a frame (2 to 4, then 1); 1: it shows open. true once it is open
   public static boolean openBox(Graphics g, short[] rect, int argb) {
      if (boxState != 1) {
         // The states run 0, 2, 3, 4, then stay at 1, giving steps 1, 2, 3 and 4 quarters: a width
         // of 160 shows 40, 80, 120, then 160.
         boxState = (byte) (boxState == 0 ? 2 : boxState >= 4 ? 1 : boxState + 1);
      }

      int step = boxState == 1 ? 4 : boxState - 1;
      int w = rect[2] * step >> 2;
      int h = rect[3] * step >> 2;
      // Centred in rect: x 8, w 160 at step 1 gives w 40 at x 68.
      int x = rect[0] + (rect[2] - w >> 1);
      int y = rect[1] + (rect[3] - h >> 1);
      fillAlphaRect(g, x, y, w, h, argb);
      g.setColor(16777215);
      g.drawRect(x, y, w - 1, h - 1);
      return boxState == 1;
   }

   // a box with a tail pointing at (rect[4], rect[5]) where rect has them
   public static boolean openBubble(Graphics g, short[] rect, int argb) {
      boolean open = openBox(g, rect, argb);
      // The tail is drawn only once the box is fully open, solid in argb without its alpha.
      if (open && rect.length > 5) {
         int x = rect[0] + (rect[2] >> 1);
         int y = rect[1] + rect[3];
         g.setColor(argb & 16777215);
         g.fillTriangle(x - 5, y, x + 5, y, rect[4], rect[5]);
      }

      return open;
   }

   // phase 0 slides the banner in from the left, phase 1 out to the right; true when the phase is over
   public static boolean slideText(Graphics g, String text, short[] rect, int argb, byte phase) {
      // Phase 0 counts boxState up to 8 and phase 1 counts it down to 0; this is the same counter
      // that openBox uses.
      if (phase == 0 ? boxState < 8 : boxState > 0) {
         boxState += phase == 0 ? 1 : -1;
      }

      // The offset is the box's right edge times (8 - boxState) / 8: x 8, w 160 at state 6 gives
      // 42, so in phase 0 the box sits at x -34.
      int offset = (rect[0] + rect[2]) * (8 - boxState) >> 3;
      short[] box = new short[]{(short) (phase == 0 ? rect[0] - offset : rect[0] + offset), rect[1], rect[2], rect[3]};
      fillBox(g, box, argb);
      drawTextBox(g, text, (short) 2, box, 17, 16777215);
      return phase == 0 ? boxState == 8 : boxState == 0;
   }

   // rects are {left, top, right, bottom}
   public static boolean intersects(short[] a, short[] b) {
      // The comparisons are strict, so rectangles that only touch do not intersect.
      return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
   }

   /**
    * Tries every degree and keeps the one whose unit vector (cos, sin) has the largest dot product
    * with (dx, dy): (0, 5) gives 90, and (0, 0) gives 0 because only a strictly larger value
    * replaces the best.
    */
   public static int angle(int dx, int dy) {
      int best = 0;
      long most = Long.MIN_VALUE;
      for (int i = 0; i < 360; i++) {
         // Cosine is read as the sine 90 degrees on; long products avoid int overflow.
         long along = (long) dx * sines[(i + 90) % 360] + (long) dy * sines[i];
         if (along > most) {
            most = along;
            best = i;
         }
      }

      return best;
   }

   public static int scaleCos(int length, int angle) {
      // Angles must not be negative, since % would give a negative index; >> 10 rounds toward
      // negative infinity.
      return length * sines[(angle + 90) % 360] >> 10;
   }

   public static int scaleSin(int length, int angle) {
      return length * sines[angle % 360] >> 10;
   }

   public static int distance(int dx, int dy) {
      // Doubles keep the squares from overflowing an int; the root is truncated.
      return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
   }
}
