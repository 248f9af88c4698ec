public class EliteEnemy extends Enemy {
}
