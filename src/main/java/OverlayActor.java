// drawn over the other actors once its delay (record value 12, in frames) has run out
public class OverlayActor extends Actor {
   public void reset() {
      super.reset();
      attrs[9] = info[12];
   }
}
