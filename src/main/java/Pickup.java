// walking onto it gives its money (types 50 and 60: record value 12) or its item (51: item 12, count 13)
public class Pickup extends Actor {
   public void update() {
      Hero hero = GameCanvas.hero;
      if (!Util.intersects(hero.bounds(), drawBounds())) {
         return;
      }

      if (GameCanvas.classTypes[info[0]] == 51) {
         hero.addItem(info[12], info[13]);
         GameCanvas.showToast(info[12] + "T" + Texts.itemNames[info[12]], (byte) 4);
      } else {
         hero.money += info[12];
         GameCanvas.showToast(String.valueOf(info[12]), (byte) 0);
      }

      GameCanvas.animPlayer.play(GameCanvas.dialogSetId, (short) 58, info[8], info[9], (short) 4);
      setFlag(128);
      respawnTimer = info[18];
   }
}
