// an elite: hitting it enrages every enemy of the level
public class EliteEnemy extends Enemy {
   void hurt(int damage) {
      Enemy.enraged = true;
      super.hurt(damage);
   }
}
