package unnamed;

final class ResetAction extends Task {
   private final ResetTarget target;

   ResetAction( ResetTarget target) {
      this.target = target;
   }

   public final void execute() {
      ResetTarget.getView(this.target).setOffset(0);
   }
}
