public class Npc extends Actor {
}
