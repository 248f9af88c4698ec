public class OverlayActor extends Actor {
}
