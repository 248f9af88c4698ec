public class Pickup extends Actor {
}
