// key state as bit masks: 1 up, 2 down, 4 left, 8 right, 16 key 0, 4096 left soft, 8192 right soft, 16384 fire
public final class Input {
   public static int state;
   private static int held;
   private static int pending;
   private static int pressed;

   public static int mapKey(int keyCode) {
      switch (keyCode) {
         case 1:
         case 50:
            return 1;
         case 2:
         case 56:
            return 2;
         case 3:
         case 52:
            return 4;
         case 4:
         case 54:
            return 8;
         case 5:
         case 53:
            return 16384;
         case 6:
            return 4096;
         case 7:
            return 8192;
         case 48:
            return 16;
         default:
            return 0;
      }
   }

   // receives the keys now held: the ones that were not held before count as pressed
   public static void setState(int bits) {
      pending |= bits & ~held;
      held = bits;
   }

   public static void poll() {
      pressed = pending;
      pending = 0;
   }

   public static boolean isPressed(int mask) {
      return (pressed & mask) != 0;
   }

   public static boolean anyKeyPressed() {
      return pressed != 0;
   }

   // forgets every key, the held ones too
   public static void clear() {
      state = 0;
      held = 0;
      pressed = 0;
      pending = 0;
   }
}
