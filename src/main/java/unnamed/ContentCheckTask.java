/*
 * Sends an item's description for a content check and turns the server's answer into an alert.
 * start hands a handler wrapping this task to the network loader together with the content type.
 * handleAnswer maps a reply text to a message and shows an alert whose listener gets this task.
 * getOwner exposes the described item to code outside.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

final class ContentCheckTask {

    private final MediaItemInfo owner;
    private final int contentType;

    public ContentCheckTask(MediaItemInfo mediaItemInfo, int contentType) {
        this.owner = mediaItemInfo;
        this.contentType = contentType;
    }

    public final void start() {
        NetworkUtil.loadItem(new OffensiveCheckHandler(this), this.owner.getDescription(), this.contentType);
    }

    static void handleAnswer(ContentCheckTask task, String answer) {
        int result = -1;
        // The first match wins in the order OK, PA, CP, and matching is by substring, so "OKPA"
        // yields 0 and "XPAY" yields 1.
        if (answer.indexOf("OK") != -1) result = 0;
        else if (answer.indexOf("PA") != -1) result = 1;
        else if (answer.indexOf("CP") != -1) result = 2;

        // Unrecognised answers are treated as OK
        if (result == -1) {
            Logger.log("Error, Can't understand the answer for content check");
            result = 0;
        }

        String message;
        String header = null;

        switch (result) {
            // Result 0, including unrecognised answers, lands here and joins two resource strings
            // into one message.
            default:
                message = new StringBuffer().append(ResourceStrings.getInstance().getString(58)).append(ResourceStrings.getInstance().getString(57)).toString();
                break;
            case 1:
                message = ResourceStrings.getInstance().getString(194);
                break;
            case 2:
                message = ResourceStrings.getInstance().getString(63);
        }

        MobilBoom.getInstance().showAlert(message, header, new DeleteListener(task));
    }

    static MediaItemInfo getOwner(ContentCheckTask task) {
        return task.owner;
    }
}
