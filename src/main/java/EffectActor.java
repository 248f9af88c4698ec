// plays its animation once, then is gone
public class EffectActor extends Actor {
   private boolean started;

   public void update() {
      if (started && animState[0] == 0 && animState[1] == 0) {
         setFlag(128);
      }

      started = true;
   }
}
