/*
 * Handles a registration reply by popping the shared canvas's top layer and then passing the reply
 * bytes to the form's reply handler.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final class DisplayByteHandler extends ResponseHandler3 {
    private final RegistrationForm target;

    DisplayByteHandler(RegistrationForm reg)
    {
        target = reg;
    }

    public final void onResponse(byte data[])
    {
        FireCanvas.getInstance((Display)null).popLayer();
        RegistrationForm.handleReply(target, data);
    }
}
