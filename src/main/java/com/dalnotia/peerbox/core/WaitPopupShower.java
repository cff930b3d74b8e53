/*
 * Shows a shared wait popup as a new layer over the current panel. The popup is built only once
 * and kept on MobilBoom, so later runs reuse it and only replace its soft-key listener.
 */
package com.dalnotia.peerbox.core;


import javax.microedition.lcdui.Display;
import unnamed.ActionHandler;
import unnamed.CommandRegistry;
import unnamed.FireCanvas;
import unnamed.ImageCache;
import unnamed.ImageTextPanel;
import unnamed.ListScreen;
import unnamed.Logger;
import unnamed.ProgressBarItem;
import unnamed.ResourceStrings;
import unnamed.ScrollableList;

final class WaitPopupShower
        implements Runnable {
    private final ActionHandler listener;
    private final MobilBoom boom;

    WaitPopupShower(MobilBoom boom, ActionHandler listener) {
        this.boom = boom;
        this.listener = listener;
    }

    public final void run() {
        Logger.log("Showing wait popup");
        // Built as a blank panel, a progress bar with the wait image and string 319, and another
        // blank panel, with scrolling locked.
        if (MobilBoom.getWaitPopup(this.boom) == null) {
            Logger.log("Creating new wait popup");
            MobilBoom.setWaitPopup(this.boom, new ScrollableList());
            MobilBoom.getWaitPopup(this.boom).lockScroll(true);

            MobilBoom.getWaitPopup(this.boom).addItem(new ImageTextPanel(""));
            ProgressBarItem status = new ProgressBarItem(
                    ImageCache.getInstance().loadImage("/wait.png"),
                    ResourceStrings.getInstance().getString(319),
                    2
            );
            MobilBoom.getWaitPopup(this.boom).addItem(status);
            MobilBoom.getWaitPopup(this.boom).addItem(new ImageTextPanel(""));
            MobilBoom.getWaitPopup(this.boom).setSelection(2);
            MobilBoom.getWaitPopup(this.boom).setPaddingTop(1);
            MobilBoom.getWaitPopup(this.boom).setPaddingBottom(1);
            MobilBoom.getWaitPopup(this.boom).layout();
            // The scroll offset is the screen height above the bottom bar minus the popup's
            // laid-out height. Example: height 320, bar 40 and popup 100 give 180.
            int height = FireCanvas.getInstance((Display) null).getHeight() - FireCanvas.getBottomBarHeight();
            MobilBoom.getWaitPopup(this.boom).setScrollY(height - MobilBoom.getWaitPopup(this.boom).getLayoutHeight());
            MobilBoom.getWaitPopup(this.boom).setSoftCommands(CommandRegistry.getInstance().getFilterCommand(), null);
        }

        ListScreen currentPanel = FireCanvas.getInstance((Display) null).getCurrentPanel();
        // With no current panel, nothing is pushed and the listener is not replaced.
        if (currentPanel != null) {
            currentPanel.setSoftCommands(CommandRegistry.getInstance().getFilterCommand(), null);
            MobilBoom.getWaitPopup(this.boom).setSoftKeyListener(this.listener);
            FireCanvas.getInstance(null).pushLayer(MobilBoom.getWaitPopup(this.boom));
        }
    }
}
