// the running one-shot and looping effects: slot i holds {animation, action, x, y, flags} and its {frame, tick}
public final class AniPlayer {
   public short[][] effects;
   public short[][] states;

   public void play(short animId, short action, short x, short y, short flags) {
      for (int i = 0; i < effects.length; i++) {
         if (effects[i] == null) {
            effects[i] = new short[]{animId, action, x, y, flags};
            states[i] = new short[2];
            return;
         }
      }
   }

   public void remove(int slot) {
      effects[slot] = null;
      states[slot] = null;
   }
}
