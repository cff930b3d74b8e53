/*
 * Thread that calls showGenre on the owner's listener with itemIndex + 1, so index 0 is passed as
 * 1.
 */
package unnamed;

final class ItemStatusUpdater extends Thread {
  private final int itemIndex;

  private final SectionScreen owner;

  ItemStatusUpdater(SectionScreen owner, int itemIndex) {
    super();
    this.owner = owner;
    this.itemIndex = itemIndex;
  }

  public final void run() {
    SectionScreen.getListener(this.owner).showGenre(this.itemIndex + 1);
  }
}
