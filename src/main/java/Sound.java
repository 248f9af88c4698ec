/*
 * Plays one looping MIDI track, the resource music.mid, through a JSR-135 Player. The player is
 * made on the first resume, then realized and set to loop forever. Any exception while creating or
 * starting it drops the player, so the next resume tries again. setVolume stores the level and
 * also switches the sound on or off. pause only stops a player that exists.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// the music, through JSR-135; where the phone has no sound device the game goes on without it
public final class Sound {
   public static boolean enabled = true;
   public static byte volume = 30;
   private static Player player;

   public static void setVolume(byte level) {
      volume = level;
      // A volume of 0 means sound off.
      enabled = level > 0;
      if (enabled) {
         resume();
      } else {
         pause();
      }
   }

   public static void pause() {
      try {
         if (player != null) {
            player.stop();
         }
      } catch (Exception e) {
         Debug.log("Sound.pause(): " + e);
      }
   }

   public static void resume() {
      if (!enabled) {
         return;
      }

      try {
         if (player == null) {
            player = Manager.createPlayer(GameCanvas.class.getResourceAsStream("/music.mid"), "audio/midi");
            player.realize();
            player.setLoopCount(-1);
         }

         VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
         if (control != null) {
            // A VolumeControl level runs from 0 to 100.
            control.setLevel(volume);
         }

         player.start();
      } catch (Exception e) {
         Debug.log("Sound.resume(): " + e);
         player = null;
      }
   }
}
