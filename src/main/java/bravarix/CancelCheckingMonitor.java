/*
 * Adapts a CancellationCheck to JGit's ProgressMonitor so a JGit operation can be stopped:
 * progress callbacks are ignored and only cancellation is reported.
 */
package bravarix;

import org.eclipse.jgit.lib.ProgressMonitor;

class CancelCheckingMonitor implements ProgressMonitor {
   private final CancellationCheck checker;

   public CancelCheckingMonitor(CancellationCheck checker) {
      this.checker = checker;
   }

   @Override
   public void start(int totalTasks) {
   }

   @Override
   public void beginTask(String title, int totalWork) {
   }

   @Override
   public void update(int completed) {
   }

   @Override
   public void endTask() {
   }

   @Override
   public boolean isCancelled() {
      // The checker signals cancellation by throwing CancelledException2, so a normal return means
      // the operation should continue.
      try {
         this.checker.checkCancelled();
         return false;
      } catch (CancelledException2 e) {
         return true;
      }
   }
}
