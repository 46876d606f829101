/*
 * Loops forever, sleeping 300 milliseconds and then asking the canvas to repaint a 240 by 320
 * area; an interrupted sleep is ignored and the repaint still happens.
 */
import javax.microedition.lcdui.Canvas;

public final class RepaintTimer implements Runnable {
   private Canvas canvas;
   private int interval = 300;

   public RepaintTimer(Canvas canvas) {
      this.canvas = canvas;
   }

   public final void run() {
      while(true) {
         try {
            Thread.sleep(this.interval);
         } catch (Exception e) {
         }

         this.canvas.repaint(0, 0, 240, 320);
      }
   }
}
