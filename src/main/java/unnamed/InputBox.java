/*
 * Text box seeded from an image text panel; on any command it gives the edited string back to that
 * panel.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class InputBox extends TextBox implements CommandListener {

	private final ImageTextPanel panel;

	public InputBox(ImageTextPanel panel) {
		// The title is empty, and the initial text, maximum size and constraints come from the
		// panel's text, text width and password mask.
		super("", panel.getText(), panel.getTextWidth(), panel
				.getPasswordMask());
		this.panel = panel;
		addCommand(new Command(Strings.identity("Ok"), Command.OK, 1));
		setCommandListener(this);

	}

	public final void commandAction(Command command, Displayable displayable) {
		Logger.log(new StringBuffer().append("Textbox command: ").append(command)
				.toString());

		panel.presentText(getString());
	}

}
