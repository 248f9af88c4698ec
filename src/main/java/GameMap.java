/*
 * Holds the one loaded tile map in the static layer and draws it through an off-screen image the
 * size of the 176x208 screen. load reads the level's record through Util.openLevel and then loads
 * the tile set sheet into the shared tileSets cache, only if it is still missing. blocks answers
 * walking tests from bit 7 of each tile byte. paint rebuilds the image only when the map was
 * invalidated or the camera moved, drawing each tile's low seven bits as a region. init must run
 * before paint, and tileSets must exist before load.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// the tile map. "map.bin": an int offset per level, then per map: tile set, tile size, columns, rows and a
// byte per tile (bits 0-6 the tile set's region, bit 7 blocks walking). GameMap.layer is the loaded map.
public final class GameMap {
   public static SpriteSheet[] tileSets;
   public static GameMap layer;
   private static Image buffer;
   /**
    * Starts true so the first paint fills the buffer.
    */
   private static boolean dirty = true;
   /**
    * bufferX and bufferY are the camera position the buffer was last drawn for.
    */
   private static int bufferX;
   private static int bufferY;
   public short tileSize = 16;
   private short tileSet;
   private short columns;
   private short rows;
   private byte[] tiles;

   public static void init() {
      layer = new GameMap();
      buffer = Image.createImage(176, 208);
   }

   public static void release() {
      buffer = null;
      for (int i = 0; i < tileSets.length; i++) {
         if (tileSets[i] != null) {
            tileSets[i].release();
            tileSets[i] = null;
         }
      }
   }

   public void load(byte level) {
      try {
         DataInputStream in = Util.openLevel("map.bin", level);
         tileSet = in.readShort();
         tileSize = in.readShort();
         columns = in.readShort();
         rows = in.readShort();
         // One byte per tile, row by row: tile (c, r) is at r * columns + c.
         in.readFully(tiles = new byte[columns * rows]);
         in.close();
         if (tileSets[tileSet] == null) {
            tileSets[tileSet] = SpriteSheet.load(Util.openStream("tiles" + tileSet + ".bin"));
         }
      } catch (Exception e) {
         // A failure is only logged, so the fields keep whatever was read before it.
         Debug.log("GameMap.load(): " + level + " " + e);
      }

      // Runs on failure too, so the next paint redraws whatever the map now holds.
      invalidate();
   }

   public void clear() {
      // With no tiles and zero size, paint draws plain black and blocks answers true everywhere.
      tiles = null;
      columns = 0;
      rows = 0;
   }

   // outside the map blocks too
   public boolean blocks(int x, int y) {
      // Division truncates toward zero, so x from -15 to -1 gives column 0 with a tile size of 16;
      // the x < 0 test catches these.
      int column = x / tileSize;
      int row = y / tileSize;
      // The bounds tests come first, so the tiles index is in range before the array is read.
      return x < 0 || y < 0 || column >= columns || row >= rows || (tiles[row * columns + column] & 128) != 0;
   }

   public static void invalidate() {
      dirty = true;
   }

   // the tiles are drawn into a buffer the size of the screen, again only when the camera moved
   public static void paint(Graphics g, int camX, int camY) {
      if (dirty || camX != bufferX || camY != bufferY) {
         Graphics bg = buffer.getGraphics();
         bg.setColor(0);
         bg.fillRect(0, 0, 176, 208);
         GameMap map = layer;
         // A null sheet ends the row loop at once, leaving the buffer black.
         SpriteSheet sheet = map.tiles == null ? null : tileSets[map.tileSet];
         // Starts at the first row that reaches the camera's top: with camY 40 and tile size 16
         // that is row 2, drawn at y -8.
         for (int row = Math.max(0, camY / map.tileSize); sheet != null && row < map.rows && row * map.tileSize < camY + 208; row++) {
            for (int column = Math.max(0, camX / map.tileSize); column < map.columns && column * map.tileSize < camX + 176; column++) {
               // Masking with 127 drops the blocking bit and leaves the region.
               sheet.draw(bg, map.tiles[row * map.columns + column] & 127, column * map.tileSize - camX, row * map.tileSize - camY, 0, 0, false);
            }
         }

         dirty = false;
         bufferX = camX;
         bufferY = camY;
      }

      // Anchor 20 is TOP | LEFT.
      g.drawImage(buffer, 0, 0, 20);
   }

   public static int pixelWidth() {
      return layer.columns * layer.tileSize;
   }

   public static int pixelHeight() {
      return layer.rows * layer.tileSize;
   }

   public static int tileWidth() {
      return layer.tileSize;
   }

   /**
    * Tiles are square, so the height equals the width.
    */
   public static int tileHeight() {
      return layer.tileSize;
   }
}
