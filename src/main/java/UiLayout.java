/*
 * a table of up to 32 screen layouts is read from "ui.bin" on the first lookup and indexed by
 * layout id; rect() hands out a copy of an element's rectangle, and paint() draws a layout's
 * elements in file order, each over the ones before.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// "ui.bin": per layout its id and elements {x, y, w, h, kind, value}: kind 0 a box in Util.palette[value],
// kind 1 the icon of animation iconSetId's action value
public final class UiLayout {
   private static short[][][] layouts;

   private static short[] element(int layoutId, int element) {
      // the file is read only once; if a read fails part way, the table keeps what was read and is
      // not read again.
      if (layouts == null) {
         layouts = new short[32][][];
         try {
            DataInputStream in = Util.openStream("ui.bin");
            for (int i = in.readByte(); i > 0; i--) {
               // the id byte indexes the 32 slots, so an id outside 0-31 throws and ends the
               // loading.
               short[][] layout = layouts[in.readByte()] = new short[in.readByte()][6];
               for (int j = 0; j < layout.length; j++) {
                  for (int k = 0; k < 6; k++) {
                     layout[j][k] = in.readShort();
                  }
               }
            }

            in.close();
         } catch (Exception e) {
            Debug.log("UiLayout: " + e);
         }
      }

      return layouts[layoutId][element];
   }

   public static short[] rect(int layoutId, int element) {
      short[] e = element(layoutId, element);
      return new short[]{e[0], e[1], e[2], e[3]};
   }

   public static void paint(Graphics g, short layoutId) {
      // called only so that the file is loaded before layouts is read directly below.
      element(layoutId, 0);
      for (int i = 0; i < layouts[layoutId].length; i++) {
         short[] e = layouts[layoutId][i];
         if (e[4] == 0) {
            Util.fillAlphaRect(g, e[0], e[1], e[2], e[3], Util.palette[e[5]] | Integer.MIN_VALUE);
         } else {
            drawIcon(g, layoutId, i, e[0], e[1]);
         }
      }
   }

   public static void drawIcon(Graphics g, int layoutId, int element, short x, short y) {
      GameCanvas.drawIcon(g, element(layoutId, element)[5], x, y);
   }
}
