public class EffectActor extends Actor {
}
