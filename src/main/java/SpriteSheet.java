import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// an image and the regions {x, y, w, h} cut from it ("ani/<id>m.bin", map tile sets)
public final class SpriteSheet {
   private Image image;
   private short[] regions;

   public static SpriteSheet load(DataInputStream in) throws IOException {
      SpriteSheet sheet = new SpriteSheet();
      sheet.image = Image.createImage("/" + in.readUTF() + ".png");
      sheet.regions = new short[in.readShort() * 4];
      for (int i = 0; i < sheet.regions.length; i++) {
         sheet.regions[i] = in.readShort();
      }

      return sheet;
   }

   // draws region at (x + dx, y + dy), or mirrored around x
   public void draw(Graphics g, int region, int x, int y, int dx, int dy, boolean mirror) {
      int i = region * 4;
      g.drawRegion(image, regions[i], regions[i + 1], regions[i + 2], regions[i + 3], mirror ? 2 : 0,
            mirror ? x - dx - regions[i + 2] : x + dx, y + dy, 20);
   }

   public void release() {
      image = null;
   }
}
