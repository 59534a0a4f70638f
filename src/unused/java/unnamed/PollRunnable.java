/*
 * The mode byte picks the work. Mode 0 hands the task to the poller's process with argument 1. Any
 * other mode fires the task once, but only while the poller is not stopped, the task has no
 * pending count and it reports ready, and then schedules the next poll.
 */
package unnamed;

public final class PollRunnable implements Runnable {

   public final byte mode;
   public final Poller poller;
   public final PollTask task;

   public PollRunnable(Poller poller, PollTask task, byte mode) {
      this.mode = mode;
      this.poller = poller;
      this.task = task;
   }

   @Override
   public final void run() {
      byte mode = this.mode;
      PollTask task = this.task;
      Poller poller = this.poller;
      switch (mode) {
         case 0:
            poller.process(task, 1);
            return;
         default:
            {
               if (!poller.stopped.get() && task.getPendingCount() == 0 && task.isReady()) {
                  task.fire();
               }
               FlagKey interval = Flags.pollIntervalFlag;
               // The delay is read from the poll interval flag on each run, so a changed value
               // applies to the next poll.
               poller.scheduleNext((Long) FlagRegistry.INSTANCE.reader.get(interval));
               return;
            }
      }
   }
}
