// runs the loading steps while the loading screen counts up
public final class LoaderThread extends Thread {
   public void run() {
      while (GameCanvas.getLoadStep() < 100) {
         GameCanvas.advanceLoad();
         try {
            Thread.sleep(5);
         } catch (InterruptedException e) {
            return;
         }
      }
   }
}
