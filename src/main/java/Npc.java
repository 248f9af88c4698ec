// fire next to the NPC, while the hero faces it, starts the NPC's script (record value 12)
public class Npc extends Actor {
   public void update() {
      if (Input.isPressed(16384) && Util.intersects(GameCanvas.hero.front(), bounds())) {
         Script.start(info[12], this);
      }
   }
}
