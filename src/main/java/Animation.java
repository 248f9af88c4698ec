/*
 * Reads one animation from a stream and draws and steps its frames. The stream holds the module
 * sheet ids first, then for each action a flat array of five shorts per frame: module index,
 * region, dx, dy and ticks. drawFrame finds the frame's sheet in the shared static modules table
 * through moduleIds. advance moves a caller-owned {frame, tick} pair forward. The modules table
 * must hold the sheets before drawing, because a sheet still null is simply not drawn.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// "ani/<id>a.bin": the modules it draws from, then per action its frames {module, region, dx, dy, ticks}
public final class Animation {
   public static Animation[] animations;
   public static SpriteSheet[] modules;
   public short[] moduleIds;
   public short actionCount;
   private short[][] frames;

   public static Animation load(DataInputStream in) throws IOException {
      Animation animation = new Animation();
      animation.moduleIds = new short[in.readByte()];
      for (int i = 0; i < animation.moduleIds.length; i++) {
         animation.moduleIds[i] = in.readShort();
      }

      // The count both sizes frames and is kept in actionCount.
      animation.frames = new short[animation.actionCount = in.readShort()][];
      for (int i = 0; i < animation.actionCount; i++) {
         // Each frame takes five shorts, so 3 frames read 15 shorts.
         short[] action = animation.frames[i] = new short[in.readByte() * 5];
         for (int j = 0; j < action.length; j++) {
            action[j] = in.readShort();
         }
      }

      return animation;
   }

   public void drawFrame(Graphics g, int action, int frame, int x, int y, boolean mirror) {
      short[] f = frames[action];
      // The frame number wraps by the frame count, and i is where that frame starts: with 4
      // frames, frame 6 becomes 2 and i is 10.
      int i = frame % (f.length / 5) * 5;
      // f[i] indexes moduleIds and is not itself a sheet id.
      SpriteSheet sheet = modules[moduleIds[f[i]]];
      if (sheet != null) {
         sheet.draw(g, f[i + 1], x, y, f[i + 2], f[i + 3], mirror);
      }
   }

   public void drawAction(Graphics g, int action, short[] state, int x, int y, boolean mirror) {
      drawFrame(g, action, state[0], x, y, mirror);
      // Drawing comes before advancing, so each call shows the current frame and the next call
      // shows the following one.
      advance((short) action, state);
   }

   // state is {frame, tick}; it comes back to {0, 0} when the action has played through
   public void advance(short action, short[] state) {
      short[] f = frames[action];
      // The tick is raised first and compared with the frame's ticks at offset 4: with ticks 3 the
      // tick goes 1, 2, 3, then resets, so the frame lasts three calls.
      if (++state[1] >= f[state[0] % (f.length / 5) * 5 + 4]) {
         state[1] = 0;
         if (++state[0] >= f.length / 5) {
            state[0] = 0;
         }
      }
   }

   public void markModules(long[] used) {
      for (int i = 0; i < moduleIds.length; i++) {
         // Sets bit id % 64 in word id / 64: id 70 sets bit 6 of used[1].
         used[moduleIds[i] / 64] |= 1L << moduleIds[i] % 64;
      }
   }

   public void release() {
      // Only the frames go; moduleIds stays, so markModules still works.
      frames = null;
   }
}
