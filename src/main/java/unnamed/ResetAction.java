/*
 * Task that, when executed, reports an upgrade failure with code 0 to the checker's callback.
 */
package unnamed;

final class ResetAction extends Task {
   private final VersionChecker target;

   ResetAction( VersionChecker target) {
      this.target = target;
   }

   public final void execute() {
      VersionChecker.getCallback(this.target).onUpgradeFailed(0);
   }
}
