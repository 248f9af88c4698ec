// the quests; a script sets their progress, the hero's task page shows it
public final class Task {
   public static Task[] tasks = new Task[54];
   public short progress;

   static {
      for (int i = 0; i < tasks.length; i++) {
         tasks[i] = new Task();
      }
   }
}
