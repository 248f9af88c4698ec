/**
 * A shared text line height in pixels, starting at 14.
 */
public final class Metrics {
   public static int lineHeight = 14;
}
