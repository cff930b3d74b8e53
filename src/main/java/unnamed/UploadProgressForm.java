/*
 * Shows an upload's progress with a gauge, the file title, the total size and the bytes sent. The
 * constructor sets only the title and commands. init must run before onProgress, because
 * onProgress writes to the labels and gauge that init creates. Cancel asks the controller to
 * confirm, and info returns to the controller's previous screen.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;

public final class UploadProgressForm extends ListScreen implements ActionHandler {
    private ProgressBarItem progressGauge;
    private ImageTextPanel uploadedLabel;
    private ImageTextPanel sizeLabel;
    private final UploadController controller;

    public UploadProgressForm(UploadController controller) {
        this.controller = controller;
        ResourceStrings.getInstance();
        setTitle(ResourceStrings.getString(303));
        setCommand(UploadController.getCancelCommand(controller));
        setCommand(CommandRegistry.getInstance().getInfoCommand());
        setCommandListenerFor(this);
    }

    public final void init() {
        addItem(new ImageTextPanel(""));
        progressGauge = new ProgressBarItem(ImageCache.getInstance().loadImage("/upload.png"), "Progress", 3);
        addItem(progressGauge);
        addItem(new ImageTextPanel(new StringBuffer().append("Uploading file: ").append(UploadController.getPendingRequest(controller).title).toString()));
        // These placeholder texts stay until the first onProgress call replaces them.
        sizeLabel = new ImageTextPanel("File size: checking...");
        addItem(sizeLabel);
        uploadedLabel = new ImageTextPanel("Uploaded: 0 bytes");
        addItem(uploadedLabel);
    }

    @Override
    public final void onCommand(Command cmd, ListItem2 item) {
        if (cmd == UploadController.getCancelCommand(controller)) {
            UploadController.confirmCancelUpload(controller);
        } else if (cmd == CommandRegistry.getInstance().getInfoCommand()) {
            MobilBoom.getInstance().showForm(UploadController.getPreviousScreen(controller));
        }
    }

    /**
     * Both sizes go through ListItem.formatSize. layout runs after both labels change and before
     * the gauge is set to the new progress value.
     */
    public final void onProgress(int progress, long total, int uploaded) {
        sizeLabel.setText(new StringBuffer().append("File size: ").append(ListItem.formatSize(total)).toString());
        uploadedLabel.setText(new StringBuffer().append("Uploaded: ").append(ListItem.formatSize(uploaded)).toString());
        layout();
        progressGauge.setProgress(progress);
    }
}
