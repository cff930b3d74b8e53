/*
 * Closes the top canvas layer first. On the upload command it asks the menu grid to check credit;
 * any other command shows the form that SmsRecommendForm.getCallerForm returns for the stored
 * form.
 */
package unnamed;

import com.dalnotia.peerbox.core.MobilBoom;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

final class SmsRecommendCommandListener implements ActionHandler {
    private final SmsRecommendForm form;

    SmsRecommendCommandListener(final SmsRecommendForm form)
    {
        this.form = form;
    }

    public final void onCommand(final Command command, final ListItem2 item)
    {
        FireCanvas.getInstance((Display) null).popLayer();

        if (command == CommandRegistry.getInstance().getUploadCommand()) {
            final MenuGrid grid = MenuGrid.getInstance();
            grid.checkCredit();
        } else {
            MobilBoom.getInstance().showForm(SmsRecommendForm.getCallerForm(form));
        }
    }
}
