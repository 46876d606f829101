/*
 * Plays one MIDI resource at a time through a single MMAPI Player, which is identified by a track
 * number. playSound maps a sound id to a file and a track. playTrack builds a new Player only for
 * a different track or a closed one; otherwise it stops the current one and starts it again.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class SoundPlayer{
   private Player player;
   private static boolean soundEnabled = true;
   /**
    * -1 matches no track, so the first call always builds a Player.
    */
   private int currentTrack = -1;

   public SoundPlayer() {
   }

   private void playTrack(String resource, String contentType, int track) {
      try {
         if(soundEnabled) {
            if(track != this.currentTrack || this.player.getState() == Player.CLOSED) {
               try {
                  // On the first call player is null, and this inner catch keeps the failed close
                  // from skipping the new Player.
                  this.player.close();
               } catch (Exception e) {
               }

               try {
                  this.player = Manager.createPlayer(this.getClass().getResourceAsStream(resource), contentType);
                  this.player.realize();
                  this.player.prefetch();
               } catch (Exception e) {
                  System.out.println(e);
               }

               // If creation failed, this start throws and the outer catch drops the sound,
               // leaving currentTrack unchanged.
               this.player.start();
               this.currentTrack = track;
               return;
            }

            this.player.stop();
            this.player.start();
         }

      } catch (Exception e) {
      }
   }

   public final void playSound(int sound) {
      // Track numbers differ from sound ids, so sound 3 is track 4; ids without a case play
      // nothing.
      switch(sound) {
         case 0:
            this.playTrack("/sound/fp.mid", "audio/midi", 0);
            return;
         case 1:
         case 2:
         case 4:
         case 5:
         case 9:
         default:
            break;
         case 3:
            this.playTrack("/sound/draw.mid", "audio/midi", 4);
            return;
         case 6:
            this.playTrack("/sound/hit.mid", "audio/midi", 1);
            return;
         case 7:
            this.playTrack("/sound/effect.mid", "audio/midi", 2);
            return;
         case 8:
            this.playTrack("/sound/gameover.mid", "audio/midi", 5);
            break;
         case 10:
            this.playTrack("/sound/score.mid", "audio/midi", 3);
      }
   }
}
