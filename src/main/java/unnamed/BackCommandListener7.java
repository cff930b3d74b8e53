package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

/**
 * Stops the loader, then shows its tabbed target, its target if that has content, or otherwise its
 * fallback screen.
 */
final class BackCommandListener7 implements ActionHandler {

    private final ContentLoader loader;

    BackCommandListener7(ContentLoader loader) {
        this.loader = loader;
    }

    public final void onCommand(Command c, ListItem2 v) {
        // Writes the loader's current state back to itself before stopping it.
        ContentLoader.setState(loader,
                ContentLoader.getState(loader));
        ContentLoader.setStopped(loader, true);
        if (ContentLoader.getTarget(loader) instanceof TabbedScreen) {
            FireCanvas.getInstance(null).popLayer();
            MainMenu.getInstance().restoreTab();
        } else {
            if (ContentLoader.getTarget(loader) != null &&
                    ContentLoader.getTarget(loader).getContentSize() > 0) {
                MobilBoom.getInstance().showDisplayable(
                        ContentLoader.getTarget(loader));
            } else {
                MobilBoom.getInstance().showDisplayable(
                        ContentLoader.getFallback(loader));
            }
        }
    }
}
