/*
 * Action handler that marks details as requested on its similar-songs form, then pops the top
 * canvas layer.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class DismissListener2 implements ActionHandler {

	private final SimilarSongsForm form;

	DismissListener2(SimilarSongsForm form) {
		this.form = form;
	}

	public void onCommand(Command c, ListItem2 li) {
		SimilarSongsForm.markDetailsRequested(form, true);
		FireCanvas.getInstance(null).popLayer();
	}
}
