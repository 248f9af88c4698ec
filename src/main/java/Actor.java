import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// an actor's scene record (info): 0 class, 1 slot, 2 create flags, 3 flags, 4 attributes, 5 facing, 6 animation,
// 7 action, 8 x, 9 y, 10 width, 11 depth, 12-17 the class's own values, 18 respawn delay
public class Actor {
   public static short focusedId = -1;
   public short[] info;
   public short[] attrs = new short[16];
   public Actor target;
   public boolean linked;
   public int trailerIndex = -1;
   public int trailerStep;
   public short respawnTimer;
   public short homeX;
   public short homeY;
   int flags;
   short direction;
   short action;
   short state;
   short[] animState = new short[2];
   private int trailerTick;

   public void init(short[] data) {
      // info is the scene record itself, so setPosition writes the actor's position back into that
      // record.
      info = data;
      // The home point is taken from the record before anything moves the actor.
      homeX = data[8];
      homeY = data[9];
      reset();
   }

   public void reset() {
      flags = info[3];
      direction = info[5];
      action = 0;
      state = 0;
      animState[0] = 0;
      animState[1] = 0;
   }

   public boolean hasFlag(int flag) {
      return (flags & flag) != 0;
   }

   public void setFlag(int flag) {
      flags |= flag;
   }

   public void clearFlag(int flag) {
      flags &= ~flag;
   }

   public boolean hasAttr(int attr) {
      return (info[4] & attr) != 0;
   }

   public void setAction(short action) {
      // Only a new action restarts its animation, so setting the same action every frame lets it
      // play on.
      if (this.action != action) {
         this.action = action;
         animState[0] = 0;
         animState[1] = 0;
      }
   }

   public void setState(short state) {
      this.state = state;
   }

   public void setPosition(short x, short y) {
      info[8] = x;
      info[9] = y;
   }

   public void setDirection(short dir) {
      direction = dir;
   }

   // 0 down, 1 left, 2 up, 3 right
   public short directionTo(Actor other) {
      int dx = other.info[8] - info[8];
      int dy = other.info[9] - info[9];
      // Ties go vertical: dx 5 and dy -5 give 2 (up). An actor on the very same spot gets 0.
      return (short) (Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 1 : 3) : (dy < 0 ? 2 : 0));
   }

   // each action of an actor's animation comes once per facing
   public void paint(Graphics g, int screenX, int screenY) {
      Animation animation = Animation.animations[info[6]];
      if (animation != null) {
         // The sequence is action * 4 + facing, so action 2 facing right is sequence 11.
         animation.drawFrame(g, action * 4 + direction, animState[0], screenX, screenY, false);
      }
   }

   public void animate() {
      Animation animation = Animation.animations[info[6]];
      if (animation != null) {
         animation.advance((short) (action * 4 + direction), animState);
      }
   }

   // class type 40 is a level exit: 12 level, 13 x, 14 y, 15 facing on arrival
   public void update() {
      if (GameCanvas.classTypes[info[0]] == 40 && Util.intersects(GameCanvas.hero.bounds(), bounds())) {
         GameCanvas.entryLevel = (byte) info[12];
         GameCanvas.entryX = info[13];
         GameCanvas.entryY = info[14];
         GameCanvas.entryDirection = info[15];
         GameCanvas.setState((byte) 11);
      }
   }

   // a step is 9 bytes: x and y moved per frame, frames, action, facing, unused
   public void playTrailer() {
      byte[] steps = GameCanvas.trailerData[GameCanvas.currentTrailer][trailerIndex];
      // Step n starts at byte n * 9. Past the last step the actor stands idle (action 0).
      int i = trailerStep * 9;
      if (i >= steps.length) {
         setAction((short) 0);
         return;
      }

      setAction(steps[i + 6]);
      setDirection(steps[i + 7]);
      setPosition((short) (info[8] + GameCanvas.packShort(steps[i], steps[i + 1])), (short) (info[9] + GameCanvas.packShort(steps[i + 2], steps[i + 3])));
      // The actor moves every frame of a step until the step's frame count is reached, then the
      // next step begins.
      if (++trailerTick >= GameCanvas.packShort(steps[i + 4], steps[i + 5])) {
         trailerTick = 0;
         trailerStep++;
      }
   }

   // one step of (dx, dy) pixels, unless a blocking tile or a solid actor stands there
   boolean move(int dx, int dy) {
      short x = (short) (info[8] + dx);
      short y = (short) (info[9] + dy);
      short[] box = hitBox(x, y);
      GameMap map = GameMap.layer;
      // The box's right and bottom edges lie just outside it, so the corners tested are x2 - 1 and
      // y2 - 1.
      if (map.blocks(box[0], box[1]) || map.blocks(box[2] - 1, box[1]) || map.blocks(box[0], box[3] - 1)
            || map.blocks(box[2] - 1, box[3] - 1) || GameCanvas.findCollision(this, x, y) != null) {
         return false;
      }

      setPosition(x, y);
      return true;
   }

   // where it reaches: its own ground, a step ahead of where it faces
   short[] front() {
      return hitBox((short) (info[8] + (direction == 1 ? -12 : direction == 3 ? 12 : 0)), (short) (info[9] + (direction == 0 ? 12 : direction == 2 ? -12 : 0)));
   }

   // the ground the actor stands on: width info[10], depth info[11] above its feet at (x, y)
   public short[] hitBox(short x, short y) {
      // Width 16 and depth 8 at (100, 50) give {92, 42, 108, 50}. An odd width loses a pixel,
      // since 15 >> 1 is 7 on each side.
      return new short[]{(short) (x - (info[10] >> 1)), (short) (y - info[11]), (short) (x + (info[10] >> 1)), y};
   }

   public short[] bounds() {
      return hitBox(info[8], info[9]);
   }

   public short[] drawBounds() {
      return bounds();
   }

   public void saveState(DataOutputStream out) throws IOException {
      // loadState reads these fields back in this order, so a change here must be made there too.
      out.writeInt(flags);
      out.writeShort(info[8]);
      out.writeShort(info[9]);
      out.writeShort(direction);
      out.writeShort(state);
      out.writeShort(attrs[0]);
   }

   public void loadState(DataInputStream in) throws IOException {
      flags = in.readInt();
      // Java evaluates arguments left to right, so x is read before y, as saveState wrote them.
      setPosition(in.readShort(), in.readShort());
      direction = in.readShort();
      state = in.readShort();
      attrs[0] = in.readShort();
   }
}
