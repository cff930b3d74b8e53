package unnamed;

import javax.microedition.lcdui.Command;

final class ProceedActionListener implements ActionHandler {

    private final MessageComposer page;

    ProceedActionListener(MessageComposer screen) {
        page = screen;
    }

    public final void onConfirm(Command command, ListItem2 item) {
        MessageComposer.setSendCancelled(page, true);
        FireCanvas.getInstance(null).popLayer();
    }
}
